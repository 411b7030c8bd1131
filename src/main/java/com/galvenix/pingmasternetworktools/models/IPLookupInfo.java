/*
 * Holds the network and location details of one IP lookup and turns them into label/value rows for
 * display. An instance is filled in one of two ways: by one of three constructors, each mapping a
 * different response object onto the same fields, or by the no-argument constructor followed by
 * setters. Fields start as "Loading..." or as empty text, and each constructor overwrites only
 * what its source supplies, so any field it does not touch keeps its default. getInfoAsArrayList
 * reads some fields directly and others through getters that turn null or empty values into
 * "Unavailable", and this decides which rows are shown.
 */
package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.geoapi.ExtIPInfo;
import com.galvenix.pingmasternetworktools.models.geoapi.GeoIP;
import com.galvenix.pingmasternetworktools.models.geoapi.IPReg;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class IPLookupInfo {
    private String asn = "";
    /**
     * ipAddress, isp and org start as "Loading..." while the other text fields start empty; a
     * source that never writes them leaves that text in place, and it is shown as is.
     */
    private String ipAddress = "Loading...";
    private String city = "";
    private String countryCode = "";
    private String country = "";
    private String continent = "";
    private String isp = "Loading...";
    private String org = "Loading...";
    private String lat = "";
    private String lng = "";
    private String postal = "";
    private String currency = "";
    private String state = "";
    private boolean failed;

    /**
     * Copies the response values as returned, including any null. asn, countryCode, continent,
     * postal and currency are not written here and keep their empty defaults.
     */
    public IPLookupInfo(ExtIPInfo extIPInfo) {
        this.ipAddress = extIPInfo.getQuery();
        this.isp = extIPInfo.getIsp();
        this.org = extIPInfo.getOrg();
        this.city = extIPInfo.getCity();
        this.country = extIPInfo.getCountry();
        this.lat = extIPInfo.getLat();
        this.lng = extIPInfo.getLon();
        this.state = extIPInfo.getRegion();
    }

    /**
     * Each nested object is checked for null before it is read, so a partial response does not
     * throw here. A missing connection leaves isp and org at "Loading..." and asn empty, and a
     * missing location leaves all place fields empty.
     */
    public IPLookupInfo(IPReg ipReg) {
        this.ipAddress = ipReg.getIp();
        if (ipReg.getConnection() != null) {
            this.isp = ipReg.getConnection().getOrganization();
            // Both isp and org take the organization name, so the two carry the same text for this
            // source.
            this.org = ipReg.getConnection().getOrganization();
        }
        IPReg.Location location = ipReg.getLocation();
        if (location != null) {
            this.city = location.getCity();
            if (location.getCountry() != null) {
                this.country = location.getCountry().getName();
                this.countryCode = location.getCountry().getCode();
            }
            // The coordinates are turned into text here, so getLat and getLng return them
            // unchanged.
            this.lat = String.valueOf(location.getLatitude());
            this.lng = String.valueOf(location.getLongitude());
            if (location.getRegion() != null) {
                this.state = location.getRegion().getName();
            }
            this.postal = location.getPostal();
            if (location.getContinent() != null) {
                this.continent = String.valueOf(location.getContinent().getName());
            }
        }

        if (ipReg.getConnection() != null) {
            this.asn = String.valueOf(ipReg.getConnection().getAsn());
        }
        if (ipReg.getCurrency() != null) {
            this.currency = String.valueOf(ipReg.getCurrency().getCode());
        }


    }

    /**
     * Sets only the place and coordinate fields; ipAddress, isp and org stay "Loading..." unless a
     * setter replaces them.
     */
    public IPLookupInfo(GeoIP geoIP) {
        this.city = geoIP.getCity();
        this.country = geoIP.getCountryName();
        this.countryCode = geoIP.getCountryCode();
        this.lat = geoIP.getLatitude();
        this.lng = geoIP.getLongitude();
    }

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public IPLookupInfo() {
    }

    public String getAsn() {
        return asn;
    }

    /**
     * Null and empty both come back as "Unavailable", and getState, getCountry, getLat and getLng
     * do the same. For example, a city of "" yields "Unavailable" and never an empty string.
     */
    public String getCity() {
        if (TextUtils.isEmpty(this.city)) {
            return "Unavailable";
        }
        return city;
    }

    public String getContinent() {
        return continent;
    }

    public String getCountry() {
        if (TextUtils.isEmpty(this.country)) {
            return "Unavailable";
        }
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Builds the rows in a fixed order: ASN, organization, IP address, latitude, longitude, city,
     * region, country, postal code, currency. The asn, postal and currency rows are added only
     * when ValidationUtils.isPlaceholderValue rejects their value, while the organization and IP
     * address rows are always added.
     */
    public ArrayList<CommonItem> getInfoAsArrayList(Context context) {
        ArrayList<CommonItem> ipLookups = new ArrayList<>();
        if (!ValidationUtils.isPlaceholderValue(this.asn)) {
            ipLookups.add(new CommonItem(context.getString(R.string.asn), String.valueOf(this.asn)));
        }
        // String.valueOf turns a null org into the text "null" rather than skipping the row.
        ipLookups.add(new CommonItem(context.getString(R.string.org), String.valueOf(this.org)));
        // Only an address that is not a placeholder and passes isValidHost gets the
        // OPTION_TYPE_MORE row; otherwise the same label and value are added without that option.
        if (ValidationUtils.isPlaceholderValue(this.ipAddress) || !ValidationUtils.isValidHost(this.ipAddress)) {
            ipLookups.add(new CommonItem(context.getString(R.string.ip_address), this.getIpAddress()));
        } else {
            ipLookups.add(new CommonItem(context.getString(R.string.ip_address), this.getIpAddress(), CommonItem.OPTION_TYPE_MORE));
        }


        // These checks go through the getters, which never return empty text, so the latitude,
        // longitude, city, region and country rows are always present and show "Unavailable" when
        // no value was set.
        if (!TextUtils.isEmpty(this.getLat())) {
            ipLookups.add(new CommonItem(context.getString(R.string.lat), this.getLat()));
        }
        if (!TextUtils.isEmpty(this.getLng())) {
            ipLookups.add(new CommonItem(context.getString(R.string.lng), this.getLng()));
        }
        if (!TextUtils.isEmpty(this.getCity())) {
            ipLookups.add(new CommonItem(context.getString(R.string.city), this.getCity()));
        }
        if (!TextUtils.isEmpty(this.getState())) {
            ipLookups.add(new CommonItem(context.getString(R.string.region), this.getState()));
        }
        if (!TextUtils.isEmpty(this.getCountry())) {
            ipLookups.add(new CommonItem(context.getString(R.string.country), this.getCountry()));
        }
        if (!ValidationUtils.isPlaceholderValue(this.postal)) {
            ipLookups.add(new CommonItem(context.getString(R.string.postal), String.valueOf(this.postal)));
        }

        if (!ValidationUtils.isPlaceholderValue(this.currency)) {
            ipLookups.add(new CommonItem(context.getString(R.string.currency), String.valueOf(this.currency)));
        }

        return ipLookups;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getIsp() {
        return isp;
    }

    public String getLat() {
        if (TextUtils.isEmpty(this.lat)) {
            return "Unavailable";
        }
        return lat;
    }

    public String getLng() {
        if (TextUtils.isEmpty(this.lng)) {
            return "Unavailable";
        }
        return lng;
    }

    public String getOrg() {
        return org;
    }

    public String getPostal() {
        return postal;
    }

    public String getState() {
        if (TextUtils.isEmpty(this.state)) {
            return "Unavailable";
        }
        return state;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setAsn(String asn) {
        this.asn = asn;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String ipCountryCode) {
        this.countryCode = ipCountryCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setState(String state) {
        this.state = state;
    }
}
