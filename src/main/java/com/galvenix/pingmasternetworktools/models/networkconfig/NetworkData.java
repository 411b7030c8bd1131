/*
 * Collects the addressing details of the active connection and turns them into display rows.
 * init(Context, String) picks its source by network type: Wi-Fi DHCP info when the type is 1,
 * otherwise the gateway and DNS lookup. It then derives the subnet fields from the IPv4 gateway,
 * or from the local IP if that is empty, plus a prefix length. getAsArrayList later reads those
 * fields into CommonItem rows and filters out placeholder values. The no-argument init() fills
 * most fields with "Unavailable" instead, and the Parcelable members carry every field across a
 * Parcel in one fixed order.
 */
package com.galvenix.pingmasternetworktools.models.networkconfig;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DHCPInfoWifi;
import com.galvenix.pingmasternetworktools.models.GatewayDnsAddresses;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkUtils2;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

import org.apache.commons.net.util.SubnetUtils;

public class NetworkData implements Parcelable {
    /**
     * Every text field starts as "Unknown" so that rows built before or without init(Context,
     * String) still show a value. getAsArrayList treats that word as a placeholder for the gateway
     * IPv6 and DNS rows.
     */
    private String
            connectionTypeFormatted = "Unknown",
            dhcpServer = "Unknown",
            gatewayIpv4 = "Unknown",
            gatewayIpv6 = "Unknown",
            dns1 = "Unknown",
            dns2 = "Unknown",
            dns3 = "Unknown",
            dns4 = "Unknown",
            networkAddress = "Unknown",
            networkRange = "Unknown",
            netmaskAddress = "Unknown",
            broadcastAddress = "Unknown",
            addressCount = "Unknown",
            leaseDuration = "Unknown",
            cidrNotation = "Unknown",
            wildcard = "Unknown";

    /**
     * Stays -1 until init(Context, String) stores the result of NetworkUtils2.getNetworkType. The
     * value 1 selects the Wi-Fi branch there and adds the lease row in getAsArrayList.
     */
    private int connectionType = -1;

    String getAddressCount() {
        return addressCount;
    }

    /**
     * Builds the rows in a fixed display order. Optional rows (gateway IPv6 and DNS 1–4) are
     * skipped when the value is empty, "Unknown" or the literal text "null"; gateway IPv6 also
     * skips "Unavailable". Every other row is always added, whatever its value.
     */
    ArrayList<CommonItem> getAsArrayList(Context context) {
        ArrayList<CommonItem> list = new ArrayList<>();

        if (!TextUtils.isEmpty(gatewayIpv6) &&
                !"Unknown".equalsIgnoreCase(gatewayIpv6) &&
                !"Unavailable".equalsIgnoreCase(gatewayIpv6) &&
                !"null".equalsIgnoreCase(gatewayIpv6)) {
            list.add(
                    new CommonItem(context.getString(R.string.gateway_ipv6),
                            gatewayIpv6, CommonItem.OPTION_TYPE_MORE));
        }

        list.add(new CommonItem(context.getString(R.string.dhcp_server), dhcpServer));

        if (!TextUtils.isEmpty(dns1) &&
                !"Unknown".equalsIgnoreCase(dns1) &&
                !"null".equalsIgnoreCase(dns1)) {
            if("0.0.0.0".equalsIgnoreCase(dns1)) {
                list.add(new CommonItem(context.getString(R.string.dns1), "Unknown"));
            } else {
                list.add(
                        new CommonItem(context.getString(R.string.dns1),
                                dns1, CommonItem.OPTION_TYPE_MORE));
            }
        }

        if (!TextUtils.isEmpty(dns2) &&
                !"Unknown".equalsIgnoreCase(dns2) &&
                !"null".equalsIgnoreCase(dns2)) {
            if("0.0.0.0".equalsIgnoreCase(dns2)) {
                list.add(new CommonItem(context.getString(R.string.dns2), "Unknown"));
            } else {
                list.add(
                        new CommonItem(context.getString(R.string.dns2),
                                dns2, CommonItem.OPTION_TYPE_MORE));
            }
        }

        if (!TextUtils.isEmpty(dns3) &&
                !"Unknown".equalsIgnoreCase(dns3) &&
                !"null".equalsIgnoreCase(dns3)) {
            list.add(
                    new CommonItem(context.getString(R.string.dns3),
                            dns3, CommonItem.OPTION_TYPE_MORE));
        }

        if (!TextUtils.isEmpty(dns4) &&
                !"Unknown".equalsIgnoreCase(dns4) &&
                !"null".equalsIgnoreCase(dns4)) {
            list.add(
                    new CommonItem(context.getString(R.string.dns4),
                            dns4, CommonItem.OPTION_TYPE_MORE));
        }

        // Lease duration is only known for Wi-Fi connections
        if (1 == connectionType) {
            list.add(
                    new CommonItem(context.getString(R.string.lease_duration), leaseDuration));
        }

        // From here on every subnet row is added unconditionally, so a field left at its default
        // shows "Unknown", or "Unavailable" after init().
        list.add(
                new CommonItem(context.getString(R.string.cidr), cidrNotation));

        list.add(
                new CommonItem(context.getString(R.string.network_address),
                        networkAddress));

        list.add(
                new CommonItem(context.getString(R.string.network_range),
                        networkRange));

        list.add(
                new CommonItem(context.getString(R.string.network_size), addressCount));

        list.add(
                new CommonItem(context.getString(R.string.netmask), netmaskAddress));

        list.add(
                new CommonItem(context.getString(R.string.wildcard), wildcard));

        list.add(
                new CommonItem(context.getString(R.string.broadcast_address),
                        broadcastAddress));

        return list;
    }

    String getBroadcastAddress() {
        return broadcastAddress;
    }

    String getConnectionTypeFormatted() {
        return connectionTypeFormatted;
    }

    String getDhcpServer() {
        return dhcpServer;
    }

    String getDns1() {
        return dns1;
    }

    String getDns2() {
        return dns2;
    }

    String getDns3() {
        return dns3;
    }

    String getDns4() {
        return dns4;
    }

    String getGatewayIpv4() {
        return gatewayIpv4;
    }

    String getGatewayIpv6() {
        return gatewayIpv6;
    }

    String getNetmaskAddress() {
        return netmaskAddress;
    }

    String getNetworkAddress() {
        return networkAddress;
    }

    String getNetworkRange() {
        return networkRange;
    }


    /**
     * Fills the fields from the live connection and must run before getAsArrayList can show real
     * values. If getSubnetInfo returns null, the subnet fields keep their earlier values.
     */
    public void init(Context context, String connectionTypeFormatted) {
        int prefix;
        connectionType = NetworkUtils2.getNetworkType(context);
        this.connectionTypeFormatted = connectionTypeFormatted;

        if (connectionType == 1) {
            DHCPInfoWifi dhcpInfoWifi = WifiUtils.getDhcpInfoWifi(context);
            // String.valueOf renders whatever getDns1 returns as text. A null object becomes
            // "null", which getAsArrayList filters out.
            dns1 = String.valueOf(dhcpInfoWifi.getDns1());
            dns2 = String.valueOf(dhcpInfoWifi.getDns2());
            // Only two DNS values are taken from the Wi-Fi DHCP info. DNS 3, DNS 4 and the IPv6
            // gateway are set to the placeholder, which hides their rows.
            dns3 = "Unknown";
            dns4 = "Unknown";
            gatewayIpv4 = dhcpInfoWifi.getGateway();
            gatewayIpv6 = "Unknown";
            dhcpServer = dhcpInfoWifi.getServerAddress();
            leaseDuration = dhcpInfoWifi.getLeaseDuration();

            prefix = DnsLookup.getActiveInterfacePrefix(context);
        } else {
            prefix = DnsLookup.getDefaultPrefixLength();
            GatewayDnsAddresses addresses = DnsLookup.getGatewayDnsAddresses(context);
            gatewayIpv4 = addresses.getGatewayIpv4();
            gatewayIpv6 = addresses.getGatewayIpv6();
            dns1 = addresses.getDns1();
            dns2 = addresses.getDns2();
            dns3 = addresses.getDns3();
            dns4 = addresses.getDns4();
            dhcpServer = addresses.getDhcpServer();
        }

        String ipAddress = gatewayIpv4;

        if(TextUtils.isEmpty(ipAddress)) {
            ipAddress = DnsLookup.getLocalIpAddress(context);
        }

        // A prefix of -1 is replaced by the default length, so the "ip/prefix" string below is
        // never built with -1.
        if(prefix == -1) {
            prefix = DnsLookup.getDefaultPrefixLength();
        }

        // The accessors of the returned object feed the subnet fields below.
        SubnetUtils.SubnetInfo subnetInfo = DnsLookup.getSubnetInfo(ipAddress + "/" + prefix);

        if (subnetInfo != null) {
            networkAddress = subnetInfo.getNetworkAddress();
            netmaskAddress = subnetInfo.getNetmask();
            broadcastAddress = subnetInfo.getBroadcastAddress();
            String low = subnetInfo.getLowAddress();
            String high = subnetInfo.getHighAddress();
            long totalAddress = subnetInfo.getAddressCountLong();

            if("0.0.0.0".equalsIgnoreCase(low) && "0.0.0.0".equalsIgnoreCase(high)) {
                low = subnetInfo.getNetworkAddress();
                high = subnetInfo.getNetworkAddress();
                totalAddress = 1;
            }

            networkRange = String.format("%s - %s", low, high);
            addressCount = String.valueOf(totalAddress);
            cidrNotation = subnetInfo.getCidrSignature();
            // The wildcard is derived from the netmask text just stored, so netmaskAddress must be
            // assigned before this line.
            wildcard = DnsLookup.intToHostMask(subnetInfo.asInteger(netmaskAddress));
        }
    }

    public void setConnectionTypeFormatted(String connectionTypeFormatted) {
        this.connectionTypeFormatted = connectionTypeFormatted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly. A new field has to be added
     * at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.connectionTypeFormatted);
        dest.writeInt(this.connectionType);
        dest.writeString(this.dhcpServer);
        dest.writeString(this.gatewayIpv4);
        dest.writeString(this.gatewayIpv6);
        dest.writeString(this.dns1);
        dest.writeString(this.dns2);
        dest.writeString(this.dns3);
        dest.writeString(this.dns4);
        dest.writeString(this.networkAddress);
        dest.writeString(this.networkRange);
        dest.writeString(this.netmaskAddress);
        dest.writeString(this.broadcastAddress);
        dest.writeString(this.addressCount);
        dest.writeString(this.leaseDuration);
        dest.writeString(this.cidrNotation);
        dest.writeString(this.wildcard);
    }

    NetworkData() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; connectionType is second
     * and is the only int.
     */
    private NetworkData(Parcel in) {
        this.connectionTypeFormatted = in.readString();
        this.connectionType = in.readInt();
        this.dhcpServer = in.readString();
        this.gatewayIpv4 = in.readString();
        this.gatewayIpv6 = in.readString();
        this.dns1 = in.readString();
        this.dns2 = in.readString();
        this.dns3 = in.readString();
        this.dns4 = in.readString();
        this.networkAddress = in.readString();
        this.networkRange = in.readString();
        this.netmaskAddress = in.readString();
        this.broadcastAddress = in.readString();
        this.addressCount = in.readString();
        this.leaseDuration = in.readString();
        this.cidrNotation = in.readString();
        this.wildcard = in.readString();
    }

    /**
     * Required by Parcelable so that instances can be rebuilt through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NetworkData> CREATOR = new Parcelable.Creator<NetworkData>() {
        @Override
        public NetworkData createFromParcel(Parcel source) {
            return new NetworkData(source);
        }

        @Override
        public NetworkData[] newArray(int size) {
            return new NetworkData[size];
        }
    };

    /**
     * This overload sets most text fields to "Unavailable" instead of reading the connection.
     * leaseDuration, cidrNotation, wildcard and connectionType keep whatever they held. In
     * getAsArrayList, that word hides the IPv6 gateway row but not the DNS rows.
     */
    public void init() {
        connectionTypeFormatted = "Unavailable";
        dhcpServer = "Unavailable";
        gatewayIpv4 = "Unavailable";
        gatewayIpv6 = "Unavailable";
        dns1 = "Unavailable";
        dns2 = "Unavailable";
        dns3 = "Unavailable";
        dns4 = "Unavailable";
        networkAddress ="Unavailable";
        networkRange = "Unavailable";
        netmaskAddress = "Unavailable";
        broadcastAddress = "Unavailable";
        addressCount = "Unavailable";
    }
}
