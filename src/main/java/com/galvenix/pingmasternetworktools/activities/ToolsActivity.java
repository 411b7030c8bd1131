/*
 * Extends the ToolsActivity2 tool host with four more tools: visual ping, DNS propagation, DNS
 * reputation and DMARC lookup. Each is shown as a new fragment in R.id.content_home, with the
 * target host passed under the "host_or_ip_address" key. openToolById routes those four ids here
 * and hands every other id to the parent. onDialogPrepared attaches a popup menu so that a host
 * from a prepared dialog can be sent to one of several tools. A LicenseVerification is created
 * only when the "from_shortcut" extra is true, and its listener is registered on each onStart.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.dialogs.ItemMenuPopup;
import com.galvenix.pingmasternetworktools.fragments.DmarcLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.DnsPropagationFragment;
import com.galvenix.pingmasternetworktools.fragments.DnsReputationFragment;
import com.galvenix.pingmasternetworktools.fragments.PingVisualFragment;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LicenseVerification;

public class ToolsActivity extends ToolsActivity2 {
    /**
     * False unless the launching intent sets "from_shortcut". This keeps the license listener out
     * of ordinary launches.
     */
    boolean fromShortcut = false;
    private LicenseVerification licenseVerification;

    private void checkLicense() {
        if (fromShortcut && licenseVerification != null) {
            licenseVerification.setStatusListener(new LicenseVerification.LicenseStatusListener() {
                @Override
                public void onSuccess(int responseStatus) {
                }

                @Override
                public void onError(int errorStatus) {
                    // No toast is shown once the activity is finishing.
                    if (isFinishing()){
                        return;
                    }
                    AndroidUtils.showLongToast(ToolsActivity.this, getString(R.string.application_error) + " " + errorStatus);
                }

                @Override
                public void onFailure(int status) {
                    if (isFinishing()){
                        return;
                    }
                    // The first argument is true only when the status is 291.
                    licenseVerification.showLicenseDialog(291 == status,
                            new LicenseVerification.LicenseDialogListener() {
                                @Override
                                public void onPositive() {
                                    finish();
                                }

                                @Override
                                public void onNegative(boolean isRetry) {
                                    // When isRetry is true, this activity's checkLicense installs
                                    // a new listener. Otherwise the verifier's own checkLicense
                                    // runs.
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

    /**
     * Builds a new fragment on every call, so the host text reaches it only through the bundle.
     * The bundle goes to setArguments before replaceFragment attaches the fragment.
     */
    private void showDnsPropagation(String text) {
        DnsPropagationFragment dnsPropFragment = new DnsPropagationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("host_or_ip_address", text);
        dnsPropFragment.setArguments(bundle);
        replaceFragment(dnsPropFragment, DnsPropagationFragment.class.getName(), false, R.id.content_home);
    }

    private void showDnsReputation(String text) {
        DnsReputationFragment dnsReputFragment = new DnsReputationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("host_or_ip_address", text);
        dnsReputFragment.setArguments(bundle);
        replaceFragment(dnsReputFragment, DnsReputationFragment.class.getName(), false, R.id.content_home);
    }

    /**
     * Public, unlike the two DNS helpers above, and built the same way: a fresh fragment, a bundle
     * keyed "host_or_ip_address", then replaceFragment into R.id.content_home.
     */
    public void showDmarcLookup(String text) {
        DmarcLookupFragment dmarcLookupFragment = new DmarcLookupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("host_or_ip_address", text);
        dmarcLookupFragment.setArguments(bundle);
        replaceFragment(dmarcLookupFragment, DmarcLookupFragment.class.getName(), false, R.id.content_home);
    }

    /**
     * The only one of the four helpers that uses replaceFragmentWithAnimation instead of
     * replaceFragment.
     */
    public void showVisualPing(String hostOrIpAddress) {
        PingVisualFragment pingVisualFragment = new PingVisualFragment();
        Bundle bundle = new Bundle();
        bundle.putString("host_or_ip_address", hostOrIpAddress);
        pingVisualFragment.setArguments(bundle);
        replaceFragmentWithAnimation(pingVisualFragment, PingVisualFragment.class.getName(), false, R.id.content_home);
    }

    @Override
    protected void openToolById(int id, String ipOrHost) {
        // Only these four ids are handled here, and any other id falls through to ToolsActivity2.
        // A new tool id must therefore be matched either here or in the parent, or nothing opens
        // for it.
        if (id == R.id.nav_visual_ping) {
            showVisualPing(ipOrHost);
        } else if (id == R.id.nav_dns_propag) {
            showDnsPropagation(ipOrHost);
        } else if (id == R.id.nav_dns_reputation) {
            showDnsReputation(ipOrHost);
        } else if (id == R.id.nav_dmarc_lookup) {
            showDmarcLookup(ipOrHost);
        } else {
            super.openToolById(id, ipOrHost);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

    @Override
    public void onDialogPrepared(String ipOrHost, View contentView, AlertDialog alertDialog) {
        // The parent's dialog preparation runs first, and then a popup is anchored to contentView
        // and shown immediately.
        super.onDialogPrepared(ipOrHost, contentView, alertDialog);
        new ItemMenuPopup(this, contentView) {

            @Override
            public void onMenuItemClicked(MenuItem item) {
                // The dialog is dismissed before a tool opens so that it does not stay over the
                // new screen. The null check allows the popup to work without a dialog.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // An item id not listed below still dismisses the dialog but opens nothing. Both
                // traceroute items go through openTraceroute, which differs only in the boolean
                // flag: false for the plain item, true for the visual one.
                int itemId = item.getItemId();
                if (itemId == R.id.item_ping) {
                    openPing(ipOrHost);
                } else if (itemId == R.id.item_visual_ping) {
                    showVisualPing(ipOrHost);
                } else if (itemId == R.id.item_whois) {
                    openWhois(ipOrHost);
                } else if (itemId == R.id.item_traceroute) {
                    openTraceroute(ipOrHost, false);
                } else if (itemId == R.id.item_visual_traceroute) {
                    openTraceroute(ipOrHost, true);
                } else if (itemId == R.id.item_port_scanner) {
                    openPortScanner(ipOrHost);
                } else if (itemId == R.id.item_dns_lookup) {
                    openDnsLookup(ipOrHost);
                } else if (itemId == R.id.item_ip_lookup) {
                    openIpLookup(ipOrHost);
                } else if (itemId == R.id.item_ip_host_convert) {
                    openIpHostConvert(ipOrHost);
                }
            }
        }.showMenu();
    }
}
