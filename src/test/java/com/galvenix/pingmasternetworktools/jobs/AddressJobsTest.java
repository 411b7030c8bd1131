/*
 * The offline address tools in ToolsActivity: host to IP conversion of "localhost" through the
 * system resolver, and the IP / subnet calculator.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
    }

    private static ToolsActivity open(int toolId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("id", toolId);
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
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
    public void hostIpConverter() throws Exception {
        ToolsActivity activity = open(R.id.nav_ip_host_convert);
        ((TextView) activity.findViewById(R.id.etSearch)).setText("localhost");
        activity.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("127.0.0.1"));
        String shown = texts(list);
        assertTrue(shown, shown.contains("IPv4 address\n127.0.0.1\n"));
    }

    @Test
    public void ipCalculator() throws Exception {
        ToolsActivity activity = open(R.id.nav_ip_calculator);
        ((TextView) activity.findViewById(R.id.etIPAddress)).setText("10.1.2.3");
        activity.findViewById(R.id.etSubnetOrCIDR).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker.getListView()).performItemClick(4); // 255.255.255.240 /28
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnCalculate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(activity.findViewById(R.id.recyclerView));
        assertTrue(shown, shown.contains("Netmask\n255.255.255.240\nWildcard\n0.0.0.15\n"));
        assertTrue(shown, shown.contains("Network address\n10.1.2.0\nBroadcast address\n10.1.2.15\n"));
        assertTrue(shown, shown.contains("Min address\n10.1.2.1\nMax address\n10.1.2.14\nNumber of addresses\n14\n"));
    }
}
