/*
 * Finds UPnP root devices on the local network through a ControlPoint and keeps them as UPnPDevice
 * models in one list. start clears the list, registers this object for device changes and runs the
 * search on a new thread. The library then calls deviceAdded and deviceRemoved, which change the
 * list and post the whole list to the listener through the handler. stop detaches this object and
 * stops the control point on a thread of its own.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.os.Handler;

import com.galvenix.pingmasternetworktools.models.UPnPDevice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Icon;
import org.cybergarage.upnp.IconList;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;

public class UPnPDiscovery implements DeviceChangeListener {
    private final ArrayList<UPnPDevice> devices = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * listener calls run on that thread.
     */
    private final Handler handler = new Handler();
    private DevicesListener listener;
    private ControlPoint controlPoint;


    /**
     * Compares width only, and the strict greater-than keeps the first of equal widths: widths 48,
     * 120, 120 return the first 120-wide icon. An empty list returns null.
     */
    private Icon pickLargestIcon(IconList icons) {
        Icon largest = null;
        for (int i = 0, n = icons.size(); i < n; i++) {
            Icon icon = icons.getIcon(i);

            if (largest == null || icon.getWidth() > largest.getWidth()) {
                largest = icon;
            }
        }

        return largest;
    }

    /**
     * Puts a newline between types and none after the last, so two services give "typeA\ntypeB". A
     * null or empty list gives "".
     */
    private String serviceTypes(ServiceList services) {
        StringBuilder builder = new StringBuilder();
        if (services != null && services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                builder.append(services.getService(i).getServiceType());
                if (i != services.size() - 1) {
                    builder.append("\n");
                }
            }
        }
        return builder.toString();
    }

    private UPnPDevice toUPnPDevice(Device device) {
        UPnPDevice upnpDevice = new UPnPDevice();
        upnpDevice.setUdn(device.getUDN());
        upnpDevice.setHost(device.getSSDPPacket().getRemoteAddress());
        upnpDevice.setFriendlyName(device.getFriendlyName());
        upnpDevice.setIpAddress(device.getSSDPPacket().getRemoteAddress());
        upnpDevice.setManufacturer(device.getManufacture());
        upnpDevice.setManufacturerUrl(device.getManufactureURL());
        upnpDevice.setModelName(device.getModelName());
        upnpDevice.setModelDescription(device.getModelDescription());
        upnpDevice.setModelNumber(device.getModelNumber());
        upnpDevice.setModelUrl(device.getModelURL());
        upnpDevice.setPath(device.getLocation());
        upnpDevice.setPresentationUrl(device.getPresentationURL());
        upnpDevice.setServices(serviceTypes(device.getServiceList()));
        // The empty string stays as the fallback when there is no icon or the location is not a
        // valid URL.
        upnpDevice.setIcon("");

        try {
            URL url = new URL(device.getLocation());
            if (device.getIconList() != null && device.getIconList().size() > 0) {
                Icon icon = pickLargestIcon(device.getIconList());
                if (icon != null) {
                    String ico = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + icon.getURL();
                    upnpDevice.setIcon(ico);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return upnpDevice;
    }

    private void search() {
        controlPoint.start("upnp:rootdevice", 10);
        controlPoint.search();
    }

    private void notifyDevices() {
        ArrayList<UPnPDevice> snapshot;
        synchronized (devices) {
            snapshot = new ArrayList<>(devices);
        }
        listener.onDevicesChanged(snapshot);
    }

    private void stopControlPoint() {
        if (controlPoint != null) {
            controlPoint.removeDeviceChangeListener(this);
            controlPoint.stop();
        }
    }

    private void notifyIfReady() {
        if (listener != null) {
            // Each call passes a copy of the list, so later callbacks do not change a list the
            // listener still holds.
            handler.post(this::notifyDevices);
        }
    }

    public void start(DevicesListener devicesListener) {
        this.listener = devicesListener;
        synchronized (devices) {
            devices.clear();
        }

        UPnP.setEnable(9);
        controlPoint = new ControlPoint();
        controlPoint.addDeviceChangeListener(this);
        new Thread(this::search).start();
    }

    @Override
    public void deviceAdded(Device device) {
        UPnPDevice added = toUPnPDevice(device);
        synchronized (devices) {
            devices.add(added);
        }
        notifyIfReady();
    }

    @Override
    public void deviceRemoved(Device device) {
        // A new object is built only to compare against, so whether an entry leaves the list
        // depends on how UPnPDevice defines equality.
        UPnPDevice removed = toUPnPDevice(device);
        synchronized (devices) {
            devices.remove(removed);
        }
        notifyIfReady();
    }

    void stop() {
        new Thread(this::stopControlPoint).start();
    }

    public interface DevicesListener {

        void onDevicesChanged(ArrayList<UPnPDevice> deviceList);
    }
}
