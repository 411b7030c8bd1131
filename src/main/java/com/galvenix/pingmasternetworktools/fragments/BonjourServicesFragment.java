/*
 * Lists the services of one Bonjour type, the type passed as "bonjour_type" or else the host's
 * selectedType. onCreate registers the page as the back handler and titles the toolbar with the
 * type; onActivityCreated wraps the services in a BonjourInfoAdapter and subscribes to discovery
 * updates, each of which replaces the list with the type's current services. A tap opens the
 * service's details, back returns to the types, and share writes the listed services as text.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.BonjourInfoAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.BonjourInfo;
import com.galvenix.pingmasternetworktools.models.BonjourType;
import com.galvenix.pingmasternetworktools.pmapputils.BonjourDiscovery;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BonjourServicesFragment extends ToolsBaseFragment implements BonjourDiscovery.BonjourTypesListener, ToolBaseActivity.OnDataReadyListener {

    private BonjourType bonjourType;
    /**
     * Shared with the adapter and refilled in place on every update.
     */
    private final ArrayList<BonjourInfo> services = new ArrayList<>();
    private BonjourInfoAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            bonjourType = args.getParcelable("bonjour_type");
        }
        if (activity != null) {
            if (bonjourType == null) {
                bonjourType = activity.selectedType;
            }
            activity.setBackHandler(this);
            if (bonjourType != null) {
                activity.setupToolbar(TextUtils.isEmpty(bonjourType.getTypeTitle())
                        ? bonjourType.getType() : bonjourType.getTypeTitle());
            }
        }
        if (bonjourType != null && bonjourType.getListServices() != null) {
            services.addAll(bonjourType.getListServices());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bonjour_services, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setItemAnimator(null);
        emptyLayout = view.findViewById(R.id.llEmpty);
        TextView emptyText = view.findViewById(R.id.tvEmpty);
        emptyText.setText(R.string.scanning_bonjour);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new BonjourInfoAdapter(services) {
            @Override
            public void onInfoClick(int position, View view) {
                activity.showServiceDetail(getInfo(position), bonjourType);
            }
        };
        recyclerView.setAdapter(adapter);
        updateViews();
        if (activity != null) {
            activity.setBonjourListener(this);
        }
    }

    @Override
    public void onTypesUpdated(ArrayList<BonjourType> bonjourTypes, HashMap<String, ArrayList<BonjourInfo>> typeServices) {
        if (bonjourType == null || typeServices == null) {
            return;
        }
        ArrayList<BonjourInfo> current = typeServices.get(bonjourType.getType());
        services.clear();
        if (current != null) {
            services.addAll(current);
        }
        bonjourType.setNoOfServices(services.size());
        adapter.notifyDataSetChanged();
        updateViews();
    }

    private void updateViews() {
        emptyLayout.setVisibility(services.size() > 0 ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(services.size() > 0 ? View.VISIBLE : View.GONE);
        setShareEnabled(services.size() > 0);
    }

    @Override
    public void onDataReady() {
        activity.showTypes();
    }

    private void shareServices() {
        if (services.size() > 0) {
            StringBuilder shareText = new StringBuilder("\n");
            for (BonjourInfo info : new ArrayList<>(services)) {
                shareText.append(getString(R.string.service_name)).append(": ").append(info.getServiceName()).append("\n");
                if (!TextUtils.isEmpty(info.getFullQualifiedName())) {
                    shareText.append(getString(R.string.full_service_name)).append(": ").append(info.getFullQualifiedName()).append("\n");
                }
                if (!TextUtils.isEmpty(info.getIpv4())) {
                    shareText.append(getString(R.string.ipv4_address)).append(": ").append(info.getIpv4()).append("\n");
                }
                if (!TextUtils.isEmpty(info.getIpv6())) {
                    shareText.append(getString(R.string.ipv6_address)).append(": ").append(info.getIpv6()).append("\n");
                }
                shareText.append(getString(R.string.port)).append(": ").append(info.getPort()).append("\n");
                shareText.append(getString(R.string.service_type)).append(": ").append(info.getServiceType()).append("\n");
                shareText.append("\n---------------------------------------\n\n");
            }
            shareText.append("\n").append(String.format(getString(R.string.by_app_name), getString(R.string.bonjour_browser)))
                    .append("\n").append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
            AndroidUtils.shareText(activity, shareText, "BonjourServices_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareServices();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setShareEnabled(services.size() > 0);
    }
}
