/*
 * Shows a progress bar with a count label and a percent label, measured against max, which is
 * fixed at 100. The constructor inflates the layout, sets the titles, optionally adds a cancel
 * button and resets the labels to zero. updateProgress then refreshes all three views together.
 * The override of show keeps the returned dialog so that dismissDialog can close it later. The cancel
 * button runs the empty onCancelled hook before dismissing.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.pro.R;

import java.util.Locale;

public class ProgressDialog extends BaseDialog {

    private AlertDialog dialog;
    /**
     * Always 100 here, so both labels show the same number: progress 37 gives 37/100 and 37%.
     */
    private int max;
    private final ProgressBar progressBar;
    private final TextView totalText;
    private final TextView percentText;

    @SuppressLint("InflateParams")
    public ProgressDialog(Context context, @StringRes int title, String subtitle, boolean showCancel) {
        super(context, 0);
        View contentView = View.inflate(context,
                R.layout.dialog_progressbar, null);
        setView(contentView);

        progressBar = contentView.findViewById(R.id.progressBar);
        totalText = contentView.findViewById(R.id.tvTotalRemain);
        percentText = contentView.findViewById(R.id.tvPercent);

        TextView tvTitle = contentView.findViewById(R.id.tvTitle);
        TextView tvSubTitle = contentView.findViewById(R.id.tvSubTitle);

        tvTitle.setText(title);
        tvSubTitle.setText(subtitle);

        this.max = 100;

        setCancelable(false);
        if(showCancel) {
            // Without showCancel no button is added, and onCancelClicked is never wired up.
            setNegativeButton(R.string.cancel, this::onCancelClicked);
        }

        resetLabels();
    }

    private void resetLabels() {
        progressBar.setMax(max);
        totalText.setText(String.format(Locale.getDefault(), "0/%d", max));
        percentText.setText(String.format(Locale.getDefault(), "%d%%", 0));
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        // The hook runs first, and the dialog is dismissed after it returns.
        onCancelled();
        dialogInterface.dismiss();
    }

    public void showIndeterminate() {
        progressBar.setIndeterminate(true);
    }

    public void updateProgress(int progress) {
        // Progress is not clamped, so 150 shows as 150/100 and 150%.
        progressBar.setProgress(progress);
        totalText.setText(String.format(Locale.getDefault(), "%d/%d", progress, max));
        percentText.setText(String.format(Locale.getDefault(), "%d%%", progress));
    }

    protected ProgressDialog(Context context, @StringRes int title, String subtitle) {
        this(context, title, subtitle, true);
    }

    public void onCancelled() {

    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        return dialog;
    }

    public void dismissDialog() {
        // Does nothing if show was never called or the dialog is no longer showing.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
