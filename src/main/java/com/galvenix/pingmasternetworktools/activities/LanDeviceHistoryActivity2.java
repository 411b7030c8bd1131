/*
 * Shows the saved status history of one LAN device passed in the intent. onCreate fills a header
 * card from the device and starts a background thread that reads the grouped history from
 * DatabaseManager. The result is handed to the adapter on the UI thread, which then switches
 * between the list and an empty message. The more button opens the tool menu for the device's IP.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.LanDeviceHistoryAdapter;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class LanDeviceHistoryActivity2 extends ToolBaseActivity {

    private LanDeviceHistoryAdapter historyAdapter;
    private LanInfo device;
    private TextView deviceTypeView;
    private TextView ipAddressView;
    private TextView nameView;
    private RecyclerView historyList;
    private LinearLayout emptyLayout;

    private void onMoreClick(View view) {
        showToolMenuWithNav(device.getIpAddress(), view, false);
    }

    /**
     * The list from the database goes straight to the adapter. The sticky-header layout manager is
     * set only when there are entries.
     */
    private void showHistory(ArrayList lanHistory) {
        historyAdapter.setHistory(lanHistory);
        if (historyAdapter.getHistoryCount() > 0) {
            setEmptyVisible(true);
            historyList.setLayoutManager(new StickyHeaderLayoutManager());
        } else {
            setEmptyVisible(false);
        }
    }

    /**
     * Runs on the thread started in onCreate, so the database read stays off the UI thread; only
     * showHistory is posted back.
     */
    private void loadHistory() {
        ArrayList lanHistory = DatabaseManager.getInstance(LanDeviceHistoryActivity2.this)
                .getLanDeviceHistoryGroups(device.getId());
        runOnUiThread(() -> showHistory(lanHistory));
    }

    /**
     * Redraws the header card from the device; it runs at creation and again on every network
     * change.
     */
    private void refreshHeader() {
        historyAdapter.notifyDataSetChanged();

        deviceTypeView.setCompoundDrawablesWithIntrinsicBounds(0, HostUtils.getDeviceIconRes(device.getDeviceType()), 0, 0);
        deviceTypeView.setText(HostUtils.getDeviceTypeLabelRes(device.getDeviceType()));
        ipAddressView.setText(device.getIpAddress());
        // Show the card title and name only when there is a name or vendor to show
        if (!TextUtils.isEmpty(device.getDisplayNameOrVendor())) {
            findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
            nameView.setText(device.getDisplayNameOrVendor());
        } else {
            nameView.setVisibility(View.GONE);
            findViewById(R.id.tvTitle).setVisibility(View.GONE);
        }
    }

    /**
     * true shows the list and hides the empty layout; false does the reverse.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        // Refresh the name and device type icon
        refreshHeader();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_device_history);
        historyList = findViewById(R.id.recyclerView);
        // The lan_info extra must be present, because the toolbar title and the adapter both use
        // the device's name or IP.
        device = getIntent().getParcelableExtra("lan_info");

        // Set the title
        setupToolbar(String.format(getString(R.string.timeline), device.getDisplayNameOrIpAddress()));

        nameView = findViewById(R.id.tvConnectionName);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.device);

        emptyLayout = findViewById(R.id.llEmpty);
        TextView tvEmpty = findViewById(R.id.tvEmpty);
        tvEmpty.setText(R.string.history_is_empty);

        historyList = findViewById(R.id.recyclerView);
        deviceTypeView = findViewById(R.id.tvDeviceType);
        ipAddressView = findViewById(R.id.tvIpAddress);

        findViewById(R.id.btnMore).setOnClickListener(view -> onMoreClick(view));
        findViewById(R.id.btnMore).setVisibility(View.VISIBLE);

        // The adapter receives the context and the device's name or IP.
        historyAdapter = new LanDeviceHistoryAdapter(LanDeviceHistoryActivity2.this, device.getDisplayNameOrIpAddress());
        historyList.setAdapter(historyAdapter);

        refreshHeader();
        // The header is drawn first from the intent data while the history loads in the
        // background.
        new Thread(() -> loadHistory()).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar shows no menu items.
        return true;
    }
}
