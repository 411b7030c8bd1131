/*
 * Maintains the launcher's dynamic app shortcuts from a small recently-used map of tool keys
 * inherited from ShortcutRegistry. initShortcuts must run first: it restores the map from the
 * cache file, or seeds it with two defaults. refreshShortcuts then clears the launcher's dynamic
 * shortcuts and walks the map newest first. It maps each known key to a tinted icon and a label,
 * builds a ShortcutInfo whose id is the key and whose intent comes from createShortcutIntent,
 * publishes the list and saves the map. Both methods do nothing below API 25, where
 * ShortcutManager does not exist.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.galvenix.pingmasternetworktools.activities.Base64EncodeDecodeActivity;
import com.galvenix.pingmasternetworktools.activities.BonjourScanActivity;
import com.galvenix.pingmasternetworktools.activities.DnsChangerActivity;
import com.galvenix.pingmasternetworktools.activities.FTPClientActivity;
import com.galvenix.pingmasternetworktools.activities.FTPServerActivity;
import com.galvenix.pingmasternetworktools.activities.HashGenerateActivity;
import com.galvenix.pingmasternetworktools.activities.HexEncodeDecodeActivity;
import com.galvenix.pingmasternetworktools.activities.LanScanActivity;
import com.galvenix.pingmasternetworktools.activities.NetworkStatisticsActivity;
import com.galvenix.pingmasternetworktools.activities.PasswordGenerateActivity;
import com.galvenix.pingmasternetworktools.activities.SecureShellActivity;
import com.galvenix.pingmasternetworktools.activities.SpeedMeasureActivity;
import com.galvenix.pingmasternetworktools.activities.SubnetScanActivity;
import com.galvenix.pingmasternetworktools.activities.TelnetShellActivity;
import com.galvenix.pingmasternetworktools.activities.UPnPDeviceScanActivity;
import com.galvenix.pingmasternetworktools.activities.URLEncodeDecodeActivity;
import com.galvenix.pingmasternetworktools.activities.UUIDGenerateActivity;
import com.galvenix.pingmasternetworktools.activities.WakeOnLanActivity;
import com.galvenix.pingmasternetworktools.activities.WifiAnalyzeActivity;
import com.galvenix.pingmasternetworktools.fragments.DnsLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.DmarcLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.DnsPropagationFragment;
import com.galvenix.pingmasternetworktools.fragments.DnsReputationFragment;
import com.galvenix.pingmasternetworktools.fragments.HostIpConvertFragment;
import com.galvenix.pingmasternetworktools.fragments.IPerfFragment;
import com.galvenix.pingmasternetworktools.fragments.IpCalculatorFragment;
import com.galvenix.pingmasternetworktools.fragments.IpLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.MacLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.PingFragment;
import com.galvenix.pingmasternetworktools.fragments.PingVisualFragment;
import com.galvenix.pingmasternetworktools.fragments.PortScanFragment;
import com.galvenix.pingmasternetworktools.fragments.SiteCrawlerFragment;
import com.galvenix.pingmasternetworktools.fragments.TracerouteFragment;
import com.galvenix.pingmasternetworktools.fragments.WhoisFragment;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys are fully qualified class names of activities or fragments, plus the visual traceroute id.
 * The same string serves as map key, map value and shortcut id.
 */
public class DynamicShortcutManager extends ShortcutRegistry {

    /**
     * Single lazily created instance; its recentShortcuts map is the one piece of state shared by
     * initShortcuts, refreshShortcuts and addShortcut.
     */
    private static DynamicShortcutManager instance;

    /**
     * Private, so callers go through getInstance and all of them edit the same map.
     */
    private DynamicShortcutManager() {
    }

    public static DynamicShortcutManager getInstance() {
        // Created on the first call; later calls return the same object, so a map restored by
        // initShortcuts stays visible to later refreshes.
        if (instance == null) {
            instance = new DynamicShortcutManager();
        }
        return instance;
    }

    /**
     * Replaces the constructor's empty map with the persisted one, so it should run before
     * refreshShortcuts; calling it again discards changes made through addShortcut since the last
     * save.
     */
    public void initShortcuts(Context context) {
        // ShortcutManager arrived in API 25 (N_MR1); below it the map stays empty and
        // refreshShortcuts skips everything too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // loadShortcuts returns null when shortcuts.bin is missing or cannot be read, which
            // selects the default branch below.
            recentShortcuts = (RecentShortcutMap) loadShortcuts(context);
            //If we failed to load it then only create one
            if (recentShortcuts == null) {
                recentShortcuts = new RecentShortcutMap();
                // Insertion order matters in this access-ordered map: DnsChangerActivity goes in
                // first, so PingVisualFragment is the newest entry and its shortcut is listed
                // first after the reversal in refreshShortcuts.
                recentShortcuts.put(DnsChangerActivity.class.getName(), DnsChangerActivity.class.getName());
                recentShortcuts.put(PingVisualFragment.class.getName(), PingVisualFragment.class.getName());
            }
        }
    }

    /**
     * Rebuilds the whole set of dynamic shortcuts from recentShortcuts; keys that match no tool
     * below produce no shortcut.
     */
    public void refreshShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            // Cleared up front, so if no key matches a known tool the launcher is left with no
            // dynamic shortcuts and the map is not saved.
            shortcutManager.removeAllDynamicShortcuts();
            List<ShortcutInfo> info = new ArrayList<>();
            // The copy holds the keys eldest first, in access order; iterating the key set does
            // not itself reorder the map.
            List<String> keys = new ArrayList<>(recentShortcuts.keySet());
            //Reverse will be performed
            for (int i = keys.size() - 1; i >= 0; i--) {
                // With keys [DnsChangerActivity, PingVisualFragment], the loop visits index 1 and
                // then 0, so the most recently used tool becomes the first shortcut in the list.
                String key = keys.get(i);
                AppLogger.log("Ping Master", "Keys name " + key);
                // Both stay 0 unless a branch below matches; zero marks the key as unknown, and
                // the check after the chain then skips the shortcut.
                int iconId = 0, shortLabelRes = 0;
                // Matching ignores case, and the first matching branch wins, so branch order only
                // matters if two tools ever produce equal keys.
                if (PingFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_ping;
                    shortLabelRes = R.string.ping;
                } else if (PingVisualFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_ping_visual;
                    shortLabelRes = R.string.visual_ping;
                } else if (SpeedMeasureActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_speedometer;
                    shortLabelRes = R.string.internet_speed_test;
                } else if (WifiAnalyzeActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_wifi_analyzer;
                    shortLabelRes = R.string.wi_fi_analyzer;
                } else if (TracerouteFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_traceroute;
                    shortLabelRes = R.string.traceroute;
                } else if (LanScanActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_lan;
                    shortLabelRes = R.string.lan_scanner;
                } else if (TracerouteFragment.getVisualShortcutId().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_visual_traceroute;
                    shortLabelRes = R.string.visual_traceroute;
                } else if (NetworkStatisticsActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_net_state;
                    shortLabelRes = R.string.network_stat;
                } else if (IPerfFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_iperf;
                    shortLabelRes = R.string.iperf;
                } else if (SubnetScanActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_subnet_scan2;
                    shortLabelRes = R.string.subnet_scanner;
                } else if (PortScanFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_port_scan;
                    shortLabelRes = R.string.ports_scanner;
                } else if (UPnPDeviceScanActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_upnp_final;
                    shortLabelRes = R.string.upnp_scanner;
                } else if (BonjourScanActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_bonjour_browser;
                    shortLabelRes = R.string.bonjour_browser;
                } else if (TelnetShellActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_telnet;
                    shortLabelRes = R.string.text_telnet;
                } else if (SecureShellActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_ssh;
                    shortLabelRes = R.string.secure_shell;
                } else if (FTPClientActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_ftp;
                    shortLabelRes = R.string.ftp_client;
                }  else if (FTPServerActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_ftp_server;
                    shortLabelRes = R.string.ftp_server;
                } else if (SiteCrawlerFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_web_crawler;
                    shortLabelRes = R.string.site_crawler;
                } else if (DnsLookupFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_dns_lookup;
                    shortLabelRes = R.string.dns_lookup;
                } else if (DmarcLookupFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_dmarc;
                    shortLabelRes = R.string.dmarc_lookup;
                } else if (DnsChangerActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_dns_changer;
                    shortLabelRes = R.string.dns_changer;
                } else if (DnsPropagationFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_dns_propgation;
                    shortLabelRes = R.string.dns_propagation;
                } else if (DnsReputationFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_dns_reputation;
                    shortLabelRes = R.string.dns_reputation;
                } else if (WakeOnLanActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_wol;
                    shortLabelRes = R.string.wake_on_lan;
                } else if (IpLookupFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_ip_lookup;
                    shortLabelRes = R.string.ip_lookup;
                } else if (MacLookupFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_mac_lookup;
                    shortLabelRes = R.string.mac_lookup;
                } else if (HostIpConvertFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_host_convert;
                    shortLabelRes = R.string.host_ip_converter;
                } else if (IpCalculatorFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_ip_calc;
                    shortLabelRes = R.string.calculate;
                } else if (WhoisFragment.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_whois;
                    shortLabelRes = R.string.whois;
                } else if (URLEncodeDecodeActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_url_enc;
                    shortLabelRes = R.string.url_encoder_decoder;
                }else if (Base64EncodeDecodeActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_base64_enc;
                    shortLabelRes = R.string.base64_encoder_decoder;
                } else if (HexEncodeDecodeActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_menu_hex_encode;
                    shortLabelRes = R.string.hex_encoder_decoder;
                } else if (HashGenerateActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_hash_generator;
                    shortLabelRes = R.string.hash_generator;
                } else if (UUIDGenerateActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_uuid_generator;
                    shortLabelRes = R.string.uuid_generator;
                } else if (PasswordGenerateActivity.class.getName().equalsIgnoreCase(key)) {
                    iconId = R.drawable.ic_password_generator;
                    shortLabelRes = R.string.password_generator;
                }
                // A tool without both a drawable and a label is left out rather than published
                // half-built.
                if (iconId != 0 && shortLabelRes != 0) {
                    ShortcutInfo shortcutInfo;
                    // The icon is a bitmap produced by AndroidUtils.getTintedIconBitmap from the
                    // drawable id, wrapped as an Icon for the launcher.
                    Icon shortcutIcon = Icon.createWithBitmap(
                            AndroidUtils.getTintedIconBitmap(context,
                                    iconId));
                    // The key doubles as the shortcut id, so each map entry yields at most one
                    // shortcut and republishing the same key replaces it. The intent is built from
                    // the same key by createShortcutIntent.
                    shortcutInfo = new ShortcutInfo.Builder(context, key)
                            .setShortLabel(context.getString(shortLabelRes))
                            .setIcon(shortcutIcon).setIntent(createShortcutIntent(context, key)).build();
                    info.add(shortcutInfo);
                }
            }
            // Publishing and saving happen only when at least one shortcut was built; with an
            // empty list, the file on disk keeps its previous contents.
            if (info.size() > 0) {
                shortcutManager.setDynamicShortcuts(info);
                // Persisting after each successful refresh lets the next initShortcuts restore the
                // same entries.
                saveShortcuts(context, recentShortcuts);
            }
        }
    }
}
