/*
 * Shows the bonjour service types found by a discovery that the hosting activity drives, and
 * builds a plain-text report of them for sharing. onCreateView inflates the views with the list
 * hidden and a scanning message shown. onActivityCreated then wraps the shared bonjourTypes list in an adapter,
 * registers this fragment as the activity's listener, and after one second enables app bar
 * scrolling. Each onTypesUpdated call replaces the list contents, switches between the scanning
 * state and the list, and re-evaluates whether sharing is enabled. Views must exist before onActivityCreated
 * runs, and the adapter before any update arrives, because both paths use them without null
 * checks.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.BonjourTypeAdapter;
import com.galvenix.pingmasternetworktools.custom.ItemDivider;
import com.galvenix.pingmasternetworktools.models.BonjourInfo;
import com.galvenix.pingmasternetworktools.models.BonjourType;
import com.galvenix.pingmasternetworktools.pmapputils.BonjourDiscovery;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppLogger;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the list of bonjour service types discovered by the scan.
 */
public class BonjourTypesFragment extends ToolsBaseFragment implements BonjourDiscovery.BonjourTypesListener, ToolBaseActivity.OnDataReadyListener {

    /**
     * Assigned in onCreateView; onActivityCreated and onTypesUpdated use these without null checks, so they must
     * run after it.
     */
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private TextView emptyText;

    private BonjourTypeAdapter adapter;
    /**
     * The adapter receives this same instance, so clear and addAll in onTypesUpdated change what
     * it displays; being final, the adapter's reference never goes stale.
     */
    private final ArrayList<BonjourType> bonjourTypes = new ArrayList<>();

    /** Share is enabled only once at least one service type has been discovered. */
    private void updateShareVisibility() {
        // adapter stays null until onActivityCreated creates it, so a call before then disables share instead of
        // failing.
        setShareEnabled(adapter != null && adapter.getItemCount() > 0);
    }


    private void startScanning() {
        // Runs one second after onActivityCreated posts it; it only turns on app bar scrolling.
        activity.setAppBarScrollEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The share action is consumed here; every other item falls through to super.
        if(item.getItemId() == R.id.action_share) {
            shareResults();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void shareResults() {
        String shareText = getString(R.string.by_app_name);

        if(bonjourTypes.size() > 0) {
            // The loop walks this snapshot, so it never sees the list change while the report is
            // being built.
            ArrayList<BonjourType> copy = new ArrayList<>(bonjourTypes);
            StringBuilder shareTextBuilder = new StringBuilder();

            String serviceNameStr = getString(R.string.service_name) + ": ";
            String fqnNameStr = getString(R.string.full_service_name) + ": ";
            String portStr = getString(R.string.port) + ": ";
            String serviceStr = getString(R.string.service_type) + ": ";
            String ipv4Str = getString(R.string.ipv4_address) + ": ";
            String ipv6Str = getString(R.string.ipv6_address) + ": ";

            shareTextBuilder.append("\n");
            for (BonjourType host : copy) {
                for (BonjourInfo info : host.getListServices()) {
                    shareTextBuilder.append(serviceNameStr).append(info.getServiceName()).append("\n");
                    // Full name, IPv4 and IPv6 lines are skipped when null or empty, while name,
                    // port and type are always written; a service with only an IPv4 address yields
                    // name, IPv4, port and type lines, then a blank line and the dashed separator.
                    if (!TextUtils.isEmpty(info.getFullQualifiedName())) {
                        shareTextBuilder.append(fqnNameStr).append(info.getFullQualifiedName()).append("\n");
                    }
                    if (!TextUtils.isEmpty(info.getIpv4())) {
                        shareTextBuilder.append(ipv4Str).append(info.getIpv4()).append("\n");
                    }
                    if (!TextUtils.isEmpty(info.getIpv6())) {
                        shareTextBuilder.append(ipv6Str).append(info.getIpv6()).append("\n");
                    }
                    shareTextBuilder.append(portStr).append(info.getPort()).append("\n");
                    shareTextBuilder.append(serviceStr).append(info.getServiceType()).append("\n");
                    shareTextBuilder.append("\n");
                    shareTextBuilder.append("---------------------------------------\n\n");
                }
            }
            // by_app_name is used as a format string with the browser title as its argument, and
            // the app link follows it as a footer.
            shareTextBuilder.append("\n")
                    .append(String.format(shareText, getString(R.string.bonjour_browser)))
                    .append("\n")
                    .append(AndroidUtils.getAppLink(activity))
                    .append("\n\n");
            // The current time is formatted into the share name, so every share gets a different
            // label.
            AndroidUtils.shareText(activity, shareTextBuilder, "BonjourScan_" + AndroidUtils.formatTimestamp(System.currentTimeMillis()));

        } else {
            // With no types found, only a message is shown and nothing is shared.
            AndroidUtils.showMessage(activity, getString(R.string.text_nothing_to_share));
        }
    }

    @Override
    public void onTypesUpdated(ArrayList<BonjourType> bonjourType, HashMap<String, ArrayList<BonjourInfo>> serviceTypes) {

        AppLogger.log("Ping Master", "called" + bonjourType.size());
        // The whole list is replaced rather than merged, so the screen always mirrors the latest
        // full set the callback delivers.
        this.bonjourTypes.clear();
        this.bonjourTypes.addAll(bonjourType);

        this.adapter.notifyDataSetChanged();

        // No service types found yet: keep showing the scanning state
        if (bonjourTypes.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Runs after every update, so share turns on with the first type and off again if the set
        // becomes empty.
        updateShareVisibility();


    }

    @Override
    public void onDataReady() {

        // Back handling is passed straight to the activity's default behaviour.
        activity.defaultBack();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        adapter = new BonjourTypeAdapter(activity, bonjourTypes) {
            @Override
            public void onTypeClick(int position, View view) {
                BonjourTypesFragment fragment = BonjourTypesFragment.this;
                // The selected type is stored on the activity before showServiceList is called
                // with that same stored value.
                fragment.activity.selectedType = fragment.adapter.getType(position);
                fragment.activity.showServiceList(fragment.activity.selectedType, false);
            }
        };

        recyclerView.setAdapter(adapter);


        // The listener is registered only after the adapter exists, so onTypesUpdated never
        // reaches a null adapter through this path.
        if(activity != null) {
            activity.setBonjourListener(this);
            activity.expandAppBar();
            // The Handler is bound to the calling thread's looper, and startScanning runs there
            // after 1000 ms.
            new Handler().postDelayed(this::startScanning, 1000);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(activity != null) {
            // Makes this fragment the activity's back handler and titles the toolbar with the
            // browser name.
            activity.setBackHandler(this);
            activity.setupToolbar(getString(R.string.bonjour_browser));
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Rebuilding the menu resets the share item, so its enabled state is applied again.
        updateShareVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bonjour_service_types, container, false);


        // Initialize the recycler view
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemDivider(activity, 1));
        // With no item animator, notifyDataSetChanged redraws the rows at once without change
        // animations.
        recyclerView.setItemAnimator(null);
        // Hidden until the first update containing at least one type.
        recyclerView.setVisibility(View.GONE);


        // Empty scan result view
        emptyLayout = view.findViewById(R.id.llEmpty);
        emptyText = view.findViewById(R.id.tvEmpty);
        // The empty area doubles as the scanning indicator until types appear.
        emptyText.setText(R.string.scanning_bonjour);

        this.progressBar = view.findViewById(R.id.pBar);


        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        return view;
    }
}
