/*
 * Explains why storage access is needed before asking for it. Allow requests the permission with a
 * PermissionResultListener tied to this dialog; cancel does nothing, so the file is not saved.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;

class PermissionRationaleDialog extends ConfirmDialog {
  final StoragePermissionDialog permissionDialog;

  PermissionRationaleDialog(StoragePermissionDialog permissionDialog, Context context, int id, int titleId, int confirm, int cancel, boolean shouldCancel, int content) {
      super(context, id, titleId, confirm, cancel, shouldCancel, content);
    this.permissionDialog = permissionDialog;
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onConfirm() {
    permissionDialog.fragment.activity.requestStoragePermissions(new PermissionResultListener(this));
  }
}
