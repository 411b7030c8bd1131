/*
 * Stand-in for the play-services-maps LatLng (not served on Maven Central): an immutable pair of
 * latitude and longitude in degrees, as TraceInfo stores for a hop's geolocation.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
