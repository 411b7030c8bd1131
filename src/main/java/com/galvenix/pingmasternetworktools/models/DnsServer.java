/*
 * Represents a DNS server entry with an id, display name, country, up to two IPv4 and two IPv6
 * addresses and a measured response time. hasIPv6Dns and isEmptyDns test the address fields with
 * TextUtils.isEmpty, so null and empty strings count the same. toString returns the name, so that
 * is the text shown wherever the object is turned into a string.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

public class DnsServer {

    private long id;
    private String serverName = "", dns1IPv4 = "",
            dns2IPv4 = "", dns1IPv6 = "",
            dns2IPv6 = "";
    /**
     * Starts at Float.MAX_VALUE so that, until setTime stores a measurement, this server compares
     * as slower than any measured one.
     */
    private float time = Float.MAX_VALUE;
    private String country = "", countryCode = "";

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDns1IPv4() {
        return dns1IPv4;
    }

    public String getDns1IPv6() {
        return dns1IPv6;
    }

    public String getDns2IPv4() {
        return dns2IPv4;
    }

    public String getDns2IPv6() {
        return dns2IPv6;
    }

    public long getId() {
        return id;
    }

    public String getServerName() {
        return serverName;
    }

    public float getTime() {
        return time;
    }

    /**
     * True when at least one of the two IPv6 addresses is non-empty.
     */
    public boolean hasIPv6Dns(){
        return !TextUtils.isEmpty(dns1IPv6) || !TextUtils.isEmpty(dns2IPv6);
    }

    /**
     * True only when all four addresses are null or empty; a single non-empty address of either
     * family makes it false.
     */
    public boolean isEmptyDns(){
        return TextUtils.isEmpty(dns1IPv4) && TextUtils.isEmpty(dns2IPv4)
                && TextUtils.isEmpty(dns1IPv6) && TextUtils.isEmpty(dns2IPv6);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDns1IPv4(String dns1IPv4) {
        this.dns1IPv4 = dns1IPv4;
    }

    public void setDns1IPv6(String dns1IPv6) {
        this.dns1IPv6 = dns1IPv6;
    }

    public void setDns2IPv4(String dns2IPv4) {
        this.dns2IPv4 = dns2IPv4;
    }

    public void setDns2IPv6(String dns2IPv6) {
        this.dns2IPv6 = dns2IPv6;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setTime(float time) {
        this.time = time;
    }

    /**
     * Returns serverName unchanged; it is null only if setServerName was given null.
     */
    @Override
    public String toString() {
        return this.serverName;
    }
}
