/*
 * Wi-Fi analyzer host: four tabs (network list, channel rating, channel graph, signal graph) over
 * one Wi-Fi scan. Between onStart and onStop the NetworkToolsManager Wi-Fi scan runs, and every
 * batch of access points and channel ratings it delivers is relayed to the WifiScanListener each
 * page registered through addListener; a page that registers later gets the last batch at once.
 * showWifiDetails opens the details screen of one access point. coordinatorLayout is the content
 * below the app bar, which the pages share as a screenshot.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.galvenix.pingmasternetworktools.adapters.TabPagerAdapter;
import com.galvenix.pingmasternetworktools.fragments.WifiChannelFragment;
import com.galvenix.pingmasternetworktools.fragments.WifiChannelGraphFragment;
import com.galvenix.pingmasternetworktools.fragments.WifiGraphFragment;
import com.galvenix.pingmasternetworktools.fragments.WifiListFragment;
import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class WifiAnalyzeActivity2 extends ToolBaseActivity {

    private static final int REQUEST_LOCATION = 1;

    /**
     * Receives every scan batch: the access points, then the channel ratings of the selected band
     * with their summary text.
     */
    public interface WifiScanListener {
        void onResults(ArrayList<WifiResult> results);

        void onChannels(ArrayList<WifiChannel> channels, String summary);
    }

    /**
     * The content below the app bar; the pages share it as an image.
     */
    public LinearLayout coordinatorLayout;

    private final ArrayList<WifiScanListener> listeners = new ArrayList<>();
    private ArrayList<WifiResult> lastResults;
    private ArrayList<WifiChannel> lastChannels;
    private String lastSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_analyze);
        setupToolbar(getString(R.string.wi_fi_analyzer));
        coordinatorLayout = findViewById(R.id.llMain);

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        String[] titles = {getString(R.string.wifi_tab_networks), getString(R.string.wifi_tab_channel_rating),
                getString(R.string.wifi_tab_channel_graph), getString(R.string.wifi_tab_signal_graph)};
        pagerAdapter.addFragment(new WifiListFragment(), titles[0]);
        pagerAdapter.addFragment(new WifiChannelFragment(), titles[1]);
        pagerAdapter.addFragment(new WifiChannelGraphFragment(), titles[2]);
        pagerAdapter.addFragment(new WifiGraphFragment(), titles[3]);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(titles[i]);
            }
        }

        // Scan results need the location permission; the scan restarts once it is granted.
        if (!AndroidUtils.hasLocationPermission(this)) {
            askPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    public void addListener(WifiScanListener listener) {
        listeners.add(listener);
        if (lastResults != null) {
            listener.onResults(lastResults);
        }
        if (lastChannels != null) {
            listener.onChannels(lastChannels, lastSummary);
        }
    }

    public void showWifiDetails(WifiResult result) {
        Intent intent = new Intent(this, WifiDetailsActivity.class);
        intent.putExtra("wifi_result", result);
        startActivity(intent);
    }

    private void onResults(ArrayList<WifiResult> results) {
        lastResults = results;
        for (WifiScanListener listener : new ArrayList<>(listeners)) {
            listener.onResults(results);
        }
    }

    private void onChannels(ArrayList<WifiChannel> channels, String summary) {
        lastChannels = channels;
        lastSummary = summary;
        for (WifiScanListener listener : new ArrayList<>(listeners)) {
            listener.onChannels(channels, summary);
        }
    }

    private void startScan() {
        NetworkToolsManager.getInstance().startWifiScan(this, this::onResults, this::onChannels);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NetworkToolsManager.getInstance().stopWifiScan();
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> perms) {
        if (requestCode == REQUEST_LOCATION) {
            NetworkToolsManager.getInstance().stopWifiScan();
            startScan();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
    }
}
