/*
 * Abstract one-button message dialog. Whichever constructor is used, the button dismisses the
 * dialog and then calls onOk, which subclasses implement.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.galvenix.pingmasternetworktools.pro.R;

public abstract class MessageDialog extends BaseDialog {

    /**
     * Always passes true to setCancelable, where the other constructors pass hasContext through.
     */
    protected MessageDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(true);
        setPositiveButton(R.string.text_ok, (dialog, which) -> onPrimaryClicked(dialog, which));
    }

    /**
     * Delegates with title 0, so setTitle is not called, and uses the text_ok label.
     */
    protected MessageDialog(Context context, int message, boolean hasContext) {
        this(context, 0, message, R.string.text_ok, hasContext);
    }

    public MessageDialog(Context context, int title, int message, int btnText, boolean hasContext) {
        super(context);
        setMessage(message);
        if (title != 0) {
            setTitle(title);
        }
        setCancelable(hasContext);
        setPositiveButton(btnText, (dialog, which) -> onSecondaryClicked(dialog, which));
    }


    protected abstract void onOk();

    private void onPrimaryClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        onOk();
    }

    private void onSecondaryClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        onOk();
    }
}
