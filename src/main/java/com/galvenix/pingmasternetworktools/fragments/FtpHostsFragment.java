/*
 * Lists the saved FTP hosts and lets the user add, edit, delete or connect to them. Hosts are read
 * from the database on a background thread by loadHosts and handed to the UI thread, where
 * showHosts fills the adapter. refreshHosts starts that cycle on first display and again after
 * every delete. Add and edit both set a selected host on the activity and switch to fragment index
 * 1. Connecting shows a loading state until the activity's connect call reports back through its
 * listener.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.FtpHostAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.FTPHost;
import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FtpHostsFragment extends RefreshableFragment {

    private RecyclerView recyclerView;
    /**
     * Built in onActivityCreated, not onCreateView, so it stays null until then; its anonymous
     * subclass handles row clicks and long clicks.
     */
    private FtpHostAdapter adapter;
    private LinearLayout progressBar;
    private FloatingActionButton fab;

    /**
     * Each call starts its own thread running loadHosts, which keeps the database read off the UI
     * thread.
     */
    private void refreshHosts() {
        new Thread(this::loadHosts).start();
    }

    /**
     * Runs on the UI thread. An empty list clears the adapter and is then reported through the
     * inherited onDataReady; a non-empty list replaces the adapter's hosts before
     * adapter.notifyDataSetChanged() is called.
     */
    private void showHosts(ArrayList<FTPHost> hosts) {
        if (hosts.size() == 0) {
            adapter.setHosts(hosts);
            adapter.notifyDataSetChanged();
            super.onDataReady();
            return;
        }
        adapter.setHosts(hosts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads every FTP host from the DatabaseManager singleton on the calling background thread,
     * then posts showHosts to the UI thread, because the adapter and views may only be changed
     * there.
     */
    private void loadHosts() {
        final ArrayList<FTPHost> hosts = DatabaseManager.getInstance(activity).getFtpHosts();
        activity.runOnUiThread(() -> showHosts(hosts));
    }

    /**
     * Clearing the selection before showing fragment 1 is what separates adding from editing,
     * which shows the same index with a chosen host.
     */
    private void onAddHostClicked(View view) {
        activity.setFtpHost(null);
        activity.showTabFragment(1);
    }

    /**
     * Only the help item is handled here; every other item falls through to the superclass. Help
     * builds a DocInfo from the FTP client title, help text and menu icon and passes it to a
     * DocumentationFragment in a bundle under the "tool_detail" key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        if (mItem.getItemId() == R.id.action_help) {
            DocumentationFragment df = new DocumentationFragment();
            Bundle args = new Bundle();
            args.putParcelable("tool_detail", new DocInfo(R.string.ftp_client, R.string.ftp_client_help, R.drawable.ic_menu_ftp));
            df.setArguments(args);
            df.show(activity.getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        }
        return super.onOptionsItemSelected(mItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the shared tool menu but hides settings and share, since onOptionsItemSelected
        // acts only on the help item.
        inflater.inflate(R.menu.tools_common_settings, menu);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_host_common, container, false);
        fab = rootView.findViewById(R.id.fab);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.pBar);
        // Progress starts hidden; setLoading shows it only while a connection attempt is pending.
        progressBar.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        recyclerView.setItemAnimator(itemAnimator);

        fab.setOnClickListener(this::onAddHostClicked);

        return rootView;
    }

    /**
     * Switches the screen into or out of the connecting state. True shows progress, dims the list
     * to 0.6 alpha and disables the add button, so no new host can be started during a pending
     * connection. False restores full opacity and re-enables the button.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setAlpha(0.6f);
            fab.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAlpha(1.0f);
            fab.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.getToolbar().setSubtitle(R.string.recent_hosts);
        AndroidUtils.hideKeyboard(activity, recyclerView);
        Animation fabGrow = AnimationUtils.loadAnimation(activity, R.anim.grow);
        fab.startAnimation(fabGrow);

        adapter = new FtpHostAdapter(activity) {
            // Rows are looked up by adapter position, so the position must refer to the list
            // currently held by the adapter.
            @Override
            public void onHostClicked(int position, View view) {
                final FTPHost host = adapter.getHost(position);
                // The connect control starts a connection; a tap anywhere else on the row opens
                // the host in fragment 1, the same as the edit action.
                if (view.getId() == R.id.tvConnect) {
                    // Only hosts with saved credentials can be connected directly
                    if (host.isRemember()) {
                        // With no network, the activity is only asked to check network state and
                        // the method returns before any state changes, so the host is never left
                        // marked as connecting.
                        if (!AndroidUtils.isNetworkConnected(activity)) {
                            activity.initMainLayout();
                            return;
                        }
                        // The host is flagged and the screen dimmed before the connect call so the
                        // pending attempt shows at once; both listener callbacks undo these same
                        // steps.
                        host.setConnecting(true);
                        recyclerView.setAlpha(0.5f);
                        adapter.notifyDataSetChanged();
                        setLoading(true);
                        activity.setFtpHost(host);
                        // The stored password goes through activity.resolveLocalizedText before use,
                        // while the port comes from getFtpPortAsInt and the protocol from the host
                        // itself.
                        activity.connect(host.getFtpHostOrIPAddress(),
                                host.getFtpPortAsInt(), host.getFtpUsername(), activity.resolveLocalizedText(host.getFtpPassword()), host.getProtocol(),new FtpClientBase.FtpTaskListener() {

                                    // Success and failure clear the connecting flag and loading
                                    // state identically, so the list is usable again whichever way
                                    // the attempt ends.
                                    @Override
                                    public void onFinished() {
                                        host.setConnecting(false);
                                        adapter.notifyDataSetChanged();
                                        setLoading(false);
                                    }

                                    @Override
                                    public void onFailure() {
                                        host.setConnecting(false);
                                        adapter.notifyDataSetChanged();
                                        setLoading(false);
                                    }
                                });
                    }
                } else {
                    activity.setFtpHost(host);
                    activity.showTabFragment(1);
                }
            }

            @Override
            public void onHostLongClicked(final int position, View view) {
                final FTPHost host = adapter.getHost(position);
                // The array order below fixes the chosen positions, with 0 as edit and 1 as
                // delete; reordering the array means changing the checks in onPositionChosen.
                final DialogItem delete = new DialogItem(getString(R.string.delete), R.drawable.ic_delete);
                final DialogItem edit = new DialogItem(getString(R.string.edit), R.drawable.ic_edit);

                new IconListDialog(getActivity(), new DialogItem[]{edit, delete}) {
                    @Override
                    protected void onPositionChosen(int pos) {
                        if (pos == 0) {
                            activity.setFtpHost(host);
                            activity.showTabFragment(1);
                        } else if (pos == 1) {
                            // Deletion needs confirmation. The host is removed by id and the whole
                            // list is then reloaded from the database rather than edited in place.
                            new ConfirmDialog(activity, R.string.delete_this_ftp_host, true) {
                                @Override
                                public void onConfirm() {
                                    DatabaseManager.getInstance(activity).deleteFtpHost(host.getId());
                                    refreshHosts();
                                }
                            }.showDialog();
                        }
                    }
                }.showDialog();
            }
        };
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter exists and is attached, since showHosts writes
        // into it.
        refreshHosts();
        activity.initMainLayout();
    }
}
