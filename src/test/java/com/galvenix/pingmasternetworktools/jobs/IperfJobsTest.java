/*
 * Job 6: the iPerf3 tool in client mode as the user runs it: ToolsActivity opened on nav_iperf,
 * 127.0.0.1 typed into the search bar and the start button pressed. The app runs the iperf3 it
 * ships as <nativeLibraryDir>/libiperf3.so; here that is a link to Debian's /usr/bin/iperf3
 * (package iperf3), and the peer is `iperf3 -s -1` on 127.0.0.1 started by the test.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IperfJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Process server;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.destroy();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the texts the list's rows show, laid out as on screen. */
    private static String rowTexts(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            appendTexts(list.getChildAt(i), out);
        }
        return out.toString();
    }

    private static void appendTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void iperf3() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The APK ships iperf3 as a native library; the package manager unpacks it here.
        File libDir = folder.newFolder("lib");
        Files.createSymbolicLink(new File(libDir, "libiperf3.so").toPath(), Paths.get("/usr/bin/iperf3"));
        app.getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("iperf3", "-s", "-1", "-B", "127.0.0.1", "-p", String.valueOf(port), "--forceflush")
                .redirectErrorStream(true).start();
        BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = serverOut.readLine()) != null && !line.contains("Server listening")) {
            // skips to the line that says the server is ready
        }
        AppSettings.getInstance(app).setIperfPort(String.valueOf(port));
        AppSettings.getInstance(app).setIperfTransmitWithinTime("2");

        Intent intent = new Intent(app, ToolsActivity.class).putExtra("id", R.id.nav_iperf);
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.etSearch)).setText("127.0.0.1");
        activity.findViewById(R.id.btnSearch).performClick();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> !NetworkToolsManager.getInstance().isRunning() && list.getAdapter().getItemCount() > 0);
        assertFalse(NetworkToolsManager.getInstance().isRunning());
        String rows = rowTexts(list);
        // Each interval row shows the stream id, the interval's end second, and the transfer and
        // bitrate with their unit letters, e.g. "5", "1.00", "1.68G", "14.4G".
        assertTrue(rows, rows.matches("(?s).*\\n\\d+\\n1\\.00\\n[0-9.]+[KMG]\\n[0-9.]+[KMG]\\n.*"));
        assertTrue(rows, rows.contains(activity.getString(R.string.sender_statistics)));
        assertTrue(rows, rows.contains(activity.getString(R.string.receiver_statistics)));
    }
}
