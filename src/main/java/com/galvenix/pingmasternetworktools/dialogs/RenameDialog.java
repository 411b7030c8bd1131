/*
 * Asks for a new name for an FTP entry, starting from its current name, and passes the result to
 * the subclass through onRename. showDialog replaces the Done button's click handling after show.
 * An empty name then shows an error and keeps the dialog open. A non-empty name hides the
 * keyboard, calls onRename and closes the dialog.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

/**
 * Dialog for entering a new name for an FTP entry.
 */
public abstract class RenameDialog extends BaseDialog {
    private final Context context;
    private final EditText nameField;

    protected RenameDialog(Context context, String currentName) {
        super(context, 0);
        this.context = context;

        View nicknameLayout = View.inflate(context, R.layout.dialog_ftp_rename, null);
        setView(nicknameLayout);

        nameField = nicknameLayout.findViewById(R.id.etEnterNewName);
        // Prefilled with the current name so the user edits it rather than typing it again.
        nameField.setText(currentName);

        // This listener runs only if the dialog is shown without showDialog; it passes the text on
        // without the empty check.
        setPositiveButton(context.getString(R.string.done), (dialog, which) -> {
            onRenameClicked(dialog, which);
        });
        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            onCancelClicked(context, dialog, which);
        });
    }

    private void onConfirmClicked(AlertDialog dialog, View view) {
        // Only empty text is refused; a name of spaces is passed on untrimmed.
        if (!TextUtils.isEmpty(nameField.getText().toString())) {
            AndroidUtils.hideKeyboard(context, nameField);
            onRename(nameField.getText().toString());
            dialog.dismiss();
        } else {
            // The directory-name error text is shown for every entry, file or directory.
            nameField.setError(context.getString(R.string.enter_directory_name_error));
        }
    }

    private void onRenameClicked(DialogInterface dialog, int which) {
        onRename(nameField.getText().toString());
    }

    /**
     * Hides the keyboard before closing the dialog.
     */
    private void onCancelClicked(Context context, DialogInterface dialog, int which) {
        AndroidUtils.hideKeyboard(context, nameField);
        dialog.dismiss();
    }

    /**
     * Shows the dialog and wires the rename button callback.
     */
    public void showDialog() {
        AlertDialog dialog = show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
            onConfirmClicked(dialog, view);
        });
    }

    /**
     * Callback invoked when the user confirms a new name.
     *
     * @param name Entered new name.
     */
    protected abstract void onRename(String name);
}
