/*
 * Runs a ping against a host the user enters, plots each reply on a 30-point line chart and fills
 * the average, min, max, loss, deviation and total-time cards. onInputConfirmed starts or stops
 * the shared run in NetworkToolsManager. Each result reaches onResult, which either shows the
 * unknown-host text or reveals the graph and hands the result to addPingResult. That method
 * updates the cards, builds the chart on the first reply and animates the new point. Sharing and
 * the card dialogs read values back from the text views, together with the fields kept here and
 * the static host, protocol and location data on PingInfo.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.api.IpLookup;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.VisualPingSettingsDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.models.PingInfo;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A Visual ping Fragment
 */
public class PingVisualFragment extends BaseToolFragment implements View.OnClickListener {
    /**
     * Non-summary results of the current run in arrival order. clearResults empties it, a size of
     * 1 triggers chart setup, and the first element feeds the title card dialog.
     */
    private final ArrayList<PingInfo> pingResults = new ArrayList<>();

    /**
     * Last non-empty address seen in a reply. clearResults leaves it untouched, and shareStats
     * adds it only when it passes isValidHost.
     */
    private String lastIpAddress;
    /**
     * Average from the most recent reply. resetAverageRunnable restores it after a tapped point's
     * value has been shown.
     */
    private String lastAverage;
    /**
     * Format with two placeholders, filled in order with the protocol display name and the entered
     * host or IP.
     */
    private String pingToFormat;

    // Layouts
    private LinearLayout graphLayout, emptyLayout, mainLayout;

    // TextViews
    private TextView averageText, averageTitleText, maximumText, minimumText, packetLossText;
    private TextView totalTimeText, stdDevText, unknownHostText, pingToText;

    // Chart
    private LineChart pingChart;

    // Colors
    private int textColor, lineColor;

    /**
     * Applied to the packet loss card whenever the loss text is non-empty and not "0". Only
     * clearResults sets it back to defaultTextColor.
     */
    private int lossColor;

    // Handler
    private final Handler handler = new Handler();

    // Default TextColor
    private int defaultTextColor;

    // PingInfo last ping result
    private PingInfo lastPingInfo;

    // Handler runnable which is used to update average text back to normal after user clicked on chart points
    private final Runnable resetAverageRunnable = new Runnable() {
        // Puts the average title and lastAverage back on the card. The chart tap listener removes
        // any pending post before posting this again, so only the last tap's one-second timer
        // fires.
        @Override
        public void run() {
            pingChart.highlightValues(null);
            setAverageText(false, lastAverage);
        }
    };

    /**
     * Resolves the theme colors and the ping-to format into fields. The chart, axis and result
     * methods read these fields, so they hold zero or null until this body has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.visual_ping);
        setHasOptionsMenu(true);
        lineColor = ThemeAttributes.getInstance().getAccentColor(activity);
        textColor = ThemeAttributes.getInstance().getDetailSecondaryTextColor(activity);
        lossColor = ThemeAttributes.getInstance().getInternetHomeColor(activity);
        defaultTextColor = ThemeAttributes.getInstance().getNetworkHomeColor(activity);
        pingToFormat = getString(R.string.ping_to_with_type);
        activity.logScreen(this.getClass().getName());
    }

    /**
     * Binds every view the other methods use into fields and routes the three stat cards to
     * onClick. It then asks for the empty panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ping_visual, container, false);

        // Get Views and assign local variables
        emptyLayout = rootView.findViewById(R.id.llEmpty);
        TextView emptyTextView = rootView.findViewById(R.id.tvEmpty);
        pingChart = rootView.findViewById(R.id.lineChartPing);
        maximumText = rootView.findViewById(R.id.tvMaximumTime);
        minimumText = rootView.findViewById(R.id.tvMinimumTime);
        averageTitleText = rootView.findViewById(R.id.tvAverageTimeTitle);
        graphLayout = rootView.findViewById(R.id.llGraph);
        unknownHostText = rootView.findViewById(R.id.tvUnknownHost);
        averageText = rootView.findViewById(R.id.tvAverageTime);
        stdDevText = rootView.findViewById(R.id.tvStdDev);
        packetLossText = rootView.findViewById(R.id.tvPacketLoss);
        totalTimeText = rootView.findViewById(R.id.tvTotalTime);
        pingToText = rootView.findViewById(R.id.tvPingTo);
        mainLayout = rootView.findViewById(R.id.llMain);

        // Set texts
        emptyTextView.setText(String.format(getString(R.string.enter_ip_address), getString(R.string.ping).toUpperCase()));

        // Handle card click events
        rootView.findViewById(R.id.cardPingTitle).setOnClickListener(this);
        rootView.findViewById(R.id.cardPingTotalTime).setOnClickListener(this);
        rootView.findViewById(R.id.cardPingStdDev).setOnClickListener(this);

        // Show only empty layout
        showGraphPanel(false);
        return rootView;
    }

    /**
     * Share ping stats
     */
    private void shareStats() {
        // Shares only when the graph panel is showing, which happens after at least one
        // non-unknown-host result. While a run is active it shows a snackbar and shares nothing.
        if (graphLayout.getVisibility() == View.VISIBLE) {
            if (NetworkToolsManager.getInstance().isVisualPingRunning()) {
                activity.showSnackbar(mainLayout, getString(R.string.ping_is_running));
            } else {
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append(getString(R.string.ping));
                stringBuilder.append(" ");
                stringBuilder.append(PingInfo.getEnteredIpOrHost());
                stringBuilder.append("\n");

                // The resolved address line is optional. It is skipped unless the last reply
                // address passes host validation.
                if (ValidationUtils.isValidHost(lastIpAddress)) {
                    stringBuilder.append(getString(R.string.ip_address));
                    stringBuilder.append(": ");
                    stringBuilder.append(lastIpAddress);
                    stringBuilder.append("\n");
                }

                stringBuilder.append(getString(R.string.protocol));
                stringBuilder.append(": ");
                stringBuilder.append(PingInfo.getPingProtocolToDisplay());
                stringBuilder.append("\n");

                // Add port for any protocol other than 0
                if (PingInfo.getPingProtocol() != 0) {
                    stringBuilder.append(getString(R.string.port));
                    stringBuilder.append(": ");
                    stringBuilder.append(PingInfo.getPingPort());
                    stringBuilder.append("\n\n");
                }

                // Add statistics
                stringBuilder.append(getString(R.string.average_ping)).append(": ").append(averageText.getText().toString()).append(" ").append(getString(R.string.ms)).append("\n")
                        .append(getString(R.string.minimum_ping)).append(": ").append(minimumText.getText().toString()).append(" ").append(getString(R.string.ms)).append("\n")
                        .append(getString(R.string.maximum_ping)).append(": ").append(maximumText.getText().toString()).append(" ").append(getString(R.string.ms)).append("\n")
                        .append(getString(R.string.packet_loss)).append(": ").append(packetLossText.getText().toString()).append(" ").append(getString(R.string.percent)).append("\n")
                        .append(getString(R.string.std_dev)).append(": ").append(stdDevText.getText().toString()).append(" ").append(getString(R.string.ms)).append("\n")
                        .append(getString(R.string.total_time)).append(": ").append(totalTimeText.getText().toString()).append(" ").append(getString(R.string.ms)).append("\n")
                        .append(String.format(getString(R.string.ping_date), AndroidUtils.formatDateTimeWithDay(System.currentTimeMillis()))).append("\n\n")
                        .append(String.format(getString(R.string.by_app_name), getString(R.string.visual_ping_test))).append("\n").append(AndroidUtils.getAppStoreUrl(activity));

                // Sends the graph layout as an image, with the built text as the message.
                AndroidUtils.shareViewAsImage(activity, graphLayout, stringBuilder.toString());
            }
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Lookup IP location
     */
    private void lookupCountry(String ipAddress) {
        // Accepts the lookup only when the country code is non-empty and is neither "Not found"
        // nor "null", ignoring case. It then appends a flag emoji to the ping-to line and stores
        // the country and city on PingInfo for the title card. Errors are ignored, so the plain
        // ping-to text stays.
        new IpLookup().lookupGeoLocation(activity.appComponent, new IpLookup.IpLookupCallback() {
            @Override
            public void onResult(IPLookupInfo result) {
                if (!TextUtils.isEmpty(result.getCountryCode()) &&
                        !"Not found".equalsIgnoreCase(result.getCountryCode()) &&
                        !"null".equalsIgnoreCase(result.getCountryCode())) {
                    pingToText.setText(String.format("%s  %s", String.format(pingToFormat, PingInfo.getPingProtocolToDisplay(), PingInfo.getEnteredIpOrHost()), AndroidUtils.countryCodeToFlagEmoji(result.getCountryCode())));
                    PingInfo.setCountryCode(result.getCountryCode());
                    PingInfo.setCountryName(result.getCountry());
                    PingInfo.setCityName(result.getCity());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Do nothing at lookup failure
            }
        }, ipAddress);
    }

    /**
     * Create Line DataSet
     *
     * @return line data set
     */
    private LineDataSet createLineDataSet() {
        // Builds the single "ping" data set for the chart. It uses lineColor and textColor, so
        // those fields must already be resolved.
        LineDataSet set = new LineDataSet(null, "ping");

        set.setDrawIcons(false);
        set.setColor(lineColor);
        set.setLineWidth(3f);
        set.setHighLightColor(textColor);
        set.setHighlightLineWidth(2f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawCircleHole(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawFilled(true);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setFillColor(lineColor);
        set.setFillAlpha(75);

        return set;
    }

    /**
     * Animate point in chart
     *
     * @param prevIndex old index
     * @param data      line data object
     * @param pingInfo  pingInfo
     * @param animation ValueAnimator reference
     */
    private void animateChartPoint(int prevIndex, LineData data, PingInfo pingInfo, ValueAnimator animation) {
        // Reads only the animated "y" value. The "x" values set in animateLatestPoint are animated
        // but never read here.
        int animatedY = (int) animation.getAnimatedValue("y");

        // Update entries from the new index onwards
        for (int index = prevIndex; index < data.getEntryCount(); index++) {
            ((ILineDataSet) data.getDataSetByIndex(0)).getEntryForIndex(index).setY(animatedY);
            if (index == prevIndex) {
                ((ILineDataSet) data.getDataSetByIndex(0)).getEntryForIndex(index).setData(true);
            }

            data.notifyDataChanged();
            pingChart.notifyDataSetChanged();
            pingChart.invalidate();

            // Runs on every animator frame. pingInfo.getMax() must parse as an integer, and the
            // axis call uses that maximum plus 5.
            pingChart.setVisibleYRangeMinimum(Integer.parseInt(pingInfo.getMax()) + 5, YAxis.AxisDependency.LEFT);
        }
    }

    /**
     * Animate last point
     *
     * @param pingInfo PingInfo
     */
    private void animateLatestPoint(PingInfo pingInfo) {
        // Picks the start and end values for a 100 ms transition. For example, time "42" with no
        // old time gives yOld = yNew = 42, so there is no vertical motion. Sequence "5" with old
        // sequence "4" gives xOld 4, xNew 5 and oldIndex 4.
        int yNew, yOld, xNew, xOld, oldIndex;

        // Check for null value for time
        yNew = ValidationUtils.isInteger(pingInfo.getTime()) ? Integer.parseInt(pingInfo.getTime()) : 0;
        // With no numeric old time, the animation starts at the new value. A non-numeric new time
        // becomes 0.
        yOld = ValidationUtils.isInteger(pingInfo.getOldTime()) ? Integer.parseInt(pingInfo.getOldTime()) : yNew;

        // Check for null value for sequence
        xNew = ValidationUtils.isInteger(pingInfo.getSequence()) ? Integer.parseInt(pingInfo.getSequence()) : 0;
        // When the old sequence is not numeric, both x values are forced to 0, which makes
        // oldIndex 0 as well.
        if (ValidationUtils.isInteger(pingInfo.getOldSequence())) {
            xOld = Integer.parseInt(pingInfo.getOldSequence());
        } else {
            xNew = 0;
            xOld = 0;
        }

        LineData data = pingChart.getData();

        // Sequence minus one, so sequence 1 maps to index 0. A sequence of 0 stays at 0 instead of
        // becoming -1.
        oldIndex = xNew == 0 ? xNew : xNew - 1;

        PropertyValuesHolder x = PropertyValuesHolder.ofInt("x", xOld, xNew);
        PropertyValuesHolder y = PropertyValuesHolder.ofInt("y", yOld, yNew);

        ValueAnimator animator = new ValueAnimator();
        animator.setValues(x, y);
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        // Every frame calls animateChartPoint with the index, data and result captured here.
        animator.addUpdateListener(animation -> animateChartPoint(oldIndex, data, pingInfo, animation));

        animator.start();
    }

    /**
     * Add new ping result to chart
     * @param pingInfo PingInfo
     */
    private void addPingResult(PingInfo pingInfo) {
        // This is not ping result, but at end-of-result
        if (4 == pingInfo.getType() || 5 == pingInfo.getType() || 6 == pingInfo.getType()) {

            // Set total time and packet loss
            totalTimeText.setText(String.valueOf(pingInfo.getTotalTime()));
            packetLossText.setText(String.valueOf(pingInfo.getPacketsLoss()));

            // Keep local reference of the result
            lastPingInfo = pingInfo;
        } else {
            // We got ping result
            if (!TextUtils.isEmpty(pingInfo.getIpAddress())) {
                lastIpAddress = pingInfo.getIpAddress();
            }

            // Every other result is appended, including replies that carry an error, because
            // onResult passes them through.
            pingResults.add(pingInfo);

            // Only the first reply configures the chart, with a y range based on its parsed max.
            // It also writes the ping-to line and starts the location lookup for its address.
            if (pingResults.size() == 1) {
                // Setup chart for first ping
                setupChart(Integer.parseInt(pingResults.get(0).getMax()));
                pingToText.setText(String.format(pingToFormat, PingInfo.getPingProtocolToDisplay(), PingInfo.getEnteredIpOrHost()));
                lookupCountry(pingInfo.getIpAddress());
            }

            // Set max, min, std.dev
            maximumText.setText(pingInfo.getMax());
            minimumText.setText(pingInfo.getMin());
            // Formats the deviation to one decimal in the device locale. For example, 12.345 shows
            // as "12.3", or "12,3" in locales that use a decimal comma.
            stdDevText.setText(String.format(Locale.getDefault(), "%.1f", pingInfo.getMdev()));
            packetLossText.setText(pingInfo.getPacketsLoss());
            // Total time stays "-" while replies arrive. Only the summary result fills it.
            totalTimeText.setText("-");

            // Animate last point
            animateLatestPoint(pingInfo);

            // Keep reference of last average
            lastAverage = pingInfo.getAvg();

            // Update average text
            setAverageText(false, lastAverage);
        }

        // Show a non-zero packet loss in loss color
        if (!TextUtils.isEmpty(pingInfo.getPacketsLoss()) && !"0".equalsIgnoreCase(pingInfo.getPacketsLoss())) {
            packetLossText.setTextColor(lossColor);
        }
    }

    /**
     * Clear all results
     */
    private void clearResults() {
        // Resets the result list, the cards and the loss color before a new run. lastPingInfo,
        // lastAverage and lastIpAddress keep their previous values.
        pingResults.clear();
        activity.collapseAppBar();
        maximumText.setText("-");
        minimumText.setText("-");
        stdDevText.setText("-");
        packetLossText.setText("-");
        averageText.setText("-");
        totalTimeText.setText("-");
        packetLossText.setTextColor(defaultTextColor);

        // Chart data exists only after setupChart has run for a first reply, so this step is
        // skipped before any run has produced one.
        if (pingChart.getLineData() != null) {
            // Clear all data
            pingChart.getLineData().clearValues();
            pingChart.getLineData().notifyDataChanged();
            pingChart.invalidate();
        }
    }

    /**
     * Update average text value
     *
     * @param chartValueSelected Whether this event is being used by chartValueSelected
     * @param averageTime        averageTime
     */
    private void setAverageText(boolean chartValueSelected, String averageTime) {
        // With chartValueSelected true, the title reads as a single ping, for a tapped point. With
        // false, it reads as the average.
        averageText.setText(averageTime);

        if (chartValueSelected) {
            averageTitleText.setText(R.string.ping);
        } else {
            averageTitleText.setText(R.string.average_ping);
        }
    }

    /**
     * Change fragment toolbar title / Subtitle.
     *
     * @param type mode type
     */
    private void setToolbarTitle(int type) {
        // Passes the mode to the activity along with the ping label. Callers use 0 on start and on
        // empty, 1 when a run begins, and 2 when a confirm stops a running ping.
        activity.applyModeState(type, R.string.ping, true);
    }

    /**
     * Setup chart for first ping
     *
     * @param averageTime maximum time of the first result
     */
    private void setupChart(int averageTime) {
        // No description text
        pingChart.getDescription().setEnabled(false);

        // Dragging, scaling and pinch zoom are all disabled, so the view stays fixed on the 1 to
        // 30 x range set in setupXAxis.
        pingChart.setDragEnabled(false);
        pingChart.setScaleEnabled(false);
        pingChart.setData(new LineData());
        pingChart.setDrawGridBackground(false);
        pingChart.setHighlightPerDragEnabled(false);
        pingChart.setPinchZoom(false);
        pingChart.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        // No legend
        pingChart.getLegend().setEnabled(false);

        // X Axis At bottom
        pingChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        pingChart.getXAxis().setDrawAxisLine(true);

        // Chart value listener - clicked
        pingChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            // Each tap restarts the one-second reset timer. The tapped value replaces the average
            // only when no ping is running, and it is cast to int, so 42.9 shows as 42.
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // Remove previous callbacks to reset average
                handler.removeCallbacks(resetAverageRunnable);

                // Add runnable to launch after 1 sec
                handler.postDelayed(resetAverageRunnable, 1000);

                // Update average text
                if (!NetworkToolsManager.getInstance().isVisualPingRunning() && entry.getData() != null) {
                    // Passes true so the title switches to the single-ping label while the tapped
                    // value is shown.
                    setAverageText(true, String.valueOf((int) highlight.getY()));
                }
            }

            @Override
            public void onNothingSelected() {
                // Do nothing
            }
        });

        // Setup Y-Axis
        setupYAxis(pingChart, averageTime);

        // Setup X-Axis
        setupXAxis();

        pingChart.setVisibleYRangeMaximum(100f, YAxis.AxisDependency.LEFT);

        // Values - Add line
        LineData lineData = new LineData();

        // Add dataset to line data
        lineData.addDataSet(createLineDataSet());

        // Set data for the chart
        pingChart.setData(lineData);

        // Add empty entries
        for (int index = 0; index < 30; index++) {
            // Adds 30 placeholder entries at x 1 to 30 with y 0. They match the x-axis range, so
            // the line spans the full width before any replies animate in.
            lineData.addEntry(new Entry(index + 1, 0f), 0);
        }

        // Notify data set change
        lineData.notifyDataChanged();
        pingChart.notifyDataSetChanged();
        pingChart.invalidate();
    }

    /**
     * Setup X Axis
     */
    private void setupXAxis() {
        // Fixes the x axis to the range 1 to 30, matching the 30 placeholder entries created in
        // setupChart.
        XAxis xAxis = pingChart.getXAxis();

        // Axis range 1..30
        xAxis.setAxisMinimum(1f);
        xAxis.setAxisMaximum(30f);

        xAxis.setLabelCount(30);
        xAxis.setAxisLineColor(textColor);

        xAxis.setTextColor(0);
        xAxis.setDrawLabels(false);
        xAxis.setAxisLineWidth(1f);

        xAxis.setDrawGridLines(false);
    }

    /**
     * Setup Y-Axis
     *
     * @param chart       LineChart
     * @param averageTime maximum time of the first result
     */
    private void setupYAxis(LineChart chart, int averageTime) {
        // Raises the top of the y axis to at least 10000. For example, a first max of 250 gives
        // 10000, while 15000 stays 15000.
        int average = averageTime <= 10000 ? 10000 : averageTime;

        // Left axis
        YAxis yAxis = chart.getAxisLeft();

        // Axis range from 0 to at least 10000
        yAxis.setAxisMaximum(average);
        // The y axis always starts at 0.
        yAxis.setAxisMinimum(0f);

        // Draw values inside the chart
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setTextColor(textColor);
        yAxis.setAxisLineColor(textColor);
        yAxis.setAxisLineWidth(1f);

        // Right axis
        chart.getAxisRight().setAxisLineColor(textColor);
        chart.getAxisRight().setAxisLineWidth(1f);
        chart.getAxisRight().setEnabled(true);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
    }

    /**
     * Show hosts action layout
     *
     * @param contentItems contentItems
     */
    private void showActionMenu(ArrayList<CommonItem> contentItems) {
        // An empty list opens no dialog, so card taps without qualifying data do nothing.
        if (contentItems.size() > 0) {
            new CommonListDialog(activity, contentItems) {
                @Override
                public void onMoreClicked(CommonItem item, View view) {
                    // A "more" option is forwarded to the activity with the item's description,
                    // the tapped view and the open dialog.
                    PingVisualFragment.this.activity.onDialogPrepared(item.getDescription(), view, getDialog());
                }
            }.createDialog();
        }
    }

    /**
     * Show Graph Panel
     *
     * @param status status
     */
    private void showGraphPanel(boolean status) {
        // By default un-known host text is hidden
        unknownHostText.setVisibility(View.GONE);

        // Swaps visibility only when the graph is in the opposite state, so repeated calls with
        // the same status are cheap. The unknown-host text is hidden on every call.
        if (status) {
            if (graphLayout.getVisibility() == View.GONE) {
                // Hide empty layout
                emptyLayout.setVisibility(View.GONE);

                // Show chart layout
                graphLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (graphLayout.getVisibility() == View.VISIBLE) {
                // Show empty layout
                emptyLayout.setVisibility(View.VISIBLE);

                // Hide chart layout
                graphLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show un-known host text
     *
     * @param hostText host text
     */
    private void showUnknownHost(String hostText) {
        // Renders the formatted message as HTML and hides both the graph and the empty panel. A
        // later showGraphPanel(true) finds the graph gone and shows it again.
        unknownHostText.setText(Html.fromHtml(String.format(getString(R.string.unknown_host_ping), hostText)));
        unknownHostText.setVisibility(View.VISIBLE);
        graphLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Dispatches on menu id to the settings dialog, sharing or the help page. It returns true for
     * every id, including ones it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            new VisualPingSettingsDialog(activity).bindButtons();
        } else {
            if (id == R.id.action_share) {
                shareStats();
            } else if (id == R.id.action_help) {
                showToolDetail(new DocInfo(R.string.visual_ping, R.string.visual_ping_help, R.drawable.ic_menu_ping_visual));
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Works as a toggle. While a run is active, any confirm stops it and sets mode 2, whatever
     * text was entered. Otherwise empty input is ignored and input containing a space gets an
     * error on the field.
     */
    @Override
    public void onInputConfirmed(final String hostOrIpAddress, EditText inputName) {
        if (NetworkToolsManager.getInstance().isVisualPingRunning()) {
            NetworkToolsManager.getInstance().stopVisualPing();
            setToolbarTitle(2);
        } else {
            if (!TextUtils.isEmpty(hostOrIpAddress)) {
                if (hostOrIpAddress.contains(" ")) {
                    inputName.setError(getString(R.string.enter_valid_host_ip));
                    inputName.requestFocus();
                } else {
                    // Clear results
                    clearResults();

                    // Set title as running
                    setToolbarTitle(1);

                    // Every callback that touches the UI first checks isAdded() and isVisible(), and does
                    // nothing when either is false.
                    NetworkToolsManager.getInstance().runPing(activity, hostOrIpAddress, new CallbackContract.ResultListener<PingInfo>() {
                        @Override
                        public void onEmpty() {
                            // When the run finishes with nothing left, it restores mode 0 and
                            // enables sharing only if the graph panel ended up visible.
                            if (isAdded() && isVisible()) {
                                // Reset toolbar title
                                setToolbarTitle(0);

                                // Update share menu item
                                setShareEnabled((graphLayout.getVisibility() == View.VISIBLE));
                            }
                        }

                        @Override
                        public void onError(int errorType, String errorDescription) {
                            if (isAdded() && isVisible()) {
                                handleStatus(errorType);
                            }
                        }

                        @Override
                        public void onStatus(int status) {
                            // Do nothing
                        }

                        @Override
                        public void onRetry(int retryCount) {
                            if (isAdded() && isVisible()) {
                                // ICMP ping not allowed right now, offer to open the settings
                                ConfirmDialog confirmDialog = new ConfirmDialog(activity, R.string.icmp_ping_title, R.string.icmp_ping_not_allow_right_now, R.string.yes, R.string.no, false, 0) {
                                    @Override
                                    public void onConfirm() {
                                        new VisualPingSettingsDialog(PingVisualFragment.this.activity).bindButtons();
                                    }
                                };
                                confirmDialog.showDialog();
                            }
                        }

                        @Override
                        public void onResult(PingInfo currentResult) {
                            if (isAdded() && isVisible() && currentResult != null) {
                                // Type 8 expands the app bar and shows the unknown-host message
                                // instead of the graph. Every other type shows the graph and is
                                // recorded.
                                if (currentResult.getType() == 8) {
                                    // Expand appbar
                                    activity.expandAppBar();
                                    showUnknownHost(PingInfo.getEnteredIpOrHost());
                                } else {
                                    // Show graph always even if result is error
                                    showGraphPanel(true);

                                    // Add ping result to list
                                    addPingResult(currentResult);
                                }
                            }
                        }

                        @Override
                        public void onWarning(int warningType) {
                            // Do nothing
                        }
                    }, activity.isNeedNetworkCheck());
                }
            }
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the toolbar to mode 0 once this body runs.
        super.onActivityCreated(savedInstanceState);

        // Set title / Sub title
        setToolbarTitle(0);
    }

    @Override
    public void onClick(View view) {
        ArrayList<CommonItem> contentItems = new ArrayList<>();
        String timeFormat = getString(R.string.time);
        String packetFormat = getString(R.string.packets);

        // The deviation and total-time cards open only after a summary result has been stored and
        // while no ping runs. In the address value, parentheses are stripped, and a null address
        // becomes the text "null" through String.valueOf.
        if (view.getId() == R.id.cardPingStdDev) {
            // We must have last ping result with ip address otherwise do nothing
            if (lastPingInfo != null && !NetworkToolsManager.getInstance().isVisualPingRunning()) {
                contentItems.add(new CommonItem(getString(R.string.host), PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                contentItems.add(new CommonItem(getString(R.string.ip_address_text), String.valueOf(lastPingInfo.getIpAddress()).replace("(", "").replace(")", ""), CommonItem.OPTION_TYPE_MORE));
                // Min, avg, max and mdev are read from the card text views, so they show whatever
                // the last result wrote there.
                contentItems.add(new CommonItem(getString(R.string.min), String.format(timeFormat, minimumText.getText().toString())));
                contentItems.add(new CommonItem(getString(R.string.avg), String.format(timeFormat, averageText.getText().toString())));
                contentItems.add(new CommonItem(getString(R.string.max), String.format(timeFormat, maximumText.getText().toString())));
                contentItems.add(new CommonItem(getString(R.string.mdev), String.format(timeFormat, stdDevText.getText().toString())));
                showActionMenu(contentItems);
            }
        } else if (view.getId() == R.id.cardPingTotalTime) {
            // We must have last ping result with ip address
            if (lastPingInfo != null && !NetworkToolsManager.getInstance().isVisualPingRunning()) {
                contentItems.add(new CommonItem(getString(R.string.host), PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                contentItems.add(new CommonItem(getString(R.string.ip_address_text), String.valueOf(lastPingInfo.getIpAddress()).replace("(", "").replace(")", ""), CommonItem.OPTION_TYPE_MORE));
                // Sent, received, loss and total time come from the stored summary result, not
                // from the text views.
                contentItems.add(new CommonItem(getString(R.string.sent), String.format(packetFormat, lastPingInfo.getPacketsTransmitted())));
                contentItems.add(new CommonItem(getString(R.string.received), String.format(packetFormat, lastPingInfo.getPacketsReceived())));
                contentItems.add(new CommonItem(getString(R.string.packet_loss), lastPingInfo.getPacketsLoss() + "%"));
                contentItems.add(new CommonItem(getString(R.string.total_time), String.format(getString(R.string.time), String.valueOf(lastPingInfo.getTotalTime()))));
                showActionMenu(contentItems);
            }
        } else if (view.getId() == R.id.cardPingTitle) {
            // The title card needs only one recorded reply and also works during a run. City and
            // country rows are added only when isPlaceholderValue rejects them.
            if (pingResults.size() > 0) {
                PingInfo pingInfo = pingResults.get(0);
                contentItems.add(new CommonItem(getString(R.string.host), PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                contentItems.add(new CommonItem(getString(R.string.ip_address_text), String.valueOf(pingInfo.getIpAddress()).replace("(", "").replace(")", ""), CommonItem.OPTION_TYPE_MORE));

                if (!ValidationUtils.isPlaceholderValue(PingInfo.getCityName())) {
                    contentItems.add(new CommonItem(getString(R.string.city), PingInfo.getCityName()));
                }

                if (!ValidationUtils.isPlaceholderValue(PingInfo.getCountryName())) {
                    contentItems.add(new CommonItem(getString(R.string.country), PingInfo.getCountryName() + " " + AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode())));
                }

                showActionMenu(contentItems);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared ping run after the superclass body, so no further results arrive for
        // this view.
        NetworkToolsManager.getInstance().stopVisualPing();
    }
}
