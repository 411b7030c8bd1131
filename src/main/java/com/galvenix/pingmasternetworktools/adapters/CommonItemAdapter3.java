/*
 * Shows CommonItem rows with a title, a description and a trailing image button whose visibility
 * and icon depend on the item's flags. A tap on the row and a tap on the button both go to
 * onMoreClick with the row position and the tapped view. The item list is used by reference, not
 * copied.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class CommonItemAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<CommonItem> items;

    protected CommonItemAdapter3(ArrayList<CommonItem> items) {
        this.items = items;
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
        CommonItemViewHolder vh = (CommonItemViewHolder)holder;
        CommonItem item = this.items.get(position);
        vh.titleView.setText(item.getTitle());
        vh.descriptionView.setText(item.getDescription());

        // The checks run in order and the first match wins: more options beats a status icon,
        // which beats an action icon. An icon value of 0 means none, so a status or action item
        // with icon 0 falls through and the button is hidden.
        if (item.isMoreOptions()) {
            // The button gets back the image it was inflated with.
            vh.moreButton.setVisibility(View.VISIBLE);
            vh.moreButton.setImageDrawable(vh.moreIcon);
        } else if (item.isStatusIcon() && item.getActionStatusIcon() != 0) {
            vh.moreButton.setVisibility(View.VISIBLE);
            vh.moreButton.setImageResource(item.getActionStatusIcon());
        } else if (item.isAction() && item.getActionStatusIcon() != 0) {
            vh.moreButton.setVisibility(View.VISIBLE);
            vh.moreButton.setImageResource(item.getActionStatusIcon());
        } else {
            // GONE removes the button from the layout as well as hiding it.
            vh.moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dialog_list, parent, false);
        return new CommonItemViewHolder(view);
    }

    public void onMoreClick(int position, View v) {
        throw null;
    }

    public class CommonItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView descriptionView;
        final ImageButton moreButton;
        final Drawable moreIcon;

        CommonItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tvTitle);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            moreButton = itemView.findViewById(R.id.btnMore);
            moreIcon = moreButton.getDrawable();

            // Because both views share one listener, the view argument is the only way a handler
            // can tell a button tap from a row tap.
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onMoreClick(getAdapterPosition(), view);
        }
    }
}
