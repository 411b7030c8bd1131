/*
 * The validators the tools rest on: IPv4 and IPv6 literals, host literals, MAC addresses and
 * their comparison, netmasks, IPv4 range order and placeholder text.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationUtilsTest {

    @Test
    public void ipv4AndIpv6Literals() {
        for (String ok : new String[]{"0.0.0.0", "192.168.1.1", "255.255.255.255", "10.0.0.9"}) {
            assertTrue(ok, ValidationUtils.isValidIpv4Address(ok));
        }
        for (String bad : new String[]{"256.1.1.1", "1.2.3", "1.2.3.4.5", "01.2.3.4", "a.b.c.d", "example.com", "", null}) {
            assertFalse(String.valueOf(bad), ValidationUtils.isValidIpv4Address(bad));
        }
        for (String ok : new String[]{"::", "::1", "fe80::1%wlan0", "2001:db8::8a2e:370:7334",
                "2001:0db8:0000:0000:0000:ff00:0042:8329", "::ffff:192.168.1.1", "1::"}) {
            assertTrue(ok, ValidationUtils.isValidIpv6Address(ok));
        }
        for (String bad : new String[]{"192.168.1.1", "1:2:3:4:5:6:7", "1:2:3:4:5:6:7:8:9", "1::2::3",
                "12345::1", "g::1", ":::1", "fe80::1%", "::ffff:300.1.1.1", null}) {
            assertFalse(String.valueOf(bad), ValidationUtils.isValidIpv6Address(bad));
        }
        assertTrue(ValidationUtils.isValidHost("8.8.8.8"));
        assertTrue(ValidationUtils.isValidHost("2606:4700:4700::1111"));
        assertFalse(ValidationUtils.isValidHost("dns.google"));
    }

    @Test
    public void macAddresses() {
        assertTrue(ValidationUtils.isValidMac("b8:27:EB:12:34:56"));
        assertTrue(ValidationUtils.isValidMac("B8-27-EB-12-34-56"));
        assertTrue(ValidationUtils.isValidMac("B827EB123456"));
        // Mixed separators, wrong length and the platform's stand-in addresses are rejected.
        for (String bad : new String[]{"B8:27-EB:12:34:56", "B8:27:EB:12:34", "B8:27:EB:12:34:5G",
                "02:00:00:00:00:00", "00:00:00:00:00:00", "", null}) {
            assertFalse(String.valueOf(bad), ValidationUtils.isValidMac(bad));
        }
        assertTrue(ValidationUtils.isSameMac("b8:27:eb:12:34:56", "B8-27-EB-12-34-56"));
        assertFalse(ValidationUtils.isSameMac("02:00:00:00:00:00", "02:00:00:00:00:00"));
        assertFalse(ValidationUtils.isSameMac("B8:27:EB:12:34:56", "B8:27:EB:12:34:57"));
        // A lookup may start from the vendor prefix alone.
        assertTrue(ValidationUtils.isUsableMac("B8:27:EB"));
        assertTrue(ValidationUtils.isUsableMac("B8:27:EB:12:34:56"));
        assertFalse(ValidationUtils.isUsableMac("B8:27"));
        assertFalse(ValidationUtils.isUsableMac("B8:27:EB:12:34:56:78"));
        assertFalse(ValidationUtils.isUsableMac("B8:27:XX"));
    }

    @Test
    public void netmasksAndRanges() {
        for (String ok : new String[]{"255.255.255.0", "255.255.252.0", "255.255.255.255", "0.0.0.0", "128.0.0.0"}) {
            assertTrue(ok, ValidationUtils.isSubnetMask(ok));
        }
        for (String bad : new String[]{"255.0.255.0", "255.255.255.1", "24", "255.255.256.0"}) {
            assertFalse(bad, ValidationUtils.isSubnetMask(bad));
        }
        // Compared as numbers, not as text.
        assertTrue(ValidationUtils.isIpAddressLessOrEqual("10.0.0.9", "10.0.0.10"));
        assertTrue(ValidationUtils.isIpAddressLessOrEqual("192.168.1.5", "192.168.1.5"));
        assertTrue(ValidationUtils.isIpAddressLessOrEqual("127.255.255.255", "200.0.0.0"));
        assertFalse(ValidationUtils.isIpAddressLessOrEqual("192.168.2.0", "192.168.1.255"));
        assertFalse(ValidationUtils.isIpAddressLessOrEqual("192.168.1.1", "not an ip"));
    }

    @Test
    public void placeholdersAndNumbers() {
        for (String placeholder : new String[]{null, "", "  ", "null", "Unavailable", "unknown", "<unknown ssid>"}) {
            assertTrue(String.valueOf(placeholder), ValidationUtils.isPlaceholderValue(placeholder));
        }
        assertFalse(ValidationUtils.isPlaceholderValue("HomeWifi"));
        assertTrue(ValidationUtils.isInteger("42"));
        assertFalse(ValidationUtils.isInteger("4.2"));
        assertTrue(ValidationUtils.isDouble("-33.8688"));
        assertFalse(ValidationUtils.isDouble("Not found"));
        assertTrue(ValidationUtils.isSameIgnoreCase("Router", "router"));
        assertFalse(ValidationUtils.isSameIgnoreCase("Router", null));
    }
}
