/*
 * WolPacketSender sends the requested number of 102-byte magic packets (six 0xFF bytes, then the
 * MAC sixteen times) to the given host and port, and reports success on the main thread; a bad
 * MAC address is reported as a failure.
 */
package com.galvenix.pingmasternetworktools.network.wol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WolPacketSenderTest {

    private static String awaitResult(AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    private static WolPacketSender.WolCallback recordInto(AtomicReference<String> result) {
        return new WolPacketSender.WolCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure(Exception e) {
                result.set("failure");
            }
        };
    }

    @Test
    public void sendsMagicPacketsToHostAndPort() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(5000);
            AtomicReference<String> result = new AtomicReference<>();
            WolPacketSender.create("127.0.0.1")
                    .setMacAddress("00:11:22:aa:BB:cc")
                    .setPort(receiver.getLocalPort())
                    .setPacketCount(3)
                    .send(recordInto(result));

            byte[] mac = {0x00, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC};
            for (int n = 0; n < 3; n++) {
                DatagramPacket packet = new DatagramPacket(new byte[200], 200);
                receiver.receive(packet);
                assertEquals(102, packet.getLength());
                byte[] data = packet.getData();
                for (int i = 0; i < 6; i++) {
                    assertEquals((byte) 0xFF, data[i]);
                }
                for (int i = 6; i < 102; i++) {
                    assertEquals(mac[(i - 6) % 6], data[i]);
                }
            }
            assertEquals("success", awaitResult(result));
        }

        AtomicReference<String> bad = new AtomicReference<>();
        WolPacketSender.create("127.0.0.1").setMacAddress("00:11:22").setPort(9).send(recordInto(bad));
        assertEquals("failure", awaitResult(bad));
    }
}
