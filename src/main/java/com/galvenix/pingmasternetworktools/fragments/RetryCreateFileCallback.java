/*
 * Reconnect listener for the file-creation retry: onAbort runs createFile with the stored name,
 * and onFinished returns to retryCreateFile, which checks the network again.
 */
package com.galvenix.pingmasternetworktools.fragments;

import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;

class RetryCreateFileCallback extends FtpTaskListener {
  final RetryCreateFileDialog dialog;

  RetryCreateFileCallback(RetryCreateFileDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFinished() {
    dialog.fragment.retryCreateFile(dialog.path);
  }

  @Override
  public void onAbort() {
    dialog.fragment.createFile(dialog.path);
  }
}
