/*
 * Models one scanned port for a port scan list, with static fields holding totals and the target
 * that every entry shares. Entries are equal, hashed and sorted by port number alone, so sets and
 * sorted lists keep one entry per port in ascending order. Gson fills fullName, service and port
 * from keys named by the annotations, and Parcelable carries type, port, service and fullName
 * between Android components.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Uses raw Comparable, so compareTo accepts any Object and casts it to PortInfo.
 */
public class PortInfo implements Parcelable, Comparable {
    /**
     * Values for the instance field type, which defaults to TYPE_RECORD.
     */
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_HEADER_RECORD = 1;
    public static final int TYPE_FOOTER_RECORD = 2;
    public static final int TYPE_HEADER_RECORD_ERROR = 3;

    /**
     * Shared by all entries for the current scan; reset clears some of these between scans.
     */
    private static String ipAddress;
    private static int found;
    private static int totalScanned;
    private static String enteredIpOrHost;
    private static String scanTypeToDisplay;
    private static String manualPortToDisplay;
    /**
     * Lower-cased once when the class loads, with the default locale of that moment.
     */
    private static String UNKNOWN = "Unknown".toLowerCase(
            Locale.getDefault());
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("service")
    private String service;
    @SerializedName("port")
    private int port;
    private int type = TYPE_RECORD;
    private boolean moreOption;

    /**
     * Both service and fullName get the lower-cased unknown label.
     */
    public PortInfo(int port) {
        this(port, UNKNOWN);
    }

    public PortInfo(int port, String service) {
        this.port = port;
        this.service = service;
        this.fullName = service;
    }

    /**
     * Port 0 with the unknown label; the no-argument form Gson or callers can use before fields
     * are set.
     */
    public PortInfo() {
        this(0);
    }

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static int getFound() {
        return found;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getManualPortToDisplay() {
        return manualPortToDisplay;
    }

    public static String getScanTypeToDisplay() {
        return scanTypeToDisplay;
    }

    public static int getTotalScanned() {
        return totalScanned;
    }

    /**
     * Synchronized on the class so increments from concurrent scan threads are not lost.
     */
    public static synchronized void incrementTotalScan() {
        totalScanned++;
    }

    /**
     * Clears the counters and both targets; scanTypeToDisplay and manualPortToDisplay keep their
     * values.
     */
    public static void reset() {
        totalScanned = 0;
        ipAddress = "";
        enteredIpOrHost = "";
        found = 0;
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        PortInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public static void setFound(int found) {
        PortInfo.found = found;
    }

    public static void setIpAddress(String ipAddress) {
        PortInfo.ipAddress = ipAddress;
    }

    public static void setManualPortToDisplay(String manualPortToDisplay) {
        PortInfo.manualPortToDisplay = manualPortToDisplay;
    }

    public static void setScanTypeToDisplay(String scanTypeToDisplay) {
        PortInfo.scanTypeToDisplay = scanTypeToDisplay;
    }

    @Override
    public int compareTo(Object o) {
        PortInfo p = (PortInfo) o;
        int i = p.getPort();
        return port - i;
    }

    @Override
    public boolean equals(Object obj) {
        // Only port is compared, matching hashCode, so two entries with the same port but
        // different names count as one.
        return obj instanceof PortInfo && ((PortInfo) obj).port == port;
    }

    public String getFullName() {
        // Falls back to service when fullName is null or empty.
        return TextUtils.isEmpty(fullName) ? service : fullName;
    }

    public int getPort() {
        return port;
    }

    public String getService() {
        return service;
    }

    public int getType() {
        return type;
    }

    public boolean hasMoreOption() {
        // Decided by the port number alone: true only for these six fixed numbers.
        return port == 80 || port == 443 || port == 21 || port == 22
                || port == 23 || port == 990;
    }

    @Override
    public int hashCode() {
        return port;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return String.valueOf(port);
    }

    /**
     * Reads in the exact order writeToParcel writes: type, port, service, fullName; changing one
     * order without the other corrupts every field.
     */
    protected PortInfo(Parcel in) {
        type = in.readInt();
        port = in.readInt();
        service = in.readString();
        fullName = in.readString();
    }

    public static final Creator<PortInfo> CREATOR = new Creator<PortInfo>() {
        @Override
        public PortInfo createFromParcel(Parcel in) {
            return new PortInfo(in);
        }

        @Override
        public PortInfo[] newArray(int size) {
            return new PortInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(port);
        dest.writeString(service);
        dest.writeString(fullName);
    }
}
