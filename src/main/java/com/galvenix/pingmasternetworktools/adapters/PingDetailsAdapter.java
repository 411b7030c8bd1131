/*
 * Renders the rows of one ping session in a RecyclerView, one PingInfo per row, as a title, a
 * description and an optional country flag. The row's type picks the layout of the text. For reply
 * rows the protocol also shapes the text, and the row's status picks the message. The protocol,
 * the country code and the entered host are read through static PingInfo getters, so they apply to
 * every row at once. The format strings are read once in the constructor, and the HTML ones are
 * chosen by the app theme at that moment. The caller owns and changes the list, then calls refresh
 * so the rows are drawn again.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.PingInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;

public class PingDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list is held by reference, not copied. Rows show whatever it holds when
     * they are bound, so any change to it must be followed by refresh or another notify call.
     */
    private final ArrayList<PingInfo> pingInfos;
    private final String toText;
    private final String fromText;
    private final String portStyledText;
    private final String timeStatText;
    private final String pingStatText;
    private final String connectionTimeoutText;
    private final String unknownHostText;
    private final String networkErrorText;
    private final String handshakeErrorText;
    private final String timeToLeaveText;
    private final String fullPacketText;
    private final String fullPacketNetworkErrorText;
    private final String fullPacketHttpText;
    private final String fullPacketTcpText;
    private final String fullPacketTcpTimeoutText;
    private final String fullPacketHandshakeErrorText;
    private final String fullPacketRtmpText;
    private final String ttlExceededText;
    private final String destinationUnreachableText;
    private final String pingStatTextSummary;
    private final String pingStatTextError;
    private final String pingStatTextDuplicate;
    private final String pingStatTextPacketLoss;
    private final String timeStatSummaryText;

    protected PingDetailsAdapter(Context context, ArrayList<PingInfo> pingInfos) {
        this.pingInfos = pingInfos;
        fromText = context.getString(R.string.ping_from);
        toText = context.getString(R.string.ping_to);
        portStyledText = context.getString(R.string.ping_port_styled);
        timeStatText = context.getString(R.string.time_stat);
        pingStatText = context.getString(R.string.ping_stat);
        connectionTimeoutText = context.getString(R.string.connection_timeout);
        unknownHostText = context.getString(R.string.unknown_host_ping);
        networkErrorText = context.getString(R.string.network_error);
        handshakeErrorText = context.getString(R.string.handshake_error);
        timeToLeaveText = context.getString(R.string.ping_time_to_leave);

        // The theme is read only here, and all fourteen HTML format strings below have a separate
        // light-theme resource. The fields are final, so a theme change only takes effect in a
        // newly built adapter.
        if (AppSettings.getInstance(context).getAppTheme().equalsIgnoreCase("theme_dark")) {
            fullPacketTcpText = context.getString(R.string.full_packet_text_tcp);
            fullPacketHttpText = context.getString(R.string.full_packet_text_http);
            fullPacketRtmpText = context.getString(R.string.full_packet_text_rtmp);
            fullPacketHandshakeErrorText = context.getString(R.string.full_packet_text_handshake_error);
            fullPacketTcpTimeoutText = context.getString(R.string.full_packet_text_tcp_timeout);
            fullPacketNetworkErrorText = context.getString(R.string.full_packet_text_network_error);
            fullPacketText = context.getString(R.string.full_packet_text);
            ttlExceededText = context.getString(R.string.ttl_exceeded_text);
            destinationUnreachableText = context.getString(R.string.destination_unreachable);
            pingStatTextSummary = context.getString(R.string.ping_stat_text);
            pingStatTextError = context.getString(R.string.ping_stat_text_error);
            pingStatTextDuplicate = context.getString(R.string.ping_stat_text_duplicate);
            pingStatTextPacketLoss = context.getString(R.string.ping_stat_text_packet_loss);
            timeStatSummaryText = context.getString(R.string.time_stat_text);
        } else {
            fullPacketTcpText = context.getString(R.string.full_packet_text_tcp_light);
            fullPacketHttpText = context.getString(R.string.full_packet_text_http_light);
            fullPacketRtmpText = context.getString(R.string.full_packet_text_rtmp_light);
            fullPacketHandshakeErrorText = context.getString(R.string.full_packet_text_handshake_error_light);
            fullPacketTcpTimeoutText = context.getString(R.string.full_packet_text_tcp_timeout_light);
            fullPacketNetworkErrorText = context.getString(R.string.full_packet_text_network_error_light);
            fullPacketText = context.getString(R.string.full_packet_text_light);
            ttlExceededText = context.getString(R.string.ttl_exceeded_text_light);
            destinationUnreachableText = context.getString(R.string.destination_unreachable_light);
            pingStatTextSummary = context.getString(R.string.ping_stat_text_light);
            pingStatTextError = context.getString(R.string.ping_stat_text_error_light);
            pingStatTextDuplicate = context.getString(R.string.ping_stat_text_duplicate_light);
            pingStatTextPacketLoss = context.getString(R.string.ping_stat_text_packet_loss_light);
            timeStatSummaryText = context.getString(R.string.time_stat_text_light);
        }
    }

    /**
     * Indexes straight into the shared list, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public PingInfo getPingInfo(int position) {
        return pingInfos.get(position);
    }

    /**
     * Rebinds every row with no per-item animation. This is also the only way to show changes to
     * PingInfo's static values, such as the protocol or the country code, because those belong to
     * no single item.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pingInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast relies on onCreateViewHolder only ever creating PingDetailsHolder.
        PingDetailsHolder holder = (PingDetailsHolder) viewHolder;
        PingInfo pingInfo = pingInfos.get(i);
        // Holders are recycled, so visibility is reset first. Otherwise a hidden title from a type
        // 8 row or a flag from a reply row would carry over into the next row bound to this
        // holder.
        holder.titleView.setVisibility(View.VISIBLE);
        holder.countryView.setVisibility(View.GONE);
        // A type with no case here, such as 0, sets no text, so the holder keeps the title and
        // description of the row it last showed.
        switch (pingInfo.getType()) {
            case 1:
                holder.titleView.setText(String.format(toText, pingInfo.getHeaderTitleText()));
                // Protocol 0 shows no port, while 1 to 4 share one HTML layout that adds the port.
                // Any other protocol value leaves the description from the previous bind.
                switch (PingInfo.getPingProtocol()) {
                    case 0:
                        String text = PingInfo.getPingProtocolToDisplay();
                        // The TTL line is added only when the hop value is neither 0 nor 64. For
                        // example, 64 gives just the protocol text, while 128 gives the protocol
                        // text plus a second line from timeToLeaveText filled with 128.
                        if (PingInfo.getTimeToLeaveHops() != 0 && PingInfo.getTimeToLeaveHops() != 64) {
                            text = PingInfo.getPingProtocolToDisplay() + "\n" + String.format(timeToLeaveText, PingInfo.getTimeToLeaveHops());
                        }
                        holder.descriptionView.setText(String.format("%s\n%s", String.format("(%s)", pingInfo.getIpAddress()), text));
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        holder.descriptionView.setText(Html.fromHtml(String.format("%s<br>%s, %s",
                                String.format("(%s)", pingInfo.getIpAddress()), PingInfo.getPingProtocolToDisplay(),
                                String.format(portStyledText, PingInfo.getPingPort()))));
                        break;
                }
                break;
            case 2: {
                switch (PingInfo.getPingProtocol()) {
                    // Protocol 0 does not look at the ping status. Every type 2 row under it is
                    // drawn as a reply, with sequence, bytes, ttl and time filled into
                    // fullPacketText in that order.
                    case 0:
                        holder.titleView.setText(String.format(fromText, pingInfo.getFromHost()));
                        holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketText,
                                pingInfo.getSequence(), pingInfo.getBytes(), pingInfo.getTtl(), pingInfo.getTime())));
                        // The flag is shown only for a non-empty country code. Because the code is
                        // static, every row that shows a flag shows the same one.
                        if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                            holder.countryView.setVisibility(View.VISIBLE);
                            holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                        }
                        break;
                    case 1:
                        // Under protocol 1 only statuses 1, 2 and 3 are handled. A status 4 row
                        // keeps whatever text its recycled holder last had.
                        switch (pingInfo.getPingStatus()) {
                            case 1:
                                holder.titleView.setText(String.format(fromText, pingInfo.getFromHost()));
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketTcpText,
                                        pingInfo.getSequence(), pingInfo.getTime())));
                                if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                                    holder.countryView.setVisibility(View.VISIBLE);
                                    holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                                }
                                break;
                            case 3:
                                // Status 3 rows never show the flag, under every protocol, because
                                // countryView stays GONE from the reset above.
                                holder.titleView.setText(networkErrorText);
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketNetworkErrorText, pingInfo.getSequence())));
                                break;
                            case 2:
                                holder.titleView.setText(connectionTimeoutText);
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketTcpTimeoutText, pingInfo.getSequence())));
                                if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                                    holder.countryView.setVisibility(View.VISIBLE);
                                    holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                                }
                                break;
                        }
                        break;
                    // Protocol 4 handles status 4 with the handshake text. Unlike protocols 1, 2
                    // and 3, its status 2 row shows no flag.
                    case 4:
                        switch (pingInfo.getPingStatus()) {
                            case 1:
                                holder.titleView.setText(String.format(fromText, pingInfo.getFromHost()));
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketRtmpText,
                                        pingInfo.getSequence(), pingInfo.getTime())));
                                if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                                    holder.countryView.setVisibility(View.VISIBLE);
                                    holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                                }
                                break;
                            case 3:
                                holder.titleView.setText(networkErrorText);
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketNetworkErrorText, pingInfo.getSequence())));
                                break;
                            case 2:
                                holder.titleView.setText(connectionTimeoutText);
                                // Timeout rows under every protocol share
                                // fullPacketTcpTimeoutText, filled with the sequence number only.
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketTcpTimeoutText, pingInfo.getSequence())));
                                break;
                            case 4:
                                holder.titleView.setText(handshakeErrorText);
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketHandshakeErrorText, pingInfo.getSequence())));
                                if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                                    holder.countryView.setVisibility(View.VISIBLE);
                                    holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                                }
                                break;
                        }
                        break;
                    // Protocols 2 and 3 are drawn the same way. Their success rows add the
                    // response message between the sequence and the time.
                    case 2:
                    case 3:
                        switch (pingInfo.getPingStatus()) {
                            case 1:
                                holder.titleView.setText(String.format(fromText, pingInfo.getFromHost()));
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketHttpText,
                                        pingInfo.getSequence(), pingInfo.getResponseMessage(), pingInfo.getTime())));
                                if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                                    holder.countryView.setVisibility(View.VISIBLE);
                                    holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                                }
                                break;
                            case 3:
                                holder.titleView.setText(networkErrorText);
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketNetworkErrorText, pingInfo.getSequence())));
                                break;
                            case 2:
                                holder.titleView.setText(connectionTimeoutText);
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketTcpTimeoutText, pingInfo.getSequence())));
                                if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                                    holder.countryView.setVisibility(View.VISIBLE);
                                    holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                                }
                                break;
                            case 4:
                                holder.titleView.setText(handshakeErrorText);
                                holder.descriptionView.setText(Html.fromHtml(String.format(fullPacketHandshakeErrorText, pingInfo.getSequence())));
                                if (!TextUtils.isEmpty(PingInfo.getCountryCode())) {
                                    holder.countryView.setVisibility(View.VISIBLE);
                                    holder.countryView.setText(AndroidUtils.countryCodeToFlagEmoji(PingInfo.getCountryCode()));
                                }
                                break;
                        }
                        break;
                }

                break;
            }
            case 3: {
                // Type 3 names the replying host in the title, with only the sequence in the
                // description. Type 9 below has the same shape with a different template.
                holder.titleView.setText(String.format(fromText, pingInfo.getFromHost()));
                holder.descriptionView.setText(Html.fromHtml(String.format(ttlExceededText, pingInfo.getSequence())));
                break;
            }
            case 9: {
                holder.titleView.setText(String.format(fromText, pingInfo.getFromHost()));
                holder.descriptionView.setText(Html.fromHtml(String.format(destinationUnreachableText, pingInfo.getSequence())));
                break;
            }
            case 8: {
                // Type 8 hides the title. A non-empty header error message is shown as plain text,
                // and otherwise the unknown-host HTML template is filled with the entered host.
                holder.titleView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(pingInfo.getHeaderErrorMessage())) {
                    holder.descriptionView.setText(pingInfo.getHeaderErrorMessage());
                } else {
                    holder.descriptionView.setText(Html.fromHtml(String.format(unknownHostText, PingInfo.getEnteredIpOrHost())));
                }
                break;
            }
            case 7: {
                // The four values must stay in the order min, avg, max, mdev, because
                // timeStatSummaryText places them by position.
                holder.titleView.setText(String.format(timeStatText, PingInfo.getEnteredIpOrHost()));
                holder.descriptionView.setText(Html.fromHtml(String.format(timeStatSummaryText, pingInfo.getMin(),
                        pingInfo.getAvg(), pingInfo.getMax(), pingInfo.getMdev())));
                break;
            }
            // Types 5 and 6 differ only in their third number, errors for 5 and duplicates for 6.
            // Both use the same six-argument order as type 4.
            case 5:
                holder.titleView.setText(String.format(pingStatText, PingInfo.getEnteredIpOrHost()));
                // The "%" is passed as an argument, so the template places it with a placeholder
                // rather than an escaped %%. A loss of "25" followed by "%" shows as 25%.
                holder.descriptionView.setText(Html.fromHtml(String.format(pingStatTextError, pingInfo.getPacketsTransmitted(),
                        pingInfo.getPacketsReceived(), pingInfo.getErrors(), pingInfo.getPacketsLoss(), "%", pingInfo.getTotalTime())));
                break;
            case 6:
                holder.titleView.setText(String.format(pingStatText, PingInfo.getEnteredIpOrHost()));
                holder.descriptionView.setText(Html.fromHtml(String.format(pingStatTextDuplicate, pingInfo.getPacketsTransmitted(),
                        pingInfo.getPacketsReceived(), pingInfo.getDuplicates(), pingInfo.getPacketsLoss(), "%", pingInfo.getTotalTime())));
                break;
            case 4: {
                holder.titleView.setText(String.format(pingStatText, PingInfo.getEnteredIpOrHost()));
                // The loss value is compared as a string, so only exactly "0" picks the summary
                // template. Values such as "0.0" or "25" take the packet-loss template.
                String statText = "0".equalsIgnoreCase(pingInfo.getPacketsLoss()) ?
                        String.format(pingStatTextSummary, pingInfo.getPacketsTransmitted(), pingInfo.getPacketsReceived(),
                                pingInfo.getPacketsLoss(), "%", pingInfo.getTotalTime()) :
                        String.format(pingStatTextPacketLoss, pingInfo.getPacketsTransmitted(), pingInfo.getPacketsReceived(),
                                pingInfo.getPacketsLoss(), "%", pingInfo.getTotalTime());
                holder.descriptionView.setText(Html.fromHtml(statText));
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A single layout serves every row type, so any holder can be rebound to any type. That is
        // why each branch sets both the text and the visibility.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ping_details, viewGroup, false);
        return new PingDetailsHolder(view);
    }

    // Must be overridden to handle item clicks.
    public void onItemClick(int position, View v) {
        throw null;
    }

    /**
     * The holder is an inner class, not a static one, so its click handler can call the enclosing
     * adapter's onItemClick.
     */
    public class PingDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView countryView;
        final TextView descriptionView;

        PingDetailsHolder(View view) {
            super(view);
            // The whole row is the click target, and the same view is passed on to onItemClick.
            view.setOnClickListener(this);

            titleView = view.findViewById(R.id.tvTitle);
            descriptionView = view.findViewById(R.id.tvDescription);
            countryView = view.findViewById(R.id.tvCountry);
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition(), v);
        }
    }

}
