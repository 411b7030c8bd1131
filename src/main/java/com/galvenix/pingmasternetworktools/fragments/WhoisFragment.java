/*
 * Runs a WHOIS query for the confirmed host or address and shows the returned text under a title.
 * NetworkToolsManager.runWhois gets two callbacks. One passes a list of texts to showResult, which
 * stores them in details and displays only the first entry. The other passes items to showItems,
 * which replaces the entries listed in the dialog opened by tapping the text. Confirming while a
 * query runs stops it, and onDestroy also stops it. Sharing is refused while a query is still running.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.WhoisSettingsDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * WHOIS fragment
 */
public class WhoisFragment extends BaseToolFragment {

    private LinearLayout emptyLayout;

    private TextView dataView;
    private TextView emptyText;
    private TextView titleView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Text results of the current query; its size decides whether the empty layout or the text
     * view is shown.
     */
    private final ArrayList<String> details = new ArrayList<>();
    /**
     * Entries for the dialog opened by tapping the text, replaced each time showItems runs.
     */
    private final ArrayList<CommonItem> items = new ArrayList<>();

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setToolbarTitle(R.string.whois);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_whois, container,
                false);

        emptyLayout = rootView.findViewById(R.id.llEmpty);
        emptyText = rootView.findViewById(R.id.tvEmpty);
        String msg = getString(R.string.enter_ip_address);
        // The placeholder is filled with the upper-cased WHOIS label, so the hint names the button
        // to press.
        msg = String.format(msg, getString(R.string.whois).toUpperCase());
        emptyText.setText(msg);

        dataView = rootView.findViewById(R.id.tvData);
        titleView = rootView.findViewById(R.id.tvTitle);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

        // Tapping the result text opens a list dialog over whatever items the last showItems call
        // stored.
        dataView.setOnClickListener(view -> showItemDialog(view));

        // details is empty on a new view, so this always starts on the empty layout.
        updateEmptyState();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showProgress(0);
    }

    private void shareWhois() {

        // Sharing is blocked while a query runs, since the text may still be incomplete.
        if (NetworkToolsManager.getInstance().isWhoisRunning()) {
            activity.showSnackbar(coordinatorLayout, getString(R.string.whois_is_running));
            return;
        }

        String byAppName = getString(R.string.by_app_name);

        // Sharing depends on the displayed text, not on details, so it works only after showResult
        // has put text on screen.
        if (!TextUtils.isEmpty(dataView.getText().toString())) {

            StringBuilder shareList = new StringBuilder();
            shareList.append("---------------------------------------\n")
                    .append(titleView.getText().toString()).append("\n")
                    .append("---------------------------------------\n\n")
                    .append(dataView.getText().toString())
                    .append("---------------------------------------\n").append("\n")
                    .append(String.format(byAppName, getString(R.string.whois_lookup))).append("\n")
                    .append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");

            AndroidUtils.shareText(activity, shareList, "Whois_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            // Only this screen keeps the settings item, and it opens the WHOIS settings dialog.
            new WhoisSettingsDialog(activity).bindButtons();
        } else if (itemId == R.id.action_share) {
            shareWhois();
        } else if (itemId == R.id.action_help) {
            DocInfo docInfo = new DocInfo(R.string.whois, R.string.whois_help, R.drawable.ic_menu_whois);
            showToolDetail(docInfo);
        }
        // Item ids other than settings, share and help do nothing but are still reported as
        // handled.
        return true;
    }

    private void showItemDialog(View view) {

        CommonListDialog commonListDialog = new CommonListDialog(activity, items);
        commonListDialog.show();
    }

    @SuppressWarnings("unchecked")
    private void showResult(String hostOrIp, ArrayList text) {
        if (isAdded() && isVisible()) {
            String title = getString(R.string.whois_title);
            titleView.setText(Html.fromHtml(String.format(title, HostUtils.stripHttpScheme(hostOrIp))));

            // The texts are appended, not swapped in, so it relies on clearResults having emptied
            // details before the query. With earlier entries left in place, index 0 would keep
            // showing the old text.
            if (text != null) details.addAll(text);

            if (details.size() > 0)
                dataView.setText(details.get(0));

            updateEmptyState();
            showProgress(0);

            // Share becomes available only when the first entry put text on screen.
            setShareEnabled(!TextUtils.isEmpty(dataView.getText().toString()));
        }

    }

    @SuppressWarnings("unchecked")
    private void showItems(ArrayList items) {
        if (isAdded() && isVisible()) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    private void clearResults() {
        titleView.setText("");
        details.clear();
        dataView.setText("");

        // The empty layout now shows the querying message until showResult fills details and
        // updateEmptyState hides it.
        emptyText.setText(R.string.querying);
        emptyLayout.setVisibility(View.VISIBLE);
        activity.setProgressBarVisible(false);
    }

    private void showProgress(int status) {
        activity.applyModeState(status, R.string.whois, true);
    }

    private void updateEmptyState() {
        if (details.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInputConfirmed(String hostOrIp, EditText etHostIp) {

        // While a query is active, confirming stops it and sets the toolbar to status 2 instead of
        // starting a new one.
        if (NetworkToolsManager.getInstance().isWhoisRunning()) {
            NetworkToolsManager.getInstance().stopWhois();
            showProgress(2);
        } else {
            if (TextUtils.isEmpty(hostOrIp)) return;

            if (hostOrIp.contains(" ")) {
                etHostIp.setError(getString(R.string.enter_valid_host_ip));
                etHostIp.requestFocus();
                return;
            }
            // Clearing comes before the toolbar turns to running, so the old title and text never
            // sit next to a new query.
            clearResults();

            showProgress(1);

            // The host is captured in the lambda so that showResult can build the title from the
            // exact input that was sent.
            NetworkToolsManager.getInstance().runWhois(
                    activity,
                    hostOrIp,
                    texts -> showResult(hostOrIp, texts),
                    this::showItems
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Stops any running query when onDestroy runs.
        NetworkToolsManager.getInstance().stopWhois();
    }
}
