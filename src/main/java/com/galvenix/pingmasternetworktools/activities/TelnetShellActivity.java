/*
 * Wraps TelnetActivity with the same shortcut-only license check used by the other shortcut-aware
 * screens. The boolean extra "from_shortcut" read in onCreate decides whether a
 * LicenseVerification exists at all. onStart then reinstalls the status listener on each start.
 * Success is ignored, an error produces a long toast that appends the status to the application
 * error text, and a failure shows the license dialog.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class TelnetShellActivity extends TelnetActivity {
    /**
     * Stays false for normal launches, which leaves licenseVerification null and makes
     * checkLicense a no-op.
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
                    // Returning early while finishing avoids touching the UI of an activity that
                    // is going away.
                    if (isFinishing()){
                        return;
                    }
                    AndroidUtils.showLongToast(TelnetShellActivity.this, getString(R.string.application_error) + " " + errorStatus);
                }

                @Override
                public void onFailure(int status) {
                    if (isFinishing()){
                        return;
                    }
                    // Passes true only for a status of exactly 291.
                    licenseVerification.showLicenseDialog(291 == status, new LicenseVerification.LicenseDialogListener() {
                        @Override
                        public void onPositive() {
                            // Choosing the positive action ends this screen through finish.
                            finish();
                        }

                        @Override
                        public void onNegative(boolean isRetry) {
                            // A retry re-runs this class's checkLicense; the other choice calls
                            // the verifier's checkLicense directly.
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
