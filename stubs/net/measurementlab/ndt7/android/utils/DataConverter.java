/*
 * Stand-in for the ndt7 client library's DataConverter: the speed of a ClientResponse in Mbit/s
 * (bits per microsecond), 0 before any time has passed.
 */
package net.measurementlab.ndt7.android.utils;

import net.measurementlab.ndt7.android.models.ClientResponse;

public class DataConverter {
    public static double convertToMbps(ClientResponse response) {
        if (response == null || response.getElapsedTime() <= 0) {
            return 0;
        }
        return response.getNumBytes() * 8 / response.getElapsedTime();
    }
}
