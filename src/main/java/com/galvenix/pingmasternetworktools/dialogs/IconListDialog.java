/*
 * Shows DialogItem entries as text rows, each with its icon drawn at the start. When an entry is
 * chosen, the dialog is dismissed and the choice is reported through two hooks that subclasses
 * override, one taking the item and one its position.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.models.DialogItem;

public class IconListDialog extends BaseDialog {

    protected IconListDialog(Context context, DialogItem[] items) {
        super(context);
        ArrayAdapter<DialogItem> adapter = new ArrayAdapter<DialogItem>(context, android.R.layout.simple_list_item_1, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                // Set on every getView call because rows are reused through convertView, so each
                // row must reset its own icon.
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5dp to pixels with rounding: density 2.0 gives 10.5 and then 10 px, and
                // density 1.5 gives 8.0 and then 8 px.
                int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return view;
            }
        };
        this.setAdapter(adapter, (dialog, which) -> this.onItemSelected(items, dialog, which));
    }

    /**
     * which is the adapter position, so it indexes the same items array. The dialog is dismissed
     * first, then onItemPicked runs, then onPositionChosen.
     */
    private void onItemSelected(DialogItem[] items, DialogInterface dialog, int which) {
        dialog.dismiss();
        this.onItemPicked(items[which]);
        this.onPositionChosen(which);
    }

    protected void onPositionChosen(int which) {
        //Override to be notified of the position chosen
    }

    protected void onItemPicked(DialogItem dialogItem) {
        //Override to be notified of DialogItem chosen
    }
}
