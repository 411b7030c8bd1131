/*
 * Shows speed-test history as a sticky-header list. Each SpeedMeasureHistory in items is one
 * section, and its header shows the section's time as a relative day. Each SpeedMeasureHistoryData
 * in that section's history list is one row. setItems replaces the whole data set, and every
 * count, bind and click reads the same items list by section index and in-section index. Rows show
 * upload and download in M units, latency in ms, the time, the network name and a Wi-Fi or tower
 * icon, and tapping a row hands its record to onItemClick.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.models.SpeedMeasureHistory;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureHistoryData;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeedHistoryAdapter extends SectioningAdapter {

    /**
     * Sections in display order. The adapter owns this list and only setItems refills it, so the
     * caller's list can change afterwards without affecting what is shown.
     */
    private final ArrayList<SpeedMeasureHistory> items = new ArrayList<>();
    private final Context context;

    /**
     * Kept for the date and time formatting done while binding.
     */
    protected SpeedHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getNumberOfItemsInSection(int i) {
        // Returns how many records section i holds, so an empty history list gives that section
        // zero rows.
        return items.get(i).getHistoryList().size();
    }

    @Override
    public int getNumberOfSections() {
        return items.size();
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int i, int i1) {
        SpeedHeaderHolder speedHeaderHolder = (SpeedHeaderHolder) viewHolder;
        // The header shows the section's own time, turned into a relative day by
        // AndroidUtils.formatDateRelativeDay.
        long historyTime = items.get(i).getTime();
        speedHeaderHolder.dateText.setText(AndroidUtils.formatDateRelativeDay(historyTime, context));
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int i, int i1, int i2) {
        SpeedItemHolder speedItemHolder = (SpeedItemHolder) viewHolder;
        // i picks the section and i1 the record within it; i2 is not read.
        SpeedMeasureHistoryData speedMeasureHistoryData = items.get(i).getHistoryList().get(i1);
        // Speeds are stored in Kbps and divided by 1024.0, then shown with two decimals and an M
        // suffix with no space: 2048 Kbps becomes "2.00M". The default locale decides the decimal
        // separator.
        speedItemHolder.uploadText.setText(String.format
                (Locale.getDefault(),"%.2f%s",
                        (speedMeasureHistoryData.getUploadSpeedKbps() / 1024.0),
                        "M"));
        speedItemHolder.downloadText.setText(String.format
                (Locale.getDefault(),"%.2f%s",
                        (speedMeasureHistoryData.getDownloadSpeedKbps()/ 1024.0),
                        "M"));
        // Latency is not scaled and gets a space before the unit, so 12.5 becomes "12.50 ms".
        speedItemHolder.latencyText.setText(String.format
                (Locale.getDefault(),"%.2f %s",
                        (speedMeasureHistoryData.getLatencyMs()),
                        "ms"));
        // Only the last record of a section has no divider: in a section of 3 records, index 2
        // hides it. Both branches set visibility because holders are reused across positions.
        if(items.get(i).getHistoryList().size() - 1 == i1) {
            speedItemHolder.divider.setVisibility(View.GONE);
        } else {
            speedItemHolder.divider.setVisibility(View.VISIBLE);
        }
        speedItemHolder.timeText.setText
                (AndroidUtils.formatTimeOrDay(speedMeasureHistoryData.getHistoryTime(),context));

        String cellWifiName = speedMeasureHistoryData.getCellOrWifiName();
        // An empty name and the literal text "null" in any letter case are treated alike and hide
        // the label, so a name stored from a null value never appears.
        if(TextUtils.isEmpty(cellWifiName) || "null".equalsIgnoreCase(cellWifiName)) {
            speedItemHolder.networkNameText.setVisibility(View.GONE);
        } else {
            speedItemHolder.networkNameText.setVisibility(View.VISIBLE);
            speedItemHolder.networkNameText.setText(cellWifiName);
        }
        // Both branches set the icon so a recycled holder never keeps the other connection type's
        // image.
        if(speedMeasureHistoryData.isWifi()) {
            speedItemHolder.connectionIcon.setImageResource(R.drawable.ic_measure_wifi_plain);
        } else {
            speedItemHolder.connectionIcon.setImageResource(R.drawable.ic_measure_tower_plain);
        }
    }

    // Number of history sections (days)
    public int getHistoryCount() {
        // Returns the same count as getNumberOfSections().
        return items.size();
    }

    @Override
    public SpeedHeaderHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so the list attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.layout_header_date_speed_history,viewGroup,false);
        return new SpeedHeaderHolder(v);
    }

    @Override
    public SpeedItemHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.layout_speed_history,viewGroup,false);
        return new SpeedItemHolder(v);
    }

    public void setItems(List<SpeedMeasureHistory> items) {
        // Clearing first makes repeated calls replace the data rather than append to it. The
        // passed list's elements are copied in, not the list itself.
        this.items.clear();
        this.items.addAll(items);
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public boolean doesSectionHaveFooter(int section) {
        return false;
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        return true;
    }

    // Subclasses provide the click handling
    public void onItemClick(SpeedMeasureHistoryData speedMeasureHistoryData) {
        throw null;
    }


    /**
     * Static because it needs nothing from the adapter; it only holds the date label.
     */
    private static class SpeedHeaderHolder extends SectioningAdapter.HeaderViewHolder {
        TextView dateText;
        SpeedHeaderHolder(View v) {
            super(v);
            dateText = v.findViewById(R.id.tvDateHistory);
        }
    }

    /**
     * Not static, so onClick can reach the enclosing adapter's items and onItemClick.
     */
    private class SpeedItemHolder extends SectioningAdapter.ItemViewHolder implements View.OnClickListener {

        private final TextView uploadText;
        private final TextView downloadText;
        private final TextView latencyText;
        private final TextView networkNameText;
        private final TextView timeText;
        private final ImageView connectionIcon;
        private final View divider;

        SpeedItemHolder(View v) {
            super(v);
            // The whole row is the click target.
            v.setOnClickListener(this);
            uploadText = v.findViewById(R.id.tvUploadHistory);
            downloadText = v.findViewById(R.id.tvDownloadHistory);
            latencyText = v.findViewById(R.id.tvLatencyHistory);
            networkNameText = v.findViewById(R.id.tvCellWifiName);
            timeText = v.findViewById(R.id.tvHistoryTime);
            connectionIcon = v.findViewById(R.id.ivConnectionType);
            divider = v.findViewById(R.id.divider);
        }

        @Override
        public void onClick(View view) {
            // The holder's position is turned into a section and an index within that section, and
            // both index into items to find the clicked record.
            int getPosition = getAdapterPosition();
            int section = SpeedHistoryAdapter.this.getSectionForAdapterPosition(getPosition);
            int item = SpeedHistoryAdapter.this.getPositionOfItemInSection(section, getPosition);
            onItemClick(items.get(section).getHistoryList().get(item));
        }
    }
}
