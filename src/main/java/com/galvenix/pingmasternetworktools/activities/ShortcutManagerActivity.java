/*
 * Lists tool shortcuts supplied by a subclass and, on a tap, asks the launcher to pin a home
 * screen shortcut for that tool. The pin request carries a PendingIntent that broadcasts
 * "action_shortcut_added". A receiver registered from onStart to onStop catches it and shows a
 * toast naming the shortcut. The name comes from a field set by the most recent tap.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.ToolShortcutAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.ToolShortcut;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public abstract class ShortcutManagerActivity extends ToolBaseActivity {

    private ToolShortcutAdapter shortcutAdapter;
    /**
     * Title of the most recently tapped shortcut, read later by the receiver. It stays unchanged
     * when the tapped shortcut's title id is not positive.
     */
    private String shortcutTitle = "";
    private final BroadcastReceiver shortcutAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early on Oreo and later, so the toast appears only on older releases.
            if (AndroidUtils.isOreoOrLater()) {
                return;
            }
            AndroidUtils.showLongToast(context, "Shortcut to " + shortcutTitle + " added on Home screen");
        }
    };

    /**
     * Supplies the rows to show. It is called once, at the end of onCreate.
     */
    protected abstract ArrayList<ToolShortcut> loadShortcuts();

    private void registerShortcutReceiver() {
        IntentFilter filter = new IntentFilter("action_shortcut_added");
        registerReceiver(shortcutAddedReceiver, filter);
    }

    private void unregisterShortcutReceiver() {
        unregisterReceiver(shortcutAddedReceiver);
    }


    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_shortcut_manage);
        setupToolbar(getString(R.string.tool_shortcut_manager));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        shortcutAdapter = new ToolShortcutAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200L);
        recyclerView.setItemAnimator(itemAnimator);


        recyclerView.setNestedScrollingEnabled(false);
        shortcutAdapter = new ToolShortcutAdapter() {
            @Override
            public void onShortcutClicked(int position, View view) {
                ToolShortcut shortcut = getShortcut(position);

                if (shortcut.getTitleId() > 0) {
                    shortcutTitle = getString(shortcut.getTitleId());
                }
                // A pin is requested only when the launcher supports pinning; otherwise the tap
                // does nothing.
                if (ShortcutManagerCompat.isRequestPinShortcutSupported(ShortcutManagerActivity.this)) {

                    ShortcutInfoCompat.Builder shortcutBuilder = new ShortcutInfoCompat.Builder(ShortcutManagerActivity.this, shortcut.getShortcutId());
                    shortcutBuilder.setShortLabel(getString(shortcut.getTitleId()));
                    shortcutBuilder.setIcon(IconCompat.createWithBitmap(AndroidUtils.getTintedIconBitmap(ShortcutManagerActivity.this, shortcut.getIcon())));
                    shortcutBuilder.setIntent(AndroidUtils.createShortcutIntent(ShortcutManagerActivity.this, shortcut.getShortcutId()));
                    ShortcutInfoCompat shortcutInfoCompat = shortcutBuilder.build();

                    // The broadcast action matches the receiver's filter, so a completed pin
                    // reaches shortcutAddedReceiver as long as the activity is started.
                    PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(ShortcutManagerActivity.this, 1, new Intent("action_shortcut_added"), PendingIntent.FLAG_IMMUTABLE);
                    ShortcutManagerCompat.requestPinShortcut(ShortcutManagerActivity.this, shortcutInfoCompat, shortcutCallbackIntent.getIntentSender());
                }
            }
        };
        recyclerView.setAdapter(shortcutAdapter);

        shortcutAdapter.setShortcuts(loadShortcuts());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so the receiver is live only while the
        // activity is started.
        registerShortcutReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterShortcutReceiver();
    }

}
