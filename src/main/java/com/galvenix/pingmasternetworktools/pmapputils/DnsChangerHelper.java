/*
 * Points the device's DNS queries at a chosen server's addresses by configuring a
 * VpnService.Builder, and starts, restarts and stops DnsChangerService through intents.
 * setDnsServer must run first: it stores the server and collects its addresses, and
 * applyDnsServers then installs them on the builder. The builder also gets a tunnel address with a
 * prefix length from prefixLengths and, when IPv6 is enabled, a random unique local IPv6 address.
 * pingLatency measures a host on its own by running the system ping command and parsing its
 * output. isServiceRunning looks for DnsChangerService among the running services.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.system.OsConstants;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvenix.pingmasternetworktools.activities.HomeActivity;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.services.DnsChangerService;
import com.galvenix.pingmasternetworktools.utils.AppLogger;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DnsChangerHelper {
    private final Context context;
    /**
     * Holds addresses in the order setDnsServer adds them, and applyDnsServers hands them to the
     * builder in that order; the set drops a repeated address, so one server is never added twice.
     */
    private final LinkedHashSet<String> dnsAddresses;
    /**
     * Prefix length per tunnel address, read by applyDnsServers; getPrefixLengths returns this
     * same concurrent map, so entries a caller adds or changes take effect here.
     */
    private final Map<String, Integer> prefixLengths;
    private static final Pattern pingPattern = Pattern.compile(
            "(\\d+) bytes from (.+?)(\\s\\((.+)\\))?: icmp_seq=(\\d+) ttl=(\\d+)( time=(\\d+.\\d+) ms)?",
            Pattern.CASE_INSENSITIVE);
    private DnsServer dnsServer;
    /**
     * Process id of the latest ping, kept in a field so the finally block in pingLatency can
     * signal it.
     */
    private int pid;

    public DnsChangerHelper(Context context) {
        this.context = context;
        this.prefixLengths = new ConcurrentHashMap<>();
        this.prefixLengths.put("172.31.255.253", 30);
        this.prefixLengths.put("192.168.0.131", 24);
        this.prefixLengths.put("192.168.234.55", 24);
        this.prefixLengths.put("172.31.255.1", 28);
        this.dnsAddresses = new LinkedHashSet<>();
    }

    /**
     * Helper to get a randomized hexadecimal string of a given bit length.
     *
     * @param bitLength Number of bits for the hex string.
     * @return Formatted hexadecimal string.
     */
    private String randomHex(int bitLength) {
        // Math.random() is below 1, so the floored value stays below 2^bitLength and never needs
        // more than bitLength/4 hex digits.
        String hexString = Long.toHexString((long) Math.floor(Math.random() * Math.pow(2, bitLength)));
        // Left-pads with zeros to bitLength/4 digits, e.g. bitLength 16 and "a3" give "00a3"; the
        // "0000" source limits padding to four digits, so bitLength should not exceed 16.
        return "0000".substring(0, bitLength / 4 - hexString.length()) + hexString;
    }

    /**
     * For "Process[pid=1234, hasExited=false]" the prefix and "]" are removed, leaving "1234,
     * hasExited=false", and the split keeps "1234"; text without a comma is returned whole after
     * stripping.
     */
    private String parsePid(String toString) {
        String result = toString.replace("Process[pid=", "")
                .replace("]", "").trim();
        if (result.contains(",")) {
            result = result.split(",")[0];
        }
        return result;
    }

    private void startIntent(Intent i) {
        ContextCompat.startForegroundService(context, i);
    }

    /**
     * Sends SIGINT to the given process id.
     */
    private void killProcess(int pid) {
        try {
            Runtime.getRuntime().exec("kill -INT " + pid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper to generate a random unique local IPv6 address.
     *
     * @return Formatted IPv6 address.
     */
    public String generateIpv6Address() {
        // Builds eight colon-separated groups, "fd" plus two hex digits and then seven four-digit
        // groups, which places the address in the unique local range fd00::/8.
        StringBuilder address = new StringBuilder("fd" + randomHex(8) + ":" + randomHex(16) + ":" + randomHex(16));
        for (int i = 0; i < 5; i++) {
            address.append(":").append(randomHex(16));
        }
        AppLogger.log("Ping Master", "" + address + " ipv6 DNS changer");
        return address.toString();
    }

    public Map<String, Integer> getPrefixLengths() {
        return this.prefixLengths;
    }

    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String className = DnsChangerService.class.getName();
        // Requests every running service and returns true at the first one whose class name is
        // DnsChangerService.
        for (ActivityManager.RunningServiceInfo serviceInfo : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper to ping the DNS and return the latency values in milliseconds.
     *
     * @param host The IP of the base server.
     * @return Average latency of the ping results.
     */
    public float pingLatency(String host) {
        float result = 0F;
        int count = 0;
        pid = 0;
        try {
            //noinspection SpellCheckingInspection
            Process process = new ProcessBuilder("ping", "-c 2", "-W 4", host).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                pid = Integer.parseInt(String.valueOf(parsePid(process.toString())).trim());
            } catch (Exception e) {
                AppLogger.log("Ping Master", e.getMessage());
            }
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = pingPattern.matcher(line);
                if (m.find()) {
                    String ms = String.valueOf(m.group(8));
                    // Every reply is counted, including times below one millisecond; a line without a
                    // time part turns group 8 into the text "null", which fails to parse and adds
                    // Float.MAX_VALUE.
                    if (TextUtils.isEmpty(ms)) continue;
                    count++;
                    try {
                        result += Float.parseFloat(ms);
                    } catch (NumberFormatException e) {
                        result += Float.MAX_VALUE;
                    }
                }
            }
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception and signals the pid recorded by this call, if any.
            if (pid > 0) killProcess(pid);
        }
        // Divides the sum by the number of counted replies, e.g. replies of 20.4 and 22.0 give
        // 21.2; a sum of zero, when no reply counted, returns Float.MAX_VALUE.
        return result > 0 ? result / count : Float.MAX_VALUE;
    }

    public void restartService() {
        // Sends the stop intent first, then starts the service as a foreground service with the
        // restart action.
        this.stopService();
        Intent i = new Intent(context, DnsChangerService.class);
        i.setAction("com.galvenix.pingmasternetworktools.pro.ACTION_DNS_CHANGER_RESTART");
        this.startIntent(i);
    }

    public void setDnsServer(DnsServer dnsServer) {
        this.dnsServer = dnsServer;
        // Rebuilds the list for each call: IPv4 primary, IPv4 secondary, then the IPv6 pair only
        // when the IPv6 setting is on; empty entries are skipped.
        this.dnsAddresses.clear();
        if (!TextUtils.isEmpty(dnsServer.getDns1IPv4())) {
            this.dnsAddresses.add(dnsServer.getDns1IPv4());
            AppLogger.log("Ping Master", "" + dnsServer.getDns1IPv4() + " server");
        }
        if (!TextUtils.isEmpty(dnsServer.getDns2IPv4())) {
            this.dnsAddresses.add(dnsServer.getDns2IPv4());
            AppLogger.log("Ping Master", "" + dnsServer.getDns2IPv4() + " server");
        }
        if (AppSettings.getInstance(context).isDnsChangerIpv6Enable()) {
            if (!TextUtils.isEmpty(dnsServer.getDns1IPv6())) {
                this.dnsAddresses.add(dnsServer.getDns1IPv6());
                AppLogger.log("Ping Master", "" + dnsServer.getDns1IPv6() + " server");
            }
            if (!TextUtils.isEmpty(dnsServer.getDns2IPv6())) {
                this.dnsAddresses.add(dnsServer.getDns2IPv6());
                AppLogger.log("Ping Master", "" + dnsServer.getDns2IPv6() + " server");
            }
        }
    }

    public VpnService.Builder applyDnsServers(VpnService.Builder builder, String serverAddress) {
        // Returns null without changes when the builder is missing or the address is empty;
        // otherwise dnsServer is dereferenced, so setDnsServer must have been called.
        if (builder == null || TextUtils.isEmpty(serverAddress)) {
            return null;
        }

        builder.setSession("PingMaster - DnsChanger");
        builder.allowFamily(OsConstants.AF_INET);
        Integer ipPrefixLength = this.prefixLengths.get(serverAddress);
        int prefixLength = (ipPrefixLength == null) ? 24 : ipPrefixLength;
        builder.addAddress(serverAddress, prefixLength);
        // The random IPv6 address with prefix 48 is added only when the server has IPv6 DNS and
        // the setting is on.
        if (this.dnsServer.hasIPv6Dns()) {
            if (AppSettings.getInstance(context).isDnsChangerIpv6Enable()) {
                builder.allowFamily(OsConstants.AF_INET6);
                builder.addAddress(this.generateIpv6Address(), 48);
            }
        }

        // Keep the Play Store outside the VPN
        try {
            builder.addDisallowedApplication("com.android.vending");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        for (String dns : this.dnsAddresses) {
            AppLogger.log("Ping Master", "" + dns + " Server");
            if (!TextUtils.isEmpty(dns)) {
                // IPv4 loopback replaced by 1.1.1.1
                if (dns.equals("127.0.0.1")) {
                    dns = "1.1.1.1";
                }
                // IPv6 loopback replaced by fdce:b45b:8dd7:6e47:1:2:3:4
                else if (dns.equals("::1")) {
                    dns = "fdce:b45b:8dd7:6e47:1:2:3:4";
                }
                builder.addDnsServer(dns);
            }
        }

        // 1280 is the smallest MTU that IPv6 allows, so the tunnel suits both families.
        builder.setMtu(1280);
        Intent configureIntent = new Intent(context, HomeActivity.class);
        // Create a PendingIntent to launch the configure activity
        PendingIntent configurePendingIntent = PendingIntent.getActivity(context, 1,
                configureIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setConfigureIntent(configurePendingIntent);

        return builder;
    }

    public Intent prepareVpn() {
        // Returns null when the app already holds VPN consent, otherwise an intent the caller must
        // launch to ask the user.
        return VpnService.prepare(context);
    }

    public void startService() {
        this.startIntent(new Intent(context, DnsChangerService.class));
    }

    public void stopService() {
        Intent i = new Intent(context, DnsChangerService.class);
        i.setAction("com.galvenix.pingmasternetworktools.pro.ACTION_DNS_CHANGER_STOP");
        // The stop intent is not sent through startForegroundService but passed to
        // LocalBroadcastManager.getInstance(context).sendBroadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
