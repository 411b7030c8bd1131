/*
 * Gathers the device's local network details (interface addresses, subnet ranges, gateway, DNS and
 * DHCP servers, link-local IPv6 address and host name) from ConnectivityManager link properties
 * and from walking java.net.NetworkInterface. Most lookups rely on getActiveInterfaceName, whose
 * result is used as a substring filter to pick out or to skip the active interface while
 * enumerating all interfaces. Subnet ranges come from joining an IPv4 address with a prefix length
 * into CIDR text and parsing it through SubnetUtils. Failures are mostly swallowed and come back
 * as null, 0, an empty list or the string "Unavailable", which getSubnetInfo recognises and
 * rejects.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.GatewayDnsAddresses;
import com.galvenix.pingmasternetworktools.models.InterfaceInfo;
import com.galvenix.pingmasternetworktools.utils.AppLogger;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.util.SubnetUtils;

public class DnsLookup {
    /**
     * Prefers the system's active network; only when there is none does it fall back to the first
     * network whose NetworkInfo reports connected, and returns null if nothing is connected.
     */
    private static Network findConnectedNetwork(ConnectivityManager cm) {
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork != null) {
            return activeNetwork;
        } else {
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo info = cm.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * Same search order as findConnectedNetwork, but any network whose interface name is empty or
     * contains "rmnet_data" or "tun" is passed over, so the active network is returned only if its
     * interface passes that filter. Unlike the fallback loop, the active network is not checked
     * for being connected.
     */
    private static Network findNonTunnelNetwork(ConnectivityManager cm) {
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork != null) {
            LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
            if (linkProperties != null) {
                String iface = linkProperties.getInterfaceName();
                if (!TextUtils.isEmpty(iface) && !String.valueOf(iface).contains("rmnet_data")
                        && !String.valueOf(iface).contains("tun"))
                    return activeNetwork;
            }
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                LinkProperties linkProperties = cm.getLinkProperties(network);
                if (linkProperties != null) {
                    String iface = linkProperties.getInterfaceName();
                    if (!TextUtils.isEmpty(iface) && !String.valueOf(iface).contains("rmnet_data")
                            && !String.valueOf(iface).contains("tun"))
                        return network;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-loopback IPv4 address on any interface other than the active one, with
     * its subnet range. The prefix comes from getDefaultPrefixLength, which is computed from the
     * first IPv4 address of the device, not from this interface. When that prefix is 0 the address
     * is skipped and the search goes on; null means nothing qualified or enumeration threw.
     */
    private static InterfaceInfo findFirstInterfaceInfo(Context context) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String addr = inetAddress.getHostAddress();
                            // Addresses carrying a dummy0 scope and any interface whose name
                            // contains the active interface name are skipped here;
                            // findActiveInterfaceInfo applies the opposite name test.
                            if (addr.contains("%dummy0")
                                    || String.valueOf(intf.getName()).contains(getActiveInterfaceName(context)))
                                continue;
                            InterfaceInfo interfaceInfo = new InterfaceInfo(intf.getName(), addr);
                            int prefixLength = getDefaultPrefixLength();
                            if (prefixLength != 0) {
                                SubnetUtils.SubnetInfo subnetInfo = getSubnetInfo(addr + "/" + prefixLength);
                                if (subnetInfo != null) {
                                    interfaceInfo.setMinIpAddress(subnetInfo.getLowAddress());
                                    interfaceInfo.setMaxIpAddress(subnetInfo.getHighAddress());
                                    interfaceInfo.setAddressCount(subnetInfo.getAddressCount());
                                }
                                // Returned even when the CIDR could not be parsed, in which case
                                // the min, max and count fields are left unset.
                                return interfaceInfo;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Wi-Fi must be both enabled and connected, or the hotspot on, before the active interface is
     * tried; otherwise, or if that lookup yields null, the first non-active IPv4 interface is
     * used. The setting pm.lan.subnet (CIDR text such as 127.0.0.0/30) names the range instead;
     * a value that does not parse throws rather than falling back to the real interfaces.
     */
    public static InterfaceInfo getInterfaceInfo(Context context) {
        String lanSubnet = System.getProperty("pm.lan.subnet");
        if (!TextUtils.isEmpty(lanSubnet)) {
            SubnetUtils.SubnetInfo subnetInfo = getSubnetInfo(lanSubnet);
            InterfaceInfo interfaceInfo = new InterfaceInfo("pm.lan.subnet", subnetInfo.getAddress());
            interfaceInfo.setMinIpAddress(subnetInfo.getLowAddress());
            interfaceInfo.setMaxIpAddress(subnetInfo.getHighAddress());
            interfaceInfo.setAddressCount(subnetInfo.getAddressCount());
            return interfaceInfo;
        }
        InterfaceInfo primaryInterfaceInfo = null;
        boolean wifiOn = (WifiUtils.isWifiEnabled(context) && NetworkUtils2.isWifiConnected(context))
                || WifiUtils.isHotspotEnabled(context);
        if (wifiOn) {
            primaryInterfaceInfo = findActiveInterfaceInfo(context);
            if (primaryInterfaceInfo != null)
                return primaryInterfaceInfo;
        }
        return findFirstInterfaceInfo(context);
    }

    /**
     * Builds a one-entry map keyed by the link's interface name, or "default" when it has none,
     * listing the gateway of every default route. The list is created before the loop, so the key
     * exists with an empty list even when no default route is present.
     */
    private static Map<String, ArrayList<InetAddress>> getGatewayMap(LinkProperties linkProperties) {
        Map<String, ArrayList<InetAddress>> gateways;
        gateways = new HashMap<>();
        ArrayList<InetAddress> ifaceGateways = new ArrayList<>();
        String ifname;
        if (!TextUtils.isEmpty(linkProperties.getInterfaceName())) {
            ifname = linkProperties.getInterfaceName();
        } else {
            ifname = "default";
        }
        gateways.put(ifname, ifaceGateways);
        for (RouteInfo route : linkProperties.getRoutes()) {
            if (route.isDefaultRoute()) {
                InetAddress gate = route.getGateway();
                ArrayList<InetAddress> addrs = gateways.get(ifname);
                if (addrs != null)
                    addrs.add(gate);
            }
        }
        return gateways;
    }

    /**
     * Collects the gateway, DNS and DHCP server addresses of the current network
     * in a GatewayDnsAddresses object.
     *
     * @param context The calling context.
     * @return GatewayDnsAddresses object.
     */
    public static GatewayDnsAddresses getGatewayDnsAddresses(Context context) {
        // Starts empty so that a missing network, NetworkInfo or LinkProperties still hands an
        // empty map to the gateway step below.
        Map<String, ArrayList<InetAddress>> gateMap = new HashMap<>();
        GatewayDnsAddresses addresses = new GatewayDnsAddresses();
        ConnectivityManager connectivityManager = NetworkUtils2.getConnectivityManager(context);
        Network currentNetwork = findConnectedNetwork(connectivityManager);
        if (currentNetwork != null) {
            NetworkInfo currentNetInfo = connectivityManager.getNetworkInfo(currentNetwork);
            if (currentNetInfo != null) {
                // isConnectedOrConnecting already covers isConnected, so a network that is still
                // connecting is also accepted here, unlike in getDnsServers, which requires it to
                // be connected.
                if ((currentNetInfo.isConnected() || currentNetInfo.isConnectedOrConnecting())) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(currentNetwork);
                    if (linkProperties != null) {
                        gateMap = getGatewayMap(linkProperties);
                    }
                }
            }
        }
        // The map built from link properties is handed on, and only the map returned here is read
        // afterwards.
        Map<String, ArrayList<InetAddress>> ipv6 = ShellNetworkUtils.getRouteGateways(gateMap);
        ArrayList<InetAddress> addressArrayList = new ArrayList<>();
        String hotsptInf = getActiveInterfaceName(context);
        // Entries for the active interface are dropped before the gateways are collected.
        ipv6.remove(hotsptInf);
        for (String loc : ipv6.keySet()) {
            ArrayList<InetAddress> inetAddresses = ipv6.get(loc);
            if (inetAddresses != null) {
                for (int i = 0; i < inetAddresses.size(); i++) {
                    AppLogger.log("Ping Master", inetAddresses.get(i).getHostAddress());
                }
                addressArrayList.addAll(inetAddresses);
            }
        }
        // The HashSet removes duplicate gateways, but its iteration order is unspecified, so when
        // several addresses match the same branch the last one visited is the one kept.
        HashSet<InetAddress> set = new HashSet<>(addressArrayList);
        if (set.size() > 0) {
            for (InetAddress address : set) {
                if (ValidationUtils.isValidIpv4Address(address.getHostAddress())) {
                    addresses.setGatewayIpv4(address.getHostAddress());
                } else if (ValidationUtils.isValidIpv6Address(address.getHostAddress())) {
                    addresses.setGatewayIpv6(address.getHostAddress());
                }
            }
        }
        // Fallback when no IPv4 gateway was set or it reads "Unknown": the first IPv4 address of
        // the device is passed through firstHostOf and the result is stored.
        if ("Unknown".equalsIgnoreCase(addresses.getGatewayIpv4())
                || TextUtils.isEmpty(addresses.getGatewayIpv4())) {
            InetAddress inetAddress = getFirstIpv4Address();
            if (inetAddress != null) {
                InetAddress inetAddress1 = firstHostOf(inetAddress);
                addresses.setGatewayIpv4(inetAddress1.getHostAddress());
            }
        }


        // getDnsServers always returns four slots; String.valueOf turns an empty slot into the
        // text "null" rather than leaving it null.
        List<String> dnsServers = getDnsServers(context);
        addresses.setDns1(String.valueOf(dnsServers.get(0)));
        addresses.setDns2(String.valueOf(dnsServers.get(1)));
        addresses.setDns3(String.valueOf(dnsServers.get(2)));
        addresses.setDns4(String.valueOf(dnsServers.get(3)));
        // The DHCP server is looked up for the same active interface name that was removed from
        // the gateway map above.
        addresses.setDhcpServer(WifiUtils.getDhcpServerAddress(context, hotsptInf));

        return addresses;
    }

    /**
     * Guesses the gateway of an IPv4 address as the first host of its /24, e.g. 192.168.1.37
     * gives 192.168.1.1; the address itself is returned if it cannot be rebuilt.
     */
    private static InetAddress firstHostOf(InetAddress address) {
        byte[] bytes = address.getAddress();
        bytes[bytes.length - 1] = 1;
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException ex) {
            return address;
        }
    }

    /**
     * Returns the Wi-Fi IPv4 address as dotted text, or "Unavailable" when neither source gives a
     * usable value.
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = WifiUtils.getWifiManager(context);
        String ip = "";
        if (wifiManager.isWifiEnabled()) {
            // Wi-Fi is enabled
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            ip = intToIpAddress(ipAddress);
        }
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equalsIgnoreCase(ip)) {
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                // ip is assigned before the skip test, so if every IPv4 address is
                                // skipped ip keeps the last skipped value and that value is
                                // returned at the end.
                                ip = inetAddress.getHostAddress();
                                if (ip.contains("%dummy0")
                                        || String.valueOf(intf.getName()).contains(getActiveInterfaceName(context)))
                                    continue;
                                return ip;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equalsIgnoreCase(ip))
            return "Unavailable";

        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order, regardless of interface,
     * or null; several other methods build on this single choice.
     */
    static InetAddress getFirstIpv4Address() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * When the network type is 1, only the interface whose display name equals the active
     * interface name (case-insensitive) is searched; otherwise every interface except
     * dummy0-scoped addresses is searched. The text returned may include a "%interface" scope
     * suffix.
     */
    public static String getIpv6LinkLocalAddress(Context context) {
        String ifname = "";
        boolean usingWifi = NetworkUtils2.getNetworkType(context) == 1;
        if (usingWifi) {
            ifname = getActiveInterfaceName(context);
        }
        try {
            if (!TextUtils.isEmpty(ifname)) {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    if (ifname.equalsIgnoreCase(intf.getDisplayName())) {
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet6Address) {
                                    String addr = inetAddress.getHostAddress();
                                    if (inetAddress.isLinkLocalAddress() ) {
                                        return addr;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {

                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();

                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet6Address) {
                                String addr = inetAddress.getHostAddress();
                                if (addr.contains("%dummy0"))
                                    continue;
                                if (inetAddress.isLinkLocalAddress()) {
                                    return addr;
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "Unavailable";
    }

    /**
     * Strips the scope suffix from the link-local address, e.g. "fe80::1%wlan0" becomes "fe80::1";
     * "Unavailable" has no '%' and passes through unchanged.
     */
    static String getIpv6AddressNoScope(Context context) {
        String addr = DnsLookup.getIpv6LinkLocalAddress(context);

       if(!TextUtils.isEmpty(addr) && addr.contains("%")){
           return ((addr.split("%"))[0]);
       }
       return addr;
    }

    /**
     * Thin wrapper over InetAddress.getAllByName; it can block on DNS and throws
     * UnknownHostException when the name cannot be resolved.
     */
    public static InetAddress[] resolveAllAddresses(String hostname) throws UnknownHostException {
        return InetAddress.getAllByName(hostname);
    }

    public static InetAddress resolveAddress(String hostname) throws UnknownHostException {
        return InetAddress.getByName(hostname);
    }

    static int getIpv4PrefixLength(NetworkInterface networkInterface) {
        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
            InetAddress address = interfaceAddress.getAddress();
            if (address.isLoopbackAddress()) continue;
            if (address instanceof Inet4Address) {
                return interfaceAddress.getNetworkPrefixLength();
            }
        }
        return 0; // Default prefix length if not found
    }

    /**
     * Looks up the interface owning the first IPv4 address of the device and returns the first of
     * its prefix lengths that is at most 32, so longer entries such as a /64 are passed over. Any
     * exception, including a null interface, yields 0, which callers treat as no prefix.
     */
    public static int getDefaultPrefixLength() {
        try {
            // Get the first IPv4 address of the device
            InetAddress inetAddress = getFirstIpv4Address();
            if (inetAddress != null) {
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                if (interfaceAddresses == null || interfaceAddresses.size() <= 0)
                    return 0;
                for (int i = 0; i < interfaceAddresses.size(); i++) {
                    short prefix = interfaceAddresses.get(i).getNetworkPrefixLength();
                    if (prefix <= 32) {
                        return prefix;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    static List<String> getDnsServers(Context context) {
        // Arrays.asList gives a fixed-size list: set works but add would throw, so exactly four
        // slots always exist and unfilled ones stay null.
        List<String> strings = Arrays.asList(null, null, null, null);
        ConnectivityManager connectivityManager = NetworkUtils2.getConnectivityManager(context);
        Network currentNetwork = findConnectedNetwork(connectivityManager);
        if (currentNetwork != null) {
            NetworkInfo currentNetInfo = connectivityManager.getNetworkInfo(currentNetwork);
            if (currentNetInfo != null) {
                if ((currentNetInfo.isConnected() )) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(currentNetwork);
                    if (linkProperties != null ) {
                        if(linkProperties.getDnsServers() != null) {
                            // Only the first four servers fit the four slots; shorter lists leave
                            // the trailing slots null.
                            if (linkProperties.getDnsServers().size() > 4) {
                                for (int i = 0; i < 4; i++) {
                                    strings.set(i, String.valueOf((linkProperties.getDnsServers().get(i)).getHostAddress()));
                                }
                            } else {
                                for (int i = 0; i < linkProperties.getDnsServers().size(); i++) {
                                    strings.set(i, String.valueOf((linkProperties.getDnsServers().get(i)).getHostAddress()));
                                }
                            }
                        }

                    }
                }
            }
        }
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection, and
            // any failure is only logged while the list built so far is returned.
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = SystemPropertiesClass.getMethod("get", String.class);
            String[] name = {"net.dns1", "net.dns2", "net.dns3", "net.dns4",};

            for (int i = 0; i < 4; i++) {
                String prop = (String) method.invoke(null, name[i]);
                // A property overwrites slot i only when it is non-empty and not already anywhere
                // in the list, so a server reported by the link properties is never duplicated.
                if (prop != null && !"".equals(prop) && !strings.contains(prop)) {
                    strings.set(i, prop);
                }
            }
        } catch (Exception e) {
            AppLogger.log("Ping Master", "" + e.getMessage());
        }
        return strings;
    }

    /**
     * Unlike the single-interface lookups, this collects every non-loopback IPv4 address. The
     * active interface uses its own prefix while every other one uses getDefaultPrefixLength; an
     * address is added only when its prefix is non-zero and its CIDR parses.
     */
    public static ArrayList<InterfaceInfo> getAllInterfaceInfos(Context context) {
        ArrayList<InterfaceInfo> interfaceInfos = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                AppLogger.log("Interface", intf.getDisplayName());

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            AppLogger.log("Ping Master", intf.getName() + " Interface " + inetAddress.getHostAddress());
                            String addr = inetAddress.getHostAddress();
                            if (addr.contains("%dummy0"))
                                continue;
                            InterfaceInfo interfaceInfo = new InterfaceInfo(intf.getName(), addr);
                            int prefixLength = 0;
                            if (String.valueOf(intf.getName()).contains(getActiveInterfaceName(context)))
                                prefixLength = getActiveInterfacePrefix(context);
                            else
                                prefixLength = getDefaultPrefixLength();
                            if (prefixLength != 0) {
                                SubnetUtils.SubnetInfo subnetInfo = getSubnetInfo(addr + "/" + prefixLength);
                                if (subnetInfo != null) {
                                    interfaceInfo.setMinIpAddress(subnetInfo.getLowAddress());
                                    interfaceInfo.setMaxIpAddress(subnetInfo.getHighAddress());
                                    interfaceInfo.setAddressCount(subnetInfo.getAddressCount());
                                    interfaceInfos.add(interfaceInfo);
                                }

                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return interfaceInfos;
    }

    public static SubnetUtils.SubnetInfo getSubnetInfo(String address) {
        if ("Unavailable".equalsIgnoreCase(address))
            return null;
        try {
            SubnetUtils utils = new SubnetUtils(address);
            return utils.getInfo();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first 4-byte address on an interface whose name contains the active interface
     * name; when none is found or enumeration throws, a fixed fallback address is returned
     * instead.
     */
    static String getHotspotAddress(Context context) {
        try {
            String hotsptInf = getActiveInterfaceName(context);

            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (ni.getName().contains(hotsptInf)) {
                    Enumeration<InetAddress> ias = ni.getInetAddresses();
                    while (ias.hasMoreElements()) {
                        InetAddress ia = ias.nextElement();
                        if (!ia.isLoopbackAddress()) {
                            //if it is IPv4...
                            if (ia.getAddress().length == 4) {
                                return ia.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "192.168.43.0";
    }

    /**
     * Matches the interface by display name ignoring case and returns its first non-loopback IPv4
     * address, or "Unavailable".
     */
    static String getInterfaceAddress(String displayName) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                if ((displayName).equalsIgnoreCase(intf.getDisplayName())) {
                    for (InterfaceAddress interfaceAddress : intf.getInterfaceAddresses()) {
                        InetAddress address = interfaceAddress.getAddress();
                        if (address.isLoopbackAddress()) continue; ///< skip loopback
                        if (address instanceof Inet4Address)    ///< IPV4
                        {
                            String local_ip = interfaceAddress.getAddress().getHostAddress();
                            return local_ip;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "Unavailable";
    }

    /**
     * Receives the result of lookupHostNameAsync; the empty string means no usable name was found.
     */
    public interface HostNameCallback {
        void onHostName(String hostName);
    }

    /**
     * Mirror image of findFirstInterfaceInfo: only interfaces whose name contains the active
     * interface name are considered, and the prefix comes from getActiveInterfacePrefix. A zero
     * prefix skips the address, while a CIDR that fails to parse still returns the info without
     * range fields.
     */
    private static InterfaceInfo findActiveInterfaceInfo(Context context) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String addr = inetAddress.getHostAddress();
                            if (String.valueOf(addr).contains("%dummy0")
                                    || !String.valueOf(intf.getName()).contains( getActiveInterfaceName(context)))
                                continue;
                            InterfaceInfo interfaceInfo = new InterfaceInfo(intf.getName(), addr);
                            int prefixLength = getActiveInterfacePrefix(context);
                            if (prefixLength != 0) {
                                SubnetUtils.SubnetInfo subnetInfo = getSubnetInfo(addr + "/" + prefixLength);
                                if (subnetInfo != null) {
                                    interfaceInfo.setMinIpAddress(subnetInfo.getLowAddress());
                                    interfaceInfo.setMaxIpAddress(subnetInfo.getHighAddress());
                                    interfaceInfo.setAddressCount(subnetInfo.getAddressCount());
                                }
                                return interfaceInfo;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * For network type 1 the interface name is read from the non-tunnel network's link properties;
     * for any other type, or when that name is empty, blank or the text "null",
     * ShellNetworkUtils.getWifiInterfaceName is used instead.
     */
    static String getActiveInterfaceName(Context context) {
        int type = NetworkUtils2.getNetworkType(context);
        if (type == 1) {
            String activeIface = null;
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network currentNetwork = findNonTunnelNetwork(connectivityManager);
            if (currentNetwork != null) {
                NetworkInfo currentNetInfo = connectivityManager.getNetworkInfo(currentNetwork);
                if (currentNetInfo != null) {
                    if ((currentNetInfo.isConnected())) {
                        LinkProperties linkProperties = connectivityManager.getLinkProperties(currentNetwork);
                        if (linkProperties != null) {
                            activeIface = linkProperties.getInterfaceName();
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(activeIface) || TextUtils.isEmpty(activeIface.trim()) || "null".equalsIgnoreCase(String.valueOf(activeIface).trim()))
                activeIface = ShellNetworkUtils.getWifiInterfaceName();

            return activeIface;
        } else {
            return ShellNetworkUtils.getWifiInterfaceName();
        }
    }

    /**
     * Finds the first interface whose display name contains the active interface name and has a
     * non-loopback IPv4 address, then takes its IPv4 prefix; returns 0 when no such interface
     * exists.
     */
    public static int getActiveInterfacePrefix(Context context) {
        String netInterfaceDisplayName = getActiveInterfaceName(context);
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();

                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            if (String.valueOf(intf.getDisplayName()).contains(netInterfaceDisplayName)) {
                                int prefixLength = getIpv4PrefixLength(intf);
                                return prefixLength;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static String intToHostMask(int netmask) {
        // Inverts the netmask and formats it as a dotted host mask
        int value = ~netmask;
        StringBuilder sb = new StringBuilder(15);
        for (int shift = 24; shift > 0; shift -= 8) {
            // process 3 bytes, from high order byte down.
            sb.append((value >>> shift) & 0xff);
            sb.append('.');
        }
        return sb.append(value & 0xff).toString();
    }

    /**
     * Turns an int holding the address with its first octet in the low byte into dotted text.
     * Example: 0x0101A8C0 gives bytes 01 01 A8 C0, which reversed become C0 A8 01 01, that is
     * 192.168.1.1. A byte array that is not 4 or 16 long makes getByAddress throw, and "" is
     * returned.
     */
    static String intToIpAddress(int addr) {
        try {
            byte[] addressBytes = BigInteger.valueOf(addr).toByteArray();
            // Reverse the byte order before building the address
            ArrayUtils.reverse(addressBytes);

            InetAddress address = InetAddress.getByAddress(addressBytes);
            String ipAddr = address.getHostAddress();
            return ipAddr;
        } catch (UnknownHostException ex) {
            AppLogger.log("Ping Master", ex.getMessage());
        }
        return "";
    }

    /**
     * Runs on a new thread because getHostName can do a blocking reverse lookup. The callback is
     * invoked on that background thread, not on the caller's thread, and is never invoked when the
     * device has no IPv4 address.
     */
    public static void lookupHostNameAsync(HostNameCallback callback) {
        Thread thread = new Thread(() -> {
            InetAddress address = getFirstIpv4Address();
            if (address != null) {
                String hostName = address.getHostName();
                // A reverse lookup that finds no name returns the address text itself, so that
                // case and placeholder values are both reported as "".
                if (!ValidationUtils.isPlaceholderValue(hostName) && !String.valueOf(hostName).equalsIgnoreCase(address.getHostAddress())) {
                    callback.onHostName(hostName);
                } else {
                    callback.onHostName("");
                }
            }
        });
        thread.start();
    }

}
