/*
 * Lists network interfaces with their address range, holding them in an s built with a t whose
 * compare orders entries by interface name in reverse string order. setInterfaces replaces the
 * whole contents in one pass, and onBindViewHolder reads entries back by position through get. Clicks go to
 * onItemClick with the row position.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galvenix.pingmasternetworktools.models.InterfaceInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class SubnetScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled only through setInterfaces; the positions used by getInterface and onBindViewHolder refer to this
     * collection.
     */
    private final SortedList<InterfaceInfo> interfaces;

    private final String unspecifiedText;

    protected SubnetScanAdapter(Context context) {

        // Read once so that binding does not look up the resource for every row.
        unspecifiedText = context.getString(R.string.unspecified);
        interfaces = new SortedList<>(InterfaceInfo.class, new SortedListAdapterCallback<InterfaceInfo>(this) {

            @Override
            public int compare(InterfaceInfo item1, InterfaceInfo item2) {
                // Reversed, because item2 is compared to item1: compare("wlan0", "eth0") returns
                // "eth0".compareTo("wlan0"), a negative number, which ranks wlan0 ahead of eth0.
                // Interface names must be non-null, since compareTo is called on them.
                return item2.getInterfaceName().compareTo(item1.getInterfaceName());
            }

            @Override
            public boolean areContentsTheSame(InterfaceInfo oldItem, InterfaceInfo newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(InterfaceInfo item1, InterfaceInfo item2) {
                return false;
            }
        });
    }

    /**
     * Calls beginBatchedUpdates and clear, adds each entry with add, then calls endBatchedUpdates. A null
     * list skips the loop, so only the three batch calls take place.
     */
    public void setInterfaces(ArrayList<InterfaceInfo> interfaceInfoArrayList) {
        interfaces.beginBatchedUpdates();
        interfaces.clear();

        if (interfaceInfoArrayList != null) {
            for (InterfaceInfo interfaceInfo : interfaceInfoArrayList) {
                interfaces.add(interfaceInfo);
            }
        }
        interfaces.endBatchedUpdates();
    }

    public InterfaceInfo getInterface(int position) {
        return interfaces.get(position);
    }

    @Override
    public int getItemCount() {
        return interfaces.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubnetScanViewHolder viewHolder = (SubnetScanViewHolder) holder;
        InterfaceInfo interfaceInfo = interfaces.get(position);

        viewHolder.networkName.setText(interfaceInfo.getInterfaceName());

        // TextUtils.isEmpty treats null and "" alike, so a missing bound at either end shows the
        // unspecified text instead of half a range.
        if (TextUtils.isEmpty(interfaceInfo.getMinIpAddress()) || TextUtils.isEmpty(interfaceInfo.getMaxIpAddress())) {

            viewHolder.networkIp.setText(unspecifiedText);
        } else {

            viewHolder.networkIp.setText(String.format("%s - %s", interfaceInfo.getMinIpAddress(), interfaceInfo.getMaxIpAddress()));
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_subnet_scan_ip_range, parent, false);
        return new SubnetScanViewHolder(itemView);
    }

    public void onItemClick(int position, View view) {
        // Meant to be overridden by subclasses
        throw null;
    }

    public class SubnetScanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView networkName;
        final TextView networkIp;
        final ImageView networkIcon;

        SubnetScanViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            networkName = itemView.findViewById(R.id.tvNetworkName);
            networkIp = itemView.findViewById(R.id.tvNetworkIp);
            networkIcon = itemView.findViewById(R.id.ivNetwork);
            // Hidden once when the holder is created; nothing in this adapter shows it again.
            networkIcon.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }
    }
}
