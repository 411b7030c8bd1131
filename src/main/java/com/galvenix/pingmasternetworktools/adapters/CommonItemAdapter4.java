/*
 * Shows CommonItem entries as rows with a title, a description and an optional trailing button.
 * The caller's list is held directly and read by getItem, getItemCount and binding. Both the row
 * and the button report to onItemClick with the adapter position and the clicked view, so a
 * handler can tell them apart by the view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class CommonItemAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not copied: what the caller puts in the list is what the next bind reads.
     */
    private final ArrayList<CommonItem>items;

    protected CommonItemAdapter4(ArrayList<CommonItem> items) {
        this.items = items;
    }

    // Subclasses provide the click handling
    public void onItemClick(int position, View view) {
        throw null;
    }

    public CommonItem getItem(int position) {
        return items.get(position);
    }

    public class CommonItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final TextView descriptionText;
        final ImageButton moreButton;

        CommonItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = itemView.findViewById(R.id.tvTitle);
            descriptionText = itemView.findViewById(R.id.tvDescription);
            moreButton = itemView.findViewById(R.id.btnMore);
            // Sharing the row's listener sends both taps to one handler; comparing the passed view
            // with the button tells which was hit.
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition(),v);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommonItemViewHolder commonItemViewHolder = (CommonItemViewHolder)holder;
        CommonItem commonItem = items.get(position);
        commonItemViewHolder.titleText.setText(commonItem.getTitle());
        commonItemViewHolder.descriptionText.setText(commonItem.getDescription());
        // Checks run in this order, so an item that is both an action and needs permission gets
        // the more icon, and only needPermission on its own gets the error icon. When none apply
        // the button is hidden, which also clears state left on a recycled holder.
        if(commonItem.isMoreOptions()) {
            commonItemViewHolder.moreButton.setVisibility(View.VISIBLE);
            commonItemViewHolder.moreButton.setImageResource(R.drawable.ic_more);
        } else if(commonItem.isAction()) {
            commonItemViewHolder.moreButton.setVisibility(View.VISIBLE);
            commonItemViewHolder.moreButton.setImageResource(R.drawable.ic_more);
        } else if(commonItem.needPermission()) {
            commonItemViewHolder.moreButton.setVisibility(View.VISIBLE);
            commonItemViewHolder.moreButton.setImageResource(R.drawable.ic_error_24dp);
        } else {
            commonItemViewHolder.moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the list attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_dialog_list,parent,false);
        return new CommonItemViewHolder(v);
    }
}
