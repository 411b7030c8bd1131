/*
 * Offline retry dialog for uploads, shown by retryUpload. Cancel leaves for a new-connection
 * screen with a connection-lost toast. Retry reconnects through runConnected with a
 * RetryUploadCallback, which reads the fragment and local file back from this dialog.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Context;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.io.File;

class RetryUploadDialog extends ConfirmDialog {
  final FtpClientFragment fragment;
  /**
   * The cached local file to send again; uploadFile has not deleted it on the path that leads
   * here.
   */
  final File file;

  RetryUploadDialog(FtpClientFragment fragment, Context context, String name, int confirmResource, int cancelResource, boolean contentResource, int height, File file) {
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
    fragment.runConnected(new RetryUploadCallback(this));
  }
}
