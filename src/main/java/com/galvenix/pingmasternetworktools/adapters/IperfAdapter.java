/*
 * Shows iperf output as a RecyclerView list with one IPerfInfo per row, all drawn from a single
 * layout. onBindViewHolder toggles that layout's sections by the item's record type: interval
 * records, sender or receiver statistics, a server-listening line, a connection message or a
 * divider. Which optional columns appear (retransmits or jitter, congestion window or lost
 * datagrams) depends on static IPerfInfo flags, so every row shows the same set. Statistics rows
 * wrap each value in a theme-dependent HTML format chosen in the constructor. The caller changes
 * the shared list and calls refresh; clicks go to onItemClick, which a subclass supplies.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.IPerfInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;

public class IperfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference, so the caller's changes appear once refresh redraws
     * the list.
     */
    private final ArrayList<IPerfInfo> items;
    private final String receiverTitle;
    private final String senderTitle;
    private final String senderSumTitle;
    private final String receiverSumTitle;
    /**
     * Formatted with three arguments in this order: port, current IPv4 and current IPv6 address.
     */
    private final String serverListeningFormat;
    /**
     * A format with one slot for a value; statistics rows format each value into it and render the
     * result through AndroidUtils.fromHtml, while plain record rows skip it.
     */
    private final String iperfStatFormat;

    protected IperfAdapter(Context context, ArrayList<IPerfInfo> items) {
        this.items = items;
        receiverTitle = context.getString(R.string.receiver_statistics);
        senderTitle = context.getString(R.string.sender_statistics);
        senderSumTitle = context.getString(R.string.sender_statistics_sum);
        receiverSumTitle = context.getString(R.string.receiver_statistics_sum);
        serverListeningFormat = context.getString(R.string.server_listening_on_port);

        // Compared ignoring case, so "Theme_Dark" also picks the dark format; any other value
        // picks the light one.
        boolean isDarkTheme = AppSettings.getInstance(context).getAppTheme().equalsIgnoreCase("theme_dark");
        if (isDarkTheme) {
            iperfStatFormat = context.getString(R.string.iperf_stat);
        } else {
            iperfStatFormat = context.getString(R.string.iperf_stat_light);
        }
    }

    public IPerfInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Redraws every row. No per-item notifications are sent, so every change to the list needs
     * this call.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        IperfViewHolder vHolder = (IperfViewHolder) holder;
        IPerfInfo info = items.get(position);
        // Every bind starts from one default state because holders are recycled and each case
        // below only turns on what it needs. Records are visible; the title, dividers, message,
        // server line and all optional columns are hidden.
        vHolder.titleText.setVisibility(View.GONE);
        vHolder.bottomDivider.setVisibility(View.GONE);
        vHolder.titlesAndRecordsLayout.setVisibility(View.VISIBLE);
        vHolder.dividerIcon.setVisibility(View.GONE);
        vHolder.recordsLayout.setVisibility(View.VISIBLE);
        vHolder.serverListeningLayout.setVisibility(View.GONE);
        vHolder.connectedToText.setVisibility(View.GONE);
        vHolder.retrText.setVisibility(View.GONE);
        vHolder.cwndText.setVisibility(View.GONE);
        vHolder.jitterText.setVisibility(View.GONE);
        vHolder.lostDatagramText.setVisibility(View.GONE);
        vHolder.retrDivider.setVisibility(View.GONE);
        vHolder.cwndDivider.setVisibility(View.GONE);

        // A record type not listed here keeps only the reset state set above.
        switch (info.getRecordType()) {
            case 7: {
                // plain record row
                vHolder.idText.setText(info.getId());
                vHolder.intervalText.setText(info.getInterval());

                // Each unit is cut to its first character, e.g. transfer 12.5 with unit MBytes
                // shows as 12.5M. A unit must be non-empty, or charAt(0) throws
                // StringIndexOutOfBoundsException.
                vHolder.transferText.setText(String.format("%s%s", info.getTransfer(), info.getTransferUnit().charAt(0)));
                vHolder.bitrateText.setText(String.format("%s%s", info.getBitrate(), info.getBitrateUnit().charAt(0)));
                // The first optional slot holds retransmits or jitter, never both, and both use
                // retrDivider; retransmits take the slot when both flags are set.
                if (IPerfInfo.isTitleRetr()) {
                    vHolder.retrText.setText(info.getRetr());
                    vHolder.retrText.setVisibility(View.VISIBLE);
                    vHolder.retrDivider.setVisibility(View.VISIBLE);
                } else if (IPerfInfo.isTitleJitter()) {
                    // An empty or null jitter shows a dash, so the column keeps its place.
                    if (TextUtils.isEmpty(info.getJitter())) {
                        vHolder.jitterText.setText("-");
                    } else {
                        vHolder.jitterText.setText(info.getJitter());
                    }
                    vHolder.jitterText.setVisibility(View.VISIBLE);
                    vHolder.retrDivider.setVisibility(View.VISIBLE);
                }

                // The second slot holds congestion window or lost datagrams and uses cwndDivider;
                // it is chosen independently of the first slot.
                if (IPerfInfo.isTitleCWND()) {
                    vHolder.cwndText.setText(String.format("%s%s", info.getCwnd(), info.getCwndUnit().charAt(0)));
                    vHolder.cwndText.setVisibility(View.VISIBLE);
                    vHolder.cwndDivider.setVisibility(View.VISIBLE);
                } else if (IPerfInfo.isTitleLostTotalDatagram()) {
                    if (TextUtils.isEmpty(info.getLostTotalDatagram())) {
                        vHolder.lostDatagramText.setText("-");
                    } else {
                        vHolder.lostDatagramText.setText(info.getLostTotalDatagram());
                    }
                    vHolder.lostDatagramText.setVisibility(View.VISIBLE);
                    vHolder.cwndDivider.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 9: {
                // receiver statistics
                vHolder.titleText.setVisibility(View.VISIBLE);
                // isSum chooses between the summary and the plain receiver title.
                vHolder.titleText.setText(info.isSum() ? receiverSumTitle : receiverTitle);
                vHolder.idText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getId())));
                vHolder.intervalText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getInterval())));
                vHolder.transferText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat,
                        String.format("%s%s", info.getTransfer(), info.getTransferUnit().charAt(0)))));
                vHolder.bitrateText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat,
                        String.format("%s%s", info.getBitrate(), info.getBitrateUnit().charAt(0)))));
                // Only receiver rows show the bottom divider.
                vHolder.bottomDivider.setVisibility(View.VISIBLE);
                // Receiver rows show a dash for retransmits and congestion window instead of
                // values, while jitter and lost datagrams still show theirs.
                if (IPerfInfo.isTitleRetr()) {
                    vHolder.retrText.setText("-");
                    vHolder.retrText.setVisibility(View.VISIBLE);
                    vHolder.retrDivider.setVisibility(View.VISIBLE);
                } else if (IPerfInfo.isTitleJitter()) {
                    if (TextUtils.isEmpty(info.getJitter())) {
                        vHolder.jitterText.setText("-");
                    } else {
                        vHolder.jitterText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getJitter())));
                    }
                    vHolder.jitterText.setVisibility(View.VISIBLE);
                    vHolder.retrDivider.setVisibility(View.VISIBLE);
                }

                if (IPerfInfo.isTitleCWND()) {
                    vHolder.cwndText.setText("-");
                    vHolder.cwndText.setVisibility(View.VISIBLE);
                    vHolder.cwndDivider.setVisibility(View.VISIBLE);
                } else if (IPerfInfo.isTitleLostTotalDatagram()) {
                    if (TextUtils.isEmpty(info.getLostTotalDatagram())) {
                        vHolder.lostDatagramText.setText("-");
                    } else {
                        vHolder.lostDatagramText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getLostTotalDatagram())));
                    }
                    vHolder.lostDatagramText.setVisibility(View.VISIBLE);
                    vHolder.cwndDivider.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 8: {
                // sender statistics
                vHolder.titleText.setVisibility(View.VISIBLE);
                // isSum chooses between the summary and the plain sender title; unlike receiver
                // rows, no bottom divider is shown.
                vHolder.titleText.setText(info.isSum() ? senderSumTitle : senderTitle);
                vHolder.idText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getId())));
                vHolder.intervalText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getInterval())));
                vHolder.transferText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat,
                        String.format("%s%s", info.getTransfer(), info.getTransferUnit().charAt(0)))));
                vHolder.bitrateText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat,
                        String.format("%s%s", info.getBitrate(), info.getBitrateUnit().charAt(0)))));
                // Sender rows show the real retransmit value but, like receiver rows, a dash for
                // congestion window.
                if (IPerfInfo.isTitleRetr()) {
                    vHolder.retrText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getRetr())));
                    vHolder.retrText.setVisibility(View.VISIBLE);
                    vHolder.retrDivider.setVisibility(View.VISIBLE);
                } else if (IPerfInfo.isTitleJitter()) {
                    if (TextUtils.isEmpty(info.getJitter())) {
                        vHolder.jitterText.setText("-");
                    } else {
                        vHolder.jitterText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getJitter())));
                    }
                    vHolder.jitterText.setVisibility(View.VISIBLE);
                    vHolder.retrDivider.setVisibility(View.VISIBLE);
                }

                if (IPerfInfo.isTitleCWND()) {
                    vHolder.cwndText.setText("-");
                    vHolder.cwndText.setVisibility(View.VISIBLE);
                    vHolder.cwndDivider.setVisibility(View.VISIBLE);
                } else if (IPerfInfo.isTitleLostTotalDatagram()) {
                    if (TextUtils.isEmpty(info.getLostTotalDatagram())) {
                        vHolder.lostDatagramText.setText("-");
                    } else {
                        vHolder.lostDatagramText.setText(AndroidUtils.fromHtml(String.format(iperfStatFormat, info.getLostTotalDatagram())));
                    }
                    vHolder.lostDatagramText.setVisibility(View.VISIBLE);
                    vHolder.cwndDivider.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3: {
                // server listening on port
                vHolder.serverListeningLayout.setVisibility(View.VISIBLE);
                vHolder.titlesAndRecordsLayout.setVisibility(View.GONE);
                vHolder.serverListeningText.setText(String.format(serverListeningFormat, info.getPort(),
                        info.getCurrentIPV4(), info.getCurrentIPV6()));
                break;
            }
            case 5: {
                // connection message
                vHolder.titlesAndRecordsLayout.setVisibility(View.GONE);
                // The message is shown as is, without the HTML format.
                vHolder.connectedToText.setText(info.getMessage());
                vHolder.connectedToText.setVisibility(View.VISIBLE);
                break;
            }
            case 13: {
                // separator
                vHolder.dividerIcon.setVisibility(View.VISIBLE);
                vHolder.recordsLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every record type shares one layout; viewType is ignored and each row's sections are
        // switched in onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_iperf, parent, false);
        return new IperfViewHolder(view);
    }

    // Must be overridden; the base implementation throws.
    public void onItemClick(int position, View view) {
        throw null;
    }


    /**
     * The whole row is the click target, and a click is passed on together with the tapped view.
     */
    public class IperfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView idText;
        final TextView intervalText;
        final TextView transferText;
        final TextView bitrateText;
        final TextView retrText;
        final TextView cwndText;
        final TextView jitterText;
        final TextView lostDatagramText;
        final TextView titleText;
        final TextView connectedToText;
        final View bottomDivider;
        final View retrDivider;
        final View cwndDivider;

        final LinearLayout serverListeningLayout;
        final LinearLayout titlesAndRecordsLayout;
        final TextView serverListeningText;
        final ImageView dividerIcon;
        final LinearLayout recordsLayout;

        IperfViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            idText = itemView.findViewById(R.id.tvId);
            intervalText = itemView.findViewById(R.id.tvInterval);
            transferText = itemView.findViewById(R.id.tvTransfer);
            bitrateText = itemView.findViewById(R.id.tvBitrate);
            retrText = itemView.findViewById(R.id.tvRetr);
            cwndText = itemView.findViewById(R.id.tvCwnd);
            jitterText = itemView.findViewById(R.id.tvJitter);
            lostDatagramText = itemView.findViewById(R.id.tvLostTotalDatagram);
            titleText = itemView.findViewById(R.id.tvTitle);
            connectedToText = itemView.findViewById(R.id.tvConnectedTo);

            bottomDivider = itemView.findViewById(R.id.dividerBottom);
            retrDivider = itemView.findViewById(R.id.dividerRetr);
            cwndDivider = itemView.findViewById(R.id.dividerCwnd);

            serverListeningLayout = itemView.findViewById(R.id.llServerListening);
            titlesAndRecordsLayout = itemView.findViewById(R.id.llTitlesAndRecords);
            serverListeningText = itemView.findViewById(R.id.tvServerListening);
            dividerIcon = itemView.findViewById(R.id.ivDivider);
            recordsLayout = itemView.findViewById(R.id.llRecords);

            // Hidden at creation as well; onBindViewHolder sets it again on every bind.
            serverListeningLayout.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            IperfAdapter.this.onItemClick(getAdapterPosition(), view);
        }
    }

}
