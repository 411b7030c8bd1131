/*
 * Describes one entry of a network configuration screen by an integer id, and routes every display
 * query to one of five data holders kept in static fields shared by all instances. The static
 * getters create each holder lazily on first call, so code that fills a holder and any
 * Configuration that later reads it see the same object. The per-instance fields are plain ints
 * set through the setters and carried through a Parcel. The holders are static, so they are not
 * written to the parcel and live only as long as the process.
 */
package com.galvenix.pingmasternetworktools.models.networkconfig;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvenix.pingmasternetworktools.models.CommonItem;

import java.util.ArrayList;

/**
 * Configuration model
 */
public class Configuration implements Parcelable {
    /**
     * Id values that the display methods switch on; NETWORK_STATISTICS has no case of its own, so
     * an entry with that id takes every default branch.
     */
    public static final int CELL = 4;
    public static final int DEVICE = 1;
    public static final int HOST = 3;
    public static final int NETWORK = 2;
    public static final int NETWORK_STATISTICS = 7;
    /**
     * Text returned when the selected holder has not been created or when the id matches no case.
     */
    public static final String NOT_AVAILABLE = "Unavailable";
    public static final int WIFI = 5;
    /**
     * Shared across all instances and created on demand by the static getters; the instance
     * methods below mostly read these fields directly, so a holder that was never requested counts
     * as absent.
     */
    private static CellData cell;
    private static DeviceData device;
    private static HostData host;
    private static NetworkData network;
    private static WifiData wifi;
    private int id;
    private int imageId;
    private int title;
    private int deviceName;
    private int ipType;

    public Configuration() {
    }

    public static CellData getCell() {
        if (cell == null) {
            cell = new CellData();
        }
        return cell;
    }

    public static DeviceData getDevice() {
        if (device == null) {
            device = new DeviceData();
        }
        return device;
    }

    public static HostData getHost() {
        if (host == null) {
            host = new HostData();
        }
        return host;
    }

    public static NetworkData getNetwork() {
        if (network == null) {
            network = new NetworkData();
        }
        return network;
    }

    public static WifiData getWifi() {
        if (wifi == null) {
            wifi = new WifiData();
        }
        return wifi;
    }

    /**
     * Builds the rows for the holder that matches id. A holder that has not been created gives an
     * empty list, while an id with no case, such as NETWORK_STATISTICS, gives null, so callers
     * must check for null.
     */
    public ArrayList<CommonItem> getAsArrayList(Context cx) {
        switch (id) {
            case DEVICE:
                return device != null ? device.getAsArrayList(cx) : new ArrayList<>();
            case NETWORK:
                return network != null ? network.getAsArrayList(cx) : new ArrayList<>();
            case HOST:
                return host != null ? host.getAsArrayList(cx) : new ArrayList<>();
            case CELL:
                return cell != null ? cell.getAsArrayList(cx) : new ArrayList<>();
            case WIFI:
                return wifi != null ? wifi.getAsArrayList(cx) : new ArrayList<>();
            default:
                return null;
        }
    }

    /**
     * Picks one short label per id: the hostname, the formatted connection type, the ISP, the
     * operator status or the Wi-Fi name, with Unavailable when the holder is absent.
     */
    public String getConnectionName() {
        switch (id) {
            case DEVICE:
                return device != null ? device.getHostname() : NOT_AVAILABLE;
            case NETWORK:
                return network != null ? network.getConnectionTypeFormatted() : NOT_AVAILABLE;
            case HOST:
                return host != null ? host.getIsp() : NOT_AVAILABLE;
            case CELL:
                return cell != null ? cell.getNetworkOperatorNameStatus() : NOT_AVAILABLE;
            case WIFI:
                return wifi != null ? wifi.getWifiName() : NOT_AVAILABLE;
            default:
                return NOT_AVAILABLE;
        }
    }

    public int getDeviceName() {
        return deviceName;
    }

    public int getId() {
        return id;
    }

    /**
     * CELL and WIFI derive the icon from the current signal strength through the static getters,
     * which create the holder if needed, so these two ids never fall back to the stored imageId.
     */
    public int getImageId() {
        switch (id) {
            case CELL:
                return getCell().getImageIdFromSignalStrength();
            case WIFI:
                return getWifi().getImageIdFromSignalStrength();
            default:
                return imageId;
        }
    }

    /**
     * CELL and WIFI return signal strength as text rather than an address, NETWORK returns the
     * gateway and DEVICE the local IPv4 address; for example, an entry with id 4 shows
     * cell.getStrengthInText().
     */
    public String getIpAddressToDisplay() {
        switch (id) {
            case DEVICE:
                return device != null ? device.getIpv4LocalAddress() : NOT_AVAILABLE;
            case NETWORK:
                return network != null ? network.getGatewayIpv4() : NOT_AVAILABLE;
            case HOST:
                return host != null ? host.getIpAddress() : NOT_AVAILABLE;
            case CELL:
                return cell != null ? cell.getStrengthInText() : NOT_AVAILABLE;
            case WIFI:
                return wifi != null ? wifi.getStrengthInText() : NOT_AVAILABLE;
            default:
                return NOT_AVAILABLE;
        }
    }

    public int getIpType() {
        return ipType;
    }

    public int getTitle() {
        return title;
    }

    public void setDeviceName(int deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the five ints, and the order must match the Parcel constructor below, which
     * reads id, imageId, title, deviceName and ipType in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.imageId);
        dest.writeInt(this.title);
        dest.writeInt(this.deviceName);
        dest.writeInt(this.ipType);
    }

    protected Configuration(Parcel in) {
        this.id = in.readInt();
        this.imageId = in.readInt();
        this.title = in.readInt();
        this.deviceName = in.readInt();
        this.ipType = in.readInt();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor, so a received
     * Configuration keeps its id but reads whatever holders exist in the receiving process.
     */
    public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel source) {
            return new Configuration(source);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };
}
