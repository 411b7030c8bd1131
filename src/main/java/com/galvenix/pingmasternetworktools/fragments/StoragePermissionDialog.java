/*
 * First step of saving a remote file, shown by downloadFile when isDownloadRequired is true.
 * Confirming saves at once if the storage permission is held, and otherwise first shows
 * PermissionRationaleDialog; declining does nothing.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import org.apache.commons.net.ftp.FTPFile;

class StoragePermissionDialog extends ConfirmDialog {
  final FtpClientFragment fragment;
  final FTPFile file;

  StoragePermissionDialog(FtpClientFragment fragment, Context context, String name, boolean contentResource, FTPFile file) {
    super(context, name, contentResource);
    this.fragment = fragment;
    this.file = file;
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onConfirm() {
    // Both branches end in saveFile with the public Downloads directory, this one directly and the
    // other after the permission is granted.
    if (AndroidUtils.hasStoragePermission(fragment.activity)) {
      fragment.saveFile(file, AndroidUtils.getDownloadsDirectory().getAbsolutePath());
    } else {
      new PermissionRationaleDialog(this, fragment.activity, R.string.permission_needed,
          R.string.ftp_client_save_file_permission, R.string.allow, R.string.cancel, false, 0).showDialog();
    }
  }

}
