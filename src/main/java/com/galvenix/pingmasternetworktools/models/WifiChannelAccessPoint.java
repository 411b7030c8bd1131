/*
 * Pairs a Wi-Fi channel with a count of access points on it; wifiChannel stays null and the count
 * 0 until their setters are called.
 */
package com.galvenix.pingmasternetworktools.models;

public class WifiChannelAccessPoint {

    private WifiChannel wifiChannel;
    private int accessPointCount;

    public int getAccessPointCount() {
        return accessPointCount;
    }

    public WifiChannel getWifiChannel() {
        return wifiChannel;
    }

    public void setAccessPointCount(int accessPointCount) {
        this.accessPointCount = accessPointCount;
    }

    public void setWifiChannel(WifiChannel wifiChannel) {
        this.wifiChannel = wifiChannel;
    }
}
