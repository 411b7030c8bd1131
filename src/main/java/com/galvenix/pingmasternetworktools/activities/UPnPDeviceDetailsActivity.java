/*
 * Exposes UPnPDeviceDetailsActivity2 under this name and adds no behavior of its own.
 */
package com.galvenix.pingmasternetworktools.activities;

public class UPnPDeviceDetailsActivity extends UPnPDeviceDetailsActivity2 {
}
