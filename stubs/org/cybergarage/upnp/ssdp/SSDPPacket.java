/*
 * Stand-in for CyberLink UPnP's SSDPPacket: one SSDP datagram (a search response or a NOTIFY)
 * with the sender's address and its header lines, names matched case-insensitively.
 */
package org.cybergarage.upnp.ssdp;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SSDPPacket {
    private final String remoteAddress;
    private final String firstLine;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public SSDPPacket(String remoteAddress, String text) {
        this.remoteAddress = remoteAddress;
        String[] lines = text.split("\r?\n");
        firstLine = lines.length > 0 ? lines[0].trim() : "";
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public boolean isNotify() {
        return firstLine.toUpperCase(Locale.ROOT).startsWith("NOTIFY");
    }

    public String getLocation() {
        return getHeader("LOCATION");
    }

    /**
     * The device's UDN: the USN up to "::", e.g. "uuid:1234" from "uuid:1234::upnp:rootdevice".
     */
    public String getUDN() {
        String usn = getHeader("USN");
        if (usn == null) return null;
        int end = usn.indexOf("::");
        return end >= 0 ? usn.substring(0, end) : usn;
    }
}
