/*
 * Shows title and description pairs from CommonItem objects, with one optional trailing control
 * per row: a more button, an action status icon or a country-flag emoji. The item list is stored
 * by reference and owned by the caller. Clicks on the row and on its button both go to the
 * overridable onItemClick with the clicked view, so a subclass can tell them apart by that view.
 * setItemDescription lets a caller change a bound row's description in place without a rebind.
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
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class CommonDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<CommonItem> items;

    public CommonDetailsAdapter(ArrayList<CommonItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_common_details, parent, false);
        return new CommonItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommonItemViewHolder viewHolder = (CommonItemViewHolder) holder;
        CommonItem item = this.items.get(position);
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.descriptionView.setText(item.getDescription());
        // Both optional controls are hidden first, so only the branch taken below can show one.
        viewHolder.imageFlagView.setVisibility(View.GONE);

        viewHolder.moreButton.setVisibility(View.GONE);

        // Only the first matching flag applies: more options, then an action with a nonzero icon,
        // then an image flag. An action whose icon is 0 falls through to the flag check.
        if (item.isMoreOptions()) {
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            viewHolder.moreButton.setImageDrawable(viewHolder.defaultMoreIcon);
        } else if (item.isAction() && item.getActionStatusIcon() != 0) {
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            viewHolder.moreButton.setImageResource(item.getActionStatusIcon());
        } else if (item.isImageFlag()) {
            // The description is read as a country code and turned into an emoji; the same text
            // also stays in the description view.
            viewHolder.imageFlagView.setText(AndroidUtils.countryCodeToFlagEmoji(item.getDescription()));
            viewHolder.imageFlagView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Does nothing by default, so rows and buttons ignore clicks unless a subclass overrides this.
     */
    public void onItemClick(int position, View view) {

    }

    public CommonItem getItem(int position) {
        return this.items.get(position);
    }

    public void setItemDescription(CommonItemViewHolder viewHolder, String text) {
        viewHolder.descriptionView.setText(text);
    }

    public class CommonItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView descriptionView;
        final ImageButton moreButton;
        final TextView imageFlagView;
        final Drawable defaultMoreIcon;

        CommonItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.tvTitle);
            descriptionView = view.findViewById(R.id.tvDescription);
            moreButton = view.findViewById(R.id.btnMore);
            imageFlagView = view.findViewById(R.id.tvImageFlag);
            defaultMoreIcon = moreButton.getDrawable();
            // The button shares the row's listener, so a click on it reaches onItemClick with the
            // button as the view rather than the row.
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            CommonDetailsAdapter.this.onItemClick(getAdapterPosition(), v);
        }
    }
}
