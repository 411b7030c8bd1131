/*
 * Models one row of a traceroute result list: a hop's TTL, address, loss and round-trip time, plus
 * geolocation and UI state such as position, selection, colour and row type. Static fields hold
 * the summary of the current trace (entered target, resolved IP, total hops, total time, max
 * hops), shared by every instance, so only one trace's summary exists at a time, and reset() must
 * run before a new trace. fetchLatLang fills the location fields through an asynchronous GeoIP
 * request and always reports back to the listener once. compareTo orders hops by TTL.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.api.IpApiService;
import com.galvenix.pingmasternetworktools.fragments.TracerouteFragment;
import com.galvenix.pingmasternetworktools.models.geoapi.GeoIP;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TraceInfo implements Comparable<TraceInfo> {

    /**
     * Row kinds held in the type field; a new instance has type 0, TYPE_RECORD, until setType
     * changes it.
     */
    public static final int TYPE_HEADER_RECORD_ERROR = 3, TYPE_FOOTER_RECORD = 2,
            TYPE_HEADER_RECORD = 1, TYPE_RECORD = 0;
    /**
     * Static trace summary shared by all hops; setters overwrite it for the whole process.
     */
    private static int totalHops;
    private static long totalTime;
    private static String ipAddress;
    private static String maxHops;
    private static String enteredIpOrHost;
    private int time;
    private int ttl;
    private String ipOrHostFromHop;
    private String ip;
    private float loss;
    private String hostName;
    private String timeString;
    private int positionInList;
    private String cityName;
    private String countryName;
    private String countryCode;
    private LatLng latLng;
    private int positionInViewPager;
    private boolean isSelected;
    private int type;
    private int hopColor;

    public TraceInfo() {
    }

    /**
     * ipOrHostFromHop starts equal to ip, so it holds the raw address until setIpOrHostFromHop
     * replaces it. A time of 0 marks a hop with no reply and is shown as "*"; 12 becomes "12".
     * setTime later does not refresh timeString.
     */
    public TraceInfo(int ttl, String ip, float loss, int time) {
        this.ttl = ttl;
        this.ip = ip;
        this.ipOrHostFromHop = ip;
        this.loss = loss;
        this.time = time;
        if (time == 0) {
            this.timeString = "*";
        } else {
            this.timeString = String.valueOf(time);
        }
    }

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getMaxHops() {
        return maxHops;
    }

    public static int getTotalHops() {
        return totalHops;
    }

    public static long getTotalTime() {
        return totalTime;
    }

    /**
     * Clears the summary to 0 and "" rather than null; maxHops is left as it was, so the last
     * configured value survives a reset.
     */
    public static void reset() {
        totalTime = 0;
        ipAddress = "";
        totalHops = 0;
        enteredIpOrHost = "";
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        TraceInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public static void setIpAddress(String ipAddress) {
        TraceInfo.ipAddress = ipAddress;
    }

    public static void setMaxHops(String maxHops) {
        TraceInfo.maxHops = maxHops;
    }

    public static void setTotalHops(int totalHops) {
        TraceInfo.totalHops = totalHops;
    }

    public static void setTotalTime(long totalTime) {
        TraceInfo.totalTime = totalTime;
    }

    /**
     * Joins whichever parts are present, treating null and "" alike: city "Lyon" with country
     * "France" gives "Lyon, France", city only gives "Lyon", neither gives "".
     */
    public String getCityCountry() {
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(countryName)) {
            return cityName + ", " + countryName;
        } else if (!TextUtils.isEmpty(cityName) && TextUtils.isEmpty(countryName)) {
            return cityName;
        } else if (TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(countryName)) {
            return countryName;
        } else {
            return "";
        }
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Private, so city and country are set only by the geolocation response in fetchLatLang.
     */
    private void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    private void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getHopColor() {
        return hopColor;
    }

    public void setHopColor(int hopColor) {
        this.hopColor = hopColor;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpOrHostFromHop() {
        return ipOrHostFromHop;
    }

    public void setIpOrHostFromHop(String ipOrHostFromHop) {
        this.ipOrHostFromHop = ipOrHostFromHop;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public float getLoss() {
        return loss;
    }

    public void setLoss(float loss) {
        this.loss = loss;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    public int getPositionInViewPager() {
        return positionInViewPager;
    }

    public void setPositionInViewPager(int positionInViewPager) {
        this.positionInViewPager = positionInViewPager;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * With a null listener nothing happens and no request is sent. A valid host starts an
     * asynchronous request and the listener's onFetchedOnUi is called from the Retrofit callback
     * on success, empty body or failure alike, so the caller is always notified once. An invalid
     * host calls onFetched synchronously without touching the location fields.
     */
    public void fetchLatLang(IpApiService getDataService, final TracerouteFragment.FetchListener callbackGeoInfo) {

        if (callbackGeoInfo == null) {
            return;
        }

        if (ValidationUtils.isValidHost(ip)) {
            // The lookup URL is built from this hop's ip, not from ipOrHostFromHop.
            Call<GeoIP> call = getDataService.getGeoIp(String.format(System.getProperty("pm.geolocation.url", "http://geolocation-db.com/json/%s"), ip));
            call.enqueue(new Callback<GeoIP>() {
                @Override
                public void onFailure(Call<GeoIP> call, Throwable t) {
                    callbackGeoInfo.onFetchedOnUi(TraceInfo.this);
                }

                @Override
                public void onResponse(Call<GeoIP> call, Response<GeoIP> response) {
                    // body() is null for a non-successful HTTP response, which falls through to
                    // the else branch below.
                    GeoIP geoIp = response.body();
                    if (geoIp != null) {
                        //For valid latitude and longitude, store them as the hop's location
                        if (ValidationUtils.isDouble(geoIp.getLongitude()) && ValidationUtils.isDouble(geoIp.getLatitude())) {
                            // Latitude goes first in the LatLng constructor; if either coordinate
                            // fails the isDouble check, latLng keeps its earlier value, null on a
                            // new hop.
                            setLatLng(new LatLng(Double.parseDouble(geoIp.getLatitude()), Double.parseDouble(geoIp.getLongitude())));
                        }
                        //Set other details, if available
                        if (!TextUtils.isEmpty(geoIp.getCity()) && !"Not found".equalsIgnoreCase(geoIp.getCity()) && !"null".equalsIgnoreCase(geoIp.getCity())) {
                            setCityName(geoIp.getCity());
                        }
                        // Country name and country code pass the same three checks as the city;
                        // "Not found" and "null" are compared ignoring case, and a rejected value
                        // leaves the field unchanged.
                        if (!TextUtils.isEmpty(geoIp.getCountryName()) && !"Not found".equalsIgnoreCase(geoIp.getCountryName()) && !"null".equalsIgnoreCase(geoIp.getCountryName())) {
                            setCountryName(geoIp.getCountryName());
                        }
                        if (!TextUtils.isEmpty(geoIp.getCountryCode()) && !"Not found".equalsIgnoreCase(geoIp.getCountryCode()) && !"null".equalsIgnoreCase(geoIp.getCountryCode())) {
                            setCountryCode(geoIp.getCountryCode());
                        }
                        callbackGeoInfo.onFetchedOnUi(TraceInfo.this);
                    } else {
                        callbackGeoInfo.onFetchedOnUi(TraceInfo.this);
                    }
                }
            });
        } else {
            // Invalid hosts are reported through onFetched rather than onFetchedOnUi, and on the
            // calling thread.
            callbackGeoInfo.onFetched(this);
        }
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public int compareTo(TraceInfo traceInfo) {
        // Ascending by TTL, so sorting a hop list puts TTL 3 before TTL 7; two hops with equal TTL
        // compare as 0.
        return Integer.compare(this.ttl, traceInfo.ttl);
    }
}
