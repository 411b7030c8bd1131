/*
 * Wraps HashGenerateActivity2 with a license check that runs only when the activity was opened
 * with from_shortcut set to true. onCreate builds the verifier for those launches, and each
 * onStart calls checkLicense to install a status listener. A failure shows a license dialog that
 * either finishes the screen or checks again, and an error shows a toast with the code; success
 * changes nothing.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class HashGenerateActivity extends HashGenerateActivity2 {

    private LicenseVerification licenseVerification;

    boolean fromShortcut;


    /**
     * Does nothing unless both the flag and the verifier are set; each call replaces the listener
     * with a new one.
     */
    private void checkLicense() {
        if (fromShortcut && licenseVerification != null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {

                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onFailure(int reason) {

                    // No dialog for a screen that is already closing.
                    if (isFinishing()) return;

                    // The first argument is true only for reason 291.
                    licenseVerification.showLicenseDialog(291 == reason, new LicenseVerification.LicenseDialogListener() {

                        @Override
                        public void onPositive() {
                            // Exit this page
                            finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // retry re-enters checkLicense; otherwise the verifier's own
                            // checkLicense is invoked.
                            if (retry) {
                                checkLicense();
                            } else {
                                licenseVerification.checkLicense();
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    // The toast shows application_error, a space and the numeric code.
                    if (isFinishing()) return;

                    AndroidUtils.showLongToast(HashGenerateActivity.this, getString(R.string.application_error) + " " + errorCode);
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra defaults to false, so ordinary launches skip all license handling.
        fromShortcut = getIntent().getBooleanExtra("from_shortcut", false);

        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs after the parent's onStart on every start, so the listener is set again whenever
        // the screen returns.
        checkLicense();
    }
}
