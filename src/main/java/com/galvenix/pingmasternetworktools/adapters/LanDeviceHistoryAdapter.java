/*
 * Shows a device's online/offline history as a sticky-header list, with one section per
 * LanDeviceHistory entry headed by its relative day and one row per status change within it.
 * setHistory replaces the section list and calls notifyAllSectionsDataSetChanged(). The section count, row counts and binding
 * calls all index into that same historyItems list, so a section index always maps to one entry
 * and a row index to a position in that entry's history list. Status labels and colours are
 * resolved once in the constructor and reused by every bind.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvenix.pingmasternetworktools.models.LanDeviceHistory;
import com.galvenix.pingmasternetworktools.models.LanDeviceHistoryData;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.List;

public class LanDeviceHistoryAdapter extends SectioningAdapter {

    private final Context context;
    private final String offlineText;
    private final String onlineText;
    /**
     * Online rows use the theme's heading colour and offline rows the secondary detail colour, so
     * a status change stands out from the rest of the list.
     */
    private final int onlineColor;
    private final int offlineColor;
    private final String deviceName;

    /**
     * Each entry is one section; setHistory is the only method that changes it.
     */
    private final ArrayList<LanDeviceHistory> historyItems = new ArrayList<>();

    public LanDeviceHistoryAdapter(Context context, String macAddress) {
        this.context = context;
        this.offlineText = context.getString(R.string.offline);
        this.onlineText = context.getString(R.string.online);
        this.onlineColor = ThemeAttributes.getInstance().getHeadingTextColor(context);
        this.offlineColor = ThemeAttributes.getInstance().getDetailSecondaryTextColor(context);

        // The label shown on every row is the MAC address passed in, not a looked-up name.
        this.deviceName = macAddress;
    }

    /**
     * Returns the size of the section's own history list, so an entry with an empty history list
     * gives a section with no rows.
     */
    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return this.historyItems.get(sectionIndex).getHistoryList().size();
    }

    /**
     * Gives one section per stored entry, the same value as getHistoryCount.
     */
    @Override
    public int getNumberOfSections() {
        return this.historyItems.size();
    }

    /**
     * Returns false for every section; the index is ignored.
     */
    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * Returns true for every section; the index is ignored.
     */
    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    /**
     * Implement this method and use the {@code sectionIndex} to determine the value
     * for the header for this section
     *
     * @param headerHolder   the {@link HeaderViewHolder} instance to bind data to
     * @param section        the index of the section who's header needs updating
     * @param headerUserType the header view type
     */
    @Override
    public void onBindHeaderViewHolder(@NonNull HeaderViewHolder headerHolder, int section, int headerUserType) {
        // The section entry's time, not a row's time, decides the day text in the header.
        long time = this.historyItems.get(section).getTime();
        String day = AndroidUtils.formatDateRelativeDay(time, this.context);
        ((DateHeaderViewHolder) headerHolder).dateView.setText(day);
    }

    /**
     * Implement this method and use the {@code sectionIndex} and {@code itemIndex} to
     * bind data to this {@link ItemViewHolder}
     *
     * @param itemHolder       the {@link ItemViewHolder} instance to bind data to
     * @param section          the section index for this item
     * @param relativePosition the index of this item in the section
     * @param itemUserType     the item view type
     */
    @Override
    public void onBindItemViewHolder(@NonNull ItemViewHolder itemHolder, int section, int relativePosition, int itemUserType) {
        // Each element of an entry's history list must be a LanDeviceHistoryData, or this cast
        // throws ClassCastException.
        LanDeviceHistoryData data = (LanDeviceHistoryData) this.historyItems.get(section).getHistoryList().get(relativePosition);
        DeviceHistoryViewHolder holder = (DeviceHistoryViewHolder) itemHolder;
        holder.timeView.setText(AndroidUtils.formatTimeOrDay(data.getHistoryTime(), this.context));
        // Both branches set the text, both colours and the icon, so a recycled holder never keeps
        // the previous row's status.
        if (data.isOnline()) {
            holder.statusView.setText(this.onlineText);
            holder.statusView.setTextColor(this.onlineColor);
            holder.deviceNameView.setTextColor(this.onlineColor);
            holder.statusIconView.setImageResource(R.drawable.ic_lan_status_dot_green_small);
        } else {
            holder.statusView.setText(this.offlineText);
            holder.statusView.setTextColor(this.offlineColor);
            holder.deviceNameView.setTextColor(this.offlineColor);
            holder.statusIconView.setImageResource(R.drawable.ic_lan_status_dot_gray_small);
        }

        // Only a section's last row shows the divider, which separates it from the next section;
        // for a list of 3 rows, positions 0 and 1 hide it and position 2 shows it.
        if (this.historyItems.get(section).getHistoryList().size() - 1 == relativePosition) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        holder.deviceNameView.setText(deviceName);
    }

    public int getHistoryCount() {
        return this.historyItems.size();
    }

    /**
     * Implement this method to create {@link HeaderViewHolder} instances
     *
     * @param parent         the parent {@link androidx.recyclerview.widget.RecyclerView}
     * @param headerViewType the header view type
     * @return an {@link HeaderViewHolder} instance
     */
    @NonNull
    @Override
    public DateHeaderViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent, int headerViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_date_device_history,
                parent, false);
        return new DateHeaderViewHolder(view);
    }

    /**
     * Implement this method to create {@link ItemViewHolder} instances
     *
     * @param parent       the parent {@link androidx.recyclerview.widget.RecyclerView}
     * @param itemViewType the item view type
     * @return an {@link ItemViewHolder} instance
     */
    @NonNull
    @Override
    public DeviceHistoryViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int itemViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lan_device_history,
                parent, false);
        return new DeviceHistoryViewHolder(view);
    }

    /**
     * Copies the given elements into the adapter's own list, so a later change to the caller's
     * list does not change what is shown until setHistory is called again.
     */
    public void setHistory(List<LanDeviceHistory> historyList) {
        historyItems.clear();
        historyItems.addAll(historyList);
        notifyAllSectionsDataSetChanged();
    }

    private static class DateHeaderViewHolder extends HeaderViewHolder {
        TextView dateView;

        DateHeaderViewHolder(View view) {
            super(view);

            this.dateView = view.findViewById(R.id.tvDateHistory);
        }
    }

    private static class DeviceHistoryViewHolder extends ItemViewHolder implements View.OnClickListener {
        private final TextView timeView;
        private final TextView deviceNameView;
        private final TextView statusView;
        private final ImageView statusIconView;
        private final View dividerView;

        DeviceHistoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            timeView = view.findViewById(R.id.tvTime);
            deviceNameView = view.findViewById(R.id.tvDeviceName);
            statusView = view.findViewById(R.id.tvStatus);
            statusIconView = view.findViewById(R.id.ivStatus);
            dividerView = view.findViewById(R.id.divider);
        }

        /**
         * Rows are clickable but a click does nothing.
         */
        @Override
        public void onClick(View v) {

        }
    }
}
