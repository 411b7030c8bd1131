/*
 * Resolves colors, resource ids and style ids from the current context theme, and hands out fixed
 * tables of drawable ids for signal-strength icons. Every theme getter creates a fresh TypedValue
 * or TypedArray per call, so results follow whichever theme the passed context carries. Nothing is
 * cached except the icon arrays held by the single lazily created instance.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.galvenix.pingmasternetworktools.pro.R;

public class ThemeAttributes {
    private static ThemeAttributes instance;

    private ThemeAttributes() {
    }

    /**
     * The instance keeps no theme state; every value comes from the context passed to each call.
     */
    public static ThemeAttributes getInstance() {
        if (instance == null) {
            instance = new ThemeAttributes();
        }
        return instance;
    }

    /**
     * Reads the style resource id stored in alertItemDialogTheme; getResourceId yields 0 when the
     * theme does not define it. Calling recycle in finally returns the TypedArray to the pool even
     * if the read throws.
     */
    public int getAlertItemDialogTheme(Context context) {
        int resId = 0;
        int[] attrs = new int[] { R.attr.alertItemDialogTheme };

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        try {
            resId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        return resId;
    }

    public int getBackgroundColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();
        // The attr value 'backgroundColor' maps to a color int
        theme.resolveAttribute(R.attr.backgroundColor, tv, true);
        // The boolean result of resolveAttribute is ignored, so an undefined attribute returns the
        // fresh TypedValue's data of 0.
        return tv.data;
    }

    public int getCardBackgroundColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.cardBackground, tv, true);
        return tv.data;
    }

    /**
     * Same attribute as getCardBackgroundColor, but returns the resource id reached after
     * following references; it is 0 when the theme gives a literal color instead of a reference.
     */
    public int getCardBackgroundResId(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.cardBackground, tv, true);
        return tv.resourceId;
    }

    /**
     * Indexed by state: 0 is no network, 1 to 4 are signal levels, 5 is disabled and 6 is airplane
     * mode, going by the drawable names.
     */
    private final int[] towerIcons = new int[]
            {
                    R.drawable.ic_tower_no_network,
                    R.drawable.ic_tower_1,
                    R.drawable.ic_tower_2,
                    R.drawable.ic_tower_3,
                    R.drawable.ic_tower_4,
                    R.drawable.ic_tower_disable,
                    R.drawable.ic_tower_airplane
            };

    /**
     * Returns the shared array itself, so a caller writing into it changes the icons every other
     * caller sees.
     */
    public int[] getTowerIcons() {
        return towerIcons;
    }

    public int getAccentColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorAccent, tv, true);
        return tv.data;
    }

    public int getAccentColorResId(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorAccent, tv, true);
        return tv.resourceId;
    }


    public int getDeviceHomeColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorDeviceHome, tv, true);
        return tv.data;
    }

    public int getDownloadColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorDownload, tv, true);
        return tv.data;
    }

    /**
     * General form of the color getters: takes any attribute id and returns tv.data, which is 0
     * when the attribute is not defined.
     */
    public int getAttributeData(Context context, int attrId) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(attrId, tv, true);
        return tv.data;
    }

    public int getInvertColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorInvert, tv, true);
        return tv.data;
    }

    public int getNetworkHomeColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorNetworkHome, tv, true);
        return tv.data;
    }

    public int getUploadColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorUpload, tv, true);
        return tv.data;
    }

    /**
     * Same TypedArray pattern as getAlertItemDialogTheme, reading the fullScreenDialog style id
     * with 0 as the fallback.
     */
    public int getFullScreenDialogTheme(Context context) {
        int resId = 0;
        int[] attrs = new int[] { R.attr.fullScreenDialog };

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        try {
            resId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        return resId;
    }

    public int getInternetHomeColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.colorInternetHome, tv, true);
        return tv.data;
    }

    public int getHeadingTextColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.textColorHeading, tv, true);
        return tv.data;
    }

    public int getHeadingTextColorResId(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.textColorHeading, tv, true);
        return tv.resourceId;
    }

    public int getDetailSecondaryTextColor(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();

        theme.resolveAttribute(R.attr.textColorDetailSecondary, tv, true);
        return tv.data;
    }

    /**
     * Text of enabled input fields: the heading text color.
     */
    public int getTextColor(Context context) {
        return getHeadingTextColor(context);
    }

    public int getPrimaryTextColor(Context context) {
        return getTextColor(context);
    }

    /**
     * Text of enabled buttons: the accent color.
     */
    public int getButtonColor(Context context) {
        return getAccentColor(context);
    }

    public int getButtonTextColor(Context context) {
        return getButtonColor(context);
    }

    /**
     * Text of disabled fields and buttons: the secondary detail text color.
     */
    public int getDisabledColor(Context context) {
        return getDetailSecondaryTextColor(context);
    }

    public int getDisabledTextColor(Context context) {
        return getDisabledColor(context);
    }

    /**
     * Builds a new four-entry array on every call, indexed 0 to 3 by signal level, unlike the
     * shared tower and Wi-Fi arrays.
     */
    public int[] getWifiOpenIcons() {
        return new int[]
                {
                        R.drawable.ic_wifi_open_1,
                        R.drawable.ic_wifi_open_2,
                        R.drawable.ic_wifi_open_3,
                        R.drawable.ic_wifi_open_4
                };
    }

    /**
     * Six entries: index 0 is ic_wifi_enable, 1 to 4 are the level icons, and 5 is
     * ic_wifi_disable. The no-network table below uses the same layout, so one index works for
     * both.
     */
    private final int[] wifiIcons = new int[]
            {
                    R.drawable.ic_wifi_enable,
                    R.drawable.ic_wifi_1,
                    R.drawable.ic_wifi_2,
                    R.drawable.ic_wifi_3,
                    R.drawable.ic_wifi_4,
                    R.drawable.ic_wifi_disable
            };
    public int[] getWifiIcons() {
        return wifiIcons;
    }

    private final int[] wifiNoNetworkIcons = new int[]
            {
                    R.drawable.ic_wifi_enable,
                    R.drawable.ic_wifi_no_network_1,
                    R.drawable.ic_wifi_no_network_2,
                    R.drawable.ic_wifi_no_network_3,
                    R.drawable.ic_wifi_no_network_4,
                    R.drawable.ic_wifi_disable
            };
    public int[] getWifiNoNetworkIcons() {
        return wifiNoNetworkIcons;
    }

    /**
     * Four entries per call like getWifiOpenIcons, so indexes 0 to 3 select the same level in both
     * the open and the locked sets.
     */
    public int[] getWifiLockIcons() {
        return new int[]
                {
                        R.drawable.ic_wifi_lock_1,
                        R.drawable.ic_wifi_lock_2,
                        R.drawable.ic_wifi_lock_3,
                        R.drawable.ic_wifi_lock_4
                };
    }
}
