/*
 * Shows the details of the running FTP server as a list of CommonItem rows built from the
 * activity's server info, and offers a stop that needs confirmation. After stopping, the activity
 * goes to the saved-servers list when the database still holds servers, or to the new-server
 * screen otherwise. The items list is created in onCreateView, given to the adapter and filled in
 * onActivityCreated, so all three steps share one list object.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonItemAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.FTPServerInfo;
import com.galvenix.pingmasternetworktools.pmapputils.FtpServerManager;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class FtpServerFragment extends FtpServerBaseFragment {

    private CommonItemAdapter adapter;
    private ArrayList<CommonItem> items = new ArrayList<>();

    /**
     * The running check happens inside the confirmation, so if the server has already stopped,
     * confirming changes nothing.
     */
    private void onStopServerClicked(View view) {
        new ConfirmDialog(activity, R.string.stop_ftp_server,true) {
            @Override
            public void onConfirm() {
                if (FtpServerManager.getInstance().isServerRunning()) {
                    FtpServerManager.getInstance().stopService(activity);
                    if (DatabaseManager.getInstance(activity).hasFtpServers()) {
                        activity.showSavedServers(true);
                    } else {
                        activity.showNewServer(false);
                    }
                }
            }
        }.showDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ftp_server, container, false);
        rootView.findViewById(R.id.btnStop).setOnClickListener(this::onStopServerClicked);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        // A fresh list is made here before the adapter is built; onActivityCreated adds rows to
        // this same object that the adapter was given.
        items = new ArrayList<>();
        adapter = new CommonItemAdapter(items) {
            @Override
            public void onItemMoreClick(int position, View view) {
                if (view.getId() == R.id.btnMore) {
                    // Toggle the item's expanded state and rebind its row
                    getItem(position).setSelected(!getItem(position).isSelected());
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    adapter.bindItem(holder, position);
                } else {
                    if (getItem(position).isPassword()) return;
                    AndroidUtils.copyToClipboard(activity, getItem(position).getDescription());
                }
            }
        };
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any subtitle left by a previous screen.
        activity.getToolbar().setSubtitle("");
        FTPServerInfo info = activity.getServerInfo();
        // With no server info the list stays empty.
        if (info != null) {
            items.addAll(info.getAsArrayList(activity));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards readiness to the hosting FTPServerActivity.
     */
    @Override
    public void onDataReady() {
        activity.handleDataReady();
    }

}
