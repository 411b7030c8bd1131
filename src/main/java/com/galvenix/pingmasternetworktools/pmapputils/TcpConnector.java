/*
 * A Telnet client connection (commons-net's TelnetClient), as the Telnet screen uses it. connect
 * resolves the host and opens the connection on a background thread, then reports on the main
 * thread: onConnected with the session's streams, from which the option negotiation is kept out,
 * or onError with the failure. disconnect closes the connection, which also ends any read blocked
 * on its input stream. One connector holds at most one connection; connecting again closes the
 * previous one first.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TcpConnector {

    private static final int CONNECT_TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TelnetClient socket;
    private int generation;

    public void connect(final String host, final int port, final ConnectionCallback callback) {
        final int attempt;
        synchronized (this) {
            disconnect();
            attempt = generation;
        }
        new Thread(() -> {
            TelnetClient newSocket = new TelnetClient("VT100");
            try {
                // The terminal type is sent when asked; the server may echo and suppress go-ahead.
                newSocket.addOptionHandler(new TerminalTypeOptionHandler("VT100", false, false, true, false));
                newSocket.addOptionHandler(new EchoOptionHandler(false, false, false, true));
                newSocket.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
                newSocket.setConnectTimeout(CONNECT_TIMEOUT_MS);
                newSocket.connect(host, port);
                // Telnet sends small interactive writes, so they go out without Nagle's delay.
                newSocket.setTcpNoDelay(true);
                final InputStream in = newSocket.getInputStream();
                final OutputStream out = newSocket.getOutputStream();
                synchronized (this) {
                    if (!isCurrent(attempt)) {
                        closeQuietly(newSocket);
                        return;
                    }
                    socket = newSocket;
                }
                mainHandler.post(() -> {
                    if (isCurrent(attempt)) {
                        callback.onConnected(in, out);
                    }
                });
            } catch (IOException | InvalidTelnetOptionException | IllegalArgumentException e) {
                closeQuietly(newSocket);
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    public synchronized void disconnect() {
        generation++;
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
    }

    private synchronized boolean isCurrent(int attempt) {
        return attempt == generation;
    }

    private static void closeQuietly(TelnetClient socket) {
        try {
            socket.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface ConnectionCallback {
        void onConnected(InputStream inputStream, OutputStream outputStream);

        void onError(Exception error);
    }
}
