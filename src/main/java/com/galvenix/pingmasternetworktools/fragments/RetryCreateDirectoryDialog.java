/*
 * Offline retry dialog for directory creation, shown by retryCreateDirectory. Cancel leaves the
 * session for a new-connection screen with a connection-lost toast. Retry reconnects through
 * runConnected with a RetryCreateDirectoryCallback, which reads the fragment and path back from
 * this dialog.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

class RetryCreateDirectoryDialog extends ConfirmDialog {
  final FtpClientFragment fragment;
  /**
   * The directory name passed to retryCreateDirectory, kept for the rerun.
   */
  final String path;

  RetryCreateDirectoryDialog(FtpClientFragment fragment, Context context, String name, int confirmResource, int cancelResource, boolean contentResource, int height, String path) {
    super(context, name, confirmResource, cancelResource, contentResource, height);
    this.fragment = fragment;
    this.path = path;
  }

  @Override
  public void onCancel() {
    fragment.activity.showNewConnection(false);
    AndroidUtils.showLongToast(fragment.activity, fragment.getString(R.string.connection_lost));
  }

  @Override
  public void onConfirm() {
    fragment.runConnected(new RetryCreateDirectoryCallback(this));
  }
}
