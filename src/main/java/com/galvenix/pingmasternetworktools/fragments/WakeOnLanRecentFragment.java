/*
 * Shows saved Wake-on-LAN hosts in a list and lets the user wake, edit or delete each one. Hosts
 * are read from DatabaseManager on a background thread and handed to a RecentHostsAdapter on the
 * UI thread, and each onResume call starts such a reload. Tapping a row's wake view sends packets built
 * from the stored settings and reports the outcome in a toast. Other row taps, the edit option and
 * the floating button all call setWolHost on the host and then selectTab(1).
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.WolHostAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.network.wol.WolPacketSender;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.InetAddress;
import java.util.ArrayList;

public class WakeOnLanRecentFragment extends ToolsFragment {
    private RecyclerView recyclerView;
    private WolHostAdapter adapter;
    private FloatingActionButton fab;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, not in onCreateView, and attaching it needs recyclerView
        // already assigned. showHosts also relies on this field being set.
        adapter = new RecentHostsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_wake_on_lan_recent_hosts, container, false);
        recyclerView = fragView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(host, 1));
        // Without an item animator, rows redraw in place with no change animations.
        recyclerView.setItemAnimator(null);
        fab = fragView.findViewById(R.id.fab);
        fab.setOnClickListener(v -> onFabClick(v));
        return fragView;
    }

    /**
     * Setting the shared host to null before switching tabs makes tab 1 open empty, ready for a
     * new entry, instead of showing the last host passed by wakeHost.
     */
    private void onFabClick(final View v) {
        host.setWolHost(null);
        host.selectTab(1);
    }

    /**
     * Passes the given host to the activity and switches to tab 1
     */
    final void wakeHost(final WOLHost host) {
        // The parameter shadows the fragment's host field, so this.host is needed to reach the
        // object that owns setWolHost and selectTab.
        this.host.setWolHost(host);
        this.host.selectTab(1);
    }

    /**
     * Keeps the fragment in an explicit field so the nested dialog and callback classes can reach
     * it through adapter.fragment.
     */
    class RecentHostsAdapter extends WolHostAdapter {
        final WakeOnLanRecentFragment fragment;

        RecentHostsAdapter(final WakeOnLanRecentFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onHostClick(int position, View v) {
            // Only the wake view inside a row sends packets at once; a tap anywhere else opens the
            // host in tab 1 through wakeHost.
            if (v.getId() == R.id.tvWakeOnLan) {
                final WOLHost host = getHost(position);
                // Empty stored fields fall back to defaults, so a host saved with no port and no
                // packet count is sent on port 9 with 2 packets.
                int port = TextUtils.isEmpty(host.getPort()) ? 9 : host.getPortAsInt();
                int noOfPackets = TextUtils.isEmpty(host.getNoOfPackets()) ? 2 : host.getNoOfPacketsAsInt();
                String macAddr = host.getMacAddress();
                // The stored hostname is the target. When it is empty, the broadcast address from
                // WifiUtils is used, and when that is null, the limited broadcast address.
                String broadcastAddr = host.getHostname();
                if (TextUtils.isEmpty(broadcastAddr)) {
                    InetAddress broadcastInetAddr = WifiUtils.getBroadcastAddress();
                    if (broadcastInetAddr != null)
                        broadcastAddr = broadcastInetAddr.getHostAddress();
                    else
                        broadcastAddr = "255.255.255.255";
                }
                // MAC, port and count are all set before send. The listener gets the host so its
                // toasts can name the MAC address.
                WolPacketSender wolPacketSender = WolPacketSender.create(broadcastAddr);
                wolPacketSender.setMacAddress(macAddr);
                wolPacketSender.setPort(port);
                wolPacketSender.setPacketCount(noOfPackets);
                wolPacketSender.send(new WolPacketListener(this, host));
            } else {
                fragment.wakeHost(getHost(position));
            }
        }

        @Override
        public void onHostLongClick(int position, View v) {
            super.onHostLongClick(position, v);
            DialogItem optEdit = new DialogItem(fragment.getString(R.string.edit), R.drawable.ic_edit);
            DialogItem optDel = new DialogItem(fragment.getString(R.string.delete), R.drawable.ic_delete);
            // The dialog keeps the row position, because the index it reports to onPositionChosen
            // is the chosen option, not the row.
            HostActionDialog dialog = new HostActionDialog(this, fragment.getActivity(), new DialogItem[]{optEdit, optDel}, position);
            dialog.showDialog();
        }

        /**
         * Option indexes follow the array built in onHostLongClick: 0 is edit, which reuses
         * wakeHost to open the row's host in tab 1, and 1 is delete.
         */
        class HostActionDialog extends IconListDialog {

            final RecentHostsAdapter adapter;
            final int position;

            HostActionDialog(final RecentHostsAdapter adapter, Context context, DialogItem[] items, int position) {
                super(context, items);
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            protected void onPositionChosen(int position) {
                switch (position) {
                    case 0:
                        adapter.fragment.wakeHost(adapter.getHost(this.position));
                        break;
                    case 1:
                        // The row leaves the adapter only when the database reports at least one
                        // deleted row, so the list never drops a host that is still stored.
                        long rowsDel = DatabaseManager.getInstance(adapter.fragment.host).deleteWolHost(adapter.getHost(this.position).getId());
                        if (rowsDel > 0) {
                            adapter.removeHost(this.position);
                        }
                        break;
                }
            }
        }

        /**
         * Shows a long toast naming the host's MAC address; the exception given to onFailure is
         * not shown.
         */
        class WolPacketListener implements WolPacketSender.WolCallback {
            final RecentHostsAdapter adapter;
            final WOLHost host;

            WolPacketListener(final RecentHostsAdapter adapter, WOLHost host) {
                this.adapter = adapter;
                this.host = host;
            }

            @Override
            public void onSuccess() {
                AndroidUtils.showLongToast(adapter.fragment.host, String.format(adapter.fragment.getString(R.string.wol_packet_success), host.getMacAddress()));
            }

            @Override
            public void onFailure(Exception e) {
                AndroidUtils.showLongToast(adapter.fragment.host, String.format(adapter.fragment.getString(R.string.wol_packet_failed), host.getMacAddress()));
            }
        }
    }

    private void loadHostsAsync() {
        // Each call starts a separate thread, and nothing here cancels or orders overlapping
        // loads.
        new Thread(() -> loadHosts()).start();
    }

    private void loadHosts() {
        final ArrayList<WOLHost> wolHosts = DatabaseManager.getInstance(host).getWolHosts();
        // The list goes back through runOnUiThread because a RecyclerView adapter must only be
        // changed on the UI thread.
        host.runOnUiThread(() -> showHosts(wolHosts));
    }

    private void showHosts(ArrayList<WOLHost> wolHosts) {
        adapter.setHosts(wolHosts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHostsAsync();
    }
}
