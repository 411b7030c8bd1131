/*
 * The ping tools as the user runs them: ToolsActivity opened with the tool's nav id, 127.0.0.1
 * typed into the search bar and the start button pressed; the system `ping` (iputils-ping)
 * answers. The geolocation lookup on the first reply is pointed at a closed local port
 * (pm.geolocation.url), and java.vm.name is set as on a device so that Retrofit delivers its
 * callbacks on the main thread, as the screens expect.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PingJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
    }

    private static ToolsActivity start(int toolId, String host) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("id", toolId);
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.etSearch)).setText(host);
        activity.findViewById(R.id.btnSearch).performClick();
        return activity;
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

    private static boolean idle(ToolsActivity activity, int label) {
        return activity.getString(label).contentEquals(((TextView) activity.findViewById(R.id.btnSearch)).getText());
    }

    @Test
    public void ping() throws Exception {
        ToolsActivity activity = start(R.id.nav_ping, "127.0.0.1");
        View list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> idle(activity, R.string.ping) && texts(list).contains("packet loss"));
        String shown = texts(list);
        assertTrue(shown, shown.contains("seq=4 bytes=64 ttl=64 time="));
        assertTrue(shown, shown.contains("4 packets transmitted, 4 received, 0% packet loss"));
    }

    @Test
    public void visualPing() throws Exception {
        ToolsActivity activity = start(R.id.nav_visual_ping, "127.0.0.1");
        TextView totalTime = activity.findViewById(R.id.tvTotalTime);
        waitFor(() -> idle(activity, R.string.ping) && totalTime.getText().toString().matches("\\d+"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llGraph).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tvPingTo)).getText().toString().startsWith("ICMP"));
        assertTrue(totalTime.getText().toString(), totalTime.getText().toString().matches("\\d+"));
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvPacketLoss)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvMaximumTime)).getText().toString().matches("\\d+"));
    }

    @Test
    public void visualPingOfAnUnknownHostSaysSo() throws Exception {
        ToolsActivity activity = start(R.id.nav_visual_ping, "nohost.invalid");
        TextView unknown = activity.findViewById(R.id.tvUnknownHost);
        waitFor(unknown::isShown);
        assertTrue(unknown.getText().toString(), unknown.isShown() && unknown.getText().toString().contains("nohost.invalid"));
    }

    @Test
    public void traceroute() throws Exception {
        ToolsActivity activity = start(R.id.nav_traceroute, "127.0.0.1");
        View list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> idle(activity, R.string.traceroute) && texts(list).contains("Hops:"));
        String shown = texts(list);
        assertTrue(shown, shown.contains("\n127.0.0.1\n"));
        assertTrue(shown, shown.contains("Hops: 1,"));
    }
}
