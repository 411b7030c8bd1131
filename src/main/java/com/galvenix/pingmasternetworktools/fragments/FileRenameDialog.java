/*
 * Rename prompt opened from FileActionsDialog; the new name and the chosen entry are passed to
 * FtpClientFragment.renameFile.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.RenameDialog;

class FileRenameDialog extends RenameDialog {
  final FileActionsDialog owner;

  FileRenameDialog(FileActionsDialog owner, Context context, String name) {
    super(context, name);
    this.owner = owner;
  }

  @Override
  protected void onRename(String newName) {
    owner.fileAdapter.fragment.renameFile(owner.file, newName);
  }
}
