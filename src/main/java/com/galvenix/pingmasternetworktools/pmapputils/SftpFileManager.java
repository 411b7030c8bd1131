/*
 * Implements the FtpClientBase file-browser operations over SFTP with JSch, presenting remote
 * entries as FTPFile objects. Each public operation starts a new thread that runs a private worker
 * on the one shared session and channel, then posts the outcome through a Handler bound to the
 * constructing thread. Connecting runs configure, then connectAndLogin, which waits for the
 * channel in waitForChannel and reports through notifyResult; the other operations need that done
 * first. Workers report a fresh listing through onEntries, transfer progress through onProgress, a
 * cancelled transfer through onStatusChanged, and failures through onCancel or onFinished, and
 * cancelTransfer steers a running transfer through the shared cancelled flag.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.os.Handler;
import android.text.TextUtils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

public class SftpFileManager extends FtpClientBase {
    private ChannelSftp channel;
    private Session session;

    /**
     * 0 until waitForChannel opens the SFTP channel, 1 after; disconnect resets it.
     */
    private int channelState = 0;
    /**
     * Outcome of the last waitForChannel, read by notifyResult.
     */
    private boolean connected;
    /**
     * Set only when JSch rejects the login with the message Auth fail, and cleared once a session
     * connects.
     */
    private boolean authFailed;
    private final Handler handler = new Handler();
    /**
     * Set by cancelTransfer and read by the transfer progress monitors, which stop the transfer
     * when it is true; transfers clear it after reporting a cancel, and downloads also clear it
     * when they start.
     */
    private boolean cancelled = false;

    /**
     * Stores the settings in the base class and clears channelState so waitForChannel opens a
     * fresh channel, then connects on a new thread.
     */
    @Override
    public void configure(String host, int port, String username, String password, FtpTaskListener listener, int timeoutSeconds, String initialDir) {
        super.configure(host, port, username, password, listener, timeoutSeconds, initialDir);
        channelState = 0;
        new Thread(() -> connectAndLogin(username, host, port, password, initialDir, listener)).start();
    }

    @Override
    public void cancelTransfer() {
        cancelled = true;
    }

    /**
     * Reconnects with the settings from the last configure, starting in the directory last kept in
     * remotePath.
     */
    @Override
    public void connect(FtpTaskListener listener) {
        configure(host, port, username, password, listener, timeout, remotePath);
    }

    /**
     * Returns the cached path, updated by listFiles and doChangeDirectory, without asking the
     * server.
     */
    @Override
    public String getCurrentDirectory() {
        return remotePath;
    }

    /**
     * True while the JSch session reports connected, or once waitForChannel has marked the channel
     * open.
     */
    @Override
    public boolean isConnected() {
        return (session != null && session.isConnected()) || (1 == channelState);
    }

    @Override
    public void listFiles(FtpTaskListener listener) {
        new Thread(() -> listCurrentDirectory(listener)).start();

    }

    /**
     * Resetting channelState first stops isConnected from counting the closed channel.
     */
    @Override
    public void disconnect() {
        if (isConnected()) {
            channelState = 0;
            session.disconnect();
            if (channel != null)
                channel.disconnect();
        }
    }

    @Override
    public void changeDirectory(String dirName, FtpTaskListener listener) {
        new Thread(() -> doChangeDirectory(dirName, listener)).start();

    }

    @Override
    public void delete(String name, boolean isDir, FtpTaskListener listener) {
        new Thread(() -> removeRemote(name, isDir, listener)).start();

    }

    @Override
    public void makeDirectory(String selectedPathName, FtpTaskListener listener) {
        new Thread(() -> doMakeDirectory(selectedPathName, listener)).start();


    }

    @Override
    public void rename(String oldPathName, String newPathName, FtpTaskListener listener) {
        new Thread(() -> renameRemote(oldPathName, newPathName, listener)).start();

    }

    /**
     * Arguments pass by position: the first becomes the file name and the second the local folder
     * in uploadFile.
     */
    @Override
    public void createFile(String oldPathName, String newPathName, FtpTaskListener listener) {
        new Thread(() -> uploadFile(oldPathName, newPathName, listener)).start();

    }

    @Override
    public void uploadFile(File file, FtpTaskListener listener) {
        new Thread(() -> uploadLocalFile(file, listener)).start();

    }

    @Override
    public void downloadFile(FTPFile selectedFile, String downloadPath, FtpTaskListener listener) {
        new Thread(() -> doDownloadFile(selectedFile, downloadPath, listener)).start();

    }

    /**
     * Needs an open channel and runs on a worker thread. It refreshes remotePath from the server
     * first so the listing and the cached path agree. The selector drops the server's . and ..
     * entries and converts the rest; returning 0 tells JSch to keep listing. Times arrive in
     * seconds and Calendar takes milliseconds, so 60 becomes 60000.
     */
    public ArrayList<FTPFile> listFiles() throws Exception {
        remotePath = queryWorkingDirectory();
        ArrayList<FTPFile> arFiles = new ArrayList<>();
        ChannelSftp.LsEntrySelector fileFilter = entry -> {
            String fileName = entry.getFilename();
            if (!fileName.equals(".") && !fileName.equals("..")) {
                FTPFile eachFile = new FTPFile();
                eachFile.setType(entry.getAttrs().isDir() ? FTPFile.DIRECTORY_TYPE : FTPFile.FILE_TYPE);
                eachFile.setName(entry.getFilename());
                eachFile.setSize(entry.getAttrs().getSize());
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(entry.getAttrs().getMTime() * 1000L);
                eachFile.setTimestamp(cal);
                arFiles.add(eachFile);
            }
            return 0;
        };
        channel.ls(remotePath, fileFilter);
        if (arFiles.size() > 0 && ".".equalsIgnoreCase(arFiles.get(0).getName())) {
            arFiles.remove(0);
        }
        // At the root no parent entry is shown. Elsewhere, since the selector never keeps a .., a
        // synthetic parent directory is put first so the browser can go up through
        // doChangeDirectory.
        if ("/".equalsIgnoreCase(remotePath)) {
            if (arFiles.size() > 0 && "..".equalsIgnoreCase(arFiles.get(0).getName()))
                arFiles.remove(0);
        } else if (arFiles.size() == 0 || !"..".equalsIgnoreCase(arFiles.get(0).getName())) {
            FTPFile eachFile = new FTPFile();
            eachFile.setName("..");
            eachFile.setType(FTPFile.DIRECTORY_TYPE);
            arFiles.add(0, eachFile);
        }
        return arFiles;
    }

    /**
     * Returns an empty string when not connected, so a name joined to it would start at the root,
     * such as /a.txt.
     */
    public String queryWorkingDirectory() throws Exception {
        if (isConnected()) {
            return channel.pwd();
        }
        return "";
    }

    /**
     * Drops any earlier session, then logs in with the password only and a 10 second socket
     * timeout. The two-second sleeps here and in waitForChannel give the session time to settle
     * before the channel opens. The finally block posts notifyResult, so a given listener hears
     * back once on every path.
     */
    private void connectAndLogin(String username, String host, int port, String pwd, String initPath, FtpTaskListener listener) {
        try {
            disconnect();
            JSch jsch = new JSch();
            session = jsch.getSession(username, host, port);
            session.setPassword(pwd);
            Properties prop = new Properties();
            prop.put("StrictHostKeyChecking", "no");
            session.setConfig("PreferredAuthentications",
                    "password");
            session.setTimeout(10000);
            session.setConfig(prop);
            session.connect();
            Thread.sleep(2000);
            // Reached only after the session connected, so a failure or cancel left from an
            // earlier attempt is cleared.
            authFailed = false;
            cancelled = false;
            connected = waitForChannel();
            if (connected) {
                if (!TextUtils.isEmpty(initPath)) {
                    try {
                        channel.cd(initPath);
                    } catch (SftpException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSchException | InterruptedException | IOException e) {
            e.printStackTrace();
            // JSch reports a rejected password with this exact message; other failures leave
            // authFailed as it was.
            if ("Auth fail".equals(e.getMessage())) {
                authFailed = true;
            }
        } finally {
            if (listener != null) {
                handler.post(() -> notifyResult(listener));
            }
        }
    }

    /**
     * Builds the path from the server's current directory, so /home/u plus docs gives
     * /home/u/docs, then sends a fresh listing. SFTP, I/O and JSch errors go through handleError,
     * which disconnects and reports onCancel; any other failure, or no connection, ends with
     * onFinished.
     */
    private void doMakeDirectory(String selectedPathName, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String destPathToCreate = queryWorkingDirectory() + "/" + selectedPathName;
                channel.mkdir(destPathToCreate);
                ArrayList<FTPFile> arFiles = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onEntries(arFiles);
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (handleError(e, listener)) return;
                handler.post(() -> {
                    if (listener != null)
                        listener.onFinished();
                });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }

    }

    /**
     * The names go to the channel as given, not joined to the current directory.
     */
    private void renameRemote(String oldPathName, String newPathName, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                channel.rename(oldPathName, newPathName);
                ArrayList<FTPFile> arFiles = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onEntries(arFiles);
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (handleError(e, listener))
                    return;
                handler.post(() -> {
                    if (listener != null)
                        listener.onFinished();
                });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }

    }

    /**
     * Creates an empty local file at localPath/filePath if none exists and uploads it as filePath
     * into the current remote directory, which is how a new remote file is made. The local file is
     * deleted only after a completed upload; after a cancel it stays.
     */
    private void uploadFile(String filePath, String localPath, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String remotePath = queryWorkingDirectory() + "/" + filePath;
                File tempFile = new File(localPath + "/" + filePath);
                tempFile.createNewFile();
                try (FileInputStream fis = new FileInputStream(tempFile.getAbsolutePath())) {
                channel.put(fis, remotePath, new SftpProgressMonitor() {
                    long transferred = 0;

                    @Override
                    public void init(int op, String src, String dest, long max) {

                    }

                    @Override
                    public boolean count(long count) {
                        transferred += count;
                        // The product is taken in long before dividing, so large sizes do not
                        // overflow: 512 of 2048 bytes gives 25.
                        int progress = (int) (transferred * 100 / tempFile.length());
                        handler.post(() -> {
                            if (listener != null)
                                listener.onProgress(progress);
                        });
                        return !cancelled; //stop if cancelled
                    }

                    @Override
                    public void end() {

                    }
                });
                }
                // Checked after put as well as in the catch, since a transfer stopped by count
                // returning false may end either by returning or by throwing.
                if (cancelled) {
                    cancelled = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(true);
                    });
                } else {
                    tempFile.delete();
                    ArrayList<FTPFile> arFiles = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onEntries(arFiles);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (handleError(e, listener))
                    return;
                if (cancelled) {
                    cancelled = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(true);
                    });
                } else
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFinished();
                    });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }

    }

    /**
     * Unlike uploads, clears any leftover cancel first. The remote file in the current directory
     * is written to a stream on downloadPath. Success reports the local path through onMessage; a
     * cancel reports onStatusChanged(false), where uploads pass true.
     */
    private void doDownloadFile(FTPFile selectedFile, String downloadPath, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                cancelled = false;
                String filePath = queryWorkingDirectory() + "/" + selectedFile.getName();
                try (FileOutputStream fos = new FileOutputStream(downloadPath)) {
                channel.get(filePath, fos, new SftpProgressMonitor() {
                    private long transferred = 0, total = 0;

                    @Override
                    public void init(int op, String src, String dest, long max) {
                        // JSch passes the expected byte count here before calling count, so
                        // progress is measured against it.
                        total = max;
                    }

                    @Override
                    public boolean count(long count) {
                        transferred += count;
                        int progress = (int) (transferred * 100 / total);
                        handler.post(() -> {
                            if (listener != null)
                                listener.onProgress(progress);
                        });
                        return !cancelled; //stop if cancelled
                    }

                    @Override
                    public void end() {

                    }
                });
                }
                if (cancelled) {
                    cancelled = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(false);
                    });
                } else {
                    handler.post(() -> {
                        if (listener != null)
                            listener.onMessage(downloadPath);
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (handleError(e, listener)) return;
                if (cancelled) {
                    cancelled = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(false);
                    });
                } else
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFinished();
                    });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }

    }


    /**
     * Unlike the other workers it skips handleError: any failure ends with onFinished and the
     * session stays open.
     */
    private void listCurrentDirectory(FtpTaskListener listener) {
        if (isConnected()) {
            try {
                ArrayList<FTPFile> arFiles = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onEntries(arFiles);
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    if (listener != null)
                        listener.onFinished();
                });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }
    }

    /**
     * Polls every two seconds. The first time it sees a connection with channelState 0 it marks
     * state 1, opens and connects the sftp channel and returns true. It returns false only when
     * the connection is down and channelState is not 0, resetting the state; in every other case
     * it keeps polling.
     */
    private boolean waitForChannel() throws InterruptedException, JSchException, IOException {
        while (true) {
            Thread.sleep(2000);
            if (isConnected()) {
                if (channelState == 1) continue;
                channelState = 1;
                channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect();
                return true;
            } else {
                if (channelState != 0) {
                    channelState = 0;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Uploads the given local file under its own name into the current remote directory, with the
     * same progress, cancel and error handling as uploadFile, but the local file is never deleted.
     */
    private void uploadLocalFile(File file, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String filePath = queryWorkingDirectory() + "/" + file.getName();
                try (FileInputStream fis = new FileInputStream(file.getAbsolutePath())) {
                channel.put(fis, filePath, new SftpProgressMonitor() {
                    long transferred = 0;

                    @Override
                    public void init(int op, String src, String dest, long max) {

                    }

                    @Override
                    public boolean count(long count) {
                        transferred += count;
                        int progress = (int) (transferred * 100 / file.length());
                        handler.post(() -> {
                            if (listener != null)
                                listener.onProgress(progress);
                        });
                        return !cancelled; //stop if cancelled
                    }

                    @Override
                    public void end() {

                    }
                });
                }
                if (cancelled) {
                    cancelled = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(true);
                    });
                } else {
                    ArrayList<FTPFile> arFiles = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onEntries(arFiles);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (handleError(e, listener))
                    return;
                if (cancelled) {
                    cancelled = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(true);
                    });
                } else
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFinished();
                    });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }

    }


    /**
     * Joins the name to the current remote directory; directories go through deleteRecursive
     * because SFTP rmdir removes only empty ones.
     */
    private void removeRemote(String filePath, boolean isDir, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String destFilePath = queryWorkingDirectory() + "/" + filePath;
                if (isDir) {
                    deleteRecursive(destFilePath);
                } else
                    channel.rm(destFilePath);
                ArrayList<FTPFile> arFiles = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onEntries(arFiles);
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (handleError(e, listener))
                    return;
                handler.post(() -> {
                    if (listener != null)
                        listener.onFinished();
                });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }

    }

    /**
     * Depth first: files are removed, subdirectories are emptied by recursion, then the directory
     * itself goes. Skipping . and .. keeps the walk from looping on itself or reaching the parent.
     * Example: for /a holding /a/b/c.txt it removes /a/b/c.txt, then /a/b, then /a. A failure
     * midway leaves earlier removals done.
     */
    private void deleteRecursive(String path) throws Exception {
        Vector<ChannelSftp.LsEntry> entries = channel.ls(path);
        for (ChannelSftp.LsEntry entry : entries) {
            if (".".equals(entry.getFilename()) || "..".equals(entry.getFilename()))
                continue;
            String fullPath = path + "/" + entry.getFilename();
            if (entry.getAttrs().isDir()) {
                deleteRecursive(fullPath);
            } else {
                channel.rm(fullPath);
            }
        }
        channel.rmdir(path);
    }


    /**
     * remotePath is set to the joined path before cd; listFiles then replaces it with the path pwd
     * reports, so a joined path such as /home/u/.. is replaced by the server's own form of it.
     */
    private void doChangeDirectory(String dirName, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                remotePath = queryWorkingDirectory() + "/" + dirName;
                channel.cd(remotePath);
                ArrayList<FTPFile> arFiles = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onEntries(arFiles);
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (handleError(e, listener))
                    return;
                handler.post(() -> {
                    if (listener != null)
                        listener.onFinished();
                });
            }
        } else {
            handler.post(() -> {
                if (listener != null)
                    listener.onFinished();
            });
        }


    }

    /**
     * Runs on the Handler's thread after a connect attempt: a connected channel is reported
     * through onAbort, a rejected login through onFailure, and every other outcome through
     * onFinished.
     */
    private void notifyResult(FtpTaskListener listener) {
        if (connected) {
            listener.onAbort();
        } else if (authFailed) {
            listener.onFailure();
        } else
            listener.onFinished();
    }

    /**
     * For SFTP, I/O and JSch errors it disconnects, posts onCancel and returns true so the caller
     * reports nothing more; for other exceptions it returns false and the caller posts its own
     * result.
     */
    public boolean handleError(Exception e, FtpTaskListener listener) {
        if (e instanceof SftpException || e instanceof IOException || e instanceof JSchException) {
            disconnect();
            handler.post(() -> {
                if (listener != null)
                    listener.onCancel();
            });
            return true;
        }
        return false;
    }
}
