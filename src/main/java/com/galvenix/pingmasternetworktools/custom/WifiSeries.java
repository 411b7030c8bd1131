/*
 * One network's line in the Wi-Fi signal graph. Besides the points it keeps the network's BSSID
 * (to find the line again on the next scan), whether it is the connected network, and the latest
 * scan result, which a tap on the line shows.
 */
package com.galvenix.pingmasternetworktools.custom;

import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

public class WifiSeries extends LineGraphSeries<DataPoint> {

    private String bssid;
    private boolean connected;
    private WifiResult data;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public WifiResult getData() {
        return data;
    }

    public void setData(WifiResult data) {
        this.data = data;
    }
}
