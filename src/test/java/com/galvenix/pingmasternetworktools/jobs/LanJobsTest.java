/*
 * The LAN scanner (LanScanActivity) as the user opens it on a Wi-Fi network: the platform reports
 * Wi-Fi enabled and connected, this device at 127.0.0.2 and the router at 127.0.0.1, and the
 * setting pm.lan.subnet keeps the ping sweep inside 127.0.0.0/30.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.LanScanActivity;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.LanInfo;
import com.galvenix.pingmasternetworktools.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LanJobsTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("pm.lan.subnet", "127.0.0.0/30");
        Application app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifiInfo).setSSID("\"Home\"");
        shadowOf(wifiInfo).setBSSID("02:11:22:33:44:55");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007f; // 127.0.0.1, first octet in the low byte
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        System.clearProperty("pm.lan.subnet");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the visible texts under a view, one per line. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void lanScanner() throws Exception {
        LanScanActivity activity = Robolectric.buildActivity(LanScanActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.btnScan);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> activity.getString(R.string.scan).contentEquals(button.getText()));
        assertEquals(activity.getString(R.string.scan), button.getText().toString());
        String shown = texts(list);
        assertTrue(shown, shown.contains("127.0.0.1\n"));
        assertTrue(shown, shown.contains("127.0.0.2\n"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Home", ((TextView) activity.findViewById(R.id.tvConnectionName)).getText().toString());

        LanInfo saved = null;
        for (LanInfo device : DatabaseManager.getInstance(activity).getLanDevicesByBssid("02:11:22:33:44:55")) {
            if ("127.0.0.1".equals(device.getIpAddress())) saved = device;
        }
        assertNotNull(saved);
        assertTrue(saved.isOnline());
        assertEquals(2, saved.getDeviceInANetwork());
    }
}
