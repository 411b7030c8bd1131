/*
 * Mutable row for DNS propagation results. Each instance can be tied to the DnsPropagationServer
 * that answered, carries a dnsjava Record and collects text lines in outputData. type marks it as
 * a record, header, footer or header-error row. The queried host, the entered input and its IP are
 * static and shared by every row.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.ArrayList;

import org.xbill.DNS.Record;

public class DnsPropagationInfo {
    public final static int TYPE_RECORD =0;
    public final static int TYPE_HEADER_RECORD=1;
    public final static int TYPE_FOOTER_RECORD=2;
    public final static int TYPE_HEADER_RECORD_ERROR=3;

    private static String host="";
    private static String enteredIpOrHost="";
    private static String ipAddress="";

    /**
     * Final but possibly null: the no-arg constructor stores null here, so callers must check
     * before use.
     */
    private final DnsPropagationServer dnsPropagationServer;

    private int type;
    private int errorType;

    private int dnsRecordTypeValue;

    private String dnsRecordType="";

    private Record record;

    public DnsPropagationInfo() {
        this(null);
    }

    public DnsPropagationInfo(DnsPropagationServer dnsPropagationServer) {
        this.dnsPropagationServer = dnsPropagationServer;
    }

    /**
     * Created once per instance and returned by reference from getOutputData, so callers add lines
     * to it directly; it is never replaced.
     */
    private final ArrayList<String> outputData=new ArrayList<>();

    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static String getHost() {
        return host;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    /**
     * Clears the entered input and the IP to "" but leaves host unchanged.
     */
    public static void reset(){
        enteredIpOrHost="";
        ipAddress="";
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        DnsPropagationInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public static void setHost(String host) {
        DnsPropagationInfo.host = host;
    }

    public static void setIpAddress(String ipAddress) {
        DnsPropagationInfo.ipAddress = ipAddress;
    }

    public DnsPropagationServer getDnsPropagationServer() {
        return dnsPropagationServer;
    }

    public String getDnsRecordType() {
        return dnsRecordType;
    }

    public int getDnsRecordTypeValue() {
        return dnsRecordTypeValue;
    }

    public int getErrorType() {
        return errorType;
    }

    public ArrayList<String> getOutputData() {
        return outputData;
    }

    /**
     * Joins the lines with a newline between each pair: ["a", "b"] becomes "a", newline, "b", and
     * an empty list gives "".
     */
    public String getOutputDataAsString(){
        StringBuilder data=new StringBuilder();
        for(String s:outputData){
            data.append(s).append("\n");
        }
        if(data.length()>0){
            // Drops only the final separator; the length check skips this when the list was empty.
            data.deleteCharAt(data.length()-1);
        }
        return data.toString();
    }

    public Record getRecord() {
        return record;
    }

    public int getType() {
        return type;
    }

    public void setDnsRecordType(String dnsRecordType) {
        this.dnsRecordType = dnsRecordType;
    }

    public void setDnsRecordTypeValue(int dnsRecordTypeValue) {
        this.dnsRecordTypeValue = dnsRecordTypeValue;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public void setType(int type) {
        this.type = type;
    }
}
