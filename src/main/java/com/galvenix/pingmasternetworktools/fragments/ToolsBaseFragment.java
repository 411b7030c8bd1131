/*
 * Common base for the Bonjour tool screens, built on a shared options menu with help, share and
 * hidden settings items. onCreate takes the host activity and turns on the options menu,
 * onCreateOptionsMenu keeps the menu for later, and subclasses toggle sharing through
 * setShareEnabled.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.BonjourScanActivity2;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pro.R;

public abstract class ToolsBaseFragment extends Fragment {
    protected BonjourScanActivity2 activity;
    protected Menu menu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            showDocDialog(new DocInfo(R.string.bonjour_browser, R.string.bonjour_browser_help, R.drawable.ic_menu_bonjour_browser));
        }
        // Returns true for every item, so items are treated as handled here even when they are not
        // help.
        return true;
    }

    /**
     * Does nothing until the menu exists; a disabled icon is drawn at alpha 127 of 255, about half
     * opacity.
     */
    protected void setShareEnabled(boolean enabled) {
        if (this.menu != null) {
            MenuItem item = this.menu.findItem(R.id.action_share);
            item.setEnabled(enabled);
            if (item.getIcon() != null) {
                item.getIcon().setAlpha(enabled ? 255 : 127);
            }
        }
    }

    protected void showDocDialog(DocInfo toolDetail) {
        DocumentationFragment documentation = new DocumentationFragment();
        Bundle args = new Bundle();
        args.putParcelable("tool_detail", toolDetail);
        documentation.setArguments(args);
        documentation.show(activity.getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BonjourScanActivity2, or this cast throws.
        this.activity = (BonjourScanActivity2) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tools_common_settings, menu);
        this.menu = menu;
        menu.findItem(R.id.action_settings).setVisible(false);
        // The detail and services subclasses get no help item.
        if (this instanceof BonjourDetailFragment || this instanceof BonjourServicesFragment) {
            menu.findItem(R.id.action_help).setVisible(false);
        }
        setShareEnabled(false);
    }

}
