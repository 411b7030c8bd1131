/*
 * Single shared entry point that starts and stops four network checks. Each run method can first
 * ask the inherited checkNetworkOffline whether to skip the run, then starts the check on a new
 * thread. The start method creates a fresh checker, stores it in its field, and passes an adapter
 * listener that turns each callback into a ResultMessage or RetryNotifier for the inherited
 * sendResult. A ResultMessage with a null payload is how onEmpty, the completion signal, reaches
 * the caller. The stop and isRunning methods act on the stored fields, so only the most recent run
 * of each kind can be stopped or queried.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;

import com.galvenix.pingmasternetworktools.models.DmarcInfo;
import com.galvenix.pingmasternetworktools.models.DnsPropagationInfo;
import com.galvenix.pingmasternetworktools.models.DnsReputationInfo;
import com.galvenix.pingmasternetworktools.models.PingConfig;
import com.galvenix.pingmasternetworktools.models.PingInfo;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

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
    private DmarcChecker dmarcChecker;
    private PingTask pingRunner;
    private DnsPropagationChecker dnsPropagationChecker;
    private DnsReputationChecker dnsReputationChecker;

    private NetworkToolsManager() {
    }

    /**
     * DMARC adapter: results and completion pass through unchanged, and errors become a DmarcInfo
     * of type 4 carrying the code and the entered value. Progress, status and retry callbacks are
     * dropped.
     */
    private void startDmarc(Context context, String host, ResultListener resultListener) {
        dmarcChecker = new DmarcChecker();
        dmarcChecker.startCheck(context, host, new ResultListener<DmarcInfo>() {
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
    private void startPing(Context context, String host, ResultListener resultListener) {
        PingConfig config = AppSettings.getInstance(context).buildVisualPingConfig(context);
        pingRunner = new PingTask();
        pingRunner.start(context, host, config, new ResultListener<PingInfo>() {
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
    private void startDnsPropagation(Context context, String host, ResultListener resultListener) {
        dnsPropagationChecker = new DnsPropagationChecker();
        dnsPropagationChecker.startCheck(context, host, new ResultListener<DnsPropagationInfo>() {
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
    private void startDnsReputation(Context context, String host, ResultListener resultListener) {
        dnsReputationChecker = new DnsReputationChecker();
        dnsReputationChecker.startCheck(context, host, new ResultListener<DnsReputationInfo>() {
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
     * startPing runs on a new thread, so checker setup happens off the caller's thread.
     */
    public void runPing(Context context, String host, ResultListener<PingInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        new Thread(() -> startPing(context, host, resultListener)).start();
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

    public void stopPing() {
        if (pingRunner != null) {
            pingRunner.stop();
        }
        pingRunner = null;
    }

    public void runDnsPropagation(Context context, String host, ResultListener<DnsPropagationInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        new Thread(() -> startDnsPropagation(context, host, resultListener)).start();
    }

    public void runDnsReputation(Context context, String host, ResultListener<DnsReputationInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        new Thread(() -> startDnsReputation(context, host, resultListener)).start();
    }

    public void runDmarc(Context context, String host, ResultListener<DmarcInfo> resultListener, boolean retryCheck) {
        if (retryCheck) {
            if (checkNetworkOffline(context, host, resultListener)) return;
        }
        new Thread(() -> startDmarc(context, host, resultListener)).start();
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

    public boolean isPingRunning() {
        return pingRunner != null && pingRunner.isRunning();
    }
}
