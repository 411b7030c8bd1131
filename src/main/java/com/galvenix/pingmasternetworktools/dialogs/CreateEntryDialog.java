/*
 * Asks for the name of a new remote file or directory; the isDirectory flag picks the title, hint
 * and empty-name error text. showDialog replaces the Create button's click handling after show.
 * With that handler, an empty name shows an error and keeps the dialog open. A non-empty name
 * hides the keyboard, goes to the subclass through onCreate, and closes the dialog.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

/**
 * Dialog for creating a remote file or directory name.
 */
public abstract class CreateEntryDialog extends BaseDialog {
    private final Context context;
    private final EditText nameField;
    /**
     * Chosen at construction; it selects the directory or file wording for the title, hint and
     * error.
     */
    private final boolean isDirectory;

    protected CreateEntryDialog(Context context, boolean isDirectory) {
        super(context, 0);
        this.context = context;
        this.isDirectory = isDirectory;

        View nicknameLayout = View.inflate(context, R.layout.dialog_ftp_create_directory, null);
        setView(nicknameLayout);

        TextView titleText = nicknameLayout.findViewById(R.id.tvTitle);
        titleText.setText(isDirectory ? R.string.create_directory : R.string.create_file);
        nameField = nicknameLayout.findViewById(R.id.etEnterDirName);
        nameField.setHint(isDirectory ? R.string.enter_directory_name : R.string.enter_file_name);

        // This listener runs only if the dialog is shown without showDialog, whose handler
        // replaces the button's click handling; it passes the text to onCreate without the empty
        // check.
        setPositiveButton(context.getString(R.string.create), (dialog, which) -> {
            onCreateClicked(dialog, which);
        });
        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            onCancelClicked(context, dialog, which);
        });
    }

    private void onConfirmClicked(AlertDialog dialog, View view) {
        // Only empty text is refused; a name of spaces passes, since it is not trimmed.
        if (!TextUtils.isEmpty(nameField.getText().toString())) {
            AndroidUtils.hideKeyboard(context, nameField);
            // onCreate runs with the keyboard already hidden and before the dialog is dismissed.
            onCreate(nameField.getText().toString());
            dialog.dismiss();
        } else {
            nameField.setError(isDirectory ? context.getString(R.string.enter_directory_name_error) : context.getString(R.string.enter_file_name_error));
        }
    }

    private void onCreateClicked(DialogInterface dialog, int which) {
        onCreate(nameField.getText().toString());
    }

    /**
     * Hides the keyboard before dismissing, while the field is still attached.
     */
    private void onCancelClicked(Context context, DialogInterface dialog, int which) {
        AndroidUtils.hideKeyboard(context, nameField);
        dialog.dismiss();
    }

    /**
     * Shows the dialog and wires the confirm button callback.
     */
    public void showDialog() {
        AlertDialog dialog = show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
            onConfirmClicked(dialog, view);
        });
    }

    /**
     * Callback invoked when the user confirms the entry name.
     *
     * @param name Entered file or directory name.
     */
    protected abstract void onCreate(String name);
}
