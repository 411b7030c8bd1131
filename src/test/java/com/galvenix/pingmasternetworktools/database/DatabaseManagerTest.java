/*
 * Saved ("favourite") hosts: DatabaseManager keeps them in the suggestions table, refuses
 * duplicates regardless of letter case, and reads, renames, searches and deletes them by row id.
 */
package com.galvenix.pingmasternetworktools.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvenix.pingmasternetworktools.models.FavoriteHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void savedHostsAreStoredReadRenamedAndDeleted() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.clearSuggestions();

        assertTrue(db.saveSuggestion("example.com", "host"));
        assertTrue(db.saveSuggestion("192.0.2.7", "host"));
        assertFalse(db.saveSuggestion("EXAMPLE.com", "host"));

        ArrayList<FavoriteHost> hosts = db.getFavoriteHosts();
        assertEquals(2, hosts.size());
        FavoriteHost example = hosts.get(0).getName().equals("example.com") ? hosts.get(0) : hosts.get(1);
        FavoriteHost other = example == hosts.get(0) ? hosts.get(1) : hosts.get(0);
        assertEquals("192.0.2.7", other.getName());

        assertEquals(Collections.singletonList("example.com"), db.searchSuggestions("ample", "host"));

        // renaming onto another saved host is refused, renaming to a new name is stored
        assertFalse(db.updateSuggestion(other.getId(), "Example.COM", "host"));
        assertTrue(db.updateSuggestion(other.getId(), "router.lan", "host"));
        assertEquals(Collections.singletonList("router.lan"), db.searchSuggestions("router", "host"));

        assertEquals(1, db.deleteSuggestion(example.getId()));
        assertEquals(0, db.deleteSuggestion(example.getId()));
        hosts = db.getFavoriteHosts();
        assertEquals(1, hosts.size());
        assertEquals("router.lan", hosts.get(0).getName());
        assertEquals(other.getId(), hosts.get(0).getId());
    }
}
