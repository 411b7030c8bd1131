/*
 * Holds lookup results for a public IP address, such as provider, location and currency, and
 * formats them as display rows. Data comes in through init(IPLookupInfo) or is reset by init(),
 * and each getter replaces any value that ValidationUtils flags as a placeholder with Unavailable.
 * getAsArrayList always includes organisation, city, region and country, and adds ASN, postal
 * code, currency and continent only when they hold real values. Instances can travel in a Parcel
 * that carries the fields listed in writeToParcel, in that order.
 */
package com.galvenix.pingmasternetworktools.models.networkconfig;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * Model containing data for host
 */
public class HostData implements Parcelable {

    /**
     * Returned by every getter in place of a placeholder value, and assigned to all fields by
     * init().
     */
    private static final String NOT_AVAILABLE = "Unavailable";
    private String hostname;
    private String ipAddress;
    private String isp;
    private String org;
    private String city;
    private String country;
    private String state;
    private String currency;
    private String asn;
    private String lat;
    private String lng;
    private String postal;
    private String continent;

    public HostData() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them, from hostname through
     * postal; the two methods must change together.
     */
    private HostData(Parcel in) {
        this.hostname = in.readString();
        this.ipAddress = in.readString();
        this.isp = in.readString();
        this.org = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.state = in.readString();
        this.currency = in.readString();
        this.asn = in.readString();
        this.postal = in.readString();
    }

    public static final Parcelable.Creator<HostData> CREATOR = new Parcelable.Creator<HostData>() {
        @Override
        public HostData createFromParcel(Parcel parcel) {
            return new HostData(parcel);
        }

        @Override
        public HostData[] newArray(int i) {
            return new HostData[i];
        }
    };

    /**
     * Rows follow a fixed order: ASN, organisation, city, region, country, postal, currency,
     * continent. The four optional rows are skipped when their raw field is flagged as a
     * placeholder. The fixed rows go through the getters, so they show Unavailable rather than a
     * placeholder, while the optional rows print the raw field value.
     */
    public ArrayList<CommonItem> getAsArrayList(Context cx) {
        ArrayList<CommonItem> optionItems = new ArrayList<>();
        if (!ValidationUtils.isPlaceholderValue(asn)) {
            optionItems.add(new CommonItem(cx.getString(R.string.asn), String.valueOf(asn)));
        }

        optionItems.add(new CommonItem(cx.getString(R.string.org), getOrg()));
        optionItems.add(new CommonItem(cx.getString(R.string.city), getCity()));
        optionItems.add(new CommonItem(cx.getString(R.string.region), getState()));
        optionItems.add(new CommonItem(cx.getString(R.string.country), getCountry()));

        if (!ValidationUtils.isPlaceholderValue(postal)) {
            optionItems.add(new CommonItem(cx.getString(R.string.postal), String.valueOf(postal)));
        }
        if (!ValidationUtils.isPlaceholderValue(currency)) {
            optionItems.add(new CommonItem(cx.getString(R.string.currency), String.valueOf(currency)));
        }
        if (!ValidationUtils.isPlaceholderValue(continent)) {
            optionItems.add(new CommonItem(cx.getString(R.string.continent), String.valueOf(continent)));
        }
        return optionItems;
    }

    /**
     * This getter and the ones after it follow one rule: a value flagged by
     * ValidationUtils.isPlaceholderValue reads as Unavailable, and any other value is returned
     * unchanged.
     */
    String getCity() {
        if (ValidationUtils.isPlaceholderValue(this.city)) {
            return NOT_AVAILABLE;
        }
        return city;
    }

    String getCountry() {
        if (ValidationUtils.isPlaceholderValue(this.country)) {
            return NOT_AVAILABLE;
        }
        return country;
    }

    String getHostname() {
        if (ValidationUtils.isPlaceholderValue(this.hostname)) {
            return NOT_AVAILABLE;
        }
        return hostname;
    }

    String getIpAddress() {
        if (ValidationUtils.isPlaceholderValue(this.ipAddress)) {
            return NOT_AVAILABLE;
        }
        return ipAddress;
    }

    public String getIsp() {
        if (ValidationUtils.isPlaceholderValue(this.isp)) {
            return NOT_AVAILABLE;
        }
        return isp;
    }

    public String getLat() {
        if (ValidationUtils.isPlaceholderValue(this.lat)) {
            return NOT_AVAILABLE;
        }
        return lat;
    }

    public String getLng() {
        if (ValidationUtils.isPlaceholderValue(lng)) {
            return NOT_AVAILABLE;
        }
        return lng;
    }

    String getOrg() {
        if (ValidationUtils.isPlaceholderValue(this.org)) {
            return NOT_AVAILABLE;
        }
        return org;
    }

    String getState() {
        if (ValidationUtils.isPlaceholderValue(this.state)) {
            return NOT_AVAILABLE;
        }
        return state;
    }

    /**
     * Copies every field from the lookup result and sets org to the ISP, since no separate
     * organisation value is read; hostname is not touched, so it keeps any earlier value.
     */
    public void init(IPLookupInfo info) {
        this.ipAddress = info.getIpAddress();
        this.asn = info.getAsn();
        this.isp = info.getIsp();
        this.org = this.isp;
        this.city = info.getCity();
        this.country = info.getCountry();
        // A non-empty country gets a space and countryCodeToFlagEmoji of the code appended, so
        // Germany with code DE becomes Germany followed by a space and
        // countryCodeToFlagEmoji("DE"). An empty country becomes Unavailable, and an empty code
        // appends nothing.
        this.country = TextUtils.isEmpty(this.country) ? NOT_AVAILABLE : this.country + (TextUtils.isEmpty(info.getCountryCode()) ? "" : (" " + AndroidUtils.countryCodeToFlagEmoji(info.getCountryCode())));
        this.lat = info.getLat();
        this.lng = info.getLng();
        this.state = info.getState();
        this.currency = info.getCurrency();
        this.postal = info.getPostal();
        this.continent = info.getContinent();
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout; the Parcel constructor must read the same
     * fields in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.hostname);
        parcel.writeString(this.ipAddress);
        parcel.writeString(this.isp);
        parcel.writeString(this.org);
        parcel.writeString(this.city);
        parcel.writeString(this.country);
        parcel.writeString(this.state);
        parcel.writeString(this.currency);
        parcel.writeString(this.asn);
        parcel.writeString(this.postal);
    }

    /**
     * Fills the fields with Unavailable so that the getters and getAsArrayList work on text rather
     * than null before any lookup result arrives.
     */
    public void init() {
        this.hostname = NOT_AVAILABLE;
        this.ipAddress = NOT_AVAILABLE;
        this.isp = NOT_AVAILABLE;
        this.org = NOT_AVAILABLE;
        this.city = NOT_AVAILABLE;
        this.country = NOT_AVAILABLE;
        this.state = NOT_AVAILABLE;
        this.currency = NOT_AVAILABLE;
        this.asn = NOT_AVAILABLE;
        this.lat = NOT_AVAILABLE;
        this.lng = NOT_AVAILABLE;
        this.postal = NOT_AVAILABLE;
        this.continent = NOT_AVAILABLE;
    }
}
