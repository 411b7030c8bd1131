/*
 * Stand-in for CyberLink UPnP's ServiceList: the services of a device, in description order.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

public class ServiceList extends ArrayList<Service> {
    public Service getService(int index) {
        return get(index);
    }
}
