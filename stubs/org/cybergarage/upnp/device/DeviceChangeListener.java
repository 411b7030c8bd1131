/*
 * Stand-in for CyberLink UPnP's DeviceChangeListener: told when a root device appears on the
 * network or announces that it leaves.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device device);

    void deviceRemoved(Device device);
}
