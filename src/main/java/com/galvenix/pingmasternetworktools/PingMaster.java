/*
 * Application class. Right after the base context is attached, it passes itself to MultiDex.install. On
 * creation it sets up shortcuts through the DynamicShortcutManager singleton.
 */
package com.galvenix.pingmasternetworktools;

import android.content.Context;

import com.galvenix.pingmasternetworktools.utils.DynamicShortcutManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class PingMaster extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DynamicShortcutManager.getInstance().initShortcuts(this);
    }
}
