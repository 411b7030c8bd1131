/*
 * Lists discovered Bonjour service instances, showing each one's name, its fully qualified name
 * when present and one IP address. The list is stored by reference from a protected constructor,
 * so a subclass supplies the data and handles clicks through onInfoClick. Binding first resets
 * visibility and then hides or shows each line for that item, so recycled rows never carry over
 * another row's state.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.BonjourInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class BonjourInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<BonjourInfo> infos;

    protected BonjourInfoAdapter(ArrayList<BonjourInfo> infos) {
        this.infos = infos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bonjour_services, parent, false);
        return new BonjourInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BonjourInfoViewHolder viewHolder = (BonjourInfoViewHolder) holder;
        BonjourInfo info = this.infos.get(position);
        // String.valueOf prints "null" rather than failing when the name is missing.
        viewHolder.serviceNameView.setText(String.valueOf(info.getServiceName()));
        // Resets the two optional lines before deciding on them, since the holder may still hold a
        // previous row's visibility.
        viewHolder.fullNameView.setVisibility(View.VISIBLE);
        viewHolder.ipAddressView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(info.getFullQualifiedName())) {
            viewHolder.fullNameView.setText(info.getFullQualifiedName());
        } else {
            viewHolder.fullNameView.setVisibility(View.GONE);
        }

        // An IPv4 address wins over IPv6; when neither is set, the address line stays hidden from
        // the reset above.
        if (!TextUtils.isEmpty(info.getIpv4())) {
            viewHolder.ipAddressView.setVisibility(View.VISIBLE);
            String ipv4 = info.getIpv4();
            int index = ipv4.lastIndexOf(".");
            if (index != -1) {
                String mainIP = ipv4.substring(0, index + 1);
                String lastIP = ipv4.substring(index + 1);
                viewHolder.ipAddressView.setText(AndroidUtils.fromHtml(String.format("%s<b>%s</b>", mainIP, lastIP)));
            } else {
                viewHolder.ipAddressView.setText(ipv4);
            }
        } else if (!TextUtils.isEmpty(info.getIpv6())) {
            viewHolder.ipAddressView.setText(String.valueOf(info.getIpv6()));
            viewHolder.ipAddressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.infos.size();
    }

    // No default click handling; subclasses override this.
    public void onInfoClick(int position, View view) {
        throw null;
    }

    public BonjourInfo getInfo(int position) {
        return this.infos.get(position);
    }

    public class BonjourInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView serviceNameView;
        final TextView fullNameView;
        final TextView ipAddressView;

        BonjourInfoViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            serviceNameView = view.findViewById(R.id.tvServiceName);
            fullNameView = view.findViewById(R.id.tvFullServiceName);
            ipAddressView = view.findViewById(R.id.tvIpAddress);
        }

        @Override
        public void onClick(View v) {
            BonjourInfoAdapter.this.onInfoClick(getAdapterPosition(), v);
        }
    }
}
