/*
 * Holds one speed reading filled by Gson from JSON keys named in the annotations: elapsed time,
 * stream count, speed in kbps and the direction it measured.
 */
package com.galvenix.pingmasternetworktools.models;

import com.google.gson.annotations.SerializedName;

public class SpeedMeasure {
    /**
     * Text values for comparing against direction.
     */
    public static String DOWNLOAD = "download";
    public static String UPLOAD = "upload";
    @SerializedName("elapsed")
    private double elapsed;
    @SerializedName("num_streams")
    private int numStreams;
    @SerializedName("speed_kbps")
    private double speedKbps;
    @SerializedName("direction")
    private String direction;

    public String getDirection() {
        return direction;
    }

    public double getElapsed() {
        return elapsed;
    }

    public int getNumStreams() {
        return numStreams;
    }

    public double getSpeedKbps() {
        return speedKbps;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setElapsed(double elapsed) {
        this.elapsed = elapsed;
    }

    public void setNumStreams(int numStreams) {
        this.numStreams = numStreams;
    }

    public void setSpeedKbps(double speedKbps) {
        this.speedKbps = speedKbps;
    }

    /**
     * Prints each field with its JSON key name, for logging.
     */
    @Override
    public String toString() {
        return "SpeedMeasure{" +
                "elapsed = '" + elapsed + '\'' +
                ",num_streams = '" + numStreams + '\'' +
                ",speed_kbps = '" + speedKbps + '\'' +
                ",direction = '" + direction + '\'' +
                "}";
    }
}
