/*
 * Runs a DNS lookup for a host or IP the user enters and shows each result as a row in a list,
 * backed by the dnsInfos list that the adapter also reads. onInputConfirmed either stops a running
 * lookup, or validates the input, clears the old rows and starts a new lookup through the
 * NetworkToolsManager singleton. That lookup's listener appends rows through addResult. Rows are
 * told apart by DnsInfo.getType(): 0 for a record, and 1 and 2 for rows filled from static DnsInfo
 * values such as the queried host and the query counts. Tapping a row opens a dialog of its
 * fields, and the share action turns the whole list into a text file. The view fields are set in
 * onCreateView and must exist before onActivityCreated runs and before any result arrives.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.DnsLookupAdapter;
import com.galvenix.pingmasternetworktools.custom.ListDividerDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.dialogs.DnsSettingsDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DnsInfo;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

import org.xbill.DNS.Type;

public class DnsLookupFragment extends BaseToolFragment {

    /**
     * The empty-state panel and the root layout, which anchors snackbars. Both are assigned in
     * onCreateView.
     */
    private LinearLayout emptyLayout, mainLayout;
    /**
     * Created in onActivityCreated and null until then, which is why shareResults and onEmpty
     * check it before reading the item count.
     */
    private DnsLookupAdapter dnsLookupAdapter;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter as the same instance. Rows are added and cleared here,
     * and they only show after the adapter is notified.
     */
    private final ArrayList<DnsInfo> dnsInfos = new ArrayList<>();

    /**
     * Builds a plain-text report of every row and hands it to AndroidUtils.shareTextAsFile.
     * Sharing is refused with a snackbar while a lookup runs. It also needs more than one row, so
     * a list holding a single row gives the nothing-to-share toast.
     */
    private void shareResults() {
        if (NetworkToolsManager.getInstance().isDnsRunning()) {
            activity.showSnackbar(mainLayout, getString(R.string.dns_lookup_is_running));
            return;
        }
        if (dnsLookupAdapter != null && dnsLookupAdapter.getItemCount() > 1) {
            String title = getString(R.string.by_app_name);
            String dnsServerIp = AppSettings.getInstance(activity).getDnsLookupServer();
            // A stored record type of 0 means automatic. Any other value is turned into its
            // mnemonic by dnsjava's Type.string, so 15 gives "MX".
            String queryType = (AppSettings.getInstance(activity).getDnsLookupQueryRecordType() == 0 ? getString(R.string.automatic) : Type.string(AppSettings.getInstance(activity).getDnsLookupQueryRecordType()));
            // An unset server falls back to the localized default label.
            if (TextUtils.isEmpty(dnsServerIp)) {
                dnsServerIp = getString(R.string.text_default);
            }
            // The server and query-type lines are built once and reused in every header row below.
            String tempString = String.format("%s %s", getString(R.string.dns_server), dnsServerIp);
            tempString += "\n" + String.format("%s %s", getString(R.string.query_type), queryType);
            StringBuilder shareBuilder = new StringBuilder();
            for (int i = 0; i < dnsLookupAdapter.getItemCount(); i++) {
                DnsInfo dnsInfo = dnsLookupAdapter.getItem(i);
                // Type 0 rows are records, type 1 rows print the header block and type 2 rows
                // print the summary. Any other type, including 3, adds nothing to the report.
                switch (dnsInfo.getType()) {
                    case 0:
                        shareBuilder.append(dnsInfo.getTitle());
                        shareBuilder.append(" (").append(dnsInfo.getDnsRecordType()).append(")");
                        shareBuilder.append("\n");
                        // SOA rows are written as their seven fields on separate lines in this
                        // fixed order, followed by a blank line.
                        if (dnsInfo.getDnsRecordTypeValue() == Type.SOA) {
                            shareBuilder.append(dnsInfo.getHost()).append("\n")
                                    .append(dnsInfo.getAdmin()).append("\n")
                                    .append(dnsInfo.getSerial()).append("\n")
                                    .append(dnsInfo.getMinimum()).append("\n")
                                    .append(dnsInfo.getRetry()).append("\n")
                                    .append(dnsInfo.getRefresh()).append("\n")
                                    .append(dnsInfo.getExpire()).append("\n\n");
                        } else {
                            // Other records use their description with the <b> and </b> tags
                            // stripped, because the report is plain text. String.valueOf turns a
                            // null description into the text "null" instead of throwing.
                            shareBuilder.append(String.valueOf(dnsInfo.getDescription()).replace("<b>", "").replace("</b>", "")).append("\n\n");
                        }
                        break;
                    case 1:
                        shareBuilder.append("---------------------------------------").append("\n");
                        // The host and count values are static on DnsInfo, so these lines show the
                        // latest lookup's values rather than data stored on the row itself.
                        shareBuilder.append(String.format(getString(R.string.dns_look_up_formatted), DnsInfo.getEnteredIpOrHost())).append("\n")
                                .append(tempString).append("\n").append("---------------------------------------").append("\n\n");
                        break;
                    case 2:
                        shareBuilder.append("---------------------------------------").append("\n");
                        shareBuilder.append(String.format(getString(R.string.lookup_stat), DnsInfo.getEnteredIpOrHost())).append("\n");
                        // The stats template contains markup, so Html.fromHtml renders it and only
                        // the resulting text is appended.
                        shareBuilder.append(Html.fromHtml(String.format(getString(R.string.dns_info_plain),
                                DnsInfo.getQueriesProcessed(), DnsInfo.getRecordReceived()))).append("\n");
                        shareBuilder.append("---------------------------------------").append("\n");
                        break;
                }
            }
            // The footer is the app-name template filled with the tool name, followed by the store
            // link.
            shareBuilder.append("\n").append(String.format(title, getString(R.string.dns_lookup))).append("\n")
                    .append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
            // The file name is DNSLookup_ followed by the current time as formatted by
            // AndroidUtils.
            AndroidUtils.shareTextAsFile(activity, shareBuilder, "DNSLookup_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Appends a row and notifies only that position, so existing rows are not rebound, then
     * scrolls so the newest row is visible. Needs the adapter from onActivityCreated and the list
     * view from onCreateView.
     */
    private void addResult(final DnsInfo dnsInfo) {
        dnsInfos.add(dnsInfo);
        dnsLookupAdapter.notifyItemInserted(dnsInfos.size() - 1);
        recyclerView.scrollToPosition(dnsInfos.size() - 1);
    }

    /**
     * Empties the list before a new lookup. The old size is read before clear() because it is
     * passed with 0 to the adapter's moveItem afterwards. The list view is then shown even while
     * empty, and the app bar is collapsed.
     */
    private void clearResults() {
        int size = dnsInfos.size();
        dnsInfos.clear();
        dnsLookupAdapter.moveItem(0, size);
        showResults(true);
        activity.collapseAppBar();
    }

    /**
     * Forwards a lookup state to the activity along with the lookup label. This class passes 0 at
     * start-up and on onEmpty, 1 when a lookup starts and 2 when the user stops one.
     */
    private void setLookupStatus(final int status) {
        activity.applyModeState(status, R.string.lookup, true);
    }

    /**
     * Switches between the empty panel and the list, so exactly one of the two is visible.
     */
    private void showResults(final boolean isResultAvailable) {
        if (isResultAvailable) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dnsLookupAdapter = new DnsLookupAdapter(activity, dnsInfos) {
            @Override
            public void onItemClick(final int position, final View clickedView) {
                DnsInfo dnsInfo = dnsLookupAdapter.getItem(position);
                ArrayList<CommonItem> commonItems = new ArrayList<>();
                switch (dnsInfo.getType()) {
                    // The summary row shows its two counters, read from static DnsInfo values
                    // rather than from the row.
                    case 2:
                        commonItems.add(new CommonItem(getString(R.string.processed_queries), String.valueOf(DnsInfo.getQueriesProcessed())));
                        commonItems.add(new CommonItem(getString(R.string.records_received), String.valueOf(DnsInfo.getRecordReceived())));
                        break;
                    case 1:
                        commonItems.add(new CommonItem(getString(R.string.host), DnsInfo.getEnteredIpOrHost(), CommonItem.OPTION_TYPE_MORE));
                        if (!String.valueOf(DnsInfo.getEnteredIpOrHost()).equalsIgnoreCase(DnsInfo.getIpAddress())) {
                            commonItems.add(new CommonItem(getString(R.string.ip_address_text), String.valueOf(DnsInfo.getIpAddress()).replace("(", "").replace(")", ""), CommonItem.OPTION_TYPE_MORE));
                        }
                        break;
                    // A record row starts with the record type, then adds fields chosen by the
                    // numeric record type, then TTL and raw string, which every record row gets.
                    // Most optional fields are skipped when empty, so the dialog shows no blank
                    // values.
                    case 0:
                        commonItems.add(new CommonItem(getString(R.string.record_type), dnsInfo.getDnsRecordType()));
                        switch (dnsInfo.getDnsRecordTypeValue()) {
                            case Type.CNAME:
                            case Type.DNAME:
                                if (!TextUtils.isEmpty(dnsInfo.getAlias())) {
                                    commonItems.add(new CommonItem(getString(R.string.alias), dnsInfo.getAlias()));
                                }
                                break;
                            case Type.HINFO:
                                if (!TextUtils.isEmpty(dnsInfo.getCpu())) {
                                    commonItems.add(new CommonItem(getString(R.string.cpu_text), dnsInfo.getCpu()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getOs())) {
                                    commonItems.add(new CommonItem(getString(R.string.os_text), dnsInfo.getOs()));
                                }
                                break;
                            case Type.NS:
                            case Type.PTR:
                                // For NS and PTR, the description itself is the host name, and it
                                // gets a more button.
                                commonItems.add(new CommonItem(getString(R.string.host), dnsInfo.getDescription(), CommonItem.OPTION_TYPE_MORE));
                                break;
                            case Type.MD:
                            case Type.MF:
                                if (!TextUtils.isEmpty(dnsInfo.getMailAgent())) {
                                    commonItems.add(new CommonItem(getString(R.string.mail_agent), dnsInfo.getMailAgent()));
                                }
                                break;
                            // SOA timing fields keep only the text before the first space, so a
                            // value of "7200 seconds" shows as "7200". Host, admin and serial are
                            // shown whole.
                            case Type.SOA:
                                commonItems.add(new CommonItem(getString(R.string.host), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                commonItems.add(new CommonItem(getString(R.string.admin), dnsInfo.getAdmin()));
                                commonItems.add(new CommonItem(getString(R.string.serial), dnsInfo.getSerial()));
                                commonItems.add(new CommonItem(getString(R.string.refresh), dnsInfo.getRefresh().split(" ")[0]));
                                commonItems.add(new CommonItem(getString(R.string.retry), dnsInfo.getRetry().split(" ")[0]));
                                commonItems.add(new CommonItem(getString(R.string.expire), dnsInfo.getExpire().split(" ")[0]));
                                commonItems.add(new CommonItem(getString(R.string.minimum), dnsInfo.getMinimum().split(" ")[0]));
                                break;
                            case Type.TXT:
                                commonItems.add(new CommonItem(getString(R.string.text_string), String.valueOf(dnsInfo.getValue())));
                                break;
                            case Type.GPOS:
                                if (!TextUtils.isEmpty(dnsInfo.getLatitude())) {
                                    commonItems.add(new CommonItem(getString(R.string.lat), dnsInfo.getLatitude()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getLongitude())) {
                                    commonItems.add(new CommonItem(getString(R.string.lng), dnsInfo.getLongitude()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getAltitude())) {
                                    commonItems.add(new CommonItem(getString(R.string.altitude), dnsInfo.getAltitude()));
                                }
                                break;
                            // LOC fields are always added. String.valueOf turns a missing value
                            // into the text "null" rather than leaving the line out, unlike GPOS
                            // above.
                            case Type.LOC:
                                commonItems.add(new CommonItem(getString(R.string.lat), String.valueOf(dnsInfo.getLatitude())));
                                commonItems.add(new CommonItem(getString(R.string.lng), String.valueOf(dnsInfo.getLongitude())));
                                commonItems.add(new CommonItem(getString(R.string.altitude), String.valueOf(dnsInfo.getAltitude())));
                                commonItems.add(new CommonItem(getString(R.string.h_precision), String.valueOf(dnsInfo.gethPrecision())));
                                commonItems.add(new CommonItem(getString(R.string.v_precision), String.valueOf(dnsInfo.getvPrecision())));
                                commonItems.add(new CommonItem(getString(R.string.size), String.valueOf(dnsInfo.getSize())));
                                break;
                            case Type.MB:
                            case Type.MG:
                                if (!TextUtils.isEmpty(dnsInfo.getMailBox())) {
                                    commonItems.add(new CommonItem(getString(R.string.mailbox), dnsInfo.getMailBox()));
                                }
                                break;
                            case Type.RP:
                                if (!TextUtils.isEmpty(dnsInfo.getMailBox())) {
                                    commonItems.add(new CommonItem(getString(R.string.mailbox), dnsInfo.getMailBox()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getHost())) {
                                    commonItems.add(new CommonItem(getString(R.string.text_domain), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            // NAPTR always shows order and priority, while flags, regexp, service
                            // and replacement appear only when present.
                            case Type.NAPTR:
                                commonItems.add(new CommonItem(getString(R.string.order), String.valueOf(dnsInfo.getOrder())));
                                commonItems.add(new CommonItem(getString(R.string.priority), String.valueOf(dnsInfo.getPriority())));
                                if (!TextUtils.isEmpty(dnsInfo.getFlags())) {
                                    commonItems.add(new CommonItem(getString(R.string.flags), dnsInfo.getFlags()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getRegExp())) {
                                    commonItems.add(new CommonItem(getString(R.string.text_reg_exp), dnsInfo.getRegExp()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getService())) {
                                    commonItems.add(new CommonItem(getString(R.string.service), dnsInfo.getService()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getHost())) {
                                    commonItems.add(new CommonItem(getString(R.string.replacement), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.MX:
                            case Type.KX:
                                commonItems.add(new CommonItem(getString(R.string.priority), String.valueOf(dnsInfo.getPriority())));
                                commonItems.add(new CommonItem(getString(R.string.host), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                break;
                            case Type.NSEC:
                                if (!TextUtils.isEmpty(dnsInfo.getNextDomainName())) {
                                    commonItems.add(new CommonItem(getString(R.string.next_name), dnsInfo.getNextDomainName(), CommonItem.OPTION_TYPE_MORE));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getRecordTypes())) {
                                    commonItems.add(new CommonItem(getString(R.string.types), dnsInfo.getRecordTypes()));
                                }
                                break;
                            // For AFSDB, a subtype of 0 is treated as unset and left out.
                            case Type.AFSDB:
                                if (!TextUtils.isEmpty(dnsInfo.getHost())) {
                                    commonItems.add(new CommonItem(getString(R.string.host), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                }
                                if (dnsInfo.getSubtype() != 0) {
                                    commonItems.add(new CommonItem(getString(R.string.subtype), String.valueOf(dnsInfo.getSubtype())));
                                }
                                break;
                            // DS and DLV share one layout. The footprint, algorithm and digest id
                            // are always shown, and the digest only when present.
                            case Type.DS:
                            case Type.DLV:
                                commonItems.add(new CommonItem(getString(R.string.footprint), String.valueOf(dnsInfo.getFootprint())));
                                commonItems.add(new CommonItem(getString(R.string.algorithm), String.valueOf(dnsInfo.getAlgorithm())));
                                commonItems.add(new CommonItem(getString(R.string.digest_id), String.valueOf(dnsInfo.getDigestID())));
                                if (!TextUtils.isEmpty(dnsInfo.getDigest())) {
                                    commonItems.add(new CommonItem(getString(R.string.digest), String.valueOf(dnsInfo.getDigest())));
                                }
                                break;
                            case Type.CERT:
                                commonItems.add(new CommonItem(getString(R.string.key_tag), String.valueOf(dnsInfo.getKeyTag())));
                                commonItems.add(new CommonItem(getString(R.string.algorithm), String.valueOf(dnsInfo.getAlgorithm())));
                                commonItems.add(new CommonItem(getString(R.string.cert_type), String.valueOf(dnsInfo.getCertType())));
                                if (!TextUtils.isEmpty(dnsInfo.getCert())) {
                                    commonItems.add(new CommonItem(getString(R.string.cert_text), String.valueOf(dnsInfo.getCert())));
                                }
                                break;
                            case Type.OPENPGPKEY:
                                if (!TextUtils.isEmpty(dnsInfo.getCert())) {
                                    commonItems.add(new CommonItem(getString(R.string.cert_text), String.valueOf(dnsInfo.getCert())));
                                }
                                break;
                            // For DNSKEY, the flags are shown through String.valueOf and always
                            // added, whereas CAA below adds the flags directly.
                            case Type.DNSKEY:
                                commonItems.add(new CommonItem(getString(R.string.flags), String.valueOf(dnsInfo.getFlags())));
                                commonItems.add(new CommonItem(getString(R.string.text_protocol), String.valueOf(dnsInfo.getProtocol())));
                                commonItems.add(new CommonItem(getString(R.string.algorithm), String.valueOf(dnsInfo.getAlgorithm())));
                                commonItems.add(new CommonItem(getString(R.string.footprint), String.valueOf(dnsInfo.getFootprint())));
                                if (!TextUtils.isEmpty(dnsInfo.getKey())) {
                                    commonItems.add(new CommonItem(getString(R.string.text_key), String.valueOf(dnsInfo.getKey())));
                                }
                                break;
                            case Type.CAA:
                                commonItems.add(new CommonItem(getString(R.string.flags), dnsInfo.getFlags()));
                                if (!TextUtils.isEmpty(dnsInfo.getTag())) {
                                    commonItems.add(new CommonItem(getString(R.string.tag_text), dnsInfo.getTag()));
                                }
                                if (!TextUtils.isEmpty(dnsInfo.getValue())) {
                                    commonItems.add(new CommonItem(getString(R.string.value), dnsInfo.getValue(), CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.SSHFP:
                                commonItems.add(new CommonItem(getString(R.string.algorithm), String.valueOf(dnsInfo.getAlgorithm())));
                                commonItems.add(new CommonItem(getString(R.string.digest_type), String.valueOf(dnsInfo.getDigestType())));
                                if (!TextUtils.isEmpty(dnsInfo.getFingerPrint())) {
                                    commonItems.add(new CommonItem(getString(R.string.fingerprint), String.valueOf(dnsInfo.getFingerPrint())));
                                }
                                break;
                            // A, AAAA and A6 share one IP row, which is shown only when an address
                            // is present.
                            case Type.A:
                            case Type.AAAA:
                            case Type.A6:
                                if (!TextUtils.isEmpty(dnsInfo.getHostAddress())) {
                                    commonItems.add(new CommonItem(getString(R.string.ip_address_text), dnsInfo.getHostAddress(), CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.RT:
                                if (!TextUtils.isEmpty(dnsInfo.getHost())) {
                                    commonItems.add(new CommonItem(getString(R.string.text_intermediate_host), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                }
                                break;
                            case Type.URI:
                                commonItems.add(new CommonItem(getString(R.string.priority), String.valueOf(dnsInfo.getPriority())));
                                if (!TextUtils.isEmpty(dnsInfo.getHost())) {
                                    commonItems.add(new CommonItem(getString(R.string.host), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                }
                                commonItems.add(new CommonItem(getString(R.string.weight), String.valueOf(dnsInfo.getWeight())));
                                break;
                            // SRV shows the same fields as URI plus the port, in the order
                            // priority, host, port, weight.
                            case Type.SRV:
                                commonItems.add(new CommonItem(getString(R.string.priority), String.valueOf(dnsInfo.getPriority())));
                                if (!TextUtils.isEmpty(dnsInfo.getHost())) {
                                    commonItems.add(new CommonItem(getString(R.string.host), dnsInfo.getHost(), CommonItem.OPTION_TYPE_MORE));
                                }
                                commonItems.add(new CommonItem(getString(R.string.port), String.valueOf(dnsInfo.getPort())));
                                commonItems.add(new CommonItem(getString(R.string.weight), String.valueOf(dnsInfo.getWeight())));
                                break;
                            // Any other record type shows only its type, TTL and raw string.
                            default:
                                break;
                        }
                        commonItems.add(new CommonItem(getString(R.string.ttl), dnsInfo.getTtl()));
                        commonItems.add(new CommonItem(getString(R.string.raw_string), dnsInfo.getRawString()));
                        break;
                }
                // Rows that produce no items, such as type 3 rows, open no dialog.
                if (commonItems.size() > 0) {
                    new CommonListDialog(activity, commonItems){
                        @Override
                        public void onMoreClicked(final CommonItem commonItem, final View anchoredMoreButton) {
                            // The item's description, the anchoring more button and this dialog
                            // are handed to the activity.
                            activity.onDialogPrepared(commonItem.getDescription(), anchoredMoreButton, getDialog());
                        }
                    }.createDialog();
                }
            }
        };
        // Fixed size tells RecyclerView that its own size does not depend on its rows. The default
        // animator shows new rows over 200 ms.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(dnsLookupAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ListDividerDecoration(activity, 1));
        RecyclerView.ItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setAddDuration(200);
        recyclerView.setItemAnimator(defaultItemAnimator);
        // The tool starts in state 0, before any lookup has run.
        setLookupStatus(0);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            new DnsSettingsDialog(activity).bindButtons();
        } else if (itemId == R.id.action_share) {
            shareResults();
        } else if (itemId == R.id.action_help) {
            showToolDetail(new DocInfo(R.string.dns_lookup, R.string.dns_lookup_help, R.drawable.ic_menu_dns_lookup));
        }
        return true;
    }

    @Override
    public void onInputConfirmed(final String inputText, final EditText editText) {
        if (NetworkToolsManager.getInstance().isDnsRunning()) {
            NetworkToolsManager.getInstance().stopDnsLookup();
            setLookupStatus(2);
        } else {
            if (TextUtils.isEmpty(inputText)) return;
            if (inputText.contains(" ")) {
                editText.setError(getString(R.string.enter_valid_host_ip));
                editText.requestFocus();
                return;
            }
            clearResults();
            setLookupStatus(1);
            NetworkToolsManager.getInstance().lookupDns(activity, inputText, new CallbackContract.ResultListener<DnsInfo>() {
                @Override
                public void onStatus(final int status) {
                }

                @Override
                public void onRetry(final int retryCount) {
                }

                @Override
                public void onWarning(final int warningStatus) {
                }

                @Override
                public void onResult(final DnsInfo result) {
                    // Results can arrive after the fragment has been detached or hidden. The
                    // isAdded and isVisible guards drop them then, so no view is touched. A result
                    // of type 3 also expands the app bar.
                    if (isAdded() && isVisible()) {
                        addResult(result);
                        if (result != null && result.getType() == 3) {
                            activity.expandAppBar();
                        }
                    }
                }

                @Override
                public void onError(final int errorCode, final String errorReason) {
                    if (isAdded() && isVisible()) {
                        // Errors are passed to the base class handleStatus by their code, under
                        // the same visibility guard.
                        handleStatus(errorCode);
                    }
                }

                @Override
                public void onEmpty() {
                    if (isAdded() && isVisible()) {
                        // The state is reset to 0, and sharing is enabled only with more than one
                        // row, the same threshold that shareResults uses.
                        setLookupStatus(0);
                        setShareEnabled(dnsLookupAdapter != null && dnsLookupAdapter.getItemCount() > 1);
                    }
                }
            }, activity.isNeedNetworkCheck());
        }
    }

    /**
     * Both this override and onResume only delegate to the base class.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the lookup on the shared manager, which is a singleton and outlives this fragment.
        super.onDestroy();
        NetworkToolsManager.getInstance().stopDnsLookup();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.dns_lookup);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState) {
        View inflatedView = layoutInflater.inflate(R.layout.fragment_dns_lookup, parent, false);
        emptyLayout = inflatedView.findViewById(R.id.llEmpty);
        TextView emptyText = inflatedView.findViewById(R.id.tvEmpty);
        emptyText.setText(String.format(getString(R.string.enter_ip_address), getString(R.string.lookup).toUpperCase()));
        recyclerView = inflatedView.findViewById(R.id.recyclerView);
        mainLayout = inflatedView.findViewById(R.id.llMain);
        showResults(false);
        return inflatedView;
    }
}
