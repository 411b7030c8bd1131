/*
 * Writes and restores the password-protected backup of the app's data: every stored setting
 * (AppSettings.getAllPreferences, typed JSON) and the SQLite database file. Both go into a zip
 * that is encrypted with AES/GCM under a key derived from the password with PBKDF2 (random salt
 * and nonce stored in the file header), so a wrong password fails the GCM tag check and nothing
 * is restored. File layout: "PMBK", version byte, 16-byte salt, 12-byte nonce, ciphertext.
 * UriBackupManager writes the same format to a Storage Access Framework document.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FileBackupManager {
    /**
     * Default folder for backups on Android 10 and older.
     */
    public static String backupDirectory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();

    private static final String DB_NAME = "pingmaster.db";
    private static final String PREFS_ENTRY = "preferences.json";
    private static final String DB_ENTRY = "database.db";
    private static final byte[] MAGIC = {'P', 'M', 'B', 'K'};
    private static final int VERSION = 1;
    private static final int ITERATIONS = 10000;

    /**
     * Name of the backup file inside a backup folder, with its leading separator.
     */
    public static String getBackupFileSuffix() {
        return File.separator + "network_tools_backup.pm";
    }

    public static boolean backupToDirectory(Context context, String directory, String password) {
        File dir = new File(directory);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(directory + getBackupFileSuffix())) {
            writeBackup(context, out, password);
            return true;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean restoreBackup(Context context, String backupFilePath, String password) {
        try (InputStream in = new FileInputStream(backupFilePath)) {
            readBackup(context, in, password);
            return true;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    static void writeBackup(Context context, OutputStream out, String password)
            throws IOException, GeneralSecurityException {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry(PREFS_ENTRY));
            zip.write(preferencesToJson(AppSettings.getInstance(context).getAllPreferences())
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            File db = context.getDatabasePath(DB_NAME);
            if (db.exists()) {
                zip.putNextEntry(new ZipEntry(DB_ENTRY));
                try (InputStream in = new FileInputStream(db)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }

        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] nonce = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(128, nonce));

        out.write(MAGIC);
        out.write(VERSION);
        out.write(salt);
        out.write(nonce);
        out.write(cipher.doFinal(zipBytes.toByteArray()));
        out.flush();
    }

    /**
     * Decrypts and checks the whole file before touching anything, then replaces the database
     * file and merges the settings.
     */
    static void readBackup(Context context, InputStream in, String password)
            throws IOException, GeneralSecurityException {
        DataInputStream data = new DataInputStream(in);
        byte[] magic = new byte[MAGIC.length];
        data.readFully(magic);
        int version = data.read();
        if (!java.util.Arrays.equals(magic, MAGIC) || version != VERSION) {
            throw new IOException("Not a backup file");
        }
        byte[] salt = new byte[16];
        byte[] nonce = new byte[12];
        data.readFully(salt);
        data.readFully(nonce);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        copy(data, encrypted);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(128, nonce));
        byte[] plain = cipher.doFinal(encrypted.toByteArray());

        String prefsJson = null;
        byte[] database = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(plain))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                copy(zip, content);
                if (PREFS_ENTRY.equals(entry.getName())) {
                    prefsJson = new String(content.toByteArray(), StandardCharsets.UTF_8);
                } else if (DB_ENTRY.equals(entry.getName())) {
                    database = content.toByteArray();
                }
            }
        }
        if (prefsJson == null) {
            throw new IOException("Backup has no settings");
        }

        if (database != null) {
            File db = context.getDatabasePath(DB_NAME);
            db.getParentFile().mkdirs();
            new File(db.getPath() + "-journal").delete();
            new File(db.getPath() + "-wal").delete();
            new File(db.getPath() + "-shm").delete();
            try (OutputStream out = new FileOutputStream(db)) {
                out.write(database);
            }
        }
        AppSettings.getInstance(context).saveAll(preferencesFromJson(prefsJson));
    }

    private static SecretKeySpec deriveKey(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Each setting is stored as {"t": type letter, "v": value}, so saveAll gets back the same
     * Boolean, Float, Integer, Long or String it wrote.
     */
    private static String preferencesToJson(Map<String, ?> preferences) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, ?> item : preferences.entrySet()) {
            Object value = item.getValue();
            JsonObject typed = new JsonObject();
            if (value instanceof Boolean) {
                typed.addProperty("t", "b");
                typed.addProperty("v", (Boolean) value);
            } else if (value instanceof Float) {
                typed.addProperty("t", "f");
                typed.addProperty("v", (Float) value);
            } else if (value instanceof Integer) {
                typed.addProperty("t", "i");
                typed.addProperty("v", (Integer) value);
            } else if (value instanceof Long) {
                typed.addProperty("t", "l");
                typed.addProperty("v", (Long) value);
            } else if (value instanceof String) {
                typed.addProperty("t", "s");
                typed.addProperty("v", (String) value);
            } else {
                continue;
            }
            json.add(item.getKey(), typed);
        }
        return json.toString();
    }

    private static Map<String, Object> preferencesFromJson(String text) {
        Map<String, Object> preferences = new HashMap<>();
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> item : json.entrySet()) {
            JsonObject typed = item.getValue().getAsJsonObject();
            JsonElement value = typed.get("v");
            switch (typed.get("t").getAsString()) {
                case "b":
                    preferences.put(item.getKey(), value.getAsBoolean());
                    break;
                case "f":
                    preferences.put(item.getKey(), value.getAsFloat());
                    break;
                case "i":
                    preferences.put(item.getKey(), value.getAsInt());
                    break;
                case "l":
                    preferences.put(item.getKey(), value.getAsLong());
                    break;
                default:
                    preferences.put(item.getKey(), value.getAsString());
                    break;
            }
        }
        return preferences;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
