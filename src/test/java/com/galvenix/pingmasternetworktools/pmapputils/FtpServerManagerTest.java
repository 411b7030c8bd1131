/*
 * FtpServerManager starts an Apache FtpServer on 127.0.0.1 for the configured user and folder:
 * a commons-net FTPClient can log in with that user and list the folder, and the same goes for the
 * app's own ThreadedFtpOperations client (login, making a directory, listing). A wrong password
 * is refused, and stopServer stops the server.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.galvenix.pingmasternetworktools.models.FTPServerInfo;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FtpServerManagerTest {

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ref.get();
    }

    @Test
    public void serverAcceptsLoginAndListsTheSharedFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File shared = new File(Environment.getExternalStorageDirectory(), "ftptest");
        assertTrue(shared.isDirectory() || shared.mkdirs());
        try (FileWriter writer = new FileWriter(new File(shared, "hello.txt"))) {
            writer.write("hello");
        }
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        FTPServerInfo info = new FTPServerInfo();
        info.setFtpServerUsername("tester");
        info.setFtpServerPassword("secret");
        info.setFtpServerPort(String.valueOf(port));
        info.setFtpServerDir("ftptest");

        AtomicReference<String> started = new AtomicReference<>();
        FtpServerManager manager = FtpServerManager.getInstance();
        manager.startServer(context, info, new FtpServerManager.FtpServerCallback() {
            @Override
            public void onStarted() {
                started.set("started");
            }

            @Override
            public void onFailure() {
                started.set("failed");
            }
        });
        assertEquals("started", started.get());
        assertTrue(manager.isServerRunning());
        try {
            FTPClient client = new FTPClient();
            client.connect("127.0.0.1", port);
            assertFalse(client.login("tester", "wrong"));
            assertTrue(client.login("tester", "secret"));
            client.enterLocalPassiveMode();
            FTPFile[] files = client.listFiles();
            assertEquals(1, files.length);
            assertEquals("hello.txt", files[0].getName());
            client.logout();
            client.disconnect();

            ThreadedFtpOperations ftp = new ThreadedFtpOperations();
            AtomicReference<String> login = new AtomicReference<>();
            ftp.configure("127.0.0.1", port, "tester", "secret", new FtpClientBase.FtpTaskListener() {
                @Override
                public void onAbort() {
                    login.set("success");
                }

                @Override
                public void onFailure() {
                    login.set("refused");
                }

                @Override
                public void onFinished() {
                    login.set("unreachable");
                }
            }, 0, "");
            assertEquals("success", await(login));

            AtomicReference<ArrayList<FTPFile>> listing = new AtomicReference<>();
            ftp.makeDirectory("made", new FtpClientBase.FtpTaskListener() {
                @Override
                public void onFinished() {
                    listing.set(new ArrayList<>());
                }

                @Override
                public void onEntries(ArrayList<FTPFile> entries) {
                    listing.set(entries);
                }
            });
            ArrayList<String> names = new ArrayList<>();
            for (FTPFile file : await(listing)) {
                names.add(file.getName());
            }
            assertTrue(names.toString(), names.contains("made") && names.contains("hello.txt"));
            assertTrue(new File(shared, "made").isDirectory());
            assertEquals("/", ftp.getCurrentDirectory());
        } finally {
            manager.stopServer();
        }
        assertFalse(manager.isServerRunning());
    }
}
