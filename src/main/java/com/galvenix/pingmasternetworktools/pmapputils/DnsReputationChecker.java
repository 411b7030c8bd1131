/*
 * Checks one host against a list of DNS servers. startCheck resolves the input and picks the
 * record type, then a worker thread loads the servers from DnsServerRepository and runLookups
 * queries each server through its own resolver. Results reach the caller's listener as an optional
 * host row followed by one row per server, and onEmpty marks the end. The running flag is shared
 * by the caller's thread and the worker and is checked before every emit, so stop() can end a
 * batch between steps, while finishOnce keeps completion to a single onEmpty whichever side ends
 * first.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;

import com.galvenix.pingmasternetworktools.models.DnsReputationInfo;
import com.galvenix.pingmasternetworktools.models.DnsReputationServer;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract.ResultListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.List;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/**
 * Worker that sends the same DNS question to every saved DNS reputation server and reports, per
 * server, whether a usable answer came back.
 *
 * Input:
 * - Host from the caller.
 * - DNS reputation servers loaded from DnsServerRepository.
 * - Record type selected by the host shape (A for hostnames, PTR for IP addresses).
 *
 * Output:
 * - Optional host row with the entered value, address and host name.
 * - One DnsReputationInfo per server, marked resolved when a usable record was returned.
 */
public class DnsReputationChecker {
    // Worker thread, interrupted by stop().
    private Thread worker;
    // Caller-owned callback for each server result.
    private ResultListener<DnsReputationInfo> listener;
    // Shared loop guard checked by the worker before, during, and after every lookup.
    private volatile boolean running;
    // Ensures the completion callback fires only once.
    private boolean completed;

    private static final DecimalFormat integerFormat = new DecimalFormat();
    static {
        integerFormat.setMinimumIntegerDigits(3);
    }

    /**
     * Fills the static host fields of DnsReputationInfo, clearing them with reset() first so
     * values from an earlier run do not remain. It then sends an instance marked type 1, which
     * sets the host row apart from per-server rows, which are marked type 0.
     */
    private void emitHostInfo(String enteredIpOrHost, String ipAddress, String host) {
        // Host row that carries the original input, its address and host name.
        DnsReputationInfo dnsReputationInfo = new DnsReputationInfo();
        DnsReputationInfo.reset();
        DnsReputationInfo.setEnteredIpOrHost(enteredIpOrHost);
        DnsReputationInfo.setIpAddress(ipAddress);
        DnsReputationInfo.setHost(host);
        dnsReputationInfo.setType(1);
        publishInfo(dnsReputationInfo);
    }

    /**
     * Both the worker, at the end of runLookups, and stop() call this, sometimes within the same
     * run, and the completed flag makes the second call only clear state. Example: stop() during
     * the third server sends onEmpty; the worker then breaks out, calls this again and sends
     * nothing.
     */
    private synchronized void finishOnce() {
        running = false;
        worker = null;
        if (!completed) {
            completed = true;
            notifyComplete();
        }
    }

    /**
     * Clears the run state like finishOnce but leaves completed unchanged and sends no completion,
     * so a caller that needs onEmpty after an error must call notifyComplete itself, as startCheck
     * does.
     */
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
     * Builds one resolver that spreads queries over all addresses of a server; it returns null
     * only when the array is null. The system properties pm.dns.reputation.resolver and
     * pm.dns.port put another resolver in place of the server's addresses.
     */
    private ExtendedResolver createResolver(String[] dnsServerIpAddressArray) throws UnknownHostException {
        ExtendedResolver extendedResolver = null;
        if (dnsServerIpAddressArray != null) {
            String resolver = System.getProperty("pm.dns.reputation.resolver");
            extendedResolver = new ExtendedResolver(resolver == null ? dnsServerIpAddressArray : new String[]{resolver});
            extendedResolver.setPort(Integer.getInteger("pm.dns.port", 53));
        }
        return extendedResolver;
    }

    /**
     * Treats the literal text "null", in any letter case, the same as a missing value.
     */
    private boolean isUsableHost(String host) {
        return host != null && !"null".equalsIgnoreCase(host);
    }

    private boolean hasUsableAddress(InetAddress address) {
        return address != null && isUsableHost(address.getHostAddress());
    }

    private boolean hasUsableName(Name name) {
        return name != null && !"null".equalsIgnoreCase(String.valueOf(name));
    }

    /**
     * Runs on the worker once the server list arrives. A server with no resolver, or one that
     * throws IOException, is skipped with no row. A null answer gives a row that stays unresolved,
     * and any other answer resolves the row if at least one A or PTR record is usable. stop() sets
     * running false and calls finishOnce itself, so the early return at the host-row check needs
     * no completion call.
     */
    private void runLookups(InetAddress ipAddress, boolean isHostValidIpAddress, String host, int dnsRecordType, List<DnsReputationServer> dnsReputationServerList) {
        // Stop condition 1: when the address is known, emit the host row before the per-server
        // checks.
        if (ipAddress != null) {
            String ipAddressStringValue = ipAddress.getHostAddress();
            // For IP input the name comes from a reverse lookup through InetAddress; for a
            // hostname the entered text is reused.
            String hostname = isHostValidIpAddress ? ipAddress.getHostName() : host;
            if (!running || Thread.currentThread().isInterrupted()) return;
            emitHostInfo(host, ipAddressStringValue, hostname);
        }
        StringBuilder data = new StringBuilder();
        for (DnsReputationServer dnsReputationServer : dnsReputationServerList) {
            // Stop condition 2: the controller may have canceled the batch before the next server
            // starts.
            if (!running || Thread.currentThread().isInterrupted()) break;
            // Each server gets a fresh row, so the resolved flag never carries over from the
            // previous server.
            DnsReputationInfo dnsReputationInfo = new DnsReputationInfo(dnsReputationServer);
            dnsReputationInfo.setType(0);
            ExtendedResolver extendedResolver;
            try {
                extendedResolver = createResolver(dnsReputationServer.getDnsServerIpAddressArray().toArray(new String[0]));
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
                continue;
            }
            try {
                Record[] records = queryRecords(host, isHostValidIpAddress, dnsRecordType, extendedResolver);
                if (records == null) {
                    // Stop condition 3: emit the unresolved per-server row.
                    if (!running || Thread.currentThread().isInterrupted()) break;
                    publishInfo(dnsReputationInfo);
                    continue;
                }
                for (Record record : records) {
                    // Stop condition 4: checked before each record.
                    if (!running || Thread.currentThread().isInterrupted()) break;
                    data.setLength(0);
                    switch (record.getType()) {
                        case Type.A -> {
                            ARecord aRecord = (ARecord) record;
                            // One usable record is enough, and later records cannot clear the
                            // flag.
                            if (hasUsableAddress(aRecord.getAddress())) {
                                dnsReputationInfo.setResolved(true);
                            }
                        }
                        case Type.PTR -> {
                            // PTR answers count when they carry a target name.
                            PTRRecord ptrRecord = (PTRRecord) record;
                            if (hasUsableName(ptrRecord.getTarget())) {
                                dnsReputationInfo.setResolved(true);
                            }
                        }
                    }
                }
                // Stop condition 5: checked before a short pause and publishing the server row.
                if (!running || Thread.currentThread().isInterrupted()) break;
                // Sleeping also turns a pending interrupt into an InterruptedException, which ends
                // the batch below.
                Thread.sleep(50);
                publishInfo(dnsReputationInfo);
            } catch (InterruptedException e) {
                running = false;
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
        }
        finishOnce();
    }

    /**
     * The lookups start only when the repository delivers the server list to this callback.
     */
    private void loadServersAndLookup(Context context, InetAddress ipAddress, boolean isHostValidIpAddress, String host, int dnsRecordType) {
        DnsServerRepository.getInstance().loadReputationServers(context, dnsReputationServerList -> runLookups(ipAddress, isHostValidIpAddress, host, dnsRecordType, dnsReputationServerList));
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

    private void publishInfo(DnsReputationInfo dnsReputationInfo) {
        if (listener != null) {
            listener.onResult(dnsReputationInfo);
        }
    }

    /**
     * Resets completed so a reused checker can complete again. If the address cannot be resolved,
     * the listener gets onError with code 1 and the entered, unstripped host, then onEmpty, and no
     * worker is started.
     */
    public void startCheck(Context context, String host, ResultListener<DnsReputationInfo> listener) {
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
        // IP inputs are checked with PTR queries, other hosts with A queries.
        boolean isHostValidIpAddress = ValidationUtils.isValidHost(cleanHost);
        int dnsRecordType = isHostValidIpAddress ? Type.PTR : Type.A;
        // Set before the thread starts so the worker's first check already sees the run as active.
        running = true;
        worker = new Thread(() -> loadServersAndLookup(context, ipAddress, isHostValidIpAddress, cleanHost, dnsRecordType));
        worker.start();
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Clears running before the interrupt so every loop check sees the stop, even when the worker
     * is not blocked.
     */
    void stop() {
        running = false;
        Thread currentWorker = worker;
        if (currentWorker != null) {
            currentWorker.interrupt();
        }
        finishOnce();
    }
}
