/*
 * Shows the R.menu.more menu anchored to a view and leaves each pick to the subclass's
 * onMenuItemClicked. The constructor inflates the menu, casts getMenu() to MenuBuilder and builds a MenuPopupHelper
 * over that same menu and anchor. showMenu displays through that helper rather than through the
 * base class.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.galvenix.pingmasternetworktools.pro.R;

public abstract class ItemMenuPopup extends PopupMenu {

    private final MenuPopupHelper popupHelper;

    @SuppressLint("RestrictedApi")
    protected ItemMenuPopup(Context context, View anchorView) {
        super(context, anchorView);
        this.inflate(R.menu.more);
        MenuBuilder menu = (MenuBuilder) this.getMenu();
        popupHelper = new MenuPopupHelper(context, menu, anchorView);
        popupHelper.setForceShowIcon(true);
        setOnMenuItemClickListener(this::onItemSelected);
    }

    /**
     * Returns true for every item, so each selection counts as handled.
     */
    private boolean onItemSelected(MenuItem menuItem) {
        onMenuItemClicked(menuItem);
        return true;
    }

    public abstract void onMenuItemClicked(MenuItem menuItem);

    @SuppressLint("RestrictedApi")
    public void showMenu() {
        popupHelper.show();
    }
}
