package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The line rules both ping jobs (PingRunner for the ping tool, PingTask for the visual ping) use
 * to read the system ping command's output.
 */
public class PingOutputParsingTest {

    private static Pattern pattern(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (Pattern) field.get(null);
    }

    private static Matcher find(Class<?> type, String name, String line) throws Exception {
        Matcher matcher = pattern(type, name).matcher(line);
        assertTrue(name + " should match: " + line, matcher.find());
        return matcher;
    }

    @Test
    public void replyLinesGiveHostAddressSequenceTtlAndTime() throws Exception {
        for (Class<?> type : new Class<?>[]{PingRunner.class, PingTask.class}) {
            Matcher reply = find(type, "replyPattern",
                    "64 bytes from dns.google (8.8.8.8): icmp_seq=3 ttl=116 time=11.6 ms");
            assertEquals("dns.google", reply.group(2));
            assertEquals("8.8.8.8", reply.group(4));
            assertEquals("3", reply.group(5));
            assertEquals("116", reply.group(6));
            assertEquals("11.6", reply.group(8));

            // A reply naming only the address has no group 4.
            Matcher bare = find(type, "replyPattern", "64 bytes from 10.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms");
            assertEquals("10.0.0.1", bare.group(2));
            assertEquals(null, bare.group(4));
        }
    }

    @Test
    public void timeoutAndUnreachableLinesAreNotReplies() throws Exception {
        String unreachable = "From 192.168.1.1 icmp_seq=2 Destination Host Unreachable";
        assertFalse(pattern(PingRunner.class, "replyPattern").matcher(unreachable).find());
        assertEquals("2", find(PingRunner.class, "hostUnreachablePattern", unreachable).group(2));
        assertEquals("2", find(PingTask.class, "unreachableHostPattern", unreachable).group(2));
        // A lost probe prints no reply line at all; "no answer yet" must not be read as one.
        assertFalse(pattern(PingTask.class, "replyPattern").matcher("no answer yet for icmp_seq=5").find());
    }

    @Test
    public void ttlExceededLinesGiveTheRouterAndSequence() {
        Matcher withColon = PingRunner.ttlExceededPattern.matcher("From 10.1.2.1: icmp_seq=1 Time to live exceeded");
        assertTrue(withColon.find());
        assertEquals("10.1.2.1", withColon.group(1));
        Matcher withoutColon = PingTask.ttlExceededAltPattern.matcher("From router.lan (10.1.2.1) icmp_seq=4 Time to live exceeded");
        assertTrue(withoutColon.find());
        assertEquals("4", withoutColon.group(2));
        assertTrue(PingRunner.timeExceededPattern.matcher("From 10.1.2.1 icmp_seq=7 Time exceeded: Hop limit").find());
    }

    @Test
    public void statisticsLinesGiveCountsLossAndRtt() throws Exception {
        Matcher summary = find(PingRunner.class, "summaryPattern",
                "4 packets transmitted, 3 received, 25% packet loss, time 3004ms");
        assertEquals("4", summary.group(1));
        assertEquals("3", summary.group(2));
        assertEquals("25", summary.group(3));
        assertEquals("3004", summary.group(4));

        String withErrors = "5 packets transmitted, 0 received, +5 errors, 100% packet loss, time 4005ms";
        assertFalse(pattern(PingTask.class, "statisticsPattern").matcher(withErrors).find());
        assertEquals("5", find(PingTask.class, "errorStatisticsPattern", withErrors).group(3));
        assertEquals("1", find(PingRunner.class, "duplicatesSummaryPattern",
                "4 packets transmitted, 4 received, +1 duplicates, 0% packet loss, time 3003ms").group(3));

        Matcher rtt = find(PingTask.class, "rttPattern", "rtt min/avg/max/mdev = 10.1/11.6/13.0/1.2 ms");
        assertEquals("10.1", rtt.group(1));
        assertEquals("11.6", rtt.group(2));
        assertEquals("13.0", rtt.group(3));
    }
}
