/*
 * Reuses NetworkStatDetailActivity unchanged as NetworkStatisticsDetailActivity, adding no
 * behaviour.
 */
package com.galvenix.pingmasternetworktools.activities;

public class NetworkStatisticsDetailActivity extends NetworkStatDetailActivity {}
