/*
 * Shows saved SSH hosts, one row each with the host name or address, an optional user name and a
 * connect label. The adapter keeps its own list, which replaceHosts refills as a whole, and reads
 * its two label colors from the theme once at construction. Taps and long presses on a row, and
 * taps on the connect label, go through the view holder to onHostClick and onHostLongClick with
 * the row position and the tapped view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.SSHHost;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

public class SshHostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter and changed only by replaceHosts, so getHost positions match the rows
     * shown after the last refresh.
     */
    private final ArrayList<SSHHost> hosts;
    private final int connectingColor;
    private final int idleColor;

    protected SshHostAdapter(Context context) {
        this.hosts = new ArrayList<>();
        // Read once and kept in final fields, so a theme change after construction does not reach
        // an existing adapter.
        connectingColor = ThemeAttributes.getInstance().getDetailSecondaryTextColor(context);
        idleColor = ThemeAttributes.getInstance().getAccentColor(context);
    }

    public void replaceHosts(ArrayList<SSHHost> hosts) {
        // Clearing and then copying means the caller's list is not kept; later edits to it do not
        // reach the adapter. Every row is rebound because no finer change is reported.
        this.hosts.clear();
        this.hosts.addAll(hosts);
        notifyDataSetChanged();
    }

    public SSHHost getHost(int position) {
        return hosts.get(position);
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SshHostViewHolder vh = (SshHostViewHolder)holder;
        SSHHost host = this.hosts.get(position);
        vh.hostNameView.setText(host.getSshHostOrIPAddress());

        // The connect label is hidden only when both password and user name are empty; either one
        // alone is enough to show it.
        vh.connectButton.setVisibility((TextUtils.isEmpty(host.getSshPassword()) && TextUtils.isEmpty(host.getSshUsername())) ? View.GONE : View.VISIBLE);
        // A host flagged as connecting gets the secondary text color, and any other host gets the
        // accent color.
        vh.connectButton.setTextColor(host.isConnecting() ? connectingColor : idleColor);

        if (TextUtils.isEmpty(host.getSshUsername())) {
            vh.userNameView.setVisibility(View.GONE);
        } else {
            vh.userNameView.setVisibility(View.VISIBLE);
            vh.userNameView.setText(host.getSshUsername());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_host_item_common, parent, false);
        return new SshHostViewHolder(view);
    }

    public void onHostClick(int position, View v) {
        throw null;
    }

    public void onHostLongClick(int position, View v) {
        throw null;
    }

    public class SshHostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView hostNameView;
        final TextView userNameView;
        final TextView connectButton;

        SshHostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            hostNameView = itemView.findViewById(R.id.tvHostName);
            userNameView = itemView.findViewById(R.id.tvUserName);
            connectButton = itemView.findViewById(R.id.tvConnect);

            // One listener serves both the row and the label; the view passed on is how a handler
            // tells them apart.
            connectButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onHostClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            onHostLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
