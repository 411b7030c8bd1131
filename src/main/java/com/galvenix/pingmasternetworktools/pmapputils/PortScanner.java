/*
 * Scans the TCP ports of one host with plain connect attempts. start resolves the host on a
 * background thread and reports it as a type 1 header row, then hands one connect task per port to
 * a 50-thread pool; each port that accepts the connection within the timeout is reported as a
 * type 0 row named from the IANA port table. When the pool drains, a type 2 summary row and
 * onEmpty follow, unless stop was called. The running counts live in PortInfo's static fields.
 * Callbacks arrive on the worker threads. isPortOpen and parsePorts are shared with the subnet
 * scanner.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import com.galvenix.pingmasternetworktools.models.PortInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PortScanner {

    private CallbackContract.DmarcCallback<PortInfo> listener;
    private ExecutorService executor;
    private Thread scanThread;
    private volatile boolean scanning = false;
    private volatile boolean stopRequested = false;

    /**
     * True when a TCP connection to the port is accepted within timeout milliseconds.
     */
    public static boolean isPortOpen(InetAddress address, int port, int timeout) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), timeout);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads a list such as "80,443,20-25" (the format the settings dialogs accept) into single
     * port numbers, in the given order and without repeats.
     */
    public static ArrayList<Integer> parsePorts(String portList) {
        ArrayList<Integer> ports = new ArrayList<>();
        if (portList == null) {
            return ports;
        }
        for (String part : portList.split(",")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            try {
                if (part.contains("-")) {
                    int min = Integer.parseInt(part.split("-")[0].trim());
                    int max = Integer.parseInt(part.split("-")[1].trim());
                    for (int port = Math.min(min, max); port <= Math.max(min, max); port++) {
                        if (!ports.contains(port)) ports.add(port);
                    }
                } else {
                    int port = Integer.parseInt(part);
                    if (!ports.contains(port)) ports.add(port);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return ports;
    }

    public void start(final String host, final ArrayList<Integer> ports, final int timeout,
                      CallbackContract.DmarcCallback<PortInfo> listener) {
        this.listener = listener;
        scanning = true;
        stopRequested = false;
        scanThread = new Thread(() -> scan(host, ports, timeout));
        scanThread.start();
    }

    private void scan(String host, ArrayList<Integer> ports, int timeout) {
        try {
            InetAddress address = InetAddress.getByName(HostUtils.stripHttpScheme(host).trim());
            PortInfo.reset();
            PortInfo.setEnteredIpOrHost(host);
            PortInfo.setIpAddress(address.getHostAddress());
            PortInfo header = new PortInfo(-1);
            header.setType(PortInfo.TYPE_HEADER_RECORD);
            report(header);

            executor = Executors.newFixedThreadPool(50);
            for (final int port : ports) {
                if (stopRequested || executor.isShutdown()) break;
                executor.execute(() -> probePort(address, port, timeout));
            }
            executor.shutdown();
            try {
                executor.awaitTermination(60, TimeUnit.MINUTES);
            } catch (InterruptedException ignored) {
            }
            PortInfo footer = new PortInfo(Integer.MAX_VALUE);
            footer.setType(PortInfo.TYPE_FOOTER_RECORD);
            if (!stopRequested) {
                report(footer);
            }
        } catch (UnknownHostException e) {
            PortInfo.reset();
            PortInfo.setEnteredIpOrHost(host);
            PortInfo error = new PortInfo(-1);
            error.setType(PortInfo.TYPE_HEADER_RECORD_ERROR);
            report(error);
        } finally {
            scanning = false;
            if (!stopRequested && listener != null) {
                listener.onEmpty();
            }
        }
    }

    private void probePort(InetAddress address, int port, int timeout) {
        if (stopRequested) return;
        boolean open = isPortOpen(address, port, timeout);
        PortInfo.incrementTotalScan();
        if (open && !stopRequested) {
            PortInfo known = DnsServerRepository.getInstance().getPortInfo(port);
            PortInfo info = known == null ? new PortInfo(port) : new PortInfo(port, known.getService());
            if (known != null) {
                info.setFullName(known.getFullName());
            }
            synchronized (this) {
                PortInfo.setFound(PortInfo.getFound() + 1);
            }
            report(info);
        }
        if (listener != null && !stopRequested) {
            listener.onWarning(PortInfo.getTotalScanned());
        }
    }

    private void report(PortInfo info) {
        if (listener != null) {
            listener.onResult(info);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Drops the queued ports, interrupts the running connects' pool and suppresses the summary and
     * onEmpty.
     */
    public void stop() {
        stopRequested = true;
        scanning = false;
        if (executor != null) {
            executor.shutdownNow();
        }
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
    }
}
