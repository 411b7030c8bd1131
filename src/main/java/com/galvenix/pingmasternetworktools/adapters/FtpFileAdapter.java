/*
 * Shows the entries of an FTP directory listing in a RecyclerView: the name, the last-modified
 * time when known, and either a folder icon or a file icon with its size. The adapter keeps the
 * caller's list, not a copy. A tap calls onFileClicked and a long press calls onFileLongClicked,
 * each with the value of getAdapterPosition() and the row view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class FtpFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned from the constructor argument, so changes the caller makes to that list show only
     * after a notify call on this adapter.
     */
    private final ArrayList<org.apache.commons.net.ftp.FTPFile> ftpFiles;
    /**
     * Format string that receives one argument, the formatted date-time.
     */
    private final String lastModifiedFormat;

    protected FtpFileAdapter(@NonNull Context context,
                             @NonNull ArrayList<org.apache.commons.net.ftp.FTPFile> files) {
        ftpFiles = files;
        lastModifiedFormat = context.getString(R.string.last_modified);
    }

    public org.apache.commons.net.ftp.FTPFile getFile(int index) {
        return ftpFiles.get(index);
    }

    @Override
    public int getItemCount() {
        return ftpFiles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FtpFileViewHolder fileViewHolder = (FtpFileViewHolder) holder;
        final org.apache.commons.net.ftp.FTPFile file = ftpFiles.get(position);

        // String.valueOf shows a null name as "null" rather than passing null to setText.
        fileViewHolder.nameView.setText(String.valueOf(file.getName()));

        // A listing entry without a timestamp hides the date line rather than showing a stale or
        // empty one.
        if (file.getTimestamp() != null) {
            fileViewHolder.dateView.setText(String.format(lastModifiedFormat,
                    AndroidUtils.formatDateTime(file.getTimestamp().getTimeInMillis())));
            fileViewHolder.dateView.setVisibility(View.VISIBLE);
        } else {
            fileViewHolder.dateView.setVisibility(View.GONE);
        }

        // Directories get the folder icon and no size. Every other type, including links and
        // unknown entries, shows the file icon and getSize formatted by formatBytes.
        if (file.getType() == org.apache.commons.net.ftp.FTPFile.DIRECTORY_TYPE) {
            fileViewHolder.typeIcon.setImageResource(R.drawable.ic_ftp_directory);
            fileViewHolder.sizeView.setVisibility(View.GONE);
        } else {
            fileViewHolder.sizeView.setText(AndroidUtils.formatBytes(file.getSize()));
            fileViewHolder.sizeView.setVisibility(View.VISIBLE);
            fileViewHolder.typeIcon.setImageResource(R.drawable.ic_ftp_file);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_ftp_file, parent, false);

        return new FtpFileViewHolder(itemView);
    }

    public void onFileClicked(int position, View view) {
        // Handled by subclasses
        throw null;
    }

    /**
     * Does nothing unless overridden; the long press is still reported as handled.
     */
    public void onFileLongClicked(int position, View view) {
    }

    public class FtpFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final TextView nameView;
        final ImageView typeIcon;
        final TextView sizeView;
        final TextView dateView;

        FtpFileViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.tvName);
            typeIcon = itemView.findViewById(R.id.ivType);
            sizeView = itemView.findViewById(R.id.tvFileSize);
            dateView = itemView.findViewById(R.id.tvLastModified);
        }

        @Override
        public void onClick(View view) {
            onFileClicked(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            onFileLongClicked(getAdapterPosition(), view);
            // Returning true consumes the long press, so a normal click does not follow it.
            return true;
        }
    }
}
