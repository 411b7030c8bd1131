/*
 * Lists favorite hosts by name, with delete and edit buttons on every row. The adapter owns its
 * list: replaceHosts copies the given entries in and refreshes every row. All taps, on the row or
 * on either button, reach onHostClick with the tapped view so the handler can tell which control
 * was used.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.FavoriteHost;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteHostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This list belongs to the adapter and changes only through replaceHosts, so a list passed in
     * can be modified later without affecting the rows.
     */
    private final List<FavoriteHost> hosts = new ArrayList<>();

    public void replaceHosts(List<FavoriteHost> favoriteHosts) {
        hosts.clear();
        hosts.addAll(favoriteHosts);
        notifyDataSetChanged();
        // This runs after notifyDataSetChanged and receives the last index, which is -1 when
        // favoriteHosts is empty.
        notifyItemInserted(hosts.size() - 1);
    }

    public FavoriteHost getHost(int position) {
        return hosts.get(position);
    }

    public void onHostClick(int index, View view) {
        throw null;
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteHostViewHolder hostViewHolder = (FavoriteHostViewHolder) holder;
        FavoriteHost host = hosts.get(position);
        hostViewHolder.host.setText(String.valueOf(host.getName()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_host, parent, false);
        return new FavoriteHostViewHolder(itemView);
    }

    public class FavoriteHostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageButton deleteHostButton;
        final ImageButton editHostButton;
        final TextView host;

        FavoriteHostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            deleteHostButton = itemView.findViewById(R.id.btnDeleteHost);
            editHostButton = itemView.findViewById(R.id.btnEditHost);
            host = itemView.findViewById(R.id.tvHost);
            // Both buttons share the row's listener, so checking which view was tapped is the only
            // way to tell delete, edit and a plain row tap apart.
            deleteHostButton.setOnClickListener(this);
            editHostButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onHostClick(getAdapterPosition(), view);
        }
    }
}
