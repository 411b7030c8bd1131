/*
 * Edits a local text file whose path comes from the "file_path" extra. The file is read on a
 * background thread and the text is handed to the UI thread, where a watcher tracks whether it
 * differs from what was loaded. The menu saves the text back to the same path, shares the file, or
 * copies it into the Downloads folder. A copy runs on a background thread and is then registered
 * with MediaStore or DownloadManager on the UI thread, after asking for storage permission if
 * needed. Leaving with unsaved edits asks whether to save them first.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.MessageDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.FileUtils;
import com.galvenix.pingmasternetworktools.utils.PermissionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileEditActivity extends ToolBaseActivity {
    private EditText editText;
    private String filePath;
    /**
     * True while the text differs from the last loaded or saved content, and cleared by saveFile.
     */
    private boolean modified;
    private String savedContent;

    private void startDownload() {
        // The file copy does blocking I/O, so it runs on a new thread rather than the main thread.
        new Thread(this::copyToDownloads).start();
    }

    private void addToDownloads(File downFile) {
        String mimeType = AndroidUtils.getMimeType(downFile.getAbsolutePath());
        // On Android 10 and later, the copy in Downloads is handed to the media scanner, which
        // registers it in MediaStore. Older versions go through DownloadManager.addCompletedDownload
        // with media scanning and a notification enabled.
        if (AndroidUtils.isAndroid10OrLater()) {
            MediaScannerConnection.scanFile(this, new String[]{downFile.getAbsolutePath()},
                    new String[]{mimeType}, null);
        } else {
            DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (mgr != null)
                mgr.addCompletedDownload(downFile.getName(), downFile.getName(), true, mimeType, downFile.getAbsolutePath(), downFile.length(), true);
        }
        // The success dialog is shown once registration has been attempted, whatever the insert
        // returned. Its OK handler does nothing.
        new MessageDialog(FileEditActivity.this, R.string.file_download_success, false) {

            @Override
            protected void onOk() {

            }
        }.showDialog();
    }

    private void copyToDownloads() {
        try {
            // With no path there is nothing to copy, so no dialog appears.
            if (TextUtils.isEmpty(filePath))
                return;
            File srcFile = new File(filePath);
            // This local variable shadows the field. The destination is the Downloads directory
            // plus the source file name, so /data/x/notes.txt becomes Downloads/notes.txt, and
            // FileOutputStream truncates any existing file of that name.
            String filePath = AndroidUtils.getDownloadsDirectory().getAbsolutePath() + File.separator + srcFile.getName();
            File dstFile = new File(filePath);
            try (InputStream in = new FileInputStream(srcFile);
                 OutputStream out = new FileOutputStream(dstFile)) {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            // Only reached when the copy completes. An IOException prints its stack trace and
            // shows no dialog, and registration and the dialog must run on the UI thread.
            runOnUiThread(() -> addToDownloads(dstFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showContent(String content) {
        savedContent = content;
        editText.setText(content);
        // The watcher is attached after setText, so filling in the loaded text does not mark the
        // file as modified.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares against the content captured at load time or at the last save.
                modified = !savedContent.equals(editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadFileContent() {
        // Runs on the thread started in onCreate, so the view is only touched through
        // runOnUiThread.
        String content = FileUtils.readTextFile(filePath);
        runOnUiThread(() -> showContent(content));

    }

    private void saveFile() {
        FileUtils.writeTextFile(editText.getText().toString(), filePath);
        savedContent = editText.getText().toString();
        modified = false;
    }

    // Offers to save unsaved edits before leaving.
    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so it does not cover the dialog.
        AndroidUtils.hideKeyboard(this, editText);
        if (modified) {
            // Cancel leaves without saving, and confirm saves and then leaves. Both paths call the
            // base implementation to avoid re-entering this override.
            new ConfirmDialog(FileEditActivity.this, R.string.content_lost_confirm, false) {

                @Override
                public void onCancel() {
                    FileEditActivity.super.onBackPressed();
                }

                @Override
                public void onConfirm() {
                    saveFile();
                    FileEditActivity.super.onBackPressed();
                }
            }.showDialog();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_file_edit);
        setupToolbar(getString(R.string.ftp_file_editor));
        filePath = getIntent().getStringExtra("file_path");
        if (!TextUtils.isEmpty(filePath))
            toolbar.setSubtitle(new File(filePath).getName());
        editText = findViewById(R.id.etFileEdit);
        // Until loading finishes, the editor is empty and has no watcher.
        new Thread(this::loadFileContent).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ftp_file_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            new StringBuilder().append(editText.getText().toString());
            AndroidUtils.shareFileByPath(this, filePath);
        } else if (id == R.id.action_save) {
            // Saving only happens when something changed. Otherwise the menu press has no visible
            // effect but is still consumed.
            if (modified) {
                saveFile();
                AndroidUtils.showLongToast(this, getString(R.string.save_changes));
            }
            return true;
        } else if (id == R.id.action_download) {

            new ConfirmDialog(FileEditActivity.this, getString(R.string.download_this_file), true) {

                @Override
                public void onConfirm() {
                    // Permission is checked when the user confirms. If it is missing, an
                    // explanation dialog is shown before the system request.
                    if (AndroidUtils.hasStoragePermission(FileEditActivity.this))
                        startDownload();
                    else {
                        new ConfirmDialog(FileEditActivity.this, R.string.permission_needed, R.string.ftp_client_save_file_permission,
                                R.string.allow, R.string.cancel, false, 0) {

                            @Override
                            public void onConfirm() {
                                requestStoragePermissions(new PermissionActivity.PermissionResultCallback() {

                                    @Override
                                    public void onGranted(int requestCode, ArrayList<String> grantedPermissions) {
                                        startDownload();
                                    }

                                    @Override
                                    public void onDenied(int requestCode, ArrayList<String> deniedPermissions) {
                                        // A false rationale after a denial means the system will
                                        // not ask again, so the user is pointed to the settings
                                        // screen instead.
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(FileEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
                                            promptPermissionSettings(FileEditActivity.this.getString(R.string.external_storage_permission_text));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        }.showDialog();
                    }

                }

                @Override
                public void onCancel() {

                }
            }.showDialog();
            // Consumes the menu event so the base class does not also handle it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {

    }
}
