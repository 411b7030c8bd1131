/*
 * Runs a DNS reputation check for a host or IP entered in the tool's input field. Results stream
 * in through a listener and are appended to a list that the adapter shares. onInputConfirmed works
 * as a toggle: it stops a running check, or clears the old results and starts a new one through
 * NetworkToolsManager. Items of type 1 form the header for the entered host, type 0 items carry
 * one server's result, and a type 3 item expands the app bar. Tapping an item opens a detail
 * dialog, the share action builds a plain-text report of the items, and onDestroy stops all DNS
 * tasks.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.DnsReputationAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.DnsPropagationSettingsDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DnsReputationInfo;
import com.galvenix.pingmasternetworktools.models.DnsReputationServer;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class DnsReputationFragment extends BaseToolFragment {
    /**
     * This is the adapter's own backing list, so every change here must be followed by the
     * matching notify call. It is final so the adapter's reference never goes stale.
     */
    private final ArrayList<DnsReputationInfo> items = new ArrayList<>();
    private DnsReputationAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private LinearLayout mainLayout;

    /**
     * Builds the report only when no DNS task is running and there is more than one item. Type 1
     * items become a framed header with the entered host. Type 0 items with a server become a line
     * with the server name and one of two marks chosen by isResolved. All other types are skipped.
     */
    private void shareReport() {
        if (NetworkToolsManager.getInstance().isDnsReputationRunning()) {
            activity.showSnackbar(mainLayout, getString(R.string.dns_reputation_active));
            return;
        }
        if (adapter != null && adapter.getItemCount() > 1) {
            String byPmString = getString(R.string.by_app_name);
            StringBuilder badge = new StringBuilder();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                DnsReputationInfo info = adapter.getItem(i);
                if (info.getType() == 1) {
                    badge.append("---------------------------------------\n");
                    badge.append(getString(R.string.check_reputation)).append(" ");
                    // The host comes from a static getter, so it is shared by all items rather
                    // than read from this item.
                    badge.append(DnsReputationInfo.getEnteredIpOrHost());
                    badge.append("\n");
                    badge.append("---------------------------------------\n");
                    badge.append("\n");
                } else if (info.getType() == 0) {
                    DnsReputationServer server = info.getDnsReputationServer();
                    if (server != null) {
                        badge.append(server.getServerName());
                        badge.append(">>>>>>>>>>>");
                        badge.append(info.isResolved() ? " (" + (char) 0x2713 + ")" : " (" + (char) 0x00D7 + ")");
                        badge.append("\n");
                        badge.append("---------------------------------------\n");
                    }
                }
            }
            // by_app_name is a format string that takes the tool name, followed by the store link.
            // The shared file name ends with a timestamp.
            badge.append("\n").append(String.format(byPmString, getString(R.string.dns_reputation)));
            badge.append("\n").append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
            AndroidUtils.shareText(activity, badge, "DNSReputation_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));

        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Appends the item, then notifies and scrolls at the new last index; with 3 items already
     * present, the new one lands at index 3.
     */
    private void addItem(DnsReputationInfo info) {
        items.add(info);
        adapter.notifyItemInserted(items.size() - 1);
        recyclerView.scrollToPosition(items.size() - 1);
    }

    /**
     * The count is read before clear() because notifyItemRangeRemoved needs the number of rows
     * removed; with 5 items it reports range (0, 5). Passing true to setEmptyState shows the list,
     * which is then empty, and hides the empty panel.
     */
    private void clearItems() {
        int countBefore = items.size();
        this.items.clear();
        adapter.notifyItemRangeRemoved(0, countBefore);
        setEmptyState(true);
        activity.collapseAppBar();
    }

    /**
     * Passes a state code to the activity with the "check" label. This class uses 0 after setup
     * and when a run completes, 1 when a run starts and 2 when the user stops it.
     */
    private void setModeState(int currState) {
        activity.applyModeState(currState, R.string.check, true);
    }

    /**
     * true shows the list and hides the empty panel, false does the reverse; the item count is
     * never checked.
     */
    private void setEmptyState(boolean data) {

        if (data) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }
    }

    /**
     * Returns true for every id, so unmatched menu items are still consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_settings) {
            new DnsPropagationSettingsDialog(activity).bindButtons();
        } else if (i == R.id.action_share) {
            shareReport();
        } else if (i == R.id.action_help) {
            showToolDetail(new DocInfo(R.string.dns_reputation, R.string.dns_reputation_help, R.drawable.ic_menu_dns_lookup));
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onInputConfirmed(String query, EditText etHost) {


        // If a check is already running, confirming the input stops it instead of starting a new
        // one.
        if (NetworkToolsManager.getInstance().isDnsReputationRunning()) {
            NetworkToolsManager.getInstance().stopDnsReputation();
            setModeState(2);

        } else {
            // An empty query is ignored silently, while a query containing a space shows an error
            // on the input field.
            if (TextUtils.isEmpty(query)) {
                return;
            }

            if (query.contains(" ")) {
                etHost.setError(getString(R.string.enter_valid_host_ip));
                etHost.requestFocus();
                return;
            }
            // Old results are cleared before the new run so the two checks never mix in the list.
            clearItems();
            setModeState(1);


            NetworkToolsManager.getInstance().runDnsReputation(activity, query, new CallbackContract.ResultListener<DnsReputationInfo>() {

                @Override
                public void onStatus(int status) {
                }

                @Override
                public void onWarning(int code) {}

                @Override
                public void onResult(DnsReputationInfo info) {
                    // Results that arrive while the fragment is detached or has no view are
                    // dropped and never added to the list.
                    if (!isAdded() || getView() == null) return;
                    addItem(info);
                    // Only a type 3 item expands the app bar; clearItems collapses it at the start
                    // of each run.
                    if (info != null && info.getType() == 3) {
                        activity.expandAppBar();
                    }

                }

                @Override
                public void onEmpty() {
                    if (!isAdded() || getView() == null) return;
                    setModeState(0);
                    // Uses the same threshold as shareReport, so sharing is enabled only when more
                    // than one item exists.
                    setShareEnabled((adapter != null && adapter.getItemCount() > 1));
                }

                @Override
                public void onError(int status, String msg) {
                    if (!isAdded() || !isResumed()) return;
                    // Error handling is passed to the base class's handleStatus.
                    handleStatus(status);
                }

                @Override
                public void onRetry(int delay) {
                }

            }, activity.isNeedNetworkCheck());
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new DnsReputationAdapter(activity, this.items) {
            @Override
            public void onItemClick(int position, View v) {
                DnsReputationInfo dnsReputationInfo = adapter.getItem(position);
                ArrayList<CommonItem> details = new ArrayList<>();
                // Type 0 shows the service name, the server URL as an action row with a browser
                // icon, and a status row with a check or blocked icon. Type 1 shows host details,
                // and other types add nothing, so no dialog opens.
                switch (dnsReputationInfo.getType()) {

                    case 0:
                        details.add(new CommonItem(getString(R.string.dns_service), dnsReputationInfo.getDnsReputationServer().getServerName()));
                        CommonItem urlItem = new CommonItem(getString(R.string.dns_server_url), dnsReputationInfo.getDnsReputationServer().getDnsServerWebsiteUrl(), CommonItem.OPTION_TYPE_ACTION);
                        urlItem.setActionStatusIcon(R.drawable.ic_open_in_browser);
                        details.add(urlItem);
                        CommonItem statusItem = new CommonItem(getString(R.string.status), dnsReputationInfo.isResolved() ? getString(R.string.success) : getString(R.string.blocked), CommonItem.OPTION_TYPE_STATUS_ICON);
                        statusItem.setActionStatusIcon(dnsReputationInfo.isResolved() ? R.drawable.ic_check_green : R.drawable.ic_blocked_dns_repu);
                        details.add(statusItem);
                        break;
                    case 1:
                        // The host and IP are static values on DnsReputationInfo. The host row
                        // appears only when the host is non-empty and differs from the IP,
                        // ignoring case; brackets are stripped from the IP before display.
                        if (!TextUtils.isEmpty(DnsReputationInfo.getHost()) && !String.valueOf(DnsReputationInfo.getHost()).equalsIgnoreCase(DnsReputationInfo.getIpAddress())) {
                            details.add(new CommonItem(getString(R.string.host), DnsReputationInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                            details.add(new CommonItem(getString(R.string.ip_address_text), String.valueOf(DnsReputationInfo.getIpAddress()).replace("(", "").replace(")", ""), CommonItem.OPTION_TYPE_MORE));
                        } else {
                            details.add(new CommonItem(getString(R.string.ip_address_text), String.valueOf(DnsReputationInfo.getIpAddress()).replace("(", "").replace(")", ""), CommonItem.OPTION_TYPE_MORE));
                        }
                        break;
                }
                if (details.size() > 0) {

                    new CommonListDialog(activity, details) {
                        @Override
                        public void onMoreClicked(CommonItem item, View view) {
                            // Action rows open their description as a link in a viewer app. Other
                            // rows pass their specific data to the activity, or the description
                            // when the specific data is empty.
                            if (item.isAction()) {
                                DnsReputationFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDescription())));
                            } else {
                                activity.onDialogPrepared(TextUtils.isEmpty(item.getSpecificData()) ? item.getDescription() : item.getSpecificData(), view, getDialog());
                            }
                        }
                    }.createDialog();
                }
            }


        };
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(100);
        recyclerView.setItemAnimator(itemAnimator);

        // Sets the initial idle state once the list is wired up.
        setModeState(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.dns_reputation);
        setHasOptionsMenu(true);
        activity.logScreen(this.getClass().getName());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem action_dns_settings = menu.findItem(R.id.action_settings);
        // The settings action is hidden on this tool's menu.
        action_dns_settings.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dns_reputation, container, false);
        emptyLayout = view.findViewById(R.id.llEmpty);
        TextView tvEmpty = view.findViewById(R.id.tvEmpty);
        // Fills the enter_ip_address format string with the "lookup" label in upper case.
        String message = String.format(getString(R.string.enter_ip_address), getString(R.string.lookup).toUpperCase());
        tvEmpty.setText(message);
        recyclerView = view.findViewById(R.id.recyclerView);
        mainLayout = view.findViewById(R.id.llMain);
        // false shows the empty panel with the prompt until the first check starts.
        setEmptyState(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every DNS task so that a running check does not keep delivering results after the
        // fragment is gone.
        NetworkToolsManager.getInstance().stopDnsTasks();
    }
}
