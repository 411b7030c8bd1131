/*
 * Gson-mapped answer of the geolocation-db.com lookup that IpApiService.getGeoIp fetches. Each
 * @SerializedName fixes the JSON key. Coordinates are kept as text (Gson turns a JSON number into
 * its string form), so callers check and parse them before use, as TraceInfo does.
 */
package com.galvenix.pingmasternetworktools.models.geoapi;

import com.google.gson.annotations.SerializedName;

public class GeoIP extends GeoInfoBase {

    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("city")
    private String city;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
