/*
 * Walks an inclusive IPv4 range from its first to its last address. next() hands out the
 * addresses in order, starting with the first, and hasNext() tells whether one is left.
 */
package com.galvenix.pingmasternetworktools.utils;

public class IpRange {
    private final long first;
    private final long last;
    private long current;

    public IpRange(String minIpAddress, String maxIpAddress) {
        first = toLong(minIpAddress);
        last = toLong(maxIpAddress);
        current = first - 1;
    }

    /**
     * Number of addresses from the first to the last one, both included; 0 for a reversed range.
     */
    public long getAddressCount() {
        return Math.max(0, last - first + 1);
    }

    public long count() {
        return getAddressCount();
    }

    public boolean hasNext() {
        return current < last;
    }

    public String next() {
        current++;
        return toIp(current);
    }

    private static long toLong(String ip) {
        String[] parts = ip.trim().split("\\.");
        long value = 0;
        for (String part : parts) {
            value = (value << 8) | (Integer.parseInt(part) & 0xFF);
        }
        return value;
    }

    private static String toIp(long value) {
        return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
    }
}
