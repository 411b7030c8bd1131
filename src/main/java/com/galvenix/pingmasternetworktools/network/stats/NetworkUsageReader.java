/*
 * Reads received and sent byte counts from the platform NetworkStatsManager, for one app (by uid)
 * or for the whole device, over a time window. The network type follows the app's "display for"
 * setting: 0 counts mobile data, 1 Wi-Fi, and any other value both added together. Mobile counts
 * need the subscriber id before Android 10, which is read only with phone-state permission.
 * fillTrafficInfo works out the window from the app's usage filter and stores the app's totals,
 * raw and formatted, in an AppTrafficInfo.
 */
package com.galvenix.pingmasternetworktools.network.stats;

import android.annotation.SuppressLint;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import com.galvenix.pingmasternetworktools.models.AppTrafficInfo;
import com.galvenix.pingmasternetworktools.models.NetworkUsage;
import com.galvenix.pingmasternetworktools.pmapputils.TelephonyInfo;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.Calendar;

public class NetworkUsageReader {
    private final NetworkStatsManager networkStatsManager;

    public NetworkUsageReader(NetworkStatsManager networkStatsManager) {
        this.networkStatsManager = networkStatsManager;
    }

    /**
     * Bytes the app with this uid received and sent between the two times, in milliseconds since
     * the epoch.
     */
    public NetworkUsage getAppUsage(Context context, int uid, long startTimeMillis, long endTimeMillis, int networkType) {
        NetworkUsage usage = new NetworkUsage();
        for (int type : connectivityTypes(networkType)) {
            try (NetworkStats stats = networkStatsManager.queryDetailsForUid(type, getSubscriberId(context, type), startTimeMillis, endTimeMillis, uid)) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                while (stats.hasNextBucket()) {
                    stats.getNextBucket(bucket);
                    usage.rx += bucket.getRxBytes();
                    usage.tx += bucket.getTxBytes();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return usage;
    }

    /**
     * Bytes the whole device received and sent between the two times.
     */
    public NetworkUsage getTotalUsage(Context context, long startTimeMillis, long endTimeMillis, int networkType) {
        NetworkUsage usage = new NetworkUsage();
        for (int type : connectivityTypes(networkType)) {
            try {
                NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(type, getSubscriberId(context, type), startTimeMillis, endTimeMillis);
                if (bucket != null) {
                    usage.rx += bucket.getRxBytes();
                    usage.tx += bucket.getTxBytes();
                }
            } catch (RemoteException | SecurityException e) {
                e.printStackTrace();
            }
        }
        return usage;
    }

    /**
     * timeframe is the usage filter: 0 today, 1 since yesterday, 2 the last 5 days, 3 the last 8
     * days, 4 the last 30 days, each from midnight and up to the end of today; any other value
     * has no start limit.
     */
    public void fillTrafficInfo(Context context, int uid, AppTrafficInfo appTrafficInfo, int timeframe, int statsType) {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        long startTimeMillis = 0;
        int[] daysBack = {0, 1, 5, 8, 30};
        if (timeframe >= 0 && timeframe < daysBack.length) {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, -daysBack[timeframe]);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            startTimeMillis = start.getTimeInMillis();
        }
        NetworkUsage usage = getAppUsage(context, uid, startTimeMillis, end.getTimeInMillis(), statsType);
        appTrafficInfo.setRx(usage.rx);
        appTrafficInfo.setTx(usage.tx);
        appTrafficInfo.setRxFormatted(AndroidUtils.formatDataSize(usage.rx));
        appTrafficInfo.setTxFormatted(AndroidUtils.formatDataSize(usage.tx));
        appTrafficInfo.setTotalTransfer(usage.getTotalData());
        appTrafficInfo.setTotalTransferFormatted(AndroidUtils.formatDataSize(appTrafficInfo.getTotalTransfer()));
    }

    private static int[] connectivityTypes(int networkType) {
        switch (networkType) {
            case 0:
                return new int[]{ConnectivityManager.TYPE_MOBILE};
            case 1:
                return new int[]{ConnectivityManager.TYPE_WIFI};
            default:
                return new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        }
    }

    /**
     * Mobile statistics before Android 10 are kept per subscriber; from Android 10 on, and for
     * Wi-Fi, null selects all of them.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getSubscriberId(Context context, int type) {
        if (type != ConnectivityManager.TYPE_MOBILE || AndroidUtils.isAndroid10OrLater() || !AndroidUtils.hasPhoneStatePermission(context)) {
            return null;
        }
        try {
            return TelephonyInfo.getTelephonyManager(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
