/*
 * Base for dialogs that offer a list of options. The constructor sets a title only when the
 * resource id is nonzero, passes the items to setItems with onOptionSelected as the callback, and can add
 * a Close button whose listener does nothing.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.galvenix.pingmasternetworktools.pro.R;

public abstract class OptionsDialog extends BaseDialog {

    protected OptionsDialog(Context context, int title, String[] items, int currentItem) {
        this(context, title, items, currentItem, false);
    }

    protected OptionsDialog(Context context, int title, String[] items, int currentItem, boolean addCloseButton) {
        super(context, currentItem);
        if (title != 0)
            this.setTitle(title);
        setItems(items, this::onOptionSelected);
        if (addCloseButton)
            this.setPositiveButton(R.string.close, (dialog, id) -> {
            });
    }

    abstract public void onOptionSelected(DialogInterface dialog, int item);
}
