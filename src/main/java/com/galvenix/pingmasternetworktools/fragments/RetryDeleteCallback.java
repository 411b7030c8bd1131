/*
 * Reconnect listener for the delete retry: onAbort reruns deleteFile on the stored entry, and
 * onFinished returns to retryDeleteFile for another network check.
 */
package com.galvenix.pingmasternetworktools.fragments;

import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;

class RetryDeleteCallback extends FtpTaskListener {
  final RetryDeleteDialog dialog;

  RetryDeleteCallback(RetryDeleteDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFinished() {
    dialog.fragment.retryDeleteFile(dialog.file);
  }

  @Override
  public void onAbort() {
    dialog.fragment.deleteFile(dialog.file);
  }
}
