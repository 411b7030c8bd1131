/*
 * Edits the DNS server and query record type used for DNS lookups and stores both in AppSettings.
 * The constructor fills the server field and the spinner from the saved settings, with labels and
 * values built by DnsLookupTask.DnsRecordTypes. bindButtons must be used to show the dialog: it
 * gives Save and Reset their own click handlers, so neither closes the dialog by default. The
 * spinner listener keeps selectedQueryType matched to the chosen position. Save writes both values
 * and closes. Reset clears the choices without storing them, and both actions hide the keyboard.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.galvenix.pingmasternetworktools.pmapputils.DnsLookupTask;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for configuring DNS server and query record type used for DNS lookups.
 */
public class DnsSettingsDialog extends BaseDialog {
    private final Context context;
    private final AppCompatSpinner spinner;
    /**
     * Holds the DNS server text, which is saved trimmed and cleared by Reset.
     */
    private final EditText serverField;
    /**
     * Query type values in spinner order, so a spinner position indexes this list directly.
     */
    private ArrayList<Integer> queryTypeValues;
    /**
     * Query type currently chosen; it is stored only on Save.
     */
    private int selectedQueryType;

    /**
     * Creates the dialog and loads existing DNS lookup settings.
     */
    public DnsSettingsDialog(Context context) {
        super(context, 0);
        this.context = context;
        View dnsSettingsLayout = View.inflate(context, R.layout.dialog_dns_settings, null);
        setView(dnsSettingsLayout);

        spinner = dnsSettingsLayout.findViewById(R.id.spinnerQueryType);
        serverField = dnsSettingsLayout.findViewById(R.id.etDnsServer);
        setupViews();

        // The empty listener only creates the Save button. bindButtons replaces its click handling
        // after show, so the dialog closes only when onSaveClicked dismisses it.
        setPositiveButton(context.getString(R.string.save), (dialog, which) -> {
        });
        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // Reset also gets its real handler in bindButtons, so pressing it keeps the dialog open.
        setNeutralButton(context.getString(R.string.reset), (dialog, which) -> {
        });
    }

    /**
     * Maps a spinner position to its query type by index. Out-of-range positions such as -1, or 4
     * in a four-item list, return 0.
     */
    private int getValueAt(int position) {
        for (int index = 0; index < queryTypeValues.size(); index++) {
            if (position == index) {
                return queryTypeValues.get(index);
            }
        }
        // default query type
        return 0;
    }

    /**
     * Returns the position holding selectedQueryType, or 0 when no value matches, so the selection
     * always stays within the items.
     */
    private int indexOfSelected() {
        for (int index = 0; index < queryTypeValues.size(); index++) {
            int value = queryTypeValues.get(index);
            if (value == selectedQueryType) {
                return index;
            }
        }
        return 0;
    }

    private void setupViews() {
        // Saved values are loaded before the spinner is built because indexOfSelected needs
        // selectedQueryType when the first selection is set.
        serverField.setText(AppSettings.getInstance(context).getDnsLookupServer());
        selectedQueryType = AppSettings.getInstance(context).getDnsLookupQueryRecordType();

        queryTypeValues = new ArrayList<>();
        ArrayList<String> queryTypeLabels = new ArrayList<>();
        DnsLookupTask.DnsRecordTypes.fillTypeChoices(context, queryTypeValues, queryTypeLabels);

        HtmlSpinnerAdapter spinnerAdapter = new HtmlSpinnerAdapter(context, R.layout.layout_spinner_item, android.R.id.text1, queryTypeLabels);
        spinner.setAdapter(spinnerAdapter);
        // Shows the saved query type, or the first item if that type is not in the list.
        spinner.setSelection(indexOfSelected());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedQueryType = getValueAt(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Clears the fields but saves nothing. The keyboard is hidden because the server field may
     * still have focus.
     */
    private void onResetClicked(View view) {
        resetFields();
        AndroidUtils.hideKeyboard(context, serverField);
    }

    private void onSaveClicked(AlertDialog dialog, View view) {
        if (saveSettings()) {
            dialog.dismiss();
        }
        // Runs after the dismiss as well, so the keyboard opened for the server field is closed on
        // every Save.
        AndroidUtils.hideKeyboard(context, serverField);
    }

    /**
     * Empties the server and sets type 0. If 0 is not among the values, the spinner shows position
     * 0 while selectedQueryType stays 0 until the user picks another item.
     */
    private void resetFields() {
        serverField.setText("");
        selectedQueryType = 0;
        spinner.setSelection(indexOfSelected());
    }

    /**
     * Stores the server text with leading and trailing spaces removed, plus the chosen type. It
     * always returns true, so Save always closes the dialog.
     */
    private boolean saveSettings() {
        AppSettings.getInstance(context).setDnsLookupServer(serverField.getText().toString().trim());
        AppSettings.getInstance(context).setDnsLookupQueryRecordType(selectedQueryType);
        return true;
    }

    /**
     * Shows the dialog and assigns click listeners to the neutral and positive buttons.
     */
    public void bindButtons() {
        // Buttons exist only after show(), so the handlers are attached here and not in the
        // constructor.
        AlertDialog dialog = show();

        Button resetButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        resetButton.setOnClickListener(this::onResetClicked);

        Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onSaveClicked(dialog, view));
    }

    /**
     * Renders each label as HTML through Html.fromHtml in both the closed spinner and its
     * drop-down, reusing views through a ViewHolder tag.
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
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent, so the root view's layout parameters from the item
                // layout are not applied.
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
