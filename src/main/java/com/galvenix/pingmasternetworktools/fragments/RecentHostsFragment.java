/*
 * Lists saved SSH hosts and lets the user connect to, edit, delete or add one through the hosting
 * activity. Hosts are read from DatabaseManager on a worker thread and handed to showHosts on the
 * UI thread; an empty result goes to the base class's onDataReady instead of the list. The adapter
 * built in onActivityCreated routes taps. The connect view starts a connection for remembered hosts, while other
 * views and the edit menu entry set the activity's host and show fragment 1. The add button clears
 * the host first. During a connection, the list is dimmed and the add button disabled until
 * onError resets them.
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

import com.galvenix.pingmasternetworktools.adapters.SshHostAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.models.SSHHost;
import com.galvenix.pingmasternetworktools.pmapputils.SshTerminal;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RecentHostsFragment extends ToolBaseFragment {
    /**
     * Built in onActivityCreated together with the click handling and set on hostsList there; every click and
     * reload goes through it.
     */
    private SshHostAdapter hostsAdapter;

    private LinearLayout loadingLayout;
    private FloatingActionButton addButton;

    private RecyclerView hostsList;

    /**
     * Each call starts a new thread and rereads every host, which is how the list refreshes after
     * a delete.
     */
    private void loadHostsInBackground() {
        Thread thread = new Thread(this::fetchHosts);
        thread.start();
    }

    /**
     * Runs on the UI thread. An empty list is not shown; control passes to the base class's
     * onDataReady instead. Otherwise the adapter's hosts are replaced wholesale and the whole list
     * is redrawn.
     */
    private void showHosts(ArrayList targetHosts) {
        if (targetHosts.size() == 0) {
            super.onDataReady();
        } else {
            hostsAdapter.replaceHosts(targetHosts);
            hostsAdapter.notifyDataSetChanged();
        }
    }

    private void fetchHosts() {
        // The database read stays on this worker thread; the result is posted back because views
        // may only be touched on the UI thread.
        ArrayList targetHosts = DatabaseManager.getInstance(hostActivity).getSshHosts();
        hostActivity.runOnUiThread(() -> showHosts(targetHosts));
    }

    private void onAddClicked(View view) {
        // Clearing the activity's host before showing fragment 1 makes this an add rather than an
        // edit of the last chosen host.
        hostActivity.setHost(null);
        hostActivity.showFragment(1);
    }

    /**
     * true shows the loading overlay, dims the list to 0.6 and disables the add button; false
     * undoes all three.
     */
    private void setLoading(boolean loading) {
        if(loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            hostsList.setAlpha(0.6f);
            addButton.setEnabled(false);
        } else {
            loadingLayout.setVisibility(View.GONE);
            hostsList.setAlpha(1f);
            addButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity.getToolbar().setSubtitle(R.string.recent_hosts);
        AndroidUtils.hideKeyboard(hostActivity, hostsList);

        // The add button plays the grow animation each time this runs.
        Animation fabEntryAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.grow);
        addButton.startAnimation(fabEntryAnim);

        hostsAdapter = new SshHostAdapter(hostActivity) {
            @Override
            public void onHostClick(int position, View v) {
                SSHHost targetHost = hostsAdapter.getHost(position);
                // Only the connect view starts a connection; a tap elsewhere on the row opens the
                // host for editing.
                if(v.getId() == R.id.tvConnect) {
                    // A host without remember stored gets no action from the connect view.
                    if(targetHost.isRemember()) {
                        if (!AndroidUtils.isNetworkConnected(hostActivity)) {
                            hostActivity.applyMainLayout();
                            return;
                        }
                        // Marks the row as connecting and redraws it, then shows the loading
                        // state.
                        targetHost.setConnecting(true);
                        hostsList.setAlpha(0.5f);
                        hostsAdapter.notifyDataSetChanged();
                        setLoading(true);
                        // The host is set on the activity before connecting, whereas the login
                        // form sets it only once the shell is ready.
                        hostActivity.setHost(targetHost);
                        hostActivity.connectSsh(
                                targetHost.getSshHostOrIPAddress(),
                                targetHost.getSshPortAsInt(),
                                targetHost.getSshUsername(),
                                hostActivity.resolveLocalizedText(targetHost.getSshPassword()),
                                new SshTerminal.ShellCallback() {
                                    @Override
                                    public void onShellReady(InputStream input, OutputStream output) {}
                                    @Override
                                    public void onDisconnected() {}
                                    @Override
                                    public void onError(Exception e) {
                                        // Clears the connecting flag and the loading state so the
                                        // row and the add button are usable again.
                                        targetHost.setConnecting(false);
                                        hostsAdapter.notifyDataSetChanged();
                                        setLoading(false);
                                    }
                                });
                    }
                } else {
                    hostActivity.setHost(targetHost);
                    hostActivity.showFragment(1);
                }
            }

            @Override
            public void onHostLongClick(int elementPos, View v) {
                final SSHHost targetHost = hostsAdapter.getHost(elementPos);

                DialogItem deleteItem = new DialogItem(getString(R.string.delete), R.drawable.ic_delete);
                DialogItem editItem = new DialogItem(getString(R.string.edit), R.drawable.ic_edit);
                // Entries appear in array order, so index 0 is edit and index 1 is delete.
                IconListDialog contextDialog = new IconListDialog(RecentHostsFragment.this.getActivity(), new DialogItem[]{editItem, deleteItem}) {
                    @Override
                    protected void onPositionChosen(int index) {
                        if(index == 0) {
                            hostActivity.setHost(targetHost);
                            hostActivity.showFragment(1);
                        } else if(index == 1) {
                            ConfirmDialog deleteDialog = new ConfirmDialog(hostActivity, R.string.delete_this_ssh_host, true) {
                                @Override
                                public void onConfirm() {
                                    // The delete runs in onConfirm itself; only the reload
                                    // afterwards goes to a worker thread.
                                    DatabaseManager.getInstance(hostActivity).deleteSshHost(targetHost.getId());
                                    loadHostsInBackground();
                                }
                            };
                            deleteDialog.showDialog();
                        }
                    }
                };
                contextDialog.showDialog();
            }
        };

        hostsList.setAdapter(hostsAdapter);
        // The list stays empty until the background read calls showHosts.
        loadHostsInBackground();
        hostActivity.applyMainLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_host_common,
                container, false);

        addButton = rootView.findViewById(R.id.fab);

        hostsList = rootView.findViewById(R.id.recyclerView);
        loadingLayout = rootView.findViewById(R.id.pBar);
        // Hidden until setLoading(true) is called for a connection.
        loadingLayout.setVisibility(View.GONE);
        hostsList.setAdapter(hostsAdapter);
        hostsList.setLayoutManager(new LinearLayoutManager(hostActivity));
        hostsList.addItemDecoration(new DividerItemDecoration(hostActivity, 1));

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200L);
        hostsList.setItemAnimator(animator);

        // Clicks are ignored while setLoading(true) holds the button disabled.
        addButton.setOnClickListener(view -> {
            onAddClicked(view);
        });

        return rootView;
    }
}
