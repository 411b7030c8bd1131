/*
 * One resolver of the DNS propagation check, read from a row of the raw dns_servers_propgation
 * CSV. Column order: server name, resolver IP address, country, two-letter country code, city,
 * latitude, longitude.
 */
package com.galvenix.pingmasternetworktools.models;

public class DnsPropagationServer {
    private final String serverName;
    private final String dnsServerIpAddress;
    private final String country;
    private final String countryCode;
    private final String city;
    private final String latitude;
    private final String longitude;

    public DnsPropagationServer(String serverName, String dnsServerIpAddress, String country,
                                String countryCode, String city, String latitude, String longitude) {
        this.serverName = serverName;
        this.dnsServerIpAddress = dnsServerIpAddress;
        this.country = country;
        this.countryCode = countryCode;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getServerName() {
        return serverName;
    }

    public String getDnsServerIpAddress() {
        return dnsServerIpAddress;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
