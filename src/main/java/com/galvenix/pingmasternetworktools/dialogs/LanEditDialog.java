/*
 * Edits a LAN device's name, type, location and notes, and also its MAC address when the stored
 * one is missing or invalid. The constructor copies the LanInfo values into the fields. The type
 * row opens a DeviceTypeDialog, and that dialog's callback updates deviceType and the shown label
 * and icon. bindButtons must be used to show the dialog. Its Save handler copies the fields back
 * into the same LanInfo object and checks a newly entered MAC against the database for the
 * device's BSSID. Only then does it dismiss the dialog and pass the object to the subclass through
 * onSave.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.activities.LanDetailsActivity2;
import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.custom.MacAddressEditText;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.LanDeviceType;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;

/**
 * Dialog for editing LAN device details (name, MAC, type, location, notes).
 */
public abstract class LanEditDialog extends BaseDialog {
    private final HintEditText nameField;
    private final MacAddressEditText macField;
    /**
     * Host activity, used for strings, the database lookup and showing the type picker.
     */
    LanDetailsActivity2 activity;
    private final TextView typeLabel;
    /**
     * The object being edited. Save changes this object in place and does not work on a copy.
     */
    private final LanInfo lanInfo;
    private final HintEditText locationField;
    private final HintEditText notesField;
    /**
     * Type chosen in the dialog, starting from the device's own type; it is written into lanInfo
     * only on Save.
     */
    private int deviceType;

    protected LanEditDialog(final LanDetailsActivity2 activity, @NonNull LanInfo lanInfo) {
        super(activity, 0);
        this.activity = activity;
        View nicknameLayout = View.inflate(activity, R.layout.dialog_edit_lan, null);
        setView(nicknameLayout);

        this.lanInfo = lanInfo;
        deviceType = lanInfo.getDeviceType();

        nameField = nicknameLayout.findViewById(R.id.etDeviceName);
        macField = nicknameLayout.findViewById(R.id.etMacAddress);
        // The MAC field is shown only when the stored MAC is a placeholder or not valid; a valid
        // stored MAC stays hidden and cannot be edited here. A non-empty invalid value is
        // prefilled so the user can correct it.
        if (ValidationUtils.isPlaceholderValue(lanInfo.getMacAddress()) || !ValidationUtils.isValidMac(lanInfo.getMacAddress())) {
            nicknameLayout.findViewById(R.id.tlMacAddress).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(lanInfo.getMacAddress())) {
                macField.setMacAddress(lanInfo.getMacAddress());
            }
        } else {
            nicknameLayout.findViewById(R.id.tlMacAddress).setVisibility(View.GONE);
        }
        locationField = nicknameLayout.findViewById(R.id.etDeviceLocation);
        notesField = nicknameLayout.findViewById(R.id.etNotes);
        typeLabel = nicknameLayout.findViewById(R.id.tvType);

        showType(HostUtils.getDeviceTypeLabelRes(lanInfo.getDeviceType()), HostUtils.getDeviceIconRes(lanInfo.getDeviceType()));
        // Null or empty stored text becomes an empty field.
        nameField.setText(TextUtils.isEmpty(lanInfo.getDeviceName()) ? "" : lanInfo.getDeviceName());
        locationField.setText(TextUtils.isEmpty(lanInfo.getWhereLocated()) ? "" : lanInfo.getWhereLocated());
        notesField.setText(TextUtils.isEmpty(lanInfo.getNotes()) ? "" : lanInfo.getNotes());

        nicknameLayout.findViewById(R.id.flType).setOnClickListener(v -> {
            openTypePicker(activity, v);
        });

        // The empty listener only creates the Save button. bindButtons replaces its click
        // handling, so the dialog closes only through onSaveClicked.
        setPositiveButton(activity.getString(R.string.save), (dialog, which) -> {
        });
        setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        // Gives the notes keyboard a Done action and no full-screen editing. The raw text input
        // type makes the keyboard offer Done in place of a new-line key.
        notesField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        notesField.setRawInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * The four plain fields are written into lanInfo before the MAC check, so they stay on the
     * object even when a duplicate MAC keeps the dialog open.
     */
    private void onSaveClicked(AlertDialog dialog, View view) {
        lanInfo.setDeviceType(deviceType);
        lanInfo.setDeviceName(nameField.getText().toString());
        lanInfo.setNotes(notesField.getText().toString());
        lanInfo.setWhereLocated(locationField.getText().toString());
        if (ValidationUtils.isPlaceholderValue(lanInfo.getMacAddress()) || !ValidationUtils.isValidMac(lanInfo.getMacAddress())) {
            // Invalid text in the MAC field is ignored: the old MAC is kept and the dialog still
            // closes. A valid MAC is refused when the database already has a device with it on the
            // same BSSID, which shows an error and leaves the dialog open.
            if(ValidationUtils.isValidMac(macField.getText().toString())) {
                if (DatabaseManager.getInstance(activity).lanDeviceExists(macField.getText().toString(), lanInfo.getBssid())) {
                    macField.setError(activity.getString(R.string.mac_address_exists));
                    return;
                }
                lanInfo.setMacAddress(macField.getText().toString());
            }
        }
        // The dialog is dismissed before onSave, so the callback runs after it has closed.
        dialog.dismiss();
        onSave(lanInfo);
    }

    /**
     * Updates the selected device type label and icon.
     *
     * @param typeResId Localized label resource ID.
     * @param iconResId Drawable resource ID for the device icon.
     */
    private void showType(@StringRes int typeResId, @DrawableRes int iconResId) {
        typeLabel.setText(typeResId);
        typeLabel.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
    }

    /**
     * Type picker callback: keeps the numeric type for Save and shows the picked entry's label and
     * icon.
     */
    private void onDeviceTypeSelected(LanDeviceType deviceType) {
        this.deviceType = deviceType.getType();
        showType(deviceType.getName(), deviceType.getImage());
    }

    private void openTypePicker(LanDetailsActivity2 activity, View v) {
        DeviceTypeDialog deviceTypeDialog = new DeviceTypeDialog();
        Bundle bundle = new Bundle();
        // The current type goes in under "selected_type" so the picker receives it.
        bundle.putInt("selected_type", deviceType);
        deviceTypeDialog.setArguments(bundle);
        deviceTypeDialog.setListener(lanDeviceType -> {
            onDeviceTypeSelected(lanDeviceType);
        });
        deviceTypeDialog.show(activity.getSupportFragmentManager().beginTransaction(), NetworkSelectDialog.class.getName());
    }

    /**
     * Shows the dialog and assigns a click listener to the positive button.
     */
    public void bindButtons() {
        // Buttons are available only after show(), so the Save handler is attached here.
        final AlertDialog dialog = show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
            onSaveClicked(dialog, view);
        });
    }

    /**
     * Callback invoked when the user saves edited LAN details.
     *
     * @param lanInfo Updated LAN device information.
     */
    public abstract void onSave(LanInfo lanInfo);
}
