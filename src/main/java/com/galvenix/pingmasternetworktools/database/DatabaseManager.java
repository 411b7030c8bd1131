/*
 * Persists the app's network-tool data in one SQLite database: saved host suggestions, discovered
 * LAN devices and their online/offline history, wireless networks keyed by BSSID,
 * MAC-to-manufacturer entries, Wake-on-LAN, Telnet, SSH and FTP hosts, FTP server settings, custom
 * DNS servers, cached IP lookups and speed-test history. Callers get the single instance from
 * getInstance and use its public methods. Each public method brackets its work with
 * acquireDatabase and releaseDatabase, which share one open SQLiteDatabase through a reference
 * count. The private find and exists helpers read that shared handle directly, so they must run
 * inside such a bracket. Reads map cursor rows into model objects, and the two history readers
 * also fold rows into grouped lists.
 */
package com.galvenix.pingmasternetworktools.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.models.FTPHost;
import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.models.FavoriteHost;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.models.LanDeviceHistory;
import com.galvenix.pingmasternetworktools.models.LanDeviceHistoryData;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.models.SSHHost;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureHistory;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureHistoryData;
import com.galvenix.pingmasternetworktools.models.TelnetHost;
import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.models.WirelessNetworkInfo;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every table name, column name and DDL string is a constant, so each SQL statement in the class
 * is built from the same names. Changing a constant's text renames the column in onCreate and in
 * every query at once. Database files that already exist keep the old name, because onCreate never
 * runs again for them.
 */
public class DatabaseManager {
    //database constants
    private static final String DB_NAME = "pingmaster.db";
    /**
     * Passed to SQLiteOpenHelper. onCreate runs only when no database file exists yet, and
     * onUpgrade below is empty, so raising this number alone changes no table in an existing file.
     */
    private static final int DB_VERSION = 1;

    //table names
    private static final String TABLE_SUGGESTIONS = "tbl_suggestions";
    /**
     * Table names are spliced into the SQL text and never bound as parameters, because SQLite
     * placeholders can only stand for values, not identifiers.
     */
    private static final String TABLE_DISCOVERED_LAN = "tbl_discovered_lan";
    private static final String TABLE_DEVICE_MANUFACTURER = "tbl_device_manufacturer";
    private static final String TABLE_WAKE_ON_LAN_HOSTS = "tbl_wake_on_lan_hosts";
    private static final String TABLE_WIRELESS_NETWORKS = "tbl_wireless_networks";
    private static final String TABLE_SPEED_MEASURE_HISTORY = "tbl_speed_measure_history";
    /**
     * The history table and the recent-host tables use a table_ prefix while the others use tbl_.
     * All queries go through these constants, so the prefix difference never shows outside the
     * class.
     */
    private static final String TABLE_LAN_DEVICE_HISTORY = "table_lan_device_history";
    private static final String TABLE_SSH_RECENT_HOSTS = "table_ssh_recent_hosts";
    private static final String TABLE_TELNET_RECENT_HOSTS = "table_telnet_recent_hosts";
    private static final String TABLE_FTP_RECENT_HOSTS = "table_ftp_recent_hosts";
    private static final String TABLE_FTP_RECENT_SERVERS = "table_ftp_recent_servers";
    private static final String TABLE_DNS_CHANGER_CUSTOM_SERVERS = "table_dns_changer_custom_servers";
    private static final String TABLE_CACHED_IP_LOOKUP = "table_cached_ip_lookup";

    //column names
    //common column
    private static final String KEY_ROW_ID = "row_id";
    //tbl_suggestions column name(s)
    private static final String KEY_SUGGESTION = "suggestion";
    /**
     * Suggestions of every type share one table. searchSuggestions filters on this column, while
     * suggestionExists, suggestionExistsExcludingId, getFavoriteHosts and clearSuggestions ignore
     * it.
     */
    private static final String KEY_SUGGESTION_TYPE = "suggestion_type";
    //tbl_discovered_lan column name(s)
    private static final String KEY_DEVICE_NAME = "key_device_name";
    /**
     * The host-name column is shared by the discovered LAN table and the Wake-on-LAN table; each
     * table has its own copy of the column.
     */
    private static final String KEY_HOST_NAME = "key_host_name";
    private static final String KEY_IP_ADDRESS = "ip_address";
    private static final String KEY_IP_ADDRESS_LOCAL = "ip_address_local";
    private static final String KEY_MAC_ADDRESS = "mac_address";
    private static final String KEY_IPV6_ADDRESS = "ipv6_address";
    private static final String KEY_NOTES = "notes";
    private static final String KEY_WHERE_LOCATED = "where_located";
    private static final String KEY_DEVICE_TYPE = "device_type";
    /**
     * Stored as 1 or 0. Every reader turns it back into a boolean by comparing with 1.
     */
    private static final String KEY_THIS_DEVICE = "this_device";
    private static final String KEY_DEVICE_IN_A_NETWORK = "device_in_a_network";
    /**
     * Written only by the insert branch of saveLanDevice, so the value recorded at first discovery
     * is never overwritten.
     */
    private static final String KEY_FIRST_DISCOVERED = "first_discovered";
    private static final String KEY_LAST_DISCOVERED = "last_discovered";
    /**
     * The online flag appears both in the device table and in the history table.
     * saveLanDeviceHistory compares the two states to decide whether a new history row is needed.
     */
    private static final String KEY_IS_ONLINE = "key_is_online";
    /**
     * The BSSID ties together discovered devices, their history rows and wireless networks, since
     * all three tables carry it. deleteWirelessNetwork uses it to remove a network's dependent
     * rows.
     */
    private static final String KEY_BSSID = "bssid";
    private static final String KEY_SSID = "ssid";
    private static final String KEY_MANUFACTURER = "manufacturer";
    /**
     * findRouterLanByMac matches this column against the literal 2. saveLanDevice stores whatever
     * getConnectedTo returns.
     */
    private static final String KEY_CONNECTED_TO = "key_connected_to";
    /**
     * Stored as 1 or 0 and written on both the insert and update branches of saveLanDevice, so it
     * always reflects the caller's latest LanInfo.
     */
    private static final String KEY_DEVICE_TYPE_EDITED = "device_type_edited";
    //tbl_wireless_networks column name(s)
    private static final String KEY_NETWORK_ADDRESS = "network_address";
    private static final String KEY_CIDR = "cidr";
    /**
     * Kept as its own text column next to network_address and cidr; saveWirelessNetwork writes all
     * three separately from the caller's object.
     */
    private static final String KEY_NETWORK_ADDRESS_CIDR = "network_address_cidr";
    private static final String KEY_LAST_SCAN = "last_scan";
    private static final String KEY_NO_OF_ONLINE_DEVICES = "no_of_online_devices";
    private static final String KEY_NO_OF_DEVICES = "no_of_devices";
    /**
     * Integer not null in the network table, written as 1 or 0 on both save branches.
     */
    private static final String KEY_IS_HOTSPOT = "is_hotspot";
    //tbl_wake_on_lan_hosts column name(s)
    private static final String KEY_WOL_HOST_PORT = "wol_host_port";
    /**
     * Port and packet count are text columns, so getWolHosts returns them as strings and
     * saveWolHost puts them exactly as given.
     */
    private static final String KEY_WOL_HOST_NO_OF_PACKETS = "wol_host_no_of_packets";
    //tbl_speed_measure_history column name(s)
    private static final String KEY_UPLOAD_SPEED_KBPS = "upload_speed_kbps";
    /**
     * Upload and download speeds and latency are real not null columns, read back with getDouble.
     */
    private static final String KEY_DOWNLOAD_SPEED_KBPS = "download_speed_kbps";
    private static final String KEY_LATENCY_MS = "latency_ms";
    private static final String KEY_TEST_SERVER = "test_server";
    private static final String KEY_CELL_OR_WIFI_NAME = "cell_or_wifi_name";
    private static final String KEY_ISP = "isp";
    /**
     * Shared by the speed history and LAN device history tables. Both history readers sort on it
     * in descending order and read it with getLong as a millisecond value that is passed to Date.
     */
    private static final String KEY_HISTORY_TIME = "history_time";
    /**
     * Stored as 1 or 0. getSpeedMeasureHistory treats only 1 as true.
     */
    private static final String KEY_IS_WIFI = "is_wifi";
    //table_lan_device_history column name(s)
    private static final String KEY_LAN_DEVICE_ID = "key_lan_device_id";
    //table_telnet_recent_hosts column name(s)
    private static final String KEY_TELNET_HOST_OR_IP_ADDRESS = "telnet_host_or_ip_address";
    /**
     * The Telnet port is text, so any string the caller supplies is stored unchanged.
     */
    private static final String KEY_TELNET_PORT = "telnet_port";
    //table_ssh_recent_hosts column name(s)
    private static final String KEY_SSH_HOST_OR_IP_ADDRESS = "ssh_host_or_ip_address";
    private static final String KEY_SSH_PORT = "ssh_port";
    private static final String KEY_SSH_USERNAME = "ssh_host_username";
    /**
     * Credentials are plain text columns, written and read back exactly as the model objects hold
     * them.
     */
    private static final String KEY_SSH_PASSWORD = "ssh_host_password";
    //table_ftp_recent_hosts column name(s)
    private static final String KEY_FTP_HOST_OR_IP_ADDRESS = "ftp_host_or_ip_address";
    private static final String KEY_FTP_PORT = "ftp_port";
    private static final String KEY_FTP_USERNAME = "ftp_host_username";
    private static final String KEY_FTP_PASSWORD = "ftp_host_password";
    /**
     * The only integer not null column in the FTP host table, so every insert must include it;
     * saveFtpHost always does.
     */
    private static final String KEY_FTP_PROTOCOL = "ftp_protocol";
    private static final String KEY_FTP_SERVER_PORT = "ftp_server_port";
    private static final String KEY_FTP_SERVER_USERNAME = "ftp_server_username";
    private static final String KEY_FTP_SERVER_PASSWORD = "ftp_server_password";
    private static final String KEY_FTP_SERVER_DIRECTORY = "ftp_server_directory";
    /**
     * The FTP server protocol is integer not null, like the host table's protocol column.
     */
    private static final String KEY_FTP_SERVER_PROTOCOL = "ftp_server_protocol";
    //table_dns_changer_custom_servers column name(s)
    private static final String KEY_DNS_SERVER_NAME = "dns_server_name";
    /**
     * The four DNS address columns are text. saveDnsServer and updateDnsServer pass each value
     * through String.valueOf before writing it.
     */
    private static final String KEY_FIRST_DNS_IPV4 = "first_dns";
    private static final String KEY_SECOND_DNS_IPV4 = "second_dns";
    private static final String KEY_FIRST_DNS_IPV6 = "first_dns_ipv6";
    private static final String KEY_SECOND_DNS_IPV6 = "second_dns_ipv6";
    //table_cached_ip_lookup column name(s)
    private static final String KEY_ASN = "asn";
    private static final String KEY_ISP_CACHED_LOOKUP = "isp";
    private static final String KEY_ORG = "org";
    /**
     * Has the same column text as KEY_IP_ADDRESS, and KEY_ISP_CACHED_LOOKUP likewise equals
     * KEY_ISP. The duplicates never collide because each pair lives in a different table.
     */
    private static final String KEY_IP_ADDRESS_CACHED_LOOKUP = "ip_address";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_CONTINENT = "continent";
    private static final String KEY_POSTAL = "postal";
    private static final String KEY_CURRENCY = "currency";
    //table creation strings
    private static final String CREATE_SUGGESTIONS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text);",
            TABLE_SUGGESTIONS, KEY_ROW_ID, KEY_SUGGESTION, KEY_SUGGESTION_TYPE);

    /**
     * A column declared integer not null must be present in every insert, or SQLite rejects the
     * row. The insert branch of saveLanDevice supplies all of them. Its update branch leaves
     * first_discovered out, so the original sighting time is kept.
     */
    private static final String CREATE_DISCOVERED_LAN_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s text, %s integer not null, %s text, %s text, %s text, %s text, %s integer not null, %s integer not null, %s integer not null, %s integer not null, %s integer not null, %s text, %s text, %s integer not null, %s integer not null);",
            TABLE_DISCOVERED_LAN, KEY_ROW_ID, KEY_IP_ADDRESS, KEY_IPV6_ADDRESS, KEY_HOST_NAME, KEY_MAC_ADDRESS, KEY_DEVICE_NAME, KEY_DEVICE_TYPE,
            KEY_NOTES, KEY_WHERE_LOCATED, KEY_MANUFACTURER, KEY_IP_ADDRESS_LOCAL, KEY_THIS_DEVICE, KEY_DEVICE_IN_A_NETWORK, KEY_FIRST_DISCOVERED,
            KEY_LAST_DISCOVERED, KEY_IS_ONLINE, KEY_BSSID, KEY_SSID, KEY_CONNECTED_TO, KEY_DEVICE_TYPE_EDITED);

    /**
     * One manufacturer string per MAC text. saveManufacturer enforces that only the first value is
     * ever stored for a MAC, since the table has no unique constraint.
     */
    private static final String CREATE_DEVICE_MANUFACTURER_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text);",
            TABLE_DEVICE_MANUFACTURER, KEY_ROW_ID, KEY_MAC_ADDRESS, KEY_MANUFACTURER);

    /**
     * device_type is the only not-null column here, and saveWolHost and updateWolHost always put
     * it.
     */
    private static final String CREATE_WAKE_ON_LAN_HOSTS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s text, %s integer not null);",
            TABLE_WAKE_ON_LAN_HOSTS, KEY_ROW_ID, KEY_HOST_NAME, KEY_MAC_ADDRESS, KEY_WOL_HOST_PORT, KEY_WOL_HOST_NO_OF_PACKETS, KEY_DEVICE_NAME, KEY_DEVICE_TYPE);

    /**
     * last_scan, is_hotspot and the two device counts are integer not null, and both branches of
     * saveWirelessNetwork write all four.
     */
    private static final String CREATE_WIRELESS_NETWORKS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s integer not null, %s text, %s text, %s text, %s integer not null,%s integer not null,%s integer not null);",
            TABLE_WIRELESS_NETWORKS, KEY_ROW_ID, KEY_BSSID, KEY_SSID, KEY_IS_HOTSPOT, KEY_NETWORK_ADDRESS, KEY_CIDR,
            KEY_NETWORK_ADDRESS_CIDR, KEY_LAST_SCAN, KEY_NO_OF_ONLINE_DEVICES, KEY_NO_OF_DEVICES);

    /**
     * All three measurements are real not null, and history_time and is_wifi are integer not null,
     * so saveSpeedMeasure must supply all five.
     */
    private static final String CREATE_SPEED_MEASURE_HISTORY_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s real not null, %s real not null, %s real not null, %s text, %s text, %s text, %s integer not null, %s integer not null);",
            TABLE_SPEED_MEASURE_HISTORY, KEY_ROW_ID, KEY_UPLOAD_SPEED_KBPS, KEY_DOWNLOAD_SPEED_KBPS, KEY_LATENCY_MS, KEY_TEST_SERVER, KEY_CELL_OR_WIFI_NAME, KEY_ISP, KEY_HISTORY_TIME, KEY_IS_WIFI);

    /**
     * No foreign key ties key_lan_device_id to tbl_discovered_lan. deleteLanDevice removes history
     * rows by device id, and deleteWirelessNetwork removes them by the BSSID copied onto each row.
     */
    private static final String CREATE_LAN_DEVICE_HISTORY_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s integer not null, %s integer not null, %s integer not null, %s text);",
            TABLE_LAN_DEVICE_HISTORY, KEY_ROW_ID, KEY_LAN_DEVICE_ID, KEY_HISTORY_TIME, KEY_IS_ONLINE, KEY_BSSID);

    private static final String CREATE_TELNET_RECENT_HOSTS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text);",
            TABLE_TELNET_RECENT_HOSTS, KEY_ROW_ID, KEY_TELNET_HOST_OR_IP_ADDRESS, KEY_TELNET_PORT);

    private static final String CREATE_SSH_RECENT_HOSTS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text);",
            TABLE_SSH_RECENT_HOSTS, KEY_ROW_ID, KEY_SSH_HOST_OR_IP_ADDRESS, KEY_SSH_PORT, KEY_SSH_USERNAME, KEY_SSH_PASSWORD);

    /**
     * The protocol column is integer not null, so saveFtpHost and updateFtpHost always pass
     * getProtocol.
     */
    private static final String CREATE_FTP_RECENT_HOSTS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s integer not null);",
            TABLE_FTP_RECENT_HOSTS, KEY_ROW_ID, KEY_FTP_HOST_OR_IP_ADDRESS, KEY_FTP_PORT, KEY_FTP_USERNAME, KEY_FTP_PASSWORD, KEY_FTP_PROTOCOL);

    /**
     * Unlike the host table, this table has no host or address column. A server row holds only
     * port, credentials, directory and protocol.
     */
    private static final String CREATE_FTP_RECENT_SERVERS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s integer not null);",
            TABLE_FTP_RECENT_SERVERS, KEY_ROW_ID, KEY_FTP_SERVER_PORT, KEY_FTP_SERVER_USERNAME, KEY_FTP_SERVER_PASSWORD, KEY_FTP_SERVER_DIRECTORY, KEY_FTP_SERVER_PROTOCOL);

    private static final String CREATE_DNS_CHANGER_CUSTOM_SERVERS_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s text);",
            TABLE_DNS_CHANGER_CUSTOM_SERVERS, KEY_ROW_ID, KEY_DNS_SERVER_NAME, KEY_FIRST_DNS_IPV4, KEY_SECOND_DNS_IPV4, KEY_FIRST_DNS_IPV6, KEY_SECOND_DNS_IPV6);

    /**
     * Every cached lookup column is text, latitude and longitude included, so getCachedIpLookup
     * reads all of them with getString.
     */
    private static final String CREATE_CACHED_IP_LOOKUP_TABLE = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text);",
            TABLE_CACHED_IP_LOOKUP, KEY_ROW_ID, KEY_ASN, KEY_ISP_CACHED_LOOKUP, KEY_ORG, KEY_IP_ADDRESS_CACHED_LOOKUP, KEY_LAT, KEY_LNG, KEY_CITY, KEY_STATE, KEY_COUNTRY, KEY_COUNTRY_CODE, KEY_CONTINENT, KEY_POSTAL, KEY_CURRENCY);




    /**
     * Owns the database file and creates the tables through onCreate the first time a handle is
     * requested.
     */
    private final DatabaseOpenHelper dbHelper;
    /**
     * Null until the first acquireDatabase. It is closed when openCount drops to zero and replaced
     * by a fresh handle on the next acquire, so no method may keep a reference to it after its own
     * release.
     */
    private SQLiteDatabase database;
    /**
     * Number of acquireDatabase calls not yet matched by a releaseDatabase. Every acquire must be
     * paired with exactly one release; otherwise the handle either stays open for good or is
     * closed while another caller is still using it.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    /**
     * Lazily created singleton. The Context from the first getInstance call is the one the helper
     * keeps; later calls ignore their argument.
     */
    private static DatabaseManager instance;

    /**
     * Synchronized on the class, so two threads racing through the first call still build a single
     * manager and a single open helper.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseManager(context);
        return instance;
    }

    /**
     * Only builds the helper. The file is not opened until the first acquireDatabase.
     */
    private DatabaseManager(Context context) {
        dbHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Synchronized on this instance, together with releaseDatabase, so the count change and the
     * open or close happen as one step. Nesting is allowed: saveLanDevice holds the handle and
     * then calls saveLanDeviceHistory, which acquires again. That takes the count from 1 to 2 and
     * back to 1, so the inner release does not close the database the outer method is still using.
     */
    private synchronized void acquireDatabase() {
        // Only the change from 0 to 1 opens a handle; later acquires reuse it.
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Must only follow an acquire. A stray release at count 0 would take it to -1, and the next
     * acquire would then reach 0 instead of 1 and open nothing.
     */
    private synchronized void releaseDatabase() {
        // Closing at zero releases the file between operations, and the next acquire reopens it
        // through the helper.
        if (openCount.decrementAndGet() == 0)
            database.close();
    }


    //get last id in tbl_discovered_lan table row_id
    private long findLastLanId() {
        // Returns the highest row_id in the LAN table, or -1 when the table is empty or the query
        // throws. saveLanDevice calls it straight after its insert, still holding the handle, to
        // learn the id of the row it just added. The caller must already hold the handle.
        String selectBarcodeQuery = "SELECT row_id FROM tbl_discovered_lan ORDER BY row_id DESC LIMIT 1";
        long lastId = -1;
        try {
            Cursor c = database.rawQuery(selectBarcodeQuery, null);
            // The query returns at most one row, so moving to the last row lands on the same row
            // as moving to the first.
            if (c.moveToLast()) {
                lastId = c.getLong(c.getColumnIndex(KEY_ROW_ID));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastId;
    }

    /**
     * The caller must already hold the handle. Returns the first row with this BSSID, or null when
     * there is none. saveWirelessNetwork uses the result to choose between insert and update.
     */
    private WirelessNetworkInfo loadWirelessNetwork(String bssid){
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_WIRELESS_NETWORKS + " WHERE " + KEY_BSSID + " = ?";
        WirelessNetworkInfo net = null;
        // String.valueOf turns a null bssid into the text null, so a null argument searches for
        // that literal text instead of binding a null.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(bssid)});

        //check if the query returned results
        if (c.moveToFirst()) {
            net = new WirelessNetworkInfo();

            net.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
            net.setBssid(c.getString(c.getColumnIndex(KEY_BSSID)));
            net.setSsid(c.getString(c.getColumnIndex(KEY_SSID)));
            net.setLastScan(c.getLong(c.getColumnIndex(KEY_LAST_SCAN)));
            net.setNetworkAddress(c.getString(c.getColumnIndex(KEY_NETWORK_ADDRESS)));
            net.setCidr(c.getString(c.getColumnIndex(KEY_CIDR)));
            net.setNetworkAddressCidr(c.getString(c.getColumnIndex(KEY_NETWORK_ADDRESS_CIDR)));
            net.setNoOfOnlineDevices(c.getInt(c.getColumnIndex(KEY_NO_OF_ONLINE_DEVICES)));
            net.setNoOfDevices(c.getInt(c.getColumnIndex(KEY_NO_OF_DEVICES)));
            // Booleans are stored as integers. Only 1 reads as true; any other stored value reads
            // as false.
            net.setHotspot(c.getInt(c.getColumnIndex(KEY_IS_HOTSPOT)) == 1);
        }
        c.close();

        return net;
    }

    /**
     * The caller must hold the handle. A MAC is unique only within one network here: the same MAC
     * under two BSSIDs means two rows, and only the first match is returned.
     */
    private LanInfo findLanByMacAndBssid(String macAddr, String bssid) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_DISCOVERED_LAN + " WHERE " + KEY_MAC_ADDRESS + " = ? AND " +
                KEY_BSSID + " = ?";
        LanInfo node = null;
        // Both values are bound as parameters, so the MAC and BSSID text are compared exactly,
        // including letter case.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(macAddr), String.valueOf(bssid)});

        //check if the query returned results
        if (c.moveToFirst()) {
            node = new LanInfo();

            node.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
            node.setHostname(c.getString(c.getColumnIndex(KEY_HOST_NAME)));
            node.setMacAddress(c.getString(c.getColumnIndex(KEY_MAC_ADDRESS)));
            node.setManufacturer(c.getString(c.getColumnIndex(KEY_MANUFACTURER)));
            node.setIpAddress(c.getString(c.getColumnIndex(KEY_IP_ADDRESS)));
            node.setIpv6Address(c.getString(c.getColumnIndex(KEY_IPV6_ADDRESS)));
            node.setInternalIP(c.getString(c.getColumnIndex(KEY_IP_ADDRESS_LOCAL)));
            node.setThisDevice(c.getInt(c.getColumnIndex(KEY_THIS_DEVICE)) == 1);
            node.setDeviceInANetwork(c.getInt(c.getColumnIndex(KEY_DEVICE_IN_A_NETWORK)));
            node.setFirstDiscovered(c.getLong(c.getColumnIndex(KEY_FIRST_DISCOVERED)));
            node.setLastDiscovered(c.getLong(c.getColumnIndex(KEY_LAST_DISCOVERED)));
            node.setDeviceType(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE)));
            node.setDeviceName(c.getString(c.getColumnIndex(KEY_DEVICE_NAME)));
            node.setNotes(c.getString(c.getColumnIndex(KEY_NOTES)));
            node.setWhereLocated(c.getString(c.getColumnIndex(KEY_WHERE_LOCATED)));
            node.setBssid(c.getString(c.getColumnIndex(KEY_BSSID)));
            node.setSsid(c.getString(c.getColumnIndex(KEY_SSID)));
            node.setConnectedTo(c.getInt(c.getColumnIndex(KEY_CONNECTED_TO)));
            node.setDeviceTypeEdited(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE_EDITED)) == 1);
            node.setOnline(c.getInt(c.getColumnIndex(KEY_IS_ONLINE)) == 1);
        }
        c.close();

        return node;
    }

    /**
     * Maps a row the same way as findLanByMacAndBssid but is keyed on the IPv4 text. saveLanDevice
     * relies on it as the lookup that still works when no valid MAC is known.
     */
    private LanInfo findLanByIpAndBssid(String ipAddr, String bssid) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_DISCOVERED_LAN + " WHERE " + KEY_IP_ADDRESS + " = ? AND " +
                KEY_BSSID + " = ?";
        LanInfo node = null;
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(ipAddr), String.valueOf(bssid)});

        //check if the query returned results
        if (c.moveToFirst()) {
            node = new LanInfo();

            node.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
            node.setHostname(c.getString(c.getColumnIndex(KEY_HOST_NAME)));
            node.setMacAddress(c.getString(c.getColumnIndex(KEY_MAC_ADDRESS)));
            node.setManufacturer(c.getString(c.getColumnIndex(KEY_MANUFACTURER)));
            node.setIpAddress(c.getString(c.getColumnIndex(KEY_IP_ADDRESS)));
            node.setIpv6Address(c.getString(c.getColumnIndex(KEY_IPV6_ADDRESS)));
            node.setInternalIP(c.getString(c.getColumnIndex(KEY_IP_ADDRESS_LOCAL)));
            node.setThisDevice(c.getInt(c.getColumnIndex(KEY_THIS_DEVICE)) == 1);
            node.setDeviceInANetwork(c.getInt(c.getColumnIndex(KEY_DEVICE_IN_A_NETWORK)));
            node.setFirstDiscovered(c.getLong(c.getColumnIndex(KEY_FIRST_DISCOVERED)));
            node.setLastDiscovered(c.getLong(c.getColumnIndex(KEY_LAST_DISCOVERED)));
            node.setDeviceType(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE)));
            node.setDeviceName(c.getString(c.getColumnIndex(KEY_DEVICE_NAME)));
            node.setNotes(c.getString(c.getColumnIndex(KEY_NOTES)));
            node.setWhereLocated(c.getString(c.getColumnIndex(KEY_WHERE_LOCATED)));
            node.setBssid(c.getString(c.getColumnIndex(KEY_BSSID)));
            node.setSsid(c.getString(c.getColumnIndex(KEY_SSID)));
            node.setConnectedTo(c.getInt(c.getColumnIndex(KEY_CONNECTED_TO)));
            node.setDeviceTypeEdited(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE_EDITED)) == 1);
            node.setOnline(c.getInt(c.getColumnIndex(KEY_IS_ONLINE)) == 1);
        }
        c.close();

        return node;
    }

    /**
     * Used by updateSuggestion. COLLATE NOCASE treats text differing only in letter case as equal,
     * and leaving out the edited row lets a suggestion keep its own name. Example: row 7 holds
     * myhost. Editing row 7 to MyHost finds no other row and passes; editing row 8 to MyHost finds
     * row 7 and fails. The suggestion type is not compared, so a clash with any type counts.
     */
    private boolean suggestionExistsExcludingId(int suggestionId, String suggestion){
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_SUGGESTIONS + " WHERE " + KEY_SUGGESTION +
                " = ? COLLATE NOCASE AND " + KEY_ROW_ID + " != " + suggestionId;
        // The row id is concatenated into the SQL as an int, while the suggestion text is bound as
        // a parameter.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(suggestion)});

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    /**
     * Case-insensitive check across all suggestion types. The caller must hold the handle;
     * saveSuggestion relies on this check to refuse duplicates.
     */
    private boolean suggestionExists(String suggestion) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_SUGGESTIONS + " WHERE " + KEY_SUGGESTION +
                " = ? COLLATE NOCASE";
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(suggestion)});

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    //check if there are any dns servers
    public boolean hasDnsServers(){
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_DNS_CHANGER_CUSTOM_SERVERS;
        // Reads every row only to test for emptiness; any count above zero gives true.
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    /**
     * Substring match on the text within one exact type, newest five first by row id. LIMIT 0,5
     * skips no rows and returns at most five. SQLite's LIKE ignores ASCII letter case by default,
     * and a percent sign or underscore inside searchTerm also acts as a wildcard. On an exception
     * the trace is printed and whatever was collected so far is returned.
     */
    public ArrayList<String> searchSuggestions(String searchTerm, String suggestionType){
        String selectQuery = "SELECT * FROM " + TABLE_SUGGESTIONS + " WHERE " + KEY_SUGGESTION +
                " LIKE ?" + " AND " + KEY_SUGGESTION_TYPE + " = ?" + " ORDER BY " + KEY_ROW_ID + " DESC LIMIT 0,5";
        ArrayList<String> suggestions = new ArrayList<>();
        acquireDatabase();
        try {
            // The term is wrapped in percent signs on both sides before binding, so an empty term
            // matches every suggestion of that type.
            Cursor c = database.rawQuery(selectQuery, new String[]{"%" + searchTerm + "%", String.valueOf(suggestionType)});
            if (c.moveToFirst()) {
                do {
                    String suggestion = c.getString(c.getColumnIndex(KEY_SUGGESTION));
                    suggestions.add(suggestion);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return suggestions;
    }

    /**
     * Returns the stored manufacturer for an exact match on the MAC text. The MAC must be in the
     * same text form saveManufacturer was given, because nothing here normalizes it.
     */
    public String getManufacturerByMac(String mac) {
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_DEVICE_MANUFACTURER + " WHERE " + KEY_MAC_ADDRESS + " = ?";
        acquireDatabase();
        // Stays an empty string when no row matches or the query throws, so callers never receive
        // null from this method.
        String manufactueer = "";
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(mac)});
            if (c.moveToFirst()) {
                manufactueer = c.getString(c.getColumnIndex(KEY_MANUFACTURER));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return manufactueer;
    }

    /**
     * Returns every suggestion of every type as a FavoriteHost holding its row id and text. There
     * is no ORDER BY, so the order is whatever SQLite returns.
     */
    public ArrayList<FavoriteHost> getFavoriteHosts(){
        // Reads the suggestions table because favorites are stored there; the FavoriteHost id is
        // the suggestion row id, which deleteSuggestion and updateSuggestion take.
        String selectQuery = "SELECT * FROM " + TABLE_SUGGESTIONS;
        acquireDatabase();
        ArrayList<FavoriteHost> favoriteHosts = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {

                do {
                    String suggestion = c.getString(c.getColumnIndex(KEY_SUGGESTION));
                    //add to list

                    FavoriteHost favoriteHost = new FavoriteHost();
                    favoriteHost.setName(suggestion);
                    favoriteHost.setId(c.getInt(c.getColumnIndex(KEY_ROW_ID)));
                    favoriteHosts.add(favoriteHost);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return favoriteHosts;
    }

    /**
     * Maps every row. The row id set on each host is what saveTelnetHost later uses to update that
     * row instead of inserting, and what deleteTelnetHost removes.
     */
    public ArrayList<TelnetHost> getTelnetHosts(){
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_TELNET_RECENT_HOSTS;
        acquireDatabase();
        ArrayList<TelnetHost> telnetHosts = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {

                do {
                    //create recent telnet host
                    TelnetHost telnetHost = new TelnetHost();

                    telnetHost.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    telnetHost.setTelnetHostOrIPAddress(c.getString(c.getColumnIndex(KEY_TELNET_HOST_OR_IP_ADDRESS)));
                    telnetHost.setTelnetPort(c.getString(c.getColumnIndex(KEY_TELNET_PORT)));
                    //add to list
                    telnetHosts.add(telnetHost);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return telnetHosts;
    }

    /**
     * Port and packet count come back as strings because their columns are text; device type is
     * read with getInt.
     */
    public ArrayList<WOLHost> getWolHosts(){
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_WAKE_ON_LAN_HOSTS;
        acquireDatabase();
        ArrayList<WOLHost> wolHosts = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {

                do {
                    //create wake on lan host
                    WOLHost wolHost = new WOLHost();

                    wolHost.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    wolHost.setHostname(c.getString(c.getColumnIndex(KEY_HOST_NAME)));
                    wolHost.setMacAddress(c.getString(c.getColumnIndex(KEY_MAC_ADDRESS)));
                    wolHost.setDeviceType(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE)));
                    wolHost.setDeviceName(c.getString(c.getColumnIndex(KEY_DEVICE_NAME)));
                    wolHost.setNoOfPackets(c.getString(c.getColumnIndex(KEY_WOL_HOST_NO_OF_PACKETS)));
                    wolHost.setPort(c.getString(c.getColumnIndex(KEY_WOL_HOST_PORT)));
                    //add to list
                    wolHosts.add(wolHost);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return wolHosts;
    }

    /**
     * The row id read here lets saveSshHost update this same row instead of adding a new one.
     */
    public ArrayList<SSHHost> getSshHosts(){
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_SSH_RECENT_HOSTS;
        acquireDatabase();
        ArrayList<SSHHost> sshHosts = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {

                do {
                    //create recent ssh host
                    SSHHost sshHost = new SSHHost();

                    sshHost.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    sshHost.setSshHostOrIPAddress(c.getString(c.getColumnIndex(KEY_SSH_HOST_OR_IP_ADDRESS)));
                    sshHost.setSshPort(c.getString(c.getColumnIndex(KEY_SSH_PORT)));
                    sshHost.setSshUsername(c.getString(c.getColumnIndex(KEY_SSH_USERNAME)));
                    sshHost.setSshPassword(c.getString(c.getColumnIndex(KEY_SSH_PASSWORD)));
                    //add to list
                    sshHosts.add(sshHost);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return sshHosts;
    }

    /**
     * Protocol is an integer column and is read with getInt, while port, credentials and directory
     * are text.
     */
    public ArrayList<FTPServerInfo> getFtpServers(){
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_FTP_RECENT_SERVERS;
        acquireDatabase();
        ArrayList<FTPServerInfo> ftpServers = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {

                do {
                    //create recent ftp server
                    FTPServerInfo ftpServerInfo = new FTPServerInfo();

                    ftpServerInfo.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    ftpServerInfo.setFtpServerPort(c.getString(c.getColumnIndex(KEY_FTP_SERVER_PORT)));
                    ftpServerInfo.setFtpServerUsername(c.getString(c.getColumnIndex(KEY_FTP_SERVER_USERNAME)));
                    ftpServerInfo.setFtpServerPassword(c.getString(c.getColumnIndex(KEY_FTP_SERVER_PASSWORD)));
                    ftpServerInfo.setFtpServerDir(c.getString(c.getColumnIndex(KEY_FTP_SERVER_DIRECTORY)));
                    ftpServerInfo.setProtocol(c.getInt(c.getColumnIndex(KEY_FTP_SERVER_PROTOCOL)));
                    //add to list
                    ftpServers.add(ftpServerInfo);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return ftpServers;
    }

    /**
     * As with the other recent-host readers, the row id on each FTPHost steers saveFtpHost to its
     * update branch.
     */
    public ArrayList<FTPHost> getFtpHosts(){
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_FTP_RECENT_HOSTS;
        acquireDatabase();
        ArrayList<FTPHost> ftpHosts = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {

                do {
                    //create recent ftp host
                    FTPHost ftpHost = new FTPHost();

                    ftpHost.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    ftpHost.setFtpHostOrIPAddress(c.getString(c.getColumnIndex(KEY_FTP_HOST_OR_IP_ADDRESS)));
                    ftpHost.setFtpPort(c.getString(c.getColumnIndex(KEY_FTP_PORT)));
                    ftpHost.setFtpUsername(c.getString(c.getColumnIndex(KEY_FTP_USERNAME)));
                    ftpHost.setFtpPassword(c.getString(c.getColumnIndex(KEY_FTP_PASSWORD)));
                    ftpHost.setProtocol(c.getInt(c.getColumnIndex(KEY_FTP_PROTOCOL)));
                    //add to list
                    ftpHosts.add(ftpHost);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return ftpHosts;
    }

    /**
     * Each server keeps its row id so updateDnsServer and deleteDnsServer can address it. The name
     * is returned here but is never changed by updateDnsServer.
     */
    public ArrayList<DnsServer> getDnsServers(){
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_DNS_CHANGER_CUSTOM_SERVERS;
        acquireDatabase();
        ArrayList<DnsServer> dnsServers = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {

                do {
                    //create recent dns server
                    DnsServer dnsServer = new DnsServer();

                    dnsServer.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    dnsServer.setServerName(c.getString(c.getColumnIndex(KEY_DNS_SERVER_NAME)));
                    dnsServer.setDns1IPv4(c.getString(c.getColumnIndex(KEY_FIRST_DNS_IPV4)));
                    dnsServer.setDns2IPv4(c.getString(c.getColumnIndex(KEY_SECOND_DNS_IPV4)));
                    dnsServer.setDns1IPv6(c.getString(c.getColumnIndex(KEY_FIRST_DNS_IPV6)));
                    dnsServer.setDns2IPv6(c.getString(c.getColumnIndex(KEY_SECOND_DNS_IPV6)));
                    //add to list
                    dnsServers.add(dnsServer);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return dnsServers;
    }

    /**
     * Returns null when the address has no cached row. saveIpLookup never replaces rows, so
     * several rows may share an address; only the first one returned is used.
     */
    public IPLookupInfo getCachedIpLookup(String ipAddress){
        //load from database
        String selectQuery = "SELECT  * FROM " + TABLE_CACHED_IP_LOOKUP + " WHERE " + KEY_IP_ADDRESS_CACHED_LOOKUP + " = ?";
        acquireDatabase();
        // Stays null on an exception too, so callers cannot tell a failed read from a cache miss.
        IPLookupInfo ipLookupInfo = null;
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(ipAddress)});
            if (c.moveToFirst()) {
                ipLookupInfo = new IPLookupInfo();
                ipLookupInfo.setAsn(c.getString(c.getColumnIndex(KEY_ASN)));
                ipLookupInfo.setIsp(c.getString(c.getColumnIndex(KEY_ISP_CACHED_LOOKUP)));
                ipLookupInfo.setOrg(c.getString(c.getColumnIndex(KEY_ORG)));
                ipLookupInfo.setIpAddress(c.getString(c.getColumnIndex(KEY_IP_ADDRESS_CACHED_LOOKUP)));
                ipLookupInfo.setLat(c.getString(c.getColumnIndex(KEY_LAT)));
                ipLookupInfo.setLng(c.getString(c.getColumnIndex(KEY_LNG)));
                ipLookupInfo.setCity(c.getString(c.getColumnIndex(KEY_CITY)));
                ipLookupInfo.setState(c.getString(c.getColumnIndex(KEY_STATE)));
                ipLookupInfo.setCountry(c.getString(c.getColumnIndex(KEY_COUNTRY)));
                ipLookupInfo.setCountryCode(c.getString(c.getColumnIndex(KEY_COUNTRY_CODE)));
                ipLookupInfo.setPostal(c.getString(c.getColumnIndex(KEY_POSTAL)));
                ipLookupInfo.setCurrency(c.getString(c.getColumnIndex(KEY_CURRENCY)));
                ipLookupInfo.setContinent(c.getString(c.getColumnIndex(KEY_CONTINENT)));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return ipLookupInfo;
    }

    //checks if a cached ip lookup exists
    public boolean ipLookupExists(String ipAddress){
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_CACHED_IP_LOOKUP + " WHERE " + KEY_IP_ADDRESS_CACHED_LOOKUP + " = ?";
        // Existence test that goes with getCachedIpLookup and saveIpLookup. A caller that checks
        // here first avoids adding a second row for the same address.
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(ipAddress)});
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    //checks if lan device exists in a wireless network
    public boolean lanDeviceExists(String macAddr, String bssid){
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_DISCOVERED_LAN + " WHERE " + KEY_MAC_ADDRESS + " = ? AND " +
                KEY_BSSID + " = ?";

        // Uses the same key as findLanByMacAndBssid, but this public form takes the handle itself,
        // since callers outside the class hold no bracket.
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(macAddr), String.valueOf(bssid)});
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    //check if there are any wol hosts
    public boolean hasWolHosts() {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_WAKE_ON_LAN_HOSTS;
        // The same emptiness test as hasDnsServers, here for the Wake-on-LAN table; the remaining
        // has methods repeat it for their own tables.
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    //check if there are any telnet hosts
    public boolean hasTelnetHosts() {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_TELNET_RECENT_HOSTS;
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    //check if there are any ssh hosts
    public boolean hasSshHosts() {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_SSH_RECENT_HOSTS;
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    //check if there are any ftp hosts
    public boolean hasFtpHosts() {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_FTP_RECENT_HOSTS;
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    //check if there are any ftp servers
    public boolean hasFtpServers() {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_FTP_RECENT_SERVERS;
        acquireDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        int resultCount = c.getCount();
        c.close();
        releaseDatabase();
        return resultCount > 0;
    }

    //save suggestion
    public boolean saveSuggestion(String suggestion, String suggestionType) {
        // Returns false only when the duplicate check finds a match; true means an insert was
        // attempted. The check ignores case and type, so saving MyHost under one type while myhost
        // exists under another returns false.
        boolean saved = true;
        acquireDatabase();
        // The existence check and the insert run under one acquire, so both use the same open
        // handle.
        boolean exists = suggestionExists(suggestion);
        if (!exists) {

            //save to database
            ContentValues values = new ContentValues();
            values.put(KEY_SUGGESTION, String.valueOf(suggestion));
            values.put(KEY_SUGGESTION_TYPE, suggestionType);
            //save to db
            database.insert(TABLE_SUGGESTIONS, null, values);

        } else {
            saved = false;
        }
        releaseDatabase();
        return saved;
    }

    /**
     * The caller must hold the handle. Matches the exact MAC text.
     */
    private boolean manufacturerExists(String mac) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_DEVICE_MANUFACTURER + " WHERE " + KEY_MAC_ADDRESS + " = ?";

        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(mac)});

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    //save device manufacturer
    public void saveManufacturer(String mac, String manufacturer) {
        // First write wins: once a MAC has a row, later calls with a different manufacturer leave
        // it unchanged and report nothing.
        acquireDatabase();
        boolean exists = manufacturerExists(String.valueOf(mac));
        if (!exists) {

            //save to database
            ContentValues values = new ContentValues();
            values.put(KEY_MAC_ADDRESS, String.valueOf(mac));
            values.put(KEY_MANUFACTURER, String.valueOf(manufacturer));
            //save to db
            database.insert(TABLE_DEVICE_MANUFACTURER, null, values);

        }
        releaseDatabase();
    }

    //save custom dns server
    public void saveDnsServer(DnsServer server){
        // Inserts only when no server already has exactly this name. The comparison is
        // case-sensitive, unlike the suggestion check. A clash is dropped silently, since the
        // method returns nothing.
        acquireDatabase();
        // The name passes through String.valueOf both here and in the insert, so the text checked
        // is the same text that gets stored.
        boolean exists = dnsServerNameExists(String.valueOf(server.getServerName()));
        if (!exists) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_DNS_SERVER_NAME, String.valueOf(server.getServerName()));
            cv.put(KEY_FIRST_DNS_IPV4, String.valueOf(server.getDns1IPv4()));
            cv.put(KEY_SECOND_DNS_IPV4, String.valueOf(server.getDns2IPv4()));
            cv.put(KEY_FIRST_DNS_IPV6, String.valueOf(server.getDns1IPv6()));
            cv.put(KEY_SECOND_DNS_IPV6, String.valueOf(server.getDns2IPv6()));
            database.insert(TABLE_DNS_CHANGER_CUSTOM_SERVERS, null, cv);
        }
        releaseDatabase();
    }

    //check if dns server name exists
    private boolean dnsServerNameExists(String dnsServerName) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_DNS_CHANGER_CUSTOM_SERVERS + " WHERE " + KEY_DNS_SERVER_NAME + " = ?";

        // The caller must hold the handle. Plain equality on the name, with no NOCASE collation.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(dnsServerName)});

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    //save ip lookup
    public synchronized void saveIpLookup(IPLookupInfo lookup) {
        // Synchronized on this instance, like acquireDatabase, so concurrent saves insert one
        // after another. Nothing checks for an existing row, so ipLookupExists is the only guard
        // against repeats. Values are put without String.valueOf, so a null getter becomes SQL
        // NULL rather than the text null.
        acquireDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ASN, lookup.getAsn());
        values.put(KEY_ISP_CACHED_LOOKUP, lookup.getIsp());
        values.put(KEY_ORG, lookup.getOrg());
        values.put(KEY_IP_ADDRESS_CACHED_LOOKUP, lookup.getIpAddress());
        values.put(KEY_LAT, lookup.getLat());
        values.put(KEY_LNG, lookup.getLng());
        values.put(KEY_CITY, lookup.getCity());
        values.put(KEY_STATE, lookup.getState());
        values.put(KEY_COUNTRY, lookup.getCountry());
        values.put(KEY_COUNTRY_CODE, lookup.getCountryCode());
        values.put(KEY_POSTAL, lookup.getPostal());
        values.put(KEY_CURRENCY, lookup.getCurrency());
        values.put(KEY_CONTINENT, lookup.getContinent());
        //save to db
        database.insert(TABLE_CACHED_IP_LOOKUP, null, values);
        releaseDatabase();
    }

    /**
     * The caller must hold the handle. On save, the MAC is what identifies a Wake-on-LAN host.
     */
    private boolean wolHostMacExists(String macAddress) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_WAKE_ON_LAN_HOSTS + " WHERE " + KEY_MAC_ADDRESS + " = ?";

        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(macAddress)});

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    /**
     * The caller must hold the handle. True when a Wake-on-LAN row has this host's id.
     */
    private boolean wolHostIdExists(WOLHost wolHost) {
        String selectQuery = "SELECT * FROM " + TABLE_WAKE_ON_LAN_HOSTS + " WHERE " + KEY_ROW_ID + " = ?";
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(wolHost.getId())});
        int resultCount = c.getCount();
        c.close();
        return resultCount > 0;
    }

    /**
     * Existence is decided by row id, not by address, so a host whose id matches no row goes to
     * the insert branch of saveSshHost. AUTOINCREMENT ids start at 1, so an id of 0 or below never
     * matches.
     */
    private boolean sshHostExists(SSHHost sshHost) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_SSH_RECENT_HOSTS + " WHERE " + KEY_ROW_ID + " = '" + sshHost.getId() + "'";

        // The id is embedded in quotes. The column's integer affinity makes SQLite compare the
        // quoted number as an integer, so row 5 still matches '5'.
        Cursor c = database.rawQuery(selectQuery, null);

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    /**
     * Same id-based test as sshHostExists, for recent FTP hosts.
     */
    private boolean ftpHostExists(FTPHost ftpHost) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_FTP_RECENT_HOSTS + " WHERE " + KEY_ROW_ID + " = '" + ftpHost.getId() + "'";

        Cursor c = database.rawQuery(selectQuery, null);

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    /**
     * Same id-based test, for saved FTP server settings.
     */
    private boolean ftpServerExists(FTPServerInfo ftpServerInfo) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_FTP_RECENT_SERVERS + " WHERE " + KEY_ROW_ID + " = '" + ftpServerInfo.getId() + "'";

        Cursor c = database.rawQuery(selectQuery, null);

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    /**
     * Looks only at the first row that holds this MAC and returns true when that row's id differs
     * from rowId. Example: row 3 holds the MAC; with rowId 3 the result is false and the update
     * may proceed, with rowId 9 it is true. With no row holding the MAC the result is false.
     */
    private boolean wolMacUsedByOtherHost(String macAddress, long rowId) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_WAKE_ON_LAN_HOSTS + " WHERE " + KEY_MAC_ADDRESS + " = ?";
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(macAddress)});


        //check if the query returned results
        boolean cont = false;
        if (c.moveToFirst()) {
            // The row id is read with getInt and widened to long for the comparison.
            if (rowId != c.getInt(c.getColumnIndex(KEY_ROW_ID))) {
                cont = true;
            }
        }
        //close cursor
        c.close();

        return cont;
    }

    /**
     * Same id-based test as sshHostExists, for Telnet hosts.
     */
    private boolean telnetHostExists(TelnetHost telnetHost) {
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_TELNET_RECENT_HOSTS + " WHERE " + KEY_ROW_ID + " = '" + telnetHost.getId() + "'";

        Cursor c = database.rawQuery(selectQuery, null);

        int resultCount = c.getCount();
        c.close();

        return resultCount > 0;
    }

    //save telnet host
    public long saveTelnetHost(TelnetHost telnetHost) {
        // The result depends on the branch taken. The update branch returns the number of rows
        // changed, which is 1 when the row exists. The insert branch returns the new row id, or -1
        // when SQLite rejects the insert. A result of 1 can therefore mean either an update or a
        // new row with id 1.
        long result;

        acquireDatabase();
        // The check and the following write share one acquire, so the existence check and the
        // write use the same handle.
        boolean exists = telnetHostExists(telnetHost);
        if (exists) {
            //update
            result = updateTelnetHost(telnetHost);
        } else {
            //save
            ContentValues values = new ContentValues();
            values.put(KEY_TELNET_HOST_OR_IP_ADDRESS, String.valueOf(telnetHost.getTelnetHostOrIPAddress()));
            values.put(KEY_TELNET_PORT, String.valueOf(telnetHost.getTelnetPort()));
            result = database.insert(TABLE_TELNET_RECENT_HOSTS, null, values);
        }

        releaseDatabase();


        return result;
    }

    //save wake on lan host
    public long saveWolHost(WOLHost wolHost) {

        // Starts at -1 and only the insert branch replaces it, so -1 comes back both after an
        // update of an existing MAC and after a failed insert.
        long result = -1;

        acquireDatabase();
        // The MAC and the host's own id decide between insert and update. If any row already has
        // this MAC, or the host's id names a stored row, the method updates by the host's own id
        // instead, through the ownership check in updateWolHost.
        boolean exists = wolHostMacExists(String.valueOf(wolHost.getMacAddress())) || wolHostIdExists(wolHost);
        if (!exists) {
            //save to database
            ContentValues values = new ContentValues();
            values.put(KEY_HOST_NAME, String.valueOf(wolHost.getHostname()));
            values.put(KEY_DEVICE_NAME, String.valueOf(wolHost.getDeviceName()));
            values.put(KEY_MAC_ADDRESS, String.valueOf(wolHost.getMacAddress()));
            values.put(KEY_DEVICE_TYPE, Integer.valueOf(wolHost.getDeviceType()));
            values.put(KEY_WOL_HOST_PORT, wolHost.getPort());
            values.put(KEY_WOL_HOST_NO_OF_PACKETS, wolHost.getNoOfPackets());
            //save to db
            result = database.insert(TABLE_WAKE_ON_LAN_HOSTS, null, values);
        } else {
            //update
            updateWolHost(wolHost);
        }

        releaseDatabase();

        return result;
    }

    //save ssh host
    public long saveSshHost(SSHHost sshHost) {
        // Same id-based upsert and mixed return value as saveTelnetHost: a changed-row count after
        // an update, or a new row id or -1 after an insert.
        long result;

        acquireDatabase();
        boolean exists = sshHostExists(sshHost);
        if (exists) {
            //update
            result = updateSshHost(sshHost);
        } else {
            //save
            ContentValues values = new ContentValues();
            values.put(KEY_SSH_HOST_OR_IP_ADDRESS, String.valueOf(sshHost.getSshHostOrIPAddress()));
            values.put(KEY_SSH_PORT, String.valueOf(sshHost.getSshPort()));
            values.put(KEY_SSH_USERNAME, String.valueOf(sshHost.getSshUsername()));
            values.put(KEY_SSH_PASSWORD, String.valueOf(sshHost.getSshPassword()));
            result = database.insert(TABLE_SSH_RECENT_HOSTS, null, values);
        }

        releaseDatabase();


        return result;
    }

    //save ftp host
    public long saveFtpHost(FTPHost ftpHost) {
        // Same id-based upsert as saveSshHost, with the protocol stored as an integer.
        long result;

        acquireDatabase();
        boolean exists = ftpHostExists(ftpHost);
        if (exists) {
            //update
            result = updateFtpHost(ftpHost);
        } else {
            //save
            ContentValues values = new ContentValues();
            values.put(KEY_FTP_HOST_OR_IP_ADDRESS, String.valueOf(ftpHost.getFtpHostOrIPAddress()));
            values.put(KEY_FTP_PORT, String.valueOf(ftpHost.getFtpPort()));
            values.put(KEY_FTP_USERNAME, String.valueOf(ftpHost.getFtpUsername()));
            values.put(KEY_FTP_PASSWORD, String.valueOf(ftpHost.getFtpPassword()));
            values.put(KEY_FTP_PROTOCOL, Integer.valueOf(ftpHost.getProtocol()));
            result = database.insert(TABLE_FTP_RECENT_HOSTS, null, values);
        }

        releaseDatabase();


        return result;
    }

    //save ftp server
    public long saveFtpServer(FTPServerInfo ftpServerInfo) {
        // Same id-based upsert as the host savers; the directory is stored as text alongside the
        // port and credentials.
        long result;

        acquireDatabase();
        boolean exists = ftpServerExists(ftpServerInfo);
        if (exists) {
            //update
            result = updateFtpServer(ftpServerInfo);
        } else {
            //save
            ContentValues values = new ContentValues();
            values.put(KEY_FTP_SERVER_PORT, String.valueOf(ftpServerInfo.getFtpServerPort()));
            values.put(KEY_FTP_SERVER_USERNAME, String.valueOf(ftpServerInfo.getFtpServerUsername()));
            values.put(KEY_FTP_SERVER_PASSWORD, String.valueOf(ftpServerInfo.getFtpServerPassword()));
            values.put(KEY_FTP_SERVER_PROTOCOL, Integer.valueOf(ftpServerInfo.getProtocol()));
            values.put(KEY_FTP_SERVER_DIRECTORY, String.valueOf(ftpServerInfo.getFtpServerDir()));
            result = database.insert(TABLE_FTP_RECENT_SERVERS, null, values);
        }

        releaseDatabase();


        return result;
    }

    //update telnet host
    private long updateTelnetHost(TelnetHost telnetHost) {
        //save to database
        ContentValues args = new ContentValues();
        args.put(KEY_TELNET_HOST_OR_IP_ADDRESS, String.valueOf(telnetHost.getTelnetHostOrIPAddress()));
        args.put(KEY_TELNET_PORT, String.valueOf(telnetHost.getTelnetPort()));
        // The id is concatenated into the where clause. update returns the number of rows that
        // matched it, widened here to long.
        return database.update(TABLE_TELNET_RECENT_HOSTS, args, KEY_ROW_ID + "=" + telnetHost.getId(), null);
    }


    //update wol host
    private long updateWolHost(WOLHost wolHost) {
        // Refuses to write when another row already owns the MAC, so this path never gives two
        // Wake-on-LAN rows the same MAC. In that case nothing changes and -1 is returned.
        if (!wolMacUsedByOtherHost(String.valueOf(wolHost.getMacAddress()), wolHost.getId())) {
            //save to database
            ContentValues args = new ContentValues();
            args.put(KEY_HOST_NAME, String.valueOf(wolHost.getHostname()));
            args.put(KEY_DEVICE_NAME, String.valueOf(wolHost.getDeviceName()));
            args.put(KEY_MAC_ADDRESS, String.valueOf(wolHost.getMacAddress()));
            args.put(KEY_DEVICE_TYPE, Integer.valueOf(wolHost.getDeviceType()));
            args.put(KEY_WOL_HOST_PORT, wolHost.getPort());
            args.put(KEY_WOL_HOST_NO_OF_PACKETS, wolHost.getNoOfPackets());
            // Writes every column, MAC included, to the row named by the host's id.
            return database.update(TABLE_WAKE_ON_LAN_HOSTS, args, KEY_ROW_ID + "=" + wolHost.getId(), null);
        }
        // -1 marks the refused case; saveWolHost ignores this return value.
        return -1;
    }

    //update ssh host
    private long updateSshHost(SSHHost sshHost) {
        //save to database
        ContentValues args = new ContentValues();
        args.put(KEY_SSH_HOST_OR_IP_ADDRESS, String.valueOf(sshHost.getSshHostOrIPAddress()));
        args.put(KEY_SSH_PORT, String.valueOf(sshHost.getSshPort()));
        args.put(KEY_SSH_USERNAME, String.valueOf(sshHost.getSshUsername()));
        args.put(KEY_SSH_PASSWORD, String.valueOf(sshHost.getSshPassword()));
        // Overwrites address, port and both credentials for the row whose id the caller's object
        // carries.
        return database.update(TABLE_SSH_RECENT_HOSTS, args, KEY_ROW_ID + "=" + sshHost.getId(), null);
    }

    //update ftp host
    private long updateFtpHost(FTPHost ftpHost) {
        //save to database
        ContentValues args = new ContentValues();
        args.put(KEY_FTP_HOST_OR_IP_ADDRESS, String.valueOf(ftpHost.getFtpHostOrIPAddress()));
        args.put(KEY_FTP_PORT, String.valueOf(ftpHost.getFtpPort()));
        args.put(KEY_FTP_USERNAME, String.valueOf(ftpHost.getFtpUsername()));
        args.put(KEY_FTP_PASSWORD, String.valueOf(ftpHost.getFtpPassword()));
        args.put(KEY_FTP_PROTOCOL, Integer.valueOf(ftpHost.getProtocol()));
        return database.update(TABLE_FTP_RECENT_HOSTS, args, KEY_ROW_ID + "=" + ftpHost.getId(), null);
    }

    //update ftp server
    private long updateFtpServer(FTPServerInfo ftpServerInfo) {
        //save to database
        ContentValues args = new ContentValues();
        args.put(KEY_FTP_SERVER_PORT, String.valueOf(ftpServerInfo.getFtpServerPort()));
        args.put(KEY_FTP_SERVER_USERNAME, String.valueOf(ftpServerInfo.getFtpServerUsername()));
        args.put(KEY_FTP_SERVER_PASSWORD, String.valueOf(ftpServerInfo.getFtpServerPassword()));
        args.put(KEY_FTP_SERVER_PROTOCOL, Integer.valueOf(ftpServerInfo.getProtocol()));
        args.put(KEY_FTP_SERVER_DIRECTORY, String.valueOf(ftpServerInfo.getFtpServerDir()));
        return database.update(TABLE_FTP_RECENT_SERVERS, args, KEY_ROW_ID + "=" + ftpServerInfo.getId(), null);
    }

    //update suggestion
    public boolean updateSuggestion(int editSuggestionId, String suggestion, String suggestionType) {
        // Returns true when no other row uses the text and the update was issued. The update still
        // runs when editSuggestionId matches no row; nothing changes then, but true is returned.
        acquireDatabase();
        boolean exists = suggestionExistsExcludingId(editSuggestionId, suggestion);
        if (!exists) {
            //save to database
            ContentValues args = new ContentValues();
            args.put(KEY_SUGGESTION, String.valueOf(suggestion));
            args.put(KEY_SUGGESTION_TYPE, suggestionType);
            //update db
            database.update(TABLE_SUGGESTIONS, args, KEY_ROW_ID + "=" + editSuggestionId, null);
        }
        releaseDatabase();

        // The result is the negation of the clash check, not the updated-row count.
        return !exists;
    }

    /**
     * Writes the four addresses by row id and leaves the name column untouched, so no rename
     * happens here and no duplicate-name check is needed.
     */
    public void updateDnsServer(DnsServer server){
        acquireDatabase();
        //save to database
        ContentValues args = new ContentValues();
        args.put(KEY_FIRST_DNS_IPV4, String.valueOf(server.getDns1IPv4()));
        args.put(KEY_SECOND_DNS_IPV4, String.valueOf(server.getDns2IPv4()));
        args.put(KEY_FIRST_DNS_IPV6, String.valueOf(server.getDns1IPv6()));
        args.put(KEY_SECOND_DNS_IPV6, String.valueOf(server.getDns2IPv6()));
        // The id is concatenated into the where clause. An id that matches no row changes nothing,
        // and nothing is returned to report it.
        database.update(TABLE_DNS_CHANGER_CUSTOM_SERVERS, args, KEY_ROW_ID + "=" + server.getId(), null);
        releaseDatabase();
    }

    //save discovered lan device
    public synchronized void saveLanDevice(LanInfo deviceInfo) {
        // Upserts one discovered device within its network. The device is looked up by IPv4 plus
        // BSSID and, when ValidationUtils.isValidMac accepts the MAC, also by MAC plus BSSID. A hit
        // on either means update; otherwise the device is inserted. The method is synchronized, so
        // the lookups, the write and the last-id read are not interleaved with another
        // synchronized save on this instance.
        acquireDatabase();
        LanInfo node = findLanByIpAndBssid(deviceInfo.getIpAddress(), deviceInfo.getBssid());
        LanInfo node2 = null;
        // A MAC that fails the check is not used as a key, so such devices are matched by IP
        // alone.
        if (ValidationUtils.isValidMac(deviceInfo.getMacAddress())) {
            node2 = findLanByMacAndBssid(deviceInfo.getMacAddress(), deviceInfo.getBssid());
        }
        boolean exists = node != null || node2 != null; //if the node instance is null, then it doesn't exist in database
        ContentValues values = new ContentValues();
        if (exists) {

            //save to database

            values.put(KEY_DEVICE_NAME, String.valueOf(deviceInfo.getDeviceName()));
            values.put(KEY_IP_ADDRESS, String.valueOf(deviceInfo.getIpAddress()));
            // IPv6 is always written as an empty string on both branches, whatever the LanInfo
            // holds.
            values.put(KEY_IPV6_ADDRESS, "");
            values.put(KEY_MAC_ADDRESS, String.valueOf(deviceInfo.getMacAddress()));
            values.put(KEY_HOST_NAME, String.valueOf(deviceInfo.getHostname()));
            values.put(KEY_MANUFACTURER, String.valueOf(deviceInfo.getManufacturer()));
            values.put(KEY_IP_ADDRESS_LOCAL, String.valueOf(deviceInfo.getInternalIP()));
            values.put(KEY_NOTES, String.valueOf(deviceInfo.getNotes()));
            values.put(KEY_WHERE_LOCATED, String.valueOf(deviceInfo.getWhereLocated()));
            values.put(KEY_DEVICE_TYPE, Integer.valueOf(deviceInfo.getDeviceType()));
            values.put(KEY_THIS_DEVICE, Integer.valueOf(deviceInfo.isThisDevice() ? 1 : 0));
            values.put(KEY_DEVICE_IN_A_NETWORK, Integer.valueOf(deviceInfo.getDeviceInANetwork()));
            // first_discovered is not in the update set, so the original discovery time survives
            // every later scan.
            values.put(KEY_LAST_DISCOVERED, Long.valueOf(deviceInfo.getLastDiscovered()));
            values.put(KEY_SSID, deviceInfo.getSsid());
            values.put(KEY_IS_ONLINE, Integer.valueOf(deviceInfo.isOnline() ? 1 : 0));
            values.put(KEY_BSSID, deviceInfo.getBssid());
            values.put(KEY_CONNECTED_TO, Integer.valueOf(deviceInfo.getConnectedTo()));
            // When both lookups hit, the MAC match is the row that gets updated. Example: a device
            // moves to a new IP in the same BSSID. The IP lookup misses, the MAC lookup finds its
            // row, and that row receives the new IP. If IP and MAC hit two different rows, only
            // the MAC row is written.
            values.put(KEY_DEVICE_TYPE_EDITED, Integer.valueOf(deviceInfo.isDeviceTypeEdited() ? 1 : 0));
            //update db

            if (node2 != null)
                database.update(TABLE_DISCOVERED_LAN, values, KEY_ROW_ID + "=" + node2.getId(), null);
            else
                database.update(TABLE_DISCOVERED_LAN, values, KEY_ROW_ID + "=" + node.getId(), null);

        } else {
            // The insert branch writes every not-null column, first_discovered included, so SQLite
            // accepts the row.
            values.put(KEY_HOST_NAME, String.valueOf(deviceInfo.getHostname()));
            values.put(KEY_MAC_ADDRESS, String.valueOf(deviceInfo.getMacAddress()));
            values.put(KEY_MANUFACTURER, String.valueOf(deviceInfo.getManufacturer()));
            values.put(KEY_IP_ADDRESS, String.valueOf(deviceInfo.getIpAddress()));
            values.put(KEY_IPV6_ADDRESS, "");
            values.put(KEY_IP_ADDRESS_LOCAL, String.valueOf(deviceInfo.getInternalIP()));
            values.put(KEY_DEVICE_TYPE, Integer.valueOf(deviceInfo.getDeviceType()));
            values.put(KEY_DEVICE_NAME, String.valueOf(deviceInfo.getDeviceName()));
            values.put(KEY_NOTES, String.valueOf(deviceInfo.getNotes()));
            values.put(KEY_WHERE_LOCATED, String.valueOf(deviceInfo.getWhereLocated()));
            values.put(KEY_THIS_DEVICE, Integer.valueOf(deviceInfo.isThisDevice() ? 1 : 0));
            values.put(KEY_DEVICE_IN_A_NETWORK, Integer.valueOf(deviceInfo.getDeviceInANetwork()));
            values.put(KEY_FIRST_DISCOVERED, Long.valueOf(deviceInfo.getFirstDiscovered()));
            values.put(KEY_LAST_DISCOVERED, Long.valueOf(deviceInfo.getLastDiscovered()));
            values.put(KEY_IS_ONLINE, Integer.valueOf(deviceInfo.isOnline() ? 1 : 0));
            values.put(KEY_BSSID, deviceInfo.getBssid());
            values.put(KEY_SSID, deviceInfo.getSsid());
            values.put(KEY_CONNECTED_TO, Integer.valueOf(deviceInfo.getConnectedTo()));
            values.put(KEY_DEVICE_TYPE_EDITED, Integer.valueOf(deviceInfo.isDeviceTypeEdited() ? 1 : 0));
            //save to db
            database.insert(TABLE_DISCOVERED_LAN, null, values);


            // The new row's id is read back as the highest row_id. This runs while the handle is
            // still held and inside this synchronized method, so no other synchronized save can
            // insert in between.
            long lastId = findLastLanId();
            if (lastId != -1) {
                // setId writes into the caller's LanInfo, so the caller's object carries the new
                // row id afterwards. A history row is written only here, on insert; updates of
                // existing devices add no history in this method.
                deviceInfo.setId(lastId);
                //save lan device history
                saveLanDeviceHistory(deviceInfo);
            }
        }

        releaseDatabase();
    }

    //save lan history
    public synchronized void saveLanDeviceHistory(LanInfo deviceInfo) {
        // Appends a history row only when the device's online state differs from its latest
        // recorded state, so the table holds state changes rather than every scan. Example: the
        // latest row says online; a call with online writes nothing, while a call with offline
        // writes one row timed by getLastDiscovered. A device with no history always gets a first
        // row. deviceInfo.getId must already be the device's row id.
        acquireDatabase();

        LanDeviceHistoryData latestLanDevicehistory = findLatestLanDeviceHistory(deviceInfo.getId());
        if (latestLanDevicehistory != null) {
            // Only the online flag is compared; changes to other fields never produce a history
            // row.
            if (latestLanDevicehistory.isOnline() == deviceInfo.isOnline()) {
                // The early return must release first. Skipping the release would leave openCount
                // one too high, and the handle would never close.
                releaseDatabase();
                return;
            }
        }

        ContentValues values = new ContentValues();
        values.put(KEY_LAN_DEVICE_ID, deviceInfo.getId());
        values.put(KEY_IS_ONLINE, deviceInfo.isOnline() ? 1 : 0);
        values.put(KEY_HISTORY_TIME, deviceInfo.getLastDiscovered());
        // The BSSID is copied onto the history row so deleteWirelessNetwork can remove history
        // without consulting the device table.
        values.put(KEY_BSSID, deviceInfo.getBssid());
        //save to db
        database.insert(TABLE_LAN_DEVICE_HISTORY, null, values);

        releaseDatabase();
    }

    //save wireless network
    public synchronized void saveWirelessNetwork(WirelessNetworkInfo wirelessNetworkInfo) {
        // Upserts by BSSID, keeping one row per BSSID. The row is created on the first save and
        // overwritten on later saves, and the BSSID itself is never updated.
        acquireDatabase();

        // Uses the private loader, which reads the handle acquired just above and does not acquire
        // again.
        WirelessNetworkInfo node = loadWirelessNetwork(wirelessNetworkInfo.getBssid());

        ContentValues values = new ContentValues();
        if (node == null) {
            //save to database

            values.put(KEY_BSSID, String.valueOf(wirelessNetworkInfo.getBssid()));
            values.put(KEY_SSID, String.valueOf(wirelessNetworkInfo.getSsid()));
            values.put(KEY_NETWORK_ADDRESS, String.valueOf(wirelessNetworkInfo.getNetworkAddress()));
            values.put(KEY_NETWORK_ADDRESS_CIDR, String.valueOf(wirelessNetworkInfo.getNetworkAddressCidr()));
            values.put(KEY_CIDR, String.valueOf(wirelessNetworkInfo.getCidr()));
            values.put(KEY_LAST_SCAN, wirelessNetworkInfo.getLastScan());
            values.put(KEY_IS_HOTSPOT, wirelessNetworkInfo.isHotspot() ? 1 : 0);
            values.put(KEY_NO_OF_ONLINE_DEVICES, wirelessNetworkInfo.getNoOfOnlineDevices());
            values.put(KEY_NO_OF_DEVICES, wirelessNetworkInfo.getNoOfDevices());
            //save to db
            database.insert(TABLE_WIRELESS_NETWORKS, null, values);

        } else {
            //save to database
            values.put(KEY_SSID, String.valueOf(wirelessNetworkInfo.getSsid()));
            values.put(KEY_NETWORK_ADDRESS, String.valueOf(wirelessNetworkInfo.getNetworkAddress()));
            values.put(KEY_NETWORK_ADDRESS_CIDR, String.valueOf(wirelessNetworkInfo.getNetworkAddressCidr()));
            values.put(KEY_LAST_SCAN, wirelessNetworkInfo.getLastScan());
            values.put(KEY_CIDR, wirelessNetworkInfo.getCidr());
            values.put(KEY_IS_HOTSPOT, wirelessNetworkInfo.isHotspot() ? 1 : 0);
            values.put(KEY_NO_OF_ONLINE_DEVICES, wirelessNetworkInfo.getNoOfOnlineDevices());
            values.put(KEY_NO_OF_DEVICES, wirelessNetworkInfo.getNoOfDevices());
            //update db
            database.update(TABLE_WIRELESS_NETWORKS, values, KEY_ROW_ID + "=" + node.getId(), null);

        }

        releaseDatabase();
    }

    //save speed measure history
    public void saveSpeedMeasure(SpeedMeasureHistoryData historyData) {
        // Every call adds a row; there is no duplicate check.
        acquireDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_UPLOAD_SPEED_KBPS, historyData.getUploadSpeedKbps());
        values.put(KEY_DOWNLOAD_SPEED_KBPS, historyData.getDownloadSpeedKbps());
        values.put(KEY_LATENCY_MS, historyData.getLatencyMs());
        // history_time is passed as text. The integer column's affinity stores numeric text as an
        // integer, so getSpeedMeasureHistory can sort on it numerically and read it back with
        // getLong.
        values.put(KEY_HISTORY_TIME, String.valueOf(historyData.getHistoryTime()));
        values.put(KEY_ISP, String.valueOf(historyData.getIsp()));
        values.put(KEY_CELL_OR_WIFI_NAME, String.valueOf(historyData.getCellOrWifiName()));
        values.put(KEY_TEST_SERVER, String.valueOf(historyData.getTestServer()));
        values.put(KEY_IS_WIFI, historyData.isWifi() ? 1 : 0);
        //save to db
        database.insert(TABLE_SPEED_MEASURE_HISTORY, null, values);

        releaseDatabase();
    }

    //find latest lan device history by lan device id
    private LanDeviceHistoryData findLatestLanDeviceHistory(long lanDeviceId) {
        // The caller must hold the handle. Returns the entry with the greatest history_time for
        // the device, or null when it has none or the query throws. Only the id, the device id and
        // the online flag are filled in, which is all saveLanDeviceHistory compares. The device id
        // sits on the left of the equality, which matches the same rows as the usual order.
        String selectQuery = "SELECT  * FROM " + TABLE_LAN_DEVICE_HISTORY + " WHERE " +
                lanDeviceId + "=" + KEY_LAN_DEVICE_ID;

        //sort by date time descending
        selectQuery += " ORDER BY " + KEY_HISTORY_TIME + " DESC LIMIT 1";

        Cursor c;
        LanDeviceHistoryData lanDeviceHistoryData = null;
        try {
            c = database.rawQuery(selectQuery, null);
            // LIMIT 1 leaves a single row, so the last row and the first row are the same.
            if (c.moveToLast()) {

                lanDeviceHistoryData = new LanDeviceHistoryData();
                lanDeviceHistoryData.setLanDeviceId(c.getLong(c.getColumnIndex(KEY_LAN_DEVICE_ID)));
                lanDeviceHistoryData.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                lanDeviceHistoryData.setOnline(c.getInt(c.getColumnIndex(KEY_IS_ONLINE)) == 1);

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lanDeviceHistoryData;
    }

    //get speed measure histories
    public ArrayList<SpeedMeasureHistory> getSpeedMeasureHistory() {
        // Returns speed tests newest first, folded into SpeedMeasureHistory groups. Rows are read
        // in descending history_time. Each row either joins the current group or opens a new one,
        // depending on org.apache.commons.lang3.time.DateUtils.isSameDay applied to the previous row's time and
        // this row's time. A group's time is that of its first, and therefore newest, entry.
        // Exceptions are printed, and the groups built so far are returned.
        acquireDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_SPEED_MEASURE_HISTORY;

        //sort by date time descending
        selectQuery += " ORDER BY " + KEY_HISTORY_TIME + " DESC";

        ArrayList<SpeedMeasureHistory> speedMeasureHistories = new ArrayList<>();

        Cursor c;
        // Running list of the current group's rows. Its last element is the previous row that each
        // new row is compared with. It is cleared whenever a new group starts and is never itself
        // returned.
        ArrayList<SpeedMeasureHistoryData> speedMeasureHistory = new ArrayList<>();
        try {
            c = database.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    SpeedMeasureHistoryData speedMeasureHistoryData = new SpeedMeasureHistoryData();
                    speedMeasureHistoryData.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    speedMeasureHistoryData.setUploadSpeedKbps(c.getDouble(c.getColumnIndex(KEY_UPLOAD_SPEED_KBPS)));
                    speedMeasureHistoryData.setDownloadSpeedKbps(c.getDouble(c.getColumnIndex(KEY_DOWNLOAD_SPEED_KBPS)));
                    speedMeasureHistoryData.setLatencyMs(c.getDouble(c.getColumnIndex(KEY_LATENCY_MS)));
                    speedMeasureHistoryData.setHistoryTime(c.getLong(c.getColumnIndex(KEY_HISTORY_TIME)));
                    speedMeasureHistoryData.setIsp(c.getString(c.getColumnIndex(KEY_ISP)));
                    speedMeasureHistoryData.setCellOrWifiName(c.getString(c.getColumnIndex(KEY_CELL_OR_WIFI_NAME)));
                    speedMeasureHistoryData.setTestServer(c.getString(c.getColumnIndex(KEY_TEST_SERVER)));
                    speedMeasureHistoryData.setWifi(c.getInt(c.getColumnIndex(KEY_IS_WIFI)) == 1);

                    // The first row always opens the first group.
                    if (speedMeasureHistory.size() == 0) {
                        //add first history node to list
                        speedMeasureHistory.add(speedMeasureHistoryData);
                        //create new history group and add to list
                        SpeedMeasureHistory speedMeasureHistory1 = new SpeedMeasureHistory();
                        speedMeasureHistory1.setTime(speedMeasureHistory.get(0).getHistoryTime());
                        speedMeasureHistory1.getHistoryList().addAll(speedMeasureHistory);

                        speedMeasureHistories.add(speedMeasureHistory1);
                    } else {
                        //compare the previous entry's date with this entry's date
                        Date date1 = new Date(speedMeasureHistory.get(speedMeasureHistory.size() - 1).getHistoryTime()); // in milliseconds
                        Date date2 = new Date(speedMeasureHistoryData.getHistoryTime()); // in milliseconds
                        // Example: rows at times T1 > T2 > T3. If the call returns true for (T1,
                        // T2) and false for (T2, T3), the result is two groups: [T1, T2] timed T1,
                        // and [T3] timed T3. Each row is compared with the row before it, not with
                        // the group's first row, so a run of true results keeps extending one
                        // group.
                        boolean sameDay = org.apache.commons.lang3.time.DateUtils.isSameDay(date1, date2);
                        if (sameDay) {

                            //append new history node to last history in list
                            speedMeasureHistory.add(speedMeasureHistoryData);
                            //append that history to the last history list
                            speedMeasureHistories.get(speedMeasureHistories.size() - 1).getHistoryList().add(speedMeasureHistoryData);

                        } else {
                            //start a new history list
                            speedMeasureHistory.clear();
                            //add first node in list
                            speedMeasureHistory.add(speedMeasureHistoryData);
                            //create new history group and add to list
                            SpeedMeasureHistory speedMeasureHistory1 = new SpeedMeasureHistory();
                            // The new group takes this row's time, since the running list now
                            // holds only that row.
                            speedMeasureHistory1.setTime(speedMeasureHistory.get(0).getHistoryTime());
                            speedMeasureHistory1.getHistoryList().addAll(speedMeasureHistory);

                            speedMeasureHistories.add(speedMeasureHistory1);
                        }
                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return speedMeasureHistories;
    }

    //get lan device history groups
    public ArrayList<LanDeviceHistory> getLanDeviceHistoryGroups(long lanDeviceId) {
        // Applies the same newest-first grouping as getSpeedMeasureHistory to one device's
        // state-change rows. The device id is concatenated into the SQL as a long. A device with
        // no history yields an empty list.
        acquireDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_LAN_DEVICE_HISTORY + " WHERE " +
                lanDeviceId + "=" + KEY_LAN_DEVICE_ID;

        //sort by date time descending
        selectQuery += " ORDER BY " + KEY_HISTORY_TIME + " DESC";

        ArrayList<LanDeviceHistory> lanDeviceHistories = new ArrayList<>();

        Cursor c;
        // Running reference list for the current group, used the same way as in
        // getSpeedMeasureHistory.
        ArrayList<LanDeviceHistoryData> lanDeviceHistory = new ArrayList<>();
        try {
            c = database.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    LanDeviceHistoryData lanDeviceHistoryData = new LanDeviceHistoryData();
                    lanDeviceHistoryData.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    lanDeviceHistoryData.setHistoryTime(c.getLong(c.getColumnIndex(KEY_HISTORY_TIME)));
                    lanDeviceHistoryData.setLanDeviceId(c.getLong(c.getColumnIndex(KEY_LAN_DEVICE_ID)));
                    lanDeviceHistoryData.setOnline(c.getInt(c.getColumnIndex(KEY_IS_ONLINE)) == 1);

                    if (lanDeviceHistory.size() == 0) {
                        //add first history node to list
                        lanDeviceHistory.add(lanDeviceHistoryData);
                        //create new history group and add to list
                        LanDeviceHistory lanDeviceHistory1 = new LanDeviceHistory();
                        lanDeviceHistory1.setTime(lanDeviceHistory.get(0).getHistoryTime());
                        lanDeviceHistory1.getHistoryList().addAll(lanDeviceHistory);

                        lanDeviceHistories.add(lanDeviceHistory1);
                    } else {
                        //compare the previous entry's date with this entry's date
                        Date date1 = new Date(lanDeviceHistory.get(lanDeviceHistory.size() - 1).getHistoryTime()); // in milliseconds
                        Date date2 = new Date(lanDeviceHistoryData.getHistoryTime()); // in milliseconds
                        // A false result starts a new group timed by the row that opens it; a true
                        // result appends to the last group in lanDeviceHistories.
                        boolean sameDay = org.apache.commons.lang3.time.DateUtils.isSameDay(date1, date2);
                        if (sameDay) {

                            //append new history node to last history in list
                            lanDeviceHistory.add(lanDeviceHistoryData);
                            //append that history to the last history list
                            lanDeviceHistories.get(lanDeviceHistories.size() - 1).getHistoryList().add(lanDeviceHistoryData);

                        } else {
                            //start a new history list
                            lanDeviceHistory.clear();
                            //add first node in list
                            lanDeviceHistory.add(lanDeviceHistoryData);
                            //create new history group and add to list
                            LanDeviceHistory lanDeviceHistory1 = new LanDeviceHistory();
                            lanDeviceHistory1.setTime(lanDeviceHistory.get(0).getHistoryTime());
                            lanDeviceHistory1.getHistoryList().addAll(lanDeviceHistory);

                            lanDeviceHistories.add(lanDeviceHistory1);
                        }
                    }

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return lanDeviceHistories;
    }

    //get wireless networks
    public ArrayList<WirelessNetworkInfo> getWirelessNetworks() {
        // Returns every stored network in table order, mapped with the same fields as
        // loadWirelessNetwork. A failure leaves a partial or empty list.
        acquireDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_WIRELESS_NETWORKS;

        ArrayList<WirelessNetworkInfo> wirelessNetworks = new ArrayList<>();

        Cursor c;
        try {
            c = database.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {

                    WirelessNetworkInfo wirelessNetworkInfo = new WirelessNetworkInfo();
                    wirelessNetworkInfo.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    wirelessNetworkInfo.setBssid(c.getString(c.getColumnIndex(KEY_BSSID)));
                    wirelessNetworkInfo.setSsid(c.getString(c.getColumnIndex(KEY_SSID)));
                    wirelessNetworkInfo.setLastScan(c.getLong(c.getColumnIndex(KEY_LAST_SCAN)));
                    wirelessNetworkInfo.setNetworkAddress(c.getString(c.getColumnIndex(KEY_NETWORK_ADDRESS)));
                    wirelessNetworkInfo.setCidr(c.getString(c.getColumnIndex(KEY_CIDR)));
                    wirelessNetworkInfo.setNetworkAddressCidr(c.getString(c.getColumnIndex(KEY_NETWORK_ADDRESS_CIDR)));
                    wirelessNetworkInfo.setNoOfOnlineDevices(c.getInt(c.getColumnIndex(KEY_NO_OF_ONLINE_DEVICES)));
                    wirelessNetworkInfo.setNoOfDevices(c.getInt(c.getColumnIndex(KEY_NO_OF_DEVICES)));
                    wirelessNetworkInfo.setHotspot(c.getInt(c.getColumnIndex(KEY_IS_HOTSPOT)) == 1);

                    wirelessNetworks.add(wirelessNetworkInfo);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return wirelessNetworks;
    }

    //get wireless network by bssid
    public WirelessNetworkInfo getWirelessNetworkByBssid(String bssid) {
        // Public, bracketed form of loadWirelessNetwork; returns null when the BSSID has no row or
        // the query throws.
        acquireDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_WIRELESS_NETWORKS + " WHERE " + KEY_BSSID + " = ?";

        WirelessNetworkInfo wirelessNetworkInfo = null;
        Cursor c;
        try {
            c = database.rawQuery(selectQuery, new String[]{String.valueOf(bssid)});
            if (c.moveToFirst()) {

                wirelessNetworkInfo = new WirelessNetworkInfo();
                wirelessNetworkInfo.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                wirelessNetworkInfo.setBssid(c.getString(c.getColumnIndex(KEY_BSSID)));
                wirelessNetworkInfo.setSsid(c.getString(c.getColumnIndex(KEY_SSID)));
                wirelessNetworkInfo.setLastScan(c.getLong(c.getColumnIndex(KEY_LAST_SCAN)));
                wirelessNetworkInfo.setNetworkAddress(c.getString(c.getColumnIndex(KEY_NETWORK_ADDRESS)));
                wirelessNetworkInfo.setCidr(c.getString(c.getColumnIndex(KEY_CIDR)));
                wirelessNetworkInfo.setNetworkAddressCidr(c.getString(c.getColumnIndex(KEY_NETWORK_ADDRESS_CIDR)));
                wirelessNetworkInfo.setNoOfOnlineDevices(c.getInt(c.getColumnIndex(KEY_NO_OF_ONLINE_DEVICES)));
                wirelessNetworkInfo.setNoOfDevices(c.getInt(c.getColumnIndex(KEY_NO_OF_DEVICES)));
                wirelessNetworkInfo.setHotspot(c.getInt(c.getColumnIndex(KEY_IS_HOTSPOT)) == 1);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return wirelessNetworkInfo;
    }

    //get lan devices that match the bssid
    public ArrayList<LanInfo> getLanDevicesByBssid(String bssid) {
        // Returns all devices recorded under one BSSID in table order. Offline devices are
        // included, because is_online is only a stored column and not a filter here.
        acquireDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_DISCOVERED_LAN + " WHERE " + KEY_BSSID + " = ?";

        ArrayList<LanInfo> lanDevices = new ArrayList<>();

        Cursor c;
        try {
            c = database.rawQuery(selectQuery, new String[]{String.valueOf(bssid)});
            if (c.moveToFirst()) {
                do {

                    LanInfo lanInfo = new LanInfo();

                    lanInfo.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
                    lanInfo.setHostname(c.getString(c.getColumnIndex(KEY_HOST_NAME)));
                    lanInfo.setMacAddress(c.getString(c.getColumnIndex(KEY_MAC_ADDRESS)));
                    lanInfo.setManufacturer(c.getString(c.getColumnIndex(KEY_MANUFACTURER)));
                    lanInfo.setIpAddress(c.getString(c.getColumnIndex(KEY_IP_ADDRESS)));
                    lanInfo.setIpv6Address(c.getString(c.getColumnIndex(KEY_IPV6_ADDRESS)));
                    lanInfo.setInternalIP(c.getString(c.getColumnIndex(KEY_IP_ADDRESS_LOCAL)));
                    lanInfo.setThisDevice(c.getInt(c.getColumnIndex(KEY_THIS_DEVICE)) == 1);
                    lanInfo.setDeviceInANetwork(c.getInt(c.getColumnIndex(KEY_DEVICE_IN_A_NETWORK)));
                    lanInfo.setFirstDiscovered(c.getLong(c.getColumnIndex(KEY_FIRST_DISCOVERED)));
                    lanInfo.setLastDiscovered(c.getLong(c.getColumnIndex(KEY_LAST_DISCOVERED)));
                    lanInfo.setDeviceType(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE)));
                    lanInfo.setDeviceName(c.getString(c.getColumnIndex(KEY_DEVICE_NAME)));
                    lanInfo.setNotes(c.getString(c.getColumnIndex(KEY_NOTES)));
                    lanInfo.setWhereLocated(c.getString(c.getColumnIndex(KEY_WHERE_LOCATED)));
                    lanInfo.setBssid(c.getString(c.getColumnIndex(KEY_BSSID)));
                    lanInfo.setSsid(c.getString(c.getColumnIndex(KEY_SSID)));
                    lanInfo.setConnectedTo(c.getInt(c.getColumnIndex(KEY_CONNECTED_TO)));
                    lanInfo.setDeviceTypeEdited(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE_EDITED)) == 1);
                    lanInfo.setOnline(c.getInt(c.getColumnIndex(KEY_IS_ONLINE)) == 1);

                    lanDevices.add(lanInfo);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return lanDevices;
    }

    //gets the lan device with the given mac address whose connected_to value is 2
    public LanInfo findRouterLanByMac(String macAddr){
        // Searches by MAC across all networks, unlike the BSSID-scoped lookups, and returns the
        // first row whose connected_to is 2, or null.
        acquireDatabase();
        //load from database
        String selectQuery = "SELECT * FROM " + TABLE_DISCOVERED_LAN + " WHERE " + KEY_MAC_ADDRESS + " = ? AND " +
                KEY_CONNECTED_TO + " = 2";
        LanInfo node = null;
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(macAddr)});

        //check if the query returned results
        if (c.moveToFirst()) {
            node = new LanInfo();

            node.setId(c.getLong(c.getColumnIndex(KEY_ROW_ID)));
            node.setHostname(c.getString(c.getColumnIndex(KEY_HOST_NAME)));
            node.setMacAddress(c.getString(c.getColumnIndex(KEY_MAC_ADDRESS)));
            node.setManufacturer(c.getString(c.getColumnIndex(KEY_MANUFACTURER)));
            node.setIpAddress(c.getString(c.getColumnIndex(KEY_IP_ADDRESS)));
            node.setIpv6Address(c.getString(c.getColumnIndex(KEY_IPV6_ADDRESS)));
            node.setInternalIP(c.getString(c.getColumnIndex(KEY_IP_ADDRESS_LOCAL)));
            node.setThisDevice(c.getInt(c.getColumnIndex(KEY_THIS_DEVICE)) == 1);
            node.setDeviceInANetwork(c.getInt(c.getColumnIndex(KEY_DEVICE_IN_A_NETWORK)));
            node.setFirstDiscovered(c.getLong(c.getColumnIndex(KEY_FIRST_DISCOVERED)));
            node.setLastDiscovered(c.getLong(c.getColumnIndex(KEY_LAST_DISCOVERED)));
            node.setDeviceType(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE)));
            node.setDeviceName(c.getString(c.getColumnIndex(KEY_DEVICE_NAME)));
            node.setNotes(c.getString(c.getColumnIndex(KEY_NOTES)));
            node.setWhereLocated(c.getString(c.getColumnIndex(KEY_WHERE_LOCATED)));
            node.setBssid(c.getString(c.getColumnIndex(KEY_BSSID)));
            node.setSsid(c.getString(c.getColumnIndex(KEY_SSID)));
            node.setConnectedTo(c.getInt(c.getColumnIndex(KEY_CONNECTED_TO)));
            node.setDeviceTypeEdited(c.getInt(c.getColumnIndex(KEY_DEVICE_TYPE_EDITED)) == 1);
            node.setOnline(c.getInt(c.getColumnIndex(KEY_IS_ONLINE)) == 1);
        }
        c.close();

        releaseDatabase();

        return node;
    }


    //deletes wireless network
    public int deleteWirelessNetwork(WirelessNetworkInfo wirelessNetworkInfo) {
        // Deletes by row id, then by BSSID removes the devices recorded under that network and
        // their history rows. The dependent deletes run only when the network row was actually
        // removed, so an object with an unknown id removes nothing. Returns the number of network
        // rows deleted, 0 or 1.
        acquireDatabase();

        //delete wireless network
        int result = database.delete(TABLE_WIRELESS_NETWORKS, KEY_ROW_ID + " = ?",
                new String[]{String.valueOf(wirelessNetworkInfo.getId())});

        if (result > 0) {
            //delete associate lan devices
            database.delete(TABLE_DISCOVERED_LAN, KEY_BSSID + " = ?",
                    new String[]{String.valueOf(wirelessNetworkInfo.getBssid())});
            //delete associated lan devices history
            database.delete(TABLE_LAN_DEVICE_HISTORY, KEY_BSSID + " = ?",
                    new String[]{String.valueOf(wirelessNetworkInfo.getBssid())});
        }

        releaseDatabase();

        return result;
    }

    //deletes lan device
    public int deleteLanDevice(LanInfo lanInfo) {
        // Deletes one device by row id and, only if it existed, its history rows by
        // key_lan_device_id. Returns the number of device rows deleted.
        acquireDatabase();

        //delete lan device
        int result = database.delete(TABLE_DISCOVERED_LAN, KEY_ROW_ID + " = ?",
                new String[]{String.valueOf(lanInfo.getId())});

        if (result > 0) {
            //delete associated lan history
            database.delete(TABLE_LAN_DEVICE_HISTORY, KEY_LAN_DEVICE_ID + " = ?",
                    new String[]{String.valueOf(lanInfo.getId())});
        }

        releaseDatabase();

        return result;
    }

    /**
     * Empties the whole suggestions table, all types at once.
     */
    public void clearSuggestions(){
        acquireDatabase();
        database.delete(TABLE_SUGGESTIONS, null, null);
        releaseDatabase();
    }

    /**
     * Removes every speed test row, after which getSpeedMeasureHistory returns an empty list.
     */
    public void clearSpeedMeasureHistory(){
        acquireDatabase();
        database.delete(TABLE_SPEED_MEASURE_HISTORY, null, null);
        releaseDatabase();
    }

    /**
     * Returns the rows deleted: 1 when the id existed, 0 otherwise.
     */
    public int deleteSuggestion(int suggestionId){
        acquireDatabase();
        int result = database.delete(TABLE_SUGGESTIONS, KEY_ROW_ID + " = ?",
                new String[]{String.valueOf(suggestionId)});
        releaseDatabase();

        return result;
    }

    //deletes telnet host
    public long deleteTelnetHost(long id) {
        acquireDatabase();
        // The value is the deleted-row count, not an id, whatever the variable name says; 0 means
        // no row had this id.
        long deletedId = database.delete(TABLE_TELNET_RECENT_HOSTS, KEY_ROW_ID + "=" + id, null);
        releaseDatabase();
        return deletedId;
    }

    //deletes ssh host
    public long deleteSshHost(long id) {
        acquireDatabase();
        // Same count-returning delete by a concatenated row id, for SSH hosts.
        long deletedId = database.delete(TABLE_SSH_RECENT_HOSTS, KEY_ROW_ID + "=" + id, null);
        releaseDatabase();
        return deletedId;
    }

    //deletes ftp host
    public long deleteFtpHost(long id) {
        acquireDatabase();
        // Same count-returning delete, for FTP hosts.
        long deletedId = database.delete(TABLE_FTP_RECENT_HOSTS, KEY_ROW_ID + "=" + id, null);
        releaseDatabase();
        return deletedId;
    }

    //deletes ftp server
    public long deleteFtpServer(long id) {
        acquireDatabase();
        // Same count-returning delete, for FTP server settings.
        long deletedId = database.delete(TABLE_FTP_RECENT_SERVERS, KEY_ROW_ID + "=" + id, null);
        releaseDatabase();
        return deletedId;
    }

    //deletes wol host
    public long deleteWolHost(long id) {
        acquireDatabase();
        // Same count-returning delete, for Wake-on-LAN hosts; rows are addressed by id here, not
        // by MAC.
        long deletedId = database.delete(TABLE_WAKE_ON_LAN_HOSTS, KEY_ROW_ID + "=" + id, null);
        releaseDatabase();
        return deletedId;
    }

    //deletes dns server
    public long deleteDnsServer(long id) {
        acquireDatabase();
        // Same count-returning delete, for custom DNS servers.
        long deletedId = database.delete(TABLE_DNS_CHANGER_CUSTOM_SERVERS, KEY_ROW_ID + "=" + id, null);
        releaseDatabase();
        return deletedId;
    }

    //database open helper
    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        /**
         * Passing null for the cursor factory gives the default cursors.
         */
        DatabaseOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs once, when the database file does not yet exist, inside the helper's transaction.
         * All thirteen tables are created together, so every query in this class finds its table
         * from the first open onward.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            //create the tables
            db.execSQL(CREATE_SUGGESTIONS_TABLE);
            db.execSQL(CREATE_DISCOVERED_LAN_TABLE);
            db.execSQL(CREATE_DEVICE_MANUFACTURER_TABLE);
            db.execSQL(CREATE_WAKE_ON_LAN_HOSTS_TABLE);
            db.execSQL(CREATE_WIRELESS_NETWORKS_TABLE);
            db.execSQL(CREATE_SPEED_MEASURE_HISTORY_TABLE);
            db.execSQL(CREATE_LAN_DEVICE_HISTORY_TABLE);
            db.execSQL(CREATE_SSH_RECENT_HOSTS_TABLE);
            db.execSQL(CREATE_TELNET_RECENT_HOSTS_TABLE);
            db.execSQL(CREATE_FTP_RECENT_HOSTS_TABLE);
            db.execSQL(CREATE_FTP_RECENT_SERVERS_TABLE);
            db.execSQL(CREATE_DNS_CHANGER_CUSTOM_SERVERS_TABLE);
            db.execSQL(CREATE_CACHED_IP_LOOKUP_TABLE);

        }

        /**
         * Empty. A higher DB_VERSION would reach here and leave every existing table as it is, so
         * changes to the DDL constants above affect only newly created database files.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
