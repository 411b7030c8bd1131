/*
 * Runs the system ping command on a background thread, reads its output line by line, and passes
 * round-trip times to a PingListener through a Handler. Each reply line updates latestRtt and
 * posts message 1. The summary line stores its average figure and ends reading. Message 2 is always
 * posted at the end, even after a failure. The listener and latestRtt are instance fields, so
 * overlapping ping calls on one instance share them.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingTask2 {
    private PingListener listener;
    private double latestRtt = 0;
    private static final Pattern rttPattern = Pattern.compile("rtt min/avg/max/mdev = (.+)/(.+)/(.+)/(.+) ms");

    public interface PingListener {
        void onPingReply(double rtt);
        void onPingFinished(double avgRtt);
    }

    /**
     * Bound to the Looper of the thread that constructs the instance, so listener calls run there.
     * Each message carries the value of latestRtt as it was when the message was sent.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listener == null) return false;

            switch (msg.what) {
                case 1: listener.onPingReply((Double) msg.obj); break;
                case 2: listener.onPingFinished((Double) msg.obj); break;
            }
            return true;
        }
    });

    void ping(String ipAddress, int timeout, PingListener listener) {
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                BufferedReader reader = null;
                try {
                    ProcessBuilder builder = new ProcessBuilder("ping", "-c " + timeout, ipAddress);
                    builder.redirectErrorStream(true);
                    process = builder.start();
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String currentLine;
                    while ((currentLine = reader.readLine()) != null) {
                        if (currentLine.contains("icmp_seq") && currentLine.contains("time=")) {
                            // Takes the second-to-last space-separated word and strips "time=".
                            // For example, "64 bytes from host: icmp_seq=1 ttl=57 time=12.3 ms"
                            // gives 12.3.
                            latestRtt = Double.parseDouble(
                                    currentLine.split(" ")[currentLine.split(" ").length-2].replace("time=", ""));
                            handler.obtainMessage(1, latestRtt).sendToTarget();
                        } else if (currentLine.startsWith("rtt ")) {
                            Matcher matcher = rttPattern.matcher(currentLine);
                            if (matcher.find()) {
                                String avgRttStr = String.valueOf(matcher.group(2));
                                latestRtt = Double.parseDouble(avgRttStr);
                            }
                            break;
                        }
                    }

                    process.waitFor();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted in finally, so onPingFinished always arrives, carrying the last
                    // stored value, or 0 if none was parsed.
                    if (reader != null) {
                        try { reader.close(); } catch (IOException ignored) { }
                    }
                    if (process != null) process.destroy();
                    handler.obtainMessage(2, latestRtt).sendToTarget();
                }
            }
        }).start();
    }
}
