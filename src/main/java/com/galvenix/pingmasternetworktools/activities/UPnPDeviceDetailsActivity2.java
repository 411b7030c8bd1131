/*
 * Shows the details of one UPnP device that arrives in the launching intent under "upnp_device".
 * onCreate binds the header views and a row list, then populateViews fills them from the device.
 * Tapping the name, the address or a row copies its text to the clipboard, and the more buttons
 * open the tool menu for an address. The options menu keeps only share, which writes every device
 * field as labelled lines. When the extra is missing the device stays null, the screen stays
 * unfilled, and share is disabled or shows a notice.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.UPnPDevice;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UPnPDeviceDetailsActivity2 extends ToolBaseActivity {
	/**
	 * Read once in onCreate and may be null when the intent carries no device; the copy, populate
	 * and share paths check for null before using it.
	 */
	private UPnPDevice device;

	private TextView ipAddressView;

	private TextView connectionNameView;

	private ImageButton moreButton;

	private ImageView iconView;
	/**
	 * Stored by onCreateOptionsMenu so setShareEnabled can reach the share item later; until then
	 * it is null and setShareEnabled does nothing.
	 */
	private Menu optionsMenu;

	/**
	 * This same list instance is handed to the adapter, so populateViews refills it in place and
	 * notifies the adapter instead of building a new one.
	 */
	private final ArrayList<CommonItem> items = new ArrayList<>();
	private CommonDetailsAdapter adapter;

	private void onConnectionNameClick(View view) {
		// Placeholder names are not copied, so only a real friendly name reaches the clipboard.
		if (device != null && !ValidationUtils.isPlaceholderValue(device.getFriendlyName())) {
			AndroidUtils.copyToClipboard(this, device.getFriendlyName());
		}
	}

	private void onIpAddressClick(View view) {
		if (device != null && !ValidationUtils.isPlaceholderValue(device.getIpAddress())) {
			AndroidUtils.copyToClipboard(this, device.getIpAddress());
		}
	}

	private void onMoreClick(View view) {
		showToolMenu(device.getIpAddress(), view);
	}

	/**
	 * Fills the header and rebuilds the rows from device.getAsArrayList. The more button is hidden
	 * when the address is a placeholder, because the tool menu is opened with that address. The
	 * icon URL is loaded with Picasso, and the bundled UPnP drawable is used when the device has
	 * no icon. With a null device nothing changes and the layout defaults stay.
	 */
	private void populateViews() {
		if (device != null) {
			ipAddressView.setText(device.getIpAddress());
			connectionNameView
					.setText(String.valueOf(device.getFriendlyNameOrNotAvailable()));

			items.clear();
			items.addAll(device.getAsArrayList(this));
			adapter.notifyDataSetChanged();

			if (ValidationUtils.isPlaceholderValue(device.getIpAddress())) {
				moreButton.setVisibility(View.GONE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(device.getIcon())) {
				int iconSize = (int) getResources().getDimension(R.dimen.ic_size);

				Picasso.get().load(device.getIcon())
						.error(R.drawable.ic_upnp_server)
						.resize(iconSize, iconSize)
						.centerCrop()
						.into(iconView);
			} else {
				iconView.setImageResource(R.drawable.ic_upnp_server);
			}
		}
	}

	/**
	 * Enables or disables the share item and sets its icon alpha to 255 or 127 (about half), so
	 * the disabled state also shows on the icon.
	 */
	protected void setShareEnabled(boolean enabled) {
		if (optionsMenu != null) {
			MenuItem item = optionsMenu.findItem(R.id.action_share);
			item.setEnabled(enabled);
			if (item.getIcon() != null) {
				item.getIcon().setAlpha(enabled ? 255 : 127);
			}
		}
	}

	/**
	 * Builds the share text: a blank line, one "Label: value" line for each of eleven fields, a
	 * dashed separator, the app tag formatted with the scanner name, and the store link. The file
	 * name is "UPnPScan_" plus the friendly name plus a formatted timestamp. Without a device only
	 * the nothing-to-share toast appears.
	 */
	protected void shareDevice() {
		String endTag = getString(R.string.by_app_name);
		if(device != null) {
			String friendlyNameLabel = getString(R.string.friendly_name)+ ": ";
			String ipAddressLabel = getString(R.string.ip_address)+ ": ";
			String uqnLabel = getString(R.string.udn)+ ": ";
			String manufacturerLabel = getString(R.string.manufacturer)+ ": ";
			String manufacturerUrlLabel = getString(R.string.manufacturer_url)+ ": ";
			String modelNameLabel = getString(R.string.model_name)+ ": ";
			String modelUrlLabel = getString(R.string.model_url)+ ": ";
			String modelDescLabel = getString(R.string.model_desc)+ ": ";
			String modelNumberlabel = getString(R.string.model_number)+ ": ";
			String presentationUrlLabel = getString(R.string.presentation_url)+ ": ";
			String locationLabel = getString(R.string.location)+ ": ";

			StringBuilder dataForShare = new StringBuilder();
			dataForShare.append("\n");
			dataForShare.append(friendlyNameLabel).append(device.getFriendlyNameOrNotAvailable()).append("\n");
			dataForShare.append(ipAddressLabel).append(device.getIpAddress()).append("\n");
			dataForShare.append(uqnLabel).append(device.getUdn()).append("\n");
			dataForShare.append(manufacturerLabel).append(device.getManufacturerOrNotAvailable()).append("\n");
			dataForShare.append(manufacturerUrlLabel).append(device.getManufacturerUrl()).append("\n");
			dataForShare.append(modelNameLabel).append(device.getModelName()).append("\n");
			dataForShare.append(modelUrlLabel).append(device.getModelUrl()).append("\n");
			dataForShare.append(modelDescLabel).append(device.getModelDescription()).append("\n");
			dataForShare.append(modelNumberlabel).append(device.getModelNumber()).append("\n");
			dataForShare.append(presentationUrlLabel).append(device.getPresentationUrl()).append("\n");
			dataForShare.append(locationLabel).append(device.getPath()).append("\n");
			dataForShare.append("\n");

			dataForShare.append("---------------------------------------\n\n");
			dataForShare.append("\n");
			dataForShare.append(String.format(endTag, getString(R.string.upnp_scanner))).append("\n");
			dataForShare.append(AndroidUtils.getAppStoreUrl(this)).append("\n\n");
			String fileName ="UPnPScan_"+device.getFriendlyName()+"_"+AndroidUtils.formatDateForFileName(System.currentTimeMillis());
			
			AndroidUtils.shareData(this, dataForShare, fileName);
		}else{
			AndroidUtils.showLongToast(this, getString(R.string.text_nothing_to_share));
		}
	}

	@Override
	public void onNetworkStateChanged(boolean isConnected) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_common);

		// getParcelableExtra returns null when the extra is absent, and the rest of the activity
		// treats that as having no device.
		device = getIntent().getParcelableExtra("upnp_device");

		TextView tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.friendly_name);

		// The device-type line is hidden because populateViews never sets it.
		findViewById(R.id.tvDeviceType).setVisibility(View.GONE);

		setupToolbar(device != null ? device.getFriendlyNameOrNotAvailable(): "Unavailable");
		connectionNameView = findViewById(R.id.tvConnectionName);

		ipAddressView = findViewById(R.id.tvIpAddress);
		iconView = findViewById(R.id.ivIcon);
		iconView.setVisibility(View.VISIBLE);

		View llConnectionName = findViewById(R.id.llConfigConnectionName);
		llConnectionName.setOnClickListener(this::onConnectionNameClick);

		View llIpAddress = findViewById(R.id.llConfigIpAddress);
		llIpAddress.setOnClickListener(this::onIpAddressClick);

		moreButton = findViewById(R.id.btnMore);
		moreButton.setOnClickListener(this::onMoreClick);

		RecyclerView rv = findViewById(R.id.recyclerView);
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setNestedScrollingEnabled(false);
		rv.addItemDecoration(new DividerItemDecoration( this,
				LinearLayoutManager.VERTICAL));

		// A tap on a row's more button opens the tool menu for that row's description; any other
		// tap on the row copies the description.
		adapter = new CommonDetailsAdapter(items) {

			@Override
			public void onItemClick(int position, View v) {

				if (v.getId() == R.id.btnMore) {
					showToolMenu(getItem(position).getDescription(), v);
				} else {
					AndroidUtils.copyToClipboard(UPnPDeviceDetailsActivity2.this,getItem(position).getDescription());
				}
			}
		};
		rv.setAdapter(adapter);

		// Runs after the adapter is created, since populateViews notifies it.
		populateViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tools_common_settings, menu);
		optionsMenu = menu;
		// Settings and help are hidden, leaving share, which is enabled only when a device was
		// received.
		if (menu != null) {
			menu.findItem(R.id.action_settings).setVisible(false);
			menu.findItem(R.id.action_help).setVisible(false);
		}
		setShareEnabled(device != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			shareDevice();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
