/*
 * Shows the device's network connections in a list that a traffic monitor refreshes by polling,
 * and opens a detail dialog when a row is tapped. The activity field is set in onCreate and the views in
 * onCreateView. onActivityCreated then builds the adapter and starts polling, so it relies on both already being
 * set. Each poll result is diffed against the connections list, which is then refilled in place,
 * so that list always holds the previous poll when the next one arrives. Polling starts only once
 * the DNS server repository reports its port data loaded.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.NetworkStatisticsActivity2;
import com.galvenix.pingmasternetworktools.adapters.ConnectionsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.CommonListDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.ConnectionInfo;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.Locale;

public class ConnectionListFragment extends Fragment {


    private NetworkStatisticsActivity2 activity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ConnectionsAdapter adapter;
    /**
     * Holds the most recent poll. It is passed to the adapter and is the old side of every diff;
     * it is only cleared and refilled, never reassigned.
     */
    private final ArrayList<ConnectionInfo> connections = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_connection, container, false);
        recyclerView = ((RecyclerView) rootView.findViewById(R.id.recyclerView));
        progressBar = ((ProgressBar) rootView.findViewById(R.id.pBar));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reads the activity field assigned in onCreate, so this line relies on onCreate having run before
        // onCreateView.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setItemAnimator(null);
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever getActivity() returns must be a NetworkStatisticsActivity2, or this cast throws
        // ClassCastException.
        activity = (NetworkStatisticsActivity2) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ConnectionsAdapter(connections) {
            @Override
            public void onItemClick(final int position, View v) {

                // Reads the tapped connection through the adapter at the clicked position, then
                // builds the dialog rows in the order they are shown.
                ConnectionInfo info = adapter.getConnection(position);
                ArrayList<CommonItem> dataItems = new ArrayList<>();
                // The app name and package rows are added only when the connection has a non-empty
                // app name; every other row is always present.
                if (!TextUtils.isEmpty(info.getAppName())) {
                    dataItems.add(
                            new CommonItem(getString(R.string.network_app_name), String.valueOf(info.getAppName())));
                    dataItems.add(
                            new CommonItem(getString(R.string.pkg_name), info.getAppPackageName()));
                }
                // String.valueOf keeps a null protocol from throwing, so it is shown as "NULL"
                // after upper-casing.
                dataItems.add(
                        new CommonItem(getString(R.string.protocol), String.valueOf(info.getProtocol()).toUpperCase(Locale.getDefault())));

                // Joins the service and its full name with " - ", for example "https - X" for
                // service "https" and full name "X". getForeignPortInfo must not return null here,
                // or this line throws.
                dataItems.add(
                        new CommonItem(getString(R.string.service), info.getForeignPortInfo().getService() + " - " + info.getForeignPortInfo().getFullName()));


                dataItems.add(
                        new CommonItem(getString(R.string.local_address), info.getLocalAddress()));
                dataItems.add(
                        new CommonItem(getString(R.string.local_port), info.getLocalPortNumber()));

                dataItems.add(
                        new CommonItem(getString(R.string.foreign_address), info.getForeignAddress(), CommonItem.OPTION_TYPE_MORE));
                // The host row starts with the resolving text and also carries the foreign
                // address, the same value as the row above, plus a trailing 0.
                dataItems.add(
                        new CommonItem(getString(R.string.foreign_host), getString(R.string.resolving), CommonItem.OPTION_TYPE_MORE, info.getForeignAddress(), 0));

                dataItems.add(
                        new CommonItem(getString(R.string.foreign_port), info.getForeignPortNumber()));


                dataItems.add(
                        new CommonItem(getString(R.string.connection_status), info.getState()));


                dataItems.add(
                        new CommonItem(getString(R.string.recv_q), info.getRecvQ()));
                dataItems.add(
                        new CommonItem(getString(R.string.send_q), info.getSendQ()));


                if (dataItems.size() > 0) {
                    // Its more-button callback forwards the tapped row's description, together
                    // with the pressed view, to the activity's tool menu.
                    CommonListDialog dialog = new CommonListDialog(activity, dataItems, true,"") {

                        @Override
                        public void onMoreClicked(CommonItem item, View view) {
                            ConnectionListFragment.this.activity.showToolMenu(item.getDescription(), view);
                        }
                    };
                    dialog.createDialog();

                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Polling waits for the repository's port data. runOnUiThread then moves the poller start
        // onto the main thread, whatever thread the callback arrives on.
        DnsServerRepository.getInstance().ensurePortsLoaded(activity, () -> {
            activity.runOnUiThread(() -> {
                activity.trafficMonitor.startConnectionPoller(activity, connections1 -> {
                    // Animate only the rows that changed between two polls
                    DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            // Old positions index the connections list, which still holds the
                            // previous poll. New positions index connections1, the fresh poll.
                            // Content equality is ConnectionInfo.equals.
                            return connections1.get(newItemPosition).equals(connections.get(oldItemPosition));
                        }


                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            // Rows count as the same item only when foreign address, local address
                            // and state all match, ignoring case. A state change therefore shows
                            // up as a removal plus an insertion, not an in-place update.
                            return connections1.get(newItemPosition).getForeignAddress().equalsIgnoreCase(connections.get(oldItemPosition).getForeignAddress())
                                    && connections1.get(newItemPosition).getLocalAddress().equalsIgnoreCase(connections.get(oldItemPosition).getLocalAddress())
                                    && connections1.get(newItemPosition).getState().equalsIgnoreCase(connections.get(oldItemPosition).getState());
                        }

                        @Override
                        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                            // Returns the default payload, so a changed row is rebound in full.
                            return super.getChangePayload(oldItemPosition, newItemPosition);
                        }

                        @Override
                        public int getNewListSize() {
                            return connections1.size();
                        }

                        @Override
                        public int getOldListSize() {
                            return connections.size();
                        }
                    }).dispatchUpdatesTo(adapter);

                    // This refill must follow the diff, because the callback reads connections as
                    // the old list while the diff is calculated.
                    connections.clear();
                    connections.addAll(connections1);

                    // The spinner stays visible while polls return no connections and hides once
                    // any arrive. The visibility checks only skip redundant calls.
                    if (connections.size() > 0) {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            });
        });

    }


}
