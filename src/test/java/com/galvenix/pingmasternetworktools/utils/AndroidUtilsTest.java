/*
 * Launcher shortcut intents: an activity key starts that activity, a tool fragment key opens
 * ToolsActivity with the tool's navigation id; both are VIEW intents marked from_shortcut.
 */
package com.galvenix.pingmasternetworktools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.galvenix.pingmasternetworktools.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
    private static final String PKG = "com.galvenix.pingmasternetworktools";

    @Test
    public void shortcutIntentsTargetActivityOrToolsActivity() {
        Context context = RuntimeEnvironment.getApplication();

        Intent activity = AndroidUtils.createShortcutIntent(context, PKG + ".activities.LanScanActivity");
        assertEquals(PKG + ".activities.LanScanActivity", activity.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, activity.getAction());
        assertTrue(activity.getBooleanExtra("from_shortcut", false));
        assertEquals(0, activity.getIntExtra("id", 0));

        Intent tool = AndroidUtils.createShortcutIntent(context, PKG + ".fragments.DnsReputationFragment");
        assertEquals(PKG + ".activities.ToolsActivity", tool.getComponent().getClassName());
        assertEquals(R.id.nav_dns_reputation, tool.getIntExtra("id", 0));
        assertEquals(Intent.ACTION_VIEW, tool.getAction());
        assertTrue(tool.getBooleanExtra("from_shortcut", false));
    }
}
