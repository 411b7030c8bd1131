/*
 * Lets the user choose a backup target and a password, writes the backup and closes the activity
 * after success. On Android 11 or later a picker creates a document and UriBackupManager writes to
 * its Uri. On older versions a folder tree is picked and resolved to a path, and FileBackupManager
 * writes there. onActivityResult stores the choice in backupUri and backupPath, performBackup
 * reads them, and onDestroy deletes a created document while backupSaved is false.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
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
import com.galvenix.pingmasternetworktools.utils.UriBackupManager;
import com.google.android.material.textfield.TextInputEditText;

import java.io.FileNotFoundException;
import java.util.Objects;

public class BackupFragment extends Fragment {
    /**
     * Starts as FileBackupManager.backupDirectory, but onCreate replaces it with the documents folder
     * path.
     */
    private String backupPath = FileBackupManager.backupDirectory;
    private BackupRestoreActivity activity;
    private Uri backupUri;
    private HintEditText passwordField;
    private TextInputEditText directoryField;
    /**
     * Set to true as soon as a Uri backup is attempted, whatever its result, and set back to false
     * when a new document is picked. onDestroy reads it to decide whether to delete that document.
     */
    private boolean backupSaved;

    private void performBackup() {
        // Checks run in order: an empty password first, then one of fewer than 3 characters, so
        // "ab" fails the second check. Each failure marks the field and returns before any backup
        // starts.
        if (TextUtils.isEmpty(Objects.requireNonNull(this.passwordField.getText()).toString())) {
            this.passwordField.setError(getString(R.string.password_required));
            this.passwordField.requestFocus();
            return;
        }
        if (this.passwordField.getText().toString().length() < 3) {
            this.passwordField.setError(getString(R.string.min_password_length));
            this.passwordField.requestFocus();
            return;
        }
        // This branch needs backupUri from the create-document picker. The other branch uses
        // backupPath, which holds a default even when no folder was chosen.
        if (AndroidUtils.isAndroid11OrLater()) {
            if (this.backupUri == null) {
                chooseDirectory(null);
                return;
            }
            this.backupSaved = true;
            if (UriBackupManager.createBackup(this.activity, this.backupUri, this.passwordField.getText().toString())) {
                finishBackup();
            } else {
                AndroidUtils.showLongToast(this.activity, getString(R.string.take_back_up_failed));
            }
        } else {
            if (FileBackupManager.backupToDirectory(this.activity, this.backupPath, this.passwordField.getText().toString())) {
                finishBackup();
            } else {
                AndroidUtils.showLongToast(this.activity, getString(R.string.take_back_up_failed));
            }
        }
    }

    private void onBackupClicked(View view) {
        performBackup();
        AndroidUtils.hideKeyboard(this.activity, this.passwordField);
    }

    private void chooseDirectory(View view) {
        // Request codes tie each picker to its branch in onActivityResult: 2 creates a new
        // document named by buildBackupFileName, and 1 opens a folder tree.
        if (AndroidUtils.isAndroid11OrLater()) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_TITLE, UriBackupManager.buildBackupFileName());
            intent.setType("application/*");
            startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, 1);
        }
    }

    private void showBackupPath() {
        // Null or empty leaves the field's current text in place, for example when a resolver
        // found no path.
        if (!TextUtils.isEmpty(this.backupPath)) {
            this.directoryField.setText(this.backupPath);
        }
    }

    private void finishBackup() {
        new MessageDialog(this.activity, getString(R.string.take_back_up_success)) {
            @Override
            protected void onOk() {
                // The activity closes only when the success message is dismissed with OK.
                BackupFragment.this.activity.finish();
            }
        }.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri treeUri = data.getData();
                // The picked tree Uri is turned into the document Uri of the tree's root before it
                // is resolved to a path.
                Uri selectedTree = DocumentsContract.buildDocumentUriUsingTree(
                        treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                backupPath = FilePathResolver.getPath(activity, selectedTree);
                showBackupPath();
            }
        } else if (AndroidUtils.isAndroid11OrLater() &&
                requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // A new document holds no backup yet, so onDestroy will delete it unless a backup is
                // attempted.
                backupSaved = false;
                backupUri = data.getData();
                backupPath = FilePathResolver.getPath(activity, backupUri);
                showBackupPath();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BackupRestoreActivity) getActivity();
        backupPath = AndroidUtils.getDocumentsFolderPath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_backup, container, false);
        passwordField = view.findViewById(R.id.etPassword);
        passwordField.setText("");
        directoryField = view.findViewById(R.id.etBackUpDirectory);
        view.findViewById(R.id.btnBackup).setOnClickListener(v -> onBackupClicked(v));
        directoryField.setOnClickListener(v -> chooseDirectory(v));
        showBackupPath();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delete the document created by the picker if no backup was written to it
        if (AndroidUtils.isAndroid11OrLater() && backupUri != null && !backupSaved) {
            // A FileNotFoundException here is only logged, so leaving the screen goes on.
            try {
                DocumentsContract.deleteDocument(
                        activity.getContentResolver(), backupUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
