/*
 * Wi-Fi state for the tools: the WifiManager and its connection and DHCP info, the SSID and RSSI
 * of the current connection as text, signal levels, channel numbers of frequencies, whether Wi-Fi
 * or the hotspot is on, and the IPv4 broadcast address of the Wi-Fi interface (used as the default
 * Wake-on-LAN target).
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.DHCPInfoWifi;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;

public class WifiUtils {

    private WifiUtils() {
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Asks the WifiManager's isWifiApEnabled, which is not part of the public SDK and is reached
     * by reflection; false when it cannot be called.
     */
    public static boolean isHotspotEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return false;
        }
        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The info of the current Wi-Fi connection, or null without a WifiManager.
     */
    public static WifiInfo getConnectionInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * The SSID without its surrounding quotes; "" when there is no connection or the platform
     * hides the name ("<unknown ssid>", e.g. without location permission).
     */
    public static String getSsid(Context context) {
        WifiInfo wifiInfo = getConnectionInfo(context);
        if (wifiInfo == null || wifiInfo.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The RSSI of the current connection in dBm as text; "" without connection info.
     */
    public static String getWifiRssi(Context context) {
        WifiInfo wifiInfo = getConnectionInfo(context);
        return wifiInfo != null ? String.valueOf(wifiInfo.getRssi()) : "";
    }

    /**
     * Maps an RSSI in dBm to a level from 0 to numLevels - 1.
     */
    public static int getSignalLevel(int rssi, int numLevels) {
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    /**
     * The level, 0 to 4, of the current connection's RSSI; 0 without connection info.
     */
    public static int getSignalStrengthLevel(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        if (wifiInfo == null) {
            return 0;
        }
        return getSignalLevel(wifiInfo.getRssi(), 5);
    }

    /**
     * The DHCP lease of the Wi-Fi connection, or null when the WifiManager has none.
     */
    public static DHCPInfoWifi getDhcpInfoWifi(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        DhcpInfo dhcpInfo = wifiManager != null ? wifiManager.getDhcpInfo() : null;
        return dhcpInfo != null ? new DHCPInfoWifi(dhcpInfo) : null;
    }

    /**
     * The DHCP server of the Wi-Fi lease when Wi-Fi is connected; otherwise the dhcp.<iface>.server
     * property of the given interface; "Unavailable" when neither is known.
     */
    public static String getDhcpServerAddress(Context context, String interfaceName) {
        if (NetworkUtils2.isWifiConnected(context)) {
            WifiManager wifiManager = getWifiManager(context);
            DhcpInfo dhcpInfo = wifiManager != null ? wifiManager.getDhcpInfo() : null;
            if (dhcpInfo != null && dhcpInfo.serverAddress != 0) {
                return new DHCPInfoWifi(dhcpInfo).getServerAddress();
            }
        }
        if (!TextUtils.isEmpty(interfaceName)) {
            String server = ShellNetworkUtils.getSystemProperty("dhcp." + interfaceName + ".server");
            if (ValidationUtils.isValidIpv4Address(server)) {
                return server;
            }
        }
        return "Unavailable";
    }

    /**
     * The channel number of a frequency in MHz for the 2.4, 4.9/5 and 6 GHz bands; -1 for any
     * other frequency. For example 2437 gives 6, 2484 gives 14, 5180 gives 36 and 5955 gives 1.
     */
    public static int getChannelNumber(int freq) {
        if (freq == 2484) {
            return 14;
        } else if (freq >= 2412 && freq <= 2472) {
            return (freq - 2407) / 5;
        } else if (freq >= 4910 && freq <= 4980) {
            return (freq - 4000) / 5;
        } else if (freq >= 5000 && freq <= 5900) {
            return (freq - 5000) / 5;
        } else if (freq == 5935) {
            return 2;
        } else if (freq >= 5955 && freq <= 7115) {
            return (freq - 5950) / 5;
        }
        return -1;
    }

    /**
     * getChannelNumber as text; "" when the frequency belongs to no known channel.
     */
    public static String getChannelAsString(int frequency) {
        int channel = getChannelNumber(frequency);
        return channel > 0 ? String.valueOf(channel) : "";
    }

    /**
     * The broadcast address of the IPv4 network on the Wi-Fi interface, or, when that interface
     * has none, of the first other active non-loopback interface; null when there is none.
     */
    public static InetAddress getBroadcastAddress() {
        try {
            String wifiInterface = ShellNetworkUtils.getWifiInterfaceName();
            InetAddress fallback = null;
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                    if (!(address.getAddress() instanceof Inet4Address)) continue;
                    InetAddress broadcast = getBroadcastAddress(address.getAddress(), address.getNetworkPrefixLength());
                    if (wifiInterface.equals(ni.getName())) {
                        return broadcast;
                    }
                    if (fallback == null) {
                        fallback = broadcast;
                    }
                }
            }
            return fallback;
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The address with every host bit set: 192.168.1.37 with prefix 24 gives 192.168.1.255.
     */
    static InetAddress getBroadcastAddress(InetAddress address, int prefixLength) {
        byte[] bytes = address.getAddress();
        int value = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        int hostMask = prefixLength >= 32 ? 0 : (prefixLength <= 0 ? -1 : -1 >>> prefixLength);
        int broadcast = value | hostMask;
        try {
            return InetAddress.getByAddress(new byte[]{(byte) (broadcast >>> 24), (byte) (broadcast >>> 16), (byte) (broadcast >>> 8), (byte) broadcast});
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
