/*
 * Stand-in for CyberLink UPnP's UPnP settings class. Only the IPv4-only switch is kept; the
 * stand-in ControlPoint searches over IPv4 in any case.
 */
package org.cybergarage.upnp;

public class UPnP {
    public static final int USE_ONLY_IPV4_ADDR = 9;
    private static volatile boolean ipv4Only;

    public static void setEnable(int value) {
        if (value == USE_ONLY_IPV4_ADDR) {
            ipv4Only = true;
        }
    }
}
