/*
 * Wraps the inherited UUID generator screen in a license check that applies only to launches
 * carrying the "from_shortcut" extra. onCreate stores the flag and creates the verifier, and
 * onStart attaches a status listener each time the activity becomes visible. Errors appear as a
 * toast with the code. A failure opens a license dialog whose choices close the activity or check
 * again.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class UUIDGenerateActivity extends UuidGeneratorActivity {

    /**
     * Null for normal launches; created in onCreate only when fromShortcut is true.
     */
    private LicenseVerification licenseVerification;
    boolean fromShortcut=false;

    private void checkLicense() {

        if (fromShortcut && licenseVerification!=null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
                // Nothing happens on success; the generator remains available.
                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onError(int errorCode) {
                    // Skips feedback while the activity is closing, so no toast is raised for a
                    // screen that is going away.
                    if(isFinishing()) return;
                    AndroidUtils.showLongToast(UUIDGenerateActivity.this, getString(R.string.application_error) + " " +errorCode);
                }

                @Override
                public void onFailure(int reason) {
                    if(isFinishing()) return;
                    // true is passed only when reason is 291.
                    licenseVerification.showLicenseDialog(291==reason, new LicenseVerification.LicenseDialogListener() {
                        @Override
                        public void onPositive() {
                            UUIDGenerateActivity.this.finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // With retry, the listener is attached again through this class's
                            // checkLicense; without it, the verifier's checkLicense runs directly.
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
        // Without the shortcut flag no verifier exists and every license step is skipped.
        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());

        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Called on each start, so returning to the screen registers the listener again.
        checkLicense();
    }
}
