/*
 * Reconnect listener for the download retry: onAbort reruns downloadFile on the stored entry, and
 * onFinished returns to retryDownload, which checks the network again.
 */
package com.galvenix.pingmasternetworktools.fragments;

import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;

class RetryDownloadCallback extends FtpTaskListener {
  final RetryDownloadDialog dialog;

  RetryDownloadCallback(RetryDownloadDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFinished() {
    dialog.fragment.retryDownload(dialog.file);
  }

  @Override
  public void onAbort() {
    dialog.fragment.downloadFile(dialog.file);
  }
}
