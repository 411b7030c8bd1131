/*
 * Gates entry to the app behind a license check and acceptance of the terms and privacy policy.
 * Each onStart shows a progress view and registers a status listener on the verifier. Success sets
 * accepted, then enables and ticks the terms box and enables the accept button. Failure clears all
 * of that and shows a license dialog, while an error only hides the progress view and toasts the
 * code. Tapping accept while accepted stores the acceptance in AppSettings, opens HomeActivity and
 * finishes the splash.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class SplashActivity extends ToolBaseActivity {

    private Button acceptButton;
    private CheckBox termsCheckBox;
    /**
     * Set only by the license listener. setAcceptEnabled combines it with every enable request, so
     * the button stays disabled until a success callback.
     */
    private boolean accepted;

    private LinearLayout progressLayout;

    private LicenseVerification licenseVerification;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView tvPolicy = findViewById(R.id.tvPolicy);

        acceptButton = findViewById(R.id.btnAccept);
        termsCheckBox = findViewById(R.id.cbTerms);

        progressLayout = findViewById(R.id.llProgress);

        // Unchecking happens before the change listener is attached, so it does not trigger
        // onTermsCheckedChanged.
        termsCheckBox.setChecked(false);
        setTermsEnabled(false);
        termsCheckBox.setOnCheckedChangeListener(this::onTermsCheckedChanged);

        acceptButton.setOnClickListener(this::onAcceptClicked);
        setAcceptEnabled(false);


        // Built once here and reused by every onStart, including retries from the dialog.
        licenseVerification = new LicenseVerification(this, getLifecycleOwner());

        ClickableSpan termsAndConditionsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPolicyTerms(false);
            }
        };

        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPolicyTerms(true);
            }
        };

        SpannableString spannableString = new SpannableString(getString(R.string.text_terms_privacy));

        // Fixed character offsets into text_terms_privacy: characters 13 to 28 open the terms and
        // 34 to 47 the privacy policy, with the end index exclusive. Rewording or translating the
        // string moves these links, and a string shorter than 48 characters makes setSpan throw.
        spannableString.setSpan(termsAndConditionsClickableSpan, 13, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicyClickableSpan, 34, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight stops a tapped link from leaving a coloured background.
        tvPolicy.setHighlightColor(Color.TRANSPARENT);
        tvPolicy.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the splash repeats the check and shows progress
        // again.
        startLicenseCheck();
    }

    private void startLicenseCheck() {
        setProgressVisible(true);

        licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
            @Override
            public void onSuccess(int responseCode) {
                if (isFinishing()) return;
                // accepted must be true before the box is ticked, because the resulting
                // onTermsCheckedChanged call passes through setAcceptEnabled, which also requires
                // accepted.
                accepted = true;
                setTermsEnabled(true);
                termsCheckBox.setChecked(true);
                setAcceptEnabled(true);

                setProgressVisible(false);
            }

            @Override
            public void onError(int errorCode) {
                if (isFinishing()) return;
                setProgressVisible(false);
                // The error path leaves the checkbox and button in whatever state they already
                // had.
                AndroidUtils.showLongToast(SplashActivity.this, getString(R.string.application_error) + " " + errorCode);
            }

            @Override
            public void onFailure(int errorCode) {
                if (isFinishing()) return;
                // Clearing accepted first means the unchecking callback, and any later tick,
                // cannot re-enable the button.
                accepted = false;
                termsCheckBox.setChecked(false);
                setTermsEnabled(false);
                setAcceptEnabled(false);

                setProgressVisible(false);
                licenseVerification.showLicenseDialog(291 == errorCode, new LicenseVerification.LicenseDialogListener() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative(boolean canTryAgain) {
                        if (canTryAgain) {
                            startLicenseCheck();
                        } else {
                            licenseVerification.checkLicense();
                        }
                    }
                });
            }
        });
    }

    private void setAcceptEnabled(boolean enabled) {
        // Example: enabled true with accepted false gives a disabled button at alpha 0.3. Only
        // both true gives an enabled button at full alpha.
        acceptButton.setEnabled(enabled && accepted);
        acceptButton.setAlpha((enabled && accepted) ? 1 : 0.3f);
    }

    private void setTermsEnabled(boolean enabled) {
        termsCheckBox.setEnabled(enabled);
        termsCheckBox.setAlpha(enabled ? 1 : 0.3f);
    }

    private void onTermsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setAcceptEnabled(isChecked);
    }

    private void onAcceptClicked(View view) {
        if (accepted) {
            // Disabling the button before navigating stops a second tap from opening HomeActivity
            // again before finish takes effect.
            acceptButton.setEnabled(false);
            AppSettings.getInstance(SplashActivity.this).setTermsPrivacyAccepted(true);
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
    }


    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }
}
