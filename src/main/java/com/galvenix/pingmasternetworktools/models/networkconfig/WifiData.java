/*
 * Holds the state of the Wi-Fi link and formats it for display. Callers set the radio flags and
 * link values through the setters. They must also call init once with the icon and label arrays,
 * because getSSID, getWifiName, getStrengthInText and the icon lookup index into those arrays.
 * Turning Wi-Fi off cascades to setConnected(false), which clears every link string through
 * reset(), so the string getters then return "Unavailable". getAsArrayList adds the unit format to
 * each non-placeholder value and builds the detail rows.
 */
package com.galvenix.pingmasternetworktools.models.networkconfig;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class WifiData {

    /**
     * Returned by the string getters whenever the backing field is null or empty.
     */
    final private String NOT_AVAILABLE = "Unavailable";

    private String
            bssid,
            channel,
            rssi,
            manufacturer,
            wifiName,
            frequency,
            linkSpeed;
    /**
     * initDone is set only by init and lets callers check that the arrays are present.
     */
    private boolean
            isConnected,
            isWifiInNetwork,
            isWifiEnable,
            initDone;
    /**
     * Only 1 to 4 counts as a usable level. With 0, or with 5 and above, the strength text reads
     * "Unavailable" and the connected icon lookups return -1.
     */
    private int wifiSignalStrength;
    /**
     * wifiStatus is read at indices 0 to 3 and wifStrengthData at 1 to 4. init must therefore pass
     * arrays of at least four and five entries.
     */
    private String[] wifiStatus, wifStrengthData;
    private int[] wifiSignalImageIdsInNetwork, wifiSignalImageIdsNoNetwork;

    public WifiData() {
    }

    private String getLinkSpeed() {
        if (TextUtils.isEmpty(linkSpeed)) {
            return NOT_AVAILABLE;
        }

        return linkSpeed;
    }

    /**
     * On Android 8.1 and later, the BSSID row depends on the location permission: without it, a
     * permission hint replaces the value. A placeholder BSSID gets a plain row, and a real one
     * gets an action row with the MAC lookup icon.
     */
    ArrayList<CommonItem> getAsArrayList(Context context) {
        ArrayList<CommonItem> list = new ArrayList<>();

        if (AndroidUtils.isOreoMr1OrLater() && !AndroidUtils.hasLocationPermission(context)) {
            list.add(new CommonItem(context.getString(R.string.bssid), context.getString(R.string.permission_ssid_text)));
        } else {
            if (ValidationUtils.isPlaceholderValue(getBssid())) {
                list.add(new CommonItem(context.getString(R.string.bssid), getBssid()));
            } else {
                CommonItem commonItemBssid = new CommonItem(context.getString(R.string.bssid), getBssid(), CommonItem.OPTION_TYPE_ACTION);
                commonItemBssid.setActionStatusIcon(R.drawable.ic_menu_mac_lookup);
                list.add(commonItemBssid);
            }
        }

        list.add(new CommonItem(context.getString(R.string.vendor), getManufacturer()));

        String frequency = getFrequency();
        String signalStrength = getRssi();
        String linkSpeed = getLinkSpeed();
        String channel = getChannel();

        // Each value gets its unit format only when it is not a placeholder, so "Unavailable" is
        // shown bare rather than with a unit. For example, a frequency of "2412" is passed through
        // the mhz format string.
        frequency = !ValidationUtils.isPlaceholderValue(frequency) ? String.format(context.getString(R.string.mhz), getFrequency()) : frequency;
        signalStrength = !ValidationUtils.isPlaceholderValue(signalStrength) ? String.format(context.getString(R.string.dbm), getRssi()) : signalStrength;
        linkSpeed = !ValidationUtils.isPlaceholderValue(linkSpeed) ? String.format(context.getString(R.string.mbps), getLinkSpeed()) : linkSpeed;
        channel = !ValidationUtils.isPlaceholderValue(channel) ? String.format(context.getString(R.string.ch), getChannel()) : channel;

        list.add(new CommonItem(context.getString(R.string.frq), frequency));
        list.add(new CommonItem(context.getString(R.string.channel), channel));
        list.add(new CommonItem(context.getString(R.string.rssi), signalStrength));
        list.add(new CommonItem(context.getString(R.string.link_speed), linkSpeed));

        return list;
    }

    public String getBssid() {
        if(TextUtils.isEmpty(bssid)){
            return NOT_AVAILABLE;
        }
        return bssid;
    }

    public String getChannel() {
        if(TextUtils.isEmpty(channel)){
            return NOT_AVAILABLE;
        }

        return channel;
    }

    public String getFrequency() {
        if(TextUtils.isEmpty(frequency)){
            return NOT_AVAILABLE;
        }

        return frequency;
    }

    /**
     * Picks an icon by state, and the first match wins. Connected with network uses the in-network
     * array at the strength index, and connected without network uses the no-network array.
     * Enabled but disconnected uses the first in-network entry, and disabled uses the last. A
     * strength outside 1 to 4 while connected returns -1. For example, strength 3 while connected
     * and in network returns wifiSignalImageIdsInNetwork[3].
     */
    public int getImageIdFromSignalStrength() {
        if (isConnected && isWifiInNetwork) {
            if (wifiSignalStrength > 0 && wifiSignalStrength < 5) {
                return wifiSignalImageIdsInNetwork[wifiSignalStrength];
            } else {
                return -1;
            }
        } else if (isConnected()) {
            if (wifiSignalStrength > 0 && wifiSignalStrength < 5) {
                return wifiSignalImageIdsNoNetwork[wifiSignalStrength];
            } else {
                return -1;
            }
        } else if (isWifiEnable) {
            return wifiSignalImageIdsInNetwork[0];
        } else {
            return wifiSignalImageIdsInNetwork[wifiSignalImageIdsInNetwork.length - 1];
        }
    }

    public String getManufacturer() {
        if(TextUtils.isEmpty(manufacturer)){
            return NOT_AVAILABLE;
        }

        return manufacturer;
    }

    public String getRssi() {
        if(TextUtils.isEmpty(rssi)){
            return NOT_AVAILABLE;
        }

        return rssi;
    }

    /**
     * An empty name, or one equal to either of the first two status labels, counts as no SSID. The
     * fallback is "Unknown" while connected and "Unavailable" otherwise.
     */
    public String getSSID() {
        if(TextUtils.isEmpty(wifiName) ||
                wifiName.equalsIgnoreCase(wifiStatus[1]) ||
                wifiName.equalsIgnoreCase(wifiStatus[0])) {
            return isConnected ? "Unknown" : NOT_AVAILABLE;
        }

        return wifiName;
    }

    /**
     * Returns a label only when Wi-Fi is enabled and connected and the strength is 1 to 4; every
     * other case gives "Unavailable".
     */
    String getStrengthInText() {
        if (isWifiEnable && isConnected) {
            if (wifiSignalStrength > 0 && wifiSignalStrength < 5) {
                return wifStrengthData[wifiSignalStrength];
            }
        }
        return NOT_AVAILABLE;
    }

    /**
     * Appends status label 3 when connected with network and label 2 when connected without it.
     * Disconnected states return only label 1 (enabled) or label 0 (disabled), with no name.
     */
    String getWifiName() {
        if (isConnected && isWifiInNetwork) {
            return wifiName + ", " + wifiStatus[3];
        } else if (isConnected) {
            return wifiName + ", " + wifiStatus[2];
        } else if (isWifiEnable) {
            return wifiStatus[1];
        } else {
            return wifiStatus[0];
        }
    }

    public int[] getWifiSignalImageIdsInNetwork() {
        return wifiSignalImageIdsInNetwork;
    }

    public int[] getWifiSignalImageIdsNoNetwork() {
        return wifiSignalImageIdsNoNetwork;
    }

    public int getWifiSignalStrength() {
        return wifiSignalStrength;
    }

    /**
     * Must run before the label and icon methods. It sets isWifiEnable directly, which skips the
     * disconnect cascade in setWifiEnable.
     */
    public void init(
            int[] wifiSignalImageIdsInNetwork,
            int[] wifiSignalImageIdsNoNetwork,
            String[] wifiStatus,
            String[] wifStrengthData,
            boolean isWifiEnabled) {
        this.wifiSignalImageIdsInNetwork = wifiSignalImageIdsInNetwork;
        this.wifiSignalImageIdsNoNetwork = wifiSignalImageIdsNoNetwork;
        this.isWifiEnable = isWifiEnabled;
        this.wifiStatus = wifiStatus;
        this.wifStrengthData = wifStrengthData;
        this.initDone = true;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isInitDone() {
        return initDone;
    }

    public boolean isWifiEnable() {
        return isWifiEnable;
    }

    public boolean isWifiInNetwork() {
        return isWifiInNetwork;
    }

    /**
     * Clears only the link strings; the flags, the strength and the arrays are kept.
     */
    public void reset(){
        this.bssid = null;
        this.channel = null;
        this.rssi = null;
        this.manufacturer = null;
        this.wifiName = null;
        this.frequency = null;
        this.linkSpeed = null;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Disconnecting wipes all link values, so they must be set again after reconnecting.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;

        if(!connected){
            reset();
        }
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setLinkSpeed(String linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * An RSSI passed while disconnected is dropped, so setConnected(true) has to be called before
     * setRssi.
     */
    public void setRssi(String rssi) {
        if(isConnected){
            this.rssi = rssi;
        } else {
            this.rssi = null;
        }
    }

    /**
     * Disabling Wi-Fi also disconnects, which in turn clears the link values.
     */
    public void setWifiEnable(boolean wifiEnable) {
        isWifiEnable = wifiEnable;

        if(!isWifiEnable){
            setConnected(false);
        }
    }

    public void setWifiInNetwork(boolean wifiInNetwork) {
        isWifiInNetwork = wifiInNetwork;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiSignalImageIdsInNetwork(int[] wifiSignalImageIdsInNetwork) {
        this.wifiSignalImageIdsInNetwork = wifiSignalImageIdsInNetwork;
    }

    public void setWifiSignalImageIdsNoNetwork(int[] wifiSignalImageIdsNoNetwork) {
        this.wifiSignalImageIdsNoNetwork = wifiSignalImageIdsNoNetwork;
    }

    /**
     * Stored without a range check; the 1 to 4 range is checked only where the value is read.
     */
    public void setWifiSignalStrength(int wifiSignalStrength) {
        this.wifiSignalStrength = wifiSignalStrength;
    }
}
