/*
 * Abstract base for file-transfer clients. Subclasses implement the connection and file
 * operations, each of which reports through an FtpTaskListener, and configure stores the shared
 * connection settings in protected fields that subclasses read.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public abstract class FtpClientBase {
    protected String host;
    protected int port;
    protected String username;
    protected String password;
    protected String remotePath;
    protected int timeout;
    public abstract void cancelTransfer();
    /**
     * Each operation takes its own listener rather than one stored listener, so the callbacks go
     * to whoever started that operation.
     */
    public abstract void makeDirectory(String dirName, FtpTaskListener listener);
    public abstract void changeDirectory(String remotePath, FtpTaskListener listener);
    public abstract void createFile(String fileName, String localDir, FtpTaskListener listener);
    public abstract void rename(String oldName, String newName, FtpTaskListener listener);
    public abstract void delete(String name, boolean isDirectory, FtpTaskListener listener);
    public abstract void disconnect();
    public abstract void connect(FtpTaskListener listener);
    public abstract boolean isConnected();
    public abstract void uploadFile(File localFile, FtpTaskListener listener);
    public abstract void downloadFile(FTPFile file, String localPath, FtpTaskListener listener);
    public abstract String getCurrentDirectory();
    public abstract void listFiles(FtpTaskListener listener);

    /**
     * Only copies the settings into the fields; no connection is opened here.
     */
    public  void configure(String host, int port, String username, String password, FtpTaskListener listener, int timeout, String remotePath) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.remotePath = remotePath;
        this.timeout = timeout;
    }

    /**
     * Only onFinished has to be implemented, and every other callback defaults to doing nothing,
     * so a listener overrides just the events it needs.
     */
    public abstract static class FtpTaskListener {
        public void onMessage(String message) {}
        public void onStatusChanged(boolean isConnected) {}
        public void onStart() {}
        public void onCancel() {}
        public void onFailure() {}
        public abstract void onFinished();
        public void onEntries(ArrayList<FTPFile> entries) {}
        public void onProgress(int progress) {}

        public void onAbort() {}
    }
}
