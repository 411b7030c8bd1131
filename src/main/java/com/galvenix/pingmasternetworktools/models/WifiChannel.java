/*
 * One Wi-Fi channel as WifiChannelScanner rates it: centre frequency in MHz, channel number and a
 * rating (higher means less crowded), shown as stars in WifiChannelAdapter.
 */
package com.galvenix.pingmasternetworktools.models;

public class WifiChannel {
    private int frequency;
    private int channel;
    private int rating;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
