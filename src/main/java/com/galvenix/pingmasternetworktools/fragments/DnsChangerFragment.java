/*
 * Lets the user choose or type IPv4 and optional IPv6 DNS servers and start or stop the activity's
 * DNS changer. When prepareVpn() returns an intent, the user must accept it before starting. On each
 * resume the provider choices load on a background thread, are combined with custom servers behind
 * a leading manual-entry item, and then the saved server and IPv6 flag fill the fields on the UI
 * thread. A TextWatcher resets the provider name to that manual item whenever an address changes,
 * so it is detached whenever fields are filled by code. Settings are saved on pause, on selection
 * and before starting, and a local stop broadcast refreshes the running-state UI.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.activities.DnsChangerActivity.DnsChangerListener;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.OptionsDialog;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkUtils2;
import com.galvenix.pingmasternetworktools.pmapputils.TelephonyInfo;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class DnsChangerFragment extends DnsChangerBaseFragment implements View.OnClickListener,
        DnsChangerListener {

    private EditText providerEditText;
    private EditText dns1Ipv4Edit;
    private EditText dns2Ipv4Edit;
    private EditText dns1Ipv6Edit;
    private EditText dns2Ipv6Edit;
    private TextView startButton;
    private TextView statusText;
    /**
     * Both are read from the first IPv4 field after inflation. updateUi switches address text
     * between them, using the hint color while running and the normal color otherwise.
     */
    private int defaultTextColor, hintTextColor;

    /**
     * onServersLoaded puts the manual-entry placeholder at index 0, which providerWatcher reads,
     * and the provider dialog's positions index this list directly.
     */
    private final ArrayList<DnsServer> dnsServers = new ArrayList<>();
    private LinearLayout ipv6Layout;
    private CheckBox ipv6CheckBox;

    /**
     * Refreshes only while the activity is alive and not finishing, because the broadcast can
     * arrive as it closes.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (activity != null && !activity.isFinishing()) {
                updateUi();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register local broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvenix.pingmasternetworktools.pro.ACTION_DNS_CHANGER_STOPPED");
        // The same receiver instance is unregistered in onDestroy, so registration and removal
        // stay paired across the fragment's life.
        LocalBroadcastManager.getInstance(activity).registerReceiver(stopReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dns_changer, container, false);

        providerEditText = view.findViewById(R.id.etSelectDnsProvider);
        dns1Ipv4Edit = view.findViewById(R.id.etDns1IPv4);
        dns2Ipv4Edit = view.findViewById(R.id.etDns2IPv4);
        dns1Ipv6Edit = view.findViewById(R.id.etDns1IPv6);
        dns2Ipv6Edit = view.findViewById(R.id.etDns2IPv6);
        ImageView connectionTypeIcon = view.findViewById(R.id.ivConnectionType);
        TextView connectionTypeText = view.findViewById(R.id.tvConnectionType);
        statusText = view.findViewById(R.id.tvConnecting);
        startButton = view.findViewById(R.id.btnStart);
        ipv6Layout = view.findViewById(R.id.llIpv6);
        ipv6CheckBox = view.findViewById(R.id.cbEnableIpv6);


        providerEditText.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // Kept when there is no connection, or when the connection is neither Wi-Fi nor mobile; in
        // that case the icon is left unchanged.
        String status = "Unavailable";
        if (AndroidUtils.isNetworkConnected(activity)) {
            String connectionType = NetworkUtils2.getNetworkTypeName(activity);
            if (NetworkUtils2.isWifiConnected(activity)) {
                status = connectionType + ", " +
                        WifiUtils.getSsid(activity);
                connectionTypeIcon.setImageResource(R.drawable.ic_home_router_small);
            } else if (NetworkUtils2.isMobileConnected(activity)) {
                String operator = TelephonyInfo.getNetworkOperatorName(activity);
                // The operator and its comma are added only when it is non-empty. For example,
                // type A, operator B and network C give "A, B, C", and an empty operator gives "A,
                // C".
                status = connectionType + ", " + (!TextUtils.isEmpty(operator) ? operator + ", " : operator) +
                        NetworkUtils2.getNetworkGeneration(activity);
                connectionTypeIcon.setImageResource(R.drawable.ic_home_network_small);
            }
        }
        connectionTypeText.setText(status);

        // Read before any state change, so updateUi can always switch back to the original text
        // color.
        defaultTextColor = dns1Ipv4Edit.getCurrentTextColor();
        hintTextColor = dns1Ipv4Edit.getCurrentHintTextColor();

        return view;
    }

    /**
     * Mirrors the changer's running flag. While it runs, the address fields and IPv6 checkbox are
     * disabled and dimmed, the button reads stop, and the status shows connected with a check
     * icon. Otherwise all of these are reversed.
     */
    private void updateUi() {
        boolean isStarted = activity.getDnsChangerHelper().isServiceRunning();
        dns1Ipv4Edit.setEnabled(!isStarted);
        dns1Ipv6Edit.setEnabled(!isStarted);
        dns2Ipv4Edit.setEnabled(!isStarted);
        dns2Ipv6Edit.setEnabled(!isStarted);

        dns1Ipv4Edit.setTextColor(isStarted ? hintTextColor : defaultTextColor);
        dns1Ipv6Edit.setTextColor(isStarted ? hintTextColor : defaultTextColor);
        dns2Ipv4Edit.setTextColor(isStarted ? hintTextColor : defaultTextColor);
        dns2Ipv6Edit.setTextColor(isStarted ? hintTextColor : defaultTextColor);

        ipv6CheckBox.setEnabled(!isStarted);
        ipv6CheckBox.setAlpha(isStarted ? 0.7f : 1);

        if (isStarted) {
            startButton.setText(R.string.stop);
            statusText.setText(R.string.text_connected);
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_green, 0);
            statusText.setTextColor(ThemeAttributes.getInstance().getAttributeData(activity, R.attr.colorNetworkHome));
        } else {
            startButton.setText(R.string.start);
            statusText.setText(R.string.not_connected);
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusText.setTextColor(ThemeAttributes.getInstance().getTextColor(activity));
        }
    }

    /**
     * Called by the activity through DnsChangerListener. It reloads the saved values first, then
     * the running state.
     */
    @Override
    public void refreshState() {
        loadSavedSettings();
        updateUi();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setDnsChangerListener(this);
    }

    /**
     * Watchers are removed first so that filling the fields does not rename the provider to the
     * manual entry, and they are reattached at the end. When nothing is saved, the fields keep
     * their current text.
     */
    private void loadSavedSettings() {
        removeWatchers();
        DnsServer savedDnssServer = AppSettings.getInstance(activity).getSelectedDnsServer();
        if (savedDnssServer != null) {
            providerEditText.setText(savedDnssServer.getServerName());
            dns1Ipv4Edit.setText(savedDnssServer.getDns1IPv4());
            dns2Ipv4Edit.setText(savedDnssServer.getDns2IPv4());
            dns1Ipv6Edit.setText(savedDnssServer.getDns1IPv6());
            dns2Ipv6Edit.setText(savedDnssServer.getDns2IPv6());
        }

        ipv6CheckBox.setChecked(AppSettings.getInstance(activity).isDnsChangerIpv6Enable());
        updateIpv6Visibility();
        // The listener is set after setChecked, so restoring the saved flag does not write it back
        // or trigger a toggle.
        ipv6CheckBox.setOnCheckedChangeListener(this::onIpv6Toggled);

        // Only the two IPv4 fields get the IP input filters; the IPv6 fields accept any text.
        InputFilter[] filters = AndroidUtils.getIpInputFilters();
        dns1Ipv4Edit.setFilters(filters);
        dns2Ipv4Edit.setFilters(filters);
        addWatchers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves every time the fragment pauses, whether or not the fields would pass
        // validateInputs.
        saveSettings();
    }

    /**
     * Checks the fields in order and stops at the first failure, setting an error and focus on
     * that field. The first IPv4 address is required and must be valid. The second is optional but
     * must be valid if given. The first IPv6 address is required and validated only when IPv6 is
     * enabled. The second IPv6 address is validated whenever it is non-empty.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(dns1Ipv4Edit.getText())) {
            dns1Ipv4Edit.setError(getString(R.string.dns_required));
            dns1Ipv4Edit.requestFocus();
            return false;
        } else if (!ValidationUtils.isValidIpv4Address(dns1Ipv4Edit.getText().toString())) {
            dns1Ipv4Edit.setError(getString(R.string.dns_not_vaild));
            dns1Ipv4Edit.requestFocus();
            return false;
        }
        if (!TextUtils.isEmpty(dns2Ipv4Edit.getText()) && !ValidationUtils.isValidIpv4Address(dns2Ipv4Edit.getText().toString())) {
            dns2Ipv4Edit.setError(getString(R.string.dns_not_vaild));
            dns2Ipv4Edit.requestFocus();
            return false;
        }
        if (AppSettings.getInstance(activity).isDnsChangerIpv6Enable() && TextUtils.isEmpty(dns1Ipv6Edit.getText())) {
            dns1Ipv6Edit.setError(getString(R.string.dns_required));
            dns1Ipv6Edit.requestFocus();
            return false;
        } else if (AppSettings.getInstance(activity).isDnsChangerIpv6Enable() && !TextUtils.isEmpty(dns1Ipv6Edit.getText()) && !ValidationUtils.isValidIpv6Address(dns1Ipv6Edit.getText().toString())) {
            dns1Ipv6Edit.setError(getString(R.string.dns_not_vaild));
            dns1Ipv6Edit.requestFocus();
            return false;
        } else if (!TextUtils.isEmpty(dns2Ipv6Edit.getText()) && !ValidationUtils.isValidIpv6Address(dns2Ipv6Edit.getText().toString())) {
            dns2Ipv6Edit.setError(getString(R.string.dns_not_vaild));
            dns2Ipv6Edit.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.etSelectDnsProvider) {
            AndroidUtils.hideKeyboard(activity, dns1Ipv4Edit);
            OptionsDialog optionsDialog = new OptionsDialog(activity, R.string.select_dns_provider,
                    AndroidUtils.toCharSequenceArray(dnsServers.toArray()), ThemeAttributes.getInstance().getAlertItemDialogTheme(activity), true) {
                @Override
                public void onOptionSelected(DialogInterface dialog, int position) {
                    // position comes straight from the dialog, so the dialog's items and
                    // dnsServers must keep the same order, with the manual entry at 0.
                    DnsServer server = dnsServers.get(position);
                    // Watchers are off while the chosen server is copied in, so the provider name
                    // set here is kept rather than replaced by the manual entry.
                    removeWatchers();
                    providerEditText.setText(server.getServerName());
                    dns1Ipv4Edit.setText(server.getDns1IPv4());
                    dns2Ipv4Edit.setText(server.getDns2IPv4());
                    dns1Ipv6Edit.setText(server.getDns1IPv6());
                    dns2Ipv6Edit.setText(server.getDns2IPv6());
                    saveSettings();
                    addWatchers();
                    activity.notifyDnsChanged();
                }
            };
            optionsDialog.showDialog();
        } else if (id == R.id.btnStart) {
            // The same button stops a running changer, or validates, saves and then starts one.
            if (activity.getDnsChangerHelper().isServiceRunning()) {
                stopDnsChanger();
            } else {
                if (validateInputs()) {
                    saveSettings();
                    confirmAndStart();
                }
            }
        }
    }

    /**
     * Stops the changer if it is already running. Otherwise, a non-null intent from prepareVpn() is
     * first explained in a note dialog; confirming launches it with request code 0, and its result
     * returns in onActivityResult. A null intent starts the changer at once.
     */
    private void confirmAndStart() {
        if (activity.getDnsChangerHelper().isServiceRunning()) {
            activity.getDnsChangerHelper().stopService();
            return;
        }

        Intent vpnPermissionIntent = activity.getDnsChangerHelper().prepareVpn();
        if (vpnPermissionIntent != null) {
            new ConfirmDialog(activity, R.string.note,
                    R.string.dns_changer_note_message,
                    R.string.text_ok,
                    R.string.cancel, true, 0) {
                @Override
                public void onConfirm() {
                    startActivityForResult(vpnPermissionIntent, 0);
                }
                @Override
                public void onCancel() {
                    super.onCancel();
                }
            }.showDialog();
        } else {
            startDnsChanger();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK starts the changer; a cancelled result leaves it stopped and the UI
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            startDnsChanger();
        }
    }

    private void startDnsChanger() {
        activity.getDnsChangerHelper().startService();
        updateUi();
    }

    private void stopDnsChanger() {
        activity.getDnsChangerHelper().stopService();
        updateUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server list is reloaded on every resume, which also reloads the saved settings once
        // it arrives.
        loadServersAsync();
    }

    private void loadServersAsync() {
        // Loading runs off the UI thread, and onServersLoaded reaches the views only through
        // runOnUiThread.
        new Thread(this::requestServers).start();
    }

    private void requestServers() {
        activity.loadDnsServers(this::onServersLoaded);
    }

    /**
     * Clears the list first so repeated resumes don't pile up entries, then builds it as
     * placeholder, loaded servers and custom servers. For example, 3 loaded and 1 custom server
     * give 5 items, with the manual entry at index 0.
     */
    private void onServersLoaded(ArrayList<DnsServer> serverArrayList) {
        ArrayList<DnsServer> loadedServers = new ArrayList<>(serverArrayList);
        ArrayList<DnsServer> savedServers = activity.getCustomDnsServers();
        loadedServers.addAll(savedServers);
        DnsServer manualServer = new DnsServer();
        manualServer.setServerName(getString(R.string.enter_manually));
        loadedServers.add(0, manualServer);
        activity.runOnUiThread(() -> {
            dnsServers.clear();
            dnsServers.addAll(loadedServers);
            refreshUi();
        });
    }

    private void refreshUi() {
        loadSavedSettings();
        updateUi();
    }

    /**
     * Always stores a fresh DnsServer built from the current field text, including empty strings
     * and whatever provider name is shown.
     */
    private void saveSettings() {
        DnsServer dnsServer = new DnsServer();
        dnsServer.setDns1IPv4(dns1Ipv4Edit.getText().toString());
        dnsServer.setDns2IPv4(dns2Ipv4Edit.getText().toString());
        dnsServer.setDns1IPv6(dns1Ipv6Edit.getText().toString());
        dnsServer.setDns2IPv6(dns2Ipv6Edit.getText().toString());
        dnsServer.setServerName(providerEditText.getText().toString());
        AppSettings.getInstance(activity).setSelectedDnsServer(dnsServer);
    }

    /**
     * Saves the flag immediately, so validateInputs and updateIpv6Visibility read the new value.
     */
    private void onIpv6Toggled(CompoundButton toggle, boolean isChecked) {
        AppSettings.getInstance(activity).setDnsChangerIpv6Enable(isChecked);
        updateIpv6Visibility();
    }

    private void updateIpv6Visibility() {
        boolean showIpv6 = AppSettings.getInstance(activity).isDnsChangerIpv6Enable();
        if (showIpv6) {
            ipv6Layout.setVisibility(View.VISIBLE);
        } else {
            ipv6Layout.setVisibility(View.GONE);
        }
    }

    // Editing any address switches the provider name back to the manual entry
    TextWatcher providerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes only to the provider field, which never has this watcher attached, so the
            // change cannot retrigger it.
            providerEditText.setText(dnsServers.get(0).getServerName());
        }
    };

    private void removeWatchers() {
        dns2Ipv6Edit.removeTextChangedListener(providerWatcher);
        dns2Ipv4Edit.removeTextChangedListener(providerWatcher);
        dns1Ipv4Edit.removeTextChangedListener(providerWatcher);
        dns1Ipv6Edit.removeTextChangedListener(providerWatcher);
    }

    /**
     * Removing the watchers first means repeated calls never attach the same watcher to a field
     * twice.
     */
    private void addWatchers() {
        removeWatchers();
        dns2Ipv6Edit.addTextChangedListener(providerWatcher);
        dns2Ipv4Edit.addTextChangedListener(providerWatcher);
        dns1Ipv4Edit.addTextChangedListener(providerWatcher);
        dns1Ipv6Edit.addTextChangedListener(providerWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister local broadcast receiver
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(stopReceiver);
    }
}
