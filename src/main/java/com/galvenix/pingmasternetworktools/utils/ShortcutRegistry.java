/*
 * Holds a two-entry recently-used map of shortcut keys and persists it with Java serialization to
 * shortcuts.bin in the app's cache directory. Subclasses load it, add keys, and save it after
 * publishing shortcuts.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ShortcutRegistry {

    protected RecentShortcutMap recentShortcuts;

    public ShortcutRegistry() {
        recentShortcuts = new RecentShortcutMap();
    }


    protected Intent createShortcutIntent(Context context, String className) {
        return AndroidUtils.createShortcutIntent(context,
                className);
    }


    /**
     * Returns the deserialized object, or null on any exception such as a missing file, so callers
     * treat null as a fresh start.
     */
    protected final Object loadShortcuts(Context context) {
        try (FileInputStream in = new FileInputStream(
                    new File(context.getCacheDir().getAbsolutePath() + "/shortcuts.bin"));
             ObjectInputStream ois = new ObjectInputStream(in)) {
            Object object = ois.readObject();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    protected final void saveShortcuts(Context context, Object data) {
        try (FileOutputStream out = new FileOutputStream(
                    new File(context.getCacheDir().getAbsolutePath() + "/shortcuts.bin"));
             ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(data);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a key as used: get on an existing key moves it to the newest slot, while a new key is
     * added and may evict the eldest of the two.
     */
    public void addShortcut(String key) {
        if (TextUtils.isEmpty(recentShortcuts.get(key))) {
            recentShortcuts.put(key, key);
        }
    }

    // Access-ordered map that keeps only the two most recently used entries
    static class RecentShortcutMap extends LinkedHashMap<String, String>
            implements Serializable {
        public RecentShortcutMap() {
            // Capacity 3 with load factor 1.1 never resizes, since at most three entries exist
            // before eviction; true selects access order.
            super(3, 1.1f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 2;
        }
    }

}
