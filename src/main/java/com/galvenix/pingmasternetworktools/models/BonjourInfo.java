/*
 * Holds one service found by a Bonjour/zeroconf scan, filled through setters: its name, type,
 * addresses, port, hostname and extra text fields. getAsArrayList turns the populated object into
 * labelled CommonItem rows for a detail view, skipping fields that
 * ValidationUtils.isPlaceholderValue rejects. The OrUnavailable helpers substitute the text
 * "Unavailable" for missing values. Identity rests only on the key field, compared without regard
 * to case. Instances travel between components as Parcelables, so writeToParcel and both readers
 * share a fixed order of fourteen values.
 */
package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

/**
 * Data class to save bonjour(zeroconf) scan results
 */

public class BonjourInfo implements Parcelable {

    /**
     * createFromParcel delegates to the protected Parcel constructor, which reads the values in
     * writeToParcel's order.
     */
    public static final Creator<BonjourInfo> CREATOR = new Creator<BonjourInfo>() {
        @Override
        public BonjourInfo createFromParcel(Parcel in) {
            return new BonjourInfo(in);
        }

        @Override
        public BonjourInfo[] newArray(int size) {
            return new BonjourInfo[size];
        }
    };
    private String application;
    private String description;
    private String domain;
    private String fullQualifiedName;
    private String hostname;
    private String info;
    private String ipv4;
    private String ipv6;
    /**
     * Sole basis of equals. Two results with different addresses or names but the same key,
     * ignoring case, are equal.
     */
    private String key;
    private String serviceName;
    /**
     * The only int among the parcelled values; all the others are strings.
     */
    private int port;
    private String protocol;
    private String serviceType;
    private String serviceTypeTitle;

    /**
     * Constructor for the class that initializes the object
     */
    public BonjourInfo() {
    }

    /**
     * Method overridden to act as a custom logic for testing equality of two instances of the class
     *
     * @param obj object to be tested against
     * @return true if the objects are equal, otherwise false
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument or an object of another type is never equal. The same instance always
        // is, even when key is null.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BonjourInfo)) {
            return false;
        } else {
            // String.valueOf turns a null key on the other object into the text "null". If
            // this.key is null, equalsIgnoreCase returns false, so an object with a null key only
            // equals itself.
            String testKey = String.valueOf(((BonjourInfo) obj).key);
            return testKey.equalsIgnoreCase(this.key);
        }
    }

    /**
     * Hashes the key without regard to case, matching equals.
     *
     * @return hash code derived from the key
     */
    @Override
    public int hashCode() {
        String k = String.valueOf(this.key);
        int h = 0;
        for (int i = 0; i < k.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(k.charAt(i)));
        }
        return h;
    }

    public String getApplication() {
        return this.application;
    }

    /**
     * Method used to return the current object as a custom arraylist of CommonItems
     *
     * @return the current object as a custom arraylist of CommonItems
     */
    public ArrayList<CommonItem> getAsArrayList(Context context) {
        // Rows are added in a fixed order: IPv6, port, hostname, full service name, service type,
        // domain, protocol, application, info. The IPv4 address is not among them.
        ArrayList<CommonItem> scanDetailsList = new ArrayList<>();
        if (!ValidationUtils.isPlaceholderValue(getIpv6())) {
            // Only this row carries OPTION_TYPE_MORE; the others use the two-argument CommonItem
            // constructor.
            scanDetailsList.add(new CommonItem(context.getString(R.string.ipv6_address), String.valueOf(getIpv6()), CommonItem.OPTION_TYPE_MORE));
        }
        // The port row is always added, even when the port is 0 because setPort was never called.
        scanDetailsList.add(new CommonItem(context.getString(R.string.port), String.valueOf(getPort())));
        // The hostname row is skipped when the hostname matches the IPv4 address ignoring case, so
        // a host known only by its address is not listed twice. String.valueOf keeps this
        // comparison from throwing on a null hostname.
        if (!ValidationUtils.isPlaceholderValue(getHostname()) && !String.valueOf(getHostname()).equalsIgnoreCase(getIpv4())) {
            scanDetailsList.add(new CommonItem(context.getString(R.string.hostname), String.valueOf(getHostname())));
        }
        // Always added; a null or empty name is shown as "Unavailable".
        scanDetailsList.add(new CommonItem(context.getString(R.string.full_service_name), String.valueOf(getFullQualifiedNameOrUnavailable())));
        // With a title, the row shows two lines, the title and then the raw type. Without one, it
        // shows only the raw type, which appears as "null" if unset.
        if (!ValidationUtils.isPlaceholderValue(getServiceTypeTitle())) {
            scanDetailsList.add(new CommonItem(context.getString(R.string.service_type), getServiceTypeTitle() + "\n" + getServiceType()));
        } else {
            scanDetailsList.add(new CommonItem(context.getString(R.string.service_type), String.valueOf(getServiceType())));
        }
        if (!ValidationUtils.isPlaceholderValue(getDomain())) {
            scanDetailsList.add(new CommonItem(context.getString(R.string.domain), getDomain()));
        }
        if (!ValidationUtils.isPlaceholderValue(getProtocol())) {
            scanDetailsList.add(new CommonItem(context.getString(R.string.protocol), getProtocol()));
        }
        if (!ValidationUtils.isPlaceholderValue(getApplication())) {
            scanDetailsList.add(new CommonItem(context.getString(R.string.application_text), getApplication()));
        }
        if (!ValidationUtils.isPlaceholderValue(getInfo())) {
            scanDetailsList.add(new CommonItem(context.getString(R.string.info), String.valueOf(getInfo())));
        }
        return scanDetailsList;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getFullQualifiedName() {
        return this.fullQualifiedName;
    }

    /**
     * Uses TextUtils.isEmpty rather than the placeholder check used for IPv4, so only null or
     * empty text is replaced.
     */
    private String getFullQualifiedNameOrUnavailable() {
        if (TextUtils.isEmpty(fullQualifiedName)) {
            return "Unavailable";
        } else {
            return fullQualifiedName;
        }
    }

    public String getHostname() {
        return this.hostname;
    }

    public String getInfo() {
        return this.info;
    }

    public String getIpv4() {
        return this.ipv4;
    }

    /**
     * Returns the fixed text "Unavailable" whenever ValidationUtils.isPlaceholderValue accepts the
     * stored address; otherwise it returns the stored value.
     */
    public String getIpv4OrUnavailable() {
        if (ValidationUtils.isPlaceholderValue(ipv4)) {
            return "Unavailable";
        }
        return ipv4;
    }

    public String getIpv6() {
        return this.ipv6;
    }

    public String getKey() {
        return this.key;
    }

    public int getPort() {
        return this.port;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    public String getServiceTypeTitle() {
        return this.serviceTypeTitle;
    }

    public String getServiceTypeWithoutDomain() {
        // Starts empty, so a null or empty serviceType, or a non-positive index, yields "".
        String serviceTypeWithoutDomain = "";
        if (!TextUtils.isEmpty(serviceType)) {
            // The returned index marks where the kept prefix ends; it is used only if it is above
            // 0.
            int domainIndex = org.apache.commons.lang3.StringUtils.ordinalIndexOf(serviceType, ".", 2);
            if (domainIndex > 0) {
                // The end bound is the index plus one, so the character at the index is kept: an
                // index of 9 keeps characters 0 to 9, ten in all.
                serviceTypeWithoutDomain = serviceType.substring(0, domainIndex + 1);
            }
        }
        return serviceTypeWithoutDomain;
    }

    /**
     * Refills an existing object in the same order as the Parcel constructor; both must change
     * together with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.serviceName = in.readString();
        this.fullQualifiedName = in.readString();
        this.ipv4 = in.readString();
        this.ipv6 = in.readString();
        this.description = in.readString();
        this.serviceType = in.readString();
        this.serviceTypeTitle = in.readString();
        this.port = in.readInt();
        this.hostname = in.readString();
        this.key = in.readString();
        this.domain = in.readString();
        this.protocol = in.readString();
        this.application = in.readString();
        this.info = in.readString();
    }

    public void setApplication(String application) {
        this.application = application;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFullQualifiedName(String fullQualifiedName) {
        this.fullQualifiedName = fullQualifiedName;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeTitle(String serviceTypeTitle) {
        this.serviceTypeTitle = serviceTypeTitle;
    }

    @Override
    public String toString() {
        // Joins nine fields with newlines and prints "null" for unset ones. Description, domain,
        // protocol, application and info are left out.
        String str = serviceName;
        str = (str + "\n" + fullQualifiedName);
        str = (str + "\n" + ipv4);
        str = (str + "\n" + ipv6);
        str = (str + "\n" + serviceType);
        str = (str + "\n" + serviceTypeTitle);
        str = (str + "\n" + port);
        str = (str + "\n" + hostname);
        str = (str + "\n" + key);
        return str;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen values. The port is written eighth with writeInt, between
        // serviceTypeTitle and hostname, and every reader must consume it at that same position.
        dest.writeString(this.serviceName);
        dest.writeString(this.fullQualifiedName);
        dest.writeString(this.ipv4);
        dest.writeString(this.ipv6);
        dest.writeString(this.description);
        dest.writeString(this.serviceType);
        dest.writeString(this.serviceTypeTitle);
        dest.writeInt(this.port);
        dest.writeString(this.hostname);
        dest.writeString(this.key);
        dest.writeString(this.domain);
        dest.writeString(this.protocol);
        dest.writeString(this.application);
        dest.writeString(this.info);
    }

    /**
     * Reads the values back in writeToParcel's order; any mismatch would shift every later field.
     */
    protected BonjourInfo(Parcel in) {
        this.serviceName = in.readString();
        this.fullQualifiedName = in.readString();
        this.ipv4 = in.readString();
        this.ipv6 = in.readString();
        this.description = in.readString();
        this.serviceType = in.readString();
        this.serviceTypeTitle = in.readString();
        this.port = in.readInt();
        this.hostname = in.readString();
        this.key = in.readString();
        this.domain = in.readString();
        this.protocol = in.readString();
        this.application = in.readString();
        this.info = in.readString();
    }
}
