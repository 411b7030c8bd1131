/*
 * Runs FTP and FTPS operations on new background threads and reports each outcome to an
 * FtpTaskListener through a Handler on the thread that built the object. Each public operation
 * starts a Thread around a private worker. The worker checks isConnected, uses the shared
 * ftpClient and posts a single result: a refreshed listFiles listing, a download path, a
 * cancellation or onFailure. doConnect sets connected and serverReady, and notifyState turns them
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
import org.apache.commons.net.io.b;

/**
 * Public names map onto the workers as written in each lambda, for example changeDirectory runs
 * doMakeDirectory and login runs doRefreshList; follow the lambda, not the name, when changing a
 * caller.
 */
public class ThreadedFtpOperations extends FtpClientBase {

    private FTPClient ftpClient;
    /**
     * Created in the constructor, so the constructing thread must have a Looper. Every listener
     * callback runs on that thread, never on a worker thread.
     */
    private final Handler handler;
    private boolean connected;
    /**
     * True once the connect reply passes FTPReply.a, even if the login that follows is refused.
     */
    private boolean serverReady;
    /**
     * Set only by notifyState on the handler thread and cleared by doDisconnect. isConnected
     * requires it, so an operation started before the posted notifyState has run sees no
     * connection and reports onFailure.
     */
    private boolean sessionActive;
    /**
     * Set by doAbort on its own thread and cleared by whichever transfer worker sees it, so one
     * abort is reported as one cancellation.
     */
    private boolean aborted;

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
                // "/pub/new". A true result from S0 posts the refreshed listing; anything else
                // ends in onFailure.
                String path = queryWorkingDirectory() + "/" + dir;
                if (ftpClient.S0(path)) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFilesListed(files);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A true return means handleException has already posted a connection callback, so
                // falling through to onFailure would report the error twice.
                if (handleException(e, listener))
                    return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFailure();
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
                b ioListener = new b() {
                    @Override
                    public void g(long bytesTransferred, int totalBytesTransferred, long streamSize) {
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
                ftpClient.setCopyStreamListener(ioListener);
                boolean res = ftpClient.b1(path, in);
                in.close();
                ftpClient.setCopyStreamListener(null);
                // Checked before the result, so a cancelled upload reports
                // onTransferCancelled(true) even when b1 returned false. The flag is reset here so
                // the next transfer starts clean.
                if (aborted) {
                    aborted = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onTransferCancelled(true);
                    });
                    return;
                }
                if (res) {
                    localFile.delete();
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFilesListed(files);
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
                        listener.onTransferCancelled(true);
                });
                return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFailure();
        });
    }

    private void logReply(FtpTaskListener listener) {
        // Runs on the handler thread, because doDelete posts it, so the O() call on ftpClient
        // happens there rather than on a worker.
        AppLogger.log("Ping Master", ftpClient.O());
        if (listener != null)
            listener.onFailure();
    }

    private void doDelete(String name, boolean isDirectory, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                String path = queryWorkingDirectory() + "/" + name;
                // Directories go through deleteRecursive; other entries get a single x0 call on
                // the joined path.
                boolean res = isDirectory ? deleteRecursive(path) : ftpClient.x0(path);
                if (res) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFilesListed(files);
                    });
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (handleException(e, listener))
                    return;
            }
        }
        // Failures here go through logReply, which logs before calling onFailure.
        handler.post(() -> logReply(listener));
    }

    private void doDisconnect() {
        try {
            if (isConnected()) {
                // Runs only when isConnected. sessionActive is also cleared in finally, so even a
                // throwing R0 or g leaves isConnected false afterwards.
                ftpClient.R0();
                ftpClient.g();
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
                String name = queryWorkingDirectory() + "/" + item.a();
                // Opening the stream creates or truncates the file at path before the transfer
                // starts, so an unsuccessful download can leave a partial or empty file there.
                FileOutputStream out = new FileOutputStream(path);
                b ioListener = new b() {
                    @Override
                    public void g(long bytesTransferred, int totalBytesTransferred, long streamSize) {
                        // Progress is relative to the size in the listing entry, so 3,000 of
                        // 12,000 bytes gives 25.
                        int percent = (int) (bytesTransferred * 100L / item.getSize());
                        handler.post(() -> {
                            if (listener != null)
                                listener.onProgress(percent);
                        });
                    }
                };
                ftpClient.setCopyStreamListener(ioListener);
                boolean res = ftpClient.retrieveFile(name, out);
                out.close();
                ftpClient.setCopyStreamListener(null);
                // Downloads report cancellation with false; both upload workers report it with
                // true.
                if (aborted) {
                    aborted = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onTransferCancelled(false);
                    });
                    return;
                }
                if (res) {
                    handler.post(() -> {
                        if (listener != null)
                            listener.onDownloadComplete(path);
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
                        listener.onTransferCancelled(false);
                });
                return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFailure();
        });
    }

    private void doRefreshList(FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // The a1(false) result is ignored, and only an IOException stops the listing.
                // Errors here bypass handleException, so a dropped connection reports a plain
                // onFailure.
                ftpClient.a1(false);
                ArrayList<FTPFile> files = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onFilesListed(files);
                });
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFailure();
        });
    }

    private void doRename(String source, String target, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // Source and target are passed as given; unlike the other workers, they are not
                // joined with the working directory.
                boolean res = ftpClient.V0(source, target);
                if (res) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFilesListed(files);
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
                listener.onFailure();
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
                b ioListener = new b() {
                    @Override
                    public void g(long bytesTransferred, int totalBytesTransferred, long streamSize) {
                        int percent = (int) (bytesTransferred * 100L / file.length());
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        });
                    }
                };
                ftpClient.setCopyStreamListener(ioListener);
                boolean res = ftpClient.b1(path, in);
                in.close();
                ftpClient.setCopyStreamListener(null);
                if (aborted) {
                    aborted = false;
                    handler.post(() -> {
                        if (listener != null)
                            listener.onTransferCancelled(true);
                    });
                    return;
                }
                if (res) {
                    ArrayList<FTPFile> files = listFiles();
                    handler.post(() -> {
                        if (listener != null)
                            listener.onFilesListed(files);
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
                        listener.onTransferCancelled(true);
                });
                return;
            }
        }
        handler.post(() -> {
            if (listener != null)
                listener.onFailure();
        });
    }

    // Removes the directory's entries first, then the directory itself.
    private boolean deleteRecursive(String path) throws IOException {
        // The "." and ".." entries are skipped so the recursion never climbs back up or revisits
        // path. Results of deleting children are not checked: the return value is only that of U0
        // on path, whatever the listing held.
        FTPFile[] files = ftpClient.P0(path);
        if (files != null && files.length > 0) {
            for (FTPFile file : files) {
                String name = file.a();
                if (name.equals(".") || name.equals(".."))
                    continue;
                String filePath = path + "/" + name;
                if (file.f()) {
                    deleteRecursive(filePath);
                } else {
                    ftpClient.x0(filePath);
                }
            }
            return ftpClient.U0(path);
        }
        return ftpClient.U0(path);
    }

    private void doAbort() {
        if (isConnected()) {
            try {
                // The flag is set before u0, so once the transfer call returns, the transfer
                // thread reports a cancellation rather than success or failure.
                aborted = true;
                ftpClient.u0();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doChangeDirectory(String dir, FtpTaskListener listener) {
        if (isConnected()) {
            try {
                // remotePath gets the joined path first, then listFiles overwrites it with the
                // server's reported directory. The v0 result is ignored, so a refused change still
                // posts the current listing.
                String path = remotePath = queryWorkingDirectory() + "/" + dir;
                ftpClient.v0(path);
                ArrayList<FTPFile> files = listFiles();
                handler.post(() -> {
                    if (listener != null)
                        listener.onFilesListed(files);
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
                listener.onFailure();
        });
    }

    /**
     * Runs on the handler thread. connected gives onLoginSuccess, a ready server with a refused
     * login gives onLoginFailed, and anything else gives onFailure; only the first outcome marks
     * the session active. The listener has no null check because doConnect posts this only for a
     * non-null listener.
     */
    private void notifyState(FtpTaskListener listener) {
        if (connected) {
            listener.onLoginSuccess();
            sessionActive = true;
        } else if (serverReady) {
            listener.onLoginFailed();
            sessionActive = false;
        } else {
            listener.onFailure();
            sessionActive = false;
        }
    }

    private void doConnect(int securityMode, String host, int port, String username, String password, String path, FtpTaskListener listener) {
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
            if (FTPReply.a(ftpClient.N())) {
                // Marks that the server accepted the connection, so a false from Q0 later becomes
                // onLoginFailed rather than onFailure.
                serverReady = true;
                if (ftpClient.Q0(username, password)) {
                    ftpClient.Z0(2);
                    ftpClient.y0();
                    if (ftpClient instanceof FTPSClient) {
                        ((FTPSClient) ftpClient).e1(0);
                    }
                    // Set before the optional v0, so an IOException while changing to path still
                    // reports onLoginSuccess.
                    connected = true;
                    if (!TextUtils.isEmpty(path))
                        ftpClient.v0(path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block posts one outcome for every attempt, including one ended by an
            // IOException.
            if (listener != null)
                handler.post(() -> notifyState(listener));
        }
    }

    @Override
    public void connect2() {
        // Starts doAbort on a new thread.
        new Thread(this::doAbort).start();
    }

    @Override
    public void listDirectory(String dir, FtpTaskListener listener) {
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
    public void changeDirectory(String dir, FtpTaskListener listener) {
        new Thread(() -> doMakeDirectory(dir, listener)).start();
    }

    @Override
    public void renameFile(String source, String target, FtpTaskListener listener) {
        // Runs doUploadFile: the uploaded local file is target + "/" + source, and the remote path
        // ends in source.
        new Thread(() -> doUploadFile(source, target, listener)).start();
    }

    @Override
    public void deleteFile(String name, boolean isDirectory, FtpTaskListener listener) {
        new Thread(() -> doDelete(name, isDirectory, listener)).start();
    }

    @Override
    public void disconnect() {
        // Disconnection is asynchronous, so isConnected can stay true briefly after this returns.
        new Thread(this::doDisconnect).start();
    }

    @Override
    public void retrieveFile(FTPFile item, String path, FtpTaskListener listener) {
        new Thread(() -> doDownloadFile(item, path, listener)).start();
    }

    @Override
    public void login(FtpTaskListener listener) {
        // Runs doRefreshList, which relists the current directory.
        new Thread(() -> doRefreshList(listener)).start();
    }

    @Override
    public String getProtocolName() {
        // Returns remotePath, last set by listFiles or doChangeDirectory.
        return remotePath;
    }

    @Override
    public boolean isConnected() {
        // True only if a client exists, its o() check passes and notifyState has marked the
        // session active.
        return ftpClient != null && ftpClient.o() && sessionActive;
    }

    @Override
    public void logout(FtpTaskListener listener) {
        // Reconnects through configure using the stored fields. timeout is passed in the
        // securityMode position, so its value selects the client type in doConnect.
        configure(host, port, username, password, listener, timeout, remotePath);
    }

    @Override
    public void downloadFile(String source, String target, FtpTaskListener listener) {
        // Runs doRename with source and target unchanged.
        new Thread(() -> doRename(source, target, listener)).start();
    }

    @Override
    public void uploadFile(File file, FtpTaskListener listener) {
        new Thread(() -> doUploadLocalFile(file, listener)).start();
    }

    public boolean handleException(Exception ex, FtpTaskListener lis) {
        // Socket and SSL errors report onConnectionError, and a closed control connection reports
        // onConnectionClosed, both after starting a disconnect. Any other exception returns false
        // so the caller posts its own outcome.
        if (ex instanceof SocketException || ex instanceof SSLException) {
            disconnect();
            handler.post(() -> {
                if (lis != null)
                    lis.onConnectionError();
            });
            return true;
        } else if (ex instanceof FTPConnectionClosedException) {
            disconnect();
            handler.post(() -> {
                if (lis != null)
                    lis.onConnectionClosed();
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
        FTPFile[] files = ftpClient.O0();
        ArrayList<FTPFile> list = new ArrayList<>(Arrays.asList(files));
        if (list.size() > 0 && ".".equalsIgnoreCase(list.get(0).a())) {
            list.remove(0);
        }
        if ("/".equalsIgnoreCase(remotePath)) {
            if (list.size() > 0 && "..".equalsIgnoreCase(list.get(0).a())) {
                list.remove(0);
            }
        } else {
            if (list.size() == 0 || !"..".equalsIgnoreCase(list.get(0).a())) {
                FTPFile dir = new FTPFile();
                dir.k("..");
                // The inserted entry gets only a name and p(1); its other fields keep the FTPFile
                // defaults.
                dir.p(1);
                list.add(0, dir);
            }
        }
        return list;
    }

    public String queryWorkingDirectory() throws IOException {
        // Returns "" when not connected, so a joined path then becomes "/name".
        if (isConnected())
            return ftpClient.T0();
        else
            return "";
    }
}
