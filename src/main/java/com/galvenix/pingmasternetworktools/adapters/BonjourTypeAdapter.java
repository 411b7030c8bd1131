/*
 * Lists mDNS/Bonjour service types, one row per BonjourType, showing a title, the raw type and a
 * singular or plural count of services. The list is stored by reference and never copied, so the
 * caller owns it and must report any change to it. The constructor is protected and onTypeClick
 * throws, so the class is meant to be subclassed with a click handler. Each row's holder passes
 * its own view and the value of getAdapterPosition() to onTypeClick.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.BonjourType;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class BonjourTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<BonjourType> types;
    private final String servicesText;
    private final String serviceSingularText;

    /**
     * Both format strings are read once here and reused for every row.
     */
    protected BonjourTypeAdapter(Context context, ArrayList<BonjourType> types) {
        this.types = types;
        this.servicesText = context.getString(R.string.services);
        this.serviceSingularText = context.getString(R.string.service_singular);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bonjour_service_type, parent, false);
        return new BonjourTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BonjourTypeViewHolder viewHolder = (BonjourTypeViewHolder) holder;
        BonjourType type = this.types.get(position);

        // With a title, the title view shows it and the type appears below it; without one, the
        // type moves into the title view and the second line is hidden.
        if (!TextUtils.isEmpty(type.getTypeTitle())) {
            viewHolder.typeTitleView.setVisibility(View.VISIBLE);
            viewHolder.typeTitleView.setText(type.getTypeTitle());

            viewHolder.typeView.setText(String.valueOf(type.getType()));
            viewHolder.typeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeTitleView.setText(String.valueOf(type.getType()));
            viewHolder.typeView.setVisibility(View.GONE);
        }

        // Only exactly 1 uses the singular string; 0 and 3 both use the plural one, for example 3
        // is formatted into servicesText.
        if (type.getNoOfServices() == 1) {
            viewHolder.noOfServicesView.setText(AndroidUtils.fromHtml(String.format(this.serviceSingularText, type.getNoOfServices())));
        } else {
            viewHolder.noOfServicesView.setText(AndroidUtils.fromHtml(String.format(this.servicesText, type.getNoOfServices())));
        }
    }

    @Override
    public int getItemCount() {
        return this.types.size();
    }

    // No default click handling; subclasses override this.
    public void onTypeClick(int position, View view) {
        throw null;
    }

    public BonjourType getType(int position) {
        return this.types.get(position);
    }

    public class BonjourTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView typeView;
        final TextView typeTitleView;
        final TextView noOfServicesView;

        BonjourTypeViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            typeView = view.findViewById(R.id.tvServiceType);
            typeTitleView = view.findViewById(R.id.tvServiceTypeTitle);
            noOfServicesView = view.findViewById(R.id.tvNoOfService);
        }

        @Override
        public void onClick(View v) {
            BonjourTypeAdapter.this.onTypeClick(getAdapterPosition(), v);
        }
    }
}
