/*
 * One status record, holding its own id, the time it was taken, the id of the LAN device it
 * belongs to and whether that device was online; all of these default to 0 or false until set.
 */
package com.galvenix.pingmasternetworktools.models;

public class LanDeviceHistoryData {
    private long id;
    private long historyTime;
    /**
     * Links the record to a device by id only; no device object is held here.
     */
    private long lanDeviceId;
    private boolean isOnline;

    public long getHistoryTime() {
        return historyTime;
    }

    public long getId() {
        return id;
    }

    public long getLanDeviceId() {
        return lanDeviceId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLanDeviceId(long lanDeviceId) {
        this.lanDeviceId = lanDeviceId;
    }

    public void setOnline(boolean online) {
        this.isOnline = online;
    }
}
