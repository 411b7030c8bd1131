/*
 * One run of the system ping (or ping6) command against a single hop, as TraceRoute uses it to
 * measure a hop's average round-trip time and packet loss. execute blocks until the process ends,
 * or until cancel kills it, and then reads the loss and rtt summary lines of the output. Until a
 * summary has been read the loss stays at 100 and the average time at 0, which TraceInfo shows as
 * a hop with no reply.
 */
package com.galvenix.pingmasternetworktools.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PingSession {
    /**
     * "4 packets transmitted, 3 received, 25% packet loss, time 3004ms" gives "25".
     */
    private static final Pattern lossPattern = Pattern
            .compile("(\\d+(?:\\.\\d+)?)% packet loss", Pattern.CASE_INSENSITIVE);
    /**
     * "rtt min/avg/max/mdev = 10.1/12.3/15.2/1.9 ms" (or the "round-trip" form of other ping
     * builds) gives the average "12.3" in group 2.
     */
    private static final Pattern rttPattern = Pattern
            .compile("(?:rtt|round-trip) min/avg/max(?:/\\w+)? = ([\\d.]+)/([\\d.]+)/([\\d.]+)",
                    Pattern.CASE_INSENSITIVE);

    private final String count;
    private final String packetSize;
    private final String host;
    private final String timeoutInSeconds;
    /**
     * When false, ping is run with -n so reply addresses are not looked up by name.
     */
    private final boolean resolveNames;
    private final boolean ipv6;
    private volatile Process process;
    private volatile boolean cancelled;
    private float averageTime = 0;
    private float packetLoss = 100;

    PingSession(String count, String packetSize, String host, String timeoutInSeconds,
                boolean resolveNames, boolean ipv6) {
        this.count = count;
        this.packetSize = packetSize;
        this.host = host;
        this.timeoutInSeconds = timeoutInSeconds;
        this.resolveNames = resolveNames;
        this.ipv6 = ipv6;
    }

    void execute() {
        if (cancelled) {
            return;
        }
        List<String> command = new ArrayList<>();
        command.add(ipv6 ? "ping6" : "ping");
        if (!resolveNames) {
            command.add("-n");
        }
        command.add("-c");
        command.add(count);
        command.add("-s");
        command.add(packetSize);
        command.add("-W");
        command.add(timeoutInSeconds);
        command.add(host);

        BufferedReader reader = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            if (cancelled) {
                process.destroy();
            }
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // readLine returns null once the process exits or cancel has destroyed it.
            while ((line = reader.readLine()) != null) {
                parseLine(line);
            }
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            StreamUtils.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
            process = null;
        }
    }

    void parseLine(String line) {
        Matcher lossMatcher = lossPattern.matcher(line);
        if (lossMatcher.find()) {
            packetLoss = Float.parseFloat(lossMatcher.group(1));
        }
        Matcher rttMatcher = rttPattern.matcher(line);
        if (rttMatcher.find()) {
            averageTime = Float.parseFloat(rttMatcher.group(2));
        }
    }

    void cancel() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    float getAverageTime() {
        return averageTime;
    }

    float getPacketLoss() {
        return packetLoss;
    }

    @Override
    public String toString() {
        return (ipv6 ? "ping6 " : "ping ") + host + ": " + packetLoss + "% packet loss, avg " + averageTime + " ms";
    }
}
