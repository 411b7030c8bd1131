/*
 * Lists recently used telnet hosts with the host name, the port and a connect label whose color
 * shows whether that host is connecting. setHosts copies the given list into the adapter's own
 * list and then calls notifyDataSetChanged. Taps on a row and taps on its connect label both go to onItemClick, and
 * long presses on a row go to onItemLongClick.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.TelnetHost;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

public class RecentHostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and changed only by setHosts, so later edits to a list the caller
     * passed in are not seen.
     */
    private final ArrayList<TelnetHost> hosts;
    private final int connectedColor;
    private final int disconnectedColor;

    private final String portFormat;

    protected RecentHostsAdapter(Context context) {

        hosts = new ArrayList<>();

        // Both colors are resolved from the theme once, at construction, and are not read again
        // while binding.
        connectedColor = ThemeAttributes.getInstance().getDetailSecondaryTextColor(context);
        disconnectedColor = ThemeAttributes.getInstance().getAccentColor(context);
        portFormat = context.getString(R.string.port_formatted);
    }

    /**
     * Copies the entries rather than keeping the argument; a null list makes addAll throw
     * NullPointerException.
     */
    public void setHosts(ArrayList<TelnetHost> hosts) {

        this.hosts.clear();
        this.hosts.addAll(hosts);

        notifyDataSetChanged();
    }

    public TelnetHost getHost(int position) {

        return hosts.get(position);
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RecentHostViewHolder viewHolder = (RecentHostViewHolder) holder;
        TelnetHost host = hosts.get(position);

        viewHolder.hostName.setText(host.getTelnetHostOrIPAddress());

        int port = host.getTelnetPortAsInt();
        // The port goes through the port_formatted resource; for example, port 23 fills that
        // format with 23.
        viewHolder.userName.setText(String.format(portFormat, port));

        // A connecting host gets the secondary text color, and any other host gets the accent
        // color.
        int color = host.isConnecting() ? connectedColor : disconnectedColor;
        viewHolder.connectButton.setTextColor(color);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recent_host_item_common, parent, false);
        return new RecentHostViewHolder(itemView);
    }

    /**
     * Both click paths land here. The body throws NullPointerException, so a subclass must replace
     * it.
     */
    public void onItemClick(int position, View view) {
        // Meant to be overridden by subclasses
        throw null;
    }

    /**
     * Reached only from a long press on the row. Like onItemClick, it throws NullPointerException
     * unless a subclass replaces it.
     */
    public void onItemLongClick(int position, View view) {
        // Meant to be overridden by subclasses
        throw null;
    }


    public class RecentHostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView hostName, userName, connectButton;

        RecentHostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            hostName = itemView.findViewById(R.id.tvHostName);
            userName = itemView.findViewById(R.id.tvUserName);
            connectButton = itemView.findViewById(R.id.tvConnect);
            // The connect label shares this listener with the row, so onItemClick receives the
            // label itself as the view when it is tapped, which lets a subclass tell the two
            // apart.
            connectButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            onItemLongClick(getAdapterPosition(), view);
            // Returning true marks the long press as handled, so no ordinary click follows it.
            return true;
        }
    }
}
