/*
 * Lists CommonItem rows, each with a title, a description and an optional trailing button whose
 * icon reflects the item's state. The list passed to the constructor is held, not copied, so the
 * caller's later changes appear on the next bind, and getItem reads the same list. Row taps and
 * button taps both go to onItemClick with the row position and the view that was tapped.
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

public class CommonItemAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<CommonItem> items;

    protected CommonItemAdapter2(ArrayList<CommonItem> items) {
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
        CommonItemViewHolder commonItemViewHolder = (CommonItemViewHolder) holder;
        CommonItem item = items.get(position);
        commonItemViewHolder.title.setText(item.getTitle());
        commonItemViewHolder.description.setText(item.getDescription());
        // The checks run in order, so more options wins over action, and action wins over needing
        // permission. The first two share the more icon, the third shows an error icon, and when
        // none applies the button is hidden.
        if (item.isMoreOptions()) {
            commonItemViewHolder.moreButton.setVisibility(View.VISIBLE);
            commonItemViewHolder.moreButton.setImageResource(R.drawable.ic_more);
        } else if (item.isAction()) {
            commonItemViewHolder.moreButton.setVisibility(View.VISIBLE);
            commonItemViewHolder.moreButton.setImageResource(R.drawable.ic_more);
        } else if (item.needPermission()) {
            commonItemViewHolder.moreButton.setVisibility(View.VISIBLE);
            commonItemViewHolder.moreButton.setImageResource(R.drawable.ic_error_24dp);
        } else {
            commonItemViewHolder.moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_common_details, parent, false);
        return new CommonItemViewHolder(itemView);
    }

    // Always overridden by the screen that uses this adapter
    public void onItemClick(int adapterPosition, View view) {
        throw null;
    }

    public class CommonItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final TextView description;
        final ImageButton moreButton;

        CommonItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            title = view.findViewById(R.id.tvTitle);
            description = view.findViewById(R.id.tvDescription);
            moreButton = view.findViewById(R.id.btnMore);
            // The button shares this listener, so onItemClick receives the button view instead of
            // the row view and can tell the two kinds of tap apart.
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemClick(getAdapterPosition(), view);
        }
    }
}
