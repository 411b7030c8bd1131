/*
 * IpRange walks an inclusive IPv4 range across octet boundaries and counts it.
 */
package com.galvenix.pingmasternetworktools.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IpRangeTest {

    @Test
    public void iteratesEveryAddressOfTheRange() {
        IpRange range = new IpRange("10.0.0.254", "10.0.1.1");
        assertEquals(4, range.count());
        assertEquals(4, range.getAddressCount());

        List<String> ips = new ArrayList<>();
        do {
            ips.add(range.next());
        } while (range.hasNext());
        assertEquals(Arrays.asList("10.0.0.254", "10.0.0.255", "10.0.1.0", "10.0.1.1"), ips);

        assertEquals(1, new IpRange("192.168.1.9", "192.168.1.9").count());
    }
}
