/*
 * Lists LAN device types as icon-and-name rows. The row whose type code equals the code given at
 * construction gets its icon tinted with the theme accent color, and all other rows get the
 * heading text color. The list is used by reference, and a tap on any row goes to onTypeClick with
 * its position and view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.LanDeviceType;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;

public class LanDeviceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<LanDeviceType> types;
    private final int selectedColor;
    /**
     * Fixed for the adapter's life, so showing a different selection needs a new adapter.
     */
    private final int selectedType;
    private final int defaultColor;

    protected LanDeviceTypeAdapter(Context context, ArrayList<LanDeviceType> types, int selectedType) {
        // Not copied, so changes the caller makes to this list show up on the next bind.
        this.types = types;
        this.selectedColor = ThemeAttributes.getInstance().getAccentColor(context);
        this.defaultColor = ThemeAttributes.getInstance().getHeadingTextColor(context);
        this.selectedType = selectedType;
    }

    public LanDeviceType getType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LanDeviceTypeViewHolder vh = (LanDeviceTypeViewHolder)holder;
        LanDeviceType type = this.types.get(position);

        vh.typeIconView.setImageResource(type.getImage());
        vh.typeNameView.setText(type.getName());

        // Matching uses the numeric type code, not the position. For example, with selectedType 3,
        // every row whose getType() returns 3 is highlighted, however many there are.
        if (type.getType() == selectedType) {
            vh.typeIconView.setImageTintList(ColorStateList.valueOf(selectedColor));
        } else {
            // The else branch must set the tint explicitly, because a recycled holder keeps the
            // tint from the row it showed before.
            vh.typeIconView.setImageTintList(ColorStateList.valueOf(defaultColor));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device_type_row, parent, false);
        return new LanDeviceTypeViewHolder(view);
    }

    public void onTypeClick(int position, View v) {
        throw null;
    }

    public class LanDeviceTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView typeNameView;
        final ImageView typeIconView;

        LanDeviceTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            typeNameView = itemView.findViewById(R.id.tvType);
            typeIconView = itemView.findViewById(R.id.ivType);
        }

        @Override
        public void onClick(View view) {
            onTypeClick(getAdapterPosition(), view);
        }
    }
}
