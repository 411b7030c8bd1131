/*
 * Empty abstract parent that gives geo lookup result types a common type.
 */
package com.galvenix.pingmasternetworktools.models.geoapi;

public abstract class GeoInfoBase {

    public GeoInfoBase() {

    }
}
