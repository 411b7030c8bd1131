/*
 * Shows open-source license entries, each row giving a title, link and description. The adapter
 * keeps its own copy of the entries and fills it only through setLicenses. Clicks on a row go to
 * onLicenseClick, which must be overridden, together with the clicked view and the value of getAdapterPosition().
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.OSL;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.List;

public class OpenSourceLicensesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<OSL> licenses = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_open_source_licenses, parent, false);
        return new LicenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LicenseViewHolder viewHolder = (LicenseViewHolder) holder;
        OSL osl = this.licenses.get(position);
        viewHolder.titleView.setText(osl.getTitle());
        viewHolder.linkView.setText(osl.getLink());
        viewHolder.descriptionView.setText(osl.getDescription());
    }

    @Override
    public int getItemCount() {
        return this.licenses.size();
    }

    // No default click handling; subclasses override this.
    public void onLicenseClick(int position, View view) {
        throw null;
    }

    /**
     * Clears and refills the adapter's own list, then calls notifyDataSetChanged() and passes notifyItemInserted() the last index; an
     * empty list passes -1.
     */
    public void setLicenses(List<OSL> licenseList) {
        this.licenses.clear();
        this.licenses.addAll(licenseList);
        notifyDataSetChanged();
        notifyItemInserted(licenseList.size() - 1);
    }

    public class LicenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView linkView;
        final TextView descriptionView;

        LicenseViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.tvTitle);
            linkView = view.findViewById(R.id.tvLink);
            descriptionView = view.findViewById(R.id.tvDesc);
        }

        @Override
        public void onClick(View v) {
            OpenSourceLicensesAdapter.this.onLicenseClick(getAdapterPosition(), v);
        }
    }
}
