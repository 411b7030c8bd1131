/*
 * Shows one saved speed-test result, received in the intent under the speed_history key. The ISP
 * and the network name go in header rows, with a Wi-Fi or cell badge, and the rest of the record
 * appears as CommonItem rows. onCreate binds the views and builds the adapter over listData, then
 * loadDetails fills everything from history. Tapping a header row or a list row copies its text,
 * and a row's more button opens the tool menu for its value.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureHistoryData;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * Activity that presents a detailed view of a saved speed-test history item.
 */
public class SpeedHistoryDetailsActivity2 extends ToolBaseActivity {
    /**
     * Shared with the adapter by reference, so loadDetails refills this same list and calls
     * adapOut.notifyDataSetChanged() rather than building a new adapter.
     */
    private final ArrayList<CommonItem> listData = new ArrayList<>();
    SpeedMeasureHistoryData history;
    private CommonDetailsAdapter adapOut;
    private TextView ipTypeInfo;
    private TextView tvIpAddress;
    private TextView tvConnectionInfo;
    private TextView tvCellOrWiFiType;

    /**
     * Renders the speed-test history entry into the details screen.
     */
    private void loadDetails() {
        // Placeholder values from the record are shown as the fixed word Unavailable. The
        // tvIpAddress view here holds the Wi-Fi or cell name, not an address.
        tvConnectionInfo.setText(ValidationUtils.isPlaceholderValue(history.getIsp()) ? "Unavailable" : history.getIsp());
        tvIpAddress.setText(ValidationUtils.isPlaceholderValue(history.getCellOrWifiName()) ? "Unavailable" : history.getCellOrWifiName());
        // The badge icon, its label and the caption of the name row all follow isWifi: Wi-Fi pairs
        // with SSID, cell pairs with operator.
        tvCellOrWiFiType.setCompoundDrawablesWithIntrinsicBounds(0, history.isWifi() ? R.drawable.ic_measure_wifi_plain : R.drawable.ic_measure_tower_plain, 0, 0);
        tvCellOrWiFiType.setText(history.isWifi() ? R.string.wifi : R.string.cell);
        ipTypeInfo.setText(history.isWifi() ? R.string.ssid : R.string.operator_text);
        // The list is cleared first, so a repeated call replaces the rows instead of appending to
        // them.
        listData.clear();
        listData.addAll(history.getAsArrayList(this));
        adapOut.notifyDataSetChanged();
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    /**
     * Copies what is displayed, so a placeholder field copies the word Unavailable.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llConfigConnectionName) {
            AndroidUtils.copyToClipboard(this, tvConnectionInfo.getText().toString());
        } else if (id == R.id.llConfigIpAddress) {
            AndroidUtils.copyToClipboard(this, tvIpAddress.getText().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_common);
        // history is null when the extra is missing, and the title then falls back to the generic
        // history text.
        history = getIntent().getParcelableExtra("speed_history");
        String title;
        if (history != null) {
            title = history.getCellOrWifiName();
        } else {
            title = getString(R.string.history);
        }
        setupToolbar(title);
        findViewById(R.id.llConfigConnectionName).setOnClickListener(this);
        findViewById(R.id.llConfigIpAddress).setOnClickListener(this);
        tvIpAddress = findViewById(R.id.tvIpAddress);
        ipTypeInfo = findViewById(R.id.tvIptype);
        tvConnectionInfo = findViewById(R.id.tvConnectionName);
        TextView tvTitle = findViewById(R.id.tvTitle);
        // The shared detail layout's title row is captioned ISP on this screen.
        tvTitle.setText(R.string.isp);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        tvCellOrWiFiType = findViewById(R.id.tvDeviceType);
        adapOut = new CommonDetailsAdapter(listData) {
            @Override
            public void onItemClick(int position, View itemView) {
                // The more button opens the tool menu with the row's description. Any other click
                // in the row copies that description to the clipboard.
                if (itemView.getId() == R.id.btnMore) {
                    showToolMenu(adapOut.getItem(position).getDescription(), itemView);
                } else {
                    AndroidUtils.copyToClipboard(SpeedHistoryDetailsActivity2.this, getItem(position).getDescription());
                }
            }
        };
        recyclerView.setAdapter(adapOut);
        if (history != null) {
            loadDetails();
        }
    }
}
