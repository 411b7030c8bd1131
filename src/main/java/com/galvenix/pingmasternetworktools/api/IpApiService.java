/*
 * Declares the GET endpoints used by IpLookup. Each method takes a complete URL through @Url, so
 * every call names its own service and the client's base URL does not apply. getIpify returns the
 * raw ResponseBody without converting it into a model, while the others are parsed into their
 * model types.
 */
package com.galvenix.pingmasternetworktools.api;

import com.galvenix.pingmasternetworktools.models.geoapi.ExtIPInfo;
import com.galvenix.pingmasternetworktools.models.geoapi.GeoIP;
import com.galvenix.pingmasternetworktools.models.geoapi.IPReg;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IpApiService {

    /**
     * Get IPRegistry lookup info
     *
     * @param url endpoint url
     */
    @GET
    Call<IPReg> getIpRegistry(@Url String url);

    /**
     * Get EXTREMEIP lookup info
     *
     * @param url endpoint url
     */
    @GET
    Call<ExtIPInfo> getExtremeIp(@Url String url);

    /**
     * Get GEOIP lookup info
     *
     * @param url endpoint url
     */
    @GET
    Call<GeoIP> getGeoIp(@Url String url);

    /**
     * Get current IP address
     *
     * @param url endpoint url
     */
    @GET
    Call<ResponseBody> getIpify(@Url String url);

}
