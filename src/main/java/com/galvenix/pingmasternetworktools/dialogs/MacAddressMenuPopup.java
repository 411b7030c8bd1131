/*
 * Shows the MAC address menu anchored to a view, optionally without its item_wol entry. A pick
 * goes first to the subclass's onMenuItemClicked, then activity.onToolSelected(true) is called.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.pro.R;

public abstract class MacAddressMenuPopup extends PopupMenu {

    private final MenuPopupHelper popupHelper;

    @SuppressLint("RestrictedApi")
    protected MacAddressMenuPopup(ToolBaseActivity activity, View anchorView, boolean hideWol) {
        super(activity, anchorView);
        this.inflate(R.menu.more_choice_mac_address);
        // The item is removed before the menu is cast and the MenuPopupHelper is built, so the shown menu
        // already lacks it.
        if (hideWol) {
            getMenu().removeItem(R.id.item_wol);
        }
        MenuBuilder menu = (MenuBuilder) this.getMenu();
        popupHelper = new MenuPopupHelper(activity, menu, anchorView);
        popupHelper.setForceShowIcon(true);
        setOnMenuItemClickListener(item -> onItemSelected(activity, item));
    }

    /**
     * The subclass handles the item before the activity is notified, and every item returns true.
     */
    private boolean onItemSelected(ToolBaseActivity activity, MenuItem menuItem) {
        onMenuItemClicked(menuItem);

        activity.onToolSelected(true);

        return true;
    }

    public abstract void onMenuItemClicked(MenuItem menuItem);

    @SuppressLint("RestrictedApi")
    public void showMenu() {
        popupHelper.show();
    }
}
