/*
 * Whois and MAC vendor lookup as the user runs them: ToolsActivity opened with the tool's nav id,
 * the query typed into the search bar and the start button pressed. Whois asks the manual server
 * of its settings, here a WHOIS server on 127.0.0.1; the MAC lookup reads the app's own IEEE tables.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LookupJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
    }

    private static ToolsActivity open(int toolId, String input) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("id", toolId);
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.etSearch)).setText(input);
        activity.findViewById(R.id.btnSearch).performClick();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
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

    @Test
    public void whois() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread whoisServer = new Thread(() -> {
                try (Socket client = server.accept()) {
                    String query = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    OutputStream out = client.getOutputStream();
                    out.write(("Domain Name: " + query + "\r\nRegistrar: Loopback Registrar\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            });
            whoisServer.setDaemon(true);
            whoisServer.start();
            AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
            settings.setWhoisServer("1");
            settings.setManualWhoisServer("127.0.0.1:" + server.getLocalPort());

            ToolsActivity activity = open(R.id.nav_whois, "example.test");
            TextView data = activity.findViewById(R.id.tvData);
            waitFor(() -> data.getText().length() > 0);
            String screen = texts(activity.findViewById(R.id.content_home));
            assertTrue(screen, screen.contains("Domain Name: example.test\r\nRegistrar: Loopback Registrar"));
            assertTrue(screen, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString().contains("example.test"));
        }
    }

    @Test
    public void macLookup() throws Exception {
        // A vendor prefix alone, as the search field formats it, is looked up as a whole address.
        ToolsActivity activity = open(R.id.nav_mac_lookup, "B827EB");
        View list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("Raspberry Pi Foundation"));
        String screen = texts(list);
        assertTrue(screen, screen.contains("B8:27:EB\nVendor\nRaspberry Pi Foundation"));
    }

    @Test
    public void macLookupOfAnAddressWithNoVendorSaysSo() throws Exception {
        ToolsActivity activity = open(R.id.nav_mac_lookup, "FA:CE:00:00:00:01");
        TextView unknown = activity.findViewById(R.id.tvUnknownHost);
        waitFor(unknown::isShown);
        assertTrue(unknown.getText().toString(), unknown.isShown() && unknown.getText().toString().contains("FA:CE:00:00:00:01"));
    }
}
