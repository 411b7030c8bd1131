/*
 * Runs a DMARC lookup on a host or IP typed by the user and shows the outcome: a header for the
 * resolved or unknown host, a row for the found or missing record, and a list of the record's tags
 * and check results. Input confirmation starts or stops the lookup through NetworkToolsManager.
 * Its listener routes each DmarcInfo by integer type, either into the header views or into the
 * results list behind DmarcAdapter. hostInfo and recordInfo keep the header results so the click
 * handlers and shareResults can rebuild details later. Taps on list rows, the title or the record
 * row open detail or message dialogs, and the share action turns the same state into plain text.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.Html;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.DmarcAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.MessageDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DmarcInfo;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public class DmarcLookupFragment extends BaseToolFragment {
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private DmarcAdapter adapter;
    private LinearLayout headerLayout, titlesLayout, rowRecordLayout;
    private TextView titleText, rowRecordText, statusText;
    /**
     * hostInfo keeps the type 1 or 4 result and recordInfo the type 2 or 5 result. Neither one
     * enters the list, and clearResults resets both, along with the header views, before each
     * new run.
     */
    private DmarcInfo hostInfo, recordInfo;
    /**
     * One-shot guard for onListScrolled. It is set the first time the list scrolls off its top, so
     * the inner app bar collapses only once per lookup. clearResults clears it.
     */
    private boolean loadingMore = false;
    private AppBarLayout appBarLayout;
    private LinearLayout mainLayout;
    /**
     * Backing list shared with DmarcAdapter. Only results whose type reaches the default branch of
     * onResult are added, so its size counts tag and check rows, not header results.
     */
    private final ArrayList<DmarcInfo> results = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.dmarc_lookup);

        setHasOptionsMenu(true);
        activity.logScreen(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dmarc_lookup, container, false);
        // Views are looked up once here. The empty-state prompt fills the format placeholder of
        // enter_ip_address with the lookup label in upper case.
        emptyLayout = rootView.findViewById(R.id.llEmpty);
        ((TextView) rootView.findViewById(R.id.tvEmpty)).setText(String.format(getString(R.string.enter_ip_address), getString(R.string.lookup).toUpperCase()));
        recyclerView = rootView.findViewById(R.id.recyclerView);
        headerLayout = rootView.findViewById(R.id.llHeader);
        titlesLayout = rootView.findViewById(R.id.llTitles);
        titleText = rootView.findViewById(R.id.tvTitle);
        rowRecordText = rootView.findViewById(R.id.tvRowRecord);
        rowRecordLayout = rootView.findViewById(R.id.llRowRecord);
        statusText = rootView.findViewById(R.id.tvStatusText);
        appBarLayout = rootView.findViewById(R.id.appBarLayoutInner);

        mainLayout = rootView.findViewById(R.id.llMain);
        // The header, titles and record row stay hidden until onResult receives the matching
        // result type. The list stays hidden behind the empty layout until clearResults first
        // runs.
        titlesLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        rowRecordLayout.setVisibility(View.GONE);

        // Both click targets read state that onResult stores later. showHostDetails ignores taps
        // until hostInfo exists. showStatusDetails relies on the record row becoming visible only
        // after recordInfo is set.
        titleText.setOnClickListener(this::showHostDetails);
        rowRecordLayout.setOnClickListener(this::showStatusDetails);

        setContentVisible(false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter reads the same results list that addResult and clearResults change, so those
        // methods must report the changed rows to it.
        adapter = new DmarcAdapter(activity, results) {

            @Override
            public void onItemClick(int position, View view) {
                DmarcInfo item = adapter.getItem(position);

                // Type 3 rows fill the list handed to showDetailsDialog. For check types 6 to 9
                // the list stays empty, so only the MessageDialog appears and showDetailsDialog
                // does nothing.
                ArrayList<CommonItem> statusItems = new ArrayList<>();
                // 3: record tag
                if (item.getType() == 3) {
                    statusItems.add(new CommonItem(getString(R.string.tag_text), item.getTag()));
                    statusItems.add(new CommonItem(getString(R.string.value), item.getValue()));
                    statusItems.add(new CommonItem(getString(R.string.name), item.getName()));
                    statusItems.add(new CommonItem(getString(R.string.description), item.getDescription()));

                } else if (item.getType() == 6
                        || item.getType() == 7
                        || item.getType() == 9
                        || item.getType() == 8) {
                    // A check's own problem text wins. Otherwise a fixed message per type is used;
                    // for example, a type 9 row with empty problem text shows
                    // dmarc_no_multiple_record_message.
                    String title = "";
                    if (!TextUtils.isEmpty(item.getProblemText())) {
                        title = item.getProblemText();
                    } else {
                        if (item.getType() == 6) {
                            title = getString(R.string.dmarc_syntax_message);
                        } else if (item.getType() == 7) {
                            title = getString(R.string.dmarc_external_validation_message);
                        } else if (item.getType() == 9) {
                            title = getString(R.string.dmarc_no_multiple_record_message);
                        } else if (item.getType() == 8) {
                            title = getString(R.string.dmarc_policy_enabled_message);
                        }
                    }
                    if (title != null) {
                        new MessageDialog(DmarcLookupFragment.this.activity, title) {
                            @Override
                            protected void onOk() {

                            }
                        }.show();
                    }
                }


                showDetailsDialog(statusItems);
            }
        };

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        final RecyclerView.ItemAnimator animator = new androidx.recyclerview.widget.DefaultItemAnimator();
        animator.setAddDuration(200L);
        recyclerView.setItemAnimator(animator);
        // Starts in status 0, the same value set when onEmpty ends a run. 1 is set when a lookup
        // starts and 2 when one is stopped, and all are forwarded to activity.applyModeState.
        setStatus(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event is forwarded, so onListScrolled must stay cheap and guard
                // itself with loadingMore.
                onListScrolled();
            }
        });

    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop any running DMARC lookup
        NetworkToolsManager.getInstance().stopDmarc();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_settings).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_share) {
            shareResults();
        } else if (itemId == R.id.action_help) {
            showToolDetail((new DocInfo(R.string.dmarc_lookup, R.string.dmarc_lookup_help, R.drawable.ic_dmarc)));
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    private void shareResults() {

        // Sharing is refused while a lookup runs, so the text is never built from a half-filled
        // list.
        if (NetworkToolsManager.getInstance().isDmarcRunning()) {
            activity.showSnackbar(mainLayout, getString(R.string.dmarc_lookup_is_running));
            return;
        }

        if (adapter != null) {
            // More than one list row is required. Header results are not in the list, so a run
            // that found a record and produced a single tag row reports nothing to share.
            if (adapter.getItemCount() > 1) {
                String messageBody = getString(R.string.by_app_name);
                StringBuilder shareBuilder = new StringBuilder();

                // The host banner is added only once a type 1 or 4 result was stored, and it uses
                // the static entered host from DmarcInfo.
                if (hostInfo != null) {
                    shareBuilder.append("---------------------------------------\n");
                    shareBuilder.append(getString(R.string.dmarc_lookup_of) + " ");
                    shareBuilder.append(DmarcInfo.getEnteredIpOrHost());
                    shareBuilder.append("\n");
                    shareBuilder.append("---------------------------------------\n\n");
                }

                //adding top info
                if (recordInfo != null) {
                    // 2: record found
                    if (recordInfo.getType() == 2) {
                        shareBuilder.append("✓ " + getString(R.string.dmarc_record_found));
                        shareBuilder.append("\n");
                        shareBuilder.append(recordInfo.getRawRecord());
                        shareBuilder.append("\n---------------------------------------\n\n");

                        // Only tag rows (type 3) and check rows (6 to 9) produce text; the switch
                        // skips other types. Tags are written as tag|value|name.
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            DmarcInfo item = adapter.getItem(i);
                            switch (item.getType()) {
                                case 3:
                                    shareBuilder.append(item.getTag() + "|" + item.getValue() + "|" + item.getName());
                                    shareBuilder.append("\n");
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    String title = "";
                                    // A non-empty problem text marks a failed check with ⚠ and a
                                    // failure label; otherwise the row gets ✓ and a pass label.
                                    // For example, type 8 with problem text gives the
                                    // dmarc_policy_not_enabled label.
                                    if (!TextUtils.isEmpty(item.getProblemText())) {
                                        shareBuilder.append("⚠ ");
                                        if (item.getType() == 6) {
                                            title += "" + getString(R.string.dmarc_syntax_invalid);
                                        } else if (item.getType() == 7) {
                                            title += "" + getString(R.string.dmarc_external_validation_issue);
                                        } else if (item.getType() == 9) {
                                            title += "" + getString(R.string.dmarc_multiple_record_found);
                                        } else if (item.getType() == 8) {
                                            title += "" + getString(R.string.dmarc_policy_not_enabled);
                                        }
                                    } else {
                                        shareBuilder.append("✓ ");
                                        if (item.getType() == 6) {
                                            title += "" + getString(R.string.dmarc_syntax_check);
                                        } else if (item.getType() == 7) {
                                            title += "" + getString(R.string.dmarc_external_validation);
                                        } else if (item.getType() == 9) {
                                            title += "" + getString(R.string.dmarc_no_multiple_record);
                                        } else if (item.getType() == 8) {
                                            title += "" + getString(R.string.dmarc_policy_enabled);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(title)) {
                                        shareBuilder.append(title);
                                        shareBuilder.append("\n");
                                    }

                                    break;
                            }

                        }

                    // 5: record not found
                    } else if (recordInfo.getType() == 5) {
                        // For a missing record only this status line is written; no list rows are
                        // appended.
                        shareBuilder.append("× " + getString(R.string.dmarc_record_not_found));
                        shareBuilder.append("\n");
                        shareBuilder.append("---------------------------------------\n\n");

                    }
                }
                // The footer formats by_app_name with the tool name and adds the store link. The
                // share title is DMARCLookup_ followed by the current time formatted for a file
                // name.
                shareBuilder.append("\n").append(String.format(messageBody, getString(R.string.dmarc_lookup))).append("\n")
                        .append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
                AndroidUtils.shareText(activity, shareBuilder,
                        "DMARCLookup_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
            } else {
                AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
            }

        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    @Override
    public void onInputConfirmed(String textIn, EditText inputView) {
        // The same confirm action toggles. While a lookup runs, it stops the lookup, sets status 2
        // and ignores the input text.
        if (NetworkToolsManager.getInstance().isDmarcRunning()) {
            NetworkToolsManager.getInstance().stopDmarc();
            setStatus(2);
        } else {
            // Empty input does nothing. Input containing a space is rejected with an error on the
            // field before any state is touched.
            if (!TextUtils.isEmpty(textIn)) {
                if (textIn.contains(" ")) {
                    inputView.setError(getString(R.string.enter_valid_host_ip));
                    inputView.requestFocus();
                    return;
                }
                // State is reset before the run starts so results from the previous host never mix
                // with the new ones. setHeaderScrollable(false) gives the header the scroll,
                // enter-always and snap flags, and the inner app bar is expanded while results
                // stream in.
                clearResults();
                setHeaderScrollable(false);
                expandAppBar();
                setStatus(1);

                NetworkToolsManager.getInstance().runDmarc(activity, textIn, new CallbackContract.ResultListener<DmarcInfo>() {
                    @Override
                    public void onEmpty() {
                        // Each callback returns early unless both isAdded() and isVisible() hold, so nothing
                        // is applied to the views when either check fails.
                        if (!isAdded() || !isVisible()) return;
                        // onEmpty is treated as the end of the run. Status returns to 0, sharing
                        // is enabled only with more than one list row, and the inner app bar
                        // collapses only if the list is scrolled off its top.
                        setStatus(0);
                        setShareEnabled(adapter != null && adapter.getItemCount() > 1);
                        if (recyclerView.canScrollVertically(-1)) {
                            collapseAppBar();
                        }
                        activity.collapseAppBar();
                    }

                    @Override
                    public void onError(int type, String text) {
                        if (!isAdded() || !isVisible()) return;
                        // Error types are handed to handleStatus; the error text is not used here.
                        handleStatus(type);
                    }

                    @Override
                    public void onResult(DmarcInfo item) {
                        if (!isAdded() || !isVisible()) return;
                        // Header types update fixed views and are remembered in hostInfo or
                        // recordInfo. Every other type is appended to the list.
                        switch (item.getType()) {
                            case 2: // record found
                                recordInfo = item;
                                headerLayout.setVisibility(View.VISIBLE);
                                rowRecordLayout.setVisibility(View.VISIBLE);
                                statusText.setText(getString(R.string.dmarc_record_found));
                                rowRecordText.setText(item.getRawRecord());
                                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_green, 0, 0, 0);
                                rowRecordText.setVisibility(View.VISIBLE);
                                break;
                            case 5: // record not found
                                recordInfo = item;
                                headerLayout.setVisibility(View.VISIBLE);
                                rowRecordLayout.setVisibility(View.VISIBLE);
                                statusText.setText(getString(R.string.dmarc_record_not_found));
                                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross_red, 0, 0, 0);
                                // The raw record text view is hidden, since a missing record has
                                // no raw record to show.
                                rowRecordText.setVisibility(View.GONE);
                                break;
                            case 4: // unknown host
                                //needed to save this to show details
                                hostInfo = item;
                                headerLayout.setVisibility(View.VISIBLE);
                                rowRecordLayout.setVisibility(View.GONE);
                                titleText.setText(Html.fromHtml(String.format(getString(R.string.unknown_host_dmarc_lookup), DmarcInfo.getEnteredIpOrHost())));
                                titlesLayout.setVisibility(View.GONE);
                                //Always show toolbar
                                activity.expandAppBar();
                                expandAppBar();
                                // An unknown host keeps both app bars expanded. It also switches
                                // the header to flag-free layout params, because
                                // setHeaderScrollable(true) passes 0.
                                setHeaderScrollable(true);
                                break;
                            case 1: // resolved host
                                hostInfo = item;
                                headerLayout.setVisibility(View.VISIBLE);
                                // The entered host is wrapped in bold tags and rendered with
                                // Html.fromHtml after the dmarc_lookup_of label.
                                String hostText = "<b>" + DmarcInfo.getEnteredIpOrHost() + "</b>";
                                titleText.setText(Html.fromHtml(String.format("%s %s", getString(R.string.dmarc_lookup_of), hostText)));
                                titlesLayout.setVisibility(View.GONE);
                                rowRecordLayout.setVisibility(View.GONE);
                                break;
                            default:
                                // The column titles appear with the first list row and stay
                                // visible for the rest of the run.
                                if (titlesLayout.getVisibility() == View.GONE) {
                                    titlesLayout.setVisibility(View.VISIBLE);
                                }
                                addResult(item);
                                break;
                        }
                    }

                    @Override
                    public void onWarning(int warningCode) {
                    }

                    @Override
                    public void onStatus(int status) {
                    }

                    @Override
                    public void onRetry(int retryCount) {

                    }
                }, activity.isNeedNetworkCheck());
            }


        }
    }

    /**
     * Both helpers act on this fragment's inner AppBarLayout and do nothing before onCreateView
     * has found it.
     */
    public void collapseAppBar() {
        if (appBarLayout != null)
            appBarLayout.setExpanded(false);
    }

    public void expandAppBar() {
        if (appBarLayout != null)
            appBarLayout.setExpanded(true);
    }


    private void setStatus(int status) {
        activity.applyModeState(status, R.string.lookup, true);
    }

    /**
     * true passes 0 as the flags, and false passes SCROLL, ENTER_ALWAYS and SNAP combined. The
     * header must sit in an AppBarLayout for the cast to hold.
     */
    public void setHeaderScrollable(boolean hasScrollFlags) {
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
        if (hasScrollFlags) {
            params.setScrollFlags(0);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        }
    }

    private void onListScrolled() {
        // canScrollVertically(-1) is true once the list is scrolled away from its top. The first
        // such event in a run collapses the inner app bar.
        if (recyclerView.canScrollVertically(-1)) {
            if (!loadingMore) {
                loadingMore = true;
                collapseAppBar();
            }

        }
    }

    private void clearResults() {
        // The size is read before clear(), since afterwards it is 0; the old count, with start 0,
        // goes to adapter.notifyItemRangeRemoved. Clearing also shows the list instead of the empty layout and resets
        // loadingMore for the next run.
        int size = results.size();
        results.clear();
        adapter.notifyItemRangeRemoved(0, size);
        setContentVisible(true);
        activity.collapseAppBar();
        loadingMore = false;
        hostInfo = null;
        recordInfo = null;
        headerLayout.setVisibility(View.GONE);
        titlesLayout.setVisibility(View.GONE);
        rowRecordLayout.setVisibility(View.GONE);
    }

    private void addResult(DmarcInfo item) {
        // The new row's index is size minus one, e.g. 2 after a third row is added. It is passed
        // to both adapter.notifyItemInserted and recyclerView.smoothScrollToPosition.
        results.add(item);
        adapter.notifyItemInserted(results.size() - 1);
        recyclerView.smoothScrollToPosition(results.size() - 1);
    }

    private void setContentVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    private void showHostDetails(final View view) {
        // Only a resolved host (type 1) opens details; after an unknown host, taps on the title do
        // nothing.
        if (hostInfo != null) {
            if (hostInfo.getType() == 1) {
                ArrayList<CommonItem> statusItems = new ArrayList<>();
                statusItems.add(new CommonItem(getString(R.string.host), DmarcInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));

                if (!String.valueOf(DmarcInfo.getEnteredIpOrHost()).equalsIgnoreCase(DmarcInfo.getIpAddress())) {
                    statusItems.add(new CommonItem(getString(R.string.ip_address_text), String.valueOf(DmarcInfo.getIpAddress()).replace("(", "").replace(")", ""), CommonItem.OPTION_TYPE_MORE));
                }
                showDetailsDialog(statusItems);
            }

        }
    }

    private void showStatusDetails(final View view) {
        ArrayList<CommonItem> statusItems = new ArrayList<>();
        statusItems.add(new CommonItem(getString(R.string.host), DmarcInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));

        // Any type other than 2 is shown as not found. recordInfo is expected to be set, because
        // the record row only becomes visible in the type 2 and 5 branches of onResult.
        if (recordInfo.getType() == 2) {
            CommonItem commonItem = new CommonItem(getString(R.string.status), getString(R.string.dmarc_record_found), CommonItem.OPTION_TYPE_STATUS_ICON);
            commonItem.setActionStatusIcon(R.drawable.ic_check_green);
            statusItems.add(commonItem);

            statusItems.add(new CommonItem(getString(R.string.dmarc_record), recordInfo.getRawRecord()));

        } else {
            CommonItem commonItem = new CommonItem(getString(R.string.status), getString(R.string.dmarc_record_not_found), CommonItem.OPTION_TYPE_STATUS_ICON);
            commonItem.setActionStatusIcon(R.drawable.ic_cross_red);
            statusItems.add(commonItem);
        }
        showDetailsDialog(statusItems);
    }

    private void showDetailsDialog(ArrayList<CommonItem> statusItems) {
        // An empty list opens nothing, which is how check rows avoid a second dialog.
        if (statusItems.size() > 0) {
            //Dialog
            new CommonListDialog(activity, statusItems) {
                @Override
                public void onMoreClicked(CommonItem item, View anchor) {
                    // The more action prefers the item's specific data and falls back to its
                    // description, passing the anchor and the open dialog on to the activity.
                    DmarcLookupFragment.this.activity.onDialogPrepared(TextUtils.isEmpty(item.getSpecificData()) ? item.getDescription() : item.getSpecificData(), anchor, getDialog());
                }
            }.createDialog();
        }
    }
}
