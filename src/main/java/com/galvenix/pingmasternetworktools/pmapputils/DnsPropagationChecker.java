/*
 * Checks how far a DNS record has propagated: startCheck resolves the input and reads the record
 * type chosen in the settings, then a worker thread loads the propagation servers from
 * DnsServerRepository and runLookups asks each server in turn for that record. Results reach the
 * caller's listener as a host row (type 1) followed by one row per server (type 0) whose output
 * lines hold the answers; a row without lines means the server gave no answer. onEmpty marks the
 * end. The running flag is shared by the caller's thread and the worker, and finishOnce keeps
 * completion to a single onEmpty whichever side ends first.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;

import com.galvenix.pingmasternetworktools.models.DnsPropagationInfo;
import com.galvenix.pingmasternetworktools.models.DnsPropagationServer;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract.ResultListener;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

public class DnsPropagationChecker {
    // Worker thread, interrupted by stop().
    private volatile Thread worker;
    // Caller-owned callback for the host row and each server row.
    private ResultListener<DnsPropagationInfo> listener;
    // Shared loop guard checked by the worker before and after every lookup.
    private volatile boolean running;
    // Ensures the completion callback fires only once.
    private boolean completed;

    /**
     * Record types offered for a propagation check: the types whose answers the result screen can
     * show.
     */
    public static class DnsRecordTypes {
        /**
         * Fills two parallel lists whose indexes match, each type code with its HTML label. Both
         * lists are appended to, so callers pass empty lists.
         */
        public static void fillRecordTypes(Context context, ArrayList<Integer> typeIds, ArrayList<String> typeNames) {
            addType(typeIds, typeNames, Type.A, context.getString(R.string.a_record));
            addType(typeIds, typeNames, Type.NS, context.getString(R.string.ns_record));
            addType(typeIds, typeNames, Type.CNAME, context.getString(R.string.cname_record));
            addType(typeIds, typeNames, Type.SOA, context.getString(R.string.soa_record));
            addType(typeIds, typeNames, Type.PTR, context.getString(R.string.ptr_record));
            addType(typeIds, typeNames, Type.MX, context.getString(R.string.mx_record));
            addType(typeIds, typeNames, Type.TXT, context.getString(R.string.text_record));
            addType(typeIds, typeNames, Type.AAAA, context.getString(R.string.aaaa_record));
            addType(typeIds, typeNames, Type.SRV, context.getString(R.string.srv_record));
            addType(typeIds, typeNames, Type.DS, context.getString(R.string.ds_record));
            addType(typeIds, typeNames, Type.DNSKEY, context.getString(R.string.dnskey_record));
            addType(typeIds, typeNames, Type.CAA, context.getString(R.string.caa_record));
        }

        private static void addType(ArrayList<Integer> typeIds, ArrayList<String> typeNames, int type, String description) {
            typeIds.add(type);
            typeNames.add("<b>" + Type.string(type) + "</b> - " + description);
        }
    }

    /**
     * Fills the static host fields of DnsPropagationInfo, clearing them with reset() first, and
     * sends the host row.
     */
    private void emitHostInfo(String enteredIpOrHost, String ipAddress, String host) {
        DnsPropagationInfo dnsPropagationInfo = new DnsPropagationInfo();
        DnsPropagationInfo.reset();
        DnsPropagationInfo.setEnteredIpOrHost(enteredIpOrHost);
        DnsPropagationInfo.setIpAddress(ipAddress);
        DnsPropagationInfo.setHost(host);
        dnsPropagationInfo.setType(DnsPropagationInfo.TYPE_HEADER_RECORD);
        publishInfo(dnsPropagationInfo);
    }

    private synchronized void finishOnce() {
        running = false;
        worker = null;
        if (!completed) {
            completed = true;
            notifyComplete();
        }
    }

    private void notifyError(int code, String value) {
        running = false;
        worker = null;
        if (listener != null) {
            listener.onError(code, value);
        }
    }

    private void notifyComplete() {
        // onEmpty is used as the completion signal.
        if (listener != null) {
            listener.onEmpty();
        }
    }

    /**
     * One output line per answer: MX as "priority:target", which the result screen splits on the
     * colon, every other type as the record's data text, e.g. "10 5 5060 sip.example.com." for SRV.
     */
    static String recordToText(Record record) {
        if (record.getType() == Type.MX) {
            MXRecord mxRecord = (MXRecord) record;
            return mxRecord.getPriority() + ":" + mxRecord.getTarget();
        }
        return record.rdataToString();
    }

    /**
     * Runs on the worker once the server list arrives. Every server gets a row; a server that
     * fails or gives no answer of the chosen type keeps an empty output, which the screen shows as
     * timed out.
     */
    private void runLookups(InetAddress ipAddress, boolean isHostValidIpAddress, String host, int dnsRecordType, List<DnsPropagationServer> propagationServers) {
        String hostname = isHostValidIpAddress ? ipAddress.getHostName() : host;
        if (!running || Thread.currentThread().isInterrupted()) return;
        emitHostInfo(host, ipAddress.getHostAddress(), hostname);
        for (DnsPropagationServer server : propagationServers) {
            if (!running || Thread.currentThread().isInterrupted()) break;
            DnsPropagationInfo dnsPropagationInfo = new DnsPropagationInfo(server);
            dnsPropagationInfo.setType(DnsPropagationInfo.TYPE_RECORD);
            dnsPropagationInfo.setDnsRecordTypeValue(dnsRecordType);
            dnsPropagationInfo.setDnsRecordType(Type.string(dnsRecordType));
            try {
                // The system properties pm.dns.propagation.resolver and pm.dns.port point every
                // row at another resolver.
                ExtendedResolver extendedResolver = new ExtendedResolver(new String[]{System.getProperty("pm.dns.propagation.resolver", server.getDnsServerIpAddress())});
                extendedResolver.setPort(Integer.getInteger("pm.dns.port", 53));
                Record[] records = queryRecords(host, isHostValidIpAddress, dnsRecordType, extendedResolver);
                if (records != null) {
                    for (Record record : records) {
                        // Answers of other types, such as the CNAME in front of an A record, are
                        // left out.
                        if (record.getType() != dnsRecordType) continue;
                        if (dnsPropagationInfo.getRecord() == null) {
                            dnsPropagationInfo.setRecord(record);
                        }
                        dnsPropagationInfo.getOutputData().add(recordToText(record));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!running || Thread.currentThread().isInterrupted()) break;
            publishInfo(dnsPropagationInfo);
        }
        finishOnce();
    }

    private void loadServersAndLookup(Context context, InetAddress ipAddress, boolean isHostValidIpAddress, String host, int dnsRecordType) {
        DnsServerRepository.getInstance().loadPropagationServers(context, propagationServers -> runLookups(ipAddress, isHostValidIpAddress, host, dnsRecordType, propagationServers));
    }

    private Record[] queryRecords(String host, boolean isHostValidIpAddress, int dnsRecordType, ExtendedResolver extendedResolver) throws IOException {
        if (isHostValidIpAddress && dnsRecordType == Type.PTR) {
            Message query = Message.newQuery(Record.newRecord(ReverseMap.fromAddress(host), dnsRecordType, DClass.IN));
            Message message = extendedResolver.send(query);
            return message.getSectionArray(Section.ANSWER);
        }
        Lookup lookup = new Lookup(host, dnsRecordType);
        lookup.setCache(null);
        lookup.setResolver(extendedResolver);
        return lookup.run();
    }

    private void publishInfo(DnsPropagationInfo dnsPropagationInfo) {
        if (listener != null) {
            listener.onResult(dnsPropagationInfo);
        }
    }

    /**
     * If the address cannot be resolved, the listener gets onError with code 1 and the entered
     * host, then onEmpty, and no worker is started.
     */
    public void startCheck(Context context, String host, ResultListener<DnsPropagationInfo> listener) {
        String cleanHost = HostUtils.stripHttpScheme(host);
        this.listener = listener;
        completed = false;
        InetAddress ipAddress;
        try {
            ipAddress = DnsLookup.resolveAddress(cleanHost);
        } catch (UnknownHostException ex) {
            notifyError(1, host);
            completed = true;
            notifyComplete();
            return;
        }
        boolean isHostValidIpAddress = ValidationUtils.isValidHost(cleanHost);
        int dnsRecordType = AppSettings.getInstance(context).getDnsPropagationRecordType();
        running = true;
        worker = new Thread(() -> loadServersAndLookup(context, ipAddress, isHostValidIpAddress, cleanHost, dnsRecordType));
        worker.start();
    }

    boolean isRunning() {
        return running;
    }

    void stop() {
        running = false;
        Thread current = worker;
        if (current != null) {
            current.interrupt();
        }
        finishOnce();
    }
}
