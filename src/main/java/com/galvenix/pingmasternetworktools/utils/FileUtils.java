/*
 * Static helpers that move whole text files in and out of memory. They read a file path line by
 * line as UTF-8, read an app raw resource in one block, and write a string to a path. Errors are
 * caught inside each method and never thrown.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Appends '\n' after every line, so \r\n line endings come back as \n and a non-empty result
     * always ends with a newline. A missing or unreadable path returns an empty string.
     */
    public static String readTextFile(String path) {
        String ret = "";

        try (InputStream inputStream = new FileInputStream(new File(path))) {

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            ret = stringBuilder.toString();
        } catch (IOException ex) {
            // An unreadable file yields an empty string
        }

        return ret;
    }

    /**
     * Reads the resource to its end and decodes it as UTF-8. Returns null, not an empty
     * string, when reading fails.
     */
    public static String readRawResource(Context context, int resourceId) {
        String resourceString = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);

            int size = inputStream.available();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(Math.max(size, 32));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();

            resourceString = new String(outputStream.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resourceString;
    }

    /**
     * Creates or overwrites the file at the path. The content is encoded with getBytes() in the
     * platform default charset. Errors are printed, not thrown.
     */
    public static void writeTextFile(String content, String path) {
        try (FileOutputStream fos = new FileOutputStream(new File(path))) {
            fos.write(content.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
