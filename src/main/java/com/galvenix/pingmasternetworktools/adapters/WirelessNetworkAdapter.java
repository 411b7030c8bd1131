/*
 * Backs a RecyclerView list of scanned wireless networks, newest scan first, with a
 * case-insensitive text filter on the SSID. setNetworks stores the full set in networks and also
 * loads it into sortedNetworks. Only sortedNetworks drives what is shown: getItemCount, getNetwork
 * and binding all read it. The filter rebuilds sortedNetworks from networks, so networks must hold
 * the complete set before filtering. removeNetwork changes only the displayed list, so the removed
 * entry stays in networks and the next filter brings it back. Taps and long presses on a row call
 * onItemClick and onItemLongClick with the row's position.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galvenix.pingmasternetworktools.models.WirelessNetworkInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class WirelessNetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Unfiltered master copy of the networks. Only setNetworks writes it, and the filter reads it
     * to rebuild the displayed list.
     */
    private final ArrayList<WirelessNetworkInfo> networks = new ArrayList<>();
    private final SortedList<WirelessNetworkInfo> sortedNetworks = new SortedList<>(WirelessNetworkInfo.class, new SortedListAdapterCallback<WirelessNetworkInfo>(this) {

        @Override
        public int compare(WirelessNetworkInfo a, WirelessNetworkInfo b) {
            // The arguments are swapped so a larger lastScan sorts first: lastScan 2000 comes
            // before 1000, giving newest first. Long.compare avoids the overflow a subtraction of
            // two longs could hit.
            return Long.compare(b.getLastScan(), a.getLastScan());
        }

        @Override
        public boolean areContentsTheSame(WirelessNetworkInfo oldItem, WirelessNetworkInfo newItem) {
            return false;
        }

        @Override
        public boolean areItemsTheSame(WirelessNetworkInfo item1, WirelessNetworkInfo item2) {
            return false;
        }
    });
    private final WirelessNetworkFilter filter;

    protected WirelessNetworkAdapter() {
        filter = new WirelessNetworkFilter();
    }

    /**
     * A null argument leaves both lists empty. Otherwise the argument's elements are added to
     * networks, so later additions to or removals from the caller's list are not seen here.
     */
    public void setNetworks(ArrayList<WirelessNetworkInfo> networks) {
        this.networks.clear();
        sortedNetworks.beginBatchedUpdates();
        sortedNetworks.clear();
        if (networks != null) {
            this.networks.addAll(networks);
            for (WirelessNetworkInfo network : networks) {
                sortedNetworks.add(network);
            }
        }
        sortedNetworks.endBatchedUpdates();
    }

    public WirelessNetworkInfo getNetwork(int position) {
        return sortedNetworks.get(position);
    }

    public void removeNetwork(int position) {
        sortedNetworks.removeItemAt(position);
    }

    @Override
    public int getItemCount() {
        return sortedNetworks.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WirelessNetworkViewHolder viewHolder = (WirelessNetworkViewHolder) holder;
        WirelessNetworkInfo network = sortedNetworks.get(position);
        viewHolder.tvNetworkName.setText(network.getSsid());
        viewHolder.tvNetworkIp.setText(network.getNetworkAddressCidr());
        viewHolder.tvLastScan.setText(AndroidUtils.formatTimeAgo(network.getLastScan()));
        viewHolder.ivNetwork.setImageResource(network.isHotspot() ? R.drawable.ic_wifi_tethering : R.drawable.ic_wifi_medium);
        String noOfDevice;
        // One number is shown when the online count is at least the total, else online/total. For
        // example, 3 online of 5 gives "3/5", while 5 of 5 or 6 of 5 shows the online count alone.
        if (network.getNoOfOnlineDevices() >= network.getNoOfDevices()) {
            noOfDevice = String.valueOf(network.getNoOfOnlineDevices());
        } else {
            noOfDevice = String.format("%s/%s", network.getNoOfOnlineDevices(),
                    network.getNoOfDevices());
        }
        viewHolder.tvNoOfDevice.setText(noOfDevice);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wireless_networks, parent, false);
        return new WirelessNetworkViewHolder(itemView);
    }

    // Always overridden by the screen that uses this adapter
    public void onItemClick(int adapterPosition, View view) {
        throw null;
    }

    public void onItemLongClick(int adapterPosition, View view) {
    }

    public class WirelessNetworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView tvNetworkName;
        final TextView tvNetworkIp;
        final TextView tvLastScan;
        final ImageView ivNetwork;
        final TextView tvNoOfDevice;

        WirelessNetworkViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            tvNetworkName = view.findViewById(R.id.tvNetworkName);
            tvNetworkIp = view.findViewById(R.id.tvNetworkIp);
            tvLastScan = view.findViewById(R.id.tvLastScan);
            ivNetwork = view.findViewById(R.id.ivNetwork);
            tvNoOfDevice = view.findViewById(R.id.tvNoOfDevice);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true whatever onItemLongClick does, so the long press counts as handled even
            // with the empty default.
            onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }

    private class WirelessNetworkFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<WirelessNetworkInfo> filtered = new ArrayList<>();
            FilterResults filteredResults = new FilterResults();

            // The empty check runs before trimming. A query of only spaces therefore trims to an
            // empty keyword, which every SSID contains, so all networks match.
            if (charSequence.length() == 0) {
                filtered.addAll(networks);
            } else {
                // Both the keyword and the SSID are lowercased, so the match ignores case. For
                // example, the query "Home " becomes "home", which matches the SSID "MyHome_5G".
                String filterKeyword = charSequence.toString().toLowerCase().trim();

                for (WirelessNetworkInfo network : networks) {
                    if (network.getSsid().toLowerCase().contains(filterKeyword)) {
                        filtered.add(network);
                    }
                }
            }

            // values holds the matching networks, which publishResults loads into the displayed
            // list, and count is their number.
            filteredResults.values = filtered;
            filteredResults.count = filtered.size();

            return filteredResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The displayed list is rebuilt here, on the main thread, from the matches found in
            // performFiltering, then notifyDataSetChanged() is called.
            sortedNetworks.beginBatchedUpdates();
            sortedNetworks.clear();
            sortedNetworks.addAll((ArrayList<WirelessNetworkInfo>) filterResults.values);
            sortedNetworks.endBatchedUpdates();
            notifyDataSetChanged();
        }
    }
}
