/*
 * Menu of actions for one long-pressed entry, holding the adapter that reaches the fragment and
 * the chosen FTPFile that the follow-up dialogs act on.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.pro.R;

import org.apache.commons.net.ftp.FTPFile;

class FileActionsDialog extends IconListDialog {
  final FtpClientFileAdapter fileAdapter;
  final FTPFile file;

  FileActionsDialog(FtpClientFileAdapter fileAdapter, Context context, DialogItem[] items, FTPFile file) {
    super(context, items);
    this.fileAdapter = fileAdapter;
    this.file = file;
  }

  @Override
  protected void onPositionChosen(int selectedItem) {
    // Position 0 opens the rename prompt pre-filled with the current name; position 1 asks before
    // deleting, with wording picked by whether the entry is a directory.
    switch (selectedItem) {
      case 0:
        new FileRenameDialog(this, fileAdapter.fragment.activity, file.getName()).showDialog();
        break;
      case 1:
        new DeleteConfirmDialog(this, fileAdapter.fragment.activity, file.isDirectory()
            ? R.string.delete_dir_confirmation : R.string.delete_file_confirmation, true).showDialog();
        break;
    }
  }
}
