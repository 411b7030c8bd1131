/*
 * Renders the rows of a DNS lookup result list, where each DnsInfo carries a type that picks one
 * of four presentations inside the same inflated view: a record, a header summarising the lookup
 * settings, a statistics line or a failure message. Format strings are read from resources once in
 * the constructor. The header text is built from AppSettings by buildSummary, both at construction
 * and again on every moveItem call. The entered host and the counters come from static getters on
 * DnsInfo, so all rows of one adapter share them.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.DnsInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;

import org.xbill.DNS.Type;

public class DnsLookupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The caller's list itself is kept, not a copy, so later additions or removals by the caller
     * are what getItemCount and onBindViewHolder read.
     */
    private final ArrayList<DnsInfo> dnsInfos;
    /**
     * HTML text shared by every header row; only buildSummary assigns it.
     */
    private String summary;

    private final String lookupFormat;
    private final String lookupStatFormat;
    private final String dnsInfoTitle;
    private final String unknownHostFormat;
    private final String invalidServerFormat;

    protected DnsLookupAdapter(Context context, ArrayList<DnsInfo> infoArrayList) {

        this.context = context;
        this.dnsInfos = infoArrayList;

        lookupFormat = context.getString(R.string.dns_look_up_formatted);
        lookupStatFormat = context.getString(R.string.lookup_stat);

        // Any theme value other than "theme_dark", in any letter case and including null, selects
        // the light statistics format.
        String appTheme = AppSettings.getInstance(context).getAppTheme();
        if ("theme_dark".equalsIgnoreCase(appTheme)) {
            dnsInfoTitle = context.getString(R.string.dns_info);
        } else {
            dnsInfoTitle = context.getString(R.string.dns_info_light);
        }

        unknownHostFormat = context.getString(R.string.unknown_host_lookup);
        invalidServerFormat = context.getString(R.string.dns_server_invalid);

        buildSummary();
    }

    /**
     * Reads the stored DNS server and query record type and joins them into two lines with bold
     * values. A query type of 0 shows the automatic label, and any other code is named by
     * Type.string; an empty or null server shows the default label. For example, an empty server
     * with type 0 gives the dns_server label, a space, the bold default label, a line break, then
     * the query_type label and the bold automatic label.
     */
    private void buildSummary() {

        String enteredDnsServer = AppSettings.getInstance(context).getDnsLookupServer();
        String queryType = AppSettings.getInstance(context).getDnsLookupQueryRecordType() == 0 ? "<b>" + context.getString(R.string.automatic) + "</b>" : "<b>" + Type.string(AppSettings.getInstance(context).getDnsLookupQueryRecordType()) + "</b>";

        String formattedDnsServer = TextUtils.isEmpty(enteredDnsServer) ? "<b>" + context.getString(R.string.text_default) + "</b>" : "<b>" + enteredDnsServer + "</b>";

        String formattedDnsServerStr = String.format("%s %s", context.getString(R.string.dns_server), formattedDnsServer);
        String formattedQueryTypeStr = String.format("%s %s", context.getString(R.string.query_type), queryType);
        //Merge parts
        summary = String.format("%s<br>%s", formattedDnsServerStr, formattedQueryTypeStr);
    }

    public DnsInfo getItem(int position) {
        return dnsInfos.get(position);
    }

    /**
     * buildSummary runs first so the header reflects the server and query type stored at the time
     * of the move; dnsInfos itself is not reordered here, and only notifyItemRangeRemoved receives the two positions.
     */
    public void moveItem(int fromPosition, int toPosition) {
        buildSummary();
        notifyItemRangeRemoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return dnsInfos.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DnsLookupViewHolder viewHolder = (DnsLookupViewHolder) holder;
        DnsInfo dnsInfo = dnsInfos.get(position);

        // Holders are reused across row kinds, so every bind first restores one baseline: record
        // type and SOA block hidden, title and description shown.
        viewHolder.recordType.setVisibility(View.GONE);
        viewHolder.title.setVisibility(View.VISIBLE);
        viewHolder.description.setVisibility(View.VISIBLE);
        viewHolder.soaLayout.setVisibility(View.GONE);

        switch (dnsInfo.getType()) {

            case 0: // record
                viewHolder.recordType.setVisibility(View.VISIBLE);
                viewHolder.recordType.setText(String.valueOf(dnsInfo.getDnsRecordType()));
                viewHolder.title.setText(String.valueOf(dnsInfo.getTitle()));
                // A record type value of 6 swaps the description for the SOA block, and each of
                // its seven fields is set as bold HTML.
                if (dnsInfo.getDnsRecordTypeValue() == 6) {
                    viewHolder.description.setVisibility(View.GONE);
                    viewHolder.soaLayout.setVisibility(View.VISIBLE);

                    viewHolder.admin.setText(Html.fromHtml("<b>" + dnsInfo.getAdmin() + "</b>"));
                    viewHolder.host.setText(Html.fromHtml("<b>" + dnsInfo.getHost() + "</b>"));
                    viewHolder.serial.setText(Html.fromHtml("<b>" + dnsInfo.getSerial() + "</b>"));
                    viewHolder.minimum.setText(Html.fromHtml("<b>" + dnsInfo.getMinimum() + "</b>"));
                    viewHolder.retry.setText(Html.fromHtml("<b>" + dnsInfo.getRetry() + "</b>"));
                    viewHolder.refresh.setText(Html.fromHtml("<b>" + dnsInfo.getRefresh() + "</b>"));
                    viewHolder.expire.setText(Html.fromHtml("<b>" + dnsInfo.getExpire() + "</b>"));

                } else {
                    // This is needed on the record path because an earlier bind of this holder may
                    // have hidden the description for an SOA row.
                    viewHolder.description.setVisibility(View.VISIBLE);
                    viewHolder.soaLayout.setVisibility(View.GONE);
                    // The description is parsed as HTML, so markup in it is rendered rather than
                    // shown literally.
                    viewHolder.description.setText(Html.fromHtml(dnsInfo.getDescription()));
                }
                break;

            case 1: // header
                // Uses the static entered host, so every header row shows the same name.
                viewHolder.title.setText(String.format(lookupFormat, DnsInfo.getEnteredIpOrHost()));
                viewHolder.description.setText(Html.fromHtml(summary));
                break;

            case 2: // statistics
                viewHolder.title.setText(String.format(lookupStatFormat, DnsInfo.getEnteredIpOrHost()));
                // The statistics format takes two values in order: queries processed, then records
                // received.
                viewHolder.description.setText(Html.fromHtml(String.format(dnsInfoTitle, DnsInfo.getQueriesProcessed(), DnsInfo.getRecordReceived())));
                break;

            case 3: // failure
                // Failure rows show only the description; the error type picks which format
                // receives the entered host.
                viewHolder.title.setVisibility(View.GONE);
                int errorType = dnsInfo.getErrorType();
                switch (errorType) {
                    case 1: // unknown host
                        viewHolder.description.setText(Html.fromHtml(String.format(unknownHostFormat, DnsInfo.getEnteredIpOrHost())));
                        break;

                    case 2: // invalid DNS server
                        viewHolder.description.setText(Html.fromHtml(String.format(invalidServerFormat, DnsInfo.getEnteredIpOrHost())));
                        break;
                }
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dns_lookup, parent, false);
        return new DnsLookupViewHolder(itemView);
    }

    /**
     * Every row click reaches this method through the view holder. This body throws
     * NullPointerException, so clicks only work with a subclass that replaces it.
     */
    public void onItemClick(int position, View view) {
        // Meant to be overridden by subclasses
        throw null;
    }

    public class DnsLookupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * title, description and recordType serve all row kinds; the other seven text views are
         * filled only for SOA records.
         */
        final TextView title, recordType, description, admin, host, refresh, retry, minimum, expire, serial;
        final RelativeLayout soaLayout;

        DnsLookupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            title = itemView.findViewById(R.id.tvTitle);
            recordType = itemView.findViewById(R.id.tvRecordType);
            description = itemView.findViewById(R.id.tvDescription);

            admin = itemView.findViewById(R.id.tvAdmin);
            host = itemView.findViewById(R.id.tvHost);
            refresh = itemView.findViewById(R.id.tvRefresh);
            retry = itemView.findViewById(R.id.tvRetry);
            minimum = itemView.findViewById(R.id.tvMinimum);
            expire = itemView.findViewById(R.id.tvExpire);
            serial = itemView.findViewById(R.id.tvSerial);

            soaLayout = itemView.findViewById(R.id.rlSoa);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is passed as the position argument, together with the view that received the
            // click.
            onItemClick(getAdapterPosition(), view);
        }
    }
}
