/*
 * Represents one line of an IP-to-host conversion result, tagged by a TYPE_ constant as a host,
 * canonical host, IPv4, IPv6 or error entry. The value the user entered is static and shared by
 * every instance. It starts null and keeps its value between results until it is set again.
 */
package com.galvenix.pingmasternetworktools.models;

public class IPHostConvert {
    public static final int TYPE_HOST = 1;
    public static final int TYPE_CANONICAL_HOST = 2;
    public static final int TYPE_IPV4 = 3;
    public static final int TYPE_IPV6 = 4;
    public static final int TYPE_ERROR = 5;

    private static String enteredIpOrHost;

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        IPHostConvert.enteredIpOrHost = enteredIpOrHost;
    }

    private int type;
    private String ipOrHost;

    public String getIpOrHost() {
        return ipOrHost;
    }

    public int getType() {
        return type;
    }

    public void setIpOrHost(String ipOrHost) {
        this.ipOrHost = ipOrHost;
    }

    public void setType(int type) {
        this.type = type;
    }
}
