/*
 * Adds a license check to the inherited URL encode/decode screen, but only when the activity was
 * opened with the "from_shortcut" extra set. onCreate reads the flag and builds the verifier, and
 * onStart registers a status listener every time the activity starts. An error shows a toast with
 * its code. A failed check opens a license dialog whose buttons either close the screen or run the
 * check again.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class URLEncodeDecodeActivity extends UrlEncodeDecodeActivity {

    /**
     * Stays null unless the activity was launched from a shortcut, which is why checkLicense tests
     * it before use.
     */
    private LicenseVerification licenseVerification;
    boolean fromShortcut=false;

    private void checkLicense() {

        if (fromShortcut && licenseVerification!=null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
                // A passing check needs no action, so the screen simply stays usable.
                @Override
                public void onSuccess(int reason) {

                }

                @Override
                public void onError(int errorCode) {
                    // Once the activity is finishing, no toast is shown on a closing screen.
                    if(isFinishing()) return;
                    AndroidUtils.showLongToast(URLEncodeDecodeActivity.this, getString(R.string.application_error) + " " +errorCode);
                }

                @Override
                public void onFailure(int reason) {
                    if(isFinishing()) return;
                    // The first argument is true only when reason equals 291.
                    licenseVerification.showLicenseDialog(291==reason, new LicenseVerification.LicenseDialogListener() {
                        @Override
                        public void onPositive() {
                            URLEncodeDecodeActivity.this.finish();
                        }

                        @Override
                        public void onNegative(boolean retry) {
                            // A retry re-registers the listener through this activity's
                            // checkLicense; otherwise the verifier's own checkLicense is called.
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
        // Only shortcut launches build the verifier; any other launch leaves it null, and
        // checkLicense then does nothing.
        if (fromShortcut) {
            licenseVerification = new LicenseVerification(this, getLifecycleOwner());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the listener is set
        // again each time.
        checkLicense();
    }
}
