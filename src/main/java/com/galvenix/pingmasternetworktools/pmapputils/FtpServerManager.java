/*
 * Starts and stops an embedded Apache FtpServer that serves part of external storage to a single
 * user built from an FTPServerInfo. Callers either go through the foreground service, using
 * startService and stopService, or call startServer and stopServer directly. One shared instance
 * holds the running server and a copy of its configuration. stopServer discards that instance, so
 * the next getInstance call returns a new one.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.services.FTPServerService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletContext;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.SaltedPasswordEncryptor;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FtpServerManager {
    /**
     * Created lazily by getInstance and set back to null by stopServer.
     */
    private static FtpServerManager instance;
    private FTPServerInfo serverInfo;
    private FtpServer server;

    private FtpServerManager() {
    }

    public static FtpServerManager getInstance() {
        if (instance == null) {
            instance = new FtpServerManager();
        }
        return instance;
    }

    private String getStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * replaceAll treats the storage path as a regular expression and removes every match. For
     * example, with storage path S, the value S + "/Music" becomes "/Music".
     */
    private String stripStoragePath(String string) {
        String storagePath = getStoragePath();
        return string.replaceAll(storagePath, "");
    }

    public abstract static class FtpServerCallback {
        public abstract void onStarted();

        public void onEvent() {

        }

        public abstract void onFailure();
    }

    public FTPServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * True only when FTPServerService appears among running services and this instance also holds
     * a server that is not stopped.
     */
    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String serviceName = FTPServerService.class.getName();
        for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return isServerRunning();
            }
        }
        return false;
    }

    public boolean isServerRunning() {
        return server != null && !server.isStopped();
    }

    /**
     * Passes the configuration to the service under "ftp_server_info" and starts it as a
     * foreground service.
     */
    public void startService(Context context, FTPServerInfo config) {
        Intent serviceIntent = new Intent(context, FTPServerService.class);
        serviceIntent.putExtra("ftp_server_info", config);
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * Builds the listener, user store and Ftplet, then creates and starts the server. onStarted or
     * onFailure reports the outcome.
     */
    public void startServer(Context context, FTPServerInfo config, FtpServerCallback callback) {
        serverInfo = new FTPServerInfo(config);
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        listenerFactory.setPort(config.getFtpServerPortAsInt());
        serverFactory.addListener("default", listenerFactory.createListener());

        // The user store is a properties file in app-private storage. It is created empty if it is
        // missing, and a creation failure is only printed.
        File file = new File(context.getFilesDir().getPath() + "/users.properties");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        userManagerFactory.setFile(file);
        // SaltedPasswordEncryptor stores a salted hash of the password in the properties file, not
        // the plain text.
        userManagerFactory.setPasswordEncryptor(new SaltedPasswordEncryptor());

        UserManager userManager = userManagerFactory.createUserManager();

        BaseUser baseUser = new BaseUser();
        baseUser.setName(config.getFtpServerUsername());
        baseUser.setPassword(config.getFtpServerPassword());
        // The home directory is always rebuilt under external storage. For example, with storage
        // path S, the value S + "/Music" gives S + "//Music" and "Music" gives S + "/Music".
        baseUser.setHomeDirectory(getStoragePath() + "/" + stripStoragePath(config.getFtpServerDir()));

        List<Authority> authorities = new ArrayList<>();
        // WritePermission is the only authority granted, so the user can upload as well as read.
        authorities.add(new WritePermission());

        baseUser.setAuthorities(authorities);
        try {
            userManager.save(baseUser);
        } catch (FtpException e) {
            e.printStackTrace();
            // Without a callback, a failed save is only printed and startup carries on.
            if (callback != null) {
                callback.onFailure();
                return;
            }
        }

        serverFactory.setUserManager(userManager);

        Map<String, Ftplet> ftplets = new HashMap<>();
        // Every hook returns DEFAULT, so sessions and commands go through unchanged.
        Ftplet miaFtplet = new Ftplet() {
            @Override
            public void init(FtpletContext ftpletContext) {

            }

            @Override
            public void destroy() {

            }

            @Override
            public FtpletResult beforeCommand(FtpSession ftpSession, FtpRequest ftpRequest) {
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult afterCommand(FtpSession ftpSession, FtpRequest ftpRequest, FtpReply ftpReply) {
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult onConnect(FtpSession ftpSession) {
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult onDisconnect(FtpSession ftpSession) {
                return FtpletResult.DEFAULT;
            }
        };
        ftplets.put("miaFtplet", miaFtplet);
        serverFactory.setFtplets(ftplets);

        try {
            server = serverFactory.createServer();
            server.start();
            if (callback != null) callback.onStarted();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * Does not stop the service directly. It sends the stop action as a local broadcast through
     * LocalBroadcastManager.
     */
    public void stopService(Context context) {
        Intent serviceIntent = new Intent(context, FTPServerService.class);
        serviceIntent.setAction("com.galvenix.pingmasternetworktools.pro.ACTION_FTP_SERVER_STOP");
        LocalBroadcastManager.getInstance(context).sendBroadcast(serviceIntent);
    }

    /**
     * Does nothing unless a server is running. Otherwise it clears the server, its config and the
     * singleton, even if stop throws.
     */
    public void stopServer() {
        if (isServerRunning()) {
            try {
                server.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                server = null;
                serverInfo = null;
                instance = null;
            }
        }
    }
}
