/*
 * Displays a local image whose path arrives in the "file_path" extra and lets the user copy it
 * into the Downloads folder. The download action runs a chain of dialogs: a confirmation, then, if
 * storage permission is missing, an explanation and the system request. Once allowed,
 * startDownload copies the file on a worker thread and hands back to the UI thread. There
 * registerDownload records the copy with the system and shows a success message. The single
 * filePath value is shared by display, copying and registration.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;

import com.galvenix.pingmasternetworktools.custom.TouchImageView;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.MessageDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.PermissionActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FtpImageViewerActivity extends ToolBaseActivity {

    /**
     * Set once in onCreate from the intent and may be null or empty; in that case nothing is
     * displayed and saveToDownloads returns early.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_image_viewer);
        setupToolbar(getString(R.string.ftp_image_viewer));
        filePath = getIntent().getStringExtra("file_path");
        // With no path the image view stays empty and the toolbar gets no subtitle.
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            toolbar.setSubtitle(file.getName());
            TouchImageView ivFTP = findViewById(R.id.ivFTP);
            // Picasso reads and decodes the file away from the UI thread before placing it in the
            // zoomable view.
            RequestCreator loader = Picasso.get().load(file);
            loader.error(R.drawable.ic_ftp_file);
            loader.into(ivFTP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu flagsMenu) {
        this.getMenuInflater().inflate(R.menu.ftp_file_edit_menu, flagsMenu);

        MenuItem menuItem = flagsMenu.findItem(R.id.action_save);
        MenuItem shareFileItem = flagsMenu.findItem(R.id.action_share);

        // The shared file-edit menu is reused, so its save and share entries are hidden here; the
        // null checks cover a menu that lacks them.
        if(menuItem!=null) menuItem.setVisible(false);
        if(shareFileItem!=null) shareFileItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_download) {
            ConfirmDialog timeoutDialog = new ConfirmDialog(FtpImageViewerActivity.this, getString(R.string.download_this_file), true) {
                @Override
                public void onConfirm() {
                    // With permission already granted the copy starts at once; otherwise the user
                    // sees an explanation before the system request.
                    if (AndroidUtils.hasStoragePermission(FtpImageViewerActivity.this)) {
                        startDownload();

                    } else {
                        ConfirmDialog downloadPermissionDialog = new ConfirmDialog(
                                FtpImageViewerActivity.this,
                                R.string.permission_needed,
                                R.string.ftp_client_save_file_permission, R.string.allow,
                                R.string.cancel,
                                false, 0) {
                            @Override
                            public void onConfirm() {
                                requestStoragePermissions(new PermissionActivity.PermissionResultCallback() {
                                    @Override
                                    public void onGranted(int grantResult, ArrayList<String> perms) {
                                        startDownload();
                                    }

                                    @Override
                                    public void onDenied(int grantResult, ArrayList<String> perms) {
                                        // After a permanent denial the system no longer shows the
                                        // request and this check returns false, so the user is
                                        // pointed to the app settings instead.
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(FtpImageViewerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            promptPermissionSettings(FtpImageViewerActivity.this.getString(R.string.external_storage_permission_text));
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        downloadPermissionDialog.show();
                    }
                }

                @Override
                public void onCancel() {

                }
            };
            timeoutDialog.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    private void startDownload() {
        // The copy is blocking file I/O, so it runs on a new thread rather than the UI thread.
        new Thread(this::saveToDownloads).start();
    }



    // Makes the file visible as a download: a media scan on Android 10+, DownloadManager before.
    private void registerDownload(File fileToAdd) {

        // Name and length come from the copy in Downloads.
        String mimeType = AndroidUtils.getMimeType(fileToAdd.getAbsolutePath());
        if (AndroidUtils.isAndroid10OrLater()) {
            MediaScannerConnection.scanFile(this, new String[]{fileToAdd.getAbsolutePath()},
                    new String[]{mimeType}, null);
        } else {
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (manager != null) {
                manager.addCompletedDownload(fileToAdd.getName(), fileToAdd.getName(),
                        true, mimeType, fileToAdd.getAbsolutePath(), fileToAdd.length(), true);
            }
        }
        // The success message appears on both branches, after the file has been recorded.
        new MessageDialog(this, R.string.file_download_success, false) {
            @Override
            protected void onOk() {

            }
        }.show();
    }

    private void saveToDownloads() {
        try {

            // Returns silently, with no dialog, when there is no path.
            if(TextUtils.isEmpty(filePath)) return;

            File fileToSave = new File(filePath);

            String downloadFolderPath = AndroidUtils.getDownloadsDirectory().getAbsolutePath();
            // The copy keeps the source file name; an existing file of that name in Downloads is
            // overwritten, because FileOutputStream truncates it.
            String targetPath = downloadFolderPath + File.separator + fileToSave.getName();
            File targetFile = new File(targetPath);


            // copy to download folder
            try (InputStream inputStream = new FileInputStream(fileToSave);
                 OutputStream outputStream = new FileOutputStream(targetFile)) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; a 2500-byte file, for
            // example, is written in chunks of 1024, 1024 and 452 bytes.
            while ((bytesRead = inputStream.read(buffer)) > 0) {

                outputStream.write(buffer, 0, bytesRead);
            }
            }
            // registerDownload shows a dialog, so it must run on the UI thread, and it runs only
            // after both streams are closed.
            runOnUiThread(() -> {
                registerDownload(targetFile);

            });

        } catch (IOException e) {
            // On an I/O failure the error is only printed, and no message tells the user.
            e.printStackTrace();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * No reaction to connectivity changes, since the image is read from local storage.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }
}
