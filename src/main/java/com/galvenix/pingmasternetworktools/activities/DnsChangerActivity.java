/*
 * Hosts the DNS changer's three pages in one container, chosen from a row of items under the
 * toolbar: the changer itself (DnsChangerFragment), the server speed test (DnsSpeedTestFragment)
 * and the custom servers (AddCustomDnsFragment). The VPN work is DnsChangerHelper's, which the
 * pages reach through getDnsChangerHelper; DnsChangerFragment asks for the VPN consent that
 * prepareVpn returns and starts DnsChangerService once it is given. The provider list comes from
 * DnsServerRepository and is kept here for the pages; custom servers are read from the database
 * and cached until reloadServers. The toolbar subtitle names the server in use on the changer
 * page. Back goes to a page listener first, then from another page to the changer page, then out.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.fragments.AddCustomDnsFragment;
import com.galvenix.pingmasternetworktools.fragments.DnsChangerFragment;
import com.galvenix.pingmasternetworktools.fragments.DnsSpeedTestFragment;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.DnsChangerHelper;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class DnsChangerActivity extends ToolBaseActivity {

    /**
     * Implemented by the changer page, which the activity asks to reload its fields and running
     * state.
     */
    public interface DnsChangerListener {
        void refreshState();
    }

    /**
     * Ids of the page items, in the order they appear in the row.
     */
    private static final int[] PAGE_ITEMS = {R.id.tvDnsChanger, R.id.tvDnsSpeedTest, R.id.tvCustomDns};

    private DnsChangerHelper dnsChangerHelper;
    private DnsChangerListener dnsChangerListener;
    /**
     * Set by a page to take over the back key; DnsChangerBaseFragment clears it on every resume.
     */
    private OnDataReadyListener dataReadyListener;
    /**
     * Provider list from DnsServerRepository; empty until the first load has finished.
     */
    private volatile ArrayList<DnsServer> dnsServers = new ArrayList<>();
    /**
     * Custom servers as last read from the database; null means they must be read again.
     */
    private ArrayList<DnsServer> customServers;
    /**
     * Id of the page item shown now, 0 before the first page.
     */
    private int selectedItem;
    private Snackbar dnsPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns_changer);
        setupToolbar(getString(R.string.dns_changer));
        dnsChangerHelper = new DnsChangerHelper(this);
        for (int itemId : PAGE_ITEMS) {
            findViewById(itemId).setOnClickListener(this);
        }
        selectDrawerItem(R.id.tvDnsChanger);
    }

    /**
     * Reached from the running notification while the screen is on top: the changer page is shown,
     * or refreshed when it already is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectDrawerItem(R.id.tvDnsChanger);
    }

    @Override
    public void onClick(View v) {
        selectDrawerItem(v.getId());
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        showNoInternetSnackbar(findViewById(R.id.llMain));
    }

    @Override
    public void onBackPressed() {
        if (dataReadyListener != null)
            dataReadyListener.onDataReady();
        else
            handleDataReady();
    }

    /**
     * Default back handling: another page returns to the changer page, the changer page leaves.
     */
    public void handleDataReady() {
        if (selectedItem != R.id.tvDnsChanger) {
            selectDrawerItem(R.id.tvDnsChanger);
        } else {
            super.onBackPressed();
        }
    }

    public void setOnDataReadyListener(OnDataReadyListener dataReadyListener) {
        this.dataReadyListener = dataReadyListener;
    }

    public void setDnsChangerListener(DnsChangerListener dnsChangerListener) {
        this.dnsChangerListener = dnsChangerListener;
    }

    /**
     * Shows the page of the given item and marks the item in the row. Choosing the page already
     * shown only asks the changer page to refresh. Unknown ids change nothing.
     */
    public void selectDrawerItem(int itemId) {
        if (itemId == selectedItem) {
            if (itemId == R.id.tvDnsChanger && dnsChangerListener != null) {
                dnsChangerListener.refreshState();
            }
            return;
        }

        Fragment page;
        if (itemId == R.id.tvDnsChanger) {
            page = new DnsChangerFragment();
        } else if (itemId == R.id.tvDnsSpeedTest) {
            page = new DnsSpeedTestFragment();
        } else if (itemId == R.id.tvCustomDns) {
            page = new AddCustomDnsFragment();
        } else {
            return;
        }
        // The first page is placed without animation, later ones slide in.
        if (selectedItem == 0) {
            replaceFragment(page, page.getClass().getName(), false, R.id.content_home);
        } else {
            replaceFragmentIfAlive(page, page.getClass().getName(), false, R.id.content_home);
        }
        selectedItem = itemId;

        ThemeAttributes themeAttributes = ThemeAttributes.getInstance();
        for (int id : PAGE_ITEMS) {
            TextView item = findViewById(id);
            item.setTextColor(id == itemId ? themeAttributes.getAccentColor(this) : themeAttributes.getTextColor(this));
        }
        if (itemId == R.id.tvDnsChanger) {
            showSelectedServer();
        }
    }

    private void showSelectedServer() {
        DnsServer server = AppSettings.getInstance(this).getSelectedDnsServer();
        getToolbar().setSubtitle(server != null ? server.getServerName() : "");
    }

    /**
     * The saved server changed, from the changer page or from a speed test result. A running
     * changer is restarted so the new addresses take effect.
     */
    public void notifyDnsChanged() {
        if (dnsChangerHelper.isServiceRunning()) {
            dnsChangerHelper.restartService();
        }
        if (selectedItem == R.id.tvDnsChanger) {
            showSelectedServer();
        }
    }

    /**
     * The speed test page starts without a choice: the subtitle is cleared and a prompt tells the
     * user that a tested server can be tapped to use it.
     */
    public void resetDnsSelection() {
        getToolbar().setSubtitle("");
        dnsPrompt = Snackbar.make(findViewById(R.id.llMain), getString(R.string.dns_speed_test_prompt), Snackbar.LENGTH_LONG);
        dnsPrompt.getView().setBackgroundColor(ThemeAttributes.getInstance().getCardBackgroundColor(this));
        dnsPrompt.show();
    }

    /**
     * Called once a speed test result has been chosen.
     */
    public void dismissDnsPrompt() {
        if (dnsPrompt != null) {
            dnsPrompt.dismiss();
            dnsPrompt = null;
        }
    }

    public void onCustomServersShown() {
        getToolbar().setSubtitle(R.string.custom_dns_servers);
    }

    /**
     * The edit form closes after a save, so the keyboard it opened is put away.
     */
    public void onServerEdited() {
        AndroidUtils.hideKeyboard(this, findViewById(R.id.content_home));
    }

    public DnsChangerHelper getDnsChangerHelper() {
        return dnsChangerHelper;
    }

    /**
     * Provider list as last loaded; empty before the first load.
     */
    public ArrayList<DnsServer> getDnsServers() {
        return dnsServers;
    }

    /**
     * Loads the provider list on a worker thread, keeps it and hands it to the callback on that
     * thread.
     */
    public void loadDnsServers(DnsServerRepository.DnsServersCallback callback) {
        DnsServerRepository.getInstance().loadDnsServersAsync(this, servers -> {
            dnsServers = servers;
            callback.onDnsServersLoaded(servers);
        });
    }

    /**
     * For the speed test: makes sure the provider list is loaded (getDnsServers), then hands the
     * custom servers to the callback, on a worker thread.
     */
    public void fetchDnsServers(DnsServerRepository.DnsServersCallback callback) {
        loadDnsServers(servers -> callback.onDnsServersLoaded(getCustomDnsServers()));
    }

    /**
     * Reads the database only when nothing is cached; callers run it off the UI thread.
     */
    public synchronized ArrayList<DnsServer> getCustomDnsServers() {
        if (customServers == null) {
            customServers = DatabaseManager.getInstance(this).getDnsServers();
        }
        return customServers;
    }

    /**
     * The custom servers were added, edited or deleted; the next getCustomDnsServers reads them
     * again.
     */
    public synchronized void reloadServers() {
        customServers = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared tools menu is reused with settings and share hidden, leaving help.
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            DocumentationFragment dialogFrag = new DocumentationFragment();
            Bundle args = new Bundle();
            args.putParcelable("tool_detail", new DocInfo(
                    R.string.dns_changer,
                    R.string.dns_changer_help,
                    R.drawable.ic_menu_dns_changer));
            dialogFrag.setArguments(args);
            dialogFrag.show(getSupportFragmentManager().beginTransaction(),
                    DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
