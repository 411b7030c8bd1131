/*
 * Package-private AlertDialog.Builder base; its two constructors pass the context, and optionally
 * a theme, straight to the superclass. showDialog is the one way callers open any of the dialogs;
 * subclasses that must wire their buttons after showing override it.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

abstract class BaseDialog extends AlertDialog.Builder {
    BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    BaseDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        show();
    }
}
