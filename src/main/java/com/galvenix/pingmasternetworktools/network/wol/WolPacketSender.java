/*
 * Sends Wake-on-LAN magic packets over UDP. create names the target host or broadcast address, and
 * the setters give the MAC address, the port (9 unless set) and how many packets to send (1 unless
 * set). A magic packet is six 0xFF bytes followed by the 6-byte MAC repeated 16 times, 102 bytes
 * in all. send works on a new thread and reports the outcome through WolCallback on the main
 * thread.
 */
package com.galvenix.pingmasternetworktools.network.wol;

import android.os.Handler;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WolPacketSender {
    private final String host;
    private String macAddress;
    private int port = 9;
    private int packetCount = 1;

    public interface WolCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    private WolPacketSender(String host) {
        this.host = host;
    }

    public static WolPacketSender create(String host) {
        return new WolPacketSender(host);
    }

    public WolPacketSender setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public WolPacketSender setPort(int port) {
        this.port = port;
        return this;
    }

    public WolPacketSender setPacketCount(int packetCount) {
        this.packetCount = packetCount;
        return this;
    }

    /**
     * Accepts six hex pairs separated by ':' or '-' (or not separated at all), e.g.
     * "00:11:22:AA:BB:CC"; anything else throws IllegalArgumentException.
     */
    private static byte[] parseMacAddress(String mac) {
        String hex = mac == null ? "" : mac.trim().replace(":", "").replace("-", "");
        if (!hex.matches("[0-9a-fA-F]{12}")) {
            throw new IllegalArgumentException("Invalid MAC address: " + mac);
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static byte[] buildMagicPacket(byte[] mac) {
        byte[] packet = new byte[6 + 16 * mac.length];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        for (int i = 6; i < packet.length; i += mac.length) {
            System.arraycopy(mac, 0, packet, i, mac.length);
        }
        return packet;
    }

    public void send(WolCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                byte[] packet = buildMagicPacket(parseMacAddress(macAddress));
                InetAddress address = InetAddress.getByName(host);
                try (DatagramSocket socket = new DatagramSocket()) {
                    // Needed for the subnet or limited broadcast address the callers fall back to.
                    socket.setBroadcast(true);
                    for (int i = 0; i < packetCount; i++) {
                        socket.send(new DatagramPacket(packet, packet.length, address, port));
                    }
                }
                if (callback != null) {
                    handler.post(callback::onSuccess);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    handler.post(() -> callback.onFailure(e));
                }
            }
        }).start();
    }
}
