/*
 * Shows the details of one Bonjour service: its name and IPv4 address in a header and the other
 * fields as rows, with copy, tool-menu and share actions. onCreate takes the service and its type from
 * the arguments, falls back to the activity's selected type, and registers the back handler.
 * onCreateView wires the header, and onActivityCreated builds the row adapter and subscribes to discovery
 * updates. Each onTypesUpdated swaps in the refreshed copy of the service, matched by key, rebinds
 * it, and keeps the type's service count in step. bindDetails alone fills the header, rows, more
 * button and share state from bonjourInfo.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.BonjourInfo;
import com.galvenix.pingmasternetworktools.models.BonjourType;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.pmapputils.BonjourDiscovery;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BonjourDetailFragment extends ToolsBaseFragment implements BonjourDiscovery.BonjourTypesListener, ToolBaseActivity.OnDataReadyListener {

    /**
     * Set in onCreate. Afterwards only its service count changes, in onTypesUpdated.
     */
    private BonjourType bonjourType;
    /**
     * Replaced by the matching refreshed instance on each discovery update.
     */
    private BonjourInfo bonjourInfo;
    private RecyclerView recyclerView;
    private CommonDetailsAdapter adapter;
    /**
     * Row list given to the adapter. bindDetails refills it, and its size decides whether share is
     * enabled.
     */
    private final ArrayList<CommonItem> items = new ArrayList<>();
    private ImageButton moreButton;
    private TextView nameText;
    private TextView ipText;

    private void onServiceNameClick(View view) {
        // Copies only real values; names that ValidationUtils reports as placeholders are not
        // copied.
        if (bonjourInfo != null && !ValidationUtils.isPlaceholderValue(bonjourInfo.getServiceName())) {
            AndroidUtils.copyToClipboard(activity, bonjourInfo.getServiceName());
        }
    }

    private void onIpAddressClick(View view) {
        if (bonjourInfo != null && !ValidationUtils.isPlaceholderValue(bonjourInfo.getIpv4())) {
            AndroidUtils.copyToClipboard(activity, bonjourInfo.getIpv4());
        }
    }

    /**
     * bindDetails hides this button when the IPv4 value is a placeholder.
     */
    private void onMoreClick(View view) {
        activity.showToolMenu(bonjourInfo.getIpv4(), view);
    }

    private void bindDetails() {
        // Does nothing until bonjourInfo is set. Otherwise it rewrites the header, rows, more
        // button and share state from it in one pass.
        if (bonjourInfo != null) {
            ipText.setText(bonjourInfo.getIpv4OrUnavailable());
            // Uses the fully qualified name when the service name is empty. String.valueOf shows
            // "null" if that is missing too.
            nameText.setText(String.valueOf(!TextUtils.isEmpty(bonjourInfo.getServiceName()) ? bonjourInfo.getServiceName() : bonjourInfo.getFullQualifiedName()));
            items.clear();
            items.addAll(bonjourInfo.getAsArrayList(activity));
            // Uses a full refresh because the row list is rebuilt from scratch.
            adapter.notifyDataSetChanged();
            if (ValidationUtils.isPlaceholderValue(bonjourInfo.getIpv4())) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }
            setShareEnabled(items.size() > 0);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareDetails();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Builds a plain-text report with one "Label: value" line per field and shares it as a file.
     * With no service loaded it only shows a toast.
     */
    protected void shareDetails() {
        String shareText = getString(R.string.by_app_name);
        if (bonjourInfo != null) {

            String serviceNameText = getString(R.string.service_name) + ": ";
            String ipv4AddressText = getString(R.string.ipv4_address) + ": ";
            String ipv6AddressText = getString(R.string.ipv6_address) + ": ";
            String portText = getString(R.string.port) + ": ";
            String fullServiceNameText = getString(R.string.full_service_name) + ": ";
            String serviceTypeText = getString(R.string.service_type) + ": ";
            String domainText = getString(R.string.domain) + ": ";
            String protocolText = getString(R.string.protocol) + ": ";
            String applicationText = getString(R.string.application_text) + ": ";

            StringBuilder sb = new StringBuilder();

            sb.append("\n");
            sb.append(serviceNameText).append(bonjourInfo.getServiceName()).append("\n");
            // IPv4, IPv6 and the full name are written only when non-empty; name, port, type,
            // domain, protocol and application lines are always written.
            if (!TextUtils.isEmpty(bonjourInfo.getIpv4())) {
                sb.append(ipv4AddressText).append(bonjourInfo.getIpv4()).append("\n");
            }
            if (!TextUtils.isEmpty(bonjourInfo.getIpv6())) {
                sb.append(ipv6AddressText).append(bonjourInfo.getIpv6()).append("\n");
            }
            sb.append(portText).append(bonjourInfo.getPort()).append("\n");
            if (!TextUtils.isEmpty(bonjourInfo.getFullQualifiedName())) {
                sb.append(fullServiceNameText).append(bonjourInfo.getFullQualifiedName()).append("\n");
            }
            // Type and title combine as "type (title)".
            sb.append(serviceTypeText).append(bonjourInfo.getServiceType()).append(" (").append(bonjourInfo.getServiceTypeTitle()).append(")\n");
            sb.append(domainText).append(bonjourInfo.getDomain()).append("\n");
            sb.append(protocolText).append(bonjourInfo.getProtocol()).append("\n");
            sb.append(applicationText).append(bonjourInfo.getApplication()).append("\n").append("\n").append("---------------------------------------\n\n").append("\n");
            // by_app_name serves as a format string filled with the Bonjour browser name, followed
            // by the store link.
            sb.append(String.format(shareText, getString(R.string.bonjour_browser))).append("\n").append(AndroidUtils.getAppStoreUrl(activity)).append("\n").append("\n");

            // The file name joins "BonjourScan_", the service name and the current time formatted
            // by formatDateForFileName.
            AndroidUtils.shareTextAsFile(activity, sb, "BonjourScan_" + bonjourInfo.getServiceName() + "_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));

        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bonjour_service_detail, container, false);
        nameText = rootView.findViewById(R.id.tvConnectionName);
        rootView.findViewById(R.id.tvDeviceType).setVisibility(View.GONE);
        ImageView iconView = rootView.findViewById(R.id.ivIcon);
        iconView.setImageResource(R.drawable.ic_bonjour_browser_big);
        iconView.setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(R.string.service_name);
        ipText = rootView.findViewById(R.id.tvIpAddress);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        rootView.findViewById(R.id.llConfigConnectionName).setOnClickListener(v -> onServiceNameClick(v));
        rootView.findViewById(R.id.llConfigIpAddress).setOnClickListener(v -> onIpAddressClick(v));
        moreButton = rootView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(v -> onMoreClick(v));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        recyclerView.setItemAnimator(null);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTypesUpdated(ArrayList<BonjourType> types, HashMap<String, ArrayList<BonjourInfo>> servicesMap) {
        // Ignored until both a map and a current service exist. A missing list for the shown type
        // sets the count to 0 and leaves the details as they are.
        if (servicesMap != null && bonjourInfo != null) {
            // This local list shadows the items field: it holds the discovered services of one
            // type, not the detail rows.
            ArrayList<BonjourInfo> items = servicesMap.get(bonjourInfo.getServiceType());
            if (items != null) {
                // Relies on bonjourType having been set in onCreate, from the arguments or the
                // activity's selected type.
                bonjourType.setNoOfServices(items.size());
                // Pick up the refreshed instance of the shown service
                for (BonjourInfo bonjourInfo1 : items) {
                    // Keys are compared ignoring case, and a null key becomes "null". If no key
                    // matches, the current instance is rebound unchanged.
                    if (String.valueOf(bonjourInfo1.getKey()).equalsIgnoreCase(bonjourInfo.getKey())) {
                        bonjourInfo = bonjourInfo1;
                        break;
                    }
                }
                bindDetails();
            } else {
                bonjourType.setNoOfServices(0);
            }

        }
    }

    @Override
    public void onDataReady() {
        activity.showServiceList(bonjourType, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A click on a row's more button opens the tool menu for that row's description; any other
        // click copies the description.
        adapter = new CommonDetailsAdapter(items) {
            @Override
            public void onItemClick(final int position, View v) {
                if (v.getId() == R.id.btnMore) {
                    activity.showToolMenu(adapter.getItem(position).getDescription(), v);
                } else {
                    AndroidUtils.copyToClipboard(activity, getItem(position).getDescription());
                }
            }
        };

        recyclerView.setAdapter(adapter);
        bindDetails();
        // The listener is registered after the adapter is attached, so any update that calls
        // bindDetails finds the adapter in place.
        if (activity != null) {
            activity.setBonjourListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read from the arguments under "bonjour_service" and "bonjour_type"; either may be
            // null.
            bonjourInfo = args.getParcelable("bonjour_service");
            bonjourType = args.getParcelable("bonjour_type");
        }
        if (activity != null) {
            activity.setBackHandler(this);
            // The activity's selected type is used only when the arguments supplied none.
            if (bonjourType == null) {
                bonjourType = activity.selectedType;
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Rechecked each time the menu is created, so the share action matches whether rows are
        // loaded.
        setShareEnabled(items.size() > 0);
    }
}
