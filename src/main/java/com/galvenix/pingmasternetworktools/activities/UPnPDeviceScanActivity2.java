/*
 * Runs a UPnP discovery through NetworkToolsManager for as long as the screen exists and lists the
 * devices it reports. Each scan callback replaces the contents of the devices list that the
 * adapter also holds. It then shows or hides the progress bar, the empty notice and the share
 * action depending on whether any device is present. Tapping a row opens the details screen with
 * that device as a parcelable extra, and share writes every device as a labelled block. The scan
 * started in onCreate is stopped in onDestroy.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.UpnpDeviceAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.UPnPDevice;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class UPnPDeviceScanActivity2 extends ToolBaseActivity {
    /**
     * Owned by the activity and passed to the adapter in onCreate, so it is changed in place and
     * never reassigned, which lets the adapter see every update.
     */
    private final ArrayList<UPnPDevice> devices = new ArrayList<>();

    private UpnpDeviceAdapter adapter;
    private ProgressBar progressBar;
    private Menu optionsMenu;

    /**
     * Replaces the whole list with each result rather than appending, so a device missing from a
     * later result disappears from the screen. With at least one device, the spinner and notice
     * hide and share turns on. With none, for example an empty first result, the spinner and
     * scanning notice stay visible and share stays off.
     */
    private void onDevicesChanged(LinearLayout llEmptyText, ArrayList<UPnPDevice> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() > 0) {
            progressBar.setVisibility(View.GONE);
            llEmptyText.setVisibility(View.GONE);
            setShareEnabled(true);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            llEmptyText.setVisibility(View.VISIBLE);
            setShareEnabled(false);
        }
    }

    /**
     * Uses alpha 255 when enabled and 127 when disabled, as on the details screen; it does nothing
     * until onCreateOptionsMenu has stored the menu.
     */
    protected void setShareEnabled(boolean enabled) {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_share);
            item.setEnabled(enabled);
            if (item.getIcon() != null) {
                item.getIcon().setAlpha(enabled ? 255 : 127);
            }
        }
    }

    /**
     * The device is sent under "upnp_device", the same key UPnPDeviceDetailsActivity2 reads with
     * getParcelableExtra.
     */
    protected void openDeviceDetails(UPnPDevice device) {
        Intent intent = new Intent(this, UPnPDeviceDetailsActivity.class);
        intent.putExtra("upnp_device", device);
        startActivity(intent);
    }

    /**
     * Writes one block per device: eleven "Label: value" lines, a blank line and a dashed
     * separator. The app tag and store link are added once at the end, so two devices give two
     * blocks and one footer. The file name holds only a timestamp because the file covers all
     * devices. An empty list shows the nothing-to-share toast instead.
     */
    protected void shareDevices() {
        String endTag = getString(R.string.by_app_name);
        if (devices != null && devices.size() > 0) {
            String friendlyNameLabel = getString(R.string.friendly_name) + ": ";
            String ipAddressLabel = getString(R.string.ip_address) + ": ";
            String uqnLabel = getString(R.string.udn) + ": ";
            String manufacturerLabel = getString(R.string.manufacturer) + ": ";
            String manufacturerUrlLabel = getString(R.string.manufacturer_url) + ": ";
            String modelNameLabel = getString(R.string.model_name) + ": ";
            String modelUrlLabel = getString(R.string.model_url) + ": ";
            String modelDescLabel = getString(R.string.model_desc) + ": ";
            String modelNumberlabel = getString(R.string.model_number) + ": ";
            String presentationUrlLabel = getString(R.string.presentation_url) + ": ";
            String locationLabel = getString(R.string.location) + ": ";
            StringBuilder dataForShare = new StringBuilder();
            dataForShare.append("\n");
            for (UPnPDevice device : devices) {
                dataForShare.append(friendlyNameLabel).append(device.getFriendlyNameOrNotAvailable()).append("\n");
                dataForShare.append(ipAddressLabel).append(device.getIpAddress()).append("\n");
                dataForShare.append(uqnLabel).append(device.getUdn()).append("\n");
                dataForShare.append(manufacturerLabel).append(device.getManufacturerOrNotAvailable()).append("\n");
                dataForShare.append(manufacturerUrlLabel).append(device.getManufacturerUrl()).append("\n");
                dataForShare.append(modelNameLabel).append(device.getModelName()).append("\n");
                dataForShare.append(modelUrlLabel).append(device.getModelUrl()).append("\n");
                dataForShare.append(modelDescLabel).append(device.getModelDescription()).append("\n");
                dataForShare.append(modelNumberlabel).append(device.getModelNumber()).append("\n");
                dataForShare.append(presentationUrlLabel).append(device.getPresentationUrl()).append("\n");
                dataForShare.append(locationLabel).append(device.getPath()).append("\n");
                dataForShare.append("\n");
                dataForShare.append("---------------------------------------\n\n");
            }
            dataForShare.append("\n");
            dataForShare.append(String.format(endTag, getString(R.string.upnp_scanner))).append("\n");
            dataForShare.append(AndroidUtils.getAppStoreUrl(this)).append("\n\n");
            String fileName = "UPnPScan_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis());

            AndroidUtils.shareData(this, dataForShare, fileName);
        } else {
            AndroidUtils.showLongToast(this, getString(R.string.text_nothing_to_share));
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upnp_device_scan);

        setupToolbar(getString(R.string.upnp_scanner));

        RecyclerView rvDevices = findViewById(R.id.recyclerView);
        // Row taps index into the same devices list the adapter displays, so a position maps
        // directly to its device.
        adapter = new UpnpDeviceAdapter(this, devices) {
            @Override
            public void onDeviceClick(int position, View v) {
                openDeviceDetails(devices.get(position));
            }
        };
        TextView tvEmpty = findViewById(R.id.tvEmpty);
        // Until the first callback arrives, the empty area shows the scanning message.
        findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
        tvEmpty.setText(R.string.scanning_upnp_devices);

        rvDevices.setAdapter(adapter);
        rvDevices.setLayoutManager(new LinearLayoutManager(this));
        rvDevices.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200L);
        rvDevices.setItemAnimator(animator);

        LinearLayout llEmptyText = findViewById(R.id.llEmpty);
        progressBar = findViewById(R.id.pBar);

        // Started last, so the adapter, progress bar and empty view are all assigned before any
        // result can reach onDevicesChanged; llEmptyText is captured by the lambda rather than
        // kept in a field.
        NetworkToolsManager.getInstance().startUpnpScan(result -> onDevicesChanged(llEmptyText, result));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        optionsMenu = menu;
        if (menu != null) {
            menu.findItem(R.id.action_settings).setVisible(false);
        }
        // The menu may be created after results have already arrived, so share is set from the
        // current list size rather than assumed off.
        setShareEnabled(devices.size() > 0);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the scan begun in onCreate, pairing the two lifecycle callbacks.
        NetworkToolsManager.getInstance().stopUpnpScan();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Help opens the documentation dialog with the scanner's title, help text and icon, packed
        // as a DocInfo under "tool_detail".
        if (id == R.id.action_help) {
            DocumentationFragment docFrag = new DocumentationFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("tool_detail", new DocInfo(R.string.upnp_scanner, R.string.upnp_scanner_help, R.drawable.ic_menu_upnp_final));
            docFrag.setArguments(bundle);
            docFrag.show(getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        } else if (id == R.id.action_share) {

            shareDevices();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
