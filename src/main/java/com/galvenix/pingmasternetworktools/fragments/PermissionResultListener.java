/*
 * Receives the outcome of the storage permission request started by PermissionRationaleDialog,
 * reaching the fragment and the remote file through the rationale's StoragePermissionDialog.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.PermissionActivity;

import java.util.ArrayList;

class PermissionResultListener implements PermissionActivity.PermissionResultCallback {
  final PermissionRationaleDialog rationale;

  PermissionResultListener(PermissionRationaleDialog rationale) {
    this.rationale = rationale;
  }

  @Override
  public void onGranted(int requestCode, ArrayList<String> grantedPermissions) {
    // When granted, the file is saved to the public Downloads directory through saveFile, the same
    // call StoragePermissionDialog makes when the permission is already held.
    rationale.permissionDialog.fragment.saveFile(rationale.permissionDialog.file, AndroidUtils.getDownloadsDirectory().getAbsolutePath());
  }

  @Override
  public void onDenied(int requestCode, ArrayList<String> grantedPermissions) {
    // A denial does nothing unless ActivityCompat says no rationale should be shown for
    // WRITE_EXTERNAL_STORAGE; only then is the user pointed at the permission settings with an
    // explanation.
    if (!ActivityCompat.shouldShowRequestPermissionRationale(rationale.permissionDialog.fragment.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      rationale.permissionDialog.fragment.activity.promptPermissionSettings(rationale.permissionDialog.fragment.getString(R.string.external_storage_permission_text));
    }
  }
}
