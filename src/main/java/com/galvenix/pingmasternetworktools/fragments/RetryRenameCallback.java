/*
 * Reconnect listener for the rename retry: onAbort reruns renameFile with the stored entry and
 * name, and onFinished returns to retryRename for another network check.
 */
package com.galvenix.pingmasternetworktools.fragments;

import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;

class RetryRenameCallback extends FtpTaskListener {
  final RetryRenameDialog dialog;

  RetryRenameCallback(RetryRenameDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onFinished() {
    dialog.fragment.retryRename(dialog.file, dialog.newName);
  }

  @Override
  public void onAbort() {
    dialog.fragment.renameFile(dialog.file, dialog.newName);
  }
}
