/*
 * Stores a saved target device (name, hostname, MAC address, port, packet count, device type) and
 * parcels it for passing between components. Port and packet count are kept as entered strings,
 * and the AsInt getters turn them into numbers with fixed fallbacks.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WOLHost implements Parcelable {
    public static final Parcelable.Creator<WOLHost> CREATOR = new Parcelable.Creator<WOLHost>() {
        @Override
        public WOLHost createFromParcel(Parcel source) {
            return new WOLHost(source);
        }

        @Override
        public WOLHost[] newArray(int size) {
            return new WOLHost[size];
        }
    };
    /**
     * id starts at -1 until setId assigns a value; the three text fields start as "", while port
     * and noOfPackets start as null.
     */
    private long id = -1;
    private String deviceName = "";
    private String hostname = "";
    private String macAddress = "";
    private String port;
    private String noOfPackets;
    private int deviceType;

    public WOLHost() {
    }

    protected WOLHost(Parcel in) {
        this.id = in.readLong();
        this.deviceName = in.readString();
        this.hostname = in.readString();
        this.macAddress = in.readString();
        this.port = in.readString();
        this.noOfPackets = in.readString();
        this.deviceType = in.readInt();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getHostname() {
        return hostname;
    }

    public long getId() {
        return id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNoOfPackets() {
        return noOfPackets;
    }

    /**
     * Falls back to 2 when noOfPackets is null, empty or non-numeric: "5" gives 5, "" gives 2. No
     * range check is applied, so "-3" gives -3.
     */
    public int getNoOfPacketsAsInt() {
        try {
            return Integer.parseInt(noOfPackets);
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    public String getPort() {
        return port;
    }

    /**
     * Falls back to 9 when port is null or non-numeric: "7" gives 7, "abc" gives 9. Out-of-range
     * numbers such as "70000" are returned unchanged.
     */
    public int getPortAsInt() {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return 9;
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNoOfPackets(String noOfPackets) {
        this.noOfPackets = noOfPackets;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.deviceName);
        dest.writeString(this.hostname);
        dest.writeString(this.macAddress);
        dest.writeString(this.port);
        dest.writeString(this.noOfPackets);
        dest.writeInt(this.deviceType);
    }
}
