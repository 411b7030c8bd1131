/*
 * Shows a login form for one SSH host held by the hosting SshActivity, validates it and asks the
 * activity to open a shell. populateFields copies the activity's current host into the inputs.
 * validateInputs checks them, and onClick writes them back into that same host object before
 * calling connectSsh. Once the shell callback reports ready, the host is saved to the database on
 * a worker thread. The port field's text colour is shared state: hint colour means the default
 * port is showing, and both validation and saving read it.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.activities.SshActivity;
import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.models.SSHHost;
import com.galvenix.pingmasternetworktools.pmapputils.SshTerminal;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles clicks for the connect, clear and delete buttons itself; onCreateView registers it on
 * all three.
 */
public class SshLoginFragment extends ToolBaseFragment implements View.OnClickListener {
    private SshActivity hostActivity2;
    private ThemeAttributes themeManager;
    /**
     * Hint text colour read from hostInput in onCreateView; compared with the port field's current
     * colour to tell the default hint apart from a typed port.
     */
    private int hintColor;

    private HintEditText hostInput;
    private HintEditText portInput;
    private HintEditText usernameInput;
    private HintEditText passwordInput;
    private CheckBox rememberCheckBox;
    private TextView connectButton;
    private TextView clearButton;
    private TextView deleteButton;
    private ProgressBar progressBar;
    private TextView messageText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subtitle is cleared before populateFields, which sets the edit subtitle again for a
        // stored host; reversing the two calls would wipe that subtitle.
        hostActivity2.getToolbar().setSubtitle("");
        populateFields();
        // false puts the form in its idle state: inputs enabled, progress hidden and the port
        // colour chosen from the stored port.
        setFormEnabled(false);
        hostActivity2.applyMainLayout();
        AndroidUtils.hideKeyboard(hostActivity2, hostInput);
    }

    /**
     * Passing true shows the connecting state, with the message and progress bar shown and every
     * button and input locked and greyed; passing false restores them. Does nothing while
     * isReady() is false.
     */
    private void setFormEnabled(final boolean enabled) {
        if (isReady()) {
            if (enabled) {
                messageText.setText(getString(R.string.connecting_to_server));
                progressBar.setVisibility(View.VISIBLE);
                connectButton.setEnabled(false);
                clearButton.setEnabled(false);
                deleteButton.setEnabled(false);
                hostInput.setEnabled(false);
                passwordInput.setEnabled(false);
                portInput.setEnabled(false);
                usernameInput.setEnabled(false);

                connectButton.setTextColor(themeManager.getDisabledTextColor(hostActivity2));
                clearButton.setTextColor(themeManager.getDisabledTextColor(hostActivity2));
                deleteButton.setTextColor(themeManager.getDisabledTextColor(hostActivity2));
                hostInput.setTextColor(themeManager.getDisabledTextColor(hostActivity2));
                portInput.setTextColor(themeManager.getDisabledTextColor(hostActivity2));
                usernameInput.setTextColor(themeManager.getDisabledTextColor(hostActivity2));
                passwordInput.setTextColor(themeManager.getDisabledTextColor(hostActivity2));
            } else {
                messageText.setText(getString(R.string.connect_to_server));
                progressBar.setVisibility(View.GONE);
                connectButton.setEnabled(true);
                clearButton.setEnabled(true);
                deleteButton.setEnabled(true);
                hostInput.setEnabled(true);
                passwordInput.setEnabled(true);
                portInput.setEnabled(true);
                usernameInput.setEnabled(true);

                connectButton.setTextColor(themeManager.getButtonTextColor(hostActivity2));
                clearButton.setTextColor(themeManager.getButtonTextColor(hostActivity2));
                deleteButton.setTextColor(themeManager.getButtonTextColor(hostActivity2));
                hostInput.setTextColor(themeManager.getPrimaryTextColor(hostActivity2));

                // A host with no stored port keeps the port field in hint colour, so
                // validateInputs skips its range check and onClick saves an empty port. For
                // example, a new host with port "" shows the hint, while one with "2222" shows the
                // primary colour.
                if (!TextUtils.isEmpty(hostActivity2.getHost().getSshPort())) {
                    portInput.setTextColor(themeManager.getPrimaryTextColor(hostActivity2));
                } else {
                    portInput.setTextColor(hintColor);
                }

                usernameInput.setTextColor(themeManager.getPrimaryTextColor(hostActivity2));
                passwordInput.setTextColor(themeManager.getPrimaryTextColor(hostActivity2));
            }
        }
    }

    /**
     * Hands the host to doConnect on a new thread so the database write stays off the UI thread;
     * does nothing while isReady() is false.
     */
    private void startConnectThread(SSHHost host) {
        if (isReady()) {
            Thread connectThread = new Thread(() -> doConnect(host));
            connectThread.start();
        }
    }

    private void doConnect(SSHHost host) {
        DatabaseManager.getInstance(hostActivity2).saveSshHost(host);
    }

    /**
     * Checks host, port, username and password in that order and stops at the first failure,
     * focusing that field and setting its error; returns true only when all pass.
     */
    private boolean validateInputs() {
        // Only digits are kept, so "22a" becomes "22" and "abc" becomes empty, which skips the
        // range check below.
        String strPort = portInput.getText().toString().replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(hostInput.getText())) {
            hostInput.requestFocus();
            hostInput.setError(getString(R.string.enter_host_name));
            return false;
        } else if (TextUtils.isEmpty(portInput.getText())) {
            portInput.requestFocus();
            portInput.setError(getString(R.string.port_no_required));
            return false;
        } else if (portInput.getCurrentTextColor() != hintColor && (!TextUtils.isEmpty(strPort)) && Integer.parseInt(strPort) < 1) {
            portInput.setError(getString(R.string.enter_valid_port));
            portInput.focusField();
            return false;
        } else if (TextUtils.isEmpty(usernameInput.getText())) {
            usernameInput.requestFocus();
            usernameInput.setError(getString(R.string.username_required));
            return false;
        } else if (TextUtils.isEmpty(passwordInput.getText())) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(R.string.password_required));
            return false;
        } else
            return true;

    }

    @Override
    public void onClick(View v) {
        // Clear, connect and delete are told apart by view id; any other id does nothing.
        int viewId = v.getId();
        if (viewId != R.id.btnClear) {
            if (viewId != R.id.btnConnect) {
                if (viewId == R.id.btnDelete) {
                    ConfirmDialog deleteDialog = new ConfirmDialog(hostActivity2, R.string.delete_this_ssh_host, true) {
                        @Override
                        public void onConfirm() {
                            // Deleting and re-counting run on a worker thread, and the UI update
                            // is posted back with runOnUiThread.
                            new Thread(() -> {
                                DatabaseManager.getInstance(hostActivity2).deleteSshHost(hostActivity2.getHost().getId());
                                boolean moreData = DatabaseManager.getInstance(hostActivity2).hasSshHosts();
                                hostActivity2.runOnUiThread(() -> {
                                    // If other hosts remain, the list screen is shown; otherwise
                                    // the activity's host is reset and the form is refilled from
                                    // it.
                                    if (moreData) {
                                        hostActivity2.showSessionFragment(true);
                                    } else {
                                        hostActivity2.setHost(null);
                                        populateFields();
                                    }
                                    AndroidUtils.showLongToast(hostActivity2, getString(R.string.ssh_host_deleted));
                                });
                            }).start();
                        }
                    };
                    deleteDialog.showDialog();
                }
            } else if (validateInputs()) {
                // Without a network, the activity's main layout is reapplied and no host field is
                // changed.
                if (!AndroidUtils.isNetworkConnected(hostActivity2)) {
                    hostActivity2.applyMainLayout();
                    return;
                }
                // The activity's host object is edited in place, so its fields change even if the
                // connection later fails.
                SSHHost host = hostActivity2.getHost();
                host.setSshHostOrIPAddress(hostInput.getText().toString());
                // With remember unchecked, the stored username and password are blanked, yet the
                // typed values are still used for this connection. The password is passed through
                // resolveLocalizedLabel before storing; populateFields applies
                // resolveLocalizedText when reading it back.
                if (rememberCheckBox.isChecked()) {
                    host.setSshUsername(usernameInput.getText().toString());
                    host.setSshPassword(hostActivity2.resolveLocalizedLabel(passwordInput.getText().toString()));
                } else {
                    host.setSshUsername("");
                    host.setSshPassword("");
                }
                String strPort = portInput.getText().toString().replaceAll("[^0-9]", "");
                // Hint-colored text means the port was left at its default
                if (portInput.getCurrentTextColor() == hintColor) {
                    host.setSshPort("");
                } else {
                    host.setSshPort(strPort);
                }
                // Locks the form until onError restores it; on success it stays locked.
                setFormEnabled(true);
                // The connection port is parsed from the digit-only strPort, the same text the
                // stored port uses.
                hostActivity2.connectSsh(
                        hostInput.getText().toString(),
                        Integer.parseInt(strPort),
                        usernameInput.getText().toString(),
                        passwordInput.getText().toString(),
                        new SshTerminal.ShellCallback() {
                            @Override
                            public void onShellReady(InputStream input, OutputStream output) {
                                // The host is set on the activity and written to the database only
                                // after the shell is ready.
                                hostActivity2.setHost(host);
                                startConnectThread(host);
                            }

                            @Override
                            public void onDisconnected() {
                            }

                            @Override
                            public void onError(Exception e) {
                                // Unlocks the form so the user can edit and retry.
                                setFormEnabled(false);
                            }
                        });
            }
        } else {
            clearFields();
        }
    }

    private void clearFields() {
        hostInput.setText("");
        // Port is reset with setHintTextData, matching how populateFields fills it, rather than
        // with setText like the other fields.
        portInput.setHintTextData("");
        passwordInput.setText("");
        usernameInput.setText("");
        hostInput.requestFocus();
    }

    @Override
    public void onDataReady() {
        // With saved hosts left, the list screen is shown; with none, the activity's confirmExit
        // is called.
        if (DatabaseManager.getInstance(hostActivity2).hasSshHosts()) {
            hostActivity2.showSessionFragment(true);
        } else {
            hostActivity2.confirmExit();
        }
    }

    private void populateFields() {
        SSHHost host = hostActivity2.getHost();
        portInput.setHintTextData(host.getSshPort());
        hostInput.setText(host.getSshHostOrIPAddress());
        usernameInput.setText(host.getSshUsername());
        // An empty stored password is shown as empty without calling resolveLocalizedText.
        String targetPass = !TextUtils.isEmpty(host.getSshPassword()) ? hostActivity2.resolveLocalizedText(host.getSshPassword()) : "";
        passwordInput.setText(targetPass);
        // An id of -1 is treated as a new host: remember starts checked and the subtitle stays
        // cleared. Any other id loads the stored remember flag and shows the edit subtitle.
        if (host.getId() == -1L) {
            rememberCheckBox.setChecked(true);
        } else {
            rememberCheckBox.setChecked(host.isRemember());
            hostActivity2.getToolbar().setSubtitle(R.string.edit_recent_host);
        }
        // Delete is offered only for ids above 0, so a host with id 0 gets the edit subtitle but
        // no delete button.
        if (host.getId() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the two fields every other method dereferences, so this must run first; the cast
        // requires the host to be an SshActivity.
        hostActivity2 = (SshActivity) getActivity();
        themeManager = ThemeAttributes.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_secure_shell_login,
                container, false);

        hostInput = rootView.findViewById(R.id.etHostOrIPAddress);
        portInput = rootView.findViewById(R.id.etPort);
        usernameInput = rootView.findViewById(R.id.etUserName);
        passwordInput = rootView.findViewById(R.id.etPassword);
        rememberCheckBox = rootView.findViewById(R.id.cbRemember);
        connectButton = rootView.findViewById(R.id.btnConnect);
        clearButton = rootView.findViewById(R.id.btnClear);
        deleteButton = rootView.findViewById(R.id.btnDelete);
        connectButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progressBar);
        messageText = rootView.findViewById(R.id.tvConnectMessage);

        String hint = getString(R.string.no_title_text);
        // Captured before setNumberHint, so it holds the plain hint colour that setFormEnabled,
        // validateInputs and onClick compare against. The values 22, 1 and 65535 are the usual SSH
        // port and the TCP port range.
        hintColor = hostInput.getCurrentHintTextColor();
        portInput.setNumberHint(hint, 22, 1, 65535);

        return rootView;
    }
}
