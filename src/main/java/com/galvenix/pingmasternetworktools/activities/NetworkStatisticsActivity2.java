/*
 * Shows a live download/upload traffic graph above a tabbed list of per-app traffic and, before
 * Android 10, a connection list. onCreate wires the views, builds a two-set line chart, seeds it
 * from entries passed in the intent, then starts the NetworkMonitor speed tracker through
 * refreshTraffic. Each sample flows from the tracker callback into onTrafficSample, which formats
 * both speeds and hands the raw and formatted values to updateTrafficChart. That method updates
 * the two labels and appends one point to each set. Connectivity changes restart or stop the
 * tracker, and onDestroy stops the monitor.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.galvenix.pingmasternetworktools.adapters.FragmentTabsAdapter;
import com.galvenix.pingmasternetworktools.fragments.AppTrafficFragment;
import com.galvenix.pingmasternetworktools.fragments.ConnectionListFragment;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkMonitor;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

public class NetworkStatisticsActivity2 extends ToolBaseActivity {

    /**
     * One monitor per activity instance. It is shared by refreshTraffic, which stops and restarts
     * its speed tracker, and by onDestroy, which calls stopAll on it.
     */
    public NetworkMonitor trafficMonitor = new NetworkMonitor();

    /**
     * Holds a LineData whose dataset 0 is download and dataset 1 is upload, in the order
     * configureChart adds them. setChartEntries and updateTrafficChart index the sets by those
     * positions.
     */
    private LineChart trafficChart;
    private TextView downloadText, uploadText;
    /**
     * Label templates read from R.string.download and R.string.upload in onCreate. Each sample's
     * formatted speed is passed to String.format with them; if a template has no format specifier,
     * the argument is ignored and the label shows the bare text.
     */
    private String textDownload, textUpload;

    /**
     * Creates a line dataset with the colors and line styling used for network traffic monitoring.
     *
     * @param isDownload Determines whether the dataset represents download traffic (true) or upload traffic (false).
     * @return Configured LineDataSet with styling and properties applied.
     */
    private LineDataSet createTrafficDataSet(boolean isDownload) {
        // Each set starts with one Entry at (0, 0), so neither set is empty when setChartEntries
        // or the first sample reads it.
        ArrayList<Entry> values1 = new ArrayList<>();
        values1.add(new Entry(0, 0));

        int colorRes;
        LineDataSet lineDataSet;

        if (isDownload) {
            // The theme color int is used twice below, for both setColor and setFillColor, so the two sets differ
            // only by this color and their label.
            colorRes = ThemeAttributes.getInstance().getDownloadColor(this);
            lineDataSet = new LineDataSet(values1, "Download");
        } else {
            colorRes = ThemeAttributes.getInstance().getUploadColor(this);
            lineDataSet = new LineDataSet(values1, "Upload");
        }

        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setColor(colorRes);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setValueTextColor(Color.WHITE);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setFillColor(colorRes);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setFillAlpha(90);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        return lineDataSet;
    }

    /**
     * Configure the line chart to be used.
     *
     * @param trafficChart The LineChart instance to be configured with required settings and data.
     */
    private void configureChart(LineChart trafficChart) {
        trafficChart.getDescription().setEnabled(false);
        trafficChart.setDragEnabled(false);
        trafficChart.setScaleEnabled(false);
        trafficChart.setTouchEnabled(false);
        trafficChart.setDrawGridBackground(false);
        trafficChart.setDoubleTapToZoomEnabled(false);
        trafficChart.setHighlightPerDragEnabled(false);
        trafficChart.setPinchZoom(false);
        trafficChart.setBackgroundColor(Color.TRANSPARENT);

        // X and Y axis settings
        trafficChart.getAxisLeft().setEnabled(false);
        trafficChart.getAxisRight().setEnabled(false);

        trafficChart.getXAxis().setDrawAxisLine(false);
        trafficChart.getXAxis().setEnabled(false);
        trafficChart.getXAxis().setDrawGridLines(false);
        trafficChart.setViewPortOffsets(10f, 0f, 10f, 0f);
        trafficChart.getAxisLeft().setAxisMinimum(1.0f);

        // Download is added before upload, which fixes the indices 0 and 1 that the rest of the
        // class relies on. Swapping these lines would swap the colors against the values fed in.
        LineData lineData = new LineData();
        lineData.addDataSet(createTrafficDataSet(true));
        lineData.addDataSet(createTrafficDataSet(false));

        trafficChart.setData(lineData);
        trafficChart.getLegend().setEnabled(false);
        trafficChart.setVisibleXRangeMaximum(100);
        trafficChart.setVisibleYRangeMinimum(150, YAxis.AxisDependency.LEFT);

        // The same three-call sequence follows every change to the chart data in this class: after
        // configuration here, after seeding in setChartEntries, and after each sample.
        lineData.notifyDataChanged();
        trafficChart.notifyDataSetChanged();
        trafficChart.invalidate();
    }

    /**
     * Callback method invoked when the speed tracker samples data
     *
     * @param downloadSpeedBps Current download speed
     * @param uploadSpeedBps Current upload speed
     * @param samplingDelay The delay between samples
     */
    private void onTrafficSample(float downloadSpeedBps, float uploadSpeedBps, int samplingDelay) {
        // Both texts are formatted from the raw sample values. Only the chart copies are divided
        // later, so the labels and the plotted points use different scales.
        String downloadSpeedText = AndroidUtils.formatTransferSpeed(downloadSpeedBps);
        String uploadSpeedText = AndroidUtils.formatTransferSpeed(uploadSpeedBps);

        // samplingDelay is accepted from the tracker but not used.
        updateTrafficChart(downloadSpeedBps, uploadSpeedBps, downloadSpeedText, uploadSpeedText);
    }

    /**
     * Refreshes the network traffic monitoring. If the network is connected, restarts monitoring;
     * otherwise, stops monitoring. Then shows the no-internet Snackbar where needed.
     */
    private void refreshTraffic() {
        // Runs from onCreate and from every onNetworkStateChanged call. stopSpeedTracker comes
        // first on both branches, so a tracker started by an earlier refresh is stopped before a
        // new callback is registered.
        if (AndroidUtils.isNetworkConnected(this)) {
            trafficMonitor.stopSpeedTracker();
            trafficMonitor.startSpeedTracker((downloadSpeedBps, uploadSpeedBps, samplingDelay) -> onTrafficSample(downloadSpeedBps, uploadSpeedBps, samplingDelay));

        } else {
            trafficMonitor.stopSpeedTracker();
        }
        // Called on every refresh whatever the connection state; whether the snackbar appears is
        // left to showNoInternetSnackbar.
        showNoInternetSnackbar(findViewById(R.id.coordinatorLayout));
    }

    /**
     * Sets customized line entries for both download and upload datasets.
     * If the input lists are null or empty, both datasets are filled with 100 placeholder entries at -100.
     *
     * @param downloadList ArrayList of entries to be used for the download dataset(first).
     * @param uploadList ArrayList of entries to be used for the upload dataset(second).
     */
    private void setChartEntries(ArrayList<Entry> downloadList, ArrayList<Entry> uploadList) {
        // Requires configureChart to have run, since the cast and the set indices 0 and 1 assume
        // the LineData it installed.
        LineData data = (LineData) trafficChart.getData();

        // Both lists must be non-null and non-empty. If either is missing, as when the intent
        // lacks the set_first or set_second extra, all given entries are ignored and both sets get
        // placeholders instead.
        if (downloadList != null && downloadList.size() > 0 && uploadList != null && uploadList.size() > 0) {
            // Download entries go to set 0 and upload entries to set 1, matching configureChart's
            // order. The entries are appended as given, keeping their own values.
            for(Entry entry : downloadList){
                data.addEntry(entry, 0);
            }

            for(Entry entry : uploadList){
                data.addEntry(entry, 1);
            }

            data.notifyDataChanged();
            trafficChart.notifyDataSetChanged();
            trafficChart.invalidate();
            trafficChart.setVisibleYRangeMinimum(150, YAxis.AxisDependency.LEFT);
        } else {
            IDataSet set1 = (IDataSet) data.getDataSetByIndex(0);
            IDataSet set2 = (IDataSet) data.getDataSetByIndex(1);

            // Fill both datasets with placeholder entries
            for(int i=0; i<100; i++){
                data.addEntry(new Entry(set1.getEntryCount(), -100), 0);
                data.addEntry(new Entry(set2.getEntryCount(), -100), 1);
            }

            data.notifyDataChanged();
            trafficChart.notifyDataSetChanged();
            trafficChart.invalidate();
        }
    }

    /**
     * Updates the network traffic chart with new download/upload values and associated information.
     * Once a dataset holds more than 100 points, its oldest point is dropped and the rest shift left.
     *
     * @param downloadKbps   Current download speed, divided by 1024 for the chart.
     * @param uploadKbps     Current upload speed, divided by 1024 for the chart.
     * @param downloadSpeed  Formatted string representation of download speed for display.
     * @param uploadSpeed    Formatted string representation of upload speed for display.
     */
    private void updateTrafficChart(float downloadKbps, float uploadKbps, String downloadSpeed, String uploadSpeed) {
        // The raw sample, which onTrafficSample passes unchanged, is divided by 1024 for plotting
        // only; a sample of 524288 becomes 512 on the chart. These parameter names do not match
        // the caller's names for the same values.
        float downloadMbps = downloadKbps / 1024;
        float uploadMbps = uploadKbps / 1024;

        downloadText.setText(String.format(this.textDownload, downloadSpeed));
        uploadText.setText(String.format(this.textUpload, uploadSpeed));

        LineData data = (LineData) trafficChart.getData();
        IDataSet set1 = (IDataSet) data.getDataSetByIndex(0);
        IDataSet set2 = (IDataSet) data.getDataSetByIndex(1);

        // When getEntryCount() of a set exceeds 100, removeEntry(0) is applied, and then every remaining entry is
        // rewritten through setX with its getX() value minus one. Each set is checked on its own, so the
        // two sets can be trimmed on different samples.
        if (set1.getEntryCount() > 100) {
            set1.removeEntry(0);
            for (int i = 0; i < set1.getEntryCount(); i++) {
                Entry entry = set1.getEntryForIndex(i);
                entry.setX(entry.getX() - 1);
            }
        }
        if (set2.getEntryCount() > 100) {
            set2.removeEntry(0);
            for (int i = 0; i < set2.getEntryCount(); i++) {
                Entry entry = set2.getEntryForIndex(i);
                entry.setX(entry.getX() - 1);
            }
        }

        // The new point's first value is taken from getEntryCount() after any trimming above, and its second
        // value is the divided speed.
        data.addEntry(new Entry(set1.getEntryCount(), downloadMbps), 0);
        data.addEntry(new Entry(set2.getEntryCount(), uploadMbps), 1);
        data.notifyDataChanged();
        trafficChart.notifyDataSetChanged();
        trafficChart.invalidate();
        trafficChart.setVisibleYRangeMinimum(150, YAxis.AxisDependency.LEFT);
    }


    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Every connectivity change, in either direction, goes through refreshTraffic. That method
        // decides from the current connection state rather than from isConnected.
        refreshTraffic();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_statistics);

        setupToolbar(getString(R.string.network_stat));

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // All view and label fields are assigned before refreshTraffic starts the tracker, because
        // each sample writes to downloadText and uploadText.
        this.trafficChart = findViewById(R.id.lineChartNetworkTraffic);
        this.downloadText = findViewById(R.id.tvDownload);
        this.uploadText = findViewById(R.id.tvUpload);
        this.textDownload = getString(R.string.download);
        this.textUpload = getString(R.string.upload);

        tabLayout.setupWithViewPager(viewPager);

        // configureChart must come before setChartEntries, which reads the chart data and the two
        // sets created here.
        configureChart(trafficChart);
        // Either extra may be absent, giving null; setChartEntries then falls back to
        // placeholders.
        ArrayList<Entry> set1 = getIntent().getParcelableArrayListExtra("set_first");
        ArrayList<Entry> set2 = getIntent().getParcelableArrayListExtra("set_second");
        setChartEntries(set1, set2);

        // Started only after the chart holds both sets, because sample callbacks index sets 0 and
        // 1.
        refreshTraffic();

        // Fragment order gives tab order, so app usage is always the first page.
        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new AppTrafficFragment(), getString(R.string.apps_usage));
        // On Android 10 or later only the app usage page is added and the tab strip is hidden, so
        // the pager shows a single page. Older versions add the connections page as a second tab.
        if (AndroidUtils.isAndroid10OrLater()) {
            tabLayout.setVisibility(View.GONE);
        } else {
            adapter.addFragment(new ConnectionListFragment(), getString(R.string.connections));
        }
        viewPager.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopAll runs after super.onDestroy and is the only teardown for the monitor. onStart and
        // onStop never touch it.
        trafficMonitor.stopAll();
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
     * Denied permissions are ignored, and onPermissionsGranted only delegates to the superclass.
     */
    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> perms) {}
}
