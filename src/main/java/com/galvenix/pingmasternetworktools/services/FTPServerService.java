/*
 * Hosts an FTP server as a foreground service. A start intent carrying "ftp_server_info" puts the
 * service in the foreground with a notification showing the address and credentials, then a worker
 * thread asks the FtpServerManager singleton to start the server. The manager's callback reports
 * start or failure through local broadcasts. Every stop path (a local stop broadcast, a start
 * intent without the extra, a failure, or destruction) goes through stopServer, which shuts the
 * manager down, leaves the foreground and broadcasts ACTION_FTP_SERVER_STOPPED.
 */
package com.galvenix.pingmasternetworktools.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvenix.pingmasternetworktools.activities.DnsChangerActivity;
import com.galvenix.pingmasternetworktools.activities.FTPServerActivity;
import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.pmapputils.FtpServerManager;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.receivers.StopDNSOrFTPServiceReceiver;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

public class FTPServerService extends Service implements Runnable {
    public static final String ACTION_STOP_FTP_SERVER = "com.galvenix.pingmasternetworktools.pro.ACTION_FTP_SERVER_STOP";

    public static final String ACTION_FTP_SERVER_STARTED = "com.galvenix.pingmasternetworktools.pro.ACTION_FTP_SERVER_STARTED";
    public static final String ACTION_FTP_SERVER_STOPPED = "com.galvenix.pingmasternetworktools.pro.ACTION_FTP_SERVER_STOPPED";
    public static final String ACTION_FTP_SERVER_ERROR = "com.galvenix.pingmasternetworktools.pro.ACTION_FTP_SERVER_ERROR";

    private final static String FTP_SERVER_NOTIFICATION_CHANNEL_ID = "ping_master_ftp_server";
    private final static String FTP_SERVER_NOTIFICATION_CHANNEL_NAME = "Ping Master FTP Server";
    private final static String NOTIFICATION_DESCRIPTION = "Ping Master FTP Server";

    /**
     * Replaced on every start command and read by buildConnectionInfo and the worker. It is null
     * only when the intent had no extra, and in that case stopServer runs instead of startServer.
     */
    private FTPServerInfo serverInfo;
    private Thread serverThread;

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers stopReceiver for the local ACTION_STOP_FTP_SERVER broadcast. It is unregistered in
     * stopServer.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filters = new IntentFilter();
        filters.addAction(ACTION_STOP_FTP_SERVER);
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, filters);
    }

    /**
     * Calling stopServer here shuts the manager down and sends the stopped broadcast even when the
     * system destroys the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopServer();
    }

    /**
     * An intent with server info starts the server and one without stops it.
     * START_REDELIVER_INTENT makes the system deliver the last intent, extra included, again after
     * a process kill.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serverInfo = intent.getParcelableExtra("ftp_server_info");
        if (serverInfo != null) {
            startServer();
        } else {
            stopServer();
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Interrupts the worker and tells the manager to stop before leaving the foreground and
     * stopping the service. It then unregisters the receiver and broadcasts
     * ACTION_FTP_SERVER_STOPPED. It is reached from onStartCommand, onDestroy, the failure
     * callback and the stop receiver.
     */
    private void stopServer() {
        if (serverThread != null) {
            serverThread.interrupt();
        }

        FtpServerManager.getInstance().stopServer();

        stopForeground(true);
        stopSelf();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);

        Intent intent = new Intent();
        intent.setAction(ACTION_FTP_SERVER_STOPPED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private String buildConnectionInfo() {
        StringBuilder sb = new StringBuilder();
        if (WifiUtils.isHotspotEnabled(this)) {
            sb.append(String.format("ftp://%s:%s",  "192.168.43.1", serverInfo.getFtpServerPortAsInt()));
        } else {
            sb.append(String.format("ftp://%s:%s",  DnsLookup.getLocalIpAddress(this), serverInfo.getFtpServerPortAsInt()));
        }
        sb.append("\n");
        sb.append(String.format("%s: %s",  getString(R.string.username), serverInfo.getFtpServerUsername()));
        sb.append("\n");
        sb.append(String.format("%s: %s",  getString(R.string.password), serverInfo.getFtpServerPassword()));

        return sb.toString();
    }

    /**
     * Tapping the notification opens FTPServerActivity. The stop action sends
     * ACTION_STOP_FTP_SERVER to StopDNSOrFTPServiceReceiver with request code 124.
     */
    private Notification buildNotification() {
        Intent launchIntent = new Intent(this, FTPServerActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DnsChangerActivity.class);
        stackBuilder.addNextIntent(launchIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_IMMUTABLE);

        // From Oreo on, the channel must exist before a notification is posted to
        // FTP_SERVER_NOTIFICATION_CHANNEL_ID.
        if (AndroidUtils.isOreoOrLater()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(FTP_SERVER_NOTIFICATION_CHANNEL_ID,
                    FTP_SERVER_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);

            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setDescription(NOTIFICATION_DESCRIPTION);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FTP_SERVER_NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_status_bar_icon);
        builder.setLargeIcon(AndroidUtils.getTintedIconBitmap(this, R.drawable.ic_menu_ftp_server));
        builder.setColor(ResourcesCompat.getColor(getResources(), R.color.icon_theme_color, getTheme()));
        builder.setContentTitle(getString(R.string.ftp_running));
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(buildConnectionInfo());
        builder.setStyle(bigTextStyle);

        if (AndroidUtils.isOreoOrLater()) {
            builder.setBadgeIconType(1);
        }

        builder.setPriority(-2);
        builder.setColorized(false);

        Intent disconnectIntent = new Intent(this, StopDNSOrFTPServiceReceiver.class);
        disconnectIntent.setAction(ACTION_STOP_FTP_SERVER);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 124, disconnectIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(R.drawable.ic_disconnect, getString(R.string.stop), stopPendingIntent);

        return builder.build();
    }

    /**
     * Uses foreground id 2, which differs from the DNS service's 1, so each service posts under
     * its own id. The notification is built from serverInfo before the server starts, so it shows
     * the configured values whether or not the start succeeds.
     */
    private void startServer() {
        startForeground(2, buildNotification());

        serverThread = new Thread(this);
        serverThread.start();
    }

    /**
     * Starts the server through the manager on this worker thread. The callback sends
     * ACTION_FTP_SERVER_STARTED on success. On failure it sends ACTION_FTP_SERVER_ERROR and then
     * stops the whole service.
     */
    @Override
    public void run() {
        FtpServerManager.getInstance().startServer(this, serverInfo, new FtpServerManager.FtpServerCallback() {
            @Override
            public void onStarted() {
                Intent intent = new Intent();
                intent.setAction(ACTION_FTP_SERVER_STARTED);
                LocalBroadcastManager.getInstance(FTPServerService.this).sendBroadcast(intent);
            }

            @Override
            public void onFailure() {
                Intent intent = new Intent();
                intent.setAction(ACTION_FTP_SERVER_ERROR);
                LocalBroadcastManager.getInstance(FTPServerService.this).sendBroadcast(intent);

                stopServer();
            }
        });
    }

    /**
     * Receives the local stop broadcast and runs the same teardown as every other stop path.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopServer();
        }
    };
}
