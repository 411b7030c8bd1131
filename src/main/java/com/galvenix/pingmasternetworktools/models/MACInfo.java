/*
 * Holds lookup results for one MAC address (vendor, prefix, block, start and end of range, vendor
 * address, country) and turns them into label/value rows for a detail screen. setAddress also
 * derives the country from the address text, so the country row appears only after that setter has
 * produced a non-empty value.
 */
package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class MACInfo {
    private String macAddress;
    private String vendor;
    private String prefix;
    private String block;
    private String startAddress;
    private String endAddress;
    private String address;
    private String country;
    private boolean isThisDevice;

    public MACInfo() {
    }

    public String getAddress() {
        return address;
    }

    /**
     * The MAC, prefix, vendor, block, start and end rows are always added; the vendor-address and
     * country rows appear only when those fields are non-empty.
     */
    public ArrayList<CommonItem> getAllInfoAsArrayList(Context context) {
        ArrayList<CommonItem> values = new ArrayList<>();
        // For the local device the MAC row gets no option; for any other device it offers an
        // action, with the action status icon set on the next line.
        CommonItem macAddressItem = new CommonItem(context.getString(R.string.mac_address), String.valueOf(getMacAddress()).toUpperCase(), isThisDevice ? CommonItem.OPTION_TYPE_NONE : CommonItem.OPTION_TYPE_ACTION);
        macAddressItem.setActionStatusIcon(R.drawable.ic_menu_wol);
        values.add(macAddressItem);
        values.add(new CommonItem(context.getString(R.string.mac_prefix), String.valueOf(getPrefix())));
        values.add(new CommonItem(context.getString(R.string.vendor), String.valueOf(getVendor())));
        values.add(new CommonItem(context.getString(R.string.block), String.valueOf(getBlock())));
        values.add(new CommonItem(context.getString(R.string.start_address), String.valueOf(getStartAddress())));
        values.add(new CommonItem(context.getString(R.string.end_address), String.valueOf(getEndAddress())));
        if (!TextUtils.isEmpty(address)) {
            values.add(new CommonItem(context.getString(R.string.vendor_address), String.valueOf(getAddress())));
        }
        if (!TextUtils.isEmpty(country)) {
            CommonItem countryItem = new CommonItem(context.getString(R.string.country), String.valueOf(getCountry()));
            // Only the country row sets the image flag.
            countryItem.setImageFlag(true);
            values.add(countryItem);
        }

        return values;
    }

    public String getBlock() {
        return block;
    }

    public String getCountry() {
        return country;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getVendor() {
        // An empty or null vendor reads as "Unavailable".
        return TextUtils.isEmpty(vendor) ? "Unavailable" : vendor;
    }

    public void setAddress(String address) {
        // Removes each pair of double quotes, then takes the second-to-last space-separated token
        // as the country; for example "1 Main St Springfield US 12345" gives "US", while a
        // single-token address gives an empty country. A null address throws from replace, and the
        // country is recomputed only when the cleaned address is non-empty.
        this.address = address.replace("\"\"", "");
        if (!TextUtils.isEmpty(this.address)) {
            String[] tokens = this.address.split(" ");
            if (tokens.length > 1) {
                this.country = tokens[tokens.length - 2];
            } else {
                this.country = "";
            }
        }
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setThisDevice(boolean thisDevice) {
        isThisDevice = thisDevice;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
