/*
 * Lists saved speed-test results and opens one in the details screen when tapped. reloadData reads
 * the history from DatabaseManager on a new thread and hands the list back to the UI thread.
 * There, onDataLoaded fills the adapter, switches between the list and the empty view, and
 * refreshes the menu. The delete-all item's visibility follows the adapter, and after the user
 * confirms, the history is cleared and the same load runs again.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.SpeedHistoryAdapter;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.models.SpeedMeasureHistoryData;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Activity that lists previously saved speed-test results and opens their details.
 */
public class SpeedHistoryActivity extends ToolBaseActivity {
    private RecyclerView recyclerView;
    private SpeedHistoryAdapter adapOut;
    private LinearLayout emptyView;

    /**
     * Starts loading history entries from the database on a background thread.
     */
    private void reloadData() {
        // Each call starts a new thread. The list it reads reaches the views only through
        // runOnUiThread in loadData.
        new Thread(this::loadData).start();
    }

    /**
     * Applies the loaded history items to the adapter and updates list/empty-state visibility.
     */
    private void onDataLoaded(ArrayList list) {
        // When adapOut.getHistoryCount() is above zero, a new StickyHeaderLayoutManager is set on every load.
        // Otherwise the recycler view is hidden and no layout manager is set here.
        adapOut.setItems(list);
        if (adapOut.getHistoryCount() > 0) {
            showList(true);
            recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        } else {
            showList(false);
        }
        // Makes onCreateOptionsMenu run again, so the delete-all item follows the newly loaded
        // data.
        invalidateOptionsMenu();
    }

    /**
     * Reads speed-test history records from the database and passes them to the UI thread.
     */
    private void loadData() {
        // Runs on the thread started by reloadData, so the database read stays off the UI thread.
        DatabaseManager dbManager = DatabaseManager.getInstance(this);
        ArrayList list = dbManager.getSpeedMeasureHistory();
        runOnUiThread(() -> onDataLoaded(list));
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    /**
     * Switches between the list view and empty-state view.
     */
    private void showList(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the details screen for the selected history entry.
     */
    protected void openDetails(SpeedMeasureHistoryData data) {
        // The record is passed under speed_history, the key the details screen reads.
        Intent intent = new Intent(this, SpeedHistoryDetailsActivity.class);
        intent.putExtra("speed_history", data);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_history);
        setupToolbar(getString(R.string.history_title));
        emptyView = findViewById(R.id.llEmpty);
        TextView tvEmpty = findViewById(R.id.tvEmpty);
        tvEmpty.setText(R.string.history_is_empty);
        recyclerView = findViewById(R.id.recyclerView);
        // The anonymous subclass sends item clicks to openDetails.
        adapOut = new SpeedHistoryAdapter(this) {
            @Override
            public void onItemClick(SpeedMeasureHistoryData data) {
                openDetails(data);
            }
        };
        recyclerView.setAdapter(adapOut);
        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_all, menu);
        // getItem(0) is taken as the delete-all item. It is visible only when adapOut exists and
        // adapOut.getItemCount() is above zero, and onDataLoaded re-runs this method after each load.
        MenuItem itemMenu = menu.getItem(0);
        itemMenu.setVisible(adapOut != null && adapOut.getItemCount() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear_all) {
            new ConfirmDialog(SpeedHistoryActivity.this, R.string.clear_speed_test_history, true) {
                @Override
                public void onConfirm() {
                    // After confirmation, the database history is cleared and reloaded, which
                    // updates the list, the empty view and the menu together.
                    DatabaseManager dbManager = DatabaseManager.getInstance(SpeedHistoryActivity.this);
                    dbManager.clearSpeedMeasureHistory();
                    reloadData();
                }
            }.showDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
