/*
 * Shows Wi-Fi channel ratings and a card for the network the device is connected to, with buttons
 * for the 2.4 GHz and 5 GHz bands. onCreateView binds the views, hides the connected card and
 * highlights the 2.4 GHz button. onActivityCreated then builds the channel adapter and registers a scan listener
 * with the host activity, so it depends on the views already being bound. Each onChannels callback
 * replaces the adapter's channels and the best channels line. Each onResults callback keeps a copy
 * of the scan list for sharing and refills or hides the connected card.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.WifiAnalyzeActivity2;
import com.galvenix.pingmasternetworktools.adapters.WifiChannelAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.OptionsDialog;
import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

/**
 * Fragment responsible for displaying channel information for Wifi in the user interface
 */
public class WifiChannelFragment extends WifiAnalyzeBaseFragment {
    /**
     * The initial list given to the adapter; later channel lists arrive through setChannels.
     */
    private final ArrayList<WifiChannel> channels = new ArrayList<>();
    /**
     * Copy of the latest scan, replaced on every onResults; share option 0 sends this list.
     */
    private final ArrayList<WifiResult> scanResults = new ArrayList<>();
    private RecyclerView recyclerView;
    private WifiChannelAdapter channelAdapter;
    private TextView bestChannelsText;
    private TextView ssidText;
    private TextView rssiText;
    private ImageView statusImage;
    private TextView vendorText;
    private TextView distanceText;
    private LinearLayout channelRatingLayout;
    private TextView securityText;
    private TextView channelText;
    private TextView bandwidthText;
    private LinearLayout connectedLayout;
    private TextView button5Ghz;
    private TextView button24Ghz;
    /**
     * The connected network from the latest results, or null; a click on the card does nothing
     * while it is null.
     */
    private WifiResult connectedResult;
    /**
     * Read once in onCreateView and put in front of the best channels text.
     */
    private String bestChannelsLabel;

    /**
     * @return the connected wifi or null if there is none
     */
    private WifiResult findConnected(ArrayList<WifiResult> results) {
        // Returns the first result marked connected; an empty list, or a list with none connected,
        // gives null.
        for (WifiResult r : results) {
            if (r.isConnected()) {
                return r;
            }
        }
        return null;
    }

    /**
     * Called when the user clicks to display the 5Ghz channels
     */
    private void onShow5Ghz(View view) {
        // The View argument is unused; it is there so the method can be passed as a click
        // listener.
        selectBand(true);
        NetworkToolsManager.getInstance().set5GhzSelected(true);
    }

    /**
     * Called when the user clicks to display the 2.4 Ghz channels
     */
    private void onShow24Ghz(View view) {
        selectBand(false);
        NetworkToolsManager.getInstance().set5GhzSelected(false);
    }

    /**
     * Called when the user clicks on the connected view
     */
    private void onConnectedClick(View view) {
        if (connectedResult != null) {
            activity.showWifiDetails(connectedResult);
        }
    }

    /**
     * Selects the relevant button based on whether it's 5 Ghz or 2.4 Ghz
     * @param is5Ghz true if the 5 Ghz is selected or false otherwise
     */
    private void selectBand(boolean is5Ghz) {
        // Exactly one button is selected, and the chosen band gets the accent colour while the
        // other gets the background colour; for example, selectBand(false) gives the accent to the
        // 2.4 GHz button.
        button5Ghz.setSelected(is5Ghz);
        button24Ghz.setSelected(!is5Ghz);

        int accentColor = ThemeAttributes.getInstance().getAccentColor(activity);
        int backgroundColor = ThemeAttributes.getInstance().getBackgroundColor(activity);

        button5Ghz.setBackgroundColor(is5Ghz ? accentColor : backgroundColor);
        button24Ghz.setBackgroundColor(is5Ghz ? backgroundColor : accentColor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Option 0 shares the stored scan list, and any other index goes to shareAppInfo.
            String[] options = new String[] {getString(R.string.share_wifi_list),
                    getString(R.string.share_channel_image)
            };
            OptionsDialog dialog = new OptionsDialog(activity, R.string.share, options,
                    ThemeAttributes.getInstance().getAlertItemDialogTheme(activity)) {
                @Override
                public void onOptionSelected(DialogInterface dialog, int which) {
                    if (which == 0) {
                        shareResults(scanResults);
                    } else {
                        shareAppInfo();
                    }
                }
            };
            dialog.showDialog();
            return true;
        }
        // Items other than share are left to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        channelAdapter = new WifiChannelAdapter(channels);
        recyclerView.setAdapter(channelAdapter);

        // The icon arrays and format strings are read once here and captured by the listener for
        // every later callback.
        final int[] openIcons = ThemeAttributes.getInstance().getWifiOpenIcons();
        final int[] lockIcons = ThemeAttributes.getInstance().getWifiLockIcons();
        final String channelFormat = getString(R.string.channel_formatted_security);
        final String frequencyFormat = getString(R.string.mhz);
        final String dbmFormat = getString(R.string.dbm);

        activity.addListener(new WifiAnalyzeActivity2.WifiScanListener() {
            @Override
            public void onChannels(ArrayList<WifiChannel> channels, String bestChannelsText) {
                // The best channels line is the stored label and the received text joined by a
                // single space.
                channelAdapter.setChannels(channels);
                WifiChannelFragment.this.bestChannelsText.setText(String.format("%s %s",
                        bestChannelsLabel, bestChannelsText));
            }

            @Override
            public void onResults(ArrayList<WifiResult> results) {
                // Cleared before copying, so scanResults holds only the newest scan instead of
                // growing from one scan to the next.
                scanResults.clear();
                scanResults.addAll(results);

                connectedResult = findConnected(results);
                // The rating layout is shown with the first result and then stays visible.
                if (channelRatingLayout.getVisibility() == View.GONE) {
                    channelRatingLayout.setVisibility(View.VISIBLE);
                }
                if (connectedResult != null) {
                    if (connectedLayout.getVisibility() == View.GONE) {
                        connectedLayout.setVisibility(View.VISIBLE);
                    }
                    channelText.setText(AndroidUtils.fromHtml(String.format(channelFormat, connectedResult.getChannel(),
                            String.format(frequencyFormat, String.valueOf(connectedResult.getFrequency())),
                            connectedResult.getSecurity())));
                    securityText.setText(connectedResult.getSecurity());
                    // A centre channel of 14 or below reads 2.4GHz and anything higher reads 5GHz;
                    // for example, channel 6 gives 2.4GHz and channel 36 gives 5GHz.
                    bandwidthText.setText(connectedResult.getCenterChannelAsInt() <= 14 ? "2.4GHz" : "5GHz");
                    vendorText.setText(connectedResult.getManufacturerOrBssid());
                    ssidText.setText(String.format("\u2611 %s", connectedResult.getSsid()));
                    // For example, a rounded distance of 12 is shown as ~12m.
                    distanceText.setText(String.format("~%sm", connectedResult.getDistanceInMeterRound()));
                    channelText.setTextColor(connectedResult.getColor());
                    rssiText.setText(String.format(dbmFormat, String.valueOf(connectedResult.getLevel())));
                    // A security of Open, in any letter case, picks the open icons and anything
                    // else picks the lock icons; the level from getSignalLevel with 4 indexes the
                    // array, so both arrays need an entry for every level it returns.
                    if ("Open".equalsIgnoreCase(connectedResult.getSecurity())) {
                        int signalStrength = WifiUtils.getSignalLevel(connectedResult.getLevel(), 4);
                        statusImage.setImageResource(openIcons[signalStrength]);
                    } else {
                        int signalStrength = WifiUtils.getSignalLevel(connectedResult.getLevel(), 4);
                        statusImage.setImageResource(lockIcons[signalStrength]);
                    }
                } else {
                    // With no connected network in the scan, the card is hidden again.
                    if (connectedLayout.getVisibility() == View.VISIBLE) {
                        connectedLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wifi_channel_rating, container, false);
        recyclerView = root.findViewById(R.id.recyclerView);
        bestChannelsText = root.findViewById(R.id.tvBestChannels);
        ssidText = root.findViewById(R.id.tvSSID);
        rssiText = root.findViewById(R.id.tvRssi);
        statusImage = root.findViewById(R.id.ivWifiStatus);
        vendorText = root.findViewById(R.id.tvVendor);
        distanceText = root.findViewById(R.id.tvDistance);
        channelRatingLayout = root.findViewById(R.id.llChannelRating);
        securityText = root.findViewById(R.id.tvSecurity);
        channelText = root.findViewById(R.id.tvChFrequency);
        bandwidthText = root.findViewById(R.id.tvBandwidth);
        connectedLayout = root.findViewById(R.id.llConnectedWifi);

        button5Ghz = root.findViewById(R.id.btnChannelRating5Ghz);
        button24Ghz = root.findViewById(R.id.btnChannelRating24Ghz);

        button5Ghz.setOnClickListener(this::onShow5Ghz);
        button24Ghz.setOnClickListener(this::onShow24Ghz);
        // Stays hidden until onResults finds a connected network.
        connectedLayout.setVisibility(View.GONE);
        connectedLayout.setOnClickListener(this::onConnectedClick);

        // Fixed size tells RecyclerView that adapter changes do not resize the list, and the null
        // item animator set below turns off row animations, so channel updates redraw in place.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setItemAnimator(null);
        bestChannelsLabel = getString(R.string.best_channels);
        // This only highlights the 2.4 GHz button; unlike a click, it leaves the flag in
        // NetworkToolsManager unchanged.
        selectBand(false);
        return root;
    }
}
