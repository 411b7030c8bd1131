/*
 * Hosts the Telnet tool's screens in the content_home container and owns both the TCP connection
 * and the terminal session built on it. onCreate picks the first screen: the login form when a host
 * comes in the intent or none are saved, otherwise the saved-hosts list. Fragments call
 * connectSsh, which opens the socket through TcpConnector, wraps its streams in session and
 * switches to the terminal screen (SshTerminalFragment). The session's finish callback closes the
 * socket and returns to the hosts list or the login form. Back presses go to the fragment
 * registered through setBackHandler, and otherwise through confirmExitTelnet.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.fragments.SshTerminalFragment;
import com.galvenix.pingmasternetworktools.fragments.TelnetHostsFragment;
import com.galvenix.pingmasternetworktools.fragments.TelnetLoginFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.TelnetHost;
import com.galvenix.pingmasternetworktools.pmapputils.TcpConnector;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import jackpal.androidterm.emulatorview.TermSession;

import java.io.InputStream;
import java.io.OutputStream;

public class TelnetActivity extends ToolBaseActivity {
    /**
     * Built around the socket's streams on each successful connect; null until the first one, which
     * is why confirmExitTelnet and onDestroy check it.
     */
    private TermSession session;
    /**
     * Created on the first connectSsh and reused; stopTelnetSession closes its socket but keeps it.
     */
    private TcpConnector tcpConnector;
    /**
     * Set by each fragment in its onCreate; while set, onBackPressed only calls its onDataReady.
     */
    private OnDataReadyListener backHandler;
    private TelnetHost host;

    /**
     * Does nothing before the first connectSsh; closing twice is harmless.
     */
    private void stopTelnetSession() {
        if (tcpConnector != null) {
            tcpConnector.disconnect();
        }
    }

    public void applyMainLayout() {
        showNoInternetSnackbar(findViewById(R.id.llMain));
    }

    /**
     * Never returns null. Without a stored host it returns a new empty TelnetHost that is not
     * stored, so the login form opens empty.
     */
    public TelnetHost getTelnetHost() {
        return host == null ? new TelnetHost() : host;
    }

    /**
     * null clears the host, so the next login form opens empty (adding a host).
     */
    public void setSelectedHost(TelnetHost host) {
        this.host = host;
    }

    public TermSession getSession() {
        return session;
    }

    public void setBackHandler(OnDataReadyListener backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Asks before leaving only while the session is running. On confirm the finish callback is
     * removed first, so finishing the session does not switch fragments on a closing screen.
     */
    public void confirmExitTelnet() {
        if (session != null && session.isRunning()) {
            new ConfirmDialog(this, R.string.terminate_telnet_session, true) {
                @Override
                public void onConfirm() {
                    session.setFinishCallback(null);
                    session.finish();
                    // Bypasses this class's onBackPressed, which would route to the back handler
                    // again.
                    TelnetActivity.super.onBackPressed();
                }
            }.showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the saved-hosts list: true uses replaceFragmentIfAlive (from the form or a finished
     * session), false replaces plainly as onCreate does.
     */
    public void showTelnetOptions(boolean fromSession) {
        TelnetHostsFragment hostsFragment = new TelnetHostsFragment();
        if (fromSession) {
            replaceFragmentIfAlive(hostsFragment, TelnetHostsFragment.class.getName(), false, R.id.content_home);
        } else {
            replaceFragment(hostsFragment, TelnetHostsFragment.class.getName(), false, R.id.content_home);
        }
    }

    /**
     * Shows the login form. 0 replaces plainly, 1 with animation, 2 through
     * replaceFragmentIfAlive; any other value changes nothing.
     */
    public void showFragment(int action) {
        TelnetLoginFragment loginFragment = new TelnetLoginFragment();
        switch (action) {
            case 0:
                replaceFragment(loginFragment, TelnetLoginFragment.class.getName(), false, R.id.content_home);
                break;
            case 1:
                replaceFragmentWithAnimation(loginFragment, TelnetLoginFragment.class.getName(), false, R.id.content_home);
                break;
            case 2:
                replaceFragmentIfAlive(loginFragment, TelnetLoginFragment.class.getName(), false, R.id.content_home);
                break;
        }
    }

    private void showTerminalFragment() {
        try {
            replaceFragmentWithAnimation(new SshTerminalFragment(), SshTerminalFragment.class.getName(), false, R.id.content_home);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the socket, then shows the hosts list when the database has saved hosts, or the login
     * form otherwise.
     */
    private void onSessionFinished(TermSession finishedSession) {
        stopTelnetSession();
        if (DatabaseManager.getInstance(this).hasTelnetHosts()) {
            showTelnetOptions(true);
        } else {
            showFragment(2);
        }
    }

    /**
     * Opens a TCP connection to host:port. The caller's callback is wrapped: on success the session
     * is built on the socket's streams and the caller is told before the terminal screen is shown;
     * on error a toast with the message is shown before the caller is told.
     */
    public void connectSsh(String host, int port, TcpConnector.ConnectionCallback callback) {
        if (tcpConnector == null) {
            tcpConnector = new TcpConnector();
        }
        tcpConnector.connect(host, port, new TcpConnector.ConnectionCallback() {
            @Override
            public void onConnected(InputStream inputStream, OutputStream outputStream) {
                session = new TermSession(true);
                session.setTermIn(inputStream);
                session.setTermOut(outputStream);
                session.setFinishCallback(finishedSession -> onSessionFinished(finishedSession));

                if (callback != null) {
                    callback.onConnected(inputStream, outputStream);
                }
                showTerminalFragment();
            }

            @Override
            public void onError(Exception error) {
                AndroidUtils.showLongToast(TelnetActivity.this, getString(R.string.telnet_server_connect_error) + "\n" + error.getMessage());
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        applyMainLayout();
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.onDataReady();
        } else {
            confirmExitTelnet();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);
        setupToolbar(getString(R.string.text_telnet));
        String hostOrIpAddress = getIntent().getStringExtra("host_or_ip_address");
        // A host passed in the intent goes straight into a new TelnetHost and the login form.
        if (!TextUtils.isEmpty(hostOrIpAddress)) {
            host = new TelnetHost();
            host.setTelnetHostOrIPAddress(hostOrIpAddress);
            host.setTelnetPort(getIntent().getStringExtra("port"));
            showFragment(0);
        } else if (DatabaseManager.getInstance(this).hasTelnetHosts()) {
            showTelnetOptions(false);
        } else {
            showFragment(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared tools menu is reused with settings and share hidden, leaving help.
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        if (menu != null) {
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            DocumentationFragment dialogFrag = new DocumentationFragment();
            Bundle args = new Bundle();
            args.putParcelable("tool_detail", new DocInfo(
                    R.string.text_telnet,
                    R.string.telnet_help,
                    R.drawable.ic_menu_telnet));
            dialogFrag.setArguments(args);
            dialogFrag.show(getSupportFragmentManager().beginTransaction(),
                    DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is removed first so finishing does not switch fragments on a closing screen.
        if (session != null) {
            session.setFinishCallback(null);
            if (session.isRunning()) {
                session.finish();
            }
        }
        stopTelnetSession();
    }
}
