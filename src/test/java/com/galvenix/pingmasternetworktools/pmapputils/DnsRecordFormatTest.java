/*
 * Text the DNS tools make from dnsjava records: DnsLookupTask writes SOA timers as seconds with a
 * readable duration, DS digests as upper-case hex and NSEC type maps as a mnemonic list;
 * DnsPropagationChecker writes MX answers as "priority:target" and other answers as their data
 * text, which the propagation screen splits again.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CAARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.DSRecord;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSECRecord;
import org.xbill.DNS.Name;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Type;

import java.lang.reflect.Method;
import java.net.InetAddress;

public class DnsRecordFormatTest {

    private static Object call(String method, Class<?> type, Object arg) throws Exception {
        Method m = DnsLookupTask.class.getDeclaredMethod(method, type);
        m.setAccessible(true);
        return m.invoke(new DnsLookupTask(), arg);
    }

    @Test
    public void lookupTaskFormatsSoaDsAndNsecFields() throws Exception {
        Name zone = Name.fromString("example.com.");
        SOARecord soa = new SOARecord(zone, DClass.IN, 3600, Name.fromString("ns1.example.com."),
                Name.fromString("hostmaster.example.com."), 2024010101L, 90061, 7200, 1209600, 3600);
        assertEquals("(1 Day 1 Hour 1 Minute 1 Second)", call("formatDuration", long.class, soa.getRefresh()));
        assertEquals("(2 Hours)", call("formatDuration", long.class, soa.getRetry()));
        assertEquals("(14 Days)", call("formatDuration", long.class, soa.getExpire()));
        assertEquals("(1 Hour)", call("formatDuration", long.class, soa.getMinimum()));

        DSRecord ds = new DSRecord(zone, DClass.IN, 3600, 12345, 8, 2, new byte[]{0x0A, (byte) 0xFF, 0x10});
        assertEquals("0AFF10", call("toHex", byte[].class, ds.getDigest()));

        NSECRecord nsec = new NSECRecord(zone, DClass.IN, 3600, Name.fromString("www.example.com."),
                new int[]{Type.A, Type.MX, Type.RRSIG, Type.NSEC});
        assertEquals("A, MX, RRSIG, NSEC", call("typeNames", int[].class, nsec.getTypes()));
    }

    @Test
    public void propagationCheckerWritesOneLinePerAnswer() throws Exception {
        Name zone = Name.fromString("example.com.");
        assertEquals("10:mail.example.com.", DnsPropagationChecker.recordToText(
                new MXRecord(zone, DClass.IN, 3600, 10, Name.fromString("mail.example.com."))));
        assertEquals("10 5 5060 sip.example.com.", DnsPropagationChecker.recordToText(
                new SRVRecord(Name.fromString("_sip._udp.example.com."), DClass.IN, 3600, 10, 5, 5060,
                        Name.fromString("sip.example.com."))));
        assertEquals("0 issue \"ca.example\"", DnsPropagationChecker.recordToText(
                new CAARecord(zone, DClass.IN, 3600, 0, "issue", "ca.example")));
        assertEquals("192.0.2.7", DnsPropagationChecker.recordToText(
                new ARecord(zone, DClass.IN, 3600, InetAddress.getByName("192.0.2.7"))));
        assertEquals("2001:db8:0:0:0:0:0:1", DnsPropagationChecker.recordToText(
                new AAAARecord(zone, DClass.IN, 3600, InetAddress.getByName("2001:db8::1"))));
    }
}
