/*
 * Two-button dialog with a check box added to the message. Subclasses receive the box's checked
 * state together with each button's result.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.galvenix.pingmasternetworktools.pro.R;

/**
 * Base class for two button dialog,
 * provide and handle positive and negative click along with the check box
 *
 */

public abstract class CheckBoxDialog extends BaseDialog {
    protected CheckBoxDialog(Context context, int title, int message, int btnPositive,
                             int btnNegative, boolean hasContext, int theme) {
        super(context, theme);
        View view = View.inflate(context, R.layout.layout_checkbox, null);
        // Captured by both button lambdas, so its state is read at click time, not at
        // construction.
        CheckBox checkBox = view.findViewById(R.id.cbDialog);
        setView(view);
        setMessage(message);

        if (title != 0) {
            setTitle(title);
        }
        setCancelable(hasContext);
        setPositiveButton(btnPositive, (dialog, which) -> onPositiveClicked(checkBox, dialog, which));

        setNegativeButton(btnNegative, (dialog, which) -> onNegativeClicked(checkBox, dialog, which));

    }

    /**
     * Dismisses first and then reports the state. The negative path reports before dismissing.
     */
    private void onPositiveClicked(CheckBox checkBox, DialogInterface dialog, int which) {
        dialog.dismiss();
        onPositiveResult(checkBox.isChecked());
    }

    private void onNegativeClicked(CheckBox checkBox, DialogInterface dialog, int which) {
        onNegativeResult(checkBox.isChecked());
        dialog.dismiss();
    }

    public abstract void onPositiveResult(boolean checked);

    public abstract void onNegativeResult(boolean checked);
}
