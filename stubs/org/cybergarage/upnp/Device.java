/*
 * Stand-in for CyberLink UPnP's Device: a root device found by SSDP, with the fields of its
 * description XML (fetched over HTTP from the LOCATION URL) and the packet that announced it.
 */
package org.cybergarage.upnp;

import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class Device {
    private final SSDPPacket ssdpPacket;
    private final String location;
    private String udn;
    private String friendlyName;
    private String manufacture;
    private String manufactureURL;
    private String modelName;
    private String modelDescription;
    private String modelNumber;
    private String modelURL;
    private String presentationURL;
    private final ServiceList serviceList = new ServiceList();
    private final IconList iconList = new IconList();

    private Device(SSDPPacket ssdpPacket) {
        this.ssdpPacket = ssdpPacket;
        this.location = ssdpPacket.getLocation();
        this.udn = ssdpPacket.getUDN();
    }

    /**
     * A device with only the packet's UDN and location, used to report a device that left.
     */
    static Device fromPacket(SSDPPacket packet) {
        return new Device(packet);
    }

    /**
     * Reads the description at the packet's LOCATION; the root device element gives the fields,
     * its own iconList and serviceList the lists (embedded devices are not read).
     */
    static Device fetch(SSDPPacket packet, int timeoutMs) throws IOException {
        Device device = new Device(packet);
        HttpURLConnection connection = (HttpURLConnection) new URL(device.location).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try (InputStream in = connection.getInputStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            Element deviceElement = child(root, "device");
            if (deviceElement == null) {
                throw new IOException("no device element in " + device.location);
            }
            String descriptionUdn = text(deviceElement, "UDN");
            if (!descriptionUdn.isEmpty()) device.udn = descriptionUdn;
            device.friendlyName = text(deviceElement, "friendlyName");
            device.manufacture = text(deviceElement, "manufacturer");
            device.manufactureURL = text(deviceElement, "manufacturerURL");
            device.modelName = text(deviceElement, "modelName");
            device.modelDescription = text(deviceElement, "modelDescription");
            device.modelNumber = text(deviceElement, "modelNumber");
            device.modelURL = text(deviceElement, "modelURL");
            device.presentationURL = text(deviceElement, "presentationURL");
            Element services = child(deviceElement, "serviceList");
            if (services != null) {
                for (Element service : children(services, "service")) {
                    device.serviceList.add(new Service(text(service, "serviceType")));
                }
            }
            Element icons = child(deviceElement, "iconList");
            if (icons != null) {
                for (Element icon : children(icons, "icon")) {
                    int width;
                    try {
                        width = Integer.parseInt(text(icon, "width"));
                    } catch (NumberFormatException e) {
                        width = 0;
                    }
                    device.iconList.add(new Icon(width, text(icon, "url")));
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad description at " + device.location, e);
        } finally {
            connection.disconnect();
        }
        return device;
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static java.util.List<Element> children(Element parent, String name) {
        java.util.List<Element> found = new java.util.ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(node))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static Element child(Element parent, String name) {
        java.util.List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? "" : element.getTextContent().trim();
    }

    public SSDPPacket getSSDPPacket() {
        return ssdpPacket;
    }

    public String getLocation() {
        return location;
    }

    public String getUDN() {
        return udn;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getManufactureURL() {
        return manufactureURL;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModelURL() {
        return modelURL;
    }

    public String getPresentationURL() {
        return presentationURL;
    }

    public ServiceList getServiceList() {
        return serviceList;
    }

    public IconList getIconList() {
        return iconList;
    }
}
