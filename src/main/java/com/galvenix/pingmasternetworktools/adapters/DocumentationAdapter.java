/*
 * Lists documentation entries, each shown as a title and an icon, in a RecyclerView. setDocuments
 * copies the given list into the adapter's own list and redraws it. onBindViewHolder reads each
 * row from that list, and a tap on a row calls onDocumentClicked with the value of getAdapterPosition() and the row
 * view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<DocInfo> documents = new ArrayList<>();

    /**
     * Replaces the contents with a copy of docInfoList and redraws every row. The o call then
     * receives the last index, which is -1 for an empty list.
     */
    public void setDocuments(List<DocInfo> docInfoList) {
        documents.clear();
        documents.addAll(docInfoList);
        notifyDataSetChanged();
        notifyItemInserted(docInfoList.size() - 1);
    }

    public DocInfo getDocument(int position) {
        return documents.get(position);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DocumentationViewHolder viewHolder = (DocumentationViewHolder) holder;
        final DocInfo documentationInfo = documents.get(position);
        viewHolder.titleView.setText(documentationInfo.getTitle());
        // getIcon is used as a drawable resource id.
        viewHolder.iconView.setImageResource(documentationInfo.getIcon());
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_tool_documentation, parent, false);
        return new DocumentationViewHolder(itemView);
    }

    /**
     * Does nothing unless overridden, so taps are ignored by default.
     */
    public void onDocumentClicked(int position, View view) {
    }

    public class DocumentationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleView;
        ImageView iconView;

        DocumentationViewHolder(View itemView) {
            super(itemView);
            // Only the whole row listens, so the view passed on to onDocumentClicked is always the
            // row itself.
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tvToolName);
            iconView = itemView.findViewById(R.id.ivIcon);
        }

        @Override
        public void onClick(View view) {
            onDocumentClicked(getAdapterPosition(), view);
        }
    }

}
