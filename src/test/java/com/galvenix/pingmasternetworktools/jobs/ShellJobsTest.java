/*
 * Jobs 24-25: the Telnet and SSH clients as the user runs them: the login form filled in and
 * Connect pressed, the terminal screen then showing what a local peer on 127.0.0.1 sends, and text
 * typed into the terminal reaching that peer. The Telnet peer is a ServerSocket that first
 * negotiates options as telnetd does (it asks for the terminal type and offers to echo); the SSH peer
 * is Apache MINA sshd with a password login, offering the key exchange and host key JSch 0.1.55
 * speaks (diffie-hellman-group14-sha1, ssh-rsa), and a shell that echoes.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.SecureShellActivity;
import com.galvenix.pingmasternetworktools.activities.TelnetShellActivity;
import com.galvenix.pingmasternetworktools.fragments.SecureShellFragment;
import com.galvenix.pingmasternetworktools.fragments.SshTerminalFragment;
import com.galvenix.pingmasternetworktools.pro.R;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jackpal.androidterm.emulatorview.EmulatorView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /** The lines the peer received, in order. */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private ServerSocket telnetServer;
    /** The terminal type the Telnet client named when the peer asked for it. */
    private volatile String terminalType;
    private SshServer sshServer;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (telnetServer != null) {
            telnetServer.close();
        }
        if (sshServer != null) {
            sshServer.stop(true);
        }
    }

    /**
     * The peer's side of a session: a banner, then each line received is recorded and echoed back.
     */
    private void serveEcho(InputStream in, OutputStream out, String banner) throws IOException {
        out.write((banner + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\r' || c == '\n') {
                if (line.length() > 0) {
                    received.add(line.toString());
                    out.write(("echo: " + line + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    line.setLength(0);
                }
            } else {
                line.append((char) c);
            }
        }
    }

    /**
     * Starts a Telnet peer's side: it sends DO TERMINAL-TYPE and WILL ECHO, answers the client's
     * WILL TERMINAL-TYPE with SB TERMINAL-TYPE SEND, records the name the client sends back, and
     * returns the client's input with these commands left out.
     */
    private InputStream negotiateTelnet(InputStream in, OutputStream out) throws IOException {
        final int iac = 255, sb = 250, se = 240, will = 251, terminalTypeOption = 24;
        out.write(new byte[]{(byte) iac, (byte) 253, terminalTypeOption, (byte) iac, (byte) will, 1});
        out.flush();
        return new InputStream() {
            @Override
            public int read() throws IOException {
                int c = in.read();
                while (c == iac) {
                    int verb = in.read();
                    int option = in.read();
                    if (verb == will && option == terminalTypeOption) {
                        out.write(new byte[]{(byte) iac, (byte) sb, terminalTypeOption, 1, (byte) iac, (byte) se});
                        out.flush();
                    } else if (verb == sb) {
                        StringBuilder name = new StringBuilder();
                        in.read(); // IS
                        for (int b = in.read(); b != iac; b = in.read()) {
                            name.append((char) b);
                        }
                        in.read(); // SE
                        terminalType = name.toString();
                    }
                    c = in.read();
                }
                return c;
            }
        };
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static Fragment shownFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_home);
    }

    /** Types into the terminal view the way the soft keyboard does. */
    private static void typeInTerminal(Activity activity, String text) {
        EmulatorView terminal = activity.findViewById(R.id.emulatorView);
        terminal.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    @Test
    public void telnetClient() throws Exception {
        telnetServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = telnetServer.accept()) {
                serveEcho(negotiateTelnet(socket.getInputStream(), socket.getOutputStream()),
                        socket.getOutputStream(), "Welcome to the test telnetd");
            } catch (IOException ignored) {
                // closed at the end of the test
            }
        }).start();

        TelnetShellActivity activity = Robolectric.buildActivity(TelnetShellActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.etHostOrIPAddress, "127.0.0.1");
        type(activity, R.id.etPort, String.valueOf(telnetServer.getLocalPort()));
        activity.findViewById(R.id.btnConnect).performClick();

        waitFor(() -> activity.getSession() != null
                && activity.getSession().getTranscriptText().contains("Welcome to the test telnetd"));
        assertTrue(shownFragment(activity) instanceof SshTerminalFragment);
        assertTrue(activity.getSession().getTranscriptText().contains("Welcome to the test telnetd"));
        // The option negotiation is not shown as text.
        assertFalse(activity.getSession().getTranscriptText().contains("\uFFFD"));

        typeInTerminal(activity, "hello telnet\n");
        waitFor(() -> activity.getSession().getTranscriptText().contains("echo: hello telnet"));
        assertEquals(Collections.singletonList("hello telnet"), received);
        assertTrue(activity.getSession().getTranscriptText().contains("echo: hello telnet"));
        assertEquals("VT100", terminalType);
    }

    @Test
    public void sshClient() throws Exception {
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        sshServer.setPort(0);
        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider();
        hostKeys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        hostKeys.setKeySize(2048);
        sshServer.setKeyPairProvider(hostKeys);
        sshServer.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Collections.singletonList(BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
        sshServer.setSignatureFactories(Collections.singletonList(BuiltinSignatures.rsa));
        sshServer.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "s3cret".equals(password));
        sshServer.setShellFactory(channel -> new EchoShell());
        sshServer.start();

        SecureShellActivity activity = Robolectric.buildActivity(SecureShellActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.etHostOrIPAddress, "127.0.0.1");
        type(activity, R.id.etPort, String.valueOf(sshServer.getPort()));
        type(activity, R.id.etUserName, "tester");
        type(activity, R.id.etPassword, "s3cret");
        activity.findViewById(R.id.btnConnect).performClick();

        waitFor(() -> activity.getTerminalSession() != null
                && activity.getTerminalSession().getTranscriptText().contains("Welcome tester"));
        assertTrue(shownFragment(activity) instanceof SecureShellFragment);
        assertTrue(activity.getTerminalSession().getTranscriptText().contains("Welcome tester"));

        typeInTerminal(activity, "uname\n");
        waitFor(() -> activity.getTerminalSession().getTranscriptText().contains("echo: uname"));
        assertEquals(Collections.singletonList("uname"), received);
        assertTrue(activity.getTerminalSession().getTranscriptText().contains("echo: uname"));
    }

    /** The SSH server's shell: greets the user and echoes each line. */
    private class EchoShell implements Command {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            new Thread(() -> {
                try {
                    serveEcho(in, out, "Welcome " + env.getEnv().getOrDefault(Environment.ENV_USER, "?"));
                } catch (IOException ignored) {
                    // the channel closed
                }
                exit.onExit(0);
            }).start();
        }

        @Override
        public void destroy(ChannelSession channel) {
        }
    }
}
