/*
 * Lets the user pick the DNS record type for propagation checks from a spinner and stores it in
 * AppSettings. The constructor inflates the layout, loads the saved type and the value and label
 * lists, and registers the three buttons. bindButtons must be used to show the dialog, because it
 * replaces the Save and Reset click handling. The spinner listener keeps selectedType matched to
 * the chosen position. Save writes that value. Reset moves the selection back to type 1 without
 * saving. Labels may hold HTML and are rendered through the inner adapter.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.galvenix.pingmasternetworktools.pmapputils.DnsPropagationChecker;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for selecting the DNS record type used for DNS propagation checks.
 */
public class DnsPropagationSettingsDialog extends BaseDialog {
    private final Context context;
    private final AppCompatSpinner spinner;
    /**
     * Record type values in the same order as the spinner labels, so a spinner position is also an
     * index into this list; it is filled once by setupSpinner.
     */
    private ArrayList<Integer> recordTypeValues;
    /**
     * Record type currently chosen in the spinner; it reaches AppSettings only when Save is
     * pressed.
     */
    private int selectedType;

    /**
     * Creates the dialog and initializes the record type spinner.
     */
    public DnsPropagationSettingsDialog(Context context) {
        super(context, 0);
        this.context = context;
        View dnsSettingsLayout = View.inflate(context, R.layout.dialog_dns_propagation_settings, null);
        setView(dnsSettingsLayout);

        spinner = dnsSettingsLayout.findViewById(R.id.spinnerRecordType);
        setupSpinner();

        // The empty listener only makes the dialog create a Save button. bindButtons puts its own
        // click handler on the button after show, so a click no longer closes the dialog by itself
        // and onSaveClicked decides.
        setPositiveButton(context.getString(R.string.save), (dialog, which) -> {
        });
        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // Like Save, the Reset button gets its real handler in bindButtons, so pressing it leaves
        // the dialog open.
        setNeutralButton(context.getString(R.string.reset), (dialog, which) -> {
        });
    }

    /**
     * Maps a spinner position to its record type by index. A position outside the list, such as 5
     * in a five-item list or -1, falls back to type 1.
     */
    private int getValueAt(int position) {
        for (int index = 0; index < recordTypeValues.size(); index++) {
            if (position == index) {
                return recordTypeValues.get(index);
            }
        }
        // default record type
        return 1;
    }

    /**
     * Finds the spinner position holding selectedType; if the saved type is not in the list,
     * position 0 is used, so the spinner never points past its items.
     */
    private int indexOfSelected() {
        for (int index = 0; index < recordTypeValues.size(); index++) {
            int value = recordTypeValues.get(index);
            if (value == selectedType) {
                return index;
            }
        }
        return 0;
    }

    private void setupSpinner() {
        // The saved type is read before the lists are built because indexOfSelected needs both to
        // set the first selection.
        selectedType = AppSettings.getInstance(context).getDnsPropagationRecordType();
        recordTypeValues = new ArrayList<>();
        ArrayList<String> recordTypeLabels = new ArrayList<>();
        DnsPropagationChecker.DnsRecordTypes.fillRecordTypes(context, recordTypeValues, recordTypeLabels);

        HtmlSpinnerAdapter spinnerAdapter = new HtmlSpinnerAdapter(context,
                R.layout.layout_spinner_item, android.R.id.text1, recordTypeLabels);
        spinner.setAdapter(spinnerAdapter);
        // Positions the spinner on the saved type, or on the first item when that type is not
        // among the values.
        spinner.setSelection(indexOfSelected());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedType = getValueAt(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onResetClicked(View view) {
        resetSelection();
    }

    private void onSaveClicked(AlertDialog dialog, View view) {
        if (saveSelection()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets type 1 and moves the spinner to match. Nothing is stored until Save, so Cancel after
     * Reset keeps the old setting.
     */
    private void resetSelection() {
        selectedType = 1;
        spinner.setSelection(indexOfSelected());
    }

    /**
     * Writes the chosen type to AppSettings. It always returns true, so onSaveClicked always
     * closes the dialog.
     */
    private boolean saveSelection() {
        AppSettings.getInstance(context).setDnsPropagationRecordType(selectedType);
        return true;
    }

    /**
     * Shows the dialog and assigns click listeners to the neutral and positive buttons.
     */
    public void bindButtons() {
        // show() builds and displays the dialog, and the buttons can be fetched from it only after
        // that, so this order is required.
        AlertDialog dialog = show();

        Button resetButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        resetButton.setOnClickListener(this::onResetClicked);

        Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onSaveClicked(dialog, view));
    }

    /**
     * Array adapter that renders each label through Html.fromHtml, both in the closed spinner and
     * in its drop-down list, using the same item layout for both.
     */
    private class HtmlSpinnerAdapter extends ArrayAdapter<String> {
        private final int layoutRes;
        private final int textViewId;
        private final List<String> items;

        HtmlSpinnerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
            textViewId = textViewResourceId;
            layoutRes = resource;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled view carries its ViewHolder as a tag, so the text view lookup runs only
            // when a new view is inflated.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent, so layout parameters on the layout's root view are not
                // applied.
                convertView = inflater.inflate(layoutRes, null);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(textViewId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(Html.fromHtml(items.get(position)));
            return convertView;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Works the same way as getDropDownView, for the view shown while the spinner is
            // closed.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutRes, null);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(textViewId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(Html.fromHtml(items.get(position)));
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    }
}
