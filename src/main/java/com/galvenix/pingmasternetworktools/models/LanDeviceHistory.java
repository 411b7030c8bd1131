/*
 * Groups a time with the status records taken for it. The list starts empty rather than null, and
 * setHistoryList replaces the reference instead of copying.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.ArrayList;

public class LanDeviceHistory {
    private long time;
    private ArrayList<LanDeviceHistoryData> historyList = new ArrayList<>();

    public ArrayList<LanDeviceHistoryData> getHistoryList() {
        return historyList;
    }

    public long getTime() {
        return time;
    }

    public void setHistoryList(ArrayList<LanDeviceHistoryData> historyList) {
        this.historyList = historyList;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
