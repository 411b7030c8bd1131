/*
 * Runs a DNS propagation check screen: confirming input starts a run through NetworkToolsManager,
 * and its listener fills a header from type 1 or type 3 results and appends every other result to
 * infoList, the same list the adapter was built on. Tapping a result row builds an option list
 * with rows that depend on the record type and shows it in a CommonListDialog, and the share
 * action turns the type 0 rows into a text file. onCreateView must bind the views before onActivityCreated runs,
 * because onActivityCreated configures recyclerView and refers to the adapter it creates there. A second confirm
 * while a run is active stops it.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.DnsPropagationAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.DnsPropagationSettingsDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DnsPropagationInfo;
import com.galvenix.pingmasternetworktools.models.DnsPropagationServer;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xbill.DNS.SOARecord;
import org.xbill.DNS.Type;

/**
 * Fragment of DNS propagation
 *
 */

public class DnsPropagationFragment extends BaseToolFragment {

    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private DnsPropagationAdapter adapter;
    private LinearLayout mainLayout;
    private LinearLayout headerLayout;
    /**
     * Latest type 1 or type 3 result. It is null until one arrives, and it decides whether the
     * share text gets a header block and whether a header tap opens options.
     */
    private DnsPropagationInfo selectedInfo;
    private LinearLayout titlesLayout;
    private TextView titleView;
    private TextView subTitleView;
    private AppBarLayout appBarLayout;
    /**
     * Backing list shared with the adapter; it is final and only cleared in place, so the adapter
     * keeps seeing the same instance across runs.
     */
    private final ArrayList<DnsPropagationInfo> infoList = new ArrayList<>();
    /**
     * One-shot flag: once set by maybeCollapseHeader, the header is not collapsed again on scroll
     * until clearResults resets it for the next run.
     */
    private boolean isLoadingMore = false;

    /**
     * Share results
     */
    private void shareResults(){
        // Sharing is refused while a run is active, so partial results are never exported.
        if (NetworkToolsManager.getInstance().isDnsPropagationRunning()){
            activity.showSnackbar(mainLayout, getString(R.string.dns_propagation_active));
        }else if (adapter == null || adapter.getItemCount() <= 1){
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }else{
            String byAppName = getString(R.string.by_app_name);
            String title = String.format(byAppName, getString(R.string.dns_propagation));
            // The record type label comes from the current settings at share time, not from the
            // finished run, so changing the setting after a run changes the label.
            int recordType = AppSettings.getInstance(activity).getDnsPropagationRecordType();
            String textRecordTypeName = Type.string(recordType);
            String outputData;
            StringBuilder shareBuilder = new StringBuilder();
            if(selectedInfo != null){
                shareBuilder.append("---------------------------------------")
                        .append("\n")
                        .append(getString(R.string.check_domain))
                        .append(" ")
                        .append(DnsPropagationInfo.getEnteredIpOrHost())
                        .append("\n")
                        .append(String.format("%s %s", getString(R.string.record_type), textRecordTypeName))
                        .append("\n")
                        .append("---------------------------------------")
                        .append("\n\n");
            }

            // Only type 0 rows that have a server are written out; header-type and server-less
            // rows are skipped.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                DnsPropagationInfo info = adapter.getItem(i);
                if (info.getType() == 0){
                    DnsPropagationServer dnsPropagationServer = info.getDnsPropagationServer();
                    if (dnsPropagationServer != null) {
                        outputData = info.getOutputDataAsString();
                        // An empty output marks the server with a cross and the timed-out text,
                        // otherwise with a check mark and the output itself.
                        shareBuilder.append(TextUtils.isEmpty(outputData) ? "(\u00d7) " : "(\u2713) ")
                                .append(dnsPropagationServer.getCountry())
                                .append("\n")
                                .append(dnsPropagationServer.getServerName())
                                .append(" >>>> ")
                                .append(TextUtils.isEmpty(outputData) ? getString(R.string.timed_out) : outputData)
                                .append("\n")
                                .append("---------------------------------------")
                                .append("\n");
                    }
                }
            }

            shareBuilder.append("\n")
                    .append(title)
                    .append("\n")
                    .append(AndroidUtils.getAppStoreUrl(activity))
                    .append("\n\n");

            String fileName = "DNSPropagation_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis());
            AndroidUtils.shareTextFile(activity, shareBuilder, fileName);
        }
    }

    private void onHeaderClick(View v){
        // Only a type 1 header opens options; after a type 3 result the header ignores taps.
        if (selectedInfo != null && selectedInfo.getType() == 1){
            ArrayList<CommonItem> options = new ArrayList<>();
            // The host row is added only when the host is non-empty and differs, ignoring case,
            // from the IP address, so a plain IP input shows a single row.
            if (!TextUtils.isEmpty(DnsPropagationInfo.getHost()) && !String.valueOf(DnsPropagationInfo.getHost()).equalsIgnoreCase(DnsPropagationInfo.getIpAddress())) {
                options.add(new CommonItem(getString(R.string.host), DnsPropagationInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
            }
            options.add(new CommonItem(getString(R.string.ip_address_text),
                    String.valueOf(DnsPropagationInfo.getIpAddress()).replace("(", "").replace(")", ""),
                    CommonItem.OPTION_TYPE_MORE));
            showItemOptions(options);
        }
    }

    /**
     * Add a new propagation result to the list
     *
     * @param info new result
     */
    private void addInfo(DnsPropagationInfo info){
        // The adapter holds this same list, so appending here is what makes the new row exist for
        // it.
        infoList.add(info);
        // Notify adapter about the new item
        adapter.notifyItemInserted(infoList.size() - 1);
        // Scroll to last changes
        recyclerView.smoothScrollToPosition(infoList.size() - 1);
    }

    /**
     * Clear results
     */
    private void clearResults(){
        // The size is captured before clearing so the count of removed rows is still known when
        // the adapter is told.
        int oldSize = infoList.size();
        infoList.clear();

        adapter.moveItem(0, oldSize);
        // Passing true shows the list and hides the empty view, because a run is about to fill it.
        toggleEmptyState(true);

        activity.collapseAppBar();
        // Re-arms the one-shot header collapse for the new run.
        isLoadingMore = false;
        selectedInfo = null;
        headerLayout.setVisibility(View.GONE);

    }

    private void maybeCollapseHeader() {
        // canScrollVertically(-1) is true once the list is scrolled away from its top, so the
        // header collapses the first time that happens in a run.
        if (recyclerView.canScrollVertically(-1) && !isLoadingMore){
            isLoadingMore = true;
            collapseAppBar();
        }
    }

    private void showStatus(int status){
        // Callers pass 0 when idle or finished, 1 when a run starts and 2 after a stop.
        activity.applyModeState(status, R.string.check, true);
    }

    /**
     * Show options dialog
     *
     * @param options user options
     */
    private void showItemOptions(final ArrayList<CommonItem> options){
        // An empty option list shows no dialog, which is what happens for rows that are not type
        // 0.
        if (options.size() > 0){
            new CommonListDialog(activity, options) {
                @Override
                public void onMoreClicked(CommonItem item, View v) {
                    // Specific data takes precedence when present; an MX row "10:mail.example.com"
                    // passes "mail.example.com" instead of the full description.
                    activity.onDialogPrepared(TextUtils.isEmpty(item.getSpecificData()) ? item.getDescription() : item.getSpecificData(), v, getDialog());
                }
            }.createDialog();
        }
    }

    /**
     * Toggle between the empty layout and the results list
     */
    private void toggleEmptyState(boolean showRecycler){
        if (showRecycler){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens the settings dialog, share runs shareResults, and help shows the tool's
        // doc entry. True is returned for every id, including unmatched ones.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            new DnsPropagationSettingsDialog(activity).bindButtons();
        } else if(id == R.id.action_share) {
            shareResults();
        } else if(id == R.id.action_help) {
            showToolDetail(new DocInfo(R.string.dns_propagation,
                    R.string.dns_propagation_help,
                    R.drawable.ic_menu_dns_lookup));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onInputConfirmed(String data, EditText editText) {

        // The same confirm action toggles the tool: with a run active it stops that run and never
        // reads the input.
        if (NetworkToolsManager.getInstance().isDnsPropagationRunning()){

            NetworkToolsManager.getInstance().stopDnsPropagation();
            showStatus(2);

        }else{

            if (TextUtils.isEmpty(data)) {

                // do not allow empty input

            }else if (data.contains(" ")) {

                editText.setError(getString(R.string.enter_valid_host_ip));
                editText.requestFocus();

            }else{

                // Order matters: old rows are cleared, the header is fixed and expanded, and the
                // status is set to running before the run starts delivering results.
                clearResults();
                setHeaderScrollable(false);
                expandAppBar();
                showStatus(1);

                NetworkToolsManager.getInstance().runDnsPropagation(activity, data, new CallbackContract.ResultListener<DnsPropagationInfo>() {
                    @Override
                    public void onStatus(int status) {
                    }

                    @Override
                    public void onResult(DnsPropagationInfo dnsPropagationInfo) {

                        // Every callback applies this same guard before touching views.
                        if (isAdded() && isVisible()){

                            int type = dnsPropagationInfo.getType();

                            switch (type){

                                case 1:
                                    // Type 1 fills the header with the entered host and record
                                    // type in bold via Html.fromHtml; the record type is read from
                                    // settings, as in shareResults.
                                    selectedInfo = dnsPropagationInfo;
                                    String sRecordType = String.format("%s %s",
                                            getString(R.string.record_type), "<b>" + Type.string(AppSettings.getInstance(activity).getDnsPropagationRecordType()) + "</b>");
                                    headerLayout.setVisibility(View.VISIBLE);
                                    titleView.setVisibility(View.VISIBLE);
                                    subTitleView.setVisibility(View.VISIBLE);
                                    String sHost = "<b>"+ DnsPropagationInfo.getEnteredIpOrHost() +"</b>";
                                    titleView.setText(Html.fromHtml(String.format("%s %s", getString(R.string.check_domain), sHost)));
                                    subTitleView.setText(Html.fromHtml(sRecordType));
                                    // Column titles stay hidden until the first result row arrives
                                    // in the default branch.
                                    titlesLayout.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    // Type 3 shows only the formatted unknown-host subtitle,
                                    // expands both app bars and makes the header scrollable
                                    // instead of pinned.
                                    selectedInfo = dnsPropagationInfo;
                                    headerLayout.setVisibility(View.VISIBLE);
                                    String string = String.format(getString(R.string.unknown_host_check_propagation), DnsPropagationInfo.getEnteredIpOrHost());
                                    subTitleView.setText(Html.fromHtml(string));
                                    subTitleView.setVisibility(View.VISIBLE);
                                    titleView.setVisibility(View.GONE);
                                    titlesLayout.setVisibility(View.GONE);
                                    activity.expandAppBar();
                                    expandAppBar();
                                    setHeaderScrollable(true);
                                    break;
                                default:
                                    // The first appended row reveals the column titles; later rows
                                    // find them already visible.
                                    if (titlesLayout.getVisibility() == View.GONE){
                                        titlesLayout.setVisibility(View.VISIBLE);
                                    }
                                    addInfo(dnsPropagationInfo);
                                    break;

                            }

                        }

                    }

                    @Override
                    public void onEmpty() {
                        if (isAdded() && isVisible()) {

                            // Treated as the end of a run: the status goes idle and share is
                            // enabled only with more than one item.
                            showStatus(0);

                            setShareEnabled(adapter != null && adapter.getItemCount() > 1);

                            // The inner app bar collapses only when the list has been scrolled
                            // away from its top; the activity's bar collapses either way.
                            if (recyclerView.canScrollVertically(-1)) {
                                collapseAppBar();
                            }

                            activity.collapseAppBar();
                        }
                    }

                    @Override
                    public void onError(int e, String data) {
                        if (isAdded() && isVisible()) {
                            handleStatus(e);
                        }
                    }

                    @Override
                    public void onWarning(int warning) {// Nothing to do

                    }

                    @Override
                    public void onRetry(int retryIndex) {// Nothing to do

                    }
                }, activity.isNeedNetworkCheck());
            }
        }
    }

    public void collapseAppBar() {
        // appBarLayout is bound in onCreateView, so calls made before that do nothing.
        if (appBarLayout != null){
            appBarLayout.setExpanded(false);
        }
    }

    public void expandAppBar(){
        if (appBarLayout != null){
            appBarLayout.setExpanded(true);
        }
    }

    public void setHeaderScrollable(boolean enable){
        // The cast requires headerLayout to be a direct child of an AppBarLayout; any other parent
        // makes it throw ClassCastException.
        AppBarLayout.LayoutParams params =  (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
        // true passes 0 (no flags), false passes scroll, enter-always and snap combined;
        // onInputConfirmed passes false when a run starts and true for a type 3 result.
        if (enable)
            params.setScrollFlags(0);
        else
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup adapter
        adapter = new DnsPropagationAdapter(infoList) {
            @Override
            public void onItemClick(int position, View v) {
                DnsPropagationInfo dnsPropagationInfo = adapter.getItem(position);
                ArrayList<CommonItem> options = new ArrayList<>();

                // Only type 0 rows produce options; other types leave the list empty, so
                // showItemOptions shows nothing.
                if (dnsPropagationInfo.getType() == 0){
                    options.add(new CommonItem(getString(R.string.dns_server),
                            AndroidUtils.countryCodeToFlagEmoji(dnsPropagationInfo.getDnsPropagationServer().getCountryCode())
                                    + " " + dnsPropagationInfo.getDnsPropagationServer().getServerName()));
                    options.add(new CommonItem(getString(R.string.dns_server_address),
                            dnsPropagationInfo.getDnsPropagationServer().getDnsServerIpAddress(),
                            CommonItem.OPTION_TYPE_MORE));
                    // The record type label falls back to the settings value when the result
                    // carries no type name.
                    CommonItem recordNameItem = new CommonItem(getString(R.string.record_type),
                            TextUtils.isEmpty(dnsPropagationInfo.getDnsRecordType()) ? Type.string(AppSettings.getInstance(activity).getDnsPropagationRecordType()) : dnsPropagationInfo.getDnsRecordType(), CommonItem.OPTION_TYPE_STATUS_ICON);
                    // A non-null record adds a green check and rows for its data; a null record
                    // adds only the label with a red cross.
                    if (dnsPropagationInfo.getRecord() != null){
                        recordNameItem.setActionStatusIcon(R.drawable.ic_check_green);
                        options.add(recordNameItem);

                        // The switch uses the numeric record type; any type not listed adds no
                        // data rows beyond the label.
                        switch (dnsPropagationInfo.getDnsRecordTypeValue()){
                            case Type.A:
                                for (String ipAddressData : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.a_record), ipAddressData, CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.NS:
                                for (String nsData : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.ns_record), nsData, CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.CNAME:
                                for (String cnameData : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.cname_record), cnameData));
                                }
                                break;
                            case Type.SOA:
                                // SOA is read from the record object itself rather than from the
                                // output strings, and each numeric field is shown as text.
                                SOARecord soaRecord = (SOARecord) dnsPropagationInfo.getRecord();
                                options.add(new CommonItem(getString(R.string.host), String.valueOf(soaRecord.getHost()), CommonItem.OPTION_TYPE_MORE));
                                options.add(new CommonItem(getString(R.string.admin), String.valueOf(soaRecord.getAdmin())));
                                options.add(new CommonItem(getString(R.string.serial), String.valueOf(soaRecord.getSerial())));
                                options.add(new CommonItem(getString(R.string.refresh), String.valueOf(soaRecord.getRefresh())));
                                options.add(new CommonItem(getString(R.string.retry), String.valueOf(soaRecord.getRetry())));
                                options.add(new CommonItem(getString(R.string.expire), String.valueOf(soaRecord.getExpire())));
                                options.add(new CommonItem(getString(R.string.minimum), String.valueOf(soaRecord.getMinimum())));
                                break;
                            case Type.PTR:
                                for (String ptrData : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.ptr_record), ptrData, CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.AAAA:
                                for (String aaaaData : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.aaaa_record), aaaaData, CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.SRV:
                                for (String srvData : dnsPropagationInfo.getOutputData()) {
                                    CommonItem commonItem = new CommonItem(getString(R.string.srv_record), srvData, CommonItem.OPTION_TYPE_MORE);
                                    // With a limit of 5, "10 5 5060 sip.example.com." splits into
                                    // four parts and the target "sip.example.com." becomes the
                                    // specific data; any text past the fourth space stays in the
                                    // last part.
                                    String[] parts = srvData.split(" ", 5);
                                    if (parts.length > 1) {
                                        commonItem.setSpecificData(parts[parts.length - 1]);
                                    }
                                    options.add(commonItem);
                                }
                                break;
                            case Type.DS:
                                for (String dsData : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.ds_record), String.valueOf(dsData)));
                                }
                                break;
                            case Type.DNSKEY:
                                for (String dnskeyData : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.dnskey_record), String.valueOf(dnskeyData)));
                                }
                                break;
                            case Type.CAA:
                                // Keep the last quoted value as specific data
                                Pattern pattern = Pattern.compile("\"([^\"]*)\"");
                                for (String caaData : dnsPropagationInfo.getOutputData()) {
                                    CommonItem commonItem = new CommonItem(getString(R.string.caa_record), caaData, CommonItem.OPTION_TYPE_MORE);
                                    Matcher matcher = pattern.matcher(caaData);
                                    // Each match overwrites the previous one, so '0 issue
                                    // "ca.example"' keeps ca.example; a value without quotes keeps
                                    // no specific data.
                                    while (matcher.find()) {
                                        commonItem.setSpecificData(matcher.group(1));
                                    }
                                    options.add(commonItem);
                                }
                                break;
                            case Type.MX:
                                for (String mxData : dnsPropagationInfo.getOutputData()) {
                                    CommonItem commonItem = new CommonItem(getString(R.string.mx_record), mxData, CommonItem.OPTION_TYPE_MORE);
                                    // "10:mail.example.com" yields parts[1] = "mail.example.com";
                                    // a value with further colons keeps only the second segment.
                                    String[] parts = mxData.split(":");
                                    if (parts.length > 1) {
                                        commonItem.setSpecificData(parts[1]);
                                    }
                                    options.add(commonItem);
                                }
                                break;
                            case Type.TXT:
                                for (String text : dnsPropagationInfo.getOutputData()) {
                                    options.add(new CommonItem(getString(R.string.text_string), String.valueOf(text)));
                                }
                                break;
                        }

                    }else{
                        recordNameItem.setActionStatusIcon(R.drawable.ic_cross_red);
                        options.add(recordNameItem);
                    }
                }

                showItemOptions(options);
            }
        };

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(100L);
        recyclerView.setItemAnimator(itemAnimator);

        // Starts in the idle state before any input.
        showStatus(0);

        // Every scroll event calls maybeCollapseHeader, which acts at most once per run.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                maybeCollapseHeader();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setToolbarTitle(R.string.dns_propagation);

        setHasOptionsMenu(true);

        activity.logScreen(getClass().getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dns_propagation, container, false);

        // Setup view elements
        emptyLayout = view.findViewById(R.id.llEmpty);
        TextView emptyTextView = view.findViewById(R.id.tvEmpty);
        // The empty-state hint is formatted with the upper-cased lookup label.
        emptyTextView.setText(
                String.format(getString(R.string.enter_ip_address),
                        getString(R.string.lookup).toUpperCase()));
        recyclerView = view.findViewById(R.id.recyclerView);
        mainLayout = view.findViewById(R.id.llMain);
        headerLayout = view.findViewById(R.id.llHeader);
        titlesLayout = view.findViewById(R.id.llTitles);
        titleView = view.findViewById(R.id.tvTitle);
        subTitleView = view.findViewById(R.id.tvSubTitle);
        appBarLayout = view.findViewById(R.id.appBarLayoutInner);
        // Header and titles stay hidden until a run delivers its first header or row.
        titlesLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        headerLayout.setOnClickListener(this::onHeaderClick);
        // Starts on the empty view; clearResults switches to the list when a run begins.
        toggleEmptyState(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same NetworkToolsManager instance that starts the check stops it here, after the
        // superclass handling.
        NetworkToolsManager.getInstance().stopDnsPropagation();
    }
}
