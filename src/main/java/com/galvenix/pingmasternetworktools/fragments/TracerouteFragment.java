/*
 * Traceroute tool page hosted by ToolsActivity, in two modes chosen by the "is_traceroute_on_map"
 * argument. onInputConfirmed starts a command.TraceRoute for the entered host, or stops the running
 * one. Every TraceInfo the trace reports (header, hops, summary) is posted to the UI thread and
 * appended to the list; each hop then asks for its geolocation through TraceInfo.fetchLatLang, and
 * the rows are redrawn when it answers. The plain mode shows all rows in a TraceRouteAdapter list.
 * The visual mode shows the hops as HopPagerAdapter pages, with the selected hop's location (city,
 * country and coordinates) under them.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvenix.pingmasternetworktools.adapters.HopPagerAdapter;
import com.galvenix.pingmasternetworktools.adapters.TraceRouteAdapter;
import com.galvenix.pingmasternetworktools.command.TraceRoute;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.TracerouteSettingsDialog;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.TraceInfo;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;
import java.util.Locale;

public class TracerouteFragment extends BaseToolFragment {

    /**
     * Receives the answer of TraceInfo.fetchLatLang: onFetchedOnUi from the geolocation request,
     * onFetched at once for a hop without a valid address.
     */
    public interface FetchListener {
        void onFetched(TraceInfo traceInfo);

        void onFetchedOnUi(TraceInfo traceInfo);
    }

    /**
     * Shortcut key of the visual mode; utils.AndroidUtils maps it to item_visual_traceroute.
     */
    public static String getVisualShortcutId() {
        return TracerouteFragment.class.getName() + ".visual";
    }

    private boolean isTracerouteOnMap;
    private TraceRoute traceRoute;
    /**
     * Every reported row in arrival order, shown by the list adapter.
     */
    private final ArrayList<TraceInfo> traces = new ArrayList<>();
    /**
     * Only the hop rows (type 0), one pager page each.
     */
    private final ArrayList<TraceInfo> hops = new ArrayList<>();
    private TraceRouteAdapter adapter;
    private HopPagerAdapter hopPagerAdapter;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private TextView locationText;
    private LinearLayout mainLayout;
    private LinearLayout emptyLayout;

    private final FetchListener fetchListener = new FetchListener() {
        @Override
        public void onFetched(TraceInfo traceInfo) {
        }

        @Override
        public void onFetchedOnUi(TraceInfo traceInfo) {
            if (isAdded() && isVisible()) {
                refreshViews();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isTracerouteOnMap = args.getBoolean("is_traceroute_on_map", false);
        }
        activity.setToolbarTitle(isTracerouteOnMap ? R.string.visual_traceroute : R.string.traceroute);
        if (isTracerouteOnMap) {
            activity.logScreen(getVisualShortcutId());
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_traceroute, container, false);
        mainLayout = rootView.findViewById(R.id.llMain);
        emptyLayout = rootView.findViewById(R.id.llEmpty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        viewPager = rootView.findViewById(R.id.viewPager);
        locationText = rootView.findViewById(R.id.tvLocation);
        TextView tvEmpty = rootView.findViewById(R.id.tvEmpty);
        tvEmpty.setText(String.format(getString(R.string.enter_ip_address),
                getString(R.string.traceroute).toUpperCase()));
        // The visual mode shows the hop pages and their location instead of the list.
        recyclerView.setVisibility(isTracerouteOnMap ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.llHops).setVisibility(isTracerouteOnMap ? View.VISIBLE : View.GONE);
        showResults(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new TraceRouteAdapter(activity, traces) {
            @Override
            public void onTraceClicked(int position, View view) {
                TraceInfo traceInfo = getTrace(position);
                if (traceInfo.getType() == 0 && !TextUtils.isEmpty(traceInfo.getIp())) {
                    activity.showToolMenu(traceInfo.getIp(), view);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200);
        recyclerView.setItemAnimator(animator);

        hopPagerAdapter = new HopPagerAdapter(activity, hops) {
            @Override
            public void showHopDetails(@NonNull TraceInfo traceInfo) {
                if (!TextUtils.isEmpty(traceInfo.getIp())) {
                    activity.showToolMenu(traceInfo.getIp(), viewPager);
                }
            }
        };
        viewPager.setAdapter(hopPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLocation(hopPagerAdapter.getTrace(position));
            }
        });
        showTitle(0);
    }

    /**
     * Appends one reported row; hops also get a page and a geolocation request.
     */
    private void addTrace(TraceInfo traceInfo) {
        traces.add(traceInfo);
        if (traceInfo.getType() == 0) {
            traceInfo.setHopColor(ThemeAttributes.getInstance().getAccentColor(activity));
            traceInfo.setPositionInList(traces.size() - 1);
            hops.add(traceInfo);
            traceInfo.setPositionInViewPager(hops.size() - 1);
            traceInfo.fetchLatLang(activity.appComponent, fetchListener);
        }
        refreshViews();
        if (isTracerouteOnMap) {
            if (traceInfo.getType() == 0) {
                viewPager.setCurrentItem(hops.size() - 1, true);
            }
        } else {
            recyclerView.smoothScrollToPosition(traces.size() - 1);
        }
    }

    private void refreshViews() {
        adapter.refreshTraces();
        hopPagerAdapter.notifyDataSetChanged();
        showLocation(hopPagerAdapter.getTrace(viewPager.getCurrentItem()));
    }

    /**
     * Writes the location found for a hop: city and country, then its coordinates when known.
     */
    private void showLocation(TraceInfo traceInfo) {
        if (traceInfo == null) {
            locationText.setText("");
            return;
        }
        StringBuilder location = new StringBuilder();
        location.append(String.format(getString(R.string.trace_hop_title), traceInfo.getTtl(),
                TextUtils.isEmpty(traceInfo.getIp()) ? getString(R.string.no_response) : traceInfo.getIp()));
        if (!TextUtils.isEmpty(traceInfo.getCityCountry())) {
            location.append("\n").append(traceInfo.getCityCountry());
        }
        if (traceInfo.getLatLng() != null) {
            location.append("\n").append(String.format(Locale.US, "%.4f, %.4f",
                    traceInfo.getLatLng().latitude, traceInfo.getLatLng().longitude));
        } else if (!TextUtils.isEmpty(traceInfo.getIp())) {
            location.append("\n").append(getString(R.string.trace_hop_location_unknown));
        }
        locationText.setText(location.toString());
    }

    private void clearTraces() {
        traces.clear();
        hops.clear();
        refreshViews();
        activity.collapseAppBar();
        showResults(true);
    }

    private void showTitle(int state) {
        activity.applyModeState(state, R.string.traceroute, true);
    }

    private void showResults(boolean hasResults) {
        if (hasResults) {
            emptyLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }
    }

    private boolean isTracing() {
        return traceRoute != null && traceRoute.isTracing();
    }

    private void stopTrace() {
        if (traceRoute != null) {
            traceRoute.stop();
            traceRoute = null;
        }
    }

    @Override
    public void onInputConfirmed(String input, EditText editText) {
        if (isTracing()) {
            stopTrace();
            showTitle(2);
            return;
        } else if (TextUtils.isEmpty(input)) {
            return;
        } else if (input.contains(" ")) {
            editText.setError(getString(R.string.enter_valid_host_ip));
            editText.requestFocus();
            return;
        }
        if (activity.isNeedNetworkCheck() && !AndroidUtils.isNetworkConnected(activity)) {
            handleStatus(3);
            return;
        }
        clearTraces();
        showTitle(1);
        setShareEnabled(false);
        final TraceRoute trace = new TraceRoute();
        traceRoute = trace;
        // TraceRoute reports on its worker thread; every event is handed to the UI thread and
        // dropped there once a newer trace has replaced this one.
        trace.startTrace(input, AppSettings.getInstance(activity).buildTraceRouteConfig(),
                new CallbackContract.DmarcCallback<TraceInfo>() {
                    @Override
                    public void onEmpty() {
                        activity.runOnUiThread(() -> {
                            if (!isAdded() || !isVisible() || traceRoute != trace) return;
                            showTitle(0);
                            setShareEnabled(traces.size() > 1);
                        });
                    }

                    @Override
                    public void onResult(TraceInfo result) {
                        activity.runOnUiThread(() -> {
                            if (!isAdded() || !isVisible() || traceRoute != trace) return;
                            addTrace(result);
                        });
                    }

                    @Override
                    public void onError(int code, String value) {
                        activity.runOnUiThread(() -> {
                            if (!isAdded() || !isVisible() || traceRoute != trace) return;
                            // Code 1: the host could not be resolved.
                            TraceInfo.reset();
                            TraceInfo.setEnteredIpOrHost(value);
                            TraceInfo unknownHost = new TraceInfo();
                            unknownHost.setType(TraceInfo.TYPE_HEADER_RECORD_ERROR);
                            addTrace(unknownHost);
                        });
                    }

                    @Override
                    public void onWarning(int code) {
                    }

                    @Override
                    public void onRetry(int code) {
                    }
                });
    }

    private void shareTraces() {
        if (isTracing()) {
            activity.showSnackbar(mainLayout, getString(R.string.trace_is_running));
            return;
        }
        if (hops.size() > 0) {
            StringBuilder shareText = new StringBuilder();
            shareText.append("---------------------------------------\n");
            shareText.append(String.format(getString(R.string.trace_route_to), TraceInfo.getEnteredIpOrHost())).append("\n");
            shareText.append("(").append(TraceInfo.getIpAddress()).append(")\n");
            shareText.append("---------------------------------------\n\n");
            for (TraceInfo hop : hops) {
                shareText.append(hop.getTtl()).append("  ");
                if (TextUtils.isEmpty(hop.getIp())) {
                    shareText.append(getString(R.string.no_response)).append("\n");
                } else {
                    shareText.append(hop.getIp());
                    if (!TextUtils.isEmpty(hop.getHostName()) && !hop.getHostName().equalsIgnoreCase(hop.getIp())) {
                        shareText.append(" (").append(hop.getHostName()).append(")");
                    }
                    shareText.append("  ").append(String.format(getString(R.string.time), hop.getTimeString()));
                    if (!TextUtils.isEmpty(hop.getCityCountry())) {
                        shareText.append("  ").append(hop.getCityCountry());
                    }
                    shareText.append("\n");
                }
            }
            shareText.append("\n---------------------------------------\n\n");
            shareText.append(String.format(getString(R.string.by_app_name),
                    getString(isTracerouteOnMap ? R.string.visual_traceroute : R.string.traceroute))).append("\n");
            shareText.append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
            AndroidUtils.shareText(activity, shareText, "Traceroute_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            new TracerouteSettingsDialog(activity).bindButtons();
        } else if (itemId == R.id.action_share) {
            shareTraces();
        } else if (itemId == R.id.action_help) {
            showToolDetail(isTracerouteOnMap
                    ? new DocInfo(R.string.visual_traceroute, R.string.visual_traceroute_help, R.drawable.ic_menu_visual_traceroute)
                    : new DocInfo(R.string.traceroute, R.string.traceroute_help, R.drawable.ic_menu_traceroute));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTrace();
    }
}
