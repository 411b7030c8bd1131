/*
 * Holds the options chosen for one test run as plain fields with getters and setters, with no
 * checks or logic of its own. Choices such as mode, protocol, bandwidth unit and IP version are
 * stored as int codes whose meaning is set by the code that reads them, while numbers the user
 * types are kept as text. The defaults are 0 for the codes, empty text for port, bandwidth limit
 * and parallel streams, and null for the transmit limits, with reverse mode off and
 * handleOnClientAndStop on.
 */
package com.galvenix.pingmasternetworktools.models;

public class IPerfConfig {
    // region Attributes
    private int mode;
    /**
     * Kept as text, so any parsing and range check happens where the config is used; an empty
     * string means nothing was entered.
     */
    private String port = "";
    private int protocol;
    private String bandwidthLimit = "";
    /**
     * An int code with no meaning checked here; 0 is the value until setBandwidthUnit is called.
     */
    private int bandwidthUnit;
    private int ipVersion;
    private boolean runInReverseMode = false;
    private boolean handleOnClientAndStop = true;
    private int transmitWithinType;
    /**
     * Time, block and byte limits are stored side by side with no link to transmitWithinType here,
     * so all three may hold values at once and a reader must choose by that type. Unlike the other
     * text fields, they start as null.
     */
    private String transmitWithinTime;
    private String transmitWithinBlocks;
    private String transmitWithinBytes;
    private int transmitWithinByteUnit;
    /**
     * Stays as text like port and bandwidthLimit, empty until set.
     */
    private String parallelStream = "";
    // endregion

    // region Getters
    public String getBandwidthLimit() {
        return bandwidthLimit;
    }

    public int getBandwidthUnit() {
        return bandwidthUnit;
    }

    public int getIpVersion() {
        return ipVersion;
    }

    public int getMode() {
        return mode;
    }

    public String getParallelStream() {
        return parallelStream;
    }

    public String getPort() {
        return port;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getTransmitWithinBlocks() {
        return transmitWithinBlocks;
    }

    public int getTransmitWithinByteUnit() {
        return transmitWithinByteUnit;
    }

    public String getTransmitWithinBytes() {
        return transmitWithinBytes;
    }

    public String getTransmitWithinTime() {
        return transmitWithinTime;
    }

    public int getTransmitWithinType() {
        return transmitWithinType;
    }

    public boolean isHandleOnClientAndStop() {
        return handleOnClientAndStop;
    }

    public boolean isRunInReverseMode() {
        return runInReverseMode;
    }
    // endregion

    // region Setters
    public void setBandwidthLimit(String bandwidthLimit) {
        this.bandwidthLimit = bandwidthLimit;
    }

    public void setBandwidthUnit(int bandwidthUnit) {
        this.bandwidthUnit = bandwidthUnit;
    }

    public void setHandleOnClientAndStop(boolean handleOnClientAndStop) {
        this.handleOnClientAndStop = handleOnClientAndStop;
    }

    public void setIpVersion(int ipVersion) {
        this.ipVersion = ipVersion;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setParallelStream(String parallelStream) {
        this.parallelStream = parallelStream;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRunInReverseMode(boolean runInReverseMode) {
        this.runInReverseMode = runInReverseMode;
    }

    public void setTransmitWithinBlocks(String transmitWithinBlocks) {
        this.transmitWithinBlocks = transmitWithinBlocks;
    }

    public void setTransmitWithinByteUnit(int transmitWithinByteUnit) {
        this.transmitWithinByteUnit = transmitWithinByteUnit;
    }

    public void setTransmitWithinBytes(String transmitWithinBytes) {
        this.transmitWithinBytes = transmitWithinBytes;
    }

    public void setTransmitWithinTime(String transmitWithinTime) {
        this.transmitWithinTime = transmitWithinTime;
    }

    public void setTransmitWithinType(int transmitWithinType) {
        this.transmitWithinType = transmitWithinType;
    }
    // endregion
}
