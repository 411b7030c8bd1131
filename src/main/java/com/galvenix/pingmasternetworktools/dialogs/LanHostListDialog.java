/*
 * Shows details for one LAN host as a titled list, with LanHostAdapter handling each row's more
 * button using the host's LanInfo. The constructor inflates the list layout and hides the title
 * when none is given. It also wires a close button and passes setOnDismissListener a lambda that reports
 * onToolSelected(true) to the activity. showDialog calls the builder show and keeps nothing, so there is no stored
 * handle for dismissing later.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class LanHostListDialog extends BaseDialog {

    private LanHostListDialog(final ToolBaseActivity activity,
                               final ArrayList<CommonItem> items, LanInfo lanInfo, String title) {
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

        // The adapter receives the activity and LanInfo so that row actions can start activities
        // and build menus for this host. The dialog argument is passed in but not stored by the
        // adapter.
        LanHostAdapter lanHostAdapter = new LanHostAdapter(this, items, activity, lanInfo);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setAdapter(lanHostAdapter);

        setPositiveButton(activity.getString(R.string.close), (dialog, which) -> {
            // doNothing
        });

        setOnDismissListener((dialog) -> {
            activity.onToolSelected(true);
        });
    }

    /**
     * Calls the builder show on every call and discards the result.
     */
    @Override
    public void showDialog() {
        show();
    }

    /**
     * The only non-private constructor; it always passes an empty title, so the title view stays
     * hidden.
     */
    protected LanHostListDialog(final ToolBaseActivity activity,
                            final ArrayList<CommonItem> items, LanInfo lanInfo) {
        this(activity, items, lanInfo, "");
    }

}
