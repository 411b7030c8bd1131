/*
 * Saved passwords: getLabel encrypts for storage and getText gives the original back.
 */
package com.galvenix.pingmasternetworktools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizationManagerTest {

    @Test
    public void labelIsEncryptedAndTextDecryptsIt() {
        Context context = RuntimeEnvironment.getApplication();
        LocalizationManager manager = LocalizationManager.getInstance(context);

        String stored = manager.getLabel(context, "p@ss wörd");
        assertNotEquals("p@ss wörd", stored);
        assertEquals("p@ss wörd", manager.getText(context, stored));
        assertEquals(stored, manager.getLabel(context, "p@ss wörd"));
    }
}
