/*
 * Lets the user edit a favorite host's name and passes the result to the subclass through
 * onSubmit. showDialog must be used to display it. It keeps the AlertDialog in a field and gives
 * the Save button its own click handler, so Save does not close the dialog; the subclass closes it
 * with dismissDialog. Cancel hides the keyboard and closes.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.models.FavoriteHost;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

/**
 * Dialog for editing a favorite host name.
 */
public abstract class HostEditDialog extends BaseDialog {
    private final EditText hostField;
    /**
     * Set only by showDialog and null before that, which dismissDialog allows for.
     */
    AlertDialog dialog;

    protected HostEditDialog(Context context, FavoriteHost host) {
        super(context, 0);
        View dialogLayout = View.inflate(context, R.layout.dialog_edit_suggestion_host, null);
        setView(dialogLayout);

        hostField = dialogLayout.findViewById(R.id.etHostName);
        hostField.setText(host.getName());
        // Uses the current name as both text and hint, and puts the cursor at its end so the user
        // can edit without moving it.
        hostField.setHint(host.getName());
        hostField.setSelection(hostField.getText().toString().length());

        setPositiveButton(context.getString(R.string.save), (dialog, which) -> {
        });
        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            onCancelClicked(context, dialog, which);
        });
    }

    private void onSaveClicked(View view) {
        // Passes the entered text to onSubmit after HostUtils.stripHttpScheme and leaves
        // the dialog open.
        onSubmit(HostUtils.stripHttpScheme(hostField.getText().toString()));
    }

    private void onCancelClicked(Context context, DialogInterface dialog, int which) {
        AndroidUtils.hideKeyboard(context, hostField);
        dialog.dismiss();
    }

    /**
     * Shows the dialog and wires the positive button callback.
     */
    public void showDialog() {
        dialog = show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
            onSaveClicked(view);
        });
    }

    /**
     * Dismisses the underlying dialog if it has been shown.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Callback invoked when the user submits a host name.
     *
     * @param hostname Entered host name.
     */
    public abstract void onSubmit(String hostname);
}
