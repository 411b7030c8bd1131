/*
 * Shows per-app network traffic in a sortable list, with a filter label, a permission banner and a
 * tap-through to a detail screen. Loading and sorting go through the host activity's
 * trafficMonitor, and all paths fill or reorder the single appTrafficList that the adapter also
 * reads. Sort and filter choices live in AppSettings, so a click handler, the icon refresh and the
 * filter label all read the same persisted values. Permission state is checked again after each
 * grant, denial or settings round trip, and a load is only triggered when the required permissions
 * are present.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.ServiceState;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.NetworkStatisticsActivity2;
import com.galvenix.pingmasternetworktools.activities.NetworkStatisticsDetailActivity;
import com.galvenix.pingmasternetworktools.adapters.AppTrafficAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.NetworkUsageFilterDialog;
import com.galvenix.pingmasternetworktools.models.AppTrafficInfo;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.PermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class AppTrafficFragment extends Fragment {

    /**
     * Owned by the fragment and handed to the adapter by reference, so every load or sort mutates
     * this instance in place instead of replacing it.
     */
    private final ArrayList<AppTrafficInfo> appTrafficList = new ArrayList<>();

    private LinearLayout permissionLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView receivedSortView;
    private TextView appSortView;
    private TextView sentSortView;
    private TextView trafficFilterView;
    /**
     * Original typeface of the sort headers, captured before any bolding so updateSortIcons can
     * reset all three to normal weight.
     */
    private Typeface typeface;
    private TextView permissionText;
    private TextView permissionTitle;

    private AppTrafficAdapter adapter;
    private NetworkStatisticsActivity2 activity;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; postRefresh relies on this to get back from sort worker threads.
     */
    private final Handler handler = new Handler();

    /**
     * Uses request code 1 and routes the result through the host activity's callback rather than
     * this fragment's own permission result method.
     */
    private void requestPhoneStatePermission() {
        activity.requestPermissionsWithCallback(new String[]{
                Manifest.permission.READ_PHONE_STATE}, 1, new PermissionActivity.PermissionResultCallback() {
            @Override
            public void onGranted(int requestCode, ArrayList<String> grantedPermissions) {
                // The banner is refreshed first so it reflects the new grant even when usage
                // access is still missing.
                updatePermissionView();
                // If usage access is missing, checkUsageAccess opens the system usage-access
                // screen and returns false; the load then happens later in onActivityResult.
                if (checkUsageAccess()) {
                    if (AndroidUtils.hasUsageStatsPermission(activity) &&
                            AndroidUtils.hasPhoneStatePermission(activity)) {
                        loadTrafficData();
                    }
                }
            }

            @Override
            public void onDenied(int requestCode, ArrayList<String> deniedPermissions) {
                updatePermissionView();
                // A false rationale flag after a denial is treated as "don't ask again", so the
                // only remaining route is the app's system settings page.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_PHONE_STATE)) {
                    activity.promptPermissionSettingsWithAction(getString(R.string.read_phone_state_permission_text), () -> {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            // Request code 0 brings the user back through onActivityResult, which
                            // checks permissions again and reloads if they are now complete.
                            startActivityForResult(intent, 0);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        });
    }

    /**
     * On Android 10 or later only usage access decides the banner; below that, both permissions
     * are checked and the text names whichever is missing, or both.
     */
    private void updatePermissionView() {
        if (AndroidUtils.isAndroid10OrLater()) {
            if (!AndroidUtils.hasUsageStatsPermission(activity)) {
                permissionTitle.setText(R.string.permission_needed);
                permissionLayout.setVisibility(View.VISIBLE);
                permissionText.setText(AndroidUtils.fromHtml(getString(R.string.permission_usage_stat_for_traffic)));
            } else {
                permissionLayout.setVisibility(View.GONE);
            }
        } else {
            if (!AndroidUtils.hasUsageStatsPermission(activity) &&
                    !AndroidUtils.hasPhoneStatePermission(activity)) {
                permissionLayout.setVisibility(View.VISIBLE);
                permissionTitle.setText(R.string.permissions_needed);
                permissionText.setText(AndroidUtils.fromHtml(getString(R.string.permission_all_for_traffic)));
            } else {
                if (!AndroidUtils.hasUsageStatsPermission(activity)) {
                    permissionTitle.setText(R.string.permission_needed);
                    permissionLayout.setVisibility(View.VISIBLE);
                    permissionText.setText(AndroidUtils.fromHtml(getString(R.string.permission_usage_stat_for_traffic)));
                } else {
                    if (!AndroidUtils.hasPhoneStatePermission(activity)) {
                        permissionTitle.setText(R.string.permission_needed);
                        permissionLayout.setVisibility(View.VISIBLE);
                        permissionText.setText(AndroidUtils.fromHtml(getString(R.string.permission_phone_sate_for_traffic)));
                    } else {
                        permissionLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // Sort codes: 0/1 app name, 2/3 received, 4/5 sent (ascending/descending)
    private void sortTraffic(int sortBy) {
        activity.trafficMonitor.sortTrafficList(activity, sortBy, appTrafficList);
    }

    /**
     * Label attached to a detail item: the filter name is looked up by matching the saved filter
     * value in the values array and taking the string at the same index, so both resource arrays
     * must stay in the same order and length. If no value matches, the name stays empty; a
     * display-for other than 0 or 1 adds no suffix. Example: values {a, b, c} with saved b gives
     * elements[1], and display-for 1 appends " (" + wifi + ")".
     */
    private String buildFilterLabel() {
        int filter = AppSettings.getInstance(activity).getAppNetworkUsageFilter();
        int pos = 0;
        String filterName = "";
        String[] elements = getResources().getStringArray(R.array.app_network_usage_filter);
        int[] elements2 = getResources().getIntArray(R.array.app_network_usage_filter_values);
        for (int value : elements2) {
            if (value == filter) {
                filterName = elements[pos];
            }
            pos++;
        }

        switch (AppSettings.getInstance(activity).getAppNetworkUsageDisplayFor()) {
            case 0:
                filterName += " (" + getString(R.string.mobile) + ")";
                break;
            case 1:
                filterName += " (" + getString(R.string.wifi) + ")";
                break;
        }
        return filterName;
    }

    /**
     * Old rows are cleared and the adapter notified before loading, so stale data never shows
     * beside the progress bar; onTrafficLoaded hides it when the monitor calls back.
     */
    private void loadTrafficData() {
        appTrafficList.clear();
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        activity.trafficMonitor.loadTrafficList(activity, this::onTrafficLoaded);
    }

    /**
     * True on Android 10 or later with usage access alone; below Android 10 it needs both usage
     * access and phone state.
     */
    private boolean hasAllPermissions() {
        return (AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasUsageStatsPermission(activity)) ||
                (AndroidUtils.hasUsageStatsPermission(activity) && AndroidUtils.hasPhoneStatePermission(activity));
    }

    /**
     * When the cell service state is not in service, the saved display-for is forced to 1 (the
     * wifi suffix) before the label is built, so this also changes the setting that
     * buildFilterLabel later reads. The header text is set only when the saved filter value
     * matches an entry, otherwise the previous text stays.
     */
    private void updateFilterText() {
        if (Configuration.getCell().getServiceState() != ServiceState.STATE_IN_SERVICE) {
            AppSettings.getInstance(activity).setAppNetworkUsageDisplayFor(1);
        }
        int filter = AppSettings.getInstance(activity).getAppNetworkUsageFilter();
        int pos = 0;
        String filterName = "";
        switch (AppSettings.getInstance(activity).getAppNetworkUsageDisplayFor()) {
            case 0:
                filterName = " (" + getString(R.string.mobile) + ")";
                break;
            case 1:
                filterName = " (" + getString(R.string.wifi) + ")";
                break;
        }
        int[] elements2 = getResources().getIntArray(R.array.app_network_usage_filter_values);
        String[] elements = getResources().getStringArray(R.array.app_network_usage_filter);
        for (int value : elements2) {
            if (value == filter) {
                trafficFilterView.setText(AndroidUtils.fromHtml(String.format("%s",
                        String.format(getString(R.string.filter_of), elements[pos] + filterName))));
            }
            pos++;
        }
    }

    /**
     * Every header is first reset to the saved typeface, then only the active sort column gets a
     * selected arrow and bold text. The two other columns show their last remembered direction
     * with the plain arrow. Example: sort code 3 gives the received header a selected descending
     * arrow in bold, while sent shows its stored 4 or 5 and the app header its stored 0 or 1.
     */
    private void updateSortIcons() {
        appSortView.setTypeface(typeface);
        sentSortView.setTypeface(typeface);
        receivedSortView.setTypeface(typeface);
        switch (AppSettings.getInstance(activity).getAppNetworkUsageSortBy()) {
            case 0:
                appSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_asc_selected, 0);
                appSortView.setTypeface(appSortView.getTypeface(), Typeface.BOLD);
                break;
            case 1:
                appSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_desc_selected, 0);
                appSortView.setTypeface(appSortView.getTypeface(), Typeface.BOLD);
                break;
            case 2:
                receivedSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_asc_selected, 0);
                receivedSortView.setTypeface(receivedSortView.getTypeface(), Typeface.BOLD);
                break;
            case 3:
                receivedSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_desc_selected, 0);
                receivedSortView.setTypeface(receivedSortView.getTypeface(), Typeface.BOLD);
                break;
            case 4:
                sentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_asc_selected, 0);
                sentSortView.setTypeface(sentSortView.getTypeface(), Typeface.BOLD);
                break;
            case 5:
                sentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_desc_selected, 0);
                sentSortView.setTypeface(sentSortView.getTypeface(), Typeface.BOLD);
                break;
        }
        if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() != 2 &&
                AppSettings.getInstance(activity).getAppNetworkUsageSortBy() != 3) {

            switch (AppSettings.getInstance(activity).getAppNetworkUsageSortByReceived()) {
                case 2:
                    receivedSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_asc, 0);
                    break;
                case 3:
                    receivedSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_desc, 0);
                    break;
            }
        }

        if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() != 4 &&
                AppSettings.getInstance(activity).getAppNetworkUsageSortBy() != 5) {

            switch (AppSettings.getInstance(activity).getAppNetworkUsageSortBySent()) {
                case 4:
                    sentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_asc, 0);
                    break;
                case 5:
                    sentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_desc, 0);
                    break;
            }
        }

        if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() != 0 &&
                AppSettings.getInstance(activity).getAppNetworkUsageSortBy() != 1) {

            switch (AppSettings.getInstance(activity).getNetworkUsageSortByName()) {
                case 0:
                    appSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_asc, 0);
                    break;
                case 1:
                    appSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_desc, 0);
                    break;
            }
        }
    }

    /**
     * Can be reached off the main thread, so the list swap is posted through the progress bar's
     * view queue to run on the UI thread, where the adapter may safely be notified.
     */
    private void onTrafficLoaded(List appTrafficList) {
        progressBar.post(() -> {
            progressBar.setVisibility(View.GONE);
            applyTrafficList(appTrafficList);
        });
    }

    /**
     * Copies into the shared list instead of reassigning it, because the adapter keeps a reference
     * to appTrafficList.
     */
    private void applyTrafficList(List appTrafficList_) {
        appTrafficList.clear();
        appTrafficList.addAll(appTrafficList_);
        adapter.notifyDataSetChanged();
    }

    private void onFilterClick(View v) {
        // The dialog is told whether cellular service is available; its applyChanges callback runs
        // after the user confirms a new filter.
        new NetworkUsageFilterDialog(activity, Configuration.getCell().getServiceState() == ServiceState.STATE_IN_SERVICE) {
            @Override
            public void applyChanges() {
                // The filter label is updated even when permissions are missing, so the header
                // matches the saved choice before any reload.
                updateFilterText();
                if (hasAllPermissions()) {
                    loadTrafficData();
                } else {
                    // Without the permissions, the user is asked first and only sent to
                    // requestPermissions on confirm; cancel leaves the list as it is.
                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                            AndroidUtils.isAndroid10OrLater() ? R.string.permission_needed : R.string.permissions_needed,
                            AndroidUtils.isAndroid10OrLater() ? R.string.net_state_permission_dialog_from_android_q : R.string.net_state_permission_dialog,
                            R.string.allow, R.string.cancel, false, 0) {
                        @Override
                        public void onConfirm() {
                            requestPermissions();
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    confirmDialog.show();
                }
            }
        }.showDialog();
    }

    private void onAllowClick(View v) {
        requestPermissions();
    }

    /**
     * A second tap on the active received column flips its direction, for example 2 becomes 3.
     * Coming from another column it reuses the last received direction, stored as 2 or 3. The sort
     * code held in settings afterwards is stored as the received column's remembered direction,
     * which updateSortIcons reads for the idle arrow.
     */
    private void sortByReceived() {
        if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 2 ||
                AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 3) {

            if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 2) {
                sortTraffic(3);
            } else {
                sortTraffic(2);
            }
        } else {
            if (AppSettings.getInstance(activity).getAppNetworkUsageSortByReceived() == 2) {
                sortTraffic(2);
            } else {
                sortTraffic(3);
            }
        }
        AppSettings.getInstance(activity).setAppNetworkUsageSortByReceived(AppSettings.getInstance(activity).getAppNetworkUsageSortBy());
        // The sort may run on a worker thread, so the adapter and icon update are posted back
        // through the handler.
        postRefresh();
    }

    private void onReceivedSortClick(View v) {
        // Sorting runs on the UI thread, so taps are handled one after another.
        sortByReceived();
    }

    /**
     * Same toggle rule as sortByReceived, over app-name codes 0 and 1: a second tap on the active
     * column flips it, otherwise the remembered name direction is reused.
     */
    private void sortByApp() {
        if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 0 ||
                AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 1) {
            if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 0) {
                sortTraffic(1);
            } else {
                sortTraffic(0);
            }
        } else {
            if (AppSettings.getInstance(activity).getNetworkUsageSortByName() == 0) {
                sortTraffic(0);
            } else {
                sortTraffic(1);
            }
        }
        AppSettings.getInstance(activity).setNetworkUsageSortByName(AppSettings.getInstance(activity).getAppNetworkUsageSortBy());
        postRefresh();
    }

    private void onAppSortClick(View v) {
        sortByApp();
    }

    /**
     * Same toggle rule over sent codes 4 and 5, then the current sort code is stored as the sent
     * column's remembered direction.
     */
    private void sortBySent() {
        if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 4 ||
                AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 5) {
            if (AppSettings.getInstance(activity).getAppNetworkUsageSortBy() == 4) {
                sortTraffic(5);
            } else {
                sortTraffic(4);
            }
        } else {
            if (AppSettings.getInstance(activity).getAppNetworkUsageSortBySent() == 4) {
                sortTraffic(4);
            } else {
                sortTraffic(5);
            }
        }
        AppSettings.getInstance(activity).setAppNetworkUsageSortBySent(AppSettings.getInstance(activity).getAppNetworkUsageSortBy());
        postRefresh();
    }

    private void onSentSortClick(View v) {
        sortBySent();
    }

    private void refreshSortIcons() {
        adapter.notifyDataSetChanged();
        updateSortIcons();
    }

    private void postRefresh() {
        // Queued 50 ms later on the handler's thread, after the sort call has returned, so the
        // adapter is notified on that thread rather than the worker.
        handler.postDelayed(this::refreshSortIcons, 50);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updatePermissionView();
        adapter = new AppTrafficAdapter(appTrafficList) {
            @Override
            public void onItemClick(int position, View button) {
                // Taps are ignored without the required permissions, so no detail screen opens
                // with incomplete data.
                if (hasAllPermissions()) {
                    AppTrafficInfo trafficInfo = adapter.getItem(position);
                    // The current filter label is stored on the item before it is put into the
                    // intent, so the detail screen shows which filter produced the numbers.
                    trafficInfo.setFilterString(buildFilterLabel());
                    Intent intent = new Intent(activity, NetworkStatisticsDetailActivity.class);
                    intent.putExtra("app_info", trafficInfo);
                    startActivity(intent);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        updateSortIcons();
        loadTrafficData();
    }

    @TargetApi(21)
    private boolean checkUsageAccess() {
        if (!AndroidUtils.hasUsageStatsPermission(activity)) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 0);
            return false;
        }
        return true;
    }

    /**
     * On Android 10 or later, or when phone state is already granted, only usage access is left to
     * get; otherwise phone state is asked for first and its callback moves on to usage access.
     */
    private void requestPermissions() {
        if (AndroidUtils.isAndroid10OrLater() || AndroidUtils.hasPhoneStatePermission(activity)) {
            checkUsageAccess();
        } else {
            requestPhoneStatePermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if ((AndroidUtils.isAndroid10OrLater() && AndroidUtils.hasUsageStatsPermission(activity))
                || (AndroidUtils.hasUsageStatsPermission(activity) &&
                AndroidUtils.hasPhoneStatePermission(activity))) {
            loadTrafficData();
        }
        updatePermissionView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NetworkStatisticsActivity2, or this cast throws; onCreateView and
        // every other method use this reference.
        activity = (NetworkStatisticsActivity2) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_apps, container, false);
        permissionTitle = rootView.findViewById(R.id.tvPermissionTextTitle);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Uses the activity set in onCreate, which runs before onCreateView.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        progressBar = rootView.findViewById(R.id.pBar);

        receivedSortView = rootView.findViewById(R.id.tvReceivedSort);
        appSortView = rootView.findViewById(R.id.tvAppSort);
        sentSortView = rootView.findViewById(R.id.tvSentSort);
        permissionLayout = rootView.findViewById(R.id.llPermissionLayout);
        permissionText = rootView.findViewById(R.id.tvPermissionText);
        trafficFilterView = rootView.findViewById(R.id.tvTrafficFilter);
        rootView.findViewById(R.id.llFilter).setOnClickListener(this::onFilterClick);
        // Needs trafficFilterView, so it must stay after that lookup.
        updateFilterText();
        rootView.findViewById(R.id.tvAllow).setOnClickListener(this::onAllowClick);
        // Captured before updateSortIcons applies any bold, so it keeps the header's default
        // weight.
        typeface = appSortView.getTypeface();
        receivedSortView.setOnClickListener(this::onReceivedSortClick);
        appSortView.setOnClickListener(this::onAppSortClick);
        sentSortView.setOnClickListener(this::onSentSortClick);
        return rootView;
    }

}
