/*
 * Checks whether the device's location service is on, which Android 9 and later require before
 * Wi-Fi details such as the SSID can be read. Without Play services there is no in-app switch, so
 * requestLocationEnabled reports the current state and the caller sends the user to the location
 * settings when it is off.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

public class LocationHelper {

    public interface LocationStateListener {
        void onLocationState(boolean isEnabled);
    }

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void requestLocationEnabled(LocationStateListener listener) {
        listener.onLocationState(isLocationEnabled());
    }
}
