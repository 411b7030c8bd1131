/*
 * Lets the user pick the visual ping protocol from a spinner and, for every protocol except 0, a
 * port; both are stored in AppSettings. setupSpinner loads the stored protocol and port and maps
 * spinner positions to protocol numbers through protocolValues. On each selection it checks that
 * the protocol is supported, falls back to protocol 1 when protocol 0 is unavailable, and
 * refreshes the port field. The protocol field holds the current choice and is what savePort
 * stores. bindButtons attaches onSaveClick and onResetClick to the positive and neutral buttons,
 * so Save closes the dialog only after the port passes its check.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.pmapputils.ShellNetworkUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.Objects;

public class VisualPingSettingsDialog extends BaseDialog {

    private final Context context;
    private final HintEditText portEdit;
    private final AppCompatSpinner protocolSpinner;
    /**
     * Hint colour of the port field, read right after inflation. savePort compares the field's
     * text colour with it to decide whether the port was left at its default.
     */
    private final int defaultHintColor;
    /**
     * Current protocol number, not the spinner position; indexOfProtocol and protocolValueAt
     * convert between the two.
     */
    private int protocol;
    /**
     * Stored port, read once in setupSpinner and cleared by resetPort. updatePortHint shows it
     * only while the current protocol is the one already saved.
     */
    private String portHint;
    /**
     * Protocol numbers from a resource array, taken to line up position for position with the
     * labels in the spinner adapter.
     */
    private int[] protocolValues;

    public VisualPingSettingsDialog(Context context) {
        super(context, 0);
        this.context = context;

        View view = View.inflate(context, R.layout.dialog_visual_ping_settings, null);
        setView(view);
        portEdit = view.findViewById(R.id.etPingPort);
        protocolSpinner = view.findViewById(R.id.spinnerPingProtocol);
        defaultHintColor = portEdit.getCurrentHintTextColor();

        setupSpinner();

        setPositiveButton(context.getString(R.string.save), (dialog, which) -> {
        });

        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        setNeutralButton(context.getString(R.string.reset), (dialog, which) -> {
        });

    }

    /**
     * Returns the protocol number at a spinner position. A position outside the array gives 0:
     * with five values, index 7 returns 0.
     */
    private int protocolValueAt(int index) {
        for (int i = 0; i < protocolValues.length; i++) {
            if (index == i) return protocolValues[i];
        }
        return 0;
    }

    /**
     * Returns the spinner position of the current protocol, or position 0 when that number is not
     * in the array.
     */
    private int indexOfProtocol() {
        for (int i = 0; i < protocolValues.length; i++) {
            if (protocolValues[i] == protocol) return i;
        }
        return 0;
    }

    private void setupSpinner() {
        String pingPortTitle = context.getString(R.string.ping_port);
        protocol = AppSettings.getInstance(context).getVisualPingProtocol();
        protocolValues = context.getResources().getIntArray(R.array.visual_ping_protocols_values);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context,
                R.array.visual_ping_protocols,
                R.layout.layout_spinner_item
        );

        portHint = AppSettings.getInstance(context).getVisualPingPort();
        portEdit.setup(pingPortTitle, 80, 1, 65535);
        protocolSpinner.setAdapter(adapter);
        // The selection is made and the port field prepared before the listener is registered, so
        // the initial state comes from the stored protocol.
        protocolSpinner.setSelection(indexOfProtocol());
        updatePortVisibility();
        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                protocol = protocolValueAt(i);
                // Only protocol 0 can be reported as unsupported; every other number passes.
                if (!isProtocolSupported(protocol)) {
                    // Fall back to protocol 1 without re-triggering this listener
                    protocolSpinner.setOnItemSelectedListener(null);
                    protocol = 1;
                    protocolSpinner.setSelection(indexOfProtocol());
                    AndroidUtils.showLongToast(context, context.getString(R.string.selected_ping_not_supported));
                    protocolSpinner.setOnItemSelectedListener(this);
                }
                updatePortVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Protocol 0 hides the port. Protocols 1 to 4 show it and reload its limits and hint. Any
     * other number leaves the visibility as it was.
     */
    private void updatePortVisibility() {
        switch (protocol) {
            case 0:
                portEdit.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                portEdit.setVisibility(View.VISIBLE);
                updatePortHint();
                break;

        }
    }

    /**
     * Protocol 0 needs native ping. A cached true flag is trusted without a new check. Otherwise
     * ShellNetworkUtils.isPingAvailable is asked again and its answer cached, so a false result is
     * checked again on every call.
     */
    private boolean isProtocolSupported(int protocol) {
        switch (protocol) {
            case 0:
                if (AppSettings.getInstance(context).isNativePingAvailable())
                    return true;
                else {
                    boolean isPingAvailable = ShellNetworkUtils.isPingAvailable();
                    AppSettings.getInstance(context).setNativePingAvailable(isPingAvailable);
                    return isPingAvailable;
                }
            default:
                return true;
        }
    }


    private void onResetClick(View view) {
        resetPort();
    }

    /**
     * The keyboard is hidden only inside savePort, so only when the save succeeds.
     */
    private void onSaveClick(AlertDialog dialog, View view) {
        if (savePort()) {
            dialog.dismiss();
        }
    }

    /**
     * Clears the port and its hint, then picks protocol 0 if native ping is available, otherwise
     * 1. Nothing is written until Save.
     */
    private void resetPort() {
        portEdit.reset();
        portHint = "";
        applyProtocolSelection();
        AndroidUtils.hideKeyboard(context, portEdit);
    }

    /**
     * Sets the protocol field directly, so savePort stores this choice even without a selection
     * callback. setSelection then moves the spinner to match.
     */
    private void applyProtocolSelection() {
        if (isProtocolSupported(0)) {
            protocol = 0;
        } else {
            protocol = 1;
        }
        protocolSpinner.setSelection(indexOfProtocol());
    }

    /**
     * The only range check here is the minimum of 1; there is no upper check in this method, though
     * digits too many to parse as an int are rejected. The
     * protocol is stored only after the port passes. Digits are kept and everything else dropped,
     * so "8 080" becomes "8080". Text with no digits is stored as empty.
     */
    private boolean savePort() {
        String value;

        // A field still drawn in the hint colour keeps its default, stored as an empty value
        if (portEdit.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setVisualPingPort(value = "");
        } else {
            value = Objects.requireNonNull(portEdit.getText()).toString().replaceAll("[^0-9]", "");
            boolean invalid;
            try {
                invalid = !TextUtils.isEmpty(value) && Integer.parseInt(value) < 1;
            } catch (NumberFormatException e) {
                invalid = true;
            }
            if (invalid) {
                portEdit.showError();
                return false;
            } else
                AppSettings.getInstance(context).setVisualPingPort(value);
        }
        AppSettings.getInstance(context).setVisualPingProtocol(protocol);

        AndroidUtils.hideKeyboard(context, portEdit);
        return true;
    }

    /**
     * Passes 80 for protocols 1 and 2, 443 for 3 and 1935 for 4 as the first setLimits value, with
     * 1 and 65535 as the other two. The stored port is offered as the hint only when the current
     * protocol equals the saved one. For example, saved protocol 3 with port "8443" shows "8443"
     * for protocol 3 and an empty hint after switching to 1.
     */
    private void updatePortHint() {
        switch (protocol) {
            case 0:
                // Protocol 0 has no port, so the limits and hint are left untouched.
                return;
            case 1:
            case 2:
                portEdit.setLimits(80, 1, 65535);
                break;
            case 3:
                portEdit.setLimits(443, 1, 65535);
                break;
            case 4:
                portEdit.setLimits(1935, 1, 65535);

                break;
        }

        if (AppSettings.getInstance(context).getVisualPingProtocol() == protocol)
            portEdit.setHintTextData(portHint);
        else {
            portEdit.setHintTextData("");
        }
    }

    /**
     * The listeners set here replace any earlier click listener on these buttons, so the dialog
     * closes on Save only when savePort succeeds.
     */
    public void bindButtons() {
        AlertDialog dialog = show();
        Button clearButton = dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL);
        clearButton.setOnClickListener(this::onResetClick);
        Button saveButton = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onSaveClick(dialog, view));
    }
}
