/*
 * Lists Wi-Fi channels, each with a star rating, and draws a divider under the last row only. Rows
 * are display-only, since the holder sets no click listeners. The channel list is the object
 * passed to the constructor, and setChannels refills it in place and then refreshes every row.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class WifiChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<WifiChannel> channels;

    public WifiChannelAdapter(ArrayList<WifiChannel> channels) {
        this.channels = channels;
    }

    /**
     * The list is cleared before copying, so the argument must not be the same list the
     * constructor received: clearing would empty it and nothing would be added back.
     */
    public void setChannels(ArrayList<WifiChannel> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WifiChannelViewHolder channelHolder = (WifiChannelViewHolder) holder;
        channelHolder.channel.setText(String.valueOf(channels.get(position).getChannel()));
        channelHolder.ratingBar.setRating(channels.get(position).getRating());
        // Only the final position shows the bottom divider; with 11 channels, position 10 shows it
        // and positions 0 to 9 hide it. The explicit GONE branch is needed because holders are
        // recycled.
        if (position == channels.size() - 1) {
            channelHolder.bottom.setVisibility(View.VISIBLE);
        } else {
            channelHolder.bottom.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wifi_channel_rating, parent, false);
        return new WifiChannelViewHolder(itemView);
    }

    /**
     * The holder is static because it uses nothing from the adapter instance.
     */
    public static class WifiChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView channel;
        final RatingBar ratingBar;
        final View bottom;

        WifiChannelViewHolder(View itemView) {
            super(itemView);
            channel = itemView.findViewById(R.id.tvChannel);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            bottom = itemView.findViewById(R.id.bottomDivider);
        }
    }
}
