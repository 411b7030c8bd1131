/*
 * Lists the saved Telnet hosts and lets the user add, edit, delete or connect to them. Hosts are
 * read from the database on a background thread and passed to the UI thread, where showHosts fills
 * the adapter. refreshHosts repeats this on first display and after each delete. Add and edit both
 * set a selected host on the activity and switch to fragment index 1. Connecting shows a loading
 * state that the callback's error path clears.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.RecentHostsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.models.TelnetHost;
import com.galvenix.pingmasternetworktools.pmapputils.TcpConnector;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TelnetHostsFragment extends SoftInputFragment {

    private RecyclerView recyclerView;
    private RecentHostsAdapter adapter;
    private LinearLayout progressBar;
    private FloatingActionButton fab;


    /**
     * Each call starts a new thread running loadHosts so the database read stays off the UI
     * thread.
     */
    private void refreshHosts() {
        new Thread(this::loadHosts).start();
    }

    /**
     * Runs on the UI thread. An empty list goes to the inherited onDataReady and returns before
     * the adapter is touched; otherwise the list replaces the adapter's hosts.
     */
    private void showHosts(ArrayList<TelnetHost> hosts) {
        if (hosts.size() == 0) {
            super.onDataReady();
            return;
        }
        adapter.setHosts(hosts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads all Telnet hosts on the background thread, then posts showHosts to the UI thread,
     * because views and the adapter may only change there.
     */
    private void loadHosts() {
        final ArrayList<TelnetHost> hosts = DatabaseManager.getInstance(activity).getTelnetHosts();
        activity.runOnUiThread(() -> showHosts(hosts));
    }

    /**
     * A null selection before fragment 1 distinguishes adding from editing, which shows the same
     * index with a chosen host.
     */
    private void onAddHostClicked(View view) {
        activity.setSelectedHost(null);
        activity.showFragment(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recent_host_common, container, false);
        fab = view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.pBar);
        progressBar.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        recyclerView.setItemAnimator(itemAnimator);
        fab.setOnClickListener(this::onAddHostClicked);
        return view;
    }

    /**
     * True shows progress, dims the list to 0.6 alpha and disables the add button while a
     * connection is pending. False restores the list and the button.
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

        // Created after the views exist. Its handlers look hosts up by adapter position.
        adapter = new RecentHostsAdapter(activity) {
            @Override
            public void onItemClick(int position, View view) {
                final TelnetHost host = adapter.getHost(position);

                // The connect control opens a connection; any other tap on the row opens the host
                // in fragment 1, like the edit action.
                if (view.getId() == R.id.tvConnect) {
                    // Without a network the method returns before the host is marked as
                    // connecting.
                    if (!AndroidUtils.isNetworkConnected(activity)) {
                        activity.applyMainLayout();
                        return;
                    }

                    // The host is flagged and the screen dimmed before connecting so the pending
                    // attempt shows at once.
                    host.setConnecting(true);
                    recyclerView.setAlpha(0.5f);
                    adapter.notifyDataSetChanged();

                    setLoading(true);
                    activity.setSelectedHost(host);
                    // Only the host name or address and the integer port are passed; no
                    // credentials are involved.
                    activity.connectSsh(host.getTelnetHostOrIPAddress(),
                            host.getTelnetPortAsInt(), new TcpConnector.ConnectionCallback() {
                                @Override
                                public void onConnected(InputStream inputStream, OutputStream outputStream) {

                                }

                                // On error the connecting flag and loading state are cleared so
                                // the list is usable again.
                                @Override
                                public void onError(Exception error) {
                                    host.setConnecting(false);
                                    adapter.notifyDataSetChanged();
                                    setLoading(false);
                                }
                            });
                } else {
                    activity.setSelectedHost(host);
                    activity.showFragment(1);
                }
            }

            @Override
            public void onItemLongClick(final int position, View view) {
                final TelnetHost host = adapter.getHost(position);
                // Array order fixes the positions onPositionChosen checks: 0 is edit and 1 is
                // delete.
                final DialogItem delete = new DialogItem(getString(R.string.delete), R.drawable.ic_delete);
                final DialogItem edit = new DialogItem(getString(R.string.edit), R.drawable.ic_edit);

                new IconListDialog(getActivity(), new DialogItem[]{edit, delete}) {
                    @Override
                    protected void onPositionChosen(int pos) {
                        if (pos == 0) {
                            activity.setSelectedHost(host);
                            activity.showFragment(1);
                        } else if (pos == 1) {
                            // After confirmation the host is removed by id, and the list is
                            // reloaded from the database rather than edited in place.
                            new ConfirmDialog(activity, R.string.delete_this_telnet_host, true) {
                                @Override
                                public void onConfirm() {
                                    DatabaseManager.getInstance(activity).deleteTelnetHost(host.getId());
                                    refreshHosts();
                                }
                            }.showDialog();
                        }
                    }
                }.showDialog();

            }
        };

        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, since showHosts writes into it.
        refreshHosts();
        activity.applyMainLayout();

    }
}
