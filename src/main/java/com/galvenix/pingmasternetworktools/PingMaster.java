/*
 * Application class. Right after the base context is attached, it passes itself to d.o.a_2.l. On
 * creation it sets up shortcuts through the DynamicShortcutManager singleton.
 */
package com.galvenix.pingmasternetworktools;

import android.content.Context;

import com.galvenix.pingmasternetworktools.utils.DynamicShortcutManager;

import d.o.b;

public class PingMaster extends b {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        d.o.a_2.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DynamicShortcutManager.getInstance().initShortcuts(this);
    }
}
