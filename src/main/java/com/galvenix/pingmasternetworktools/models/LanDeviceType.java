/*
 * One entry of the LAN device type picker: the type id stored for a device, the string resource
 * of its label and the drawable resource of its icon.
 */
package com.galvenix.pingmasternetworktools.models;

public class LanDeviceType {
    private final int type;
    private final int name;
    private final int image;

    public LanDeviceType(int type, int name, int image) {
        this.type = type;
        this.name = name;
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public int getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
