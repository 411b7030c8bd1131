/*
 * Links list rows to fragment actions: a tap enters a directory or opens a file through
 * downloadFile, and a long press offers rename and delete. Taps index the fragment's shared files
 * list, the same object handed to the superclass constructor.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;
import android.view.View;

import com.galvenix.pingmasternetworktools.adapters.FtpFileAdapter;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

class FtpClientFileAdapter extends FtpFileAdapter {
  final FtpClientFragment fragment;

  FtpClientFileAdapter(FtpClientFragment fragment, Context context, ArrayList<FTPFile> files) {
    super(context, files);
    this.fragment = fragment;
  }

  @Override
  public void onFileClicked(int index, View view) {
    FTPFile file = fragment.files.get(index);
    // Entries for which file.isSymbolicLink() is true are also entered by name, like directories.
    if (file.isDirectory() || file.isSymbolicLink()) {
      fragment.changeDirectory(file.getName());
    } else {
      fragment.downloadFile(file);
    }
  }

  @Override
  public void onFileLongClicked(int index, View view) {
    super.onFileLongClicked(index, view);
    FTPFile file = fragment.adapter.getFile(index);
    DialogItem deleteItem = new DialogItem(fragment.getString(R.string.delete), R.drawable.ic_delete);
    DialogItem renameItem = new DialogItem(fragment.getString(R.string.rename), R.drawable.ic_edit);
    // Rename comes first and delete second, matching the case numbers in FileActionsDialog.
    new FileActionsDialog(this, fragment.getActivity(), new DialogItem[]{renameItem, deleteItem}, file).showDialog();
  }
}
