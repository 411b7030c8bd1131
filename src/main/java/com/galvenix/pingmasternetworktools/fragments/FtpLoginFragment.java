/*
 * Collects an FTP host's address, port, protocol and credentials, checks them, and asks the
 * hosting activity to connect. In onActivityCreated the form is filled from activity.getFtpHost()
 * through loadHost, and only then is the idle state set. setConnecting switches every control
 * between busy and idle around the connection callbacks. The port field shows "use the protocol
 * default" by drawing its text in the hint color captured in onCreateView, and validation, saving
 * and protocol switching all check that color. Saving and deleting hosts go through
 * DatabaseManager on background threads, and delete results are posted back to the UI thread.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.dialogs.OptionsDialog;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.FTPHost;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.Objects;

/**
 * Ftp Login Fragment to enter host, port, protocol and credentials
 * and connect to the server.
 */
public class FtpLoginFragment extends RefreshableFragment implements View.OnClickListener {
    private CheckBox rememberCheckBox;
    private HintEditText hostInput;
    private HintEditText portInput;
    private HintEditText userInput;
    private HintEditText passwordInput;
    private EditText protocolInput;
    private TextView connectButton;
    private TextView clearButton;
    private TextView deleteButton;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Parallel arrays loaded from resources in loadHost: protocolNames[i] is the label for
     * protocolValues[i], so both must keep the same order and length.
     */
    private String[] protocolNames;
    private int[] protocolValues;
    /**
     * Host being edited. It is set from the activity in loadHost, changed on connect and on
     * protocol change, and handed back to the activity from the connect callback.
     */
    private FTPHost currentHost;
    private ThemeAttributes themeManager;
    /**
     * Hint text color of the host field, captured in onCreateView. A port field whose current text
     * color equals this is treated as showing the protocol default, not a typed port.
     */
    private int defaultHintColor;

    /**
     * Does nothing while isReadyToShow() is false; otherwise writes the host on a new thread so
     * the database call stays off the UI thread.
     */
    private void saveHostInBackground(FTPHost host) {
        if (!isReadyToShow()) {
            return;
        }
        new Thread(() -> saveHost(host)).start();
    }

    /**
     * Finds a stored protocol value's position in protocolValues by linear search. An unknown
     * value falls back to index 0, so the first protocol label is shown.
     */
    private int indexOfProtocol(int protocol) {
        for (int i = 0; i < protocolValues.length; i++) {
            if (protocolValues[i] == protocol) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Fills every field from the activity's current host, which must not be null. The resource
     * arrays are loaded first because indexOfProtocol reads protocolValues. The protocol's default
     * hint is set before the stored port is applied. An id of -1 gets Remember checked by default;
     * any other id uses the saved flag and the edit subtitle. Delete is shown only for ids above
     * 0.
     */
    private void loadHost() {
        protocolValues = getResources().getIntArray(R.array.ftp_protocols_values);
        protocolNames = getResources().getStringArray(R.array.ftp_protocols);
        currentHost = activity.getFtpHost();
        protocolInput.setText(protocolNames[indexOfProtocol(currentHost.getProtocol())]);
        updatePortHint(currentHost.getProtocol());
        portInput.setHintTextData(currentHost.getFtpPort());
        hostInput.setText(currentHost.getFtpHostOrIPAddress());
        userInput.setText(currentHost.getFtpUsername());
        passwordInput.setText(TextUtils.isEmpty(currentHost.getFtpPassword()) ? "" : activity.resolveLocalizedText(currentHost.getFtpPassword()));
        if (currentHost.getId() == -1)
            rememberCheckBox.setChecked(true);
        else {
            rememberCheckBox.setChecked(currentHost.isRemember());
            activity.getToolbar().setSubtitle(R.string.edit_recent_host);
        }
        if (currentHost.getId() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks host, port, user and password in that order, focusing and flagging the first empty
     * one and returning false. The port range check runs only when the port is typed text, not the
     * hint-colored default, and uses only its digits. For example, "0" is rejected, while text
     * with no digits skips the check.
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
        } else if (TextUtils.isEmpty(userInput.getText())) {
            userInput.requestFocus();
            userInput.setError(getString(R.string.username_required));
            return false;
        } else if (TextUtils.isEmpty(passwordInput.getText())) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(R.string.password_required));
            return false;
        }
        return true;
    }

    /**
     * Stores the host and writes the id returned by saveFtpHost back onto it; runs on the thread
     * started by saveHostInBackground.
     */
    private void saveHost(FTPHost host) {
        long id = DatabaseManager.getInstance(activity).saveFtpHost(host);
        host.setId(id);
    }

    /**
     * Picks the default port for the protocol value: 990 for 1, 22 for 3, and 21 for any other
     * value. It then resets the range hint to that default with the allowed range 1 to 65535.
     */
    private void updatePortHint(int protocol) {
        int port = 21;
        switch (protocol) {
            case 1:
                port = 990;
                break;
            case 3:
                port = 22;
                break;
        }
        String title = getString(R.string.no_title_text);
        portInput.resetRangeHint();
        portInput.setRangeHint(title, port, 1, 65535);
    }

    /**
     * Switches the form between busy (progress shown, all buttons and text fields disabled and
     * greyed) and idle. While isReadyToShow() is false nothing changes, so callbacks arriving then
     * leave the form alone.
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
            passwordInput.setEnabled(false);
            portInput.setEnabled(false);
            userInput.setEnabled(false);

            connectButton.setTextColor(themeManager.getDisabledColor(activity));
            clearButton.setTextColor(themeManager.getDisabledColor(activity));
            deleteButton.setTextColor(themeManager.getDisabledColor(activity));
            hostInput.setTextColor(themeManager.getDisabledColor(activity));
            portInput.setTextColor(themeManager.getDisabledColor(activity));
            userInput.setTextColor(themeManager.getDisabledColor(activity));
            passwordInput.setTextColor(themeManager.getDisabledColor(activity));
        } else {
            statusText.setText(getString(R.string.connect_to_server));
            progressBar.setVisibility(View.GONE);

            connectButton.setEnabled(true);
            clearButton.setEnabled(true);
            deleteButton.setEnabled(true);
            hostInput.setEnabled(true);
            passwordInput.setEnabled(true);
            portInput.setEnabled(true);
            userInput.setEnabled(true);

            connectButton.setTextColor(themeManager.getButtonColor(activity));
            clearButton.setTextColor(themeManager.getButtonColor(activity));
            deleteButton.setTextColor(themeManager.getButtonColor(activity));
            hostInput.setTextColor(themeManager.getTextColor(activity));

            // On return to idle, the port keeps the hint color when the host has no stored port,
            // so it still reads as the protocol default. A null host is treated the same way.
            if (currentHost != null && !TextUtils.isEmpty(currentHost.getFtpPort())) {
                portInput.setTextColor(themeManager.getTextColor(activity));
            } else {
                portInput.setTextColor(defaultHintColor);
            }

            userInput.setTextColor(themeManager.getTextColor(activity));
            passwordInput.setTextColor(themeManager.getTextColor(activity));
        }
    }

    /**
     * The help item opens the documentation dialog with the FTP client's title, help text and
     * icon; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            DocumentationFragment documentationFragment = new DocumentationFragment();
            Bundle args = new Bundle();

            args.putParcelable("tool_detail", new DocInfo(R.string.ftp_client, R.string.ftp_client_help, R.drawable.ic_menu_ftp));
            documentationFragment.setArguments(args);
            documentationFragment.show(activity.getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If any FTP hosts are saved, shows the saved host list; otherwise asks to end the session.
     */
    @Override
    public void onDataReady() {
        if (DatabaseManager.getInstance(activity).hasFtpHosts())
            activity.showSavedHostFragment(true);
        else
            activity.confirmExitSession();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.getToolbar().setSubtitle("");
        // loadHost must run before setConnecting(false), because the idle state picks the port
        // color from currentHost's stored port.
        loadHost();
        setConnecting(false);
        AndroidUtils.hideKeyboard(activity, hostInput);
        activity.initMainLayout();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clear empties the host and credentials and sets the port hint data to empty. The
        // protocol and the Remember box are left as they are.
        if (id == R.id.btnClear) {
            hostInput.setText("");
            portInput.setHintTextData("");
            userInput.setText("");
            passwordInput.setText("");
            hostInput.requestFocus();
        } else if (id == R.id.btnConnect) {
            if (validateInput()) {
                // With no network the connect stops after initMainLayout, and the form stays idle.
                if (!AndroidUtils.isNetworkConnected(activity)) {
                    activity.initMainLayout();
                    return;
                }
                // A null host is replaced with a new FTPHost before its fields are set.
                if (currentHost == null) {
                    currentHost = new FTPHost();
                }

                // The address is stored after stripHttpScheme; requireNonNull throws if that
                // returns null.
                currentHost.setFtpHostOrIPAddress(Objects.requireNonNull(HostUtils.stripHttpScheme(hostInput.getText().toString())));
                // Credentials are kept on the host only when Remember is checked; otherwise they
                // are blanked on the host. The connect below still uses the typed values in both
                // cases.
                if (rememberCheckBox.isChecked()) {
                    currentHost.setFtpUsername(userInput.getText().toString());
                    currentHost.setFtpPassword(activity.resolveLocalizedLabel(passwordInput.getText().toString()));
                } else {
                    currentHost.setFtpUsername("");
                    currentHost.setFtpPassword("");
                }
                String port = Objects.requireNonNull(portInput.getText()).toString().replaceAll("[^0-9]", "");
                // A port shown in the hint color is the protocol default and is not stored
                if (portInput.getCurrentTextColor() == defaultHintColor) {
                    currentHost.setFtpPort("");
                } else {
                    currentHost.setFtpPort(port);
                }

                // The form goes busy before connecting. onFinished and onFailure return it to
                // idle, while onAbort hands the host to the activity and saves it without changing
                // the form.
                setConnecting(true);
                // Host and port are read from the fields again here, and the protocol comes from
                // currentHost.
                activity.connect(Objects.requireNonNull(HostUtils.stripHttpScheme(hostInput.getText().toString())), Integer.parseInt(port),
                        userInput.getText().toString(), passwordInput.getText().toString(), currentHost.getProtocol(), new FtpClientBase.FtpTaskListener() {
                            @Override
                            public void onFinished() {
                                setConnecting(false);
                            }

                            @Override
                            public void onAbort() {
                                activity.setFtpHost(currentHost);
                                saveHostInBackground(currentHost);
                            }

                            @Override
                            public void onFailure() {
                                setConnecting(false);
                            }
                        });
            }
        } else if (id == R.id.btnDelete) {
            // Deleting asks for confirmation first. On confirm, the host with the activity's
            // current id is removed on a new thread, whether any hosts remain is checked there,
            // and the result is posted to the UI thread.
            ConfirmDialog deleteConfirmDlg = new ConfirmDialog(activity, R.string.delete_this_ftp_host, true) {
                private void onDeleteResult(boolean more) {
                    // With other hosts left, shows the saved host list; with none, clears the
                    // activity's host and goes back. The toast is shown in both cases.
                    if (more)
                        activity.showSavedHostFragment(true);
                    else {
                        activity.setFtpHost(null);
                        activity.onBackPressed();
                    }

                    AndroidUtils.showLongToast(activity, FtpLoginFragment.this.getString(R.string.ftp_host_deleted));
                }

                private void deleteHostInBackground() {
                    DatabaseManager.getInstance(activity).deleteFtpHost(activity.getFtpHost().getId());
                    final boolean more = DatabaseManager.getInstance(activity).hasFtpHosts();

                    activity.runOnUiThread(() -> onDeleteResult(more));
                }

                @Override
                public void onConfirm() {
                    new Thread(() -> deleteHostInBackground()).start();
                }
            };
            deleteConfirmDlg.show();
        } else if (id == R.id.etProtocol) {
            // Tapping the protocol field hides the keyboard and offers the protocol list.
            AndroidUtils.hideKeyboard(activity, hostInput);

            ThemeAttributes themeAttributes = ThemeAttributes.getInstance();
            OptionsDialog protocolDlg = new OptionsDialog(activity, R.string.select_protocol, protocolNames, themeAttributes.getAlertItemDialogTheme(activity)) {
                @Override
                public void onOptionSelected(DialogInterface dialog, int which) {
                    // Sets the label and the host's protocol from the same index, which relies on
                    // the two arrays sharing order. If the port shows the default, the new
                    // protocol's hint is applied with the host's stored port. If the user typed a
                    // port, that text is kept before the hint is reset and restored afterwards, so
                    // a typed port survives a protocol change.
                    protocolInput.setText(protocolNames[which]);
                    currentHost.setProtocol(protocolValues[which]);
                    if (portInput.getCurrentTextColor() == defaultHintColor) {
                        updatePortHint(currentHost.getProtocol());
                        portInput.setHintTextData(currentHost.getFtpPort());
                    } else {
                        String portHint = Objects.requireNonNull(portInput.getText()).toString();

                        updatePortHint(currentHost.getProtocol());
                        portInput.setHintTextData(portHint);
                    }
                }
            };
            protocolDlg.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeManager = ThemeAttributes.getInstance();
        // Enables the options menu so the help item from onCreateOptionsMenu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the common tools menu but hides settings and share, leaving help.
        inflater.inflate(R.menu.tools_common_settings, menu);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ftp_client_login, container, false);
        hostInput = view.findViewById(R.id.etHostOrIPAddress);
        portInput = view.findViewById(R.id.etPort);
        userInput = view.findViewById(R.id.etUserName);
        passwordInput = view.findViewById(R.id.etPassword);
        protocolInput = view.findViewById(R.id.etProtocol);
        rememberCheckBox = view.findViewById(R.id.cbRemember);
        connectButton = view.findViewById(R.id.btnConnect);
        deleteButton = view.findViewById(R.id.btnDelete);
        clearButton = view.findViewById(R.id.btnClear);

        connectButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        protocolInput.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressBar);
        statusText = view.findViewById(R.id.tvConnectMessage);
        // The host field's hint color becomes the marker for a defaulted port. It is read here,
        // after inflation and before loadHost or setConnecting compare against it.
        defaultHintColor = hostInput.getCurrentHintTextColor();

        return view;
    }
}
