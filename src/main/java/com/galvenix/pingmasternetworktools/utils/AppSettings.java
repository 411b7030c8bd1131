/*
 * Persists the app's settings in one private SharedPreferences file and shares a single accessor
 * instance across the app. Most methods are one-key getters and setters, and each getter carries
 * its own fallback, so a key that was never written reads as that default. The build methods
 * gather several stored values into configuration objects for ping, visual ping, trace route and
 * iPerf. The ping builders replace empty text fields with fixed numbers and look up a display
 * label from paired resource arrays. saveAll and getAllPreferences read and write the whole store
 * in bulk.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.models.IPerfConfig;
import com.galvenix.pingmasternetworktools.models.PingConfig;
import com.galvenix.pingmasternetworktools.models.TraceRouteConfig;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pro.R;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Stores and retrieves the app settings and configurations.
 */
public class AppSettings {
    /**
     * Created lazily by the first getInstance call and reused after that, so every caller reads
     * and writes through the same preferences object.
     */
    private static AppSettings appSettings;
    /**
     * Backing store for every key in this class. Writes use apply(), so a value is visible to the
     * next read at once, while the disk write happens in the background.
     */
    private final SharedPreferences preferences;

    /**
     * Private so that instances come only from getInstance.
     */
    private AppSettings(Context context) {
        // The file name and MODE_PRIVATE pick the store. Changing the name would make every saved
        // setting read back as its default.
        preferences = context.getSharedPreferences("pingmaster", Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance from the given context on the first call only. The context passed to any
     * later call is ignored.
     */
    public static AppSettings getInstance(Context context) {
        if (appSettings == null) {
            appSettings = new AppSettings(context);
        }
        return appSettings;
    }

    /**
     * Turns a stored protocol value into its display name. It finds the value's index in
     * ping_protocols_values and takes the string at the same index in ping_protocols, so the two
     * arrays must keep the same order and length. A value with no match, such as an out-of-range
     * stored int, gets the first label.
     */
    private String getPingProtocolLabel(Context context, int pingProtocol) {
        String[] pingProtocols = context.getResources().getStringArray(R.array.ping_protocols);
        int[] pingProtocolValues = context.getResources().getIntArray(R.array.ping_protocols_values);

        // Fallback used when the loop below finds no matching value.
        String label = pingProtocols[0];
        for (int i = 0; i < pingProtocolValues.length; i++) {
            if (pingProtocolValues[i] == pingProtocol) {
                label = pingProtocols[i];
                break;
            }
        }

        // Keep only the part of the label after the colon
        if (label.contains(":")) {
            // Only the first colon splits the label, so a label 'A: B: C' becomes 'B: C'. A label
            // without a colon is returned whole.
            label = label.substring(label.indexOf(":") + 1).trim();
        }

        return label;
    }

    /**
     * Same lookup as getPingProtocolLabel, but against the visual ping resource arrays. The same
     * rules apply: matching order and length, fallback to the first label, and cutting after the
     * first colon.
     */
    private String getVisualPingProtocolLabel(Context context, int pingProtocol) {
        String[] pingProtocols = context.getResources().getStringArray(R.array.visual_ping_protocols);
        int[] pingProtocolValues = context.getResources().getIntArray(R.array.visual_ping_protocols_values);

        String label = pingProtocols[0];
        for (int i = 0; i < pingProtocolValues.length; i++) {
            if (pingProtocolValues[i] == pingProtocol) {
                label = pingProtocols[i];
                break;
            }
        }

        // Keep only the part of the label after the colon
        if (label.contains(":")) {
            label = label.substring(label.indexOf(":") + 1).trim();
        }

        return label;
    }

    /**
     * An empty string means no block count was stored. buildIPerfConfig passes it through as is
     * and puts no default in its place.
     */
    public String getIperfTransmitWithinBlocks() {
        return preferences.getString("iperf_transmit_within_blocks", "");
    }

    public boolean isPasswordUppercaseSelected() {
        return preferences.getBoolean("password_uppercase_selected", true);
    }

    public void setPingPacketSize(String value) {
        preferences.edit().putString("ping_packet_size", value).apply();
    }

    public String getIperfTransmitWithinBytes() {
        return preferences.getString("iperf_transmit_within_bytes", "");
    }

    /**
     * Acceptance is stored as an int and not a boolean. Only the exact value 1 counts as accepted,
     * and an absent key reads as 0.
     */
    public boolean isTermsPrivacyAccepted() {
        return preferences.getInt("terms_privacy_accepted", 0) == 1;
    }

    public void setPingPort(String value) {
        preferences.edit().putString("ping_port", value).apply();
    }

    /**
     * Defaults to unit index 1 when nothing has been stored.
     */
    public int getIperfTransmitWithinBytesUnit() {
        return preferences.getInt("iperf_transmit_within_bytes_unit", 1);
    }

    public boolean isUuidBracesEnabled() {
        return preferences.getBoolean("uuid_braces_enable", false);
    }

    public void setPingProtocol(int value) {
        preferences.edit().putInt("ping_protocol", value).apply();
    }

    public String getIperfTransmitWithinTime() {
        return preferences.getString("iperf_transmit_within_time", "");
    }

    public boolean isUuidHexEnabled() {
        return preferences.getBoolean("uuid_hex_enable", false);
    }

    public void setPingTtl(String value) {
        preferences.edit().putString("ping_ttl", value).apply();
    }

    /**
     * Defaults to 0. buildIPerfConfig copies this value unchanged.
     */
    public int getIperfTransmitWithinType() {
        return preferences.getInt("iperf_transmit_within_type", 0);
    }

    public boolean isUuidHyphensEnabled() {
        // Hyphens are the only UUID format option that defaults to on. Braces, hex and uppercase
        // all default to off.
        return preferences.getBoolean("uuid_hyphens_enable", true);
    }

    public void setPingTimeout(String value) {
        preferences.edit().putString("ping_timeout", value).apply();
    }

    public boolean isUuidUppercaseEnabled() {
        return preferences.getBoolean("uuid_uppercase_enable", false);
    }

    public void setPingTimeoutTraceRoute(String value) {
        preferences.edit().putString("ping_timeout_trace_route", value).apply();
    }

    public boolean isLanPermissionDialogDoNotAsk() {
        return preferences.getBoolean("lan_permission_dialog_do_not_ask", false);
    }

    public void setAppNetworkUsageDisplayFor(int value) {
        preferences.edit().putInt("app_network_usage_display_for", value).apply();
    }

    public void setPortScanType(int value) {
        preferences.edit().putInt("port_scan_type", value).apply();
    }

    public String getLastLanScanBssid() {
        return preferences.getString("last_lan_scan_bssid", "");
    }

    public void setAppNetworkUsageFilter(int value) {
        preferences.edit().putInt("app_network_usage_filter", value).apply();
    }

    public void setPortTimeout(String value) {
        preferences.edit().putString("port_timeout", value).apply();
    }

    public String getLastSearch() {
        return preferences.getString("last_search", "demo-site.example");
    }

    public void setAppNetworkUsageSortBy(int value) {
        preferences.edit().putInt("app_network_usage_sort_by", value).apply();
    }

    public void setRandomIv(String value) {
        preferences.edit().putString("random_iv", value).apply();
    }

    public String getLastSearchMacAddress() {
        return preferences.getString("last_search_mac_address", "");
    }

    public void setNetworkUsageSortByName(int value) {
        preferences.edit().putInt("network_usage_sort_by_name", value).apply();
    }

    public void setRandomSecreteKey(String value) {
        preferences.edit().putString("random_secrete_key", value).apply();
    }

    public String getSortedListIds() {
        return preferences.getString("sorted_list_ids", "");
    }

    public void setAppNetworkUsageSortByReceived(int value) {
        preferences.edit().putInt("app_network_usage_sort_by_received", value).apply();
    }

    public void setSshFontSize(int value) {
        preferences.edit().putInt("ssh_font_size", value).apply();
    }

    public String getManualPorts() {
        return preferences.getString("manual_ports", "");
    }

    public void setAppNetworkUsageSortBySent(int value) {
        preferences.edit().putInt("app_network_usage_sort_by_sent", value).apply();
    }

    /**
     * Serialises the server to JSON with Gson. A null argument stores an empty string, which
     * getSelectedDnsServer treats as no selection.
     */
    public void setSelectedDnsServer(DnsServer value) {
        String jsonServer = "";
        if (value != null) {
            Gson gson = new Gson();
            jsonServer = gson.toJson(value);
        }
        preferences.edit().putString("selected_dns_changer_server", jsonServer).apply();
    }

    public String getManualWhoisServer() {
        return preferences.getString("manual_whois_server", "");
    }

    public void setSpeedMeasureCellDataDoNotAsk(boolean value) {
        preferences.edit().putBoolean("speed_measure_cell_data_do_not_ask", value).apply();
    }

    public void setSubnetScanPortTimeout(String value) {
        preferences.edit().putString("subnet_scan_port_timeout", value).apply();
    }

    public String getMaxHops() {
        return preferences.getString("max_hops", "");
    }

    public void setDnsChangerIpv6Enable(boolean value) {
        preferences.edit().putBoolean("dns_changer_ipv6_enable", value).apply();
    }

    public void setSubnetScanPorts(String value) {
        preferences.edit().putString("subnet_scan_ports", value).apply();
    }

    /**
     * Defaults to a length of 16 when nothing has been stored.
     */
    public int getPasswordGenerateLength() {
        return preferences.getInt("password_generate_length", 16);
    }

    public void setDnsLookupQueryRecordType(int value) {
        preferences.edit().putInt("dns_lookup_query_record_type", value).apply();
    }

    public void setTelnetShellFontSize(int value) {
        preferences.edit().putInt("telnet_shell_font_size", value).apply();
    }

    /**
     * Each stored text field that is empty falls back to a fixed value: interval 1000 ms, timeout
     * 3000 ms, count 4, packet size 56 and TTL 64. Non-empty values are passed on as the stored
     * strings and are not parsed here, so whatever text was saved reaches PingConfig.
     */
    public PingConfig buildPingConfig(Context context) {
        PingConfig pingConfig = new PingConfig();

        // Ping Interval IN milliseconds
        pingConfig.setInterval(TextUtils.isEmpty(getPingInterval()) ? String.valueOf(1000) : getPingInterval());
        // Ping Timeout in milliseconds
        pingConfig.setTimeout(TextUtils.isEmpty(getPingTimeout()) ? String.valueOf(3000) : getPingTimeout());
        // Ping count i.e. number of requests to send
        pingConfig.setCount(TextUtils.isEmpty(getPingCount()) ? String.valueOf(4) : getPingCount());
        // Packet Size
        pingConfig.setPacketSize(TextUtils.isEmpty(getPingPacketSize()) ? String.valueOf(56) : getPingPacketSize());
        // TTL
        pingConfig.setTtl(TextUtils.isEmpty(getPingTtl()) ? String.valueOf(64) : getPingTtl());

        // Read once, so the stored protocol, the port choice and the label all use the same value.
        int pingProtocol = getPingProtocol();
        // Set Protocol
        pingConfig.setPingProtocol(pingProtocol);

        // Set Port
        switch (pingProtocol) {
            // Only protocol values 1 to 4 get a port. Values 1 and 2 default to 80, 3 to 443 and 4
            // to 1935. Any other value, including the default 0, leaves the port unset. A stored
            // ping_port wins over these defaults: protocol 3 with ping_port '8443' gives port
            // '8443'.
            case 1:
            case 2:
                pingConfig.setPort(TextUtils.isEmpty(getPingPort()) ? String.valueOf(80) : getPingPort());
                break;
            case 3:
                pingConfig.setPort(TextUtils.isEmpty(getPingPort()) ? String.valueOf(443) : getPingPort());
                break;
            case 4:
                pingConfig.setPort(TextUtils.isEmpty(getPingPort()) ? String.valueOf(1935) : getPingPort());
                break;
            default:
                break;
        }

        // The label comes from the same protocol value, so an unknown value gets the first entry
        // of the resource array.
        String pingLabel = getPingProtocolLabel(context, pingProtocol);
        pingConfig.setPingProtocolDisplay(pingLabel);

        return pingConfig;
    }

    public void setDnsLookupServer(String value) {
        preferences.edit().putString("dns_lookup_server", value).apply();
    }

    /**
     * Only ever records acceptance. Passing false writes nothing, so an earlier acceptance cannot
     * be cleared through this method.
     */
    public void setTermsPrivacyAccepted(boolean value) {
        if (value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("terms_privacy_accepted", 1);
            editor.apply();
        }
    }

    /**
     * Returns an empty string when unset. buildPingConfig then replaces it with a count of 4.
     */
    public String getPingCount() {
        return preferences.getString("ping_count", "");
    }

    public void setDnsPropagationRecordType(int value) {
        preferences.edit().putInt("dns_propagation_record_type", value).apply();
    }

    public void setUuidBracesEnable(boolean value) {
        preferences.edit().putBoolean("uuid_braces_enable", value).apply();
    }

    /**
     * Uses a separate key from getPingCount, so trace-route and plain ping counts are stored
     * independently.
     */
    public String getPingCountTraceRoute() {
        return preferences.getString("ping_count_trace_route", "");
    }

    public void setIpCalcAddress(String value) {
        preferences.edit().putString("ip_calc_address", value).apply();
    }

    public void setUuidHexEnable(boolean value) {
        preferences.edit().putBoolean("uuid_hex_enable", value).apply();
    }

    public String getPingInterval() {
        return preferences.getString("ping_interval", "");
    }

    public void setIpCalcSubnetMaskCidr(String value) {
        preferences.edit().putString("ip_calc_subnet_mask_cidr", value).apply();
    }

    public void setUuidHyphensEnable(boolean value) {
        preferences.edit().putBoolean("uuid_hyphens_enable", value).apply();
    }

    public String getPingPacketSize() {
        return preferences.getString("ping_packet_size", "");
    }

    public void setIpRangeMaxIp(String value) {
        preferences.edit().putString("ip_range_max_ip", value).apply();
    }

    public void setUuidUppercaseEnable(boolean value) {
        preferences.edit().putBoolean("uuid_uppercase_enable", value).apply();
    }

    public String getPingPort() {
        return preferences.getString("ping_port", "");
    }

    public void setIpRangeMinIp(String value) {
        preferences.edit().putString("ip_range_min_ip", value).apply();
    }

    public void setVisualPingPort(String value) {
        preferences.edit().putString("visual_ping_port", value).apply();
    }

    /**
     * Defaults to 0. buildPingConfig assigns no port for that value.
     */
    public int getPingProtocol() {
        return preferences.getInt("ping_protocol", 0);
    }

    public void setIperfBandwidthLimit(String value) {
        preferences.edit().putString("iperf_bandwidth_limit", value).apply();
    }

    public void setVisualPingProtocol(int value) {
        preferences.edit().putInt("visual_ping_protocol", value).apply();
    }

    public String getPingTtl() {
        return preferences.getString("ping_ttl", "");
    }

    public void setIperfBandwidthLimitUnit(int value) {
        preferences.edit().putInt("iperf_bandwidth_limit_unit", value).apply();
    }

    public void setAppWhatsNewVersion(int value) {
        preferences.edit().putInt("app_whats_new_version", value).apply();
    }

    public String getPingTimeout() {
        return preferences.getString("ping_timeout", "");
    }

    public void setIperfServerHandleOneClient(boolean value) {
        preferences.edit().putBoolean("iperf_server_handle_one_client", value).apply();
    }

    public void setWhoisServer(String value) {
        preferences.edit().putString("whois_server", value).apply();
    }

    /**
     * Uses a separate key from ping_timeout. buildTraceRouteConfig falls back to 2000 ms when this
     * is empty.
     */
    public String getPingTimeoutTraceRoute() {
        return preferences.getString("ping_timeout_trace_route", "");
    }

    public void setIperfIpVersion(int value) {
        preferences.edit().putInt("iperf_ip_version", value).apply();
    }

    /**
     * Writes the whole map through one editor and one apply(), so the entries are stored as a
     * single batch. Only Boolean, Float, Integer, Long and String values are written. Entries of
     * any other type, including null values and string sets, are skipped without notice. Keys that
     * are not in the map stay as they are, so this merges into the store and does not replace it.
     */
    public void saveAll(Map<String, ?> items) {
        SharedPreferences.Editor editor = preferences.edit();

        for (Map.Entry<String, ?> item : items.entrySet()) {
            Object value = item.getValue();

            String key = item.getKey();

            if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value));
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value));
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value));
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value));
            } else if (value instanceof String) {
                editor.putString(key, ((String) value));
            }
        }

        // Nothing is stored before this call. apply() gives no success result to check.
        editor.apply();
    }

    public int getPortScanType() {
        return preferences.getInt("port_scan_type", 0);
    }

    public void setIperfMode(int value) {
        preferences.edit().putInt("iperf_mode", value).apply();
    }

    public void setAppLanguage(String value) {
        preferences.edit().putString("app_language", value).apply();
    }

    /**
     * Returns every stored key with its typed value. Passing this map back to saveAll restores
     * every entry of the five supported types.
     */
    public Map<String, ?> getAllPreferences() {
        return preferences.getAll();
    }

    public String getPortTimeout() {
        return preferences.getString("port_timeout", "");
    }

    public void setIperfParallelStreams(String value) {
        preferences.edit().putString("iperf_parallel_streams", value).apply();
    }

    public void setAppCrashReporting(boolean value) {
        preferences.edit().putBoolean("app_crash_reporting", value).apply();
    }

    public String getAppLanguage() {
        // Defaults to the value "auto" when no language has been chosen.
        return preferences.getString("app_language", "auto");
    }

    public String getRandomIv() {
        return preferences.getString("random_iv", "");
    }

    public void setIperfPort(String value) {
        preferences.edit().putString("iperf_port", value).apply();
    }

    public void setInitDone(boolean value) {
        preferences.edit().putBoolean("init_done", value).apply();
    }

    public int getAppNetworkUsageDisplayFor() {
        // The network-usage display and filter settings both default to 2 when unset.
        return preferences.getInt("app_network_usage_display_for", 2);
    }

    public String getRandomSecreteKey() {
        return preferences.getString("random_secrete_key", "");
    }

    public void setIperfProtocol(int value) {
        preferences.edit().putInt("iperf_protocol", value).apply();
    }

    public void setShowDnsChangerActiveOnHome(boolean value) {
        preferences.edit().putBoolean("show_dns_changer_active_on_home", value).apply();
    }

    public int getAppNetworkUsageFilter() {
        return preferences.getInt("app_network_usage_filter", 2);
    }

    public int getSshFontSize() {
        // The SSH and telnet font sizes are stored separately, and both default to 11.
        return preferences.getInt("ssh_font_size", 11);
    }

    public void setIperfReverseMode(boolean value) {
        preferences.edit().putBoolean("iperf_reverse_mode", value).apply();
    }

    public void setShowFtpServerRunningOnHome(boolean value) {
        preferences.edit().putBoolean("show_ftp_server_running_on_home", value).apply();
    }

    public int getAppNetworkUsageSortBy() {
        // Defaults: sort-by 3, sort-by-received 2, sort-by-sent 4, sort-by-name 0.
        return preferences.getInt("app_network_usage_sort_by", 3);
    }

    /**
     * An absent or empty value returns DnsServerRepository's getCloudflareServer() result.
     * Otherwise the stored JSON is turned back into a DnsServer. Renaming DnsServer fields would
     * leave values stored under the old field names unmapped.
     */
    public DnsServer getSelectedDnsServer() {
        if (TextUtils.isEmpty(preferences.getString("selected_dns_changer_server", ""))) {
            return DnsServerRepository.getInstance().getCloudflareServer();
        } else {
            Gson gson = new Gson();
            return gson.fromJson(
                    preferences.getString("selected_dns_changer_server", ""),
                    DnsServer.class
            );
        }
    }

    public void setIperfTransmitWithinBlocks(String value) {
        preferences.edit().putString("iperf_transmit_within_blocks", value).apply();
    }

    public void setAppTheme(String value) {
        preferences.edit().putString("app_theme", value).apply();
    }

    public int getNetworkUsageSortByName() {
        return preferences.getInt("network_usage_sort_by_name", 0);
    }

    public void setIperfTransmitWithinBytes(String value) {
        preferences.edit().putString("iperf_transmit_within_bytes", value).apply();
    }

    public int getAppNetworkUsageSortByReceived() {
        return preferences.getInt("app_network_usage_sort_by_received", 2);
    }

    public void setIperfTransmitWithinBytesUnit(int value) {
        preferences.edit().putInt("iperf_transmit_within_bytes_unit", value).apply();
    }

    public int getAppNetworkUsageSortBySent() {
        return preferences.getInt("app_network_usage_sort_by_sent", 4);
    }

    public boolean isShowDnsChangerActiveOnHome() {
        return preferences.getBoolean("show_dns_changer_active_on_home", true);
    }

    public void setIperfTransmitWithinTime(String value) {
        preferences.edit().putString("iperf_transmit_within_time", value).apply();
    }

    public boolean isSpeedMeasureCellDataDoNotAsk() {
        return preferences.getBoolean("speed_measure_cell_data_do_not_ask", false);
    }

    public boolean isShowFtpServerRunningOnHome() {
        return preferences.getBoolean("show_ftp_server_running_on_home", true);
    }

    public void setIperfTransmitWithinType(int value) {
        preferences.edit().putInt("iperf_transmit_within_type", value).apply();
    }

    public int getDnsLookupQueryRecordType() {
        return preferences.getInt("dns_lookup_query_record_type", 0);
    }

    public String getSubnetScanPortTimeout() {
        return preferences.getString("subnet_scan_port_timeout", "");
    }

    public void setLanPermissionDialogDoNotAsk(boolean value) {
        preferences.edit().putBoolean("lan_permission_dialog_do_not_ask", value).apply();
    }

    public String getDnsLookupServer() {
        return preferences.getString("dns_lookup_server", "8.8.8.8");
    }

    public String getSubnetScanPorts() {
        // The default is one comma-separated string of six port numbers.
        return preferences.getString("subnet_scan_ports", "80,443,7,53,135,445");
    }

    public void setLastLanScanBssid(String value) {
        preferences.edit().putString("last_lan_scan_bssid", value).apply();
    }

    public int getDnsPropagationRecordType() {
        return preferences.getInt("dns_propagation_record_type", 1);
    }

    public int getTelnetShellFontSize() {
        return preferences.getInt("telnet_shell_font_size", 11);
    }

    public void setLastSearch(String value) {
        preferences.edit().putString("last_search", value).apply();
    }

    public String getIpCalcAddress() {
        return preferences.getString("ip_calc_address", "");
    }

    public String getAppTheme() {
        // Defaults to "theme_dark" when no theme has been stored.
        return preferences.getString("app_theme", "theme_dark");
    }

    public void setLastSearchMacAddress(String value) {
        preferences.edit().putString("last_search_mac_address", value).apply();
    }

    public String getIpCalcSubnetMaskCidr() {
        return preferences.getString("ip_calc_subnet_mask_cidr", "");
    }

    /**
     * Uses only the trace-route keys. Empty values fall back to 30 max hops, a 2000 ms timeout and
     * a count of 1, passed on as strings.
     */
    public TraceRouteConfig buildTraceRouteConfig() {
        TraceRouteConfig traceRouteConfig = new TraceRouteConfig();

        // Max Hops
        traceRouteConfig.setMaxHops(TextUtils.isEmpty(getMaxHops()) ? String.valueOf(30) : getMaxHops());
        // Timeout
        traceRouteConfig.setTimeout(TextUtils.isEmpty(getPingTimeoutTraceRoute()) ? String.valueOf(2000) : getPingTimeoutTraceRoute());
        // Count
        traceRouteConfig.setCount(TextUtils.isEmpty(getPingCountTraceRoute()) ? String.valueOf(1) : getPingCountTraceRoute());

        return traceRouteConfig;
    }

    public void setSortedListIds(String value) {
        preferences.edit().putString("sorted_list_ids", value).apply();
    }

    public String getIpRangeMaxIp() {
        return preferences.getString("ip_range_max_ip", "");
    }

    /**
     * Unlike buildPingConfig, only the port and the protocol come from storage. Timeout 3000 ms,
     * count 30, packet size 56 and TTL 64 are fixed, and the interval depends on the protocol.
     */
    public PingConfig buildVisualPingConfig(Context context) {
        PingConfig pingConfig = new PingConfig();

        int pingProtocol = getVisualPingProtocol();

        // Ping Timeout in milliseconds
        pingConfig.setTimeout(String.valueOf(3000));
        // Ping count i.e. number of requests to send
        pingConfig.setCount("30");
        // Packet Size
        pingConfig.setPacketSize(String.valueOf(56));
        // TTL
        pingConfig.setTtl(String.valueOf(64));
        // Set Protocol
        pingConfig.setPingProtocol(pingProtocol);

        // Base interval for protocol 0 and any value not handled below. Protocols 1 to 3 overwrite
        // it.
        pingConfig.setInterval("200");

        switch (pingProtocol) {
            // Protocol 1 uses port 80 and a 100 ms interval. Protocol 2 uses port 80 and 10 ms,
            // and protocol 3 uses port 443 and 10 ms. Protocol 2 with an empty visual_ping_port
            // gives port '80' and interval '10'. Value 4 has no case here, so it keeps 200 ms and
            // gets no port.
            case 1:
                pingConfig.setPort(TextUtils.isEmpty(getVisualPingPort()) ? String.valueOf(80) : getVisualPingPort());
                pingConfig.setInterval("100");
                break;
            case 2:
                pingConfig.setPort(TextUtils.isEmpty(getVisualPingPort()) ? String.valueOf(80) : getVisualPingPort());
                pingConfig.setInterval("10");
                break;
            case 3:
                pingConfig.setPort(TextUtils.isEmpty(getVisualPingPort()) ? String.valueOf(443) : getVisualPingPort());
                pingConfig.setInterval("10");
                break;
            default:
                break;
        }

        // Resolved from the visual ping arrays, not the ping_protocols arrays used by
        // buildPingConfig.
        String pingTypeDisplayName = getVisualPingProtocolLabel(context, pingProtocol);
        pingConfig.setPingProtocolDisplay(pingTypeDisplayName);

        return pingConfig;
    }

    public void setManualPorts(String value) {
        preferences.edit().putString("manual_ports", value).apply();
    }

    public String getIpRangeMinIp() {
        return preferences.getString("ip_range_min_ip", "");
    }

    /**
     * Kept apart from ping_port, so the visual ping and the plain ping each remember their own
     * port.
     */
    public String getVisualPingPort() {
        return preferences.getString("visual_ping_port", "");
    }

    public void setManualWhoisServer(String value) {
        preferences.edit().putString("manual_whois_server", value).apply();
    }

    public String getIperfBandwidthLimit() {
        return preferences.getString("iperf_bandwidth_limit", "");
    }

    public int getVisualPingProtocol() {
        return preferences.getInt("visual_ping_protocol", 0);
    }

    public void setMaxHops(String value) {
        preferences.edit().putString("max_hops", value).apply();
    }

    public int getIperfBandwidthLimitUnit() {
        return preferences.getInt("iperf_bandwidth_limit_unit", 1);
    }

    /**
     * Defaults to 0 when nothing has been stored.
     */
    public int getAppWhatsNewVersion() {
        return preferences.getInt("app_whats_new_version", 0);
    }

    public void setNativePingAvailable(boolean value) {
        preferences.edit().putBoolean("native_ping_available", value).apply();
    }

    /**
     * Copies the stored iPerf settings as they are, with no defaults filled in. Unset text fields
     * such as the port, the bandwidth limit or the parallel stream count reach IPerfConfig as
     * empty strings.
     */
    public IPerfConfig buildIPerfConfig() {
        IPerfConfig iPerfConfig = new IPerfConfig();

        iPerfConfig.setIpVersion(getIperfIpVersion());
        iPerfConfig.setMode(getIperfMode());
        iPerfConfig.setPort(getIperfPort());
        iPerfConfig.setBandwidthLimit(getIperfBandwidthLimit());
        iPerfConfig.setBandwidthUnit(getIperfBandwidthLimitUnit());
        iPerfConfig.setTransmitWithinType(getIperfTransmitWithinType());
        iPerfConfig.setTransmitWithinByteUnit(getIperfTransmitWithinBytesUnit());
        iPerfConfig.setTransmitWithinTime(getIperfTransmitWithinTime());
        iPerfConfig.setTransmitWithinBytes(getIperfTransmitWithinBytes());
        iPerfConfig.setTransmitWithinBlocks(getIperfTransmitWithinBlocks());
        iPerfConfig.setRunInReverseMode(isIperfReverseMode());
        iPerfConfig.setProtocol(getIperfProtocol());
        // Reads iperf_server_handle_one_client, which defaults to true.
        iPerfConfig.setHandleOnClientAndStop(isIperfServerHandleOneClient());
        iPerfConfig.setParallelStream(getIperfParallelStreams());

        return iPerfConfig;
    }

    /**
     * Defaults to the string "0", unlike getManualWhoisServer, which defaults to empty.
     */
    public String getWhoisServer() {
        return preferences.getString("whois_server", "0");
    }

    public void setPasswordGenerateLength(int value) {
        preferences.edit().putInt("password_generate_length", value).apply();
    }

    public boolean isIperfServerHandleOneClient() {
        return preferences.getBoolean("iperf_server_handle_one_client", true);
    }

    public boolean isAppCrashReporting() {
        // Crash reporting defaults to on.
        return preferences.getBoolean("app_crash_reporting", true);
    }

    public void setPasswordLowercaseSelected(boolean value) {
        preferences.edit().putBoolean("password_lowercase_selected", value).apply();
    }

    public int getIperfIpVersion() {
        return preferences.getInt("iperf_ip_version", 0);
    }

    public boolean isDnsChangerIpv6Enable() {
        return preferences.getBoolean("dns_changer_ipv6_enable", false);
    }

    public void setPasswordNumbersSelected(boolean value) {
        preferences.edit().putBoolean("password_numbers_selected", value).apply();
    }

    public int getIperfMode() {
        return preferences.getInt("iperf_mode", 0);
    }

    public boolean isInitDone() {
        // Reads as false until setInitDone(true) has been stored.
        return preferences.getBoolean("init_done", false);
    }

    public void setPasswordSymbolsSelected(boolean value) {
        preferences.edit().putBoolean("password_symbols_selected", value).apply();
    }

    public String getIperfParallelStreams() {
        return preferences.getString("iperf_parallel_streams", "");
    }

    public boolean isNativePingAvailable() {
        // Treated as available until false is stored.
        return preferences.getBoolean("native_ping_available", true);
    }

    public void setPasswordUppercaseSelected(boolean value) {
        preferences.edit().putBoolean("password_uppercase_selected", value).apply();
    }

    public String getIperfPort() {
        return preferences.getString("iperf_port", "");
    }

    public boolean isPasswordLowercaseSelected() {
        return preferences.getBoolean("password_lowercase_selected", true);
    }

    public void setPingCount(String value) {
        preferences.edit().putString("ping_count", value).apply();
    }

    public int getIperfProtocol() {
        return preferences.getInt("iperf_protocol", 0);
    }

    public boolean isPasswordNumbersSelected() {
        return preferences.getBoolean("password_numbers_selected", true);
    }

    public void setPingCountTraceRoute(String value) {
        preferences.edit().putString("ping_count_trace_route", value).apply();
    }

    public boolean isIperfReverseMode() {
        return preferences.getBoolean("iperf_reverse_mode", false);
    }

    public boolean isPasswordSymbolsSelected() {
        // Symbols are the only password character class that defaults to off. Uppercase, lowercase
        // and numbers default to on.
        return preferences.getBoolean("password_symbols_selected", false);
    }

    public void setPingInterval(String value) {
        preferences.edit().putString("ping_interval", value).apply();
    }
}
