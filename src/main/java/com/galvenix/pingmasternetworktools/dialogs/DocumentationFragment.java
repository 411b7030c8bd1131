/*
 * Shows one tool's documentation in a dialog fragment, from a DocInfo passed in its arguments
 * under the key "tool_detail". q0 reads the DocInfo and passes the dialog theme from
 * ThemeAttributes to V1. u0 inflates the layout and fills in the detail text, and setupToolbar
 * adds the close icon, title and subtitle. N0 sets the window layout to MATCH_PARENT in both
 * dimensions. A missing bundle or DocInfo leaves the detail text and subtitle unset rather than
 * failing.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.Objects;

public class DocumentationFragment extends DialogFragment {

    /**
     * Null until an arguments bundle carrying it is read in q0; every use checks for null first.
     */
    private DocInfo docInfo;


    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_24_dp);
        toolbar.setNavigationContentDescription(R.string.close);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        toolbar.setTitle(U(R.string.tools_doc));
        if (docInfo != null) {
            toolbar.setSubtitle(docInfo.getTitle());
        }

    }


    /**
     * The close icon's only action is calling O1.
     */
    private void onNavigationClick(View view) {
        O1();
    }

    @Override
    public void N0() {
        super.N0();
        Dialog dialog = Q1();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(window).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }


    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        // The theme lookup is skipped when u() returns null, because getFullScreenDialogTheme receives that
        // result.
        if (u() != null) {
            V1(0, ThemeAttributes.getInstance().getFullScreenDialogTheme(u()));
        }
        Bundle bundle = z();
        if (bundle != null) {
            docInfo = bundle.getParcelable("tool_detail");
        }
    }

    @Override
    public View u0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.u0(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_fragment_documentation, container, false);
        TextView tvDetail = view.findViewById(R.id.tvDetail);
        if (docInfo != null)
            tvDetail.setText(docInfo.getDetail());
        setupToolbar(view);
        return view;
    }
}
