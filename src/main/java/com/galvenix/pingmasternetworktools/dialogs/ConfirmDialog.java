/*
 * Abstract yes/no dialog: subclasses implement onConfirm and may override onCancel. Each of the
 * three main constructors wires its own pair of handlers, and every pair behaves the same way. The
 * positive button dismisses the dialog and then calls onConfirm; the negative button calls
 * onCancel and then dismisses. A title argument of 0 skips the call to setTitle.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.galvenix.pingmasternetworktools.pro.R;

/**
 * Base class for two button dialog, provide and handle yes(confirm) and no(cancel)
 *
 */

public abstract class ConfirmDialog extends BaseDialog {

    /**
     * Delegates to the constructor that takes an int title and a String message, with title 0, the
     * yes/no labels and theme 0.
     */
    protected ConfirmDialog(Context context, String message, boolean hasContext) {
        this(context, 0, message, R.string.yes, R.string.no, hasContext, 0);
    }

    /**
     * Delegates to the constructor that takes an int title and an int message, with title 0, the
     * yes/no labels and theme 0.
     */
    protected ConfirmDialog(Context context, int message, boolean hasContext) {
        this(context, 0, message, R.string.yes, R.string.no, hasContext, 0);
    }

    /**
     * No other constructor delegates here; only subclasses reach it, and it takes no title.
     */
    protected ConfirmDialog(Context context, String message, int btnPositive, int btnNegative,
                            boolean hasContext, int theme) {
        super(context, theme);
        setMessage(message);
        setCancelable(hasContext);
        setPositiveButton(btnPositive, (dialog, which) -> onFirstPositiveClick(dialog, which));

        setNegativeButton(btnNegative, (dialog, which) -> onFirstNegativeClick(dialog, which));

    }

    protected ConfirmDialog(Context context, int title, int message, int btnPositive, int btnNegative, boolean hasContext, int theme) {
        super(context, theme);
        setMessage(message);
        if (title != 0) {
            setTitle(title);
        }
        setCancelable(hasContext);
        setPositiveButton(btnPositive, (dialog, which) -> onSecondPositiveClick(dialog, which));

        setNegativeButton(btnNegative, (dialog, which) -> onSecondNegativeClick(dialog, which));

    }

    protected ConfirmDialog(Context context, int title, String message, int btnPositive, int btnNegative,
                            boolean hasContext, int theme) {
        super(context, theme);
        setMessage(message);

        if (title != 0) {
            setTitle(title);
        }
        setCancelable(hasContext);
        setPositiveButton(btnPositive, (dialog, which) -> onThirdPositiveClick(dialog, which));

        setNegativeButton(btnNegative, (dialog, which) -> onThirdNegativeClick(dialog, which));

    }

    /**
     * Dismisses before onConfirm, so the override runs with the dialog already dismissed.
     */
    private void onSecondPositiveClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onConfirm();
    }

    /**
     * Calls onCancel before dismissing, the reverse of the order on the positive button.
     */
    private void onSecondNegativeClick(DialogInterface dialog, int which) {
        onCancel();
        dialog.dismiss();
    }

    private void onThirdPositiveClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onConfirm();
    }

    private void onThirdNegativeClick(DialogInterface dialog, int which) {
        onCancel();
        dialog.dismiss();
    }

    private void onFirstPositiveClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onConfirm();
    }

    private void onFirstNegativeClick(DialogInterface dialog, int which) {
        onCancel();
        dialog.dismiss();
    }

    /**
     * Override this method to catch negative (cancel) click
     */
    public void onCancel() {
    }

    /**
     * Override this method to catch positive (confirm) click
     */
    public abstract void onConfirm();
}
