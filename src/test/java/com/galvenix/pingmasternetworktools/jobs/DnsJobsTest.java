/*
 * The DNS tools as the user runs them: ToolsActivity opened with the tool's nav id, the host typed
 * into the search bar and the start button pressed. Every query goes to a small DNS server on
 * 127.0.0.1 (below): the lookup through its server setting, DMARC, propagation and reputation
 * through the system properties that replace their public resolvers; pm.dns.port names its port.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DnsJobsTest {

    /** Record data the local server answers for each type, under whatever name is asked. */
    private final Map<Integer, String> answers = new HashMap<>();
    private DatagramSocket dnsServer;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
        dnsServer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serveDns);
        thread.setDaemon(true);
        thread.start();
        System.setProperty("pm.dns.port", String.valueOf(dnsServer.getLocalPort()));
    }

    @After
    public void tearDown() {
        dnsServer.close();
    }

    /** Answers each query: the question copied, the record for its type added, QR set. */
    private void serveDns() {
        byte[] buffer = new byte[512];
        while (!dnsServer.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                dnsServer.receive(packet);
                Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
                Record question = query.getQuestion();
                Message reply = new Message(query.getHeader().getID());
                reply.getHeader().setFlag(Flags.QR);
                reply.getHeader().setFlag(Flags.RA);
                reply.addRecord(question, Section.QUESTION);
                String data = answers.get(question.getType());
                if (data != null) {
                    reply.addRecord(Record.fromString(question.getName(), question.getType(), DClass.IN, 300, data, Name.root), Section.ANSWER);
                }
                byte[] out = reply.toWire();
                dnsServer.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (Exception ignored) {
            }
        }
    }

    private static ToolsActivity open(int toolId, String host) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("id", toolId);
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.etSearch)).setText(host);
        activity.findViewById(R.id.btnSearch).performClick();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

    /** The number of servers in one of the app's server lists. */
    private static long servers(int rawId) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(rawId), StandardCharsets.UTF_8))) {
            return reader.lines().filter(line -> !line.isEmpty()).count();
        }
    }

    @Test
    public void dnsLookup() throws Exception {
        answers.put(Type.PTR, "loopback-host.example.");
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setDnsLookupServer("127.0.0.1");
        ToolsActivity activity = open(R.id.nav_dns_lookup, "127.0.0.1");
        View list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> !NetworkToolsManager.getInstance().isDnsRunning() && texts(list).contains("loopback-host.example."));
        String screen = texts(list);
        assertTrue(screen, screen.contains("PTR") && screen.contains("loopback-host.example."));
    }

    @Test
    public void dmarcLookup() throws Exception {
        answers.put(Type.TXT, "\"v=DMARC1; p=reject; rua=mailto:reports@localhost\"");
        System.setProperty("pm.dmarc.resolver", "127.0.0.1");
        ToolsActivity activity = open(R.id.nav_dmarc_lookup, "localhost");
        View content = activity.findViewById(R.id.content_home);
        waitFor(() -> texts(content).contains(activity.getString(R.string.dmarc_policy_enabled)));
        String screen = texts(content);
        assertTrue(screen, screen.contains("v=DMARC1; p=reject; rua=mailto:reports@localhost"));
        assertTrue(screen, screen.contains(activity.getString(R.string.dmarc_record_found))
                && screen.contains(activity.getString(R.string.dmarc_policy_enabled)));
    }

    @Test
    public void dmarcLookupWarnsOfNoFaultInAValidRecord() throws Exception {
        answers.put(Type.TXT, "\"v=DMARC1; p=reject; sp=none; rua=mailto:a@localhost, mailto:b@localhost\"");
        System.setProperty("pm.dmarc.resolver", "127.0.0.1");
        ToolsActivity activity = open(R.id.nav_dmarc_lookup, "localhost");
        View content = activity.findViewById(R.id.content_home);
        waitFor(() -> texts(content).contains("DMARC policy "));
        String screen = texts(content);
        assertTrue(screen, screen.contains(activity.getString(R.string.dmarc_syntax_check))
                && screen.contains(activity.getString(R.string.dmarc_policy_enabled)));
    }

    @Test
    public void dnsPropagation() throws Exception {
        answers.put(Type.A, "192.0.2.7");
        System.setProperty("pm.dns.propagation.resolver", "127.0.0.1");
        ToolsActivity activity = open(R.id.nav_dns_propag, "localhost");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        long servers = servers(R.raw.dns_servers_propgation);
        waitFor(() -> list.getAdapter().getItemCount() == servers);
        String screen = texts(list);
        assertEquals(servers, list.getAdapter().getItemCount());
        assertTrue(screen, screen.contains("192.0.2.7"));
        assertFalse(screen, screen.contains(activity.getString(R.string.timed_out)));
    }

    @Test
    public void dnsReputation() throws Exception {
        answers.put(Type.A, "192.0.2.7");
        System.setProperty("pm.dns.reputation.resolver", "127.0.0.1");
        HttpServer favicons = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        favicons.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        favicons.start();
        System.setProperty("pm.favicon.url", "http://127.0.0.1:" + favicons.getAddress().getPort() + "/favicons?domain=");
        try {
            ToolsActivity activity = open(R.id.nav_dns_reputation, "localhost");
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // The host row, then one row per server.
            long rows = servers(R.raw.dns_servers_reputation) + 1;
            waitFor(() -> list.getAdapter().getItemCount() == rows);
            assertEquals(rows, list.getAdapter().getItemCount());
            int serverRows = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView success = list.getChildAt(i).findViewById(R.id.ivSuccess);
                if (success.getVisibility() == View.VISIBLE) {
                    serverRows++;
                    assertEquals(R.drawable.ic_check_green, shadowOf(success.getDrawable()).getCreatedFromResId());
                }
            }
            assertTrue(serverRows > 0);
        } finally {
            favicons.stop(0);
        }
    }
}
