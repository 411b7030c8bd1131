/*
 * Shows CommonItem title/description rows in a RecyclerView, where rows flagged as passwords get a
 * button that switches the description between masked and plain text. onCreateViewHolder inflates
 * a row and wires its listeners, and onBindViewHolder hands all binding to bindItem. Every tap,
 * whether on the row or on its button, goes to onItemMoreClick along with the tapped view, so the
 * receiver can tell the two apart. The adapter keeps the caller's list by reference, so changes
 * made elsewhere show up only after the adapter is notified.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class CommonItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the constructor received, and getItem, getItemCount and
     * bindItem all read it in place.
     */
    private final ArrayList<CommonItem> items;

    protected CommonItemAdapter(ArrayList<CommonItem> items) {
        this.items = items;
    }

    public void onItemMoreClick(int index, View view) {
        throw null;
    }

    public CommonItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The cast needs a holder made by onCreateViewHolder; any other holder type throws
     * ClassCastException.
     */
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        CommonItemViewHolder commonItemViewHolder = (CommonItemViewHolder) holder;
        CommonItem commonItem = items.get(position);

        commonItemViewHolder.title.setText(commonItem.getTitle());
        commonItemViewHolder.description.setText(commonItem.getDescription());
        // The input type is reset to plain text first because holders are recycled, so a row that
        // last showed a masked password would otherwise stay masked when it is bound to a normal
        // item.
        commonItemViewHolder.description.setInputType(InputType.TYPE_CLASS_TEXT);

        if (commonItem.isPassword()) {
            commonItemViewHolder.more.setVisibility(View.VISIBLE);
            // isSelected acts as the reveal flag: selected shows the text plainly with the
            // visibility-on icon, while unselected combines the password variation with the text
            // class so the characters are masked.
            if (commonItem.isSelected()) {
                commonItemViewHolder.description.setInputType(InputType.TYPE_CLASS_TEXT);
                commonItemViewHolder.more.setImageResource(R.drawable.ic_visibility_on);
            } else {
                commonItemViewHolder.description.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                commonItemViewHolder.more.setImageResource(R.drawable.ic_visibility_off);
            }
        } else {
            // GONE rather than INVISIBLE gives the button's space back to the text on rows that
            // are not passwords.
            commonItemViewHolder.more.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_common_details, parent, false);
        return new CommonItemViewHolder(itemView);
    }

    public class CommonItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView description;
        final ImageButton more;

        CommonItemViewHolder(View itemView) {
            super(itemView);
            // The whole row and the more button share this listener, so onClick receives whichever
            // view was tapped.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tvTitle);
            description = itemView.findViewById(R.id.tvDescription);
            more = itemView.findViewById(R.id.btnMore);
            more.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemMoreClick(getAdapterPosition(), view);
        }
    }
}
