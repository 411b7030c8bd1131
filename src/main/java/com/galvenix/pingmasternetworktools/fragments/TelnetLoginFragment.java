/*
 * Collects a Telnet host address and port, checks them, and asks the hosting activity to open the
 * connection through connectSsh with a TcpConnector callback. onActivityCreated fills the form
 * from activity.getTelnetHost() and then sets the idle state, and setConnecting switches the
 * controls between busy and idle. A port drawn in the host field's hint color stands for the
 * default of 23 set in onCreateView, and it is stored as empty. Hosts are saved after a connection
 * succeeds and deleted after confirmation, both on background threads through DatabaseManager.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.models.TelnetHost;
import com.galvenix.pingmasternetworktools.pmapputils.TcpConnector;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class TelnetLoginFragment extends SoftInputFragment implements View.OnClickListener {

    private HintEditText hostInput;
    private HintEditText portInput;
    private TextView connectButton;
    private TextView clearButton;
    private TextView deleteButton;
    private ThemeAttributes themeManager;
    /**
     * Hint color of the host field, captured in onCreateView. A port field drawn in this color is
     * taken to be showing the default rather than a typed port.
     */
    private int defaultHintColor;
    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * Does nothing while isReadyToShow() is false; otherwise writes the host on a new thread, off
     * the UI thread.
     */
    private void saveHostInBackground(TelnetHost host) {
        if (!isReadyToShow()) {
            return;
        }
        new Thread(() -> saveHost(host)).start();
    }

    /**
     * Fills the port and address from the activity's current host. Delete is visible only when the
     * host's id is above 0.
     */
    private void loadHost() {
        TelnetHost host = activity.getTelnetHost();

        portInput.setHintTextData(host.getTelnetPort());

        hostInput.setText(host.getTelnetHostOrIPAddress());
        if (host.getId() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the host and then the port, focusing and flagging the first empty field. The range
     * check uses only the port's digits, and only when the port is typed rather than hint-colored.
     * For example, "0" fails, while text with no digits passes.
     */
    private boolean validateInput() {
        String port = portInput.getText().toString().replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(hostInput.getText())) {
            hostInput.requestFocus();
            hostInput.setError(getString(R.string.enter_host_name));
            return false;
        } else if (TextUtils.isEmpty(portInput.getText())) {
            portInput.requestFocus();
            portInput.setError(getString(R.string.port_no_required));
            return false;
        } else if ((portInput.getCurrentTextColor() != defaultHintColor) && !TextUtils.isEmpty(port) && Integer.parseInt(port) < 1) {
            portInput.setError(getString(R.string.enter_valid_port));
            portInput.focusError();
            return false;
        }
        return true;
    }

    /**
     * Runs on the thread started by saveHostInBackground.
     */
    private void saveHost(TelnetHost host) {
        DatabaseManager.getInstance(activity).saveTelnetHost(host);
    }

    /**
     * Switches between busy (progress shown, buttons and fields disabled and greyed) and idle. It
     * does nothing while isReadyToShow() is false.
     */
    private void setConnecting(boolean connecting) {
        if (!isReadyToShow()) {
            return;
        }
        if (connecting) {
            statusText.setText(getString(R.string.connecting_to_server));
            progressBar.setVisibility(View.VISIBLE);

            connectButton.setEnabled(false);
            clearButton.setEnabled(false);
            deleteButton.setEnabled(false);
            hostInput.setEnabled(false);
            portInput.setEnabled(false);

            connectButton.setTextColor(themeManager.getDisabledColor(activity));
            clearButton.setTextColor(themeManager.getDisabledColor(activity));
            deleteButton.setTextColor(themeManager.getDisabledColor(activity));
            hostInput.setTextColor(themeManager.getDisabledColor(activity));
            portInput.setTextColor(themeManager.getDisabledColor(activity));
        } else {
            statusText.setText(getString(R.string.connect_to_server));
            progressBar.setVisibility(View.GONE);

            connectButton.setEnabled(true);
            clearButton.setEnabled(true);
            deleteButton.setEnabled(true);
            hostInput.setEnabled(true);
            portInput.setEnabled(true);

            connectButton.setTextColor(themeManager.getButtonColor(activity));
            clearButton.setTextColor(themeManager.getButtonColor(activity));
            deleteButton.setTextColor(themeManager.getButtonColor(activity));
            hostInput.setTextColor(themeManager.getTextColor(activity));

            // On return to idle, the port keeps the hint color when the activity's host has no
            // stored port, so it still reads as the default. This reads activity.getTelnetHost()
            // directly, which must not be null here.
            if (!TextUtils.isEmpty(activity.getTelnetHost().getTelnetPort())) {
                portInput.setTextColor(themeManager.getTextColor(activity));
            } else {
                portInput.setTextColor(defaultHintColor);
            }
        }
    }

    /**
     * If saved Telnet hosts exist, shows the Telnet options; otherwise asks to leave Telnet.
     */
    @Override
    public void onDataReady() {
        if (DatabaseManager.getInstance(activity).hasTelnetHosts()) {
            activity.showTelnetOptions(true);
        } else {
            activity.confirmExitTelnet();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.getToolbar().setSubtitle("");
        // loadHost runs before setConnecting(false) so the fields hold the host's values before
        // the idle colors are applied.
        loadHost();
        setConnecting(false);
        activity.applyMainLayout();
        AndroidUtils.hideKeyboard(activity, hostInput);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clear empties the address, sets the port hint data to empty, and focuses the address.
        if (id == R.id.btnClear) {
            hostInput.setText("");
            portInput.setHintTextData("");
            hostInput.requestFocus();
        } else if (id == R.id.btnConnect) {
            if (validateInput()) {
                // Without a network the connect stops after applyMainLayout, and the form stays
                // idle.
                if (!AndroidUtils.isNetworkConnected(activity)) {
                    activity.applyMainLayout();
                    return;
                }
                // Edits the activity's host in place. The address is stored as typed, and the port
                // only when it is typed rather than shown as the default.
                final TelnetHost host = activity.getTelnetHost();

                host.setTelnetHostOrIPAddress(Objects.requireNonNull(hostInput.getText()).toString());
                String port = Objects.requireNonNull(portInput.getText()).toString().replaceAll("[^0-9]", "");

                // A port shown in the hint color is the default and is not stored
                if (portInput.getCurrentTextColor() == defaultHintColor) {
                    host.setTelnetPort("");
                } else {
                    host.setTelnetPort(port);
                }

                // The form goes busy first. onConnected hands the host back to the activity and
                // saves it, and onError returns the form to idle.
                setConnecting(true);
                activity.connectSsh(Objects.requireNonNull(hostInput.getText()).toString(), Integer.parseInt(port), new TcpConnector.ConnectionCallback() {
                    @Override
                    public void onConnected(InputStream in, OutputStream out) {
                        activity.setSelectedHost(host);
                        saveHostInBackground(host);
                    }

                    @Override
                    public void onError(Exception e) {
                        setConnecting(false);
                    }
                });
            }
        } else if (id == R.id.btnDelete) {
            // On confirm, the host with the activity's current id is deleted on a new thread,
            // whether any hosts remain is checked there, and the result is posted to the UI
            // thread.
            ConfirmDialog deleteConfirmDlg = new ConfirmDialog(activity, R.string.delete_this_telnet_host, true) {
                private void onDeleteResult(boolean more) {
                    // With other hosts left, shows the Telnet options; otherwise clears the
                    // activity's host and reloads the form from it. The toast shows either way.
                    if (more)
                        activity.showTelnetOptions(true);
                    else {
                        activity.setSelectedHost(null);
                        loadHost();
                    }

                    AndroidUtils.showLongToast(activity, TelnetLoginFragment.this.getString(R.string.telnet_host_deleted));
                }

                private void deleteHostInBackground() {
                    DatabaseManager.getInstance(activity).deleteTelnetHost(activity.getTelnetHost().getId());
                    final boolean more = DatabaseManager.getInstance(activity).hasTelnetHosts();

                    activity.runOnUiThread(() -> onDeleteResult(more));
                }

                @Override
                public void onConfirm() {
                    new Thread(() -> deleteHostInBackground()).start();
                }
            };
            deleteConfirmDlg.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeManager = ThemeAttributes.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_telnet_enter_info, container, false);
        hostInput = view.findViewById(R.id.etHostOrIPAddress);
        portInput = view.findViewById(R.id.etPort);
        connectButton = view.findViewById(R.id.btnConnect);
        clearButton = view.findViewById(R.id.btnClear);
        deleteButton = view.findViewById(R.id.btnDelete);
        connectButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        statusText = view.findViewById(R.id.tvConnectMessage);
        String title = getString(R.string.no_title_text);
        defaultHintColor = hostInput.getCurrentHintTextColor();
        // Sets the port's default of 23 and the allowed range 1 to 65535 once here; loadHost later
        // applies the stored port data over it.
        portInput.setRangeHint(title, 23, 1, 65535);
        return view;
    }
}
