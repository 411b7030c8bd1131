/*
 * Asks for a favorite host. The entered text has its http scheme stripped by HostUtils and
 * is handed to the subclass through onHostEntered. Callers must open it with showDialog, which
 * replaces the Add button's empty listener.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

public abstract class HostInputDialog extends BaseDialog {

    private final EditText hostInput;
    AlertDialog dialog;

    protected HostInputDialog(final Context activity) {
        super(activity, 0);
        View v = View.inflate(activity, R.layout.dialog_edit_suggestion_host, null);
        this.setView(v);
        hostInput = v.findViewById(R.id.etHostName);
        TextView tvTitle = v.findViewById(R.id.tvSuggestionHostTitle);
        tvTitle.setText(R.string.add_favorite_host);
        hostInput.setHint(R.string.host_or_ip_address);
        // Add the buttons
        setPositiveButton(activity.getString(R.string.add), (dialog1, id) -> { });
        setNegativeButton(activity.getString(R.string.cancel), (dialog1, id) -> onCancelClicked(activity, dialog1, id));
    }

    /**
     * The dialog stays open after the host is passed on; dismissDialog closes it.
     */
    private void onSaveClicked(View v) {
        onHostEntered(HostUtils.stripHttpScheme(hostInput.getText().toString()));
    }

    private void onCancelClicked(Context activity, DialogInterface dialog1, int id) {
        AndroidUtils.hideKeyboard(activity, hostInput);
        dialog1.dismiss();
    }

    /**
     * Using show() directly would leave Add with its empty listener, so onHostEntered would never be
     * called.
     */
    public void showDialog() {
        dialog = show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onSaveClicked);
    }

    /**
     * dialog is null until showDialog runs, so an earlier call does nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public abstract void onHostEntered(String host);
}
