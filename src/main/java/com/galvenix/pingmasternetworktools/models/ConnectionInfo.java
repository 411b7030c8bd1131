/*
 * Mutable holder for one connection row: local and foreign endpoints, protocol, state, queue text,
 * service, resolved host names, PortInfo for each side, and the owning app's name, package and
 * icon. Values are stored as supplied, except in the two address setters. These split a
 * "host:port" string at its last colon and fill the port number fields themselves. Those port
 * fields have only private setters, so that split is the sole way they get a value.
 */
package com.galvenix.pingmasternetworktools.models;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ConnectionInfo {

    private String localAddress;
    private String localAddressHost;
    private String localPortNumber;

    private String foreignAddress;
    private String foreignAddressHost;
    private String foreignPortNumber;

    private String protocol;
    private String state;

    /**
     * Queue sizes are kept as the text supplied, not parsed to numbers.
     */
    private String recvQ;
    private String sendQ;

    private String service;

    /**
     * Set independently of foreignAddressHost; no setter here derives one from the other.
     */
    private String foreignHost;

    private PortInfo foreignPortInfo;
    private PortInfo localPortInfo;

    private String appName;
    private String appPackageName;
    /**
     * Held as a Drawable reference; nothing here loads or copies it.
     */
    private Drawable appIcon;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getForeignAddress() {
        return foreignAddress;
    }

    public String getForeignAddressHost() {
        return foreignAddressHost;
    }

    public String getForeignHost() {
        return foreignHost;
    }

    public PortInfo getForeignPortInfo() {
        return foreignPortInfo;
    }

    public String getForeignPortNumber() {
        return foreignPortNumber;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getLocalAddressHost() {
        return localAddressHost;
    }

    public PortInfo getLocalPortInfo() {
        return localPortInfo;
    }

    public String getLocalPortNumber() {
        return localPortNumber;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getRecvQ() {
        return recvQ;
    }

    public String getSendQ() {
        return sendQ;
    }

    public String getService() {
        return service;
    }

    public String getState() {
        return state;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setForeignAddress(String foreignAddress) {
        this.foreignAddress = foreignAddress;
        if(!TextUtils.isEmpty(foreignAddress)){
            if(foreignAddress.contains(":")){
                int i= foreignAddress.lastIndexOf(":");
                // Only the port part is trimmed; the address part keeps any surrounding spaces.
                setForeignPortNumber(foreignAddress.substring(i+1).trim());
                this.foreignAddress=foreignAddress.substring(0,i);
            }else{
                // Without a colon, the previous port number, if any, is kept.
                this.foreignAddress=foreignAddress;
            }
        }
    }

    public void setForeignAddressHost(String foreignAddressHost) {
        this.foreignAddressHost = foreignAddressHost;
    }

    public void setForeignHost(String foreignHost) {
        this.foreignHost = foreignHost;
    }

    public void setForeignPortInfo(PortInfo foreignPortInfo) {
        this.foreignPortInfo = foreignPortInfo;
    }

    private void setForeignPortNumber(String foreignPortNumber) {
        this.foreignPortNumber = foreignPortNumber;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
        if(!TextUtils.isEmpty(localAddress)){
            if(localAddress.contains(":")){
                int i= localAddress.lastIndexOf(":");
                setLocalPortNumber(localAddress.substring(i+1).trim());
                this.localAddress=localAddress.substring(0,i);
            }else{
                this.localAddress=localAddress;
            }
        }
    }

    public void setLocalAddressHost(String localAddressHost) {
        this.localAddressHost = localAddressHost;
    }

    public void setLocalPortInfo(PortInfo localPortInfo) {
        this.localPortInfo = localPortInfo;
    }

    private void setLocalPortNumber(String localPortNumber) {
        this.localPortNumber = localPortNumber;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRecvQ(String recvQ) {
        this.recvQ = recvQ;
    }

    public void setSendQ(String sendQ) {
        this.sendQ = sendQ;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setState(String state) {
        this.state = state;
    }
}
