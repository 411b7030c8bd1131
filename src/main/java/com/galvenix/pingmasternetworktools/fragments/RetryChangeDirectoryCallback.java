/*
 * Reconnect listener for the change-directory retry: onAbort reruns changeDirectory with the
 * stored path, and onFinished returns to retryChangeDirectory for another network check.
 */
package com.galvenix.pingmasternetworktools.fragments;

import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;

class RetryChangeDirectoryCallback extends FtpTaskListener {
  final RetryChangeDirectoryDialog dialog;

  RetryChangeDirectoryCallback(RetryChangeDirectoryDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFinished() {
    dialog.fragment.retryChangeDirectory(dialog.path);
  }

  @Override
  public void onAbort() {
    dialog.fragment.changeDirectory(dialog.path);
  }
}
