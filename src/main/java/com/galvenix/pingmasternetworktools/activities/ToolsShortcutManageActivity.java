/*
 * Tells ShortcutManagerActivity which tools can be offered as shortcuts, by overriding
 * loadShortcuts. Each ToolShortcut carries a class name as a string, a label string resource and
 * an icon drawable resource. Some entries name a Fragment class and others an Activity class.
 * Nothing in this class marks which kind an entry is, so that distinction rests on the named class
 * alone. The method keeps no state and builds a new list on every call.
 */
package com.galvenix.pingmasternetworktools.activities;

import com.galvenix.pingmasternetworktools.fragments.DmarcLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.DnsLookupFragment;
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
import com.galvenix.pingmasternetworktools.models.ToolShortcut;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class ToolsShortcutManageActivity extends ShortcutManagerActivity {

    @Override
    protected ArrayList<ToolShortcut> loadShortcuts() {
        ArrayList<ToolShortcut> shortcutList = new ArrayList<>();
        // The first four entries are fragment-based tools: ping, visual ping, whois and
        // traceroute.
        shortcutList.add(new ToolShortcut(PingFragment.class.getName(), R.string.ping, R.drawable.ic_menu_ping));
        shortcutList.add(new ToolShortcut(PingVisualFragment.class.getName(), R.string.visual_ping, R.drawable.ic_menu_ping_visual));
        shortcutList.add(new ToolShortcut(WhoisFragment.class.getName(), R.string.whois, R.drawable.ic_menu_whois));
        // This list has no visual traceroute entry between traceroute and the Wi-Fi analyzer,
        // though the documentation list has one, so visual traceroute cannot be picked here.
        shortcutList.add(new ToolShortcut(TracerouteFragment.class.getName(), R.string.traceroute, R.drawable.ic_menu_traceroute));
        // From here the list mixes Activity classes and Fragment classes. The listed activities
        // other than FTPServerActivity and DnsChangerActivity register a license listener in
        // onStart whenever their intent carries "from_shortcut" set to true.
        shortcutList.add(new ToolShortcut(WifiAnalyzeActivity.class.getName(), R.string.wi_fi_analyzer, R.drawable.ic_menu_wifi_analyzer));
        shortcutList.add(new ToolShortcut(LanScanActivity.class.getName(), R.string.lan_scanner, R.drawable.ic_menu_lan));
        shortcutList.add(new ToolShortcut(SpeedMeasureActivity.class.getName(), R.string.internet_speed_test, R.drawable.ic_menu_speedometer));
        shortcutList.add(new ToolShortcut(NetworkStatisticsActivity.class.getName(), R.string.network_stat, R.drawable.ic_menu_net_state));
        shortcutList.add(new ToolShortcut(IPerfFragment.class.getName(), R.string.iperf, R.drawable.ic_menu_iperf));
        shortcutList.add(new ToolShortcut(SubnetScanActivity.class.getName(), R.string.subnet_scanner, R.drawable.ic_menu_subnet_scan2));
        shortcutList.add(new ToolShortcut(PortScanFragment.class.getName(), R.string.ports_scanner, R.drawable.ic_menu_port_scan));
        // The icon here is ic_menu_upnp rather than ic_menu_upnp_final, which the documentation
        // row for the same tool uses, so the two screens show different artwork.
        shortcutList.add(new ToolShortcut(UPnPDeviceScanActivity.class.getName(), R.string.upnp_scanner, R.drawable.ic_menu_upnp));
        shortcutList.add(new ToolShortcut(BonjourScanActivity.class.getName(), R.string.bonjour_browser, R.drawable.ic_menu_bonjour_browser));
        shortcutList.add(new ToolShortcut(TelnetShellActivity.class.getName(), R.string.text_telnet, R.drawable.ic_menu_telnet));
        shortcutList.add(new ToolShortcut(SecureShellActivity.class.getName(), R.string.secure_shell, R.drawable.ic_menu_ssh));
        shortcutList.add(new ToolShortcut(FTPClientActivity.class.getName(), R.string.ftp_client, R.drawable.ic_menu_ftp));
        shortcutList.add(new ToolShortcut(FTPServerActivity.class.getName(), R.string.ftp_server, R.drawable.ic_menu_ftp_server));
        shortcutList.add(new ToolShortcut(DnsChangerActivity.class.getName(), R.string.dns_changer, R.drawable.ic_menu_dns_changer));
        // Site crawler and the DNS, DMARC, propagation and reputation tools below are listed by
        // their fragment classes.
        shortcutList.add(new ToolShortcut(SiteCrawlerFragment.class.getName(), R.string.site_crawler, R.drawable.ic_menu_web_crawler));
        shortcutList.add(new ToolShortcut(DnsLookupFragment.class.getName(), R.string.dns_lookup, R.drawable.ic_menu_dns_lookup));
        shortcutList.add(new ToolShortcut(DmarcLookupFragment.class.getName(), R.string.dmarc_lookup, R.drawable.ic_dmarc));
        shortcutList.add(new ToolShortcut(DnsPropagationFragment.class.getName(), R.string.dns_propagation, R.drawable.ic_dns_propgation));
        shortcutList.add(new ToolShortcut(DnsReputationFragment.class.getName(), R.string.dns_reputation, R.drawable.ic_dns_reputation));
        shortcutList.add(new ToolShortcut(WakeOnLanActivity.class.getName(), R.string.wake_on_lan, R.drawable.ic_menu_wol));
        // IP lookup comes before MAC lookup here, which is the reverse of their order in the
        // documentation list.
        shortcutList.add(new ToolShortcut(IpLookupFragment.class.getName(), R.string.ip_lookup, R.drawable.ic_menu_ip_lookup));
        shortcutList.add(new ToolShortcut(MacLookupFragment.class.getName(), R.string.mac_lookup, R.drawable.ic_menu_mac_lookup));
        shortcutList.add(new ToolShortcut(HostIpConvertFragment.class.getName(), R.string.host_ip_converter, R.drawable.ic_menu_host_convert));
        shortcutList.add(new ToolShortcut(IpCalculatorFragment.class.getName(), R.string.ip_calculator, R.drawable.ic_menu_ip_calc));
        // The remaining entries, the encoders, decoders and generators, are all Activity classes.
        shortcutList.add(new ToolShortcut(URLEncodeDecodeActivity.class.getName(), R.string.url_encoder_decoder, R.drawable.ic_menu_url_enc));
        shortcutList.add(new ToolShortcut(Base64EncodeDecodeActivity.class.getName(), R.string.base64_encoder_decoder, R.drawable.ic_menu_base64_enc));
        shortcutList.add(new ToolShortcut(HexEncodeDecodeActivity.class.getName(), R.string.hex_encoder_decoder, R.drawable.ic_menu_hex_encode));
        shortcutList.add(new ToolShortcut(PasswordGenerateActivity.class.getName(), R.string.password_generator, R.drawable.ic_password_generator));
        shortcutList.add(new ToolShortcut(UUIDGenerateActivity.class.getName(), R.string.uuid_generator, R.drawable.ic_uuid_generator));
        shortcutList.add(new ToolShortcut(HashGenerateActivity.class.getName(), R.string.hash_generator, R.drawable.ic_hash_generator));
        return shortcutList;
    }
}
