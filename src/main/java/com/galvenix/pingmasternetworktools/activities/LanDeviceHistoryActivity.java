/*
 * Exposes LanDeviceHistoryActivity2 unchanged under the LanDeviceHistoryActivity class name.
 */
package com.galvenix.pingmasternetworktools.activities;

public class LanDeviceHistoryActivity extends LanDeviceHistoryActivity2{}
