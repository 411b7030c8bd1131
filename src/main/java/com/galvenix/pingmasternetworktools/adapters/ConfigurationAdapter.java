/*
 * Drives a reorderable RecyclerView list of network configurations, where each row shows either
 * connection details or, for the configuration with id 7, a live download/upload line chart. Every
 * holder builds its chart once, in its constructor, through setupChart. That puts the download
 * data set at index 0 and the upload set at index 1, and updateChart relies on both that order and
 * the LineData type when it is later called with fresh byte counts. Dragging a row swaps entries
 * in the shared list and saves the new id order to AppSettings as JSON. Clicks go to onItemClick
 * and onPermissionAllowClick, which a subclass supplies.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.ItemTouchHelperAdapter;
import com.galvenix.pingmasternetworktools.adapters.ItemTouchViewHolder;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigurationAdapter extends RecyclerView.Adapter<ConfigurationAdapter.ConfigViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The caller's list, kept by reference, so the swaps onItemMove makes in place change the
     * caller's order too.
     */
    private final ArrayList<Configuration> configurations;
    /**
     * Read once from resources; updateChart passes each to String.format with the per-second speed
     * string as its only argument.
     */
    private final String downloadLabel;
    private final String uploadLabel;
    /**
     * Text looked for inside a connection name to decide whether the permission icon shows; see
     * bindConfiguration.
     */
    private final String permissionSsidText;
    /**
     * Fixed at construction from AndroidUtils.isOreoMr1OrLater(), so it stays the same for the
     * adapter's lifetime.
     */
    private final boolean wifiPermitted;
    /**
     * Theme colors looked up once here and shared by every chart, since createDataSet reads them
     * each time a holder is created.
     */
    private final int uploadColor;
    private final int downloadColor;

    private final Context context;


    /**
     * Protected, so instances come from subclasses, which also provide the click handlers.
     */
    protected ConfigurationAdapter(Context context, ArrayList<Configuration> configurations) {
        this.configurations = configurations;
        this.context = context;
        downloadLabel = context.getString(R.string.download);
        uploadLabel = context.getString(R.string.upload);
        permissionSsidText = context.getString(R.string.permission_ssid_text);
        wifiPermitted = AndroidUtils.isOreoMr1OrLater();
        uploadColor = ThemeAttributes.getInstance().getUploadColor(context);
        downloadColor = ThemeAttributes.getInstance().getDownloadColor(context);
    }

    /**
     * Builds one chart line seeded with a single entry at (0, 0), colored with the download or
     * upload theme color. The label is a fixed English string rather than a resource. setupChart
     * calls this twice per chart, download first.
     */
    private ILineDataSet createDataSet(boolean isDownload) {
        ArrayList<Entry> values = new ArrayList<>();
        values.add(new Entry(0,0));
        LineDataSet set;
        int color;

        if (isDownload) {
            color = downloadColor;
            set = new LineDataSet(values, "Download");
        } else {
            color = uploadColor;
            set = new LineDataSet(values, "Upload");
        }
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(color);
        set.setLineWidth(1.5f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setValueTextColor(Color.WHITE);
        set.setFillAlpha(90);
        set.setFillColor(color);
        set.setDrawFilled(true);
        set.setDrawCircleHole(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        return set;
    }

    /**
     * Runs once per holder, from the ConfigViewHolder constructor. It installs a LineData with the
     * download set at index 0 and the upload set at index 1, which is the order updateChart reads
     * them back in.
     */
    private void setupChart(LineChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.setViewPortOffsets(10, 0, 10, 0);
        chart.getAxisLeft().setAxisMinimum(1f);

        LineData data = new LineData();
        data.addDataSet(createDataSet(true));
        data.addDataSet(createDataSet(false));
        chart.setData(data);

        chart.getLegend().setEnabled(false);
        chart.setVisibleXRangeMaximum(100.0f);
        chart.setVisibleYRangeMinimum(150.0f, YAxis.AxisDependency.LEFT);

        // Pre-fill both lines with 100 off-screen entries
        ILineDataSet downloadSet = data.getDataSetByIndex(0);
        ILineDataSet uploadSet = data.getDataSetByIndex(1);
        // The bound is the float 100.0f, so i runs from 0 to 99: exactly 100 passes, each with y
        // fixed at -100 for both lines.
        for (int i = 0; i < 100.0f; i++) {
            data.addEntry(new Entry(downloadSet.getEntryCount(), -100), 0);
            data.addEntry(new Entry(uploadSet.getEntryCount(), -100), 1);
        }
        data.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Returns the configuration at an adapter position; a position outside the list throws
     * IndexOutOfBoundsException from the list.
     */
    public Configuration getConfiguration(int position) {
        return configurations.get(position);
    }

    /**
     * Linear scan in list order, so if ids repeat, the first match wins.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < configurations.size(); i++) {
            if (configurations.get(i).getId() == id) {
                return i;
            }
        }
        return 3;
    }

    public void clearChart(ConfigViewHolder holder) {
        holder.internetChart.clear();
    }

    @Override
    public void onBindViewHolder(ConfigViewHolder holder, int position) {
        // Both branches set both layouts because holders are recycled: a holder last used for the
        // graph row must have its graph hidden again. The graph row skips bindConfiguration, so
        // its chart and speed labels change only through updateChart.
        Configuration configuration = configurations.get(position);

        // Id 7 is shown as the internet graph instead of the info layout
        if (configuration.getId() == 7) {
            holder.infoLayout.setVisibility(View.GONE);
            holder.internetGraphLayout.setVisibility(View.VISIBLE);
        } else {
            holder.internetGraphLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            bindConfiguration(holder, configuration);
        }
    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, which holds both the info and graph sections;
        // onBindViewHolder chooses which one is visible, and each new holder also sets up its own
        // chart.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_ip_info, parent, false);
        return new ConfigViewHolder(view);
    }

    /**
     * The icon comes from the shared Configuration.getWifi() signal strength, not from the passed
     * configuration, while the address and name come from the configuration. An image id of -1
     * leaves the current icon unchanged, and the device name, title and IP type text are not
     * touched.
     */
    public void bindWifiInfo(ConfigViewHolder holder, Configuration configuration) {
        int imageId = Configuration.getWifi().getImageIdFromSignalStrength();
        if (imageId != -1) {
            holder.deviceType.setCompoundDrawablesWithIntrinsicBounds(0, imageId, 0, 0);
        }
        holder.ipAddress.setText(configuration.getIpAddressToDisplay());
        holder.connectionName.setText(configuration.getConnectionName());
    }

    public void bindConfiguration(ConfigViewHolder holder, Configuration configuration) {

        // With -1 the icon is not set, so a recycled holder keeps the icon it showed before.
        if (configuration.getImageId() != -1) {
            holder.deviceType.setCompoundDrawablesWithIntrinsicBounds(0, configuration.getImageId(), 0, 0);
        }
        holder.deviceType.setText(configuration.getDeviceName());
        holder.title.setText(configuration.getTitle());
        holder.ipAddress.setText(configuration.getIpAddressToDisplay());
        holder.connectionName.setText(configuration.getConnectionName());
        holder.ipType.setText(configuration.getIpType());

        // Reset first because holders are recycled. The icon then shows only when the id is 2 or
        // 5, wifiPermitted is true, and the connection name contains permissionSsidText.
        holder.permissionAllowIcon.setVisibility(View.GONE);
        int id = configuration.getId();
        if ((id == 2 || id == 5) && wifiPermitted &&
                configuration.getConnectionName().contains(permissionSsidText)) {
            holder.permissionAllowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one sample per line to a holder's chart and returns that chart. The holder must come
     * from onCreateViewHolder, so that setupChart has installed LineData with download at index 0
     * and upload at index 1; otherwise the cast or the index reads fail.
     */
    public LineChart updateChart(ConfigViewHolder holder, float entryCount,
                                 float downloadBytes, float uploadBytes,
                                 String downloadBytesPerSecondStr, String uploadBytesPerSecondStr) {

        // Plotted values are bytes divided by 1024, e.g. 2048 download bytes plot as 2.0 and 512
        // as 0.5. The text labels instead show the preformatted strings passed in.
        float downloadKbps = downloadBytes/ 1024.0f;
        float uploadKbps = uploadBytes/ 1024.0f;

        holder.download.setText(String.format(downloadLabel, downloadBytesPerSecondStr));
        holder.upload.setText(String.format(uploadLabel, uploadBytesPerSecondStr));

        LineChart mChart = holder.internetChart;
        LineData data = (LineData) mChart.getData();


        ILineDataSet downloadSet = data.getDataSetByIndex(0);
        ILineDataSet uploadSet = data.getDataSetByIndex(1);

        // Drop the oldest entry and shift the rest left once more than 100 are shown
        if (downloadSet.getEntryCount() > 100.0f) {
            downloadSet.removeEntry(0);
            for (int i = 0; i < downloadSet.getEntryCount(); i++) {
                Entry streamSpeedEntry = downloadSet.getEntryForIndex(i);
                streamSpeedEntry.setX(streamSpeedEntry.getX() - 1);
            }
        }

        if (uploadSet.getEntryCount() > 100.0f) {
            uploadSet.removeEntry(0);
            for (int i = 0; i < uploadSet.getEntryCount(); i++) {
                Entry streamSpeedEntry = uploadSet.getEntryForIndex(i);
                streamSpeedEntry.setX(streamSpeedEntry.getX() - 1);
            }
        }

        // The new point's x is taken after the trimming, so the newest sample sits just to the
        // right of the shifted ones.
        data.addEntry(new Entry(downloadSet.getEntryCount(), (downloadKbps)),0);
        data.addEntry(new Entry(uploadSet.getEntryCount(), (uploadKbps)),1);

        data.notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();

        // Applied again after each update with the same value setupChart uses.
        mChart.setVisibleYRangeMinimum(150.0f, YAxis.AxisDependency.LEFT);
        return mChart;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Each call swaps just the two given positions in the shared list, and each one is saved
        // right away.
        Collections.swap(configurations, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // Saves the whole current order, not only the moved pair: the ids in list order become a
        // JSON array, so ids 1, 7, 2 give "[1,7,2]", written through AppSettings.setSortedListIds
        // on every move.
        List<Integer> ids = new ArrayList<>();
        for (Configuration configuration: configurations) {
            ids.add(configuration.getId());
        }
        String listOfIds = new Gson().toJson(ids);
        AppSettings.getInstance(context).setSortedListIds(listOfIds);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public int getItemCount() {
        return configurations.size();
    }

    // Must be overridden; the base implementation throws.
    public void onItemClick(int position, View deviceTypeView, View graphLayout) {
        throw null;
    }

    // Must be overridden; the base implementation throws.
    public void onPermissionAllowClick() {
        throw null;
    }

    /**
     * One click listener serves both the row and the permission icon, and onClick tells them apart
     * by view id.
     */
    public class ConfigViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {
        final TextView deviceType;
        final TextView title;
        final TextView ipAddress;
        final TextView connectionName;
        final LinearLayout infoLayout;
        final LinearLayout internetGraphLayout;
        final TextView download;
        final TextView upload;
        final LineChart internetChart;
        final TextView ipType;
        final ImageView permissionAllowIcon;

        ConfigViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            deviceType = itemView.findViewById(R.id.tvDeviceType);
            title = itemView.findViewById(R.id.tvTitle);
            ipAddress = itemView.findViewById(R.id.tvIpAddress);
            connectionName = itemView.findViewById(R.id.tvConnectionName);

            infoLayout = itemView.findViewById(R.id.llInfoLayout);
            internetGraphLayout = itemView.findViewById(R.id.llInternetGraphLayout);
            download = itemView.findViewById(R.id.tvDownload);
            upload = itemView.findViewById(R.id.tvUpload);
            internetChart = itemView.findViewById(R.id.lineChartInternet);
            ipType = itemView.findViewById(R.id.tvIptype);
            TextView detailText = itemView.findViewById(R.id.tvDetailText);
            permissionAllowIcon = itemView.findViewById(R.id.ivPermissionAllow);
            // The icon has its own listener, so a tap on it goes to onPermissionAllowClick instead
            // of the row's item click.
            permissionAllowIcon.setOnClickListener(this);

            // Called once per holder, so a recycled holder keeps its chart data between binds.
            setupChart(internetChart);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ivPermissionAllow) {
                onPermissionAllowClick();
            } else {
                // Passes along the device-type view and the graph layout so the handler can work
                // with them directly.
                onItemClick(getAdapterPosition(), deviceType, internetGraphLayout);
            }
        }
    }

}
