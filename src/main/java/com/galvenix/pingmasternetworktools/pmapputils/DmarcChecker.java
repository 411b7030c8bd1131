/*
 * Looks up a host's DMARC TXT record on a background thread and streams what it finds to a
 * callback as DmarcInfo entries tagged with numeric type codes. startCheck resolves the host on the
 * caller's thread, then runDmarcCheck publishes host info, queries "_dmarc." plus the host, splits
 * the record into tag/value entries, and follows them with validation, rua, multiple-record and
 * none-policy notes. The callback, topDomain and the two label maps belong to the current run, and
 * each new run overwrites them. Every run ends in finish(), which sends onEmpty at most once per
 * startCheck call.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.DmarcInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract.DmarcCallback;

public class DmarcChecker {
    private Thread dmarcThread;
    /**
     * Cleared by cancel, finish and reportError; the worker checks it between steps and stops
     * early once it is false.
     */
    private boolean dmarcRunning;
    /**
     * startCheck resets it and the first finish sets it, so the completion callback fires once even
     * when finish runs both in a branch and in the finally block, or in cancel and again in the
     * worker.
     */
    private boolean suppressFinishCallback;
    private DmarcCallback<DmarcInfo> callback;
    /**
     * Set by runDmarcCheck and read by buildRuaAuthWarning to compare against report addresses.
     */
    private String topDomain;
    /**
     * Filled by loadTagLabels and keyed by lower-case tag; any other tag looks up null.
     */
    private HashMap<String, String> tagNames;
    private HashMap<String, String> tagDescriptions;

    /**
     * Clears the flag so the worker's checks exit, and interrupts the thread so a pending
     * Thread.sleep throws. It then calls finish so onEmpty goes out at once; the finish the worker
     * reaches later is suppressed.
     */
    void cancel() {
        dmarcRunning = false;
        if (dmarcThread != null) {
            dmarcThread.interrupt();
        }
        finish();
    }

    boolean isRunning() {
        return dmarcRunning;
    }

    /**
     * Resolution happens on the calling thread before any thread starts. If it fails, the caller
     * gets onError with code 1 and the text as entered, then onEmpty, and no worker runs. Later
     * queries use the scheme-stripped host.
     */
    public void startCheck(Context context, String enteredValue, DmarcCallback<DmarcInfo> cb) {
        String cleanValue = HostUtils.stripHttpScheme(enteredValue);
        this.callback = cb;
        // Must be reset before anything can call finish, or the previous run's completion would
        // silence this one.
        suppressFinishCallback = false;
        InetAddress resolved;
        try {
            resolved = DnsLookup.resolveAddress(cleanValue);
        } catch (UnknownHostException e) {
            reportError(1, enteredValue);
            notifyComplete();
            return;
        }
        // Set before the thread starts so the worker's first check sees an active run.
        dmarcRunning = true;
        dmarcThread = new Thread(() -> runDmarcCheck(resolved, cleanValue, context));
        dmarcThread.start();
    }


    /**
     * The finally block always calls finish, so completion is reported after an I/O error or an
     * interrupt too. When an address is present, a type 1 host entry goes out first.
     */
    private void runDmarcCheck(InetAddress resolved, String host, Context context) {
        if (resolved != null) {
            String resolvedStr = resolved.getHostAddress();
            // This return sits outside the try, so the finish in the finally block is not reached
            // on this path.
            if (!dmarcRunning || Thread.currentThread().isInterrupted()) return;
            addHostInfo(host, resolvedStr);
        }

        StringBuilder dmarcRecordStr = new StringBuilder();
        // Must be set before buildRuaAuthWarning reads it.
        topDomain = HostUtils.normalizeHost(host);
        // Built from the host as entered, not from topDomain; for example, example.com gives
        // _dmarc.example.com.
        final String domain = "_dmarc." + host;

        try {
            // dnsjava's Lookup.run returns null when the lookup gets no answer, which leads to the
            // type 5 branch below.
            Record[] records = queryTxtRecords(domain);
            if (records != null) {
                Record txtRecord = null;
                Record dmarcRecord = null;
                // Loaded only when records exist, and before parseTags looks up names and
                // descriptions.
                loadTagLabels(context);

                // The first TXT answer is kept in txtRecord and the last of any later ones in
                // dmarcRecord, so a non-null dmarcRecord means at least two TXT records came back.
                for (Record record : records) {
                    if (!dmarcRunning || Thread.currentThread().isInterrupted()) break;
                    dmarcRecordStr.setLength(0);
                    if (record.getType() == Type.TXT) {
                        if (txtRecord == null) {
                            txtRecord = (TXTRecord) record;
                        } else {
                            dmarcRecord = (TXTRecord) record;
                        }
                    }
                }
                // With two or more records, only the first and last raw texts and a type 9 warning
                // are published; no tags are parsed or validated.
                if (dmarcRecord != null) {
                    publishRawRecord(txtRecord.rdataToString());
                    publishRawRecord(dmarcRecord.rdataToString());
                    publish(buildMultipleRecordsInfo(true));
                } else if (txtRecord != null) {
                    ArrayList<DmarcInfo> dmarcInfoList = parseTags(txtRecord.rdataToString());

                    for (DmarcInfo dmarcInfo : dmarcInfoList) {
                        publish(dmarcInfo);
                        // An interrupt from cancel surfaces here as InterruptedException.
                        Thread.sleep(50);
                    }
                    if (dmarcInfoList.size() > 0) {
                        publish(validateRecord(dmarcInfoList, txtRecord.rdataToString()));
                        Thread.sleep(50);
                        publish(buildRuaAuthWarning(dmarcInfoList));
                        Thread.sleep(50);
                        // With false, the type 9 entry carries empty text, so the receiver still
                        // gets one entry of each summary kind.
                        publish(buildMultipleRecordsInfo(false));
                        Thread.sleep(50);
                        publish(buildNoneWarning(dmarcInfoList));
                    }
                }
            } else {
                // With no answer, a single type 5 entry is published. This finish and the one in
                // finally send onEmpty only once, because the first sets suppressFinishCallback.
                DmarcInfo dmarcInfo = new DmarcInfo();
                dmarcInfo.setType(5);
                publish(dmarcInfo);
                if (dmarcThread == Thread.currentThread()) finish();
            }
        } catch (InterruptedException e) {
            // Interrupted during a pause, which is how cancel stops the worker. The flag is
            // cleared so isRunning reports false.
            if (dmarcThread == Thread.currentThread()) dmarcRunning = false;
            e.printStackTrace();
        } catch (IOException e) {
            // Covers failures while building the resolver or querying. Nothing more is published,
            // but the finally still completes the run.
            e.printStackTrace();
        } finally {
            if (dmarcThread == Thread.currentThread()) finish();
        }
    }


    // Queries TXT records through a fixed public resolver, without caching.
    // The system properties pm.dmarc.resolver and pm.dns.port point it elsewhere.
    private Record[] queryTxtRecords(String domain) throws IOException {
        Lookup lookup = new Lookup(domain, Type.TXT);
        lookup.setCache(null);
        ExtendedResolver resolver = new ExtendedResolver(new String[]{System.getProperty("pm.dmarc.resolver", "8.8.8.8")});
        resolver.setPort(Integer.getInteger("pm.dns.port", 53));
        lookup.setResolver(resolver);
        return lookup.run();
    }


    /**
     * Called from the worker thread, so the callback must do any switch to another thread itself.
     */
    private void publish(DmarcInfo dmarcInfo) {
        if (callback != null) {
            callback.onResult(dmarcInfo);
        }
    }

    /**
     * Also called by cancel on the caller's thread. It clears the thread reference, so a later
     * cancel interrupts nothing.
     */
    private void finish() {
        dmarcRunning = false;
        dmarcThread = null;
        // The completion callback is delivered only once per run.
        if (!suppressFinishCallback) {
            suppressFinishCallback = true;
            notifyComplete();
        }
    }

    /**
     * Does not send onEmpty or set suppressFinishCallback; startCheck calls notifyComplete itself
     * right after this.
     */
    private void reportError(int code, String message) {
        dmarcRunning = false;
        dmarcThread = null;
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    /**
     * onEmpty serves as the completion signal on every path, success or failure.
     */
    private void notifyComplete() {
        if (callback != null) {
            callback.onEmpty();
        }
    }

    /**
     * Lookups are case-sensitive, so an unknown tag or an upper-case one such as "P" gets a null
     * name; describeTag behaves the same.
     */
    private String nameTag(String tag) {
        return tagNames.get(tag);
    }
    private String describeTag(String tag) {
        return tagDescriptions.get(tag);
    }

    /**
     * The host and IP go through static calls on DmarcInfo after a static reset, not onto the
     * instance being published, which carries only its type.
     */
    private void addHostInfo(String host, String ip) {
        DmarcInfo dmarcInfo = new DmarcInfo();
        DmarcInfo.reset();
        DmarcInfo.setEnteredIpOrHost(host);
        DmarcInfo.setIpAddress(ip);
        dmarcInfo.setType(1);
        publish(dmarcInfo);
    }

    private void publishRawRecord(String raw) {
        DmarcInfo txtDmarcInfo = new DmarcInfo();
        txtDmarcInfo.setType(2);
        txtDmarcInfo.setRawRecord(raw);
        publish(txtDmarcInfo);
    }

    private ArrayList<DmarcInfo> parseTags(String rawRecord) {
        publishRawRecord(rawRecord);
        ArrayList<DmarcInfo> infoList = new ArrayList<DmarcInfo>();
        String[] sRecords = rawRecord.split(";");
        for (String tag : sRecords) {
            String[] tagValue = tag.split("=");
            if (tagValue.length > 1) {
                final DmarcInfo dmarcInfo = new DmarcInfo();
                dmarcInfo.setType(3);
                // dnsjava's rdataToString wraps TXT strings in quotes, so quotes are removed from
                // both tag and value after trimming.
                dmarcInfo.setTag(String.valueOf(tagValue[0]).trim().replaceAll("\"", ""));
                dmarcInfo.setValue(String.valueOf(tagValue[1]).trim().replaceAll("\"", ""));
                dmarcInfo.setName(nameTag(dmarcInfo.getTag()));
                dmarcInfo.setDescription(describeTag(dmarcInfo.getTag()));
                infoList.add(dmarcInfo);
            }
        }
        return infoList;
    }

    /**
     * Rebuilds both maps on every run from string resources, using the Context passed to startCheck,
     * on the worker thread.
     */
    private void loadTagLabels(Context context) {
        tagNames = new HashMap<String, String>();
        tagDescriptions = new HashMap<String, String>();
        tagNames.put("v", context.getString(R.string.v_name));
        tagNames.put("p", context.getString(R.string.p_name));
        tagNames.put("rua", context.getString(R.string.rua_name));
        tagNames.put("ruf", context.getString(R.string.ruf_name));
        tagNames.put("rf", context.getString(R.string.rf_name));
        tagNames.put("pct", context.getString(R.string.pct_name));
        tagNames.put("adkim", context.getString(R.string.adkim_name));
        tagNames.put("aspf", context.getString(R.string.aspf_name));
        tagNames.put("sp", context.getString(R.string.sp_name));
        tagNames.put("fo", context.getString(R.string.fo_name));
        tagNames.put("ri", context.getString(R.string.ri_name));
        tagDescriptions.put("v", context.getString(R.string.v_desc));
        tagDescriptions.put("p", context.getString(R.string.p_desc));
        tagDescriptions.put("rua", context.getString(R.string.rua_desc));
        tagDescriptions.put("ruf", context.getString(R.string.ruf_desc));
        tagDescriptions.put("rf", context.getString(R.string.rf_desc));
        tagDescriptions.put("pct", context.getString(R.string.pct_desc));
        tagDescriptions.put("adkim", context.getString(R.string.adkim_desc));
        tagDescriptions.put("aspf", context.getString(R.string.aspf_desc));
        tagDescriptions.put("sp", context.getString(R.string.sp_desc));
        tagDescriptions.put("fo", context.getString(R.string.fo_desc));
        tagDescriptions.put("ri", context.getString(R.string.ri_desc));
    }

    /**
     * Gathers every problem into the text of one type 6 entry; empty text means no problem was
     * found. Callers must pass a non-empty list, since get(0) is read.
     */
    private DmarcInfo validateRecord(ArrayList<DmarcInfo> infoList, String TXTValue) {
        final DmarcInfo dmarcInfoReturn = new DmarcInfo();
        dmarcInfoReturn.setType(6);
        final StringBuilder msg = new StringBuilder();
        boolean containsp = false;
        boolean correctp = false;

        // The first parsed tag must be v, in either case, and its value must be exactly "DMARC1",
        // with case mattering.
        if (!"v".equalsIgnoreCase(String.valueOf(infoList.get(0).getTag()).trim()) || !"DMARC1".equals(infoList.get(0).getValue())) {
            msg.append("⚠ 'v' (version) tag is required, it must be listed first in the DMARC record with value DMARC1");
            msg.append("\n");
            msg.append("\n");
        }
        // Stops at the first p tag with an accepted value. A p tag whose value is none of the
        // three, such as p=block, leads to the second message below rather than the first.
        for (DmarcInfo info : infoList) {
            if ("p".equalsIgnoreCase(info.getTag())) {
                containsp = true;
                if (info.getValue().equalsIgnoreCase("none") || info.getValue().equalsIgnoreCase("quarantine") || info.getValue().equalsIgnoreCase("reject")) {
                    correctp = true;
                    break;
                }
            }
        }
        if (!containsp) {
            msg.append("⚠ The 'p' (policy) tag is required, it applied to emails that fails the DMARC check. valid values are 'none', 'quarantine' or 'reject'");
            msg.append("\n");
            msg.append("\n");
        } else if (!correctp) {
            msg.append("⚠ Missing value for 'p' (policy) tag! valid values are 'none', 'quarantine' or 'reject'");
            msg.append("\n");
            msg.append("\n");
        }

        // Each entry is checked against its own rules, so a tag listed twice is checked twice.
        for (DmarcInfo info : infoList) {
            if ("rua".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! it should be comma-separated plain-text list of DMARC URIs");
                    msg.append("\n");
                    msg.append("\n");
                } else {
                    String[] uris = info.getValue().split(",");
                    for (String uri : uris) {
                        if (!uri.trim().startsWith("mailto:")) {
                            msg.append("⚠ The specified value '").append(uri).append("' for '").append(info.getTag()).append("' tag is not a valid URI");
                            msg.append("\n");
                        }
                    }
                }
            } else if ("ruf".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! it should be comma-separated plain-text list of DMARC URIs");
                    msg.append("\n");
                    msg.append("\n");
                } else {
                    String[] uris = info.getValue().split(",");
                    for (String uri : uris) {
                        if (!uri.trim().startsWith("mailto:")) {
                            msg.append("⚠ The specified value '").append(uri).append("' for '").append(info.getTag()).append("' tag is not a valid URI");
                            msg.append("\n");
                        }
                    }
                }
            } else if ("fo".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for the '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! valid values are '0','1','d','s'");
                    msg.append("\n");
                    msg.append("\n");
                } else if (!(info.getValue().equalsIgnoreCase("0") || info.getValue().equalsIgnoreCase("1") || info.getValue().equalsIgnoreCase("d") || info.getValue().equalsIgnoreCase("s"))) {
                    msg.append("⚠ The specified value '").append(info.getValue()).append("' for '").append(info.getTag()).append("' tag is not valid! valid values are '0','1','d' or 's'");
                    msg.append("\n");
                    msg.append("\n");
                }
            } else if ("pct".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for the '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! valid values are between 0 to 100");
                    msg.append("\n");
                    msg.append("\n");
                } else {
                    // Non-numeric text leaves -1 and is reported like an out-of-range number. For
                    // example, "50%" is reported and "100" passes.
                    int percetage = -1;
                    try {
                        percetage = Integer.parseInt(info.getValue());
                    } catch (NumberFormatException e) {
                    }
                    if (percetage < 0 || percetage > 100) {
                        msg.append("⚠ The specified value '").append(info.getValue()).append("' for '").append(info.getTag()).append("' tag is not valid! valid values are between 0 to 100 ");
                        msg.append("\n");
                        msg.append("\n");
                    }
                }
            } else if ("ri".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for the '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! valid values are between 0 to 4294967295");
                    msg.append("\n");
                    msg.append("\n");
                } else {
                    // As with pct, text that Long.parseLong rejects leaves -1 and is reported.
                    long percetage = -1;
                    try {
                        percetage = Long.parseLong(info.getValue());
                    } catch (NumberFormatException e) {
                    }
                    if (percetage < 0 || percetage > 4294967295L) {
                        msg.append("⚠ The specified value '").append(info.getValue()).append("' for '").append(info.getTag()).append("' tag is not valid! valid values are between 0 to 4294967295");
                        msg.append("\n");
                        msg.append("\n");
                    }
                }
            } else if ("rf".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for the '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! valid values are 'afrf' or 'iodef'");
                    msg.append("\n");
                    msg.append("\n");
                } else if (!(info.getValue().equalsIgnoreCase("afrf") || info.getValue().equalsIgnoreCase("iodef"))) {
                    msg.append("⚠ The specified value '").append(info.getValue()).append("' for '").append(info.getTag()).append("' tag is not valid! valid values are 'afrf' or 'iodef'");
                    msg.append("\n");
                    msg.append("\n");
                }


            } else if ("sp".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for the '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! valid values are 'none', 'quarantine' or 'reject'");
                    msg.append("\n");
                    msg.append("\n");
                } else if (!(info.getValue().equalsIgnoreCase("none") || info.getValue().equalsIgnoreCase("quarantine") || info.getValue().equalsIgnoreCase("reject"))) {
                    msg.append("⚠ The specified value '").append(info.getValue()).append("' for '").append(info.getTag()).append("' tag is not valid! valid values are 'none', 'quarantine' or 'reject'");
                    msg.append("\n");
                    msg.append("\n");
                }

            } else if ("adkim".equalsIgnoreCase(info.getTag()) || "aspf".equalsIgnoreCase(info.getTag())) {
                if (TextUtils.isEmpty(info.getValue())) {
                    msg.append("⚠ Missing value for the '").append(info.getTag()).append("' (").append(info.getName()).append(") tag! valid values are 's' or 'r'");
                    msg.append("\n");
                    msg.append("\n");
                } else if (!(info.getValue().equalsIgnoreCase("s") || info.getValue().equalsIgnoreCase("r"))) {
                    msg.append("⚠ The specified value '").append(info.getValue()).append("' for '").append(info.getTag()).append("' tag is not valid! valid values are 's' or 'r'");
                    msg.append("\n");
                    msg.append("\n");
                }
            }
        }
        dmarcInfoReturn.setProblemText(msg.toString());
        return dmarcInfoReturn;
    }

    /**
     * Always returns a type 9 entry; with msgRequired false its text is empty.
     */
    private DmarcInfo buildMultipleRecordsInfo(boolean msgRequired) {
        final StringBuilder msg = new StringBuilder();
        final DmarcInfo dmarcInfoReturn = new DmarcInfo();
        dmarcInfoReturn.setType(9);
        if (msgRequired) {
            msg.append("⚠ ");
            msg.append("Your domain has more than one DMARC record. There should only be a single record.");
            msg.append("\n");
            msg.append("\n");
        }
        dmarcInfoReturn.setProblemText(msg.toString());
        return dmarcInfoReturn;
    }

    /**
     * Returns a type 8 entry holding one warning per matching entry, with empty text when none
     * match.
     */
    private DmarcInfo buildNoneWarning(ArrayList<DmarcInfo> infoList) {
        final StringBuilder msg = new StringBuilder();
        final DmarcInfo dmarcInfoReturn = new DmarcInfo();
        dmarcInfoReturn.setType(8);
        for (DmarcInfo info : infoList) {
            if ("p".equalsIgnoreCase(info.getTag()) && "none".equalsIgnoreCase(info.getValue())) {
                msg.append("⚠ ");
                msg.append("Email that fails authentication will be reported, but no additional action will be taken.");
                msg.append("\n");
                msg.append("\n");
            }
        }
        dmarcInfoReturn.setProblemText(msg.toString());
        return dmarcInfoReturn;
    }

    private DmarcInfo buildRuaAuthWarning(ArrayList<DmarcInfo> infoList) {
        final StringBuilder msg = new StringBuilder();
        final DmarcInfo dmarcInfoReturn = new DmarcInfo();
        dmarcInfoReturn.setType(7);
        for (DmarcInfo info : infoList) {
            if ("rua".equalsIgnoreCase(info.getTag()) && !TextUtils.isEmpty(info.getValue())) {
                String[] rua = info.getValue().split(",");
                for (String url : rua) {
                    String[] URL = url.split("@");
                    if (URL.length > 1) {
                        String domain = URL[1];
                        if (!domain.contains(topDomain)) {
                            msg.append("⚠ ");
                            msg.append(domain);
                            msg.append(" has not authorized your domain to send \"rua\" reports to their address.");
                            msg.append("\n");
                            msg.append("\n");
                        }
                    }
                }
            }
        }
        dmarcInfoReturn.setProblemText(msg.toString());
        return dmarcInfoReturn;
    }
}
