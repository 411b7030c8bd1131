/*
 * Text checks used before a value is shown, stored or handed to a tool. isValidIpv4Address accepts
 * a dotted IPv4 address, isValidIpv6Address an IPv6 address (an optional %scope suffix is allowed)
 * and isValidHost either of them. isValidMac accepts six hex pairs joined by ':' or '-', or twelve
 * bare hex digits, but never the all-zero address nor 02:00:00:00:00:00, the value Android reports
 * when the real MAC is hidden. isPlaceholderValue is true for null, blank text and the fill-in
 * words the app and the platform use for a missing value.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.net.wifi.WifiManager;

import java.util.Locale;
import java.util.regex.Pattern;

public class ValidationUtils {

    private static final String IPV4_OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final Pattern IPV4_PATTERN = Pattern.compile(IPV4_OCTET + "(\\." + IPV4_OCTET + "){3}");
    private static final Pattern IPV6_GROUP = Pattern.compile("[0-9a-fA-F]{1,4}");
    private static final Pattern MAC_PATTERN = Pattern.compile("[0-9a-fA-F]{2}([:-])([0-9a-fA-F]{2}\\1){4}[0-9a-fA-F]{2}|[0-9a-fA-F]{12}");
    private static final String[] PLACEHOLDERS = {"null", "Unavailable", "Unknown", WifiManager.UNKNOWN_SSID};

    private ValidationUtils() {
    }

    /**
     * Null, empty and whitespace-only text count as empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isPlaceholderValue(String value) {
        if (isEmpty(value)) {
            return true;
        }
        String trimmed = value.trim();
        for (String placeholder : PLACEHOLDERS) {
            if (placeholder.equalsIgnoreCase(trimmed)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInteger(String value) {
        if (isEmpty(value)) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDouble(String value) {
        if (isEmpty(value)) {
            return false;
        }
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Dotted IPv4 address, each octet 0 to 255 without leading zeros.
     */
    public static boolean isValidIpv4Address(String address) {
        return address != null && IPV4_PATTERN.matcher(address).matches();
    }

    /**
     * IPv6 address in any of its text forms: full, "::"-compressed, or ending in a dotted IPv4
     * address. A trailing "%scope" (interface name or index) is ignored.
     */
    public static boolean isValidIpv6Address(String address) {
        if (address == null || !address.contains(":")) {
            return false;
        }
        int scope = address.indexOf('%');
        if (scope >= 0) {
            if (scope == address.length() - 1) {
                return false;
            }
            address = address.substring(0, scope);
        }
        int lastColon = address.lastIndexOf(':');
        String tail = address.substring(lastColon + 1);
        if (tail.contains(".")) {
            // An embedded IPv4 address stands for the last two groups.
            if (!isValidIpv4Address(tail)) {
                return false;
            }
            address = address.substring(0, lastColon + 1) + "0:0";
        }
        int compressed = address.indexOf("::");
        if (compressed != address.lastIndexOf("::") || address.contains(":::")) {
            return false;
        }
        String[] parts;
        if (compressed >= 0) {
            String head = address.substring(0, compressed);
            String rest = address.substring(compressed + 2);
            String[] headParts = head.isEmpty() ? new String[0] : head.split(":", -1);
            String[] restParts = rest.isEmpty() ? new String[0] : rest.split(":", -1);
            if (headParts.length + restParts.length >= 8) {
                return false;
            }
            parts = new String[headParts.length + restParts.length];
            System.arraycopy(headParts, 0, parts, 0, headParts.length);
            System.arraycopy(restParts, 0, parts, headParts.length, restParts.length);
        } else {
            parts = address.split(":", -1);
            if (parts.length != 8) {
                return false;
            }
        }
        for (String part : parts) {
            if (!IPV6_GROUP.matcher(part).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A literal IPv4 or IPv6 address, as opposed to a name that still needs resolving.
     */
    public static boolean isValidHost(String host) {
        return isValidIpv4Address(host) || isValidIpv6Address(host);
    }

    /**
     * Dotted IPv4 netmask: a valid IPv4 address whose bits are a run of ones followed only by
     * zeros, such as 255.255.255.0.
     */
    public static boolean isSubnetMask(String mask) {
        if (!isValidIpv4Address(mask)) {
            return false;
        }
        long bits = ipv4ToLong(mask);
        long inverted = ~bits & 0xFFFFFFFFL;
        // The host part must be of the form 0...01...1, so adding one gives a power of two.
        return ((inverted + 1) & inverted) == 0;
    }

    /**
     * Both values must be IPv4 addresses; they are compared as unsigned 32-bit numbers, so
     * 10.0.0.9 is less than 10.0.0.10.
     */
    public static boolean isIpAddressLessOrEqual(String first, String second) {
        if (!isValidIpv4Address(first) || !isValidIpv4Address(second)) {
            return false;
        }
        return ipv4ToLong(first) <= ipv4ToLong(second);
    }

    public static boolean isValidMac(String macAddress) {
        if (macAddress == null || !MAC_PATTERN.matcher(macAddress.trim()).matches()) {
            return false;
        }
        String hex = normalizeMac(macAddress);
        return !"000000000000".equals(hex) && !"020000000000".equals(hex);
    }

    /**
     * Input for a vendor lookup: a full MAC or a prefix of one, made of hex digits with optional
     * ':' or '-' separators, holding at least the six digits of the vendor block and at most
     * twelve.
     */
    public static boolean isUsableMac(String input) {
        if (input == null || !input.trim().matches("[0-9a-fA-F:-]+")) {
            return false;
        }
        int digits = normalizeMac(input).length();
        return digits >= 6 && digits <= 12;
    }

    /**
     * Two MAC addresses are the same when both are valid and have the same digits, whatever the
     * separator and letter case.
     */
    public static boolean isSameMac(String first, String second) {
        return isValidMac(first) && isValidMac(second) && normalizeMac(first).equals(normalizeMac(second));
    }

    /**
     * Null-safe equalsIgnoreCase: two nulls are the same, a null and a text are not.
     */
    public static boolean isSameIgnoreCase(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.equalsIgnoreCase(second);
    }

    private static String normalizeMac(String macAddress) {
        return macAddress.trim().replace(":", "").replace("-", "").toUpperCase(Locale.US);
    }

    private static long ipv4ToLong(String address) {
        long value = 0;
        for (String octet : address.split("\\.")) {
            value = (value << 8) | Integer.parseInt(octet);
        }
        return value;
    }
}
