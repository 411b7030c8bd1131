/*
 * Reconnect listener for the upload retry: onAbort reruns uploadFile with the stored local file,
 * and onFinished returns to retryUpload, which checks the network again.
 */
package com.galvenix.pingmasternetworktools.fragments;

import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;

class RetryUploadCallback extends FtpTaskListener {
  final RetryUploadDialog dialog;

  RetryUploadCallback(RetryUploadDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFinished() {
    dialog.fragment.retryUpload(dialog.file);
  }

  @Override
  public void onAbort() {
    dialog.fragment.uploadFile(dialog.file);
  }
}
