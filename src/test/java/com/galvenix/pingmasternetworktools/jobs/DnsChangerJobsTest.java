/*
 * The DNS changer as the user runs it: a provider picked from the list, start, the VPN service in
 * the foreground with the provider's addresses given to the VPN builder, the home screen's
 * "DNS active" card, and the stop action of the service's notification. The VPN itself is the
 * platform's: Robolectric's ShadowVpnService answers the consent check, and a shadow of
 * VpnService.Builder records the DNS servers and hands out a tunnel descriptor.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.DnsChangerActivity;
import com.galvenix.pingmasternetworktools.activities.HomeActivity;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.services.DnsChangerService;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DnsChangerJobsTest.ShadowVpnBuilder.class)
public class DnsChangerJobsTest {

    /**
     * Stands in for the platform's VPN builder (whose address parsing is libcore's): records the
     * tunnel addresses and DNS servers, lets the excluded app pass, establishes a pipe.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        static final List<String> addresses = Collections.synchronizedList(new ArrayList<>());
        static final List<String> dnsServers = Collections.synchronizedList(new ArrayList<>());
        static volatile ParcelFileDescriptor tunnel;
        @RealObject
        VpnService.Builder realBuilder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            addresses.add(address + "/" + prefixLength);
            return realBuilder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            return realBuilder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            dnsServers.add(address);
            return realBuilder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            tunnel = ParcelFileDescriptor.createPipe()[0];
            return tunnel;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        // The user has already allowed the app's VPN.
        ShadowVpnService.setPrepareResult(null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What ActivityManager reports while the service runs. */
    private void setServiceRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, DnsChangerService.class);
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    @Test
    public void dnsChanger() throws Exception {
        DnsChangerActivity activity = Robolectric.buildActivity(DnsChangerActivity.class,
                new Intent(app, DnsChangerActivity.class)).setup().get();
        waitFor(() -> !activity.getDnsServers().isEmpty());

        // Pick the first provider of the list (row 0 is "enter manually").
        activity.findViewById(R.id.etSelectDnsProvider).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        DnsServer picked = activity.getDnsServers().get(0);
        assertEquals(picked.getServerName(), ((TextView) activity.findViewById(R.id.etSelectDnsProvider)).getText().toString());
        assertEquals(picked.getDns1IPv4(), ((TextView) activity.findViewById(R.id.etDns1IPv4)).getText().toString());

        activity.findViewById(R.id.btnStart).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DnsChangerService.class.getName(), start.getComponent().getClassName());

        // The platform runs the service, which goes to the foreground and sets up the VPN.
        ServiceController<DnsChangerService> controller = Robolectric.buildService(DnsChangerService.class, start).create().startCommand(0, 1);
        DnsChangerService service = controller.get();
        setServiceRunning(true);
        waitFor(() -> ShadowVpnBuilder.tunnel != null);
        assertEquals(List.of(picked.getDns1IPv4(), picked.getDns2IPv4()), ShadowVpnBuilder.dnsServers);
        assertEquals(1, ShadowVpnBuilder.addresses.size());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        String summary = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        assertTrue(summary, summary.contains(picked.getServerName()) && summary.contains(picked.getDns1IPv4()));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardDnsRunning).getVisibility());

        // The notification's disconnect action stops the VPN and the service.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowVpnBuilder.tunnel.getFileDescriptor().valid());
        setServiceRunning(false);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.cardDnsRunning).getVisibility());
        assertEquals(app.getString(R.string.start), ((TextView) activity.findViewById(R.id.btnStart)).getText().toString());
        assertEquals(picked.getServerName(), AppSettings.getInstance(app).getSelectedDnsServer().getServerName());
    }

    @Test
    public void customDnsFormKeepsItsEntryAndOutlivesLeaving() throws Exception {
        ActivityController<DnsChangerActivity> controller = Robolectric.buildActivity(DnsChangerActivity.class,
                new Intent(app, DnsChangerActivity.class)).setup();
        DnsChangerActivity activity = controller.get();
        activity.findViewById(R.id.tvCustomDns).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = activity.findViewById(R.id.etName);
        TextView address = activity.findViewById(R.id.etDns1IPv4);
        name.setText("Home");
        address.setText("127.0.0.1");
        // The user switches to another app for a moment and comes back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", name.getText().toString());
        assertEquals("127.0.0.1", address.getText().toString());

        // Add starts the latency check, and the user goes to another page before it ends.
        activity.findViewById(R.id.btnAdd).performClick();
        activity.findViewById(R.id.tvDnsChanger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check's end finds no form to update, and the app goes on.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dnsLatencyCountsRepliesUnderOneMillisecond() {
        DnsChangerActivity activity = Robolectric.buildActivity(DnsChangerActivity.class,
                new Intent(app, DnsChangerActivity.class)).setup().get();
        // Loopback replies take a fraction of a millisecond; they are a reachable server, not a failed one.
        float latency = activity.getDnsChangerHelper().pingLatency("127.0.0.1");
        assertTrue(String.valueOf(latency), latency > 0 && latency < 1);
    }
}
