/*
 * Wraps FtpActivity with a license check that applies only to launches whose intent has
 * from_shortcut set to true. onCreate creates the verifier for those launches alone, and onStart
 * calls checkLicense each time to attach a status listener. A failure opens a license dialog whose
 * positive choice finishes the screen and whose negative choice re-checks; an error shows a toast
 * with the code; success does nothing.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class FTPClientActivity extends FtpActivity {

    private LicenseVerification licenseVerification;

    boolean fromShortcut;


    /**
     * Returns without effect for normal launches; otherwise it installs a new listener each call.
     */
    private void checkLicense() {
        if (fromShortcut && licenseVerification != null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {

                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onFailure(int reason) {

                    // The dialog is skipped once finish has begun.
                    if (isFinishing()) return;

                    // true is passed only when the reason equals 291.
                    licenseVerification.showLicenseDialog(291 == reason, new LicenseVerification.LicenseDialogListener() {

                        @Override
                        public void onPositive() {
                            // Exit this page
                            finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // A retry installs a fresh listener; otherwise the verifier's
                            // checkLicense is called directly.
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
                    // Toast text is application_error, a space, then the code.
                    if (isFinishing()) return;

                    AndroidUtils.showLongToast(FTPClientActivity.this, getString(R.string.application_error) + " " + errorCode);
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when the extra is absent.
        fromShortcut = getIntent().getBooleanExtra("from_shortcut", false);

        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Every start goes through checkLicense again, so a screen that returns to the foreground
        // is covered too.
        checkLicense();
    }
}
