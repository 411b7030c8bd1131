/*
 * Handles the action menu for a LAN host. The chosen item opens either a Wake-on-LAN screen
 * prefilled with the host or a MAC lookup in the tools screen. The activity and LanInfo are read
 * from the adapter that created the menu, and ipThisDevice is passed through to
 * MacAddressMenuPopup.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.activities.WakeOnLanActivity;
import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.pro.R;

class LanHostActionMenu extends MacAddressMenuPopup {

    final LanHostAdapter hostAdapter;

    LanHostActionMenu(LanHostAdapter hostAdapter, ToolBaseActivity activity, View anchor, boolean ipThisDevice) {
        super(activity, anchor, ipThisDevice);
        this.hostAdapter = hostAdapter;
    }

    @Override
    public void onMenuItemClicked(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The WOLHost carries the display name, the IP as hostname and the MAC. It travels as the
        // wol_host extra, so WOLHost must be storable in an Intent.
        if (itemId == R.id.item_wol) {
            WOLHost wolHost = new WOLHost();
            wolHost.setDeviceName(hostAdapter.lanInfo.getDisplayName(hostAdapter.activity));
            wolHost.setHostname(hostAdapter.lanInfo.getIpAddress());
            wolHost.setMacAddress(hostAdapter.lanInfo.getMacAddress());
            Intent intent = new Intent(hostAdapter.activity, WakeOnLanActivity.class);
            intent.putExtra("wol_host", wolHost);
            hostAdapter.activity.startActivity(intent);
        } else if (itemId == R.id.item_mac_lookup) {
            Intent macLookupIntent = new Intent(hostAdapter.activity, ToolsActivity.class);
            // The id extra selects the MAC lookup tool and host_or_ip_address carries the MAC; the
            // request code is 0. Any other item id does nothing.
            macLookupIntent.putExtra("id", R.id.nav_mac_lookup);
            macLookupIntent.putExtra("host_or_ip_address", hostAdapter.lanInfo.getMacAddress());
            hostAdapter.activity.startActivityForResult(macLookupIntent, 0);
        }
    }
}
