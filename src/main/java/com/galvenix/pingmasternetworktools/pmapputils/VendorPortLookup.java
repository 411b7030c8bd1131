/*
 * Resolves MAC addresses to vendor records and port numbers to service entries, using CSV raw
 * resources. lookupMacInfo scans the mas, mam and mal files on every call, trying the longest
 * prefix first. getVendorName, getPortInfo, hasVendors and hasPorts instead read two in-memory
 * maps that ensureVendorsLoaded, ensurePortsLoaded or loadPortsNow fill once. The ensure methods
 * load on a new thread and report through callbacks that then run on that thread. loadServiceNames
 * builds a fresh service-type map on each call. Subclasses share the maps through the protected
 * fields.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.MACInfo;
import com.galvenix.pingmasternetworktools.models.PortInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.LocalizationManager;

import com.opencsv.CSVReader;

import java.util.HashMap;
import java.util.Locale;

public abstract class VendorPortLookup {
    /**
     * Keyed by column 1 of the mal file exactly as stored, with column 2 as the value; it is
     * filled by loadVendors.
     */
    protected final HashMap<String, String> macVendors = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    protected final HashMap<Integer, PortInfo> portInfos = new HashMap<>();

    // MAC lookup
    public MACInfo lookupMacInfo(Context context, String mac) {
        // Returns null for an empty or malformed address, and also when no file has a matching
        // prefix.
        if (TextUtils.isEmpty(mac) || !ValidationUtils.isValidMac(mac)) return null;
        String hex = mac.replace(":", "").replace("-", "");
        // After the ':' and '-' separators are removed, a full MAC must leave 12 hex digits; for
        // example, 00-1A-2B-3C-4D-5E becomes 001A2B3C4D5E.
        if (hex.length() != 12) return null;

        // Longest prefix first: with 001A2B3C4D5E the lookups try 001A2B3C4 in mas, then 001A2B3
        // in mam, then 001A2B in mal, and the first match wins.
        MACInfo renderInfo = lookupMasBlock(context, mac, hex.substring(0, 9));
        if (renderInfo == null) {
            renderInfo = lookupMamBlock(context, mac, hex.substring(0, 7));
            if (renderInfo == null) {
                renderInfo = lookupMalBlock(context, mac, hex.substring(0, 6));
            }
        }
        return renderInfo;
    }

    private MACInfo lookupMalBlock(Context context, String macAddress, String prefix) {
        MACInfo info = null;
        CSVReader reader;
        try {
            // The whole resource is scanned linearly on each call; column 1 is compared without
            // regard to case, and the loop stops at the first match.
            reader = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.mac_vendor_mal)));
            String[] record;
            while ((record = reader.readNext()) != null) {
                if (prefix.equalsIgnoreCase(record[1])) {
                    info = new MACInfo();
                    info.setMacAddress(macAddress);
                    // Cuts from the address as it was passed in, so with colon separators
                    // 00:1A:2B:3C:4D:5E gives 00:1A:2B, which covers six hex digits.
                    info.setPrefix(macAddress.substring(0, 8));
                    // The zero and F padding extends the 6-digit prefix back to 12 digits, so the
                    // start and end values bound the block that the prefix covers.
                    info.setStartAddress(prefix + "000000");
                    info.setEndAddress(prefix + "FFFFFF");
                    info.setBlock(record[0]);
                    info.setVendor(record[2]);
                    info.setAddress(record[3]);
                    break;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private MACInfo lookupMamBlock(Context context, String macAddress, String prefix) {
        MACInfo info = null;
        CSVReader reader;
        try {
            reader = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.mac_vendor_mam)));
            String[] record;
            while ((record = reader.readNext()) != null) {
                if (prefix.equalsIgnoreCase(record[1])) {
                    info = new MACInfo();
                    info.setMacAddress(macAddress);
                    // Ten characters of a colon-separated address, such as 00:1A:2B:3, cover the
                    // seven hex digits of the prefix.
                    info.setPrefix(macAddress.substring(0, 10));
                    // Pads a 7-digit prefix with five digits to make 12.
                    info.setStartAddress(prefix + "00000");
                    info.setEndAddress(prefix + "FFFFF");
                    info.setBlock(record[0]);
                    info.setVendor(record[2]);
                    info.setAddress(record[3]);
                    break;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private MACInfo lookupMasBlock(Context context, String macAddress, String prefix) {
        MACInfo info = null;
        CSVReader reader;
        try {
            reader = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.mac_vendor_mas)));
            String[] record;
            while ((record = reader.readNext()) != null) {
                if (prefix.equalsIgnoreCase(record[1])) {
                    info = new MACInfo();
                    info.setMacAddress(macAddress);
                    // Thirteen characters of a colon-separated address, such as 00:1A:2B:3C:4,
                    // cover the nine hex digits of the prefix.
                    info.setPrefix(macAddress.substring(0, 13));
                    // Pads a 9-digit prefix with three digits to make 12.
                    info.setStartAddress(prefix + "000");
                    info.setEndAddress(prefix + "FFF");
                    info.setBlock(record[0]);
                    info.setVendor(record[2]);
                    info.setAddress(record[3]);
                    break;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    // Vendor lookup
    public String getVendorName(String macAddress) {
        String vendorName = "";
        // Needs the vendor map loaded first; before that it always returns an empty string.
        if (macVendors.size() > 0 && !TextUtils.isEmpty(macAddress) && ValidationUtils.isValidMac(macAddress)) {
            macAddress = macAddress.replace(":", "").replace("-", "");
            if (macAddress.length() == 12) {
                // The prefix is uppercased, so a hit needs the key stored in the map to be in
                // uppercase too.
                String prefix = macAddress.substring(0, 6).toUpperCase(Locale.getDefault());
                vendorName = macVendors.get(prefix);
            }
        }
        // A missing key gives null from the map, and that is also turned into an empty string.
        return !TextUtils.isEmpty(vendorName) ? vendorName : "";
    }

    // Port lookup
    public PortInfo getPortInfo(int port) {
        // Returns null when ports are not loaded yet or the port is not listed.
        return portInfos.get(port);
    }

    // Port details
    public PortInfo getPortDetails(int port) {
        // Reads the same map entry as getPortInfo.
        return portInfos.get(port);
    }

    // Check loaded state
    public boolean hasVendors() {
        return macVendors.size() > 0;
    }

    boolean hasPorts() {
        return portInfos.size() > 0;
    }

    // Background loader for vendors/ports
    public void ensureVendorsLoaded(Context context, VendorsLoadedCallback callback) {
        // When the data is already loaded, the callback runs at once on the caller's thread;
        // otherwise it runs later on the loader thread.
        if (hasVendors()) {
            if (callback != null) callback.onMacVendorsLoaded();
            return;
        }
        // Each call made while the map is still empty starts its own loader thread.
        new Thread(() -> loadVendors(context, callback)).start();
    }

    public void ensurePortsLoaded(Context context, PortsLoadedCallback callback) {
        if (hasPorts()) {
            if (callback != null) callback.onPortsLoaded();
            return;
        }
        new Thread(() -> loadPorts(context, callback)).start();
    }

    private void loadVendors(Context context, VendorsLoadedCallback callback) {
        try (CSVReader reader = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.mac_vendor_mal)))) {
            String[] nt;
            while ((nt = reader.readNext()) != null) {
                // A later row with the same prefix replaces the earlier vendor.
                macVendors.put(nt[1], nt[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the callback fires even when loading failed, and hasVendors may
            // then still be false.
            if (callback != null) callback.onMacVendorsLoaded();
        }
    }

    private void loadPorts(Context context, PortsLoadedCallback callback) {
        try (CSVReader reader = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.ports_iana)))) {
            String[] record;
            while ((record = reader.readNext()) != null) {
                PortInfo info = new PortInfo();
                // A row whose first column is not an integer throws, which ends the load there;
                // entries put before that row remain.
                info.setPort(Integer.parseInt(record[0]));
                info.setService(record[1]);
                info.setFullName(record[2]);
                portInfos.put(info.getPort(), info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) callback.onPortsLoaded();
        }
    }

    // Loads ports on the calling thread
    public void loadPortsNow(Context context, PortsLoadedCallback callback) {
        // Does the same work as loadPorts, but synchronously, so on the main thread it blocks
        // until the whole file is read.
        if (hasPorts()) {
            if (callback != null) callback.onPortsLoaded();
            return;
        }
        try (CSVReader reader = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.ports_iana)))) {
            String[] record;
            while ((record = reader.readNext()) != null) {
                PortInfo info = new PortInfo();
                info.setPort(Integer.parseInt(record[0]));
                info.setService(record[1]);
                info.setFullName(record[2]);
                portInfos.put(info.getPort(), info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) callback.onPortsLoaded();
        }
    }

    /**
     * Runs on the calling thread and returns a new map through the callback each time; nothing is
     * cached in this object.
     */
    public void loadServiceNames(Context context, ServiceNameCallback callback) {
        HashMap<String, String> serviceMap = new HashMap<>();
        try (CSVReader reader = new CSVReader(LocalizationManager.toReader(context.getResources().openRawResource(R.raw.service_name)))) {
            String[] record;
            while ((record = reader.readNext()) != null) {
                // Skips rows with fewer than four columns, an empty name, protocol or description,
                // or a space in the name or protocol.
                if (record.length >= 4 && !TextUtils.isEmpty(record[0]) && !TextUtils.isEmpty(record[2]) && !TextUtils.isEmpty(record[3])
                        && !record[0].contains(" ") && !record[2].contains(" ")) {
                    // For example, a name of http and a protocol of tcp give the key _http._tcp.,
                    // which maps to column 3; a duplicate key keeps the last row.
                    String key = "_" + record[0] + "._" + record[2] + ".";
                    serviceMap.put(key, record[3]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On a read failure, the callback still receives whatever rows were parsed before the
            // error.
            if (callback != null) callback.onServiceNamesLoaded(serviceMap);
        }
    }

    public interface VendorsLoadedCallback {
        void onMacVendorsLoaded();
    }

    public interface PortsLoadedCallback {
        void onPortsLoaded();
    }

    public interface ServiceNameCallback {
        void onServiceNamesLoaded(HashMap<String, String> serviceNames);
    }
}
