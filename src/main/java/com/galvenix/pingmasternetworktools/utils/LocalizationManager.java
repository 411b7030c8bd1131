/*
 * Two jobs under one name. toReader opens the app's own plain UTF-8 data files (the CSV tables in
 * res/raw) as a Reader. The instance protects saved FTP and SSH passwords: getLabel encrypts a
 * text for storage and getText decrypts it again, with AES/CBC under a random key and IV that are
 * generated on first use and kept in AppSettings (random_secrete_key, random_iv), both Base64.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocalizationManager {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static LocalizationManager instance;

    private LocalizationManager() {
    }

    public static synchronized LocalizationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalizationManager();
        }
        return instance;
    }

    public static Reader toReader(InputStream inputStream) {
        return new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    }

    /**
     * Encrypts the text; the result is Base64 and safe to store in the database.
     */
    public String getLabel(Context context, String text) {
        try {
            Cipher cipher = createCipher(context, Cipher.ENCRYPT_MODE);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts a text produced by getLabel. A value that does not decrypt is returned unchanged.
     */
    public String getText(Context context, String text) {
        try {
            Cipher cipher = createCipher(context, Cipher.DECRYPT_MODE);
            byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return text;
        }
    }

    private static synchronized Cipher createCipher(Context context, int mode) throws GeneralSecurityException {
        AppSettings settings = AppSettings.getInstance(context);
        if (TextUtils.isEmpty(settings.getRandomSecreteKey()) || TextUtils.isEmpty(settings.getRandomIv())) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            settings.setRandomSecreteKey(Base64.encodeToString(keyGenerator.generateKey().getEncoded(), Base64.NO_WRAP));
            settings.setRandomIv(Base64.encodeToString(iv, Base64.NO_WRAP));
        }
        byte[] key = Base64.decode(settings.getRandomSecreteKey(), Base64.NO_WRAP);
        byte[] iv = Base64.decode(settings.getRandomIv(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
