/*
 * Restores a password-protected backup file chosen by the user, handing the work to
 * FileBackupManager. On Android 11 or later with a picked content Uri, the file is streamed into
 * the app cache on a background thread and then restored from there on the UI thread. In every
 * other case the stored path is restored directly. backupUri and backupFilePath are shared state,
 * set by the field default, onActivityCreated and the picker result, and validateInputs gates both
 * restore paths.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.BackupRestoreActivity;
import com.galvenix.pingmasternetworktools.custom.HintEditText;
import com.galvenix.pingmasternetworktools.dialogs.MessageDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.FileBackupManager;
import com.galvenix.pingmasternetworktools.utils.FilePathResolver;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RestoreBackupFragment extends Fragment {

    private BackupRestoreActivity activity;

    private TextInputEditText filePathField;
    private HintEditText


            passwordField;

    private Uri backupUri;

    /**
     * The default path joins the backup directory and the backup suffix. It is cleared on Android
     * 11 or later and replaced by the resolved path once a file is picked.
     */
    private String
            backupFilePath =
            FileBackupManager.backupDirectory + FileBackupManager.getBackupFileSuffix();


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openFileChooser. A cancelled pick or null data keeps the previous
        // selection.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                backupUri = data.getData();
                // This resolved path is what validateInputs tests for the .pm ending, and the
                // pre-11 branch restores from it.
                backupFilePath = FilePathResolver.getPath(activity, backupUri);
                showBackupPath();
                filePathField.clearFocus();
                // Once a file is chosen, the path field stops taking focus so it cannot be typed
                // into, and focus moves on to the password.
                filePathField.setFocusable(false);
                filePathField.setFocusableInTouchMode(false);
                passwordField.requestFocus();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BackupRestoreActivity) getActivity();
        if (AndroidUtils.isAndroid11OrLater()) {
            // Clearing the default means users on Android 11 or later must pick through the
            // chooser, which is what sets backupUri.
            backupFilePath = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_restore_backup, container, false);

        passwordField = view.findViewById(R.id.etPassword);
        passwordField.setText("");

        filePathField = view.findViewById(R.id.etBackUpFilPath);
        //Set click event for button.
        (view.findViewById(R.id.btnRestore)).setOnClickListener(this::onRestoreClick);


        filePathField.setOnClickListener(this::onFilePickClick);
        showBackupPath();
        return view;
    }

    private void onRestoreClick(View v) {
        startRestore();
        AndroidUtils.hideKeyboard(activity, passwordField);
    }

    private void onFilePickClick(View v) {
        openFileChooser();
    }

    /**
     * The cache copy is restored first and deleted only if the restore succeeds. A failed restore
     * leaves the copy in the cache.
     */
    private void deleteFile(File file) {
        boolean restoreBackup = restoreBackup(file.getAbsolutePath());
        if (restoreBackup) {
            file.delete();
        }
    }

    private void copyBackupToCache(String fileName) {
        try (InputStream inputStream = activity.getContentResolver().openInputStream(backupUri)) {
            if (inputStream != null) {
                final File cacheDir = activity.getCacheDir();
                // Only the last name component is kept. The check below rejects names that escape
                // the cache: for a name of "..", the file resolves to the cache directory's own
                // parent, so the parents differ and an IOException is thrown.
                final File file = new File(cacheDir, new File(fileName).getName());
                if (!cacheDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                    throw new IOException("Invalid backup file name: " + fileName);
                }
                try (OutputStream output = new FileOutputStream(file)) {

                    byte[] buffer = new byte[4096];
                    int read;

                    while ((read = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }

                    output.flush();
                    // Restoring shows dialogs and toasts, so it is posted to the UI thread.
                    activity.runOnUiThread(() -> deleteFile(file));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Open, copy and name-check failures are only printed, and no message reaches the
            // user.
            e.printStackTrace();
        }
    }

    private void startRestore() {
        // If no Uri was picked on Android 11 or later, control falls to the path branch. There
        // validation fails because the field is empty.
        if (AndroidUtils.isAndroid11OrLater() && backupUri != null) {
            // The display name is looked up on the UI thread before the copy thread starts.
            String fileName = FilePathResolver.getFileName(activity, backupUri);
            if (validateInputs()) {
                new Thread(() -> copyBackupToCache(fileName)).start();
            }
        } else if (validateInputs()) {
            restoreBackup(backupFilePath);
        }
    }

    /**
     * Returns true only when FileBackupManager reports success. Every other outcome shows the
     * incorrect-password toast, and an empty path shows the missing-backup toast. Pressing OK on
     * the success dialog closes the activity.
     */
    private boolean restoreBackup(String backupFilePath) {
        if (!TextUtils.isEmpty(backupFilePath)) {
            File backupFile = new File(backupFilePath);
            boolean
                    backupRestored =
                    FileBackupManager.restoreBackup(activity, backupFilePath, passwordField.getText().toString());
            if (backupRestored) {
                new MessageDialog(activity, getString(R.string.restore_back_up_success)) {
                    @Override
                    protected void onOk() {
                        activity.finish();
                    }
                }.showDialog();
            } else {
                AndroidUtils.showLongToast(activity, getString(R.string.incorrect_password));
            }

            return backupRestored;
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.backup_does_not_exists));
        }
        return false;
    }

    private void showBackupPath() {
        // An empty path leaves the field as it is.
        if (!TextUtils.isEmpty(backupFilePath)) {
            filePathField.setText(backupFilePath);
        }
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // If no app can handle the chooser intent, the exception is swallowed and nothing
            // happens.
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * The checks run in order and stop at the first failure: the field text must be non-empty, the
     * path must end in ".pm", and the password must be non-empty. For example, picking
     * "backup.txt" gives the not-valid toast. String.valueOf turns a null path into "null", which
     * fails the suffix check.
     */
    private boolean validateInputs() {


        if (TextUtils.isEmpty(filePathField.getText().toString())) {
            filePathField.setError(getString(R.string.select_back_file_location));
            // Focus is turned back on because onActivityResult may have disabled it, and the field
            // must take focus to show its error.
            filePathField.setFocusable(true);
            filePathField.setFocusableInTouchMode(true);
            filePathField.requestFocus();
            return false;
        }
        if (!String.valueOf(backupFilePath).endsWith(".pm")) {
            AndroidUtils.showLongToast(activity, getString(R.string.backup_file_not_valid));
            return false;
        }
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.password_required));
            passwordField.requestFocus();
            return false;
        }

        return true;
    }

}
