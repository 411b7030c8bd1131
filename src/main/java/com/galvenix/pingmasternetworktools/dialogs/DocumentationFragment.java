/*
 * Shows one tool's documentation in a dialog fragment, from a DocInfo passed in its arguments
 * under the key "tool_detail". onCreate reads the DocInfo and passes the dialog theme from
 * ThemeAttributes to setStyle. onCreateView inflates the layout and fills in the detail text, and setupToolbar
 * adds the close icon, title and subtitle. onStart sets the window layout to MATCH_PARENT in both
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
     * Null until an arguments bundle carrying it is read in onCreate; every use checks for null first.
     */
    private DocInfo docInfo;


    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_24_dp);
        toolbar.setNavigationContentDescription(R.string.close);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        toolbar.setTitle(getString(R.string.tools_doc));
        if (docInfo != null) {
            toolbar.setSubtitle(docInfo.getTitle());
        }

    }


    /**
     * The close icon's only action is calling dismiss.
     */
    private void onNavigationClick(View view) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(window).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme lookup is skipped when getActivity() returns null, because getFullScreenDialogTheme receives that
        // result.
        if (getActivity() != null) {
            setStyle(0, ThemeAttributes.getInstance().getFullScreenDialogTheme(getActivity()));
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            docInfo = bundle.getParcelable("tool_detail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_fragment_documentation, container, false);
        TextView tvDetail = view.findViewById(R.id.tvDetail);
        if (docInfo != null)
            tvDetail.setText(docInfo.getDetail());
        setupToolbar(view);
        return view;
    }
}
