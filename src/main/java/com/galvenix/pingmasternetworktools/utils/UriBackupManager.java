/*
 * Backup for Android 11 and later, where the user picks the target document through the Storage
 * Access Framework: writes FileBackupManager's password-protected format to that Uri and names
 * new backup documents.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class UriBackupManager {

    public static String buildBackupFileName() {
        return "network_tools_backup_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()) + ".pm";
    }

    public static boolean createBackup(Context context, Uri backupUri, String password) {
        if (backupUri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(backupUri, "w")) {
            if (out == null) {
                return false;
            }
            FileBackupManager.writeBackup(context, out, password);
            return true;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
