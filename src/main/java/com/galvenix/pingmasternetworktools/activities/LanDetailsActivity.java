/*
 * Exposes LanDetailsActivity2 unchanged under the LanDetailsActivity class name.
 */
package com.galvenix.pingmasternetworktools.activities;

public class LanDetailsActivity extends LanDetailsActivity2{}
