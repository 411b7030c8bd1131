/*
 * Stand-in for CyberLink UPnP's Service: one serviceList entry of a device description.
 */
package org.cybergarage.upnp;

public class Service {
    private final String serviceType;

    Service(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
