/*
 * Shows saved FTP server configurations in a RecyclerView with the username, the protocol label
 * and a start control. setServers copies the list in. Taps on the row or the start view go to
 * onServerClicked, and long presses go to onServerLongClicked, each with the value of getAdapterPosition() and the
 * tapped view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class FtpServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own copy; setServers replaces all of it at once.
     */
    private final ArrayList<FTPServerInfo> ftpServers = new ArrayList<>();
    private final String ftpLabel;
    private final String ftpsLabel;

    protected FtpServerAdapter(@NonNull Context context) {
        // Labels for protocol 0 and 1, resolved once so binding does no resource lookups.
        ftpLabel = context.getString(R.string.ftp_full);
        ftpsLabel = context.getString(R.string.ftps_full);
    }


    /**
     * Clears and re-adds, then redraws every row; passing an empty list empties the view.
     */
    public void setServers(@NonNull ArrayList<FTPServerInfo> serverList) {
        ftpServers.clear();
        ftpServers.addAll(serverList);
        notifyDataSetChanged();
    }

    public FTPServerInfo getServer(int index) {
        return ftpServers.get(index);
    }

    public void onServerClicked(int position, View view) {
        // Handled by subclasses
        throw null;
    }

    public void onServerLongClicked(int position, View view) {
        // Handled by subclasses
        throw null;
    }

    @Override
    public int getItemCount() {
        return ftpServers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FtpServerViewHolder serverViewHolder = (FtpServerViewHolder) holder;
        final FTPServerInfo ftpServer = ftpServers.get(position);
        serverViewHolder.usernameView.setText(ftpServer.getFtpServerUsername());

        // 0 shows the FTP label and 1 the FTPS label. Other values leave protocolView's text as it
        // was on this recycled holder.
        switch (ftpServer.getProtocol()) {
            case 0:
                serverViewHolder.protocolView.setText(ftpLabel);
                break;
            case 1:
                serverViewHolder.protocolView.setText(ftpsLabel);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recent_ftp_server_item, parent, false);

        return new FtpServerViewHolder(itemView);
    }

    public class FtpServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView usernameView;
        final TextView startView;
        final TextView protocolView;

        FtpServerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            usernameView = itemView.findViewById(R.id.tvUserName);
            startView = itemView.findViewById(R.id.tvStart);
            protocolView = itemView.findViewById(R.id.tvProtocol);
            // The start view shares the row's listener, so onServerClicked receives either view,
            // and an override can tell them apart by the view passed in.
            startView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onServerClicked(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            onServerLongClicked(getAdapterPosition(), view);
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }
}
