/*
 * The DHCP lease of the Wi-Fi connection as text: android DhcpInfo keeps its addresses as ints in
 * network byte order read little-endian, which are turned into dotted IPv4 strings here, and the
 * lease duration in seconds.
 */
package com.galvenix.pingmasternetworktools.models;

import android.net.DhcpInfo;

import java.util.Locale;

public class DHCPInfoWifi {
    private final String gateway;
    private final String dns1;
    private final String dns2;
    private final String serverAddress;
    private final String leaseDuration;

    public DHCPInfoWifi(DhcpInfo dhcpInfo) {
        this.gateway = intToIp(dhcpInfo.gateway);
        this.dns1 = intToIp(dhcpInfo.dns1);
        this.dns2 = intToIp(dhcpInfo.dns2);
        this.serverAddress = intToIp(dhcpInfo.serverAddress);
        this.leaseDuration = dhcpInfo.leaseDuration + " s";
    }

    /**
     * The lowest byte is the first octet: 0x0101A8C0 gives "192.168.1.1".
     */
    private static String intToIp(int address) {
        return String.format(Locale.US, "%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff,
                (address >> 16) & 0xff, (address >>> 24) & 0xff);
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getLeaseDuration() {
        return leaseDuration;
    }
}
