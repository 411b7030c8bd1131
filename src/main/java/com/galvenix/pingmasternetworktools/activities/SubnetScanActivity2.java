/*
 * Subnet scanner screen. The header shows the address range to scan: at first the range of the
 * active interface (or the last manual range), then whatever is picked in InterfaceSelectFragment,
 * which lists the interfaces plus a manual entry backed by IpRangeDialog. The scan button runs a
 * SubnetScanner over that range with the ports and port timeout from SubnetSettingsDialog; each
 * host that answers the ping, shows a MAC or has an open port is added to the LanAdapter list,
 * sorted by address, while the progress bar counts the probed addresses. A tap on a host shows its
 * details in a LanHostListDialog, whose rows open the tool menu or the LanHostActionMenu.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.LanAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.dialogs.InterfaceSelectFragment;
import com.galvenix.pingmasternetworktools.dialogs.LanHostListDialog;
import com.galvenix.pingmasternetworktools.dialogs.SubnetSettingsDialog;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.InterfaceInfo;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pmapputils.PortScanner;
import com.galvenix.pingmasternetworktools.pmapputils.SubnetScanner;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.IpRange;

import java.util.ArrayList;

public class SubnetScanActivity2 extends ToolBaseActivity {

    /**
     * Used when the port timeout setting is left empty.
     */
    private static final int DEFAULT_TIMEOUT = 1000;

    private LanAdapter adapter;
    private SubnetScanner subnetScanner;
    private InterfaceInfo selectedInterface;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView rangeNameText;
    private TextView rangeText;
    private TextView hostsCountText;
    private Button scanButton;
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subnet_scan);
        setupToolbar(getString(R.string.subnet_scanner));

        progressBar = findViewById(R.id.pBar);
        emptyLayout = findViewById(R.id.llEmpty);
        emptyText = findViewById(R.id.tvEmpty);
        rangeNameText = findViewById(R.id.tvConnectionName);
        rangeText = findViewById(R.id.tvIpAddress);
        hostsCountText = findViewById(R.id.tvDevices);
        scanButton = findViewById(R.id.btnScan);
        scanButton.setOnClickListener(v -> onScanClick());
        findViewById(R.id.llHeader).setOnClickListener(v -> selectRange());

        adapter = new LanAdapter(this) {
            @Override
            public void onItemClick(int position, View view) {
                LanInfo lanInfo = get(position);
                new LanHostListDialog(SubnetScanActivity2.this,
                        lanInfo.getAsArrayList(SubnetScanActivity2.this), lanInfo) {
                }.showDialog();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200L);
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);

        // Starts from the active interface's range, or the manual range saved last time.
        selectedInterface = DnsLookup.getInterfaceInfo(this);
        if (selectedInterface == null) {
            selectedInterface = new InterfaceInfo(getString(R.string.set_manually),
                    AppSettings.getInstance(this).getIpRangeMinIp(),
                    AppSettings.getInstance(this).getIpRangeMaxIp());
        }
        emptyText.setText(R.string.subnet_select_and_scan);
        updateViews();
    }

    private void selectRange() {
        if (isScanning()) {
            return;
        }
        InterfaceSelectFragment fragment = new InterfaceSelectFragment();
        fragment.setSelectListener(interfaceInfo -> {
            fragment.dismiss();
            selectedInterface = interfaceInfo;
            updateViews();
            startScan();
        });
        fragment.show(getSupportFragmentManager(), InterfaceSelectFragment.class.getName());
    }

    private boolean isScanning() {
        return subnetScanner != null && subnetScanner.isScanning();
    }

    private void onScanClick() {
        if (isScanning()) {
            stopScan();
            onScanFinished();
        } else {
            startScan();
        }
    }

    private void startScan() {
        if (selectedInterface == null || TextUtils.isEmpty(selectedInterface.getMinIpAddress())
                || TextUtils.isEmpty(selectedInterface.getMaxIpAddress())) {
            selectRange();
            return;
        }
        stopScan();
        adapter.clear();
        final IpRange ipRange = new IpRange(selectedInterface.getMinIpAddress(), selectedInterface.getMaxIpAddress());
        final ArrayList<Integer> ports = PortScanner.parsePorts(AppSettings.getInstance(this).getSubnetScanPorts());
        final SubnetScanner scanner = new SubnetScanner();
        subnetScanner = scanner;
        progressBar.setMax((int) ipRange.getAddressCount());
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        scanButton.setText(R.string.stop);
        emptyText.setText(getString(R.string.scanning, rangeText.getText()));
        setShareEnabled(false);
        updateViews();
        // Vendor names and port names come from the bundled tables, which are loaded first.
        DnsServerRepository.getInstance().ensureVendorsLoaded(this, () ->
                DnsServerRepository.getInstance().ensurePortsLoaded(this, () -> runOnUiThread(() -> {
                    if (subnetScanner != scanner) return;
                    scanner.start(this, ipRange, ports, getTimeout(), new CallbackContract.DmarcCallback<LanInfo>() {
                        @Override
                        public void onEmpty() {
                            runOnUiThread(() -> {
                                if (subnetScanner == scanner) onScanFinished();
                            });
                        }

                        @Override
                        public void onResult(LanInfo result) {
                            runOnUiThread(() -> {
                                if (subnetScanner != scanner) return;
                                adapter.add(result);
                                updateViews();
                            });
                        }

                        @Override
                        public void onError(int code, String value) {
                        }

                        @Override
                        public void onWarning(int probed) {
                            runOnUiThread(() -> {
                                if (subnetScanner == scanner) progressBar.setProgress(probed);
                            });
                        }

                        @Override
                        public void onRetry(int code) {
                        }
                    });
                })));
    }

    private int getTimeout() {
        String timeout = AppSettings.getInstance(this).getSubnetScanPortTimeout();
        try {
            return TextUtils.isEmpty(timeout) ? DEFAULT_TIMEOUT : Integer.parseInt(timeout);
        } catch (NumberFormatException e) {
            return DEFAULT_TIMEOUT;
        }
    }

    private void stopScan() {
        if (subnetScanner != null) {
            subnetScanner.stop();
            subnetScanner = null;
        }
    }

    private void onScanFinished() {
        subnetScanner = null;
        scanButton.setText(R.string.scan);
        progressBar.setVisibility(View.GONE);
        emptyText.setText(R.string.lan_list_empty);
        setShareEnabled(adapter.getItemCount() > 0);
        updateViews();
    }

    private void updateViews() {
        emptyLayout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        if (selectedInterface != null) {
            rangeNameText.setText(String.valueOf(selectedInterface.getInterfaceName()));
            rangeText.setText(String.format("%s - %s", selectedInterface.getMinIpAddress(),
                    selectedInterface.getMaxIpAddress()));
        }
        hostsCountText.setText(getString(R.string.subnet_hosts_count, adapter.getItemCount()));
    }

    protected void setShareEnabled(boolean enabled) {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_share);
            item.setEnabled(enabled);
            if (item.getIcon() != null) {
                item.getIcon().setAlpha(enabled ? 255 : 127);
            }
        }
    }

    private void shareHosts() {
        if (adapter.getItemCount() > 0 && !isScanning()) {
            String ipLabel = getString(R.string.ip_address) + ": ";
            String hostLabel = getString(R.string.hostname) + ": ";
            String macLabel = getString(R.string.mac_address) + ": ";
            String portsLabel = getString(R.string.opened_ports) + ": ";
            StringBuilder shareText = new StringBuilder();
            shareText.append(rangeText.getText()).append("\n\n");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                LanInfo lanInfo = adapter.get(i);
                shareText.append(ipLabel).append(lanInfo.getIpAddress()).append("\n");
                if (!TextUtils.isEmpty(lanInfo.getHostname())) {
                    shareText.append(hostLabel).append(lanInfo.getHostname()).append("\n");
                }
                if (!TextUtils.isEmpty(lanInfo.getManufacturerOrMacAddress())) {
                    shareText.append(macLabel).append(lanInfo.getManufacturerOrMacAddress()).append("\n");
                }
                shareText.append(AndroidUtils.fromHtml(lanInfo.isReachable() ? getString(R.string.ping_successful)
                        : getString(R.string.ping_unsuccessful))).append("\n");
                if (!TextUtils.isEmpty(lanInfo.getStrOpenPorts())) {
                    shareText.append(portsLabel).append(lanInfo.getStrOpenPorts()).append("\n");
                }
                shareText.append("\n---------------------------------------\n\n");
            }
            shareText.append(String.format(getString(R.string.by_app_name), getString(R.string.subnet_scanner))).append("\n");
            shareText.append(AndroidUtils.getAppStoreUrl(this)).append("\n\n");
            AndroidUtils.shareData(this, shareText, "SubnetScan_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(this, getString(R.string.text_nothing_to_share));
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        if (!isNetworkConnected && isScanning()) {
            stopScan();
            onScanFinished();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        optionsMenu = menu;
        setShareEnabled(adapter.getItemCount() > 0 && !isScanning());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            new SubnetSettingsDialog(this).attachButtonListeners();
            return true;
        } else if (id == R.id.action_share) {
            shareHosts();
            return true;
        } else if (id == R.id.action_help) {
            DocumentationFragment docFrag = new DocumentationFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("tool_detail", new DocInfo(R.string.subnet_scanner, R.string.subnet_scanner_help, R.drawable.ic_menu_subnet_scan2));
            docFrag.setArguments(bundle);
            docFrag.show(getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
    }
}
