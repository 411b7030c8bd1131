/*
 * Shows strings one per row and copies a row's text to the clipboard when it is tapped. The
 * boolean constructor flag picks one of two row layouts, and both must provide the tvText view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final ArrayList<String> items;
	private final Context context;
	/**
	 * Chosen once in the constructor, so every row of one adapter uses the same layout.
	 */
	private final int layoutResId;

	public StringListAdapter(Context context, ArrayList<String> items) {
		// Defaults to the regular, non-big row layout.
		this(context, items, false);
	}

	public StringListAdapter(Context context, ArrayList<String> items, boolean includeBigLayout) {
		this.items = items;
		this.context = context;

		if (includeBigLayout) {
			layoutResId = R.layout.layout_single_item_row_big;
		} else {
			layoutResId = R.layout.layout_single_item_row;
		}
	}

	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		StringViewHolder vh = (StringViewHolder)holder;
		vh.textView.setText(this.items.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		return new StringViewHolder(view);
	}

	public class StringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView textView;

		StringViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);

			this.textView = itemView.findViewById(R.id.tvText);
		}

		@Override
		public void onClick(View view) {
			// The text is read from the list rather than from the TextView, so the copied value is
			// the list entry itself.
			AndroidUtils.copyToClipboard(context, getItem(getAdapterPosition()));
		}

	}
}
