/*
 * Stand-in for CyberLink UPnP's IconList: the icons of a device, in description order.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

public class IconList extends ArrayList<Icon> {
    public Icon getIcon(int index) {
        return get(index);
    }
}
