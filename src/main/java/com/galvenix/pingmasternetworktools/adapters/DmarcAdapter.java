/*
 * Lists DMARC lookup output, drawing each DmarcInfo row according to its type. Type 3 rows show a
 * record's tag, value and name. Types 6 to 9 show a check result that reads as passed when the row
 * has no problem text and as a warning otherwise. Rows of any other type show neither block. The
 * list passed to the constructor is kept as is, so getItem, getItemCount and binding all read the
 * caller's list, and taps go to onItemClick with the adapter position and the clicked view.
 */
package com.galvenix.pingmasternetworktools.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.models.DmarcInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class DmarcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied: whatever the caller puts in it is what the next bind reads.
     */
    private final ArrayList<DmarcInfo> dmarcList;

    protected DmarcAdapter(Context context, ArrayList<DmarcInfo> dmarcList) {
        this.dmarcList = dmarcList;
        this.context = context;
    }

    // Subclasses provide the click handling
    public void onItemClick(int position, View view) {
        throw null;
    }

    public DmarcInfo getItem(int position) {
        // Reads the caller's list directly; an out-of-range position throws
        // IndexOutOfBoundsException.
        return dmarcList.get(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        notifyItemRangeRemoved(fromPosition, toPosition);
    }

    public class DmarcViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tagText;
        final TextView valueText;
        final TextView nameText;
        final LinearLayout recordLayout;
        final TextView resultText;


        DmarcViewHolder(View itemView) {
            super(itemView);
            // One listener instance, the holder itself, serves the whole row.
            itemView.setOnClickListener(this);
            tagText = itemView.findViewById(R.id.tvTag);
            valueText =  itemView.findViewById(R.id.tvValue);
            nameText =  itemView.findViewById(R.id.tvName);
            recordLayout =  itemView.findViewById(R.id.llRecord);
            resultText =  itemView.findViewById(R.id.tvResult);
        }

        @Override
        public void onClick(View v) {
            onItemClick(getAdapterPosition(),v);
        }
    }

    @Override
    public int getItemCount() {
        return dmarcList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DmarcViewHolder dmarcViewHolder = (DmarcViewHolder)holder;
        DmarcInfo dmarcInfo = dmarcList.get(position);


        // Both blocks are hidden first because holders are reused. A row that earlier showed a
        // record must not keep it when rebound to a result or to a type that shows nothing.
        dmarcViewHolder.recordLayout.setVisibility(View.GONE);
        dmarcViewHolder.resultText.setVisibility(View.GONE);

        // Type 3 is a record tag, types 6 to 9 are check results
        if(dmarcInfo.getType() == 3) {
            dmarcViewHolder.recordLayout.setVisibility(View.VISIBLE);
            dmarcViewHolder.tagText.setText(dmarcInfo.getTag());
            dmarcViewHolder.valueText.setText(dmarcInfo.getValue());
            dmarcViewHolder.nameText.setText(dmarcInfo.getName());
        } else if(dmarcInfo.getType() == 6
                || dmarcInfo.getType() == 7
                || dmarcInfo.getType() == 8
                || dmarcInfo.getType() == 9) {
            dmarcViewHolder.resultText.setVisibility(View.VISIBLE);

            // Empty or null problem text means the check passed, giving the pass message with a
            // green check icon. Any problem text switches to the matching failure message with a
            // yellow warning icon. The problem text itself is not displayed here.
            if(TextUtils.isEmpty(dmarcInfo.getProblemText())) {
                // Type 6 is the syntax check, 7 external validation, 8 whether a policy is enabled
                // and 9 the single-record check. The branch order has no effect because the types
                // are exclusive.
                if(dmarcInfo.getType() == 6) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_syntax_check));
                } else if(dmarcInfo.getType() == 7) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_external_validation));
                } else if(dmarcInfo.getType() == 9) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_no_multiple_record));
                } else if(dmarcInfo.getType() == 8) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_policy_enabled));
                }
                // The icon goes on the left; the zeros leave top, right and bottom empty.
                dmarcViewHolder.resultText.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_check_green,0,0,0);
            } else {
                if(dmarcInfo.getType() == 6) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_syntax_invalid));
                } else if(dmarcInfo.getType() == 7) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_external_validation_issue));
                } else if(dmarcInfo.getType() == 9) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_multiple_record_found));
                } else if(dmarcInfo.getType() == 8) {
                    dmarcViewHolder.resultText.setText
                            (context.getString(R.string.dmarc_policy_not_enabled));
                }
                dmarcViewHolder.resultText.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_warn_yellow,0,0,0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All types share one layout; the type only changes which parts are visible.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_dmarc_lookup,parent,false);
        return new DmarcViewHolder(v);
    }
}
