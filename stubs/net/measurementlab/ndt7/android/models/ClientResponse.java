/*
 * Stand-in for the ndt7 client library's ClientResponse: the client's own count of one test
 * direction so far, the bytes moved and the time elapsed since the test began (microseconds, as
 * the ndt7 protocol's AppInfo).
 */
package net.measurementlab.ndt7.android.models;

public class ClientResponse {
    private final long elapsedTime;
    private final double numBytes;
    private final String test;

    public ClientResponse(long elapsedTime, double numBytes, String test) {
        this.elapsedTime = elapsedTime;
        this.numBytes = numBytes;
        this.test = test;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public double getNumBytes() {
        return numBytes;
    }
}
