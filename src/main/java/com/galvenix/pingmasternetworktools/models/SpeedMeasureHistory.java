/*
 * Groups a list of speed history entries with one time value.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.ArrayList;

public class SpeedMeasureHistory {
    /**
     * Starts as an empty list, never null unless setHistoryList passes null; setHistoryList
     * replaces the list reference.
     */
    private ArrayList<SpeedMeasureHistoryData> historyList = new ArrayList<>();
    private long time;

    public ArrayList<SpeedMeasureHistoryData> getHistoryList() {
        return historyList;
    }

    public long getTime() {
        return time;
    }

    public void setHistoryList(ArrayList<SpeedMeasureHistoryData> historyList) {
        this.historyList = historyList;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
