/*
 * The device tools as the user opens them: the LAN scanner sweeping a network the Wi-Fi shadow
 * describes, the Wi-Fi analyzer over the access points of a Wi-Fi scan, and the network statistics
 * with the traffic counters and the installed apps. Wi-Fi and traffic come from Robolectric's
 * shadows, as the platform would deliver them.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.NetworkStatisticsActivity;
import com.galvenix.pingmasternetworktools.activities.WifiAnalyzeActivity;
import com.galvenix.pingmasternetworktools.activities.WifiDetailsActivity;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkMonitor;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the visible texts under a view, one per line. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static ScanResult accessPoint(String ssid, String bssid, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.frequency = frequency;
        result.centerFreq0 = frequency;
        result.channelWidth = ScanResult.CHANNEL_WIDTH_20MHZ;
        result.level = level;
        return result;
    }

    @Test
    public void wifiAnalyzer() throws Exception {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // Robolectric maps every signal to this one level, so the ratings rest on the overlaps.
        ShadowWifiManager.setSignalLevelInPercent(0f);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                accessPoint("HomeNet", "00:11:22:33:44:55", 2412, -45),
                accessPoint("CafeNet", "66:77:88:99:aa:bb", 2437, -70)));

        WifiAnalyzeActivity activity = Robolectric.buildActivity(WifiAnalyzeActivity.class,
                new Intent(app, WifiAnalyzeActivity.class)).setup().get();
        View root = activity.findViewById(R.id.viewPager);
        RecyclerView[] lists = new RecyclerView[2];
        waitFor(() -> findLists(root, lists) && lists[0].getAdapter().getItemCount() == 2);

        // The networks tab lists both access points; the channel tab rates the 2.4 GHz channels
        // and names the best ones: the five free channels first, then those one access point
        // overlaps (the 20 MHz access points on channels 1 and 6 cover 1-3 and 4-8).
        String networks = rows(lists[0]);
        assertTrue(networks, networks.contains("HomeNet") && networks.contains("CafeNet")
                && networks.contains("Ch 1") && networks.contains("Ch 6"));
        assertEquals(13, lists[1].getAdapter().getItemCount());
        String best = ((TextView) activity.findViewById(R.id.tvBestChannels)).getText().toString();
        assertTrue(best, best.endsWith(" 9, 10, 11, 12, 13, 1, 2, 3, 4, 5"));

        lists[0].getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiDetailsActivity.class.getName(), details.getComponent().getClassName());
        WifiResult result = details.getParcelableExtra("wifi_result");
        Activity detailsActivity = Robolectric.buildActivity(WifiDetailsActivity.class, details).setup().get();
        assertTrue(texts(detailsActivity.getWindow().getDecorView()).contains(result.getSsid()));
    }

    /** The texts of every row of a list, each bound as the list binds it when scrolled to. */
    @SuppressWarnings("unchecked")
    private static String rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            out.append(texts(holder.itemView));
        }
        return out.toString();
    }

    /** The list of the networks tab and the one of the channel rating tab. */
    private static boolean findLists(View view, RecyclerView[] lists) {
        if (view instanceof RecyclerView && view.getId() == R.id.recyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.getAdapter() == null) return false;
            String adapter = list.getAdapter().getClass().getName();
            if (adapter.contains("WifiListAdapter") || adapter.contains("WifiListFragment")) lists[0] = list;
            if (adapter.contains("WifiChannelAdapter")) lists[1] = list;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
        return lists[0] != null && lists[1] != null;
    }

    @Test
    public void networkStatistics() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.applicationInfo.nonLocalizedLabel = "Example Browser";
        browser.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(browser);
        // Without usage access (the platform's NetworkStatsManager is not there) the apps' own
        // TrafficStats counters are listed.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ShadowTrafficStats.setTotalRxBytes(1_000_000);
        ShadowTrafficStats.setTotalTxBytes(1_000_000);

        NetworkStatisticsActivity activity = Robolectric.buildActivity(NetworkStatisticsActivity.class,
                new Intent(app, NetworkStatisticsActivity.class)).setup().get();
        RecyclerView apps = activity.findViewById(R.id.recyclerView);
        waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0);
        String rows = rows(apps);
        assertTrue(rows, rows.contains("Example Browser"));

        // One second after a sample the counters have grown by 2 MB received and 1 MB sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowTrafficStats.setTotalRxBytes(3_000_000);
        ShadowTrafficStats.setTotalTxBytes(2_000_000);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView download = activity.findViewById(R.id.tvDownload);
        TextView upload = activity.findViewById(R.id.tvUpload);
        assertTrue(download.getText().toString(),
                download.getText().toString().contains(AndroidUtils.formatTransferSpeed(2_000_000f)));
        assertTrue(upload.getText().toString(),
                upload.getText().toString().contains(AndroidUtils.formatTransferSpeed(1_000_000f)));
    }

    @Test
    public void trafficListStoppedMidScanReportsNothing() throws Exception {
        NetworkMonitor monitor = new NetworkMonitor();
        AtomicBoolean reported = new AtomicBoolean();
        monitor.loadTrafficList(app, result -> reported.set(true));
        // The screen closes while the installed apps are being read.
        monitor.stopAll();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reported.get());
    }
}
