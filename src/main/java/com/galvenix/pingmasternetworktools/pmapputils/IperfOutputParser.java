/*
 * Runs the iperf3 executable bundled with the app and turns its console output into a stream of
 * IPerfInfo records for a DmarcCallback. runIperf builds the argument list from an IPerfConfig,
 * starts the process with stderr merged into stdout, and reads it line by line. Each line is
 * tested against the patterns below in a fixed priority order, and the first branch that matches
 * produces at most one record. Column headers set static title flags on IPerfInfo that decide how
 * later interval rows are split. A separator line followed by a header switches the parser into
 * summary mode, where sender and receiver totals are read. stopProcess is called when a run ends,
 * and can also be called from another thread to signal the recorded pid.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.IPerfConfig;
import com.galvenix.pingmasternetworktools.models.IPerfInfo;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract.DmarcCallback;
import com.galvenix.pingmasternetworktools.utils.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds the state of one run: runIperf overwrites the callback, the pid and the
 * running flag, so starting a second run on the same instance replaces the first run's state.
 */
class IperfOutputParser {

    /**
     * Group 1 is the host and group 2 the port; the host group is greedy, so it runs up to the
     * last comma that is followed by "port".
     */
    private static final Pattern connectingHostPattern = Pattern.compile("Connecting to host\\s+(.+),\\s*port\\s+(\\d+)",
            Pattern.CASE_INSENSITIVE);


    /**
     * Server start line; group 1 is the listening port.
     */
    private static final Pattern listeningPortPattern = Pattern.compile("Server listening on\\s+(\\d+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Server line for a new client; group 1 is the client's address and group 2 its port.
     */
    private static final Pattern acceptedConnectionPattern = Pattern.compile("Accepted connection from\\s+(.+),\\s*port\\s+(\\d+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * TCP header that has both Retr and Cwnd columns; either "Bandwidth" or "Bitrate" is accepted
     * as the rate column's label.
     */
    private static final Pattern headerWithCwndPattern = Pattern.compile("\\[\\s?(ID)]\\s+(Interval)\\s+(Transfer)\\s+(Bandwidth|Bitrate)\\s+(Retr)\\s+(Cwnd)",
            Pattern.CASE_INSENSITIVE);

    /**
     * The last group may match empty, so any header with at least the ID to Bitrate columns
     * matches; it is only tested after a separator, to detect the summary header.
     */
    private static final Pattern headerWithRetrPattern = Pattern.compile("\\[\\s?(ID)]\\s+(Interval)\\s+(Transfer)\\s+(Bandwidth|Bitrate)\\s*(Retr|)",
            Pattern.CASE_INSENSITIVE);


    /**
     * UDP header with Jitter and datagram columns, anchored to the end of the line.
     */
    private static final Pattern headerWithJitterPattern = Pattern.compile("\\[\\s?(ID)]\\s+(Interval)\\s+(Transfer)\\s+(Bandwidth|Bitrate)\\s+(Jitter)\\s+(Total Datagrams|Lost/Total Datagrams)$",
            Pattern.CASE_INSENSITIVE);

    /**
     * UDP header without a Jitter column, also anchored to the end of the line.
     */
    private static final Pattern headerTotalDatagramsPattern = Pattern.compile("\\[\\s?(ID)]\\s+(Interval)\\s+(Transfer)\\s+(Bandwidth|Bitrate)\\s+(Total Datagrams|Lost/Total Datagrams)$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches only the shared header prefix, and find() also succeeds on every longer header, so
     * it must stay after the more specific header checks in the chain.
     */
    private static final Pattern headerBandwidthPattern = Pattern.compile("\\[\\s?(ID)]\\s+(Interval)\\s+(Transfer)\\s+(Bandwidth|Bitrate)",
            Pattern.CASE_INSENSITIVE);

    // Per-interval report line
    private static final Pattern intervalDataPattern = Pattern.compile("\\[\\s*(\\d+)?]\\s+(.+?)-(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.*?)\\s+(.*?)\\s+(.*)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Matches dashed separator lines that begin with "- " and end with " -"; both ends are
     * anchored.
     */
    private static final Pattern separatorLinePattern = Pattern.compile("^-\\s.*\\s-$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is any prefix such as the stream id, group 2 the whole phrase from "local", groups 3
     * and 4 the local address and port, and groups 5 and 6 the remote address and port.
     */
    private static final Pattern localConnectedPattern = Pattern.compile("(.*)(local\\s+(.+)\\s+port\\s+(\\d+)\\s+connected to\\s+(.+)\\s+port\\s+(\\d+))",
            Pattern.CASE_INSENSITIVE);

    /**
     * Group 2 captures the message text inside the parentheses; the id in group 1 may be empty.
     */
    private static final Pattern senderNotAvailablePattern = Pattern.compile("\\[\\s*([a-zA-Z0-9]*)?]\\s+\\((sender statistics not available)\\)",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern receiverNotAvailablePattern = Pattern.compile("\\[\\s*([a-zA-Z0-9]*)?]\\s+\\((receiver statistics not available)\\)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is everything after "error -", including any colon-separated detail.
     */
    private static final Pattern errorPattern = Pattern.compile("iperf3:\\s*error\\s*-\\s*(.*)",
            Pattern.CASE_INSENSITIVE);


    /**
     * Groups: 1 id (a number or "SUM"), 2 and 3 interval start and end, 4 "sec", 5 and 6 transfer
     * and unit, 7 and 8 rate and unit, 9 the optional number just before "sender". For "[SUM]
     * 0.00-10.00 sec 1.10 GBytes 943 Mbits/sec 0 sender", group 1 is "SUM" and group 9 is "0".
     */
    private static final Pattern senderSumPattern = Pattern.compile("\\[\\s*(.*)?]\\s+(.+?)-(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(\\d*)\\s+sender",
            Pattern.CASE_INSENSITIVE);

    /**
     * Same groups 1 to 8 as the sender pattern; there is no column between the rate unit and
     * "receiver".
     */
    private static final Pattern receiverSumPattern = Pattern.compile("\\[\\s*(.*)?]\\s+(.+?)-(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+receiver",
            Pattern.CASE_INSENSITIVE);


    /**
     * Groups 1 to 8 match the interval layout; groups 9 and 10 are the two columns after the rate
     * unit, and group 11 is the text after them up to trailing whitespace.
     */
    private static final Pattern summaryDatagramPattern = Pattern.compile("\\[\\s*(\\d+)?]\\s+(.+?)-(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.+?)\\s+(.*?)\\s+(.*?)\\s+(.+?\\s+?.?\\s)",
            Pattern.CASE_INSENSITIVE);


    /**
     * Group 1 keeps the whole reverse-mode sentence for use as a message.
     */
    private static final Pattern reverseModePattern = Pattern.compile("(Reverse mode,\\s+remote host\\s+(.+)\\s+is sending)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Parsed from the process's text form after it starts; stopProcess signals this number. If
     * parsing fails it keeps its previous value, which is 0 on a new instance.
     */
    private volatile int pId;
    /**
     * Receives every record, error and end-of-run signal; each helper below checks it for null
     * before calling it.
     */
    private DmarcCallback<IPerfInfo> iperfInfoDmarcCallback;

    /**
     * Set true once runIperf starts building the command, and cleared only by stopProcess; it
     * decides whether stopProcess sends a signal.
     */
    private volatile boolean running = false;

    /**
     * True from the start of runIperf until stopProcess runs, which always happens in runIperf's
     * finally block.
     */
    boolean isRunning() {
        return running;
    }

    /**
     * The only caller passes 0 as the error number.
     */
    private void error(int errorNo, String error) {
        if (iperfInfoDmarcCallback != null) {
            iperfInfoDmarcCallback.onError(errorNo, error);
        }
    }

    /**
     * Called from runIperf's finally block, so the callback's onEmpty fires once per run, whether
     * the run finished or threw.
     */
    private void onOver() {
        if (iperfInfoDmarcCallback != null) {
            iperfInfoDmarcCallback.onEmpty();
        }
    }

    // Extracts the pid from the text form of a Process
    private String getpId(String string) {
        // For "Process[pid=1234]" this leaves "1234". For "Process[pid=1234, hasExited=false]" it
        // leaves "1234, hasExited=false", and the comma split below reduces that to "1234".
        String pids = string.replace("Process[pid=", "").replace("]", "").trim();
        // Without a comma the whole remainder is returned; the caller handles a non-numeric result
        // by catching the parse failure.
        if (pids.contains(",")) {
            pids = (pids.split(","))[0];
        }
        return pids;
    }

    /**
     * Each output line produces at most one record, so the callback is called at most once per
     * line.
     */
    private void sendInfo(IPerfInfo iperfInfo) {
        if (iperfInfoDmarcCallback != null) {
            iperfInfoDmarcCallback.onResult(iperfInfo);
        }
    }


    /**
     * Blocks the calling thread until the process closes its output. The order is: build the
     * arguments, reset IPerfInfo's static state, start the process, record its pid, parse every
     * line, store the raw output, wait for the exit code and destroy the process. stopProcess and
     * onOver always run last.
     */
    void runIperf(Context context, String location, IPerfConfig iperfConf, DmarcCallback<IPerfInfo> dmarcCallback) {
        this.iperfInfoDmarcCallback = dmarcCallback;
        String url = HostUtils.stripHttpScheme(location);
        Process process = null;
        BufferedReader reader = null;
        try {
            String filesDir;
            String pingCommand;
            running = true;
            filesDir = context.getApplicationInfo().nativeLibraryDir;
            // The iperf3 executable is shipped under the library name libiperf3.so and run
            // directly from the app's native library directory.
            pingCommand = filesDir + "/" +  "libiperf3.so" ;
            ArrayList<String> iperfCommand = new ArrayList<>();
            iperfCommand.add(pingCommand);

            String port = iperfConf.getPort();

            String bandwidthParam = "-b";
            // Defaults; in server mode none of the bandwidth, length, parallel or IP-version
            // values are added to the command.
            String bandwidthLimit = String.valueOf(0);
            String parallel = "";
            String transmitOption = "-t";
            String transmitTime = String.valueOf(10);
            String ipversion = "";

            // mode 0 is client, anything else runs as server
            if (iperfConf.getMode() == 0) {

                transmitOption = "-t";
                transmitTime = String.valueOf(10);

                parallel = iperfConf.getParallelStream();

                // An empty limit keeps "0", but the -b flag is then skipped below, so the suffix
                // added next never reaches the command.
                bandwidthLimit = String.valueOf(0);

                if (!TextUtils.isEmpty(iperfConf.getBandwidthLimit())) {
                    bandwidthLimit = iperfConf.getBandwidthLimit();
                }

                // Unit 0, 1 and 2 append K, M and G, so "100" with unit 1 becomes "100M"; any
                // other unit leaves the number bare.
                switch (iperfConf.getBandwidthUnit()) {
                    case 0:
                        bandwidthLimit = bandwidthLimit + "K";
                        break;
                    case 1:
                        bandwidthLimit = bandwidthLimit + "M";
                        break;
                    case 2:
                        bandwidthLimit = bandwidthLimit + "G";
                        break;
                }

                // Type 0 limits by seconds (-t, default 10), type 1 by bytes (-n, default 10 plus
                // the unit suffix, so empty with unit 1 gives "10M"), and type 2 by blocks (-k,
                // default 500). Any other type keeps -t 10.
                switch (iperfConf.getTransmitWithinType()) {
                    case 0:
                        transmitOption = "-t";
                        transmitTime = iperfConf.getTransmitWithinTime();
                        if (TextUtils.isEmpty(transmitTime)) {
                            transmitTime = String.valueOf(10);
                        }
                        break;
                    case 1:
                        transmitOption = "-n";
                        transmitTime = iperfConf.getTransmitWithinBytes();
                        if (TextUtils.isEmpty(transmitTime)) {
                            transmitTime = String.valueOf(10);
                        }
                        switch (iperfConf.getTransmitWithinByteUnit()) {
                            case 0:
                                transmitTime = transmitTime + "K";
                                break;
                            case 1:
                                transmitTime = transmitTime + "M";
                                break;
                            case 2:
                                transmitTime = transmitTime + "G";
                                break;
                        }
                        break;
                    case 2:
                        transmitOption = "-k";
                        transmitTime = iperfConf.getTransmitWithinBlocks();
                        if (TextUtils.isEmpty(transmitTime)) {
                            transmitTime = String.valueOf(500);
                        }
                        break;
                }

                // 1 forces IPv4 and 2 forces IPv6; other values add no flag. The "-6" value is
                // also checked when an error line is parsed.
                switch (iperfConf.getIpVersion()) {
                    case 1:
                        ipversion = "-4";
                        break;
                    case 2:
                        ipversion = "-6";
                        break;
                }
                // Client arguments follow this order: -c host, then optional -b, -u, the length
                // option and its value, -R, -4 or -6, and -P with the stream count.
                iperfCommand.add("-c");
                iperfCommand.add(url);

                if (!TextUtils.isEmpty(iperfConf.getBandwidthLimit())) {
                    iperfCommand.add(bandwidthParam);
                    iperfCommand.add(bandwidthLimit);
                }
                // protocol 1 is UDP
                if (iperfConf.getProtocol() == 1) {
                    iperfCommand.add("-u");
                }


                iperfCommand.add(transmitOption);
                iperfCommand.add(transmitTime);

                if (iperfConf.isRunInReverseMode()) {
                    iperfCommand.add("-R");
                }

                if (!TextUtils.isEmpty(ipversion)) {
                    iperfCommand.add(ipversion);
                }

                if (!TextUtils.isEmpty(parallel)) {
                    iperfCommand.add("-P");
                    iperfCommand.add(parallel);
                }
            } else {
                // Server mode; -1 makes iperf3 exit after serving one client.
                iperfCommand.add("-s");
                if (iperfConf.isHandleOnClientAndStop()) {
                    iperfCommand.add("-1");
                }
            }

            // Applies to both modes; an empty port leaves iperf3 on its default port.
            if (!TextUtils.isEmpty(port)) {
                iperfCommand.add("-p");
                iperfCommand.add(port);
            }

            // Makes iperf3 flush after each line, so interval rows reach the reader while the test
            // runs rather than at exit.
            iperfCommand.add("--forceflush");


            process = null;
            // Called before any output is read, because the loop below writes and reads static
            // IPerfInfo fields that are shared across runs.
            IPerfInfo.reset();

            String[] cmd = iperfCommand.toArray(new String[0]);
            AppLogger.log("Ping Master", Arrays.toString(cmd));
            // Merging stderr into stdout lets "iperf3: error" lines arrive through the same reader
            // and be matched by errorPattern.
            process = new ProcessBuilder(cmd)
                    .redirectErrorStream(true)
                    .start();
            reader =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));


            // A pid that cannot be parsed is only logged; the run goes on, and stopProcess later
            // signals whatever pId holds.
            try {
                String p = String.valueOf(getpId(process.toString())).trim();
                pId = Integer.parseInt(p);
            } catch (Exception e) {
                AppLogger.log("Ping Master", e.getMessage());
            }


            StringBuilder sb = new StringBuilder();
            String line;
            // Becomes true when a header appears after a separator; from then on interval and
            // header branches are skipped and summary lines are parsed instead.
            boolean resultFound = false;
            // Becomes true on a separator line. Both flags are cleared when the server starts
            // listening or accepts a client, so each new test starts in interval mode again.
            boolean headerSeparatorFound = false;
            // Ends when the process closes its merged output stream.
            while ((line = reader.readLine()) != null) {
                Matcher m1 = connectingHostPattern.matcher(line);
                Matcher m2 = reverseModePattern.matcher(line);
                Matcher m3 = listeningPortPattern.matcher(line);
                Matcher m4 = acceptedConnectionPattern.matcher(line);
                Matcher m5 = localConnectedPattern.matcher(line);
                Matcher m6 = intervalDataPattern.matcher(line);
                Matcher m6c = headerWithCwndPattern.matcher(line);
                Matcher m6e = headerBandwidthPattern.matcher(line);
                Matcher m6f = headerWithJitterPattern.matcher(line);
                Matcher m6g = headerTotalDatagramsPattern.matcher(line);
                Matcher m7 = senderNotAvailablePattern.matcher(line);
                Matcher m8 = receiverNotAvailablePattern.matcher(line);
                Matcher m9 = errorPattern.matcher(line);
                Matcher m10 = senderSumPattern.matcher(line);
                Matcher m10r = receiverSumPattern.matcher(line);
                Matcher m10s = summaryDatagramPattern.matcher(line);

                Matcher m11 = separatorLinePattern.matcher(line);
                Matcher m12 = headerWithRetrPattern.matcher(line);
                IPerfInfo iPerfInfo = null;


                AppLogger.log("Ping Master", "============");
                AppLogger.log("Ping Master", "Output:" + line);
                AppLogger.log("Ping Master", "============");

                // Every line is kept for the raw output, including lines that match no pattern.
                sb.append(line);
                sb.append("\n");

                // This check is a separate if, outside the chain below, so a later branch that
                // also matches can replace this type 1 record.
                if (m1.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(1);
                    iPerfInfo.setIpOrHostAddress(m1.group(1));
                    iPerfInfo.setPort(m1.group(2));
                }
                // Only the first matching branch applies. Record types: 2 reverse mode, 5 local
                // connection, 3 listening, 4 accepted, 13 separator, 6 header, 7 interval, 8
                // sender summary, 11 sender unavailable, 9 receiver summary, 12 receiver
                // unavailable, 10 error.
                if (m2.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(2);
                    iPerfInfo.setMessage(m2.group(1));
                } else if (m5.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(5);
                    iPerfInfo.setMessage(m5.group(2));
                    iPerfInfo.setIpOrHostAddress(m5.group(3));
                    iPerfInfo.setPort(m5.group(4));
                    iPerfInfo.setIpAddressConnectedTo(m5.group(5));
                    iPerfInfo.setPortConnectedTo(m5.group(6));
                } else if (m3.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(3);
                    iPerfInfo.setPort(m3.group(1));
                    // Attaches this device's IPv4 address and scope-free IPv6 address, looked up
                    // when the listening line arrives.
                    iPerfInfo.setCurrentIPV4(DnsLookup.getLocalIpAddress(context));
                    iPerfInfo.setCurrentIPV6(DnsLookup.getIpv6AddressNoScope(context));
                    headerSeparatorFound = false;
                    resultFound = false;
                } else if (m4.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(4);
                    iPerfInfo.setIpOrHostAddress(m4.group(1));
                    iPerfInfo.setPort(m4.group(2));
                    iPerfInfo.setMessage(line);
                    headerSeparatorFound = false;
                    resultFound = false;
                } else if (m11.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(13);
                    headerSeparatorFound = true;
                } else if (headerSeparatorFound && m12.find()) {
                    AppLogger.log("Ping Master", "Result Found");
                    resultFound = true;
                    continue;
                } else if ((m6f.find() || m6g.find()) && !resultFound) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(6);
                    IPerfInfo.setTitleId(true);
                    IPerfInfo.setTitleInterval(true);
                    IPerfInfo.setTitleTransfer(true);
                    IPerfInfo.setTitleBitrateOrBandWidth(true);
                    IPerfInfo.setTitleJitter(true);
                    IPerfInfo.setTitleLostTotalDatagram(true);
                } else if (m6c.find() && !resultFound) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(6);
                    IPerfInfo.setTitleId(true);
                    IPerfInfo.setTitleInterval(true);
                    IPerfInfo.setTitleTransfer(true);
                    IPerfInfo.setTitleBitrateOrBandWidth(true);
                    IPerfInfo.setTitleRetr(true);
                    IPerfInfo.setTitleCWND(true);
                } else if (m6e.find() && !resultFound) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(6);
                    IPerfInfo.setTitleId(true);
                    IPerfInfo.setTitleInterval(true);
                    IPerfInfo.setTitleTransfer(true);
                    IPerfInfo.setTitleBitrateOrBandWidth(true);
                    IPerfInfo.setTitleRetr(false);
                    IPerfInfo.setTitleCWND(false);
                } else if (m6.find() && !resultFound) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(7);
                    iPerfInfo.setId(m6.group(1));
                    iPerfInfo.setInterval(m6.group(3));
                    iPerfInfo.setTransfer(m6.group(5));
                    iPerfInfo.setTransferUnit(m6.group(6));
                    iPerfInfo.setBitrate(m6.group(7));
                    iPerfInfo.setBitrateUnit(m6.group(8));

                    if (IPerfInfo.isTitleRetr()) {
                        iPerfInfo.setRetr(m6.group(9));
                    }

                    if (IPerfInfo.isTitleCWND()) {
                        iPerfInfo.setCwnd(m6.group(10));
                        iPerfInfo.setCwndUnit(m6.group(11));
                    }

                    if (IPerfInfo.isTitleJitter()) {
                        // When the row has no eleventh field and the datagram column is titled,
                        // the ninth field is the datagram count; otherwise the ninth is jitter and
                        // the eleventh is lost/total.
                        if (TextUtils.isEmpty(m6.group(11)) && IPerfInfo.isTitleLostTotalDatagram()) {
                            iPerfInfo.setLostTotalDatagram(m6.group(9));
                        } else {
                            iPerfInfo.setJitter(m6.group(9));
                            iPerfInfo.setLostTotalDatagram(m6.group(11));
                        }
                    }
                } else if (resultFound && IPerfInfo.isTitleLostTotalDatagram() && line.contains("sender") && m10s.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(8);
                    iPerfInfo.setId(m10s.group(1));
                    iPerfInfo.setInterval(m10s.group(3));
                    iPerfInfo.setTransfer(m10s.group(5));
                    iPerfInfo.setTransferUnit(m10s.group(6));
                    iPerfInfo.setBitrate(m10s.group(7));
                    iPerfInfo.setBitrateUnit(m10s.group(8));
                    iPerfInfo.setJitter(m10s.group(9));
                    iPerfInfo.setLostTotalDatagram(m10s.group(11));
                    // String.valueOf turns a missing id into "null", so a missing group 1 gives
                    // false here instead of a null dereference.
                    iPerfInfo.setSum(String.valueOf(m10s.group(1)).contains("SUM"));
                } else if (resultFound && line.contains("sender") && m10.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(8);
                    iPerfInfo.setId(m10.group(1));
                    iPerfInfo.setInterval(m10.group(3));
                    iPerfInfo.setTransfer(m10.group(5));
                    iPerfInfo.setTransferUnit(m10.group(6));
                    iPerfInfo.setBitrate(m10.group(7));
                    iPerfInfo.setBitrateUnit(m10.group(8));
                    iPerfInfo.setRetr(m10.group(9));
                    // A line such as "[SUM] ... sender" sets the sum flag, which marks the total
                    // across parallel streams.
                    iPerfInfo.setSum(String.valueOf(m10.group(1)).contains("SUM"));
                } else if (m7.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(11);
                    iPerfInfo.setMessage(m7.group(2));
                } else if (resultFound && IPerfInfo.isTitleLostTotalDatagram() && line.contains("receiver") && m10s.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(9);
                    iPerfInfo.setId(m10s.group(1));
                    iPerfInfo.setInterval(m10s.group(3));
                    iPerfInfo.setTransfer(m10s.group(5));
                    iPerfInfo.setTransferUnit(m10s.group(6));
                    iPerfInfo.setBitrate(m10s.group(7));
                    iPerfInfo.setBitrateUnit(m10s.group(8));
                    iPerfInfo.setJitter(m10s.group(9));
                    iPerfInfo.setLostTotalDatagram(m10s.group(11));
                    iPerfInfo.setSum(String.valueOf(m10s.group(1)).contains("SUM"));
                } else if (resultFound && line.contains("receiver") && m10r.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(9);
                    iPerfInfo.setId(m10r.group(1));
                    iPerfInfo.setInterval(m10r.group(3));
                    iPerfInfo.setTransfer(m10r.group(5));
                    iPerfInfo.setTransferUnit(m10r.group(6));
                    iPerfInfo.setBitrate(m10r.group(7));
                    iPerfInfo.setBitrateUnit(m10r.group(8));
                    iPerfInfo.setSum(String.valueOf(m10r.group(1)).contains("SUM"));
                } else if (m8.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(12);
                    iPerfInfo.setMessage(m8.group(2));
                } else if (m9.find()) {
                    iPerfInfo = new IPerfInfo();
                    iPerfInfo.setRecordType(10);
                    String error = m9.group(1);
                    // In IPv6 runs, an error containing "no such file or" is cut at its first
                    // colon, so "unable to connect: No such file or directory" becomes "unable to
                    // connect".
                    if ("-6".equalsIgnoreCase(ipversion) && !TextUtils.isEmpty(error)) {
                        if (error.toLowerCase().contains("no such file or")) {
                            error = error.split(":")[0];
                        }
                    }
                    iPerfInfo.setError(error);
                }

                // Lines that match no branch produce no record but remain in the raw output.
                if (iPerfInfo != null) {
                    sendInfo(iPerfInfo);
                    AppLogger.log("Ping Master", iPerfInfo.getRecordType() + "");
                }

            }
            // The full text is stored only after the stream ends, so it holds every line, matched
            // or not.
            IPerfInfo.setRawOutPut(sb.toString());
            // On a non-zero exit code, whatever bytes the error stream has ready are read in one
            // call and reported as error 0.
            int exitCode = process.waitFor();
            // The process has been reaped, so its pid is no longer recorded for signalling.
            pId = 0;
            if (exitCode != 0) {
                InputStream errorReader = process.getErrorStream();
                int available = errorReader.available();
                if (available > 0) {
                    byte[] buffer = new byte[available];
                    process.getErrorStream().read(buffer);
                    String errorMessage = new String(buffer);
                    error(0, errorMessage.trim());
                }
            }
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            error(0, e.getMessage());
        } finally {
            // stopProcess runs before onOver, so isRunning is already false when the callback's
            // onEmpty fires.
            stopProcess();
            pId = 0;
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
            onOver();
        }
    }

    /**
     * Sends SIGINT to the recorded pid through a shell kill command, but only while a run is
     * marked active and a pid is recorded.
     */
    void stopProcess() {
        if (running && pId > 0) {
            try {
                Runtime.getRuntime().exec("kill -INT " + pId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared whether or not a signal was sent, so a second call sends no signal.
        running = false;
    }


}
