/*
 * Discovers hosts on the local network by pinging and ARP-checking every address in the subnet,
 * reporting each device it finds to a listener. start stores the callbacks, and the scan begins
 * once the vendor table is loaded. startScan works out whether the phone is a Wi-Fi client or a
 * hotspot, reports the network details and this device, then hands the address range to a
 * background thread. That thread feeds one probeHost task per address into a 50-thread pool, 40 ms
 * apart, and once the pool drains finishScan signals completion with onEmpty. scanInProgress is
 * static, so only one scan runs at a time across all instances.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.DHCPInfoWifi;
import com.galvenix.pingmasternetworktools.models.InterfaceInfo;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.models.WirelessNetworkInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppLogger;
import com.galvenix.pingmasternetworktools.utils.ArpUtils;
import com.galvenix.pingmasternetworktools.utils.IpRange;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.util.SubnetUtils;

public class LanScanner {
    // Core ping-sweep and network-probe engine for LAN device discovery.

    // region Instance State
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Receives the WirelessNetworkInfo once per scan, before any device is reported.
     */
    private WirelessInfoListener networkInfoCallback;
    /**
     * Gets onResult for each device, onWarning with the running count of finished probes, and
     * onEmpty when the scan ends.
     */
    private CallbackContract.DmarcCallback<LanInfo> listener;
    private ExecutorService executor;
    private Thread scanThread;

    // Instance state
    private PMSupport pmSupport;
    private boolean isHotspot = false;
    private String ssidHint = "";
    private String bssid = "";
    /**
     * Incremented from many pool threads, hence atomic. It is reset when a scan starts and when it
     * finishes.
     */
    private final AtomicInteger completedCount = new AtomicInteger(0);
    // Label used when the SSID cannot be read.
    private String wifiSsid = "Wi-Fi";
    // endregion

    // region Shared State
    private static volatile boolean scanInProgress = false;
    // endregion

    // region Device Discovery / Host Probe
    private void addThisDevice(Context context, String deviceIp, String localAddress) {
        // In hotspot mode the reported address is localAddress and deviceIp becomes the internal
        // IP; otherwise deviceIp is reported directly. Reporting this device also counts one unit
        // of progress, just as a probe does.
        final LanInfo info = new LanInfo();
        if (isHotspot) {
            info.setIpAddress(localAddress);
            info.setInternalIP(deviceIp);
            info.setDeviceInANetwork(1);
            info.setConnectedTo(1);
        } else {
            info.setIpAddress(deviceIp);
            info.setDeviceInANetwork(0);
            info.setConnectedTo(2);
        }

        info.setDeviceName(DeviceIdentity.getUserDeviceName(context));
        info.setHostname(ShellNetworkUtils.getHostname(context));
        info.setMacAddress(DeviceIdentity.getMacAddress(context));
        if (ValidationUtils.isValidMac(info.getMacAddress())) {
            final VendorPortLookup vpl = DnsServerRepository.getInstance();
            info.setManufacturer(vpl.getVendorName(info.getMacAddress()));
        }
        info.setThisDevice(true);
        info.setReachable(true);
        info.setDeviceType(1);
        info.setOnline(true);
        info.setLastDiscovered(System.currentTimeMillis());
        info.setFirstDiscovered(System.currentTimeMillis());
        info.setBssid(bssid);
        reportDevice(info);
        reportProgress();
    }

    private void finishScan() {
        // Cleared even when there is no listener, so the next startScan can proceed.
        scanInProgress = false;
        if (listener != null) {
            listener.onEmpty();
            completedCount.set(0);
        }
    }

    /**
     * Callers pass false both for an active hotspot and when Wi-Fi is neither connected nor a
     * hotspot, so both cases are described as a hotspot using this device's MAC and model.
     */
    private WirelessNetworkInfo buildNetworkInfo(boolean isNetworkWifi, Context context, String gateway) {
        WirelessNetworkInfo info = new WirelessNetworkInfo();

        if (isNetworkWifi) {
            info.setHotspot(false);
            WifiInfo connectedWifi = WifiUtils.getConnectionInfo(context);
            if (connectedWifi != null) {
                info.setBssid(connectedWifi.getBSSID());
                // Without location permission on Oreo MR1 and later, the placeholder label
                // replaces the SSID, and the gateway's MAC, when it is valid, replaces the BSSID.
                if (AndroidUtils.isOreoMr1OrLater() && !AndroidUtils.hasLocationPermission(context)) {
                    info.setSsid(wifiSsid);
                    String gwMacAddress = PMSupport.create().getMacAddress(gateway, context);
                    if (ValidationUtils.isValidMac(gwMacAddress)) {
                        info.setBssid(gwMacAddress);
                    }
                } else {
                    // Strips the quotes, so "\"Home\"" becomes Home. A null SSID becomes the text
                    // null.
                    info.setSsid(String.valueOf(connectedWifi.getSSID()).replace("\"", ""));
                }
            }
            DHCPInfoWifi dhcpInfoWifi = WifiUtils.getDhcpInfoWifi(context);
            if (dhcpInfoWifi != null) {
                int prefixLen = DnsLookup.getActiveInterfacePrefix(context);
                String hostBits = dhcpInfoWifi.getGateway() + "/" + prefixLen;

                SubnetUtils.SubnetInfo subnetInfo = DnsLookup.getSubnetInfo(hostBits);

                if (subnetInfo == null) {
                    // Fall back to a default subnet when no valid subnet is known.
                    info.setNetworkAddress("192.168.43.0");
                    info.setCidr("/24");
                    info.setNetworkAddressCidr("192.168.43.0/24");
                } else {
                    info.setNetworkAddress(subnetInfo.getNetworkAddress());
                    // The CIDR suffix is the text of getCidrSignature() from its slash onward, such as "/24".
                    // Without a slash only the network address is stored, and the CIDR field stays
                    // unset.
                    if (subnetInfo.getCidrSignature().contains("/")) {
                        info.setCidr(subnetInfo.getCidrSignature().substring(subnetInfo.getCidrSignature().indexOf("/")));
                        info.setNetworkAddressCidr(info.getNetworkAddress() + info.getCidr());
                    } else {
                        info.setNetworkAddressCidr(info.getNetworkAddress());
                    }
                }

            } else {
                // Fall back to a default subnet when there is no DHCP info.
                info.setNetworkAddress("192.168.43.0");
                info.setCidr("/24");
                info.setNetworkAddressCidr("192.168.43.0/24");
            }
        } else {
            info.setHotspot(true);
            info.setBssid(DeviceIdentity.getMacAddress(context));
            info.setSsid(DeviceIdentity.getDeviceModel());
            int prefixLen = DnsLookup.getActiveInterfacePrefix(context);
            String hFormat = DnsLookup.getHotspotAddress(context);
            String hostBits = hFormat + "/" + prefixLen;
            SubnetUtils.SubnetInfo subnetInfo = DnsLookup.getSubnetInfo(hostBits);

            // A prefix of 0 also counts as unknown here and triggers the fallback.
            if (subnetInfo == null || prefixLen == 0) {
                // Fall back to a default subnet when the subnet or prefix is unknown.
                info.setNetworkAddress("192.168.43.0");
                info.setCidr("/24");
                info.setNetworkAddressCidr("192.168.43.0/24");
            } else {
                info.setNetworkAddress(subnetInfo.getNetworkAddress());
                if (subnetInfo.getCidrSignature().contains("/")) {
                    info.setCidr(subnetInfo.getCidrSignature().substring(subnetInfo.getCidrSignature().indexOf("/")));
                    info.setNetworkAddressCidr(info.getNetworkAddress() + info.getCidr());
                } else {
                    info.setNetworkAddressCidr(info.getNetworkAddress());
                }
            }
        }

        return info;
    }

    /**
     * Keyword groups are checked in order and the first match wins, so "webcam-pc" returns 4
     * through "pc" before "cam" is ever tested. Empty or null names return 0, and lowercasing uses
     * the default locale.
     */
    private int guessDeviceType(String hostname) {
        if (TextUtils.isEmpty(hostname)) {
            return 0;
        }
        hostname = hostname.toLowerCase(Locale.getDefault());
        if (hostname.contains("android")
                || hostname.contains("iphone")
                || hostname.contains("ipad")
                || hostname.contains("ipod")
                || hostname.contains("mobile")
                || hostname.contains("phone")) {
            return 1;
        } else if (hostname.contains("tp-link")
                || hostname.contains("router")
                || hostname.contains("adsl")
                || hostname.contains("gateway")) {
            return 6;
        } else if (hostname.contains("giga-byte")
                || hostname.contains("pc")
                || hostname.contains("desktop")
                || hostname.contains("osx")
                || hostname.contains("windows")
                || hostname.contains("linux")
                || hostname.contains("tenda")) {
            return 4;
        } else if (hostname.contains("notebook")
                || hostname.contains("macbook")) {
            return 5;
        } else if (hostname.contains("printer")
                || hostname.contains("inkjet")
                || hostname.contains("laser")) {
            return 9;
        } else if (hostname.contains("cam")) {
            return 7;
        } else if (hostname.contains("xbox")
                || hostname.contains("ps4")
                || hostname.contains("ps3")) {
            return 8;
        }
        return 0;
    }

    private void notifyNetworkInfo(WirelessNetworkInfo wnInfo) {
        if (networkInfoCallback != null)
            networkInfoCallback.onNetworkInfo(wnInfo);
    }

    private void startScan(Context context) {
        // Returns without any callback when a scan is already running, so this caller's listener
        // gets no onEmpty.
        if (scanInProgress) {
            return;
        }
        scanInProgress = true;

        pmSupport = PMSupport.create();
        // A new pmSupport is created for each scan, and its ARP table is loaded once here before
        // any probe, so every probeHost task reads MACs from the same table.
        pmSupport.loadArpTable(context);
        completedCount.set(0);

        String gateway = "";
        String deviceIp;
        WirelessNetworkInfo wnInfo;
        if (WifiUtils.isWifiEnabled(context)
                && NetworkUtils2.isWifiConnected(context)) {
            DHCPInfoWifi dhcpInfoWifi = WifiUtils.getDhcpInfoWifi(context);
            gateway = dhcpInfoWifi != null ? dhcpInfoWifi.getGateway() : "";
            // Follows the same permission rule as buildNetworkInfo: without permission, the SSID
            // later attached to the gateway device is the placeholder label.
            if (AndroidUtils.isOreoMr1OrLater() && !AndroidUtils.hasLocationPermission(context)) {
                ssidHint = wifiSsid;
            } else {
                String ssid = WifiUtils.getSsid(context);
                ssidHint = ssid;
            }
            isHotspot = false;
            wnInfo = buildNetworkInfo(true, context, gateway);
        } else if (WifiUtils.isHotspotEnabled(context)) {
            isHotspot = true;
            // Outside a Wi-Fi connection the gateway is the wlan source address. String.valueOf
            // turns a null result into "null".
            gateway = String.valueOf(ShellNetworkUtils.getWlanSourceIp()).trim();
            wnInfo = buildNetworkInfo(false, context, gateway);
        } else {
            gateway = String.valueOf(ShellNetworkUtils.getWlanSourceIp()).trim();
            wnInfo = buildNetworkInfo(false, context, gateway);
        }
        // Kept so it can be stamped on every reported device, including this one.
        bssid = wnInfo.getBssid();
        notifyNetworkInfo(wnInfo);
        deviceIp = DnsLookup.getLocalIpAddress(context);
        IpRange ipRange = null;
        String gatewayPrefix = null;

        InterfaceInfo ii = DnsLookup.getInterfaceInfo(context);
        // With interface info the sweep covers its min-to-max range; otherwise it falls back to
        // the gateway's prefix up to the last dot.
        if (ii != null) {
            ipRange = new IpRange(ii.getMinIpAddress(), ii.getMaxIpAddress());
            addThisDevice(context, deviceIp, deviceIp);
        } else {
            if (TextUtils.isEmpty(gateway))
                gateway = "";
            addThisDevice(context, deviceIp, gateway);
            if (TextUtils.isEmpty(gateway)
                    || "Unknown".equalsIgnoreCase(gateway)
                    || "0.0.0.0".equalsIgnoreCase(gateway)) {
                // Without a usable gateway there is nothing to sweep, so the scan ends right after
                // reporting this device.
                finishScan();
                return;
            }
            gatewayPrefix = gateway.substring(0, gateway.lastIndexOf(".") + 1);
        }

        // Effectively-final copies are needed for capture by the lambda.
        final String local = deviceIp;
        final String gatewayDevice = gateway;
        final IpRange ipRangeFinal = ipRange;
        final String gatewayPrefixFinal = gatewayPrefix;
        // The sweep runs on its own thread so startScan returns at once; stop interrupts this
        // thread.
        scanThread = new Thread(() -> pingRange(ipRangeFinal, gatewayPrefixFinal, local, gatewayDevice, context));
        scanThread.start();
    }

    private void pingRange(IpRange ipRange, String gatewayPrefix, String deviceIp, String gatewayDevice, Context context) {
        AppLogger.log("Ping Master", CPU_COUNT + "");
        // Uses fifty fixed threads regardless of CPU_COUNT, which is only logged.
        executor = Executors.newFixedThreadPool(50);
        if (ipRange == null && !TextUtils.isEmpty(gatewayPrefix)) {
            for (int i = 0; i <= 255; i++) {
                String ip = gatewayPrefix + String.valueOf(i);
                // Skips this device, which addThisDevice has already reported.
                if (!ip.equals(deviceIp)) {
                    AppLogger.log("Ping Master", ip);
                    // Once stop has shut the pool, the remaining addresses are skipped, because
                    // submitting them would throw RejectedExecutionException.
                    if (!executor.isShutdown()) {
                        executor.execute(createProbeTask(ip, gatewayDevice, context));
                        try {
                            // Paces the submissions: a full sweep of 256 addresses takes about
                            // 10.2 s just to submit. An interrupt from stop ends the loop early.
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        } else if (ipRange != null) {
            // The do-while takes the first address before testing hasNext, so the range must hold
            // at least one address.
            do {
                String ip = ipRange.next();
                if (ip.equals(deviceIp)) {
                    continue;
                }

                // In hotspot mode the gateway is this device's own wlan address, so it is not
                // probed.
                if (isHotspot && ip.equals(gatewayDevice)) {
                    continue;
                }
                AppLogger.log("Ping Master", ip);
                if (!executor.isShutdown()) {
                    executor.execute(createProbeTask(ip, gatewayDevice, context));
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } while (ipRange.hasNext());
        }
        // shutdown lets the queued probes finish. The wait is capped at ten minutes, and
        // finishScan runs in finally whether the wait completes, times out or is interrupted.
        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.MINUTES);
        } catch (InterruptedException ignored) {
        } finally {
            finishScan();
        }
    }

    private Runnable createProbeTask(final String ip, final String gatewayIp, final Context context) {
        return () -> probeHost(ip, context, gatewayIp);
    }

    private void startScanAfterInit(Context context) {
        startScan(context);
    }

    private void probeHost(String ip, Context context, String gatewayDevice) {
        try {
            // The MAC comes from the ARP table loaded in startScan. A valid MAC alone is enough to
            // report the host, even if it does not answer the ping.
            String macAddress = pmSupport.getMacAddress(ip, context);
            boolean oui = ValidationUtils.isValidMac(macAddress);

            boolean reachable = ShellNetworkUtils.pingHost(ip);
            if (!oui && !reachable) {
                return;
            }
            final LanInfo info = new LanInfo();
            InetAddress address;
            // The gateway is handled separately. In hotspot mode it is only counted; otherwise it
            // gets network role 2, the SSID, and type 6 when its hostname matched no keyword.
            if (gatewayDevice.equalsIgnoreCase(ip)) {
                if (isHotspot) {
                    return;
                }
                address = InetAddress.getByName(ip);
                // Resolution errors are printed and ignored, so the gateway is still reported.
                resolveHostQuietly(ip);
                info.setIpAddress(address.getHostAddress());
                // getHostName may do a reverse lookup, and it returns the address text when none
                // is found.
                info.setHostname(address.getHostName());
                info.setCanonicalHostName(address.getCanonicalHostName());
                info.setDeviceInANetwork(2);

                info.setDeviceType(guessDeviceType(info.getHostname()));
                if (info.getDeviceType() == 0) {
                    info.setDeviceType(6);
                }
                if (!TextUtils.isEmpty(ssidHint)) {
                    info.setSsid(ssidHint);
                } else {
                    info.setSsid(wifiSsid);
                }
            } else {
                address = InetAddress.getByName(ip);
                info.setIpAddress(address.getHostAddress());
                info.setHostname(address.getHostName());
                info.setCanonicalHostName(address.getCanonicalHostName());
                info.setDeviceType(guessDeviceType(info.getHostname()));
                info.setDeviceInANetwork(0);
            }
            info.setReachable(reachable);
            info.setMacAddress(macAddress);
            info.setOnline(true);
            info.setLastDiscovered(System.currentTimeMillis());
            info.setFirstDiscovered(System.currentTimeMillis());
            // Set to 1 in hotspot mode and 2 otherwise, matching addThisDevice.
            info.setConnectedTo(isHotspot ? 1 : 2);
            info.setBssid(bssid);
            if (oui) {
                final VendorPortLookup vpl = DnsServerRepository.getInstance();
                info.setManufacturer(vpl.getVendorName(macAddress));
                if (info.getDeviceType() == 0) {
                    // When the hostname suggested no type, the manufacturer name goes through the
                    // same keyword test.
                    info.setDeviceType(guessDeviceType(info.getManufacturer()));
                }
            }
            reportDevice(info);
            AppLogger.log("Ping Master", "Host name " + info.getHostname());
        } catch (Exception e) {
            // Any failure, such as an unresolvable address, drops this host without reporting it.
            e.printStackTrace();
        } finally {
            // Runs on every path, so progress advances for each probe whether or not a device was
            // found.
            reportProgress();
        }
    }

    private void startScanWhenReady(Context context) {
        final VendorPortLookup vpl = DnsServerRepository.getInstance();
        if (!vpl.hasVendors()) {
            // Vendor names are needed for manufacturer lookups in addThisDevice and probeHost, so
            // when the table is empty the scan waits for the load callback.
            vpl.ensureVendorsLoaded(context, () -> startScanAfterInit(context));
        } else {
            startScan(context);
        }
    }

    private void reportProgress() {
        if (listener != null) {
            // Passes the new count, so the listener sees 1, 2, 3 and so on as each probe finishes.
            listener.onWarning(completedCount.incrementAndGet());
        }
    }

    private void reportDevice(LanInfo info) {
        if (listener != null) {
            listener.onResult(info);
        }
    }

    private void resolveHostQuietly(String ip) {
        try {
            ArpUtils.resolveHost(ip);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // endregion

    // region Public Control / Callback Contracts
    public void start(Context context, WirelessInfoListener networkInfoListener, CallbackContract.DmarcCallback<LanInfo> listener) {
        networkInfoCallback = networkInfoListener;
        this.listener = listener;
        // Sets the localized label used when the SSID cannot be read, before the scan starts, so
        // buildNetworkInfo and probeHost see it.
        wifiSsid = context.getString(R.string.wifi);
        startScanWhenReady(context);
    }

    public boolean isScanning() {
        return scanInProgress;
    }

    public void stop() {
        // Interrupting the sweep thread ends its submission loop. scanInProgress is reset later by
        // finishScan in that thread's finally block.
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }

        if (executor != null){
            executor.shutdown();
            // shutdownNow also interrupts running probes and drops the queued ones.
            executor.shutdownNow();
        }
    }

    public interface WirelessInfoListener {
        void onNetworkInfo(WirelessNetworkInfo wnInfo);
    }
    // endregion

}
