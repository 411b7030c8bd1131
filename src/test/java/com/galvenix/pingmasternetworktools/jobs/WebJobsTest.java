/*
 * The web tools run as a user runs them, against a local HTTP server on 127.0.0.1: the site
 * crawler follows a small linked site, the IP lookup shows what the (local) registry answers, and
 * the home screen's public-IP card, filled by the ipify → ipregistry chain, opens the host
 * information screen with the looked-up network.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.HomeActivity;
import com.galvenix.pingmasternetworktools.activities.NetworkConfigActivity;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.pro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class WebJobsTest {
    private static final String IP_REGISTRY_ANSWER = "{\"ip\":\"%s\",\"type\":\"IPv4\","
            + "\"connection\":{\"asn\":64500,\"domain\":\"loopback.test\",\"organization\":\"Loopback Networks\",\"route\":\"127.0.0.0/8\",\"type\":\"isp\"},"
            + "\"location\":{\"city\":\"Testville\",\"country\":{\"code\":\"TL\",\"name\":\"Testland\"},\"region\":{\"code\":\"TR\",\"name\":\"Test Region\"},"
            + "\"continent\":{\"code\":\"TC\",\"name\":\"Test Continent\"},\"latitude\":1.5,\"longitude\":2.5,\"postal\":\"12345\"},"
            + "\"currency\":{\"code\":\"TST\",\"name\":\"Test money\"}}";

    private HttpServer server;
    private String base;
    private final Map<String, String> requests = new ConcurrentHashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("pm.ipify.url");
        System.clearProperty("pm.ipregistry.url");
        System.clearProperty("ip_lookup_key");
    }

    @Test
    public void siteCrawler() throws Exception {
        serve("/", "text/html", "<html><head><link rel=\"stylesheet\" href=\"/style.css\"><script src=\"/app.js\"></script></head>"
                + "<body><img src=\"/logo.png\"><a href=\"/a.html\">A</a></body></html>");
        serve("/a.html", "text/html", "<html><body><a href=\"/b.html\">B</a><a href=\"http://external.test/\">out</a></body></html>");
        serve("/b.html", "text/html", "<html><body><a href=\"/docs/manual.pdf\">manual</a></body></html>");

        Activity activity = Robolectric.buildActivity(ToolsActivity.class,
                new Intent(app, ToolsActivity.class).putExtra("id", R.id.nav_site_crawler)).setup().get();
        search(activity, "127.0.0.1:" + server.getAddress().getPort());

        // b.html is only linked from a.html, so its request proves the crawl followed the links.
        waitFor(() -> requests.containsKey("/b.html") && "1".equals(text(activity, R.id.tvCountFileLinks))
                && activity.getString(R.string.start).equals(text(activity, R.id.btnSearch)));
        assertEquals("3", text(activity, R.id.tvCountInternalLinks));
        assertEquals("1", text(activity, R.id.tvCountExternalLinks));
        assertEquals("1", text(activity, R.id.tvCountImageLinks));
        assertEquals("1", text(activity, R.id.tvCountScriptLinks));
        assertEquals("1", text(activity, R.id.tvCountImportLinks));
    }

    @Test
    public void ipLookup() throws Exception {
        serve("/ipreg/127.0.0.1", "application/json", String.format(IP_REGISTRY_ANSWER, "127.0.0.1"));
        System.setProperty("pm.ipregistry.url", base + "/ipreg/%s?key=%s");
        System.setProperty("ip_lookup_key", "local-key");

        Activity activity = Robolectric.buildActivity(ToolsActivity.class,
                new Intent(app, ToolsActivity.class).putExtra("id", R.id.nav_ip_lookup)).setup().get();
        search(activity, "127.0.0.1");

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("Testville"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Loopback Networks"));
        assertTrue(shown.toString(), shown.contains("Testland"));
        assertEquals("key=local-key", requests.get("/ipreg/127.0.0.1"));
    }

    @Test
    public void networkInformationHost() throws Exception {
        serve("/ipify", "text/plain", "198.51.100.7");
        serve("/ipreg/198.51.100.7", "application/json", String.format(IP_REGISTRY_ANSWER, "198.51.100.7"));
        System.setProperty("pm.ipify.url", base + "/ipify");
        System.setProperty("pm.ipregistry.url", base + "/ipreg/%s?key=%s");

        // The home screen looks up the public address and puts it on the Internet card.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        RecyclerView cards = home.findViewById(R.id.recyclerViewHome);
        waitFor(() -> findText(cards, "198.51.100.7") != null);
        cards.findContainingItemView(findText(cards, "198.51.100.7")).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NetworkConfigActivity.class.getName(), opened.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(NetworkConfigActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(details.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("198.51.100.7"));
        assertTrue(shown.toString(), shown.contains("Loopback Networks"));
        assertTrue(shown.toString(), shown.contains("Testville"));
    }

    private void serve(String path, String type, String body) {
        server.createContext(path, exchange -> {
            if (exchange.getRequestURI().getPath().equals(path)) {
                requests.put(path, String.valueOf(exchange.getRequestURI().getQuery()));
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
    }

    /**
     * Types into the tool's search field and presses its button.
     */
    private static void search(Activity activity, String input) {
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = activity.findViewById(R.id.etSearch);
        field.setText(input);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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
