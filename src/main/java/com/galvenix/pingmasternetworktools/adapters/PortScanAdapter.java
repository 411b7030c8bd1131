/*
 * Lists port scan rows in a RecyclerView, kept in ascending port order. Found ports, the scan
 * header, the summary and the unknown-host message all share one layout and are told apart by the
 * PortInfo type. The scan type and any manual ports are read from AppSettings at construction and
 * again on reloadPorts. They are also copied into PortInfo's static display fields. The colours
 * and the HTML summary template are fixed from the theme when the adapter is built.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.PortInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

public class PortScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordering comes from compare alone, so header and summary rows sit wherever their own port
     * value places them, like any other row.
     */
    private final androidx.recyclerview.widget.SortedList<PortInfo> ports;
    private final String scanningText;
    private final Context context;
    private String scanTypeName;
    private final int[] scanTypeValues;
    private final String[] scanTypes;
    private String manualPort;
    private final String scanStatText;
    private final String unknownHostPortText;
    private final String scanInfoText;
    private final String portsToScanText;
    private final int portTextColor;
    private final int serviceTextColor;

    protected PortScanAdapter(Context context) {
        this.context = context;
        scanningText = context.getString(R.string.scanning);
        scanTypes = context.getResources().getStringArray(R.array.port_scan_types);
        scanTypeValues = context.getResources().getIntArray(R.array.port_scan_types_values);
        scanStatText = context.getString(R.string.scan_stat);
        if ("theme_dark".equalsIgnoreCase(AppSettings.getInstance(context).getAppTheme())) {
            scanInfoText = context.getString(R.string.scan_info);
        } else {
            scanInfoText = context.getString(R.string.scan_info_light);
        }
        unknownHostPortText = context.getString(R.string.unknown_host_port);
        portsToScanText = context.getString(R.string.ports_to_scan);
        portTextColor = ThemeAttributes.getInstance().getHeadingTextColor(context);
        serviceTextColor = ThemeAttributes.getInstance().getDetailSecondaryTextColor(context);
        // SortedListAdapterCallback forwards changes in the sorted list to this adapter as item
        // notifications. Callers therefore don't notify the adapter themselves after adding ports.
        ports = new androidx.recyclerview.widget.SortedList<>(PortInfo.class, new androidx.recyclerview.widget.SortedListAdapterCallback<PortInfo>(this) {

            @Override
            public int compare(PortInfo o1, PortInfo o2) {
                return Integer.compare(o1.getPort(), o2.getPort());
            }

            @Override
            public boolean areContentsTheSame(PortInfo oldItem, PortInfo newItem) {
                return oldItem.getPort() == newItem.getPort();
            }

            @Override
            public boolean areItemsTheSame(PortInfo item1, PortInfo item2) {
                return false;
            }
        });
        // This must run before any bind, because the header row reads manualPort and scanTypeName,
        // which are not final and start unset.
        updateScanSettings();
    }

    /**
     * Finds the stored scan type in the values array and returns the name at the same index, so
     * both resource arrays must line up and be non-empty. For example, with values {1,2,3} a
     * stored 3 returns the third name, while a stored 7 falls back to the first name.
     */
    private String getScanTypeName() {
        int scanType = AppSettings.getInstance(context).getPortScanType();
        for (int i = 0; i < scanTypeValues.length; i++) {
            if (scanTypeValues[i] == scanType) {
                return scanTypes[i];
            }
        }
        return scanTypes[0];
    }

    /**
     * Uses the same fallback as getScanTypeName, so a stored value not in the array counts as the
     * first value. A stored 3 is treated as manual only if 3 appears in the array.
     */
    private int getScanTypeValue() {
        int scanType = AppSettings.getInstance(context).getPortScanType();
        for (int value : scanTypeValues) {
            if (value == scanType) {
                return value;
            }
        }
        return scanTypeValues[0];
    }

    private void updateScanSettings() {
        scanTypeName = getScanTypeName();
        PortInfo.setScanTypeToDisplay(scanTypeName);
        // 3: scan of manually entered ports
        if (3 == getScanTypeValue()) {
            manualPort = AppSettings.getInstance(context).getManualPorts();
        } else {
            // An empty string rather than null, so the header bind sees no manual ports and shows
            // the scan type name instead.
            manualPort = "";
        }
        PortInfo.setManualPortToDisplay(manualPort);
    }

    public void addPort(PortInfo item) {
        ports.add(item);
    }

    public PortInfo getPort(int position) {
        return ports.get(position);
    }

    /**
     * The settings are read again before the list is touched, so any bind that follows sees the
     * current scan type and manual ports.
     */
    public void reloadPorts() {
        updateScanSettings();
        ports.beginBatchedUpdates();
        ports.clear();
        ports.endBatchedUpdates();
    }

    @Override
    public int getItemCount() {
        return ports.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PortViewHolder holder = (PortViewHolder) viewHolder;
        PortInfo port = ports.get(i);
        // Holders are recycled, so the name visibility and the description colour are reset here.
        // Type 3 hides the name, and type 0 changes the colour.
        holder.serviceNameView.setVisibility(View.VISIBLE);
        holder.serviceDescriptionView.setTextColor(portTextColor);

        if (port.hasMoreOption()) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        if (port.getType() == 0) {
            holder.serviceNameView.setText(String.valueOf(port.getService()));
            holder.serviceDescriptionView.setText(String.valueOf(port.getFullName()));
            holder.portNumberView.setText(String.valueOf(port.getPort()));
            holder.portNumberView.setVisibility(View.VISIBLE);
            // Only found-port rows switch the description to the secondary colour. Every other
            // type keeps the heading colour set above.
            holder.serviceDescriptionView.setTextColor(serviceTextColor);
        } else if (port.getType() == 1) {
            holder.serviceNameView.setText(String.format(scanningText, PortInfo.getEnteredIpOrHost()));
            // With manual ports the description is HTML broken with <br>. Otherwise it is plain
            // text broken with a newline, ending with the scan type name.
            if (!TextUtils.isEmpty(manualPort)) {
                holder.serviceDescriptionView.setText(Html.fromHtml(String.format("%s<br>%s",
                        String.format("(%s)", PortInfo.getIpAddress()), String.format(portsToScanText, manualPort))));
            } else {
                holder.serviceDescriptionView.setText(String.format("%s\n%s", String.format("(%s)", PortInfo.getIpAddress()), scanTypeName));
            }
            holder.portNumberView.setVisibility(View.GONE);
        } else if (port.getType() == 2) {
            holder.serviceNameView.setText(String.format(scanStatText, PortInfo.getEnteredIpOrHost()));
            // The total and found counts come from PortInfo's static fields, so they reflect the
            // scan as a whole, not this row.
            holder.serviceDescriptionView.setText(Html.fromHtml(String.format(scanInfoText, PortInfo.getTotalScanned(),
                    PortInfo.getFound())));
            holder.portNumberView.setVisibility(View.GONE);
        } else if (port.getType() == 3) {
            // A type outside 0 to 3 sets no text, so the holder keeps the text of the row it last
            // showed.
            holder.serviceNameView.setVisibility(View.GONE);
            holder.serviceDescriptionView.setText(Html.fromHtml(String.format(unknownHostPortText, PortInfo.getEnteredIpOrHost())));
            holder.portNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_port_scan, viewGroup, false);
        return new PortViewHolder(view);
    }

    // Must be overridden to handle item clicks.
    public void onItemClick(int position, View v) {
        throw null;
    }

    public class PortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView portNumberView;
        final TextView serviceDescriptionView;
        final TextView serviceNameView;
        final ImageButton moreButton;

        PortViewHolder(View view) {
            super(view);
            // The row and the more button both use this holder as their listener. onItemClick
            // receives the view that was tapped, so a handler can tell a row tap from a button
            // tap.
            view.setOnClickListener(this);

            portNumberView = view.findViewById(R.id.tvPortNo);
            serviceDescriptionView = view.findViewById(R.id.tvServiceDescription);
            moreButton = view.findViewById(R.id.btnMore);
            serviceNameView = view.findViewById(R.id.tvServiceName);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition(), v);
        }
    }

}
