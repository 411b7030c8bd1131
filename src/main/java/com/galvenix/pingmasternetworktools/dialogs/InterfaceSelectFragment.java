/*
 * A dialog fragment that lists the device's network interfaces plus a manual-range entry, and
 * reports the one the user picks through InterfaceSelectListener. onCreate stores the host activity,
 * which must be a SubnetScanActivity2. onCreateView inflates the layout and toolbar. onActivityCreated needs both
 * the activity and those views; it builds the adapter and the manual entry, then starts loading.
 * Loading fills the list only while Wi-Fi, hotspot or mobile data is on. Picking the manual entry
 * first opens an IP range dialog, then reports the entry with the entered bounds and address
 * count.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.SubnetScanActivity2;
import com.galvenix.pingmasternetworktools.adapters.SubnetScanAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.InterfaceInfo;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkUtils2;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.IpRange;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;
import java.util.Objects;

public class InterfaceSelectFragment extends DialogFragment {

	/**
	 * Cleared and refilled on every load, so entries from an earlier load never linger.
	 */
	private final ArrayList<InterfaceInfo> interfaces;

	private RecyclerView recyclerView;
	private LinearLayout emptyView;
	private SubnetScanAdapter adapter;
	private InterfaceSelectListener selectListener;
	private SubnetScanActivity2 activity;

	/**
	 * The single manual entry, created in onActivityCreated from the stored min and max IPs. It is appended last
	 * on each load and changed in place when the user enters a range.
	 */
	private InterfaceInfo manualInterface;

	public interface InterfaceSelectListener {
		void onInterfaceSelected(InterfaceInfo interfaceInfo);
	}

	public InterfaceSelectFragment() {
		interfaces = new ArrayList<>();
	}

	private void updateEmptyView() {
		if(adapter.getItemCount() > 0) {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void setupToolbar(View view) {
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_close_24_dp);
		toolbar.setNavigationOnClickListener((v) -> {
			onCloseClicked(v);
		});
		toolbar.setTitle(R.string.select_ip_range);
	}

	private void onCloseClicked(View v) {
		dismiss();
	}

	private void loadInterfaces() {
		interfaces.clear();
		// With none of Wi-Fi, hotspot or mobile connected, nothing is added, not even the manual
		// entry. The adapter then gets an empty list and the empty view appears.
		if(WifiUtils.isWifiEnabled(activity) ||
				WifiUtils.isHotspotEnabled(activity) ||
				NetworkUtils2.isMobileConnected(activity)) {
			interfaces.addAll(DnsLookup.getAllInterfaceInfos(activity));
			interfaces.add(manualInterface);
		}
		adapter.setInterfaces(interfaces);
		updateEmptyView();
	}

	private void loadInterfacesOnUiThread() {
		activity.runOnUiThread(this::loadInterfaces);
	}

	private void notifySelected(InterfaceInfo interfaceInfo) {
		if(selectListener != null) {
			selectListener.onInterfaceSelected(interfaceInfo);
		}
	}

	private void startLoading() {
		// Without a host activity there is nowhere to post the load.
		if (activity == null) {
			return;
		}
		// The thread only posts loadInterfaces to the activity's UI thread, so both the interface
		// lookup and the adapter update run there.
		Thread thread = new Thread(this::loadInterfacesOnUiThread);
		thread.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			// requireNonNull throws at once if the dialog has no window, rather than failing
			// inside setLayout.
			Objects.requireNonNull(window).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without the activity stored by onCreate, the list is never set up and loading never starts.
		if (activity == null) {
			return;
		}

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
		RecyclerView.ItemAnimator itemAnimator =
				new DefaultItemAnimator();
		itemAnimator.setAddDuration(300);
		recyclerView.setItemAnimator(itemAnimator);
		adapter = new SubnetScanAdapter(activity) {
			@Override
			public void onItemClick(int pos, View view) {
				// This refers to the outer adapter field, which is assigned before the list can
				// receive a click.
				InterfaceInfo item = adapter.getInterface(pos);
				if(item.isEnterManually()) {
					new IpRangeDialog(activity) {
						@Override
						public void onRangeConfirmed(String ipFrom, String ipTo) {
							item.setMinIpAddress(ipFrom);
							item.setMaxIpAddress(ipTo);
							// The address count is recomputed only when both bounds are non-empty.
							// Otherwise the entry keeps its earlier count but is still reported.
							if(!TextUtils.isEmpty(item.getMaxIpAddress()) &&
									!TextUtils.isEmpty(item.getMinIpAddress())) {
								IpRange ipRange = new IpRange(item.getMinIpAddress(),
										item.getMaxIpAddress());
								item.setAddressCount(ipRange.getAddressCount());
							}
							notifySelected(item);
						}
					}.attachButtonListeners();
				} else {
					notifySelected(item);
				}
			}
		};
		recyclerView.setAdapter(adapter);
		// Built after the adapter and before startLoading, so loadInterfaces can append it. Its
		// bounds start from the min and max IPs held in AppSettings.
		manualInterface = new InterfaceInfo(getString(R.string.set_manually),
				AppSettings.getInstance(activity).getIpRangeMinIp(),
				AppSettings.getInstance(activity).getIpRangeMaxIp());

		startLoading();
	}

	public void setSelectListener(InterfaceSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			setStyle(0,ThemeAttributes.getInstance().
					getFullScreenDialogTheme(getActivity()));
			// The cast throws ClassCastException if the host is any other activity.
			activity = (SubnetScanActivity2) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_fragment_lan_network_select, container, false);

		recyclerView = view.findViewById(R.id.recyclerView);
		emptyView = view.findViewById(R.id.llEmpty);
		// The search controls in this layout are hidden; this screen only lists local interfaces.
		view.findViewById(R.id.llSearchNetworks).setVisibility(View.GONE);
		view.findViewById(R.id.ivSearch).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.tvEmpty)).setText(
				AndroidUtils.fromHtml(getString(R.string.turn_on_wifi_or_hotspot_subnet)));

		setupToolbar(view);

		return view;
	}
}
