/*
 * Shows the outcome of querying one DNS record across a list of servers, one row per
 * DnsPropagationInfo. Only rows of type 0 get content: the server's flag and country, its name,
 * and either the returned data with a check icon or a timed-out label with a cross. The list
 * belongs to the caller, and moveItem passes positions straight to notifyItemRangeRemoved without touching it.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.DnsPropagationInfo;
import com.galvenix.pingmasternetworktools.models.DnsPropagationServer;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class DnsPropagationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so later changes the caller makes to this list are what getItemCount and onBindViewHolder see.
     */
    private final ArrayList<DnsPropagationInfo> items;

    protected DnsPropagationAdapter(ArrayList<DnsPropagationInfo> items) {

        this.items = items;
    }

    public DnsPropagationInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * items is not reordered here; only notifyItemRangeRemoved receives the two positions.
     */
    public void moveItem(int fromPosition, int toPosition) {
        notifyItemRangeRemoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DnsPropagationViewHolder viewHolder = (DnsPropagationViewHolder) holder;
        DnsPropagationInfo info = items.get(position);

        // Every view starts hidden because holders are reused, so a row of any type other than 0
        // stays blank.
        viewHolder.data.setVisibility(View.GONE);
        viewHolder.countryName.setVisibility(View.GONE);
        viewHolder.serverName.setVisibility(View.GONE);

        viewHolder.serverName.setVisibility(View.GONE);

        viewHolder.recordLayout.setVisibility(View.GONE);
        viewHolder.successIcon.setVisibility(View.GONE);

        // 0 is a server result row
        if (info.getType() == 0) {
            viewHolder.recordLayout.setVisibility(View.VISIBLE);
            DnsPropagationServer server = info.getDnsPropagationServer();
            if (server != null) {
                // The text is whatever AndroidUtils.countryCodeToFlagEmoji returns for the country
                // code, followed by a space and the country name.
                viewHolder.countryName.setText(String.format("%s %s", AndroidUtils.countryCodeToFlagEmoji(server.getCountryCode()), server.getCountry()));
                viewHolder.serverName.setText(String.valueOf(server.getServerName()));
            }

            viewHolder.data.setVisibility(View.VISIBLE);
            viewHolder.serverName.setVisibility(View.VISIBLE);

            viewHolder.countryName.setVisibility(View.VISIBLE);
            viewHolder.data.setVisibility(View.VISIBLE);
            viewHolder.successIcon.setVisibility(View.VISIBLE);

            // Any non-empty output counts as an answer from that server; empty or null output is
            // shown with the cross icon and the timed-out text.
            String data = info.getOutputDataAsString();
            if (!TextUtils.isEmpty(data)) {
                viewHolder.successIcon.setImageResource(R.drawable.ic_check_green);
                viewHolder.data.setText(data);
            } else {
                viewHolder.successIcon.setImageResource(R.drawable.ic_cross_red);
                viewHolder.data.setText(R.string.timed_out);
            }

            viewHolder.serverName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dns_propagation, parent, false);
        return new DnsPropagationViewHolder(itemView);
    }

    /**
     * Clicks on any row land here through the view holder. The body throws NullPointerException,
     * so a subclass has to replace it.
     */
    public void onItemClick(int position, View view) {
        // Meant to be overridden by subclasses
        throw null;
    }


    public class DnsPropagationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * All three text views belong to the server row; only data changes between the success and
         * timeout cases.
         */
        final TextView countryName, data, serverName;
        final LinearLayout recordLayout;
        final ImageView successIcon;

        DnsPropagationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            countryName = itemView.findViewById(R.id.tvCountryName);
            data = itemView.findViewById(R.id.tvData);
            serverName = itemView.findViewById(R.id.tvServerName);

            recordLayout = itemView.findViewById(R.id.llRecord);
            successIcon = itemView.findViewById(R.id.ivSuccess);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }
    }
}
