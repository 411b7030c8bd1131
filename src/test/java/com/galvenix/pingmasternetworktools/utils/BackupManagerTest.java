/*
 * Backup and restore: FileBackupManager writes the settings and the database into a password
 * protected file; a wrong password restores nothing, the right one brings back both.
 */
package com.galvenix.pingmasternetworktools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    @Test
    public void backupRestoresOnlyWithTheRightPassword() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance(context);
        DatabaseManager db = DatabaseManager.getInstance(context);
        db.clearSuggestions();
        assertTrue(db.saveSuggestion("example.com", "host"));
        settings.setLastSearch("backed.up.example");
        settings.setSshFontSize(17);

        File dir = new File(context.getCacheDir(), "backups");
        assertTrue(FileBackupManager.backupToDirectory(context, dir.getAbsolutePath(), "secret"));
        String backupFile = dir.getAbsolutePath() + FileBackupManager.getBackupFileSuffix();
        assertTrue(new File(backupFile).length() > 0);

        db.clearSuggestions();
        settings.setLastSearch("changed.example");
        settings.setSshFontSize(11);

        assertFalse(FileBackupManager.restoreBackup(context, backupFile, "wrong"));
        assertEquals("changed.example", settings.getLastSearch());
        assertTrue(db.searchSuggestions("example", "host").isEmpty());

        assertTrue(FileBackupManager.restoreBackup(context, backupFile, "secret"));
        assertEquals("backed.up.example", settings.getLastSearch());
        assertEquals(17, settings.getSshFontSize());
        assertEquals(Collections.singletonList("example.com"), db.searchSuggestions("example", "host"));
    }
}
