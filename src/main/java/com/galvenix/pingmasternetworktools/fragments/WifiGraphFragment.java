/*
 * Plots Wi-Fi signal levels over time on a GraphView, one line per BSSID. The host activity's scan
 * listener merges results into wifiResults. Known networks get their level and connection state
 * updated, and new ones are appended. A Handler task samples that list every 1500 ms and appends
 * one point per network. Series are created the first time a BSSID is sampled and later found by
 * BSSID, so the list and the graph are keyed the same way. onActivityCreated configures the graph, registers the
 * listener and starts sampling, and onDestroy removes the pending task.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.galvenix.pingmasternetworktools.activities.WifiAnalyzeActivity2;
import com.galvenix.pingmasternetworktools.custom.WifiSeries;
import com.galvenix.pingmasternetworktools.dialogs.OptionsDialog;
import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LabelFormatter;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.Collection;

public class WifiGraphFragment extends WifiAnalyzeBaseFragment implements View.OnClickListener {
    /**
     * Every network seen so far. Entries are updated in place and never removed; one that is
     * missing from the latest scan stays in the list at level -101.
     */
    private final ArrayList<WifiResult> wifiResults = new ArrayList<>();

    private GraphView graph;
    private final Handler handler = new Handler();
    /**
     * X position of the next sample. It grows by 4 per tick, so the axis counts ticks, not
     * seconds: the third tick plots at x = 8.
     */
    private int timeOffset = 0;
    /**
     * Re-posts itself after each run, forming a loop that only handler.removeCallbacks in onDestroy
     * stops.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            appendGraphPoints();
            handler.postDelayed(updateTask, 1500);
        }
    };

    /**
     * Returns the series for the network's BSSID. On first sight it creates, styles and adds the
     * series to the graph; later it refreshes the data, and also the title when the connection
     * state flips. A connected network's title is its SSID followed by " ☑".
     */
    private WifiSeries updateSeries(WifiResult wifiResult) {
        String seriesTitle = wifiResult.isConnected() ? wifiResult.getSsid() + " ☑" : wifiResult.getSsid();
        WifiSeries series = findSeriesByBssid(wifiResult.getBssid());
        if (series == null) {
            series = new WifiSeries();

            series.setTitle(seriesTitle);
            series.setDrawDataPoints(true);
            series.setColor(wifiResult.getColor());
            series.setBssid(wifiResult.getBssid());
            series.setConnected(wifiResult.isConnected());
            series.setDrawDataPoints(true);
            // A tap resolves back to the WifiResult stored on the series through setData.
            series.setOnDataPointTapListener((series1, dataPoint) -> onSeriesTapped(series1, dataPoint));
            // A new series gets 12 when connected and 6 otherwise. After a later change in
            // connection state, the values used are 10 and 6.
            if (wifiResult.isConnected()) {
                series.setThickness(12);
            } else {
                series.setThickness(6);
            }
            graph.addSeries(series);
        }
        // The series keeps the latest WifiResult, so a tap shows current details.
        series.setData(wifiResult);
        // Only a change in connection state rewrites the title. An SSID change alone keeps the old
        // title.
        if (series.isConnected() != wifiResult.isConnected()) {
            series.setConnected(wifiResult.isConnected());
            series.setTitle(seriesTitle);
            if (series.isConnected()) {
                series.setThickness(10);
            } else {
                series.setThickness(6);
            }

        }
        return series;
    }

    private void appendGraphPoints() {

        // With no results yet nothing is plotted and timeOffset stays unchanged.
        if (this.wifiResults.size() <= 0) {
            return;
        }

        for (WifiResult wifiResult : this.wifiResults) {
            WifiSeries series = updateSeries(wifiResult);
            // In GraphView's appendData, 100 is the most points each series keeps; once there are
            // more, the oldest are dropped.
            series.appendData(
                    new DataPoint(timeOffset, wifiResult.getLevel()),
                    false, 100, false);
        }
        // Advances once per tick, after every network is plotted, so all series share the same x
        // for one sample.
        timeOffset += 4;
        graph.getViewport().scrollToEnd();
    }

    private WifiSeries findSeriesByBssid(String bssid) {
        // Every series is cast to WifiSeries. This holds because updateSeries is the only place in
        // this class that adds series to the graph.
        Collection<? extends Series> series = graph.getSeries();
        for (Series serie : series) {
            WifiSeries wifiSeries = (WifiSeries) serie;
            // String.valueOf turns a null BSSID into "null". Matching ignores case, as in
            // mergeScanResults.
            if (String.valueOf(bssid).equalsIgnoreCase(wifiSeries.getBssid())) {
                return wifiSeries;
            }
        }
        return null;
    }

    private void onSeriesTapped(Series series, DataPointInterface dataPoint) {
        // Shows details only when the tapped series carries a WifiResult.
        if (series != null) {
            WifiSeries wifiSeries = (WifiSeries) series;
            if (wifiSeries.getData() != null) {
                WifiResult wifiResult = (WifiResult) wifiSeries.getData();
                activity.showWifiDetails(wifiResult);
            }
        }
    }

    private void startUpdates() {
        handler.post(updateTask);
    }

    private void configureGraph() {
        Viewport viewport = graph.getViewport();
        viewport.setYAxisBoundsManual(true);
        viewport.setMinY(-100);
        viewport.setMaxY(-20);
        viewport.setXAxisBoundsManual(true);
        viewport.setMinX(-100);
        viewport.setMaxX(0);

        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setBackgroundColor(0);

        viewport.setBackgroundColor(0);
        graph.getLegendRenderer().setFixedPosition(1, 1);
        GridLabelRenderer gridLabel = graph.getGridLabelRenderer();
        gridLabel.setTextSize(28f);
        gridLabel.setGridColor(ThemeAttributes.getInstance().getDetailSecondaryTextColor(activity));
        gridLabel.setHorizontalAxisTitle(getString(R.string.count));
        gridLabel.setHorizontalAxisTitleTextSize(32f);
        gridLabel.setLabelFormatter(new LabelFormatter() {

            @Override
            public void setViewport(Viewport graphViewport) {

            }

            @Override
            public String formatLabel(double value, boolean label) {
                // When label is false, the value -100 is shown as "Q ". Every other value is cast
                // to int, so -72.6 prints as "-72".
                if (!label && value == -100) {
                    return "Q ";
                } else {
                    return String.valueOf((int) value);
                }
            }
        });
        gridLabel.setHighlightZeroLines(false);
        gridLabel.setNumHorizontalLabels(10);
    }

    /**
     * Merges one scan into wifiResults by BSSID, ignoring case. A known network keeps its object:
     * its previous level is saved first, then its level and connected state are overwritten.
     */
    private void mergeScanResults(ArrayList<WifiResult> results) {
        ArrayList<WifiResult> newItems = new ArrayList<>();
        for (WifiResult wifiResult : results) {
            boolean newSignal = true;
            for (WifiResult wifiResult1 : wifiResults) {
                if (wifiResult.getBssid().equalsIgnoreCase(wifiResult1.getBssid())) {
                    wifiResult1.setOldLevelValue(wifiResult1.getLevel());
                    wifiResult1.setLevel(wifiResult.getLevel());
                    wifiResult1.setConnected(wifiResult.isConnected());
                    newSignal = false;
                    break;
                }
            }
            if (newSignal) {
                // New networks are collected and appended after the loop, so they are never
                // matched against each other. Two results with the same BSSID in one scan are both
                // added.
                newItems.add(wifiResult);
            }
        }

        wifiResults.addAll(newItems);

        // Networks missing from the latest scan drop below the graph's lower bound
        for (WifiResult wifiResult : wifiResults) {
            boolean newSignal = true;
            for (WifiResult wifiResult1 : results) {
                if (wifiResult.getBssid().equalsIgnoreCase(wifiResult1.getBssid())) {
                    newSignal = false;
                    break;
                }
            }
            if (newSignal) {
                // -101 is one below -100. A vanished network keeps this level until a later scan
                // contains it again and the first loop restores its real level.
                wifiResult.setLevel(-101);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            final String[] items = {getString(R.string.share_wifi_list), getString(R.string.share_graph_image)};
            new OptionsDialog(activity, R.string.share, items, ThemeAttributes.getInstance().getAlertItemDialogTheme(activity)) {
                @Override
                public void onOptionSelected(DialogInterface dialog, int which) {
                    // Index 0 shares the Wi-Fi list; any other index calls shareAppInfo.
                    if (which == 0) {
                        shareResults(wifiResults);
                    } else {
                        shareAppInfo();
                    }
                }
            }.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_time_line_graph, container, false);
        graph = rootView.findViewById(R.id.graph);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        configureGraph();

        // Channel updates are ignored here. Merged scan results reach the graph only on the next
        // 1500 ms tick.
        activity.addListener(new WifiAnalyzeActivity2.WifiScanListener() {
            @Override
            public void onResults(ArrayList<WifiResult> results) {
                mergeScanResults(results);
            }

            @Override
            public void onChannels(ArrayList<WifiChannel> channels, String bestChannel) {

            }
        });
        // Posts the first tick right away. If no results have been merged yet, that tick plots
        // nothing.
        startUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending tick; without this the task keeps re-posting itself indefinitely.
        handler.removeCallbacks(updateTask);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Share is disabled while no networks have been merged.
        if (wifiResults.size() == 0) {
            setShareEnabled(false);
        }
    }


}
