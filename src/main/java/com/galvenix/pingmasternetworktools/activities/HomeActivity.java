/*
 * The home screen: SplashActivity opens it once the terms are accepted, SettingsActivity restarts
 * it after a theme or language change, and the DNS changer's VPN uses it as its configure intent.
 * A navigation drawer (menu/home_drawer) lists every tool and app screen: the host tools open
 * ToolsActivity with their nav id as extra "id", the other entries start their own screens or run
 * the share, rate and feedback helpers of ToolBaseActivity. The content is the ConfigurationAdapter
 * card list (device, network, host, cell, Wi-Fi and the live network statistics graph), which the
 * user reorders by long-press drag; the adapter saves the order, and it is read back here. Cards
 * for a running DNS changer or FTP server sit above the list while the settings ask for them. This
 * screen fills the shared Configuration sections that NetworkConfigActivity later shows, and relays
 * the system Wi-Fi broadcasts to it as the local galvenix.intent.action.* broadcasts.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.ConfigurationAdapter;
import com.galvenix.pingmasternetworktools.adapters.ItemTouchViewHolder;
import com.galvenix.pingmasternetworktools.api.IpLookup;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.pmapputils.DeviceIdentity;
import com.galvenix.pingmasternetworktools.pmapputils.DnsChangerHelper;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.FtpServerManager;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkMonitor;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkUtils2;
import com.galvenix.pingmasternetworktools.pmapputils.ShellNetworkUtils;
import com.galvenix.pingmasternetworktools.pmapputils.SignalPoller;
import com.galvenix.pingmasternetworktools.pmapputils.TelephonyInfo;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.services.DnsChangerService;
import com.galvenix.pingmasternetworktools.services.FTPServerService;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.DynamicShortcutManager;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends ToolBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Drawer ids that ToolsActivity opens as fragments in place of a screen of their own.
     */
    private static final int[] HOST_TOOL_IDS = {
            R.id.nav_ping, R.id.nav_visual_ping, R.id.nav_whois, R.id.nav_traceroute,
            R.id.item_visual_traceroute, R.id.nav_port_scanner, R.id.nav_iperf, R.id.nav_site_crawler,
            R.id.nav_dns_lookup, R.id.nav_dmarc_lookup, R.id.nav_dns_propag, R.id.nav_dns_reputation,
            R.id.nav_ip_lookup, R.id.nav_mac_lookup, R.id.nav_ip_host_convert, R.id.nav_ip_calculator
    };

    /**
     * Card order used until the user drags one: the three address cards, the statistics graph,
     * then cell and Wi-Fi. The graph at index 3 is also where ConfigurationAdapter.findPositionById
     * falls back to.
     */
    private static final int[] DEFAULT_ORDER = {
            Configuration.DEVICE, Configuration.NETWORK, Configuration.HOST,
            Configuration.NETWORK_STATISTICS, Configuration.CELL, Configuration.WIFI
    };

    private static final int REQUEST_NETWORK_CONFIG = 10;
    private static final int REQUEST_LOCATION = 1;

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private View dnsRunningCard;
    private View ftpRunningCard;

    /**
     * Shared with the adapter, which swaps entries in place when a card is dragged.
     */
    private ArrayList<Configuration> configurations;
    private ConfigurationAdapter configurationAdapter;

    private final NetworkMonitor networkMonitor = new NetworkMonitor();
    private SignalPoller wifiMonitor;
    private PhoneSignalListener phoneListener;
    private boolean serviceReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setupToolbar(getString(R.string.app_name));

        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.home_drawer_open, R.string.home_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        dnsRunningCard = findViewById(R.id.cardDnsRunning);
        dnsRunningCard.setOnClickListener(this);
        ftpRunningCard = findViewById(R.id.cardFtpRunning);
        ftpRunningCard.setOnClickListener(this);

        // The sections must hold data before the adapter binds, because the Wi-Fi icon lookup
        // reads the icon arrays that initWifiConfig installs.
        initWifiConfig();
        loadCellInfo();
        loadDeviceInfo();
        loadNetworkInfo();
        loadHostInfo();

        configurations = loadConfigurations();
        configurationAdapter = new ConfigurationAdapter(this, configurations) {
            @Override
            public void onItemClick(int position, View deviceTypeView, View graphLayout) {
                openConfiguration(getConfiguration(position), graphLayout);
            }

            @Override
            public void onPermissionAllowClick() {
                askPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }
        };

        recyclerView = findViewById(R.id.recyclerViewHome);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(configurationAdapter);
        new ItemTouchHelper(new CardTouchCallback()).attachToRecyclerView(recyclerView);

        startPhoneStateListening();
        registerWifiRelay();

        if (savedInstanceState == null) {
            // Counts this start; the dialog itself appears only every few launches.
            showRateAppDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DnsChangerService.ACTION_DNS_CHANGER_STOPPED);
        filter.addAction(FTPServerService.ACTION_FTP_SERVER_STARTED);
        filter.addAction(FTPServerService.ACTION_FTP_SERVER_STOPPED);
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, filter);
        serviceReceiverRegistered = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateRunningCards();
        startSpeedTracker();
        ensureWifiMonitor();
        // Publishes the tools used most recently, as recorded by the screens opened from here.
        DynamicShortcutManager.getInstance().refreshShortcuts(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        networkMonitor.stopSpeedTracker();
        stopWifiMonitor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (serviceReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
            serviceReceiverRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkMonitor.stopAll();
        stopPhoneStateListening();
        unregisterReceiver(wifiRelay);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();

        for (int toolId : HOST_TOOL_IDS) {
            if (toolId == id) {
                Intent intent = new Intent(this, ToolsActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                return false;
            }
        }

        Class<?> screen = getScreenForItem(id);
        if (screen != null) {
            startActivity(new Intent(this, screen));
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_rate) {
            openStoreListing();
        } else if (id == R.id.nav_feedback) {
            sendFeedbackEmail();
        }
        // Nothing stays checked: every entry leaves this screen or runs a one-off action.
        return false;
    }

    /**
     * The screen a drawer entry starts, or null for the host tools and the share, rate and
     * feedback actions.
     */
    private Class<?> getScreenForItem(int id) {
        if (id == R.id.nav_wifi_analyzer) return WifiAnalyzeActivity.class;
        if (id == R.id.nav_lan_scanner) return LanScanActivity.class;
        if (id == R.id.nav_subnet_scanner) return SubnetScanActivity.class;
        if (id == R.id.nav_speed_test) return SpeedMeasureActivity.class;
        if (id == R.id.nav_network_stat) return NetworkStatisticsActivity.class;
        if (id == R.id.nav_upnp_scanner) return UPnPDeviceScanActivity.class;
        if (id == R.id.nav_bonjour_browser) return BonjourScanActivity.class;
        if (id == R.id.nav_telnet) return TelnetShellActivity.class;
        if (id == R.id.nav_ssh) return SecureShellActivity.class;
        if (id == R.id.nav_ftp_client) return FTPClientActivity.class;
        if (id == R.id.nav_ftp_server) return FTPServerActivity.class;
        if (id == R.id.nav_dns_changer) return DnsChangerActivity.class;
        if (id == R.id.nav_wake_on_lan) return WakeOnLanActivity.class;
        if (id == R.id.nav_url_encode) return URLEncodeDecodeActivity.class;
        if (id == R.id.nav_base64_encode) return Base64EncodeDecodeActivity.class;
        if (id == R.id.nav_hex_encode) return HexEncodeDecodeActivity.class;
        if (id == R.id.nav_password_generator) return PasswordGenerateActivity.class;
        if (id == R.id.nav_uuid_generator) return UUIDGenerateActivity.class;
        if (id == R.id.nav_hash_generator) return HashGenerateActivity.class;
        if (id == R.id.nav_favorite_hosts) return FavoriteHostsActivity.class;
        if (id == R.id.nav_tool_shortcuts) return ToolsShortcutManageActivity.class;
        if (id == R.id.nav_tools_doc) return ToolsDocumentationActivity.class;
        if (id == R.id.nav_backup_restore) return BackupRestoreActivity.class;
        if (id == R.id.nav_settings) return SettingsActivity.class;
        if (id == R.id.nav_about) return AboutActivity.class;
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cardDnsRunning) {
            startActivity(new Intent(this, DnsChangerActivity.class));
        } else if (view.getId() == R.id.cardFtpRunning) {
            startActivity(new Intent(this, FTPServerActivity.class));
        } else {
            super.onClick(view);
        }
    }

    /**
     * The graph card opens the statistics screen with the samples drawn so far; every other card
     * opens its details, which report RESULT_OK once a permission let them read more.
     */
    private void openConfiguration(Configuration configuration, View graphLayout) {
        if (configuration.getId() == Configuration.NETWORK_STATISTICS) {
            LineChart chart = graphLayout.findViewById(R.id.lineChartInternet);
            LineData data = (LineData) chart.getData();
            Intent intent = new Intent(this, NetworkStatisticsActivity.class);
            intent.putParcelableArrayListExtra("set_first", copyEntries(data.getDataSetByIndex(0)));
            intent.putParcelableArrayListExtra("set_second", copyEntries(data.getDataSetByIndex(1)));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NetworkConfigActivity.class);
            intent.putExtra("configuration", configuration);
            startActivityForResult(intent, REQUEST_NETWORK_CONFIG);
        }
    }

    private ArrayList<Entry> copyEntries(ILineDataSet set) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            entries.add(new Entry(entry.getX(), entry.getY()));
        }
        return entries;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NETWORK_CONFIG && resultCode == RESULT_OK) {
            // A permission granted there makes the network and Wi-Fi names readable here too.
            loadNetworkInfo();
            configurationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> perms) {
        if (requestCode == REQUEST_LOCATION && AndroidUtils.hasLocationPermission(this)) {
            loadNetworkInfo();
            configurationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> perms) {
        if (requestCode == REQUEST_LOCATION && !perms.isEmpty()
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, perms.get(0))) {
            promptPermissionSettings(getString(R.string.location_permission_text));
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        loadDeviceInfo();
        loadNetworkInfo();
        loadHostInfo();
        configurationAdapter.notifyDataSetChanged();
        startSpeedTracker();
    }

    /**
     * Builds the cards in the order ConfigurationAdapter saved as a JSON id array, or in the
     * default order when none is saved yet.
     */
    private ArrayList<Configuration> loadConfigurations() {
        List<Integer> ids = null;
        String sortedIds = AppSettings.getInstance(this).getSortedListIds();
        if (!TextUtils.isEmpty(sortedIds)) {
            ids = new Gson().fromJson(sortedIds, new TypeToken<List<Integer>>() {}.getType());
        }
        if (ids == null || ids.size() != DEFAULT_ORDER.length) {
            ids = new ArrayList<>();
            for (int id : DEFAULT_ORDER) {
                ids.add(id);
            }
        }

        ArrayList<Configuration> list = new ArrayList<>();
        for (int id : ids) {
            list.add(createConfiguration(id));
        }
        return list;
    }

    /**
     * Title, label under the icon and address caption are string ids; cell and Wi-Fi take their
     * icon from the signal level, so -1 is stored for them.
     */
    private Configuration createConfiguration(int id) {
        Configuration configuration = new Configuration();
        configuration.setId(id);
        configuration.setImageId(-1);
        switch (id) {
            case Configuration.DEVICE:
                configuration.setTitle(R.string.device);
                configuration.setDeviceName(R.string.home_this_device);
                configuration.setIpType(R.string.internal_ip);
                configuration.setImageId(R.drawable.ic_lan_your_device);
                break;
            case Configuration.NETWORK:
                configuration.setTitle(R.string.home_network);
                configuration.setDeviceName(R.string.router);
                configuration.setIpType(R.string.home_gateway);
                configuration.setImageId(R.drawable.ic_home_router_small);
                break;
            case Configuration.HOST:
                configuration.setTitle(R.string.home_internet);
                configuration.setDeviceName(R.string.isp);
                configuration.setIpType(R.string.home_public_ip);
                configuration.setImageId(R.drawable.ic_lan_cloud);
                break;
            case Configuration.CELL:
                configuration.setTitle(R.string.cell);
                configuration.setDeviceName(R.string.mobile);
                configuration.setIpType(R.string.strength);
                break;
            case Configuration.WIFI:
                configuration.setTitle(R.string.wifi);
                configuration.setDeviceName(R.string.wifi);
                configuration.setIpType(R.string.strength);
                break;
            default:
                configuration.setTitle(R.string.network_stat);
                configuration.setDeviceName(R.string.network_stat);
                configuration.setIpType(R.string.network_stat);
                break;
        }
        return configuration;
    }

    private int positionOf(int id) {
        for (int i = 0; i < configurations.size(); i++) {
            if (configurations.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void refreshCard(int id) {
        int position = positionOf(id);
        if (position != -1) {
            configurationAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Each card shows only while its setting is on and its service reports running.
     */
    private void updateRunningCards() {
        AppSettings settings = AppSettings.getInstance(this);
        boolean dnsRunning = settings.isShowDnsChangerActiveOnHome() && new DnsChangerHelper(this).isServiceRunning();
        boolean ftpRunning = settings.isShowFtpServerRunningOnHome() && FtpServerManager.getInstance().isServiceRunning(this);
        dnsRunningCard.setVisibility(dnsRunning ? View.VISIBLE : View.GONE);
        ftpRunningCard.setVisibility(ftpRunning ? View.VISIBLE : View.GONE);
    }

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DnsChangerService.ACTION_DNS_CHANGER_STOPPED.equals(intent.getAction())) {
                dnsRunningCard.setVisibility(View.GONE);
            } else if (FTPServerService.ACTION_FTP_SERVER_STOPPED.equals(intent.getAction())) {
                ftpRunningCard.setVisibility(View.GONE);
            } else {
                updateRunningCards();
            }
        }
    };

    /**
     * Feeds the graph card one sample a second while a network is connected.
     */
    private void startSpeedTracker() {
        networkMonitor.stopSpeedTracker();
        if (AndroidUtils.isNetworkConnected(this)) {
            networkMonitor.startSpeedTracker(this::onSpeedSample);
        }
    }

    private void onSpeedSample(float rx, float tx, int tick) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
                configurationAdapter.findPositionById(Configuration.NETWORK_STATISTICS));
        if (holder instanceof ConfigurationAdapter.ConfigViewHolder) {
            configurationAdapter.updateChart((ConfigurationAdapter.ConfigViewHolder) holder, tick, rx, tx,
                    AndroidUtils.formatTransferSpeed(rx), AndroidUtils.formatTransferSpeed(tx));
        }
    }

    private void initWifiConfig() {
        if (!Configuration.getWifi().isInitDone()) {
            Configuration.getWifi().init(
                    ThemeAttributes.getInstance().getWifiIcons(),
                    ThemeAttributes.getInstance().getWifiNoNetworkIcons(),
                    getResources().getStringArray(R.array.wifi_status),
                    getResources().getStringArray(R.array.wifi_cell_strength),
                    WifiUtils.isWifiEnabled(this));
        }
    }

    /**
     * Polls the Wi-Fi level once a second while Wi-Fi is on, redrawing only the Wi-Fi card's icon,
     * strength and name.
     */
    private void ensureWifiMonitor() {
        if (WifiUtils.isWifiEnabled(this) && wifiMonitor == null) {
            wifiMonitor = new SignalPoller().configure(this, this::onWifiSignal);
            wifiMonitor.start();
        }
    }

    private void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
        }
        wifiMonitor = null;
    }

    private void onWifiSignal(int level) {
        Configuration.getWifi().setWifiSignalStrength(level);
        if (Configuration.getWifi().isConnected()) {
            Configuration.getWifi().setRssi(WifiUtils.getWifiRssi(this));
        }
        int position = positionOf(Configuration.WIFI);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof ConfigurationAdapter.ConfigViewHolder) {
            configurationAdapter.bindWifiInfo((ConfigurationAdapter.ConfigViewHolder) holder, configurations.get(position));
        }
    }

    private void loadDeviceInfo() {
        Configuration.getDevice().init(
                DnsLookup.getLocalIpAddress(this),
                DnsLookup.getIpv6LinkLocalAddress(this),
                DeviceIdentity.getMacAddress(this),
                ShellNetworkUtils.getHostname(this));

        if (ValidationUtils.isPlaceholderValue(Configuration.getDevice().getHostname())) {
            DnsLookup.lookupHostNameAsync(hostName -> runOnUiThread(() -> {
                Configuration.getDevice().setHostname(hostName);
                refreshCard(Configuration.DEVICE);
            }));
        }
    }

    /**
     * Same labels as NetworkConfigActivity: the connection type, then the SSID for Wi-Fi or the
     * operator and generation for mobile data.
     */
    private void loadNetworkInfo() {
        Configuration.getWifi().setWifiInNetwork(false);
        Configuration.getWifi().setConnected(false);
        Configuration.getCell().setCellIsInDataNetwork(false);

        if (AndroidUtils.isNetworkConnected(this)) {
            String displayValue = NetworkUtils2.getNetworkTypeName(this);

            if (NetworkUtils2.isWifiConnected(this)) {
                Configuration.getWifi().setConnected(true);
                displayValue += ", " + WifiUtils.getSsid(this);
                loadWifiInfo();
                // The reachability check decides between the in-network and no-network icons.
                NetworkUtils2.checkInternetAsync(new Handler(msg -> {
                    Configuration.getWifi().setWifiInNetwork(msg.what == 1);
                    refreshCard(Configuration.WIFI);
                    return true;
                }));
            } else if (NetworkUtils2.isMobileConnected(this)) {
                String operatorName = TelephonyInfo.getNetworkOperatorName(this);
                displayValue += ", " + (TextUtils.isEmpty(operatorName) ? operatorName : operatorName + ", ") + NetworkUtils2.getNetworkGeneration(this);
                Configuration.getCell().setCellIsInDataNetwork(true);
            } else {
                displayValue = "Unavailable";
            }

            Configuration.getNetwork().init(this, displayValue);
        } else {
            Configuration.getNetwork().init();
        }
    }

    private void loadWifiInfo() {
        Configuration.getWifi().setWifiName(WifiUtils.getSsid(this));

        WifiInfo wifiInfo = WifiUtils.getConnectionInfo(this);
        if (wifiInfo != null) {
            Configuration.getWifi().setBssid(wifiInfo.getBSSID());
            Configuration.getWifi().setRssi(String.valueOf(wifiInfo.getRssi()));
            Configuration.getWifi().setFrequency(String.valueOf(wifiInfo.getFrequency()));
            Configuration.getWifi().setChannel(WifiUtils.getChannelAsString(wifiInfo.getFrequency()));
            Configuration.getWifi().setLinkSpeed(String.valueOf(wifiInfo.getLinkSpeed()));
        }
    }

    /**
     * Looks up the public address when online; the host card shows Unavailable otherwise, and
     * keeps its last values when the lookup fails.
     */
    private void loadHostInfo() {
        if (AndroidUtils.isNetworkConnected(this)) {
            new IpLookup().lookupCurrentIp(this, appComponent, new IpLookup.IpLookupCallback() {
                @Override
                public void onResult(IPLookupInfo ipLookupInfo) {
                    Configuration.getHost().init(ipLookupInfo);
                    refreshCard(Configuration.HOST);
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        } else {
            Configuration.getHost().init();
        }
    }

    /**
     * Operator data now; signal level and service state follow from the phone listener.
     */
    private void loadCellInfo() {
        Configuration.getCell().init(
                ThemeAttributes.getInstance().getTowerIcons(),
                getResources().getStringArray(R.array.wifi_cell_strength),
                getResources().getStringArray(R.array.home_cell_status),
                TelephonyInfo.getNetworkOperatorName(this),
                TelephonyInfo.getNetworkOperatorCode(this),
                TelephonyInfo.isAirplaneModeOn(this),
                TelephonyInfo.getPhoneTypeName(this),
                false);
        Configuration.getCell().setNetworkType(TelephonyInfo.getNetworkType2(this));
        Configuration.getCell().getCellIdentityInfo().setCountry(TelephonyInfo.getNetworkCountry(this));
    }

    private class PhoneSignalListener extends PhoneStateListener {

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            if (serviceState != null) {
                Configuration.getCell().setServiceState(serviceState.getState());
                Configuration.getCell().setRegistered(serviceState.getState() == ServiceState.STATE_IN_SERVICE);
                Configuration.getCell().setInAirplaneMode(TelephonyInfo.isAirplaneModeOn(HomeActivity.this));
                refreshCard(Configuration.CELL);
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (signalStrength != null) {
                // [0] level, [1] asu, [2] dBm
                int[] values = TelephonyInfo.getSignalValues(signalStrength);
                Configuration.getCell().setCellSignalStrength(values[0]);
                Configuration.getCell().setCellSignalAsu(values[1]);
                Configuration.getCell().setCellSignalDbm(values[2]);
                refreshCard(Configuration.CELL);
            }
        }
    }

    private void startPhoneStateListening() {
        TelephonyManager telephonyManager = TelephonyInfo.getTelephonyManager(this);
        if (telephonyManager != null) {
            phoneListener = new PhoneSignalListener();
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    private void stopPhoneStateListening() {
        if (phoneListener != null) {
            TelephonyInfo.getTelephonyManager(this).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Registered for the whole life of this screen, so it keeps working while NetworkConfigActivity
     * is on top: it updates the Wi-Fi section and passes each broadcast on, extras included, as the
     * local action that NetworkConfigActivity listens for.
     */
    private final BroadcastReceiver wifiRelay = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String relayAction;
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Configuration.getWifi().setWifiEnable(true);
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        ensureWifiMonitor();
                    }
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Configuration.getWifi().setWifiEnable(false);
                    stopWifiMonitor();
                }
                relayAction = "galvenix.intent.action.WIFI_STATUS_CHANGE";
            } else {
                loadNetworkInfo();
                relayAction = "galvenix.intent.action.WIFI_NETWORK_CHANGE";
            }
            refreshCard(Configuration.WIFI);
            refreshCard(Configuration.NETWORK);

            Intent relay = new Intent(relayAction);
            if (intent.getExtras() != null) {
                relay.putExtras(intent.getExtras());
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(relay);
        }
    };

    private void registerWifiRelay() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiRelay, filter);
    }

    /**
     * Long-press drag reorders the cards through ConfigurationAdapter.onItemMove, which saves the
     * new order. Swiping is off: the adapter keeps every card, so onItemDismiss removes nothing.
     */
    private class CardTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            return configurationAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            configurationAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
                ((ItemTouchViewHolder) viewHolder).onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchViewHolder) {
                ((ItemTouchViewHolder) viewHolder).onItemClear();
            }
        }
    }
}
