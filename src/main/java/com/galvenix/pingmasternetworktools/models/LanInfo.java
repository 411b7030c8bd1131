/*
 * Holds everything known about one device found on a local network, and turns it into label/value
 * rows for detail screens. Setters fill the fields as discovery proceeds. The getters turn blanks
 * into empty strings, hide hostnames that merely repeat the IP, and pick fallbacks. The two list
 * builders and the display-name methods read through those getters rather than the raw fields. The
 * object can pass between Android components as a Parcelable, and the Parcel constructor,
 * readFromParcel and writeToParcel must all walk the fields in the same fixed order.
 */
package com.galvenix.pingmasternetworktools.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class LanInfo implements Parcelable {
    public static final Creator<LanInfo> CREATOR = new Creator<LanInfo>() {
        @Override
        public LanInfo createFromParcel(Parcel in) {
            return new LanInfo(in);
        }

        @Override
        public LanInfo[] newArray(int size) {
            return new LanInfo[size];
        }
    };
    /**
     * Values stored in deviceInANetwork; only HOTSPOT changes behaviour in this class, making
     * getAsArrayList show the internal IP instead of the SSID.
     */
    public static final int HOST = 0;
    public static final int HOTSPOT = 1;
    public static final int WIFI = 2;
    /**
     * Kept apart from isOnline so the shown status can differ from the last measured one;
     * setOnline overwrites it, while setOnlineForDisplay changes only this field.
     */
    private boolean isOnlineForDisplay;
    private String ipAddress = "";
    private String ipv6Address = "";
    private String macAddress = "";
    private int deviceType = 0;
    private String hostname = "";
    private String deviceName = "";
    private String notes = "";
    private String whereLocated = "";
    private String manufacturer = "";
    private String manufacturerAddress = "";
    private boolean isReachable;
    private String internalIP = "";
    private boolean isThisDevice;
    /**
     * Compared against Calendar time in milliseconds by getFirstDiscovered, so these hold epoch
     * milliseconds.
     */
    private long firstDiscovered, lastDiscovered;
    private boolean isOnline;
    private long id;
    private String bssid;
    private String ssid;
    private int deviceInANetwork;
    private int connectedTo;
    private boolean deviceTypeEdited;
    /**
     * May stay null when nothing has filled it; getAsArrayListBasic checks for both null and empty
     * before joining.
     */
    private ArrayList<PortInfo> openPorts;
    private String strOpenPorts;
    private String canonicalHostName;

    public LanInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field here without the same change there and in readFromParcel shifts every
     * later read onto the wrong value. Booleans come back from single bytes, where any non-zero
     * byte means true.
     */
    protected LanInfo(Parcel in) {
        ipAddress = in.readString();
        ipv6Address = in.readString();
        macAddress = in.readString();
        deviceType = in.readInt();
        hostname = in.readString();
        canonicalHostName = in.readString();
        deviceName = in.readString();
        notes = in.readString();
        whereLocated = in.readString();
        manufacturer = in.readString();
        manufacturerAddress = in.readString();
        isReachable = in.readByte() != 0;
        internalIP = in.readString();
        isThisDevice = in.readByte() != 0;
        firstDiscovered = in.readLong();
        lastDiscovered = in.readLong();
        isOnline = in.readByte() != 0;
        isOnlineForDisplay = in.readByte() != 0;
        id = in.readLong();
        bssid = in.readString();
        ssid = in.readString();
        deviceInANetwork = in.readInt();
        connectedTo = in.readInt();
        deviceTypeEdited = in.readByte() != 0;
        openPorts = in.createTypedArrayList(PortInfo.CREATOR);
        strOpenPorts = in.readString();
    }

    /**
     * Used only for the vendor rows, so an empty or null manufacturer shows as "Unavailable";
     * getManufacturer returns an empty string instead.
     */
    private String getManufacturerOrUnknown() {
        if (TextUtils.isEmpty(manufacturer)) {
            return "Unavailable";
        }

        return manufacturer;
    }

    /**
     * Builds the detail rows for a device, adding each optional row only when its value is
     * present, so the list length varies; the order is network row, hostname, MAC with vendor,
     * location, then notes.
     */
    public ArrayList<CommonItem> getAsArrayList(Context context) {
        ArrayList<CommonItem> values = new ArrayList<>();
        // A hotspot entry is shown by its internal IP, with the "more" option, in the slot other
        // entries use for the SSID.
        if (deviceInANetwork == HOTSPOT) {
            values.add(new CommonItem(context.getString(R.string.internal_ip), String.valueOf(getInternalIP()), CommonItem.OPTION_TYPE_MORE));
        } else {
            if (!TextUtils.isEmpty(ssid)) {
                // From Android 8.1 reading the SSID needs location permission, so without it the
                // row carries a permission prompt and the permission option type instead of the
                // name.
                if (AndroidUtils.isOreoMr1OrLater() && !AndroidUtils.hasLocationPermission(context)) {
                    values.add(new CommonItem(context.getString(R.string.ssid), context.getString(R.string.permission_ssid_text), CommonItem.OPTION_TYPE_PERMISSION));
                } else if (context.getString(R.string.wifi).equalsIgnoreCase(ssid)) {
                    values.add(new CommonItem(context.getString(R.string.ssid), context.getString(R.string.scan_required_ssid)));
                } else {
                    values.add(new CommonItem(context.getString(R.string.ssid), String.valueOf(getSsid())));
                }
            }
        }

        // getHostname is empty when the hostname equals the IP, so the raw field added below is
        // always a distinct name here.
        if (!TextUtils.isEmpty(getHostname())) {
            values.add(new CommonItem(context.getString(R.string.hostname), String.valueOf(hostname)));
        }

        //Checking whether MAC address is available or not?
        if (!ValidationUtils.isPlaceholderValue(getMacAddress())) {
            // Shown upper-cased with an action option; the vendor row is tied to the MAC row, so
            // both appear or neither does.
            values.add(new CommonItem(context.getString(R.string.mac_address), String.valueOf(getMacAddress()).toUpperCase(), CommonItem.OPTION_TYPE_ACTION));
            values.add(new CommonItem(context.getString(R.string.vendor), String.valueOf(getManufacturerOrUnknown())));
        }

        if (!TextUtils.isEmpty(getWhereLocated())) {
            values.add(new CommonItem(context.getString(R.string.device_location), String.valueOf(getWhereLocated())));
        }

        if (!TextUtils.isEmpty(getNotes())) {
            values.add(new CommonItem(context.getString(R.string.notes), String.valueOf(getNotes())));
        }
        return values;
    }

    /**
     * Builds the fuller row set: name, IP, SSID, hostname, MAC with vendor, then reachability and
     * open ports. The last two rows are always added, even when the answer is "no" or nothing was
     * found.
     */
    public ArrayList<CommonItem> getAsArrayListBasic(Context context) {
        ArrayList<CommonItem> values = new ArrayList<>();
        if (!TextUtils.isEmpty(getDeviceName())) {
            values.add(new CommonItem(context.getString(R.string.device_name), getDeviceName()));
        }

        if (!TextUtils.isEmpty(getIpAddress())) {
            values.add(new CommonItem(context.getString(R.string.ip_address), getIpAddress(), CommonItem.OPTION_TYPE_MORE));
        }

        // Same SSID rules as getAsArrayList, but applied whatever deviceInANetwork holds.
        if (!TextUtils.isEmpty(ssid)) {
            if (AndroidUtils.isOreoMr1OrLater() && !AndroidUtils.hasLocationPermission(context)) {
                values.add(new CommonItem(context.getString(R.string.ssid), context.getString(R.string.permission_ssid_text), CommonItem.OPTION_TYPE_PERMISSION));
            } else if (context.getString(R.string.wifi).equalsIgnoreCase(ssid)) {
                values.add(new CommonItem(context.getString(R.string.ssid), context.getString(R.string.scan_required_ssid)));
            } else {
                values.add(new CommonItem(context.getString(R.string.ssid), String.valueOf(getSsid())));
            }
        }

        if (!TextUtils.isEmpty(getHostname())) {
            values.add(new CommonItem(context.getString(R.string.hostname), String.valueOf(hostname)));
        }

        //Checking whether MAC address is available or not?
        if (ValidationUtils.isValidMac(getMacAddress())) {
            // Here the MAC and vendor rows depend on the MAC being well formed, whereas
            // getAsArrayList only requires that it is not a placeholder.
            values.add(new CommonItem(context.getString(R.string.mac_address), String.valueOf(getMacAddress()).toUpperCase(), CommonItem.OPTION_TYPE_ACTION));
            values.add(new CommonItem(context.getString(R.string.vendor), String.valueOf(getManufacturerOrUnknown())));
        }

        values.add(new CommonItem(context.getString(R.string.reachable), context.getString(isReachable() ? R.string.yes : R.string.no)));

        // Each port becomes "port - service", joined by newlines with none at the end; for example
        // ports 22/ssh and 80/http give "22 - ssh\n80 - http". A null or empty list shows the
        // not-found text.
        if (getOpenPorts() != null && getOpenPorts().size() > 0) {
            StringBuilder ports = new StringBuilder();
            for (int i = 0; i < openPorts.size(); i++) {
                PortInfo port = openPorts.get(i);
                ports.append(port.getPort()).append(" - ").append(port.getService());
                if (i < openPorts.size() - 1) {
                    ports.append("\n");
                }
            }
            String portsStr = ports.toString();
            values.add(new CommonItem(context.getString(R.string.opened_ports), portsStr));
        } else {
            values.add(new CommonItem(context.getString(R.string.opened_ports), context.getString(R.string.not_found)));
        }

        return values;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getCanonicalHostName() {
        // Empty when unset or when the lookup only echoed the IP back (compared ignoring case), so
        // callers can treat empty as no name.
        return TextUtils.isEmpty(canonicalHostName) || canonicalHostName.equalsIgnoreCase(ipAddress) ? "" : canonicalHostName;
    }

    public void setCanonicalHostName(String canonicalHostName) {
        this.canonicalHostName = canonicalHostName;
    }

    public int getConnectedTo() {
        return connectedTo;
    }

    public void setConnectedTo(int connectedTo) {
        this.connectedTo = connectedTo;
    }

    public int getDeviceInANetwork() {
        return deviceInANetwork;
    }

    public void setDeviceInANetwork(int deviceInANetwork) {
        this.deviceInANetwork = deviceInANetwork;
    }

    public String getDeviceName() {
        return TextUtils.isEmpty(deviceName) ? "" : deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Picks the first non-empty of device name, hostname and SSID; when all are empty, the
     * localized label for the device type is used. The OrBlank, OrIpAddress and OrVendor variants
     * follow the same chain and differ only in their last fallbacks.
     */
    public String getDisplayName(Context context) {
        if (!TextUtils.isEmpty(getDeviceName())) {
            return getDeviceName();
        } else if (!TextUtils.isEmpty(getHostname())) {
            return getHostname();
        } else if (!TextUtils.isEmpty(getSsid())) {
            return getSsid();
        }
        return context.getString(HostUtils.getDeviceTypeLabelRes(getDeviceType()));
    }

    public String getDisplayNameOrBlank() {
        if (!TextUtils.isEmpty(getDeviceName())) {
            return getDeviceName();
        } else if (!TextUtils.isEmpty(getHostname())) {
            return getHostname();
        } else if (!TextUtils.isEmpty(getSsid())) {
            return getSsid();
        }
        return "";
    }

    /**
     * Falls back to the IP and then to the fixed "Generic", so the result is never null or empty.
     */
    public String getDisplayNameOrIpAddress() {
        if (!TextUtils.isEmpty(getDeviceName())) {
            return getDeviceName();
        } else if (!TextUtils.isEmpty(getHostname())) {
            return getHostname();
        } else if (!TextUtils.isEmpty(getSsid())) {
            return getSsid();
        } else if (!TextUtils.isEmpty(ipAddress)) {
            return ipAddress;
        }
        return "Generic";
    }

    public String getDisplayNameOrVendor() {
        if (!TextUtils.isEmpty(getDeviceName())) {
            return getDeviceName();
        } else if (!TextUtils.isEmpty(getHostname())) {
            return getHostname();
        } else if (!TextUtils.isEmpty(getSsid())) {
            return getSsid();
        } else if (!ValidationUtils.isPlaceholderValue(getManufacturer())) {
            return getManufacturer();
        }
        return "";
    }


    /**
     * Clamps a first-seen time that lies in the future to the current time. For example, a value
     * five minutes ahead of the clock returns now, while any past value is returned unchanged. The
     * field itself is left as stored.
     */
    public long getFirstDiscovered() {
        Calendar now = Calendar.getInstance();
        Calendar firstDiscoveredCal = Calendar.getInstance();
        firstDiscoveredCal.setTimeInMillis(firstDiscovered);
        if (now.before(firstDiscoveredCal)) {
            return now.getTimeInMillis();
        } else {
            return firstDiscovered;
        }
    }

    public void setFirstDiscovered(long firstDiscovered) {
        this.firstDiscovered = firstDiscovered;
    }

    public String getHostname() {
        // A hostname equal to the IP, ignoring case, reads as empty, so the display-name chains
        // skip it and move on to the SSID.
        return TextUtils.isEmpty(hostname) || hostname.equalsIgnoreCase(ipAddress) ? "" : hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInternalIP() {
        return internalIP;
    }

    public void setInternalIP(String internalIP) {
        this.internalIP = internalIP;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Returns this so the call can be chained.
     */
    public LanInfo setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public String getIpv6Address() {
        return ipv6Address;
    }

    public void setIpv6Address(String ipv6Address) {
        this.ipv6Address = ipv6Address;
    }

    public long getLastDiscovered() {
        return lastDiscovered;
    }

    public void setLastDiscovered(long lastDiscovered) {
        this.lastDiscovered = lastDiscovered;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getManufacturer() {
        return (TextUtils.isEmpty(manufacturer) ? "" : manufacturer);
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturerAddress() {
        // Unlike getManufacturer, an empty value here becomes "Unavailable".
        return (TextUtils.isEmpty(manufacturerAddress) ? "Unavailable" : manufacturerAddress);
    }

    public void setManufacturerAddress(String manufacturerAddress) {
        this.manufacturerAddress = manufacturerAddress;
    }

    /**
     * Prefers the manufacturer. Otherwise it returns the MAC upper-cased, but only if it is both
     * not a placeholder and well formed; failing both, it returns an empty string.
     */
    public String getManufacturerOrMacAddress() {
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        } else if (!ValidationUtils.isPlaceholderValue(macAddress) && ValidationUtils.isValidMac(macAddress)) {
            return macAddress.toUpperCase();
        }
        return "";
    }

    public String getNotes() {
        return (TextUtils.isEmpty(notes) ? "" : notes);
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this object.
     */
    public ArrayList<PortInfo> getOpenPorts() {
        return openPorts;
    }

    public void setOpenPorts(ArrayList<PortInfo> openPorts) {
        this.openPorts = openPorts;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getStrOpenPorts() {
        return strOpenPorts;
    }

    public void setStrOpenPorts(String strOpenPorts) {
        this.strOpenPorts = strOpenPorts;
    }

    public String getWhereLocated() {
        return whereLocated;
    }

    public void setWhereLocated(String whereLocated) {
        this.whereLocated = whereLocated;
    }

    public boolean isDeviceTypeEdited() {
        return deviceTypeEdited;
    }

    public void setDeviceTypeEdited(boolean deviceTypeEdited) {
        this.deviceTypeEdited = deviceTypeEdited;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Also sets the display flag to the same value, replacing any earlier setOnlineForDisplay
     * choice; to keep a different display status, call setOnlineForDisplay after this.
     */
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
        setOnlineForDisplay(isOnline);
    }

    public boolean isOnlineForDisplay() {
        return isOnlineForDisplay;
    }

    public void setOnlineForDisplay(boolean onlineForDisplay) {
        isOnlineForDisplay = onlineForDisplay;
    }

    public boolean isReachable() {
        return isReachable;
    }

    public void setReachable(boolean reachable) {
        this.isReachable = reachable;
    }

    public boolean isThisDevice() {
        return isThisDevice;
    }

    public void setThisDevice(boolean thisDevice) {
        isThisDevice = thisDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ipAddress);
        dest.writeString(ipv6Address);
        dest.writeString(macAddress);
        dest.writeInt(deviceType);
        dest.writeString(hostname);
        dest.writeString(canonicalHostName);
        dest.writeString(deviceName);
        dest.writeString(notes);
        dest.writeString(whereLocated);
        dest.writeString(manufacturer);
        dest.writeString(manufacturerAddress);
        dest.writeByte((byte) (isReachable ? 1 : 0));
        dest.writeString(internalIP);
        dest.writeByte((byte) (isThisDevice ? 1 : 0));
        dest.writeLong(firstDiscovered);
        dest.writeLong(lastDiscovered);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (isOnlineForDisplay ? 1 : 0));
        dest.writeLong(id);
        dest.writeString(bssid);
        dest.writeString(ssid);
        dest.writeInt(deviceInANetwork);
        dest.writeInt(connectedTo);
        dest.writeByte((byte) (deviceTypeEdited ? 1 : 0));
        dest.writeTypedList(openPorts);
        dest.writeString(strOpenPorts);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor, so the two must
     * always be changed together with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        ipAddress = in.readString();
        ipv6Address = in.readString();
        macAddress = in.readString();
        deviceType = in.readInt();
        hostname = in.readString();
        canonicalHostName = in.readString();
        deviceName = in.readString();
        notes = in.readString();
        whereLocated = in.readString();
        manufacturer = in.readString();
        manufacturerAddress = in.readString();
        isReachable = in.readByte() != 0;
        internalIP = in.readString();
        isThisDevice = in.readByte() != 0;
        firstDiscovered = in.readLong();
        lastDiscovered = in.readLong();
        isOnline = in.readByte() != 0;
        isOnlineForDisplay = in.readByte() != 0;
        id = in.readLong();
        bssid = in.readString();
        ssid = in.readString();
        deviceInANetwork = in.readInt();
        connectedTo = in.readInt();
        deviceTypeEdited = in.readByte() != 0;
        openPorts = in.createTypedArrayList(PortInfo.CREATOR);
        strOpenPorts = in.readString();
    }

}
