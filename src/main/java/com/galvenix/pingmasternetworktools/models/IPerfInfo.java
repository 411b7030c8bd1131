/*
 * Describes one parsed line of test output, with recordType telling which kind of line it is, plus
 * class-wide state shared by every instance. The static part holds the accumulated raw output text
 * and one flag per result column, telling which columns appeared. These static fields outlive any
 * single record and keep their values across runs until reset() is called. Instance fields hold
 * the values of one record as text, with numbers and their units stored apart. Only getJitter and
 * getLostTotalDatagram change what they return, by trimming.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

public class IPerfInfo {
    // region Settings...
    public final static int TYPE_REVERSE_MODE = 2;
    /**
     * The record kinds use the values 1 to 13, each once, and are compared against recordType;
     * they are not declared in numeric order.
     */
    public final static int TYPE_CLIENT_CONNECTING = 1;
    public final static int TYPE_DIVIDER = 13;
    public final static int TYPE_CONNECTED = 5;
    public final static int TYPE_ERROR = 10;
    public final static int TYPE_RECEIVER_STATISTICS = 9;
    public final static int TYPE_RECEIVER_RESULT_NOT_AVAILABLE = 12;
    public final static int TYPE_RECORD = 7;
    public final static int TYPE_SENDER_RESULT_NOT_AVAILABLE = 11;
    public final static int TYPE_SENDER_STATISTICS = 8;
    public final static int TYPE_SERVER_ACCEPTED_CONNECTION = 4;
    public final static int TYPE_SERVER_LISTENING = 3;
    public final static int TYPE_TITLES = 6;

    /**
     * Static, so one value is shared by all instances and by every caller in the process.
     */
    private static String rawOutPut = "";
    /**
     * One flag per result column, all false at start and after reset(); outside that method they
     * are written only through the static setters below.
     */
    private static boolean titleLostTotalDatagram = false;
    private static boolean titleJitter = false;
    private static boolean titleCWND = false;
    private static boolean titleRetr = false;
    private static boolean titleBitrateOrBandWidth = false;
    private static boolean titleTransfer = false;
    private static boolean titleId = false;
    private static boolean titleInterval = false;
    /**
     * Defaults to 0, which matches none of the TYPE_ constants until setRecordType is called.
     */
    private int recordType;
    // endregion

    // region Attributes
    private String error;
    /**
     * All values are kept as text and start as null; units for bitrate, cwnd and transfer are held
     * apart from their numbers.
     */
    private String message;
    private String currentIPV4;
    private String currentIPV6;
    private String ipOrHostAddress;
    private String port;
    private String portConnectedTo;
    private String ipAddressConnectedTo;
    private String jitter;
    private String bitrate;
    private String bitrateUnit;
    private String cwnd;
    private String cwndUnit;
    private String id;
    private String interval;
    private String lostTotalDatagram;
    private String retr;
    private String transfer;
    private String transferUnit;
    private boolean isSum;
    // endregion

    // region Getters
    public static String getRawOutPut() {
        // The static getters read the shared state, so they return whatever was last set by any
        // caller since the last reset().
        return rawOutPut;
    }

    public static boolean isTitleBitrateOrBandWidth() {
        return titleBitrateOrBandWidth;
    }

    public static boolean isTitleCWND() {
        return titleCWND;
    }

    public static boolean isTitleId() {
        return titleId;
    }

    public static boolean isTitleInterval() {
        return titleInterval;
    }

    public static boolean isTitleJitter() {
        return titleJitter;
    }

    public static boolean isTitleLostTotalDatagram() {
        return titleLostTotalDatagram;
    }

    public static boolean isTitleRetr() {
        return titleRetr;
    }

    public static boolean isTitleTransfer() {
        return titleTransfer;
    }
    // endregion

    public static void reset() {
        // Clears all eight column flags and empties the raw output in one call. Fields of existing
        // records are left untouched, so only the shared state is affected.
        setTitleLostTotalDatagram(false);
        setTitleJitter(false);
        setTitleCWND(false);
        setTitleRetr(false);
        setTitleBitrateOrBandWidth(false);
        setTitleTransfer(false);
        setTitleId(false);
        setTitleInterval(false);
        setRawOutPut("");
    }

    public static void setRawOutPut(String rawOutPut) {
        // Replaces the whole stored text; it does not append.
        IPerfInfo.rawOutPut = rawOutPut;
    }

    public static void setTitleBitrateOrBandWidth(boolean titleBitrateOrBandWidth) {
        IPerfInfo.titleBitrateOrBandWidth = titleBitrateOrBandWidth;
    }

    public static void setTitleCWND(boolean titleCWND) {
        IPerfInfo.titleCWND = titleCWND;
    }

    public static void setTitleId(boolean titleId) {
        IPerfInfo.titleId = titleId;
    }

    public static void setTitleInterval(boolean titleInterval) {
        IPerfInfo.titleInterval = titleInterval;
    }

    public static void setTitleJitter(boolean titleJitter) {
        IPerfInfo.titleJitter = titleJitter;
    }

    public static void setTitleLostTotalDatagram(boolean titleLostTotalDatagram) {
        IPerfInfo.titleLostTotalDatagram = titleLostTotalDatagram;
    }

    public static void setTitleRetr(boolean titleRetr) {
        IPerfInfo.titleRetr = titleRetr;
    }

    public static void setTitleTransfer(boolean titleTransfer) {
        IPerfInfo.titleTransfer = titleTransfer;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getBitrateUnit() {
        return bitrateUnit;
    }

    public String getCurrentIPV4() {
        return currentIPV4;
    }

    public String getCurrentIPV6() {
        return currentIPV6;
    }

    public String getCwnd() {
        return cwnd;
    }

    public String getCwndUnit() {
        return cwndUnit;
    }

    public String getError() {
        return error;
    }

    public String getId() {
        return id;
    }

    public String getInterval() {
        return interval;
    }

    public String getIpAddressConnectedTo() {
        return ipAddressConnectedTo;
    }

    public String getIpOrHostAddress() {
        return ipOrHostAddress;
    }

    public String getJitter() {
        // Trims only non-empty text, so null or "" is returned as is. For example, " 1.25 " comes
        // back as "1.25", while a null jitter stays null.
        if (!TextUtils.isEmpty(jitter)) return jitter.trim();
        return jitter;
    }

    public String getLostTotalDatagram() {
        // Follows the same rule as getJitter: non-empty text is trimmed, and null passes through
        // unchanged.
        if (!TextUtils.isEmpty(lostTotalDatagram)) return lostTotalDatagram.trim();
        return lostTotalDatagram;
    }

    public String getMessage() {
        return message;
    }

    public String getPort() {
        return port;
    }

    public String getPortConnectedTo() {
        return portConnectedTo;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getRetr() {
        return retr;
    }

    public String getTransfer() {
        return transfer;
    }

    public String getTransferUnit() {
        return transferUnit;
    }

    public boolean isSum() {
        return isSum;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setBitrateUnit(String bitrateUnit) {
        this.bitrateUnit = bitrateUnit;
    }

    public void setCurrentIPV4(String currentIPV4) {
        this.currentIPV4 = currentIPV4;
    }

    public void setCurrentIPV6(String currentIPV6) {
        this.currentIPV6 = currentIPV6;
    }

    public void setCwnd(String cwnd) {
        this.cwnd = cwnd;
    }

    public void setCwndUnit(String cwndUnit) {
        this.cwndUnit = cwndUnit;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setIpAddressConnectedTo(String ipAddressConnectedTo) {
        this.ipAddressConnectedTo = ipAddressConnectedTo;
    }

    public void setIpOrHostAddress(String ipOrHostAddress) {
        this.ipOrHostAddress = ipOrHostAddress;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public void setLostTotalDatagram(String lostTotalDatagram) {
        this.lostTotalDatagram = lostTotalDatagram;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPortConnectedTo(String portConnectedTo) {
        this.portConnectedTo = portConnectedTo;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRetr(String retr) {
        this.retr = retr;
    }

    public void setSum(boolean sum) {
        isSum = sum;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public void setTransferUnit(String transferUnit) {
        this.transferUnit = transferUnit;
    }
}
