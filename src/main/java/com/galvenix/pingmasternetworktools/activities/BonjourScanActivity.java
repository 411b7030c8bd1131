/*
 * Wraps BonjourScanActivity2 with a license check that applies only when the intent carries
 * from_shortcut set to true. The verifier is built in onCreate just for those launches, so for any
 * other launch checkLicense returns at once and the inherited screen runs unchanged. Each onStart
 * installs a status listener: a failure shows a license dialog that can close the screen or
 * re-check, and an error shows a toast.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class BonjourScanActivity extends BonjourScanActivity2 {

    private LicenseVerification licenseVerification;

    boolean fromShortcut;


    /**
     * Both the flag and the verifier must be set; the verifier exists only when the flag was true
     * in onCreate.
     */
    private void checkLicense() {
        if (fromShortcut && licenseVerification != null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {

                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onFailure(int reason) {

                    // A closing screen gets no dialog.
                    if (isFinishing()) return;

                    // The dialog's first argument is true only for reason 291.
                    licenseVerification.showLicenseDialog(291 == reason, new LicenseVerification.LicenseDialogListener() {

                        @Override
                        public void onPositive() {
                            // Exit this page
                            finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // retry goes back through this class's checkLicense; otherwise the
                            // verifier's checkLicense runs.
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
                    // The toast shows application_error followed by a space and the numeric code.
                    if (isFinishing()) return;

                    AndroidUtils.showLongToast(BonjourScanActivity.this, getString(R.string.application_error) + " " + errorCode);
                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extra means false, and no verifier is created.
        fromShortcut = getIntent().getBooleanExtra("from_shortcut", false);

        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called after the parent's onStart on every start, not only the first.
        checkLicense();
    }
}
