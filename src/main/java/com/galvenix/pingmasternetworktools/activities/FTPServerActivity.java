/*
 * Hosts the FTP server screens in one container: the saved-servers list (FtpRecentServersFragment),
 * the setup form (FtpServerStartFragment) and the details of the running server
 * (FtpServerFragment). The server itself lives in FTPServerService and is driven through the
 * FtpServerManager singleton; startServer starts the service and keeps the caller's callback until
 * the service answers with one of its local broadcasts (started, error, stopped). The form edits
 * the selected saved server, and saved passwords are encrypted and decrypted with
 * LocalizationManager. Back presses go to the page registered through setDataReadyListener.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.fragments.FtpRecentServersFragment;
import com.galvenix.pingmasternetworktools.fragments.FtpServerFragment;
import com.galvenix.pingmasternetworktools.fragments.FtpServerStartFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.pmapputils.FtpServerManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.services.FTPServerService;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LocalizationManager;

public class FTPServerActivity extends ToolBaseActivity {

    /**
     * The page shown now takes over the back key through this listener; each hosted page sets
     * itself in its onCreate.
     */
    private OnDataReadyListener dataReadyListener;
    /**
     * Saved server the setup form edits; null means a new server.
     */
    private FTPServerInfo selectedServer;
    /**
     * Callback of the start in progress. It is answered by the first started or error broadcast
     * and then dropped, so a later broadcast never reaches an old page.
     */
    private FtpServerManager.FtpServerCallback pendingCallback;
    /**
     * True while FtpServerFragment is the page, so a stop that does not come from that page (the
     * notification's stop action) still moves the screen away from the stale details.
     */
    private boolean serverShown;

    /**
     * Receives the local broadcasts of FTPServerService.
     */
    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (FTPServerService.ACTION_FTP_SERVER_STARTED.equals(action)) {
                onServerStarted();
            } else if (FTPServerService.ACTION_FTP_SERVER_ERROR.equals(action)) {
                onServerError();
            } else if (FTPServerService.ACTION_FTP_SERVER_STOPPED.equals(action)) {
                onServerStopped();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_server);
        setupToolbar(getString(R.string.ftp_server));

        IntentFilter filter = new IntentFilter();
        filter.addAction(FTPServerService.ACTION_FTP_SERVER_STARTED);
        filter.addAction(FTPServerService.ACTION_FTP_SERVER_ERROR);
        filter.addAction(FTPServerService.ACTION_FTP_SERVER_STOPPED);
        LocalBroadcastManager.getInstance(this).registerReceiver(serverReceiver, filter);

        // A running server opens on its details; otherwise the saved servers are listed when there
        // are any, and the setup form is shown when there are none.
        if (FtpServerManager.getInstance().isServiceRunning(this)) {
            showNewServer(true);
        } else if (DatabaseManager.getInstance(this).hasFtpServers()) {
            showSavedServers(false);
        } else {
            showPage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The server keeps running in its service; only this screen stops listening.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serverReceiver);
        pendingCallback = null;
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        showNoInternetSnackbar(findViewById(R.id.llMain));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        if (dataReadyListener != null)
            dataReadyListener.onDataReady();
        else
            super.onBackPressed();
    }

    public void setDataReadyListener(OnDataReadyListener dataReadyListener) {
        this.dataReadyListener = dataReadyListener;
    }

    /**
     * Default answer of the pages to back and to a list that became empty: with no server running
     * and none saved, the setup form is shown; otherwise the screen closes.
     */
    public void handleDataReady() {
        if (!FtpServerManager.getInstance().isServerRunning() && !DatabaseManager.getInstance(this).hasFtpServers()) {
            showNewServer(false);
        } else {
            goBack();
        }
    }

    /**
     * Leaves the screen; the base back handling is used so the page listener is not asked again.
     */
    public void goBack() {
        super.onBackPressed();
    }

    /**
     * Called by the saved-servers page once it is set up; the loading indicator shown while the
     * first page is prepared is hidden.
     */
    public void finishLoading() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Shows the setup form. As in FtpActivity the value only picks the transaction: 0 is a plain
     * replace, 1 is animated and 2 uses replaceFragmentIfAlive.
     */
    public void showPage(int action) {
        FtpServerStartFragment startFragment = new FtpServerStartFragment();
        serverShown = false;
        switch (action) {
            case 0:
                replaceFragment(startFragment, FtpServerStartFragment.class.getName(), false, R.id.content_home);
                break;
            case 1:
                replaceFragmentWithAnimation(startFragment, FtpServerStartFragment.class.getName(), false, R.id.content_home);
                break;
            case 2:
                replaceFragmentIfAlive(startFragment, FtpServerStartFragment.class.getName(), false, R.id.content_home);
                break;
        }
        finishLoading();
    }

    /**
     * true shows the running server's details, false the setup form for a new server.
     */
    public void showNewServer(boolean running) {
        try {
            if (running) {
                serverShown = true;
                replaceFragmentWithAnimation(new FtpServerFragment(), FtpServerFragment.class.getName(), false, R.id.content_home);
                finishLoading();
            } else {
                selectedServer = null;
                showPage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true uses replaceFragmentIfAlive, for returning to the list from another page; false uses a
     * plain replace, as onCreate does.
     */
    public void showSavedServers(boolean checkNull) {
        FtpRecentServersFragment serversFragment = new FtpRecentServersFragment();
        serverShown = false;
        if (checkNull)
            replaceFragmentIfAlive(serversFragment, FtpRecentServersFragment.class.getName(), false, R.id.content_home);
        else
            replaceFragment(serversFragment, FtpRecentServersFragment.class.getName(), false, R.id.content_home);
    }

    /**
     * Never returns null: with no selection a new FTPServerInfo is returned but not kept, as
     * FtpActivity.getFtpHost does.
     */
    public FTPServerInfo getSelectedServer() {
        return selectedServer != null ? selectedServer : new FTPServerInfo();
    }

    public void setSelectedServer(FTPServerInfo info) {
        this.selectedServer = info;
    }

    /**
     * Configuration of the running server, or null when none runs.
     */
    public FTPServerInfo getServerInfo() {
        return FtpServerManager.getInstance().getServerInfo();
    }

    /**
     * Starts FTPServerService with the given configuration. The callback hears the outcome when the
     * service broadcasts it: onStarted then onEvent on success, onFailure on error.
     */
    public void startServer(FTPServerInfo info, FtpServerManager.FtpServerCallback callback) {
        pendingCallback = callback;
        FtpServerManager.getInstance().startService(this, info);
    }

    public String encryptPassword(String password) {
        return LocalizationManager.getInstance(this).getLabel(this, password);
    }

    public String decryptPassword(String password) {
        return LocalizationManager.getInstance(this).getText(this, password);
    }

    private void onServerStarted() {
        FtpServerManager.FtpServerCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onStarted();
            callback.onEvent();
        }
        showNewServer(true);
    }

    private void onServerError() {
        FtpServerManager.FtpServerCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onFailure();
        }
        AndroidUtils.showLongToast(this, getString(R.string.ftp_server_start_failed));
    }

    /**
     * A stop while the details are shown (for example from the notification) returns to the list,
     * or to the form when nothing is saved; a stop after an error leaves the current page as is.
     */
    private void onServerStopped() {
        if (!serverShown) {
            return;
        }
        if (DatabaseManager.getInstance(this).hasFtpServers()) {
            showSavedServers(true);
        } else {
            showNewServer(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared tools menu is reused with settings and share hidden, leaving help.
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            DocumentationFragment dialogFrag = new DocumentationFragment();
            Bundle args = new Bundle();
            args.putParcelable("tool_detail", new DocInfo(
                    R.string.ftp_server,
                    R.string.ftp_server_help,
                    R.drawable.ic_menu_ftp_server));
            dialogFrag.setArguments(args);
            dialogFrag.show(getSupportFragmentManager().beginTransaction(),
                    DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
