/*
 * Edits port scan settings: a timeout field, a scan type spinner, and a manual port list that is
 * shown only for scan type 3. Values are read from AppSettings when the dialog is built and
 * written back only when Save passes validation. Open it through attachButtonListeners, which
 * shows the dialog and takes over the Save and Reset buttons so invalid input keeps it open.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Manages the port settings for port scan
 */
public class PortScanSettingsDialog extends BaseDialog {

    /**
     * Describes the required shape of the whole port list: numbers joined by commas or hyphens,
     * such as "22,80,8000-8080". Spaces or a trailing comma fail, and the numeric ranges are
     * checked separately by isValidPortList.
     */
    private static final Pattern PORT_PATTERN = Pattern.compile("\\d+([,-]\\d+)*");

    private final HintEditText    timeoutField;
    private final HintEditText    manualEntryField;
    private final AppCompatSpinner scanTypeSpinner;
    /**
     * Holds the selected scan type as its AppSettings value, not the spinner position;
     * scanTypeValues maps positions to values.
     */
    private int                   scanType;
    private int[]                 scanTypeValues;
    private final Context         context;
    private final int             defaultHintColor;

    public PortScanSettingsDialog(Context context) {
        super(context, 0);

        this.context = context;

        // Inflate the dialog's layout and wire up views
        View view = View.inflate(context, R.layout.dialog_port_scan_settings, null);
        setView(view);

        scanTypeSpinner  = view.findViewById(R.id.spinnerScanType);
        timeoutField     = view.findViewById(R.id.etPortTimeout);
        manualEntryField = view.findViewById(R.id.etEnterManually);

        // The hint colour is taken from the timeout field; saveSettings treats timeout text drawn
        // in this colour as showing only the hint.
        defaultHintColor = timeoutField.getCurrentHintTextColor();

        populateFields();

        // Setup the default buttons
        setPositiveButton(context.getString(R.string.save),
          (dialog1, which) -> {
              /* unused */
          });
        setNegativeButton(context.getString(R.string.cancel),
          (dialog, which) -> onCancelClicked(context, dialog, which));
        setNeutralButton(context.getString(R.string.reset),
          (dialog1, which) -> {
              /* unused */
          });
    }

    /**
     * Maps a position to its value; positions outside scanTypeValues yield 0.
     */
    private int scanTypeValueAt(int position) {
        for (int i = 0; i < scanTypeValues.length; i++) {
            if (position == i) {
                return scanTypeValues[i];
            }
        }
        return 0;
    }

    /**
     * Returns the first position holding scanType, or 0 when none matches.
     */
    private int scanTypeIndex() {
        for (int i = 0; i < scanTypeValues.length; i++) {
            if (scanTypeValues[i] == scanType) {
                return i;
            }
        }
        return 0;
    }

    private void populateFields() {

        /* Define hints */
        String timeout = context.getString(R.string.timeout);

        scanType = AppSettings.getInstance(context).getPortScanType();

        scanTypeValues = context.getResources().getIntArray(R.array.port_scan_types_values);
        ArrayAdapter<CharSequence> protocolAdapter = ArrayAdapter.createFromResource(context,
                                                                                    R.array.port_scan_types,
                                                                                    R.layout.layout_spinner_item);

        timeoutField.configure(timeout, 1500, 1, Integer.MAX_VALUE);
        timeoutField.setHintTextData(String.valueOf(AppSettings.getInstance(context).getPortTimeout()));

        /* Add values to spinners */
        scanTypeSpinner.setAdapter(protocolAdapter);
        // The selection is set before the listener is attached, and updateManualEntryVisibility is
        // called directly at the end to lay out the initial state.
        scanTypeSpinner.setSelection(scanTypeIndex());

        scanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires for the setSelection in resetFields, which is how a reset hides the
                // manual field.
                scanType = scanTypeValueAt(position);
                updateManualEntryVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                /* Unused */
            }
        });

        updateManualEntryVisibility();
    }

    private void updateManualEntryVisibility() {
        // Reduces scanType to a shown or hidden case: only type 3 shows the manual entry.
        switch (3 == scanType ? 1 : -1) {
            case 1:
                manualEntryField.setVisibility(View.VISIBLE);
                // Reloads the saved list each time type 3 is chosen, replacing any unsaved text,
                // then places the cursor at the end and focuses the field.
                manualEntryField.setText(AppSettings.getInstance(context).getManualPorts());
                manualEntryField.setSelection(Objects.requireNonNull(manualEntryField.getText()).toString().length());
                manualEntryField.requestFocus();
                break;
            default:
                manualEntryField.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides the keyboard from whichever field has focus before dismissing.
     */
    private void onCancelClicked(Context context, DialogInterface dialog, int which) {
        if (timeoutField.hasFocus()) {
            AndroidUtils.hideKeyboard(context, timeoutField);
        } else {
            AndroidUtils.hideKeyboard(context, manualEntryField);
        }
        dialog.dismiss();
    }

    private void onResetClicked(View v) {
        resetFields();
        AndroidUtils.hideKeyboard(context, timeoutField);
    }

    private void onSaveClicked(AlertDialog dialog, View v) {
        if (saveSettings()) {
            if (timeoutField.hasFocus()) {
                AndroidUtils.hideKeyboard(context, timeoutField);
            } else {
                AndroidUtils.hideKeyboard(context, manualEntryField);
            }
            dialog.dismiss();
        }
    }

    /**
     * Resets the timeout and sets scan type 0 in the dialog only; AppSettings changes only on
     * Save.
     */
    private void resetFields() {
        timeoutField.reset();

        scanType = 0;
        manualEntryField.setText("");

        scanTypeSpinner.setSelection(scanTypeIndex());
    }

    private boolean saveSettings() {
        // Timeout text in the hint colour stores an empty string. Otherwise only digits are kept,
        // so "1 500" becomes "1500", and a value below 1 shows the range error.
        String scanTimeout;
        if (timeoutField.getCurrentTextColor() == defaultHintColor) {
            scanTimeout = "";
        } else {
            scanTimeout = Objects.requireNonNull(timeoutField.getText()).toString().replaceAll("[^0-9]", "");

            if (!TextUtils.isEmpty(scanTimeout) && Integer.parseInt(scanTimeout) < 1) {
                timeoutField.showRangeError();
                return false;
            }
        }

        // Manual ports are required and validated only for type 3; any other type clears the
        // stored list. If the port list fails, the timeout is not stored.
        if (3 != scanType) {
            AppSettings.getInstance(context).setManualPorts("");
        } else {
            String manualPorts = Objects.requireNonNull(manualEntryField.getText()).toString();
            if (TextUtils.isEmpty(manualPorts)) {
                manualEntryField.setError(context.getString(R.string.ports_blank));
                return false;
            } else {
                // Both checks must pass. The pattern guarantees every piece is digits, so parsing
                // in isValidPortList never meets non-numeric text; then the values are
                // range-checked.
                if (PORT_PATTERN.matcher(manualPorts).matches()
                    && isValidPortList(manualPorts)) {
                    AppSettings.getInstance(context).setManualPorts(manualPorts);
                } else {
                    manualEntryField.setError(context.getString(R.string.enter_proper_format));
                    return false;
                }
            }
        }
        // The timeout and scan type are stored last, only after the timeout and port list pass.
        AppSettings.getInstance(context).setPortTimeout(scanTimeout);
        AppSettings.getInstance(context).setPortScanType(scanType);
        return true;
    }

    /**
     * Checks each comma-separated entry, and for a hyphenated entry checks every part, against
     * 1–65535. For "22,8000-8080", 22 passes and 8000 and 8080 pass, giving true; "0,80" fails on
     * 0.
     */
    private boolean isValidPortList(String portList) {
        String[] ports = portList.split(",");

        for (String port : ports) {
            if (port.contains("-")) {
                int min = parsePort(port.split("-")[0]);
                int max = parsePort(port.split("-")[1]);
                if (min < 1 || min > 65535 || max < 1 || max > 65535) {
                    return false;
                }
                String[] parts = port.split("-");
                for (int i = 2; i < parts.length; i++) {
                    int part = parsePort(parts[i]);
                    if (part < 1 || part > 65535) {
                        return false;
                    }
                }
            } else {
                int num = parsePort(port);
                if (num < 1 || num > 65535) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Parses a digit string, yielding 0 when it does not fit in an int.
     */
    private static int parsePort(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the dialog, then replaces the Reset and Save click handlers, which exist only after
     * show(). This stops AlertDialog's automatic dismissal, so Save closes the dialog only on
     * success and Reset leaves it open.
     */
    public void attachButtonListeners() {
        AlertDialog dialog = show();

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
              .setOnClickListener(this::onResetClicked);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
              .setOnClickListener(v -> onSaveClicked(dialog, v));
    }
}
