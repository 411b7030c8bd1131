package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

/**
 * WhoisClient against WHOIS servers on 127.0.0.1: one query line per connection, the reply read
 * to the end, and referrals followed to the next server.
 */
public class WhoisClientTest {
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<String> queries = new ArrayList<>();

    /**
     * A server that answers each connection with reply(query) and closes it.
     */
    private int startServer(Function<String, String> reply) throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String query = in.readLine();
                    synchronized (queries) {
                        queries.add(query);
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(reply.apply(query).getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    @After
    public void closeServers() throws Exception {
        for (ServerSocket server : servers) server.close();
    }

    @Test
    public void queryReadsTheWholeReply() throws Exception {
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 2000; i++) big.append("line ").append(i).append("\n");
        int port = startServer(query -> "Domain Name: " + query.toUpperCase() + "\n" + big);

        String reply = new WhoisClient().query("127.0.0.1:" + port, "example.com");

        assertEquals("example.com", queries.get(0));
        assertEquals("Domain Name: EXAMPLE.COM\n" + big, reply);
    }

    @Test
    public void lookupFollowsReferralsOnlyWhenAsked() throws Exception {
        int registrar = startServer(query -> "Registrant: Example Org\n");
        int registry = startServer(query -> "Domain Name: " + query + "\nRegistrar WHOIS Server: whois://127.0.0.1:" + registrar + "\n");
        int root = startServer(query -> "% IANA WHOIS server\nrefer:        127.0.0.1:" + registry + "\n");

        LinkedHashMap<String, String> chain = new WhoisClient().lookup("127.0.0.1:" + root, "example.com", true);
        assertEquals(new ArrayList<>(List.of("127.0.0.1:" + root, "127.0.0.1:" + registry, "127.0.0.1:" + registrar)),
                new ArrayList<>(chain.keySet()));
        assertEquals("Registrant: Example Org\n", chain.get("127.0.0.1:" + registrar));

        LinkedHashMap<String, String> single = new WhoisClient().lookup("127.0.0.1:" + root, "example.com", false);
        assertEquals(1, single.size());
    }

    @Test
    public void referralsAreReadFromTheKnownLineForms() {
        assertEquals("whois.verisign-grs.com", WhoisClient.findReferral("domain: COM\nrefer: whois.verisign-grs.com\n"));
        assertEquals("whois.ripe.net:43", WhoisClient.findReferral("ReferralServer:  whois://whois.ripe.net:43/\n"));
        // Web referrals cannot be asked over port 43.
        assertNull(WhoisClient.findReferral("ReferralServer: https://rdap.example.net\n"));
        assertNull(WhoisClient.findReferral("No match for domain \"EXAMPLE.INVALID\".\n"));
    }
}
