/*
 * Stand-in for CyberLink UPnP's ControlPoint. start opens a UDP socket for search responses and,
 * when port 1900 can be shared, joins the SSDP group 239.255.255.250 to hear NOTIFY messages.
 * search sends an SSDP M-SEARCH for the target given to start. Every response or ssdp:alive
 * from a root device not yet known has its LOCATION description fetched, and the device goes to
 * the listeners' deviceAdded; an ssdp:byebye of a known device goes to deviceRemoved. Listener
 * calls come from the receiving threads. stop closes the sockets, which ends those threads.
 * The system properties upnp.ssdp.address and upnp.ssdp.port send the search elsewhere (e.g. a
 * responder on 127.0.0.1); the group is joined only when that address is a multicast one.
 */
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    private static final String SSDP_ADDRESS = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final int HTTP_TIMEOUT = 5000;

    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Known devices by UDN; a UDN is put here before its description is fetched, so one device is
     * fetched once however many packets announce it.
     */
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private String searchTarget = "upnp:rootdevice";
    private int mx = 3;
    private volatile DatagramSocket searchSocket;
    private volatile MulticastSocket notifySocket;
    private final String ssdpAddress = System.getProperty("upnp.ssdp.address", SSDP_ADDRESS);
    private final int ssdpPort = Integer.getInteger("upnp.ssdp.port", SSDP_PORT);

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    public void removeDeviceChangeListener(DeviceChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean start(String target, int mx) {
        this.searchTarget = target;
        this.mx = mx;
        try {
            searchSocket = new DatagramSocket();
            startReceiver(searchSocket);
        } catch (IOException e) {
            return false;
        }
        try {
            if (!InetAddress.getByName(ssdpAddress).isMulticastAddress()) return true;
            MulticastSocket socket = new MulticastSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ssdpPort));
            socket.joinGroup(InetAddress.getByName(ssdpAddress));
            notifySocket = socket;
            startReceiver(socket);
        } catch (IOException e) {
            // Without the group only search responses are seen.
        }
        return true;
    }

    public void search() {
        DatagramSocket socket = searchSocket;
        if (socket == null) return;
        String message = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + ssdpAddress + ":" + ssdpPort + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + mx + "\r\n"
                + "ST: " + searchTarget + "\r\n\r\n";
        byte[] data = message.getBytes(StandardCharsets.US_ASCII);
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ssdpAddress), ssdpPort));
        } catch (IOException e) {
            // A failed send leaves the list as it is.
        }
    }

    public void stop() {
        DatagramSocket socket = searchSocket;
        searchSocket = null;
        if (socket != null) socket.close();
        MulticastSocket group = notifySocket;
        notifySocket = null;
        if (group != null) group.close();
        devices.clear();
    }

    private void startReceiver(DatagramSocket socket) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                handlePacket(new SSDPPacket(packet.getAddress().getHostAddress(), text));
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void handlePacket(SSDPPacket packet) {
        String udn = packet.getUDN();
        if (udn == null) return;
        if (packet.isNotify()) {
            String nts = String.valueOf(packet.getHeader("NTS")).toLowerCase(Locale.ROOT);
            if (nts.contains("byebye")) {
                Device gone = devices.remove(udn);
                if (gone != null && gone.getFriendlyName() != null) {
                    for (DeviceChangeListener listener : listeners) listener.deviceRemoved(gone);
                }
                return;
            }
            if (!"upnp:rootdevice".equalsIgnoreCase(packet.getHeader("NT"))) return;
        }
        if (packet.getLocation() == null || devices.putIfAbsent(udn, Device.fromPacket(packet)) != null) {
            return;
        }
        try {
            Device device = Device.fetch(packet, HTTP_TIMEOUT);
            if (searchSocket == null) return;
            devices.put(udn, device);
            for (DeviceChangeListener listener : listeners) listener.deviceAdded(device);
        } catch (IOException e) {
            // An unreadable description is tried again on the next announcement.
            devices.remove(udn);
        }
    }
}
