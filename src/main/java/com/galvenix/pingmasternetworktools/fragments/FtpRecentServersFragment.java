/*
 * Shows the saved FTP server setups as a list and lets the user start one, edit one, delete one or
 * add a new one. Rows are read from DatabaseManager on a worker thread and passed back through
 * runOnUiThread before the adapter is touched. The adapter is built in onActivityCreated, after
 * onCreateView has bound the views. Its row callbacks, like the add button, route to the host
 * activity's startServer, setSelectedServer and showPage(1).
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.FtpServerAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.custom.ScrollVisibilityListener;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.pmapputils.FtpServerManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FtpRecentServersFragment extends FtpServerBaseFragment {

    private RecyclerView serversList;
    private FloatingActionButton addButton;
    private LinearLayout progressLayout;
    private FtpServerAdapter serversAdapter;


    /**
     * Runs loadServers on a new thread so the database read stays off the UI thread; it is called
     * on start-up and again after each delete.
     */
    private void loadServersAsync() {
        new Thread(() -> loadServers()).start();
    }

    /**
     * Worker-thread half of the load: the result is kept in a final local and is only used again
     * inside the UI-thread callback.
     */
    private void loadServers() {

        final ArrayList result = DatabaseManager.getInstance(activity).getFtpServers();

        activity.runOnUiThread(() -> showServers(result));
    }

    /**
     * The whole list is replaced and redrawn with notifyDataSetChanged; on an empty result the
     * base class's onDataReady is called as well.
     */
    private void showServers(final ArrayList servers) {
        if (servers.size() == 0) {
            serversAdapter.setServers(servers);
            serversAdapter.notifyDataSetChanged();
            super.onDataReady();
        } else {
            serversAdapter.setServers(servers);
            serversAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null selection makes the page opened by showPage(1) start from no stored server, unlike
     * the edit path, which passes the chosen row.
     */
    private void onAddClick(View view) {

        activity.setSelectedServer(null);
        activity.showPage(1);

    }

    /**
     * True shows the progress overlay, fades the list to 0.6 and disables the add button; false
     * restores all three.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progressLayout.setVisibility(View.VISIBLE);
            serversList.setAlpha(0.6f);
            addButton.setEnabled(false);
        } else {
            progressLayout.setVisibility(View.GONE);
            serversList.setAlpha(1.0f);
            addButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.getToolbar().setSubtitle(R.string.recent_servers);

        AndroidUtils.hideKeyboard(activity, serversList);

        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.grow);
        addButton.startAnimation(shake);
        // Built here rather than in onCreateView because it takes the host activity; the row
        // callbacks below close over serversAdapter and serversList.
        serversAdapter = new FtpServerAdapter(activity) {
            @Override
            public void onServerClicked(int position, View view) {
                final FTPServerInfo info = serversAdapter.getServer(position);

                // The tvStart view in a row starts that server; a click on any other view in the
                // row opens it for editing instead.
                if (view.getId() == R.id.tvStart) {
                    serversList.setAlpha(0.5f);
                    serversAdapter.notifyDataSetChanged();
                    setLoading(true);
                    // The stored password is decrypted into a copy, so the object the adapter
                    // holds keeps the stored form for a later start or edit.
                    FTPServerInfo server = new FTPServerInfo(info);
                    server.setFtpServerPassword(activity.decryptPassword(info.getFtpServerPassword()));
                    // onStarted changes nothing, so the busy state set above lasts until onFailure
                    // or onEvent is called.
                    activity.startServer(server, new FtpServerManager.FtpServerCallback() {
                        @Override
                        public void onFailure() {
                            serversAdapter.notifyDataSetChanged();
                            setLoading(false);
                        }

                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onEvent() {
                            setLoading(false);
                        }
                    });
                } else {
                    activity.setSelectedServer(info);
                    activity.showPage(1);
                }
            }

            @Override
            public void onServerLongClicked(int position, View view) {
                final FTPServerInfo selected = serversAdapter.getServer(position);
                // Index 0 is Edit and index 1 is Delete; onPositionChosen below depends on this
                // order.
                DialogItem items[] = {new DialogItem(getString(R.string.edit), R.drawable.ic_edit),
                        new DialogItem(getString(R.string.delete), R.drawable.ic_delete)
                };
                 new IconListDialog(getActivity(), items) {
                    @Override
                    protected void onPositionChosen(int pos) {
                        if (pos == 0) {
                            // open setup window
                            activity.setSelectedServer(selected);
                            activity.showPage(1);

                        } else if (pos == 1) {
                            new ConfirmDialog(activity, R.string.delete_this_ftp_server, true) {
                                @Override
                                public void onConfirm() {

                                    // The row is removed by id and the list is then reloaded from
                                    // the database rather than patched in the adapter.
                                    DatabaseManager.getInstance(activity).deleteFtpServer(selected.getId());
                                    loadServersAsync();
                                }
                            }.show();
                        }
                    }
                }.show();
            }
        };
        // serversAdapter was still null when onCreateView assigned it, so the built adapter is
        // attached here before the first load.
        serversList.setAdapter(serversAdapter);
        loadServersAsync();
        activity.finishLoading();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ftp_recent_servers, container, false);
        addButton = view.findViewById(R.id.fab);
        serversList = view.findViewById(R.id.recyclerView);
        progressLayout = view.findViewById(R.id.pBar);
        progressLayout.setVisibility(View.GONE);
        serversList.setAdapter(serversAdapter);
        serversList.setLayoutManager(new LinearLayoutManager(activity));
        serversList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        // Only the add animation gets a custom 200 ms duration; the other DefaultItemAnimator
        // timings stay at their defaults.
        androidx.recyclerview.widget.RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200);
        serversList.setItemAnimator(animator);


        addButton.setOnClickListener(view1 -> onAddClick(view1));

        // The add button is hidden and shown again as ScrollVisibilityListener reports scrolling
        // in the list.
        serversList.addOnScrollListener(new ScrollVisibilityListener() {

            @Override
            public void onHide() {
                addButton.hide();
            }

            @Override
            public void onShow() {
                addButton.show();
            }

        });
        return view;
    }


}
