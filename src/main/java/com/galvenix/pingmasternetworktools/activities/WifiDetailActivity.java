/*
 * Shows the details of one Wi-Fi access point, passed in the "wifi_result" extra, and keeps its
 * signal figures current while the screen is open. A listener registered with NetworkToolsManager
 * in onCreate and removed in onDestroy receives each batch of scan results. It finds the same
 * access point by BSSID, copies its level and distance into the held WifiResult and redraws.
 * updateView rebuilds the header texts, the strength label and icon, and the detail rows in the
 * shared items list that the adapter displays. Tapping a row's more button opens a MAC lookup or a
 * tool menu. Tapping elsewhere copies the value.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

public class WifiDetailActivity extends ToolBaseActivity {
    private TextView titleText;
    private WifiResult wifiResult;
    private TextView ipAddressText, connectionNameText, deviceTypeText;
    private CommonDetailsAdapter adapter;
    private String connectedLabel;
    /**
     * Icon arrays indexed directly by the 0 to 3 signal level in updateStrengthIcon.
     */
    private int[] openIcons, secureIcons;
    /**
     * The adapter holds this same list instance, so it is refilled in place and never reassigned.
     */
    private final ArrayList<CommonItem> items = new ArrayList<>();

    private int getSignalLevel(int rssi) {
        // Buckets an RSSI in dBm into four levels, 0 to 3. For example, -100 or weaker gives 0 and
        // -50 gives 3.
        return WifiManager.calculateSignalLevel(rssi, 4);
    }

    private String getStrengthLabel(int signalLevel) {
        String[] levels = getResources().getStringArray(R.array.wifi_cell_strength);
        // Levels 0 to 3 read entries 1 to 4, so entry 0 is never used here and the array needs at
        // least five entries. Any other level returns the literal "Unavailable".
        if (signalLevel >= 0 && signalLevel < 4)
            return levels[signalLevel + 1];
        else
            return "Unavailable";
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {

    }

    /**
     * Kept in a field so the same instance is used to subscribe and to unsubscribe.
     */
    private final CallbackContract.ListListener<WifiResult> wifiUpdateListener = new CallbackContract.ListListener<WifiResult>() {
        @Override
        public void onResults(ArrayList<WifiResult> results) {
            for (WifiResult wifiResultItem : results) {
                // String.valueOf turns a null BSSID in a result into "null" instead of throwing,
                // and the match ignores case, so "AA:BB" matches "aa:bb". Only the first match
                // updates the view, because the loop then breaks.
                if (String.valueOf(wifiResultItem.getBssid()).equalsIgnoreCase(wifiResult.getBssid())) {
                    wifiResult.setLevel(wifiResultItem.getLevel());
                    wifiResult.setDistanceInMeter(wifiResultItem.getDistanceInMeter());
                    updateView();
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_common);
        wifiResult = getIntent().getParcelableExtra("wifi_result");
        // The toolbar title falls back to empty text when the extra is absent.
        setupToolbar(wifiResult != null ? wifiResult.getSsid() : "");
        findViewById(R.id.llConfigConnectionName).setOnClickListener(this);
        findViewById(R.id.llConfigIpAddress).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvIptype)).setText(R.string.strength);
        ipAddressText = findViewById(R.id.tvIpAddress);
        connectionNameText = findViewById(R.id.tvConnectionName);
        connectedLabel = getString(R.string.connected);
        // Brackets are stripped so the label reads cleanly after the SSID. A label written as
        // "(Connected)" would show as "Home, Connected".
        connectedLabel = connectedLabel.replace("(", "").replace(")", "");
        titleText = findViewById(R.id.tvTitle);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        deviceTypeText = findViewById(R.id.tvDeviceType);
        adapter = new CommonDetailsAdapter(items) {
            @Override
            public void onItemClick(int position, View view) {
                if (view.getId() == R.id.btnMore) {
                    // Action rows send their description to ToolsActivity as the address for the
                    // MAC lookup tool. Other rows open the tool menu anchored on the tapped
                    // button.
                    if (adapter.getItem(position).isAction()) {
                        Intent intent = new Intent(WifiDetailActivity.this, ToolsActivity.class);
                        intent.putExtra("id", R.id.nav_mac_lookup);
                        intent.putExtra("host_or_ip_address", getItem(position).getDescription());
                        startActivityForResult(intent, 0);
                    } else
                        showToolMenu(adapter.getItem(position).getDescription(), view);
                } else
                    AndroidUtils.copyToClipboard(WifiDetailActivity.this, getItem(position).getDescription());
            }
        };
        openIcons = ThemeAttributes.getInstance().getWifiOpenIcons();
        secureIcons = ThemeAttributes.getInstance().getWifiLockIcons();
        recyclerView.setAdapter(adapter);
        // The first draw uses the values from the launch extra before any scan result arrives.
        updateView();
        registerWifiListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiListener();
    }

    private void registerWifiListener() {
        NetworkToolsManager.getInstance().fetchWifiResults(wifiUpdateListener);
    }

    private void unregisterWifiListener() {
        NetworkToolsManager.getInstance().unsubscribeWifiResults(wifiUpdateListener);
    }

    private void updateView() {
        if (wifiResult.isConnected()) {
            titleText.setText(getString(R.string.wifi_status));
            connectionNameText.setText(String.format("%s, %s", wifiResult.getSsid(), connectedLabel));
        } else {
            titleText.setText(getString(R.string.ssid));
            connectionNameText.setText(wifiResult.getSsid());
        }
        // The level is bucketed once for the text and again for the icon. Both calls use the same
        // RSSI, so they always agree.
        ipAddressText.setText(getStrengthLabel(getSignalLevel(wifiResult.getLevel())));
        updateStrengthIcon(getSignalLevel(wifiResult.getLevel()));
        // Cleared and refilled rather than replaced, because the adapter displays this exact list.
        items.clear();
        items.addAll(wifiResult.getAsArrayList(this));
        deviceTypeText.setText(wifiResult.getRssiFormatted());
        adapter.notifyDataSetChanged();
    }

    private void updateStrengthIcon(int signalLevel) {
        // Only a security value of "Open", in any case, picks the open icons. Any other value,
        // including null, picks the lock icons, because the literal is the receiver of
        // equalsIgnoreCase.
        if ("Open".equalsIgnoreCase(wifiResult.getSecurity())) {
            deviceTypeText.setCompoundDrawablesWithIntrinsicBounds(0, openIcons[signalLevel], 0, 0);
        } else {
            deviceTypeText.setCompoundDrawablesWithIntrinsicBounds(0, secureIcons[signalLevel], 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llConfigConnectionName)
            AndroidUtils.copyToClipboard(this, connectionNameText.getText().toString());
        else if (id == R.id.llConfigIpAddress)
            AndroidUtils.copyToClipboard(this, ipAddressText.getText().toString());
    }
}
