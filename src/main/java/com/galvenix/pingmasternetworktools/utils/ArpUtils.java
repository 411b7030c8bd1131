/*
 * Makes a LAN host show up in the kernel's ARP table: sending one small UDP datagram to the
 * address forces the system to resolve its MAC address, which the LAN scanner then reads back.
 */
package com.galvenix.pingmasternetworktools.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ArpUtils {

    /**
     * Port 9 is the discard service; whether anything answers does not matter, only the ARP
     * resolution the send triggers.
     */
    public static void resolveHost(String ip) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = new byte[1];
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), 9));
        }
    }
}
