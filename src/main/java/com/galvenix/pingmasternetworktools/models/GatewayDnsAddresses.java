/*
 * The gateway, DNS and DHCP server addresses of the current network as text, filled by
 * DnsLookup.getGatewayDnsAddresses and read by NetworkData. Fields not set stay null.
 */
package com.galvenix.pingmasternetworktools.models;

public class GatewayDnsAddresses {
    private String gatewayIpv4;
    private String gatewayIpv6;
    private String dns1;
    private String dns2;
    private String dns3;
    private String dns4;
    private String dhcpServer;

    public String getGatewayIpv4() {
        return gatewayIpv4;
    }

    public void setGatewayIpv4(String gatewayIpv4) {
        this.gatewayIpv4 = gatewayIpv4;
    }

    public String getGatewayIpv6() {
        return gatewayIpv6;
    }

    public void setGatewayIpv6(String gatewayIpv6) {
        this.gatewayIpv6 = gatewayIpv6;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getDns3() {
        return dns3;
    }

    public void setDns3(String dns3) {
        this.dns3 = dns3;
    }

    public String getDns4() {
        return dns4;
    }

    public void setDns4(String dns4) {
        this.dns4 = dns4;
    }

    public String getDhcpServer() {
        return dhcpServer;
    }

    public void setDhcpServer(String dhcpServer) {
        this.dhcpServer = dhcpServer;
    }
}
