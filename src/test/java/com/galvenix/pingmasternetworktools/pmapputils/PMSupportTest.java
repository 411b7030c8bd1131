/*
 * ARP table parsing in PMSupport: "ip neigh" style lines of a Wi-Fi interface, as the cached table
 * and a table read from a stream hold them, give the MAC of an exact IP match and the
 * 02:00:00:00:00:00 sentinel otherwise. The native library is absent here, so the class must still
 * load.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PMSupportTest {

    private static final String TABLE = "192.168.1.1 dev wlan0 lladdr aa:bb:cc:dd:ee:01 REACHABLE\n"
            + "192.168.1.10 dev wlan0 lladdr AA:BB:CC:DD:EE:10 STALE\n"
            + "192.168.1.20 dev rmnet0 lladdr aa:bb:cc:dd:ee:20 REACHABLE\n"
            + "192.168.1.30 dev wlan0  FAILED\n"
            + "fe80::1 dev wlan0 lladdr aabbccddee99\n";

    @Test
    public void cachedTableLookup() throws Exception {
        PMSupport support = PMSupport.create();
        assertEquals("02:00:00:00:00:00", support.lookupMac("192.168.1.1"));

        Field table = PMSupport.class.getDeclaredField("arpTable");
        table.setAccessible(true);
        table.set(support, TABLE);
        assertEquals("aa:bb:cc:dd:ee:01", support.lookupMac("192.168.1.1"));
        // Whole-address match only: .1 must not pick up .10, and .10 must not pick up .1.
        assertEquals("AA:BB:CC:DD:EE:10", support.lookupMac("192.168.1.10"));
        assertEquals("02:00:00:00:00:00", support.lookupMac("192.168.1.100"));
        // Other interfaces and entries without a hardware address are ignored.
        assertEquals("02:00:00:00:00:00", support.lookupMac("192.168.1.20"));
        assertEquals("02:00:00:00:00:00", support.lookupMac("192.168.1.30"));
        assertEquals("aabbccddee99", support.lookupMac("FE80::1"));
    }

    @Test
    public void streamedTableLookup() throws Exception {
        Method find = PMSupport.class.getDeclaredMethod("findMacInReader", BufferedReader.class, String.class);
        find.setAccessible(true);
        PMSupport support = PMSupport.create();
        assertEquals("AA:BB:CC:DD:EE:10", find.invoke(support, new BufferedReader(new StringReader(TABLE)), "192.168.1.10"));
        assertEquals("02:00:00:00:00:00", find.invoke(support, new BufferedReader(new StringReader(TABLE)), "192.168.1.2"));
    }
}
