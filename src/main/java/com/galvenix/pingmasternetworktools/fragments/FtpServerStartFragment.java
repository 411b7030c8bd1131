/*
 * Edits one FTP server setup, either the activity's selected saved entry or a blank one, and
 * launches it. loadServerInfo fills the form from activity.getSelectedServer(). Start checks the
 * port and directory, copies the form into serverInfo with "ftp" defaults for an empty user name
 * or password, and calls activity.startServer. Only when that reports onStarted is the password
 * encrypted and the entry written to the database on a worker thread. The directory comes from a
 * system folder picker whose tree URI is turned into a file path.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.OptionsDialog;
import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.pmapputils.FtpServerManager;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.FilePathResolver;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.Objects;

public class FtpServerStartFragment extends FtpServerBaseFragment implements View.OnClickListener {


    private EditText protocolInput;
    /**
     * Parallel to protocolNames: the same index gives a protocol's stored value and its display
     * name, which indexOfProtocol and the protocol dialog both rely on.
     */
    private int[] protocolValues;
    private String[] protocolNames;
    private HintEditText portInput, usernameInput, passwordInput;
    private TextInputEditText directoryInput;
    private TextView startButton, deleteButton, clearButton, connectMessage;
    private ProgressBar progressBar;

    private FTPServerInfo serverInfo;
    /**
     * Directory the server will share: seeded in the constructor, replaced by loadServerInfo and
     * by the folder picker, and required to be non-empty by validateInput.
     */
    private String selectedDirectory;
    private ThemeAttributes themeColors;
    /**
     * Port text shown in this color counts as no port entered: validateInput skips its range check
     * and Start stores an empty port.
     */
    private int hintColor;


    public FtpServerStartFragment() {
        super();
        selectedDirectory = Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Saves info on a new thread, but only while isReady() holds; despite its name, the
     * startServer called here only writes to the database.
     */
    private void startServerThread(final FTPServerInfo info) {
        if (isReady()) {
            new Thread(() -> startServer(info)).start();
        }
    }

    /**
     * Linear search of protocolValues; a value that is not found falls back to index 0, so the
     * first protocol name is shown.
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
     * Runs from onActivityCreated and again after a delete that leaves no servers; each call
     * reloads the protocol arrays and refills every field from the selected server.
     */
    private void loadServerInfo() {

        protocolValues = getResources().getIntArray(R.array.ftp_server_support_protocols_values);
        protocolNames = getResources().getStringArray(R.array.ftp_server_support_protocols);
        serverInfo = activity.getSelectedServer();
        // Only a server whose id is not -1 gets the edit subtitle; onActivityCreated has already
        // cleared the subtitle before this runs.
        if (serverInfo.getId() != -1) {
            activity.getToolbar().setSubtitle(R.string.edit_recent_server);
        }
        protocolInput.setText(protocolNames[indexOfProtocol(serverInfo.getProtocol())]);
        String doNotUse = getString(R.string.no_title_text);
        portInput.resetHint();
        portInput.setHintRange(doNotUse, 2221, 1024, 0xFFFF);
        portInput.setHintTextData(serverInfo.getFtpServerPort());
        usernameInput.setText(serverInfo.getFtpServerUsername());
        // The stored password is decrypted for display; an empty one is shown as empty without
        // calling decryptPassword.
        passwordInput.setText(TextUtils.isEmpty(serverInfo.getFtpServerPassword()) ? "" : activity.decryptPassword(serverInfo.getFtpServerPassword()));

        // If the saved directory and both fallbacks are empty, selectedDirectory stays empty and
        // validateInput later blocks Start.
        selectedDirectory = activity.getSelectedServer().getFtpServerDir();
        if (TextUtils.isEmpty(selectedDirectory)) {
            // fall back to external storage, then to the app's external files dir
            File external = Environment.getExternalStorageDirectory();
            if (external != null && !TextUtils.isEmpty(external.getAbsolutePath())) {
                selectedDirectory = external.getAbsolutePath();
            } else {
                external = activity.getExternalFilesDir(null);
                if (external != null && !TextUtils.isEmpty(external.getAbsolutePath())) {
                    selectedDirectory = external.getAbsolutePath();
                }
            }
        }

        updateDirectoryLabel();
        // Delete is offered only when the entry has a user name; entries saved from this form
        // always have one, because Start fills in "ftp".
        if (!TextUtils.isEmpty(serverInfo.getFtpServerUsername())) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks stop at the first failure: empty port, then a typed port below 1024, then no
     * directory. Non-digits are stripped first, so "80a" reads as 80 and is rejected, while "2221"
     * passes.
     */
    private boolean validateInput() {
        final String port = Objects.requireNonNull(portInput.getText()).toString().replaceAll("[^0-9]", "");

        if (TextUtils.isEmpty(portInput.getText())) {
            portInput.requestFocus();
            portInput.setError(getString(R.string.port_no_required));
            return false;
        }
        // A port still shown in hintColor is not range-checked, since nothing was typed.
        if (portInput.getCurrentTextColor() != hintColor && !TextUtils.isEmpty(port) && Integer.parseInt(port) < 1024) {
            portInput.setError(getString(R.string.enter_valid_port_ftp_server));
            portInput.showHintError();
            return false;
        }

        if (TextUtils.isEmpty(selectedDirectory)) {
            directoryInput.requestFocus();
            directoryInput.setError(getString(R.string.please_select_dir));
            return false;
        }
        return true;
    }

    /**
     * Reached only through startServerThread, after onStarted has encrypted the password.
     */
    private void startServer(final FTPServerInfo info) {
        DatabaseManager.getInstance(activity).saveFtpServer(info);
    }

    private void updateDirectoryLabel() {
        if (TextUtils.isEmpty(selectedDirectory)) {
            return;
        }
        directoryInput.setText(selectedDirectory);
    }

    /**
     * True puts the form in its busy state, showing the progress bar and disabling and greying the
     * buttons and inputs; false undoes it. It returns early when isReady() is false.
     */
    private void setFormEnabled(boolean enabled) {
        if (!isReady()) {
            return;
        }
        if (enabled) {
            connectMessage.setText(getString(R.string.setting_up_server));
            progressBar.setVisibility(View.VISIBLE);
            startButton.setEnabled(false);
            clearButton.setEnabled(false);
            deleteButton.setEnabled(false);
            passwordInput.setEnabled(false);
            portInput.setEnabled(false);
            usernameInput.setEnabled(false);
            startButton.setTextColor(themeColors.getDetailSecondaryTextColor(activity));
            clearButton.setTextColor(themeColors.getDetailSecondaryTextColor(activity));
            deleteButton.setTextColor(themeColors.getDetailSecondaryTextColor(activity));
            portInput.setTextColor(themeColors.getDetailSecondaryTextColor(activity));
            usernameInput.setTextColor(themeColors.getDetailSecondaryTextColor(activity));
            passwordInput.setTextColor(themeColors.getDetailSecondaryTextColor(activity));
        } else {
            connectMessage.setText(getString(R.string.setup_server));
            progressBar.setVisibility(View.GONE);
            startButton.setEnabled(true);
            clearButton.setEnabled(true);
            deleteButton.setEnabled(true);
            passwordInput.setEnabled(true);
            portInput.setEnabled(true);
            usernameInput.setEnabled(true);
            startButton.setTextColor(themeColors.getAccentColor(activity));
            clearButton.setTextColor(themeColors.getAccentColor(activity));
            deleteButton.setTextColor(themeColors.getAccentColor(activity));
            // On re-enable, an empty stored port puts the port text back in hintColor, which
            // restores the no-port marker that validateInput and Start read.
            if (serverInfo != null && !TextUtils.isEmpty(serverInfo.getFtpServerPort())) {
                portInput.setTextColor(themeColors.getHeadingTextColor(activity));
            } else {
                portInput.setTextColor(hintColor);
            }
            usernameInput.setTextColor(themeColors.getHeadingTextColor(activity));
            passwordInput.setTextColor(themeColors.getHeadingTextColor(activity));
        }
    }

    @Override
    public void onDataReady() {
        if (DatabaseManager.getInstance(activity).hasFtpServers()) {
            activity.showSavedServers(true);
        } else {
            activity.goBack();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.getToolbar().setSubtitle("");
        loadServerInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the folder picker launched from onClick; a cancelled pick or a
        // missing URI leaves selectedDirectory unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }
            Uri uri = data.getData();

            // convert the picked tree into a file system path
            Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            // The resolved path replaces selectedDirectory as is; if it is empty,
            // updateDirectoryLabel keeps the old text while validateInput sees the empty value.
            selectedDirectory = FilePathResolver.getPathFromUri(activity, parentUri);
            updateDirectoryLabel();


        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.etSelectDirectory) {
            Intent intent;

            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, 1);


        } else if (id == R.id.btnClear) {
            // Clear resets the port to empty hint data and empties user name and password, then
            // focuses the user name; protocol and directory are kept.
            portInput.setHintTextData("");
            passwordInput.setText("");
            usernameInput.setText("");
            usernameInput.requestFocus();
        } else if (id == R.id.btnStart) {
            if (validateInput()) {
                // Start needs the hotspot or Wi-Fi to be on; otherwise only a toast is shown.
                boolean isNetworkEnabled = WifiUtils.isHotspotEnabled(activity) || WifiUtils.isWifiEnabled(activity);
                if (isNetworkEnabled) {
                    if (serverInfo == null) {
                        serverInfo = new FTPServerInfo();
                    }
                    String port = Objects.requireNonNull(portInput.getText()).toString().replaceAll("[^0-9]", "");
                    if (portInput.getCurrentTextColor() == hintColor) {
                        serverInfo.setFtpServerPort("");
                    } else {
                        serverInfo.setFtpServerPort(port);
                    }
                    serverInfo.setFtpServerUsername(Objects.requireNonNull(usernameInput.getText()).toString());

                    serverInfo.setFtpServerPassword(Objects.requireNonNull(passwordInput.getText()).toString());
                    // Empty credentials become "ftp" and "ftp" before the start, and these
                    // defaults are what get saved.
                    if (TextUtils.isEmpty(serverInfo.getFtpServerUsername())) {
                        serverInfo.setFtpServerUsername("ftp");
                    }
                    if (TextUtils.isEmpty(serverInfo.getFtpServerPassword())) {
                        serverInfo.setFtpServerPassword("ftp");
                    }
                    serverInfo.setFtpServerDir(selectedDirectory);
                    // The form goes busy before the call; onFailure and onEvent re-enable it.
                    setFormEnabled(true);
                    activity.startServer(serverInfo, new FtpServerManager.FtpServerCallback() {
                        @Override
                        public void onFailure() {
                            setFormEnabled(false);
                        }

                        @Override
                        public void onStarted() {
                            // Encryption happens only after a successful start, so
                            // activity.startServer receives the plain password and the database
                            // receives the encrypted one.
                            serverInfo.setFtpServerPassword(activity.encryptPassword(serverInfo.getFtpServerPassword()));
                            startServerThread(serverInfo);
                        }

                        @Override
                        public void onEvent() {
                            setFormEnabled(false);
                        }
                    });

                } else {
                    AndroidUtils.showLongToast(activity, getString(R.string.ftp_server_network_error));
                }
            }
        } else if (id == R.id.btnDelete) {
            // The delete and the follow-up count both run on a worker thread, and
            // handleDeleteResult then runs on the UI thread.
            new ConfirmDialog(activity, R.string.delete_this_ftp_server, true) {
                private void handleDeleteResult(boolean hasServers) {
                    // If servers remain, the list is shown; if none remain, the selection is
                    // cleared and the form is reloaded from it. The deleted toast appears in both
                    // cases.
                    if (hasServers) {
                        activity.showSavedServers(true);
                    } else {
                        activity.setSelectedServer(null);
                        loadServerInfo();
                    }
                    AndroidUtils.showLongToast(activity, getString(R.string.ftp_server_deleted));
                }

                private void deleteInBackground() {
                    // The id is read from the activity's selected server when the thread runs, not
                    // from serverInfo.
                    DatabaseManager.getInstance(activity).deleteFtpServer(activity.getSelectedServer().getId());
                    final boolean hasServers = DatabaseManager.getInstance(activity).hasFtpServers();
                    activity.runOnUiThread(() -> handleDeleteResult(hasServers));
                }

                @Override
                public void onConfirm() {
                    new Thread(() -> deleteInBackground()).start();
                }
            }.show();

        } else if (id == R.id.etProtocol) {
            AndroidUtils.hideKeyboard(activity, portInput);
            new OptionsDialog(activity, R.string.select_protocol, protocolNames, ThemeAttributes.getInstance().getAlertItemDialogTheme(activity)) {
                @Override
                public void onOptionSelected(DialogInterface dialog, int which) {
                    // which indexes both arrays; the choice updates serverInfo at once but is only
                    // saved on the next successful Start.
                    protocolInput.setText(protocolNames[which]);
                    serverInfo.setProtocol(protocolValues[which]);
                }
            }.show();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme colors are fetched once here and reused by setFormEnabled.
        themeColors = ThemeAttributes.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ftp_server_start, container, false);
        portInput = view.findViewById(R.id.etPort);
        protocolInput = view.findViewById(R.id.etProtocol);
        usernameInput = view.findViewById(R.id.etUserName);
        passwordInput = view.findViewById(R.id.etPassword);
        directoryInput = view.findViewById(R.id.etSelectDirectory);
        directoryInput.setOnClickListener(this);
        startButton = view.findViewById(R.id.btnStart);
        deleteButton = view.findViewById(R.id.btnDelete);
        clearButton = view.findViewById(R.id.btnClear);

        progressBar = view.findViewById(R.id.progressBar);
        connectMessage = view.findViewById(R.id.tvConnectMessage);

        protocolInput.setOnClickListener(this);
        startButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


        // Read once from the freshly inflated port field, before any text color is set, so it
        // serves as the reference for the no-port check.
        hintColor = portInput.getCurrentHintTextColor();

        return view;
    }


}
