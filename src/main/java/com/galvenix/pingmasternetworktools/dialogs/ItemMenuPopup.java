/*
 * Shows the R.menu.more menu anchored to a view and leaves each pick to the subclass's
 * onMenuItemClicked. The constructor inflates the menu, casts a() to g_2 and builds an l helper
 * over that same menu and anchor. showMenu displays through that helper rather than through the
 * base class.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.g_2;
import androidx.appcompat.view.menu.l;
import androidx.appcompat.widget.j0;

import com.galvenix.pingmasternetworktools.pro.R;

public abstract class ItemMenuPopup extends j0 {

    private final l popupHelper;

    @SuppressLint("RestrictedApi")
    protected ItemMenuPopup(Context context, View anchorView) {
        super(context, anchorView);
        this.c(R.menu.more);
        g_2 menu = (g_2) this.a();
        popupHelper = new l(context, menu, anchorView);
        popupHelper.g(true);
        d(this::onItemSelected);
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
        popupHelper.k();
    }
}
