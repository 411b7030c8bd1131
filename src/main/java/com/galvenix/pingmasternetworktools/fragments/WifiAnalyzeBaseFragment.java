/*
 * Base for the Wi-Fi analyzer screens. It inflates the shared options menu, sends the settings
 * item to the system Wi-Fi settings and the help item to a documentation dialog, and gives
 * subclasses helpers to share scan results as a text file or the screen as an image. The host
 * activity and the menu are kept in fields shared by all helpers. The menu field stays null until
 * onCreateOptionsMenu runs, so the menu helpers do nothing before then.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.WifiAnalyzeActivity;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public abstract class WifiAnalyzeBaseFragment extends Fragment {

    /**
     * Assigned in onCreate. Used as the context for sharing and toasts, and as the source of
     * coordinatorLayout for screenshots.
     */
    protected WifiAnalyzeActivity activity;
    /**
     * Null until onCreateOptionsMenu runs, which is why setShareEnabled and setMenuItemsVisible
     * check it first.
     */
    protected Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the result is not a WifiAnalyzeActivity.
        activity = (WifiAnalyzeActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tools_common_settings, menu);
        this.menu = menu;
    }

    /**
     * Assumes the inflated menu contains all three ids. findItem returning null for any of them
     * would throw here.
     */
    private void setMenuItemsVisible(boolean visible) {
        if (menu != null) {
            menu.findItem(R.id.action_share).setVisible(visible);
            menu.findItem(R.id.action_help).setVisible(visible);
            menu.findItem(R.id.action_settings).setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The exception is caught so a device without a handler for this action does not
            // crash. The item still counts as handled.
            try {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.action_help) {
            DocInfo docInfo = new DocInfo(R.string.wi_fi_analyzer,
                    R.string.wifi_analyzer_help,R.drawable.ic_menu_wifi_analyzer);
            showDocInfo(docInfo);
        }
        // Every other id, including action_share, reaches this line and returns true without any
        // action in this method.
        return true;
    }

    /**
     * Writes one labelled block per network, with a separator line between blocks, then adds an
     * app footer and shares the text as a file. A null or empty list shows a toast instead.
     */
    protected void shareResults(ArrayList<WifiResult> dataList) {
        String formatAppName = getString(R.string.by_app_name);
        if (dataList != null && dataList.size() > 0) {
            String ssid = getString(R.string.ssid_name) + ": ";
            String bssid = getString(R.string.bssid) + ": ";
            String strength = getString(R.string.strength) + ": ";
            String channel = getString(R.string.channel) + ": ";
            String freq = getString(R.string.frq) + ": ";
            String distance = getString(R.string.distance_text) + ": ";
            String security = getString(R.string.security_text) + ": ";
            String vendorName = getString(R.string.vendor) + ": ";
            // Loops over a copy, so the loop works on a snapshot of the caller's list.
            ArrayList<WifiResult> wifiResults = new ArrayList<>(dataList);

            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < wifiResults.size(); i++) {

                // Strength and frequency are filled into the dbm and mhz format resources. For
                // example, a level of -60 becomes String.valueOf(-60), which is "-60", before
                // formatting.
                stringBuilder.append(ssid).append(wifiResults.get(i).getSsid()).append("\n")
                        .append(bssid).append(wifiResults.get(i).getBssid()).append("\n")
                        .append(strength)
                        .append(String.format(getString(R.string.dbm), String.valueOf(wifiResults.get(i).getLevel()))).append("\n")
                        .append(channel).append(wifiResults.get(i).getChannel()).append("\n")
                        .append(freq).append(String.format(getString(R.string.mhz), String.valueOf(wifiResults.get(i).getFrequency()))).append("\n")
                        .append(distance).append(String.format("%s %s",String.valueOf(wifiResults.get(i).getDistanceInMeterRound()),getString(R.string.meter))).append("\n")
                        .append(security).append(wifiResults.get(i).getSecurity()).append("\n");

                // The vendor line is added only when a manufacturer is present. Null and empty
                // values are both skipped.
                if(!TextUtils.isEmpty(wifiResults.get(i).getManufacturer()))
                {
                    stringBuilder.append(vendorName).append(wifiResults.get(i).getManufacturer()).append("\n");
                }

                stringBuilder.append("\n").append("---------------------------------------").append("\n\n");
            }

            stringBuilder.append("\n").append(String.format(formatAppName, getString(R.string.wi_fi_analyzer))).append("\n").append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
            // The file name is "WifiAnalyzer_" followed by the current time formatted for file
            // names.
            AndroidUtils.shareTextAsFile(activity, stringBuilder,"WifiAnalyzer_"+AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    protected void setShareEnabled(boolean enabled) {
        if (menu != null) {
            MenuItem shareItem = menu.findItem(R.id.action_share);
            shareItem.setEnabled(enabled);

            // Dim the share icon while it is disabled
            if (shareItem.getIcon() != null) {
                // 255 is fully opaque and 127 is about half, so a disabled item still shows but is
                // faded.
                shareItem.getIcon().setAlpha(enabled ? 255 : 127);
            }
        }
    }

    /**
     * The caption is the formatted "by app name" text and the app store link, separated by a
     * newline.
     */
    protected void shareAppInfo() {
        String formatAppName = getString(R.string.by_app_name);
        String formatAhref = String.format(formatAppName, getString(R.string.wi_fi_analyzer)) + "\n" + AndroidUtils.getAppStoreUrl(activity);
        // Hide the menu items so they are not part of the shared screenshot
        setMenuItemsVisible(false);
        AndroidUtils.shareViewAsImage(activity, activity.coordinatorLayout, formatAhref);
        setMenuItemsVisible(true);
    }

    /**
     * Passes the DocInfo to the dialog under the "tool_detail" argument key, then shows the dialog
     * tagged with its class name.
     */
    protected void showDocInfo(DocInfo docInfo) {
        DocumentationFragment docFragment = new DocumentationFragment();
        Bundle toolBundle = new Bundle();
        toolBundle.putParcelable("tool_detail", docInfo);
        docFragment.setArguments(toolBundle);
        docFragment.show(activity.getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
    }
}
