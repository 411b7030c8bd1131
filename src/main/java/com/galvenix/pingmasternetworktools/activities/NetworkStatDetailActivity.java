/*
 * Shows the traffic details of one app, passed in the intent as an AppTrafficInfo under app_info.
 * The screen holds the app's name, icon, received, sent and total amounts, a list of identifiers,
 * and a pie chart comparing the app's usage with all other apps. onCreate reads the saved usage
 * filter and display-for setting into fields, then populateDetails fills the views and calls
 * loadUsageAsync. That starts a thread which picks a time window from the filter and asks
 * NetworkUsageReader for the app's usage and the total. Both results are posted back to the main
 * thread, where showUsageComparison draws the pie.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.AppTrafficInfo;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.NetworkUsage;
import com.galvenix.pingmasternetworktools.network.stats.NetworkUsageReader;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import java.util.ArrayList;

public class NetworkStatDetailActivity extends ToolBaseActivity {
    /**
     * Despite its name, holds the saved usage filter from getAppNetworkUsageFilter.
     * queryUsageInBackground reads 0 to 4 as fixed look-back windows and any other value as no
     * start limit.
     */
    private int networkType;
    private AppTrafficInfo appInfo;
    private PieChart pieChart;
    /**
     * The getAppNetworkUsageDisplayFor setting, passed unchanged to both NetworkUsageReader
     * queries. It holds 0 only until onCreate reads the setting.
     */
    private int subscriberId = 0;

    private void showPieChart(float firstVal, float secondVal) {
        // Populate data
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Slice order matters because the colors list below is matched by position: the app's
        // slice gets the accent color and the other-apps slice gets gray.
        entries.add(new PieEntry(firstVal, appInfo.getAppName()));
        entries.add(new PieEntry(secondVal, "Other Apps"));

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ThemeAttributes.getInstance().getAccentColor(this));
        colors.add(Color.GRAY);

        // Set the data and color to the pie dataset
        PieDataSet dataSet = new PieDataSet(entries, "Network Data");
        dataSet.setColors(colors);

        // Instantiate pie data object now
        PieData data = new PieData(dataSet);

        data.setDrawValues(true);
        // getPieLabel truncates each slice value to a long and shows it through formatDataSize, so fractions
        // are dropped; for 1536.7 the text is built from 1536.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPieLabel(float value, PieEntry entry) {
                return AndroidUtils.formatDataSize((long) value);
            }
        });
        data.setValueTextSize(12f);
        data.setValueTextColor(ThemeAttributes.getInstance().getHeadingTextColor(this));

        // Set data into the pie chart
        pieChart.setData(data);

        // Refresh/update pie chart
        pieChart.invalidate();

        // Show animation
        pieChart.animateY(1000, Easing.EaseInOutQuad);

    }

    /**
     * Must be set up before the data arrives, so populateDetails calls it before loadUsageAsync.
     * The center text is the same filter string shown in tvDataUsed, so the chart names the window
     * it covers.
     */
    private void configurePieChart() {

        // Configure pie chart
        pieChart.setDrawHoleEnabled(true);
        pieChart.setUsePercentValues(false);

        // Entry label styling
        pieChart.setEntryLabelTextSize(12f);
        pieChart.setEntryLabelColor(ThemeAttributes.getInstance().getHeadingTextColor(this));

        pieChart.setCenterText(appInfo.getFilterString());
        pieChart.setCenterTextSize(17f);

        pieChart.getDescription().setEnabled(false);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);
    }

    private void showUsageComparison(NetworkUsage appUsage, NetworkUsage totalUsage) {
        // The difference is taken in getTotalData's own type before conversion to float. With a
        // total of 1000 and an app total of 250, the slices are 250 and 750.
        float appTotalData = (float) appUsage.getTotalData();
        float otherAppsData = totalUsage.getTotalData() - appUsage.getTotalData();
        showPieChart(appTotalData, otherAppsData);
    }

    /**
     * Runs on the worker thread started by loadUsageAsync. Both reader calls happen here so they
     * stay off the main thread, and only the result is handed back.
     */
    private void queryUsageInBackground(int networkType, NetworkUsageReader networkUsageReader, int appUid) {
        long endTimeMillis;
        long startTimeMillis;

        LocalDateTime currentTime = LocalDateTime.now();
        LocalDateTime start = currentTime.now();
        // Every numbered window starts at midnight of the day given by start.toLocalDate() and ends at the
        // last instant (LocalTime.MAX) of the day given by currentTime.toLocalDate(), not at the current
        // time. With today the 10th: filter 0 covers the 10th, 1 covers the 9th and 10th, 2 starts
        // on the 5th, 3 on the 2nd, and 4 thirty days back. toEpochMilli drops the nanoseconds
        // past the last millisecond.
        if (networkType == 0) { // Start date is today
            start = LocalDateTime.of(LocalDate.now(), LocalTime.MIN);

            // Get start and end times in milliseconds
            startTimeMillis = ZonedDateTime.of(LocalDateTime.of(start.toLocalDate(), LocalTime.MIN), ZoneId.systemDefault()).toInstant().toEpochMilli();
            endTimeMillis = ZonedDateTime.of(LocalDateTime.of(currentTime.toLocalDate(), LocalTime.MAX), ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else if (networkType == 1) {  // Start date is yesterday
            start = currentTime.minusDays(1);

            // Get start and end times in milliseconds
            startTimeMillis = ZonedDateTime.of(LocalDateTime.of(start.toLocalDate(), LocalTime.MIN), ZoneId.systemDefault()).toInstant().toEpochMilli();
            endTimeMillis = ZonedDateTime.of(LocalDateTime.of(currentTime.toLocalDate(), LocalTime.MAX), ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else if (networkType == 2) { // Start date is 5 days ago
            start = currentTime.minusDays(5);

            // Get start and end times in milliseconds
            startTimeMillis = ZonedDateTime.of(LocalDateTime.of(start.toLocalDate(), LocalTime.MIN), ZoneId.systemDefault()).toInstant().toEpochMilli();
            endTimeMillis = ZonedDateTime.of(LocalDateTime.of(currentTime.toLocalDate(), LocalTime.MAX), ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else if (networkType == 3) { // Start date is 8 days ago
            start = currentTime.minusDays(8);

            // Get start and end times in milliseconds
            startTimeMillis = ZonedDateTime.of(LocalDateTime.of(start.toLocalDate(), LocalTime.MIN), ZoneId.systemDefault()).toInstant().toEpochMilli();
            endTimeMillis = ZonedDateTime.of(LocalDateTime.of(currentTime.toLocalDate(), LocalTime.MAX), ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else if (networkType == 4) { // Start date is 30 days ago
            start = currentTime.minusDays(30);

            // Get start and end times in milliseconds
            startTimeMillis = ZonedDateTime.of(LocalDateTime.of(start.toLocalDate(), LocalTime.MIN), ZoneId.systemDefault()).toInstant().toEpochMilli();
            endTimeMillis = ZonedDateTime.of(LocalDateTime.of(currentTime.toLocalDate(), LocalTime.MAX), ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else { // No start limit
            // Get start and end times in milliseconds
            startTimeMillis = 0;
            // Any filter outside 0 to 4 reaches this branch with a start of epoch millisecond 0.
            // Only the end is computed, the same way as in the other branches.
            endTimeMillis = ZonedDateTime.of(LocalDateTime.of(currentTime.toLocalDate(), LocalTime.MAX), ZoneId.systemDefault()).toInstant().toEpochMilli();
        }

        // Both queries use the same window and subscriberId, so the app's slice and the total are
        // measured over identical bounds. The result is then posted to the main thread, because
        // the chart is a view and must be updated there.
        NetworkUsage networkUsage = networkUsageReader.getAppUsage(NetworkStatDetailActivity.this, appUid, startTimeMillis, endTimeMillis, subscriberId);
        NetworkUsage networkUsageAll = networkUsageReader.getTotalUsage(NetworkStatDetailActivity.this, startTimeMillis, endTimeMillis, subscriberId);

        // Post to main thread.
        runOnUiThread(() -> showUsageComparison(networkUsage, networkUsageAll));
    }

    private void populateDetails() {
        // If the intent had no app_info extra, nothing is populated and the pie chart stays
        // hidden, as onCreate left it.
        if (appInfo != null) {

            configurePieChart();
            loadUsageAsync(networkType, appInfo.getUid());
            // The chart is shown at once, before the background query posts its data.
            pieChart.setVisibility(View.VISIBLE);

            // Set text views
            TextView tvAppName = findViewById(R.id.tvAppName);
            TextView tvDataUsed = findViewById(R.id.tvDataUsed);
            tvAppName.setText(appInfo.getAppName());
            tvDataUsed.setText(String.format("%s %s", getString(R.string.data_used_in), appInfo.getFilterString()));

            // Set app icon
            ImageView ivAppIcon = findViewById(R.id.ivAppIcon);
            // getApplicationIcon throws NameNotFoundException when the package is not installed.
            // In that case the trace is printed and the image view is left unchanged.
            try {
                ivAppIcon.setImageDrawable(getPackageManager().getApplicationIcon(appInfo.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            TextView tvReceivedData = findViewById(R.id.tvReceivedData);
            TextView tvSentData = findViewById(R.id.tvSentData);
            TextView tvTotalDataUsed = findViewById(R.id.tvTotalDataUsed);

            tvReceivedData.setText(appInfo.getRxFormatted());
            tvSentData.setText(appInfo.getTxFormatted());
            tvTotalDataUsed.setText(appInfo.getTotalTransferFormatted());

            // Rows are shown in this order: package name, process name, uid as decimal text, and
            // Android version.
            ArrayList<CommonItem> itemList = new ArrayList<>();
            itemList.add(new CommonItem(getString(R.string.pkg_name), appInfo.getPackageName()));
            itemList.add(new CommonItem(getString(R.string.process_name), appInfo.getProcessName()));
            itemList.add(new CommonItem(getString(R.string.unique_id), String.valueOf(appInfo.getUid())));
            itemList.add(new CommonItem(getString(R.string.android_version), appInfo.getAndroidVersion()));


            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

            CommonDetailsAdapter adapter = new CommonDetailsAdapter(itemList);
            recyclerView.setAdapter(adapter);
        }
    }

    public void loadUsageAsync(int networkType, int uid) {
        // A new reader and a new thread are created on every call. The thread reference is not
        // kept, so nothing here waits for it or stops it.
        NetworkUsageReader usageReader = new NetworkUsageReader((NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE));

        // Do async thread job
        Thread thread = new Thread(() -> queryUsageInBackground(networkType, usageReader, uid));
        thread.start();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_stat_detail);
        setupToolbar(getString(R.string.network_stat));

        // May be null if the extra is absent; populateDetails checks for that.
        appInfo = getIntent().getParcelableExtra("app_info");

        // Both settings are read into fields before populateDetails runs. The background query
        // receives networkType as a parameter and reads subscriberId from the field.
        networkType = AppSettings.getInstance(this).getAppNetworkUsageFilter();
        subscriberId = AppSettings.getInstance(this).getAppNetworkUsageDisplayFor();
        pieChart = findViewById(R.id.dataPieChart);
        // Hidden until populateDetails confirms an app was passed.
        pieChart.setVisibility(View.GONE);

        populateDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Connectivity changes are ignored; the pie is built once, from the query started in onCreate.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }
}
