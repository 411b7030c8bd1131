/*
 * Hosts the backup and restore pages as two tabs over a pager: BackupFragment writes a
 * password-protected backup and RestoreBackupFragment reads one back. The fragments do all the
 * work through FileBackupManager and UriBackupManager and close this screen after a success.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.galvenix.pingmasternetworktools.adapters.FragmentTabsAdapter;
import com.galvenix.pingmasternetworktools.fragments.BackupFragment;
import com.galvenix.pingmasternetworktools.fragments.RestoreBackupFragment;
import com.galvenix.pingmasternetworktools.pro.R;
import com.google.android.material.tabs.TabLayout;

public class BackupRestoreActivity extends ToolBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        setupToolbar(getString(R.string.backup_restore));

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        // Fragment order gives tab order: back up first, restore second.
        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new BackupFragment(), getString(R.string.lbl_backup));
        adapter.addFragment(new RestoreBackupFragment(), getString(R.string.lbl_restore));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Backups are local files, so nothing here depends on the network.
     */
    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
    }
}
