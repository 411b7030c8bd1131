/*
 * Row adapter for the LAN host list. A more-button tap triggers one of three actions, chosen by
 * flags on the item; any other tap copies the description. The activity and LanInfo are
 * package-visible so the action menu and the permission dialog it creates can reach them.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.view.View;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.CommonItemAdapter4;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

class LanHostAdapter extends CommonItemAdapter4 {
    final ToolBaseActivity activity;
    final LanInfo lanInfo;
    LanHostAdapter(LanHostListDialog lanHostListDialog, ArrayList<CommonItem> items, ToolBaseActivity activity, LanInfo lanInfo) {
        super(items);
        this.activity = activity;
        this.lanInfo = lanInfo;
    }

    @Override
    public void onItemClick(int pos, View view) {
        // Item Clicked
        if (view.getId() == R.id.btnMore) {
            // Flags are checked in this order, so an item marked both more-options and action
            // opens only the tool menu. An item with none of the flags does nothing.
            if(getItem(pos).isMoreOptions()) {
                activity.showToolMenuWithNav(getItem(pos).getDescription(), view, false);
            } else if(getItem(pos).isAction()) {
                new LanHostActionMenu(this, activity, view, lanInfo.isThisDevice()).showMenu();
            } else if(getItem(pos).needPermission()) {
                new LocationPermissionDialog(this,  activity,
                        R.string.permission_needed,
                        R.string.permission_ssid_wifi_text_dialog,
                        R.string.allow,
                        R.string.cancel,
                        false,0).show();
            }
        } else {
            AndroidUtils.copyToClipboard(activity, getItem(pos).getDescription());
        }
    }
}
