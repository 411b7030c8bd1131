/*
 * Chooses the whois server from a spinner of stored values; the value "1" reveals a text field for
 * a manually entered server. The constructor loads the stored choice, and setupSpinner maps
 * spinner positions to values through serverValues, keeping selectedServer in step with the
 * spinner. updateCustomServerVisibility shows or hides the manual field. saveServer writes the
 * choice and the manual server to AppSettings. bindButtons attaches onSaveClick and onResetClick
 * to the positive and neutral buttons, so the dialog closes only after a successful save.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

public class WhoisSettingsDialog extends BaseDialog {

    private final Context context;
    private final EditText customServerEdit;
    private final Spinner serverSpinner;
    /**
     * Spinner value string of the current choice, not its position; saveServer stores it as it is.
     */
    private String selectedServer;
    private String[] serverValues;

    public WhoisSettingsDialog(Context context) {
        super(context, 0);
        this.context = context;

        View view = View.inflate(context, R.layout.dialog_whois_settings, null);
        setView(view);

        customServerEdit = view.findViewById(R.id.etWhoisServer);
        customServerEdit.setText(AppSettings.getInstance(context).getWhoisServer());
        customServerEdit.setSelection(customServerEdit.getText().toString().length());

        serverSpinner = view.findViewById(R.id.spinnerWhoisServer);
        setupSpinner();

        setPositiveButton(context.getString(R.string.save), (dialog, which) -> {
        });

        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> onCancelClick(context, dialog, which));

        setNeutralButton(context.getString(R.string.reset), (dialog, which) -> {
        });

    }

    /**
     * Returns the value at a spinner position, or "0" when the position is past the end of the
     * array.
     */
    private String serverValueAt(int index) {
        for (int i = 0; i < serverValues.length; i++) {
            if (index == i) return serverValues[i];
        }
        return "0";
    }

    /**
     * Matches the current value ignoring case and falls back to position 0 when nothing matches,
     * so a stored value missing from the array selects the first entry.
     */
    private int indexOfServer() {
        for (int i = 0; i < serverValues.length; i++) {
            if (String.valueOf(serverValues[i]).equalsIgnoreCase(selectedServer))
                return i;
        }
        return 0;
    }

    private void setupSpinner() {
        selectedServer = AppSettings.getInstance(context).getWhoisServer();
        serverValues = context.getResources().getStringArray(R.array.whois_server_value);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context,
                R.array.whois_server,
                R.layout.layout_spinner_item
        );

        serverSpinner.setAdapter(adapter);
        serverSpinner.setSelection(indexOfServer());
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedServer = serverValueAt(i);
                updateCustomServerVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs once after the listener is set, so the manual field starts shown or hidden
        // according to the stored choice.
        updateCustomServerVisibility();
    }

    // Value "1" selects a manually entered server
    private void updateCustomServerVisibility() {
        if ("1".equalsIgnoreCase(selectedServer)) {
            customServerEdit.setVisibility(View.VISIBLE);
            // Each time the manual choice is selected, the field is refilled from the saved manual
            // server. Text typed earlier and not saved is replaced.
            customServerEdit.setText(AppSettings.getInstance(context).getManualWhoisServer());
            customServerEdit.setSelection(customServerEdit.getText().toString().length());
            customServerEdit.requestFocus();
        } else {
            customServerEdit.setVisibility(View.GONE);
        }
    }


    private void onCancelClick(Context context, DialogInterface dialogInterface, int i) {
        AndroidUtils.hideKeyboard(context, customServerEdit);
        dialogInterface.dismiss();
    }


    private void onResetClick(View view) {
        resetServer();
    }

    /**
     * The keyboard is hidden only on a successful save. On failure the field keeps its error and
     * the dialog stays open.
     */
    private void onSaveClick(AlertDialog dialog, View view) {
        if (saveServer()) {
            AndroidUtils.hideKeyboard(context, customServerEdit);
            dialog.dismiss();
        }
    }

    /**
     * Selects the value "0", or position 0 if "0" is not in the array, and clears the manual text.
     * Settings change only on Save.
     */
    private void resetServer() {
        selectedServer = "0";
        customServerEdit.setText("");
        serverSpinner.setSelection(indexOfServer());
    }

    /**
     * Any choice other than manual clears the stored manual server. With the manual choice, only a
     * zero-length entry is refused, so text made only of spaces passes. The value is stored
     * untrimmed, and it is written before the choice itself.
     */
    private boolean saveServer() {
        String value;

        if (!"1".equalsIgnoreCase(selectedServer)) {
            AppSettings.getInstance(context).setManualWhoisServer(value = "");
        } else {
            value = customServerEdit.getText().toString();
            if (TextUtils.isEmpty(value)) {
                customServerEdit.setError(context.getString(R.string.whois_server_blank));
                return false;
            }
            AppSettings.getInstance(context).setManualWhoisServer(value);
        }
        AppSettings.getInstance(context).setWhoisServer(selectedServer);
        return true;
    }


    public void bindButtons() {
        AlertDialog dialog = show();
        Button clearButton = dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL);
        // The listeners set here replace any earlier click listener on these buttons, so the
        // dialog stays open on Reset and closes on Save only through onSaveClick.
        clearButton.setOnClickListener(this::onResetClick);
        Button saveButton = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onSaveClick(dialog, view));
    }
}
