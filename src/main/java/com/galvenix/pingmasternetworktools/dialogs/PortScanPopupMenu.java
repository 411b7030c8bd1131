/*
 * Builds a popup menu for one scanned port that keeps only the menu entry matching the service on
 * that port and hands every click to a subclass. The constructor inflates the menu and prunes it
 * by port number. It then wraps that same menu in a MenuPopupHelper with icons forced on. showMenu
 * goes through that helper, and each click reaches onMenuItem.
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

public abstract class PortScanPopupMenu extends PopupMenu {

    /**
     * Built over this popup's own menu after the pruning, so it sees only the items that survived;
     * showMenu calls into it.
     */
    private final MenuPopupHelper menuHelper;

    @SuppressLint("RestrictedApi")
    protected PortScanPopupMenu(Context context, View anchor, int port) {
        super(context, anchor);
        inflate(R.menu.more_choice_port_scan);
        // keep only the item for the service that usually runs on this port
        if(port == 80 || port == 443) {
            getMenu().removeItem(R.id.item_telnet);
            getMenu().removeItem(R.id.item_ssh);
            getMenu().removeItem(R.id.item_ftp);
        } else if(port == 21 || port == 990) {
            getMenu().removeItem(R.id.item_telnet);
            getMenu().removeItem(R.id.item_ssh);
            getMenu().removeItem(R.id.item_web_browser);
        } else if(port == 22) {
            getMenu().removeItem(R.id.item_telnet);
            getMenu().removeItem(R.id.item_web_browser);
            getMenu().removeItem(R.id.item_ftp);
        } else if(port == 23) {
            getMenu().removeItem(R.id.item_ssh);
            getMenu().removeItem(R.id.item_web_browser);
            getMenu().removeItem(R.id.item_ftp);
        }
        // Created only after the removals, so it wraps the pruned menu. Any other port, e.g. 8080,
        // matches no branch and keeps all four items.
        menuHelper = new MenuPopupHelper (context, (MenuBuilder) getMenu(), anchor);
        menuHelper.setForceShowIcon(true);
        setOnMenuItemClickListener((MenuItem menuItem) ->
                handleMenuItem(menuItem)
        );
    }

    private boolean handleMenuItem(MenuItem menuItem) {
        onMenuItem(menuItem);

        // Always returns true to mark the click as consumed, whatever onMenuItem does.
        return true;
    }

    @SuppressLint("RestrictedApi")
    public void showMenu () {
        menuHelper.show();
    }

    public abstract void onMenuItem(MenuItem menuItem);
}
