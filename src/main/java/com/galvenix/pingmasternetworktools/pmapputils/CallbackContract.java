/*
 * Callback types shared by the network tools, and the base of NetworkToolsManager. Engines report
 * through DmarcCallback (or CrawlCallback, ListListener, PairListListener) on their worker
 * threads. Screens pass a ResultListener or PairResultListener, whose hooks are all empty so a
 * screen overrides only what it shows. sendResult hands a ResultMessage, RetryNotifier or any other
 * listener call to the main thread; for a ResultMessage a null payload means onEmpty, the end of a run.
 * checkNetworkOffline reports code 3 through onError when the device has no connected network.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class CallbackContract {
    /**
     * Error code sent when no network is connected; screens show it through handleStatus.
     */
    static final int ERROR_NO_NETWORK = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the message to the main thread, so every listener call runs where views may be
     * touched. Messages from one thread arrive in the order they were sent.
     */
    protected void sendResult(Runnable message) {
        mainHandler.post(message);
    }

    /**
     * True when the device has no connected network; the listener then gets onError(3, host) on
     * the calling thread and the caller starts nothing.
     */
    protected boolean checkNetworkOffline(Context context, String host, DmarcCallback<?> resultListener) {
        if (!isNetworkOffline(context)) {
            return false;
        }
        if (resultListener != null) {
            resultListener.onError(ERROR_NO_NETWORK, host);
        }
        return true;
    }

    protected boolean isNetworkOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo == null || !networkInfo.isConnected();
    }

    /**
     * Events of one engine run: rows through onResult, the end through onEmpty.
     */
    public interface DmarcCallback<T> {
        void onEmpty();

        void onResult(T result);

        void onError(int code, String value);

        void onWarning(int code);

        void onRetry(int code);
    }

    /**
     * Web crawl events: each parsed page with the link it came from, then onEmpty at the end.
     */
    public interface CrawlCallback<A, B> {
        void onResult(A result, B link);

        void onEmpty();
    }

    public interface ListListener<T> {
        void onResults(ArrayList<T> results);
    }

    public interface PairListListener<A, B> {
        void onResults(ArrayList<A> results, B summary);
    }

    /**
     * What a screen passes to NetworkToolsManager. Every hook is empty by default; onStatus and
     * onProgress carry state codes, and the iperf run reports through onInfo and onFinished.
     */
    public abstract static class ResultListener<T> implements DmarcCallback<T> {
        @Override
        public void onEmpty() {
        }

        @Override
        public void onResult(T result) {
        }

        @Override
        public void onError(int code, String value) {
        }

        @Override
        public void onWarning(int code) {
        }

        @Override
        public void onRetry(int code) {
        }

        public void onStatus(int code) {
        }

        public void onProgress(int code) {
        }

        public void onInfo(T info) {
        }

        public void onFinished() {
        }

        public void onLineAdded(int size) {
        }

        public void onLineRemoved(int size) {
        }

        public void onClear(int size) {
        }
    }

    /**
     * Crawl listener of a screen: the crawl events plus onError for the network check.
     */
    public abstract static class PairResultListener<A, B> implements CrawlCallback<A, B> {
        @Override
        public void onResult(A result, B link) {
        }

        @Override
        public void onEmpty() {
        }

        public void onError(int code, String value) {
        }
    }

    /**
     * One result for the main thread: a payload goes to onResult, null to onEmpty.
     */
    public static class ResultMessage<T> implements Runnable {
        private final T payload;
        final ResultListener<T> listener;

        public ResultMessage(T payload, ResultListener<T> listener) {
            this.payload = payload;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (listener == null) return;
            if (payload == null) {
                listener.onEmpty();
            } else {
                listener.onResult(payload);
            }
        }
    }

    /**
     * Carries a retry code to onRetry on the main thread.
     */
    public static class RetryNotifier<T> extends ResultMessage<T> {
        private int code;

        public RetryNotifier(ResultListener<T> listener) {
            super(null, listener);
        }

        public void setCode(int code) {
            this.code = code;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onRetry(code);
            }
        }
    }
}
