/*
 * Exposes SpeedHistoryDetailsActivity2 unchanged under the SpeedHistoryDetailsActivity class name.
 */
package com.galvenix.pingmasternetworktools.activities;

public class SpeedHistoryDetailsActivity extends SpeedHistoryDetailsActivity2 {}
