/*
 * Shows the result of an IP/host conversion as title-and-value rows: an IPv4 address, IPv6
 * address, hostname or CNAME, or a single message when the host is unknown. The localized labels
 * are read once in the constructor. Rows use the shared details layout with a more button, and
 * both the row and the button report to onItemMoreClick with the tapped view. The item list is the
 * caller's own object, so clear() empties it for the caller as well.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.IPHostConvert;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class IpHostConvertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This list is shared with the caller; entries are read in place and never copied.
     */
    private final ArrayList<IPHostConvert> convertItems;
    private final String unknownHostText;
    private final String ipv4Label;
    private final String ipv6Label;
    private final String hostnameLabel;
    private final String cnameLabel;

    protected IpHostConvertAdapter(Context context, ArrayList<IPHostConvert> convertItems) {
        this.convertItems = convertItems;
        // This string is used as a format string with one argument, the entered IP or host, and is
        // rendered as HTML in the unknown-host row.
        unknownHostText = context.getString(R.string.unknown_host_ip_host_convert);
        ipv4Label = context.getString(R.string.ipv4_address);
        ipv6Label = context.getString(R.string.ipv6_address);
        hostnameLabel = context.getString(R.string.hostname);
        cnameLabel = context.getString(R.string.cname_record);
    }

    public void onItemMoreClick(int index, View view) {
        throw null;
    }

    public IPHostConvert getItem(int position) {
        return convertItems.get(position);
    }

    public void clear() {
        convertItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return convertItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IpHostConvertViewHolder hostConvertViewHolder = (IpHostConvertViewHolder) holder;
        IPHostConvert convert = convertItems.get(position);

        // The title and more button are made visible again before the switch because type 5 hides
        // both, and a recycled holder would otherwise keep them hidden for an ordinary result.
        hostConvertViewHolder.title.setVisibility(View.VISIBLE);
        hostConvertViewHolder.more.setVisibility(View.VISIBLE);

        // Type codes map to labels as follows: 3 is IPv4, 4 is IPv6, 1 is hostname, 2 is CNAME and
        // 5 is unknown host. Any other code leaves the title and description as the previous
        // binding set them.
        switch (convert.getType()) {
            case 3:
                hostConvertViewHolder.title.setText(ipv4Label);
                hostConvertViewHolder.description.setText(convert.getIpOrHost());
                break;
            case 4:
                hostConvertViewHolder.title.setText(ipv6Label);
                hostConvertViewHolder.description.setText(convert.getIpOrHost());
                break;
            case 1:
                hostConvertViewHolder.title.setText(hostnameLabel);
                hostConvertViewHolder.description.setText(convert.getIpOrHost());
                break;
            case 2:
                hostConvertViewHolder.title.setText(cnameLabel);
                hostConvertViewHolder.description.setText(convert.getIpOrHost());
                break;
            case 5:
                hostConvertViewHolder.title.setVisibility(View.GONE);
                hostConvertViewHolder.more.setVisibility(View.GONE);
                // The entered value comes from the static getEnteredIpOrHost rather than from this
                // item, so every type-5 row shows the same text. Html.fromHtml turns markup in the
                // resource into styled text.
                hostConvertViewHolder.description.setText(Html.fromHtml(String.format(unknownHostText, IPHostConvert.getEnteredIpOrHost())));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_common_details, parent, false);
        return new IpHostConvertViewHolder(itemView);
    }

    /**
     * The holder looks up the row views once and sets its listener on both the row and the more
     * button.
     */
    public class IpHostConvertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ImageButton more;
        final TextView description;

        IpHostConvertViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tvTitle);
            more = itemView.findViewById(R.id.btnMore);
            description = itemView.findViewById(R.id.tvDescription);
            more.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemMoreClick(getAdapterPosition(), view);
        }
    }
}
