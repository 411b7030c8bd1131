/*
 * The MAC, port and service-name tables read from res/raw through DnsServerRepository (a
 * VendorPortLookup): a MAC resolves to its most specific block (MA-S before MA-M before MA-L),
 * the vendor map answers by the first three octets, and the port and Bonjour service tables map
 * numbers and service types to names.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvenix.pingmasternetworktools.models.MACInfo;
import com.galvenix.pingmasternetworktools.models.PortInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VendorPortLookupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void macLookupPrefersTheMostSpecificBlock() {
        VendorPortLookup lookup = DnsServerRepository.getInstance();

        // 70B3D5 is an IEEE Registration Authority block in MA-L; the MA-S row wins.
        MACInfo mas = lookup.lookupMacInfo(context, "70:B3:D5:01:4A:BC");
        assertEquals("MA-S", mas.getBlock());
        assertEquals("FRAKO Kondensatoren und Anlagenbau GmbH", mas.getVendor());
        assertEquals("70B3D5014000", mas.getStartAddress());
        assertEquals("70B3D5014FFF", mas.getEndAddress());

        MACInfo mam = lookup.lookupMacInfo(context, "00-55-DA-0A-BC-DE");
        assertEquals("MA-M", mam.getBlock());
        assertEquals("Shinko Technos co.,ltd.", mam.getVendor());
        assertEquals("2-5-1, Senba Higashi Mino Osaka JP 562-0035", mam.getAddress());
        assertEquals("0055DA000000", mam.getStartAddress());

        // Same MA-L block, but no MA-M/MA-S row for 0055DA9: the MA-L owner is reported.
        MACInfo mal = lookup.lookupMacInfo(context, "00:55:da:9a:bc:de");
        assertEquals("MA-L", mal.getBlock());
        assertEquals("IEEE Registration Authority", mal.getVendor());

        MACInfo pi = lookup.lookupMacInfo(context, "B8:27:EB:12:34:56");
        assertEquals("Raspberry Pi Foundation", pi.getVendor());
        assertEquals("B827EB000000", pi.getStartAddress());
        assertEquals("B827EBFFFFFF", pi.getEndAddress());

        assertNull(lookup.lookupMacInfo(context, "02:11:22:33:44:55"));
    }

    @Test
    public void vendorMapAnswersByFirstThreeOctets() throws InterruptedException {
        VendorPortLookup lookup = DnsServerRepository.getInstance();
        CountDownLatch loaded = new CountDownLatch(1);
        lookup.ensureVendorsLoaded(context, loaded::countDown);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));

        assertTrue(lookup.hasVendors());
        assertEquals("Raspberry Pi Foundation", lookup.getVendorName("b8:27:eb:00:00:01"));
        assertEquals("", lookup.getVendorName("02:11:22:33:44:55"));
    }

    @Test
    public void portAndServiceTablesMapToNames() {
        VendorPortLookup lookup = DnsServerRepository.getInstance();
        lookup.loadPortsNow(context, null);

        PortInfo https = lookup.getPortInfo(443);
        assertEquals(443, https.getPort());
        assertEquals("https", https.getService());
        assertEquals("HTTP over TLS/SSL", https.getFullName());
        // Port 21 is ftp over TCP; the later udp row of another service does not replace it.
        assertEquals("ftp", lookup.getPortInfo(21).getService());
        assertNull(lookup.getPortInfo(65001));

        AtomicReference<HashMap<String, String>> services = new AtomicReference<>();
        lookup.loadServiceNames(context, services::set);
        assertEquals("Google Cast", services.get().get("_googlecast._tcp."));
        assertEquals("HomeKit Accessory Protocol (Thread)", services.get().get("_hap._udp."));
    }
}
