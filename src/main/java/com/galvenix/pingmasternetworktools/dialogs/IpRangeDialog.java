/*
 * Collects a start and end address, prefilled from the last saved range. On Save, both addresses
 * are validated, checked to be in order, stored in AppSettings and passed to onRangeConfirmed; the
 * dialog closes only when all of that completes. Open it with attachButtonListeners so invalid
 * input does not close it.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

public class IpRangeDialog extends BaseDialog {
    private final Context context;
    private final EditText startIpValue;
    private final EditText endIpValue;

    public IpRangeDialog(Context context) {
        super(context, 0);

        this.context = context;

        // Inflate the dialog's layout and wire up views
        View view = View.inflate(context, R.layout.dialog_subnet_enter_ip_range, null);
        setView(view);

        startIpValue = view.findViewById(R.id.etMinIp);
        endIpValue = view.findViewById(R.id.etMaxIp);
        
        endIpValue.setText(AppSettings.getInstance(context).getIpRangeMaxIp());
        startIpValue.setText(AppSettings.getInstance(context).getIpRangeMinIp());
        
        // A single filter array from AndroidUtils is applied to both fields.
        InputFilter[] ipFiltersArray = AndroidUtils.createIpInputFilters();
        
        endIpValue.setFilters(ipFiltersArray);
        startIpValue.setFilters(ipFiltersArray);

        // Setup default buttons
        setPositiveButton(context.getString(R.string.save), (dialog1, which) -> { });
        setNegativeButton(context.getString(R.string.cancel), (dialog1, which) -> dialog1.dismiss());
    }

    /**
     * Checks run in order and stop at the first failure. The start field, then the end field, must
     * each pass ValidationUtils.isValidIpv4Address; a failing field gets an error and focus.
     * Finally, start must not be greater than end; this is reported by toast because neither field
     * alone is wrong.
     */
    private boolean validateAndSave() {

        if (!ValidationUtils.isValidIpv4Address(startIpValue.getText().toString())) {
            startIpValue.setError(context.getString(R.string.invalid_ip_address));
            startIpValue.requestFocus();
            return false;
        }

        if (!ValidationUtils.isValidIpv4Address(endIpValue.getText().toString())) {
            endIpValue.setError(context.getString(R.string.invalid_ip_address));
            endIpValue.requestFocus();
            return false;
        }

        if (!ValidationUtils.isIpAddressLessOrEqual(startIpValue.getText().toString(), endIpValue.getText().toString())) {
            AndroidUtils.showLongToast(context, context.getString(R.string.invalid_ip_range));
            return false;
        }

        // The range is stored before onRangeConfirmed runs, and true is returned only after that
        // call returns.
        AppSettings.getInstance(context).setIpRangeMinIp(startIpValue.getText().toString());
        AppSettings.getInstance(context).setIpRangeMaxIp(endIpValue.getText().toString());

        onRangeConfirmed(startIpValue.getText().toString(), endIpValue.getText().toString());

        return true;
    }

    // Meant to be overridden to receive the confirmed range
    public void onRangeConfirmed(String minIp, String maxIp) {
        throw null;
    }

    private void onSaveClicked(AlertDialog dialog, View v) {
        if (validateAndSave()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the dialog, then replaces the Save handler so AlertDialog's automatic dismissal does
     * not close the dialog on invalid input.
     */
    public void attachButtonListeners() {
        AlertDialog dialog = show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> onSaveClicked(dialog, v));
    }
}
