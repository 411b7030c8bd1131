/*
 * The same hide-on-scroll listener as HidingScrollListener, under the name the FTP server list
 * uses: onHide when the list scrolls down, onShow when it scrolls back up.
 */
package com.galvenix.pingmasternetworktools.custom;

public abstract class ScrollVisibilityListener extends HidingScrollListener {
}
