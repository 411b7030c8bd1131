/*
 * Holds the lines of a ping run: each instance is one row whose kind is set by type (header,
 * packet reply, totals, errors and so on), and the static fields hold settings shared by the whole
 * run, such as protocol, target, port and location. Every statistic except mdev and totalTime is
 * stored as text, so callers format numbers before setting them and parse them again if they need
 * arithmetic. The static setters must be called before rows are shown, because every row reads the
 * same shared values.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.List;
import java.util.Map;

public class PingInfo {
    /**
     * Row kinds stored in the instance field type; setType does not check against this list.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_PACKETS = 2;
    public static final int TYPE_TTL_EXCEEDED = 3;
    public static final int TYPE_TOTAL = 4;
    public static final int TYPE_TOTAL_ERROR = 5;
    public static final int TYPE_TOTAL_DUPLICATES = 6;
    public static final int TYPE_TIME_STATE = 7;
    public static final int TYPE_HEADER_ERROR = 8;
    public static final int TYPE_DEST_UNREACHABLE = 9;
    /**
     * Result codes stored in pingStatus; these reuse the same integer values as the TYPE_
     * constants, so the two fields must not be confused.
     */
    public static final int PING_SUCCESS = 1;
    public static final int PING_TIMEOUT = 2;
    public static final int PING_ERROR = 3;
    public static final int PING_HANDSHAKE_FAILED = 4;

    /**
     * Static, so there is one value per process: setting any of these changes what every PingInfo
     * row reports, and a new run overwrites the last run's values.
     */
    private static int timeToLeaveHops;
    private static int pingProtocol;
    private static String enteredIpOrHost;
    /**
     * Only these two shared strings start as ""; the other static strings start as null until set.
     */
    private static String pingProtocolToDisplay = "";
    private static String countryCode;
    private static String cityName;
    private static String countryName;
    private static String pingPort = "";

    /**
     * Per-row data; which of these fields are filled depends on the row's type.
     */
    private String ipAddress;
    private String fromHost;
    private String sequence;
    private String time;
    private String ttl;
    private String oldSequence;
    private String duplicates;
    private String min;
    private String max;
    private String avg;
    /**
     * The only statistic kept as a number; min, max and avg are kept as text.
     */
    private float mdev;
    private String packetsTransmitted;
    private String packetsReceived;
    private String packetsLoss;
    private int type;
    private String bytes;
    private String linkLocalInterface;
    private String errors;
    private String headerErrorMessage;
    private long totalTime;
    private int pingStatus;
    private int responseCode;
    private String responseMessage;
    /**
     * Header map kept per row; null until setHeaders is called.
     */
    private Map<String, List<String>> headers;
    private String headerTitleText;
    private String oldTime;

    public static String getCityName() {
        return cityName;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static String getCountryName() {
        return countryName;
    }

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static String getPingPort() {
        return pingPort;
    }

    public static int getPingProtocol() {
        return pingProtocol;
    }

    public static String getPingProtocolToDisplay() {
        return pingProtocolToDisplay;
    }

    public static int getTimeToLeaveHops() {
        return timeToLeaveHops;
    }

    public static void setCityName(String cityName) {
        PingInfo.cityName = cityName;
    }

    public static void setCountryCode(String countryCode) {
        PingInfo.countryCode = countryCode;
    }

    public static void setCountryName(String countryName) {
        PingInfo.countryName = countryName;
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        PingInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public static void setPingPort(String pingPort) {
        PingInfo.pingPort = pingPort;
    }

    public static void setPingProtocol(int pingProtocol) {
        PingInfo.pingProtocol = pingProtocol;
    }

    public static void setPingProtocolToDisplay(String pingProtocolToDisplay) {
        PingInfo.pingProtocolToDisplay = pingProtocolToDisplay;
    }

    public static void setTimeToLeaveHops(int timeToLeaveHops) {
        PingInfo.timeToLeaveHops = timeToLeaveHops;
    }

    /**
     * Only some string fields are set to "" here; time, ttl, min, max, avg, oldSequence, oldTime,
     * headerErrorMessage, linkLocalInterface and responseMessage stay null. type and pingStatus
     * start at 0, which matches none of the constants, so a caller must set both before the row
     * has a meaning.
     */
    public PingInfo() {
        this.bytes = "";
        this.ipAddress = "";
        this.fromHost = "";
        this.sequence = "";
        this.packetsTransmitted = "";
        this.packetsReceived = "";
        this.errors = "";
        this.duplicates = "";
        this.packetsLoss = "";
        this.headerTitleText = "";
    }

    public String getAvg() {
        return avg;
    }

    public String getBytes() {
        return bytes;
    }

    public String getDuplicates() {
        return duplicates;
    }

    public String getErrors() {
        return errors;
    }

    public String getFromHost() {
        return fromHost;
    }

    public String getHeaderErrorMessage() {
        return headerErrorMessage;
    }

    public String getHeaderTitleText() {
        return headerTitleText;
    }

    /**
     * Returns the stored map itself, not a copy, so changes by the caller show in this row.
     */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLinkLocalInterface() {
        return linkLocalInterface;
    }

    public String getMax() {
        return max;
    }

    public float getMdev() {
        return mdev;
    }

    public String getMin() {
        return min;
    }

    public String getOldSequence() {
        return oldSequence;
    }

    public String getOldTime() {
        return oldTime;
    }

    public String getPacketsLoss() {
        return packetsLoss;
    }

    public String getPacketsReceived() {
        return packetsReceived;
    }

    public String getPacketsTransmitted() {
        return packetsTransmitted;
    }

    public int getPingStatus() {
        return pingStatus;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getSequence() {
        return sequence;
    }

    public String getTime() {
        return time;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getTtl() {
        return ttl;
    }

    public int getType() {
        return type;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setBytes(String bytes) {
        this.bytes = bytes;
    }

    public void setDuplicates(String duplicates) {
        this.duplicates = duplicates;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public void setFromHost(String fromHost) {
        this.fromHost = fromHost;
    }

    public void setHeaderErrorMessage(String headerErrorMessage) {
        this.headerErrorMessage = headerErrorMessage;
    }

    public void setHeaderTitleText(String headerTitleText) {
        this.headerTitleText = headerTitleText;
    }

    /**
     * Keeps the caller's map reference; later changes to that map show up here.
     */
    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLinkLocalInterface(String linkLocalInterface) {
        this.linkLocalInterface = linkLocalInterface;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMdev(float mdev) {
        this.mdev = mdev;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setOldSequence(String oldSequence) {
        this.oldSequence = oldSequence;
    }

    public void setOldTime(String oldTime) {
        this.oldTime = oldTime;
    }

    public void setPacketsLoss(String packetsLoss) {
        this.packetsLoss = packetsLoss;
    }

    public void setPacketsReceived(String packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    public void setPacketsTransmitted(String packetsTransmitted) {
        this.packetsTransmitted = packetsTransmitted;
    }

    public void setPingStatus(int pingStatus) {
        this.pingStatus = pingStatus;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    /**
     * Any int is accepted; values outside the TYPE_ constants are stored unchanged.
     */
    public void setType(int type) {
        this.type = type;
    }
}
