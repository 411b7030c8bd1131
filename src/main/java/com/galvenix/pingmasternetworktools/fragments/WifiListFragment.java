/*
 * Lists the latest Wi-Fi scan results from the host Wi-Fi analysis activity and opens a result's
 * details on tap. Results arrive through a listener registered on that activity; each batch
 * replaces the fragment's own copy, which also feeds the share action. Sharing starts disabled
 * when the menu is built with no results and is enabled once a non-empty batch arrives.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.WifiAnalyzeActivity2;
import com.galvenix.pingmasternetworktools.adapters.WifiListAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

public class WifiListFragment extends WifiAnalyzeBaseFragment {

    private WifiListAdapter wifiAdapter;
    private final ArrayList<WifiResult> wifiResults = new ArrayList<>();
    private RecyclerView wifiList;
    private ProgressBar progressBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Shares the fragment's own copy of the last scan, not the adapter's data.
            shareResults(this.wifiResults);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.wifiAdapter = new WifiListAdapter(this.activity) {
            @Override
            public void onResultClick(int position, View button) {
                // The clicked row is looked up in the adapter by position and handed to the
                // activity to show.
                WifiListFragment.this.activity.showWifiDetails(wifiAdapter.getResult(position));
            }
        };
        this.wifiList.setAdapter(this.wifiAdapter);

        this.progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until the first result batch reaches this listener.
        this.activity.addListener(new WifiAnalyzeActivity2.WifiScanListener() {
            @Override
            public void onResults(ArrayList<WifiResult> wifiResults) {

                // The incoming list is copied into this fragment's own list before the adapter
                // gets it, so later changes to the caller's list do not reach the adapter.
                WifiListFragment.this.wifiResults.clear();
                WifiListFragment.this.wifiResults.addAll(wifiResults);
                WifiListFragment.this.wifiAdapter.setResults(WifiListFragment.this.wifiResults);
                WifiListFragment.this.progressBar.setVisibility(View.GONE);
                // Share is only ever enabled here; an empty batch leaves it in whatever state it
                // had.
                if (WifiListFragment.this.wifiAdapter.getItemCount() > 0) {
                    setShareEnabled(true);
                }
            }

            @Override
            public void onChannels(ArrayList<WifiChannel> channels, String currentCountry) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu can be built before any scan arrives; with no adapter yet or no rows, share is
        // greyed out until onResults enables it.
        if (this.wifiAdapter == null || this.wifiAdapter.getItemCount() == 0) {
            setShareEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_list, container, false);
        this.wifiList = rootView.findViewById(R.id.recyclerView);
        this.wifiList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.wifiList.setHasFixedSize(true);
        this.wifiList.addItemDecoration(new DividerItemDecoration(activity, 1));
        // With no item animator, rows change without animation each time a new result batch
        // replaces the list.
        this.wifiList.setItemAnimator(null);
        this.progressBar = rootView.findViewById(R.id.pBar);
        return rootView;
    }

}
