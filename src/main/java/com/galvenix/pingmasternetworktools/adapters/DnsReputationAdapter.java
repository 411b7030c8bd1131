/*
 * Shows how a domain fares against a list of DNS servers, one DnsReputationInfo per row, with the
 * type choosing among a server row, a header and a failure message. Server rows load an icon for
 * the server's domain through the picasso classes, falling back to the DNS lookup drawable when
 * the domain is empty, and mark each server with a check or a blocked icon depending on
 * isResolved. Header and failure text use the static entered host from DnsReputationInfo, so all
 * such rows name the same host.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.DnsReputationInfo;
import com.galvenix.pingmasternetworktools.models.DnsReputationServer;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class DnsReputationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<DnsReputationInfo> items;

    /**
     * Both strings are read once from resources; the failure text is a format string that takes
     * the entered host.
     */
    private final String checkReputationText, unknownHostCheckText;

    protected DnsReputationAdapter(Context context, ArrayList<DnsReputationInfo> items) {

        this.items = items;

        checkReputationText = context.getString(R.string.check_reputation);
        unknownHostCheckText = context.getString(R.string.unknown_host_check_reputation);
    }

    public DnsReputationInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * items is left as it is; only notifyItemRangeRemoved receives the two positions.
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

        DnsReputationViewHolder viewHolder = (DnsReputationViewHolder) holder;
        DnsReputationInfo info = items.get(position);

        // Holders are reused, so all optional views start hidden; a row type that no case handles,
        // such as 2, renders with nothing visible.
        viewHolder.serverName.setVisibility(View.GONE);
        viewHolder.checkDomain.setVisibility(View.GONE);
        viewHolder.headerLayout.setVisibility(View.GONE);

        viewHolder.recordLayout.setVisibility(View.GONE);
        viewHolder.successIcon.setVisibility(View.GONE);
        viewHolder.icon.setVisibility(View.GONE);

        switch (info.getType()) {

            case 0: // server result
                viewHolder.recordLayout.setVisibility(View.VISIBLE);
                viewHolder.serverName.setVisibility(View.VISIBLE);
                viewHolder.successIcon.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                //Populate the child view here
                DnsReputationServer server = info.getDnsReputationServer();
                if (server != null) {

                    viewHolder.serverName.setText(String.valueOf(server.getServerName()));
                    if (!TextUtils.isEmpty(server.getDnsDomainName())) {

                        // The domain is appended without encoding as the domain query parameter,
                        // so a server domain "dns.google" ends the address with
                        // "?domain=dns.google".
                        // The system property pm.favicon.url replaces the service address.
                        String iconUrl = System.getProperty("pm.favicon.url", "http://s2.googleusercontent.com/s2/favicons?domain=") + server.getDnsDomainName();

                        com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();
                        com.squareup.picasso.RequestCreator rb = picasso.load(iconUrl);
                        rb.error(R.drawable.ic_menu_dns_lookup);
                        rb.resize(50, 50);
                        rb.centerCrop();

                        rb.into(viewHolder.icon);
                    } else {
                        //Default icon
                        viewHolder.icon.setImageResource(R.drawable.ic_menu_dns_lookup);
                    }
                }

                // A resolved domain gets the green check; otherwise the blocked drawable is shown.
                viewHolder.successIcon.setImageResource(info.isResolved() ? R.drawable.ic_check_green : R.drawable.ic_blocked_dns_repu);
                viewHolder.serverName.setVisibility(View.VISIBLE);
                break;

            case 1: // header
                viewHolder.headerLayout.setVisibility(View.VISIBLE);
                viewHolder.checkDomain.setVisibility(View.VISIBLE);
                // The host is wrapped in bold tags and placed after the check_reputation text with
                // a space between them, e.g. the label followed by a bold "example.com".
                String domainName = "<b>" + DnsReputationInfo.getEnteredIpOrHost() + "</b>";
                viewHolder.checkDomain.setText(Html.fromHtml(String.format("%s %s", checkReputationText, domainName)));

                break;

            case 3: // failure
                viewHolder.headerLayout.setVisibility(View.VISIBLE);
                // The failure row reuses the header layout and its text view, with the
                // unknown-host format filled in with the entered host.
                viewHolder.checkDomain.setText(Html.fromHtml(String.format(unknownHostCheckText, DnsReputationInfo.getEnteredIpOrHost())));
                viewHolder.checkDomain.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dns_reputation, parent, false);
        return new DnsReputationViewHolder(itemView);
    }

    /**
     * Row clicks end here through the holder. The body throws NullPointerException, so a subclass
     * has to supply the handling.
     */
    public void onItemClick(int position, View view) {
        // Meant to be overridden by subclasses
        throw null;
    }


    public class DnsReputationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView serverName, checkDomain;
        final ImageView icon, successIcon;
        final LinearLayout headerLayout, recordLayout;

        DnsReputationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            serverName = itemView.findViewById(R.id.tvServerName);
            icon = itemView.findViewById(R.id.ivIcon);
            checkDomain = itemView.findViewById(R.id.tvCheckDomain);

            headerLayout = itemView.findViewById(R.id.llHeader);
            recordLayout = itemView.findViewById(R.id.llRecord);
            successIcon = itemView.findViewById(R.id.ivSuccess);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }
    }
}
