/*
 * Shows the app's open-source licences as a vertical RecyclerView list. onCreate sets up the
 * toolbar, the list layout and a 200 ms add animation, attaches an adapter, then fills it from a
 * JSON raw resource parsed with Gson. Taps on entries and network-state changes are ignored.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.OpenSourceLicensesAdapter;
import com.galvenix.pingmasternetworktools.models.OSL;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OpenSourceLicensesActivity extends ToolBaseActivity {

    private OpenSourceLicensesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_licenses);
        setupToolbar(getString(R.string.open_source_licences));

        RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // New rows fade in over 200 milliseconds when the adapter reports insertions.
        itemAnimator.setAddDuration(200);
        rv.setItemAnimator(itemAnimator);

        // The click callback is left empty, so tapping a licence entry does nothing.
        adapter = new OpenSourceLicensesAdapter() {
            @Override
            public void onLicenseClick(int position, View view) {

            }
        };
        rv.setAdapter(adapter);


        // Must come after the adapter is assigned, because loadLicenses hands the parsed list
        // straight to it.
        loadLicenses();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Reads the bundled JSON list of licences into the adapter
    private void loadLicenses() {
        final String json = FileUtils.readRawResource(this, R.raw.licences);
        Gson gson = new Gson();
        // The TypeToken keeps the generic ArrayList<OSL> element type, which Gson cannot recover
        // from the erased class alone.
        Type type = new TypeToken<ArrayList<OSL>>() {}.getType();
        // An empty or null JSON string makes fromJson return null, and that null is passed to the
        // adapter as is.
        List<OSL> list = gson.fromJson(json, type);
        adapter.setLicenses(list);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }
}
