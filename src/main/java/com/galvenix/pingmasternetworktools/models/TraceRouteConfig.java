/*
 * Holds traceroute settings as strings; getTimeoutInSeconds converts the millisecond timeout into
 * whole seconds.
 */
package com.galvenix.pingmasternetworktools.models;

public class TraceRouteConfig {
    private String maxHops;
    private String count;
    private String timeout;

    public String getCount() {
        return count;
    }

    public String getMaxHops() {
        return maxHops;
    }

    public String getTimeout() {
        return timeout;
    }

    /**
     * Integer division truncates: "2500" gives "2", "500" gives "0"; a null or non-numeric timeout
     * throws NumberFormatException.
     */
    public String getTimeoutInSeconds() {
        return String.valueOf(Integer.parseInt(timeout) / 1000);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setMaxHops(String maxHops) {
        this.maxHops = maxHops;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }
}
