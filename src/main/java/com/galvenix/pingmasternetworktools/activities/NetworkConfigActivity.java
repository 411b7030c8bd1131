/*
 * Shows the details screen for the one configuration passed as the "configuration" intent extra,
 * whose getId() picks device (1), network (2), host (3), cellular (4) or Wi-Fi (5) behaviour in
 * every switch below. onCreate binds the views and builds the list once through refreshUi, then
 * setupByConnectionType attaches the id-specific telephony listener and permission banners. Later
 * changes arrive from the network-state callback, the telephony listener, the Wi-Fi signal poller,
 * local broadcasts and permission results. Each path writes into the sections reached through
 * Configuration's static accessors and then calls refreshUi, or patches single rows at fixed
 * positions. The poller and telephony listener are released in onDestroy, and the broadcast
 * receiver in onStop.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.api.IpLookup;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.MessageDialog;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.IPLookupInfo;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pmapputils.DeviceIdentity;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkUtils2;
import com.galvenix.pingmasternetworktools.pmapputils.ShellNetworkUtils;
import com.galvenix.pingmasternetworktools.pmapputils.SignalPoller;
import com.galvenix.pingmasternetworktools.pmapputils.TelephonyInfo;
import com.galvenix.pingmasternetworktools.pmapputils.WifiUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.LocationHelper;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

/**
 * Overrides the ToolBaseActivity hooks onPermissionsGranted, onPermissionsDenied,
 * onNetworkStateChanged and onClick, so the base class drives permission, connectivity and click
 * events into this screen.
 */
public class NetworkConfigActivity extends ToolBaseActivity  {

    private TextView deviceTypeText;
    private TextView ipAddressText;
    private TextView titleText;
    private TextView ipTypeText;
    private TextView connectionNameText;

    private RecyclerView recyclerView;
    /**
     * Read from the intent in onCreate before the first refreshUi, which dereferences it for the
     * header, the rows and the id switch.
     */
    private Configuration configuration;
    private CommonDetailsAdapter detailAdapter;

    /**
     * Backing list handed to the adapter in onCreate; refreshUi clears and refills this same
     * instance so the adapter keeps seeing it. Row 1 (manufacturer or cell signal) and row 4
     * (Wi-Fi dBm) are patched by position.
     */
    private ArrayList<CommonItem> items;

    private LinearLayout permissionLayout;
    private TextView permissionTitle;
    private TextView permissionText;

    private ImageButton moreButton;


    private LinearLayout emptyLayout;
    private AppBarLayout appBarLayout2;
    private NestedScrollView detailsScrollView;
    private TextView emptyText;

    /**
     * Created only for id 4 in setupByConnectionType; it stays null for other ids, which makes
     * start/stopPhoneStateListening no-ops.
     */
    private PhoneSignalListener phoneListener;
    /**
     * Set in onCreate before the first refreshUi, because for id 5 that call can start the poller
     * whose callback formats with it.
     */
    private String dbmFormat;

    /**
     * At most one poller exists: ensureWifiMonitor creates it lazily, and stopWifiMonitor stops it
     * and nulls the field so a later ensure can create a fresh one.
     */
    private SignalPoller wifiMonitor;

    /**
     * The Handler is built with a callback and no looper, so it binds to the calling thread's
     * looper, and the async result lands in onWifiMessage there.
     */
    private void registerWifiHandler() {
        NetworkUtils2.checkInternetAsync(new Handler(this::onWifiMessage));
    }

    /**
     * Feeds the Wi-Fi section its themed icon sets, status and strength label arrays and the
     * current enabled state; ensureWifiMonitor calls it only while isInitDone() is false.
     */
    private void initWifiConfig() {
        Configuration.getWifi().init(
                ThemeAttributes.getInstance().getWifiIcons(),
                ThemeAttributes.getInstance().getWifiNoNetworkIcons(),
                getResources().getStringArray(R.array.wifi_status),
                getResources().getStringArray(R.array.wifi_cell_strength),
                WifiUtils.isWifiEnabled(this)
                );
    }

    /**
     * Treats what == 1 as the Wi-Fi link having network access and any other value as not.
     * Returning false lets the Handler's own handleMessage also run, which a plain Handler leaves
     * empty.
     */
    private boolean onWifiMessage(Message msg) {
        Configuration.getWifi().setWifiInNetwork(msg.what == 1);

        // update general views
        showContent(Configuration.getWifi().isConnected());
        return false;
    }

    /**
     * Resolves in three tiers: an invalid MAC shows "Unavailable" at once; a cached
     * DatabaseManager entry is shown directly; otherwise "loading" is shown while
     * DnsServerRepository initializes, then resolveManufacturerOnUi finishes the lookup.
     */
    private void loadManufacturer(final String macAddress) {
        if (!ValidationUtils.isValidMac(macAddress)) {
            setManufacturerText("Unavailable");
            return;
        }

        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        String resolved = databaseManager.getManufacturerByMac(macAddress);
        if (!TextUtils.isEmpty(resolved)) {
            setManufacturerText(resolved);
            return;
        }

        setManufacturerText(getString(R.string.loading));
        // The callback is routed through runOnUiThread, so it may run on any thread without
        // touching views directly.
        DnsServerRepository.getInstance().ensureVendorsLoaded(this, () -> resolveManufacturerOnUi(macAddress));
    }

    /**
     * Only non-empty results are saved, so the next loadManufacturer for the same MAC returns from
     * the database tier; a miss shows "Unavailable" and is retried on every later call.
     */
    private void resolveManufacturerNow(final String macAddress) {
        String resolved = DnsServerRepository.getInstance().getVendorName(macAddress);
        if (!TextUtils.isEmpty(resolved)) {
            DatabaseManager.getInstance(this).saveManufacturer(macAddress, resolved);
            setManufacturerText(resolved);
        } else {
            setManufacturerText("Unavailable");
        }
    }

    private void resolveManufacturerOnUi(final String macAddress) {
        runOnUiThread(() -> resolveManufacturerNow(macAddress));
    }

    /**
     * Registered by startPhoneStateListening for signal-strength and service-state events; both
     * redraw the whole screen through refreshUi.
     */
    private class PhoneSignalListener extends PhoneStateListener {

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            if (serviceState != null) {
                refreshUi();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (signalStrength != null) {
                refreshUi();

                // Runs after refreshUi has rebuilt the items. It rewrites only the view for row 1,
                // not the items entry, so a later full rebind shows whatever getAsArrayList
                // produced.
                updateCellSignalDescription();
            }
        }
    }

    /**
     * Poller callback carrying the ASU value. It stores the strength, and while connected it
     * re-reads RSSI, patches row 4 and retries the internet check. It then swaps the header icon
     * when the strength maps to a drawable; -1 means no mapping, and the header is left alone.
     */
    private void onSignalStrengthChanged(int asu) {
        Configuration.getWifi().setWifiSignalStrength(asu);

        ipAddressText.setText(configuration.getIpAddressToDisplay());

        if(Configuration.getWifi().isConnected()) {

            Configuration.getWifi().setRssi(WifiUtils.getWifiRssi(this));

            // Skipped when fewer than six rows exist, for example right after a refresh that
            // produced a shorter list.
            if (items.size() >= 6) {
                if (Configuration.getWifi().isConnected()) {
                    String signalStrength = String.format(dbmFormat, Configuration.getWifi().getRssi());
                    // update signal strength description
                    items.get(4).setDescription(signalStrength);
                    updateListItem(signalStrength, 4);
                }
            }

            // Re-runs the async check on every poll while neither flag is set; once onWifiMessage
            // reports what == 1, isWifiInNetwork turns true and the retries stop.
            if (!Configuration.getCell().isCellIsInDataNetwork() && !Configuration.getWifi().isWifiInNetwork()) {
                registerWifiHandler();
            }
        }

        int drawableId = Configuration.getWifi().getImageIdFromSignalStrength();

        if (drawableId != -1) {
            deviceTypeText.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            ipAddressText.setText(configuration.getIpAddressToDisplay());
            connectionNameText.setText(configuration.getConnectionName());
        }
    }


    /**
     * Final step once location permission, and location services when required, are available: it
     * re-reads SSID/BSSID, rebuilds the screen and reports RESULT_OK to the launching activity.
     */
    private void onPermissionsReady() {
        // read SSID
        loadWifiNetworkName();

        refreshUi();

        detailAdapter.notifyDataSetChanged();

        setResult(RESULT_OK);
    }


    /**
     * Runs once from onCreate after the first refreshUi. Ids 2 and 5 only evaluate the location
     * banner; id 4 also starts telephony updates; ids 1 and 3 need no setup.
     */
    private void setupByConnectionType() {
        switch (configuration.getId()) {
            case 2: {
                updateWifiPermissionBanner();
            }
            break;
            case 4: {
                phoneListener = new PhoneSignalListener();
                startPhoneStateListening();

                updatePermissionBanner();
            }
            break;
            case 5: {
                updateWifiPermissionBanner();

            }
            break;
        }
    }


    /**
     * Reload path used on connectivity changes. Id 3 has no refreshUi here because loadHostInfo
     * calls it itself, either from the lookup callback or from its offline branch.
     */
    private void refreshByConnectionType() {
        switch (configuration.getId()) {
            case 1: {
                loadDeviceInfo();

                refreshUi();
            }
            break;
            case 2: {
                loadNetworkInfo();
                refreshUi();
            }
            break;
            case 3: {
                loadHostInfo();
            }
            break;
            case 4: {
                loadCellInfo();
                refreshUi();
            }
            break;
            case 5: {
                refreshUi();
            }
            break;
        }
    }

    /**
     * Redraws the header, rebuilds the rows from configuration, and hides the more button when the
     * address reads "Unavailable" in any case. It then runs the per-id follow-ups, so every
     * refresh for ids 1 and 5 repeats the manufacturer lookup, and for id 5 it also ensures the
     * poller.
     */
    private void refreshUi() {
        deviceTypeText.setText(configuration.getDeviceName());
        connectionNameText.setText(configuration.getConnectionName());
        ipAddressText.setText(configuration.getIpAddressToDisplay());
        if (configuration.getImageId() != -1) {
            deviceTypeText.setCompoundDrawablesWithIntrinsicBounds(0, configuration.getImageId(), 0, 0);
        }

        titleText.setText(configuration.getTitle());
        ipTypeText.setText(configuration.getIpType());

        // Cleared and refilled in place rather than replaced, because the adapter holds this list
        // instance.
        items.clear();
        items.addAll(configuration.getAsArrayList(this));

        if("Unavailable".equalsIgnoreCase(configuration.getIpAddressToDisplay())) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

        detailAdapter.notifyDataSetChanged();

        switch (configuration.getId()) {
            case 1:
                // Repeated on each refresh; after the first successful lookup the database tier in
                // loadManufacturer answers without a network round trip.
                loadManufacturer(Configuration.getDevice().getMacAddress());
                showContent(true);
                break;
            case 2:
                // Content is shown if either the system reports a connection or the Wi-Fi section
                // is flagged connected.
                showContent(AndroidUtils.isNetworkConnected(this) || Configuration.getWifi().isConnected());
                showNoInternetSnackbar(findViewById(R.id.coordinatorLayout));
                break;
            case 3:
                showContent(AndroidUtils.isNetworkConnected(this));

                showNoInternetSnackbar(findViewById(R.id.coordinatorLayout));
                break;
            case 4:
                showContent(true);

                // Set after the generic visibility check above, so the cellular screen never shows
                // the more button whatever its address reads.
                moreButton.setVisibility(View.GONE);
                break;
            case 5:
                // Ensures the Wi-Fi section is initialized and, when Wi-Fi is on, that a poller is
                // running. This is how the poller comes back after the receiver re-enables Wi-Fi.
                ensureWifiMonitor();
                loadManufacturer(Configuration.getWifi().getBssid());
                if (!Configuration.getCell().isCellIsInDataNetwork() && !Configuration.getWifi().isWifiInNetwork()) {
                    registerWifiHandler();
                }


                showContent(Configuration.getWifi().isConnected());

                moreButton.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Collects local IPv4, link-local IPv6, MAC and hostname into the device section. When the
     * hostname is a placeholder, the async lookup only stores the new name and does not redraw, so
     * it appears on the next refreshUi.
     */
    private void loadDeviceInfo() {
        Configuration.getDevice().init(
                DnsLookup.getLocalIpAddress(this),
                DnsLookup.getIpv6LinkLocalAddress(this),
                DeviceIdentity.getMacAddress(this),
                ShellNetworkUtils.getHostname(this)

        );

        if(ValidationUtils.isPlaceholderValue(Configuration.getDevice().getHostname())) {
            DnsLookup.lookupHostNameAsync(hostName -> { Configuration.getDevice().setHostname(hostName); });
        }
    }


    /**
     * Writes only for ids 1 and 5 and patches row 1. For id 2, which reaches loadManufacturer
     * through loadWifiInfo, the result is dropped.
     */
    private void setManufacturerText(String manufacturer) {
        switch (configuration.getId()) {
            case 1: {
                Configuration.getDevice().setManufacturer(manufacturer);

                // Row 1 must exist; with a shorter list only the section value is updated.
                if (items.size() >= 2) {
                    items.get(1).setDescription(manufacturer);
                    updateListItem(manufacturer, 1);
                }
            }
            break;

            case 5: {
                Configuration.getWifi().setManufacturer(manufacturer);

                if (items.size() >= 2) {
                    items.get(1).setDescription(manufacturer);
                    updateListItem(manufacturer, 1);
                }
            }
            break;
        }
    }


    /**
     * When a holder is obtained for the position, only that row's description is rewritten. A null
     * holder falls back to a full notifyDataSetChanged, which rebinds from items.
     */
    private void updateListItem(String description, int position) {
        CommonDetailsAdapter.CommonItemViewHolder viewHolder  = (CommonDetailsAdapter.CommonItemViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if(viewHolder != null) {
            detailAdapter.setItemDescription(viewHolder, description);
        } else {
            detailAdapter.notifyDataSetChanged();
        }
    }

    private void updateCellSignalDescription() {
        // Joins the dBm text and the ASU text, each from its own string resource, with a single
        // space.
        String signalStrength = String.format(getString(R.string.dbm_decimal), Configuration.getCell().getCellSignalDbm()) + " " + String.format(getString(R.string.asu), Configuration.getCell().getCellSignalAsu());

        updateListItem(signalStrength, 1);
    }


    private void resetWifi() {
        Configuration.getWifi().reset();
    }

    /**
     * Fills the cellular section with operator name and code, network type, airplane mode and
     * country. SIM data is read only with phone-state permission and expects getSimInfo to return
     * at least two entries: [0] SIM number, [1] phone number.
     */
    private void loadCellInfo() {
        Configuration.getCell().setCellSignalImageIds(ThemeAttributes.getInstance().getTowerIcons());

        Configuration.getCell().setNetworkOperatorName(TelephonyInfo.getNetworkOperatorName(this));
        Configuration.getCell().setNetworkOperatorId(TelephonyInfo.getNetworkOperatorCode(this));

        Configuration.getCell().setNetworkType(TelephonyInfo.getNetworkType2(this));
        Configuration.getCell().setInAirplaneMode(TelephonyInfo.isAirplaneModeOn(this));
        Configuration.getCell().getCellIdentityInfo().setCountry(TelephonyInfo.getNetworkCountry(this));

        if (AndroidUtils.hasPhoneStatePermission(this)) {
            String[] simInfo = TelephonyInfo.getSimInfo(this);
            Configuration.getCell().setSimNumber(simInfo[0]);
            Configuration.getCell().setPhoneNumber(simInfo[1]);
        }
    }

    /**
     * The two listen flags are combined with a bitwise OR into one mask; stopPhoneStateListening
     * passes LISTEN_NONE for the same listener to cancel both.
     */
    private void startPhoneStateListening() {
        if(phoneListener != null) {
            TelephonyManager telephonyManager = TelephonyInfo.getTelephonyManager(this);
            /* start listening for signal strength and service state changes */
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    private void stopPhoneStateListening() {
        if(phoneListener != null) {
            TelephonyManager telephonyManager = TelephonyInfo.getTelephonyManager(this);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * When online it asks IpLookup for the current public address, and the result fills the host
     * section and redraws. onError is empty, so a failed lookup leaves the previous values on
     * screen. When offline the section gets its default init() and is redrawn.
     */
    private void loadHostInfo() {

        if(AndroidUtils.isNetworkConnected(this)) {
            new IpLookup().lookupCurrentIp(this, appComponent, new IpLookup.IpLookupCallback() {
                @Override
                public void onResult(IPLookupInfo ipLookupInfo) {
                    Configuration.getHost().init(ipLookupInfo);

                    refreshUi();
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        } else {
            Configuration.getHost().init();

            refreshUi();
        }
    }

    /**
     * Stores the SSID, then, when WifiInfo is available, the BSSID and numeric readings converted
     * to strings, with the channel derived from the frequency. A null WifiInfo keeps the previous
     * values. It ends with a manufacturer lookup keyed by BSSID.
     */
    private void loadWifiInfo() {
        Configuration.getWifi().setWifiName(WifiUtils.getSsid(this));

        WifiInfo wifiInfo = WifiUtils.getConnectionInfo(this);
        if(wifiInfo != null) {
            Configuration.getWifi().setBssid(wifiInfo.getBSSID());
            Configuration.getWifi().setRssi(String.valueOf(wifiInfo.getRssi()));
            Configuration.getWifi().setFrequency(String.valueOf(wifiInfo.getFrequency()));
            Configuration.getWifi().setChannel(WifiUtils.getChannelAsString(wifiInfo.getFrequency()));
            Configuration.getWifi().setLinkSpeed(String.valueOf(wifiInfo.getLinkSpeed()));
        }

        loadManufacturer(Configuration.getWifi().getBssid());
    }

    /**
     * Both in-network flags are cleared first so a previous pass cannot leave stale state. For
     * mobile, a type name "MOBILE", operator "X" and generation "4G" give "MOBILE, X, 4G"; with an
     * empty operator the result is "MOBILE, 4G".
     */
    private void loadNetworkInfo() {

        ensureWifiMonitor();
        Configuration.getWifi().setWifiInNetwork(false);
        Configuration.getWifi().setConnected(false);
        Configuration.getCell().setCellIsInDataNetwork(false);

        if(AndroidUtils.isNetworkConnected(this)) {

            String displayValue = NetworkUtils2.getNetworkTypeName(this);

            if(NetworkUtils2.isWifiConnected(this)) {

                Configuration.getWifi().setConnected(true);
                Configuration.getWifi().setWifiName(WifiUtils.getSsid(this));

                displayValue += ", " + WifiUtils.getSsid(this);

                // Starts the async reachability check whose result sets isWifiInNetwork later
                // through onWifiMessage.
                registerWifiHandler();
                loadWifiInfo();

            } else if(NetworkUtils2.isMobileConnected(this)) {
                String operatorName = TelephonyInfo.getNetworkOperatorName(this);

                displayValue += ", " + (TextUtils.isEmpty(operatorName) ? operatorName : operatorName + ", ") + NetworkUtils2.getNetworkGeneration(this);

                Configuration.getCell().setCellIsInDataNetwork(true);
            } else {
                // Connected, but neither over Wi-Fi nor mobile: the label falls back to
                // "Unavailable".
                displayValue = "Unavailable";
            }

            Configuration.getNetwork().init(this, displayValue);

        } else {
            Configuration.getNetwork().init();
        }
    }


    /**
     * Same Wi-Fi reads as loadWifiInfo but without the manufacturer lookup, and it also rewrites
     * the network section's connection label. It runs from the permission-grant paths and does
     * nothing unless Wi-Fi is connected.
     */
    private void loadWifiNetworkName() {
        if(NetworkUtils2.isWifiConnected(this)) {

            String displayValue = NetworkUtils2.getNetworkTypeName(this);


            Configuration.getNetwork().setConnectionTypeFormatted(displayValue + ", " + WifiUtils.getSsid(this));

            Configuration.getWifi().setWifiName(WifiUtils.getSsid(this));

            WifiInfo wifiInfo = WifiUtils.getConnectionInfo(this);
            if(wifiInfo != null) {
                Configuration.getWifi().setBssid(wifiInfo.getBSSID());
                Configuration.getWifi().setRssi(String.valueOf(wifiInfo.getRssi()));
                Configuration.getWifi().setFrequency(String.valueOf(wifiInfo.getFrequency()));
                Configuration.getWifi().setChannel(WifiUtils.getChannelAsString(wifiInfo.getFrequency()));
                Configuration.getWifi().setLinkSpeed(String.valueOf(wifiInfo.getLinkSpeed()));
            }
        }
    }

    /**
     * Idempotent: the section is initialized once, and a poller is created only when Wi-Fi is
     * enabled and none exists yet.
     */
    private void ensureWifiMonitor() {
        if(!Configuration.getWifi().isInitDone()) {
            initWifiConfig();
        }

        if (WifiUtils.isWifiEnabled(this)) {
            if (wifiMonitor == null) {
                //create monitor
                SignalPoller wifiSignalMonitor = new SignalPoller();

                // configure before starting
                wifiSignalMonitor.configure(this, this::onSignalStrengthChanged);

                // Assigned before start() so the field already holds the poller if a callback or
                // stopWifiMonitor runs as soon as polling begins.
                wifiMonitor = wifiSignalMonitor;

                // start the monitor
                wifiSignalMonitor.start();
            }
        }
    }

    private void stopWifiMonitor() {
        if(wifiMonitor != null){
            wifiMonitor.stop();
        }
        wifiMonitor = null;
    }

    /**
     * Registered only for id 5 between onStart and onStop. WIFI_STATE_ENABLING and any other state
     * have no case and are ignored. The enabled branch does not start the poller itself;
     * refreshUi's id 5 branch does through ensureWifiMonitor.
     */
    private final BroadcastReceiver wifiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if("galvenix.intent.action.WIFI_STATUS_CHANGE".equalsIgnoreCase(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Configuration.getWifi().setWifiEnable(true);

                        refreshUi();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        // do nothing
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        // do nothing
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Configuration.getWifi().setWifiEnable(false);

                        // The poller is stopped before the section is reset, so no later poll
                        // writes stale strength data into the cleared section.
                        stopWifiMonitor();

                        resetWifi();
                        refreshUi();
                        break;
                }
            } else if("galvenix.intent.action.WIFI_NETWORK_CHANGE".equalsIgnoreCase(intent.getAction())) {
                // Only Wi-Fi NetworkInfo is handled: CONNECTED reloads the Wi-Fi data,
                // DISCONNECTED clears it, and intermediate states such as CONNECTING are ignored.
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (netInfo != null && ConnectivityManager.TYPE_WIFI == netInfo.getType()) {
                    switch (netInfo.getState()) {
                        case CONNECTED:

                            loadWifiInfo();

                            refreshUi();

                            break;
                        case DISCONNECTED:

                            resetWifi();

                            refreshUi();

                            break;
                        case UNKNOWN:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Records whether onStart registered the receiver, so onStop unregisters only what was
     * registered, as with ids other than 5.
     */
    private boolean receiverRegistered2 = false;


    /**
     * Chooses the cellular banner from the two permissions. Both granted hides it; location only
     * asks for phone state; phone state only asks for location; neither asks for both. The SIM
     * data and cell identity are then re-read where permitted.
     */
    private void updatePermissionBanner() {

        if(AndroidUtils.hasLocationPermission(this)) {
            if(AndroidUtils.hasPhoneStatePermission(this)) {
                permissionLayout.setVisibility(View.GONE);
            } else {
                permissionLayout.setVisibility(View.VISIBLE);
                permissionTitle.setText(R.string.permission_needed);
                permissionText.setText(Html.fromHtml(getString(R.string.permission_read_phone_state)));

                // Replaces the text set just above when AndroidUtils.isAndroid10OrLater() is true.
                if(AndroidUtils.isAndroid10OrLater()) {
                    permissionText.setText(Html.fromHtml(getString(R.string.permission_read_phone_state_android_q)));
                }
            }
        } else {
            if(AndroidUtils.hasPhoneStatePermission(this)) {
                permissionLayout.setVisibility(View.VISIBLE);
                permissionTitle.setText(R.string.permission_needed);
                permissionText.setText(Html.fromHtml(getString(R.string.permission_location)));

            } else {
                permissionLayout.setVisibility(View.VISIBLE);
                permissionTitle.setText(R.string.permissions_needed);
                permissionText.setText(Html.fromHtml(getString(R.string.permission_read_phone_state_location)));

                if(AndroidUtils.isAndroid10OrLater()) {
                    permissionText.setText(Html.fromHtml(getString(R.string.permission_read_phone_state_location_q)));
                }
            }
        }

        // applicable to Android versions below Android 10
        if (!AndroidUtils.isAndroid10OrLater()) {
            if (AndroidUtils.hasPhoneStatePermission(this)) {
                String[] simInfo = TelephonyInfo.getSimInfo(this);
                Configuration.getCell().setSimNumber(simInfo[0]);
                Configuration.getCell().setPhoneNumber(simInfo[1]);
            }
        }

        if(AndroidUtils.hasLocationPermission(this)) {
            // Cell identity is filled only with location permission; refreshUi then shows it,
            // while without that permission the screen is left as it was.
            TelephonyInfo.fillCellIdentity(this, Configuration.getCell().getNetworkOperatorId(), Configuration.getCell().getCellIdentityInfo());

            refreshUi();
        }
    }

    /**
     * Acts only when connected over Wi-Fi and AndroidUtils.isOreoMr1OrLater() is true; in every
     * other case the banner keeps its current visibility, which onCreate sets to hidden. Id 5 asks
     * for SSID and BSSID, while other ids ask for SSID only.
     */
    private void updateWifiPermissionBanner() {
        if(AndroidUtils.isNetworkConnected(this)) {
            if(NetworkUtils2.isWifiConnected(this)) {
                if(AndroidUtils.isOreoMr1OrLater()) {
                    if (AndroidUtils.hasLocationPermission(this)) {
                        findViewById(R.id.llPermissionLayout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.llPermissionLayout).setVisibility(View.VISIBLE);
                        permissionTitle.setText(R.string.permission_needed);
                        permissionText.setText(Html.fromHtml(configuration.getId() == 5 ? getString(R.string.permission_ssid_and_bssid_wifi) : getString(R.string.permission_ssid_network)));
                    }
                }
            }
        }
    }

    /**
     * Toggles between the details scroll view and the empty layout. The app bar is expanded on the
     * empty path, presumably so the empty message is not scrolled out of view.
     */
    private void showContent(boolean connected) {
        if(connected) {
            detailsScrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {
            expandAppBar2();

            detailsScrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Only the Wi-Fi screen sets its own empty message; other ids keep the layout's text.
            if(configuration.getId() == 5) {
                emptyText.setText(R.string.wifi_is_disconnected);
            }
        }
    }

    /**
     * Handles only request code 1. For ids 2 and 5, when isPieOrLater() is true, location services
     * must also be on. If they are off, the dialog's OK asks LocationHelper to enable them, and a
     * refusal opens the system location settings. Returning from settings reaches
     * onActivityResult, which re-enters this method and re-checks.
     */
    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> deniedPermissions) {
        if (requestCode == 1) {
            switch (configuration.getId()) {
                case 2:
                case 5:
                    updateWifiPermissionBanner();

                    if(AndroidUtils.hasLocationPermission(this)) {
                        if (AndroidUtils.isPieOrLater()) {
                            final LocationHelper locationHelper = new LocationHelper(this);
                            if(locationHelper.isLocationEnabled()) {
                                onPermissionsReady();
                            } else {
                                new MessageDialog(this, R.string.ssid_required_location_on, true) {
                                    private void handleLocationResult(boolean isEnabled) {
                                        if(isEnabled){
                                            onPermissionsReady();
                                        } else {
                                            NetworkConfigActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    }
                                    @Override
                                    protected void onOk() {
                                        locationHelper.requestLocationEnabled(this::handleLocationResult);
                                    }
                                }.showDialog();
                            }
                        } else {
                            onPermissionsReady();
                        }
                    }

                    break;

                // Cellular path: it reloads cell data and the banner and redraws, then reads Wi-Fi
                // names and reports RESULT_OK only once location permission is held.
                case 4:
                    loadCellInfo();
                    updatePermissionBanner();
                    refreshUi();

                    if(AndroidUtils.hasLocationPermission(this) ) {
                        // read SSID
                        loadWifiNetworkName();

                        setResult(RESULT_OK);
                    }
                    break;
            }
        }
    }

    /**
     * Request code 1 first refreshes the cellular screen. Then permissions that
     * shouldShowRequestPermissionRationale rejects, such as those denied with "don't ask again",
     * are counted. Two such permissions get the combined settings prompt; one gets text for that
     * specific permission; any other name gets no prompt.
     */
    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {

        if (requestCode == 1) {
            if(configuration.getId() == 4) {
                updatePermissionBanner();
                refreshUi();
            }
        }

        int counter = 0;
        String permissionToRequest = "";

        for (String permission: deniedPermissions) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // Holds the last matching permission, which is the one used when exactly one was
                // counted.
                permissionToRequest = permission;
                counter++;
            }
        }

        if(counter > 0) {
            if(counter == 2) {
                promptPermissionSettings(getString(R.string.these_permissions));
            } else {
                if(Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permissionToRequest)) {
                    promptPermissionSettings(getString(R.string.location_permission_text));
                } else if(Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permissionToRequest)) {
                    promptPermissionSettings(getString(R.string.read_phone_state_permission_text));
                }
            }
        }
    }

    /**
     * Subscribes the receiver to the two custom Wi-Fi actions; the strings must stay equal,
     * ignoring case, to those compared in wifiStatusReceiver.onReceive.
     */
    public void registerNetworkReceiver(BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("galvenix.intent.action.WIFI_NETWORK_CHANGE");
        intentFilter.addAction("galvenix.intent.action.WIFI_STATUS_CHANGE");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    public void unregisterNetworkReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void expandAppBar2() {
        if(appBarLayout2 != null) {
            appBarLayout2.setExpanded(true, true);
        }
    }

    /**
     * Ignores the connected flag and reloads whatever the current id needs.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        refreshByConnectionType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every returned result re-runs the grant path with an empty denied list, including a
        // return from the MAC lookup tool started with request code 0.
        onPermissionsGranted(1, new ArrayList<String>());
    }

    @Override
    public void onClick(View view) {
        // The allow link asks for location alone on Wi-Fi and network screens and for location
        // plus phone state on the cellular screen, always with request code 1 so the grant and
        // denial handlers pick it up.
        switch (view.getId()) {
            case R.id.tvAllow: {
                switch (configuration.getId()) {
                    case 2:
                    case 5:
                        askPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        break;

                    case 4:
                        askPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1);
                        break;
                }
            }
            break;
            case R.id.btnMore: {
                showToolMenu(configuration.getIpAddressToDisplay(), view);
            }
            break;
            case R.id.llConfigConnectionName: {
                // Placeholder values are not copied, so tapping an unavailable field does nothing.
                if(!ValidationUtils.isPlaceholderValue(configuration.getConnectionName())) {
                    AndroidUtils.copyToClipboard(this, configuration.getConnectionName());
                }
            }
            break;
            case R.id.llConfigIpAddress: {
                if(!ValidationUtils.isPlaceholderValue(configuration.getIpAddressToDisplay())) {
                    AndroidUtils.copyToClipboard(this, configuration.getIpAddressToDisplay());
                }
            }
            break;
            default: {
                super.onClick(view);
            }
        }
    }

    /**
     * Order matters: views and the adapter must exist before refreshUi populates them, and
     * setupByConnectionType runs after that first fill so its banner logic can redraw the rows
     * again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_common);

        emptyLayout = findViewById(R.id.llEmpty);
        appBarLayout2 = findViewById(R.id.appBarLayout);
        emptyText = findViewById(R.id.tvEmpty);
        detailsScrollView = findViewById(R.id.scrollViewDetails);


        setupToolbar(getString(R.string.net_config));

        findViewById(R.id.llConfigConnectionName).setOnClickListener(this);
        findViewById(R.id.llConfigIpAddress).setOnClickListener(this);

        deviceTypeText = findViewById(R.id.tvDeviceType);
        ipAddressText = findViewById(R.id.tvIpAddress);
        titleText = findViewById(R.id.tvTitle);
        ipTypeText = findViewById(R.id.tvIptype);
        connectionNameText = findViewById(R.id.tvConnectionName);
        recyclerView = findViewById(R.id.recyclerView);
        permissionTitle = findViewById(R.id.tvPermissionTextTitle);
        permissionLayout = findViewById(R.id.llPermissionLayout);
        permissionText = findViewById(R.id.tvPermissionText);

        // hide permission layout by default
        permissionLayout.setVisibility(View.GONE);
        // hide permission layout by default
        findViewById(R.id.llPermissionLayout).setVisibility(View.GONE);
        // allow text
        findViewById(R.id.tvAllow).setOnClickListener(this);

        moreButton = findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        /*
          disable nested scrolling, parent scrollview
          will handle scrolling
         */
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        configuration = getIntent().getParcelableExtra("configuration");

        items = new ArrayList<>();
        // A tap on a row's more button opens the MAC lookup tool for action rows, passing the
        // row's description, and shows the tool menu for other rows; any other tap copies the
        // description to the clipboard.
        detailAdapter = new CommonDetailsAdapter(items) {

            @Override
            public void onItemClick(int position, View view) {
                switch (view.getId()) {
                    case R.id.btnMore: {
                        if(detailAdapter.getItem(position).isAction()) {
                            Intent macLookup = new Intent(NetworkConfigActivity.this, ToolsActivity.class);
                            macLookup.putExtra("id", R.id.nav_mac_lookup);
                            macLookup.putExtra("host_or_ip_address", getItem(position).getDescription());
                            NetworkConfigActivity.this.startActivityForResult(macLookup, 0);

                        } else {
                            showToolMenu(detailAdapter.getItem(position).getDescription(), view);
                        }
                        break;
                    }
                    default: {
                        AndroidUtils.copyToClipboard(NetworkConfigActivity.this, getItem(position).getDescription());
                    }
                }
            }
        };
        recyclerView.setAdapter(detailAdapter);
        dbmFormat = getString(R.string.dbm);

        refreshUi();
        setupByConnectionType();
    }

    /**
     * Releases the poller and the telephony listener; the broadcast receiver is already released
     * in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopWifiMonitor();
        stopPhoneStateListening();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the Wi-Fi screen listens for Wi-Fi broadcasts, and only while visible.
        if(configuration.getId() == 5) {
            registerNetworkReceiver(wifiStatusReceiver);
            receiverRegistered2 = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(receiverRegistered2) {
            unregisterNetworkReceiver(wifiStatusReceiver);
            receiverRegistered2 = false;
        }
    }
}
