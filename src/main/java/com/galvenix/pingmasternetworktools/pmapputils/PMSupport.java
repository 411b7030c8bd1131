/*
 * Resolves the hardware address for an IP address from the device's ARP table, and returns
 * 02:00:00:00:00:00 whenever no entry matches or reading fails. On Pie or later, loadArpTable
 * fills the arpTable cache by handing the write end of a pipe to the native getARPTable and
 * reading the other end. lookupMac scans that cache, and getMacAddress falls back to a fresh pipe
 * read when the cache has no match. Earlier versions, and builds that lack the native library,
 * read /proc/net/arp directly and split its columns.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PMSupport {

    /**
     * Group 1 is the shortest text before "dev" (the IP), and group 2 is either a 17-character
     * colon-separated MAC or 12 bare hex digits at the end of the line. The line must also contain
     * "wlan" and "lladdr", so entries for other interfaces never match. For "<ip> dev wlan0 lladdr
     * aa:bb:cc:dd:ee:ff REACHABLE", group 1 is "<ip>" and group 2 is "aa:bb:cc:dd:ee:ff".
     */
    private static final Pattern ARP_PATTERN = Pattern.compile("(.+?)\\s?dev\\s?.*wlan.?\\s?lladdr\\s?([a-fA-F0-9:]{17}|[a-fA-F0-9]{12}$)\\s?");

    /**
     * Newline-separated table text set by loadArpTable. It stays null until a load runs on Pie or
     * later, and lookupMac treats null like an empty table.
     */
    private String arpTable;

    /**
     * Instances are obtained through create().
     */
    private PMSupport() {
    }

    private String findMacInReader(BufferedReader reader, String ipAddress) {
        // Returned unchanged when no line matches or the read throws.
        String macAddress = "02:00:00:00:00:00";
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            // The loop ends at the first match or when readLine returns null; on a pipe that
            // happens only after every write end is closed, so an open writer keeps this loop
            // waiting.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
                Matcher matcher = ARP_PATTERN.matcher(line);

                // A line counts only if the pattern matches and its whole IP equals ipAddress
                // ignoring case, so an IP that is merely a prefix of another does not match.
                if (matcher.find() && ipAddress.equalsIgnoreCase(matcher.group(1))) {
                    macAddress = matcher.group(2);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    // Creates a pipe; the key is the detached write descriptor, the value reads from the other end.
    private HashMap<Integer, ParcelFileDescriptor.AutoCloseInputStream> openArpPipe() throws IOException {
        HashMap<Integer, ParcelFileDescriptor.AutoCloseInputStream> fdPipeMap = new HashMap<>();
        ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor readSide = fds[0];
        ParcelFileDescriptor pipeWrite = fds[1];
        ParcelFileDescriptor.AutoCloseInputStream readableStream = new ParcelFileDescriptor.AutoCloseInputStream(readSide);
        // detachFd gives out the raw descriptor as an int, so pipeWrite no longer owns or closes
        // it and the receiver of the key becomes responsible for it. Closing the read stream
        // closes readSide.
        fdPipeMap.put(pipeWrite.detachFd(), readableStream);
        return fdPipeMap;
    }

    public static PMSupport create() {
        return new PMSupport();
    }

    /**
     * Returns the MAC of the first cached line whose IP matches ignoring case. A null cache, an
     * empty cache or no match all give the sentinel.
     */
    public String lookupMac(String ipAddress) {
        if (!TextUtils.isEmpty(arpTable)) {
            String[] arpEntries = arpTable.split("\n");
            for (String entry : arpEntries) {
                Matcher matcher = ARP_PATTERN.matcher(entry);
                if (matcher.find() && ipAddress.equalsIgnoreCase(matcher.group(1)))
                    return matcher.group(2);
            }
        }
        return "02:00:00:00:00:00";
    }

    public String getMacAddress(String deviceIpAddress, Context context) {
        String macAddress = "02:00:00:00:00:00";
        // Pie or later uses the cache first and then a fresh pipe read; earlier versions, and
        // builds without the native library, go straight to /proc/net/arp.
        if (AndroidUtils.isPieOrLater() && NATIVE_LOADED) {
            macAddress = lookupMac(deviceIpAddress);
            // The sentinel is also what lookupMac returns before loadArpTable has run, so an
            // unloaded cache always triggers the pipe read.
            if ("02:00:00:00:00:00".equals(macAddress) || TextUtils.isEmpty(macAddress)) {
                try {
                    // The native code writes the ARP table into the pipe, it is read back here.
                    HashMap<Integer, ParcelFileDescriptor.AutoCloseInputStream> fdPipeMap = openArpPipe();
                    if (fdPipeMap.size() > 0) {
                        Map.Entry<Integer, ParcelFileDescriptor.AutoCloseInputStream> javaPipe = fdPipeMap.entrySet().iterator().next();
                        ParcelFileDescriptor.AutoCloseInputStream inputStream = javaPipe.getValue();
                        int fd = javaPipe.getKey();
                        // A nonzero status means the pipe is not read and the sentinel is
                        // returned. A table read here is only searched and is never stored in
                        // arpTable.
                        if (getARPTable(fd, context, true) != 0) {
                            inputStream.close();
                            return "02:00:00:00:00:00";
                        }
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                        macAddress = findMacInReader(bufferedReader, deviceIpAddress);
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else
            return getOldMacAddressFromIP(deviceIpAddress);
        return macAddress;
    }

    private String getOldMacAddressFromIP(String ipAddress) {
        String macAddress = "02:00:00:00:00:00";
        BufferedReader bufferedReader = null;
        try {
            String ptr;
            bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // /proc/net/arp columns are separated by runs of spaces: column 0 is the IP and
                // column 3 the MAC, and lines with fewer than four fields are skipped. This
                // comparison is case-sensitive, unlike lookupMac.
                String[] splitted = line.split(" +");
                if (splitted.length >= 4) {
                    ptr = splitted[0];
                    if (ipAddress.equals(ptr)) {
                        macAddress = splitted[3];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader on every path, including after a failed read.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }


    /**
     * A native method that is implemented by the 'pmsupport' native library.
     */
    private native int getARPTable(int fd, Context context, boolean useJavaMethodToExecuteFallback);

    /**
     * False when the native library is not part of the build; every lookup then takes the
     * /proc/net/arp path and getARPTable is never called.
     */
    private static final boolean NATIVE_LOADED;

    // Loads the 'pmsupport' native library.
    static {
        // Runs once when the class is initialized, before any instance can call getARPTable.
        boolean loaded;
        try {
            System.loadLibrary("pmsupport");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        NATIVE_LOADED = loaded;
    }

    // Reads the ARP table from the native code and caches it for lookupMac.
    public void loadArpTable(Context context) {
        // Before Pie, or without the native library, the cache is left untouched, so lookupMac
        // keeps answering from whatever it held before.
        if (AndroidUtils.isPieOrLater() && NATIVE_LOADED) {
            StringBuilder sb = new StringBuilder();
            try {
                // The native code writes the ARP table into the pipe, it is read back here.
                HashMap<Integer, ParcelFileDescriptor.AutoCloseInputStream> fdPipeMap = openArpPipe();
                if (fdPipeMap.size() > 0) {
                    Map.Entry<Integer, ParcelFileDescriptor.AutoCloseInputStream> javaPipe = fdPipeMap.entrySet().iterator().next();
                    ParcelFileDescriptor.AutoCloseInputStream inputStream = javaPipe.getValue();
                    int fd = javaPipe.getKey();
                    int returnVal = getARPTable(fd, context, true);
                    // Returning here skips the assignment below, so the previous cache survives a
                    // failed native call.
                    if (returnVal != 0) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    try {
                        while ((line = br.readLine()) != null) {
                            AppLogger.log("Ping Master", "Lines: " + line);
                            sb.append(line);
                            sb.append("\n");
                        }
                    } finally {
                        br.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also reached after an IOException, so the cache then holds only the lines read
            // before the error, possibly none.
            arpTable = sb.toString();
        }
    }
}
