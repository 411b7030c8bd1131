/*
 * The subnet arithmetic of the LAN scan: the network, host range and CIDR suffix that LanScanner
 * takes from DnsLookup.getSubnetInfo (commons-net SubnetUtils) for gateway/prefix, and the
 * broadcast address WifiUtils works out for an interface address, which must agree with it.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.commons.net.util.SubnetUtils;
import org.junit.Test;

import java.net.InetAddress;

public class LanSubnetTest {

    @Test
    public void networkRangeFromGatewayAndPrefix() {
        SubnetUtils.SubnetInfo info = DnsLookup.getSubnetInfo("192.168.1.1/24");
        assertEquals("192.168.1.0", info.getNetworkAddress());
        assertEquals("192.168.1.1", info.getLowAddress());
        assertEquals("192.168.1.254", info.getHighAddress());
        // LanScanner keeps the signature from its slash on as the CIDR suffix.
        String cidr = info.getCidrSignature().substring(info.getCidrSignature().indexOf("/"));
        assertEquals("192.168.1.0/24", info.getNetworkAddress() + cidr);

        info = DnsLookup.getSubnetInfo("10.20.30.40/22");
        assertEquals("10.20.28.0", info.getNetworkAddress());
        assertEquals("10.20.31.254", info.getHighAddress());

        assertNull(DnsLookup.getSubnetInfo("Unavailable"));
        assertNull(DnsLookup.getSubnetInfo("192.168.1.1/33"));
    }

    @Test
    public void broadcastAddressMatchesTheSubnet() throws Exception {
        String[][] cases = {
                {"192.168.1.37", "24", "192.168.1.255"},
                {"10.20.30.40", "22", "10.20.31.255"},
                {"172.16.5.9", "16", "172.16.255.255"},
                {"192.168.43.1", "30", "192.168.43.3"},
                {"192.168.43.1", "32", "192.168.43.1"},
                {"192.168.43.1", "0", "255.255.255.255"},
        };
        for (String[] c : cases) {
            InetAddress address = InetAddress.getByName(c[0]);
            int prefix = Integer.parseInt(c[1]);
            String broadcast = WifiUtils.getBroadcastAddress(address, prefix).getHostAddress();
            assertEquals(c[0] + "/" + c[1], c[2], broadcast);
            if (prefix > 0 && prefix < 31) {
                assertEquals(new SubnetUtils(c[0] + "/" + prefix).getInfo().getBroadcastAddress(), broadcast);
            }
        }
    }
}
