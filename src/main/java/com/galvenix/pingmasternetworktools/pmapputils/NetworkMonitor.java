/*
 * Collects three kinds of network data for the screens above it: a once-per-second device-wide
 * receive and send rate, a per-app traffic list, and a list of live connections refreshed every
 * five seconds. NetworkMonitor creates each collector lazily, the first time it is started, and
 * then reuses it. The traffic collector scans installed packages on a background thread and hands
 * its result back through a Handler. The speed and connection collectors run on Handler loops that
 * reschedule themselves. Results reach callers only through the three callback interfaces, and
 * stopAll cancels all three.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.annotation.TargetApi;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.network.stats.NetworkUsageReader;
import com.galvenix.pingmasternetworktools.models.AppTrafficInfo;
import com.galvenix.pingmasternetworktools.models.ConnectionInfo;
import com.galvenix.pingmasternetworktools.models.PortInfo;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkMonitor {
    /**
     * These stay null until their start method first runs, so every stop method checks for null
     * and does nothing if that collector was never created.
     */
    private SpeedTracker speedTracker;
    private TrafficLoader trafficLoader;
    private ConnectionPoller connectionPoller;

    /**
     * Safe to call at any time: each stop method ignores a collector that does not exist yet.
     */
    public void stopAll() {
        stopTrafficLoader();
        stopConnectionPoller();
        stopSpeedTracker();
    }

    public void stopSpeedTracker() {
        if (speedTracker != null) speedTracker.stop();
    }

    public void stopTrafficLoader() {
        if (trafficLoader != null) trafficLoader.stopWorkers();
    }

    /**
     * Builds one AppTrafficInfo per installed package that requests INTERNET. It uses either a
     * thread pool backed by NetworkStatsManager or one sequential thread backed by TrafficStats,
     * then sorts the list and posts it to the callback.
     */
    private static class TrafficLoader {
        /**
         * Scratch values shared by fillUidStats and readUidStats. Only the sequential scan uses
         * them, on its single thread; pool tasks never touch them.
         */
        private long txBytes = 0;
        /**
         * Synchronized because pool tasks add to it concurrently. start clears it, and the same
         * list object is what onResult receives.
         */
        private final List<AppTrafficInfo> results = Collections.synchronizedList(new ArrayList<>());
        private NetworkUsageReader networkStatsHelper;
        private TrafficCallback callback;
        private Thread worker;

        private final int cpuCount = Runtime.getRuntime().availableProcessors();
        /**
         * The Handler binds to the looper of the thread that constructs the loader, so onResult
         * runs there and not on the scan thread. The message content is ignored.
         */
        private final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (callback != null) callback.onResult(results);
                return true;
            }
        });
        private long rxBytes = 0;
        private ExecutorService executor;

        /**
         * sortBy codes 0 to 5 pick name, received or sent order, ascending or descending. Any
         * other value leaves the order unchanged but is still stored.
         */
        private void sortAndSave(Context context, int sortBy, List<AppTrafficInfo> appTrafficInfoList) {
            switch (sortBy) {
                case 0:
                    Collections.sort(appTrafficInfoList, AppTrafficInfo.Comparators.NAME_ASCENDING);
                    break;
                case 1:
                    Collections.sort(appTrafficInfoList, AppTrafficInfo.Comparators.NAME_DESCENDING);
                    break;
                case 2:
                    Collections.sort(appTrafficInfoList, AppTrafficInfo.Comparators.RECEIVED_ASCENDING);
                    break;
                case 3:
                    Collections.sort(appTrafficInfoList, AppTrafficInfo.Comparators.RECEIVED_DESCENDING);
                    break;
                case 4:
                    Collections.sort(appTrafficInfoList, AppTrafficInfo.Comparators.SENT_ASCENDING);
                    break;
                case 5:
                    Collections.sort(appTrafficInfoList, AppTrafficInfo.Comparators.SENT_DESCENDING);
                    break;
            }
            // Stored so the next scan's final sort, which reads this setting, keeps the user's
            // choice.
            AppSettings.getInstance(context).setAppNetworkUsageSortBy(sortBy);
        }

        /**
         * Reads per-uid totals from TrafficStats into the shared fields. Only when neither is
         * positive does it fall back to the proc files. It then copies raw, formatted and total
         * values into the record.
         */
        private void fillUidStats(AppTrafficInfo appTrafficInfo) {
            txBytes = TrafficStats.getUidTxBytes(appTrafficInfo.getUid());
            rxBytes = TrafficStats.getUidRxBytes(appTrafficInfo.getUid());
            // Fall back to /proc/uid_stat when TrafficStats reports nothing
            if (txBytes <= 0 && rxBytes <= 0) readUidStats(appTrafficInfo.getUid());
            if (txBytes == TrafficStats.UNSUPPORTED) txBytes = 0;
            if (rxBytes == TrafficStats.UNSUPPORTED) rxBytes = 0;
            appTrafficInfo.setRx(rxBytes);
            appTrafficInfo.setTx(txBytes);
            appTrafficInfo.setRxFormatted(AndroidUtils.formatDataSize(rxBytes));
            appTrafficInfo.setTxFormatted(AndroidUtils.formatDataSize(txBytes));
            // The total is the sum of the two values as read, for example 1500 received and 500
            // sent give 2000.
            appTrafficInfo.setTotalTransfer(rxBytes + txBytes);
            appTrafficInfo.setTotalTransferFormatted(AndroidUtils.formatDataSize(appTrafficInfo.getTotalTransfer()));
        }

        /**
         * The reader is created once, from the application context's NetworkStatsManager, and
         * reused for every package in later scans.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private void queryNetworkStats(Context context, AppTrafficInfo appTrafficInfo, int timeframe, int statsType) {
            if (networkStatsHelper == null)
                networkStatsHelper = new NetworkUsageReader((NetworkStatsManager) (context.getApplicationContext().getSystemService(Context.NETWORK_STATS_SERVICE)));
            networkStatsHelper.fillTrafficInfo(context, appTrafficInfo.getUid(), appTrafficInfo, timeframe, statsType);
        }

        /**
         * Leaves txBytes and rxBytes unchanged, still holding the TrafficStats values, when the
         * directory cannot be listed or has no entry for this uid. Otherwise it parses the first
         * line of each file.
         */
        private void readUidStats(int uid) {
            String sent = "0";
            String[] uids = new File("/proc/uid_stat/").list();
            if (uids == null) return;
            if (!Arrays.asList(uids).contains(String.valueOf(uid))) return;
            File uidActualFileReceived = new File("/proc/uid_stat/" + uid + "/tcp_rcv");
            File uidActualFileSent = new File("/proc/uid_stat/" + uid + "/tcp_snd");
            String received = "0";
            try (BufferedReader brReceived = new BufferedReader(new FileReader(uidActualFileReceived));
                 BufferedReader brSent = new BufferedReader(new FileReader(uidActualFileSent))) {
                received = brReceived.readLine();
                if (received == null) {
                    received = "0";
                }
                String stSent = brSent.readLine();
                if (stSent != null) {
                    sent = stSent;
                }
            } catch (IOException e) {
            }
            // Any read failure leaves the remaining strings at "0", so an unreadable entry sets
            // both counters to zero instead of keeping the TrafficStats values.
            txBytes = Long.parseLong(sent);
            rxBytes = Long.parseLong(received);
        }

        /**
         * Settings are read on the calling thread before the worker starts, so a scan that is
         * already running is not affected by later changes to them.
         */
        private void startThreadedScan(Context context) {
            int statsType = AppSettings.getInstance(context).getAppNetworkUsageDisplayFor();
            int timeframe = AppSettings.getInstance(context).getAppNetworkUsageFilter();
            worker = new Thread(() -> {
                scanAppsConcurrently(context, statsType, timeframe);
            });
            worker.start();
        }

        /**
         * Results are cleared before a scan starts. A call made during a running scan therefore
         * empties the list that the earlier scan is still filling.
         */
        private void start(Context context, TrafficCallback cb) {
            callback = cb;
            results.clear();
            // The detailed path needs usage-stats access, plus either Android 10 or later or
            // phone-state permission. Without these, only the TrafficStats path is used.
            if (AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasUsageStatsPermission(context) || AndroidUtils.hasPhoneStatePermission(context) && AndroidUtils.hasUsageStatsPermission(context)) {
                startThreadedScan(context);
            } else {
                startSimpleScan(context);
            }
        }

        /**
         * Fallback path: one thread handles every package in turn, using TrafficStats and the proc
         * files.
         */
        private void startSimpleScan(Context context) {
            worker = new Thread(() -> scanApps(context));
            worker.start();
        }

        /**
         * Runs on a pool thread. Each call builds its own record and only shares the synchronized
         * results list.
         */
        private void collectAppInfo(PackageInfo packageInfo, PackageManager packageManager, Context context, int statsType, int timeframe) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            AppTrafficInfo appTrafficInfo = new AppTrafficInfo();
            appTrafficInfo.setAppName(String.valueOf(applicationInfo.loadLabel(packageManager)));
            appTrafficInfo.setPackageName(String.valueOf(applicationInfo.packageName));
            appTrafficInfo.setProcessName(String.valueOf(applicationInfo.processName));
            appTrafficInfo.setAndroidVersion(String.valueOf(applicationInfo.targetSdkVersion));
            appTrafficInfo.setUid(applicationInfo.uid);
            appTrafficInfo.setIcon(applicationInfo.loadIcon(packageManager));
            queryNetworkStats(context, appTrafficInfo, timeframe, statsType);
            results.add(appTrafficInfo);
        }

        /**
         * Filters packages on the worker thread, queues one task per matching package, then waits
         * up to 60 seconds for the pool before sorting and publishing.
         */
        private void scanAppsConcurrently(Context context, int statsType, int timeframe) {
            PackageManager packageManager = Objects.requireNonNull(context).getPackageManager();
            List<PackageInfo> packs = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            // With an unbounded queue, ThreadPoolExecutor never grows past its core size, so at
            // most cpuCount tasks run at once. Extra tasks wait in the queue.
            ExecutorService executor = new ThreadPoolExecutor(cpuCount, 2 * cpuCount, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
            this.executor = executor;
            for (PackageInfo packageInfo : packs) {
                // The isShutdown check stops queuing once stopWorkers has shut the pool down in
                // the middle of the loop.
                if (packageInfo.requestedPermissions != null && Arrays.asList(packageInfo.requestedPermissions).contains("android.permission.INTERNET") && !executor.isShutdown()) {
                    executor.execute(() -> collectAppInfo(packageInfo, packageManager, context, statsType, timeframe));
                }
            }
            // shutdown accepts no new tasks but lets the queued ones finish. awaitTermination then
            // blocks until they do, or until 60 seconds pass.
            executor.shutdown();
            try {
                executor.awaitTermination(60000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            } finally {
                // Runs after completion, timeout or interruption alike. shutdownNow interrupts
                // unfinished tasks, and whatever records were already added are sorted and
                // published, to no one once stopWorkers has dropped the callback.
                executor.shutdownNow();
                sortAndSave(context, AppSettings.getInstance(context).getAppNetworkUsageSortBy(), results);
                handler.sendEmptyMessage(0);
            }
        }

        /**
         * Same INTERNET filter as the pool path, but sequential. Counts come from fillUidStats,
         * not NetworkStatsManager.
         */
        private void scanApps(Context context) {
            PackageManager packageManager = Objects.requireNonNull(context).getPackageManager();
            List<PackageInfo> packs = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            for (PackageInfo packageInfo : packs) {
                if (packageInfo.requestedPermissions == null || !Arrays.asList(packageInfo.requestedPermissions).contains("android.permission.INTERNET"))
                    continue;
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                AppTrafficInfo appTrafficInfo = new AppTrafficInfo();
                appTrafficInfo.setAppName(String.valueOf(applicationInfo.loadLabel(packageManager)));
                appTrafficInfo.setPackageName(String.valueOf(applicationInfo.packageName));
                appTrafficInfo.setProcessName(String.valueOf(applicationInfo.processName));
                appTrafficInfo.setAndroidVersion(String.valueOf(applicationInfo.targetSdkVersion));
                appTrafficInfo.setUid(applicationInfo.uid);
                appTrafficInfo.setIcon(applicationInfo.loadIcon(packageManager));
                fillUidStats(appTrafficInfo);
                results.add(appTrafficInfo);
            }
            sortAndSave(context, AppSettings.getInstance(context).getAppNetworkUsageSortBy(), results);
            handler.sendEmptyMessage(0);
        }

        /**
         * Interrupts and forgets the worker thread, then stops the pool. shutdownNow drops queued
         * tasks and interrupts running ones. The callback is dropped, so a scan that still ends
         * reports to no one.
         */
        private void stopWorkers() {
            callback = null;
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
            if (executor != null) {
                executor.shutdown();
                executor.shutdownNow();
            }
        }
    }

    /**
     * Reports whole-device rates by comparing TrafficStats totals between runs about one second
     * apart, on the Handler of the constructing thread.
     */
    private static class SpeedTracker implements Runnable {
        private long lastTime;
        private long startRxBytes = 0;
        private long startTxBytes = 0;
        private final Handler handler = new Handler();
        private SpeedCallback listener;
        /**
         * Counts every run, including ones that report nothing, so the first value a listener sees
         * is usually 1, not 0.
         */
        private int tick;
        /**
         * startSpeedTracker reads this flag, so a second start request is ignored while a run loop
         * is scheduled.
         */
        private boolean running;

        private SpeedTracker setListener(SpeedCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Takes fresh baselines and posts the first run right away. That first run usually sees
         * less than a second elapsed and reports nothing.
         */
        public SpeedTracker start() {
            stop();
            lastTime = System.currentTimeMillis();
            startRxBytes = TrafficStats.getTotalRxBytes();
            startTxBytes = TrafficStats.getTotalTxBytes();
            // If either total is UNSUPPORTED, nothing is scheduled and running stays false, so a
            // later startSpeedTracker call tries again.
            if (startRxBytes != TrafficStats.UNSUPPORTED && startTxBytes != TrafficStats.UNSUPPORTED) {
                lastTime = System.currentTimeMillis();
                handler.post(this);
                running = true;
            }
            return this;
        }

        public void stop() {
            handler.removeCallbacks(this);
            running = false;
        }

        /**
         * Each run turns the byte difference since the previous run into a per-second rate, then
         * makes the current totals the new baseline.
         */
        @Override
        public void run() {
            long rxBytes = TrafficStats.getTotalRxBytes();
            long txBytes = TrafficStats.getTotalTxBytes();
            long time = System.currentTimeMillis();
            long timeDiff = time - lastTime;
            long rxBytesDiff = rxBytes - startRxBytes;
            long txBytesDiff = txBytes - startTxBytes;
            if (listener != null && timeDiff != 0) {
                // Whole seconds only, by integer division. For example, 1500 ms gives 1 and 3000
                // received bytes give 3000.0. Any gap under 1000 ms gives 0, and the tick is
                // skipped without a callback.
                long timeDiffInSeconds = timeDiff / 1000;
                if (timeDiffInSeconds != 0) {
                    float speedRx = (float) ((rxBytesDiff != 0) ? rxBytesDiff / timeDiffInSeconds : 0);
                    float speedTx = (float) ((txBytesDiff != 0) ? txBytesDiff / timeDiffInSeconds : 0);
                    listener.onSpeed(speedRx, speedTx, tick);
                }
            }
            // The baseline moves on every run, including skipped ones, so each rate covers only
            // the most recent interval.
            lastTime = time;
            startRxBytes = rxBytes;
            startTxBytes = txBytes;
            tick += 1;
            // Reschedules itself every 1000 ms until stop removes the pending run.
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Every five seconds, runs netstat, parses each socket line into a ConnectionInfo, names its
     * ports from DnsServerRepository, and finds the owning app from the kernel TCP tables.
     */
    public static class ConnectionPoller implements Runnable {
        private final Handler handler = new Handler();
        /**
         * The same list object is cleared and refilled on each poll and passed to the listener as
         * is. A listener that keeps it sees it change on the next poll.
         */
        private final ArrayList<ConnectionInfo> connections = new ArrayList<>();
        private ConnectionCallback listener;
        private Context context;
        private boolean active;
        private final Runnable pollTask = this::pollConnections;

        /**
         * Used only as the completion callback once the repository has loaded; after one read it
         * resumes the normal five-second loop through run.
         */
        private void pollConnections() {
            readConnections();
            handler.postDelayed(this, 5000);
        }

        private void schedulePoll() {
            if (!active) return;
            handler.removeCallbacks(this);
            handler.removeCallbacks(pollTask);
            handler.post(pollTask);
        }

        /**
         * Runs on the handler's looper thread. It fills the shared list and always notifies the
         * listener, even after a failure.
         */
        private void readConnections() {
            Process p = null;
            try {
                connections.clear();
                p = Runtime.getRuntime().exec("netstat -nputwW");
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    // Skips the netstat header lines by their text, so only socket rows are
                    // parsed.
                    if (!line.contains("Active Internet connections") && !line.contains("Proto") && !line.contains("State")) {
                        // Collapses runs of spaces so that splitting on a single space gives one
                        // field per column.
                        final String CMD = line.trim().replaceAll(" +", " ").trim();
                        if (TextUtils.isEmpty(CMD)) continue;
                        String[] vals = CMD.split(" ");
                        // A row needs at least six fields: protocol, receive queue, send queue,
                        // local address, foreign address and state. Shorter rows are dropped.
                        if (vals.length > 5) {
                            ConnectionInfo networkConnectInfo = new ConnectionInfo();
                            networkConnectInfo.setProtocol(vals[0].trim());
                            networkConnectInfo.setRecvQ(vals[1].trim());
                            networkConnectInfo.setSendQ(vals[2].trim());
                            networkConnectInfo.setLocalAddress(vals[3].trim());
                            networkConnectInfo.setForeignAddress(vals[4].trim());
                            networkConnectInfo.setState(vals[5].trim());
                            networkConnectInfo.setForeignPortInfo(new PortInfo());
                            networkConnectInfo.setLocalPortInfo(new PortInfo());
                            // The digits-only check keeps parseInt from throwing on a non-numeric
                            // port. When the repository has no entry, only the raw port number is
                            // kept.
                            if (!TextUtils.isEmpty(networkConnectInfo.getForeignPortNumber()) && networkConnectInfo.getForeignPortNumber().matches("[0-9]+")) {
                                String rn = networkConnectInfo.getForeignPortNumber();
                                int foreignPort = Integer.parseInt(rn);
                                PortInfo foreignPortInfo = DnsServerRepository.getInstance().getPortInfo(foreignPort);
                                if (foreignPortInfo != null) {
                                    networkConnectInfo.getForeignPortInfo().setService(foreignPortInfo.getService());
                                    networkConnectInfo.getForeignPortInfo().setFullName(foreignPortInfo.getFullName());
                                    networkConnectInfo.getForeignPortInfo().setPort(foreignPortInfo.getPort());
                                } else {
                                    networkConnectInfo.getForeignPortInfo().setPort(foreignPort);
                                }

                            }
                            if (!TextUtils.isEmpty(networkConnectInfo.getLocalPortNumber()) && networkConnectInfo.getLocalPortNumber().matches("[0-9]+")) {
                                int localPort = Integer.parseInt(networkConnectInfo.getLocalPortNumber());
                                PortInfo localPortInfo = DnsServerRepository.getInstance().getPortInfo(Integer.parseInt(networkConnectInfo.getLocalPortNumber()));
                                if (localPortInfo != null) {
                                    networkConnectInfo.getLocalPortInfo().setService(localPortInfo.getService());
                                    networkConnectInfo.getLocalPortInfo().setFullName(localPortInfo.getFullName());
                                    networkConnectInfo.getLocalPortInfo().setPort(localPortInfo.getPort());
                                } else {
                                    networkConnectInfo.getLocalPortInfo().setPort(localPort);
                                }

                            }
                            // The owner lookup uses the port stored on the local PortInfo, either
                            // the repository's port or the parsed one.
                            resolveOwner(networkConnectInfo.getLocalPortInfo().getPort(), networkConnectInfo);
                            connections.add(networkConnectInfo);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Destroying the process frees the netstat child even when parsing throws partway
                // through.
                if (p != null) p.destroy();
                if (listener != null) listener.onConnections(connections);
            }
        }

        /**
         * Reads the whole table file, scans it with the given pattern, and on the first entry
         * whose hexadecimal port equals port, records that uid's first package name, icon and
         * label. Returns true only when such an entry is found.
         */
        private boolean matchUid(String pathname, String pattern, int port, ConnectionInfo connectionInfo) {
            File file = new File(pathname);
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                StringBuilder data = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so the pattern must find each entry by
                    // its leading index and colon, not by line breaks.
                    data.append(line);
                }
                Pattern regex = Pattern.compile(pattern, Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                Matcher regexMatcher = regex.matcher(data.toString());
                while (regexMatcher.find()) {
                    String rn = regexMatcher.group(2);
                    String itemUid = regexMatcher.group(3);
                    if (TextUtils.isEmpty(itemUid)) continue;
                    int uid = Integer.parseInt(itemUid);
                    if (TextUtils.isEmpty(rn)) continue;
                    // The table stores ports in hexadecimal. For example, "01BB" parses to 443.
                    int localPort = Integer.parseInt(rn, 16);
                    if (localPort != port) continue;
                    PackageManager packageManager = context.getPackageManager();
                    String[] packageNamesFromUid = packageManager.getPackagesForUid(uid);
                    // A uid with no package, such as a system uid, is skipped and the search goes
                    // on.
                    if (packageNamesFromUid == null || packageNamesFromUid.length <= 0) continue;
                    connectionInfo.setAppIcon(packageManager.getApplicationIcon(packageNamesFromUid[0]));
                    connectionInfo.setAppName(String.valueOf(packageManager.getApplicationInfo(packageNamesFromUid[0], 0).loadLabel(packageManager)));
                    connectionInfo.setAppPackageName(packageNamesFromUid[0]);
                    return true;
                }

            } catch (IOException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        // Looks up the app owning the local port, trying IPv6 sockets first, then IPv4
        void resolveOwner(int localPort, ConnectionInfo connectionInfo) {
            // In both patterns, group 1 is the hexadecimal address, group 2 the hexadecimal port
            // and group 3 the trailing number, which matchUid treats as the uid. The IPv6 form
            // expects a 32-digit address.
            String v6 = "\\d+:\\s([0-9A-F]{32}):([0-9A-F]{4})\\s[0-9A-F]{32}:[0-9A-F]{4}\\s[0-9A-F]{2}\\s[0-9]{8}:[0-9]{8}\\s[0-9]{2}:[0-9]{8}\\s[0-9]{8}\\s+([0-9]+)";
            if (matchUid("/proc/net/tcp6", v6, localPort, connectionInfo)) return;
            // Same group layout, with an 8-digit address for IPv4 entries. This is tried only when
            // the IPv6 table gave no match.
            String v4 = "\\d+:\\s([0-9A-F]{8}):([0-9A-F]{4})\\s[0-9A-F]{8}:[0-9A-F]{4}\\s[0-9A-F]{2}\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9]{2}:[0-9]{8}\\s[0-9A-F]{8}\\s+([0-9]+)";
            matchUid("/proc/net/tcp", v4, localPort, connectionInfo);
        }

        /**
         * Cancels any pending run, then starts over with the new context and listener, so only one
         * loop is queued.
         */
        public void start(Context context, ConnectionCallback listener) {
            stop();
            active = true;
            this.context = context;
            this.listener = listener;
            handler.post(this);
        }

        /**
         * Removes pending runs of this object and of the poll callback.
         */
        public void stop() {
            handler.removeCallbacks(this);
            handler.removeCallbacks(pollTask);
            active = false;
        }

        @Override
        public void run() {
            // The port table must be loaded before rows can be named. Polling waits for
            // ensurePortsLoaded to call back, instead of reading right away.
            if (!DnsServerRepository.getInstance().hasPorts()) {
                DnsServerRepository.getInstance().ensurePortsLoaded(context, this::schedulePoll);
            } else {
                readConnections();
                handler.postDelayed(this, 5000);
            }
        }
    }

    /**
     * Rates are bytes per second, rounded down by the whole-second division. tick is the run
     * counter from SpeedTracker.
     */
    public interface SpeedCallback {
        void onSpeed(float rx, float tx, int tick);
    }

    public interface TrafficCallback {
        void onResult(List<AppTrafficInfo> result);
    }

    public interface ConnectionCallback {
        void onConnections(ArrayList<ConnectionInfo> result);
    }

    /**
     * A call made while the tracker is running changes nothing, not even the listener. The new
     * listener only takes effect after the tracker stops or fails to start.
     */
    public void startSpeedTracker(SpeedCallback listener) {
        if (speedTracker == null) speedTracker = new SpeedTracker();
        if (!speedTracker.running) speedTracker.setListener(listener).start();
    }

    /**
     * Reuses one loader, so the NetworkUsageReader and the result list carry over from one load to
     * the next.
     */
    public void loadTrafficList(Context context, TrafficCallback cb) {
        if (trafficLoader == null) trafficLoader = new TrafficLoader();
        trafficLoader.start(context, cb);
    }

    public void startConnectionPoller(Context context, ConnectionCallback listener) {
        if (connectionPoller == null) connectionPoller = new ConnectionPoller();
        connectionPoller.start(context, listener);
    }

    private void stopConnectionPoller() {
        if (connectionPoller != null) connectionPoller.stop();
    }

    /**
     * May create a loader only to reach sortAndSave. The list given is sorted in place and the
     * choice is stored.
     */
    public void sortTrafficList(Context context, int sortBy, List<AppTrafficInfo> appTrafficInfoList) {
        if (trafficLoader == null) trafficLoader = new TrafficLoader();
        trafficLoader.sortAndSave(context, sortBy, appTrafficInfoList);
    }
}
