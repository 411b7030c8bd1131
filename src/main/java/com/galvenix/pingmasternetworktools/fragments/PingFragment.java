/*
 * Runs a ping screen. The user enters a host, and onInputConfirmed either stops a running ping or
 * starts a new one through the NetworkToolsManager singleton. Each PingInfo the listener receives
 * is appended to pingResults and shown by a PingDetailsAdapter. The first result of a run starts a
 * geolocation lookup, which stores city, country and country code in static PingInfo fields; every
 * reply row's detail dialog reads them from there. Both the share report and the tap-for-details
 * dialog branch on each row's numeric type and on the static ping protocol, so the two switch
 * statements must be kept in step when a type or protocol is added.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.PingDetailsAdapter;
import com.galvenix.pingmasternetworktools.api.IpLookup;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.PingSettingsDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.models.PingInfo;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the state of one ping run at a time. Starting a run clears pingResults, and onDestroy calls
 * stopPing when the fragment goes through that step. Inherited members such as activity, getString,
 * showToolDetail, setShareEnabled and handleStatus come from BaseToolFragment.
 */
public class PingFragment extends BaseToolFragment {

    /**
     * Assigned in onCreateView; onActivityCreated dereferences it, so onCreateView must have run before onActivityCreated.
     */
    private RecyclerView recyclerView;
    private PingDetailsAdapter adapter;
    /**
     * The same list object is passed to the PingDetailsAdapter constructor. addPingResult appends
     * to it and then passes the new index to adapter.notifyItemInserted, and clearResults empties it alongside
     * adapter.refresh.
     */
    private final ArrayList<PingInfo> pingResults = new ArrayList<>();
    /**
     * Used only as the anchor view for the snackbar shown when sharing is refused.
     */
    private LinearLayout mainLayout;
    /**
     * Placeholder shown instead of the list until the first run starts; showResults keeps it and
     * recyclerView mutually exclusive.
     */
    private LinearLayout emptyLayout;

    /**
     * Builds a plain-text report from the adapter's rows and hands it to AndroidUtils.shareText.
     * The report has a header block from row 0, one block per row in the chosen range, and a
     * footer with the app link. Row 0 is the host header, so more than one row is needed before
     * anything is shared.
     */
    private void shareResults() {
        // Sharing is refused while a ping is running; a snackbar says so instead of producing a
        // report of a partial list.
        if (NetworkToolsManager.getInstance().isPingRunning()) {
            activity.showSnackbar(mainLayout, getString(R.string.ping_is_running));

        } else if (adapter != null && adapter.getItemCount() > 1) {//first item holds the host header
            // All format strings are resolved once before the loop, so each row only calls
            // String.format.
            String smProtocol = getString(R.string.protocol) + ": ";
            String smPort = getString(R.string.ping_port);
            String smFrom = getString(R.string.ping_from);
            String smStat = getString(R.string.ping_stat);
            String smTimeStat = getString(R.string.time_stat);
            String smTotal = getString(R.string.text_plain_total_formatted);
            String smTotalError = getString(R.string.text_plain_total_error_formatted);
            String smTotalDuplicate = getString(R.string.text_plain_total_duplicate_formatted);
            String smRtt = getString(R.string.text_plain_rtt_formatted);
            String smIcmp = getString(R.string.text_plain_icmp_formatted);
            String smTtlExceeded = getString(R.string.text_plain_ttl_exceeded);
            String smDestUnreachable = getString(R.string.text_plain_dest_unreachable);
            String smByApp = getString(R.string.by_app_name);
            String smTcp = getString(R.string.text_plain_tcp_formatted);
            String smTcpError = getString(R.string.text_plain_tcp_formatted_error);
            String smTimeout = getString(R.string.connection_timeout);
            String smError = getString(R.string.network_error);
            String smNetworkUnreachable =
                    getString(R.string.text_plain_network_unreachable);
            String smHttps = getString(R.string.text_plain_https_formatted);
            String smRtmp = getString(R.string.text_plain_rtmp_formatted);
            String smRtmpError = getString(R.string.text_plain_rtmp_formatted_error);
            String smHandshakeError = getString(R.string.handshake_error);

            StringBuilder smBuilder = new StringBuilder();

            // begin and end bound the rows written in the loop. end is exclusive, and begin starts
            // at 1 or later because row 0 is written separately as the header block.
            int begin = 0;
            int end = adapter.getItemCount();
            boolean hostInfo = false;

            // Reading row 0 is valid here because this branch requires at least two items.
            PingInfo hostPingInfo = adapter.getPingInfo(0);
            // only the last 53 rows are shared
            if (end > 53) {
                begin = end - 53;
            } else {
                begin = 1;
                hostInfo = true;
            }

            // The header block is written only when row 0 has type 1; otherwise the report starts
            // directly with the rows.
            if (hostPingInfo.getType() == 1) {
                smBuilder.append("---------------------------------------").append("\n");
                smBuilder.append(getString(R.string.ping)).append(" ")
                        .append(hostPingInfo.getHeaderTitleText())
                        .append("\n").append("(").append(hostPingInfo.getIpAddress()).append(")")
                        .append("\n").append(smProtocol)
                        .append(PingInfo.getPingProtocolToDisplay()).append("\n");
                // Any non-zero protocol adds a port line. Protocol 0 instead adds a TTL line, but
                // only when the hop count is neither 0 nor 64.
                if (PingInfo.getPingProtocol() != 0) {
                    smBuilder.append(String.format(smPort, PingInfo.getPingPort())).append("\n");
                } else if (PingInfo.getTimeToLeaveHops() != 0 &&
                        PingInfo.getTimeToLeaveHops() != 64) {
                    smBuilder.append(String.format(getString(
                            R.string.ping_time_to_leave),
                            String.valueOf(
                                    PingInfo.getTimeToLeaveHops())))
                            .append("\n");
                }
                smBuilder.append("---------------------------------------").append("\n\n");
                // Three lines of dots mark that older rows were left out, which happens only when
                // more than 53 rows exist.
                if (!hostInfo) {
                    smBuilder.append("....");
                    smBuilder.append("\n....");
                    smBuilder.append("\n....").append("\n\n");
                }
            }
            // Each row is formatted by its type. Types not listed in the switch, such as 8 or a
            // second type-1 row, add no text.
            for (int i = begin; i < end; i++) {
                PingInfo pingInfo2 = adapter.getPingInfo(i);
                switch (pingInfo2.getType()) {
                    case 2:
                        // For reply rows (type 2), the static protocol picks the success format.
                        // Ping status 1 is a success, 2 uses the timeout text and 3 the network
                        // error text.
                        switch (PingInfo.getPingProtocol()) {
                            case 1: {
                                switch (pingInfo2.getPingStatus()) {
                                    case 1: {
                                        smBuilder.append(String.format(smFrom,
                                                pingInfo2.getFromHost())).append("\n");
                                        smBuilder.append(String.format(smTcp,
                                                pingInfo2.getSequence(), pingInfo2.getTime()))
                                                .append("\n").append("\n");
                                    }
                                    break;
                                    case 2: {
                                        smBuilder.append(smTimeout).append("\n");
                                        smBuilder.append(String.format(smTcpError,
                                                pingInfo2.getSequence())).append("\n").append("\n");
                                    }
                                    break;
                                    case 3: {
                                        smBuilder.append(smError).append("\n");
                                        smBuilder.append(String.format(smNetworkUnreachable,
                                                pingInfo2.getSequence())).append("\n").append("\n");
                                    }
                                    break;
                                }
                            }
                            break;
                            // Protocols 2 and 3 share one success format that also includes the
                            // response message between sequence and time. Their failures reuse the
                            // same smTcpError and unreachable strings as protocol 1.
                            case 2:
                            case 3: {
                                switch (pingInfo2.getPingStatus()) {
                                    case 1: {
                                        smBuilder.append(String.format(smFrom,
                                                pingInfo2.getFromHost())).append("\n");
                                        smBuilder.append(String.format(smHttps,
                                                pingInfo2.getSequence(),
                                                pingInfo2.getResponseMessage(),
                                                pingInfo2.getTime()))
                                                .append("\n").append("\n");
                                    }
                                    break;
                                    case 2: {
                                        smBuilder.append(smTimeout).append("\n");
                                        smBuilder.append(String.format(smTcpError,
                                                pingInfo2.getSequence())).append("\n").append("\n");
                                    }
                                    break;
                                    case 3: {
                                        smBuilder.append(smError).append("\n");
                                        smBuilder.append(String.format(smNetworkUnreachable,
                                                pingInfo2.getSequence())).append("\n").append("\n");
                                    }
                                    break;
                                }
                            }
                            break;
                            // Protocol 4 is the only protocol with a status 4 branch, which writes
                            // the handshake error text with smRtmpError. Any status outside 1 to 4
                            // writes nothing for that row.
                            case 4: {
                                switch (pingInfo2.getPingStatus()) {

                                    case 1: {
                                        smBuilder.append(String.format(smFrom,
                                                pingInfo2.getFromHost())).append("\n");
                                        smBuilder.append(String.format(smRtmp,
                                                pingInfo2.getSequence(),
                                                pingInfo2.getTime()))
                                                .append("\n").append("\n");
                                    }
                                    break;
                                    case 2: {
                                        smBuilder.append(smTimeout).append("\n");
                                        smBuilder.append(String.format(smTcpError,
                                                pingInfo2.getSequence())).append("\n").append("\n");
                                    }
                                    break;
                                    case 3: {
                                        smBuilder.append(smError).append("\n");
                                        smBuilder.append(String.format(smNetworkUnreachable,
                                                pingInfo2.getSequence())).append("\n").append("\n");
                                    }
                                    break;
                                    case 4: {
                                        smBuilder.append(smHandshakeError).append("\n");
                                        smBuilder.append(String.format(smRtmpError,
                                                pingInfo2.getSequence())).append("\n").append("\n");
                                    }
                                    break;
                                }
                            }
                            break;
                            // Protocol 0 ignores the ping status and always writes the reply with
                            // sequence, bytes, TTL and time. Being the last case, it needs no
                            // break.
                            case 0:
                                smBuilder.append(String.format(smFrom,
                                        pingInfo2.getFromHost())).append("\n");
                                smBuilder.append(String.format(smIcmp, pingInfo2.getSequence(),
                                        pingInfo2.getBytes(),
                                        pingInfo2.getTtl(), pingInfo2.getTime()))
                                        .append("\n").append("\n");
                        }
                        break;
                    // Types 3 and 9 share one layout (sender line, sequence line, blank line) and
                    // differ only in the format string used.
                    case 3: {
                        smBuilder.append(String.format(smFrom, pingInfo2.getFromHost()))
                                .append("\n");
                        smBuilder.append(String.format(smTtlExceeded, pingInfo2.getSequence()))
                                .append("\n");
                        smBuilder.append("\n");
                    }
                    break;
                    case 9: {
                        smBuilder.append(String.format(smFrom, pingInfo2.getFromHost()))
                                .append("\n");
                        smBuilder.append(String.format(smDestUnreachable, pingInfo2.getSequence()))
                                .append("\n");
                        smBuilder.append("\n");
                    }
                    break;
                    // Types 4, 5 and 6 are alternative summary blocks between separator lines.
                    // Packet loss gets " %" appended before formatting, so the matching
                    // placeholder in each format receives text, not a number.
                    case 4:
                        smBuilder.append("---------------------------------------").append("\n");
                        smBuilder.append(String.format(smStat,
                                PingInfo.getEnteredIpOrHost())).append("\n");
                        smBuilder.append(String.format(smTotal, pingInfo2.getPacketsTransmitted(),
                                pingInfo2.getPacketsReceived(), pingInfo2.getPacketsLoss() + " %",
                                pingInfo2.getTotalTime()))
                                .append("\n");
                        smBuilder.append("---------------------------------------").append("\n");
                        break;
                    case 5:
                        smBuilder.append("---------------------------------------").append("\n");
                        smBuilder.append(String.format(smStat,
                                PingInfo.getEnteredIpOrHost())).append("\n");
                        smBuilder.append(String.format(smTotalError, pingInfo2.getPacketsTransmitted(),
                                        pingInfo2.getPacketsReceived(), pingInfo2.getErrors(),
                                        pingInfo2.getPacketsLoss() + " %",
                                        pingInfo2.getTotalTime()))
                                .append("\n");
                        smBuilder.append("---------------------------------------").append("\n");
                        break;
                    case 6:
                        smBuilder.append("---------------------------------------").append("\n");
                        smBuilder.append(String.format(smStat,
                                PingInfo.getEnteredIpOrHost())).append("\n");
                        smBuilder.append(String.format(smTotalDuplicate, pingInfo2.getPacketsTransmitted(),
                                        pingInfo2.getPacketsReceived(),
                                        pingInfo2.getDuplicates(),
                                        pingInfo2.getPacketsLoss() + " %",
                                        pingInfo2.getTotalTime()))
                                .append("\n");
                        smBuilder.append("---------------------------------------").append("\n");
                        break;
                    // Type 7 adds the round-trip line with min, avg, max and mdev. It writes only
                    // a closing separator, with no opening one.
                    case 7:
                        smBuilder.append(String.format(smTimeStat,
                                PingInfo.getEnteredIpOrHost())).append("\n");
                        smBuilder.append(String.format(smRtt, pingInfo2.getMin(), pingInfo2.getAvg(),
                                        pingInfo2.getMax(),
                                        pingInfo2.getMdev()))
                                .append("\n");
                        smBuilder.append("---------------------------------------").append("\n");
                        break;
                }
            }

            // The footer credits the app and adds the link from AndroidUtils.getAppLink, followed
            // by a blank line.
            smBuilder.append("\n")
                    .append(String.format(smByApp, getString(R.string.ping_test)))
                    .append("\n").append(AndroidUtils.getAppLink(activity))
                    .append("\n").append("\n");

            // The share file name is "Ping_" followed by the current time formatted by
            // AndroidUtils.formatDateForFileName.
            String shareFileName = "Ping_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis());
            AndroidUtils.shareText(activity, smBuilder, shareFileName);
        } else {
            // Reached when the adapter is null or holds only the header row.
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Looks up geolocation for host and copies usable city, country and country code into static
     * PingInfo fields. All rows therefore share one location, the one found for the first result.
     */
    private void lookupIpInfo(String host) {
        IpLookup lookup = new IpLookup();
        lookup.lookupGeoLocation(activity.appComponent, new IpLookup.IpLookupCallback() {
            @Override
            public void onResult(IPLookupInfo ipLookupInfo) {
                // A value is stored only if it is non-empty and is neither "Not found" nor "null",
                // compared ignoring case. Each of the three fields is checked on its own, so a
                // lookup can set the city but leave the country unchanged.
                if (!TextUtils.isEmpty(ipLookupInfo.getCity()) &&
                        !"Not found".equalsIgnoreCase(ipLookupInfo.getCity()) &&
                        !"null".equalsIgnoreCase(ipLookupInfo.getCity())) {
                    PingInfo.setCityName(ipLookupInfo.getCity());
                }
                if (!TextUtils.isEmpty(ipLookupInfo.getCountry()) &&
                        !"Not found".equalsIgnoreCase(ipLookupInfo.getCountry()) &&
                        !"null".equalsIgnoreCase(ipLookupInfo.getCountry())) {
                    PingInfo.setCountryName(ipLookupInfo.getCountry());
                }
                if (!TextUtils.isEmpty(ipLookupInfo.getCountryCode()) &&
                        !"Not found".equalsIgnoreCase(ipLookupInfo.getCountryCode()) &&
                        !"null".equalsIgnoreCase(ipLookupInfo.getCountryCode())) {
                    PingInfo.setCountryCode(ipLookupInfo.getCountryCode());
                }
                // adapter.notifyDataSetChanged() is called after every successful callback, even when none of the
                // three fields passed the filter.
                adapter.notifyDataSetChanged();
            }

            // Errors are swallowed: no message is shown and the stored location keeps whatever
            // value it had before.
            @Override
            public void onError(Throwable error) {
            }
        }, host);
    }

    /**
     * Appends one result and updates the list at the new last index.
     */
    private void addPingResult(PingInfo pingInfo) {
        pingResults.add(pingInfo);
        // Only the first result of a run starts a lookup, using that row's IP address.
        // clearResults empties the list, so the next run looks up again.
        if (pingResults.size() == 1) {
            lookupIpInfo(pingInfo.getIpAddress());
        }
        // Both calls receive size - 1, the index of the row just added; it must be appended first
        // for the index to be correct.
        adapter.notifyItemInserted(pingResults.size() - 1);
        recyclerView.smoothScrollToPosition(pingResults.size() - 1);
    }

    /**
     * Resets the list for a new run. showResults(true) shows the (still empty) list in place of
     * the placeholder as soon as the run begins.
     */
    private void clearResults() {
        pingResults.clear();
        adapter.refresh();
        activity.collapseAppBar();
        showResults(true);
    }

    /**
     * State codes used in this fragment: 0 after setup in onActivityCreated and when a run ends through onEmpty,
     * 1 when a run starts, and 2 when a running ping is stopped.
     */
    private void showTitle(int state) {
        activity.applyModeState(state, R.string.ping, true);
    }

    /**
     * Exactly one of the two views is visible after each call.
     */
    private void showResults(boolean hasResults) {
        if (hasResults) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the menu item id (settings, share, help) and returns true for every item,
     * including ids it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            // The settings dialog only has attachButtonListeners called on it here; no other call
            // is made.
            PingSettingsDialog gpsDialog = new PingSettingsDialog(activity);
            gpsDialog.attachButtonListeners();
        } else if (itemId == R.id.action_share) {
            shareResults();
        } else if (itemId == R.id.action_help) {
            // Help content is the ping title, the ping help text and the ping menu icon, passed to
            // showToolDetail.
            DocInfo docInfo = new DocInfo(R.string.ping,
                    R.string.ping_help,
                    R.drawable.ic_menu_ping);
            showToolDetail(docInfo);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The same confirm action both starts and stops. If a ping is running, confirming stops it and
     * sets state 2 whatever the input is.
     */
    @Override
    public void onInputConfirmed(String input, EditText editText) {
        if (NetworkToolsManager.getInstance().isPingRunning()) {
            NetworkToolsManager.getInstance().stopPing();
            showTitle(2);
            return;
        } else if (TextUtils.isEmpty(input)) {
            return;
        } else if (input.contains(" ")) {
            editText.setError(getString(R.string.enter_valid_host_ip));
            editText.requestFocus();
            return;
        }
        // Clearing runs before pingHost so rows from the previous run never mix with new ones, and
        // the title state moves to 1.
        clearResults();
        showTitle(1);
        // The last argument passes activity.isNeedNetworkCheck() through unchanged.
        NetworkToolsManager.getInstance().pingHost(activity, input, new CallbackContract.ResultListener<PingInfo>() {
            @Override
            public void onResult(PingInfo result) {
                // Every callback returns early unless isAdded() and isVisible() both return true, so no view
                // is touched otherwise.
                if (!isAdded()) return;
                if (!isVisible()) return;
                addPingResult(result);
                // A type 8 row is still added to the list like any other row; it also expands the
                // app bar. The null check guards only getType.
                if (result != null && result.getType() == 8) {
                    activity.expandAppBar();
                }
            }

            @Override
            public void onError(int errorCode, String data) {
                if (!isAdded()) return;
                if (!isVisible()) return;
                // Only the error code is forwarded to handleStatus; the data string is not used.
                handleStatus(errorCode);
            }

            @Override
            public void onEmpty() {
                if (!isAdded()) return;
                if (!isVisible()) return;
                // Marks the end of a run. Share is enabled only when more than the header row
                // exists, the same threshold shareResults uses.
                showTitle(0);
                setShareEnabled(adapter != null && adapter.getItemCount() > 1);
            }

            // Warning and status codes are ignored.
            @Override
            public void onWarning(int warningCode) {

            }

            @Override
            public void onStatus(int statusCode) {

            }

            @Override
            public void onRetry(int reason) {
                // The reason code is ignored. The dialog offers to open ping settings; confirming
                // creates a new PingSettingsDialog and calls attachButtonListeners on it.
                if (!isAdded()) return;
                if (!isVisible()) return;
                ConfirmDialog confirmDialog = new ConfirmDialog(activity
                        , R.string.icmp_ping_title,
                        R.string.icmp_ping_not_allow_right_now,
                        R.string.yes, R.string.no, false, 0) {
                    @Override
                    public void onConfirm() {
                        new PingSettingsDialog(activity).attachButtonListeners();
                    }
                };
                confirmDialog.show();
            }
        }, activity.isNeedNetworkCheck());
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    /**
     * Creates the adapter over pingResults and configures recyclerView. recyclerView must already
     * have been assigned by onCreateView, otherwise the first call on it throws
     * NullPointerException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new PingDetailsAdapter(activity, pingResults) {
            @Override
            public void onItemClick(int position, View itemView) {
                // Builds a list of label/value items for the tapped row by type; a dialog opens
                // only if the list ends up non-empty.
                PingInfo info = adapter.getPingInfo(position);
                ArrayList<CommonItem> list = new ArrayList<>();
                String timeFormat = getString(R.string.time);
                String bytesFormat = getString(R.string.bytes);
                String packetsFormat = getString(R.string.packets);
                switch (info.getType()) {
                    case 1:
                        // The IP is stored with parentheses for display, so they are stripped
                        // here; for example "(host-ip)" becomes "host-ip".
                        list.add(new CommonItem(getString(R.string.host),
                                PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.ip_address_text),
                                String.valueOf(info.getIpAddress()).replace("(", "").replace(")", ""),
                                CommonItem.OPTION_TYPE_MORE));
                        break;
                    case 2: {
                        int pingProtocol = PingInfo.getPingProtocol();
                        // A protocol outside 0 to 4 leaves the list empty, so tapping a reply row
                        // then opens nothing.
                        if (pingProtocol < 0 || pingProtocol > 4) {
                            break;
                        }
                        // failed replies show only the sequence and addresses
                        boolean failed;
                        // Protocol 0 never counts as failed. Protocol 1 fails on status 2 or 3,
                        // and protocols 2 to 4 also fail on status 4. For example, protocol 3 with
                        // status 4 shows only the sequence, the host when different, and the IP.
                        if (pingProtocol == 0) {
                            failed = false;
                        } else if (pingProtocol == 1) {
                            int pingStatus = info.getPingStatus();
                            failed = pingStatus == 2 || pingStatus == 3;
                        } else {
                            int pingStatus = info.getPingStatus();
                            failed = pingStatus == 2 || pingStatus == 3 || pingStatus == 4;
                        }
                        list.add(new CommonItem(getString(R.string.sequence), info.getSequence()));
                        // A separate host item appears only when fromHost differs from the IP
                        // address ignoring case, so the same value is not listed twice.
                        if (!String.valueOf(info.getFromHost()).equalsIgnoreCase(info.getIpAddress())) {
                            list.add(new CommonItem(getString(R.string.host),
                                    String.valueOf(info.getFromHost()), CommonItem.OPTION_TYPE_MORE));
                        }
                        list.add(new CommonItem(getString(R.string.ip_address_text),
                                String.valueOf(info.getIpAddress()), CommonItem.OPTION_TYPE_MORE));
                        if (failed) {
                            break;
                        }
                        // Protocol 0 gets TTL and bytes plus the time item from the else branch
                        // below. Protocols 1 and 4 get only the time, and protocols 2 and 3 get
                        // response code, message and headers instead of a time.
                        if (pingProtocol == 0) {
                            list.add(new CommonItem(getString(R.string.ttl), info.getTtl()));
                            list.add(new CommonItem(getString(R.string.bytes_received),
                                    String.format(bytesFormat, info.getBytes())));
                        }
                        if (pingProtocol == 2 || pingProtocol == 3) {
                            list.add(new CommonItem(getString(R.string.response_code),
                                    String.valueOf(info.getResponseCode())));
                            list.add(new CommonItem(getString(R.string.response_message),
                                    String.valueOf(info.getResponseMessage())));
                            if (info.getHeaders() != null) {
                                // Each header becomes one item whose values are joined with
                                // newlines and no trailing newline; for example, values "a" and
                                // "b" become "a\nb". Headers with an empty name or an empty joined
                                // value are skipped. The cast to List<String> is unchecked.
                                for (String headerName : info.getHeaders().keySet()) {
                                    if (!TextUtils.isEmpty(headerName)) {
                                        List<String> headerValues = (List<String>) info.getHeaders().get(headerName);
                                        StringBuilder valueBuilder = new StringBuilder();
                                        if (headerValues != null) {
                                            for (int i = 0; i < headerValues.size(); i++) {
                                                valueBuilder.append(headerValues.get(i));
                                                if (i != headerValues.size() - 1) {
                                                    valueBuilder.append("\n");
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(valueBuilder.toString())) {
                                            list.add(new CommonItem(headerName, valueBuilder.toString()));
                                        }
                                    }
                                }
                            }
                        } else {
                            list.add(new CommonItem(getString(R.string.ping_time),
                                    String.format(timeFormat, info.getTime())));
                        }
                        // City and country come from the static fields set by lookupIpInfo, so
                        // they stay absent until that lookup succeeds. The country is followed by
                        // a flag derived from the stored country code.
                        if (!ValidationUtils.isEmpty(PingInfo.getCityName())) {
                            list.add(new CommonItem(getString(R.string.city), PingInfo.getCityName()));
                        }
                        if (!ValidationUtils.isEmpty(PingInfo.getCountryName())) {
                            list.add(new CommonItem(getString(R.string.country),
                                    PingInfo.getCountryName() + " "
                                            + AndroidUtils.getCountryFlag(PingInfo.getCountryCode())));
                        }
                        break;
                    }
                    // Types 3 and 9 show only the sequence and the reporting host.
                    case 3:
                    case 9:
                        list.add(new CommonItem(getString(R.string.sequence), info.getSequence()));
                        list.add(new CommonItem(getString(R.string.host),
                                info.getFromHost(), CommonItem.OPTION_TYPE_MORE));
                        break;
                    // The type 4 summary formats sent and received with the packets format, adds
                    // "%" to loss, and formats total time as text through the time format.
                    case 4:
                        list.add(new CommonItem(getString(R.string.host),
                                PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.ip_address_text),
                                String.valueOf(info.getIpAddress()).replace("(", "").replace(")", ""),
                                CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.sent),
                                String.format(packetsFormat, info.getPacketsTransmitted())));
                        list.add(new CommonItem(getString(R.string.received),
                                String.format(packetsFormat, info.getPacketsReceived())));
                        list.add(new CommonItem(getString(R.string.packet_loss),
                                info.getPacketsLoss() + "%"));
                        list.add(new CommonItem(getString(R.string.total_time),
                                String.format(timeFormat, String.valueOf(info.getTotalTime()))));
                        break;
                    // Type 5 passes its counts, loss and total time without the packets or time
                    // formats that type 4 applies.
                    case 5:
                        list.add(new CommonItem(getString(R.string.host),
                                PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.ip_address_text),
                                String.valueOf(info.getIpAddress()).replace("(", "").replace(")", ""),
                                CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.sent), info.getPacketsTransmitted()));
                        list.add(new CommonItem(getString(R.string.received), info.getPacketsReceived()));
                        list.add(new CommonItem(getString(R.string.errors), info.getErrors()));
                        list.add(new CommonItem(getString(R.string.packet_loss), info.getPacketsLoss()));
                        list.add(new CommonItem(getString(R.string.total_time),
                                String.valueOf(info.getTotalTime())));
                        break;
                    // Type 6 mirrors type 5 with duplicates in place of errors, but formats total
                    // time the way type 4 does.
                    case 6:
                        list.add(new CommonItem(getString(R.string.host),
                                PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.ip_address_text),
                                String.valueOf(info.getIpAddress()).replace("(", "").replace(")", ""),
                                CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.sent), info.getPacketsTransmitted()));
                        list.add(new CommonItem(getString(R.string.received), info.getPacketsReceived()));
                        list.add(new CommonItem(getString(R.string.duplicates), info.getDuplicates()));
                        list.add(new CommonItem(getString(R.string.packet_loss), info.getPacketsLoss()));
                        list.add(new CommonItem(getString(R.string.total_time),
                                String.format(timeFormat, String.valueOf(info.getTotalTime()))));
                        break;
                    // mdev is first rounded to two decimals in the default locale and then put in
                    // the time format; for example 1.23456 becomes "1.23", or "1,23" in a locale
                    // that uses a decimal comma.
                    case 7:
                        list.add(new CommonItem(getString(R.string.host),
                                PingInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.ip_address_text),
                                String.valueOf(info.getIpAddress()).replace("(", "").replace(")", ""),
                                CommonItem.OPTION_TYPE_MORE));
                        list.add(new CommonItem(getString(R.string.min),
                                String.format(timeFormat, info.getMin())));
                        list.add(new CommonItem(getString(R.string.avg),
                                String.format(timeFormat, info.getAvg())));
                        list.add(new CommonItem(getString(R.string.max),
                                String.format(timeFormat, info.getMax())));
                        list.add(new CommonItem(getString(R.string.mdev),
                                String.format(timeFormat,
                                        String.format(Locale.getDefault(), "%.2f", info.getMdev()))));
                        break;
                    default:
                        break;
                }
                // Unlisted types such as 8, and out-of-range protocols, produce an empty list and
                // open no dialog.
                if (list.size() > 0) {
                    new CommonListDialog(activity, list) {
                        @Override
                        public void onMoreClicked(CommonItem item, View view) {
                            // Choosing an item passes its description and the open dialog to
                            // activity.onDialogPrepared.
                            activity.onDialogPrepared(item.getDescription(), view, getDialog());
                        }
                    }.createDialog();
                }
            }
        };
        // The adapter is attached before the layout manager, and the list starts in title state 0.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200L);
        recyclerView.setItemAnimator(itemAnimator);
        showTitle(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.ping);
        setHasOptionsMenu(true);
    }

    /**
     * Only inflates the layout and looks up views; the adapter is attached later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_ping, container, false);
        emptyLayout = layoutView.findViewById(R.id.llEmpty);
        TextView tvEmpty = layoutView.findViewById(R.id.tvEmpty);
        // The placeholder text is formatted with the ping label converted to upper case.
        tvEmpty.setText(String.format(getString(R.string.enter_ip_address),
                getString(R.string.ping).toUpperCase()));
        mainLayout = layoutView.findViewById(R.id.llMain);
        recyclerView = layoutView.findViewById(R.id.recyclerView);
        // The placeholder is visible and the list hidden until clearResults runs at the start of a
        // ping.
        showResults(false);
        return layoutView;
    }

    /**
     * Calls stopPing after the superclass call, whether or not a ping is running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkToolsManager.getInstance().stopPing();
    }
}
