/*
 * Subclass of FileEditActivity that adds nothing; all of its behavior is inherited.
 */
package com.galvenix.pingmasternetworktools.activities;

public class FTPFileEditActivity extends FileEditActivity {
}
