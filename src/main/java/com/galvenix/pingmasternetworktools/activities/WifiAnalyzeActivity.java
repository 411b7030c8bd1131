/*
 * Puts a license check in front of the inherited Wi-Fi analyzer screen, applied only when the
 * activity was started with "from_shortcut" true. onCreate reads that flag and creates the
 * verifier, and onStart registers the status listener each time the screen starts. Error codes are
 * shown in a toast. A failed check opens a license dialog that either finishes the activity or
 * triggers another check.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class WifiAnalyzeActivity extends WifiAnalyzeActivity2 {

    /**
     * Remains null for launches not made from a shortcut; checkLicense relies on that null test.
     */
    private LicenseVerification licenseVerification;
    boolean fromShortcut=false;

    private void checkLicense() {

        if (fromShortcut && licenseVerification!=null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
                // Success requires no response; the analyzer stays open.
                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onError(int errorCode) {
                    // Nothing is shown once the activity is finishing, so no toast is sent to a
                    // closing screen.
                    if(isFinishing()) return;
                    AndroidUtils.showLongToast(WifiAnalyzeActivity.this, getString(R.string.application_error) + " " +errorCode);
                }

                @Override
                public void onFailure(int reason) {
                    if(isFinishing()) return;
                    // The flag given to the dialog is true only when reason equals 291.
                    licenseVerification.showLicenseDialog(291==reason, new LicenseVerification.LicenseDialogListener() {
                        @Override
                        public void onPositive() {
                            WifiAnalyzeActivity.this.finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // Retry goes back through this activity's checkLicense to attach the
                            // listener again; any other answer calls the verifier's checkLicense.
                            if (retry) checkLicense();
                            else
                                licenseVerification.checkLicense();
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
        // The verifier exists only for shortcut launches; for all others every license step is a
        // no-op.
        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats on every start, re-attaching the listener each time the activity comes back.
        checkLicense();
    }
}
