/*
 * Layers a shortcut-only license check over the UPnP device scan screen from
 * UPnPDeviceScanActivity2. When the "from_shortcut" extra is true, onCreate creates a
 * LicenseVerification. Each onStart then registers a status listener on it. Errors produce a toast
 * that includes the status, and failures bring up a dialog that either finishes the screen or
 * triggers another check.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class UPnPDeviceScanActivity extends UPnPDeviceScanActivity2 {
    /**
     * Remains false when the extra is absent, and checkLicense then returns without doing
     * anything.
     */
    boolean fromShortcut = false;
    private LicenseVerification licenseVerification;

    private void checkLicense() {
        if (fromShortcut && licenseVerification != null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
                @Override
                public void onSuccess(int responseStatus) {}

                @Override
                public void onError(int errorStatus) {
                    // A finishing activity gets no toast, so no UI is shown on a screen that is
                    // closing.
                    if (isFinishing()){
                        return;
                    }
                    AndroidUtils.showLongToast(UPnPDeviceScanActivity.this, getString(R.string.application_error) + " " + errorStatus);
                }

                @Override
                public void onFailure(int status) {
                    if (isFinishing()){
                        return;
                    }
                    // The first argument is true only when the failure status is exactly 291.
                    licenseVerification.showLicenseDialog(291 == status, new LicenseVerification.LicenseDialogListener() {
                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative(boolean isRetry) {
                            // A retry calls this class's checkLicense, which installs a new
                            // listener. Any other choice calls the verifier's checkLicense
                            // directly.
                            if (isRetry) {
                                checkLicense();
                            } else {
                                licenseVerification.checkLicense();
                            }
                        }
                    });
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromShortcut = getIntent().getBooleanExtra("from_shortcut", false);
        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkLicense();
    }
}
