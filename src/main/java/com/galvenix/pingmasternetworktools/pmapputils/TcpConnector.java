/*
 * A plain TCP client connection, as the Telnet screen uses it. connect resolves the host and opens
 * the socket on a background thread, then reports on the main thread: onConnected with the
 * socket's streams, or onError with the failure. disconnect closes the socket, which also ends any
 * read blocked on its input stream. One connector holds at most one socket; connecting again
 * closes the previous one first.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnector {

    private static final int CONNECT_TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Socket socket;

    public void connect(final String host, final int port, final ConnectionCallback callback) {
        disconnect();
        new Thread(() -> {
            Socket newSocket = new Socket();
            try {
                newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                // Telnet sends small interactive writes, so they go out without Nagle's delay.
                newSocket.setTcpNoDelay(true);
                final InputStream in = newSocket.getInputStream();
                final OutputStream out = newSocket.getOutputStream();
                synchronized (this) {
                    socket = newSocket;
                }
                mainHandler.post(() -> callback.onConnected(in, out));
            } catch (IOException | IllegalArgumentException e) {
                closeQuietly(newSocket);
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    public synchronized void disconnect() {
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface ConnectionCallback {
        void onConnected(InputStream inputStream, OutputStream outputStream);

        void onError(Exception error);
    }
}
