/*
 * Stand-in for CyberLink UPnP's Icon: one iconList entry of a device description, with its URL
 * as written there (usually relative to the description's host).
 */
package org.cybergarage.upnp;

public class Icon {
    private final int width;
    private final String url;

    Icon(int width, String url) {
        this.width = width;
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public String getURL() {
        return url;
    }
}
