/*
 * Describes one DNS server used for reputation checks: its name, website, domain name and up to
 * two IPv4 and two IPv6 resolver addresses. getDnsServerIpAddressArray flattens these into the
 * list of addresses to query.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

import java.util.ArrayList;

public class DnsReputationServer {

    /**
     * The four address fields start empty while serverName and dnsServerWebsiteUrl start null, so
     * the address getters return null only if a setter was given null.
     */
    private String serverName, dnsServerWebsiteUrl, dns1IPv4 = "", dns2IPv4= "", dns1IPv6= "", dns2IPv6= "";
    private String dnsDomainName;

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

    public String getDnsDomainName() {
        return dnsDomainName;
    }

    /**
     * Builds a new list on each call. Both IPv4 entries are always added, even when empty, while
     * IPv6 entries are added only when non-empty. For example, with two IPv4 addresses and only
     * dns1IPv6 set, the list has three entries in the order dns1IPv4, dns2IPv4, dns1IPv6.
     */
    public ArrayList<String> getDnsServerIpAddressArray(){
        ArrayList<String> dnsServerList = new ArrayList<>();;

        dnsServerList.add(getDns1IPv4());
        dnsServerList.add(getDns2IPv4());

        if(!TextUtils.isEmpty(getDns1IPv6())){
            dnsServerList.add(getDns1IPv6());
        }
        if(!TextUtils.isEmpty(getDns2IPv6())){
            dnsServerList.add(getDns2IPv6());
        }

        return dnsServerList;
    }

    public String getDnsServerWebsiteUrl() {
        return dnsServerWebsiteUrl;
    }

    public String getServerName() {
        return serverName;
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

    public void setDnsDomainName(String dnsDomainName) {
        this.dnsDomainName = dnsDomainName;
    }

    public void setDnsServerWebsiteUrl(String dnsServerWebsiteUrl) {
        this.dnsServerWebsiteUrl = dnsServerWebsiteUrl;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
