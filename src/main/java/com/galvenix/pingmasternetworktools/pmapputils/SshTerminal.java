/*
 * Opens a password-authenticated SSH session with JSch on a worker thread, then polls it so it can
 * open one interactive shell channel and notice when the session drops. connect starts the worker
 * only when no session is connected and no attempt is running. connectSession connects and then
 * hands off to monitorConnection, which loops until the session is gone. Results reach the
 * ShellCallback through a Handler, so the callbacks run on the Looper of the thread that built the
 * SshTerminal. The session, the connecting flag and the state value are shared between the caller
 * and the worker.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.os.Handler;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SshTerminal {

    public interface ShellCallback {
        void onShellReady(InputStream in, OutputStream out);
        void onError(Exception e);
        void onDisconnected();
    }

    private final JSch jsch = new JSch();
    private Session session;
    /**
     * The worker uses this value so that it opens the shell channel only on the first poll that
     * finds the session connected.
     */
    private int state = 0; // 0=Disconnected, 1=Connected
    /**
     * Volatile because connect reads it on the caller's thread while the worker clears it.
     */
    private volatile boolean connecting = false;
    private ShellCallback listener;
    /**
     * Built with no Looper argument, so the constructing thread must have a Looper, and every
     * callback is posted back to it.
     */
    private final Handler handler = new Handler();

    public SshTerminal() {
    }

    /**
     * Synchronized so two overlapping calls cannot both see connecting as false and each start a
     * worker.
     */
    public synchronized void connect(String host, int port, String user, String password, ShellCallback listener) {
        if (isConnected() || connecting) return;

        connecting = true;
        this.listener = listener;
        state = 0;
        // The listener passed here is used for onError, while the shell and disconnect notices go
        // through the listener field.
        Thread t = new Thread(() -> connectSession(user, host, port, password, listener));
        t.start();
    }

    /**
     * Dropping the session makes the monitor loop's next isConnected check fail, which then posts
     * onDisconnected.
     */
    public void disconnect() {
        if (isConnected()) {
            session.disconnect();
        }
    }

    public boolean isConnected() {
        // Copies the field into a local so that a reassignment by the worker cannot happen between
        // the null check and the call.
        Session current = session;
        return current != null && current.isConnected();
    }

    private void connectSession(String user, String host, int port, String password, ShellCallback listener) {

        try {
            session = jsch.getSession(user, host, port);
            session.setPassword(password);
            Properties config = new Properties();
            // Host keys are accepted without checking against known hosts, so a first connection
            // needs no prompt.
            config.put("StrictHostKeyChecking", "no");
            session.setConfig("PreferredAuthentications", "password");
            // The socket timeout is in milliseconds, so a connect that stalls fails with a
            // JSchException after 5 seconds.
            session.setTimeout(5000);
            session.setConfig(config);


            session.connect();
            connecting = false;

            // Together with the sleep at the top of each poll, the first shell opens about 4
            // seconds after the session connects.
            Thread.sleep(2000);
            monitorConnection();

        } catch (JSchException | InterruptedException | IOException e) {
            e.printStackTrace();
            // Failures from the monitor loop, such as openChannel throwing, also land here, so the
            // session is torn down before onError is posted.
            if (session != null) {
                session.disconnect();
            }
            if (listener != null) {
                handler.post(() -> listener.onError(e));
            }
        } finally {
            connecting = false;
        }
    }

    // Polls the session; opens a shell once connected and returns after it drops
    private void monitorConnection() throws InterruptedException, JSchException, IOException {
        // Blocks the worker thread for the whole life of the session, checking the session every 2
        // seconds.
        while (true) {
            Thread.sleep(2000);
            if (isConnected()) {
                if (state != 1) {
                    state = 1;
                    ChannelShell channel = (ChannelShell) session.openChannel("shell");
                    InputStream inputStream = channel.getInputStream();
                    OutputStream outputStream = channel.getOutputStream();
                    // Both stream getters are called before channel.connect(), and those streams
                    // are what the callback receives.
                    channel.connect();
                    handler.post(() -> notifyShellOpened(inputStream, outputStream));

                }
            } else {
                // Resetting the state means a later session on this worker would open a new shell,
                // but the loop exits here right after onDisconnected is posted.
                state = 0;
                handler.post(this::notifyDisconnected);
                break;
            }
        }
    }

    private void notifyShellOpened(InputStream in, OutputStream out) {
        if (listener != null) {
            listener.onShellReady(in, out);
        }
    }

    private void notifyDisconnected() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }
}
