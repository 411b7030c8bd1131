/*
 * Scans nearby Wi-Fi access points every two seconds and turns each batch into per-AP results and
 * per-channel ratings for either the 2.4 GHz or the 5 GHz band. start loads the vendor table if it
 * is missing, then startWifiScan registers a scan-results receiver and begins the repeating scan
 * runnable. Each broadcast feeds processScanResults, which refills the results list and calls
 * notifyListeners. notifyListeners rebuilds the channel list for the selected band, rates every
 * channel against the current results, derives the summary string, and pushes both lists to the
 * registered listeners. stop removes the receiver and the runnable and drops all listeners.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.galvenix.pingmasternetworktools.models.WifiChannel;
import com.galvenix.pingmasternetworktools.models.WifiChannelAccessPoint;
import com.galvenix.pingmasternetworktools.models.WifiResult;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.RoundRobinAssigner;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiChannelScanner {
	// region Instance State
	private final ArrayList<WifiResult> results = new ArrayList<>();
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this scanner. The scanner must be constructed on a Looper thread, and the scan runnable runs
	 * there.
	 */
	private final Handler handler = new Handler();
	/**
	 * These are synchronized lists because notifyListeners iterates them inside synchronized
	 * blocks while other calls may add or remove listeners.
	 */
	private final List<CallbackContract.ListListener<WifiResult>> resultListeners = Collections.synchronizedList(new ArrayList());
	private final List<CallbackContract.PairListListener<WifiChannel, String>> channelListeners = Collections.synchronizedList(new ArrayList());
	/**
	 * Both maps key frequency in MHz to channel number. SparseIntArray keeps its keys sorted, so
	 * rebuildChannels walks the channels in ascending frequency.
	 */
	private final SparseIntArray channels2Ghz = new SparseIntArray();
	private final SparseIntArray channels5Ghz = new SparseIntArray();
	private final ArrayList<WifiChannel> channels = new ArrayList();
	private Context context;
	private WifiManager wifiManager;
	private RoundRobinAssigner colorPalette;
	private String[] channelWidthNames;
	private int[] channelWidthValues;
	/**
	 * Holds the comma-separated channel numbers of the quietest channels, or stays empty when no
	 * channel qualifies.
	 */
	private String channelSummary = "";
	private boolean use5Ghz = false;
	private boolean scanning;
	private volatile boolean startPending;
	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive after stop, or before startWifiScan has set the flag, are
			// ignored.
			if (!scanning) {
				return;
			}
			processScanResults(wifiManager.getScanResults());
		}
	};
	private final Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			// Re-posts itself every 2000 ms until stop removes it. Results arrive asynchronously
			// through scanReceiver, not here.
			wifiManager.startScan();
			handler.postDelayed(this, 2000L);
		}
	};
	// endregion

	// region Lifecycle / Scan
	void setUse5Ghz(boolean use5Ghz) {
		// Re-rates the channels immediately from the last scan batch instead of waiting for the
		// next broadcast. This runs even when no scan is active.
		this.use5Ghz = use5Ghz;
		notifyListeners();
	}

	/**
	 * Replaces any previous listeners with exactly these two before scanning begins.
	 */
	public void start(Context context, CallbackContract.ListListener<WifiResult> progressCallback, CallbackContract.PairListListener<WifiChannel, String> finishCallback) {
		this.context = context;
		resultListeners.clear();
		channelListeners.clear();
		resultListeners.add(progressCallback);
		channelListeners.add(finishCallback);
		start(context);
	}

	/**
	 * context is only set by start, so this relies on start having run. Calling it while not
	 * scanning only cancels a start that is waiting for the vendor table.
	 */
	public void stop() {
		startPending = false;
		if (scanning) {
			handler.removeCallbacks(scanRunnable);
			context.unregisterReceiver(scanReceiver);
			resultListeners.clear();
			channelListeners.clear();
			scanning = false;
		}
	}

	// ── Channel Scoring (Algorithms & Formulas) ──────────────────────────
	/**
	 * Rates a channel by the strongest AP in range of it that is not the connected one;
	 * a higher value means a quieter channel.
	 */
	private int rateChannel(int frequency, int maxLevel) {
		// -100 is the floor. Only an AP strictly stronger than the current maximum replaces it,
		// and the connected AP never counts, so a channel used only by your own AP rates as empty.
		int maxStrength = -100;
		for (WifiResult item : getResultsOnChannel(frequency)) {
			if (item.isConnected()) continue;
			if (WifiManager.compareSignalLevel(item.getLevel(), maxStrength) <= 0) continue;
			maxStrength = item.getLevel();
		}
		// calculateSignalLevel returns 0 to maxLevel-1, so the rating runs from 1 (a strong
		// neighbour) up to maxLevel (none heard). Example with maxLevel 10: if the strongest
		// neighbour maps to level 7, the rating is 10 - 7 = 3.
		return (maxLevel - WifiManager.calculateSignalLevel(maxStrength, maxLevel));
	}

	/**
	 * Free-space path loss estimate of the distance in metres.
	 */
	private double estimateDistance(double signalLevel, double freq) {
		// Example: a level of -60 at 2412 MHz gives (27.55 - 67.65 + 60) / 20 ≈ 0.995, so about
		// 9.9 m. Math.abs drops the sign, so only the magnitude of the level matters.
		double exp = (27.55 - (20 * Math.log10(freq)) + Math.abs(signalLevel)) / 20.0;
		return Math.pow(10.0, exp);
	}
	// ─────────────────────────────────────────────────────────────────────────

	private void updateChannelSummary() {
		channelSummary = "";
		final ArrayList<WifiChannelAccessPoint> accessPoints = new ArrayList();
		for (final WifiChannel ch : channels) {
			// Here the score uses a 5-level scale, unlike the 10-level rating stored per channel.
			// A score of 4 or 5 means the strongest foreign AP falls in one of the two lowest
			// levels.
			final int score = this.rateChannel(ch.getFrequency(), 5);
			if (score >= 4) {
				final int apCount = this.getResultsOnChannel(ch.getFrequency()).size();
				final WifiChannelAccessPoint channelAp = new WifiChannelAccessPoint();
				channelAp.setAccessPointCount(apCount);
				channelAp.setWifiChannel(ch);
				accessPoints.add(channelAp);
			}
		}
		// Sorts by how many APs cover the channel, fewest first. Collections.sort is stable, so
		// ties keep the ascending-frequency order of channels.
		Collections.sort(accessPoints, (first, second) -> Integer.compare(first.getAccessPointCount(), second.getAccessPointCount()));
		final StringBuilder summaryBuilder = new StringBuilder();
		// Example: if channels 1, 6 and 11 qualify with 3, 0 and 2 APs, the summary becomes "6,
		// 11, 1".
		for (int i = 0; i < accessPoints.size(); ++i) {
			if (i < 10) {
				// Only want the top 10
				if (summaryBuilder.length() > 0) {
					summaryBuilder.append(", ");
				}
				final WifiChannel chan = accessPoints.get(i).getWifiChannel();
				summaryBuilder.append(String.valueOf(chan.getChannel()));
			}
		}
		if (summaryBuilder.length() > 0) {
			channelSummary = summaryBuilder.toString();
		}
	}

	private String[] getChannelWidthNames(Context context) {
		Resources resources = context.getResources();
		return resources.getStringArray(R.array.wifi_channel_width);
	}

	private int[] getChannelWidthValues(Context context) {
		Resources resources = context.getResources();
		return resources.getIntArray(R.array.wifi_channel_width_value);
	}

	private int getColorForBssid(String bssid) {
		// Until startWifiScan builds the palette, every AP gets the theme accent colour.
		return (colorPalette != null) ? colorPalette.assign(bssid) : ThemeAttributes.getInstance().getAccentColor(context);
	}

	private String getSecurityType(String capabilities) {
		String[] securityModes = {"WEP", "WPA", "WPA2", "WPA-EAP", "IEEE8021X"};
		// Scans from the end so that later, more specific entries win. For example,
		// "[WPA2-PSK-CCMP]" matches "WPA2" before it can match "WPA". Capabilities without any
		// listed token yield "Open".
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (capabilities.contains(securityModes[i])) {
				return securityModes[i];
			}
		}
		return "Open";
	}

	/**
	 * Putting an existing key overwrites it, so calling this on every start never duplicates
	 * channels.
	 */
	private void initChannelMaps() {
		int freq;
		for (freq = 2412; freq <= 2472; freq = freq + 5) {
			channels2Ghz.put(freq, WifiUtils.getChannelNumber(freq));
		}

		for (freq = 5170; freq <= 5320; freq = freq + 10) {
			channels5Ghz.put(freq, WifiUtils.getChannelNumber(freq));
		}

		for (freq = 5500; freq <= 5640; freq = freq + 10) {
			channels5Ghz.put(freq, WifiUtils.getChannelNumber(freq));
		}

		for (freq = 5660; freq <= 5720; freq = freq + 10) {
			channels5Ghz.put(freq, WifiUtils.getChannelNumber(freq));
		}

		for (freq = 5745; freq <= 5805; freq = freq + 10) {
			channels5Ghz.put(freq, WifiUtils.getChannelNumber(freq));
		}

		channels5Ghz.put(5825, WifiUtils.getChannelNumber(5825));
	}

	private void start(final Context context) {
		// processScanResults asks the vendor table for manufacturer names, so when the table is
		// empty scanning only begins from the load callback.
		final VendorPortLookup vpl = DnsServerRepository.getInstance();

		initChannelMaps();

		if (!vpl.hasVendors()) {
			startPending = true;
			vpl.ensureVendorsLoaded(context, () -> {
				if (startPending) {
					startPending = false;
					this.startWifiScan();
				}
			});
		} else {
			startWifiScan();
		}
	}

	private void notifyListeners() {
		// Channels are rebuilt first so channelSummary matches the results about to be delivered.
		// Listeners receive this scanner's own lists, which are cleared and refilled on the next
		// update.
		rebuildChannels(use5Ghz);
		synchronized (resultListeners) {
			for (CallbackContract.ListListener<WifiResult> listener : resultListeners) {
				listener.onResults(results);
			}
		}

		synchronized (channelListeners) {
			for (CallbackContract.PairListListener<WifiChannel, String> listener : channelListeners) {
				listener.onResults(channels, channelSummary);
			}
		}
	}

	private void startWifiScan() {
		// Picks the palette that matches the app theme; the theme name is compared without regard
		// to case.
		int[] colors = "theme_dark".equalsIgnoreCase(AppSettings.getInstance(context).getAppTheme())
				? context.getResources().getIntArray(R.array.wifi_colors)
				: context.getResources().getIntArray(R.array.wifi_colors_light_theme);
		colorPalette = new RoundRobinAssigner(colors);
		channelWidthNames = getChannelWidthNames(context);
		channelWidthValues = getChannelWidthValues(context);
		wifiManager = WifiUtils.getWifiManager(context);
		// Set before registering the receiver so the first broadcast is not discarded by the
		// receiver's guard.
		scanning = true;
		context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		handler.post(scanRunnable);
	}

	private void rebuildChannels(boolean use5Ghz) {
		channels.clear();
		if (use5Ghz) {
			for (int i = 0; i < channels5Ghz.size(); i++) {
				final WifiChannel channel = new WifiChannel();
				channel.setFrequency(channels5Ghz.keyAt(i));
				// get always finds the key, because the frequency came from keyAt.
				channel.setChannel(channels5Ghz.get(channel.getFrequency()));
				channel.setRating(this.rateChannel(channels5Ghz.keyAt(i), 10));
				channels.add(channel);
			}
		} else {
			for (int i = 0; i < channels2Ghz.size(); i++) {
				final WifiChannel channel = new WifiChannel();
				channel.setFrequency(channels2Ghz.keyAt(i));
				channel.setChannel(channels2Ghz.get(channel.getFrequency()));
				channel.setRating(this.rateChannel(channels2Ghz.keyAt(i), 10));
				channels.add(channel);
			}
		}

		updateChannelSummary();
	}
	// endregion

	// region Scan Result Processing
	private void processScanResults(List<ScanResult> scanResults) {
		// A null or empty batch leaves the previous results and listeners untouched, so the
		// display keeps the last non-empty scan.
		if (scanResults == null) {
			return;
		}
		if (scanResults.size() == 0) {
			// Nothing worth updating
			// or hasn't found anything yet
			return;
		}
		results.clear();

		WifiInfo currentWifi = WifiUtils.getConnectionInfo(context);
		// Stays empty when there is no connection info. getBSSID may also return null, which the
		// TextUtils.isEmpty check below treats like empty.
		String currentBssid = "";
		if (currentWifi != null) {
			currentBssid = currentWifi.getBSSID();
		}

		for (ScanResult wifiResult : scanResults) {
			final WifiResult result = new WifiResult();
			result.setSsid(wifiResult.SSID);
			result.setBssid(wifiResult.BSSID);

			if (ValidationUtils.isValidMac(result.getBssid())) {
				final VendorPortLookup vpl = DnsServerRepository.getInstance();
				result.setManufacturer(vpl.getVendorName(result.getBssid()));
			}

			result.setColor(getColorForBssid(result.getBssid()));
			result.setCapabilities(wifiResult.capabilities);
			result.setFrequency(wifiResult.frequency);
			result.setSecurity(getSecurityType(wifiResult.capabilities));
			result.setLevel(wifiResult.level);
			result.setOldLevelValue(-100);
			result.setDistanceInMeter(estimateDistance(wifiResult.level, wifiResult.frequency));
			result.setChannel(WifiUtils.getChannelAsString(wifiResult.frequency));
			// String.valueOf turns a null BSSID into "null" instead of throwing, and the
			// comparison ignores case.
			result.setConnected(String.valueOf(wifiResult.BSSID).equalsIgnoreCase(currentBssid));

			// Only map channel widths that have an entry in the local arrays.
			if (wifiResult.channelWidth >= 0 && wifiResult.channelWidth <= 4) {
				// Indices 0 to 4 are read directly from the two resource arrays, so each array
				// needs at least five entries. Any other width leaves the width name, width value,
				// centre frequency and overlap unset.
				result.setChannelWidth(channelWidthNames[wifiResult.channelWidth]);
				result.setChannelWidthAsInt(channelWidthValues[wifiResult.channelWidth]);
				result.setCenterFrequency(wifiResult.centerFreq0);
				result.setCenterChannel(WifiUtils.getChannelAsString(result.getCenterFrequency()));
				if (!TextUtils.isEmpty(currentBssid)) {
					if (!result.isConnected()) {
						// Overlap with the connected AP is only computed when a connected BSSID is
						// known and this AP is a different one.
						result.setOverlappingWithConnected(result.checkChannelIsInRangeOfThisAp(currentWifi.getFrequency()));
					}
				}
			}

			// String.valueOf yields "null" when venueName is null.
			result.setVenueName(String.valueOf(wifiResult.venueName));
			results.add(result);
		}

		notifyListeners();
	}

	/**
	 * Returns the results whose channel range covers the given frequency.
	 */
	public ArrayList<WifiResult> getResultsOnChannel(int targetChannel) {
		// Matches by whether each AP's channel range covers the given frequency, not by channel
		// number. Returns a new list, which is empty before the first scan.
		final ArrayList<WifiResult> onChannel = new ArrayList();
		for (final WifiResult result : results) {
			if (result.checkChannelIsInRangeOfThisAp(targetChannel)) {
				onChannel.add(result);
			}
		}
		return onChannel;
	}

	// endregion

	// region Public Query / Listener Management
	public boolean isScanning() {
		return scanning;
	}

	public void addResultListener(final CallbackContract.ListListener<WifiResult> listener) {
		// Listeners added or removed while no scan is active are ignored, and start clears the
		// list anyway.
		if (scanning) {
			resultListeners.add(listener);
		}
	}

	public void removeResultListener(final CallbackContract.ListListener<WifiResult> listener) {
		if (scanning) {
			resultListeners.remove(listener);
		}
	}
	// endregion

}
