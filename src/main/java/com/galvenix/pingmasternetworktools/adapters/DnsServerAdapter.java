/*
 * Lists DNS servers, each row showing a name, its two IPv4 addresses and its two IPv6 addresses.
 * setServers replaces the adapter's own list, which getServers, getServer and binding all read.
 * Taps go to onItemClick and long presses to onItemLongClick, both with the adapter position.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class DnsServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Loaded once and shown in place of any empty or null address.
     */
    private final String notSpecifiedText;
    private final ArrayList<DnsServer> servers = new ArrayList<>();

    public DnsServerAdapter(Context context) {
        notSpecifiedText = context.getString(R.string.not_specified);
    }

    public void setServers(ArrayList<DnsServer> servers) {
        // The passed list is copied in after clearing, so later changes to it do not reach the
        // adapter until setServers is called again.
        this.servers.clear();
        this.servers.addAll(servers);
        notifyDataSetChanged();
    }

    public ArrayList<DnsServer> getServers() {
        // Returns the adapter's own list rather than a copy, so callers that change it change what
        // the next bind shows.
        return servers;
    }

    public DnsServer getServer(int position) {
        return servers.get(position);
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DnsServerViewHolder dnsServerViewHolder = (DnsServerViewHolder)holder;
        DnsServer dnsServer = servers.get(position);

        dnsServerViewHolder.serverNameText.setText(dnsServer.getServerName());

        // Each of the four addresses falls back on its own. A server with only a primary IPv4
        // shows that address above the not-specified text in the IPv4 view, and the not-specified
        // text twice in the IPv6 view.
        String dns1IPv4 =  TextUtils.isEmpty(dnsServer.getDns1IPv4()) ? notSpecifiedText
                : dnsServer.getDns1IPv4();
        String dns2IPv4 =  TextUtils.isEmpty(dnsServer.getDns2IPv4()) ? notSpecifiedText
                : dnsServer.getDns2IPv4();
        String dns1IPv6 =  TextUtils.isEmpty(dnsServer.getDns1IPv6()) ? notSpecifiedText
                : dnsServer.getDns1IPv6();
        String dns2IPv6 =  TextUtils.isEmpty(dnsServer.getDns2IPv6()) ? notSpecifiedText
                : dnsServer.getDns2IPv6();

        // Primary and secondary addresses go on separate lines of one view per address family.
        dnsServerViewHolder.dnsIpv4Text.setText(dns1IPv4 + "\n" + dns2IPv4);

        dnsServerViewHolder.dnsIpv6Text.setText(dns1IPv6 + "\n" + dns2IPv6);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dns_changer_custom_server, parent, false);
        return new DnsServerViewHolder(v);
    }

    // Subclasses provide the click handling
    public void onItemClick(int position) {
        throw null;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onItemLongClick(int position) {}

    public class DnsServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView serverNameText;
        final TextView dnsIpv4Text;
        final TextView dnsIpv6Text;

        DnsServerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            serverNameText = itemView.findViewById(R.id.tvServerName);
            dnsIpv4Text = itemView.findViewById(R.id.tvDnsIPv4);
            dnsIpv6Text = itemView.findViewById(R.id.tvDnsIPv6);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so a plain click is not also delivered for
            // it.
            return true;
        }
    }
}
