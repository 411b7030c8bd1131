/*
 * Puts a license check in front of the inherited network statistics screen, but only for launches
 * whose intent sets "from_shortcut" to true. The flag and verifier are prepared in onCreate.
 * onStart then registers a status listener each time the screen becomes visible.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class NetworkStatisticsActivity extends NetworkStatisticsActivity2 {
	boolean fromShortcut = false;
	/**
	 * Only created for shortcut launches; otherwise it stays null.
	 */
	private LicenseVerification licenseVerification;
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
		verifyLicense();
	}
	// License is only checked when the screen was opened from a shortcut
	private void verifyLicense() {
		if (fromShortcut && licenseVerification != null) {
			// Success leaves the screen untouched, and an error is reported as a long toast with
			// the numeric code. A failure shows the license dialog unless the activity is
			// finishing.
			licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
				@Override
				public void onSuccess(int responseCode) {

				}

				@Override
				public void onError(int errorCode) {
					if (isFinishing()) return;
					AndroidUtils.showLongToast(NetworkStatisticsActivity.this,
							getString(R.string.application_error) + " " + errorCode);
				}

				@Override
				public void onFailure(int errorCode) {
					if (isFinishing()) return;
					// Positive finishes the activity. Negative re-runs verifyLicense when
					// canTryAgain is true; otherwise it calls checkLicense on the same verifier.
					licenseVerification.showLicenseDialog(291 == errorCode, new LicenseVerification.LicenseDialogListener() {
						@Override
						public void onPositive() {
							finish();
						}

						@Override
						public void onNegative(boolean canTryAgain) {
							if (canTryAgain) {
								verifyLicense();
							} else {
								licenseVerification.checkLicense();
							}
						}
					});
				}
			});
		}
	}
}
