/*
 * Stand-in for the ndt7 client library's Measurement: the JSON text message an ndt7 server sends
 * during a test, read with gson. Only the connection's server and the BBR minimum RTT
 * (microseconds) are kept.
 */
package net.measurementlab.ndt7.android.models;

import com.google.gson.annotations.SerializedName;

public class Measurement {
    @SerializedName("ConnectionInfo")
    private ConnectionInfo connectionInfo;
    @SerializedName("BBRInfo")
    private BBRInfo bbrInfo;

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public BBRInfo getBbrInfo() {
        return bbrInfo;
    }

    public static class ConnectionInfo {
        @SerializedName("Server")
        private String server;

        public String getServer() {
            return server;
        }
    }

    public static class BBRInfo {
        @SerializedName("MinRTT")
        private Long minRtt;

        public Long getMinRtt() {
            return minRtt;
        }
    }
}
