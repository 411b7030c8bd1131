/*
 * Base class for the tool screens hosted by a ToolsActivity, holding the host activity and the
 * options menu that subclasses use. onCreate casts the host into the activity field, logs the screen,
 * registers this fragment as the connection, input and data listener and expands the app bar. onActivityCreated
 * then fills the search prompt, taking the text from the bundle returned by getArguments() or else the last
 * value kept in AppSettings, and unlocks input. onCreateOptionsMenu keeps the menu so
 * setShareEnabled can toggle the share item, which starts disabled. IpCalculatorFragment is the
 * one subclass that never anchors the snackbar.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.activities.ToolsActivity;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;

/**
 * Base fragment for the tools hosted by the {@link ToolsActivity}. It registers itself with the
 * hosting activity to receive the connection, input and data ready callbacks.
 */
public abstract class BaseToolFragment extends Fragment implements ToolBaseActivity.OnConnectionChangeListener,
        ToolBaseActivity.OnInputConfirmListener, ToolBaseActivity.OnDataReadyListener {
    /**
     * Null until onCreate runs, and still null if getActivity() returned null; onActivityCreated and handleStatus check it, but
     * onDataReady uses it unchecked.
     */
    protected ToolsActivity activity;
    /**
     * Kept from onCreateOptionsMenu; while it is null, setShareEnabled does nothing.
     */
    protected Menu optionsMenu;

    /**
     * Prepares the search input with the host name, IP address or mac address passed in the
     * arguments if available. Otherwise it uses the last used value.
     */
    private void setToolTitle() {
        Bundle data = getArguments();
        // Starts empty, so a null bundle falls through to the saved value; getString can also
        // return null for a missing key, which TextUtils.isEmpty treats the same as empty.
        String text = "";
        if (data != null) {
            text = data.getString("host_or_ip_address");
        }
        // Only MacLookupFragment gets the MAC label and the last MAC address; every other tool
        // uses the host or IP label and the last host or IP.
        if (this instanceof MacLookupFragment) {
            activity.prepareSearch(R.string.mac_address,
                    TextUtils.isEmpty(text) ? AppSettings.getInstance(activity).getLastSearchMacAddress() : text);
        } else {
            activity.prepareSearch(R.string.host_or_ip_address,
                    TextUtils.isEmpty(text) ? AppSettings.getInstance(activity).getLastSearch() : text);
        }
    }

    /**
     * Logs the screen name of the current tool fragment
     */
    private void registerToolName() {
        // Any subclass not named in this chain logs nothing.
        if (this instanceof WhoisFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof IpLookupFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof MacLookupFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof TracerouteFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof IPerfFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof DnsLookupFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof SiteCrawlerFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof IpCalculatorFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof PortScanFragment) {
            activity.logScreen(getClass().getName());
        } else if (this instanceof HostIpConvertFragment) {
            activity.logScreen(getClass().getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the fragment's share menu item as enabled or disabled
     * @param enabled true if it should be enabled or false otherwise
     */
    protected void setShareEnabled(boolean enabled) {
        if (optionsMenu != null) {
            MenuItem shareMenuItem = optionsMenu.findItem(R.id.action_share);
            shareMenuItem.setEnabled(enabled);
            if (shareMenuItem.getIcon() != null) {
                // The icon is also dimmed, to alpha 127 out of 255, so the disabled state shows on
                // the icon as well as on the item.
                shareMenuItem.getIcon().setAlpha(enabled ? 255 : 127);
            }
        }
    }

    /**
     * Handles the progress status of the tool. Only the status 3 is handled, which anchors
     * the snackbar and expands the app bar.
     * @param index the status
     */
    void handleStatus(int index) {
        // Returns quietly while no host activity is set.
        if (activity == null) {
            return;
        }
        if (index == 3) {
            activity.anchorSnackbarToCoordinator();
            activity.expandAppBar();
        }
    }

    /**
     * Displays a dialog with the details of the tool associated to this fragment
     * @param info the relevant doc info
     */
    protected void showToolDetail(DocInfo info) {
        DocumentationFragment fragment = new DocumentationFragment();
        Bundle args = new Bundle();
        args.putParcelable("tool_detail", info);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
    }

    @Override
    public void onInputConfirmed(String text, EditText view) {
        // to be overridden by the child fragments depending on the need
    }

    @Override
    public void onDataReady() {
        // Forwards to the host with no null check, so onCreate must already have set activity.
        activity.callSuperBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when onCreate found no host.
        if (activity != null) {
            setToolTitle();
            activity.setInputLocked(false);
        }
    }

    /**
     * Anchors the snackbar to the coordinator when the connection changes, except for the
     * IP calculator
     * @param networkAvailable true if the network is connected or false otherwise
     */
    @Override
    public void onConnectionChanged(boolean networkAvailable) {
        // Matches onCreate, which also leaves the snackbar unanchored for IpCalculatorFragment.
        if (!(this instanceof IpCalculatorFragment)) {
            if (activity != null) {
                activity.anchorSnackbarToCoordinator();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // we're always expecting the hosting activity to be a ToolsActivity
        activity = (ToolsActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Logging and listener registration happen only when a host is present; the three setters
        // route the host's connection, input and data callbacks to the methods of this class.
        registerToolName();
        activity.setOnConnectionChangeListener(this);
        activity.setOnInputConfirmListener(this);
        activity.setOnDataReadyListener(this);
        setHasOptionsMenu(false);
        activity.expandAppBar();
        // IpCalculatorFragment returns here, after the app bar is expanded but before the snackbar
        // is anchored.
        if (this instanceof IpCalculatorFragment) {
            return;
        }
        activity.anchorSnackbarToCoordinator();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tools_common_settings, menu);
        // Stored before share is disabled, because setShareEnabled finds the item through this
        // field; share stays disabled until a subclass enables it.
        optionsMenu = menu;
        setShareEnabled(false);
    }
}
