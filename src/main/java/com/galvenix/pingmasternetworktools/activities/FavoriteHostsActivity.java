/*
 * Screen that lists saved hosts from DatabaseManager and offers add, edit, delete and delete-all
 * actions. Each change writes to the database on the UI thread and then calls reloadHosts.
 * reloadHosts reads the list on a background thread and hands it back to the UI thread, where
 * showHosts swaps the adapter data, toggles the empty view and rebuilds the options menu. Edits
 * and deletes also clear the remembered last search in AppSettings when it named the changed host.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.FavoriteHostAdapter;
import com.galvenix.pingmasternetworktools.adapters.HostSearchAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.HostEditDialog;
import com.galvenix.pingmasternetworktools.dialogs.HostInputDialog;
import com.galvenix.pingmasternetworktools.models.FavoriteHost;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FavoriteHostsActivity extends ToolBaseActivity {
    /**
     * Shown when the adapter has no items and hidden otherwise; assigned in onCreate before the
     * first reload.
     */
    private LinearLayout emptyView;
    private FavoriteHostAdapter adapter;

    /**
     * An empty name just closes the dialog without saving. A failed update keeps the dialog open
     * and shows the host-exists toast.
     */
    private void editHost(final FavoriteHost host) {
        final HostEditDialog dialog = new HostEditDialog(FavoriteHostsActivity.this, host) {

            @Override
            public void onSubmit(String name) {
                //Check if entered
                if (TextUtils.isEmpty(name)) {
                    dismissDialog();
                    return;
                }
                //Edit favorite host
                boolean success = DatabaseManager.getInstance(FavoriteHostsActivity.this).updateSuggestion(host.getId(), name, HostSearchAdapter.searchKeyHost);
                if (success) {
                    // The last search is cleared only when it matched the old name, ignoring case,
                    // and the name really changed. Example: with old name router and last search
                    // Router, renaming to ROUTER keeps it and renaming to nas clears it.
                    // String.valueOf turns a null name into the text null instead of throwing.
                    if (String.valueOf(host.getName()).equalsIgnoreCase(AppSettings.getInstance(FavoriteHostsActivity.this).getLastSearch()) && !name.equalsIgnoreCase(host.getName())) {
                        AppSettings.getInstance(FavoriteHostsActivity.this).setLastSearch("");
                    }
                    dismissDialog();
                    //Refresh
                    reloadHosts();
                } else {
                    AndroidUtils.showLongToast(FavoriteHostsActivity.this, FavoriteHostsActivity.this.getString(R.string.favorite_host_exists));
                }

            }
        };
        dialog.showDialog();
    }


    /**
     * Each call uses a new list filled off the UI thread. Overlapping reloads each deliver a
     * complete list, and whichever posts last is the one shown.
     */
    private void reloadHosts() {
        final ArrayList<FavoriteHost> hosts = new ArrayList<>();
        new Thread(() -> loadHosts(hosts)).start();
    }

    private void showHosts(ArrayList<FavoriteHost> hosts) {
        // The count is read after the replacement, so the empty view reflects the new data.
        adapter.replaceHosts(hosts);
        if (adapter.getItemCount() == 0) {
            //Show empty view
            emptyView.setVisibility(View.VISIBLE);
        } else {
            //Hide empty view
            emptyView.setVisibility(View.GONE);
        }
        // Re-runs onCreateOptionsMenu so the delete-all item follows the new count.
        invalidateOptionsMenu();
    }

    /**
     * Runs on the worker thread: the database read happens here, and only the view update is
     * posted back through runOnUiThread.
     */
    private void loadHosts(final ArrayList<FavoriteHost> hosts) {
        hosts.addAll(DatabaseManager.getInstance(this).getFavoriteHosts());
        runOnUiThread(() -> {
            showHosts(hosts);
        });
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    /**
     * Empty input returns with the dialog still open. A failed save shows the host-exists toast
     * and also leaves the dialog open; only success dismisses it and reloads.
     */
    private void onAddHostClick(View view) {
        final HostInputDialog dialog = new HostInputDialog(FavoriteHostsActivity.this) {

            @Override
            public void onHostEntered(String host) {
                //Check if entered
                if (TextUtils.isEmpty(host))
                    return;
                //Save favorite host
                boolean success = DatabaseManager.getInstance(FavoriteHostsActivity.this).saveSuggestion(host, HostSearchAdapter.searchKeyHost);
                if (success) {
                    dismissDialog();
                    //Refresh
                    reloadHosts();
                } else {
                    AndroidUtils.showLongToast(FavoriteHostsActivity.this, FavoriteHostsActivity.this.getString(R.string.favorite_host_exists));
                }
            }
        };
        dialog.showDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite_hosts);
        setupToolbar(getString(R.string.auto_saved_hosts));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.llEmpty);
        ((TextView) findViewById(R.id.tvEmpty)).setText(R.string.no_favourite_host);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200L);
        recyclerView.setItemAnimator(itemAnimator);

        FloatingActionButton fab = findViewById(R.id.fab);

        //Initialize adapter
        adapter = new FavoriteHostAdapter() {

            @Override
            public void onHostClick(int position, View view) {
                // The host is fetched once from the clicked position, and the dialogs below
                // capture it.
                final FavoriteHost host = getHost(position);
                //Listen for button actions
                switch (view.getId()) {
                    case R.id.btnEditHost:
                        editHost(host);
                        break;
                    case R.id.btnDeleteHost:
                        //delete host
                        new ConfirmDialog(FavoriteHostsActivity.this, String.format(getString(R.string.delete_favorite_host), host.getName()), true) {
                            @Override
                            public void onConfirm() {
                                int deleted = DatabaseManager.getInstance(FavoriteHostsActivity.this).deleteSuggestion(host.getId());
                                // The last search is cleared only if at least one row was deleted
                                // and it matched the name, ignoring case; the list reloads either
                                // way.
                                if (deleted > 0) {
                                    if (String.valueOf(host.getName()).equalsIgnoreCase(AppSettings.getInstance(FavoriteHostsActivity.this).getLastSearch())) {
                                        AppSettings.getInstance(FavoriteHostsActivity.this).setLastSearch("");
                                    }
                                }
                                reloadHosts();
                            }
                        }.showDialog();
                        break;
                    // Any other view id also opens the edit dialog.
                    default:
                        //Edit item
                        editHost(host);
                        break;
                }
            }
        };
        recyclerView.setAdapter(adapter);

        //Set click events
        fab.setOnClickListener(view -> onAddHostClick(view));

        // Initial load; the list stays empty and delete-all stays hidden until the background read
        // returns.
        reloadHosts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Initialize menu
        getMenuInflater().inflate(R.menu.delete_all, menu);
        //Enable "delete all" if needed
        MenuItem item = menu.getItem(0);
        // Hidden while the adapter is null or empty; getItem(0) is the only item read from the
        // inflated delete_all menu.
        item.setVisible(adapter != null && adapter.getItemCount() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Listen for menu item
        if (item.getItemId() == R.id.action_clear_all) {
            //Delete all
            new ConfirmDialog(FavoriteHostsActivity.this, R.string.delete_all_favorite_hosts, true) {
                @Override
                public void onConfirm() {
                    // Removes every suggestion row, then reloads so the list and the menu show the
                    // empty state.
                    DatabaseManager.getInstance(FavoriteHostsActivity.this).clearSuggestions();
                    //Refresh records
                    reloadHosts();
                }
            }.showDialog();
        }
        // Always falls through to the parent handler, even after delete-all has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
