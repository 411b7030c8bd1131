/*
 * Shows either the privacy policy or the terms of service in a WebView, taking both the toolbar
 * title and the page from the "is_policy_url" extra. A missing extra selects the terms page.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvenix.pingmasternetworktools.pro.R;

public class ViewPolicyTermsWebViewActivity extends ToolBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_policy_terms_webview);
        boolean isPolicyUrl = getIntent().getBooleanExtra("is_policy_url", false);
        setupToolbar(getString(isPolicyUrl ? R.string.privacy_policy : R.string.terms_of_service));
        WebView webViewPolicy = findViewById(R.id.webViewPolicy);
        // LOAD_DEFAULT serves valid cached copies and fetches from the network otherwise.
        webViewPolicy.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewPolicy.loadUrl(isPolicyUrl ? "http://www.vendor.example/app/privacypolicy.html" :
                "http://www.vendor.example/app/terms.html");
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }
}
