/*
 * Adds an optional license check to the subnet scanning screen inherited from SubnetScanActivity2.
 * onCreate builds a LicenseVerification only when the intent extra "from_shortcut" is true.
 * onStart calls checkLicense on every start, and checkLicense does nothing unless that verifier
 * exists. The listener it registers ignores success, shows a toast on error, and on failure opens
 * the verifier's dialog, which either closes the screen or checks again.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class SubnetScanActivity extends SubnetScanActivity2 {

    /**
     * Defaults to false, so an intent without the extra never creates a verifier or registers a
     * listener.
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
                    // The isFinishing checks keep a toast or dialog from being shown on an
                    // activity that is already being torn down.
                    if (isFinishing()){
                        return;
                    }
                    AndroidUtils.showLongToast(SubnetScanActivity.this, getString(R.string.application_error) + " " + errorStatus);
                }

                @Override
                public void onFailure(int status) {
                    if (isFinishing()){
                        return;
                    }
                    // The first argument is true only when the failure status equals 291; every
                    // other status passes false.
                    licenseVerification.showLicenseDialog(291 == status, new LicenseVerification.LicenseDialogListener() {
                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative(boolean isRetry) {
                            // When isRetry is true, the activity's own checkLicense registers a
                            // fresh listener. Otherwise the verifier's checkLicense is called
                            // instead.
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
