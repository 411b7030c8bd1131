/*
 * Holds one saved SSH host entry with its port and login as the user typed them. The port stays as
 * text and getSshPortAsInt turns it into a number with a fallback, while isRemember reports
 * whether a full login was stored.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

public class SSHHost {
    /**
     * -1 until setId assigns a real id.
     */
    private long id = -1;
    private boolean isConnecting;
    private String sshHostOrIPAddress = "";
    private String sshPort = "";
    private String sshUsername = "";
    private String sshPassword = "";

    public long getId() {
        return id;
    }

    public String getSshHostOrIPAddress() {
        return sshHostOrIPAddress;
    }

    public String getSshPassword() {
        return sshPassword;
    }

    public String getSshPort() {
        return sshPort;
    }

    /**
     * Empty, null or non-numeric text gives 22; "2222" gives 2222 and "ab" gives 22. There is no
     * range check, so "-5" gives -5.
     */
    public int getSshPortAsInt() {
        if (!TextUtils.isEmpty(sshPort)) {
            try {
                return Integer.parseInt(sshPort);
            } catch (NumberFormatException e) {
                return 22;
            }
        } else {
            return 22;
        }
    }

    public String getSshUsername() {
        return sshUsername;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public boolean isRemember() {
        // True only when both password and username are non-empty.
        return !TextUtils.isEmpty(sshPassword) && !TextUtils.isEmpty(sshUsername);
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSshHostOrIPAddress(String sshHostOrIPAddress) {
        this.sshHostOrIPAddress = sshHostOrIPAddress;
    }

    public void setSshPassword(String sshPassword) {
        this.sshPassword = sshPassword;
    }

    public void setSshPort(String sshPort) {
        this.sshPort = sshPort;
    }

    public void setSshUsername(String sshUsername) {
        this.sshUsername = sshUsername;
    }
}
