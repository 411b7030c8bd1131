/*
 * Edits three traceroute settings held in AppSettings: maximum hops, per-hop ping timeout and ping
 * count. The constructor inflates the layout, captures the fields and loads each stored value as
 * hint data through setupHints. The Save and Reset labels get empty lambdas, and bindButtons later
 * attaches onSaveClick and onResetClick to the Button objects obtained for BUTTON_POSITIVE and
 * BUTTON_NEUTRAL. On Save, saveSettings checks and writes each field in turn, and the dialog is
 * dismissed only if every check passes. Reset clears the fields and writes nothing.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.Objects;

public class TracerouteSettingsDialog extends BaseDialog {

    private final Context context;
    private final HintEditText maxHopsEdit;
    private final HintEditText timeoutEdit;
    private final HintEditText pingCountEdit;
    /**
     * Hint colour of the timeout field, read right after inflation. saveSettings compares all
     * three fields' text colour with this one value, so the three fields are taken to share it.
     */
    private final int defaultHintColor;

    public TracerouteSettingsDialog(Context context) {
        super(context, 0);
        this.context = context;

        View view = View.inflate(context, R.layout.dialog_traceroute_settings, null);
        setView(view);
        pingCountEdit = view.findViewById(R.id.etPingCount);
        timeoutEdit = view.findViewById(R.id.etPingTimeout);
        maxHopsEdit = view.findViewById(R.id.etMaxHops);
        defaultHintColor = timeoutEdit.getCurrentHintTextColor();

        setupHints();

        setPositiveButton(context.getString(R.string.save), (dialog, which) -> {
        });

        setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> onCancelClick(context, dialog, which));

        setNeutralButton(context.getString(R.string.reset), (dialog, which) -> {
        });

    }

    /**
     * Hides the keyboard before dismissing. Nothing typed is stored on Cancel.
     */
    private void onCancelClick(Context context, DialogInterface dialogInterface, int i) {
        AndroidUtils.hideKeyboard(context, maxHopsEdit);
        dialogInterface.dismiss();
    }

    private void onResetClick(View view) {
        resetFields();
    }

    /**
     * The keyboard is hidden whether or not saving succeeded. When a check fails, the dialog stays
     * open and the failing field shows its error.
     */
    private void onSaveClick(AlertDialog dialog, View view) {
        if (saveSettings()) {
            dialog.dismiss();
        }
        AndroidUtils.hideKeyboard(context, maxHopsEdit);
    }

    /**
     * Clears the three fields only. Stored settings change only if Save follows.
     */
    private void resetFields() {
        maxHopsEdit.reset();
        timeoutEdit.reset();
        pingCountEdit.reset();
        AndroidUtils.hideKeyboard(context, maxHopsEdit);
    }


    /**
     * Returns false at the first field that fails, after the earlier fields have already been
     * written. A bad ping count therefore still leaves a new max hops stored. Text is cut down to
     * its digits before the check: "1,500 ms" becomes "1500" and passes the timeout minimum, while
     * "900" fails. Text with no digits becomes empty and passes the check, so it is stored as
     * empty, the same as an untouched field.
     */
    private boolean saveSettings() {
        String value;

        // A field still drawn in the hint colour keeps its default, stored as an empty value
        if (maxHopsEdit.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setMaxHops(value = "");
        } else {
            value = Objects.requireNonNull(maxHopsEdit.getText()).toString().replaceAll("[^0-9]", "");
            if (!TextUtils.isEmpty(value) && isBelowMinimum(value, 1)) {
                maxHopsEdit.showError();
                return false;
            }
            AppSettings.getInstance(context).setMaxHops(value);
        }

        if (pingCountEdit.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingCountTraceRoute(value = "");
        } else {
            value = Objects.requireNonNull(pingCountEdit.getText()).toString().replaceAll("[^0-9]", "");
            if (!TextUtils.isEmpty(value) && isBelowMinimum(value, 1)) {
                pingCountEdit.showError();
                return false;
            }
            AppSettings.getInstance(context).setPingCountTraceRoute(value);
        }
        if (timeoutEdit.getCurrentTextColor() == defaultHintColor) {
            AppSettings.getInstance(context).setPingTimeoutTraceRoute(value = "");
        } else {
            value = Objects.requireNonNull(timeoutEdit.getText()).toString().replaceAll("[^0-9]", "");
            // The timeout needs at least 1000, while hops and count need at least 1. These
            // minimums equal the middle number passed to setup in setupHints.
            if (!TextUtils.isEmpty(value) && isBelowMinimum(value, 1000)) {
                timeoutEdit.showError();
                return false;
            }
            AppSettings.getInstance(context).setPingTimeoutTraceRoute(value);
        }

        AndroidUtils.hideKeyboard(context, pingCountEdit);
        return true;
    }

    /**
     * True when the digits are below the minimum or do not fit in an int.
     */
    private static boolean isBelowMinimum(String digits, int minimum) {
        try {
            return Integer.parseInt(digits) < minimum;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Gives each field its title and three numbers, the middle one being the minimum that
     * saveSettings enforces (1, 1000 and 1). It then passes the value stored in AppSettings as
     * hint data, which is empty when the default was kept.
     */
    private void setupHints() {
        String pingTimeoutTitle = context.getString(R.string.ping_timeout);
        String pingCountTitle = context.getString(R.string.ping_count);
        String maxHopsTitle = context.getString(R.string.max_hops);

        maxHopsEdit.setup(maxHopsTitle, 30, 1, 255);
        maxHopsEdit.setHintTextData(AppSettings.getInstance(context).getMaxHops());

        timeoutEdit.setup(pingTimeoutTitle, 2000, 1000, Integer.MAX_VALUE);
        timeoutEdit.setHintTextData(AppSettings.getInstance(context).getPingTimeoutTraceRoute());

        pingCountEdit.setup(pingCountTitle, 1, 1, 5);
        pingCountEdit.setHintTextData(AppSettings.getInstance(context).getPingCountTraceRoute());
    }

    /**
     * The listeners set here replace any earlier click listener on these Button objects. Save
     * therefore closes the dialog only through onSaveClick after validation, and Reset leaves the
     * dialog open.
     */
    public void bindButtons() {
        AlertDialog dialog = show();
        Button clearButton = dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL);
        clearButton.setOnClickListener(this::onResetClick);
        Button saveButton = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> onSaveClick(dialog, view));
    }
}
