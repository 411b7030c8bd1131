/*
 * Looks up information for the address a host or IP resolves to, showing the result as
 * title/description rows. onInputConfirmed checks the input and the network, sets lookupRunning
 * and starts a thread. On that thread resolveAndLookup resolves the name and reads a cached lookup
 * for the resolved address from DatabaseManager. lookupResolvedHost then runs on the UI thread: it
 * shows the cached result, or starts an IpLookup request whose Call is kept for cancelling and
 * saves a successful result. lookupRunning is the shared flag between these steps. cancelLookup
 * and resetLookupState clear it, and a network answer that arrives after that is dropped. Failures
 * go through showError to the UI thread and end as a message from showUnknownHost.
 */
package com.galvenix.pingmasternetworktools.fragments;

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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.api.IpLookup;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.models.geoapi.IPReg;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * IP Lookup fragment
 */
public class IpLookupFragment extends BaseToolFragment {

    private TextView unknownHostText;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private CommonDetailsAdapter adapter;

    /**
     * The request in flight, kept only so that cancelLookup can cancel it.
     */
    private Call<IPReg> lookupCall;
    /**
     * The input without its http scheme, set only when a result is shown, and used as the share
     * header host.
     */
    private String lastHost;

    private final ArrayList<CommonItem> items = new ArrayList<>();

    /**
     * True from the moment a lookup thread is started until a result, an error or a cancel resets
     * it. It also makes the confirm action act as stop.
     */
    private boolean lookupRunning;

    /**
     * The most recently started lookup thread, read on the UI thread to drop results of older ones.
     */
    private Thread lookupThread;

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.ip_lookup);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // onOptionsItemSelected sends every item other than share to help, so the settings item is removed to keep it
        // from opening the help page.
        menu.removeItem(R.id.action_settings);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_ip_lookup, container,
                false);

        emptyLayout = rootView.findViewById(R.id.llEmpty);
        TextView tvEmpty = rootView.findViewById(R.id.tvEmpty);
        String msg = getString(R.string.enter_ip_address);
        msg = String.format(msg, getString(R.string.lookup).toUpperCase());
        tvEmpty.setText(msg);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        unknownHostText = rootView.findViewById(R.id.tvUnknownHost);

        // A new view always starts on the empty hint with the list hidden.
        setListVisible(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A btnMore tap opens the more menu for the row's description, and any other tap on the
        // row copies the description.
        adapter = new CommonDetailsAdapter(items) {

            @Override
            public void onItemClick(int position, View v) {
                if (v.getId() == R.id.btnMore) {
                    activity.onDialogPrepared(adapter.getItem(position).getDescription(), v, null);
                } else {
                    AndroidUtils.copyToClipboard(activity, adapter.getItem(position).getDescription());
                }
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200);
        recyclerView.setItemAnimator(animator);

        showProgress(0);
    }

    private void shareLookup() {
        if (adapter != null && adapter.getItemCount() > 0) {
            String byAppName = getString(R.string.by_app_name);

            StringBuilder shareList = new StringBuilder();
            shareList.append("---------------------------------------\n");
            shareList.append(getString(R.string.ip_lookup)).append("\n");
            shareList.append(getString(R.string.host_or_ip_address)).append(": ");
            // The header uses lastHost, the host of the last shown result, not the current text of
            // the input field.
            shareList.append(lastHost).append("\n");
            shareList.append("---------------------------------------\n\n");
            for (int i = 0; i < adapter.getItemCount(); i++) {

                CommonItem item = adapter.getItem(i);
                shareList.append(item.getTitle()).append("\n");
                shareList.append(item.getDescription()).append("\n\n");
            }
            shareList.append("---------------------------------------\n").append("\n");
            shareList.append(String.format(byAppName, getString(R.string.ip_lookup))).append("\n");
            shareList.append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");

            AndroidUtils.shareText(activity, shareList, "IPLookup_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Shows an error
     *
     * @param hostOrIp hostname or ip address
     * @param connect  true if connect error false if unknown host error
     */
    private void showError(String hostOrIp, boolean connect) {
        // Called from both the lookup thread and the network callback, so the view work is always
        // posted to the UI thread.
        activity.runOnUiThread(() -> handleError(hostOrIp, connect));
    }

    /**
     * Resets the state toggles
     */
    private void resetLookupState() {
        lookupRunning = false;
        // Share is enabled only when the list has rows after the run.
        setShareEnabled(adapter != null && adapter.getItemCount() > 0);
    }

    /**
     * Check whether lookup running
     *
     * @return true if running
     */
    private boolean isLookupRunning() {
        return lookupRunning;
    }

    /**
     * Handles error state
     *
     * @param hostOrIp hostname or ip address
     * @param connect  true if connect error
     */
    private void handleError(String hostOrIp, boolean connect) {
        // Clears the running flag first, so a network answer that comes later is ignored by the
        // check in onResult.
        if (isAdded() || isVisible()) {

            resetLookupState();
            activity.setProgressBarVisible(false);
            showUnknownHost(hostOrIp, connect);
            showProgress(0);
        }
    }

    /**
     * A cached lookup is shown right away without any network request, and unlike the network path
     * it does not check lookupRunning.
     */
    private void lookupResolvedHost(IPLookupInfo savedLookup, EditText etHostIp, InetAddress addr) {
        if (savedLookup != null) {
            if (isAdded() && isVisible()) {
                lastHost = HostUtils.stripHttpScheme(etHostIp.getText().toString());
                showLookupInfo(savedLookup);
            } else {
                lookupRunning = false;
            }
            return;
        }

        lookupCall = new IpLookup().lookupIp(activity.appComponent, new IpLookup.IpLookupCallback() {
            @Override
            public void onResult(IPLookupInfo result) {
                if (isAdded() || isVisible()) {
                    // A cancel or an earlier reset clears the flag, so an answer that arrives
                    // afterwards changes nothing on screen.
                    if (!isLookupRunning()) {
                        return;
                    }
                    if (result.isFailed()) {
                        // A failed result passes connect as true, so the "unable to lookup"
                        // message is shown rather than "unknown host".
                        showError(etHostIp.getText().toString(), true);
                    } else {
                        lastHost = HostUtils.stripHttpScheme(etHostIp.getText().toString());
                        showLookupInfo(result);
                        // Only successful network results are stored, and getCachedIpLookup can
                        // return them for later lookups of the same resolved address.
                        DatabaseManager.getInstance(activity).saveIpLookup(result);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // A request failure resets the toolbar and the flag, and a failure of a running
                // lookup shows the unable-to-lookup message.
                if (isAdded() || isVisible()) {
                    if (isLookupRunning()) {
                        showError(etHostIp.getText().toString(), true);
                    }
                    showProgress(0);
                    resetLookupState();
                }
            }
        }, addr.getHostAddress());
    }

    private void resolveAndLookup(EditText etHostIp) {
        // Runs on the lookup thread, and quits without any message when isAdded() or isVisible() is false.
        if (!isAdded() || !isVisible()) {
            lookupRunning = false;
            return;
        }
        try {
            InetAddress addr = DnsLookup.resolveAddress(
                    HostUtils.stripHttpScheme(etHostIp.getText().toString()));
            // A null address and an UnknownHostException both end with the unknown-host message
            // (connect false).
            if (addr == null) {
                showError(etHostIp.getText().toString(), false);
                return;
            }
            // The cache is read here, still on the lookup thread, and only the result is handed on
            // to the UI thread.
            IPLookupInfo savedLookup = DatabaseManager.getInstance(activity)
                    .getCachedIpLookup(addr.getHostAddress());
            Thread current = Thread.currentThread();
            activity.runOnUiThread(() -> {
                if (current == lookupThread && isLookupRunning()) {
                    lookupResolvedHost(savedLookup, etHostIp, addr);
                }
            });
        } catch (UnknownHostException e) {
            showError(etHostIp.getText().toString(), false);
        }
    }

    private void clearLookup() {
        items.clear();
        // The rows are cleared and the list is made visible before the new lookup runs, so the
        // results fill an empty list.
        adapter.notifyDataSetChanged();
        activity.setProgressBarVisible(false);
        setListVisible(true);
    }

    /**
     * Shows lookup info
     *
     * @param ipLookupInfo data
     */
    private void showLookupInfo(IPLookupInfo ipLookupInfo) {
        showProgress(0);
        // Rows are appended, so this relies on clearLookup having emptied items when the lookup
        // started.
        items.addAll(ipLookupInfo.getInfoAsArrayList(activity));
        adapter.notifyDataSetChanged();
        resetLookupState();
    }

    /**
     * Shows progress
     *
     * @param status toolbar status: 0 done, 1 running, 2 stopped
     */
    private void showProgress(int status) {
        activity.applyModeState(status, R.string.lookup, true);
    }

    /**
     * Toggles views visibility
     *
     * @param visible true to show results false to show empty layout
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            unknownHostText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * connect picks between two formatted messages, both with the raw input put in. Given false
     * and "bad.host", the unknown-host text naming bad.host is shown.
     */
    private void showUnknownHost(String hostOrIp, boolean connect) {
        String unknownHost = String.format(getString(R.string.unknown_host_ip_lookup), hostOrIp);
        String unableToLookup = String.format(getString(R.string.unable_to_lookup), hostOrIp);
        unknownHost = connect ? unableToLookup : unknownHost;
        unknownHostText.setText(AndroidUtils.fromHtml(unknownHost));
        unknownHostText.setVisibility(View.VISIBLE);
        // setListVisible(false) hides the list but shows the empty layout, so the next line hides
        // that too and leaves only the message visible.
        setListVisible(false);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels IP lookup
     */
    private void cancelLookup() {
        // lookupCall is still null until the first network request, so a cancel during name
        // resolution only clears the flag.
        if (lookupCall != null) {
            lookupCall.cancel();
        }
        lookupRunning = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_share) {
            shareLookup();
        } else {
            DocInfo docInfo = new DocInfo(R.string.ip_lookup, R.string.ip_lookup_help, R.drawable.ic_menu_ip_lookup);
            showToolDetail(docInfo);
        }
        return true;
    }

    @Override
    public void onInputConfirmed(String hostOrIp, EditText etHostIp) {

        if (isLookupRunning()) {
            cancelLookup();
            showProgress(2);
        } else {
            if (TextUtils.isEmpty(hostOrIp)) return;

            if (hostOrIp.contains(" ")) {
                etHostIp.setError(getString(R.string.enter_valid_host_ip));
                etHostIp.requestFocus();
                return;
            }

            clearLookup();

            showProgress(1);
            // When offline, handleStatus is given 3 and the toolbar goes back to 0 without
            // starting a thread, so lookupRunning stays false.
            if (!AndroidUtils.isNetworkConnected(activity)) {
                if (isAdded() && isVisible()) {
                    handleStatus(3);
                }
                showProgress(0);
            } else {
                // The flag is set before the thread starts, so a second confirm during name
                // resolution already takes the cancel branch.
                lookupRunning = true;
                lookupThread = new Thread(() -> resolveAndLookup(etHostIp));
                lookupThread.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Cancels any request in flight and clears the flag when onDestroy runs, so later answers are
        // dropped.
        cancelLookup();
    }
}
