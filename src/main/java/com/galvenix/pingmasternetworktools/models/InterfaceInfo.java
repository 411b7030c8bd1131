/*
 * Describes a scan target, which is either a named interface with one address or a manually
 * entered address range with the number of addresses it spans. The range constructor marks the
 * object as manually entered and asks IpRange for the count once, at construction.
 */
package com.galvenix.pingmasternetworktools.models;

import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.utils.IpRange;

public class InterfaceInfo {
    private String ipAddress;
    private String interfaceName;
    private boolean isEnterManually;
    private long addressCount;
    private String minIpAddress = "";
    private String maxIpAddress = "";

    public InterfaceInfo(String interfaceName, String ipAddress) {
        this.interfaceName = interfaceName;
        this.ipAddress = ipAddress;
    }

    public InterfaceInfo(String interfaceName, String minIpAddress, String maxIpAddress) {
        // Delegating with an empty ipAddress means range-based objects carry "" there.
        this(interfaceName, "");
        this.minIpAddress = minIpAddress;
        this.maxIpAddress = maxIpAddress;
        this.isEnterManually = true;
        // The count is computed only when both ends are non-empty; otherwise addressCount stays 0.
        if (!TextUtils.isEmpty(minIpAddress) && !TextUtils.isEmpty(this.maxIpAddress)) {
            IpRange ipRange = new IpRange(this.minIpAddress, this.maxIpAddress);
            this.addressCount = ipRange.count();
        }
    }

    public long getAddressCount() {
        return addressCount;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMaxIpAddress() {
        return maxIpAddress;
    }

    public String getMinIpAddress() {
        return minIpAddress;
    }

    public boolean isEnterManually() {
        return isEnterManually;
    }

    public void setAddressCount(long addressCount) {
        this.addressCount = addressCount;
    }

    public void setEnterManually(boolean enterManually) {
        isEnterManually = enterManually;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMaxIpAddress(String maxIpAddress) {
        // Neither this setter nor setMinIpAddress recomputes addressCount, so after changing an
        // end the caller must set the count as well.
        this.maxIpAddress = maxIpAddress;
    }

    public void setMinIpAddress(String minIpAddress) {
        this.minIpAddress = minIpAddress;
    }
}
