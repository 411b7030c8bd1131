/*
 * Runs FTP and FTPS operations on new background threads and reports each outcome to an
 * FtpTaskListener through a Handler on the thread that built the object. Each public operation
 * starts a Thread around a private worker. The worker checks isConnected, uses the shared
 * ftpClient and posts a single result: a refreshed listFiles listing, a download path, a
 * cancellation or onFinished. doConnect sets connected and serverReady, and notifyState turns them
 * into sessionActive on the handler thread. aborted lets doAbort mark a running transfer as
 * cancelled, and nothing orders the threads against each other.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.utils.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamAdapter;

public class ThreadedFtpOperations extends FtpClientBase {

    private FTPClient ftpClient;
    /**
     * Created in the constructor, so the constructing thread must have a Looper. Every listener
     * callback runs on that thread, never on a worker thread.
     */
    private final Handler handler;
    private boolean connected;
    /**
     * True once the connect reply passes FTPReply.isPositiveCompletion, even if the login that follows is refused.
     */
    private boolean serverReady;
    /**
     * Set only by notifyState on the handler thread and cleared by doDisconnect. isConnected
     * requires it, so an operation started before the posted notifyState has run sees no
     * connection and reports onFinished.
     */
    private boolean sessionActive;
    /**
     * Set by doAbort on its own thread and cleared by whichever transfer worker sees it, so one
     * abort is reported as one cancellation.
     */
    private volatile boolean aborted;

    public ThreadedFtpOperations() {
        handler = new Handler();
        connected = false;
        serverReady = false;
        sessionActive = false;
        aborted = false;
    }

    private void doMakeDirectory(String dir, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // Joins the working directory and dir with "/", so "/pub" and "new" give
                // "/pub/new". A true result from makeDirectory posts the refreshed listing; anything else
                // ends in onFinished.
                String path = queryWorkingDirectory() + "/" + dir;
                if (ftpClient.makeDirectory(path)) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onEntries(files);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A true return means handleException has already posted a connection callback, so
                // falling through to onFinished would report the error twice.
                if (handleException(e, listener))
                    return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFinished();
        });
    }

    private void doUploadFile(String dir, String file, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String path = queryWorkingDirectory() + "/" + dir;
                // The local file is file + "/" + dir, which differs from the remote naming.
                // createNewFile creates it empty if it is absent, and it is deleted after a
                // successful upload.
                File localFile = new File(file + "/" + dir);
                localFile.createNewFile();
                String localPath = localFile.getAbsolutePath();
                FileInputStream in = new FileInputStream(localPath);
                CopyStreamAdapter ioListener = new CopyStreamAdapter() {
                    @Override
                    public void bytesTransferred(long bytesTransferred, int totalBytesTransferred, long streamSize) {
                        // Progress is the first callback argument over the local length, so 512 of
                        // 2048 bytes gives 25.
                        int percent = (int) (bytesTransferred * 100L / localFile.length());
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        });
                    }
                };
                // The stream listener is attached only for this call and cleared afterwards, so
                // later transfers on the shared client do not report progress here.
                aborted = false;
                ftpClient.setCopyStreamListener(ioListener);
                boolean res;
                try {
                    res = ftpClient.storeFile(path, in);
                } finally {
                    in.close();
                }
                ftpClient.setCopyStreamListener(null);
                // Checked before the result, so a cancelled upload reports
                // onStatusChanged(true) even when storeFile returned false. The flag is reset here so
                // the next transfer starts clean.
                if (aborted) {
                    aborted = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(true);
                    });
                    return;
                }
                if (res) {
                    localFile.delete();
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onEntries(files);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handleException(e, listener))
                    return;
            }
            // An abort can also end the transfer with an IOException that handleException does not
            // claim. This second check reports that case as a cancellation instead of a failure.
            if (aborted) {
                aborted = false;
                handler.post(() -> {
                    if (listener != null)
                        listener.onStatusChanged(true);
                });
                return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFinished();
        });
    }

    private void logReply(FtpTaskListener listener) {
        // Runs on the handler thread, because doDelete posts it, so the getReplyString() call on ftpClient
        // happens there rather than on a worker.
        AppLogger.log("Ping Master", ftpClient.getReplyString());
        if (listener != null)
            listener.onFinished();
    }

    private void doDelete(String name, boolean isDirectory, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String path = queryWorkingDirectory() + "/" + name;
                // Directories go through deleteRecursive; other entries get a single deleteFile call on
                // the joined path.
                boolean res = isDirectory ? deleteRecursive(path) : ftpClient.deleteFile(path);
                if (res) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onEntries(files);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handleException(e, listener))
                    return;
            }
        }
        // Failures here go through logReply, which logs before calling onFinished.
        handler.post(() -> logReply(listener));
    }

    private void doDisconnect() {
        try {
            if (isConnected()) {
                // Runs only when isConnected. sessionActive is also cleared in finally, so even a
                // throwing logout or disconnect leaves isConnected false afterwards.
                try {
                    ftpClient.logout();
                } finally {
                    ftpClient.disconnect();
                }
                sessionActive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sessionActive = false;
        }
    }

    private void doDownloadFile(FTPFile item, String path, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String name = queryWorkingDirectory() + "/" + item.getName();
                // Opening the stream creates or truncates the file at path before the transfer
                // starts, so an unsuccessful download can leave a partial or empty file there.
                FileOutputStream out = new FileOutputStream(path);
                CopyStreamAdapter ioListener = new CopyStreamAdapter() {
                    @Override
                    public void bytesTransferred(long bytesTransferred, int totalBytesTransferred, long streamSize) {
                        // Progress is relative to the size in the listing entry, so 3,000 of
                        // 12,000 bytes gives 25.
                        int percent = (int) (bytesTransferred * 100L / item.getSize());
                        handler.post(() -> {
                            if (listener != null)
                                listener.onProgress(percent);
                        });
                    }
                };
                aborted = false;
                ftpClient.setCopyStreamListener(ioListener);
                boolean res;
                try {
                    res = ftpClient.retrieveFile(name, out);
                } finally {
                    out.close();
                }
                ftpClient.setCopyStreamListener(null);
                // Downloads report cancellation with false; both upload workers report it with
                // true.
                if (aborted) {
                    aborted = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(false);
                    });
                    return;
                }
                if (res) {
                    handler.post(() -> {
                        if (listener != null)
                            listener.onMessage(path);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handleException(e, listener))
                    return;
            }
            if (aborted) {
                aborted = false;
                handler.post(() -> {
                    if (listener != null)
                        listener.onStatusChanged(false);
                });
                return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFinished();
        });
    }

    private void doRefreshList(FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // Hidden files are left out, and only an IOException stops the listing.
                // Errors here bypass handleException, so a dropped connection reports a plain
                // onFinished.
                ftpClient.setListHiddenFiles(false);
                ArrayList<FTPFile> files = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onEntries(files);
                });
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFinished();
        });
    }

    private void doRename(String source, String target, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // Source and target are passed as given; unlike the other workers, they are not
                // joined with the working directory.
                boolean res = ftpClient.rename(source, target);
                if (res) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onEntries(files);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handleException(e, listener))
                    return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFinished();
        });
    }

    private void doUploadLocalFile(File file, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // The remote name is the working directory plus the local file's name. Unlike
                // doUploadFile, the local file is kept after success.
                String path = queryWorkingDirectory() + "/" + file.getName();
                String localPath = file.getAbsolutePath();
                FileInputStream in = new FileInputStream(localPath);
                CopyStreamAdapter ioListener = new CopyStreamAdapter() {
                    @Override
                    public void bytesTransferred(long bytesTransferred, int totalBytesTransferred, long streamSize) {
                        int percent = (int) (bytesTransferred * 100L / file.length());
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        });
                    }
                };
                aborted = false;
                ftpClient.setCopyStreamListener(ioListener);
                boolean res;
                try {
                    res = ftpClient.storeFile(path, in);
                } finally {
                    in.close();
                }
                ftpClient.setCopyStreamListener(null);
                if (aborted) {
                    aborted = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onStatusChanged(true);
                    });
                    return;
                }
                if (res) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onEntries(files);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handleException(e, listener))
                    return;
            }
            if (aborted) {
                aborted = false;
                handler.post(() -> {
                    if (listener != null)
                        listener.onStatusChanged(true);
                });
                return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFinished();
        });
    }

    // Removes the directory's entries first, then the directory itself.
    private boolean deleteRecursive(String path) throws IOException {
        // The "." and ".." entries are skipped so the recursion never climbs back up or revisits
        // path. Results of deleting children are not checked: the return value is only that of removeDirectory
        // on path, whatever the listing held.
        FTPFile[] files = ftpClient.listFiles(path);
        if (files != null && files.length > 0) {
            for (FTPFile file : files) {
                String name = file.getName();
                if (name.equals(".") || name.equals(".."))
                    continue;
                String filePath = path + "/" + name;
                if (file.isDirectory()) {
                    deleteRecursive(filePath);
                } else {
                    ftpClient.deleteFile(filePath);
                }
            }
            return ftpClient.removeDirectory(path);
        }
        return ftpClient.removeDirectory(path);
    }

    private void doAbort() {
        if (isConnected()) {
            try {
                // The flag is set before abort, so once the transfer call returns, the transfer
                // thread reports a cancellation rather than success or failure.
                aborted = true;
                ftpClient.abort();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doChangeDirectory(String dir, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // remotePath gets the joined path first, then listFiles overwrites it with the
                // server's reported directory. The changeWorkingDirectory result is ignored, so a refused change still
                // posts the current listing.
                String path = remotePath = queryWorkingDirectory() + "/" + dir;
                ftpClient.changeWorkingDirectory(path);
                ArrayList<FTPFile> files = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onEntries(files);
                });
                return;
            } catch (IOException e) {
                e.printStackTrace();
                if (handleException(e, listener))
                    return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFinished();
        });
    }

    /**
     * Runs on the handler thread. connected gives onAbort, a ready server with a refused
     * login gives onFailure, and anything else gives onFinished; only the first outcome marks
     * the session active. The listener has no null check because doConnect posts this only for a
     * non-null listener.
     */
    private void notifyState(FtpTaskListener listener) {
        if (connected) {
            listener.onAbort();
            sessionActive = true;
        } else if (serverReady) {
            listener.onFailure();
            sessionActive = false;
        } else {
            listener.onFinished();
            sessionActive = false;
        }
    }

    private void disconnectQuietly() {
        try {
            if (ftpClient != null && ftpClient.isConnected())
                ftpClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doConnect(int securityMode, String host, int port, String username, String password, String path, FtpTaskListener listener) {
        disconnectQuietly();
        // 0 gives a plain FTPClient, 1 gives FTPSClient(true) and 2 gives FTPSClient(); any other
        // value keeps the previous client.
        switch (securityMode) {
            case 0:
                ftpClient = new FTPClient();
                break;
            case 1:
                ftpClient = new FTPSClient(true);
                break;
            case 2:
                ftpClient = new FTPSClient();
                break;
        }
        // Flags are reset before connecting so that notifyState reflects only this attempt.
        connected = false;
        serverReady = false;
        aborted = false;
        try {
            ftpClient.connect(host, port);
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                // Marks that the server accepted the connection, so a false from login later becomes
                // onFailure rather than onFinished.
                serverReady = true;
                if (ftpClient.login(username, password)) {
                    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    ftpClient.enterLocalPassiveMode();
                    if (ftpClient instanceof FTPSClient) {
                        ((FTPSClient) ftpClient).execPBSZ(0);
                        ((FTPSClient) ftpClient).execPROT("P");
                    }
                    // Set before the optional changeWorkingDirectory, so an IOException while changing to path still
                    // reports onAbort.
                    connected = true;
                    if (!TextUtils.isEmpty(path))
                        ftpClient.changeWorkingDirectory(path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block posts one outcome for every attempt, including one ended by an
            // IOException.
            if (!connected)
                disconnectQuietly();
            if (listener != null)
                handler.post(() -> notifyState(listener));
        }
    }

    @Override
    public void cancelTransfer() {
        // Starts doAbort on a new thread.
        new Thread(this::doAbort).start();
    }

    @Override
    public void changeDirectory(String dir, FtpTaskListener listener) {
        new Thread(() -> doChangeDirectory(dir, listener)).start();
    }

    @Override
    public void configure(String host, int port, String username, String password, FtpTaskListener listener, int securityMode, String path) {
        super.configure(host, port, username, password, listener, securityMode, path);
        // The base class stores the settings first; the connection is then made on a new thread,
        // and its result arrives through notifyState.
        new Thread(() -> doConnect(securityMode, host, port, username, password, path, listener)).start();
    }

    @Override
    public void makeDirectory(String dir, FtpTaskListener listener) {
        new Thread(() -> doMakeDirectory(dir, listener)).start();
    }

    @Override
    public void createFile(String source, String target, FtpTaskListener listener) {
        // Runs doUploadFile: the uploaded local file is target + "/" + source, and the remote path
        // ends in source.
        new Thread(() -> doUploadFile(source, target, listener)).start();
    }

    @Override
    public void delete(String name, boolean isDirectory, FtpTaskListener listener) {
        new Thread(() -> doDelete(name, isDirectory, listener)).start();
    }

    @Override
    public void disconnect() {
        // Disconnection is asynchronous, so isConnected can stay true briefly after this returns.
        new Thread(this::doDisconnect).start();
    }

    @Override
    public void downloadFile(FTPFile item, String path, FtpTaskListener listener) {
        new Thread(() -> doDownloadFile(item, path, listener)).start();
    }

    @Override
    public void listFiles(FtpTaskListener listener) {
        // Runs doRefreshList, which relists the current directory.
        new Thread(() -> doRefreshList(listener)).start();
    }

    @Override
    public String getCurrentDirectory() {
        // Returns remotePath, last set by listFiles or doChangeDirectory.
        return remotePath;
    }

    @Override
    public boolean isConnected() {
        // True only if a client exists, its isConnected() check passes and notifyState has marked the
        // session active.
        return ftpClient != null && ftpClient.isConnected() && sessionActive;
    }

    @Override
    public void connect(FtpTaskListener listener) {
        // Reconnects through configure using the stored fields. timeout is passed in the
        // securityMode position, so its value selects the client type in doConnect.
        configure(host, port, username, password, listener, timeout, remotePath);
    }

    @Override
    public void rename(String source, String target, FtpTaskListener listener) {
        // Runs doRename with source and target unchanged.
        new Thread(() -> doRename(source, target, listener)).start();
    }

    @Override
    public void uploadFile(File file, FtpTaskListener listener) {
        new Thread(() -> doUploadLocalFile(file, listener)).start();
    }

    public boolean handleException(Exception ex, FtpTaskListener lis) {
        // Socket and SSL errors report onCancel, and a closed control connection reports
        // onStart, both after starting a disconnect. Any other exception returns false
        // so the caller posts its own outcome.
        if (ex instanceof SocketException || ex instanceof SSLException) {
            disconnect();
            handler.post(() -> {
                if (lis != null)
                    lis.onCancel();
            });
            return true;
        } else if (ex instanceof FTPConnectionClosedException) {
            disconnect();
            handler.post(() -> {
                if (lis != null)
                    lis.onStart();
            });
            return true;
        }
        return false;
    }

    /**
     * Keeps ".." as the first row only below the root. A leading "." is dropped; at "/" a leading
     * ".." is dropped too; elsewhere a ".." entry is inserted when the first row is not one. For
     * example, ".", "..", "a" at "/" becomes "a", and "b" at "/x" becomes "..", "b".
     */
    public ArrayList<FTPFile> listFiles() throws IOException {
        // Refreshed before listing so that remotePath matches the directory being returned.
        remotePath = queryWorkingDirectory();
        FTPFile[] files = ftpClient.listFiles();
        ArrayList<FTPFile> list = new ArrayList<>(Arrays.asList(files));
        if (list.size() > 0 && ".".equalsIgnoreCase(list.get(0).getName())) {
            list.remove(0);
        }
        if ("/".equalsIgnoreCase(remotePath)) {
            if (list.size() > 0 && "..".equalsIgnoreCase(list.get(0).getName())) {
                list.remove(0);
            }
        } else {
            if (list.size() == 0 || !"..".equalsIgnoreCase(list.get(0).getName())) {
                FTPFile dir = new FTPFile();
                dir.setName("..");
                // The inserted entry gets only a name and the directory type; its other fields keep the FTPFile
                // defaults.
                dir.setType(FTPFile.DIRECTORY_TYPE);
                list.add(0, dir);
            }
        }
        return list;
    }

    public String queryWorkingDirectory() throws IOException {
        // Returns "" when not connected, so a joined path then becomes "/name".
        if (isConnected())
            return ftpClient.printWorkingDirectory();
        else
            return "";
    }
}
