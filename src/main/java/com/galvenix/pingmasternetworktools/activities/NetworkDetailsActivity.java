/*
 * Reuses NetworkConfigActivity unchanged under the NetworkDetailsActivity class name.
 */
package com.galvenix.pingmasternetworktools.activities;

public class NetworkDetailsActivity extends NetworkConfigActivity {}
