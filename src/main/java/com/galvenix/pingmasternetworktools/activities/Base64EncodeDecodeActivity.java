/*
 * Wraps Base64Activity with a license check that runs only when the activity was opened with the
 * from_shortcut extra set to true. onCreate builds the LicenseVerification only in that case.
 * Every onStart calls checkLicense, which installs a listener: a failure shows a dialog that can
 * close the screen, and an error shows a toast with the code.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class Base64EncodeDecodeActivity extends Base64Activity {

    private LicenseVerification licenseVerification;

    boolean fromShortcut;


    /**
     * Returns at once for normal launches. Otherwise it only installs a fresh listener, replacing
     * any earlier one.
     */
    private void checkLicense() {
        if (fromShortcut && licenseVerification != null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {

                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onFailure(int reason) {

                    // No dialog is raised once the screen is closing.
                    if (isFinishing()) return;

                    // The first argument is true only when the reason equals 291.
                    licenseVerification.showLicenseDialog(291 == reason, new LicenseVerification.LicenseDialogListener() {

                        @Override
                        public void onPositive() {
                            // Exit this page
                            finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // With retry, checkLicense installs a new listener; without it, the
                            // verifier's own checkLicense is called.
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
                    // The error code is appended after the application_error text, separated by a
                    // space.
                    if (isFinishing()) return;

                    AndroidUtils.showLongToast(Base64EncodeDecodeActivity.this, getString(R.string.application_error) + " " + errorCode);
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra defaults to false, so launches without it skip every license step.
        fromShortcut = getIntent().getBooleanExtra("from_shortcut", false);

        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the screen installs the listener again.
        checkLicense();
    }
}
