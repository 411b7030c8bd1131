/*
 * Shows hosts found on the local network in a list kept sorted by IPv4 address, with the newest
 * discovery first when two entries share an address. Entries go in through add and are removed
 * through clear, both working on a SortedList built with this adapter as its callback. Every count
 * and bind reads that sorted list. Each row shows the address with its last octet in bold, a
 * device name, the manufacturer or MAC, whether ping succeeded and any open ports. Display strings
 * are loaded once in the constructor and reused on every bind.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

public class LanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Position order comes from compare below, not from insertion order.
     */
    private final SortedList<LanInfo> lanList;
    private final String yourDeviceLabel;
    private final String pingSuccessText;
    private final String pingFailText;
    private final String openPortsFormat;
    private final String noOpenPortText;

    protected LanAdapter(Context context) {
        this.context = context;
        // Loaded once so binding does no string resource lookups per row.
        yourDeviceLabel = context.getString(R.string.your_device);
        pingSuccessText = context.getString(R.string.ping_successful);
        pingFailText = context.getString(R.string.ping_unsuccessful);
        openPortsFormat = context.getString(R.string.opened_ports_formatted);
        noOpenPortText = context.getString(R.string.no_open_port);

        lanList = new SortedList<>(LanInfo.class, new SortedListAdapterCallback<LanInfo>(this) {

            @Override
            public int compare(LanInfo o1, LanInfo o2) {
                try {
                    String[] split1 = o1.getIpAddress().split("\\.");
                    String s1 = String.format("%3s.%3s.%3s.%3s", split1[0], split1[1], split1[2], split1[3]);

                    String[] split2 = o2.getIpAddress().split("\\.");
                    String s2 = String.format("%3s.%3s.%3s.%3s", split2[0],split2[1],split2[2], split2[3]);


                    int compare = s1.compareTo(s2);

                    // Equal addresses are ordered by last discovery time, largest first: an entry
                    // with 2000 is placed before one with 1000.
                    if (compare == 0) {
                        return Long.compare(o2.getLastDiscovered(), o1.getLastDiscovered());
                    } else {
                        return compare;
                    }
                }catch (Exception e){
                    // Any exception makes the two entries compare as equal, for example an address
                    // with fewer than four dot-separated parts or a null address.
                    return 0;
                }
            }

            @Override
            public boolean areContentsTheSame(LanInfo oldItem, LanInfo newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(LanInfo lan1, LanInfo lan2) {
                return false;
            }


        });
    }

    public void add(LanInfo lan) { lanList.add(lan); }

    public void clear() {
        lanList.clear();
    }

    public LanInfo get(int position) {
        return lanList.get(position);
    }

    public int getLastPosition(){
        // One less than getItemCount, so -1 for an empty list.
        return lanList.size()-1;
    }

    @Override
    public int getItemCount() {
        return lanList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanViewHolder lanViewHolder = (LanViewHolder) holder;

        LanInfo lan = lanList.get(position);

        // The title is hidden first and shown again only for this device or when a display name
        // exists, so a reused row never keeps an old name.
        lanViewHolder.titleText.setVisibility(View.GONE);

        String ip = String.valueOf(lan.getIpAddress());

        int IPlastIndex = ip.lastIndexOf(".");

        if (IPlastIndex != -1) {
            String IPspeical = ip.substring(IPlastIndex + 1);
            String temp = ip.substring(0, IPlastIndex + 1);
            lanViewHolder.descriptionText.setText
                    (AndroidUtils.fromHtml(String.format("%s<b>%s</b>", temp, IPspeical)));
        } else {
            lanViewHolder.descriptionText.setText(ip);
        }


        // This device's row always has a title, built from getDisplayName followed by the "your
        // device" label. Other rows use getDisplayNameOrBlank and keep the title hidden when it is
        // empty.
        if (lan.isThisDevice()) {
            lanViewHolder.titleText.setText
                    (String.format("%s %s", lan.getDisplayName(context), yourDeviceLabel));
            lanViewHolder.titleText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(lan.getDisplayNameOrBlank())) {
            lanViewHolder.titleText.setVisibility(View.VISIBLE);
            lanViewHolder.titleText.setText(lan.getDisplayNameOrBlank());
        }

        // The vendor line is hidden whenever getManufacturerOrMacAddress is empty or null, and
        // shown with that text otherwise.
        if (TextUtils.isEmpty(lan.getManufacturerOrMacAddress())) {
            lanViewHolder.vendorText.setVisibility(View.GONE);
        } else {
            lanViewHolder.vendorText.setVisibility(View.VISIBLE);
            lanViewHolder.vendorText.setText(lan.getManufacturerOrMacAddress());
        }

        lanViewHolder.pingStatusText.setText(AndroidUtils.fromHtml
                (lan.isReachable() ? pingSuccessText : pingFailText));

        // With open ports, the port text is inserted into the formatted string resource. With
        // none, the fixed no-open-port text is used. Either result is rendered through
        // AndroidUtils.fromHtml.
        lanViewHolder.openPortsText.setText(AndroidUtils.fromHtml
                (TextUtils.isEmpty(lan.getStrOpenPorts()) ? noOpenPortText
                        : String.format(openPortsFormat, lan.getStrOpenPorts())));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_subnet_item, parent, false);
        return new LanViewHolder(v);
    }

    // Subclasses provide the click handling
    public void onItemClick(int position, View view) {
        throw null;
    }

    public class LanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleText;
        final TextView descriptionText;
        final TextView vendorText;
        final TextView pingStatusText;
        final TextView openPortsText;

        LanViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = itemView.findViewById(R.id.tvTitle);
            descriptionText = itemView.findViewById(R.id.tvDescription);
            LinearLayout lan = itemView.findViewById(R.id.llLan);
            vendorText = itemView.findViewById(R.id.tvVendor);
            pingStatusText = itemView.findViewById(R.id.tvPingStatus);
            openPortsText = itemView.findViewById(R.id.tvOpenPorts);
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition(), v);
        }

    }
}
