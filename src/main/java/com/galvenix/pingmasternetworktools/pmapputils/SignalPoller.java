/*
 * Reports the current Wi-Fi signal level once a second on the Handler's thread until stopped.
 * configure must run before start so the manager and callback are set, and start removes any
 * pending post so only one polling loop runs.
 */
package com.galvenix.pingmasternetworktools.pmapputils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

public class SignalPoller implements Runnable {
	private SignalListener callback;

	private WifiManager wifiManager;
	private final Handler handler = new Handler();

	public SignalPoller configure(Context context, SignalListener callback) {
		wifiManager = WifiUtils.getWifiManager(context);
		this.callback = callback;
		return this;
	}

	public void start() {
		stop();
		handler.post(this);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (callback != null) {
			callback.onRssi(WifiUtils.getSignalStrengthLevel(wifiManager));
		}
		handler.postDelayed(this, 1000);
	}

	public interface SignalListener {
		void onRssi(int val);
	}
}
