/*
 * Shows a read-only version of the common details list, where each row has a CommonItem's title
 * and description and the shared layout's more button is hidden. A tap anywhere on a row calls
 * onItemClick with the value of getAdapterPosition(), without passing the view. The list is the caller's object and
 * is read in place.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class SimpleCommonItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<CommonItem> items;

    public SimpleCommonItemAdapter(ArrayList<CommonItem> items) {
        this.items = items;
    }

    public void onItemClick(int position) {
        throw null;
    }

    public CommonItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SimpleCommonItemViewHolder.
        SimpleCommonItemViewHolder commonItemViewHolder = (SimpleCommonItemViewHolder) holder;
        CommonItem commonItem = items.get(position);

        commonItemViewHolder.title.setText(commonItem.getTitle());
        commonItemViewHolder.description.setText(commonItem.getDescription());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_common_details, parent, false);
        return new SimpleCommonItemViewHolder(itemView);
    }

    public class SimpleCommonItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView description;

        SimpleCommonItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tvTitle);
            description = itemView.findViewById(R.id.tvDescription);
            // The button is hidden once at creation rather than on every bind, because nothing in
            // this adapter shows it again. The same layout is used elsewhere with the button
            // visible.
            itemView.findViewById(R.id.btnMore).setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition());
        }
    }
}
