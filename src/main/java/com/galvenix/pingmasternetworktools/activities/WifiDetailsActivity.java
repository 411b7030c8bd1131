/*
 * Inherits everything from WifiDetailActivity, adding no fields or methods.
 */
package com.galvenix.pingmasternetworktools.activities;

public class WifiDetailsActivity extends WifiDetailActivity {
}
