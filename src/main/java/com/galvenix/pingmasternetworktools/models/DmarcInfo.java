/*
 * Mutable row for DMARC check output. type takes one of the TYPE_ constants, marking the row as a
 * header, raw record, tag/value record, error, not-found or one of the test results, and the
 * remaining fields carry that row's text. The looked-up input and its IP address are static, so
 * every row and every caller share a single pair.
 */
package com.galvenix.pingmasternetworktools.models;

public class DmarcInfo {
    public final static int TYPE_HEADER_RECORD = 1;
    public final static int TYPE_RAW_RECORD = 2;
    public final static int TYPE_RECORD = 3;
    public final static int TYPE_HEADER_RECORD_ERROR = 4;
    public final static int TYPE_RECORD_NOT_FOUND =5;
    public final static int TYPE_TEST_RESULT_SYNTAX = 6;
    public final static int TYPE_TEST_EXTERNAL_VALIDATION=7;
    public final static int TYPE_TEST_DMARC_POLICY_VALIDATION=8;
    public final static int TYPE_TEST_DMARC_MULTIPLE_RECORDS=9;

    /**
     * Nothing checks that type or errorType hold one of the constants. Both default to 0, which
     * matches none of the TYPE_ values.
     */
    private int type;
    private int errorType;
    private String description;

    private String tag;
    private String value;
    private String name;

    private String rawRecord;
    private String problemText;

    /**
     * Static state survives across lookups until reset() or the setters replace it.
     */
    private static String enteredIpOrHost ="";
    private static String ipAddress="";

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    /**
     * Restores the empty-string defaults, so the getters return "" rather than null until set
     * again.
     */
    public static void reset(){
        enteredIpOrHost="";
        ipAddress="";
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        DmarcInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public static void setIpAddress(String ipAddress) {
        DmarcInfo.ipAddress = ipAddress;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getName() {
        return name;
    }

    public String getProblemText() {
        return problemText;
    }

    public String getRawRecord() {
        return rawRecord;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProblemText(String problemText) {
        this.problemText = problemText;
    }

    public void setRawRecord(String rawRecord) {
        this.rawRecord = rawRecord;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
