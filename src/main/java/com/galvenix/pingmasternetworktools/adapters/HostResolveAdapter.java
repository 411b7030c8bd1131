/*
 * Shows CommonItem rows and, for each item with more options and a pending resolution address,
 * looks that address up on a worker thread and puts the resulting host name into the description.
 * Binding starts the lookup and shows a progress bar. The worker writes the result into the item,
 * clears the address and posts a message whose handler refreshes the whole list, so the next bind
 * shows the more button instead of the spinner. Taps on the row or the button go to
 * onResolveClick.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pro.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class HostResolveAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<CommonItem> items;

    /**
     * Built with the Handler(Callback) constructor, so messages are handled on the looper of the
     * thread that created the adapter, and that thread must have a looper.
     */
    private final Handler messageHandler = new Handler(this::onHandlerMessage);

    protected HostResolveAdapter(ArrayList<CommonItem> items) {
        this.items = items;
    }

    private boolean onHandlerMessage(Message msg) {
        // Rebinds every row, because the message does not say which position changed.
        HostResolveAdapter.this.notifyDataSetChanged();
        return true;
    }

    private void resolveHostName(CommonItem item) {
        item.setResolving(true);

        try {
            InetAddress ipAddr = DnsLookup.resolveAddress(item.getResolutionAddress());
            // getHostName tries a reverse lookup and returns the address text itself when none is
            // found, so the description can end up showing the same address.
            item.setDescription(ipAddr.getHostName());
        } catch (UnknownHostException e) {
            item.setDescription("Unknown");
        } finally {
            // Clearing the address is what stops the next bind from starting another lookup. Being
            // in finally, the clear and the refresh happen whether the lookup succeeded or failed.
            item.setResolutionAddress(null);
            item.setResolving(false);
            this.messageHandler.sendEmptyMessage(0);
        }
    }

    public CommonItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HostResolveViewHolder vh = (HostResolveViewHolder)holder;
        CommonItem item = this.items.get(position);
        vh.titleView.setText(item.getTitle());
        vh.descriptionView.setText(item.getDescription());
        // Both indicators are reset first, because holders are recycled and may still show another
        // row's state.
        vh.progressBar.setVisibility(View.GONE);
        vh.moreButton.setVisibility(View.GONE);

        if (item.isMoreOptions()) {
            // An empty address means there is no lookup to run, so only the button is shown.
            if (TextUtils.isEmpty(item.getResolutionAddress())) {
                vh.moreButton.setVisibility(View.VISIBLE);
                return;
            }

            vh.progressBar.setVisibility(View.VISIBLE);

            // If a lookup is already running, the row keeps its spinner and no second thread is
            // started.
            if (item.isResolving())
                return;

            item.setResolving(true);
            new Thread(() -> resolveHostName(item)).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dialog_list_with_loading, parent, false);
        return new HostResolveViewHolder(view);
    }

    public void onResolveClick(int position, View v) {
        throw null;
    }

    public class HostResolveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final ProgressBar progressBar;
        final TextView descriptionView;
        final ImageButton moreButton;

        HostResolveViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tvTitle);
            progressBar = itemView.findViewById(R.id.pBar);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            moreButton = itemView.findViewById(R.id.btnMore);
            moreButton.setOnClickListener(this);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            onResolveClick(getAdapterPosition(), view);
        }
    }
}
