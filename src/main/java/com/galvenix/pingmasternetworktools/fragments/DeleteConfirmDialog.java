/*
 * Confirmation shown before deletion from FileActionsDialog; confirming deletes the chosen entry
 * through FtpClientFragment.deleteFile, and declining does nothing here.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;

class DeleteConfirmDialog extends ConfirmDialog {
  final FileActionsDialog owner;

  DeleteConfirmDialog(FileActionsDialog owner, Context context, int id, boolean shouldCancel) {
    super(context, id, shouldCancel);
    this.owner = owner;
  }

  @Override
  public void onConfirm() {
    owner.fileAdapter.fragment.deleteFile(owner.file);
  }
}
