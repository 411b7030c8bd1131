/*
 * Shows one row per network connection, with the local and foreign address, the protocol, the
 * state, an optional service label and an optional owning app name and icon. The caller owns the
 * list and holds it by reference. The adapter only reads it, and a subclass supplies onItemClick,
 * which receives every row tap.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.ConnectionInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class ConnectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is held without copying. This adapter has no refresh method of its own, so
     * whoever changes the list must call the RecyclerView notify methods.
     */
    private final ArrayList<ConnectionInfo> connections;

    protected ConnectionsAdapter(ArrayList<ConnectionInfo> connections) {
        this.connections = connections;
    }

    public ConnectionInfo getConnection(int position) {
        return connections.get(position);
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ConnectionViewHolder holder = (ConnectionViewHolder) viewHolder;
        ConnectionInfo connection = connections.get(position);
        // The local address sits above the foreign address, on two lines of one view.
        holder.ipAddressView.setText(String.format("%s\n%s", connection.getLocalAddress(), connection.getForeignAddress()));
        holder.protocolView.setText(connection.getProtocol());
        holder.stateView.setText(connection.getState());
        // getForeignPortInfo is dereferenced without a check, so every connection must carry one.
        // A non-empty service is shown in upper case, so "http" appears as "HTTP", and an empty
        // one hides the label.
        if (!TextUtils.isEmpty(connection.getForeignPortInfo().getService())) {
            holder.serviceTypeView.setText(connection.getForeignPortInfo().getService().toUpperCase());
            holder.serviceTypeView.setVisibility(View.VISIBLE);
        } else {
            holder.serviceTypeView.setVisibility(View.GONE);
        }
        // Every branch sets visibility explicitly because holders are recycled. No app name hides
        // the whole block, icon included, while a name with a null icon hides only the icon.
        if (TextUtils.isEmpty(connection.getAppName())) {
            holder.appInfoLayout.setVisibility(View.GONE);
        } else {
            holder.appInfoLayout.setVisibility(View.VISIBLE);
            holder.appNameView.setText(connection.getAppName());
            if (connection.getAppIcon() != null) {
                holder.appIconView.setImageDrawable(connection.getAppIcon());
                holder.appIconView.setVisibility(View.VISIBLE);
            } else {
                holder.appIconView.setVisibility(View.GONE);
            }
        }

        // Only the last row shows the bottom divider, decided at bind time. After a row is
        // appended, the former last row keeps its divider until it is bound again.
        if (position == connections.size() - 1) {
            holder.bottomDividerView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_connections_stat, viewGroup, false);
        return new ConnectionViewHolder(view);
    }

    // Must be overridden to handle item clicks.
    public void onItemClick(int position, View v) {
        throw null;
    }

    /**
     * The holder is an inner class so its click handler can reach the adapter's onItemClick. Only
     * the row view itself listens for clicks.
     */
    public class ConnectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView ipAddressView;
        final TextView stateView;
        final TextView protocolView;
        final TextView appNameView;
        final TextView serviceTypeView;
        final ImageView appIconView;
        final LinearLayout appInfoLayout;
        final View bottomDividerView;

        ConnectionViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            protocolView = view.findViewById(R.id.tvProtocol);
            stateView = view.findViewById(R.id.tvState);
            ipAddressView = view.findViewById(R.id.tvIpAddress);
            appIconView = view.findViewById(R.id.ivAppIcon);
            appNameView = view.findViewById(R.id.tvAppName);
            appInfoLayout = view.findViewById(R.id.llAppInfo);
            bottomDividerView = view.findViewById(R.id.bottomDivider);
            serviceTypeView = view.findViewById(R.id.tvServiceType);
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition(), v);
        }
    }

}
