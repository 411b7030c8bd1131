/*
 * Subclass of FtpImageViewerActivity that adds nothing; all of its behavior is inherited.
 */
package com.galvenix.pingmasternetworktools.activities;

public class FTPImageViewerActivity extends FtpImageViewerActivity {
}
