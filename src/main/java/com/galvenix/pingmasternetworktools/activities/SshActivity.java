/*
 * Hosts the SSH tool's screens in the content_home container and owns both the SSH connection and
 * the terminal session built on it. onCreate picks the first screen: the login form when a host
 * comes in the intent or none are saved, otherwise the recent-hosts list. Fragments call
 * connectSsh, which connects through SshTerminal, wraps the returned streams in terminalSession
 * and switches to the shell screen. The lambda given to terminalSession.setFinishCallback leads to
 * onTerminalSessionFinished, which closes the connection and returns to the hosts list or the
 * login form. Back presses go to a fragment-supplied backListener first, and otherwise through
 * confirmExit.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.fragments.RecentHostsFragment;
import com.galvenix.pingmasternetworktools.fragments.SecureShellFragment;
import com.galvenix.pingmasternetworktools.fragments.SshLoginFragment;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.SSHHost;
import com.galvenix.pingmasternetworktools.pmapputils.SshTerminal;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import jackpal.androidterm.emulatorview.TermSession;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Main entry point screen for the SSH tool that drives connection setup and terminal screens.
 */
public class SshActivity extends ToolBaseActivity {
    /**
     * Built in onShellReady around the connection's streams. It is null until the first shell
     * opens, which is why confirmExit and onDestroy check it.
     */
    private TermSession terminalSession;
    /**
     * Created on the first connectSsh and reused by later ones. stopSshSession disconnects it but
     * keeps the instance.
     */
    private SshTerminal sshManager;
    /**
     * Filled from the launching intent. onCreate copies them into host and then sets them back to
     * null.
     */
    public String hostOrIpAddress;
    public String sshPort;
    /**
     * Set by a fragment to take over the back press. While it is set, onBackPressed calls only its
     * onDataReady and never confirmExit.
     */
    private OnDataReadyListener backListener;
    private SSHHost host;

    /**
     * Does nothing before the first connectSsh. It is reached from both onTerminalSessionFinished
     * and onDestroy, so disconnect can be called more than once for the same connection.
     */
    private void stopSshSession() {
        if (sshManager != null) {
            sshManager.disconnect();
        }
    }


    /**
     * true shows the shell screen; false shows the login form through replaceFragmentIfAlive. Any
     * exception from the switch is printed and not rethrown.
     */
    private void showContent(boolean isSessionActive) {
        try {
            if (isSessionActive) {
                showHostFragment();
            } else {
                showFragment(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyMainLayout() {
        showNoInternetSnackbar(findViewById(R.id.llMain));
    }

    /**
     * Never returns null. Without a stored host it returns a new empty SSHHost that is not stored,
     * so each such call yields a different object.
     */
    public SSHHost getHost() {
        return host == null ? new SSHHost() : host;
    }

    public TermSession getTerminalSession() {
        return terminalSession;
    }

    /**
     * A confirmation is needed only when terminalSession exists and terminalSession.isRunning() is true.
     * On confirm, the setFinishCallback method that received the session-finished lambda in connectSsh is given
     * null, and then finish() runs, before the superclass back handling.
     */
    public void confirmExit() {
        if (terminalSession != null && terminalSession.isRunning()) {
            new ConfirmDialog(this, R.string.terminate_ssh_session, true) {
                @Override
                public void onConfirm() {
                    terminalSession.setFinishCallback(null);
                    terminalSession.finish();
                    // SshActivity.super is needed because this code runs inside the dialog
                    // subclass. It also bypasses this class's onBackPressed, which would route to
                    // backListener or confirmExit again.
                    SshActivity.super.onBackPressed();
                }
            }.showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * true uses replaceFragmentIfAlive, as the session-finished path does. false uses
     * replaceFragment, as onCreate does.
     */
    public void showSessionFragment(boolean addToBackStack) {
        RecentHostsFragment hostsFragment = new RecentHostsFragment();
        if(addToBackStack) {
            replaceFragmentIfAlive(hostsFragment, RecentHostsFragment.class.getName(), false, R.id.content_home);
        }else {
            replaceFragment(hostsFragment, RecentHostsFragment.class.getName(), false, R.id.content_home);
        }
    }

    public void showHostFragment() {
        SecureShellFragment secureShellFragment = new SecureShellFragment();
        replaceFragmentWithAnimation(secureShellFragment, SecureShellFragment.class.getName(), false, R.id.content_home);
    }

    /**
     * Action 0 replaces plainly, 1 replaces with animation, and 2 uses replaceFragmentIfAlive. Any
     * other value changes nothing, although a new SshLoginFragment is still created.
     */
    public void showFragment(int action) {
        SshLoginFragment loginFragment = new SshLoginFragment();
        switch (action) {
            case 0:
                replaceFragment(loginFragment, SshLoginFragment.class.getName(), false, R.id.content_home);
                break;
            case 1:
                replaceFragmentWithAnimation(loginFragment, SshLoginFragment.class.getName(), false, R.id.content_home);
                break;
            case 2:
                replaceFragmentIfAlive(loginFragment, SshLoginFragment.class.getName(), false, R.id.content_home);
                break;
        }
    }

    /**
     * Connect to SSH server
     */
    public void connectSsh(
            String host,
            int port,
            String username,
            String password,
            SshTerminal.ShellCallback callback) {
        if (sshManager == null) {
            sshManager = new SshTerminal();
        }
        // The caller's callback is wrapped. This activity sets up the terminal session, or shows a
        // toast on error, and then forwards to the callback when it is not null.
        sshManager.connect(
                host, port, username, password, new SshTerminal.ShellCallback() {
                    @Override
                    public void onShellReady(InputStream inputStream, OutputStream outputStream) {
                        // terminalSession is replaced on every successful connect. The input
                        // stream goes to setTermIn, the output stream to setTermOut, and setFinishCallback receives the lambda that
                        // leads to onTerminalSessionFinished.
                        terminalSession = new TermSession(true);
                        terminalSession.setTermIn(inputStream);
                        terminalSession.setTermOut(outputStream);
                        terminalSession.setFinishCallback(session -> onTerminalSessionFinished(session));

                        if (callback != null) {
                            callback.onShellReady(inputStream, outputStream);
                        }
                        // The caller is notified of the shell before the screen switches to
                        // SecureShellFragment.
                        showContent(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        // The exception message is appended on a new line under the fixed
                        // connect-error text. The screen is not changed on error.
                        AndroidUtils.showLongToast(SshActivity.this, getString(R.string.ssh_server_connect_error) + "\n" + e.getMessage());
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onDisconnected() {

                    }

                    // Closes the SSH connection first, then shows the recent-hosts list when the
                    // database has saved hosts, or the login form otherwise.
                    private void onTerminalSessionFinished(TermSession session) {
                        stopSshSession();
                        DatabaseManager dbManager = DatabaseManager.getInstance(SshActivity.this);
                        if (dbManager.hasSshHosts()) {
                            showSessionFragment(true);
                        } else {
                            showContent(false);
                        }
                    }
                });
    }

    public void setBackListener(OnDataReadyListener backListener) {
        this.backListener = backListener;
    }

    public void setHost(SSHHost host) {
        this.host = host;
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        applyMainLayout();
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            backListener.onDataReady();
        } else {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);
        setupToolbar(getString(R.string.secure_shell));
        hostOrIpAddress = getIntent().getStringExtra("host_or_ip_address");
        sshPort = getIntent().getStringExtra("port");
        // A host passed in the intent skips the hosts list and goes straight into a new SSHHost
        // and the login form. The two fields are then cleared, so from here on only host carries
        // these values.
        if (!TextUtils.isEmpty(hostOrIpAddress)) {
            host = new SSHHost();
            host.setSshHostOrIPAddress(hostOrIpAddress);
            host.setSshPort(sshPort);
            showFragment(0);
            hostOrIpAddress = null;
            sshPort = null;
        } else {
            DatabaseManager dbManager = DatabaseManager.getInstance(SshActivity.this);
            if (dbManager.hasSshHosts()) {
                showSessionFragment(false);
            } else {
                showFragment(0);
            }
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
    protected void onDestroy() {
        super.onDestroy();
        // terminalSession is given setFinishCallback(null), and finish() runs when isRunning() is true. The SSH connection is
        // then closed whether or not a session was ever created.
        if (terminalSession != null) {
            terminalSession.setFinishCallback(null);
            if (terminalSession.isRunning()) {
                terminalSession.finish();
            }
        }
        stopSshSession();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            DocumentationFragment dialogFrag = new DocumentationFragment();
            Bundle args = new Bundle();
            args.putParcelable("tool_detail", new DocInfo(
                    R.string.secure_shell,
                    R.string.secure_shell_help,
                    R.drawable.ic_menu_ssh));
            dialogFrag.setArguments(args);
            dialogFrag.show(getSupportFragmentManager().beginTransaction(),
                    DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
    }

}
