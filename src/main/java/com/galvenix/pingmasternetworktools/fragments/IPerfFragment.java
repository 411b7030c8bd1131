/*
 * Runs iperf through NetworkToolsManager and shows the records it streams back as a list, column
 * headers and status text. onInputConfirmed either stops a running test or checks the input,
 * clears old results and starts runIperf with a listener. The listener's onInfo sorts each
 * IPerfInfo by record type: result rows go through addInfo, while other types set the empty or
 * error text, fill outputBuilder or pick header columns from IPerfInfo's static flags. perfInfos
 * is the one list shared with the adapter, so every change to it is followed by an adapter
 * notification. onActivityCreated relies on the views bound in onCreateView.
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

import com.galvenix.pingmasternetworktools.adapters.IperfAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.IperfSettingsDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.IPerfInfo;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.ArrayList;

/**
 * The run state passed to setRunState is 1 while a test runs, 0 when idle or finished, and 2 right
 * after a user stop.
 */
public class IPerfFragment extends BaseToolFragment {

    /**
     * Passed to the IperfAdapter constructor and only ever changed in place (add, clear), each
     * change followed by an adapter notify call.
     */
    private final ArrayList<IPerfInfo> perfInfos = new ArrayList<>();
    private LinearLayout emptyLayout, labelLayout, connectedLayout, mainLayout;
    private TextView emptyText, errorText, cwndText, retrText, jitterText, lostTotalText, connectedToText;
    private View cwndDivider, retrDivider;
    private RecyclerView resultList;
    private IperfAdapter adapter;
    /**
     * Recreated at the start of every run and null before the first one; it collects the message
     * lines of record types 2, 4 and 5 until they are shown in the connected header or stored on a
     * row.
     */
    private StringBuilder outputBuilder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here rather than in onCreateView; its click handler turns one row
        // into label/value pairs for a CommonListDialog.
        adapter = new IperfAdapter(activity, perfInfos) {
            @Override
            public void onItemClick(int position, View v) {
                IPerfInfo iPerf = adapter.getItem(position);
                ArrayList<CommonItem> commonItems = new ArrayList<>();
                String title = "";
                // Only record types 8, 7 and 9 produce dialog rows; for any other type commonItems
                // stays empty and the size check below shows no dialog.
                switch (iPerf.getRecordType()) {
                    case 8:
                        commonItems.add(new CommonItem(getString(R.string.text_id), iPerf.getId()));
                        commonItems.add(new CommonItem(getString(R.string.interval), iPerf.getInterval() + " " + getString(R.string.second_short)));
                        commonItems.add(new CommonItem(getString(R.string.transfer), iPerf.getTransfer() + " " + iPerf.getTransferUnit()));
                        commonItems.add(new CommonItem(getString(R.string.bitrate), iPerf.getBitrate() + " " + iPerf.getBitrateUnit()));
                        // Retr and jitter are alternatives: when both are present and flagged,
                        // only Retr is listed.
                        if (!TextUtils.isEmpty(iPerf.getRetr()) && IPerfInfo.isTitleRetr()) {
                            commonItems.add(new CommonItem(getString(R.string.retr), iPerf.getRetr()));
                        } else if (!TextUtils.isEmpty(iPerf.getJitter()) && IPerfInfo.isTitleJitter()) {
                            // A jitter of "-" is shown bare, without the ms unit; any other value
                            // gets " ms" appended.
                            commonItems.add(new CommonItem(getString(R.string.jitter), !"-".equalsIgnoreCase(iPerf.getJitter()) ? iPerf.getJitter() + " " + getString(R.string.ms) : "-"));
                        }
                        if (!TextUtils.isEmpty(iPerf.getLostTotalDatagram()) && IPerfInfo.isTitleLostTotalDatagram()) {
                            commonItems.add(new CommonItem(getString(R.string.lost_total_datagram), iPerf.getLostTotalDatagram()));
                        }
                        title = getString(R.string.sender_statistics);
                        break;

                    case 7:
                        commonItems.add(new CommonItem(getString(R.string.text_id), iPerf.getId()));
                        commonItems.add(new CommonItem(getString(R.string.interval), iPerf.getInterval() + " " + getString(R.string.second_short)));
                        commonItems.add(new CommonItem(getString(R.string.transfer), iPerf.getTransfer() + " " + iPerf.getTransferUnit()));
                        commonItems.add(new CommonItem(getString(R.string.bitrate), iPerf.getBitrate() + " " + iPerf.getBitrateUnit()));
                        if (!TextUtils.isEmpty(iPerf.getRetr()) && IPerfInfo.isTitleRetr()) {
                            commonItems.add(new CommonItem(getString(R.string.retr), iPerf.getRetr()));
                        } else if (!TextUtils.isEmpty(iPerf.getJitter()) && IPerfInfo.isTitleJitter()) {
                            commonItems.add(new CommonItem(getString(R.string.jitter), !"-".equalsIgnoreCase(iPerf.getJitter()) ? iPerf.getJitter() + " " + getString(R.string.ms) : "-"));
                        }
                        // The fourth column is either CWND or lost/total datagrams, in the same
                        // priority as the header columns set for record type 6.
                        if (!TextUtils.isEmpty(iPerf.getCwnd()) && IPerfInfo.isTitleCWND()) {
                            commonItems.add(new CommonItem(getString(R.string.cwnd), iPerf.getCwnd() + " " + iPerf.getCwndUnit()));
                        } else if (!TextUtils.isEmpty(iPerf.getLostTotalDatagram()) && IPerfInfo.isTitleLostTotalDatagram()) {
                            commonItems.add(new CommonItem(getString(R.string.lost_total_datagram), iPerf.getLostTotalDatagram()));
                        }
                        // Rows of type 7 open the dialog with an empty title.
                        title = "";
                        break;

                    case 9:
                        commonItems.add(new CommonItem(getString(R.string.text_id), iPerf.getId()));
                        commonItems.add(new CommonItem(getString(R.string.interval), iPerf.getInterval() + " " + getString(R.string.second_short)));
                        commonItems.add(new CommonItem(getString(R.string.transfer), iPerf.getTransfer() + " " + iPerf.getTransferUnit()));
                        commonItems.add(new CommonItem(getString(R.string.bitrate), iPerf.getBitrate() + " " + iPerf.getBitrateUnit()));
                        // Type 9 has no Retr or CWND branch; jitter and lost/total are each added
                        // whenever present and flagged.
                        if (!TextUtils.isEmpty(iPerf.getJitter()) && IPerfInfo.isTitleJitter()) {
                            commonItems.add(new CommonItem(getString(R.string.jitter), !"-".equalsIgnoreCase(iPerf.getJitter()) ? iPerf.getJitter() + " " + getString(R.string.ms) : "-"));
                        }
                        if (!TextUtils.isEmpty(iPerf.getLostTotalDatagram()) && IPerfInfo.isTitleLostTotalDatagram()) {
                            commonItems.add(new CommonItem(getString(R.string.lost_total_datagram), iPerf.getLostTotalDatagram()));
                        }
                        title = getString(R.string.receiver_statistics);
                        break;
                }
                if (commonItems.size() > 0) {
                    new CommonListDialog(activity, commonItems, title) {
                        @Override
                        public void onMoreClicked(CommonItem commonItem, final View v) {
                            // Tapping a dialog entry hands its description, the tapped view and
                            // the open dialog to the activity.
                            activity.onDialogPrepared(commonItem.getDescription(), v, getDialog());
                        }
                    }.createDialog();
                }
            }
        };
        // resultList was bound in onCreateView, so this method must run after the view exists.
        resultList.setAdapter(adapter);
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        resultList.addItemDecoration(new DividerItemDecoration(activity, 1));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200L);
        resultList.setItemAnimator(itemAnimator);

        // Starts idle; the same state 0 is set again in onFinished.
        setRunState(0);

        // resetTest calls adapter.notifyDataSetChanged, so it can only run after the adapter above is
        // assigned.
        resetTest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.iperf);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iperf, container, false);
        emptyLayout = view.findViewById(R.id.llEmpty);
        emptyText = view.findViewById(R.id.tvEmpty);
        labelLayout = view.findViewById(R.id.llLabel);
        cwndText = view.findViewById(R.id.tvCwnd);
        retrText = view.findViewById(R.id.tvRetr);
        retrDivider = view.findViewById(R.id.dividerTitleRetr);
        cwndDivider = view.findViewById(R.id.dividerTitleCwnd);
        connectedLayout = view.findViewById(R.id.llConnected);
        mainLayout = view.findViewById(R.id.llMain);
        errorText = view.findViewById(R.id.tvError);
        jitterText = view.findViewById(R.id.tvJitter);
        lostTotalText = view.findViewById(R.id.tvLostTotalDatagram);
        connectedToText = view.findViewById(R.id.tvConnectedTo);
        // The error text, header row and connected header all start hidden; the empty layout is
        // shown with the server prompt until a run begins.
        errorText.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
        emptyText.setText(R.string.enter_iperf_server);
        resultList = view.findViewById(R.id.recyclerView);
        setListVisible(false);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                IperfSettingsDialog iperfSettingsDialog = new IperfSettingsDialog(activity) {
                    @Override
                    public void onSettingsSaved() {
                        // Saving settings may change the iperf mode, so the results are cleared
                        // and the input area switched between description and search input.
                        resetTest();
                    }
                };
                iperfSettingsDialog.setupButtons();
                break;

            case R.id.action_share:
                shareResult();
                break;

            case R.id.action_help:
                showToolDetail(new DocInfo(R.string.iperf, R.string.iperf_help, R.drawable.ic_menu_iperf));
                break;
        }
        return true;
    }

    private void shareResult() {
        // Sharing is refused while a test is running, so a half-finished output is never sent.
        if (NetworkToolsManager.getInstance().isRunning()) {
            activity.showSnackbar(mainLayout, getString(R.string.iperf_is_running));
            return;
        }
        int size = adapter != null ? adapter.getItemCount() : 0;
        // At least two rows are required; the text shared is IPerfInfo.getRawOutPut(), not the
        // adapter rows, with the item count only gating the action. The file name is "iPerf_" plus
        // the current time formatted by AndroidUtils.
        if (size > 1) {
            String h = getString(R.string.by_app_name);
            StringBuilder sb = new StringBuilder();
            sb.append(IPerfInfo.getRawOutPut()).append("\n")
                    .append(String.format(h, getString(R.string.iperf))).append("\n")
                    .append(AndroidUtils.getAppLink(activity)).append("\n\n");
            AndroidUtils.shareText(activity, sb, "iPerf_" + AndroidUtils.formatDateTime(System.currentTimeMillis()));
        } else {
            AndroidUtils.showToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    private void resetTest() {
        // The empty text is set first, and in mode 1 the activity shows a server-mode description
        // in place of the search input.
        updateEmptyText();
        perfInfos.clear();
        adapter.notifyDataSetChanged();
        setListVisible(false);
        if (AppSettings.getInstance(activity).getIperfMode() == 1) {
            activity.showDescription(getString(R.string.server_mode_short_description));
        } else {
            activity.showSearchInput();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops any running test when the fragment pauses, so no callbacks arrive for a hidden
        // screen.
        NetworkToolsManager.getInstance().stop();
    }


    private void addInfo(IPerfInfo data) {
        perfInfos.add(data);
        // Notifies the adapter of the new last position: after adding to a list of two rows the
        // size is 3, so position 2 is notified and passed to resultList.smoothScrollToPosition.
        adapter.notifyItemInserted(perfInfos.size() - 1);
        resultList.smoothScrollToPosition(perfInfos.size() - 1);
    }

    @Override
    public void onInputConfirmed(String targetIp, final EditText inputEditText) {
        // The same confirm action toggles the tool: while a test runs it stops it and sets state 2
        // instead of starting another.
        if (NetworkToolsManager.getInstance().isRunning()) {
            NetworkToolsManager.getInstance().stop();
            setRunState(2);
        } else {
            // Target checks apply only in mode 0; in other modes the run starts even with an empty
            // target.
            if (AppSettings.getInstance(activity).getIperfMode() == 0) {
                if (TextUtils.isEmpty(targetIp)) {
                    return;
                }

                if (targetIp.contains(" ")) {
                    inputEditText.setError(getString(R.string.enter_valid_host_ip));
                    inputEditText.requestFocus();
                    return;
                }
            }

            // Old rows, headers and error text are cleared before the new run so records from two
            // runs never mix.
            clearResults();


            outputBuilder = new StringBuilder();
            setRunState(1);
            NetworkToolsManager.getInstance().runIperf(activity, targetIp, new CallbackContract.ResultListener<IPerfInfo>() {
                @Override
                public void onFinished() {
                    // Each callback returns early once the fragment is inactive or its view is
                    // gone, since they touch views that may no longer exist.
                    if (!isAdded() || !isVisible()) {
                        return;
                    }
                    setRunState(0);
                    // Uses the same "more than one row" threshold as shareResult.
                    setShareEnabled(adapter != null && adapter.getItemCount() > 1);
                    // A run that ended with no rows and no error goes back to the empty prompt and
                    // expands the app bar.
                    if (perfInfos.size() == 0 && errorText.getVisibility() == View.GONE) {
                        setListVisible(false);
                        updateEmptyText();
                        activity.expandAppBar();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (!isAdded() || !isVisible()) {
                        return;
                    }
                    // The error code goes to handleStatus; the empty prompt returns only if no row
                    // was added.
                    handleStatus(errorCode);
                    if (perfInfos.size() == 0) {
                        setListVisible(false);
                        updateEmptyText();
                    }
                }

                @Override
                public void onLineAdded(int size) {
                    if (!isAdded() || !isVisible()) {
                        return;
                    }
                    // The size reported for an added line becomes the maximum of the activity's
                    // progress.
                    activity.setMaxProgress(size);
                }

                @Override
                public void onLineRemoved(int size) {
                    if (!isAdded() || !isVisible()) {
                        return;
                    }
                    // The size after a removed line becomes the current progress value.
                    activity.setProgressValue(size);
                }

                @Override
                public void onClear(int size) {
                    if (!isAdded() || !isVisible()) {
                        return;
                    }
                    if (perfInfos.size() == 0) {
                        setListVisible(false);
                        updateEmptyText();
                    }
                }

                @Override
                public void onInfo(IPerfInfo iPerfInfo) {
                    if (!isAdded() || !isVisible()) {
                        return;
                    }
                    // Types 7, 13, 9 and 8 are always added to the list as rows, whatever else is
                    // on screen.
                    if (iPerfInfo.getRecordType() == 7 || iPerfInfo.getRecordType() == 13 || iPerfInfo.getRecordType() == 9 || iPerfInfo.getRecordType() == 8) {
                        addInfo(iPerfInfo);
                    } else {
                        // Type 1 shows "connecting" only while no error is shown; with an error
                        // visible it falls through to the generic branch below, which reveals the
                        // list.
                        if (iPerfInfo.getRecordType() == 1 && errorText.getVisibility() == View.GONE) {
                            setListVisible(false);
                            emptyText.setText(R.string.connecting);
                        } else {
                            // Type 3 before any row (and with no error) shows the listening port
                            // and the current IPv4 and IPv6 addresses in the empty text; once rows
                            // exist it is added as a row instead.
                            if (iPerfInfo.getRecordType() == 3) {
                                if (perfInfos.size() == 0 && errorText.getVisibility() == View.GONE) {
                                    setListVisible(false);
                                    String text = String.format(getString(R.string.server_listening), iPerfInfo.getPort(), iPerfInfo.getCurrentIPV4(), iPerfInfo.getCurrentIPV6());
                                    emptyText.setText(text);
                                } else {
                                    addInfo(iPerfInfo);
                                }
                            } else if (iPerfInfo.getRecordType() == 10) {
                                // The error text stays visible until clearResults hides it, and
                                // the checks on errorText visibility above and in onFinished
                                // depend on that.
                                errorText.setText(iPerfInfo.getError());
                                errorText.setVisibility(View.VISIBLE);
                                activity.expandAppBar();
                            } else {
                                // Any other record type reveals the list once, restoring the
                                // default empty text for later.
                                if (resultList.getVisibility() == View.GONE) {
                                    emptyText.setText(R.string.enter_iperf_server);
                                    setListVisible(true);
                                }
                                if (iPerfInfo.getRecordType() == 2) {
                                    // Types 2 and 4 start a new header block: the buffer is
                                    // emptied and its capacity trimmed before their message is
                                    // written, type 4 ending with ",\n".
                                    outputBuilder.setLength(0);
                                    outputBuilder.trimToSize();
                                    outputBuilder
                                            .append(iPerfInfo.getMessage())
                                            .append("\n");
                                } else if (iPerfInfo.getRecordType() == 4) {
                                    outputBuilder.setLength(0);
                                    outputBuilder.trimToSize();
                                    outputBuilder
                                            .append(iPerfInfo.getMessage())
                                            .append(",\n");
                                }

                                // Type 5 completes a header block: e.g. type 2 "A" then type 5 "B"
                                // gives "A\nB\n". With no rows yet it fills the connected header,
                                // otherwise it becomes this record's message and is added as a
                                // row.
                                if (iPerfInfo.getRecordType() == 5) {
                                    outputBuilder
                                            .append(iPerfInfo.getMessage())
                                            .append("\n");
                                    if (perfInfos.size() == 0) {
                                        connectedToText.setText(outputBuilder.toString());
                                        connectedLayout.setVisibility(View.VISIBLE);
                                        setListVisible(true);
                                    } else {
                                        iPerfInfo.setMessage(outputBuilder.toString());
                                        addInfo(iPerfInfo);
                                    }
                                } else if (iPerfInfo.getRecordType() == 6) {
                                    // Type 6 first hides every optional column and both dividers,
                                    // then shows at most one column per divider slot, so a column
                                    // from an earlier run never stays visible.
                                    lostTotalText.setVisibility(View.GONE);
                                    cwndText.setVisibility(View.GONE);
                                    retrText.setVisibility(View.GONE);
                                    jitterText.setVisibility(View.GONE);
                                    cwndDivider.setVisibility(View.GONE);
                                    retrDivider.setVisibility(View.GONE);
                                    // The first slot shows CWND or lost/total datagrams and the
                                    // second shows Retr or jitter, matching the priority used in
                                    // the row dialog.
                                    if (IPerfInfo.isTitleCWND()) {
                                        cwndText.setVisibility(View.VISIBLE);
                                        cwndDivider.setVisibility(View.VISIBLE);
                                    } else if (IPerfInfo.isTitleLostTotalDatagram()) {
                                        lostTotalText.setVisibility(View.VISIBLE);
                                        cwndDivider.setVisibility(View.VISIBLE);
                                    }
                                    if (IPerfInfo.isTitleRetr()) {
                                        retrText.setVisibility(View.VISIBLE);
                                        retrDivider.setVisibility(View.VISIBLE);
                                    } else if (IPerfInfo.isTitleJitter()) {
                                        jitterText.setVisibility(View.VISIBLE);
                                        retrDivider.setVisibility(View.VISIBLE);
                                    }
                                    labelLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }, activity.isNeedNetworkCheck());
        }
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    /**
     * Unlike resetTest, this shows the (empty) list rather than the empty layout, so the prompt is
     * hidden while the run starts.
     */
    private void clearResults() {
        perfInfos.clear();
        adapter.refresh();
        activity.collapseAppBar();
        labelLayout.setVisibility(View.GONE);
        connectedLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        setListVisible(true);
    }

    private void updateEmptyText() {
        // Mode 1 shows the server-mode description; every other mode shows the prompt to enter a
        // server.
        if (AppSettings.getInstance(activity).getIperfMode() == 1) {
            emptyText.setText(R.string.server_mode_description);
        } else {
            emptyText.setText(R.string.enter_iperf_server);
        }
    }


    private void setRunState(int i) {
        // Forwards the state to the activity together with the start label and true.
        activity.applyModeState(i, R.string.start, true);
    }


    /**
     * Exactly one of the empty layout and the result list is visible at any time.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
    }
}
