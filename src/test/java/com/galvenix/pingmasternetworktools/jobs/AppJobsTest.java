/*
 * Jobs 36-42: the app-level screens, driven through their own views and the intents they start:
 * backup and restore over the document pickers' results, settings (theme and language restart the
 * home screen), saved hosts, pinned tool shortcuts, the tools documentation, the about screen with
 * its policy page and licence list, and the home drawer's share, rate and feedback entries.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.AboutActivity;
import com.galvenix.pingmasternetworktools.activities.BackupRestoreActivity;
import com.galvenix.pingmasternetworktools.activities.FavoriteHostsActivity;
import com.galvenix.pingmasternetworktools.activities.HomeActivity;
import com.galvenix.pingmasternetworktools.activities.OpenSourceLicensesActivity;
import com.galvenix.pingmasternetworktools.activities.SettingsActivity;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.activities.ToolsDocumentationActivity;
import com.galvenix.pingmasternetworktools.activities.ToolsShortcutManageActivity;
import com.galvenix.pingmasternetworktools.activities.ViewPolicyTermsWebViewActivity;
import com.galvenix.pingmasternetworktools.activities.WakeOnLanActivity;
import com.galvenix.pingmasternetworktools.adapters.HostSearchAdapter;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.fragments.BackupFragment;
import com.galvenix.pingmasternetworktools.fragments.RestoreBackupFragment;
import com.galvenix.pingmasternetworktools.models.FavoriteHost;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.FileUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private Application app;

    @Before
    public void prepare() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
    }

    private static OutputStream writeTo(File file) {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream readFrom(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for at most 10 s.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
            idle();
        }
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pressPositive() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void backupRestore() throws Exception {
        AppSettings.getInstance(app).setPasswordGenerateLength(24);
        assertTrue(DatabaseManager.getInstance(app).saveSuggestion("backup.example", HostSearchAdapter.searchKeyHost));
        // The document the pickers hand back, as the platform's storage provider serves it.
        File document = new File(app.getFilesDir(), "network_tools_backup.pm");
        Uri documentUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments%2Fnetwork_tools_backup.pm");
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(documentUri, () -> writeTo(document));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(documentUri, () -> readFrom(document));

        BackupRestoreActivity backupScreen = open(BackupRestoreActivity.class);
        View backupPage = fragment(backupScreen, BackupFragment.class).getView();
        backupPage.findViewById(R.id.etBackUpDirectory).performClick();
        Intent create = shadowOf(backupScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        shadowOf(backupScreen).receiveResult(create, Activity.RESULT_OK, new Intent().setData(documentUri));
        idle();
        ((EditText) backupPage.findViewById(R.id.etPassword)).setText("s3cret");
        backupPage.findViewById(R.id.btnBackup).performClick();
        idle();
        pressPositive();
        assertTrue(backupScreen.isFinishing());
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(document)) {
            assertEquals(4, in.read(magic));
        }
        assertEquals("PMBK", new String(magic, "US-ASCII"));

        // Later changes that the restore must undo.
        AppSettings.getInstance(app).setPasswordGenerateLength(8);
        DatabaseManager.getInstance(app).clearSuggestions();

        BackupRestoreActivity restoreScreen = open(BackupRestoreActivity.class);
        View restorePage = fragment(restoreScreen, RestoreBackupFragment.class).getView();
        restorePage.findViewById(R.id.etBackUpFilPath).performClick();
        Intent chooser = shadowOf(restoreScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(restoreScreen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(documentUri));
        idle();
        ((EditText) restorePage.findViewById(R.id.etPassword)).setText("s3cret");
        restorePage.findViewById(R.id.btnRestore).performClick();
        // The copy runs on a worker thread; the restore then shows its success message.
        await("restore did not finish", () -> latestDialog().isShowing());
        assertEquals(24, AppSettings.getInstance(app).getPasswordGenerateLength());
        pressPositive();
        assertTrue(restoreScreen.isFinishing());
        List<String> hosts = new ArrayList<>();
        for (FavoriteHost host : DatabaseManager.getInstance(app).getFavoriteHosts()) {
            hosts.add(host.getName());
        }
        assertTrue(hosts.toString(), hosts.contains("backup.example"));
    }

    /**
     * Picks an entry of a list preference through its dialog, as a user does.
     */
    private static void choose(SettingsActivity activity, String key, String value) {
        PreferenceFragmentCompat settings = fragment(activity, SettingsActivity.SettingsFragment.class);
        ListPreference preference = settings.findPreference(key);
        preference.performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        int index = preference.findIndexOfValue(value);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    @Test
    public void settings() {
        SettingsActivity activity = open(SettingsActivity.class);
        choose(activity, "themeType", "theme_light");
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals(R.style.AppTheme_Light, home.getThemeResId());

        activity = open(SettingsActivity.class);
        choose(activity, "languageType", "zh");
        restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals("zh", home.getResources().getConfiguration().locale.getLanguage());
        NavigationView drawer = home.findViewById(R.id.navigationView);
        assertEquals("端口扫描", drawer.getMenu().findItem(R.id.nav_port_scanner).getTitle().toString());

        activity = open(SettingsActivity.class);
        choose(activity, "languageType", "en");
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        drawer = home.findViewById(R.id.navigationView);
        assertEquals("Port scanner", drawer.getMenu().findItem(R.id.nav_port_scanner).getTitle().toString());
    }

    @Test
    public void savedHosts() throws Exception {
        DatabaseManager.getInstance(app).clearSuggestions();
        FavoriteHostsActivity activity = open(FavoriteHostsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View empty = activity.findViewById(R.id.llEmpty);
        await("list not loaded", () -> empty.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog add = latestDialog();
        ((EditText) add.findViewById(R.id.etHostName)).setText("https://router.local");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("added host not listed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("router.local", rowText(list, 0, R.id.tvHost));
        assertEquals(View.GONE, empty.getVisibility());

        row(list, 0).findViewById(R.id.btnEditHost).performClick();
        idle();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etHostName)).setText("nas.local");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("edited host not listed", () -> "nas.local".equals(rowText(list, 0, R.id.tvHost)));

        row(list, 0).findViewById(R.id.btnDeleteHost).performClick();
        idle();
        pressPositive();
        await("deleted host still listed", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(DatabaseManager.getInstance(app).getFavoriteHosts().isEmpty());
    }

    @Test
    public void toolShortcuts() {
        ToolsShortcutManageActivity activity = open(ToolsShortcutManageActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int wol = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (activity.getString(R.string.wake_on_lan).equals(rowText(list, i, R.id.tvToolName))) {
                wol = i;
            }
        }
        assertEquals(activity.getString(R.string.ping), rowText(list, 0, R.id.tvToolName));
        row(list, 0).performClick();
        row(list, wol).performClick();
        idle();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        Intent ping = pinned.get(0).getIntent();
        assertEquals(new ComponentName(app, ToolsActivity.class), ping.getComponent());
        assertEquals(R.id.nav_ping, ping.getIntExtra("id", 0));
        assertTrue(ping.getBooleanExtra("from_shortcut", false));
        assertEquals(activity.getString(R.string.ping), pinned.get(0).getShortLabel().toString());
        Intent wakeOnLan = pinned.get(1).getIntent();
        assertEquals(new ComponentName(app, WakeOnLanActivity.class), wakeOnLan.getComponent());
        assertTrue(wakeOnLan.getBooleanExtra("from_shortcut", false));
    }

    @Test
    public void documentation() {
        ToolsDocumentationActivity activity = open(ToolsDocumentationActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(35, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.whois), rowText(list, 2, R.id.tvToolName));
        row(list, 2).performClick();
        idle();
        DocumentationFragment doc = (DocumentationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DocumentationFragment.class.getName());
        assertNotNull(doc);
        assertTrue(doc.getDialog().isShowing());
        TextView detail = doc.getView().findViewById(R.id.tvDetail);
        assertEquals(activity.getString(R.string.whois_help), detail.getText().toString());
    }

    @Test
    public void aboutPolicyLicences() {
        AboutActivity about = open(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.tvVersion)).getText().length() > 0);

        about.findViewById(R.id.btnPolicy).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        ViewPolicyTermsWebViewActivity page = open(ViewPolicyTermsWebViewActivity.class, policy);
        String policyUrl = shadowOf((WebView) page.findViewById(R.id.webViewPolicy)).getLastLoadedUrl();
        assertTrue(policyUrl, policyUrl.endsWith("/privacypolicy.html"));
        about.findViewById(R.id.btnTerms).performClick();
        page = open(ViewPolicyTermsWebViewActivity.class, shadowOf(about).getNextStartedActivity());
        String termsUrl = shadowOf((WebView) page.findViewById(R.id.webViewPolicy)).getLastLoadedUrl();
        assertTrue(termsUrl, termsUrl.endsWith("/terms.html"));

        about.findViewById(R.id.btnLicenses).performClick();
        Intent licences = shadowOf(about).getNextStartedActivity();
        OpenSourceLicensesActivity licencesScreen = open(OpenSourceLicensesActivity.class, licences);
        RecyclerView list = licencesScreen.findViewById(R.id.recyclerView);
        String raw = FileUtils.readRawResource(app, R.raw.licences);
        assertEquals(raw.split("\"title\"").length - 1, list.getAdapter().getItemCount());
        assertEquals("Gson", rowText(list, 2, R.id.tvTitle));
        assertEquals("Apache License 2.0", rowText(list, 2, R.id.tvDesc));
    }

    @Test
    public void shareRateFeedback() {
        // A sharing app and a mail app that the chooser could offer.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        ComponentName sharer = new ComponentName("org.example.share", "org.example.share.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, send);
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("mailto");
        ComponentName mailer = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailer, mail);

        HomeActivity home = open(HomeActivity.class);
        NavigationView drawer = home.findViewById(R.id.navigationView);

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        drawer.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());
        assertEquals("feedback@support.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(feedback.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }
}
