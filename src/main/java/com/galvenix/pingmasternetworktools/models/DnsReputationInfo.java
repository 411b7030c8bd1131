/*
 * Holds one row of a DNS reputation result list, tagged by type as a record, a header or a header
 * error. The query being checked is kept in static fields shared by every row. Callers set the
 * static entered value, IP address and host once per check, then create one instance per server
 * and record its resolved flag. reset clears the static IP and entered value before the next
 * check.
 */
package com.galvenix.pingmasternetworktools.models;

public class DnsReputationInfo {
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_HEADER_RECORD = 1;
    public static final int TYPE_HEADER_RECORD_ERROR = 3;

    /**
     * Static, so a value set here is seen by every instance and stays until reset or the next
     * setter call; it starts empty rather than null.
     */
    private static String enteredIpOrHost = "";
    private static String ipAddress = "";
    private static String host = "";

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static String getHost() {
        return host;
    }

    /**
     * Clears only ipAddress and enteredIpOrHost; host keeps its last value.
     */
    public static void reset() {
        ipAddress = "";
        enteredIpOrHost = "";
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        DnsReputationInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public static void setHost(String host) {
        DnsReputationInfo.host = host;
    }

    public static String getIpAddress() {

        return ipAddress;
    }



    public static void setIpAddress(String ipAddress) {
        DnsReputationInfo.ipAddress = ipAddress;
    }

    private boolean isResolved;

    private int type;

    /**
     * Final and set once in the constructor; the no-argument constructor leaves it null, so rows
     * built that way carry no server.
     */
    private final DnsReputationServer dnsReputationServer;

    public DnsReputationServer getDnsReputationServer() {
        return dnsReputationServer;
    }

    public int getType() {
        return type;
    }

    public boolean isResolved() {
        return isResolved;
    }

    public void setResolved(boolean resolved) {
        isResolved = resolved;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DnsReputationInfo() {
        this(null);
    }

    public DnsReputationInfo(DnsReputationServer dnsReputationServer) {
        this.dnsReputationServer = dnsReputationServer;
    }

}
