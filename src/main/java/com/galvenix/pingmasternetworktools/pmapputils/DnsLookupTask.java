/*
 * Runs a DNS lookup for one host or address with dnsjava on a background thread and streams each
 * answer record to a DmarcCallback as a DnsInfo. start does the setup on the calling thread: it
 * resolves the input, builds the resolver and reports setup failures through onError. It then
 * starts a worker that queries one or more record types, maps each record onto type-specific
 * DnsInfo fields, sorts each type's records and publishes them with short pauses. Results are
 * framed: a header DnsInfo first when the target address is known, then the records, then an end
 * marker followed by onEmpty as the completion call. The worker and stop() share the running flag
 * and the worker reference, and the finished flag keeps a second finishLookup call from sending
 * the end marker again.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.DnsInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract.DmarcCallback;

import org.xbill.DNS.A6Record;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.AFSDBRecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CAARecord;
import org.xbill.DNS.CERTRecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.DLVRecord;
import org.xbill.DNS.DNAMERecord;
import org.xbill.DNS.DNSKEYRecord;
import org.xbill.DNS.DSRecord;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.GPOSRecord;
import org.xbill.DNS.HINFORecord;
import org.xbill.DNS.ISDNRecord;
import org.xbill.DNS.KXRecord;
import org.xbill.DNS.LOCRecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MBRecord;
import org.xbill.DNS.MDRecord;
import org.xbill.DNS.MFRecord;
import org.xbill.DNS.MGRecord;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.NAPTRRecord;
import org.xbill.DNS.NSAPRecord;
import org.xbill.DNS.NSECRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Name;
import org.xbill.DNS.OPENPGPKEYRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.RPRecord;
import org.xbill.DNS.RTRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SSHFPRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;
import org.xbill.DNS.URIRecord;
import org.xbill.DNS.X25Record;
import org.xbill.DNS.utils.base16;
import org.xbill.DNS.utils.base64;

/**
 * Owns one lookup at a time: the callback, the worker thread and the flags are instance state that
 * each start call overwrites, so two lookups on one instance would share the same listener and
 * flags.
 */
public class DnsLookupTask {

    /**
     * Receiver for every header, record, end marker, error and completion; each call site checks
     * for null, so a null listener simply drops the events.
     */
    private DmarcCallback<DnsInfo> listener;

    /**
     * True while the worker should keep going; the worker checks it before each type, before each
     * record and before publishing, and stop(), onError and finishLookup clear it.
     */
    private volatile boolean running;
    /**
     * Set by finishLookup so the end marker and completion go out once per lookup even when stop()
     * and the worker both reach finishLookup; start clears it for each new lookup.
     */
    private boolean finished;

    /**
     * Current worker thread, read by stop() to interrupt it; finishLookup and onError set it back
     * to null.
     */
    private volatile Thread worker;

    /**
     * Supplies the record-type choices for the UI and the type list used for an automatic lookup.
     */
    public static class DnsRecordTypes {
        /**
         * Fills two parallel lists whose indexes match: index 0 is the automatic choice with id 0,
         * and each later index pairs a type code with its HTML label. Both lists are appended to,
         * not cleared, so callers pass empty lists to keep the indexes aligned with the choices.
         */
        public static void fillTypeChoices(Context context, ArrayList<Integer> typeIds, ArrayList<String> typeNames) {
            // Id 0 is what typesToQuery treats as automatic, so this entry must stay at 0 and no
            // real type code may use it.
            typeIds.add(0);
            typeNames.add(context.getString(R.string.automatic));

            LinkedHashMap<Integer, String> typeMap = typeLabels(context);
            // A LinkedHashMap returns values() and keySet() in the same insertion order, which is
            // what keeps each label at the same index as its type code.
            typeNames.addAll(typeMap.values());
            typeIds.addAll(typeMap.keySet());
        }

        /**
         * Types queried in turn when the user picks automatic for a host input. A new list is
         * built on every call, so typesToQuery can hand it out as-is. Several labelled types, such
         * as NULL, WKS, X25, SPF and ANY, are left out here and are only queried when chosen
         * explicitly.
         */
        private static ArrayList<Integer> defaultTypeCodes() {
            ArrayList<Integer> typeCodes = new ArrayList<>();
            typeCodes.add(Type.A);
            typeCodes.add(Type.NS);
            typeCodes.add(Type.MD);
            typeCodes.add(Type.MF);
            typeCodes.add(Type.CNAME);
            typeCodes.add(Type.SOA);
            typeCodes.add(Type.MB);
            typeCodes.add(Type.MG);
            typeCodes.add(Type.MR);
            typeCodes.add(Type.PTR);
            typeCodes.add(Type.HINFO);
            typeCodes.add(Type.MINFO);
            typeCodes.add(Type.MX);
            typeCodes.add(Type.TXT);
            typeCodes.add(Type.RP);
            typeCodes.add(Type.AFSDB);
            typeCodes.add(Type.SIG);
            typeCodes.add(Type.KEY);
            typeCodes.add(Type.AAAA);
            typeCodes.add(Type.LOC);
            typeCodes.add(Type.SRV);
            typeCodes.add(Type.NAPTR);
            typeCodes.add(Type.KX);
            typeCodes.add(Type.CERT);
            typeCodes.add(Type.DNAME);
            typeCodes.add(Type.APL);
            typeCodes.add(Type.DS);
            typeCodes.add(Type.SSHFP);
            typeCodes.add(Type.IPSECKEY);
            typeCodes.add(Type.RRSIG);
            typeCodes.add(Type.NSEC);
            typeCodes.add(Type.DNSKEY);
            typeCodes.add(Type.DHCID);
            typeCodes.add(Type.NSEC3);
            typeCodes.add(Type.NSEC3PARAM);
            typeCodes.add(Type.TLSA);
            typeCodes.add(Type.SMIMEA);
            typeCodes.add(Type.OPENPGPKEY);
            typeCodes.add(Type.URI);
            typeCodes.add(Type.CAA);
            typeCodes.add(Type.DLV);
            return typeCodes;
        }

        /**
         * Maps each selectable type code to a display label, in the order the choices are shown.
         * Insertion order matters because fillTypeChoices copies it straight into the UI lists.
         */
        private static LinkedHashMap<Integer, String> typeLabels(Context context) {
            LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
            // Labels carry HTML bold markup around the mnemonic, for example "<b>A</b> - "
            // followed by the localized description, so the UI must render them as HTML.
            labels.put(Type.A, "<b>" + "A" + "</b> - " + context.getString(R.string.a_record));
            labels.put(Type.NS, "<b>" + "NS" + "</b> - " + context.getString(R.string.ns_record));
            labels.put(Type.MD, "<b>" + "MD" + "</b> - " + context.getString(R.string.md_record));
            labels.put(Type.MF, "<b>" + "MF" + "</b> - " + context.getString(R.string.mf_record));
            labels.put(Type.CNAME, "<b>" + "CNAME" + "</b> - " + context.getString(R.string.cname_record));
            labels.put(Type.SOA, "<b>" + "SOA" + "</b> - " + context.getString(R.string.soa_record));
            labels.put(Type.MB, "<b>" + "MB" + "</b> - " + context.getString(R.string.mb_record));
            labels.put(Type.MG, "<b>" + "MG" + "</b> - " + context.getString(R.string.mg_record));
            labels.put(Type.MR, "<b>" + "MR" + "</b> - " + context.getString(R.string.mr_record));
            labels.put(Type.NULL, "<b>" + "NULL" + "</b> - " + context.getString(R.string.null_record));
            labels.put(Type.WKS, "<b>" + "WKS" + "</b> - " + context.getString(R.string.wks_record));
            labels.put(Type.PTR, "<b>" + "PTR" + "</b> - " + context.getString(R.string.ptr_record));
            labels.put(Type.HINFO, "<b>" + "HINFO" + "</b> - " + context.getString(R.string.hinfo_record));
            labels.put(Type.MINFO, "<b>" + "MINFO" + "</b> - " + context.getString(R.string.minfo_record));
            labels.put(Type.MX, "<b>" + "MX" + "</b> - " + context.getString(R.string.mx_record));
            labels.put(Type.TXT, "<b>" + "TXT" + "</b> - " + context.getString(R.string.text_record));
            labels.put(Type.RP, "<b>" + "RP" + "</b> - " + context.getString(R.string.rp_record));
            labels.put(Type.AFSDB, "<b>" + "AFSDB" + "</b> - " + context.getString(R.string.afsdb_record));
            labels.put(Type.X25, "<b>" + "X25" + "</b> - " + context.getString(R.string.x25_address_record));
            labels.put(Type.ISDN, "<b>" + "ISDN" + "</b> - " + context.getString(R.string.isdn_record));
            labels.put(Type.RT, "<b>" + "RT" + "</b> - " + context.getString(R.string.rt_record));
            labels.put(Type.NSAP, "<b>" + "NSAP" + "</b> - " + context.getString(R.string.nsap_record));
            labels.put(Type.SIG, "<b>" + "SIG" + "</b> - " + context.getString(R.string.sig_record));
            labels.put(Type.KEY, "<b>" + "KEY" + "</b> - " + context.getString(R.string.key_record));
            labels.put(Type.GPOS, "<b>" + "GPOS" + "</b> - " + context.getString(R.string.gpos_record));
            labels.put(Type.AAAA, "<b>" + "AAAA" + "</b> -" + context.getString(R.string.aaaa_record));
            labels.put(Type.LOC, "<b>" + "LOC" + "</b> - " + context.getString(R.string.location_record));
            labels.put(Type.NXT, "<b>" + "NXT" + "</b> - " + context.getString(R.string.nxt_record));
            labels.put(Type.EID, "<b>" + "EID" + "</b> - " + context.getString(R.string.eid_record));
            labels.put(Type.NIMLOC, "<b>" + "NIMLOC" + "</b> - " + context.getString(R.string.nimloc_record));
            labels.put(Type.SRV, "<b>" + "SRV" + "</b> - " + context.getString(R.string.srv_record));
            labels.put(Type.ATMA, "<b>" + "ATMA" + "</b> - " + context.getString(R.string.atma_record));
            labels.put(Type.NAPTR, "<b>" + "NAPTR" + "</b> - " + context.getString(R.string.naptr_record));
            labels.put(Type.KX, "<b>" + "KX" + "</b> - " + context.getString(R.string.kx_record));
            labels.put(Type.CERT, "<b>" + "CERT" + "</b> - " + context.getString(R.string.cert_record));
            labels.put(Type.A6, "<b>" + "A6" + "</b> - " + context.getString(R.string.a6_record));
            labels.put(Type.DNAME, "<b>" + "DNAME" + "</b> - " + context.getString(R.string.dname_record));
            labels.put(Type.APL, "<b>" + "APL" + "</b> - " + context.getString(R.string.apl_record));
            labels.put(Type.DS, "<b>" + "DS" + "</b> - " + context.getString(R.string.ds_record));
            labels.put(Type.SSHFP, "<b>" + "SSHFP" + "</b> - " + context.getString(R.string.sshfp_record));
            labels.put(Type.IPSECKEY, "<b>" + "IPSECKEY" + "</b> - " + context.getString(R.string.ipseckey_record));
            labels.put(Type.RRSIG, "<b>" + "RRSIG" + "</b> - " + context.getString(R.string.rrsig_record));
            labels.put(Type.NSEC, "<b>" + "NSEC" + "</b> - " + context.getString(R.string.nsec_record));
            labels.put(Type.DNSKEY, "<b>" + "DNSKEY" + "</b> - " + context.getString(R.string.dnskey_record));
            labels.put(Type.DHCID, "<b>" + "DHCID" + "</b> - " + context.getString(R.string.dhcid_record));
            labels.put(Type.NSEC3, "<b>" + "NSEC3" + "</b> - " + context.getString(R.string.nsecv3_record));
            labels.put(Type.NSEC3PARAM, "<b>" + "NSEC3PARAM" + "</b> - " + context.getString(R.string.nsecv3param_record));
            labels.put(Type.TLSA, "<b>" + "TLSA" + "</b> - " + context.getString(R.string.tlsa_record));
            labels.put(Type.SMIMEA, "<b>" + "SMIMEA" + "</b> - " + context.getString(R.string.smimea_record));
            labels.put(Type.OPENPGPKEY, "<b>" + "OPENPGPKEY" + "</b> - " + context.getString(R.string.openpgpkey_record));
            labels.put(Type.SPF, "<b>" + "SPF" + "</b> - " + context.getString(R.string.spf_record));
            labels.put(Type.URI, "<b>" + "URI" + "</b> - " + context.getString(R.string.uri_record));
            labels.put(Type.CAA, "<b>" + "CAA" + "</b> - " + context.getString(R.string.caa_record));
            labels.put(Type.DLV, "<b>" + "DLV" + "</b> - " + context.getString(R.string.dlv_record));
            // ANY is offered only as an explicit choice; it is not in defaultTypeCodes.
            labels.put(Type.ANY, "<b>" + "ANY" + "</b> - " + context.getString(R.string.any_record));
            return labels;
        }
    }

    /**
     * Prepares the lookup on the calling thread and then hands the queries to a worker. If the
     * resolver or the address cannot be set up, it calls onError and onComplete and returns
     * without starting a thread and without an end marker. Otherwise it returns right away, and
     * all results arrive later through the listener from the worker thread.
     */
    public void start(Context context, String requestedDnsQuery, DmarcCallback<DnsInfo> listener) {
        // The stripped text drives the queries and the header, while the error path below reports
        // the text exactly as the user entered it.
        String dnsQuery = HostUtils.stripHttpScheme(requestedDnsQuery);
        this.listener = listener;
        finished = false;

        // All labels are read from resources once, before the worker exists, and kept in final
        // locals that the worker lambda can capture and reuse for every record.
        final String aDescr = context.getString(R.string.a_record);
        final String nsDescr = context.getString(R.string.ns_record);
        final String soaDescr = context.getString(R.string.soa_record);
        final String mxDescr = context.getString(R.string.mx_record);
        final String txtDescr = context.getString(R.string.text_record);
        final String aaaaDescr = context.getString(R.string.aaaa_record);
        final String caaDescr = context.getString(R.string.caa_record);
        final String mdDescr = context.getString(R.string.md_record);
        final String mfDescr = context.getString(R.string.mf_record);
        final String cnameDescr = context.getString(R.string.cname_record);
        final String mbDescr = context.getString(R.string.mb_record);
        final String mgDescr = context.getString(R.string.mg_record);
        final String mrDescr = context.getString(R.string.mr_record);
        final String nullDescr = context.getString(R.string.null_record);
        final String wksDescr = context.getString(R.string.wks_record);
        final String ptrDescr = context.getString(R.string.ptr_record);
        final String hinfoDescr = context.getString(R.string.hinfo_record);
        final String minfoDescr = context.getString(R.string.minfo_record);
        final String dsDescr = context.getString(R.string.ds_record);
        final String nsecDescr = context.getString(R.string.nsec_record);
        final String rpDescr = context.getString(R.string.rp_record);
        final String dnameDescr = context.getString(R.string.dname_record);
        final String sigDescr = context.getString(R.string.sig_record);
        final String afsdbDescr = context.getString(R.string.afsdb_record);
        final String keyDescr = context.getString(R.string.key_record);
        final String dnskeyDescr = context.getString(R.string.dnskey_record);
        final String hLocDescr = context.getString(R.string.location_record);
        final String srvDescr = context.getString(R.string.srv_record);
        final String naptrDescr = context.getString(R.string.naptr_record);
        final String kxDescr = context.getString(R.string.kx_record);
        final String certDescr = context.getString(R.string.cert_record);
        final String aplDescr = context.getString(R.string.apl_record);
        final String sshfpDescr = context.getString(R.string.sshfp_record);
        final String ipsecKeyDescr = context.getString(R.string.ipseckey_record);
        final String rrsigDescr = context.getString(R.string.rrsig_record);
        final String dhcidDescr = context.getString(R.string.dhcid_record);
        final String nsec3Descr = context.getString(R.string.nsecv3_record);
        final String nsec3paramDescr = context.getString(R.string.nsecv3param_record);
        final String tlsaDescr = context.getString(R.string.tlsa_record);
        final String x25AddressDescr = context.getString(R.string.x25_address_record);
        final String isdnDescr = context.getString(R.string.isdn_record);
        final String rtDescr = context.getString(R.string.rt_record);
        final String nsapDescr = context.getString(R.string.nsap_record);
        final String gposDescr = context.getString(R.string.gpos_record);
        final String nxtDescr = context.getString(R.string.nxt_record);
        final String eidDescr = context.getString(R.string.eid_record);
        final String nimlocDescr = context.getString(R.string.nimloc_record);
        final String atmaDescr = context.getString(R.string.atma_record);
        final String a6Descr = context.getString(R.string.a6_record);
        final String smimeaDescr = context.getString(R.string.smimea_record);
        final String openpgpkeyDescr = context.getString(R.string.openpgpkey_record);
        final String spfDescr = context.getString(R.string.spf_record);
        final String uriDescr = context.getString(R.string.uri_record);
        final String dlvDescr = context.getString(R.string.dlv_record);
        final String tkeyDescr = context.getString(R.string.tkey_record);
        final String priorityDescr = context.getString(R.string.priority);

        ExtendedResolver res;
        // createResolver throws UnknownHostException when a configured server cannot be turned
        // into a resolver; that ends the lookup before any thread starts.
        try {
            res = createResolver(context);
        } catch (UnknownHostException e) {
            String resolverAddress = AppSettings.getInstance(context).getDnsLookupServer();
            // Error code 2 carries the stored lookup-server setting as its data, so the UI can
            // show which server could not be used.
            onError(2, resolverAddress);
            onComplete();
            return;
        }

        InetAddress address;
        try {
            // The resolved address is used only for the header; a null result still lets the
            // lookup run, just without a header.
            address = DnsLookup.resolveAddress(dnsQuery);
        } catch (UnknownHostException ex) {
            // Error code 1 carries the unstripped input, and onComplete follows so the listener
            // still gets its completion call.
            onError(1, requestedDnsQuery);
            onComplete();
            return;
        }

        // Computed once here and passed to both typesToQuery and query, where it switches between
        // a reverse lookup of the input and a normal name lookup.
        final boolean isValidHost = ValidationUtils.isValidHost(dnsQuery);

        // Set before the thread starts so the worker's first check of running passes.
        running = true;
        final String hostnameRef = dnsQuery;

        // The worker runs the whole query loop and always ends with finishLookup, whether the loop
        // ran out of types, broke on a stop check or was interrupted.
        worker = new Thread(() -> {
            // The header is published first so the listener receives the target's details before
            // any records.
            if (address != null) {
                sendHeader(hostnameRef, address.getHostAddress());
            }

            // One list reused across all record types; it is cleared for each type that returns
            // records.
            List<DnsInfo> dnsInfoRecords = new ArrayList<>();

            // The chosen type is read when the worker begins; 0 stands for the automatic choice.
            int queryType = AppSettings.getInstance(context).getDnsLookupQueryRecordType();

            // Either one type or the whole default list, as worked out by typesToQuery; each
            // iteration is a separate network query.
            for (int typeToQuery : typesToQuery(isValidHost, queryType)) {
                try {
                    // In case the worker was stopped earlier
                    if (!running || worker != Thread.currentThread()) break;
                    if (Thread.currentThread().isInterrupted()) break;


                    // Query failures throw IOException, which the catch below turns into skipping
                    // just this type.
                    Record[] records = query(hostnameRef, isValidHost, typeToQuery, res);

                    // The counter rises for every finished query, even one that returns null, so
                    // it counts queries and not records.
                    DnsInfo.incrementQueriesProcessed();

                    // A null array means the lookup produced no answer for this type, so nothing
                    // is published and the loop moves to the next type.
                    if (records == null) {
                        continue;
                    }

                    // Records from the previous type were already published, so clearing here
                    // keeps each batch to the current type's records.
                    dnsInfoRecords.clear();

                    for (Record rec : records) {

                        // Checked per record so a stop during a large answer ends the mapping
                        // quickly.
                        if (!running || worker != Thread.currentThread()) break;
                        if (Thread.currentThread().isInterrupted()) break;

                        // A fresh DnsInfo per record, so no field carries over from one record to
                        // the next.
                        DnsInfo dnsInfo = new DnsInfo();

                        // These generic fields are set for every record first, so a type with no
                        // case below, or a case that sets only a title, still shows the raw text,
                        // the rdata text as its description, the TTL and the type. The cases then
                        // overwrite the description where they have something more readable.
                        dnsInfo.setRawString(String.valueOf(rec));
                        dnsInfo.setDescription(rec.rdataToString());
                        dnsInfo.setTtl(String.valueOf(rec.getTTL()));
                        dnsInfo.setDnsRecordTypeValue(rec.getType());
                        dnsInfo.setDnsRecordType(Type.string(rec.getType()));

                        int type = rec.getType();
                        // Each case casts to the dnsjava record class matching the type code, sets
                        // the localized title and copies fields only when the checks below find
                        // them present.
                        switch (type) {
                            case Type.A: {
                                ARecord a = (ARecord) rec;
                                dnsInfo.setTitle(aDescr);
                                // For an A record the description becomes the dotted address,
                                // replacing the rdata text set above.
                                if (hasAddress(a.getAddress())) {
                                    dnsInfo.setHostAddress(String.valueOf(a.getAddress().getHostAddress()));
                                    dnsInfo.setDescription(dnsInfo.getHostAddress());
                                }
                                break;
                            }
                            case Type.NS: {
                                NSRecord ns = (NSRecord) rec;
                                dnsInfo.setTitle(nsDescr);
                                dnsInfo.setDescription(String.valueOf(ns.getTarget()));
                                break;
                            }
                            case Type.MD: {
                                MDRecord md = (MDRecord) rec;
                                dnsInfo.setTitle(mdDescr);
                                // hasName rejects both a null Name and one whose text is the word
                                // null, so the generic rdata description stays in place in those
                                // cases.
                                if (hasName(md.getMailAgent())) {
                                    dnsInfo.setDescription(String.valueOf(md.getMailAgent()));
                                    dnsInfo.setMailAgent(String.valueOf(md.getMailAgent()));
                                }
                                break;
                            }
                            case Type.MF: {
                                MFRecord mf = (MFRecord) rec;
                                dnsInfo.setTitle(mfDescr);
                                if (hasName(mf.getMailAgent())) {
                                    dnsInfo.setDescription(String.valueOf(mf.getMailAgent()));
                                    dnsInfo.setMailAgent(String.valueOf(mf.getMailAgent()));
                                }
                                break;
                            }
                            case Type.CNAME: {
                                CNAMERecord cname = (CNAMERecord) rec;
                                dnsInfo.setTitle(cnameDescr);
                                if (hasName(cname.getAlias())) {
                                    dnsInfo.setAlias(String.valueOf(cname.getAlias()));
                                    dnsInfo.setDescription(String.valueOf(cname.getAlias()));
                                }
                                break;
                            }
                            case Type.SOA: {
                                SOARecord soa = (SOARecord) rec;

                                dnsInfo.setTitle(soaDescr);
                                dnsInfo.setAdmin(String.valueOf(soa.getAdmin()));
                                dnsInfo.setHost(String.valueOf(soa.getHost()));
                                dnsInfo.setSerial(String.valueOf(soa.getSerial()));

                                // Each SOA timer is stored as the raw seconds followed by
                                // formatDuration's text; a minimum of 3600 becomes "3600 (1
                                // Hour)".
                                dnsInfo.setMinimum(soa.getMinimum() + " " + formatDuration(soa.getMinimum()));
                                dnsInfo.setRefresh(soa.getRefresh() + " " + formatDuration(soa.getRefresh()));
                                dnsInfo.setRetry(soa.getRetry() + " " + formatDuration(soa.getRetry()));
                                dnsInfo.setExpire(soa.getExpire() + " " + formatDuration(soa.getExpire()));
                                break;
                            }
                            // DS keeps algorithm, digest id and footprint as numbers and shows the
                            // digest as hex.
                            case Type.DS:
                                DSRecord dsRecord = (DSRecord) rec;
                                dnsInfo.setTitle(dsDescr);
                                dnsInfo.setAlgorithm(dsRecord.getAlgorithm());
                                dnsInfo.setDigestID(dsRecord.getDigestID());
                                dnsInfo.setFootprint(dsRecord.getFootprint());
                                // hasBytes tests only for null, so an empty digest still passes
                                // and turns into an empty hex string.
                                if (hasBytes(dsRecord.getDigest())) {
                                    dnsInfo.setDigest(toHex(dsRecord.getDigest()));
                                }
                                break;
                            // For WKS only the title is set; the other fields come from the
                            // generic values set before the switch.
                            case Type.WKS:
                                dnsInfo.setTitle(wksDescr);
                                break;
                            case Type.MB: {
                                MBRecord mb = (MBRecord) rec;
                                dnsInfo.setTitle(mbDescr);
                                if (hasName(mb.getMailbox())) {
                                    dnsInfo.setDescription(String.valueOf(mb.getMailbox()));
                                    dnsInfo.setMailBox(String.valueOf(mb.getMailbox()));
                                }
                                break;
                            }
                            case Type.MG: {
                                MGRecord mg = (MGRecord) rec;
                                dnsInfo.setTitle(mgDescr);
                                if (hasName(mg.getMailbox())) {
                                    dnsInfo.setDescription(String.valueOf(mg.getMailbox()));
                                    dnsInfo.setMailBox(String.valueOf(mg.getMailbox()));
                                }
                                break;
                            }
                            case Type.MR: {
                                dnsInfo.setTitle(mrDescr);
                                break;
                            }
                            case Type.AFSDB:
                                AFSDBRecord afsdb = (AFSDBRecord) rec;
                                dnsInfo.setTitle(afsdbDescr);
                                if (hasName(afsdb.getHost())) {
                                    dnsInfo.setHost(String.valueOf(afsdb.getHost()));
                                }
                                // The subtype is copied even when the host is missing.
                                dnsInfo.setSubtype(afsdb.getSubtype());
                                break;
                            case Type.GPOS:
                                GPOSRecord gpos = (GPOSRecord) rec;
                                dnsInfo.setTitle(gposDescr);
                                // GPOS coordinates stay the record's own text; hasText skips null
                                // and the literal word null.
                                if (hasText(gpos.getAltitudeString())) {
                                    dnsInfo.setAltitude(gpos.getAltitudeString());
                                }
                                if (hasText(gpos.getLatitudeString())) {
                                    dnsInfo.setLatitude(gpos.getLatitudeString());
                                }
                                if (hasText(gpos.getLongitudeString())) {
                                    dnsInfo.setLongitude(gpos.getLongitudeString());
                                }
                                break;
                            case Type.AAAA: {
                                AAAARecord aaaa = (AAAARecord) rec;
                                dnsInfo.setTitle(aaaaDescr);
                                if (hasAddress(aaaa.getAddress())) {
                                    dnsInfo.setHostAddress(String.valueOf(aaaa.getAddress().getHostAddress()));
                                    dnsInfo.setDescription(dnsInfo.getHostAddress());
                                }
                                break;
                            }
                            case Type.A6: {
                                A6Record a6 = (A6Record) rec;
                                dnsInfo.setTitle(a6Descr);
                                // For A6 only the suffix address is shown as the host address and
                                // description.
                                if (hasAddress(a6.getSuffix())) {
                                    dnsInfo.setHostAddress(String.valueOf(a6.getSuffix().getHostAddress()));
                                    dnsInfo.setDescription(dnsInfo.getHostAddress());
                                }
                                break;
                            }
                            case Type.DNAME: {
                                DNAMERecord dname = (DNAMERecord) rec;
                                dnsInfo.setTitle(dnameDescr);
                                if (hasName(dname.getAlias())) {
                                    dnsInfo.setAlias(String.valueOf(dname.getAlias()));
                                    dnsInfo.setDescription(String.valueOf(dname.getAlias()));
                                }
                                break;
                            }
                            case Type.APL: {
                                dnsInfo.setTitle(aplDescr);
                                break;
                            }
                            case Type.KX: {
                                KXRecord kx = (KXRecord) rec;
                                dnsInfo.setTitle(kxDescr);
                                dnsInfo.setPriority(kx.getPreference());
                                dnsInfo.setHost(String.valueOf(kx.getTarget()));
                                // The description mixes the localized priority label with HTML,
                                // for example the label followed by " <b>10</b>, mx.example.com."
                                // for preference 10.
                                dnsInfo.setDescription(priorityDescr + " <b>" + kx.getPreference() + "</b>, " + kx.getTarget());
                                break;
                            }
                            case Type.SRV: {
                                SRVRecord srv = (SRVRecord) rec;
                                dnsInfo.setTitle(srvDescr);
                                dnsInfo.setPriority(srv.getPriority());
                                if (hasName(srv.getTarget())) {
                                    dnsInfo.setHost(String.valueOf(srv.getTarget()));
                                }
                                dnsInfo.setPort(srv.getPort());
                                dnsInfo.setWeight(srv.getWeight());
                                // The description always uses getTarget, while the host field is
                                // set only when hasName accepts the target.
                                dnsInfo.setDescription(priorityDescr + " <b>" + srv.getPriority() + "</b>, " + srv.getTarget());
                                break;
                            }
                            case Type.NAPTR: {
                                NAPTRRecord naptr = (NAPTRRecord) rec;
                                dnsInfo.setTitle(naptrDescr);
                                // NAPTR copies the replacement, regexp, service and flags only
                                // when present; preference goes into the shared priority field and
                                // order into its own field.
                                if (hasName(naptr.getReplacement())) {
                                    dnsInfo.setHost(String.valueOf(naptr.getReplacement()));
                                }
                                if (hasText(naptr.getRegexp())) {
                                    dnsInfo.setRegExp(naptr.getRegexp());
                                }
                                if (hasText(naptr.getService())) {
                                    dnsInfo.setService(naptr.getService());
                                }
                                if (hasText(naptr.getFlags())) {
                                    dnsInfo.setFlags(naptr.getFlags());
                                }
                                dnsInfo.setPriority(naptr.getPreference());
                                dnsInfo.setOrder(naptr.getOrder());
                                break;
                            }
                            case Type.RT: {
                                RTRecord rt = (RTRecord) rec;
                                dnsInfo.setTitle(rtDescr);
                                if (hasName(rt.getIntermediateHost())) {
                                    dnsInfo.setDescription(String.valueOf(rt.getIntermediateHost()));
                                    dnsInfo.setHost(String.valueOf(rt.getIntermediateHost()));
                                }
                                break;
                            }
                            case Type.RP: {
                                RPRecord rp = (RPRecord) rec;
                                dnsInfo.setTitle(rpDescr);
                                if (hasName(rp.getMailbox())) {
                                    dnsInfo.setMailBox(String.valueOf(rp.getMailbox()));
                                }
                                if (hasName(rp.getTextDomain())) {
                                    dnsInfo.setHost(String.valueOf(rp.getTextDomain()));
                                }
                                break;
                            }
                            case Type.KEY: {
                                dnsInfo.setTitle(keyDescr);
                                break;
                            }
                            case Type.PTR: {
                                PTRRecord ptr = (PTRRecord) rec;
                                dnsInfo.setTitle(ptrDescr);
                                dnsInfo.setDescription(String.valueOf(ptr.getTarget()));
                                break;
                            }
                            case Type.MINFO: {
                                dnsInfo.setTitle(minfoDescr);
                                break;
                            }
                            case Type.MX: {
                                MXRecord mx = (MXRecord) rec;
                                dnsInfo.setTitle(mxDescr);
                                dnsInfo.setPriority(mx.getPriority());
                                dnsInfo.setHost(String.valueOf(mx.getTarget()));
                                // MX uses the same "priority <b>n</b>, target" description format
                                // as KX, SRV and URI, so the UI can show all four the same way.
                                dnsInfo.setDescription(priorityDescr + " <b>" + mx.getPriority() + "</b>, " + mx.getTarget());
                                break;
                            }
                            case Type.TXT: {
                                TXTRecord txt = (TXTRecord) rec;
                                dnsInfo.setTitle(txtDescr);
                                // The TXT value is the same rdata text already set as the
                                // description, stored again in the value field.
                                dnsInfo.setValue(txt.rdataToString());
                                break;
                            }
                            case Type.HINFO: {
                                HINFORecord hinfo = (HINFORecord) rec;
                                dnsInfo.setTitle(hinfoDescr);
                                if (hasText(hinfo.getCPU())) {
                                    dnsInfo.setCpu(hinfo.getCPU());
                                }
                                if (hasText(hinfo.getOS())) {
                                    dnsInfo.setOs(hinfo.getOS());
                                }
                                break;
                            }
                            case Type.NULL: {
                                dnsInfo.setTitle(nullDescr);
                                break;
                            }
                            case Type.OPENPGPKEY: {
                                OPENPGPKEYRecord openpgpkey = (OPENPGPKEYRecord) rec;
                                dnsInfo.setTitle(openpgpkeyDescr);
                                if (hasBytes(openpgpkey.getCert())) {
                                    dnsInfo.setCert(toHex(openpgpkey.getCert()));
                                }
                                break;
                            }
                            case Type.LOC: {
                                LOCRecord loc = (LOCRecord) rec;
                                dnsInfo.setTitle(hLocDescr);
                                // LOC values are stored as the string form of dnsjava's numbers
                                // without any unit added.
                                dnsInfo.setAltitude(String.valueOf(loc.getAltitude()));
                                dnsInfo.setLatitude(String.valueOf(loc.getLatitude()));
                                dnsInfo.setLongitude(String.valueOf(loc.getLongitude()));
                                dnsInfo.sethPrecision(String.valueOf(loc.getHPrecision()));
                                dnsInfo.setvPrecision(String.valueOf(loc.getVPrecision()));
                                dnsInfo.setSize(String.valueOf(loc.getSize()));
                                break;
                            }
                            case Type.NXT: {
                                dnsInfo.setTitle(nxtDescr);
                                break;
                            }
                            case Type.EID: {
                                dnsInfo.setTitle(eidDescr);
                                break;
                            }
                            case Type.NIMLOC: {
                                dnsInfo.setTitle(nimlocDescr);
                                break;
                            }
                            case Type.ATMA: {
                                dnsInfo.setTitle(atmaDescr);
                                break;
                            }
                            case Type.CERT: {
                                CERTRecord cert = (CERTRecord) rec;
                                dnsInfo.setTitle(certDescr);
                                dnsInfo.setAlgorithm(cert.getAlgorithm());
                                dnsInfo.setKeyTag(cert.getKeyTag());
                                dnsInfo.setCertType(cert.getCertType());
                                if (hasBytes(cert.getCert())) {
                                    dnsInfo.setCert(toHex(cert.getCert()));
                                }
                                break;
                            }
                            case Type.NSAP: {
                                NSAPRecord nsap = (NSAPRecord) rec;
                                dnsInfo.setTitle(nsapDescr);
                                if (hasText(nsap.getAddress())) {
                                    dnsInfo.setDescription(nsap.getAddress());
                                }
                                break;
                            }
                            case Type.ISDN: {
                                ISDNRecord isdn = (ISDNRecord) rec;
                                dnsInfo.setTitle(isdnDescr);
                                if (hasText(isdn.getAddress())) {
                                    dnsInfo.setDescription(isdn.getAddress());
                                }
                                break;
                            }
                            case Type.X25: {
                                X25Record x25 = (X25Record) rec;
                                dnsInfo.setTitle(x25AddressDescr);
                                if (hasText(x25.getAddress())) {
                                    dnsInfo.setDescription(x25.getAddress());
                                }
                                break;
                            }
                            case Type.SIG: {
                                dnsInfo.setTitle(sigDescr);
                                break;
                            }
                            case Type.SSHFP: {
                                SSHFPRecord sshfp = (SSHFPRecord) rec;
                                dnsInfo.setTitle(sshfpDescr);
                                dnsInfo.setAlgorithm(sshfp.getAlgorithm());
                                dnsInfo.setDigestType(sshfp.getDigestType());
                                if (hasBytes(sshfp.getFingerPrint())) {
                                    dnsInfo.setFingerPrint(toHex(sshfp.getFingerPrint()));
                                }
                                break;
                            }
                            case Type.IPSECKEY: {
                                dnsInfo.setTitle(ipsecKeyDescr);
                                break;
                            }
                            case Type.RRSIG: {
                                dnsInfo.setTitle(rrsigDescr);
                                break;
                            }
                            case Type.NSEC: {
                                NSECRecord nsec = (NSECRecord) rec;
                                dnsInfo.setTitle(nsecDescr);
                                if (hasName(nsec.getNext())) {
                                    dnsInfo.setNextDomainName(String.valueOf(nsec.getNext()));
                                }
                                // The NSEC type bitmap becomes a comma-separated mnemonic list
                                // through typeNames.
                                if (hasTypes(nsec.getTypes())) {
                                    dnsInfo.setRecordTypes(typeNames(nsec.getTypes()));
                                }
                                break;
                            }
                            case Type.DNSKEY: {
                                DNSKEYRecord dnskey = (DNSKEYRecord) rec;
                                dnsInfo.setTitle(dnskeyDescr);
                                dnsInfo.setFlags(String.valueOf(dnskey.getFlags()));
                                dnsInfo.setProtocol(dnskey.getProtocol());
                                dnsInfo.setAlgorithm(dnskey.getAlgorithm());
                                dnsInfo.setFootprint(dnskey.getFootprint());
                                if (hasBytes(dnskey.getKey())) {
                                    // DNSKEY material is shown as base64, unlike the hex used for
                                    // DS, CERT, SSHFP and OPENPGPKEY bytes.
                                    dnsInfo.setKey(toBase64(dnskey.getKey()));
                                }
                                break;
                            }
                            case Type.DHCID: {
                                dnsInfo.setTitle(dhcidDescr);
                                break;
                            }
                            case Type.NSEC3: {
                                dnsInfo.setTitle(nsec3Descr);
                                break;
                            }
                            case Type.NSEC3PARAM: {
                                dnsInfo.setTitle(nsec3paramDescr);
                                break;
                            }
                            case Type.TLSA: {
                                dnsInfo.setTitle(tlsaDescr);
                                break;
                            }
                            case Type.CAA: {
                                CAARecord caa = (CAARecord) rec;
                                dnsInfo.setTitle(caaDescr);
                                // CAA flags become a decimal string, and the tag and value are
                                // copied when hasText accepts them.
                                dnsInfo.setFlags(String.valueOf(caa.getFlags()));
                                if (hasText(caa.getTag())) {
                                    dnsInfo.setTag(caa.getTag());
                                }
                                if (hasText(caa.getValue())) {
                                    dnsInfo.setValue(caa.getValue());
                                }
                                break;
                            }
                            case Type.SMIMEA: {
                                dnsInfo.setTitle(smimeaDescr);
                                break;
                            }
                            case Type.SPF: {
                                dnsInfo.setTitle(spfDescr);
                                break;
                            }
                            case Type.URI: {
                                URIRecord uri = (URIRecord) rec;
                                dnsInfo.setTitle(uriDescr);
                                dnsInfo.setPriority(uri.getPriority());
                                if (hasText(uri.getTarget())) {
                                    dnsInfo.setHost(uri.getTarget());
                                }
                                dnsInfo.setWeight(uri.getWeight());
                                // URI targets are plain strings, so hasText is used instead of
                                // hasName; the description still uses the target even when it was
                                // rejected for the host field.
                                dnsInfo.setDescription(priorityDescr + " <b>" + uri.getPriority() + "</b>, " + uri.getTarget());
                                break;
                            }
                            case Type.TKEY: {
                                dnsInfo.setTitle(tkeyDescr);
                                break;
                            }
                            case Type.DLV: {
                                DLVRecord dlvRecord = (DLVRecord) rec;
                                dnsInfo.setTitle(dlvDescr);
                                dnsInfo.setAlgorithm(dlvRecord.getAlgorithm());
                                dnsInfo.setDigestID(dlvRecord.getDigestID());
                                dnsInfo.setFootprint(dlvRecord.getFootprint());
                                if (hasBytes(dlvRecord.getDigest())) {
                                    dnsInfo.setDigest(toHex(dlvRecord.getDigest()));
                                }
                                break;
                            }
                        }

                        // Records are only collected here; they are published after the whole
                        // answer has been mapped and sorted.
                        dnsInfoRecords.add(dnsInfo);

                    }

                    // If a stop happened during mapping, this type's records are dropped instead
                    // of published.
                    if (!running || worker != Thread.currentThread()) break;
                    if (Thread.currentThread().isInterrupted()) break;

                    // Ordering comes from DnsInfo's own compareTo and applies within one type's
                    // batch only; batches still appear in the order of the type list.
                    Collections.sort(dnsInfoRecords);
                    for (DnsInfo dnsInfo : dnsInfoRecords) {
                        // The pause comes before each record, so an answer of three records takes
                        // about 900 ms to publish, and an interrupt during a pause throws
                        // InterruptedException and ends the loop.
                        Thread.sleep(300);
                        DnsInfo.incrementRecordReceived();
                        publish(dnsInfo);
                    }
                    // Short pause before the next record type
                    Thread.sleep(300);

                } catch (InterruptedException ex) {
                    // An interrupt, normally from stop(), clears running and leaves the type loop,
                    // so finishLookup still runs after the loop.
                    if (worker == Thread.currentThread()) running = false;
                    ex.printStackTrace();
                    break;
                } catch (IOException e) {
                    // A failed query skips only this record type
                    e.printStackTrace();
                }
            }
            // Reached on every exit from the loop, so the listener always gets the end marker and
            // completion unless stop() already sent them.
            synchronized (this) {
                if (worker == Thread.currentThread()) finishLookup();
            }
        });
        // The thread runs from here on; start returns without waiting for it.
        worker.start();
    }

    /**
     * Ends the lookup from whichever side reaches it first, the worker or stop(). Only the first
     * call, while finished is false, sends the end marker and completion, so the listener sees
     * each of them once.
     */
    private synchronized void finishLookup() {
        running = false;
        worker = null;
        // The end marker is published before onComplete, so the listener can close the result list
        // before the completion call.
        if (!finished) {
            finished = true;
            sendEndMarker();
            onComplete();
        }
    }

    /**
     * Completion is signalled through the callback's onEmpty method; it is sent after an end
     * marker and also on the setup-error paths, where no end marker is sent.
     */
    private void onComplete() {
        if (listener != null) {
            listener.onEmpty();
        }
    }

    /**
     * Turns the stored choice into the types to query. For a valid-host input the automatic choice
     * becomes a single PTR query, and a chosen type is queried alone. For any other input the
     * automatic choice expands to the default list, for example 41 queries in the order listed in
     * defaultTypeCodes.
     */
    private ArrayList<Integer> typesToQuery(boolean isValidHost, int queryType) {
        ArrayList<Integer> typesList = new ArrayList<>();
        if (isValidHost) {
            // use PTR for automatic type
            if (queryType == 0) {
                // PTR is the only automatic type for a valid-host input, and query turns it into a
                // reverse lookup.
                typesList.add(Type.PTR);
            } else {
                typesList.add(queryType);
            }
        } else {
            // Any non-zero value is used as a type code directly, so it must be one of dnsjava's
            // Type constants.
            if (queryType == 0) {
                // add all queries from the default list
                typesList = DnsRecordTypes.defaultTypeCodes();
            } else {
                typesList.add(queryType);
            }
        }

        return typesList;
    }

    /**
     * Returns the answer records for one type, or null when a name lookup fails. Reverse queries
     * go straight to the resolver and keep only the answer section; name queries go through
     * dnsjava's Lookup, which follows its own retry and alias handling.
     */
    private Record[] query(String hostnameRef, boolean isValidHost, int queryType, ExtendedResolver res) throws IOException {
        Record[] records;
        if (isValidHost && (queryType == Type.PTR || queryType == 0)) {
            // ReverseMap.fromAddress parses the input as a literal address and builds its
            // reverse-zone name; a string it cannot parse throws UnknownHostException, an
            // IOException that the worker catches to skip this type.
            Message request = Message.newQuery(Record.newRecord(ReverseMap.fromAddress(hostnameRef), queryType, DClass.IN));

            Message response;
            response = res.send(request);

            // Only the answer section is kept; authority and additional records are ignored, and
            // an empty answer gives an empty array rather than null, so nothing is published.
            records = response.getSectionArray(Section.ANSWER);
        } else {
            // A valid-host input with a type other than PTR also comes here and is looked up as a
            // plain name.
            Lookup nsLU = new Lookup(hostnameRef, queryType);
            // With no cache every query goes to the resolver, so repeated lookups always fetch
            // fresh answers.
            nsLU.setCache(null);
            nsLU.setResolver(res);
            // Lookup.run returns null when the lookup does not succeed, which the worker treats as
            // nothing to publish.
            records = nsLU.run();
        }
        return records;
    }

    /**
     * Reports a setup failure and clears the running state; it does not call onComplete, so
     * callers follow it with onComplete themselves.
     */
    private void onError(int errorCode, String errorData) {
        running = false;
        worker = null;
        if (listener != null) {
            listener.onError(errorCode, errorData);
        }
    }

    /**
     * Published only from finishLookup, so every lookup that started a worker ends with exactly
     * one marker.
     */
    private void sendEndMarker() {
        // Dummy record that marks the end of the results
        DnsInfo dnsInfo = new DnsInfo();
        dnsInfo.setType(2);
        publish(dnsInfo);
    }

    /**
     * Builds the first result of a lookup. The entered host and its address are stored on
     * DnsInfo's static state, shared by all DnsInfo objects, while the published object itself
     * only carries the header type.
     */
    private void sendHeader(String enteredIpOrHost, String ipAddress) {
        DnsInfo dnsInfo = new DnsInfo();
        // Static counters and header data are cleared here, so this reset happens only for lookups
        // that publish a header.
        DnsInfo.reset();
        DnsInfo.setEnteredIpOrHost(enteredIpOrHost);
        DnsInfo.setIpAddress(ipAddress);

        // Type 1 marks the header, in contrast to the end marker's type 2 and the record objects,
        // which leave the type unset.
        dnsInfo.setType(1);
        publish(dnsInfo);
    }

    /**
     * Every result, header, record and end marker goes through here and reaches the listener on
     * the worker thread or on the thread that calls stop().
     */
    private void publish(DnsInfo record) {
        if (listener != null) {
            listener.onResult(record);
        }
    }

    /**
     * dnsjava's base16 gives two uppercase hex digits per byte, so the bytes 0x0A and 0xFF become
     * "0AFF".
     */
    private String toHex(byte b[]) {
        return base16.toString(b);
    }

    /**
     * Plain base64 of the whole array, used only for DNSKEY key data.
     */
    private String toBase64(byte b[]) {
        return base64.toString(b);
    }

    /**
     * Shared by every instance through the static field and set up once in the static block below.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat();

    static {
        // With at least three integer digits, 7 formats as "007".
        decimalFormat.setMinimumIntegerDigits(3);
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds and writes only the non-zero
     * parts in parentheses. For 90061 seconds that is 1 day, 1 hour, 1 minute and 1 second, giving
     * "(1 Day 1 Hour 1 Minute 1 Second)"; 3600 gives "(1 Hour)", and 0 gives "()". Unit words are
     * fixed English, not resources.
     */
    private String formatDuration(long seconds) {
        // Days fit an int for any SOA timer, since the largest 32-bit value is under 50000 days.
        int d = (int) TimeUnit.SECONDS.toDays(seconds);
        // Whole hours minus the hours already counted as days, leaving 0 to 23; for 90061 seconds
        // that is 25 minus 24, which is 1.
        long hours = TimeUnit.SECONDS.toHours(seconds) - (d * 24);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) -
                (TimeUnit.SECONDS.toHours(seconds) * 60);
        // Whole seconds minus whole minutes times 60 leaves 0 to 59; for 90061 that is 90061 minus
        // 1501 times 60, which is 1.
        long sec = TimeUnit.SECONDS.toSeconds(seconds) -
                (TimeUnit.SECONDS.toMinutes(seconds) * 60);

        StringBuilder sb = new StringBuilder();
        sb.append("(");
        // Each part uses the singular word only for exactly 1, so 2 days reads "2 Days".
        if (d != 0) {
            if (d == 1) {
                sb.append(d);
                sb.append(" ");
                sb.append("Day");
                sb.append(" ");
            } else {
                sb.append(d);
                sb.append(" ");
                sb.append("Days");
                sb.append(" ");
            }
        }
        if (hours != 0) {
            if (hours == 1) {
                sb.append(hours);
                sb.append(" ");
                sb.append("Hour");
                sb.append(" ");
            } else {
                sb.append(hours);
                sb.append(" ");
                sb.append("Hours");
                sb.append(" ");
            }
        }
        if (minutes != 0) {
            if (minutes == 1) {
                sb.append(minutes);
                sb.append(" ");
                sb.append("Minute");
                sb.append(" ");
            } else {
                sb.append(minutes);
                sb.append(" ");
                sb.append("Minutes");
                sb.append(" ");
            }
        }
        // Unlike the other parts, seconds add no trailing space, and trim below removes the space
        // the earlier parts leave when seconds are 0.
        if (sec != 0) {
            if (sec == 1) {
                sb.append(sec);
                sb.append(" ");
                sb.append("Second");
            } else {
                sb.append(sec);
                sb.append(" ");
                sb.append("Seconds");
            }
        }

        // Trim drops the trailing space before the closing parenthesis, so 86400 gives "(1 Day)"
        // and not "(1 Day )".
        return sb.toString().trim() + ")";
    }

    /**
     * Picks the servers the lookup queries. A server stored in the settings wins; otherwise the
     * system's servers are used, read differently by platform version. If nothing usable is found,
     * a fixed fallback address is used, so this never returns a resolver with no servers.
     */
    @TargetApi(21)
    private ExtendedResolver createResolver(Context context) throws  UnknownHostException {
        // DNS server set by the user, if any
        String dnsLookupServer = AppSettings.getInstance(context).getDnsLookupServer();
        // An empty setting counts as unset, so a cleared server field falls back to the system's
        // servers.
        if (TextUtils.isEmpty(dnsLookupServer)) {
            dnsLookupServer = null;
        }

        ExtendedResolver res;
        if (dnsLookupServer != null) {
            // Only the one user server is used, with no system servers added; a value that cannot
            // be turned into an address throws UnknownHostException to start.
            res = new ExtendedResolver(new String[]{dnsLookupServer});
        }else{
            // Before Oreo, dnsjava's ResolverConfig is asked for the system servers and used when
            // it reports some; on Oreo and later, or when it reports none, the list comes from
            // DnsLookup.getDnsServers.
            if (!AndroidUtils.isOreoOrLater() && ResolverConfig.getCurrentConfig().servers() != null) {
                String [] nameServers = ResolverConfig.getCurrentConfig().servers();
                if (nameServers == null)
                    res = new ExtendedResolver(new String[]{"8.8.8.8"});
                else
                    res = new ExtendedResolver(nameServers);
            } else {
                // Collects the platform-reported servers in their given order, without nulls or
                // repeats.
                ArrayList<String> nameservers = new ArrayList<>();
                List<String> servers = DnsLookup.getDnsServers(context);
                for (int i = 0; i < servers.size(); i++) {
                    String server = servers.get(i);
                    // Keeps only strings shaped like four dot-separated digit groups, or lowercase
                    // hex groups joined by colons that start and end with a hex digit. An address
                    // that starts with "::", one with uppercase hex or a zone suffix, and a host
                    // name are all dropped.
                    if (server != null &&
                            (server.matches("^\\d+(\\.\\d+){3}$") || server.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$")) &&
                            !nameservers.contains(server))
                        nameservers.add(server);
                }
                // When filtering leaves nothing, the fixed fallback address keeps the lookup able
                // to run.
                if (nameservers.size() > 0)
                    res = new ExtendedResolver(nameservers.toArray(new String[0]));
                else
                    res = new ExtendedResolver(new String[]{"8.8.8.8"});
            }
        }
        // The port every server is asked on: 53, or the system property pm.dns.port.
        res.setPort(Integer.getInteger("pm.dns.port", 53));
        return res;
    }

    /**
     * Reflects the shared flag, which turns false on stop, on an error or when the worker
     * finishes.
     */
    boolean isRunning() {
        return running;
    }

    /**
     * Cancels a running lookup from any thread. The flag stops the loops at their next check, the
     * interrupt breaks a sleep at once, and finishLookup then sends the end marker and completion
     * on the caller's thread. If the worker reaches finishLookup later, the finished flag keeps it
     * from sending them again.
     */
    void stop() {
        running = false;
        Thread thread = worker;
        if (thread != null) {
            // The thread is read into a local first because finishLookup may set worker to null at
            // any time.
            thread.interrupt();
        }
        // Called even when no worker exists, so calling stop before start, or twice, still sends
        // at most one end marker per lookup.
        finishLookup();
    }

    /**
     * Only null counts as missing; an empty array passes and becomes an empty string in toHex or
     * toBase64.
     */
    private boolean hasBytes(byte[] items) {
        return items != null;
    }

    /**
     * Treats the literal word null, in any case, like a real null, since some values reach here
     * through String.valueOf.
     */
    private boolean hasText(String text) {
        return text != null && !"null".equalsIgnoreCase(text);
    }

    private boolean hasTypes(int[] types) {
        return types != null;
    }

    /**
     * Both a null address and one whose text form is the word null count as missing.
     */
    private boolean hasAddress(InetAddress address) {
        return address != null && hasText(address.getHostAddress());
    }

    /**
     * Compares the Name's text form, so a name printed as null, in any case, is skipped like a
     * null.
     */
    private boolean hasName(Name name) {
        return name != null && !"null".equalsIgnoreCase(String.valueOf(name));
    }

    /**
     * Joins the mnemonics of the codes with ", " and no trailing separator; codes 1 and 2 give "A,
     * NS", and an empty array gives an empty string.
     */
    private String typeNames(int[] types) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            stringBuilder.append(Type.string(types[i]));
            if (i != types.length - 1) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

}
