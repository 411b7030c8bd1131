/*
 * Shows saved FTP hosts in a RecyclerView with the host, the optional username, the protocol label
 * and a connect control. Labels and colours are resolved once from the Context in the constructor
 * and reused on every bind. setHosts copies the list in. Taps on the row or the connect view go to
 * onHostClicked, and long presses go to onHostLongClicked, each with the value of getAdapterPosition() and the
 * tapped view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.FTPHost;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

public class FtpHostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<FTPHost> hosts = new ArrayList<>();
    /**
     * Connect label colour while getting isConnecting() is true; colorDisconnected is used
     * otherwise.
     */
    private final int colorConnected;
    private final int colorDisconnected;
    private final String ftpLabel;
    private final String ftpsLabel;
    private final String ftpesLabel;
    private final String sftpLabel;

    protected FtpHostAdapter(@NonNull Context context) {
        colorConnected = ThemeAttributes.getInstance().getDetailSecondaryTextColor(context);
        colorDisconnected = ThemeAttributes.getInstance().getAccentColor(context);
        // Protocol labels for values 0 to 3 of getProtocol, resolved once so binding does no
        // resource lookups.
        ftpLabel = context.getString(R.string.ftp_full);
        ftpsLabel = context.getString(R.string.ftps_full);
        ftpesLabel = context.getString(R.string.ftpes_full);
        sftpLabel = context.getString(R.string.sftp_full);
    }

    public void setHosts(@NonNull ArrayList<FTPHost> hostList) {
        hosts.clear();
        hosts.addAll(hostList);
        notifyDataSetChanged();
    }

    public FTPHost getHost(int index) {
        return hosts.get(index);
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FtpHostViewHolder hostViewHolder = (FtpHostViewHolder) holder;
        final FTPHost ftpHost = hosts.get(position);
        hostViewHolder.hostNameView.setText(ftpHost.getFtpHostOrIPAddress());
        // The connect view is hidden only when both password and username are empty; either one
        // alone keeps it visible.
        hostViewHolder.connectView.setVisibility(TextUtils.isEmpty(ftpHost.getFtpPassword())
                && TextUtils.isEmpty(ftpHost.getFtpUsername())
                ? View.GONE : View.VISIBLE);
        hostViewHolder.connectView.setTextColor(ftpHost.isConnecting() ? colorConnected : colorDisconnected);
        // The username line is hidden when there is no username, and filled in otherwise.
        if (TextUtils.isEmpty(ftpHost.getFtpUsername())) {
            hostViewHolder.userNameView.setVisibility(View.GONE);
        } else {
            hostViewHolder.userNameView.setVisibility(View.VISIBLE);
            hostViewHolder.userNameView.setText(ftpHost.getFtpUsername());
        }

        // 0 shows the FTP label, 1 FTPS, 2 FTPES and 3 SFTP. Any other value leaves protocolView's
        // text as it was on this holder.
        switch (ftpHost.getProtocol()) {
            case 0:
                hostViewHolder.protocolView.setText(ftpLabel);
                break;
            case 1:
                hostViewHolder.protocolView.setText(ftpsLabel);
                break;
            case 2:
                hostViewHolder.protocolView.setText(ftpesLabel);
                break;
            case 3:
                hostViewHolder.protocolView.setText(sftpLabel);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recent_host_item_ftp, parent, false);

        return new FtpHostViewHolder(itemView);
    }

    public void onHostClicked(int position, View view) {
        // Handled by subclasses
        throw null;
    }

    public void onHostLongClicked(int position, View view) {
        // Handled by subclasses
        throw null;
    }

    public class FtpHostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView hostNameView;
        final TextView userNameView;
        final TextView connectView;
        final TextView protocolView;

        FtpHostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            hostNameView = itemView.findViewById(R.id.tvHostName);
            userNameView = itemView.findViewById(R.id.tvUserName);
            connectView = itemView.findViewById(R.id.tvConnect);
            protocolView = itemView.findViewById(R.id.tvProtocol);
            // The connect view shares the row's listener; because onClick passes the tapped view
            // on, an override can tell a connect tap from a row tap by the view.
            connectView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onHostClicked(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            onHostLongClicked(getAdapterPosition(), view);
            // Consumes the long press so no click follows.
            return true;
        }
    }
}
