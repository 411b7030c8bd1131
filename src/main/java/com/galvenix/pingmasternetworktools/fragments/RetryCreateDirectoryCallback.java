/*
 * Reconnect listener for the directory-creation retry: onAbort runs createDirectory with the
 * stored name, and onFinished returns to retryCreateDirectory, which checks the network and
 * prompts again.
 */
package com.galvenix.pingmasternetworktools.fragments;

import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;

class RetryCreateDirectoryCallback extends FtpTaskListener {
  final RetryCreateDirectoryDialog dialog;

  RetryCreateDirectoryCallback(RetryCreateDirectoryDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFinished() {
    dialog.fragment.retryCreateDirectory(dialog.path);
  }

  @Override
  public void onAbort() {
    dialog.fragment.createDirectory(dialog.path);
  }
}
