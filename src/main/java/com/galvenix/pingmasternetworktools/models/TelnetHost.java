/*
 * Holds one saved Telnet host entry with its port as typed text; getTelnetPortAsInt turns the port
 * into a number with a fallback.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

public class TelnetHost {
    /**
     * -1 until setId assigns a real id.
     */
    private long id = -1;
    private boolean isConnecting;
    private String telnetHostOrIPAddress = "";
    private String telnetPort = "";

    public long getId() {
        return id;
    }

    public String getTelnetHostOrIPAddress() {
        return telnetHostOrIPAddress;
    }

    public String getTelnetPort() {
        return telnetPort;
    }

    /**
     * Empty, null or non-numeric text gives 23; "2323" gives 2323 and "x" gives 23. No range check
     * is done.
     */
    public int getTelnetPortAsInt() {
        if (!TextUtils.isEmpty(telnetPort)) {
            try {
                return Integer.parseInt(telnetPort);
            } catch (NumberFormatException e) {
                return 23;
            }
        } else {
            return 23;
        }
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTelnetHostOrIPAddress(String telnetHostOrIPAddress) {
        this.telnetHostOrIPAddress = telnetHostOrIPAddress;
    }

    public void setTelnetPort(String telnetPort) {
        this.telnetPort = telnetPort;
    }
}
