/*
 * Shows a titled list of HTTP-resolve results with a close button and an open-link button. Opening
 * the link starts a view intent on the first item's description. A tap on a row's more button goes
 * to onMoreClicked, which subclasses must override; any other tap copies the description. The
 * lambda handed to setOnDismissListener reports onToolSelected(true) to the activity. createDialog stores what show
 * returns so that getDialog can hand it out.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.HttpResolveAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class CommonListWithLinkDialog extends BaseDialog {

    /**
     * Null until createDialog runs.
     */
    private AlertDialog dialog;

    private CommonListWithLinkDialog(final ToolBaseActivity activity,
                               final ArrayList<CommonItem> items, String title) {
        super(activity, 0);
        @SuppressLint("InflateParams") View contentView = View.inflate(activity,
                R.layout.dialog_detail_list_common, null);
        setView(contentView);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

        TextView tvTitle = contentView.findViewById(R.id.tvTitle);

        if(!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        HttpResolveAdapter httpResolveAdapter = new HttpResolveAdapter(activity, items) {
            @Override
            public void onItemClick(int pos, View view) {
                // Every more-button tap goes to onMoreClicked with no per-item check; any other
                // view copies the description.
                if (view.getId() == R.id.btnMore) {
                    onMoreClicked(getItem(pos), view);
                } else {
                    AndroidUtils.copyToClipboard(activity, getItem(pos).getDescription());
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setAdapter(httpResolveAdapter);

        setPositiveButton(activity.getString(R.string.close), (dialog, which) -> {
            // doNothing
        });

        setNegativeButton(activity.getString(R.string.open_link), (dialog, which) -> {
            // Uses the first item's description as the URI, so the list needs at least one item
            // and that item must hold the link. ACTION_VIEW leaves it to the system to choose the
            // app that opens it.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(items.get(0).getDescription())));
        });

        setOnDismissListener((dialog) -> {
            activity.onToolSelected(true);
        });
    }

    protected CommonListWithLinkDialog(final ToolBaseActivity activity,
                               final ArrayList<CommonItem> items) {
        // The only non-private way in; it passes an empty title, so the title view is hidden.
        this(activity, items, "");
    }

    public void createDialog() {
        this.dialog = show();
    }

    protected AlertDialog getDialog() {
        return dialog;
    }

    public void onMoreClicked(CommonItem commonItem, View view) {
        // subclasses are expected to override this
        throw new NullPointerException();
    }
}
