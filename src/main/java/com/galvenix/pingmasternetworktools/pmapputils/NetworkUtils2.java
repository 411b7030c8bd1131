/*
 * Connectivity state of the device, read from the active network of the ConnectivityManager:
 * whether it runs over Wi-Fi or mobile data, its type as the ConnectivityManager constant and
 * name, and for mobile data the radio generation (2G to 5G). checkInternetAsync tests on a
 * background thread whether the link really reaches the internet and reports through a Handler.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtils2 {

    /**
     * Reachability probe target of checkInternetAsync: Google's public DNS server, TCP port 53
     * (the setting pm.internet.check.host points it elsewhere).
     */
    private static final String PROBE_HOST = System.getProperty("pm.internet.check.host", "8.8.8.8");
    private static final int PROBE_PORT = 53;
    private static final int PROBE_TIMEOUT_MS = 3000;

    private NetworkUtils2() {
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    /**
     * The ConnectivityManager type of the active network, such as TYPE_WIFI (1) or TYPE_MOBILE
     * (0); -1 when there is no active network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null ? info.getType() : -1;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The platform name of the active network type, such as "WIFI" or "MOBILE".
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null ? info.getTypeName() : "Unavailable";
    }

    /**
     * The generation of the mobile radio technology of the active network ("2G", "3G", "4G" or
     * "5G"), from its subtype; "Unknown" for a subtype outside these groups.
     */
    public static String getNetworkGeneration(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "Unavailable";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "Unknown";
        }
    }

    /**
     * Opens a TCP connection to the probe host on a new thread and sends the handler an empty
     * message whose what is 1 when it succeeded and 0 when it did not.
     */
    public static void checkInternetAsync(final Handler handler) {
        new Thread(() -> {
            boolean reachable;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(PROBE_HOST, PROBE_PORT), PROBE_TIMEOUT_MS);
                reachable = true;
            } catch (IOException e) {
                reachable = false;
            }
            handler.sendEmptyMessage(reachable ? 1 : 0);
        }).start();
    }
}
