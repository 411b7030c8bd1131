/*
 * Holds ping settings as strings and converts some of them when asked. Interval and timeout are
 * divided by 1000 to give seconds, with a 0.2 floor on the interval for protocol 0. TTL is parsed
 * to an integer with a fallback. Nothing is parsed or checked at set time.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

public class PingConfig {

    /**
     * Kept as text exactly as set; only the InSeconds methods and getTtlAsInteger parse them.
     */
    private String count, deadline, interval, linkLocalInterface, packetSize, timeout, ttl, pingProtocolDisplay, port;
    private int pingProtocol;

    public PingConfig() {

    }

    public String getCount() {
        return count;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getInterval() {
        return interval;
    }

    public String getIntervalInSeconds() {
        // Protocol 0 is limited to a minimum interval of 200 ms
        if (pingProtocol == 0 && Float.parseFloat(interval) < 200) {
            // For example, an interval of "100" with protocol 0 yields "0.2", while any other
            // protocol yields "0.1"; a null or non-numeric interval throws from parseFloat.
            return String.valueOf(0.2f);
        } else {
            // For example, "1500" becomes "1.5".
            return String.valueOf(Float.parseFloat(interval) / 1000);
        }
    }

    public String getLinkLocalInterface() {
        return linkLocalInterface;
    }

    public String getPacketSize() {
        return packetSize;
    }

    public int getPingProtocol() {
        return pingProtocol;
    }

    public String getPingProtocolDisplay() {
        return pingProtocolDisplay;
    }

    public String getPort() {
        return port;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getTimeoutInSeconds() {
        // For example, "2000" becomes "2.0"; unlike TTL there is no fallback, so a null or
        // non-numeric timeout throws.
        return String.valueOf(Float.parseFloat(timeout) / 1000);
    }

    public String getTtl() {
        return ttl;
    }

    public int getTtlAsInteger() {
        // An empty or null TTL and unparsable text both give 64, so this never throws; for example
        // "abc" gives 64 and "128" gives 128.
        String ttl = TextUtils.isEmpty(getTtl()) ? String.valueOf(64) : getTtl();
        int ttlAsInteger;
        try {
            ttlAsInteger = Integer.parseInt(ttl);
        } catch (NumberFormatException ne) {
            ttlAsInteger = 64;
        }
        return ttlAsInteger;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setLinkLocalInterface(String linkLocalInterface) {
        this.linkLocalInterface = linkLocalInterface;
    }

    public void setPacketSize(String packetSize) {
        this.packetSize = packetSize;
    }

    public void setPingProtocol(int pingProtocol) {
        this.pingProtocol = pingProtocol;
    }

    public void setPingProtocolDisplay(String pingProtocolDisplay) {
        this.pingProtocolDisplay = pingProtocolDisplay;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }
}
