/*
 * Describes a discovered UPnP device using the text fields of its description. It is Parcelable so
 * it can be passed between components; the Parcel constructor, writeToParcel and readFromParcel
 * all handle the same fifteen strings in one fixed order, so a new field must be added to all
 * three in the same position. Equality depends only on the UDN. getAsArrayList turns the
 * descriptive fields into label/value rows for display, and the friendly-name getters strip a host
 * prefix and substitute "Unavailable" for missing values.
 */
package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class UPnPDevice implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, so reading relies on the field
     * order used by writeToParcel.
     */
    public static final Parcelable.Creator<UPnPDevice> CREATOR = new Parcelable.Creator<UPnPDevice>() {
        @Override
        public UPnPDevice createFromParcel(Parcel source) {
            return new UPnPDevice(source);
        }

        @Override
        public UPnPDevice[] newArray(int size) {
            return new UPnPDevice[size];
        }
    };
    private String server;
    private String friendlyName;
    private String manufacturer;
    private String manufacturerUrl;
    private String modelDescription;
    private String modelName;
    private String modelNumber;
    private String modelUrl;
    private String udn;
    private String presentationUrl;
    private String icon;
    private String ipAddress;
    private String path;
    private String host;
    private String services;



    public UPnPDevice() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two lines would silently move
     * values between fields.
     */
    protected UPnPDevice(Parcel in) {
        this.server = in.readString();
        this.friendlyName = in.readString();
        this.manufacturer = in.readString();
        this.manufacturerUrl = in.readString();
        this.modelDescription = in.readString();
        this.modelName = in.readString();
        this.modelNumber = in.readString();
        this.modelUrl = in.readString();
        this.udn = in.readString();
        this.presentationUrl = in.readString();
        this.icon = in.readString();
        this.ipAddress = in.readString();
        this.path = in.readString();
        this.host = in.readString();
        this.services = in.readString();
    }

    /**
     * Two devices are equal when their UDNs match ignoring case. String.valueOf turns the other
     * device's null UDN into "null", and equalsIgnoreCase(null) is false, so a device whose own
     * udn is null equals only itself.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof UPnPDevice)) {
            return false;
        }

        UPnPDevice pairedPi = (UPnPDevice) object;

        if (String.valueOf(pairedPi.udn).equalsIgnoreCase(this.udn)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the UDN with case folded the same way equalsIgnoreCase compares characters, so
     * devices that are equal share a hash code.
     */
    @Override
    public int hashCode() {
        String key = String.valueOf(this.udn);
        int hash = 0;
        for (int i = 0; i < key.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
        }
        return hash;
    }

    /**
     * Builds rows in a fixed order, skipping any value isPlaceholderValue rejects. The path field
     * is shown under the location label; server, friendly name, icon, IP address and host are
     * never included.
     */
    public ArrayList<CommonItem> getAsArrayList(Context context) {
        ArrayList<CommonItem> commonItems = new ArrayList<>();
        if (!ValidationUtils.isPlaceholderValue(getUdn())) {
            commonItems.add(new CommonItem(context.getString(R.string.udn), String.valueOf(getUdn())));
        }
        if (!ValidationUtils.isPlaceholderValue(getServices())) {
            commonItems.add(new CommonItem(context.getString(R.string.services_plain), String.valueOf(getServices())));
        }
        if (!ValidationUtils.isPlaceholderValue(getManufacturer())) {
            commonItems.add(new CommonItem(context.getString(R.string.manufacturer), String.valueOf(getManufacturer())));
        }
        if (!ValidationUtils.isPlaceholderValue(getManufacturerUrl())) {
            commonItems.add(new CommonItem(context.getString(R.string.manufacturer_url), String.valueOf(getManufacturerUrl())));
        }
        if (!ValidationUtils.isPlaceholderValue(getModelName())) {
            commonItems.add(new CommonItem(context.getString(R.string.model_name), String.valueOf(getModelName())));
        }
        if (!ValidationUtils.isPlaceholderValue(getModelUrl())) {
            commonItems.add(new CommonItem(context.getString(R.string.model_url), String.valueOf(getModelUrl())));
        }
        if (!ValidationUtils.isPlaceholderValue(getModelDescription())) {
            commonItems.add(new CommonItem(context.getString(R.string.model_desc), String.valueOf(getModelDescription())));
        }
        if (!ValidationUtils.isPlaceholderValue(getModelNumber())) {
            commonItems.add(new CommonItem(context.getString(R.string.model_number), String.valueOf(getModelNumber())));
        }
        if (!ValidationUtils.isPlaceholderValue(getPresentationUrl())) {
            commonItems.add(new CommonItem(context.getString(R.string.presentation_url), String.valueOf(getPresentationUrl())));
        }
        if (!ValidationUtils.isPlaceholderValue(getPath())) {
            commonItems.add(new CommonItem(context.getString(R.string.location), String.valueOf(getPath())));
        }
        return commonItems;
    }

    public String getFriendlyName() {
        if (!TextUtils.isEmpty(this.friendlyName) && this.friendlyName.startsWith(getHost() + " - "))
            return this.friendlyName.substring(getHost().length() + 3);
        else
            return this.friendlyName;
    }

    /**
     * Tests the already-stripped name, so a raw name equal to exactly "<host> - " also yields
     * "Unavailable".
     */
    public String getFriendlyNameOrNotAvailable() {
        if (TextUtils.isEmpty(getFriendlyName()))
            return "Unavailable";
        else
            return getFriendlyName();
    }

    public String getHost() {
        return host;
    }

    public String getIcon() {
        return icon;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Unlike the friendly name, the manufacturer is checked raw, with no prefix stripping.
     */
    public String getManufacturerOrNotAvailable() {
        if (TextUtils.isEmpty(manufacturer))
            return "Unavailable";
        else
            return manufacturer;
    }

    public String getManufacturerUrl() {
        return manufacturerUrl;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public String getPath() {
        return path;
    }

    public String getPresentationUrl() {
        return presentationUrl;
    }

    public String getServer() {
        return server;
    }

    public String getServices() {
        return services;
    }

    public String getUdn() {
        return udn;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerUrl(String manufacturerUrl) {
        this.manufacturerUrl = manufacturerUrl;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPresentationUrl(String presentationUrl) {
        this.presentationUrl = presentationUrl;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.server);
        dest.writeString(this.friendlyName);
        dest.writeString(this.manufacturer);
        dest.writeString(this.manufacturerUrl);
        dest.writeString(this.modelDescription);
        dest.writeString(this.modelName);
        dest.writeString(this.modelNumber);
        dest.writeString(this.modelUrl);
        dest.writeString(this.udn);
        dest.writeString(this.presentationUrl);
        dest.writeString(this.icon);
        dest.writeString(this.ipAddress);
        dest.writeString(this.path);
        dest.writeString(this.host);
        dest.writeString(this.services);
    }

    /**
     * Overwrites every field of an existing instance in the same order as writeToParcel; CREATOR
     * does not use it.
     */
    public void readFromParcel(Parcel source) {
        this.server = source.readString();
        this.friendlyName = source.readString();
        this.manufacturer = source.readString();
        this.manufacturerUrl = source.readString();
        this.modelDescription = source.readString();
        this.modelName = source.readString();
        this.modelNumber = source.readString();
        this.modelUrl = source.readString();
        this.udn = source.readString();
        this.presentationUrl = source.readString();
        this.icon = source.readString();
        this.ipAddress = source.readString();
        this.path = source.readString();
        this.host = source.readString();
        this.services = source.readString();
    }
}
