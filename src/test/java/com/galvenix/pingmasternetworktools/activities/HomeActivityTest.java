/*
 * The home screen: its drawer lists every tool and app screen and selecting one starts it (host
 * tools through ToolsActivity with their nav id, the others directly), and its card list opens the
 * details and statistics screens and follows the order the adapter saved.
 */
package com.galvenix.pingmasternetworktools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final int[] HOST_TOOLS = {
            R.id.nav_ping, R.id.nav_visual_ping, R.id.nav_whois, R.id.nav_traceroute,
            R.id.item_visual_traceroute, R.id.nav_port_scanner, R.id.nav_iperf, R.id.nav_site_crawler,
            R.id.nav_dns_lookup, R.id.nav_dmarc_lookup, R.id.nav_dns_propag, R.id.nav_dns_reputation,
            R.id.nav_ip_lookup, R.id.nav_mac_lookup, R.id.nav_ip_host_convert, R.id.nav_ip_calculator
    };

    private static Map<Integer, Class<?>> screens() {
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_wifi_analyzer, WifiAnalyzeActivity.class);
        screens.put(R.id.nav_lan_scanner, LanScanActivity.class);
        screens.put(R.id.nav_subnet_scanner, SubnetScanActivity.class);
        screens.put(R.id.nav_speed_test, SpeedMeasureActivity.class);
        screens.put(R.id.nav_network_stat, NetworkStatisticsActivity.class);
        screens.put(R.id.nav_upnp_scanner, UPnPDeviceScanActivity.class);
        screens.put(R.id.nav_bonjour_browser, BonjourScanActivity.class);
        screens.put(R.id.nav_telnet, TelnetShellActivity.class);
        screens.put(R.id.nav_ssh, SecureShellActivity.class);
        screens.put(R.id.nav_ftp_client, FTPClientActivity.class);
        screens.put(R.id.nav_ftp_server, FTPServerActivity.class);
        screens.put(R.id.nav_dns_changer, DnsChangerActivity.class);
        screens.put(R.id.nav_wake_on_lan, WakeOnLanActivity.class);
        screens.put(R.id.nav_url_encode, URLEncodeDecodeActivity.class);
        screens.put(R.id.nav_base64_encode, Base64EncodeDecodeActivity.class);
        screens.put(R.id.nav_hex_encode, HexEncodeDecodeActivity.class);
        screens.put(R.id.nav_password_generator, PasswordGenerateActivity.class);
        screens.put(R.id.nav_uuid_generator, UUIDGenerateActivity.class);
        screens.put(R.id.nav_hash_generator, HashGenerateActivity.class);
        screens.put(R.id.nav_favorite_hosts, FavoriteHostsActivity.class);
        screens.put(R.id.nav_tool_shortcuts, ToolsShortcutManageActivity.class);
        screens.put(R.id.nav_tools_doc, ToolsDocumentationActivity.class);
        screens.put(R.id.nav_backup_restore, BackupRestoreActivity.class);
        screens.put(R.id.nav_settings, SettingsActivity.class);
        screens.put(R.id.nav_about, AboutActivity.class);
        return screens;
    }

    @Before
    public void defaultOrder() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
        // AppSettings is a singleton that outlives a single test, so the saved order is reset.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSortedListIds("");
    }

    private static HomeActivity startHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu drawerMenu(HomeActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.navigationView);
        return navigationView.getMenu();
    }

    private static Intent select(HomeActivity activity, int itemId) {
        assertNotNull("drawer item missing", drawerMenu(activity).findItem(itemId));
        // The listener returns false so that no entry stays checked; the action still runs.
        drawerMenu(activity).performIdentifierAction(itemId, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void hostToolsOpenToolsActivityWithTheirId() {
        HomeActivity activity = startHome();
        for (int toolId : HOST_TOOLS) {
            Intent intent = select(activity, toolId);
            assertNotNull(intent);
            assertEquals(ToolsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(toolId, intent.getIntExtra("id", 0));
        }
    }

    @Test
    public void activityToolsAndAppScreensStartTheirScreen() {
        HomeActivity activity = startHome();
        for (Map.Entry<Integer, Class<?>> screen : screens().entrySet()) {
            Intent intent = select(activity, screen.getKey());
            assertNotNull(screen.getValue().getSimpleName(), intent);
            assertEquals(screen.getValue().getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void cardsOpenDetailsAndStatistics() {
        HomeActivity activity = startHome();
        RecyclerView list = activity.findViewById(R.id.recyclerViewHome);
        assertEquals(6, list.getAdapter().getItemCount());

        // Default order: device, network, host, statistics graph, cell, Wi-Fi
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkConfigActivity.class.getName(), details.getComponent().getClassName());
        Configuration configuration = details.getParcelableExtra("configuration");
        assertEquals(Configuration.DEVICE, configuration.getId());

        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent statistics = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        ArrayList<?> first = statistics.getParcelableArrayListExtra("set_first");
        ArrayList<?> second = statistics.getParcelableArrayListExtra("set_second");
        assertFalse(first.isEmpty());
        assertEquals(first.size(), second.size());
    }

    @Test
    public void cardsFollowTheSavedOrder() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSortedListIds("[5,4,7,3,2,1]");
        HomeActivity activity = startHome();
        RecyclerView list = activity.findViewById(R.id.recyclerViewHome);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Configuration configuration = shadowOf(activity).getNextStartedActivity().getParcelableExtra("configuration");
        assertEquals(Configuration.CELL, configuration.getId());
    }

    @Test
    public void runningCardsHiddenWithoutServicesAndOpenTheirScreens() {
        HomeActivity activity = startHome();
        View dnsCard = activity.findViewById(R.id.cardDnsRunning);
        View ftpCard = activity.findViewById(R.id.cardFtpRunning);
        assertEquals(View.GONE, dnsCard.getVisibility());
        assertEquals(View.GONE, ftpCard.getVisibility());

        dnsCard.performClick();
        assertEquals(DnsChangerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ftpCard.performClick();
        assertEquals(FTPServerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
