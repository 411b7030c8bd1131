/*
 * Shows DNS servers in a RecyclerView, ordered by measured time, and marks the one stored as
 * selected in AppSettings. setServers sorts the incoming list and copies it into the adapter's own
 * list. onBindViewHolder colours each time by speed band and uses isInUse to label the row's
 * button. isInUse compares names against selectedServer, which is read at construction and re-read
 * only by refreshSelection, so callers must call refreshSelection after changing the stored
 * selection. Taps on the select button call onServerSelected with the value of getAdapterPosition().
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class DnsServerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Colours of the button label: colorSelect for rows that can be picked, colorInUse for the row
     * matching the stored selection.
     */
    private final int colorSelect;
    private final int colorInUse;
    private final ArrayList<DnsServer> servers = new ArrayList<>();
    /**
     * Cached copy of the stored selection; isInUse treats null here as no server in use.
     */
    private DnsServer selectedServer;
    private int colorSlow;
    private int colorMedium;
    private int colorFast;


    public DnsServerAdapter2(@NonNull Context context) {
        selectedServer = AppSettings.getInstance(context).getSelectedDnsServer();
        colorSelect = ThemeAttributes.getInstance().getAccentColor(context);
        colorInUse = ThemeAttributes.getInstance().getDetailSecondaryTextColor(context);
        colorSlow = ThemeAttributes.getInstance().getUploadColor(context);
        colorMedium = ThemeAttributes.getInstance().getDeviceHomeColor(context);
        colorFast = ThemeAttributes.getInstance().getNetworkHomeColor(context);
    }

    public void setServers(@NonNull ArrayList<DnsServer> serverList) {
        // Fastest servers first
        Collections.sort(serverList, (server1, server2) -> Float.compare(server1.getTime(), server2.getTime()));
        // Clearing and then adding gives the adapter its own copy, so later edits to serverList do
        // not show until setServers is called again.
        servers.clear();
        servers.addAll(serverList);
        notifyDataSetChanged();
    }

    public DnsServer getServer(int position) {
        return servers.get(position);
    }

    public boolean isInUse(@NonNull DnsServer server) {
        // Matches on server name alone, ignoring case. A null or empty selected name means no row
        // is in use, and String.valueOf turns a null row name into the text "null".
        return selectedServer != null &&  !TextUtils.isEmpty(selectedServer.getServerName())
                && String.valueOf(server.getServerName())
                .equalsIgnoreCase(selectedServer.getServerName());
    }

    public void refreshSelection(@NonNull Context context) {
        // Re-reads the selection and redraws every row, so the in-use label moves to the new
        // server.
        selectedServer = AppSettings.getInstance(context).getSelectedDnsServer();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DnsServerViewHolder serverViewHolder = (DnsServerViewHolder) holder;
        final DnsServer server = servers.get(position);

        serverViewHolder.serverNameView.setText(server.getServerName());
        // Both addresses go in one view, one per line.
        serverViewHolder.ipAddressView.setText(server.getDns1IPv4() + "\n" + server.getDns2IPv4());
        // Formats with the default locale to two decimals, so 45.678 shows as "45.68 ms", with a
        // comma as separator in some locales.
        serverViewHolder.timeView.setText(String.format(Locale.getDefault(), "%.2f ms", server.getTime()));
        // Bands are up to 100 ms fast, over 100 up to 200 medium, and above 200 slow; 150.3 is
        // medium and exactly 200 is still medium.
        if (server.getTime() <= 100) {
            serverViewHolder.timeView.setTextColor(colorFast);
        } else if (server.getTime() <= 200) {
            serverViewHolder.timeView.setTextColor(colorMedium);
        } else {
            serverViewHolder.timeView.setTextColor(colorSlow);
        }
        // Both branches set text and colour because rows are recycled; setting only one would
        // leave a reused row with the previous row's label.
        if (isInUse(server)) {
            serverViewHolder.selectButton.setText(R.string.in_use);
            serverViewHolder.selectButton.setTextColor(colorInUse);
        } else {
            serverViewHolder.selectButton.setText(R.string.select);
            serverViewHolder.selectButton.setTextColor(colorSelect);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_dns_server_speed_test, parent, false);
        return new DnsServerViewHolder(itemView);
    }

    public void onServerSelected(int position) {
        // Handled by subclasses
        throw null;
    }

    /**
     * The listener is set on the whole row and on the select button, but onClick passes on only
     * taps whose view id is tvSelect, so taps elsewhere on the row do nothing.
     */
    public class DnsServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView timeView;
        final TextView serverNameView;
        final TextView selectButton;

        final TextView ipAddressView;

        DnsServerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            timeView = itemView.findViewById(R.id.tvTime);
            serverNameView = itemView.findViewById(R.id.tvServerName);
            selectButton = itemView.findViewById(R.id.tvSelect);
            ipAddressView = itemView.findViewById(R.id.tvIpAddress);
            selectButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tvSelect) {
                onServerSelected(getAdapterPosition());
            }
        }
    }
}
