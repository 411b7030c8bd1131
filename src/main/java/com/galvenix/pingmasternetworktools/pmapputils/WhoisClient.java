/*
 * Plain WHOIS client (RFC 3912): opens a TCP connection to port 43 of a server, sends the query
 * followed by CRLF and reads the reply until the server closes the connection. lookup can follow
 * the referral a reply names ("refer:", "whois:", "Registrar WHOIS Server:" or "ReferralServer:")
 * to the next server, so a query that starts at the IANA server ends at the registry or registrar
 * that holds the record. stop closes the open socket from another thread, ending the read.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WhoisClient {
    static final String DEFAULT_SERVER = "whois.iana.org";
    static final int WHOIS_PORT = 43;
    private static final int TIMEOUT = 15000;
    /**
     * More referrals than this are not followed, so two servers naming each other cannot loop.
     */
    private static final int MAX_REFERRALS = 3;

    /**
     * Group 1 is the server, with an optional "whois://" or "rwhois://" scheme and ":port".
     */
    private static final Pattern referralPattern = Pattern.compile(
            "^\\s*(?:refer|whois|Registrar WHOIS Server|ReferralServer):\\s*(\\S+)\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    private volatile boolean running = true;
    private volatile Socket socket;

    boolean isRunning() {
        return running;
    }

    void stop() {
        running = false;
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Asks server (a host, or "host:port"), then, with followReferrals, each server named by the
     * previous reply. The result maps every server asked to its reply, in the order asked.
     */
    LinkedHashMap<String, String> lookup(String server, String query, boolean followReferrals) throws IOException {
        LinkedHashMap<String, String> replies = new LinkedHashMap<>();
        String next = server;
        while (next != null && running && !replies.containsKey(next)) {
            String reply = query(next, query);
            replies.put(next, reply);
            next = followReferrals && replies.size() <= MAX_REFERRALS ? findReferral(reply) : null;
        }
        return replies;
    }

    /**
     * One WHOIS exchange. The reply is decoded as UTF-8, which also covers plain ASCII replies.
     */
    String query(String server, String query) throws IOException {
        String host = server;
        int port = WHOIS_PORT;
        int colon = server.lastIndexOf(':');
        if (colon > 0 && server.indexOf(':') == colon) {
            host = server.substring(0, colon);
            port = Integer.parseInt(server.substring(colon + 1));
        }
        try (Socket connection = new Socket()) {
            socket = connection;
            connection.connect(new InetSocketAddress(host, port), TIMEOUT);
            connection.setSoTimeout(TIMEOUT);
            OutputStream out = connection.getOutputStream();
            out.write((query + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            return reply.toString("UTF-8");
        } finally {
            socket = null;
        }
    }

    /**
     * The first referral line of a reply as "host" or "host:port", or null when there is none.
     */
    static String findReferral(String reply) {
        Matcher matcher = referralPattern.matcher(reply);
        while (matcher.find()) {
            String value = matcher.group(1).replaceFirst("(?i)^r?whois://", "");
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            if (!value.isEmpty() && !value.toLowerCase(Locale.ROOT).startsWith("http")) {
                return value;
            }
        }
        return null;
    }
}
