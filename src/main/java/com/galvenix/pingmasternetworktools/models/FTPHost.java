/*
 * Holds the connection settings for one remote FTP host as the user entered them: address, port
 * text, credentials and a protocol code, plus an id and an in-progress flag. The port is kept as a
 * string so empty or partial input can be stored. getFtpPortAsInt turns that string into a usable
 * number.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

public class FTPHost {
    private String ftpHostOrIPAddress = "";
    private String ftpPort = "";
    private String ftpUsername = "";
    private String ftpPassword = "";
    /**
     * Protocol code defaults to 2, which getFtpPortAsInt maps to port 21.
     */
    private int protocol = 2;
    private boolean isConnecting;
    /**
     * Stays -1 until setId assigns an id.
     */
    private long id = -1;

    public String getFtpHostOrIPAddress() {
        return ftpHostOrIPAddress;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public String getFtpPort() {
        return ftpPort;
    }

    /**
     * A port that parses always wins; otherwise the protocol decides. For example, port "abc" with
     * protocol 3 fails to parse and returns 22, while an empty port with the default protocol 2
     * returns 21.
     */
    public int getFtpPortAsInt(){
        if(!TextUtils.isEmpty(ftpPort)){
            try{
                return Integer.parseInt(ftpPort);
            }catch (NumberFormatException ignored){}
        }

        // Default port for the selected protocol
        switch (protocol){
            case 1:
                return 990;
            case 3:
                return 22;
        }

        return 21;
    }

    public String getFtpUsername() {
        return ftpUsername;
    }

    public long getId() {
        return id;
    }

    public int getProtocol() {
        return protocol;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * True only when both username and password are non-empty.
     */
    public boolean isRemember() {
        return !TextUtils.isEmpty(ftpPassword) && !TextUtils.isEmpty(ftpUsername);
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    public void setFtpHostOrIPAddress(String ftpHostOrIPAddress) {
        this.ftpHostOrIPAddress = ftpHostOrIPAddress;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public void setFtpPort(String ftpPort) {
        this.ftpPort = ftpPort;
    }

    public void setFtpUsername(String ftpUsername) {
        this.ftpUsername = ftpUsername;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
}
