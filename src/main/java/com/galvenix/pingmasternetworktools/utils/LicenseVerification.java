/*
 * Asks the Google Play licensing service whether this install is licensed. Setting a status
 * listener starts a check, and checkLicense starts another one with the same listener; a check
 * already running is not doubled. A check binds to the service, sends a random nonce and the
 * package name, and reads the answer on the main thread: licensed gives onSuccess(LICENSED), not
 * licensed gives onFailure(NOT_LICENSED), a temporary server problem or no answer in time gives
 * onFailure(RETRY), and any other answer, a failed bind or a broken reply gives onError with the
 * code. The service is unbound after each answer and when the lifecycle owner is destroyed, which
 * also drops the listener. showLicenseDialog asks the user to close or to check again after a
 * failure.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.galvenix.pingmasternetworktools.pro.R;

import java.security.SecureRandom;

public class LicenseVerification implements ServiceConnection {

    /**
     * Results reported to the listener; callers test RETRY (291) to offer a retry.
     */
    public static final int LICENSED = 0x100;
    public static final int NOT_LICENSED = 0x231;
    public static final int RETRY = 0x123;

    /**
     * onError codes of our own for a check that got no usable answer.
     */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;
    public static final int ERROR_REMOTE_CALL = -2;
    public static final int ERROR_INVALID_RESPONSE = -3;

    /**
     * Response codes the licensing service sends back.
     */
    private static final int RESPONSE_LICENSED = 0x0;
    private static final int RESPONSE_NOT_LICENSED = 0x1;
    private static final int RESPONSE_LICENSED_OLD_KEY = 0x2;
    private static final int RESPONSE_NOT_MARKET_MANAGED = 0x3;
    private static final int RESPONSE_SERVER_FAILURE = 0x4;
    private static final int RESPONSE_OVER_QUOTA = 0x5;
    private static final int RESPONSE_CONTACTING_SERVER = 0x101;

    private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
    private static final String SERVICE_PACKAGE = "com.android.vending";
    private static final long TIMEOUT_MS = 10000;

    public interface LicenseStatusListener {
        void onSuccess(int reason);

        void onError(int errorCode);

        void onFailure(int reason);
    }

    public interface LicenseDialogListener {
        void onPositive();

        void onNegative(boolean retry);
    }

    private final Activity activity;
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private LicenseStatusListener statusListener;
    private AlertDialog licenseDialog;
    private boolean bound;
    private boolean checking;
    private boolean destroyed;
    private long nonce;
    /**
     * Counts the checks, so an answer or a timeout of an earlier check is ignored.
     */
    private int checkId;

    private final Runnable timeoutRunnable = () -> finishCheck(checkId, false, RETRY);

    public LicenseVerification(Activity activity, LifecycleOwner lifecycleOwner) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroy();
            }
        });
    }

    /**
     * Replaces the listener and starts a check that reports to it.
     */
    public void setStatusListener(LicenseStatusListener listener) {
        this.statusListener = listener;
        checkLicense();
    }

    public void checkLicense() {
        if (destroyed || checking) {
            return;
        }
        checking = true;
        checkId++;
        nonce = random.nextLong();

        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        boolean bindResult;
        try {
            bindResult = appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bindResult = false;
        }
        if (!bindResult) {
            // A failed bind still needs unbindService on some versions. The error is posted, so
            // the listener never runs inside setStatusListener or checkLicense.
            bound = true;
            final int id = checkId;
            mainHandler.post(() -> finishCheck(id, true, ERROR_SERVICE_UNAVAILABLE));
            return;
        }
        bound = true;
        mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        final int id = checkId;
        if (!checking) {
            return;
        }
        ILicensingService service = ILicensingService.Stub.asInterface(binder);
        try {
            service.checkLicense(nonce, appContext.getPackageName(), new ResultListener(id, nonce));
        } catch (RemoteException e) {
            finishCheck(id, true, ERROR_REMOTE_CALL);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The answer may still arrive once the service comes back; the timeout ends the check
        // otherwise.
    }

    /**
     * Receives the answer on a binder thread and passes it to the main thread.
     */
    private class ResultListener extends ILicenseResultListener.Stub {
        private final int id;
        private final long sentNonce;

        ResultListener(int id, long sentNonce) {
            this.id = id;
            this.sentNonce = sentNonce;
        }

        @Override
        public void verifyLicense(int responseCode, String signedData, String signature) {
            mainHandler.post(() -> handleResponse(id, sentNonce, responseCode, signedData));
        }
    }

    /**
     * No public key for the signature exists in the app, so the signature cannot be verified here;
     * the response code is taken as the result, and for a licensed answer the signed data must at
     * least echo the code, the nonce and the package name of this request.
     */
    private void handleResponse(int id, long sentNonce, int responseCode, String signedData) {
        switch (responseCode) {
            case RESPONSE_LICENSED:
            case RESPONSE_LICENSED_OLD_KEY:
                if (matchesRequest(signedData, responseCode, sentNonce)) {
                    finishCheck(id, false, LICENSED);
                } else {
                    finishCheck(id, true, ERROR_INVALID_RESPONSE);
                }
                break;
            case RESPONSE_NOT_LICENSED:
            case RESPONSE_NOT_MARKET_MANAGED:
                finishCheck(id, false, NOT_LICENSED);
                break;
            case RESPONSE_SERVER_FAILURE:
            case RESPONSE_OVER_QUOTA:
            case RESPONSE_CONTACTING_SERVER:
                finishCheck(id, false, RETRY);
                break;
            default:
                finishCheck(id, true, responseCode);
                break;
        }
    }

    /**
     * The signed data reads "code|nonce|package|version|user|time", optionally followed by
     * ":extras".
     */
    private boolean matchesRequest(String signedData, int responseCode, long sentNonce) {
        if (signedData == null) {
            return false;
        }
        int extrasStart = signedData.indexOf(':');
        String main = extrasStart == -1 ? signedData : signedData.substring(0, extrasStart);
        String[] fields = main.split("\\|");
        if (fields.length < 3) {
            return false;
        }
        return fields[0].equals(String.valueOf(responseCode))
                && fields[1].equals(String.valueOf(sentNonce))
                && fields[2].equals(appContext.getPackageName());
    }

    /**
     * Ends the check with the given id, unbinds and reports to the current listener. Runs on the
     * main thread.
     */
    private void finishCheck(int id, boolean isError, int code) {
        if (id != checkId || !checking) {
            return;
        }
        checking = false;
        mainHandler.removeCallbacks(timeoutRunnable);
        unbind();
        if (destroyed || statusListener == null) {
            return;
        }
        if (isError) {
            statusListener.onError(code);
        } else if (code == LICENSED) {
            statusListener.onSuccess(code);
        } else {
            statusListener.onFailure(code);
        }
    }

    private void unbind() {
        if (bound) {
            bound = false;
            try {
                appContext.unbindService(this);
            } catch (IllegalArgumentException e) {
                // not bound
            }
        }
    }

    /**
     * Shows why the app cannot be used: positive closes, negative checks again and passes on
     * whether the failure was a retry.
     */
    public void showLicenseDialog(final boolean retry, @NonNull final LicenseDialogListener listener) {
        if (activity.isFinishing() || destroyed) {
            return;
        }
        if (licenseDialog != null && licenseDialog.isShowing()) {
            licenseDialog.dismiss();
        }
        licenseDialog = new AlertDialog.Builder(activity)
                .setTitle(retry ? R.string.license_retry_title : R.string.license_not_licensed_title)
                .setMessage(retry ? R.string.license_retry_message : R.string.license_not_licensed_message)
                .setCancelable(false)
                .setPositiveButton(R.string.close, (dialog, which) -> listener.onPositive())
                .setNegativeButton(retry ? R.string.retry : R.string.license_check_again,
                        (dialog, which) -> listener.onNegative(retry))
                .show();
    }

    private void destroy() {
        destroyed = true;
        checking = false;
        mainHandler.removeCallbacks(timeoutRunnable);
        unbind();
        statusListener = null;
        if (licenseDialog != null && licenseDialog.isShowing()) {
            licenseDialog.dismiss();
        }
        licenseDialog = null;
    }
}
