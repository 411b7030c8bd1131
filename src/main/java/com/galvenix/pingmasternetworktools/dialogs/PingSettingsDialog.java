/*
 * Builds a ping settings dialog with six numeric HintEditText fields and a protocol spinner, all
 * seeded from AppSettings and written back on Save. The selected protocol decides which fields are
 * shown: TTL and packet size for ICMP, and the port for the others. It also decides which default
 * port the port field uses. Choosing ICMP when native ping is unavailable switches the selection
 * to TCP. Callers open it with attachButtonListeners, which shows the dialog and takes over Save
 * and Reset so that failed validation keeps it open.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.pmapputils.ShellNetworkUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.Objects;

public class PingSettingsDialog extends BaseDialog {

    private final HintEditText pingCountField;
    private final HintEditText pingTimeoutField;
    private final HintEditText pingIntervalField;
    private final HintEditText pingTtlField;
    private final HintEditText pingPacketSizeField;
    private final HintEditText pingPortField;

    private final AppCompatSpinner protocolSpinner;

    /**
     * Holds the selected protocol as the value stored in AppSettings (0 ICMP, 1 TCP, 2 HTTP, 3
     * HTTPS, 4 RTMP, per the switch comments), not the spinner position; protocolValues maps
     * between the two.
     */
    private int protocol;
    /**
     * Holds protocol values in spinner order, loaded alongside the ping_protocols labels, so
     * spinner position i shows label i and stands for protocolValues[i].
     */
    private int[] protocolValues;
    /**
     * Holds the port saved in AppSettings, kept aside so updatePortHint can show it only while the
     * saved protocol is selected; resetFields clears it.
     */
    private String defaultPortText;
    private final Context context;
    /**
     * The hint colour is captured from the timeout field and then compared against every field's
     * text colour in saveSettings, so all fields are assumed to draw hints in this colour.
     */
    private final int defaultHintColor;

    public PingSettingsDialog(Context context) {
        super(context, 0);

        this.context = context;

        // Inflate the dialog's layout and wire up views
        View view = View.inflate(context, R.layout.dialog_ping_settings, null);
        setView(view);

        pingCountField = view.findViewById(R.id.etPingCount);
        pingTimeoutField = view.findViewById(R.id.etPingTimeout);
        pingIntervalField = view.findViewById(R.id.etPingInterval);
        pingTtlField = view.findViewById(R.id.etPingTTL);
        pingPacketSizeField = view.findViewById(R.id.etPingPacketSize);
        pingPortField = view.findViewById(R.id.etPingPort);
        protocolSpinner = view.findViewById(R.id.spinnerPingProtocol);

        defaultHintColor = pingTimeoutField.getCurrentHintTextColor();

        // Must run after every field is bound, because it configures each field and installs the
        // spinner listener.
        populateFields();

        // The empty listeners make AlertDialog create the Save and Reset buttons. Their real
        // handlers are set in attachButtonListeners, because the default button handling dismisses
        // the dialog after every click.
        setPositiveButton(context.getString(R.string.save), (dialog1, which) -> { });
        setNegativeButton(context.getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss());
        setNeutralButton(context.getString(R.string.reset), (dialog1, which) -> { });
    }

    /**
     * Maps a spinner position to its protocol value; any position outside protocolValues yields 0.
     */
    private int protocolValueAt(int position) {
        for (int i = 0; i < protocolValues.length; i++) {
            if (position == i) {
                return protocolValues[i];
            }
        }
        return 0;
    }

    /**
     * Reverse of protocolValueAt: returns the first position whose value equals protocol, or 0
     * when none matches. For example, a stored value missing from the resource array selects the
     * first entry.
     */
    private int protocolIndex() {
        for (int i = 0; i < protocolValues.length; i++) {
            if (protocolValues[i] == protocol) {
                return i;
            }
        }
        return 0;
    }

    private void populateFields() {

        String pingTimeout_text = context.getString(R.string.ping_timeout);
        String pingCount_text = context.getString(R.string.ping_count);
        String pingTTL_text = context.getString(R.string.ping_time_to_leave);
        String pingInterval_text = context.getString(R.string.ping_interval);
        String pingPacketSize_text = context.getString(R.string.ping_packet_size);
        String pingPort_text = context.getString(R.string.ping_port);

        protocol = AppSettings.getInstance(context).getPingProtocol();
        protocolValues = context.getResources().getIntArray(R.array.ping_protocols_values);
        ArrayAdapter<CharSequence> protocolAdapter = ArrayAdapter
                .createFromResource(context, R.array.ping_protocols,
                        R.layout.layout_spinner_item);

        // The 1000 passed here matches the lower bound that saveSettings enforces for the timeout;
        // the other fields are checked against 1.
        pingTimeoutField.configure(pingTimeout_text, 3000, 1000, Integer.MAX_VALUE);
        pingTimeoutField.setHintTextData(String.valueOf(AppSettings.getInstance(context).getPingTimeout()));

        pingCountField.configure(pingCount_text, 4, 1, Integer.MAX_VALUE);
        pingCountField.setHintTextData(AppSettings.getInstance(context).getPingCount());

        pingPacketSizeField.configure(pingPacketSize_text, 56, 1, 65507);
        pingPacketSizeField.setHintTextData(AppSettings.getInstance(context).getPingPacketSize());

        pingTtlField.configure(pingTTL_text, 64, 1, 255);
        pingTtlField.setHintTextData(AppSettings.getInstance(context).getPingTtl());

        pingIntervalField.configure(pingInterval_text, 1000, 1, Integer.MAX_VALUE);
        pingIntervalField.setHintTextData(AppSettings.getInstance(context).getPingInterval());

        // The port gets no hint data here; updatePortHint decides whether this saved value applies
        // once the protocol is known.
        defaultPortText = AppSettings.getInstance(context).getPingPort();
        pingPortField.configure(pingPort_text, 80, 1, 65535);

        protocolSpinner.setAdapter(protocolAdapter);
        // The selection is set before the listener is attached, and updateFieldVisibility is
        // called directly next, so the initial layout does not depend on the spinner firing a
        // selection event.
        protocolSpinner.setSelection(protocolIndex());

        updateFieldVisibility();

        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for user picks and also for programmatic setSelection calls such as the one
                // in resetProtocolSelection, which is how a reset updates the visible fields.
                protocol = protocolValueAt(position);

                // Only ICMP can be unavailable, and the fallback is TCP (value 1). The listener is
                // detached around setSelection and reattached afterwards, so the corrective
                // selection is not handled as a new pick.
                if (!isProtocolAvailable(protocol)) {
                    protocolSpinner.setOnItemSelectedListener(null);
                    protocol = 1; // TCP
                    protocolSpinner.setSelection(protocolIndex());
                    AndroidUtils.showLongToast(context, context.getString(R.string.selected_ping_not_supported));
                    protocolSpinner.setOnItemSelectedListener(this);
                }

                updateFieldVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // unused
            }
        });
    }

    /**
     * Shows only the fields that apply to the current protocol; values outside 0–4 leave
     * visibility untouched.
     */
    private void updateFieldVisibility() {
        switch (protocol){
            case 0: //ICMP
                pingTtlField.setVisibility(View.VISIBLE);
                pingPacketSizeField.setVisibility(View.VISIBLE);
                pingPortField.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:// TCP HTTP HTTPS RTMP
                pingPortField.setVisibility(View.VISIBLE);
                pingTtlField.setVisibility(View.GONE);
                pingPacketSizeField.setVisibility(View.GONE);
                updatePortHint();
                break;
        }
    }

    /**
     * Non-ICMP protocols always count as available. For ICMP a cached true is trusted, but a
     * cached false is not: the shell check reruns on each call and its result is stored, so ping
     * can become available later.
     */
    private boolean isProtocolAvailable(int protocol) {
        if (protocol == 0) { // ICMP
            if (AppSettings.getInstance(context).isNativePingAvailable()) {
                return true;
            } else {// check again and remember the result
                boolean result = ShellNetworkUtils.isPingAvailable();
                AppSettings.getInstance(context).setNativePingAvailable(result);
                return result;
            }
        }
        return true;
    }

    private void onResetClicked(View v) {
        resetFields();
    }

    private void onSaveClicked(AlertDialog dialog, View v) {
        if (saveSettings()) {
            dialog.dismiss();
        }
    }

    /**
     * Restores field defaults and the protocol without touching AppSettings; nothing is persisted
     * until Save succeeds.
     */
    private void resetFields() {
        pingTimeoutField.reset();
        pingCountField.reset();
        pingPacketSizeField.reset();
        pingTtlField.reset();
        pingIntervalField.reset();
        pingPortField.reset();

        // Emptied so that updatePortHint, reached through the spinner listener, no longer shows
        // the saved port as the hint.
        defaultPortText = "";

        resetProtocolSelection();

        AndroidUtils.hideKeyboard(context, pingCountField);
    }

    /**
     * Prefers ICMP when native ping works and otherwise uses TCP; the spinner listener then
     * updates visibility and the port hint.
     */
    private void resetProtocolSelection() {
        if (isProtocolAvailable(0)) {
            protocol = 0; // ICMP
        } else {
            protocol = 1; // TCP
        }
        protocolSpinner.setSelection(protocolIndex());
    }

    /**
     * Validates and stores each field in a fixed order and returns false at the first failure.
     * Fields earlier in the order are already written to AppSettings when a later one fails, and
     * the protocol is written only after every field passes.
     */
    private boolean saveSettings() {
        // Text drawn in the hint colour is treated as the field showing only its hint, so an empty
        // string is stored for that setting.
        if (pingCountField.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingCount("");
        } else {
            // Non-digits are stripped before parsing, so "1,500" becomes "1500". Text with no
            // digits becomes empty, skips the range check and is stored as an empty string.
            String pingCount = Objects.requireNonNull(pingCountField.getText()).toString().replaceAll("[^0-9]", "");

            // A count below 1, such as "0", shows the field's range error and keeps the dialog
            // open.
            if (!TextUtils.isEmpty(pingCount) && Integer.parseInt(pingCount) < 1) {
                pingCountField.showRangeError();
                return false;
            }
            AppSettings.getInstance(context).setPingCount(pingCount);
        }

        if (pingTimeoutField.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingTimeout("");
        } else {
            String pingTimeout = Objects.requireNonNull(pingTimeoutField.getText()).toString().replaceAll("[^0-9]", "");

            // The timeout must be at least 1000: "999" fails and "1000" passes.
            if (!TextUtils.isEmpty(pingTimeout) && Integer.parseInt(pingTimeout) < 1000) {
                pingTimeoutField.showRangeError();
                return false;
            }
            AppSettings.getInstance(context).setPingTimeout(pingTimeout);
        }

        if (pingPacketSizeField.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingPacketSize("");
        } else {
            String pingPacketSize = Objects.requireNonNull(pingPacketSizeField.getText()).toString().replaceAll("[^0-9]", "");

            if (!TextUtils.isEmpty(pingPacketSize) && Integer.parseInt(pingPacketSize) < 1) {
                pingPacketSizeField.showRangeError();
                return false;
            }
            AppSettings.getInstance(context).setPingPacketSize(pingPacketSize);

        }

        if (pingTtlField.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingTtl("");
        } else {

            String pingTtl = Objects.requireNonNull(pingTtlField.getText()).toString().replaceAll("[^0-9]", "");

            if (!TextUtils.isEmpty(pingTtl) && Integer.parseInt(pingTtl) < 1) {
                pingTtlField.showRangeError();
                return false;
            }
            AppSettings.getInstance(context).setPingTtl(pingTtl);
        }

        if (pingIntervalField.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingInterval("");
        } else {
            String pingInterval = Objects.requireNonNull(pingIntervalField.getText()).toString().replaceAll("[^0-9]", "");

            if (!TextUtils.isEmpty(pingInterval) && Integer.parseInt(pingInterval) < 1) {
                pingIntervalField.showRangeError();
                return false;
            }
            AppSettings.getInstance(context).setPingInterval(pingInterval);
        }

        if (pingPortField.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingPort("");
        } else {
            String pingPort = Objects.requireNonNull(pingPortField.getText()).toString().replaceAll("[^0-9]", "");

            if (!TextUtils.isEmpty(pingPort) && Integer.parseInt(pingPort) < 1) {
                pingPortField.showRangeError();
                return false;
            }
            AppSettings.getInstance(context).setPingPort(pingPort);
        }

        // Stored last, so a rejected field leaves the saved protocol unchanged.
        AppSettings.getInstance(context).setPingProtocol(protocol);

        // The keyboard is hidden only after a successful save, just before onSaveClicked dismisses
        // the dialog.
        AndroidUtils.hideKeyboard(context, pingCountField);

        return true;
    }


    /**
     * Sets the port field's default for the protocol: 80 for TCP and HTTP, 443 for HTTPS and 1935
     * for RTMP, always within 1–65535.
     */
    private void updatePortHint() {
        switch (protocol) {
            case 0: //ICMP
                return;
            case 1: //TCP
            case 2: //HTTP
                pingPortField.updateDefaults(80, 1, 65535);
                break;
            case 3: //HTTPS
                pingPortField.updateDefaults(443, 1, 65535);
                break;
            case 4: //RTMP
                pingPortField.updateDefaults(1935, 1, 65535);
                break;
        }
        // The saved port is shown only while the selected protocol is the saved one, so a port
        // saved for TCP is not offered after switching to HTTPS. The comparison reads AppSettings,
        // not the dialog's own state.
        if (AppSettings.getInstance(context).getPingProtocol() == protocol) {
            pingPortField.setHintTextData(defaultPortText);
        } else {
            pingPortField.setHintTextData("");
        }
    }

    /**
     * Use this instead of show(). The buttons exist only after show(), and replacing their click
     * listeners stops AlertDialog from dismissing on Save or Reset. As a result Save dismisses
     * only when saveSettings succeeds, and Reset leaves the dialog open.
     */
    public void attachButtonListeners() {
        AlertDialog dialog = show();

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setOnClickListener(this::onResetClicked);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> onSaveClicked(dialog, v));
    }
}
