/*
 * Network facts that the platform API does not hand out, read by running the system's own tools:
 * ping and ping6 for reachability, getprop for system properties and "ip route" for the routing
 * tables. Every command runs as a child process on the calling thread, so callers keep these calls
 * off the main thread. A command that cannot be started or fails counts as a negative answer.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShellNetworkUtils {

    private ShellNetworkUtils() {
    }

    /**
     * One echo request with a one-second wait; true when the host answered.
     */
    public static boolean pingHost(String ipAddress) {
        return runForExitCode("ping", "-c", "1", "-W", "1", ipAddress) == 0;
    }

    /**
     * True when ping6 reaches the host, i.e. the device has a working IPv6 route to it.
     */
    public static boolean pingIpv6(String ip) {
        return runForExitCode("ping6", "-c", "1", "-W", "1", ip) == 0;
    }

    /**
     * Pings 127.0.0.1. It fails when the ping tool cannot run or the system blocks it, as some
     * power-saving modes do.
     */
    public static boolean pingLoopback() {
        return pingHost("127.0.0.1");
    }

    /**
     * Whether the native ping tool can be used at all, tried against the loopback address.
     */
    public static boolean isPingAvailable() {
        return pingLoopback();
    }

    /**
     * The host name the device announces, from the net.hostname property; "" when it is not set,
     * as on most releases since Android 8. Callers then fall back to a reverse lookup.
     */
    public static String getHostname(Context context) {
        String hostname = getSystemProperty("net.hostname");
        return hostname != null ? hostname : "";
    }

    /**
     * The name of the Wi-Fi interface from the wifi.interface property, "wlan0" when unset.
     */
    public static String getWifiInterfaceName() {
        String name = getSystemProperty("wifi.interface");
        return !TextUtils.isEmpty(name) ? name : "wlan0";
    }

    /**
     * The "src" address of the first route on a wlan interface, which is this device's own address
     * on that link (for a hotspot, the address the clients use as gateway). Null when none is found.
     */
    public static String getWlanSourceIp() {
        for (String line : runForOutput("ip", "route", "show", "table", "all")) {
            if (!line.contains("wlan")) continue;
            String[] fields = line.trim().split("\\s+");
            for (int i = 0; i < fields.length - 1; i++) {
                if ("src".equals(fields[i]) && ValidationUtils.isValidIpv4Address(fields[i + 1])) {
                    return fields[i + 1];
                }
            }
        }
        return null;
    }

    /**
     * Adds the gateway of every IPv4 and IPv6 default route ("default via <gw> dev <iface>") to the
     * list of its interface in gateMap, skipping addresses already listed, and returns the map.
     */
    public static Map<String, ArrayList<InetAddress>> getRouteGateways(Map<String, ArrayList<InetAddress>> gateMap) {
        List<String> lines = runForOutput("ip", "-4", "route", "show", "table", "all");
        lines.addAll(runForOutput("ip", "-6", "route", "show", "table", "all"));
        for (String line : lines) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 5 || !"default".equals(fields[0]) || !"via".equals(fields[1])) continue;
            String iface = null;
            for (int i = 2; i < fields.length - 1; i++) {
                if ("dev".equals(fields[i])) {
                    iface = fields[i + 1];
                    break;
                }
            }
            if (iface == null || !ValidationUtils.isValidHost(fields[2])) continue;
            try {
                // A numeric address is parsed without any name lookup.
                InetAddress gateway = InetAddress.getByName(fields[2]);
                ArrayList<InetAddress> gateways = gateMap.get(iface);
                if (gateways == null) {
                    gateways = new ArrayList<>();
                    gateMap.put(iface, gateways);
                }
                if (!gateways.contains(gateway)) {
                    gateways.add(gateway);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gateMap;
    }

    /**
     * Reads one property with getprop; null when it is empty or cannot be read.
     */
    static String getSystemProperty(String name) {
        List<String> output = runForOutput("getprop", name);
        if (output.isEmpty() || TextUtils.isEmpty(output.get(0).trim())) {
            return null;
        }
        return output.get(0).trim();
    }

    private static int runForExitCode(String... command) {
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Drains the output so the child never blocks on a full pipe.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
                // discard
            }
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            if (process != null) process.destroy();
        }
    }

    private static List<String> runForOutput(String... command) {
        List<String> lines = new ArrayList<>();
        Process process = null;
        try {
            process = new ProcessBuilder(command).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) process.destroy();
        }
        return lines;
    }
}
