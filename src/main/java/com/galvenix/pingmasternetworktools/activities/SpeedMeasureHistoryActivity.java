/*
 * Reuses SpeedHistoryActivity unchanged as SpeedMeasureHistoryActivity, adding no behaviour.
 */
package com.galvenix.pingmasternetworktools.activities;

public class SpeedMeasureHistoryActivity extends SpeedHistoryActivity {}
