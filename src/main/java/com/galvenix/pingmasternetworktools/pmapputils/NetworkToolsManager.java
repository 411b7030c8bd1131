/*
 * Single shared entry point that starts and stops four network checks, and the other tools'
 * engines (pings, DNS lookup, host conversion, crawl, iperf, speed test, UPnP, Wi-Fi, WHOIS).
 * Each run method can first ask the inherited checkNetworkOffline whether to skip the run, then
 * starts the check on a new thread. A fresh checker is created and stored in its field, and the start method passes an adapter
 * listener that turns each callback into a ResultMessage or RetryNotifier for the inherited
 * sendResult. A ResultMessage with a null payload is how onEmpty, the completion signal, reaches
 * the caller. The stop and isRunning methods act on the stored fields, so only the most recent run
 * of each kind can be stopped or queried.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DmarcInfo;
import com.galvenix.pingmasternetworktools.models.DnsInfo;
import com.galvenix.pingmasternetworktools.models.DnsPropagationInfo;
import com.galvenix.pingmasternetworktools.models.DnsReputationInfo;
import com.galvenix.pingmasternetworktools.models.IPHostConvert;
import com.galvenix.pingmasternetworktools.models.IPerfInfo;
import com.galvenix.pingmasternetworktools.models.PingConfig;
import com.galvenix.pingmasternetworktools.models.PingInfo;
import com.galvenix.pingmasternetworktools.models.WebCrawlInfo;
import com.galvenix.pingmasternetworktools.models.WebCrawlLinkResult;
import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Central coordination point for network-tool feature flows.
 *
 * Input:
 * - Domain or host, app context, caller callback, and settings-derived ping options.
 *
 * Output:
 * - Result, completion, error and retry callbacks through CallbackContract.
 */
public class NetworkToolsManager extends CallbackContract {
    /**
     * Held in a static field and created by the first getInstance call, so the checker fields
     * below are shared by every caller.
     */
    private static NetworkToolsManager instance = null;

    /**
     * Each field holds the checker of the latest run of its kind; a new run replaces it, and the
     * matching stop method sets it back to null.
     */
    private volatile DmarcChecker dmarcChecker;
    private volatile PingTask pingRunner;
    private volatile DnsPropagationChecker dnsPropagationChecker;
    private volatile DnsReputationChecker dnsReputationChecker;
    private volatile PingRunner pingHostRunner;
    private volatile DnsLookupTask dnsLookupTask;
    private HostResolver hostResolver;
    private IperfOutputParser iperfRunner;
    private WebCrawler webCrawler;
    private SpeedTester speedTester;
    private UPnPDiscovery upnpDiscovery;
    private WhoisClient whoisClient;
    /**
     * Created on first use, from the main thread, since its Handler binds to the creating thread.
     */
    private WifiChannelScanner wifiChannelScanner;

    private NetworkToolsManager() {
    }

    /**
     * DMARC adapter: results and completion pass through unchanged, and errors become a DmarcInfo
     * of type 4 carrying the code and the entered value. Progress, status and retry callbacks are
     * dropped.
     */
    private void startDmarc(DmarcChecker checker, Context context, String host, ResultListener resultListener) {
        checker.startCheck(context, host, new ResultListener<DmarcInfo>() {
            @Override
            public void onEmpty() {
                ResultMessage<DmarcInfo> resultMessageA = new ResultMessage<>(null, resultListener);
                sendResult(resultMessageA);
            }

            @Override
            public void onError(int code, String value) {
                DmarcInfo dmarcInfo = new DmarcInfo();
                dmarcInfo.setType(4);
                dmarcInfo.setErrorType(code);
                DmarcInfo.setEnteredIpOrHost(value);
                ResultMessage<DmarcInfo> resultMessageA = new ResultMessage<>(dmarcInfo, resultListener);
                sendResult(resultMessageA);
            }

            @Override
            public void onProgress(int code) {

            }

            @Override
            public void onStatus(int code) {

            }

            @Override
            public void onRetry(int code) {

            }

            @Override
            public void onResult(DmarcInfo dmarcInfo) {
                ResultMessage<DmarcInfo> resultMessageA = new ResultMessage<>(dmarcInfo, resultListener);
                sendResult(resultMessageA);
            }
        });
    }

    /**
     * Builds the ping options from the app settings on every run, so a settings change applies to
     * the next ping. Unlike the other adapters, this one forwards retries as a RetryNotifier
     * carrying the code.
     */
    private void startPing(PingTask runner, Context context, String host, ResultListener resultListener) {
        PingConfig config = AppSettings.getInstance(context).buildVisualPingConfig(context);
        runner.start(context, host, config, new ResultListener<PingInfo>() {
            @Override
            public void onEmpty() {
                ResultMessage<PingInfo> resultMessageA = new ResultMessage<>(null, resultListener);
                sendResult(resultMessageA);
            }

            @Override
            public void onError(int code, String value) {
                PingInfo dmarcInfo = new PingInfo();
                // With code 0, value is a message shown as the header error; any other code
                // records the host given to startPing instead of value.
                if (code == 0) {
                    dmarcInfo.setType(8);
                    dmarcInfo.setHeaderErrorMessage(value);
                    ResultMessage<PingInfo> resultMessageA = new ResultMessage<>(dmarcInfo, resultListener);
                    sendResult(resultMessageA);
                } else {
                    PingInfo.setEnteredIpOrHost(host);
                    dmarcInfo.setType(8);
                    ResultMessage<PingInfo> resultMessageA = new ResultMessage<>(dmarcInfo, resultListener);
                    sendResult(resultMessageA);
                }
            }

            @Override
            public void onProgress(int code) {
            }

            @Override
            public void onStatus(int code) {
            }

            @Override
            public void onRetry(int code) {
                RetryNotifier<PingInfo> retryNotifier = new RetryNotifier<>(resultListener);
                retryNotifier.setCode(code);
                sendResult(retryNotifier);
            }

            @Override
            public void onResult(PingInfo dmarcInfo) {
                ResultMessage<PingInfo> resultMessageA = new ResultMessage<>(dmarcInfo, resultListener);
                sendResult(resultMessageA);
            }
        });
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static NetworkToolsManager getInstance() {
        if (instance == null) {
            instance = new NetworkToolsManager();
        }
        return instance;
    }

    /**
     * DNS propagation adapter: errors become a DnsPropagationInfo of type 3, with the code as
     * error type and the value stored as the static entered host.
     */
    private void startDnsPropagation(DnsPropagationChecker checker, Context context, String host, ResultListener resultListener) {
        checker.startCheck(context, host, new ResultListener<DnsPropagationInfo>() {
            @Override
            public void onEmpty() {
                ResultMessage<DnsPropagationInfo> resultMessageA = new ResultMessage<>(null, resultListener);
                sendResult(resultMessageA);
            }

            @Override
            public void onError(int code, String value) {
                DnsPropagationInfo dnsPropagationInfo = new DnsPropagationInfo();
                dnsPropagationInfo.setType(3);
                dnsPropagationInfo.setErrorType(code);
                DnsPropagationInfo.setEnteredIpOrHost(value);
                ResultMessage<DnsPropagationInfo> resultMessageA = new ResultMessage<>(dnsPropagationInfo, resultListener);
                sendResult(resultMessageA);
            }

            @Override
            public void onProgress(int code) {

            }

            @Override
            public void onStatus(int code) {

            }

            @Override
            public void onRetry(int code) {

            }

            @Override
            public void onResult(DnsPropagationInfo dnsPropagationInfo) {
                ResultMessage<DnsPropagationInfo> resultMessageA = new ResultMessage<>(dnsPropagationInfo, resultListener);
                sendResult(resultMessageA);
            }
        });
    }

    /**
     * DNS reputation adapter: errors become a DnsReputationInfo of type 3 that holds only the
     * value, not the error code. When the address lookup fails, the checker sends onError and then
     * onEmpty, so the caller receives the error row followed by a null-payload message.
     */
    private void startDnsReputation(DnsReputationChecker checker, Context context, String host, ResultListener resultListener) {
        checker.startCheck(context, host, new ResultListener<DnsReputationInfo>() {
            @Override
            public void onEmpty() {
                ResultMessage<DnsReputationInfo> resultMessageA = new ResultMessage<>(null, resultListener);
                sendResult(resultMessageA);
            }

            @Override
            public void onError(int code, String value) {
                DnsReputationInfo dnsReputationInfo = new DnsReputationInfo();
                dnsReputationInfo.setType(3);
                DnsReputationInfo.setEnteredIpOrHost(value);
                ResultMessage<DnsReputationInfo> resultMessageA = new ResultMessage<>(dnsReputationInfo, resultListener);
                sendResult(resultMessageA);
            }

            @Override
            public void onProgress(int code) {
            }

            @Override
            public void onStatus(int code) {
            }

            @Override
            public void onRetry(int code) {
            }

            @Override
            public void onResult(DnsReputationInfo dnsReputationInfo) {
                ResultMessage<DnsReputationInfo> resultMessageA = new ResultMessage<>(dnsReputationInfo, resultListener);
                sendResult(resultMessageA);
            }
        });
    }

    /**
     * With retryCheck true, nothing starts when checkNetworkOffline returns true. Otherwise
     * the checker is stored at once and startPing runs it on a new thread.
     */
    public void runPing(Context context, String host, ResultListener<PingInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        PingTask runner = new PingTask();
        pingRunner = runner;
        new Thread(() -> {
            if (pingRunner == runner) startPing(runner, context, host, resultListener);
        }).start();
    }

    /**
     * Cancels the current DMARC run, if any, and drops the checker, so isDmarcRunning reports
     * false from then on even if the checker has not yet finished.
     */
    public void stopDmarc() {
        if (dmarcChecker != null) {
            dmarcChecker.cancel();
        }
        dmarcChecker = null;
    }

    public void stopDnsPropagation() {
        if (dnsPropagationChecker != null) {
            dnsPropagationChecker.stop();
        }
        dnsPropagationChecker = null;
    }

    /**
     * The reputation checker's stop() sends onEmpty at most once per run, so the caller still
     * receives one completion message after stopping.
     */
    public void stopDnsReputation() {
        if (dnsReputationChecker != null) {
            dnsReputationChecker.stop();
        }
        dnsReputationChecker = null;
    }

    public void stopVisualPing() {
        if (pingRunner != null) {
            pingRunner.stop();
        }
        pingRunner = null;
    }

    public void runDnsPropagation(Context context, String host, ResultListener<DnsPropagationInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        DnsPropagationChecker checker = new DnsPropagationChecker();
        dnsPropagationChecker = checker;
        new Thread(() -> {
            if (dnsPropagationChecker == checker) startDnsPropagation(checker, context, host, resultListener);
        }).start();
    }

    public void runDnsReputation(Context context, String host, ResultListener<DnsReputationInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        DnsReputationChecker checker = new DnsReputationChecker();
        dnsReputationChecker = checker;
        new Thread(() -> {
            if (dnsReputationChecker == checker) startDnsReputation(checker, context, host, resultListener);
        }).start();
    }

    public void runDmarc(Context context, String host, ResultListener<DmarcInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        DmarcChecker checker = new DmarcChecker();
        dmarcChecker = checker;
        new Thread(() -> {
            if (dmarcChecker == checker) startDmarc(checker, context, host, resultListener);
        }).start();
    }

    /**
     * Both checks are needed: the field is null before any run and after stopDmarc, and while it
     * is set the checker reports its own state.
     */
    public boolean isDmarcRunning() {
        return dmarcChecker != null && dmarcChecker.isRunning();
    }

    public boolean isDnsPropagationRunning() {
        return dnsPropagationChecker != null && dnsPropagationChecker.isRunning();
    }


    public boolean isDnsReputationRunning() {
        return dnsReputationChecker != null && dnsReputationChecker.isRunning();
    }

    public boolean isVisualPingRunning() {
        return pingRunner != null && pingRunner.isRunning();
    }

    /**
     * Full ping tool run: the options come from buildPingConfig, so all five protocols of
     * PingRunner apply. Results reach the caller the same way as runPing's.
     */
    public void pingHost(Context context, String host, ResultListener<PingInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        PingRunner runner = new PingRunner();
        pingHostRunner = runner;
        new Thread(() -> {
            if (pingHostRunner == runner) startPingHost(runner, context, host, resultListener);
        }).start();
    }

    private void startPingHost(PingRunner runner, Context context, String host, ResultListener<PingInfo> resultListener) {
        PingConfig config = AppSettings.getInstance(context).buildPingConfig(context);
        runner.start(context, host, config, new ResultListener<PingInfo>() {
            @Override
            public void onEmpty() {
                sendResult(new ResultMessage<>(null, resultListener));
            }

            @Override
            public void onError(int code, String value) {
                // Same rows as startPing: code 0 carries a message for the header, other codes
                // record the entered host.
                PingInfo pingInfo = new PingInfo();
                pingInfo.setType(8);
                if (code == 0) {
                    pingInfo.setHeaderErrorMessage(value);
                } else {
                    PingInfo.setEnteredIpOrHost(host);
                }
                sendResult(new ResultMessage<>(pingInfo, resultListener));
            }

            @Override
            public void onRetry(int code) {
                RetryNotifier<PingInfo> retryNotifier = new RetryNotifier<>(resultListener);
                retryNotifier.setCode(code);
                sendResult(retryNotifier);
            }

            @Override
            public void onResult(PingInfo pingInfo) {
                sendResult(new ResultMessage<>(pingInfo, resultListener));
            }
        });
    }

    public boolean isPingRunning() {
        return pingHostRunner != null && pingHostRunner.isRunning();
    }

    public void stopPing() {
        if (pingHostRunner != null) {
            pingHostRunner.interruptPing();
        }
        pingHostRunner = null;
    }

    /**
     * One-shot latency check with the system ping; the listener is called on the calling thread.
     */
    public void pingIp(String ipAddress, int count, PingTask2.PingListener listener) {
        new PingTask2().ping(ipAddress, count, listener);
    }

    /**
     * DNS lookup adapter: errors become a DnsInfo of type 3 with the code as error type and the
     * value as the entered host, like the DMARC rows.
     */
    public void lookupDns(Context context, String host, ResultListener<DnsInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        DnsLookupTask task = new DnsLookupTask();
        dnsLookupTask = task;
        new Thread(() -> {
            if (dnsLookupTask != task) return;
            task.start(context, host, new ResultListener<DnsInfo>() {
                @Override
                public void onEmpty() {
                    sendResult(new ResultMessage<>(null, resultListener));
                }

                @Override
                public void onError(int code, String value) {
                    DnsInfo dnsInfo = new DnsInfo();
                    dnsInfo.setType(3);
                    dnsInfo.setErrorType(code);
                    DnsInfo.setEnteredIpOrHost(value);
                    sendResult(new ResultMessage<>(dnsInfo, resultListener));
                }

                @Override
                public void onResult(DnsInfo dnsInfo) {
                    sendResult(new ResultMessage<>(dnsInfo, resultListener));
                }
            });
        }).start();
    }

    public boolean isDnsRunning() {
        return dnsLookupTask != null && dnsLookupTask.isRunning();
    }

    public void stopDnsLookup() {
        if (dnsLookupTask != null) {
            dnsLookupTask.stop();
        }
        dnsLookupTask = null;
    }

    /**
     * Stops the DNS lookup, propagation and reputation runs together.
     */
    public void stopDnsTasks() {
        stopDnsLookup();
        stopDnsPropagation();
        stopDnsReputation();
    }

    /**
     * Host/IP conversion: HostResolver works on its own thread; an unknown host becomes a row of
     * type TYPE_ERROR.
     */
    public void convertHost(Context context, String host, ResultListener<IPHostConvert> resultListener) {
        hostResolver = new HostResolver();
        hostResolver.startResolve(host, new ResultListener<IPHostConvert>() {
            @Override
            public void onEmpty() {
                sendResult(new ResultMessage<>(null, resultListener));
            }

            @Override
            public void onError(int code, String value) {
                IPHostConvert convert = new IPHostConvert();
                convert.setType(IPHostConvert.TYPE_ERROR);
                convert.setIpOrHost(value);
                sendResult(new ResultMessage<>(convert, resultListener));
            }

            @Override
            public void onResult(IPHostConvert convert) {
                sendResult(new ResultMessage<>(convert, resultListener));
            }
        });
    }

    public boolean isHostConverting() {
        return hostResolver != null && hostResolver.isResolving();
    }

    public void stopHostConvert() {
        if (hostResolver != null) {
            hostResolver.stopResolving();
        }
        hostResolver = null;
    }

    /**
     * iperf3 run with the stored iperf settings. Records arrive through onInfo, the end of the
     * run through onFinished, and process errors through onError.
     */
    public void runIperf(Context context, String host, ResultListener<IPerfInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        iperfRunner = new IperfOutputParser();
        IperfOutputParser runner = iperfRunner;
        new Thread(() -> runner.runIperf(context, host, AppSettings.getInstance(context).buildIPerfConfig(), new ResultListener<IPerfInfo>() {
            @Override
            public void onEmpty() {
                sendResult(resultListener::onFinished);
            }

            @Override
            public void onError(int code, String value) {
                sendResult(() -> resultListener.onError(code, value));
            }

            @Override
            public void onResult(IPerfInfo info) {
                sendResult(() -> resultListener.onInfo(info));
            }
        })).start();
    }

    public boolean isRunning() {
        return iperfRunner != null && iperfRunner.isRunning();
    }

    public void stop() {
        if (iperfRunner != null) {
            iperfRunner.stopProcess();
        }
    }

    /**
     * Site crawl: with the network check on, an offline device gets onError(3) and no crawl.
     */
    public void startWebCrawl(Context context, String host, PairResultListener<WebCrawlInfo, WebCrawlLinkResult> listener, boolean retryCheck) {
        if (retryCheck && isNetworkOffline(context)) {
            listener.onError(ERROR_NO_NETWORK, host);
            return;
        }
        webCrawler = new WebCrawler();
        webCrawler.start(host, new CrawlCallback<WebCrawlInfo, WebCrawlLinkResult>() {
            @Override
            public void onResult(WebCrawlInfo result, WebCrawlLinkResult link) {
                sendResult(() -> listener.onResult(result, link));
            }

            @Override
            public void onEmpty() {
                sendResult(listener::onEmpty);
            }
        });
    }

    public boolean isCrawlRunning() {
        return webCrawler != null && webCrawler.isRunning();
    }

    public void stopCrawl() {
        if (webCrawler != null) {
            webCrawler.stop();
        }
        webCrawler = null;
    }

    /**
     * Must be called on a Looper thread: SpeedTester posts the listener calls to it.
     */
    public void runSpeedTest(Context context, SpeedTester.SpeedTestListener listener) {
        speedTester = new SpeedTester();
        speedTester.start(context, listener);
    }

    public boolean isSpeedTestRunning() {
        return speedTester != null && speedTester.isRunning();
    }

    public void stopSpeedTest() {
        if (speedTester != null) {
            speedTester.stop();
        }
        speedTester = null;
    }

    /**
     * The device list is delivered on the calling thread each time it changes.
     */
    public void startUpnpScan(UPnPDiscovery.DevicesListener listener) {
        upnpDiscovery = new UPnPDiscovery();
        upnpDiscovery.start(listener);
    }

    public void stopUpnpScan() {
        if (upnpDiscovery != null) {
            upnpDiscovery.stop();
        }
        upnpDiscovery = null;
    }

    private WifiChannelScanner getWifiChannelScanner() {
        if (wifiChannelScanner == null) {
            wifiChannelScanner = new WifiChannelScanner();
        }
        return wifiChannelScanner;
    }

    /**
     * Starts the periodic Wi-Fi scan that fetchWifiResults subscribes to.
     */
    public void startWifiScan(Context context, ListListener<WifiResult> resultListener, PairListListener<WifiChannel, String> channelListener) {
        getWifiChannelScanner().start(context, resultListener, channelListener);
    }

    public void stopWifiScan() {
        getWifiChannelScanner().stop();
    }

    /**
     * Adds a listener to the running Wi-Fi scan; with no scan running nothing is added.
     */
    public void fetchWifiResults(ListListener<WifiResult> listener) {
        getWifiChannelScanner().addResultListener(listener);
    }

    public void unsubscribeWifiResults(ListListener<WifiResult> listener) {
        getWifiChannelScanner().removeResultListener(listener);
    }

    /**
     * Switches the channel ratings between the 2.4 GHz and 5 GHz bands.
     */
    public void set5GhzSelected(boolean selected) {
        getWifiChannelScanner().setUse5Ghz(selected);
    }

    /**
     * WHOIS query on a new thread, with the server chosen in the WHOIS settings: "0" starts at
     * WhoisClient.DEFAULT_SERVER and follows referrals, "1" asks the manual server, any other
     * value is itself the server. textsListener gets the replies, the last server's first;
     * itemsListener gets one item per server asked. Nothing is delivered after stopWhois.
     */
    public void runWhois(Context context, String host, ListListener<String> textsListener, ListListener<CommonItem> itemsListener) {
        AppSettings settings = AppSettings.getInstance(context);
        String choice = settings.getWhoisServer();
        boolean followReferrals = "0".equals(choice);
        String server = followReferrals ? WhoisClient.DEFAULT_SERVER
                : "1".equals(choice) ? settings.getManualWhoisServer().trim() : choice;
        WhoisClient client = new WhoisClient();
        whoisClient = client;
        new Thread(() -> {
            ArrayList<String> texts = new ArrayList<>();
            ArrayList<CommonItem> items = new ArrayList<>();
            try {
                Map<String, String> replies = client.lookup(server, HostUtils.stripHttpScheme(host).trim(), followReferrals);
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    texts.add(0, reply.getValue());
                    items.add(new CommonItem(reply.getKey(), reply.getValue()));
                }
            } catch (IOException e) {
                texts.add(server + ": " + e.getMessage());
            }
            if (!client.isRunning()) return;
            client.stop();
            sendResult(() -> {
                itemsListener.onResults(items);
                textsListener.onResults(texts);
            });
        }).start();
    }

    public boolean isWhoisRunning() {
        return whoisClient != null && whoisClient.isRunning();
    }

    public void stopWhois() {
        if (whoisClient != null) {
            whoisClient.stop();
        }
        whoisClient = null;
    }
}
