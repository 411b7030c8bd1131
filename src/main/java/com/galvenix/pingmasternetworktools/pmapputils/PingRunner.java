/*
 * Measures reachability and round-trip time to a host in one of five ways, chosen by the protocol
 * in a PingConfig: the system ping or ping6 command, a plain TCP connect, a fixed-length byte
 * handshake over TCP, or HTTP or HTTPS HEAD requests. start resolves the address, fills the
 * static PingInfo fields and calls one runner. Each runner sends PingInfo entries to the listener
 * as it goes and ends with summary entries. The running flag and the pid of the ping process are
 * shared state: interruptPing clears running, which the probe loops check, and for the command
 * mode it sends SIGINT to that pid.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.PingConfig;
import com.galvenix.pingmasternetworktools.models.PingInfo;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppLogger;
import com.galvenix.pingmasternetworktools.pro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class PingRunner {
    /**
     * Matches a ping header such as "PING host (addr) 56(84) bytes of data.", giving the name in
     * group 2 and the address inside the parentheses in group 4.
     */
    private static final Pattern pingHeaderPattern = Pattern
            .compile("^(PING (.+?))(\\s?\\((.+?)\\))");
    /**
     * Used when the strict header pattern fails; group 2 is lazy and ends one character before the
     * first '(', so the caller must still trim it.
     */
    private static final Pattern pingHeaderFallbackPattern = Pattern
            .compile("^(PING (.*?)(.\\())");
    /**
     * Only tried after all the time-exceeded patterns have failed. Both unreachable patterns
     * produce the same type-9 entry.
     */
    private static final Pattern unreachablePattern = Pattern
            .compile("From (.+) icmp_seq=(\\d+) Destination unreachable",
                    Pattern.CASE_INSENSITIVE);
    private static final Pattern hostUnreachablePattern = Pattern
            .compile("From (.+) icmp_seq=(\\d+) Destination Host Unreachable",
                    Pattern.CASE_INSENSITIVE);
    /**
     * This pattern has a colon after the sender, and the one after it has none. The command loop
     * tries this one first, and either match yields a type-3 entry.
     */
    public static final Pattern ttlExceededPattern = Pattern
            .compile("From (.+): icmp_seq=(\\d+) Time to live exceeded",
                    Pattern.CASE_INSENSITIVE);
    public static final Pattern ttlExceededAltPattern = Pattern
            .compile("From (.+) icmp_seq=(\\d+) Time to live exceeded",
                    Pattern.CASE_INSENSITIVE);
    public static final Pattern timeExceededPattern = Pattern
            .compile("From (.+) icmp_seq=(\\d+) Time exceeded",
                    Pattern.CASE_INSENSITIVE);
    /**
     * For "64 bytes from host (addr): icmp_seq=3 ttl=56 time=11.6 ms" this gives group 1 "64", 2
     * "host", 4 "addr", 5 "3", 6 "56" and 8 "11.6". Group 4 is empty when the reply names only an
     * address.
     */
    private static final Pattern replyPattern = Pattern
            .compile("(\\d+) bytes from (.+?)(\\s\\((.+)\\))?: icmp_seq=(\\d+) ttl=(\\d+)( time=(\\d+.\\d+) ms)?",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Matches only when "received," is followed directly by the loss percentage. Lines with "+N
     * errors" or "+N duplicates" therefore fall through to the two patterns below.
     */
    private static final Pattern summaryPattern = Pattern
            .compile("(\\d+) packets transmitted, (\\d+) received, (\\d+)% packet loss, time (\\d+)ms",
                    Pattern.CASE_INSENSITIVE);
    private static final Pattern rttPattern = Pattern.compile(
            "rtt min/avg/max/mdev = (.+)/(.+)/(.+)/(.+) ms",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern errorsSummaryPattern = Pattern
            .compile("(\\d+) packets transmitted, (\\d+) received, \\+(\\d+) errors, (\\d+)% packet loss, time (\\d+)ms",
                    Pattern.CASE_INSENSITIVE);
    private static final Pattern duplicatesSummaryPattern = Pattern
            .compile("(\\d+) packets transmitted, (\\d+) received, \\+(\\d+) duplicates, (\\d+)% packet loss, time (\\d+)ms",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Set by start and read by interruptPing, which sends a kill signal only when this is 0.
     */
    private int protocol;
    /**
     * Replaced on every start call. Every notify method checks it for null, so a run with no
     * listener just does the work and reports nothing.
     */
    private CallbackContract.DmarcCallback<PingInfo> listener;
    /**
     * Taken from the started ping process in runSystemPing. If parsing fails it keeps its earlier
     * value.
     */
    private int pid;
    /**
     * Set true when a runner starts and set false only by interruptPing. The probe loops check it
     * before and after each attempt, so a stop takes effect after the current attempt and its
     * sleep.
     */
    private volatile boolean running = false;
    /**
     * The thread running start, or null when no run is in progress.
     */
    private volatile Thread worker;

    /**
     * Builds the summary for the socket and HTTP modes from the counters and collected timings. It
     * sends a type-4 entry, then a type-7 statistics entry when avg, min and max are all nonzero,
     * and start then signals the end.
     */
    private void reportSummary(String content, int packetsSent,
                                int packetsReceived, int packetLoss, ArrayList<Integer> rtt,
                                long totalTime) {
        // Clears running first, so isRunning is false before the listener sees the summary.
        interruptPing();

        int percentage = 0;

        if (packetLoss > 0) {
            // Integer division truncates. With 1 failure out of 4 sends this gives 25, and with 1
            // out of 3 it gives 33.
            percentage = packetLoss * 100 / packetsSent;
        }

        double deviation = 0;
        float ltcy = 0;
        int avg = 0, min = 0, max = 0;

        if (rtt.size() > 0) {
            // Sorting puts the smallest timing first and the largest last.
            Collections.sort(rtt);

            min = rtt.get(0);
            max = rtt.get(rtt.size() - 1);

            int sum = 0;

            for (Integer value : rtt) {
                sum += value;
            }

            // Integer average, truncated. For timings 30, 10 and 20 the sum is 60 and avg is 20.
            avg = sum / rtt.size();

            for (Integer value : rtt) {
                deviation += Math.pow(Math.abs(value - avg), 2);
            }

            // The sum of squared differences from the average is divided by packetsReceived, which
            // equals the number of timings. For 10, 20 and 30 with avg 20 this is 200/3, and the
            // square root gives about 8.16.
            ltcy = (float) Math.sqrt(deviation / packetsReceived);
        }

        PingInfo info = new PingInfo();
        info.setType(4);
        info.setIpAddress(content);
        info.setPacketsLoss(String.valueOf(percentage));
        info.setPacketsTransmitted(String.valueOf(packetsSent));
        info.setPacketsReceived(String.valueOf(packetsReceived));
        info.setTotalTime(totalTime);

        notifyInfo(info);

        // If any value is 0, for example a connect that took under one millisecond, no statistics
        // entry is sent at all.
        if ((avg != 0 & min != 0) && max != 0) {
            info = new PingInfo();
            info.setType(7);
            info.setIpAddress(content);
            info.setMin(String.valueOf(min));
            info.setMax(String.valueOf(max));
            info.setAvg(String.valueOf(avg));
            info.setMdev(ltcy);

            notifyInfo(info);
        }

    }

    private void notifyError(int code, String info) {
        if (listener != null) {
            listener.onError(code, info);
        }
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onEmpty();
        }
    }

    /**
     * Expects process text of the form "Process[pid=N, ...]". It removes the prefix and the
     * closing bracket and keeps the part before the first comma. "Process[pid=1234,
     * hasExited=false]" becomes "1234".
     */
    private String parsePid(String str) {
        str = str.replace("Process[pid=", "");
        str = str.replace("]", "").trim();

        if (str.contains(",")) {
            return str.split(",")[0];
        }

        return str;
    }

    /**
     * Returns true only if the peer answers with exactly 1537 bytes starting with version byte 3,
     * and then echoes back bytes that equal the 1536 random-filled bytes sent after the version
     * byte. A stream that closes early, a different version byte or any byte that differs all give
     * false. A read timeout throws instead and is handled by the caller.
     */
    private boolean performHandshake(Socket connection) throws IOException {
        OutputStream os = connection.getOutputStream();
        InputStream is = connection.getInputStream();

        // Both buffers are one version byte followed by 1536 data bytes.
        byte[] c0c1 = new byte[1537];
        byte[] s0s1s2 = new byte[1537];

        // version byte
        c0c1[0] = 0x3;

        // bytes 1-8 are zero
        for (int i = 1; i < 5; i++) {
            c0c1[i] = 0;
        }

        for (int i = 5; i < 9; i++) {
            c0c1[i] = 0;
        }

        // the remaining bytes are random
        Random generator = new Random();
        // Random filler lets the final comparison show that the peer really echoed this attempt's
        // bytes.
        for (int i = 9; i < 1537; i++) {
            c0c1[i] = (byte) generator.nextInt(256);
        }

        // send c0c1 packet
        os.write(c0c1, 0, 1537);
        os.flush();

        // read the server's answer
        int bytes = 0;
        // A single read may return fewer bytes than asked for, so the loop keeps reading until the
        // buffer is full or the stream ends.
        while (bytes < 1537) {
            int read = is.read(s0s1s2, bytes, 1537 - bytes);
            if (read < 0) { // couldn't read fully
                break;
            }
            bytes += read;
        }

        if (bytes != 1537) {
            return false;
        }

        boolean version = s0s1s2[0] == 0x3;

        if (!version) {
            return false;
        }

        // send the received bytes back
        os.write(s0s1s2, 1, 1536);
        // Flushing sends the reply right away. Without it the peer could wait for data that is
        // still buffered while this side blocks in the read below.
        os.flush();

        // read the echo after the version byte
        bytes = 0;
        while (bytes < 1536) {
            // Reads start at index 1, so the echo lands beside the version byte and lines up index
            // by index with c0c1 for the comparison.
            int read = is.read(s0s1s2, bytes + 1, 1536 - bytes);
            if (read < 0) { // couldn't read fully
                break;
            }
            bytes += read;
        }

        if (bytes != 1536) {
            return false;
        }

        // the echo must match what was sent
        for (int i = 1; i < 1537; i++) {
            // Index 0 is left out because the version byte was checked separately above.
            if (s0s1s2[i] != c0c1[i]) {
                return false;
            }
        }

        return true;
    }

    private void notifyInfo(PingInfo info) {
        if (listener != null) {
            listener.onResult(info);
        }
    }

    /**
     * Sends count HEAD requests to the host and path in data on the configured port. Each request
     * has its own fresh connection, and the time is taken up to the response headers. Any HTTP
     * status code counts as a reply. Timeouts, refused connections and other I/O failures count as
     * losses. A malformed address is rethrown as UnknownHostException, so start reports it as
     * error 1.
     */
    private void runHttpPing(Context context, String data, InetAddress address, PingConfig config) throws UnknownHostException {
        String applicationName = context.getString(R.string.app_name);
        String applicationVersion = AndroidUtils.getVersionName(context);
        // These config values are strings. A value that is not a number throws
        // NumberFormatException here, before the header entry is sent.
        int count = Integer.parseInt(config.getCount());
        int port = Integer.parseInt(config.getPort());
        int timeout = Integer.parseInt(config.getTimeout());
        int timeInBetween = Integer.parseInt(config.getInterval());
        String ipAddress = address.getHostAddress();
        String hostName = address.getCanonicalHostName();

        ArrayList<Integer> rtt = new ArrayList<>();

        running = true;

        long startTime = System.currentTimeMillis();
        int sequence = 0, received = 0, sent = 0, lost = 0;

        PingInfo newPingInfo = new PingInfo();
        newPingInfo.setType(1);
        newPingInfo.setHeaderTitleText(data);
        newPingInfo.setIpAddress(ipAddress);
        notifyInfo(newPingInfo);

        try {
            // Parsing with the scheme added splits data into host and path. The URL is then
            // rebuilt with the configured port and the same path.
            URL originalURL = new URL("http://" + (data.contains(":") ? "[" + data + "]" : data));

            URL url = new URL(originalURL.getProtocol(), originalURL.getHost(),
                    port,
                    originalURL.getFile());

            // This static switch changes the default for every HttpURLConnection created
            // afterwards in the process, not only the ones made here.
            HttpURLConnection.setFollowRedirects(false);

            // sequence is incremented before it is reported, so entries are numbered from 1 to
            // count.
            while (sequence < count && running) {
                newPingInfo = new PingInfo();
                newPingInfo.setSequence(String.valueOf(++sequence));
                newPingInfo.setIpAddress(ipAddress);
                newPingInfo.setFromHost(hostName);
                newPingInfo.setType(2);

                HttpURLConnection connection = null;

                try {
                    connection = (HttpURLConnection) url
                            .openConnection();
                    connection
                            .setRequestProperty("User-Agent",
                                    applicationName + " "
                                            + applicationVersion);
                    // Closing after each request means every attempt times a new connection
                    // instead of reusing a kept-alive one.
                    connection.setRequestProperty("Connection", "close");
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setInstanceFollowRedirects(false);

                    // sent is counted here, after the connection is configured. Failures thrown
                    // before this point still increase lost.
                    sent += 1;
                    long pingTime = System.currentTimeMillis();

                    // getResponseCode opens the connection, sends the request and reads the status
                    // line, so the measured time covers all of these steps.
                    int responseCode = connection.getResponseCode();

                    newPingInfo.setResponseCode(responseCode);
                    newPingInfo
                            .setResponseMessage(connection.getResponseMessage());
                    newPingInfo.setHeaders(connection.getHeaderFields());

                    // The elapsed milliseconds are cast to int so they can be stored in the
                    // Integer timing list.
                    pingTime = (int) (System.currentTimeMillis() - pingTime);

                    rtt.add((int) pingTime);

                    newPingInfo.setPingStatus(1);
                    newPingInfo.setTime(String.valueOf(pingTime));
                    received += 1;

                    notifyInfo(newPingInfo);

                } catch (IOException e) {
                    // A failure counts as a timeout if it is a SocketTimeoutException or its
                    // message contains "timed out". Refused connections and failed lookups get
                    // status 3. Any other I/O failure sends no entry but is still counted in lost.
                    if (!(e instanceof SocketTimeoutException)
                            && (TextUtils.isEmpty(e.getMessage()) || !String
                            .valueOf(e.getMessage()).contains("timed out"))) {
                        if (e instanceof ConnectException
                                || e instanceof UnknownHostException) {
                            newPingInfo.setPingStatus(3);
                            notifyInfo(newPingInfo);
                        }
                    } else {
                        newPingInfo.setPingStatus(2);

                        notifyInfo(newPingInfo);
                    }
                    lost++;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }

                    try {
                        // The pause also runs after the last attempt, so totalTime includes one
                        // trailing interval.
                        Thread.sleep(timeInBetween);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!running) {
                    break;
                }
            }
        } catch (MalformedURLException ex) {
            throw new UnknownHostException();
        }

        long totalTime = System.currentTimeMillis() - startTime;

        reportSummary(ipAddress, sent, received, lost, rtt, totalTime);
    }

    /**
     * Same flow as runHttpPing, but over HTTPS. It adds status 4 for TLS failures, which the plain
     * HTTP version has no case for.
     */
    private void runHttpsPing(Context context, String data, InetAddress address, PingConfig config) throws UnknownHostException {
        String applicationName = context.getString(R.string.app_name);
        String applicationVersion = AndroidUtils.getVersionName(context);
        int count = Integer.parseInt(config.getCount());
        int port = Integer.parseInt(config.getPort());
        int timeout = Integer.parseInt(config.getTimeout());
        int timeInBetween = Integer.parseInt(config.getInterval());
        String ipAddress = address.getHostAddress();
        String hostName = address.getCanonicalHostName();

        ArrayList<Integer> rtt = new ArrayList<>();

        running = true;

        long startTime = System.currentTimeMillis();
        int sequence = 0, received = 0, sent = 0, lost = 0;

        PingInfo newPingInfo = new PingInfo();
        newPingInfo.setType(1);
        newPingInfo.setHeaderTitleText(data);
        newPingInfo.setIpAddress(ipAddress);
        notifyInfo(newPingInfo);

        try {
            URL originalURL = new URL("https://" + (data.contains(":") ? "[" + data + "]" : data));

            URL url = new URL(originalURL.getProtocol(), originalURL.getHost(),
                    port,
                    originalURL.getFile());

            // Like the HTTP switch, this sets the process-wide default for HTTPS connections.
            HttpsURLConnection.setFollowRedirects(false);

            while (sequence < count && running) {
                newPingInfo = new PingInfo();
                newPingInfo.setSequence(String.valueOf(++sequence));
                newPingInfo.setIpAddress(ipAddress);
                newPingInfo.setFromHost(hostName);
                newPingInfo.setType(2);

                HttpsURLConnection connection = null;

                try {
                    connection = (HttpsURLConnection) url
                            .openConnection();
                    connection
                            .setRequestProperty("User-Agent",
                                    applicationName + " "
                                            + applicationVersion);
                    connection.setRequestProperty("Connection", "close");
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setInstanceFollowRedirects(false);

                    sent += 1;
                    long pingTime = System.currentTimeMillis();

                    int responseCode = connection.getResponseCode();

                    newPingInfo.setResponseCode(responseCode);
                    newPingInfo
                            .setResponseMessage(connection.getResponseMessage());

                    newPingInfo.setHeaders(connection.getHeaderFields());

                    pingTime = (int) (System.currentTimeMillis() - pingTime);

                    rtt.add((int) pingTime);

                    newPingInfo.setPingStatus(1);
                    newPingInfo.setTime(String.valueOf(pingTime));
                    received += 1;

                    notifyInfo(newPingInfo);

                } catch (IOException e) {
                    if (!(e instanceof SocketTimeoutException)
                            && (TextUtils.isEmpty(e.getMessage()) || !String
                            .valueOf(e.getMessage()).contains("timed out"))) {
                        if (e instanceof ConnectException
                                || e instanceof UnknownHostException) {
                            newPingInfo.setPingStatus(3);
                            notifyInfo(newPingInfo);
                        } else if (e instanceof SSLException) {
                            newPingInfo.setPingStatus(4);
                            notifyInfo(newPingInfo);
                        }
                    } else {
                        newPingInfo.setPingStatus(2);

                        notifyInfo(newPingInfo);
                    }
                    lost++;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }

                    try {
                        Thread.sleep(timeInBetween);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!running) {
                    break;
                }
            }
        } catch (MalformedURLException ex) {
            throw new UnknownHostException();
        }

        long totalTime = System.currentTimeMillis() - startTime;

        reportSummary(ipAddress, sent, received, lost, rtt, totalTime);
    }

    /**
     * Runs the system ping, or ping6 when v6 is true, and turns each line of its output into a
     * PingInfo entry using the patterns above. ip is the resolved address, used in place of any
     * address the output gives that is not a valid host. The command prints its own summary lines,
     * so reportSummary is not used here.
     */
    private void runSystemPing(String data, boolean v6, PingConfig config, String ip) {
        Process process = null;
        try {
            running = true;

            ProcessBuilder processBuilder = null;

            if (v6) {
                // Each flag and its value are joined into one argument, such as "-c 4".
                processBuilder = new ProcessBuilder("ping6",
                        "-c " + config.getCount(),
                        "-W " + config.getTimeoutInSeconds(),
                        "-s " + config.getPacketSize(),
                        "-t " + config.getTtl(),
                        "-i " + config.getIntervalInSeconds(),
                        data);
            } else {
                processBuilder = new ProcessBuilder("ping",
                        "-c " + config.getCount(),
                        "-W " + config.getTimeoutInSeconds(),
                        "-s " + config.getPacketSize(),
                        "-t " + config.getTtl(),
                        "-i " + config.getIntervalInSeconds(),
                        data);
            }

            process = processBuilder.start();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String content;
            PingInfo newPingInfo;
            Matcher header, headerFallback, reply, ttlPattern, externalTTLPattern,
                    timeExceeded, summary, errors, duplicates, rtt, unreachable,
                    hostUnreachable;

            try {
                // The pid is stored so that interruptPing can later send SIGINT to this process.
                pid = Integer.parseInt(String.valueOf(
                        parsePid(process.toString())).trim());
            } catch (Exception ex) {
                AppLogger.log("Ping Master", ex.getMessage());
            }

            // Reading stops when the command closes its output, which happens when it exits,
            // including after interruptPing signals it.
            while ((content = reader.readLine()) != null) {
                header = pingHeaderPattern.matcher(content);
                headerFallback = pingHeaderFallbackPattern.matcher(content);
                reply = replyPattern.matcher(content);
                ttlPattern = ttlExceededPattern.matcher(content);
                externalTTLPattern = ttlExceededAltPattern.matcher(content);
                timeExceeded = timeExceededPattern.matcher(content);
                summary = summaryPattern.matcher(content);
                errors = errorsSummaryPattern.matcher(content);
                duplicates = duplicatesSummaryPattern.matcher(content);
                rtt = rttPattern.matcher(content);
                unreachable = unreachablePattern.matcher(content);
                hostUnreachable = hostUnreachablePattern.matcher(content);

                newPingInfo = null;

                // The patterns are tried in a fixed order and only the first match is used. The
                // strict header must come before the loose fallback, and the time-exceeded forms
                // must come before the unreachable forms.
                if (header.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(1);
                    newPingInfo.setHeaderTitleText(String
                            .valueOf(header.group(2)).trim());
                    newPingInfo.setIpAddress(String.valueOf(
                            header.group(4)).trim());

                    if (!ValidationUtils.isValidHost(newPingInfo.getIpAddress())) {
                        newPingInfo.setIpAddress(ip);
                    }
                } else if (headerFallback.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(1);

                    // For "PING name%wlan0 56(84) ..." group 2 is "name%wlan0 5". Cutting at '%'
                    // leaves "name", which removes both the scope id and the text the loose match
                    // picked up.
                    String ipAddress = String.valueOf(headerFallback.group(2));

                    int firstPercentSign = ipAddress.indexOf("%");

                    if (firstPercentSign >= 0) {
                        ipAddress = ipAddress.substring(0, firstPercentSign);
                    }

                    newPingInfo.setHeaderTitleText(ipAddress);
                    newPingInfo.setIpAddress(ipAddress);

                    if (!ValidationUtils.isValidHost(newPingInfo.getIpAddress())) {
                        newPingInfo.setIpAddress(ip);
                    }
                } else if (reply.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(2);
                    newPingInfo
                            .setBytes(
                                    String.valueOf(reply.group(1)));
                    newPingInfo.setFromHost(String.valueOf(reply
                            .group(2)));
                    // Replies that carry only an address leave group 4 empty. In that case the
                    // sender is used as the address.
                    newPingInfo.setIpAddress(reply.group(4));

                    if (TextUtils.isEmpty(newPingInfo.getIpAddress())) {
                        newPingInfo.setIpAddress(newPingInfo.getFromHost());
                    }

                    newPingInfo.setSequence(String.valueOf(
                            reply.group(5)));
                    newPingInfo.setTtl(String.valueOf(reply.group(6)));

                    // Times of 1 ms or more keep only the integer part, so "11.6" becomes "11".
                    // Times starting with "0", such as "0.045", are kept whole so that
                    // sub-millisecond replies do not show as zero.
                    String time = String.valueOf(reply.group(8));
                    if (!time.startsWith("0")) {
                        newPingInfo.setTime(time.split("\\.")[0]);
                    } else {
                        newPingInfo.setTime(time);
                    }

                    if (!ValidationUtils.isValidHost(newPingInfo.getIpAddress())) {
                        newPingInfo.setIpAddress(ip);
                    }
                } else if (ttlPattern.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(3);
                    newPingInfo.setFromHost(String.valueOf(ttlPattern
                            .group(1)));
                    newPingInfo.setSequence(String.valueOf(ttlPattern
                            .group(2)));
                } else if (externalTTLPattern.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(3);
                    newPingInfo.setFromHost(String.valueOf(externalTTLPattern
                            .group(1)));
                    newPingInfo.setSequence(String.valueOf(externalTTLPattern
                            .group(2)));
                } else if (timeExceeded.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(3);
                    newPingInfo.setFromHost(String.valueOf(timeExceeded
                            .group(1)));
                    newPingInfo.setSequence(String.valueOf(timeExceeded
                            .group(2)));
                } else if (unreachable.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(9);
                    newPingInfo.setFromHost(String.valueOf(unreachable
                            .group(1)));
                    newPingInfo.setSequence(String.valueOf(unreachable
                            .group(2)));
                } else if (hostUnreachable.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(9);
                    newPingInfo.setFromHost(String.valueOf(hostUnreachable
                            .group(1)));
                    newPingInfo.setSequence(String.valueOf(hostUnreachable
                            .group(2)));
                } else if (summary.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(4);
                    newPingInfo.setPacketsTransmitted(String.valueOf(summary
                            .group(1)));
                    newPingInfo.setPacketsReceived(String.valueOf(summary
                            .group(2)));
                    newPingInfo.setPacketsLoss(String.valueOf(summary
                            .group(3)));
                    // The total is parsed as a float and rounded. "time 3005ms" gives 3005.
                    newPingInfo.setTotalTime(Math
                            .round(Float.parseFloat(summary.group(4))));
                    newPingInfo.setIpAddress(ip);
                } else if (errors.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(5);
                    newPingInfo.setPacketsTransmitted(String.valueOf(errors
                            .group(1)));
                    newPingInfo.setPacketsReceived(String.valueOf(errors
                            .group(2)));
                    newPingInfo.setErrors(String.valueOf(errors.group(3)));
                    newPingInfo.setPacketsLoss(String.valueOf(errors
                            .group(4)));
                    newPingInfo.setTotalTime(Math
                            .round(Float.parseFloat(errors.group(5))));
                    newPingInfo.setIpAddress(ip);
                } else if (duplicates.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(6);
                    newPingInfo.setPacketsTransmitted(String.valueOf(duplicates
                            .group(1)));
                    newPingInfo.setPacketsReceived(String.valueOf(duplicates
                            .group(2)));
                    newPingInfo.setDuplicates(String.valueOf(duplicates
                            .group(3)));
                    newPingInfo.setPacketsLoss(String.valueOf(duplicates
                            .group(4)));
                    newPingInfo.setTotalTime(Math
                            .round(Float.parseFloat(duplicates.group(5))));
                    newPingInfo.setIpAddress(ip);
                } else if (rtt.find()) {
                    newPingInfo = new PingInfo();
                    newPingInfo.setType(7);
                    newPingInfo.setIpAddress(ip);
                    String min = String.valueOf(rtt.group(1));
                    String avg = String.valueOf(rtt.group(2));
                    String max = String.valueOf(rtt.group(3));

                    if (!min.startsWith("0")) {
                        newPingInfo.setMin(min.split("\\.")[0]);
                    } else {
                        newPingInfo.setMin(min);
                    }

                    if (!max.startsWith("0")) {
                        newPingInfo.setMax(max.split("\\.")[0]);
                    } else {
                        newPingInfo.setMax(max);
                    }

                    if (!avg.startsWith("0")) {
                        newPingInfo.setAvg(avg.split("\\.")[0]);
                    } else {
                        newPingInfo.setAvg(avg);
                    }

                    newPingInfo.setMdev(Float.parseFloat(rtt.group(4)));
                }

                // Lines that match no pattern, such as blank lines, reach the listener as a null
                // result.
                notifyInfo(newPingInfo);
            }

            // This runs only after the output is fully read. A nonzero exit with pending error
            // output is reported as error code 0 with that text, and a nonzero exit with no error
            // output reports nothing.
            if (process.waitFor() != 0) {
                int avail = process.getErrorStream().available();

                if (avail > 0) {
                    byte[] buffer = new byte[avail];
                    process.getErrorStream().read(buffer);
                    notifyError(0, new String(buffer).trim());
                }
            }

            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as the command not starting, is reported as error code 1 with the
            // target that was passed in.
            notifyError(1, data);
        } finally {
            if (process != null) {
                process.destroy();
            }
            // Always clears running once the command has finished or failed.
            running = false;
            interruptPing();
        }
    }

    /**
     * Opens a new TCP connection for each attempt and runs performHandshake on it. The measured
     * time covers both the connect and the full handshake. A handshake that is refused or does not
     * match gives status 4 and counts as a loss.
     */
    private void runHandshakePing(String data, InetAddress address, PingConfig config) {
        int count = Integer.parseInt(config.getCount());
        int port = Integer.parseInt(config.getPort());
        int timeout = Integer.parseInt(config.getTimeout());
        int timeInBetween = Integer.parseInt(config.getInterval());
        String ipAddress = String.valueOf(address.getHostAddress());
        String hostName = String.valueOf(address.getCanonicalHostName());

        PingInfo newPingInfo = new PingInfo();
        newPingInfo.setType(1);
        newPingInfo.setHeaderTitleText(data);
        newPingInfo.setIpAddress(ipAddress);
        notifyInfo(newPingInfo);

        running = true;
        long startTime = System.currentTimeMillis();

        ArrayList<Integer> rtt = new ArrayList<Integer>();

        int sequence = 0, received = 0, sent = 0, lost = 0;

        InetSocketAddress socketAddress = new InetSocketAddress(
                ipAddress, port);
        Socket socket = null;
        long pingTime;

        while (sequence < count && running) {
            newPingInfo = new PingInfo();
            newPingInfo.setSequence(String.valueOf(++sequence));
            newPingInfo.setIpAddress(ipAddress);
            newPingInfo.setFromHost(hostName);
            newPingInfo.setType(2);

            try {
                socket = new Socket();
                socket.setTcpNoDelay(true);
                // The read timeout also limits each blocking read inside performHandshake. A
                // silent peer therefore ends in a SocketTimeoutException, which is reported as
                // status 2.
                socket.setSoTimeout(timeout);

                pingTime = System.currentTimeMillis();

                // sent is counted before connecting, so every attempt that gets this far is
                // included in the summary's sent count.
                sent += 1;

                socket.connect(socketAddress, timeout);
                boolean outcome = performHandshake(socket);
                if (outcome) {
                    pingTime = (int) (System.currentTimeMillis() - pingTime);

                    rtt.add((int) pingTime);

                    newPingInfo.setPingStatus(1);
                    newPingInfo.setTime(String.valueOf(pingTime));
                    received += 1;

                    notifyInfo(newPingInfo);
                } else {
                    newPingInfo.setPingStatus(4);
                    notifyInfo(newPingInfo);

                    lost += 1;
                }
            } catch (IOException e) {
                // Failures that are neither timeouts nor ConnectException send no entry but still
                // count in lost.
                if (e instanceof SocketTimeoutException
                        || (!TextUtils.isEmpty(e.getMessage()) && String
                        .valueOf(e.getMessage()).contains("timed out"))) {
                    newPingInfo.setPingStatus(2);

                    notifyInfo(newPingInfo);

                } else if (e instanceof ConnectException) {
                    newPingInfo.setPingStatus(3);
                    notifyInfo(newPingInfo);
                }

                lost += 1;
            } finally {
                // socket holds the last socket created, so each attempt's socket is closed here
                // whether it failed or not.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(timeInBetween);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!running) {
                break;
            }
        }

        long totalTime = System.currentTimeMillis() - startTime;

        reportSummary(ipAddress, sent, received, lost, rtt, totalTime);
    }

    /**
     * Counts a successful TCP connect to the configured port as a reply and times the connect
     * alone. No data is sent, and the socket is closed right away.
     */
    private void runTcpPing(String data, InetAddress address, PingConfig config) {
        int count = Integer.parseInt(config.getCount());
        int port = Integer.parseInt(config.getPort());
        int timeout = Integer.parseInt(config.getTimeout());
        int timeInBetween = Integer.parseInt(config.getInterval());
        String ipAddress = String.valueOf(address.getHostAddress());
        String hostName = String.valueOf(address.getCanonicalHostName());

        PingInfo newPingInfo = new PingInfo();
        newPingInfo.setType(1);
        newPingInfo.setHeaderTitleText(data);
        newPingInfo.setIpAddress(ipAddress);
        notifyInfo(newPingInfo);

        ArrayList<Integer> rtt = new ArrayList<Integer>();

        int sequence = 0, received = 0, sent = 0, lost = 0;
        long startTime;

        running = true;
        // startTime2 marks the start of the whole run for the summary. startTime is reused for
        // each attempt, first as a timestamp and then as the elapsed time.
        long startTime2 = System.currentTimeMillis();

        InetSocketAddress socketAddress = new InetSocketAddress(
                ipAddress, port);
        Socket socket = null;

        while (sequence < count && running) {
            newPingInfo = new PingInfo();
            newPingInfo.setSequence(String.valueOf(++sequence));
            newPingInfo.setIpAddress(ipAddress);
            newPingInfo.setFromHost(hostName);
            newPingInfo.setType(2);

            try {
                socket = new Socket();
                sent += 1;

                startTime = System.currentTimeMillis();

                socket.connect(socketAddress, timeout);

                // After the connect returns, startTime holds the elapsed milliseconds for this one
                // attempt.
                startTime = (int) (System.currentTimeMillis() - startTime);

                rtt.add((int) startTime);

                newPingInfo.setPingStatus(1);
                newPingInfo.setTime(String.valueOf(startTime));
                received += 1;

                notifyInfo(newPingInfo);
            } catch (IOException e) {
                // Connection timeouts are reported with status 2 and refusals with status 3. Other
                // failures are only counted in lost.
                if (e instanceof SocketTimeoutException
                        || (!TextUtils.isEmpty(e.getMessage()) && String
                        .valueOf(e.getMessage()).contains("timed out"))) {
                    newPingInfo.setPingStatus(2);

                    notifyInfo(newPingInfo);
                } else if (e instanceof ConnectException) {
                    newPingInfo.setPingStatus(3);
                    notifyInfo(newPingInfo);
                }

                lost += 1;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(timeInBetween);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!running) {
                break;
            }
        }

        long totalTime = System.currentTimeMillis() - startTime2;

        reportSummary(ipAddress, sent, received, lost, rtt, totalTime);
    }

    /**
     * Package-private view of the flag, which becomes false once a run finishes or interruptPing
     * is called.
     */
    boolean isRunning() {
        return running;
    }

    /**
     * Runs one whole ping session on the calling thread and returns when it is done. It removes
     * any http scheme, resolves the host, records session details in PingInfo's static fields,
     * which are shared by every PingInfo, and dispatches on the config protocol. A failed lookup
     * or malformed URL is reported as error 1. The end signal is sent once, in the finally block
     * unless the power-save branch has already sent it.
     */
    public void start(Context context, String urlAddress, PingConfig config, CallbackContract.DmarcCallback<PingInfo> listener) {

        this.listener = listener;
        worker = Thread.currentThread();
        boolean finishedSent = false;

        try {
            urlAddress = HostUtils.stripHttpScheme(urlAddress);

            String ip = null;

            // keep the full address with its scope id, resolve the part before '%'
            if (urlAddress.contains("%") && urlAddress.length() > 1) {
                ip = urlAddress;
                urlAddress = ip.substring(0, ip.indexOf("%"));
            }

            InetAddress address = DnsLookup.resolveAddress(urlAddress);

            PingInfo.setEnteredIpOrHost(address.getHostName());
            protocol = config.getPingProtocol();
            PingInfo.setPingProtocol(protocol);
            PingInfo.setPingProtocolToDisplay(config.getPingProtocolDisplay());
            PingInfo.setTimeToLeaveHops(config.getTtlAsInteger());
            PingInfo.setPingPort(config.getPort());
            PingInfo.setCountryCode("");
            PingInfo.setCountryName("");
            PingInfo.setCityName("");


            // This flag decides between ping6 and ping in the command mode. For that mode it is
            // also required to pass ShellNetworkUtils.pingIpv6.
            boolean v6 = ValidationUtils.isValidIpv6Address(address.getHostAddress());

            switch (protocol) {
                case 0:
                    // When AndroidUtils.isPowerSaveMode is true and
                    // ShellNetworkUtils.pingLoopback fails, no command is run. The listener
                    // instead gets the end signal followed by onRetry(1).
                    if (AndroidUtils.isPowerSaveMode(context) && !ShellNetworkUtils.pingLoopback()) {
                        notifyFinished();
                        finishedSent = true;
                        if (listener != null) {
                            listener.onRetry(1);
                        }
                    } else {
                        String hostName = address.getHostName();

                        // Without a scope id, the resolved host name becomes the command target.
                        if (TextUtils.isEmpty(ip)) {
                            ip = hostName;
                        }

                        if (v6) {
                            v6 = ShellNetworkUtils.pingIpv6(ip);
                        }

                        // The first argument is the command target. The resolved address is passed
                        // separately and used in place of any invalid addresses in the output.
                        runSystemPing(ip, v6, config, address.getHostAddress());
                    }

                    break;
                case 1:
                    // The socket and HTTP modes get the resolved host name for their header
                    // entries and the URL, and the InetAddress to connect to.
                    runTcpPing(PingInfo.getEnteredIpOrHost(), address, config);
                    break;
                case 4:
                    runHandshakePing(PingInfo.getEnteredIpOrHost(), address, config);
                    break;
                case 2:
                    runHttpPing(context, PingInfo.getEnteredIpOrHost(), address, config);
                    break;
                case 3:
                    runHttpsPing(context, PingInfo.getEnteredIpOrHost(), address, config);
                    break;
            }
        } catch (UnknownHostException ex) {
            notifyError(1, urlAddress);
        } finally {
            worker = null;
            if (!finishedSent) {
                notifyFinished();
            }
        }
    }

    /**
     * Stops the current run. For the command mode it sends SIGINT to the stored pid, which makes
     * ping print its summary and exit so the read loop can finish. running is then cleared. For
     * the other modes the thread running start is also interrupted when another thread calls
     * this, so a pending or later Thread.sleep in a probe loop throws, which those loops catch
     * and print.
     */
    void interruptPing() {
        if (running) {
            if (protocol == 0) {
                try {
                    // The signal is sent only while a command-mode run is still marked as running,
                    // so a run that has already finished does not signal the stored pid again.
                    Runtime.getRuntime().exec("kill -INT " + pid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        running = false;

        Thread current = worker;
        if (protocol != 0 && current != null && current != Thread.currentThread()) {
            current.interrupt();
        }
    }
}
