/*
 * Holds the result of an IP lookup as fifteen plain string fields covering place, network owner,
 * coordinates and status. Parcelable lets it travel between Android components. writeToParcel
 * writes the fields in one fixed order, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two sequences must stay in step because a
 * Parcel carries no field names. Setters fill the object field by field, and toString gives a
 * readable dump for logs.
 */
package com.galvenix.pingmasternetworktools.models.geoapi;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtIPInfo extends GeoInfoBase implements Parcelable {

    private String continent;

    private String country;

    private String city;

    private String org;

    private String isp;

    private String query;

    private String businessName;

    /**
     * Coordinates are kept as text, not numbers, so a caller must parse lon and lat before doing
     * any arithmetic with them.
     */
    private String lon;

    private String ipName;

    private String businessWebsite;

    private String countryCode;

    private String region;

    private String ipType;

    private String lat;

    private String status;

    public String getBusinessName(){
        return businessName;
    }

    public String getBusinessWebsite(){
        return businessWebsite;
    }

    public String getCity(){
        return city;
    }

    public String getContinent(){
        return continent;
    }

    public String getCountry(){
        return country;
    }

    public String getCountryCode(){
        return countryCode;
    }

    public String getIpName(){
        return ipName;
    }

    public String getIpType(){
        return ipType;
    }

    public String getIsp(){
        return isp;
    }

    public String getLat(){
        return lat;
    }

    public String getLon(){
        return lon;
    }

    public String getOrg(){
        return org;
    }

    public String getQuery(){
        return query;
    }

    public String getRegion(){
        return region;
    }

    public String getStatus(){
        return status;
    }

    public void setBusinessName(String businessName){
        this.businessName = businessName;
    }

    public void setBusinessWebsite(String businessWebsite){
        this.businessWebsite = businessWebsite;
    }

    public void setCity(String city){
        this.city = city;
    }

    public void setContinent(String continent){
        this.continent = continent;
    }

    public void setCountry(String country){
        this.country = country;
    }

    public void setCountryCode(String countryCode){
        this.countryCode = countryCode;
    }

    public void setIpName(String ipName){
        this.ipName = ipName;
    }

    public void setIpType(String ipType){
        this.ipType = ipType;
    }

    public void setIsp(String isp){
        this.isp = isp;
    }

    public void setLat(String lat){
        this.lat = lat;
    }

    public void setLon(String lon){
        this.lon = lon;
    }

    public void setOrg(String org){
        this.org = org;
    }

    public void setQuery(String query){
        this.query = query;
    }

    public void setRegion(String region){
        this.region = region;
    }

    public void setStatus(String status){
        this.status = status;
    }

    @Override
    public String toString(){
        // Every field is printed even when unset, so a null field appears as the text null inside
        // quotes, for example city = 'null'. The output starts with the label HostIPInfo.
        return
                "HostIPInfo{" + 
                "continent = '" + continent + '\'' + 
                ",country = '" + country + '\'' + 
                ",city = '" + city + '\'' + 
                ",org = '" + org + '\'' + 
                ",isp = '" + isp + '\'' + 
                ",query = '" + query + '\'' + 
                ",businessName = '" + businessName + '\'' + 
                ",lon = '" + lon + '\'' + 
                ",ipName = '" + ipName + '\'' + 
                ",businessWebsite = '" + businessWebsite + '\'' + 
                ",countryCode = '" + countryCode + '\'' + 
                ",region = '" + region + '\'' + 
                ",ipType = '" + ipType + '\'' + 
                ",lat = '" + lat + '\'' + 
                ",status = '" + status + '\'' + 
                "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the parcel layout: continent first, status last. Any new field must
        // be added at the same position here and in the Parcel constructor. writeString accepts
        // null, so unset fields come back as null.
        out.writeString(continent);
        out.writeString(country);
        out.writeString(city);
        out.writeString(org);
        out.writeString(isp);
        out.writeString(query);
        out.writeString(businessName);
        out.writeString(lon);
        out.writeString(ipName);
        out.writeString(businessWebsite);
        out.writeString(countryCode);
        out.writeString(region);
        out.writeString(ipType);
        out.writeString(lat);
        out.writeString(status);
    }

    /**
     * Android looks for a public static field named exactly CREATOR to rebuild instances from a
     * Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<ExtIPInfo> CREATOR
            = new Parcelable.Creator<ExtIPInfo>() {

        public ExtIPInfo createFromParcel(Parcel in) {
            return new ExtIPInfo(in);
        }

        public ExtIPInfo[] newArray(int size) {
            return new ExtIPInfo[size];
        }
    };

    /**
     * Leaves every field null until setters fill them.
     */
    public ExtIPInfo() {

    }

    /**
     * Must read in exactly writeToParcel's order. A mismatch raises no error; it silently shifts
     * values into the wrong fields, for example country landing in continent.
     */
    private ExtIPInfo(Parcel in) {
        continent = in.readString();
        country = in.readString();
        city = in.readString();
        org = in.readString();
        isp = in.readString();
        query = in.readString();
        businessName = in.readString();
        lon = in.readString();
        ipName = in.readString();
        businessWebsite = in.readString();
        countryCode = in.readString();
        region = in.readString();
        ipType = in.readString();
        lat = in.readString();
        status = in.readString();
    }

    /**
     * Zero signals that no file descriptors are parcelled, which holds because every field is a
     * String.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
