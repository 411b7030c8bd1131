/*
 * Hosts the Wake-on-LAN screens in the content_home container: the saved-host list
 * (WakeOnLanRecentFragment) and the entry form (WakeOnLanEnterInfoFragment), which sends the
 * packets itself. A host passed in the "wol_host" extra opens the form at once and marks the
 * launch, so the form's back and success paths close the screen instead of showing the list;
 * otherwise the list comes first when the database has saved hosts. The host being edited is kept
 * here so the list can hand it to the form. Back presses go to the fragment registered through
 * setBackHandler, and defaultBack leaves the screen.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.fragments.WakeOnLanEnterInfoFragment;
import com.galvenix.pingmasternetworktools.fragments.WakeOnLanRecentFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.pro.R;

public class WolActivity extends ToolBaseActivity {

    /**
     * True when the screen was opened with a host in the "wol_host" extra. The form then goes back
     * through defaultBack instead of to the saved-host list.
     */
    public boolean launchedWithHost;
    /**
     * Set by each fragment in its onCreate; while set, onBackPressed only calls its onDataReady.
     */
    private OnDataReadyListener backHandler;
    private WOLHost host;

    /**
     * Never returns null. Without a stored host it returns a new empty WOLHost (id -1) that is not
     * stored, so the form opens empty.
     */
    public WOLHost getHost() {
        return host == null ? new WOLHost() : host;
    }

    /**
     * null clears the host, so the next form opens empty.
     */
    public void setWolHost(WOLHost host) {
        this.host = host;
    }

    public void setBackHandler(OnDataReadyListener backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Leaves the screen through the normal back handling, bypassing the back handler.
     */
    public void defaultBack() {
        super.onBackPressed();
    }

    /**
     * Shows the entry form. The index only picks the transaction style: 0 replaces plainly (used at
     * startup), 1 replaces with animation (from the host list), 2 uses replaceFragmentIfAlive. Any
     * other value changes nothing.
     */
    public void selectTab(int position) {
        WakeOnLanEnterInfoFragment enterInfoFragment = new WakeOnLanEnterInfoFragment();
        switch (position) {
            case 0:
                replaceFragment(enterInfoFragment, WakeOnLanEnterInfoFragment.class.getName(), false, R.id.content_home);
                break;
            case 1:
                replaceFragmentWithAnimation(enterInfoFragment, WakeOnLanEnterInfoFragment.class.getName(), false, R.id.content_home);
                break;
            case 2:
                replaceFragmentIfAlive(enterInfoFragment, WakeOnLanEnterInfoFragment.class.getName(), false, R.id.content_home);
                break;
        }
    }

    /**
     * Shows the saved-host list: true slides it back in from the form, false replaces plainly as
     * onCreate does.
     */
    public void showHostFragment(boolean fromForm) {
        WakeOnLanRecentFragment recentFragment = new WakeOnLanRecentFragment();
        if (fromForm) {
            replaceFragmentIfAlive(recentFragment, WakeOnLanRecentFragment.class.getName(), false, R.id.content_home);
        } else {
            replaceFragment(recentFragment, WakeOnLanRecentFragment.class.getName(), false, R.id.content_home);
        }
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.onDataReady();
        } else {
            defaultBack();
        }
    }

    /**
     * Packets go to the local network, so nothing here depends on internet access.
     */
    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);
        setupToolbar(getString(R.string.wake_on_lan));
        WOLHost wolHost = getIntent().getParcelableExtra("wol_host");
        if (wolHost != null) {
            host = wolHost;
            launchedWithHost = true;
            selectTab(0);
        } else if (DatabaseManager.getInstance(this).hasWolHosts()) {
            showHostFragment(false);
        } else {
            selectTab(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared tools menu is reused with settings and share hidden, leaving help.
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        if (menu != null) {
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            DocumentationFragment dialogFrag = new DocumentationFragment();
            Bundle args = new Bundle();
            args.putParcelable("tool_detail", new DocInfo(
                    R.string.wake_on_lan,
                    R.string.wake_on_lan_help,
                    R.drawable.ic_menu_wol));
            dialogFrag.setArguments(args);
            dialogFrag.show(getSupportFragmentManager().beginTransaction(),
                    DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
