/*
 * Jobs 26-27: the FTP client and the FTP server screens as the user runs them. The client logs in
 * to a local Apache FtpServer on 127.0.0.1 through its login form and lists the server's folder;
 * the server screen is started with a folder picked through the system folder picker, and a
 * Commons Net FTPClient then logs in to it on 127.0.0.1 and lists that folder. The client's SFTP
 * type goes to Apache MINA sshd with its SFTP subsystem on 127.0.0.1. The image viewer shows a
 * downloaded picture.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.FTPClientActivity;
import com.galvenix.pingmasternetworktools.activities.FTPServerActivity;
import com.galvenix.pingmasternetworktools.activities.FileEditActivity;
import com.galvenix.pingmasternetworktools.activities.FtpImageViewerActivity;
import com.galvenix.pingmasternetworktools.fragments.FtpClientFragment;
import com.galvenix.pingmasternetworktools.fragments.FtpServerFragment;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.services.FTPServerService;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FtpJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FtpServer peer;
    private SshServer sshServer;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.stop();
        }
        if (sshServer != null) {
            sshServer.stop(true);
        }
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

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** All the texts the list's rows show, laid out as on screen. */
    private static String rowTexts(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            appendTexts(list.getChildAt(i), out);
        }
        return out.toString();
    }

    private static void appendTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Fills the client's login form (protocol by its place in the list: 0 FTP ... 3 SFTP), presses
     * Connect and waits for the file list. Once a host is saved the screen opens on the saved
     * hosts, whose add button leads to an empty form.
     */
    private static FTPClientActivity logIn(boolean hostsSaved, int protocol, int port, String user, String password) throws Exception {
        FTPClientActivity activity = Robolectric.buildActivity(FTPClientActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (hostsSaved) {
            activity.findViewById(R.id.fab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.etProtocol).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView protocols = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        protocols.performItemClick(protocols.getAdapter().getView(protocol, null, protocols), protocol, protocol);
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.etHostOrIPAddress, "127.0.0.1");
        type(activity, R.id.etPort, String.valueOf(port));
        type(activity, R.id.etUserName, user);
        type(activity, R.id.etPassword, password);
        activity.findViewById(R.id.btnConnect).performClick();

        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof FtpClientFragment
                && activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void ftpClient() throws Exception {
        File home = folder.newFolder("ftphome");
        Files.write(new File(home, "readme.txt").toPath(), "hello".getBytes());
        new File(home, "docs").mkdir();
        int port = freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("wonder");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        peer = factory.createServer();
        peer.start();

        FTPClientActivity activity = logIn(false, 0, port, "alice", "wonder");
        String rows = rowTexts(activity.findViewById(R.id.recyclerView));
        assertTrue(rows, rows.contains("readme.txt"));
        assertTrue(rows, rows.contains("docs"));
        assertEquals("/", ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());

        // The SFTP type, against an SSH server's SFTP subsystem serving another folder.
        File sftpHome = folder.newFolder("sftphome");
        Files.write(new File(sftpHome, "notes.txt").toPath(), "hello".getBytes());
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        sshServer.setPort(0);
        SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider();
        hostKeys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        sshServer.setKeyPairProvider(hostKeys);
        // JSch 0.1.55 speaks diffie-hellman-group14-sha1 and ssh-rsa.
        sshServer.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Collections.singletonList(BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
        sshServer.setSignatureFactories(Collections.singletonList(BuiltinSignatures.rsa));
        sshServer.setPasswordAuthenticator((name, password, session) -> "carol".equals(name) && "pa55".equals(password));
        sshServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshServer.setFileSystemFactory(new VirtualFileSystemFactory(sftpHome.toPath()));
        sshServer.start();

        FTPClientActivity sftpActivity = logIn(true, 3, sshServer.getPort(), "carol", "pa55");
        rows = rowTexts(sftpActivity.findViewById(R.id.recyclerView));
        assertTrue(rows, rows.contains("notes.txt"));
        assertFalse(rows, rows.contains("readme.txt"));
        assertEquals("/", ((TextView) sftpActivity.findViewById(R.id.tvPath)).getText().toString());
    }

    @Test
    public void ftpImageViewer() throws Exception {
        File picture = folder.newFile("picture.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
        FtpImageViewerActivity activity = Robolectric.buildActivity(FtpImageViewerActivity.class,
                new Intent().putExtra("file_path", picture.getAbsolutePath())).setup().get();
        ImageView image = activity.findViewById(R.id.ivFTP);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void ftpFileEditorSavesEveryChange() throws Exception {
        File notes = folder.newFile("notes.txt");
        Files.writeString(notes.toPath(), "abc\n");
        FileEditActivity activity = Robolectric.buildActivity(FileEditActivity.class,
                new Intent().putExtra("file_path", notes.getAbsolutePath())).setup().get();
        EditText editor = activity.findViewById(R.id.etFileEdit);
        waitFor(() -> "abc\n".contentEquals(editor.getText()));
        // A change of letter case only, then a return to the text as it was loaded.
        editor.setText("ABC\n");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("ABC\n", Files.readString(notes.toPath()));
        editor.setText("abc\n");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("abc\n", Files.readString(notes.toPath()));
    }

    @Test
    public void ftpServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File shared = new File(Environment.getExternalStorageDirectory(), "Shared");
        shared.mkdirs();
        Files.write(new File(shared, "photo.jpg").toPath(), new byte[]{1, 2, 3});
        int port = freePort();

        FTPServerActivity activity = Robolectric.buildActivity(FTPServerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.etPort, String.valueOf(port));
        type(activity, R.id.etUserName, "bob");
        type(activity, R.id.etPassword, "builder");
        // The folder comes back from the system folder picker as a tree URI of the platform's
        // external storage documents provider.
        ResolveInfo storageProvider = new ResolveInfo();
        storageProvider.providerInfo = new ProviderInfo();
        storageProvider.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), storageProvider);
        activity.findViewById(R.id.etSelectDirectory).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Shared");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnStart).performClick();

        // The platform runs the foreground service the screen asked for.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FTPServerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(FTPServerService.class, service).create().startCommand(0, 1);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof FtpServerFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof FtpServerFragment);
        String rows = rowTexts(activity.findViewById(R.id.recyclerView));
        assertTrue(rows, rows.contains(":" + port));
        assertTrue(rows, rows.contains("bob"));

        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        assertTrue(client.login("bob", "builder"));
        client.enterLocalPassiveMode();
        String[] names = Arrays.stream(client.listFiles()).map(FTPFile::getName).toArray(String[]::new);
        assertArrayEquals(new String[]{"photo.jpg"}, names);
        client.logout();
        client.disconnect();
    }
}
