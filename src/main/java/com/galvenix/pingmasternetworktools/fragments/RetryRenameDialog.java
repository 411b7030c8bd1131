/*
 * Offline retry dialog for renames, shown by retryRename. Cancel leaves for a new-connection
 * screen with a connection-lost toast. Retry reconnects with a RetryRenameCallback, which reads
 * the fragment, entry and target name back from this dialog.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import org.apache.commons.net.ftp.FTPFile;

class RetryRenameDialog extends ConfirmDialog {
  final FtpClientFragment fragment;
  final FTPFile file;
  /**
   * The target name is kept with the entry so the rerun renames to the same name.
   */
  final String newName;

  RetryRenameDialog(FtpClientFragment fragment, Context context, String name, int confirmResource, int cancelResource, boolean contentResource, int height, FTPFile file, String newName) {
    super(context, name, confirmResource, cancelResource, contentResource, height);
    this.fragment = fragment;
    this.file = file;
    this.newName = newName;
  }

  @Override
  public void onCancel() {
    fragment.activity.showNewConnection(false);
    AndroidUtils.showLongToast(fragment.activity, fragment.getString(R.string.connection_lost));
  }

  @Override
  public void onConfirm() {
    fragment.runConnected(new RetryRenameCallback(this));
  }
}
