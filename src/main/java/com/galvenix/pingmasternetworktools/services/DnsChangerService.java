/*
 * Runs a DNS override through a VPN as a foreground service. On a normal start it reads the
 * selected DNS server from settings, posts a persistent notification and starts a worker thread.
 * The worker establishes the VPN interface and then blocks until told to stop. Stopping is
 * cooperative: a local stop broadcast, a restart intent or destruction clears the shared active
 * and vpnRunning flags, the worker's wait loop exits, and its finally block closes the interface
 * and stops the service. On destroy the service either asks the helper to start again (restart) or
 * broadcasts that it stopped.
 */
package com.galvenix.pingmasternetworktools.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvenix.pingmasternetworktools.activities.DnsChangerActivity;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pmapputils.DnsChangerHelper;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.receivers.StopDNSOrFTPServiceReceiver;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.io.IOException;
import java.util.Set;

public class DnsChangerService extends VpnService implements Runnable {

    public static final String ACTION_STOP_DNS_CHANGER = "com.galvenix.pingmasternetworktools.pro.ACTION_DNS_CHANGER_STOP";
    public static final String ACTION_RESTART_DNS_CHANGER = "com.galvenix.pingmasternetworktools.pro.ACTION_DNS_CHANGER_RESTART";

    public static final String ACTION_DNS_CHANGER_STOPPED = "com.galvenix.pingmasternetworktools.pro.ACTION_DNS_CHANGER_STOPPED";

    private final static String DNS_NOTIFICATION_CHANNEL_ID = "ping_master_dns_changer";
    private final static String DNS_NOTIFICATION_CHANNEL_NAME = "Ping Master DNS Changer";
    private final static String NOTIFICATION_DESCRIPTION = "Ping Master DNS Changer";

    /**
     * Runs run(). stopVpn interrupts it so that a sleep inside awaitStop ends at once.
     */
    private Thread workerThread;
    /**
     * Set by the worker from Builder.establish(). It stays null when no builder is produced, and
     * closing it tears down the VPN.
     */
    private ParcelFileDescriptor vpnInterface;
    private DnsChangerHelper vpnManager;
    private DnsServer selectedServer;

    /**
     * Both flags start true and only requestStop clears them: vpnRunning gates the subnet loop in
     * run and active holds awaitStop. Nothing sets them back to true, so once stopped this
     * instance never runs the VPN loop again.
     */
    private volatile boolean vpnRunning = true;
    private volatile boolean active = true;
    /**
     * Taken from the most recent start intent and read in finishService to choose between starting
     * again and announcing the stop.
     */
    private boolean isRestart = false;

    /**
     * Closes the interface, then always interrupts the worker, marks it not running, drops the
     * notification and stops the service in finally, so teardown happens even when close throws.
     * It is called from run's finally block, so it runs on the worker thread.
     */
    private void stopVpn() {
        try {
            try {
                if (vpnInterface != null) {
                    vpnInterface.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (workerThread != null) {
                workerThread.interrupt();
            }
            vpnRunning = false;

            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Builds the notification's expanded text: the server name, then each non-empty address on its
     * own line, with IPv6 addresses only when the IPv6 setting is on. A server with a name, two
     * IPv4 addresses and IPv6 disabled gives three lines. With no server selected the text is
     * empty.
     */
    private String buildDnsSummary() {
        if (selectedServer == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append(selectedServer.getServerName());
        if (!TextUtils.isEmpty(selectedServer.getDns1IPv4())) {
            sb.append("\n");
            sb.append(selectedServer.getDns1IPv4());
        }
        if (!TextUtils.isEmpty(selectedServer.getDns2IPv4())) {
            sb.append("\n");
            sb.append(selectedServer.getDns2IPv4());
        }

        if (AppSettings.getInstance(this).isDnsChangerIpv6Enable()) {
            if (!TextUtils.isEmpty(selectedServer.getDns1IPv6())) {
                sb.append("\n");
                sb.append(selectedServer.getDns1IPv6());
            }
            if (!TextUtils.isEmpty(selectedServer.getDns2IPv6())) {
                sb.append("\n");
                sb.append(selectedServer.getDns2IPv6());
            }
        }

        return sb.toString();
    }

    /**
     * Tapping the notification opens DnsChangerActivity above its parent stack. The disconnect
     * action sends ACTION_STOP_DNS_CHANGER to StopDNSOrFTPServiceReceiver.
     */
    private Notification buildNotification() {
        Intent launchIntent = new Intent(this, DnsChangerActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DnsChangerActivity.class);
        stackBuilder.addNextIntent(launchIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_IMMUTABLE);

        // From Oreo on, a notification posted to a channel id needs that channel to exist, so it
        // is created before the builder uses DNS_NOTIFICATION_CHANNEL_ID.
        if (AndroidUtils.isOreoOrLater()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(DNS_NOTIFICATION_CHANNEL_ID,
                    DNS_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);

            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setDescription(NOTIFICATION_DESCRIPTION);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DNS_NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_status_bar_icon);
        builder.setLargeIcon(AndroidUtils.getTintedIconBitmap(this, R.drawable.ic_menu_dns_changer));
        builder.setColor(ResourcesCompat.getColor(getResources(), R.color.icon_theme_color, getTheme()));
        builder.setContentTitle(getString(R.string.dns_running));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(buildDnsSummary());
        builder.setStyle(bigTextStyle);

        if (AndroidUtils.isOreoOrLater()) {
            builder.setBadgeIconType(1);
        }

        builder.setPriority(-2);
        builder.setColorized(false);

        Intent disconnectIntent = new Intent(this, StopDNSOrFTPServiceReceiver.class);
        disconnectIntent.setAction(ACTION_STOP_DNS_CHANGER);
        // Request code 123 keeps this PendingIntent apart from the FTP service's stop intent,
        // which uses 124.
        PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(this, 123, disconnectIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(R.drawable.ic_disconnect, getString(R.string.disconnect), disconnectPendingIntent);

        return builder.build();
    }

    /**
     * Runs from onDestroy after the flags are cleared. On a restart the receiver is unregistered,
     * no stop broadcast is sent and the helper starts the service again. Otherwise listeners are
     * told the DNS changer stopped.
     */
    private void finishService() {
        if (isRestart) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
            //Restart DNS Again
            vpnManager.startService();
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);

            Intent intent = new Intent();
            intent.setAction(ACTION_DNS_CHANGER_STOPPED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * The helper is created here, before any start command, because startVpn and run both use it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        vpnManager = new DnsChangerHelper(this);
        IntentFilter filters = new IntentFilter();
        filters.addAction(ACTION_STOP_DNS_CHANGER);
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, filters);
    }

    /**
     * Clears the flags first so that a worker still waiting in awaitStop exits and tears the VPN
     * down, then decides between restarting and announcing the stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestStop();
        finishService();
    }

    /**
     * A restart action only stops the current VPN; the new start happens in finishService once
     * this instance is destroyed. Any other action starts the VPN. START_REDELIVER_INTENT makes
     * the system deliver the last intent again if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRestart = ACTION_RESTART_DNS_CHANGER.equalsIgnoreCase(intent.getAction());
        if (isRestart) {
            requestStop();
        } else {
            startVpn();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * The service stops itself without going foreground when no server is selected, the name is
     * blank or isEmptyDns reports no addresses. Otherwise the helper gets the server before the
     * worker asks it for prefix lengths.
     */
    private void startVpn() {
        selectedServer = AppSettings.getInstance(this).getSelectedDnsServer();
        if (selectedServer == null
                || TextUtils.isEmpty(selectedServer.getServerName())
                || selectedServer.isEmptyDns()) {
            stopSelf();
        } else {
            vpnManager.setDnsServer(selectedServer);
            startForeground(1, buildNotification());

            workerThread = new Thread(this);
            workerThread.start();
        }
    }

    /**
     * Tries each key of the helper's prefix-length map in turn. An exception while still running
     * moves on to the next key, while a null builder, a null interface or a stop request ends the
     * loop. Once an interface is established, the worker blocks in awaitStop. However the loop
     * ends, the finally block calls stopVpn.
     */
    @Override
    public void run() {
        try {
            Set<String> iPv6Subnets = vpnManager.getPrefixLengths().keySet();
            for (String iPv6Subnet : iPv6Subnets) {
                if (vpnRunning) {
                    try {
                        Builder builder = new Builder();
                        builder = vpnManager.applyDnsServers(builder, iPv6Subnet);
                        if (builder != null) {
                            vpnInterface = builder.establish();
                        }

                        // If the first builder is null, vpnInterface is still null here and no
                        // further keys are tried.
                        if (vpnInterface == null) {
                            break;
                        }
                        // When this returns, both flags are false, so the next iteration takes the
                        // else branch and leaves the loop.
                        awaitStop();
                    } catch (Exception e) {
                        if (!vpnRunning) {
                            break;
                        }
                        //Continue Next
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestStop();
        } finally {
            stopVpn();
        }
    }

    /**
     * Only clears the flags and closes nothing itself. The worker notices within one 200 ms poll
     * and runs the teardown.
     */
    private void requestStop() {
        active = false;
        vpnRunning = false;
    }

    /**
     * Polls active every 200 ms and throws InterruptedException if the thread is interrupted while
     * sleeping.
     */
    public void awaitStop() throws InterruptedException {
        while (active) {
            Thread.sleep(200);
        }
    }

    /**
     * Registered in onCreate for the local ACTION_STOP_DNS_CHANGER broadcast.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestStop();
        }
    };

}
