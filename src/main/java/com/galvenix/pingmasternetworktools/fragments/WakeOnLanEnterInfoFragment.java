/*
 * Collects a Wake-on-LAN target and sends packets through WolPacketSender: a MAC address, a host
 * or IP, a port, a packet count and a device name. When a send succeeds, it saves the host to the
 * database. The fields are filled from the host the activity currently holds. onDataReady picks
 * the next screen, and it runs both as the data-ready hook and after a successful send. Deleting a
 * saved host runs on a worker thread, then returns to the UI thread to show the host list or reset
 * the form. The hint color captured at view creation later decides whether the port and packet
 * count are saved.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.custom.MacAddressEditText;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.network.wol.WolPacketSender;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.net.InetAddress;

public class WakeOnLanEnterInfoFragment extends ToolsFragment
        implements View.OnClickListener {

    private HintEditText hostInput;
    private HintEditText portInput;
    private HintEditText packetCountInput;
    private HintEditText deviceNameInput;
    private MacAddressEditText macAddressInput;
    private TextView deleteButton;
    /**
     * The host being edited: taken from the activity in populateFields, and reused (or created if
     * null) when a successful send saves it.
     */
    private WOLHost wolHost;

    /**
     * The resolved target of the last Wake click, kept as a field so the success callback saves
     * the broadcast address when the host field was left empty.
     */
    private String hostName;
    /**
     * The host field's hint color, read once in onCreateView; a port or packet-count field whose
     * current text color equals it is saved as empty.
     */
    private int hintTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wake_on_lan_enter_info, container, false);
        hostInput = view.findViewById(R.id.etHostOrIPAddress);
        macAddressInput = view.findViewById(R.id.etMacAddress);
        portInput = view.findViewById(R.id.etPort);
        packetCountInput = view.findViewById(R.id.etNoOfPackets);
        deviceNameInput = view.findViewById(R.id.etDeviceName);
        deleteButton = view.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.btnClear).setOnClickListener(this);
        view.findViewById(R.id.btnWake).setOnClickListener(this);
        hintTextColor = hostInput.getCurrentHintTextColor();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * If the database has saved hosts and the activity was not started with a host, this switches
     * to the host list; otherwise it falls back to the activity's default back handling.
     */
    @Override
    public void onDataReady() {
        if (DatabaseManager.getInstance(host).hasWolHosts()
                && !host.launchedWithHost) {
            host.showHostFragment(true);

        } else {
            host.defaultBack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fields are filled here because their values come from the host held by the activity.
        populateFields();
    }

    private void populateFields() {
        wolHost = host.getHost();
        String noTitle = getString(R.string.no_title_text);
        macAddressInput.setMacAddress(wolHost.getMacAddress());
        // Places the cursor after the last MAC character, e.g. at 17 for "AA:BB:CC:DD:EE:FF".
        macAddressInput.setSelection(wolHost.getMacAddress().length());
        hostInput.setText(wolHost.getHostname());
        deviceNameInput.setText(wolHost.getDeviceName());

        portInput.resetRange();
        // The port field is configured with 9, 1 and 0xFFFF (65535), and the host's stored port is
        // passed to setHintTextData; an empty stored port passes an empty string.
        portInput.setupRange(noTitle, 9,
                1, 0xFFFF);
        portInput.setHintTextData(TextUtils.isEmpty(wolHost.getPort())
                ? "" : String.valueOf(wolHost.getPort()));
        packetCountInput.resetRange();
        // Same pattern for the packet count, configured with 2, 1 and 5.
        packetCountInput.setupRange(noTitle, 2,
                1, 5);
        packetCountInput.setHintTextData(!TextUtils.isEmpty(wolHost.getNoOfPackets())
                ? String.valueOf(wolHost.getNoOfPackets()) : "");
        // Delete is offered only for a host whose id is not -1 and whose MAC address is not empty.
        if (wolHost.getId() == -1 || TextUtils.isEmpty(wolHost.getMacAddress())) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDelete) {
            // Deleting asks for confirmation first; the database work then runs on a new thread,
            // and only the UI update goes back to the main thread.
            new ConfirmDialog(host, R.string.wol_host_delete_confirm, true) {
                @Override public void onConfirm() {
                    new Thread(this::deleteHostInBackground).start();
                }
                // Deletes by the id of the activity's current host, then checks whether any hosts
                // remain, so the UI thread can pick the next screen without touching the database.
                private void deleteHostInBackground() {
                    DatabaseManager.getInstance(WakeOnLanEnterInfoFragment.this.host)
                            .deleteWolHost(WakeOnLanEnterInfoFragment.this.host.getHost().getId());
                    final boolean hasHosts = DatabaseManager.getInstance(WakeOnLanEnterInfoFragment.this.host)
                            .hasWolHosts();
                    WakeOnLanEnterInfoFragment.this.host.runOnUiThread(() -> onDeleteResult(hasHosts));
                }
                private void onDeleteResult(boolean hasHosts) {
                    // If hosts remain, the host list is shown; if none are left, the activity's
                    // host is cleared and the form is refilled. The toast appears in both cases.
                    if (hasHosts) {
                        WakeOnLanEnterInfoFragment.this.host.showHostFragment(true);
                    } else {
                        WakeOnLanEnterInfoFragment.this.host.setWolHost(null);
                        populateFields();
                    }
                    AndroidUtils.showLongToast(WakeOnLanEnterInfoFragment.this.host,
                            WakeOnLanEnterInfoFragment.this.getString(R.string.wol_deleted_successfully));
                }
            }.show();

        } else if (id == R.id.btnClear) {
            // Clear only empties the inputs; wolHost and the activity's host stay as they are, so
            // a later successful send still updates that host.
            macAddressInput.setMacAddress("");
            hostInput.setText("");
            portInput.setHintTextData("");
            packetCountInput.setHintTextData("");
            deviceNameInput.setText("");
            macAddressInput.requestFocus();
            host.expandAppBar();

        } else if (id == R.id.btnWake) {
            if (validateInputs()) {
                hostName = hostInput.getText().toString();
                String mac = macAddressInput.getText().toString();
                // Port and packet count are parsed here after validateInputs has confirmed that
                // neither is empty.
                int port = Integer.parseInt(portInput.getText().toString());
                int packets = Integer.parseInt(packetCountInput.getText().toString());
                String deviceName = deviceNameInput.getText().toString();
                // Without a host, fall back to the broadcast address
                if (TextUtils.isEmpty(hostName)) {
                    InetAddress inetAddress = WifiUtils.getBroadcastAddress();
                    if (inetAddress != null) {
                        hostName = inetAddress.getHostAddress();
                    } else {
                        hostName = "255.255.255.255";
                    }
                }
                WolPacketSender wolPacketSender = WolPacketSender.create(hostName);
                wolPacketSender.setMacAddress(macAddressInput.getText().toString());
                wolPacketSender.setPort(port);
                wolPacketSender.setPacketCount(packets);
                wolPacketSender.send(new WolPacketSender.WolCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure is reported only while isAdded() and isVisible() both return true; the
                        // toast names the MAC that was used.
                        if (isAdded() && isVisible()) {
                            AndroidUtils.showLongToast(host, String.format(getString(R.string.wol_packet_failed), mac));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // The same isAdded() and isVisible() check guards saving, so nothing is written when
                        // it fails.
                        if (!isAdded() || !isVisible()) {
                            return;
                        }
                        if (wolHost == null) {
                            wolHost = new WOLHost();
                        }
                        wolHost.setDeviceType(4);
                        wolHost.setMacAddress(mac);
                        wolHost.setHostname(hostName);
                        wolHost.setDeviceName(deviceName);
                        // A port drawn in the hint color is stored as an empty string; any other
                        // port is stored as its parsed value, e.g. "9".
                        if (portInput.getCurrentTextColor() == hintTextColor) {
                            wolHost.setPort("");
                        } else {
                            wolHost.setPort(String.valueOf(port));
                        }
                        if (packetCountInput.getCurrentTextColor() == hintTextColor) {
                            wolHost.setNoOfPackets("");
                        } else {
                            wolHost.setNoOfPackets(String.valueOf(packets));
                        }
                        // A non-empty device name on the activity's host takes priority over the
                        // name typed in the form.
                        if (host.getHost() != null && !TextUtils.isEmpty(host.getHost().getDeviceName())) {
                            wolHost.setDeviceName(host.getHost().getDeviceName());
                        }
                        DatabaseManager.getInstance(host).saveWolHost(wolHost);//Save host to database
                        AndroidUtils.showLongToast(host, String.format(getString(R.string.wol_packet_success), mac));
                        // Once a host is saved, onDataReady moves to the host list, unless the
                        // activity was launched with a host.
                        onDataReady();
                    }
                });
            }
        }
    }

    /**
     * The checks run in order and stop at the first problem, focusing that field and showing its
     * error: MAC present, MAC of 12 characters once colons are removed, then port present and
     * packet count present.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(macAddressInput.getText().toString())) {
            macAddressInput.requestFocus();
            macAddressInput.setError(getString(R.string.mac_address_empty));
            return false;
        }

        // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", which is 12 characters and
        // passes; only the length is checked here.
        if (macAddressInput.getText().toString().replaceAll(":", "").length() != 12) {
            macAddressInput.requestFocus();
            macAddressInput.setError(getString(R.string.enter_valid_mac_address));
            return false;
        }

        if (TextUtils.isEmpty(portInput.getText().toString())) {
            portInput.requestFocus();
            portInput.setError(getString(R.string.port_no_required));
            return false;
        }

        if (TextUtils.isEmpty(packetCountInput.getText().toString())) {
            packetCountInput.requestFocus();
            packetCountInput.setError(getString(R.string.no_of_packets_required));
            return false;
        }

        return true;
    }

}
