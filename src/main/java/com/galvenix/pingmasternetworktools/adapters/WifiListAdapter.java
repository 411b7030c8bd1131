/*
 * Shows scanned Wi-Fi networks as rows, kept strongest-signal-first by a SortedList that is tied
 * to this adapter through SortedListAdapterCallback. setResults rebuilds the contents from a plain
 * list, and getResult and getItemCount read through the SortedList by position. Each row shows the
 * SSID, connection state, a signal icon from the open or secured set, channel, band, security, dBm
 * level, estimated distance and vendor. Tapping the interference warning icon opens a small popup
 * that a Handler closes after five seconds; any other tap goes to onResultClick.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The SortedListAdapterCallback passes list changes on to this adapter, so this SortedList is
     * the only source of row positions.
     */
    private final SortedList<WifiResult> results;
    private final String dbmFormat;
    /**
     * These icon arrays come from the current theme and are indexed by signal level, with one set
     * for open networks and one for secured ones.
     */
    private final int[] openIcons;
    private final int[] securedIcons;
    /**
     * A Handler built with no arguments posts to the looper of the thread that creates the
     * adapter, and dismissPopup runs there.
     */
    private final Handler handler = new Handler();
    /**
     * The null and isShowing checks make this harmless when no popup was ever shown or the user
     * has already closed it.
     */
    private final Runnable dismissPopup = new Runnable() {
        @Override
        public void run() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };
    /**
     * This field holds only the most recent popup, because each call to showPopup replaces it.
     */
    private PopupWindow popup;

    protected WifiListAdapter(Context context) {
        dbmFormat = context.getString(R.string.dbm);
        openIcons = ThemeAttributes.getInstance().getWifiOpenIcons();
        securedIcons = ThemeAttributes.getInstance().getWifiLockIcons();
        results = new SortedList<>(WifiResult.class, new SortedListAdapterCallback<WifiResult>(this) {
            @Override
            public int compare(WifiResult o1, WifiResult o2) {
                // The arguments are swapped to sort in descending order: levels -40 and -70 give
                // Integer.compare(-70, -40) = -1, so the -40 network sorts first.
                return Integer.compare(o2.getLevel(), o1.getLevel());
            }

            @Override
            public boolean areContentsTheSame(WifiResult o1, WifiResult o2) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(WifiResult item1, WifiResult item2) {
                return false;
            }
        });
    }

    public void onResultClick(int index, View view) {
        throw null;
    }

    private void showPopup(View view) {
        // The layout is inflated with a null parent because a PopupWindow has no parent view, and
        // WRAP_CONTENT then sizes the popup to its content.
        View layout = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_small_popup, null);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // Making the popup focusable and outside-touchable lets a tap outside it, or the back key,
        // close it before the timer does.
        popup.setFocusable(true);
        // The popup is anchored below the tapped icon and shifted 50 px to the right.
        popup.showAsDropDown(view, 50, 0);
        // Removing the pending dismissal first means repeated taps restart the 5000 ms timer
        // instead of stacking several dismissals.
        handler.removeCallbacks(dismissPopup);
        handler.postDelayed(dismissPopup, 5000);
    }

    /**
     * The method calls beginBatchedUpdates and clear, passes every entry to add, and then calls endBatchedUpdates. A null list skips only
     * the adding loop.
     */
    public void setResults(ArrayList<WifiResult> results) {
        this.results.beginBatchedUpdates();
        this.results.clear();
        if (null != results) {
            for (WifiResult wiFiResult : results) {
                this.results.add(wiFiResult);
            }
        }
        this.results.endBatchedUpdates();
    }

    public WifiResult getResult(int position) {
        return results.get(position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WifiListViewHolder wiFiListViewHolder = (WifiListViewHolder) holder;

        WifiResult result = results.get(position);

        // A connected network gets a marker character before its SSID and a visible status label.
        // Other rows hide the label, which recycled holders require.
        if (result.isConnected()) {
            wiFiListViewHolder.ssid.setText(String.format("\u2611 %s", result.getSsid()));
            wiFiListViewHolder.status.setText(R.string.text_connected);
            wiFiListViewHolder.status.setVisibility(View.VISIBLE);
        } else {
            wiFiListViewHolder.ssid.setText(result.getSsid());
            wiFiListViewHolder.status.setVisibility(View.GONE);
        }

        // Starting the comparison from the literal means a null security value does not throw and
        // falls through to the secured icons. Case is ignored, so "OPEN" also matches.
        if ("Open".equalsIgnoreCase(result.getSecurity())) {
            // getSignalLevel is asked for a level among 4 buckets, and the result indexes the icon
            // arrays, so it must stay within their length.
            wiFiListViewHolder.wifiSignalIcon.setImageResource(
                    openIcons[WifiUtils.getSignalLevel(
                            result.getLevel(),
                            4)]);
        } else {
            wiFiListViewHolder.wifiSignalIcon.setImageResource(
                    securedIcons[WifiUtils.getSignalLevel(
                            result.getLevel(),
                            4)]);
        }
        wiFiListViewHolder.channel.setText(String.format("Ch %s", result.getChannel()));
        wiFiListViewHolder.security.setText(result.getSecurity());
        wiFiListViewHolder.rssi.setText(String.format(dbmFormat, result.getLevel()));
        wiFiListViewHolder.colorStat.setBackgroundColor(result.getColor());
        wiFiListViewHolder.vendor.setText(result.getManufacturerOrBssid());
        wiFiListViewHolder.distance.setText(String.format("~%sm", result.getDistanceInMeterRound()));
        wiFiListViewHolder.channel.setTextColor(result.getColor());
        // Center channels up to 14 are labeled 2.4GHz and anything higher 5GHz, so channel 6 gives
        // "2.4GHz" and channel 36 gives "5GHz".
        wiFiListViewHolder.frequency.setText(result.getCenterChannelAsInt() <= 14 ? "2.4GHz" : "5GHz");
        if (result.isOverlappingWithConnected()) {
            wiFiListViewHolder.warningIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the row layout does not shift between
            // overlapping and non-overlapping networks.
            wiFiListViewHolder.warningIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wifi_list, parent, false);
        return new WifiListViewHolder(itemView);
    }

    public class WifiListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView ssid;
        final ImageView colorStat;
        final ImageView wifiSignalIcon;
        final TextView security;
        final TextView frequency;
        final TextView distance;
        final TextView channel;
        final TextView rssi;
        final TextView vendor;
        final TextView status;
        final ImageView warningIcon;

        WifiListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ssid = itemView.findViewById(R.id.tvSSID);
            colorStat = itemView.findViewById(R.id.ivColorStat);
            wifiSignalIcon = itemView.findViewById(R.id.ivWifiStatus);
            security = itemView.findViewById(R.id.tvSecurity);
            frequency = itemView.findViewById(R.id.tvBandwidth);
            distance = itemView.findViewById(R.id.tvDistance);
            channel = itemView.findViewById(R.id.tvChannel);
            rssi = itemView.findViewById(R.id.tvRssi);
            vendor = itemView.findViewById(R.id.tvVendor);
            status = itemView.findViewById(R.id.tvStatus);
            warningIcon = itemView.findViewById(R.id.ivChannelInterference);
            // Apart from the row itself, only the warning icon gets a listener, and onClick tells
            // the two apart by view id.
            warningIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on the warning icon only show the popup and never reach onResultClick.
            if (view.getId() == R.id.ivChannelInterference) {
                showPopup(view);
            } else {
                onResultClick(getAdapterPosition(), view);
            }
        }
    }
}
