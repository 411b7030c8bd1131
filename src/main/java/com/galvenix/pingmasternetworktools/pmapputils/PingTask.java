/*
 * Measures reachability and round-trip time of a host in one of four ways, chosen by the protocol
 * code in the config: HTTP or HTTPS HEAD requests, plain TCP connects, or the system ping command
 * whose text output is parsed line by line. start resolves the address, stores shared display
 * data on PingInfo, then runs one probe loop on the calling thread, which blocks until all probes
 * finish or stop is called. Each probe yields a PingInfo that fillStatistics completes with
 * running totals and passes to the listener, and a final summary follows. The running flag, the
 * protocol code and the ping process id are instance state shared between the loops and stop.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.PingConfig;
import com.galvenix.pingmasternetworktools.models.PingInfo;
import com.galvenix.pingmasternetworktools.utils.AppLogger;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class PingTask {

    /**
     * Matches the ping header with a parenthesised address, as in "PING name (addr)"; such lines
     * are skipped and not counted.
     */
    private static final Pattern pingHeaderPattern = Pattern.compile("^(PING (.+?))(\\s?\\((.+?)\\))");
    /**
     * Looser header form used when the first header pattern does not match; it needs a character
     * followed by "(" after the name.
     */
    private static final Pattern pingHeaderShortPattern = Pattern.compile("^(PING (.*?)(.\\())");
    private final static Pattern unreachablePattern = Pattern.compile("From (.+) icmp_seq=(\\d+) Destination unreachable", Pattern.CASE_INSENSITIVE);
    private final static Pattern unreachableHostPattern = Pattern.compile("From (.+) icmp_seq=(\\d+) Destination Host Unreachable", Pattern.CASE_INSENSITIVE);
    public final static Pattern ttlExceededPattern = Pattern.compile("From (.+): icmp_seq=(\\d+) Time to live exceeded", Pattern.CASE_INSENSITIVE);
    public final static Pattern ttlExceededAltPattern = Pattern.compile("From (.+) icmp_seq=(\\d+) Time to live exceeded", Pattern.CASE_INSENSITIVE);
    public final static Pattern timeExceededPattern = Pattern.compile("From (.+) icmp_seq=(\\d+) Time exceeded", Pattern.CASE_INSENSITIVE);
    /**
     * Groups: 1 byte count, 2 host, 4 address inside parentheses, 5 icmp_seq, 6 ttl, 8 time in ms;
     * the time part is optional, so group 8 can be null.
     */
    private static final Pattern replyPattern = Pattern.compile("(\\d+) bytes from (.+?)(\\s\\((.+)\\))?: icmp_seq=(\\d+) ttl=(\\d+)( time=(\\d+.\\d+) ms)?", Pattern.CASE_INSENSITIVE);
    /**
     * Plain summary line; lines that add "+N errors" or "+N duplicates" after "received," do not
     * fit here and fall to the two patterns below.
     */
    private static final Pattern statisticsPattern = Pattern.compile("(\\d+) packets transmitted, (\\d+) received, (\\d+)% packet loss, time (\\d+)ms", Pattern.CASE_INSENSITIVE);
    /**
     * Only used to recognise and skip the rtt summary line; statistics are rebuilt by
     * fillStatistics from the parsed reply times instead.
     */
    private static final Pattern rttPattern = Pattern.compile("rtt min/avg/max/mdev = (.+)/(.+)/(.+)/(.+) ms", Pattern.CASE_INSENSITIVE);
    private static final Pattern errorStatisticsPattern = Pattern.compile("(\\d+) packets transmitted, (\\d+) received, \\+(\\d+) errors, (\\d+)% packet loss, time (\\d+)ms", Pattern.CASE_INSENSITIVE);
    private static final Pattern duplicateStatisticsPattern = Pattern.compile("(\\d+) packets transmitted, (\\d+) received, \\+(\\d+) duplicates, (\\d+)% packet loss, time (\\d+)ms", Pattern.CASE_INSENSITIVE);
    /**
     * Set true when a probe loop starts and cleared by stop; the HTTP, HTTPS and socket loops
     * check it before each probe, so stop ends them after the current probe.
     */
    private volatile boolean running = false;
    /**
     * Protocol code from the config: 0 system ping, 1 TCP socket, 2 HTTP, 3 HTTPS; stop reads it
     * to decide whether a process must be signalled.
     */
    private int pingProtocol;
    /**
     * Id of the running ping process, parsed from the Process string; stop sends it SIGINT. If
     * parsing fails it keeps its previous value.
     */
    private int pid;
    private CallbackContract.DmarcCallback<PingInfo> listener;
    private volatile Thread probeThread;


    private void notifyError(int i, String host) {
        if (this.listener != null) this.listener.onError(i, host);
    }

    private void notifyComplete() {
        if (this.listener != null) this.listener.onEmpty();
    }

    /**
     * Strips the "Process[pid=" prefix and "]" and keeps the text before the first comma; for
     * "Process[pid=1234, hasExited=false]" the result is "1234". The caller parses it as an int
     * and catches failures.
     */
    private String parsePid(String pid) {
        pid = pid.replace("Process[pid=", "");
        pid = pid.replace("]", "");
        pid = pid.trim();
        if (pid.contains(",")) {
            String[] strTokens = pid.split(",");
            pid = strTokens[0];
        }
        return pid;
    }

    private void notifyResult(PingInfo result) {
        if (this.listener != null) this.listener.onResult(result);

    }


    /**
     * Fills the running totals on a probe result and sends it to the listener. Loss is
     * lost*100/sent in integer percent, and min, max and avg are whole milliseconds. Example: sent
     * 4, received 3, lost 1, times [20,10,30] give loss 25, min 10, max 30, avg 20 and mdev
     * sqrt((100+0+100)/3) ≈ 8.16. With no recorded times all four values are 0.
     */
    private void fillStatistics(PingInfo pingInfo, int sent, int received, int lost, ArrayList<Integer> tripTimes, long totalTime) {
        // The lost > 0 guard also keeps sent from being used as a divisor when nothing has been
        // lost, so sent 0 with lost 0 gives 0.
        int packetsLoss = (lost > 0) ? ((lost * 100) / sent) : 0;

        //adding RTT  statistics
        int min, max, avg;
        float mdev;
        if (tripTimes.size() > 0) {
            // Sorting the shared list in place puts min first and max last; the order of tripTimes
            // is not used anywhere else.
            Collections.sort(tripTimes);
            min = tripTimes.get(0);
            max = tripTimes.get(tripTimes.size() - 1);
            int sum = 0;
            for (int tripTime : tripTimes) {
                sum += tripTime;
            }
            avg = sum / tripTimes.size();

            double mdev_sqrt_sum = 0;
            for (int tripTime : tripTimes) {
                mdev_sqrt_sum += Math.pow(Math.abs(tripTime - avg), 2);
            }
            // The mean square is divided by received, not by tripTimes.size(); in the HTTP, HTTPS
            // and socket loops both are incremented together, so they agree there.
            mdev = (float) Math.sqrt(mdev_sqrt_sum / received);
        } else {
            min = max = avg = 0;
            mdev = 0f;
        }

        pingInfo.setPacketsLoss(String.valueOf(packetsLoss));
        pingInfo.setPacketsTransmitted(String.valueOf(sent));
        pingInfo.setPacketsReceived(String.valueOf(received));
        pingInfo.setMin(String.valueOf(min));
        pingInfo.setMax(String.valueOf(max));
        pingInfo.setAvg(String.valueOf(avg));
        pingInfo.setTotalTime(totalTime);
        pingInfo.setMdev(mdev);

        notifyResult(pingInfo);
    }

    /**
     * Sends numPings HEAD requests to the configured port and times each from just before
     * getResponseCode, which opens the connection and waits for the reply, until its headers are
     * read. A malformed URL is rethrown as UnknownHostException so start reports it through
     * notifyError(1, addr).
     */
    private void pingHttp(Context context, String domain, InetAddress ipAddress, PingConfig pingConfig) throws UnknownHostException {
        String appName = context.getString(R.string.app_name);
        String appVersion = AndroidUtils.getVersionName(context);
        int numPings = Integer.parseInt(pingConfig.getCount());
        final int port = Integer.parseInt(pingConfig.getPort());
        final int timeOut = Integer.parseInt(pingConfig.getTimeout());
        final int interval = Integer.parseInt(pingConfig.getInterval());
        String ip = ipAddress.getHostAddress();
        // getCanonicalHostName may perform a reverse lookup, so this line can block before the
        // first probe.
        String host = ipAddress.getCanonicalHostName();
        final ArrayList<Integer> tripTimes = new ArrayList<>();
        running = true;
        // Start of the whole run; the final summary reports the elapsed time from here, which
        // includes every sleep between probes.
        long overallStartTime = System.currentTimeMillis();
        int sent = 0, received = 0, lost = 0, currentSeq = 0;
        PingInfo pingInfo = null;
        // "-1" marks that no earlier probe exists; the first result then takes its own sequence
        // and time as the "old" values.
        String oldSeq = "-1";
        String oldTime = "-1";
        try {
            URL url = new URL("http://" + (domain.contains(":") ? "[" + domain + "]" : domain));
            // Rebuilds the URL with the configured port while keeping the protocol, host and path
            // of the entered domain.
            url = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
            // Static setting that turns off redirect following for every HttpURLConnection created
            // afterwards, not just these probes.
            HttpURLConnection.setFollowRedirects(false);
            while (currentSeq < numPings && running) {
                pingInfo = new PingInfo();
                currentSeq++;
                pingInfo.setSequence(String.valueOf(currentSeq));
                pingInfo.setIpAddress(ip);
                pingInfo.setFromHost(host);
                // Type 2 marks a per-probe result; the summary sent after the loop switches to
                // type 4.
                pingInfo.setType(2);
                HttpURLConnection urlConnection = null;
                long startTime, stopTime;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", appName + " " + appVersion);
                    // Asks the server to close the connection after the reply, so each probe pays
                    // its own connect cost instead of reusing an open connection.
                    urlConnection.setRequestProperty("Connection", "close");
                    urlConnection.setRequestMethod("HEAD");
                    urlConnection.setConnectTimeout(timeOut);
                    urlConnection.setReadTimeout(timeOut);
                    urlConnection.setInstanceFollowRedirects(false);
                    // Counted as sent before the request, so a probe that throws still raises sent
                    // as well as lost.
                    sent++;
                    startTime = System.currentTimeMillis();
                    pingInfo.setResponseCode(urlConnection.getResponseCode());
                    pingInfo.setResponseMessage(urlConnection.getResponseMessage());
                    pingInfo.setHeaders(urlConnection.getHeaderFields());
                    stopTime = System.currentTimeMillis();
                    int tripTime = (int) (stopTime - startTime);
                    // A reply that took under one millisecond gives 0 and is counted as lost, with
                    // no time recorded and no status set.
                    if (tripTime > 0) {
                        tripTimes.add(tripTime);
                        pingInfo.setPingStatus(1);
                        pingInfo.setTime(String.valueOf(tripTime));
                        received++;
                    } else {
                        lost++;
                    }
                } catch (IOException e) {
                    // Timeouts get status 2 whether they arrive as SocketTimeoutException or as
                    // another IOException whose message contains "timed out".
                    if ((e instanceof SocketTimeoutException) || ((!TextUtils.isEmpty(e.getMessage()) && String.valueOf(e.getMessage()).contains("timed out")))) {
                        pingInfo.setPingStatus(2);
                    } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
                        pingInfo.setPingStatus(3);
                    }
                    lost++;
                } finally {

                    // Links each result to the previous probe: the first probe points at itself,
                    // later ones carry the sequence and time of the probe just before them.
                    if ((!"-1".equalsIgnoreCase(oldSeq)) && !TextUtils.isEmpty(oldSeq)) {
                        pingInfo.setOldSequence(oldSeq);
                        pingInfo.setOldTime(oldTime);
                    } else {
                        pingInfo.setOldSequence(pingInfo.getSequence());
                        pingInfo.setOldTime(pingInfo.getTime());
                    }

                    oldSeq = pingInfo.getSequence();
                    oldTime = pingInfo.getTime();
                    // Runs in finally, so a result is sent for every probe whether it succeeded or
                    // failed; 0 is passed because total time is only known at the end.
                    fillStatistics(pingInfo, sent, received, lost, tripTimes, 0);

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    try {
                        // Waits the configured interval in milliseconds, also after the last
                        // probe. After stop has interrupted this thread the sleep throws at once
                        // and the exception is only printed.
                        Thread.sleep(interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (MalformedURLException e) {
            throw new UnknownHostException();
        }

        long overAllEndTime = System.currentTimeMillis();

        // pingInfo is null only when numPings is 0 or below, or when running was false before the
        // first probe; in that case no summary is sent.
        if (pingInfo != null) {
            // Reuses the last probe's object for the type 4 summary, so it keeps that probe's
            // sequence, address and status.
            pingInfo.setType(4);
            fillStatistics(pingInfo, sent, received, lost, tripTimes, (overAllEndTime - overallStartTime));
        }
        // Clears running and interrupts the current thread; the protocol is not 0 here, so no kill
        // command is run.
        stop(); //we automatically stop the ping process
    }

    /**
     * Same probe loop as pingHttp over HTTPS; the only difference in handling is that a failed TLS
     * handshake also gets status 3.
     */
    private void pingHttps(Context context, String domain, InetAddress ipAddress, PingConfig pingConfig) throws UnknownHostException {
        String appName = context.getString(R.string.app_name);
        String appVersion = AndroidUtils.getVersionName(context);
        int numPings = Integer.parseInt(pingConfig.getCount());
        final int port = Integer.parseInt(pingConfig.getPort());
        final int timeOut = Integer.parseInt(pingConfig.getTimeout());
        final int interval = Integer.parseInt(pingConfig.getInterval());
        String ip = ipAddress.getHostAddress();
        String host = ipAddress.getCanonicalHostName();
        final ArrayList<Integer> tripTimes = new ArrayList<>();
        running = true;
        long overallStartTime = System.currentTimeMillis();
        int sent = 0, received = 0, lost = 0, currentSeq = 0;
        PingInfo pingInfo = null;
        String oldSeq = "-1";
        String oldTime = "-1";
        try {
            URL url = new URL("https://" + (domain.contains(":") ? "[" + domain + "]" : domain));
            url = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
            // Like the HTTP setting, this static call affects every HttpURLConnection in the
            // process, HTTPS included.
            HttpsURLConnection.setFollowRedirects(false);
            while (currentSeq < numPings && running) {
                pingInfo = new PingInfo();
                currentSeq++;
                pingInfo.setSequence(String.valueOf(currentSeq));
                pingInfo.setIpAddress(ip);
                pingInfo.setFromHost(host);
                pingInfo.setType(2);
                HttpsURLConnection urlConnection = null;
                long startTime, stopTime;
                try {
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", appName + " " + appVersion);
                    urlConnection.setRequestProperty("Connection", "close");
                    urlConnection.setRequestMethod("HEAD");
                    urlConnection.setConnectTimeout(timeOut);
                    urlConnection.setReadTimeout(timeOut);
                    urlConnection.setInstanceFollowRedirects(false);
                    sent++;
                    startTime = System.currentTimeMillis();
                    // With HTTPS the measured time includes the TLS handshake, because the
                    // connection opens inside getResponseCode.
                    pingInfo.setResponseCode(urlConnection.getResponseCode());
                    pingInfo.setResponseMessage(urlConnection.getResponseMessage());
                    pingInfo.setHeaders(urlConnection.getHeaderFields());
                    stopTime = System.currentTimeMillis();
                    int tripTime = (int) (stopTime - startTime);
                    if (tripTime > 0) {
                        tripTimes.add(tripTime);
                        pingInfo.setPingStatus(1);
                        pingInfo.setTime(String.valueOf(tripTime));
                        received++;
                    } else {
                        lost++;
                    }
                } catch (IOException e) {
                    if ((e instanceof SocketTimeoutException) || ((!TextUtils.isEmpty(e.getMessage()) && String.valueOf(e.getMessage()).contains("timed out")))) {
                        pingInfo.setPingStatus(2);
                    } else if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SSLHandshakeException) {
                        pingInfo.setPingStatus(3);
                    }
                    lost++;
                } finally {

                    if ((!"-1".equalsIgnoreCase(oldSeq)) && !TextUtils.isEmpty(oldSeq)) {
                        pingInfo.setOldSequence(oldSeq);
                        pingInfo.setOldTime(oldTime);
                    } else {
                        pingInfo.setOldSequence(pingInfo.getSequence());
                        pingInfo.setOldTime(pingInfo.getTime());
                    }

                    oldSeq = pingInfo.getSequence();
                    oldTime = pingInfo.getTime();
                    // Sent for every probe from the finally block, with 0 total time until the
                    // closing summary.
                    fillStatistics(pingInfo, sent, received, lost, tripTimes, 0);

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    try {
                        Thread.sleep(interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e) {
            throw new UnknownHostException();
        }

        long overAllEndTime = System.currentTimeMillis();

        if (pingInfo != null) {
            // The summary reuses the last probe's object as type 4 and reports the elapsed time of
            // the whole run.
            pingInfo.setType(4);
            fillStatistics(pingInfo, sent, received, lost, tripTimes, (overAllEndTime - overallStartTime));
        }
        stop(); //we automatically stop the ping process
    }


    /**
     * Runs the system ping or ping6 command and turns each output line into a listener callback.
     * Reply lines and error lines become per-probe results with running totals, the three summary
     * forms are forwarded as they are, and header and rtt lines are skipped. The read loop blocks
     * until the process exits or stop kills it.
     */
    private void pingCommand(String addr, boolean IPv6, PingConfig pingConfig, String ipAddress) {
        String cmd = "ping";
        // The IPv6 choice is made by the caller in start; this method only switches the binary
        // name.
        if (IPv6) cmd = "ping6"; // Ipv6

        final ArrayList<Integer> tripTimes = new ArrayList<>();
        int sent = 0, received = 0, lost = 0;
        String pingResult;
        int currentSeq = 0;
        String oldSeq = "-1";
        String oldTime = "-1";
        try {
            running = true;
            String pingCount = pingConfig.getCount();
            final String timeoutInSeconds = pingConfig.getTimeoutInSeconds();
            final String packetSize = pingConfig.getPacketSize();
            final String ttl = pingConfig.getTtl();
            final String interval = pingConfig.getIntervalInSeconds();
            // Count, timeout, packet size, TTL and interval come from the config; timeout and
            // interval are given in seconds as the command line expects.
            ProcessBuilder processBuilder = new ProcessBuilder(cmd, "-c " + pingCount, "-W " + timeoutInSeconds, "-s " + packetSize, "-t " + ttl, "-i " + interval, addr);
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                // Captures the process id so stop can interrupt this ping by sending SIGINT.
                pid = Integer.parseInt((String.valueOf(parsePid(process.toString())).trim()));
            } catch (Exception e) {
                AppLogger.log("Ping Master", e.getMessage());
            }
            // readLine returns null once the process closes its output, which ends the loop after
            // a normal exit or after stop has sent SIGINT.
            while ((pingResult = reader.readLine()) != null) {
                PingInfo pingInfo = null;
                Matcher pingHeaderMatcher = pingHeaderPattern.matcher(pingResult);
                Matcher pingHeaderShortMatcher = pingHeaderShortPattern.matcher(pingResult);
                Matcher replyMatcher = replyPattern.matcher(pingResult);
                Matcher ttlExceededMatcher = ttlExceededPattern.matcher(pingResult);
                Matcher ttlExceededAltMatcher = ttlExceededAltPattern.matcher(pingResult);
                Matcher timeExceededMatcher = timeExceededPattern.matcher(pingResult);
                Matcher statisticsMatcher = statisticsPattern.matcher(pingResult);
                Matcher errorStatisticsMatcher = errorStatisticsPattern.matcher(pingResult);
                Matcher duplicateStatisticsMatcher = duplicateStatisticsPattern.matcher(pingResult);
                Matcher rttMatcher = rttPattern.matcher(pingResult);
                Matcher unreachableMatcher = unreachablePattern.matcher(pingResult);
                Matcher unreachableHostMatcher = unreachableHostPattern.matcher(pingResult);
                // Only reply and error lines set this, and only they get linked to the previous
                // probe and sent with running statistics.
                boolean isSeq = false;
                if (pingHeaderMatcher.find()) {
                    // header line, nothing to report
                } else if (pingHeaderShortMatcher.find()) {
                    // header line, nothing to report
                } else if (rttMatcher.find()) {
                    // rtt summary line is ignored
                } else {
                    // Every line that is not a header or rtt line reaches this branch, so summary
                    // lines and lines that match nothing also raise sent and currentSeq.
                    ++sent;
                    ++currentSeq;
                    pingInfo = new PingInfo();
                    if (replyMatcher.find()) {
                        pingInfo.setSequence(String.valueOf(currentSeq));
                        pingInfo.setIpAddress(ipAddress);
                        // Takes the time text, such as "23.4", and reduces it to whole
                        // milliseconds.
                        String time = replyMatcher.group(8) != null ? replyMatcher.group(8) : "0";
                        // Times of 1 ms or more keep the part before the dot: "23.4" becomes 23.
                        // Times starting with "0" are parsed whole so fractions can be raised:
                        // "0.45" becomes 1, while "0.000" stays 0.
                        if (!time.startsWith("0")) {
                            float timeInFloat = Float.parseFloat(time.split("\\.")[0]);
                            if (timeInFloat > 0 && timeInFloat < 1) {
                                timeInFloat = 1;
                            }
                            time = String.valueOf((int) timeInFloat);
                        } else {
                            float timeInFloat = Float.parseFloat(time);
                            if (timeInFloat > 0 && timeInFloat < 1) {
                                timeInFloat = 1;
                            }
                            time = String.valueOf((int) timeInFloat);
                        }
                        pingInfo.setTime(time);
                        int tripTime = Integer.parseInt(time);
                        // Every reply time, including 0, is recorded and counted as received,
                        // unlike the HTTP and socket loops, which count a 0 ms probe as lost.
                        tripTimes.add(tripTime);
                        isSeq = true;
                        ++received;
                    } else if (ttlExceededAltMatcher.find()
                            || timeExceededMatcher.find()
                            || ttlExceededMatcher.find()
                            || ttlExceededAltMatcher.find()
                            || unreachableMatcher.find() || unreachableHostMatcher.find()
                            ) {
                        // Error replies carry time "0" and count as lost; no time is added to
                        // tripTimes, so they do not affect min, max or avg.
                        pingInfo.setSequence(String.valueOf(currentSeq));
                        String time = "0";
                        pingInfo.setTime(time);
                        ++lost;
                        isSeq = true;
                    } else if (statisticsMatcher.find()) {
                        pingInfo = new PingInfo();
                        pingInfo.setType(4);
                        pingInfo.setPacketsTransmitted(String.valueOf(statisticsMatcher.group(1)));
                        pingInfo.setPacketsReceived(String.valueOf(statisticsMatcher.group(2)));
                        pingInfo.setPacketsLoss(String.valueOf(statisticsMatcher.group(3)));
                        // The "time NNNms" field is passed on as whole milliseconds.
                        int totalTime = Math.round(Float.parseFloat(statisticsMatcher.group(4)));
                        pingInfo.setTotalTime(totalTime);
                        pingInfo.setIpAddress(ipAddress);
                        notifyResult(pingInfo);
                    } else if (errorStatisticsMatcher.find()) {
                        pingInfo = new PingInfo();
                        pingInfo.setType(5);
                        pingInfo.setPacketsTransmitted(String.valueOf(errorStatisticsMatcher.group(1)));
                        pingInfo.setPacketsReceived(String.valueOf(errorStatisticsMatcher.group(2)));
                        pingInfo.setErrors(String.valueOf(errorStatisticsMatcher.group(3)));
                        pingInfo.setPacketsLoss(String.valueOf(errorStatisticsMatcher.group(4)));
                        int totalTime = Math.round(Float.parseFloat(errorStatisticsMatcher.group(5)));
                        pingInfo.setTotalTime(totalTime);
                        pingInfo.setIpAddress(ipAddress);
                        notifyResult(pingInfo);
                    } else if (duplicateStatisticsMatcher.find()) {
                        pingInfo = new PingInfo();
                        pingInfo.setType(6);
                        pingInfo.setPacketsTransmitted(String.valueOf(duplicateStatisticsMatcher.group(1)));
                        pingInfo.setPacketsReceived(String.valueOf(duplicateStatisticsMatcher.group(2)));
                        pingInfo.setDuplicates(String.valueOf(duplicateStatisticsMatcher.group(3)));
                        pingInfo.setPacketsLoss(String.valueOf(duplicateStatisticsMatcher.group(4)));
                        int totalTime = Math.round(Float.parseFloat(duplicateStatisticsMatcher.group(5)));
                        pingInfo.setTotalTime(totalTime);
                        pingInfo.setIpAddress(ipAddress);
                        notifyResult(pingInfo);
                    }
                    if (isSeq) {

                        if ((!"-1".equalsIgnoreCase(oldSeq)) && !TextUtils.isEmpty(oldSeq)) {
                            pingInfo.setOldSequence(oldSeq);
                            pingInfo.setOldTime(oldTime);
                        } else {
                            pingInfo.setOldSequence(pingInfo.getSequence());
                            pingInfo.setOldTime(pingInfo.getTime());
                        }

                        oldSeq = pingInfo.getSequence();
                        oldTime = pingInfo.getTime();
                        // Per-probe result with statistics recomputed from all reply times seen so
                        // far.
                        fillStatistics(pingInfo, sent, received, lost, tripTimes, 0);
                    }
                }
            }
            // Waits for the exit code after the output is read. On a nonzero code, whatever is
            // already buffered on the error stream is read and sent as error 0.
            int result = process.waitFor();
            running = false;
            if (result != 0) {
                // available() reports only bytes ready now; if none are ready, no error callback
                // is sent even though the exit code was nonzero.
                int errorStreamLength = process.getErrorStream().available();
                if (errorStreamLength > 0) {
                    byte[] errorStreamBuffer = new byte[errorStreamLength];
                    process.getErrorStream().read(errorStreamBuffer);
                    notifyError(0, new String(errorStreamBuffer).trim());
                }
            }
            // Releases the process after it has exited.
            process.destroy();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start or read the process, including failed number parsing, is
            // reported as error 1 with the address that was being pinged.
            notifyError(1, addr);
        } finally {
            // Always runs, so running is cleared and the thread interrupted even after an
            // exception.
            this.stop();
        }
    }


    /**
     * Times plain TCP connects to the configured port, one new socket per probe, and reports each
     * as a per-probe result followed by a summary. Only the connect is measured; nothing is sent
     * over the socket.
     */
    private void pingSocket(String domain, InetAddress ipAddress, PingConfig pingConfig) {
        String pingCount = pingConfig.getCount();
        int numPings = Integer.parseInt(pingCount);
        final int port = Integer.parseInt(pingConfig.getPort());
        final int timeOut = Integer.parseInt(pingConfig.getTimeout());
        final int interval = Integer.parseInt(pingConfig.getInterval());
        String ip = String.valueOf(ipAddress.getHostAddress());
        // getCanonicalHostName can block on a reverse lookup before the first probe.
        String host = String.valueOf(ipAddress.getCanonicalHostName());
        final ArrayList<Integer> tripTimes = new ArrayList<>();
        running = true;
        int sent = 0, received = 0, lost = 0, currentSeq = 0;
        String oldSeq = "-1";
        String oldTime = "-1";
        PingInfo pingInfo = null;
        // Built once from the numeric address, so the probes themselves do no name lookups.
        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
        long overallStartTime = System.currentTimeMillis();
        while (currentSeq < numPings && running) {
            pingInfo = new PingInfo();
            currentSeq++;
            pingInfo.setSequence(String.valueOf(currentSeq));
            pingInfo.setIpAddress(ip);
            pingInfo.setFromHost(host);
            pingInfo.setType(2);
            Socket socket = null;
            long startTime, stopTime;
            try {
                socket = new Socket();
                sent++;
                startTime = System.currentTimeMillis();
                // The timeout bounds the connect; when it expires the connect throws
                // SocketTimeoutException, which becomes status 2.
                socket.connect(socketAddress, timeOut);
                stopTime = System.currentTimeMillis();
                int tripTime = (int) (stopTime - startTime);
                // A connect under one millisecond gives 0 and is counted as lost, as in the HTTP
                // loops.
                if (tripTime > 0) {
                    tripTimes.add(tripTime);
                    pingInfo.setPingStatus(1);
                    pingInfo.setTime(String.valueOf(tripTime));
                    received++;
                } else {
                    lost++;
                }
            } catch (IOException e) {
                if ((e instanceof SocketTimeoutException) || ((!TextUtils.isEmpty(e.getMessage()) && String.valueOf(e.getMessage()).contains("timed out")))) {
                    pingInfo.setPingStatus(2);
                } else if (e instanceof ConnectException) {
                    pingInfo.setPingStatus(3);
                }
                lost++;
            } finally {

                if ((!"-1".equalsIgnoreCase(oldSeq)) && !TextUtils.isEmpty(oldSeq)) {
                    pingInfo.setOldSequence(oldSeq);
                    pingInfo.setOldTime(oldTime);
                } else {
                    pingInfo.setOldSequence(pingInfo.getSequence());
                    pingInfo.setOldTime(pingInfo.getTime());
                }
                oldSeq = pingInfo.getSequence();
                oldTime = pingInfo.getTime();
                // A result is sent for every probe, successful or not, before the socket is
                // closed.
                fillStatistics(pingInfo, sent, received, lost, tripTimes, 0);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The interval is slept after every probe, including the last; once the thread
                    // is interrupted the sleep throws at once.
                    Thread.sleep(interval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        long overAllEndTime = System.currentTimeMillis();
        // Summary of type 4 on the last probe's object with the run's elapsed time; it is skipped
        // when no probe ran.
        if (pingInfo != null) {
            pingInfo.setType(4);
            fillStatistics(pingInfo, sent, received, lost, tripTimes, (overAllEndTime - overallStartTime));
        }

        stop(); //we automatically stop the ping process
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Entry point: stores the listener, removes any http or https prefix, resolves the address,
     * records the shared display values on PingInfo and runs the chosen probe loop on the calling
     * thread. Whatever the outcome, the finally block ends by calling notifyComplete, so the
     * listener always receives onEmpty last.
     */
    public void start(Context context, String addr, PingConfig pingConfig, CallbackContract.DmarcCallback<PingInfo> listener) {
        this.listener = listener;
        this.probeThread = Thread.currentThread();
        try {
            addr = HostUtils.stripHttpScheme(addr);
            String scopedAddr = null;
            // Splits off an interface scope such as "%wlan0": "fe80::1%wlan0" is resolved as
            // "fe80::1", and the full scoped form is kept for the system ping command.
            if (addr.contains("%") && addr.length() > 1) {
                scopedAddr = addr;
                addr = addr.substring(0, addr.indexOf("%"));
            }
            InetAddress ipAddress = DnsLookup.resolveAddress(addr);
            String enteredIpOrHost = ipAddress.getHostName();
            // Stored through static setters, so these values are shared by all PingInfo objects,
            // and a later run replaces them.
            PingInfo.setEnteredIpOrHost(enteredIpOrHost);
            this.pingProtocol = pingConfig.getPingProtocol();
            PingInfo.setPingProtocol(pingProtocol);
            PingInfo.setPingProtocolToDisplay(pingConfig.getPingProtocolDisplay());
            PingInfo.setPingPort(pingConfig.getPort());
            PingInfo.setCountryCode("");
            PingInfo.setCountryName("");
            PingInfo.setCityName("");
            // The result of ValidationUtils.isValidIpv6Address on the resolved numeric address decides
            // whether the command branch asks ShellNetworkUtils.pingIpv6 about using ping6.
            boolean ip6 = ValidationUtils.isValidIpv6Address(ipAddress.getHostAddress());
            switch (pingProtocol) {
                case 2:
                    // The HTTP and HTTPS loops use the host name from the resolved address to
                    // build their URL, so the request goes to that name rather than directly to
                    // the IP.
                    pingHttp(context, PingInfo.getEnteredIpOrHost(), ipAddress, pingConfig);
                    break;
                case 3:
                    pingHttps(context, PingInfo.getEnteredIpOrHost(), ipAddress, pingConfig);
                    break;
                case 1:
                    pingSocket(PingInfo.getEnteredIpOrHost(), ipAddress, pingConfig);
                    break;
                case 0:
                    // In power-save mode, if a loopback ping fails, no ping is run and the
                    // listener is told to retry with code 1. The finally block then calls
                    // notifyComplete, so onEmpty arrives once, after onRetry.
                    if (AndroidUtils.isPowerSaveMode(context) && (!ShellNetworkUtils.pingLoopback())) {
                        if (listener != null) {
                            listener.onRetry(1);
                        }
                    } else {
                        String host = ipAddress.getHostName();
                        // The scoped form is preferred when one was entered, since the command
                        // needs the interface to reach a link-local address.
                        String addressToPing = TextUtils.isEmpty(scopedAddr) ? host : scopedAddr;
                        // When ip6 is false the false value itself is passed, so plain ping is
                        // used; only when it is true does pingIpv6 decide.
                        pingCommand(addressToPing, ip6 ? ShellNetworkUtils.pingIpv6(addressToPing) : ip6, pingConfig, ipAddress.getHostAddress());
                    }
                    break;
            }
        } catch (UnknownHostException e) {
            // Resolution failures and malformed URLs from the HTTP loops both end here as error 1
            // with the entered address.
            notifyError(1, addr);
        } finally {
            notifyComplete();
        }
    }

    /**
     * Ends the current run. For the system ping it sends SIGINT to the stored pid while running is
     * still true, which makes ping print its summary and exit. It then clears running and
     * interrupts the thread running the probe loop.
     */
    void stop() {
        try {
            // The kill is skipped once running is false, so the stop calls at the end of each loop
            // do not signal the same pid a second time.
            if (running && pingProtocol == 0) {
                Process killProcess = Runtime.getRuntime().exec("kill -INT " + pid);
                try {
                    killProcess.waitFor();
                } finally {
                    killProcess.destroy();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running = false;
        // Interrupts the thread running the probe loop, so a probe waiting in its sleep is woken.
        Thread thread = probeThread;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
