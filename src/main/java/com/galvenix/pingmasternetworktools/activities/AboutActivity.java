/*
 * About screen. It shows the version name inside a formatted string resource and wires three
 * buttons: two open a page through openPolicyTerms and one starts OpenSourceLicensesActivity.
 * Network state changes are ignored here.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

public class AboutActivity extends ToolBaseActivity {

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    private void openPolicy(View view) {
        // The flag is the only difference between openPolicy and openTerms: true here, false
        // there.
        openPolicyTerms(true);
    }

    private void openTerms(View view) {
        openPolicyTerms(false);
    }

    private void openLicenses(View view) {
        startActivity(new Intent(this, OpenSourceLicensesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        TextView tvVersion = findViewById(R.id.tvVersion);

        //Setup tool bar
        setupToolbar(getString(R.string.about_us));

        //set click events
        findViewById(R.id.btnPolicy).setOnClickListener(view -> openPolicy(view));
        findViewById(R.id.btnTerms).setOnClickListener(view -> openTerms(view));
        findViewById(R.id.btnLicenses).setOnClickListener(view -> openLicenses(view));

        //Information
        tvVersion.setText(String.format(getString(R.string.version), AndroidUtils.getVersionName(this)));
    }
}
