/*
 * Shows a titled list of CommonItem rows in a dialog, using either a plain item adapter or a
 * host-resolve adapter, with a close button. A tap on a row either goes to onMoreClicked, which
 * does nothing unless a subclass overrides it, or copies the row's description to the clipboard. A
 * lambda handed to setOnDismissListener reports onToolSelected(true) to the activity. createDialog must run before
 * getDialog returns anything but null.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.CommonItemAdapter3;
import com.galvenix.pingmasternetworktools.adapters.HostResolveAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class CommonListDialog extends BaseDialog {

    /**
     * Null until createDialog runs; after that it holds whatever show returned.
     */
    private AlertDialog dialog;

    protected CommonListDialog(final ToolBaseActivity activity,
                               final ArrayList<CommonItem> items, boolean isResolve, String title) {
        super(activity, 0);
        @SuppressLint("InflateParams") View contentView = View.inflate(activity,
                R.layout.dialog_detail_list_common, null);
        setView(contentView);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

        TextView tvTitle = contentView.findViewById(R.id.tvTitle);

        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if(!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        RecyclerView.Adapter<?> adapter;
        if(!isResolve) {
            adapter = new CommonItemAdapter3(items) {
                @Override
                public void onMoreClick(int pos, View view) {
                    // Only the more button on a row without a status icon reaches onMoreClicked. A
                    // more button on a status-icon row, like any other tapped view, copies the
                    // description instead.
                    if (view.getId() == R.id.btnMore && !getItem(pos).isStatusIcon()) {
                        onMoreClicked(getItem(pos), view);
                    } else {
                        AndroidUtils.copyToClipboard(activity, getItem(pos).getDescription());
                    }
                }
            };
        } else {
            adapter = new HostResolveAdapter(items) {
                @Override
                public void onResolveClick(int pos, View view) {
                    // Unlike the plain adapter, the resolve adapter sends every more-button tap to
                    // onMoreClicked without a status-icon check.
                    if (view.getId() == R.id.btnMore) {
                        onMoreClicked(getItem(pos), view);
                    } else {
                        AndroidUtils.copyToClipboard(activity, getItem(pos).getDescription());
                    }
                }
            };
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setAdapter(adapter);

        setPositiveButton(activity.getString(R.string.close), (dialog, which) -> {
            // doNothing
        });

        setOnDismissListener((dialog) -> {
            activity.onToolSelected(true);
        });
    }

    public CommonListDialog(final ToolBaseActivity activity,
                            final ArrayList<CommonItem> items) {
        // Public entry point: uses the plain adapter and an empty title, so the title view is
        // hidden.
        this(activity, items, false, "");
    }

    protected CommonListDialog(final ToolBaseActivity activity,
                            final ArrayList<CommonItem> items, String title) {
        this(activity, items, false, title);
    }

    public void createDialog() {
        this.dialog = show();
    }

    protected AlertDialog getDialog() {
        return dialog;
    }

    public void onMoreClicked(CommonItem commonItem, View view) {
        //Empty
    }
}
