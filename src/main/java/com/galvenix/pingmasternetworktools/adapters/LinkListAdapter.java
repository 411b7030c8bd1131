/*
 * Keeps an ordered list of link strings and shows one per row. addLink appends only links not
 * already present, while replaceLinks swaps the whole list; both then call o with the index of the
 * last link. A tap on a row goes to onLinkClick with its position and view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.List;

public class LinkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> links;

    public LinkListAdapter() {
        links = new ArrayList<>();
    }

    public void addLink(String link) {
        // contains scans the whole list, so each add takes time proportional to the number of
        // links. A duplicate returns before anything changes.
        if (links.contains(link)) {
            return;
        }

        links.add(link);
        // For example, when the list has just grown from 4 to 5 links, the index passed is 4.
        notifyItemInserted(links.size()-1);
    }

    public void replaceLinks(List<String> links) {
        this.links.clear();
        // Unlike addLink, this keeps duplicates; every entry of the given list is added in order.
        this.links.addAll(links);
        notifyDataSetChanged();
        notifyItemInserted(this.links.size()-1);
    }

    public String getLink(int position) {
        return links.get(position);
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinkViewHolder vh = (LinkViewHolder)holder;
        String link = links.get(position);
        // String.valueOf turns a null entry into the text "null" instead of passing null to
        // setText.
        vh.linkView.setText(String.valueOf(link));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_site_crawl_list_item, parent, false);
        return new LinkViewHolder(view);
    }

    public void onLinkClick(int position, View v) {
        throw null;
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView linkView;

        LinkViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            linkView = itemView.findViewById(R.id.tvLink);
        }

        @Override
        public void onClick(View view) {
            onLinkClick(getAdapterPosition(), view);
        }
    }
}
