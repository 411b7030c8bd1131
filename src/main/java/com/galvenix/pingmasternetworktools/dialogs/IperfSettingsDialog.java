/*
 * Edits the stored iperf options in a dialog: loadSettings reads every value from the AppSettings
 * singleton into fields and widgets, the spinner listeners keep those fields in step with the
 * user's choices, and validateAndSave writes them back. Each spinner pairs a display array with a
 * parallel integer array. The *At and *Index helpers translate between spinner positions and
 * stored values in both directions. The mode and transmit-type fields decide which option groups
 * and input hints are shown. Save and Reset get their real handlers only in setupButtons, which
 * must run once the dialog is shown.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

/**
 * Implements OnClickListener so the two switch labels can share one handler that flips the
 * matching switch.
 */
public class IperfSettingsDialog extends BaseDialog implements View.OnClickListener {

    private final Context context;
    private final AppCompatSpinner ipVersionSpinner;
    private final AppCompatSpinner modeSpinner;
    private final AppCompatSpinner protocolSpinner;
    private final AppCompatSpinner bandwidthUnitSpinner;
    private final AppCompatSpinner transmitTypeSpinner;
    private final AppCompatSpinner transmitUnitSpinner;
    private final LinearLayout clientOptionsLayout;
    private final LinearLayout serverOptionsLayout;
    private final LinearLayout transmitUnitLayout;
    private final HintEditText transmitEdit;
    private final HintEditText bandwidthEdit;
    private final HintEditText portEdit;
    private final HintEditText parallelEdit;
    private final SwitchCompat handleOneClientSwitch;
    private final SwitchCompat reverseModeSwitch;

    /**
     * Labels are loaded once in loadSettings and reused each time updateTransmitFields rebuilds
     * the transmit hint.
     */
    private String blocksLabel;
    private String secondLabel;
    private int ipVersion;
    /**
     * Each *Values array is parallel to its spinner's display array: spinner position i stands for
     * value i.
     */
    private int[] ipVersionValues;
    private int iperfMode;
    private int[] modeValues;
    private int protocol;
    private int[] protocolValues;
    private int bandwidthUnit;
    private int[] bandwidthUnitValues;
    private int transmitType;
    private int[] transmitTypeValues;
    private int transmitUnit;
    private int[] transmitByteUnitValues;
    /**
     * Kept as a field because the unit spinner only receives it when the bytes transmit type is
     * active, which may happen after construction.
     */
    private ArrayAdapter byteUnitAdapter;
    /**
     * Stored transmit-within values for time, bytes and blocks, as read at load time. Edits never
     * update them, so switching type refills transmitEdit from these and drops text typed for the
     * previous type. Reset empties all three.
     */
    private String savedTime;
    private String savedBytes;
    private String savedPackets;
    /**
     * A field whose current text color equals this color is treated by validateAndSave as still
     * showing hint data rather than user input. The color comes from portEdit but is also used for
     * transmitEdit and parallelEdit.
     */
    private final int defaultHintColor;

    protected IperfSettingsDialog(Context context) {
        super(context, 0);
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_iperf_settings, null);
        this.setView(view);

        this.ipVersionSpinner = view.findViewById(R.id.spinnerIPVersion);
        this.modeSpinner = view.findViewById(R.id.spinnerIPerfMode);
        this.protocolSpinner = view.findViewById(R.id.spinnerIPerfProtocol);
        this.bandwidthUnitSpinner = view.findViewById(R.id.spinnerIPerfBandwidthUnit);
        this.transmitTypeSpinner = view.findViewById(R.id.spinnerIPerfTransmitType);
        this.transmitUnitSpinner = view.findViewById(R.id.spinnerIPerfTransmitTypeUnit);
        this.clientOptionsLayout = view.findViewById(R.id.llClientOptions);
        this.serverOptionsLayout = view.findViewById(R.id.llServerOptions);
        this.transmitUnitLayout = view.findViewById(R.id.llSpinnerIPerfTransmitTypeUnit);
        this.transmitEdit = view.findViewById(R.id.etTransmitWithin);
        this.bandwidthEdit = view.findViewById(R.id.etBandWidthLimit);
        this.portEdit = view.findViewById(R.id.etIPerfPort);
        this.parallelEdit = view.findViewById(R.id.etIPerParallelStream);
        View handleOneClientLabel = view.findViewById(R.id.tvHandleOneClient);
        handleOneClientLabel.setOnClickListener(this);
        View reverseModeLabel = view.findViewById(R.id.tvReverseMode);
        reverseModeLabel.setOnClickListener(this);
        this.handleOneClientSwitch = view.findViewById(R.id.switchHandleOneClient);
        this.reverseModeSwitch = view.findViewById(R.id.switchReverseMode);
        // Read before loadSettings fills any field, so it holds the unmodified hint color.
        this.defaultHintColor = this.portEdit.getCurrentHintTextColor();

        // Must run after every findViewById above, because it sets switches, hints and adapters on
        // those views.
        this.loadSettings();

        // The listeners passed with the Save and Reset labels do nothing; setupButtons later
        // replaces them with handlers that can keep the dialog open on invalid input.
        this.setPositiveButton(context.getString(R.string.save), (dialog, which) -> {
        });
        this.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        this.setNeutralButton(context.getString(R.string.reset), (dialog, which) -> {
        });
    }

    /**
     * The loop only guards the bounds and returns the value at that position. A position outside
     * the array, for example 5 with three entries, yields the default 0.
     */
    private int ipVersionAt(int spinnerIndex) {
        for (int i = 0; i < ipVersionValues.length; i++) {
            if (spinnerIndex == i) return ipVersionValues[i];
        }
        return 0;
    }

    /**
     * Reverse lookup: the position of the first entry equal to ipVersion. It returns 0 when the
     * stored value is not in the array, so an unknown saved value shows the first option.
     */
    private int ipVersionIndex() {
        for (int i = 0; i < ipVersionValues.length; i++) {
            if (ipVersionValues[i] == ipVersion) return i;
        }
        return 0;
    }

    /**
     * Same lookup as ipVersionAt, but an out-of-range position falls back to 1, the unit that
     * resetToDefaults assigns.
     */
    private int bandwidthUnitAt(int spinnerIndex) {
        for (int i = 0; i < bandwidthUnitValues.length; i++) {
            if (spinnerIndex == i) return bandwidthUnitValues[i];
        }
        return 1;
    }

    private int bandwidthUnitIndex() {
        for (int i = 0; i < bandwidthUnitValues.length; i++) {
            if (bandwidthUnitValues[i] == bandwidthUnit) return i;
        }
        return 0;
    }

    /**
     * The fallback 0 equals the mode that resetToDefaults sets and that
     * updateClientServerVisibility shows as client options.
     */
    private int modeAt(int spinnerIndex) {
        for (int i = 0; i < modeValues.length; i++) {
            if (spinnerIndex == i) return modeValues[i];
        }
        return 0;
    }

    private int modeIndex() {
        for (int i = 0; i < modeValues.length; i++) {
            if (modeValues[i] == iperfMode) return i;
        }
        return 0;
    }

    private int protocolAt(int spinnerIndex) {
        for (int i = 0; i < protocolValues.length; i++) {
            if (spinnerIndex == i) return protocolValues[i];
        }
        return 0;
    }

    private int protocolIndex() {
        for (int i = 0; i < protocolValues.length; i++) {
            if (protocolValues[i] == protocol) return i;
        }
        return 0;
    }

    /**
     * An out-of-range position falls back to 1, the same unit that resetToDefaults uses for
     * transmitUnit.
     */
    private int transmitByteUnitAt(int spinnerIndex) {
        for (int i = 0; i < transmitByteUnitValues.length; i++) {
            if (spinnerIndex == i) return transmitByteUnitValues[i];
        }
        return 1;
    }

    private int transmitByteUnitIndex() {
        for (int i = 0; i < transmitByteUnitValues.length; i++) {
            if (transmitByteUnitValues[i] == transmitUnit) return i;
        }
        return 0;
    }

    private int transmitTypeAt(int spinnerIndex) {
        for (int i = 0; i < transmitTypeValues.length; i++) {
            if (spinnerIndex == i) return transmitTypeValues[i];
        }
        return 0;
    }

    private int transmitTypeIndex() {
        for (int i = 0; i < transmitTypeValues.length; i++) {
            if (transmitTypeValues[i] == transmitType) return i;
        }
        return 0;
    }

    /**
     * Reads the persisted state first. It then binds adapters and restores selections, and
     * attaches the listeners only at the end.
     */
    private void loadSettings() {
        String portHint = context.getString(R.string.ping_port);
        String parallelHint = context.getString(R.string.parallel_stream);
        blocksLabel = context.getString(R.string.blocks);
        secondLabel = context.getString(R.string.second_formatted);
        ipVersion = AppSettings.getInstance(context).getIperfIpVersion();
        iperfMode = AppSettings.getInstance(context).getIperfMode();
        protocol = AppSettings.getInstance(context).getIperfProtocol();
        bandwidthUnit = AppSettings.getInstance(context).getIperfBandwidthLimitUnit();
        transmitType = AppSettings.getInstance(context).getIperfTransmitWithinType();
        transmitUnit = AppSettings.getInstance(context).getIperfTransmitWithinBytesUnit();
        savedTime = AppSettings.getInstance(context).getIperfTransmitWithinTime();
        savedBytes = AppSettings.getInstance(context).getIperfTransmitWithinBytes();
        savedPackets = AppSettings.getInstance(context).getIperfTransmitWithinBlocks();
        handleOneClientSwitch.setChecked(AppSettings.getInstance(context).isIperfServerHandleOneClient());
        reverseModeSwitch.setChecked(AppSettings.getInstance(context).isIperfReverseMode());

        // These arrays must be loaded before restoreSpinners, because its index lookups read their
        // length; a null array would throw there.
        ipVersionValues = context.getResources().getIntArray(R.array.ip_version_values);
        modeValues = context.getResources().getIntArray(R.array.iperf_mode_values);
        protocolValues = context.getResources().getIntArray(R.array.iperf_protocol_values);
        bandwidthUnitValues = context.getResources().getIntArray(R.array.iperf_bandwidth_unit_values);
        transmitByteUnitValues = context.getResources().getIntArray(R.array.iperf_transmit_byte_unit_values);
        transmitTypeValues = context.getResources().getIntArray(R.array.iperf_transmit_type_values);

        ArrayAdapter ipVersionAdapter = ArrayAdapter.createFromResource(
                context, R.array.ip_version, R.layout.layout_spinner_item);
        ArrayAdapter modeAdapter = ArrayAdapter.createFromResource(
                context, R.array.iperf_mode, R.layout.layout_spinner_item);
        ArrayAdapter protocolAdapter = ArrayAdapter.createFromResource(
                context, R.array.iperf_protocol, R.layout.layout_spinner_item);
        ArrayAdapter bandwidthUnitAdapter = ArrayAdapter.createFromResource(
                context, R.array.iperf_bandwidth_unit, R.layout.layout_spinner_item);
        ArrayAdapter transmitTypeAdapter = ArrayAdapter.createFromResource(
                context, R.array.iperf_transmit_type, R.layout.layout_spinner_item);
        // Not bound to a spinner here; restoreSpinners or updateTransmitFields attaches it when
        // the bytes type is active.
        byteUnitAdapter = ArrayAdapter.createFromResource(
                context, R.array.iperf_transmit_byte_unit, R.layout.layout_spinner_item);
        // setupHint receives the label, 5201 and the numbers 1 and 65535, which are the TCP/UDP
        // port range; parallel streams get 0 with 1 and 100.
        portEdit.setupHint(portHint, 5201, 1, 65535);
        portEdit.setHintTextData(AppSettings.getInstance(context).getIperfPort());
        // Bandwidth uses plain setText rather than hint data, and validateAndSave later stores
        // whatever text it holds without checks.
        bandwidthEdit.setText(AppSettings.getInstance(context).getIperfBandwidthLimit());
        parallelEdit.setupHint(parallelHint, 0, 1, 100);
        parallelEdit.setHintTextData(AppSettings.getInstance(context).getIperfParallelStreams());

        ipVersionSpinner.setAdapter(ipVersionAdapter);
        modeSpinner.setAdapter(modeAdapter);
        protocolSpinner.setAdapter(protocolAdapter);
        bandwidthUnitSpinner.setAdapter(bandwidthUnitAdapter);
        transmitTypeSpinner.setAdapter(transmitTypeAdapter);
        // These calls work from the loaded fields, not from spinner callbacks, and the listeners
        // are attached only after them.
        this.restoreSpinners();
        this.updateClientServerVisibility();
        this.updateTransmitFields();

        ipVersionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ipVersion = ipVersionAt(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The field is set before updateClientServerVisibility runs, because that method
                // reads it.
                iperfMode = modeAt(pos);
                updateClientServerVisibility();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                protocol = protocolAt(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bandwidthUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                bandwidthUnit = bandwidthUnitAt(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        transmitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The field is set before updateTransmitFields runs, because that method branches
                // on it.
                transmitType = transmitTypeAt(pos);
                updateTransmitFields();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Mode 0 shows client options and mode 1 shows server options; any other value leaves both
     * layouts unchanged.
     */
    private void updateClientServerVisibility() {
        if (iperfMode == 0) {
            clientOptionsLayout.setVisibility(View.VISIBLE);
            serverOptionsLayout.setVisibility(View.GONE);
        } else if (iperfMode == 1) {
            serverOptionsLayout.setVisibility(View.VISIBLE);
            clientOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds transmitEdit for the current transmitType. Focus and error are cleared first so
     * that a message from the previous type does not carry over.
     */
    private void updateTransmitFields() {
        transmitEdit.clearFocus();
        transmitEdit.setError(null);
        // Time uses the seconds label with 10 in setupHint. An empty saved time passes empty hint
        // data.
        if (transmitType == 0) {
            transmitUnitLayout.setVisibility(View.GONE);
            transmitEdit.resetHintSetup();
            transmitEdit.setupHint(secondLabel, 10, 0, Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(savedTime)) {
                transmitEdit.setHintTextData(savedTime);
            } else {
                transmitEdit.setHintTextData("");
            }
        } else if (transmitType == 1) {
            // The bytes type gets a plain "10" hint and uses setText instead of hint data. Its
            // text therefore never carries the hint color, which is why validateAndSave checks it
            // differently.
            transmitUnitLayout.setVisibility(View.VISIBLE);
            // Adapter, selection and listener are set again on every switch to bytes. The listener
            // is replaced, not added, and setSelection runs before it is attached.
            transmitUnitSpinner.setAdapter(byteUnitAdapter);
            transmitUnitSpinner.setSelection(this.transmitByteUnitIndex());
            transmitUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    transmitUnit = transmitByteUnitAt(pos);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            transmitEdit.resetHintSetup();
            transmitEdit.setHint(String.valueOf(10));
            if (!TextUtils.isEmpty(savedBytes)) {
                transmitEdit.setText(savedBytes);
            } else {
                transmitEdit.setText("");
            }
        } else if (transmitType == 2) {
            transmitUnitLayout.setVisibility(View.GONE);
            transmitEdit.resetHintSetup();
            // The blocks type uses 500 with a lower bound of 1, unlike time's 0.
            transmitEdit.setupHint(blocksLabel, 500, 1, Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(savedPackets)) {
                transmitEdit.setHintTextData(savedPackets);
            } else {
                transmitEdit.setHintTextData("");
            }
        }
    }

    /**
     * Pushes the fields into the spinners. Because it does not call updateTransmitFields, it sets
     * the unit row itself: only type 1 shows the row and binds the byte adapter.
     */
    private void restoreSpinners() {
        ipVersionSpinner.setSelection(this.ipVersionIndex());
        protocolSpinner.setSelection(this.protocolIndex());
        modeSpinner.setSelection(this.modeIndex());
        bandwidthUnitSpinner.setSelection(this.bandwidthUnitIndex());
        transmitTypeSpinner.setSelection(this.transmitTypeIndex());
        if (transmitType == 1) {
            transmitUnitLayout.setVisibility(View.VISIBLE);
            transmitUnitSpinner.setAdapter(byteUnitAdapter);
            transmitUnitSpinner.setSelection(this.transmitByteUnitIndex());
        } else if (transmitType == 0 || transmitType == 2) {
            transmitUnitLayout.setVisibility(View.GONE);
        }
    }

    private void onResetClicked(View v) {
        this.resetToDefaults();
    }

    /**
     * Dismisses only when validateAndSave returns true. Because the listener sits directly on the
     * button, a failed check leaves the dialog open with the error visible.
     */
    private void onSaveClicked(AlertDialog alertDialog, View v) {
        if (this.validateAndSave()) {
            alertDialog.dismiss();
        }
    }

    /**
     * AlertDialog.getButton returns null until the dialog is shown, so this must be called after
     * showing. It replaces the placeholder listeners from the constructor.
     */
    public void setupButtons() {
        AlertDialog alertDialog = show();
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setOnClickListener(this::onResetClicked);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((View v) -> onSaveClicked(alertDialog, v));
    }

    /**
     * Changes only the fields and widgets; nothing reaches AppSettings until Save succeeds. Cancel
     * after Reset therefore keeps the stored settings.
     */
    private void resetToDefaults() {
        portEdit.resetToHint();
        parallelEdit.resetToHint();
        // These values match the helper fallbacks: 0, or 1 for the two unit values.
        ipVersion = 0;
        transmitType = 0;
        iperfMode = 0;
        protocol = 0;
        bandwidthUnit = 1;
        transmitUnit = 1;
        savedPackets = "";
        savedTime = "";
        savedBytes = "";
        reverseModeSwitch.setChecked(false);
        handleOneClientSwitch.setChecked(true);
        // Runs after the fields change so that the spinners display the defaults.
        this.restoreSpinners();

        transmitEdit.resetToHint();
        bandwidthEdit.setText("");
        parallelEdit.setText("");
        AndroidUtils.hideKeyboard(context, portEdit);
    }

    /**
     * Checks and stores the text fields one by one and returns false at the first invalid one.
     * Fields stored before that point stay written: a valid port is saved even when parallel
     * streams is then rejected.
     */
    private boolean validateAndSave() {
        if (portEdit.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setIperfPort("");
        } else {
            // Non-digits are stripped before parsing, so "52a01" becomes "5201". The < 1 check
            // then rejects values such as "0" or "000", while an empty result is stored as an
            // empty string.
            String portValue = this.portEdit.getText().toString().replaceAll("[^0-9]", "");
            if (!TextUtils.isEmpty(portValue) && Integer.parseInt(portValue) < 1) {
                portEdit.showInvalidError();
                return false;
            } else {
                AppSettings.getInstance(context).setIperfPort(portValue);
            }
        }
        // Bytes input is plain text, so only a nonempty entry of zeros is rejected. The
        // value itself is stored further down, after the other fields pass.
        if (transmitType == 1) {
            if (!TextUtils.isEmpty(transmitEdit.getText().toString()) &&
                    transmitEdit.getText().toString().matches("0+")) {
                transmitEdit.setError(context.getString(R.string.enter_valid_value));
                return false;
            }
        } else if (transmitType == 2) {
            // Blocks follow the port pattern: hint-colored text stores an empty string, and a
            // stripped value below 1 is refused.
            if (transmitEdit.getCurrentTextColor() == defaultHintColor) {
                AppSettings.getInstance(context).setIperfTransmitWithinBlocks("");
            } else {
                String portValue = this.transmitEdit.getText().toString().replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(portValue) && Integer.parseInt(portValue) < 1) {
                    transmitEdit.showInvalidError();
                    return false;
                } else {
                    AppSettings.getInstance(context).setIperfTransmitWithinBlocks(portValue);
                }
            }
        } else if (transmitType == 0) {
            // Time uses the same stripping, and an unchanged hint is stored as an empty string.
            if (transmitEdit.getCurrentTextColor() == defaultHintColor) {
                AppSettings.getInstance(context).setIperfTransmitWithinTime("");
            } else {
                String portValue = this.transmitEdit.getText().toString().replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(portValue) && Integer.parseInt(portValue) < 0) {
                    transmitEdit.showInvalidError();
                    return false;
                } else {
                    AppSettings.getInstance(context).setIperfTransmitWithinTime(portValue);
                }
            }
        }
        // Parallel streams also use the port pattern, with 1 as the smallest accepted value.
        if (parallelEdit.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setIperfParallelStreams("");
        } else {
            String portValue = parallelEdit.getText().toString().replaceAll("[^0-9]", "");
            if (!TextUtils.isEmpty(portValue) && Integer.parseInt(portValue) < 1) {
                parallelEdit.showInvalidError();
                return false;
            } else {
                AppSettings.getInstance(context).setIperfParallelStreams(portValue);
            }
        }

        //Now save other settings
        AppSettings.getInstance(context).setIperfIpVersion(ipVersion);
        AppSettings.getInstance(context).setIperfMode(iperfMode);
        AppSettings.getInstance(context).setIperfProtocol(protocol);
        AppSettings.getInstance(context).setIperfBandwidthLimitUnit(bandwidthUnit);
        AppSettings.getInstance(context).setIperfTransmitWithinType(transmitType);
        AppSettings.getInstance(context).setIperfTransmitWithinBytesUnit(transmitUnit);
        // Bandwidth is stored exactly as typed.
        AppSettings.getInstance(context).setIperfBandwidthLimit(bandwidthEdit.getText().toString());
        // For the transmit types not chosen, the stored value is cleared only when its loaded
        // snapshot was empty or emptied by Reset; otherwise the earlier stored value stays. For
        // example, with type 0 chosen and savedBytes "20", the stored bytes value remains "20".
        if (transmitType == 0) {
            if (TextUtils.isEmpty(savedPackets)) {
                AppSettings.getInstance(context).setIperfTransmitWithinBlocks("");
            }
            if (TextUtils.isEmpty(savedBytes)) {
                AppSettings.getInstance(context).setIperfTransmitWithinBytes("");
            }
        } else if (transmitType == 1) {
            // Bytes are stored only here, unlike time and blocks, which are written during
            // validation.
            AppSettings.getInstance(context).setIperfTransmitWithinBytes(transmitEdit.getText().toString());
            if (TextUtils.isEmpty(savedPackets)) {
                AppSettings.getInstance(context).setIperfTransmitWithinBlocks("");
            }
            if (TextUtils.isEmpty(savedTime)) {
                AppSettings.getInstance(context).setIperfTransmitWithinTime("");
            }
        } else if (transmitType == 2) {
            if (TextUtils.isEmpty(savedBytes)) {
                AppSettings.getInstance(context).setIperfTransmitWithinBytes("");
            }
            if (TextUtils.isEmpty(savedTime)) {
                AppSettings.getInstance(context).setIperfTransmitWithinTime("");
            }
        }
        AppSettings.getInstance(context).setIperfReverseMode(reverseModeSwitch.isChecked());
        AppSettings.getInstance(context).setIperfServerHandleOneClient(handleOneClientSwitch.isChecked());
        AndroidUtils.hideKeyboard(context, portEdit);
        this.onSettingsSaved();
        return true;
    }

    /**
     * Tapping either label flips its switch, so the text acts as part of the toggle.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvHandleOneClient) {
            handleOneClientSwitch.setChecked(!handleOneClientSwitch.isChecked());
        } else if (id == R.id.tvReverseMode) {
            reverseModeSwitch.setChecked(!reverseModeSwitch.isChecked());
        }
    }

    public void onSettingsSaved() {
        throw null;
    }
}
