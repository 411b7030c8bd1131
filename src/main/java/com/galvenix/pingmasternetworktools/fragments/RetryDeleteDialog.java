/*
 * Offline retry dialog for deletions, shown by retryDeleteFile. Cancel leaves for a new-connection
 * screen with a connection-lost toast. Retry reconnects through runConnected with a
 * RetryDeleteCallback, which reads the fragment and entry back from this dialog.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import org.apache.commons.net.ftp.FTPFile;

class RetryDeleteDialog extends ConfirmDialog {
  final FtpClientFragment fragment;
  /**
   * The entry to delete; its name and directory flag are reused by the rerun.
   */
  final FTPFile file;

  RetryDeleteDialog(FtpClientFragment fragment, Context context, String name, int confirmResource, int cancelResource, boolean contentResource, int height, FTPFile file) {
    super(context, name, confirmResource, cancelResource, contentResource, height);
    this.fragment = fragment;
    this.file = file;
  }

  @Override
  public void onCancel() {
    fragment.activity.showNewConnection(false);
    AndroidUtils.showLongToast(fragment.activity, fragment.getString(R.string.connection_lost));
  }

  @Override
  public void onConfirm() {
    fragment.runConnected(new RetryDeleteCallback(this));
  }
}
