/*
 * The server a speed test runs against: its city and country as reported by the test, and the
 * host name or IPv4 address that the ping measurement targets.
 */
package com.galvenix.pingmasternetworktools.models;

public class SpeedMeasureServer {
    private String city;
    private String country;
    private String ipv4;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }
}
