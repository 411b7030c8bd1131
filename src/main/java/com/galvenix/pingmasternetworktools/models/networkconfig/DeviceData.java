/*
 * Holds the local device's addresses and identity as strings and turns them into labelled rows for
 * display. Values come in through one of the two init methods or the setters, and can travel in a
 * Parcel whose write and read orders mirror each other. Missing addresses are replaced with the
 * text Unavailable, and the manufacturer falls back to Build.MANUFACTURER when it is unknown.
 */
package com.galvenix.pingmasternetworktools.models.networkconfig;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pmapputils.DeviceIdentity;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

/**
 * Device data model
 */
public class DeviceData implements Parcelable {

    /**
     * Compared case-insensitively in getManufacturer, so any letter case of this text counts as
     * unknown.
     */
    private final String NOT_AVAILABLE = "Unavailable";
    private String ipv4LocalAddress;
    private String ipv6LinkLocalAddress;
    private String macAddress;
    private String hostname;
    private String manufacturer;

    /**
     * Package-private, so instances come only from Configuration.getDevice or from CREATOR.
     */
    DeviceData() {
    }

    /**
     * Reads the five strings in the same order that writeToParcel writes them; changing one order
     * without the other shifts every field.
     */
    private DeviceData(Parcel in) {
        this.ipv4LocalAddress = in.readString();
        this.ipv6LinkLocalAddress = in.readString();
        this.macAddress = in.readString();
        this.hostname = in.readString();
        this.manufacturer = in.readString();
    }

    public static final Parcelable.Creator<DeviceData> CREATOR = new Parcelable.Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel parcel) {
            return new DeviceData(parcel);
        }

        @Override
        public DeviceData[] newArray(int i) {
            return new DeviceData[i];
        }
    };

    /**
     * Emits four rows in a fixed order: MAC, vendor, IPv6 link-local and device name. A MAC that
     * ValidationUtils flags as a placeholder becomes a plain row, and any other MAC becomes an
     * action row with the lookup icon. indexOf is called on the IPv6 field, so an init method must
     * have run first to make it non-null.
     */
    ArrayList<CommonItem> getAsArrayList(Context cx) {
        ArrayList<CommonItem> optionItems = new ArrayList<>();

        CommonItem item;
        if (ValidationUtils.isPlaceholderValue(macAddress)) {
            item = new CommonItem(cx.getString(R.string.mac_address), String.valueOf(macAddress));
        } else {
            item = new CommonItem(cx.getString(R.string.mac_address), String.valueOf(macAddress), CommonItem.OPTION_TYPE_ACTION);
            item.setActionStatusIcon(R.drawable.ic_menu_mac_lookup);
        }
        optionItems.add(item);
        optionItems.add(new CommonItem(cx.getString(R.string.vendor), String.valueOf(getManufacturer())));
        String shortFormatValue = "";
        // For an address such as fe80::1%wlan0, percentCharIndex is 7 and the text after it,
        // wlan0, is taken; with no percent sign the value stays empty.
        int percentCharIndex = this.ipv6LinkLocalAddress.indexOf('%');
        if (percentCharIndex >= 0) {
            shortFormatValue = this.ipv6LinkLocalAddress.substring(percentCharIndex + 1);
        }

        String sixLabel = cx.getString(R.string.ipv6_link_local);
        optionItems.add(new CommonItem(sixLabel, String.valueOf(this.ipv6LinkLocalAddress), CommonItem.OPTION_TYPE_MORE));
        // The device name row comes from DeviceIdentity, not from the hostname field.
        optionItems.add(new CommonItem(cx.getString(R.string.device_name), String.valueOf(DeviceIdentity.getUserDeviceName(cx))));

        return optionItems;
    }

    public String getHostname() {
        return hostname;
    }

    String getIpv4LocalAddress() {
        return ipv4LocalAddress;
    }

    public String getIpv6LinkLocalAddress() {
        return ipv6LinkLocalAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * A null, empty or Unavailable value in any letter case returns Build.MANUFACTURER, so the
     * vendor row shows the platform value rather than a gap.
     */
    public String getManufacturer() {
        if (TextUtils.isEmpty(this.manufacturer) || NOT_AVAILABLE.equalsIgnoreCase(this.manufacturer)) {
            return Build.MANUFACTURER;
        }
        return manufacturer;
    }

    /**
     * Empty or null addresses become Unavailable, but mac and hostname are stored exactly as
     * given, possibly null, and manufacturer is left untouched.
     */
    public void init(String ipv4Local, String ipv6Local, String mac, String hostname) {
        this.ipv4LocalAddress = TextUtils.isEmpty(ipv4Local) ? NOT_AVAILABLE : ipv4Local;
        this.ipv6LinkLocalAddress = TextUtils.isEmpty(ipv6Local) ? NOT_AVAILABLE : ipv6Local;
        this.macAddress = mac;
        this.hostname = hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setIpv4LocalAddress(String ipv4LocalAddress) {
        this.ipv4LocalAddress = ipv4LocalAddress;
    }

    public void setIpv6LinkLocalAddress(String ipv6LinkLocalAddress) {
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.ipv4LocalAddress);
        parcel.writeString(this.ipv6LinkLocalAddress);
        parcel.writeString(this.macAddress);
        parcel.writeString(this.hostname);
        parcel.writeString(this.manufacturer);
    }

    /**
     * Resets all five fields to Unavailable; because of this, getManufacturer then returns
     * Build.MANUFACTURER.
     */
    public void init() {
        this.ipv4LocalAddress = NOT_AVAILABLE;
        this.ipv6LinkLocalAddress = NOT_AVAILABLE;
        this.macAddress = NOT_AVAILABLE;
        this.hostname = NOT_AVAILABLE;
        this.manufacturer = NOT_AVAILABLE;
    }
}
