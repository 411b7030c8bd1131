/*
 * Carries one wireless network record: id, BSSID, SSID, a lastScan value, network address and CIDR
 * strings, a hotspot flag and two device counts. It is a plain holder filled through setters or
 * from a Parcel. writeToParcel and the private Parcel constructor move the ten fields in one fixed
 * order, which must stay identical on both sides.
 */
package com.galvenix.pingmasternetworktools.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WirelessNetworkInfo implements Parcelable {
    /**
     * This is the only way to rebuild an instance from a Parcel, because the Parcel constructor is
     * private.
     */
    public static final Creator<WirelessNetworkInfo> CREATOR = new Creator<WirelessNetworkInfo>() {
        @Override
        public WirelessNetworkInfo createFromParcel(Parcel in) {
            return new WirelessNetworkInfo(in);
        }

        @Override
        public WirelessNetworkInfo[] newArray(int size) {
            return new WirelessNetworkInfo[size];
        }
    };
    private long id;
    private String bssid;
    private String ssid;
    private long lastScan;
    private String networkAddress;
    private String networkAddressCidr;
    private String cidr;
    private boolean isHotspot;
    /**
     * The two counts are independent; nothing here keeps the online count at or below the total.
     */
    private int noOfOnlineDevices;
    private int noOfDevices;

    /**
     * Reads fields in the order writeToParcel writes them; any mismatch shifts every later value.
     */
    private WirelessNetworkInfo(Parcel in) {
        id = in.readLong();
        bssid = in.readString();
        ssid = in.readString();
        lastScan = in.readLong();
        networkAddress = in.readString();
        networkAddressCidr = in.readString();
        cidr = in.readString();
        // Any nonzero byte reads back as true.
        isHotspot = in.readByte() != 0;
        noOfOnlineDevices = in.readInt();
        this.noOfDevices = in.readInt();
    }

    public String getBssid() {
        return bssid;
    }

    public String getCidr() {
        return cidr;
    }

    public long getId() {
        return id;
    }

    public long getLastScan() {
        return lastScan;
    }

    public String getNetworkAddress() {
        return networkAddress;
    }

    public String getNetworkAddressCidr() {
        return networkAddressCidr;
    }

    public int getNoOfDevices() {
        return noOfDevices;
    }

    public int getNoOfOnlineDevices() {
        return noOfOnlineDevices;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isHotspot() {
        return isHotspot;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCidr(String cidr) {
        this.cidr = cidr;
    }

    public void setHotspot(boolean hotspot) {
        isHotspot = hotspot;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastScan(long lastScan) {
        this.lastScan = lastScan;
    }

    public void setNetworkAddress(String networkAddress) {
        this.networkAddress = networkAddress;
    }

    public void setNetworkAddressCidr(String networkAddressCidr) {
        this.networkAddressCidr = networkAddressCidr;
    }

    public void setNoOfDevices(int noOfDevices) {
        this.noOfDevices = noOfDevices;
    }

    public void setNoOfOnlineDevices(int noOfOnlineDevices) {
        this.noOfOnlineDevices = noOfOnlineDevices;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public WirelessNetworkInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString and may be null; the two longs, the flag byte and the two
     * ints keep their positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(bssid);
        dest.writeString(ssid);
        dest.writeLong(lastScan);
        dest.writeString(networkAddress);
        dest.writeString(networkAddressCidr);
        dest.writeString(cidr);
        dest.writeByte((byte) (isHotspot ? 1 : 0));
        dest.writeInt(noOfOnlineDevices);
        dest.writeInt(this.noOfDevices);
    }
}
