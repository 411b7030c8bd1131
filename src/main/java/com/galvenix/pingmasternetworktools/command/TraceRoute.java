/*
 * Traces the route to a host on a background thread by pinging it with growing time-to-live values
 * and reporting each responding hop to a listener. startTrace resolves the host, reports it as a
 * type 1 entry, then builds one HopProber per ttl. Each prober does its work in its constructor,
 * so hops are probed one at a time in ttl order. The trace ends when ttl passes the configured
 * maximum or tracing is cleared. A type 2 summary then follows, and onEmpty is sent unless stop
 * was called.
 */
package com.galvenix.pingmasternetworktools.command;

import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.TraceInfo;
import com.galvenix.pingmasternetworktools.models.TraceRouteConfig;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pmapputils.PingRunner;
import com.galvenix.pingmasternetworktools.pmapputils.ShellNetworkUtils;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.utils.AppLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

// TraceRoute类
public class TraceRoute {

    private transient boolean finishing;
    private Thread worker;
    /**
     * addHop also locks on this list, so the duplicate check and the add happen as one step.
     */
    private final List<TraceInfo> hops;
    private long startTime;
    /**
     * Cleared by cancel, stop and the finish paths; the ttl loop and the probers check it to end
     * early.
     */
    private boolean tracing;
    private CallbackContract.DmarcCallback<TraceInfo> listener;
    private boolean stopRequested;

    public TraceRoute() {
        this.hops = Collections.synchronizedList(new ArrayList());
    }

    private void reportSummary(int totalHops, long totalTime) {
        TraceInfo info = new TraceInfo();
        // Totals go through static TraceInfo setters, not through info; the event itself carries
        // type 2 and ttl Integer.MAX_VALUE, above any probed ttl.
        TraceInfo.setTotalHops(totalHops);
        TraceInfo.setTotalTime(totalTime);
        info.setType(2);
        info.setTtl(2147483647);
        this.notifyHop(info);
    }

    private void reportTarget(InetAddress info) {
        TraceInfo hopReachable = new TraceInfo();
        // TraceInfo's static target fields are reset before the new host and address are stored;
        // the event has type 1 and ttl -1, below the first probed ttl of 1.
        TraceInfo.reset();
        TraceInfo.setEnteredIpOrHost(info.getHostName());
        TraceInfo.setIpAddress(info.getHostAddress());
        hopReachable.setType(1);
        hopReachable.setTtl(-1);
        this.notifyHop(hopReachable);
    }

    private void clearTracing() {
        this.clearRunning();
    }

    private void finishTrace() {
        this.clearRunning();
        // Elapsed time since the start stamp: a start of 1000 and a current time of 6500 give 5500
        // ms. The hop count is read before the list is cleared.
        long totalTime = Calendar.getInstance().getTimeInMillis() - this.startTime;
        this.reportSummary(this.hops.size(), totalTime);
        this.hops.clear();
    }

    private void notifyFinished() {
        if (this.listener != null) {
            this.clearTracing();
            this.listener.onEmpty();
        }

    }

    /**
     * Returns true if no known hop has the same address; a known hop with the same address
     * takes the lower ttl.
     */
    private boolean isDuplicate(TraceInfo info) {
        boolean retVal = true;
        Iterator iterator = this.hops.iterator();

        // Every known hop is checked without an early break, so all matching entries take the
        // lower ttl. For example, a known hop at ttl 5 and a new hop at ttl 3 with the same
        // address leave the known hop at ttl 3 and return false.
        while (iterator.hasNext()) {
            TraceInfo item = (TraceInfo) iterator.next();
            // A new hop with an empty getIp is never matched, so it always counts as new.
            if (!TextUtils.isEmpty(info.getIp()) && item.getIpOrHostFromHop().equalsIgnoreCase(info.getIpOrHostFromHop())) {
                if (item.getTtl() > info.getTtl()) {
                    item.setTtl(info.getTtl());
                }

                retVal = false;
            }
        }

        return retVal;
    }

    private void notifyHop(TraceInfo info) {
        if (this.listener != null) {
            this.listener.onResult(info);
        }

    }

    private void addHop(final TraceInfo info) {
        synchronized (this.hops) {

            if (info != null) {
                if (this.isDuplicate(info)) {
                    try {
                        if (!TextUtils.isEmpty(info.getIpOrHostFromHop())) {
                            String enteredIpOrHost = info.getIpOrHostFromHop().replaceAll("\\(.*?\\)", "").replaceAll("[()]", "").trim();
                            info.setIpOrHostFromHop(enteredIpOrHost);
                            InetAddress address = DnsLookup.resolveAddress(info.getIpOrHostFromHop());
                            info.setHostName(address.getHostName());
                            info.setIp(address.getHostAddress());
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();

                        // When resolution fails, the stripped text is used as both the host name
                        // and the address.
                        info.setHostName(info.getIpOrHostFromHop());
                        info.setIp(info.getIpOrHostFromHop());
                    } finally {
                        // The hop is added and reported in finally, so it is recorded even when
                        // resolution fails.
                        this.hops.add(info);
                        this.notifyHop(info);
                    }
                } else {
                    // An address already recorded ends the whole trace, as when later ttls keep
                    // answering from the same host.
                    this.cancel();
                }
            }

        }
    }

    private void reportUnknownHost(String host) {
        if (this.listener != null) {
            this.listener.onError(1, host);
        }

    }

    private void clearRunning() {
        this.tracing = false;
    }

    public void stop() {
        // The flag makes the worker skip onEmpty, but the worker still sends the summary once its
        // loop exits.
        this.stopRequested = true;
        this.cancel();
    }

    public boolean isTracing() {
        return this.tracing;
    }

    public void startTrace(final String host, final TraceRouteConfig config, CallbackContract.DmarcCallback<TraceInfo> l) {
        // 初始化
        this.finishing = false;
        this.stopRequested = false;
        this.tracing = true;
        this.listener = l;
        TraceInfo.setMaxHops(config.getMaxHops());
        this.worker = new Thread(new Runnable() {
            public void run() {
                try {
                    // 解析域名或ip地址
                    InetAddress address = DnsLookup.resolveAddress(HostUtils.stripHttpScheme(host));

                    // If isValidIpv6Address accepts the resolved address, ipv6 becomes the result of
                    // pingIpv6. When that is false, the last resolved address accepted by
                    // isValidIpv4Address replaces the target.
                    boolean ipv6 = ValidationUtils.isValidIpv6Address(address.getHostAddress());

                    if (ipv6) {
                        ipv6 = ShellNetworkUtils.pingIpv6(HostUtils.stripHttpScheme(host));
                        if (!ipv6) {
                            for (InetAddress a : DnsLookup.resolveAllAddresses(HostUtils.stripHttpScheme(host))) {
                                if (ValidationUtils.isValidIpv4Address(a.getHostAddress())) {
                                    address = a;
                                }
                            }
                        }
                    }
                    // 先发送目标主机信息
                    TraceRoute.this.reportTarget(address);

                    TraceRoute.this.startTime = System.currentTimeMillis();

                    // The loop below parses maxHops on every pass, so "30" allows ttl 1 to 30. A
                    // non-numeric value throws NumberFormatException, which is not caught here but
                    // still runs the finally block.
                    TraceRoute.this.hops.clear();

                    // each prober pings one ttl and reports its hop from the constructor
                    for (int ttl = 1; ttl <= Integer.parseInt(config.getMaxHops()) && TraceRoute.this.tracing; ++ttl) {
                        TraceRoute.this.new HopProber(address.getHostName(), ttl, config, TraceRoute.this, ipv6);
                    }

                    TraceRoute.this.finishTrace();
                } catch (UnknownHostException e) {
                    // resolve address失败
                    TraceRoute.this.reportUnknownHost(host);
                } finally {
                    // Reached after both success and an unknown host, so onEmpty ends both paths
                    // unless stop was called.
                    if (!TraceRoute.this.stopRequested) {
                        TraceRoute.this.notifyFinished();
                    }

                }

            }
        });
        this.worker.start();
    }

    public void cancel() {
        this.clearTracing();
        // worker is assigned only in startTrace, so a trace must have been started before this is
        // called.
        this.worker.interrupt();
    }

    /**
     * Probes one ttl; creating a prober blocks until the hop is reported or dropped.
     */
    class HopProber {
        private String host;
        private int ttl;
        private TraceRoute owner;
        private TraceRouteConfig config;
        private CommandRunner command;
        private PingSession pinger;
        private boolean ipv6 = false;

        HopProber(String host, int ttl, TraceRouteConfig config, TraceRoute owner, boolean isIpV6) {
            this.host = host;
            this.ttl = ttl;
            this.owner = owner;
            this.config = config;
            this.ipv6 = isIpV6;
            this.run();
        }

        private String pingOnce(String ip, int ttl, boolean isIpV6) {
            this.command = new CommandRunner(new String[]{isIpV6 ? "ping6" : "ping", "-c", "1",
                    "-s", "32", "-t", String.valueOf(ttl), "-W "
                    + this.config.getTimeoutInSeconds(), ip});

            String output;
            try {
                // execute first kills every process that CommandRunner has registered, then blocks
                // until this ping exits.
                output = CommandRunner.execute(this.command);
            } catch (Exception e) {
                output = null;
                e.printStackTrace();
            } finally {
                this.command = null;
            }

            return output;
        }

        private String parseHopAddress(String pingOutput) {
            String ip = null;

            try {
                if (pingOutput.contains("from")) {
                    // falls back to the whole output if no address can be picked out
                    ip = pingOutput;
                    Matcher matcher1 = PingRunner.ttlExceededPattern.matcher(pingOutput);
                    Matcher matcher2 = PingRunner.ttlExceededAltPattern.matcher(pingOutput);
                    Matcher matcher3 = PingRunner.timeExceededPattern.matcher(pingOutput);
                    if (matcher1.find()) {
                        ip = String.valueOf(matcher1.group(1).trim());
                    } else if (matcher2.find()) {
                        ip = String.valueOf(matcher2.group(1).trim());
                    } else if (matcher3.find()) {
                        ip = String.valueOf(matcher3.group(1).trim());
                    } else if (pingOutput.contains("(")) {
                        ip = pingOutput.substring(pingOutput.indexOf("(") + 1,
                                pingOutput.indexOf(")"));
                    }
                } else if (pingOutput.contains("ping")) {
                    ip = pingOutput.substring(pingOutput.indexOf("(") + 1,
                            pingOutput.indexOf(")"));
                }
            } catch (Exception e) {
                // A substring failure, such as a missing ")", is swallowed and ip keeps its last
                // value: the whole output in the first branch, null in the second.
                e.printStackTrace();
            }

            return ip;
        }

        private TraceInfo probe(String host, int ttl) {
            String output = this.pingOnce(host, ttl, this.ipv6);
            // The default hop has no address, zero time and zero loss. It is returned when the
            // ping fails, yields no usable address, or the trace has stopped.
            TraceInfo reachable = new TraceInfo(ttl, "", 0.0F, 0);
            if (output != null && output.length() > 0) {
                output = output.toLowerCase();
                // Full loss with no ttl-exceeded message, such as "100% packet loss" on its own,
                // means no hop answered at this ttl.
                if (!output.contains("exceed") && output.contains("100%")) {
                    return reachable;
                }

                String pingHost = this.parseHopAddress(output);
                if (pingHost != null && pingHost.length() > 0) {
                    // The hop address is pinged again with the configured count to measure average
                    // time and loss; pinger is kept in a field so cancel can reach it.
                    this.pinger = new PingSession(this.config.getCount(), "32", pingHost, this.config.getTimeoutInSeconds(), false, this.ipv6);
                    if (!TraceRoute.this.tracing) {
                        this.cancel();
                        return reachable;
                    }

                    this.pinger.execute();
                    AppLogger.log("Ping Master", "" + this.pinger.toString());
                    reachable = new TraceInfo(ttl, pingHost, this.pinger.getPacketLoss(), Math.round(this.pinger.getAverageTime()));
                    this.pinger = null;

                    if (pingHost.contains(host)) {
                    }
                }
            }

            return reachable;
        }

        public void cancel() {
            // Both fields are null between steps, so a call made then does nothing.
            if (this.pinger != null) {
                this.pinger.cancel();
            }

            if (this.command != null) {
                CommandRunner.cancel(this.command);
            }

        }

        public void run() {


            TraceInfo hop = this.probe(this.host, this.ttl);
            // If the trace is cleared while this probe runs, the hop is discarded instead of
            // added.
            if (!TraceRoute.this.tracing) {
                this.cancel();
            } else {
                this.owner.addHop(hop);
                this.owner = null;
            }

        }
    }
}
