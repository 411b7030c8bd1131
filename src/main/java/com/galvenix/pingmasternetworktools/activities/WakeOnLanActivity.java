/*
 * Adds a license check to the inherited Wake-on-LAN screen, active only when the launch intent has
 * "from_shortcut" set to true. onCreate records the flag and builds the verifier, and onStart
 * installs a status listener on every start. An error is reported as a toast with its code. A
 * failed check shows a license dialog whose buttons close the activity or repeat the check.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class WakeOnLanActivity extends WolActivity {

    /**
     * Created only for shortcut launches; null otherwise, so checkLicense must test it.
     */
    private LicenseVerification licenseVerification;
    boolean fromShortcut=false;

    private void checkLicense() {

        if (fromShortcut && licenseVerification!=null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onError(int errorCode) {
                    // No feedback once the activity is finishing, avoiding a toast from a screen
                    // that is closing.
                    if(isFinishing()) return;
                    AndroidUtils.showLongToast(WakeOnLanActivity.this, getString(R.string.application_error) + " " +errorCode);
                }

                @Override
                public void onFailure(int reason) {
                    if(isFinishing()) return;
                    // Passes true only for a reason of 291.
                    licenseVerification.showLicenseDialog(291==reason, new LicenseVerification.LicenseDialogListener() {
                        @Override
                        public void onPositive() {
                            WakeOnLanActivity.this.finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // On retry this class's checkLicense sets the listener again;
                            // otherwise the verifier's own checkLicense is invoked.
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
        // A launch without the shortcut flag never creates the verifier, which turns all license
        // handling off.
        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fires on every start, so the listener is re-registered whenever the activity returns to
        // view.
        checkLicense();
    }
}
