/*
 * Holds a speed test summary filled by Gson from JSON: download and upload values plus ping with
 * min_rtt as a fallback.
 */
package com.galvenix.pingmasternetworktools.models;

import com.google.gson.annotations.SerializedName;

public class SpeedMeasurement {
    @SerializedName("download")
    private double download;
    @SerializedName("upload")
    private double upload;
    @SerializedName("ping")
    private float ping = 0;
    @SerializedName("min_rtt")
    private float minRtt = 0;

    public double getDownload() {
        return download;
    }

    /**
     * Uses minRtt when ping is 0 or negative: ping 0 and minRtt 12.5 gives 12.5. Both default to
     * 0, so a result with neither gives 0.
     */
    public float getPing() {
        return ping <= 0 ? minRtt : ping;
    }

    public double getUpload() {
        return upload;
    }

    public void setDownload(double download) {
        this.download = download;
    }

    public void setPing(float ping) {
        this.ping = ping;
    }

    public void setUpload(double upload) {
        this.upload = upload;
    }
}
