/*
 * Shows tool shortcuts, each a title and an icon, in a RecyclerView. It reuses the documentation
 * row layout and the same ids. setShortcuts copies the given list in and redraws it, and a tap
 * calls onShortcutClicked with the value of getAdapterPosition() and the row view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.ToolShortcut;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.List;

public class ToolShortcutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ToolShortcut> shortcuts = new ArrayList<>();

    /**
     * Replaces the contents with a copy of shortcutList and redraws. The o call then receives the
     * last index, which is -1 when the list is empty.
     */
    public void setShortcuts(List<ToolShortcut> shortcutList) {
        shortcuts.clear();
        shortcuts.addAll(shortcutList);
        notifyDataSetChanged();
        notifyItemInserted(shortcutList.size() - 1);
    }

    public ToolShortcut getShortcut(int position) {
        return shortcuts.get(position);
    }

    @Override
    public int getItemCount() {
        return shortcuts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ToolShortcutViewHolder viewHolder = (ToolShortcutViewHolder) holder;
        final ToolShortcut toolShortcut = shortcuts.get(position);
        // getTitleId is passed to setText as a string resource id, not as literal text.
        viewHolder.titleView.setText(toolShortcut.getTitleId());
        viewHolder.iconView.setImageResource(toolShortcut.getIcon());
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same layout as DocumentationAdapter, so the tvToolName and ivIcon ids must exist there.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_tool_documentation, parent, false);
        return new ToolShortcutViewHolder(itemView);
    }

    /**
     * Empty by default, so taps are ignored unless overridden.
     */
    public void onShortcutClicked(int position, View view) {
    }

    public class ToolShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleView;
        ImageView iconView;

        ToolShortcutViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tvToolName);
            iconView = itemView.findViewById(R.id.ivIcon);
        }

        @Override
        public void onClick(View view) {
            onShortcutClicked(getAdapterPosition(), view);
        }
    }

}
