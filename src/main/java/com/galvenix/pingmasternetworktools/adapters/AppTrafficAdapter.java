/*
 * Shows per-app network traffic rows, each with the app's name and icon plus its formatted
 * received and sent amounts. The caller's list is held by reference and read by position both for
 * binding and for getItem. Tapping a row calls onItemClick with that row's position and the tapped
 * view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.AppTrafficInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class AppTrafficAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<AppTrafficInfo> items;

    protected AppTrafficAdapter(ArrayList<AppTrafficInfo> items) {
        this.items = items;
    }

    /**
     * Reads the same list the rows are bound from, so a position from onItemClick maps to the
     * tapped item as long as the list has not changed since.
     */
    public AppTrafficInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppTrafficViewHolder assetTrafficViewHolder = (AppTrafficViewHolder) holder;

        AppTrafficInfo appTrafficInfo = items.get(position);
        assetTrafficViewHolder.appName.setText(appTrafficInfo.getAppName());
        assetTrafficViewHolder.appIcon.setImageDrawable(appTrafficInfo.getIcon());
        // Received (rx) goes to the received text and sent (tx) to the sent text, using the
        // strings AppTrafficInfo already formats.
        assetTrafficViewHolder.rxText.setText(appTrafficInfo.getRxFormatted());
        assetTrafficViewHolder.txText.setText(appTrafficInfo.getTxFormatted());

        // The divider is shown only under the last row: with 5 items, only position 4 shows it.
        // Every other row sets GONE explicitly so that a recycled holder which was last before
        // does not keep its divider.
        if (position == items.size() - 1) {
            assetTrafficViewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            assetTrafficViewHolder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_app_network_traffic, parent, false);
        return new AppTrafficViewHolder(itemView);
    }

    // Always overridden by the screen that uses this adapter
    public void onItemClick(int adapterPosition, View view) {
        throw null;
    }

    public class AppTrafficViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView appName;
        final ImageView appIcon;
        final TextView rxText;
        final TextView txText;
        final View divider;

        AppTrafficViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            appName = view.findViewById(R.id.tvAppName);
            appIcon = view.findViewById(R.id.ivAppIcon);
            rxText = view.findViewById(R.id.tvReceived);
            txText = view.findViewById(R.id.tvSent);
            divider = view.findViewById(R.id.bottomDivider);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }
    }
}
