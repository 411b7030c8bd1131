/*
 * Builds display strings for the device model and its user-set name, and finds a MAC address. The
 * MAC lookup tries the Wi-Fi connection info first, then the wlan0 network interface, and falls
 * back to the fixed string "02:00:00:00:00:00". Name and model strings avoid repeating the
 * manufacturer when the model already starts with it.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceIdentity {

    /**
     * For example, manufacturer "Google" and model "Pixel 7" give the capitalised manufacturer
     * plus " Pixel 7". A model that already starts with the manufacturer, compared
     * case-insensitively, is only capitalised.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return AndroidUtils.capitalize(model);
        } else {
            return AndroidUtils.capitalize(manufacturer) + " " + model;
        }
    }

    public static String getUserDeviceName(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // The user-set name comes from the global DEVICE_NAME setting. When
        // ValidationUtils.isPlaceholderValue rejects it, Build.MODEL is used instead, and the same
        // prefix rule as getDeviceModel then applies.
        String deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (ValidationUtils.isPlaceholderValue(deviceName)) {
            deviceName = Build.MODEL;
        }
        if (deviceName.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return AndroidUtils.capitalize(deviceName);
        } else {
            return AndroidUtils.capitalize(manufacturer) + " " + deviceName;
        }
    }

    /**
     * When the Wi-Fi result fails ValidationUtils.isValidMac, including when it is the fixed
     * fallback, the wlan0 interface is read instead.
     */
    public static String getMacAddress(Context context) {
        String macAddress = getWifiMacAddress(context);
        if (ValidationUtils.isValidMac(macAddress)) {
            return macAddress;
        }
        return getInterfaceMacAddress();
    }

    private static String getInterfaceMacAddress() {
        try {
            // Only the first interface named wlan0, compared case-insensitively, is used. If there
            // is none, or any exception occurs, the fixed fallback is returned.
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                NetworkInterface netInterface = interfaces.nextElement();

                if (netInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = netInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "02:00:00:00:00:00";
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // For a Byte, the %02X format adds 256 to negative values, so 0xFF prints
                        // as "FF". For example, bytes 0A and 1B build "0A:1B:" before the trailing
                        // colon is trimmed.
                        mac.append(String.format("%02X:", b));
                    }

                    // The guard stops deleteCharAt(-1) when the hardware address is an empty
                    // array, in which case an empty string is returned.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    @SuppressLint("HardwareIds")
    private static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = WifiUtils.getWifiManager(context);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The value stays empty when there is no connection info, and then becomes the fixed
        // fallback through the checks below.
        String mac = "";
        if (wifiInfo != null) {
            mac = wifiInfo.getMacAddress();
        }

        if (ValidationUtils.isPlaceholderValue(mac) || !ValidationUtils.isValidMac(mac)) {
            return "02:00:00:00:00:00";
        }

        return mac;
    }
}
