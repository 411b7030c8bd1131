/*
 * Holds a speed value, its unit label and a display string that the caller builds from them; the
 * KBPS to TBPS constants give the unit labels to use.
 */
package com.galvenix.pingmasternetworktools.models;

public class FormattedSpeed {
    public static final String KBPS = "Kbps";
    public static final String MBPS = "Mbps";
    public static final String GBPS = "Gbps";
    public static final String TBPS = "Tbps";

    private double speed;
    private String unit;
    /**
     * Package-private, unlike the other fields. The setters do not keep speed, unit and this text
     * in step, so callers set all three.
     */
    String formattedSpeed;

    public String getFormattedSpeed() {
        return formattedSpeed;
    }

    public double getSpeed() {
        return speed;
    }

    public String getUnit() {
        return unit;
    }

    public void setFormattedSpeed(String formattedSpeed) {
        this.formattedSpeed = formattedSpeed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
