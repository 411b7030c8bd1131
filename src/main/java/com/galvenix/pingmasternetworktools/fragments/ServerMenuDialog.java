/*
 * Menu for one list row that maps the chosen item index to an action on that row's server: 0 opens
 * it for editing, 1 asks to delete it.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.models.DialogItem;

class ServerMenuDialog extends IconListDialog {
    final CustomServerAdapter adapter;
    final int position;

    ServerMenuDialog(CustomServerAdapter adapter, Context context, DialogItem[] items, int position) {
        super(context, items);
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected void onPositionChosen(int position) {
        // This parameter is the menu index; the row is the stored position field. Any other index
        // does nothing.
        switch (position) {
            case 0:
                adapter.fragment.fillForm(adapter.getServer(this.position));
                break;
            case 1:
                adapter.fragment.deleteServer(adapter.getServer(this.position));
                break;
        }
    }
}
