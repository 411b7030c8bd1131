/*
 * Shows one LAN device passed in the intent, together with its wireless network's counters, and
 * keeps the device's online status current while the screen is visible. onStart begins a Handler
 * loop; every five seconds it runs a background check (MAC lookup first, then ping). When the
 * status flips, the check adjusts the network's online count, stamps the last-discovered time and
 * saves the device, the network and a history entry. The UI thread then redraws the status and
 * schedules the next round, and onStop removes the pending callback. The detail list, the edit and
 * delete actions, the wake-on-LAN and MAC lookup menu, and a location-permission path all work on
 * the same device object and save it through DatabaseManager.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonItemAdapter2;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.LanEditDialog;
import com.galvenix.pingmasternetworktools.dialogs.MacAddressMenuPopup;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.models.WirelessNetworkInfo;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkUtils2;
import com.galvenix.pingmasternetworktools.pmapputils.PMSupport;
import com.galvenix.pingmasternetworktools.pmapputils.ShellNetworkUtils;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class LanDetailsActivity2 extends ToolBaseActivity {

    /**
     * The device being shown. An edit dialog's save replaces it with the edited copy, and the
     * polling thread writes to it.
     */
    private LanInfo device;
    /**
     * The network record whose device count and online count this screen adjusts on a status
     * change or a deletion.
     */
    private WirelessNetworkInfo wirelessNetworkInfo;
    /**
     * The device type captured at creation. An edit compares against it to decide whether to flag
     * the type as edited.
     */
    private int initialDeviceType;

    private TextView deviceTypeView;
    private TextView ipAddressView;
    private TextView statusView;
    private ImageView statusIcon;
    private TextView nameView;
    /**
     * The status last drawn by updateStatus. The poller compares the fresh state against it to
     * detect a change.
     */
    private boolean wasOnline;

    private TextView firstSeenView;
    private CommonItemAdapter2 adapter;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity (the
     * main thread). pollRunnable is posted here.
     */
    private final Handler pollHandler = new Handler();
    /**
     * True between startPolling and stopPolling; read and written on the main thread only.
     */
    private boolean polling;
    private final Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            // The check does network lookups and a ping, so each round starts a new thread instead
            // of running on the Handler's thread.
            new Thread(this::pollOnlineStatus).start();
        }

        private void pollOnlineStatus() {
            // Without Wi-Fi or a hotspot the round ends here and no next round is scheduled.
            // Polling then stays stopped until startPolling runs again from onStart.
            if (!canScanNetwork()) return;

            // On Android 10 and later, a device already marked online is not re-checked and stays
            // online. On older versions every round re-tests it.
            if (AndroidUtils.isAndroid10OrLater()) {
                // Only re-check while the device is known to be offline
                if (!device.isOnline()) {
                    device.setOnline(isDeviceOnline());
                }
            } else {
                device.setOnline(isDeviceOnline());
            }
            // wasOnline holds the state last drawn, so this fires once per flip. For example,
            // offline to online raises the count from 3 to 4, capped at the network's device
            // count; online to offline lowers it, floored at 0.
            if (isOnlineStateChanged(device.isOnline())) {
                int noOfOnlineDevices;
                if (wasOnline) {
                    // Was Online before, so now offline, update the count
                    noOfOnlineDevices = wirelessNetworkInfo.getNoOfOnlineDevices() - 1;
                    if (noOfOnlineDevices < 0) noOfOnlineDevices = 0;

                } else {
                    // Was Offline before, so now online, update the count
                    noOfOnlineDevices = wirelessNetworkInfo.getNoOfOnlineDevices() + 1;
                    if (noOfOnlineDevices > wirelessNetworkInfo.getNoOfDevices()) {
                        noOfOnlineDevices = wirelessNetworkInfo.getNoOfDevices();
                    }
                }
                wirelessNetworkInfo.setNoOfOnlineDevices(noOfOnlineDevices);

                // Status changed, update the last discovered time
                device.setLastDiscovered(Calendar.getInstance().getTimeInMillis());

                // The device, the network counters and a history entry are saved together, so the
                // history screen gets one entry per transition.
                DatabaseManager.getInstance(LanDetailsActivity2.this).saveLanDevice(device);
                DatabaseManager.getInstance(LanDetailsActivity2.this).saveWirelessNetwork(wirelessNetworkInfo);
                DatabaseManager.getInstance(LanDetailsActivity2.this).saveLanDeviceHistory(device);
            }

            // updateStatus and the rescheduling touch views and the Handler, so they are posted
            // back to the UI thread.
            runOnUiThread(this::refreshStatusLoop);
        }

        private void refreshStatusLoop() {
            // Redraws first so wasOnline picks up the new state before the next round, which is
            // then scheduled five seconds later.
            updateStatus();

            // Poll every 5 seconds, only while started, keeping a single pending round
            if (!polling) return;
            pollHandler.removeCallbacks(LanDetailsActivity2.this.pollRunnable);
            pollHandler.postDelayed(LanDetailsActivity2.this.pollRunnable, 5000);
        }
    };

    /**
     * First requires the path the device was seen on: for connectedTo 2, Wi-Fi must be connected;
     * for 1, Wi-Fi must be disconnected and the hotspot enabled. The device then counts as online
     * if a valid MAC resolves for its IP, with a ping as the fallback.
     */
    private boolean isDeviceOnline() {
        if (device.getConnectedTo() == 2) {
            if (!NetworkUtils2.isWifiConnected(LanDetailsActivity2.this)) return false;
        }
        if (device.getConnectedTo() == 1) {
            if (NetworkUtils2.isWifiConnected(LanDetailsActivity2.this)) return false;
            if (!WifiUtils.isHotspotEnabled(this)) return false;
        }
        boolean isOnline = ValidationUtils.isValidMac(
                PMSupport.create().getMacAddress(device.getIpAddress(), LanDetailsActivity2.this));
        if (!isOnline) {
            // If no valid MAC could be resolved, then try to ping the address
            isOnline = ShellNetworkUtils.pingHost(device.getIpAddress());
        }
        return isOnline;
    }

    private boolean isOnlineStateChanged(boolean online) {
        return wasOnline != online;
    }

    /**
     * && binds tighter than ||, so this is true when Wi-Fi is enabled and connected, or when the
     * hotspot is on.
     */
    private boolean canScanNetwork() {
        return WifiUtils.isWifiEnabled(this) && NetworkUtils2.isWifiConnected(this)
                || WifiUtils.isHotspotEnabled(this);
    }

    private void onEditNameClick(View v) {
        if (TextUtils.isEmpty(nameView.getText().toString())) {
            LanEditDialog dialog = new LanEditDialog(this, device) {
                @Override
                public void onSave(LanInfo dev) {
                    // A changed type is flagged as edited before saving, judged against the type
                    // captured in onCreate.
                    if (initialDeviceType != dev.getDeviceType()) {
                        dev.setDeviceTypeEdited(true);
                    }
                    device = dev;
                    refreshViews();
                    DatabaseManager.getInstance(LanDetailsActivity2.this).saveLanDevice(dev);
                }
            };
            dialog.bindButtons();
        }
    }

    private void refreshViews() {
        // The list items are rebuilt in place from the current device on every refresh, because
        // the adapter was built around this same list.
        items.clear();
        items.addAll(device.getAsArrayList(LanDetailsActivity2.this));
        adapter.notifyDataSetChanged();

        deviceTypeView.setCompoundDrawablesWithIntrinsicBounds(0, HostUtils.getDeviceIconRes(device.getDeviceType()), 0, 0);
        deviceTypeView.setText(HostUtils.getDeviceTypeLabelRes(device.getDeviceType()));
        ipAddressView.setText(device.getIpAddress());
        firstSeenView.setText(
                String.format(getString(R.string.first_seen),
                        AndroidUtils.formatDateTimeWithDay(device.getFirstDiscovered())));

        nameView.setText(device.getDeviceName());

        // Ends with updateStatus, which also resets wasOnline to the device's current state.
        updateStatus();
    }

    private void updateStatus() {
        // Recording the drawn state here is what lets isOnlineStateChanged detect the next flip.
        wasOnline = device.isOnline();
        if (device.isOnline()) {
            // Both texts include how long ago the device was last discovered, formatted from its
            // last-discovered time.
            statusView.setText(getString(R.string.text_online, AndroidUtils.formatTimeAgoShort(device.getLastDiscovered())));
            statusIcon.setImageResource(R.drawable.ic_lan_status_dot_green);
        } else {
            statusView.setText(getString(R.string.text_offline, AndroidUtils.formatTimeAgoShort(device.getLastDiscovered())));
            statusIcon.setImageResource(R.drawable.ic_lan_status_dot_gray);
        }
    }

    private void startPolling() {
        // Removing first keeps a second start from queuing two polling loops. The first round runs
        // after one second.
        stopPolling();
        polling = true;
        pollHandler.postDelayed(pollRunnable, 1000);
    }

    private void stopPolling() {
        polling = false;
        pollHandler.removeCallbacks(pollRunnable);
    }

    /**
     * Adopts the freshly resolved MAC only when the stored MAC is invalid and the new one is
     * valid. It then sets the vendor name if DnsServerRepository has entries and saves the device.
     * The views are refreshed in every case.
     */
    private void resolveMacAddress() {
        String macAddress = PMSupport.create().getMacAddress(device.getIpAddress(), LanDetailsActivity2.this);
        if (!ValidationUtils.isValidMac(device.getMacAddress())
                && ValidationUtils.isValidMac(macAddress)) {
            // Update with the resolved MAC Address and update manufacturer name and save
            device.setMacAddress(macAddress);
            if (DnsServerRepository.getInstance().hasVendors()) {
                device.setManufacturer(DnsServerRepository.getInstance().getVendorName(macAddress));
            }
            DatabaseManager.getInstance(LanDetailsActivity2.this).saveLanDevice(device);
        }
        refreshViews();
    }

    /**
     * Backing list shared with the adapter; refreshViews refills it.
     */
    private ArrayList<CommonItem> items;

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> permissions) {
        // Request code 1 is the location request made from a permission item in the list. On
        // Android 8.1 or later the user is then offered a rescan, and confirming finishes this
        // screen with RESULT_OK.
        if (requestCode == 1 && AndroidUtils.hasLocationPermission(this)
                && AndroidUtils.isOreoMr1OrLater()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(LanDetailsActivity2.this,
                    R.string.scan_required_title,
                    R.string.scan_ssid_message,
                    R.string.scan,
                    R.string.cancel,
                    false, 0) {
                @Override
                public void onCancel() {
                    refreshViews();
                }

                @Override
                public void onConfirm() {
                    LanDetailsActivity2.this.setResult(RESULT_OK);
                    LanDetailsActivity2.this.finish();
                }
            };
            confirmDialog.showDialog();

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {
        // When no rationale is to be shown, the user is pointed to the app settings instead of
        // being asked again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            promptPermissionSettings(getString(R.string.location_permission_text));
        }
    }

    /**
     * thisDevice is passed to the popup. The WOL item opens WakeOnLanActivity with the device's
     * name, IP and MAC, and the MAC lookup item opens ToolsActivity on that tool with the MAC
     * prefilled.
     */
    public void showDeviceMenu(View view, boolean thisDevice) {
        MacAddressMenuPopup menu = new MacAddressMenuPopup(this, view, thisDevice) {
            @Override
            public void onMenuItemClicked(MenuItem menuItem) {
                int i = menuItem.getItemId();
                if (i == R.id.item_wol) {
                    WOLHost wolHost = new WOLHost();
                    wolHost.setDeviceName(device.getDisplayName(LanDetailsActivity2.this));
                    wolHost.setHostname(device.getIpAddress());
                    wolHost.setMacAddress(device.getMacAddress());
                    Intent _Intent = new Intent(LanDetailsActivity2.this, WakeOnLanActivity.class);
                    _Intent.putExtra("wol_host", wolHost);
                    startActivity(_Intent);
                } else if (i == R.id.item_mac_lookup) {
                    Intent intent = new Intent(LanDetailsActivity2.this, ToolsActivity.class);
                    intent.putExtra("id", R.id.nav_mac_lookup);
                    intent.putExtra("host_or_ip_address", device.getMacAddress());
                    startActivityForResult(intent, 0);
                }
            }
        };
        menu.showMenu();
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        // Refresh the name and device type icon
        refreshViews();
    }

    @Override
    public void onClick(View src) {
        int i = src.getId();
        // btnMore opens the tool menu for this device's IP. Tapping the status row opens the
        // history screen for the same device.
        if (i == R.id.btnMore) {
            showToolMenuWithNav(device.getIpAddress(), src, false);

        } else if (i == R.id.llStatus) {
            Intent intent1 = new Intent(this, LanDeviceHistoryActivity.class);
            intent1.putExtra("lan_info", device);
            startActivity(intent1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_details);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.device_name);

        // Both extras are read without null checks, so the caller must supply lan_info and
        // wireless_network_info.
        device = getIntent().getParcelableExtra("lan_info");
        wirelessNetworkInfo = getIntent().getParcelableExtra("wireless_network_info");

        setupToolbar(device.getDisplayName(this));

        nameView = findViewById(R.id.tvConnectionName);
        // Cleared here and given a hint; refreshViews later fills in the stored name.
        nameView.setText("");
        nameView.setHint(R.string.enter_name);

        if (device.isThisDevice()) {
            findViewById(R.id.cardYourDevice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cardYourDevice).setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        deviceTypeView = findViewById(R.id.tvDeviceType);
        ipAddressView = findViewById(R.id.tvIpAddress);
        statusView = findViewById(R.id.tvStatus);
        statusIcon = findViewById(R.id.ivStatus);
        firstSeenView = findViewById(R.id.tvFirstSeen);

        findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMore).setOnClickListener(this);

        findViewById(R.id.llStatus).setOnClickListener(this);

        // Captured before any edit, so later edits compare against the type the screen opened
        // with.
        initialDeviceType = device.getDeviceType();

        items = new ArrayList<>();
        adapter = new CommonItemAdapter2(items) {
            @Override
            public void onItemClick(int i, View view) {
                // A tap on an item's more button acts by item kind: the tool menu on its value,
                // the device menu for action items, or a dialog asking for location permission. A
                // tap anywhere else copies the item's value.
                if (view.getId() == R.id.btnMore) {
                    if (getItem(i).isMoreOptions()) {
                        showToolMenuWithNav(adapter.getItem(i).getDescription(), view, false);
                    } else if (getItem(i).isAction()) {
                        showDeviceMenu(view, device.isThisDevice());
                    } else if (getItem(i).needPermission()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(LanDetailsActivity2.this,
                                R.string.permission_needed,
                                R.string.permission_ssid_wifi_text_dialog,
                                R.string.allow,
                                R.string.cancel,
                                false, 0) {
                            @Override
                            public void onConfirm() {
                                askPermissions(
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                            }
                        };
                        confirmDialog.showDialog();
                    }
                } else {
                    AndroidUtils.copyToClipboard(LanDetailsActivity2.this, getItem(i).getDescription());
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // Performs the first MAC resolution and the first refreshViews, which also sets wasOnline
        // before polling starts in onStart.
        resolveMacAddress();

        findViewById(R.id.llConfigConnectionName).setOnClickListener(v -> onEditNameClick(v));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_delete, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int i = item.getItemId();
        if (i == R.id.action_delete) {
            new ConfirmDialog(LanDetailsActivity2.this, R.string.confirm_delete_device, true) {
                @Override
                public void onConfirm() {
                    int db = DatabaseManager.getInstance(LanDetailsActivity2.this).deleteLanDevice(device);
                    // The counters change only if a row was deleted. For example, with 5 devices
                    // and 2 online, deleting an online device leaves 4 and 1. The screen closes
                    // either way.
                    if (db > 0) {
                        int noOfDevices = wirelessNetworkInfo.getNoOfDevices();
                        int noOfOnlineDevices = wirelessNetworkInfo.getNoOfOnlineDevices();
                        noOfDevices--;
                        if (device.isOnline()) {
                            noOfOnlineDevices--;
                            if (noOfOnlineDevices < 0) noOfOnlineDevices = 0;
                            wirelessNetworkInfo.setNoOfOnlineDevices(noOfOnlineDevices);
                        }
                        wirelessNetworkInfo.setNoOfDevices(noOfDevices);
                        DatabaseManager.getInstance(LanDetailsActivity2.this).saveWirelessNetwork(wirelessNetworkInfo);
                    }
                    LanDetailsActivity2.this.finish();
                }
            }.showDialog();
            return true;
        } else if (i == R.id.action_edit) {
            LanEditDialog dialog = new LanEditDialog(this, device) {
                @Override
                public void onSave(LanInfo dev) {
                    // Same save path as the name-row edit: flag a changed type, replace the
                    // device, redraw, then save.
                    if (initialDeviceType != dev.getDeviceType()) {
                        dev.setDeviceTypeEdited(true);
                    }
                    device = dev;
                    refreshViews();
                    DatabaseManager.getInstance(LanDetailsActivity2.this).saveLanDevice(dev);
                }
            };
            dialog.bindButtons();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling runs only between onStart and onStop.
        startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPolling();
    }
}
