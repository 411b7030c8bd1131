/*
 * Edits subnet scan settings: a port timeout and a required list of ports. Both are loaded from
 * AppSettings when the dialog is built and written back on Save after validation; Reset changes
 * only what the fields show. Open it with attachButtonListeners so Save and Reset do not close the
 * dialog automatically.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.Objects;
import java.util.regex.Pattern;

public class SubnetSettingsDialog extends BaseDialog {

    private final HintEditText portsField;
    private final HintEditText timeoutField;

    private final Context context;
    private final int defaultHintColor;

    /**
     * Describes the required shape of the whole port list: digits joined by commas or hyphens,
     * such as "80,443,1000-2000". Spaces fail.
     */
    private static final Pattern PORT_PATTERN = Pattern.compile("\\d+([,-]\\d+)*");

    public SubnetSettingsDialog(Context context) {
        super(context, 0);

        this.context = context;

        // Inflate the dialog's layout and wire up views
        View view = View.inflate(context, R.layout.dialog_subnet_settings, null);
        setView(view);

        timeoutField = view.findViewById(R.id.etPortTimeout);
        portsField = view.findViewById(R.id.etEnterManually);

        // The hint colour is read from the timeout field; saveSettings treats timeout text drawn
        // in this colour as showing only the hint.
        defaultHintColor = timeoutField.getCurrentHintTextColor();

        populateFields();

        // Setup the default buttons
        setPositiveButton(context.getString(R.string.save), (dialog1, which) -> { });
        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> onCancelClicked(context, dialog, which));
        setNeutralButton(context.getString(R.string.reset), (dialog1, which) -> { });
    }

    /**
     * Hides the keyboard from the timeout field if it has focus, otherwise from the ports field,
     * then dismisses.
     */
    private void onCancelClicked(Context context, DialogInterface dialog, int which) {
        if (timeoutField.hasFocus()) {
            AndroidUtils.hideKeyboard(context, timeoutField);
        } else {
            AndroidUtils.hideKeyboard(context, portsField);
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
                AndroidUtils.hideKeyboard(context, portsField);
            }
            dialog.dismiss();
        }
    }

    /**
     * Puts a fixed default port list in the field; nothing is stored until Save.
     */
    private void resetFields() {
        timeoutField.reset();
        portsField.setText("80,443,7,53,135,445");
    }

    /**
     * The timeout is stored first, so it is kept even if the port list then fails. Text in the
     * hint colour stores an empty string; otherwise non-digits are dropped and values below 1 are
     * rejected.
     */
    private boolean saveSettings() {
        if (timeoutField.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setSubnetScanPortTimeout("");
        } else {
            String scanTimeout = Objects.requireNonNull(timeoutField.getText()).toString().replaceAll("[^0-9]", "");

            if (!TextUtils.isEmpty(scanTimeout) && Integer.parseInt(scanTimeout) < 1) {
                timeoutField.showRangeError();
                return false;
            }
            AppSettings.getInstance(context).setSubnetScanPortTimeout(scanTimeout);
        }

        String manualPorts = Objects.requireNonNull(portsField.getText()).toString();

        // Unlike the port scan dialog, the list is always required here. Empty text shows
        // ports_blank, and a bad shape or out-of-range number shows enter_proper_format.
        if (TextUtils.isEmpty(manualPorts)) {
            portsField.setError(context.getString(R.string.ports_blank));
            return false;
        } else if (PORT_PATTERN.matcher(manualPorts).matches() && isValidPortList(manualPorts)){
            AppSettings.getInstance(context).setSubnetScanPorts(manualPorts);
        } else {
            portsField.setError(context.getString(R.string.enter_proper_format));
            return false;
        }
        return true;
    }

    /**
     * Each comma-separated entry must lie within 1–65535, and a hyphenated entry has both ends
     * checked. For example, "80,1000-2000" passes and "80,70000" fails.
     */
    private boolean isValidPortList(String portList) {
        String[] ports = portList.split(",");

        try {
        for (String port : ports) {
            if (port.contains("-")) {
                int min = Integer.parseInt(port.split("-")[0]);
                int max = Integer.parseInt(port.split("-")[1]);
                if (min < 1 || min > 65535 || max < 1 || max > 65535) {
                    return false;
                }
            } else {
                int num = Integer.parseInt(port);
                if (num < 1 || num > 65535) {
                    return false;
                }
            }
        }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private void populateFields() {

        /* Define hints */
        String timeout = context.getString(R.string.timeout);

        // The lower bound of 1 passed here matches the check in saveSettings.
        timeoutField.configure(timeout, 500, 1, Integer.MAX_VALUE);
        timeoutField.setHintTextData(String.valueOf(AppSettings.getInstance(context).getSubnetScanPortTimeout()));

        populatePortsField();
    }

    /**
     * Loads the saved list, moves the cursor to its end and focuses the field so that typing
     * appends.
     */
    private void populatePortsField() {
        portsField.setText(AppSettings.getInstance(context).getSubnetScanPorts());
        portsField.setSelection(Objects.requireNonNull(portsField.getText()).toString().length());
        portsField.requestFocus();

    }

    /**
     * Shows the dialog, then replaces the Reset and Save handlers, which exist only after show(),
     * so the dialog closes only when saveSettings succeeds.
     */
    public void attachButtonListeners() {
        AlertDialog dialog = show();

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setOnClickListener(this::onResetClicked);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> onSaveClicked(dialog, v));
    }

}
