/*
 * Port scanner tool page hosted by ToolsActivity. onInputConfirmed either stops the running scan
 * or starts a new one for the entered host: the IANA port table is loaded first, then the ports of
 * the scan type chosen in PortScanSettingsDialog (0 the ports in that table, 1 the well-known
 * 1-1023, 2 all 1-65535, 3 the manual list) go to a PortScanner with the configured timeout. Rows
 * (header, each open port, summary) are posted to the UI thread and added to the sorted
 * PortScanAdapter, and the host's progress bar follows the number of ports tried. A tap on an open
 * port shows its details in a ServiceActionDialog; its more button opens a PortScanPopupMenu with
 * the client that fits the port.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.FTPClientActivity;
import com.galvenix.pingmasternetworktools.activities.SecureShellActivity;
import com.galvenix.pingmasternetworktools.activities.TelnetShellActivity;
import com.galvenix.pingmasternetworktools.adapters.PortScanAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.PortScanPopupMenu;
import com.galvenix.pingmasternetworktools.dialogs.PortScanSettingsDialog;
import com.galvenix.pingmasternetworktools.dialogs.ServiceActionDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.PortInfo;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pmapputils.PortScanner;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;

public class PortScanFragment extends BaseToolFragment {

    /**
     * Used when the timeout setting is left empty.
     */
    private static final int DEFAULT_TIMEOUT = 1000;

    private RecyclerView recyclerView;
    private LinearLayout mainLayout;
    private LinearLayout emptyLayout;
    private PortScanAdapter adapter;
    private PortScanner portScanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.ports_scanner);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_port_scan, container, false);
        mainLayout = rootView.findViewById(R.id.llMain);
        emptyLayout = rootView.findViewById(R.id.llEmpty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        TextView tvEmpty = rootView.findViewById(R.id.tvEmpty);
        tvEmpty.setText(String.format(getString(R.string.enter_ip_address),
                getString(R.string.scan).toUpperCase()));
        showResults(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new PortScanAdapter(activity) {
            @Override
            public void onItemClick(int position, View v) {
                PortInfo portInfo = getPort(position);
                if (portInfo.getType() != PortInfo.TYPE_RECORD) {
                    return;
                }
                if (v.getId() == R.id.btnMore) {
                    showPortMenu(portInfo, v);
                } else {
                    showPortDetails(portInfo);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200);
        recyclerView.setItemAnimator(animator);
        showTitle(0);
    }

    private void showPortDetails(PortInfo portInfo) {
        ArrayList<CommonItem> items = new ArrayList<>();
        items.add(new CommonItem(getString(R.string.ip_address), PortInfo.getIpAddress(), CommonItem.OPTION_TYPE_MORE));
        items.add(new CommonItem(getString(R.string.port), String.valueOf(portInfo.getPort())));
        items.add(new CommonItem(getString(R.string.service), String.valueOf(portInfo.getService())));
        items.add(new CommonItem(getString(R.string.description), String.valueOf(portInfo.getFullName())));
        new ServiceActionDialog(activity, items, PortInfo.getIpAddress(), portInfo.getPort(),
                portInfo.getPort() == 443 ? "https" : "http") {
            @Override
            public void onMoreClicked(CommonItem commonItem, View view) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                activity.showToolMenu(commonItem.getDescription(), view);
            }
        }.createDialog();
    }

    /**
     * Opens the client for the port's service: the browser for 80/443, the FTP client for 21/990,
     * secure shell for 22 and telnet for 23, each given the scanned host and port.
     */
    private void showPortMenu(final PortInfo portInfo, View anchor) {
        final String host = PortInfo.getIpAddress();
        final int port = portInfo.getPort();
        new PortScanPopupMenu(activity, anchor, port) {
            @Override
            public void onMenuItem(MenuItem menuItem) {
                int id = menuItem.getItemId();
                Intent intent = null;
                if (id == R.id.item_web_browser) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse((port == 443 ? "https" : "http") + "://" + host + ":" + port));
                } else if (id == R.id.item_ftp) {
                    intent = new Intent(activity, FTPClientActivity.class);
                } else if (id == R.id.item_ssh) {
                    intent = new Intent(activity, SecureShellActivity.class);
                } else if (id == R.id.item_telnet) {
                    intent = new Intent(activity, TelnetShellActivity.class);
                }
                if (intent == null) {
                    return;
                }
                if (id != R.id.item_web_browser) {
                    intent.putExtra("host_or_ip_address", host);
                    intent.putExtra("port", String.valueOf(port));
                }
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.showMenu();
    }

    /**
     * The ports of the stored scan type; type 0 needs the port table to be loaded.
     */
    private ArrayList<Integer> buildPortList() {
        ArrayList<Integer> ports = new ArrayList<>();
        int scanType = AppSettings.getInstance(activity).getPortScanType();
        if (scanType == 3) {
            return PortScanner.parsePorts(AppSettings.getInstance(activity).getManualPorts());
        }
        int maxPort = scanType == 1 ? 1023 : 65535;
        for (int port = 1; port <= maxPort; port++) {
            if (scanType != 0 || DnsServerRepository.getInstance().getPortInfo(port) != null) {
                ports.add(port);
            }
        }
        return ports;
    }

    private int getTimeout() {
        String timeout = AppSettings.getInstance(activity).getPortTimeout();
        try {
            return TextUtils.isEmpty(timeout) ? DEFAULT_TIMEOUT : Integer.parseInt(timeout);
        } catch (NumberFormatException e) {
            return DEFAULT_TIMEOUT;
        }
    }

    private void showTitle(int state) {
        activity.applyModeState(state, R.string.scan, true);
    }

    private void showResults(boolean hasResults) {
        if (hasResults) {
            emptyLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }
    }

    private boolean isScanning() {
        return portScanner != null && portScanner.isScanning();
    }

    private void stopScan() {
        if (portScanner != null) {
            portScanner.stop();
            portScanner = null;
        }
    }

    @Override
    public void onInputConfirmed(String input, EditText editText) {
        if (isScanning()) {
            stopScan();
            showTitle(2);
            return;
        } else if (TextUtils.isEmpty(input)) {
            return;
        } else if (input.contains(" ")) {
            editText.setError(getString(R.string.enter_valid_host_ip));
            editText.requestFocus();
            return;
        }
        if (activity.isNeedNetworkCheck() && !AndroidUtils.isNetworkConnected(activity)) {
            handleStatus(3);
            return;
        }
        adapter.reloadPorts();
        activity.collapseAppBar();
        showResults(true);
        showTitle(1);
        setShareEnabled(false);
        final PortScanner scanner = new PortScanner();
        portScanner = scanner;
        DnsServerRepository.getInstance().ensurePortsLoaded(activity, () -> activity.runOnUiThread(() -> {
            if (!isAdded() || portScanner != scanner) return;
            ArrayList<Integer> ports = buildPortList();
            activity.setMaxProgress(ports.size());
            activity.setProgressValue(0);
            scanner.start(input, ports, getTimeout(), new CallbackContract.DmarcCallback<PortInfo>() {
                @Override
                public void onEmpty() {
                    activity.runOnUiThread(() -> {
                        if (!isAdded() || !isVisible() || portScanner != scanner) return;
                        showTitle(0);
                        setShareEnabled(PortInfo.getFound() > 0);
                    });
                }

                @Override
                public void onResult(PortInfo result) {
                    activity.runOnUiThread(() -> {
                        if (!isAdded() || !isVisible() || portScanner != scanner) return;
                        adapter.addPort(result);
                        // The summary row reads the static counts, so it is redrawn with each port.
                        adapter.notifyDataSetChanged();
                    });
                }

                @Override
                public void onError(int code, String value) {
                }

                @Override
                public void onWarning(int scanned) {
                    activity.runOnUiThread(() -> {
                        if (!isAdded() || !isVisible() || portScanner != scanner) return;
                        activity.setProgressValue(scanned);
                    });
                }

                @Override
                public void onRetry(int code) {
                }
            });
        }));
    }

    private void sharePorts() {
        if (isScanning()) {
            activity.showSnackbar(mainLayout, getString(R.string.port_scan_is_running));
            return;
        }
        if (PortInfo.getFound() > 0) {
            StringBuilder shareText = new StringBuilder();
            shareText.append("---------------------------------------\n");
            shareText.append(getString(R.string.ports_scanner)).append("\n");
            shareText.append(getString(R.string.host_or_ip_address)).append(": ")
                    .append(PortInfo.getEnteredIpOrHost()).append(" (").append(PortInfo.getIpAddress()).append(")\n");
            shareText.append(getString(R.string.lbl_scan_type)).append(": ").append(PortInfo.getScanTypeToDisplay()).append("\n");
            shareText.append("---------------------------------------\n\n");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                PortInfo portInfo = adapter.getPort(i);
                if (portInfo.getType() == PortInfo.TYPE_RECORD) {
                    shareText.append(portInfo.getPort()).append("  ").append(portInfo.getService())
                            .append("  ").append(portInfo.getFullName()).append("\n");
                }
            }
            shareText.append("\n---------------------------------------\n\n");
            shareText.append(String.format(getString(R.string.by_app_name), getString(R.string.ports_scanner))).append("\n");
            shareText.append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
            AndroidUtils.shareText(activity, shareText, "PortScan_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            new PortScanSettingsDialog(activity).attachButtonListeners();
        } else if (itemId == R.id.action_share) {
            sharePorts();
        } else if (itemId == R.id.action_help) {
            showToolDetail(new DocInfo(R.string.ports_scanner, R.string.port_scanner_help, R.drawable.ic_menu_port_scan));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
    }
}
