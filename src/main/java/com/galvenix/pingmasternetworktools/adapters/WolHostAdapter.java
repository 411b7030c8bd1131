/*
 * Shows Wake-on-LAN hosts as rows with a name, a MAC address, a device-type icon and a wake
 * control. setHosts replaces the list contents, removeHost drops one entry and refreshes, and
 * getHost returns the entry at a position for the click handlers. Taps on the row or on the wake
 * control go to onHostClick with the tapped view. Long presses go to onHostLongClick, which does
 * nothing here.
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

import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class WolHostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<WOLHost> hosts = new ArrayList<>();

    protected WolHostAdapter() {}

    /**
     * Entries are copied into the adapter's own list, but no change notification is sent, so the
     * caller must notify the adapter before the rows show the new hosts.
     */
    public void setHosts(ArrayList<WOLHost> newHosts) {
        hosts.clear();
        hosts.addAll(newHosts);
    }

    public void onHostClick(int index, View view) {
        throw null;
    }


    public void onHostLongClick(int index, View view) {
    }

    public WOLHost getHost(int position) {
        return hosts.get(position);
    }

    /**
     * remove(int) shifts every later entry down by one, and an index outside 0..size-1 throws
     * IndexOutOfBoundsException. notifyDataSetChanged then rebinds all rows, since every position
     * after index has moved.
     */
    public void removeHost(int index) {
        hosts.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WolHostViewHolder hostViewHolder = (WolHostViewHolder) holder;

        WOLHost host = hosts.get(position);

        // The name view is hidden only when both names are empty, and its visibility is set on
        // every bind because holders are recycled.
        if (TextUtils.isEmpty(host.getDeviceName()) && TextUtils.isEmpty(host.getHostname())) {
            hostViewHolder.nameView.setVisibility(View.GONE);
        } else {
            hostViewHolder.nameView.setVisibility(View.VISIBLE);
        }

        // The device name wins over the hostname: deviceName "" with hostname "nas.local" shows
        // "nas.local", while deviceName "Desk PC" shows "Desk PC" whatever the hostname is.
        hostViewHolder.nameView.setText(TextUtils.isEmpty(host.getDeviceName()) ?
                host.getHostname() : host.getDeviceName());

        // HostUtils maps the device type to a drawable resource id for the icon.
        hostViewHolder.typeIconView.setImageResource(HostUtils.getDeviceIconRes(host.getDeviceType()));
        hostViewHolder.macView.setText(host.getMacAddress());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wol_item, parent, false);
        return new WolHostViewHolder(itemView);
    }

    public class WolHostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView nameView;
        final TextView macView;
        final ImageView typeIconView;
        final TextView wakeView;

        WolHostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.tvTitle);
            macView = itemView.findViewById(R.id.tvDescription);
            typeIconView = itemView.findViewById(R.id.ivDeviceType);
            LinearLayout linearLayout = itemView.findViewById(R.id.llLan);
            wakeView = itemView.findViewById(R.id.tvWakeOnLan);
            // The wake control shares the row's listener, so onHostClick has to check the view to
            // tell a wake request from a plain row tap.
            wakeView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            onHostClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            onHostLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so the row's click listener does not fire
            // for it as well.
            return true;
        }
    }
}
