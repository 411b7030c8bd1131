/*
 * Edits two AppSettings values: the app network usage filter, chosen with a spinner, and which
 * traffic to show, chosen with mobile and Wi-Fi checkboxes. Spinner positions map to the ints in
 * app_network_usage_filter_values, and the stored setting is one of those ints;
 * selectedFilterIndex maps it back to a position. Save writes both values, calls applyChanges and
 * dismisses. Reset restores filter 2 and both checkboxes without saving. Cancel simply dismisses.
 * onCheckedChanged keeps at least one checkbox ticked.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

public class NetworkUsageFilterDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {

    private final Context context;

    private final AppCompatSpinner spinner;

    /**
     * Holds a value from filterValues, not a spinner position.
     */
    private int selectedFilter;

    /**
     * Parallel to the spinner entries: position i means filterValues[i].
     */
    private int[] filterValues;

    private final CheckBox mobileCheck;

    private final CheckBox wifiCheck;

    /**
     * When hasMobileTraffic is false, the mobile box is disabled and shown at half opacity, but
     * its checked state still comes from settings. The Save and Reset buttons get their real
     * listeners in showDialog.
     */
    protected NetworkUsageFilterDialog(Context activity, boolean hasMobileTraffic) {
        super(activity, 0);
        this.context = activity;
        View v = View.inflate(activity, R.layout.dialog_app_network_usage_filter, null);
        this.setView(v);
        spinner = v.findViewById(R.id.spinnerUsageFilter);
        mobileCheck = v.findViewById(R.id.cbMobile);
        mobileCheck.setOnCheckedChangeListener(this);
        wifiCheck = v.findViewById(R.id.cbWifi);
        wifiCheck.setOnCheckedChangeListener(this);
        if (!hasMobileTraffic) {
            mobileCheck.setEnabled(false);
            mobileCheck.setAlpha(0.5f);
        }
        setupSpinner();
        setPositiveButton(activity.getString(R.string.save), (dialog1, id) -> { });
        setNegativeButton(activity.getString(R.string.cancel), (dialog1, id) -> dialog1.dismiss());
        setNeutralButton(activity.getString(R.string.reset), (dialog1, id) -> { });
    }

    /**
     * For an in-range position this equals filterValues[itemPosition]; with values {0, 1, 2},
     * position 1 gives 1. Out-of-range positions give 2, the same value reset uses.
     */
    private int filterValueAt(int itemPosition) {
        for (int i = 0; i < filterValues.length; i++) {
            if(itemPosition == i) {
                return filterValues[i];
            }
        }
        return 2;
    }

    private void setupSpinner() {
        // filterValues must be loaded before setSelection, because selectedFilterIndex searches
        // it.
        selectedFilter = AppSettings.getInstance(context).getAppNetworkUsageFilter();
        filterValues = context.getResources().getIntArray(R.array.app_network_usage_filter_values);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.app_network_usage_filter, R.layout.layout_spinner_item);
        updateCheckboxes(AppSettings.getInstance(context).getAppNetworkUsageDisplayFor());
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedFilterIndex());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFilter = filterValueAt(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    private void onResetClicked(View view) {
        resetFilter();
    }

    /**
     * saveSelection always returns true, so Save always applies and dismisses.
     */
    private void onSaveClicked(AlertDialog dialog, View view) {
        if(saveSelection()) {
            applyChanges();
            dialog.dismiss();
        }
    }

    /**
     * Only the field and the views change; nothing is persisted until Save.
     */
    private void resetFilter() {
        selectedFilter = 2;
        spinner.setSelection(selectedFilterIndex());
        updateCheckboxes(2);
    }

    public void applyChanges() {
        // Always overridden by subclasses
        throw null;
    }

    /**
     * The display-for setting is stored as 2 for both, 0 for mobile only, and 1 otherwise, which
     * is Wi-Fi only.
     */
    private boolean saveSelection() {
        AppSettings.getInstance(context).setAppNetworkUsageFilter(selectedFilter);
        if (wifiCheck.isChecked() && mobileCheck.isChecked()) {
            AppSettings.getInstance(context).setAppNetworkUsageDisplayFor(2);
        } else if (mobileCheck.isChecked()) {
            AppSettings.getInstance(context).setAppNetworkUsageDisplayFor(0);
        } else {
            AppSettings.getInstance(context).setAppNetworkUsageDisplayFor(1);
        }
        return true;
    }

    /**
     * Reverses the encoding from saveSelection; any value other than 0 or 1 ticks both boxes.
     */
    private void updateCheckboxes(int displayFor) {
        switch (displayFor) {
            case 0:
                mobileCheck.setChecked(true);
                wifiCheck.setChecked(false);
                break;
            case 1:
                mobileCheck.setChecked(false);
                wifiCheck.setChecked(true);
                break;
            default:
                mobileCheck.setChecked(true);
                wifiCheck.setChecked(true);
                break;
        }
    }

    /**
     * Returns the first index holding selectedFilter, or 0 when the stored value is not in the
     * array. With values {0, 1, 2}, filter 2 maps to index 2.
     */
    private int selectedFilterIndex() {
        for (int i = 0; i < filterValues.length; i++) {
            if(selectedFilter == filterValues[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Listeners are attached after show() so the buttons exist. Replacing them keeps Reset from
     * closing the dialog and lets Save dismiss only through onSaveClicked.
     */
    public void showDialog() {
        AlertDialog dialog = show();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(this::onResetClicked);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            onSaveClicked(dialog, v);
        });
    }

    /**
     * Unticking one box while the other is already unticked re-ticks it. Its listener is detached
     * during that setChecked so the method is not re-entered. For example, with only Wi-Fi ticked,
     * unticking Wi-Fi makes it tick again.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        int id = view.getId();
        if (id == R.id.cbMobile) {
            if (!b) {
                if (!wifiCheck.isChecked()) {
                    mobileCheck.setOnCheckedChangeListener(null);
                    mobileCheck.setChecked(true);
                    mobileCheck.setOnCheckedChangeListener(this);
                }
            }
        } else if (id == R.id.cbWifi) {
            if (!b) {
                if (!mobileCheck.isChecked()) {
                    wifiCheck.setOnCheckedChangeListener(null);
                    wifiCheck.setChecked(true);
                    wifiCheck.setOnCheckedChangeListener(this);
                }
            }
        }

    }
}
