/*
 * The scanners as the user runs them, against listeners the test opens on 127.0.0.1: the port
 * scanner (ToolsActivity, nav_port_scanner) with a manual port list holding one open and one closed
 * port, and the subnet scanner (SubnetScanActivity) over a range typed into its "set manually" entry.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.SubnetScanActivity;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.dialogs.InterfaceSelectFragment;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private ServerSocket open;
    private int closedPort;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
        open = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            closedPort = closed.getLocalPort();
        }
    }

    @After
    public void tearDown() throws Exception {
        open.close();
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
    public void portScanner() throws Exception {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setPortScanType(3);
        settings.setManualPorts(open.getLocalPort() + "," + closedPort);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class)
                .putExtra("id", R.id.nav_port_scanner);
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.etSearch)).setText("127.0.0.1");
        activity.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView button = activity.findViewById(R.id.btnSearch);
        waitFor(() -> activity.getString(R.string.scan).contentEquals(button.getText()) && texts(list).contains("Ports scanned"));
        String shown = texts(list);
        assertTrue(shown, shown.contains("\n" + open.getLocalPort() + "\n"));
        assertFalse(shown, shown.contains("\n" + closedPort + "\n"));
        assertTrue(shown, shown.contains("Ports scanned: 2, open ports found: 1"));
    }

    @Test
    public void subnetScanner() throws Exception {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setSubnetScanPorts(String.valueOf(open.getLocalPort()));
        SubnetScanActivity activity = Robolectric.buildActivity(SubnetScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.llHeader).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(InterfaceSelectFragment.class.getName());
        RecyclerView ranges = picker.getDialog().findViewById(R.id.recyclerView);
        waitFor(() -> ranges.getAdapter().getItemCount() > 0);
        ranges.findViewHolderForAdapterPosition(ranges.getAdapter().getItemCount() - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rangeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rangeDialog.findViewById(R.id.etMinIp)).setText("127.0.0.1");
        ((TextView) rangeDialog.findViewById(R.id.etMaxIp)).setText("127.0.0.3");
        rangeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView hosts = activity.findViewById(R.id.recyclerView);
        TextView scan = activity.findViewById(R.id.btnScan);
        waitFor(() -> activity.getString(R.string.scan).contentEquals(scan.getText()) && hosts.getAdapter().getItemCount() > 0);
        assertEquals("3 hosts found", ((TextView) activity.findViewById(R.id.tvDevices)).getText().toString());
        String shown = texts(hosts);
        assertTrue(shown, shown.contains("127.0.0.1\nPing successful\nOpen ports: " + open.getLocalPort() + "\n"));
        assertTrue(shown, shown.contains("127.0.0.3\nPing successful\nNo open ports\n"));
    }
}
