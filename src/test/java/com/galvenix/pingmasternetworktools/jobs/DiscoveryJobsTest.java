/*
 * The discovery screens run as a user opens them, against peers on 127.0.0.1 that the test
 * starts: the speed test against a local ndt7 WebSocket server (okhttp's MockWebServer), the UPnP
 * scan against an SSDP responder and its device description on a local HTTP server, and the
 * Bonjour browser against a service registered by a second JmDNS bound to 127.0.0.1.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.BonjourScanActivity;
import com.galvenix.pingmasternetworktools.activities.SpeedMeasureActivity;
import com.galvenix.pingmasternetworktools.activities.UPnPDeviceScanActivity;
import com.galvenix.pingmasternetworktools.pro.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
    }

    @Test
    public void speedTest() throws Exception {
        AtomicLong uploaded = new AtomicLong();
        try (MockWebServer ndt = new MockWebServer()) {
            ndt.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    boolean download = request.getPath().endsWith("/ndt/v7/download");
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            if (download) {
                                new Thread(() -> sendDownload(webSocket, ndt.getPort())).start();
                            }
                        }

                        @Override
                        public void onMessage(WebSocket webSocket, ByteString bytes) {
                            uploaded.addAndGet(bytes.size());
                        }

                        @Override
                        public void onClosing(WebSocket webSocket, int code, String reason) {
                            webSocket.close(1000, null);
                        }
                    });
                }
            });
            ndt.start(InetAddress.getByName("127.0.0.1"), 0);

            Activity activity = Robolectric.buildActivity(SpeedMeasureActivity.class,
                    new Intent(app, SpeedMeasureActivity.class)).setup().get();
            activity.findViewById(R.id.btnStart).performClick();
            // Not on Wi-Fi: the app asks before using cellular data.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // No server can be reached: the error layout offers Retry, which then runs the test.
            waitFor(10, () -> activity.findViewById(R.id.llEmpty).isShown());
            System.setProperty("ndt7.server.url", "ws://127.0.0.1:" + ndt.getPort());
            activity.findViewById(R.id.btnRetry).performClick();

            // The upload phase runs 10 s; the latency comes from the server's BBR minimum RTT.
            waitFor(30, () -> "23.00".equals(text(activity, R.id.tvLatency)));
            assertTrue(Double.parseDouble(text(activity, R.id.tvDownload)) > 0);
            assertTrue(Double.parseDouble(text(activity, R.id.tvUpload)) > 0);
            assertEquals("ms", text(activity, R.id.tvLatencyUnit));
            assertTrue(uploaded.get() > 0);
        } finally {
            System.clearProperty("ndt7.server.url");
        }
    }

    @Test
    public void upnpScan() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] description = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType><friendlyName>Loopback Media Server</friendlyName>"
                + "<manufacturer>Loop Works</manufacturer><modelName>LMS 1</modelName><UDN>uuid:0f0e0d0c-1111-2222-3333-444455556666</UDN>"
                + "</device></root>").getBytes(StandardCharsets.UTF_8);
        http.createContext("/description.xml", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, description.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(description);
            }
        });
        http.start();
        // Answers M-SEARCH as a root device would, by unicast to the searching socket.
        DatagramSocket ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread responder = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                while (!ssdp.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    ssdp.receive(packet);
                    String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                    if (request.startsWith("M-SEARCH") && request.contains("ssdp:discover")) {
                        byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\n"
                                + "USN: uuid:0f0e0d0c-1111-2222-3333-444455556666::upnp:rootdevice\r\n"
                                + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml\r\n\r\n")
                                .getBytes(StandardCharsets.US_ASCII);
                        ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                }
            } catch (Exception closed) {
                // the socket was closed at the end of the test
            }
        });
        responder.start();
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(ssdp.getLocalPort()));
        try {
            Activity activity = Robolectric.buildActivity(UPnPDeviceScanActivity.class,
                    new Intent(app, UPnPDeviceScanActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            waitFor(10, () -> findText(list, "Loopback Media Server") != null);
            assertTrue(findText(list, "Loop Works") != null);
        } finally {
            ssdp.close();
            http.stop(0);
            System.clearProperty("upnp.ssdp.address");
            System.clearProperty("upnp.ssdp.port");
        }
    }

    @Test
    public void bonjourBrowser() throws Exception {
        // Wi-Fi off: the browser binds JmDNS to the hotspot address, set here to the loopback one.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        System.setProperty("pm.bonjour.hotspot_address", "127.0.0.1");
        JmDNS peer = JmDNS.create(InetAddress.getByName("127.0.0.1"), "peer");
        try {
            peer.registerService(ServiceInfo.create("_jwebtest._tcp.local.", "Loop Printer", 8631, "path=/queue"));
            Activity activity = Robolectric.buildActivity(BonjourScanActivity.class,
                    new Intent(app, BonjourScanActivity.class)).setup().get();
            View content = activity.findViewById(R.id.flContent);
            waitFor(20, () -> findText(content, "_jwebtest._tcp.local.") != null);
            // The type's row opens its services.
            View row = findText(content, "_jwebtest._tcp.local.");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            waitFor(10, () -> findText(content, "Loop Printer") != null);

            // Once the browser has started, a touch on the app bar may drag it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppBarLayout appBar = activity.findViewById(R.id.appBarLayout);
            CoordinatorLayout parent = (CoordinatorLayout) appBar.getParent();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, appBar.getWidth() / 2f, appBar.getTop() + appBar.getHeight() / 2f, 0);
            behavior.onInterceptTouchEvent(parent, appBar, down);
            assertTrue(behavior.onTouchEvent(parent, appBar, down));
        } finally {
            peer.close();
            System.clearProperty("pm.bonjour.hotspot_address");
        }
    }

    /**
     * Streams about 1.5 s of data, one ndt7 measurement, and closes, as an ndt7 server does.
     */
    private static void sendDownload(WebSocket webSocket, int port) {
        try {
            for (int i = 0; i < 30; i++) {
                webSocket.send(ByteString.of(new byte[1 << 16]));
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        webSocket.send("{\"ConnectionInfo\":{\"Server\":\"127.0.0.1:" + port + "\"},\"BBRInfo\":{\"MinRTT\":23456}}");
        webSocket.close(1000, null);
    }

    private static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within " + seconds + " s", condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
