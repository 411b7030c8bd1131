/*
 * Stand-in for the ndt7 client library's Location: where the chosen test server is.
 */
package net.measurementlab.ndt7.android.models;

public class Location {
    private final String city;
    private final String country;

    public Location(String city, String country) {
        this.city = city;
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
