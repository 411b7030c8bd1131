/*
 * Shows the FTP client's working directory as a list and runs every remote action from it:
 * listing, entering directories, creating, renaming, deleting, uploading and downloading. Each
 * action shows the loading state and calls the client with an FtpTaskListener. That listener then
 * either takes a fresh listing through setFiles, shows an error toast and redraws, or hands over
 * to a retry method. A retry method prompts when offline and otherwise reconnects through
 * runConnected before rerunning the action. Downloaded files opened for viewing are remembered so
 * that later edits can be uploaded.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.FileEditActivity;
import com.galvenix.pingmasternetworktools.activities.FtpImageViewerActivity;
import com.galvenix.pingmasternetworktools.adapters.FtpFileAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.CreateEntryDialog;
import com.galvenix.pingmasternetworktools.dialogs.IconListDialog;
import com.galvenix.pingmasternetworktools.dialogs.MessageDialog;
import com.galvenix.pingmasternetworktools.dialogs.ProgressDialog;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase.FtpTaskListener;
import com.galvenix.pingmasternetworktools.pmapputils.ThreadedFtpOperations;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.FilePathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class FtpClientFragment extends RefreshableFragment {
  /**
   * Package-private so FtpClientFileAdapter can read rows back through it; it is created in onActivityCreated
   * before the first refreshList, because every listing result goes through updateView, which uses
   * it.
   */
  FtpFileAdapter adapter;

  /**
   * The one list object handed to the adapter at construction and indexed by the click handler; it
   * is final and refilled in place by setFiles, so it must not be replaced by another list.
   */
  final ArrayList<FTPFile> files = new ArrayList<>();
  private TextView pathView;
  private LinearLayout progressBar;
  private Menu menu;
  private RecyclerView recyclerView;
  private LinearLayout listContainer;
  private LinearLayout emptyView;
  /**
   * Absolute path of the last downloaded copy sent to an editor or viewer; onActivityResult reopens it by this
   * path on request code 2.
   */
  private String localFilePath;
  /**
   * Modification time of that copy when it was opened; onActivityResult compares it with the file's current
   * time, and a value of 0 turns that comparison off.
   */
  private long lastModified;

  /**
   * Opens a remote file in one of two ways, chosen by isDownloadRequired: true goes through
   * StoragePermissionDialog to saveFile, false fetches a working copy into the share directory
   * with no progress dialog and opens it in a viewer.
   */
  final void downloadFile(final FTPFile file) {
    if (isDownloadRequired(file.getName(), file.getSize())) {
      setLoading(false);
      new StoragePermissionDialog(this, activity, getString(R.string.download_this_file), true, file).showDialog();
    } else {
      setLoading(true);
      File downloadsDir = AndroidUtils.getShareDirectory(activity);
      // Only the last component of the remote name is used locally, so the copy lands directly
      // inside the share directory.
      activity.getFtpClient().downloadFile(file, downloadsDir + "/" + localFileName(file.getName()), new FtpTaskListener() {
        // The same routing recurs in every action below: onStart leads to the reconnect prompt,
        // onCancel to the matching retry method, and the remaining callbacks end the loading
        // state.
        @Override
        public void onStart() {
          showLoginError();
        }

        @Override
        public void onCancel() {
          retryDownload(file);
        }

        @Override
        public void onFinished() {
          setLoading(false);
        }

        @Override
        public void onMessage(String message) {
          setLoading(false);
          // The message carries the local path of the copy; its path and modification time are
          // stored before anything opens it, so that onActivityResult can later tell whether it was changed.
          File file = new File(message);
          localFilePath = file.getAbsolutePath();
          lastModified = file.lastModified();
          String mimeType = AndroidUtils.getMimeType(file.getAbsolutePath());
          if (mimeType.contains("text") || mimeType.equalsIgnoreCase("*/*")) {
            Intent fileEditorIntent = new Intent(activity, FileEditActivity.class);
            fileEditorIntent.putExtra("file_path", file.getAbsolutePath());
            startActivityForResult(fileEditorIntent, 2);
          } else if (mimeType.contains("image")) {
            Intent imageViewerIntent = new Intent(activity, FtpImageViewerActivity.class);
            imageViewerIntent.putExtra("file_path", file.getAbsolutePath());
            startActivityForResult(imageViewerIntent, 2);
          } else {
            Intent fileViewerIntent = new Intent(Intent.ACTION_VIEW);
            // The package name is used as the FileProvider authority, and getUriForFile throws
            // IllegalArgumentException when no provider with that authority covers the file.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            fileViewerIntent.setDataAndType(uri, mimeType);
            // Read permission on the content URI lets the receiving app open a file held in this
            // app's storage.
            fileViewerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
              startActivityForResult(fileViewerIntent, 2);
            } catch (ActivityNotFoundException ex) {
              AndroidUtils.showLongToast(activity, "No handler for this type of file.");
            }
          }
        }
      });
    }
  }

  /**
   * Shows the loading state and asks the client to connect with the given listener; the retry
   * methods pass listeners whose onAbort reruns the failed action and whose onFinished re-enters
   * the retry.
   */
  final void runConnected(final FtpTaskListener listener) {
    setLoading(true);
    activity.getFtpClient().connect(listener);
  }

  /**
   * Redraws from current state: the path label shows the client's current directory, loading ends,
   * and the empty view is chosen by whether adapter.getItemCount() is above 0. Error paths call this directly
   * so the screen leaves the loading state even when no new listing arrives.
   */
  private void updateView() {
    pathView.setText(activity.getFtpClient().getCurrentDirectory());
    setLoading(false);
    adapter.notifyDataSetChanged();
    setEmptyState(adapter.getItemCount() > 0);
    recyclerView.smoothScrollToPosition(0);
  }

  /**
   * Clears first so no entries from the previous directory linger, then copies the listing in and
   * redraws.
   */
  private void setFiles(ArrayList<FTPFile> files) {
    this.files.clear();
    this.files.addAll(files);
    updateView();
  }

  /**
   * Renames the entry on the server by its name. onEntries carries the new listing and gets a
   * success toast; onFinished gets an error toast and a redraw of the unchanged list. The toast
   * wording depends on whether the entry is a directory.
   */
  final void renameFile(final FTPFile file, final String toName) {
    setLoading(true);
    activity.getFtpClient().rename(file.getName(), toName, new FtpTaskListener() {
      @Override
      public void onStart() {
        showLoginError();
      }

      @Override
      public void onCancel() {
        retryRename(file, toName);
      }

      @Override
      public void onFinished() {
        AndroidUtils.showLongToast(activity, getString(file.isDirectory()
            ? R.string.rename_directory_error : R.string.rename_file_error));
        updateView();
      }

      @Override
      public void onEntries(ArrayList<FTPFile> entries) {
        AndroidUtils.showLongToast(activity, getString(file.isDirectory()
            ? R.string.rename_directory_success : R.string.rename_file_success));
        setFiles(entries);
      }
    });
  }

  /**
   * Pattern for all retry methods: with no network a dialog offers Retry or Cancel, and otherwise
   * runConnected reconnects at once. After that, onAbort reruns the action with the same argument,
   * while onFinished calls this method again, so the cycle repeats until the other path is taken
   * or the user cancels.
   */
  final void retryChangeDirectory(final String dirName) {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new RetryChangeDirectoryDialog(this, activity, getString(R.string.connection_lost_confirmation),
          R.string.retry, R.string.cancel, false, 0, dirName).showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryChangeDirectory(dirName);
        }

        @Override
        public void onAbort() {
          changeDirectory(dirName);
        }
      });
    }
  }

  /**
   * Same retry cycle as retryChangeDirectory, rerunning createDirectory with the same name.
   */
  final void retryCreateDirectory(final String dirName) {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new RetryCreateDirectoryDialog(this, activity, getString(R.string.connection_lost_confirmation),
          R.string.retry, R.string.cancel, false, 0, dirName).showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryCreateDirectory(dirName);
        }

        @Override
        public void onAbort() {
          createDirectory(dirName);
        }
      });
    }
  }

  /**
   * Same retry cycle, rerunning createFile with the same name.
   */
  final void retryCreateFile(final String fileName) {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new RetryCreateFileDialog(this, activity, getString(R.string.connection_lost_confirmation),
          R.string.retry, R.string.cancel, false, 0, fileName).showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryCreateFile(fileName);
        }

        @Override
        public void onAbort() {
          createFile(fileName);
        }
      });
    }
  }

  /**
   * Same retry cycle, rerunning deleteFile on the same entry.
   */
  final void retryDeleteFile(final FTPFile file) {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new RetryDeleteDialog(this, activity, getString(R.string.connection_lost_confirmation),
          R.string.retry, R.string.cancel, false, 0, file).showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryDeleteFile(file);
        }

        @Override
        public void onAbort() {
          deleteFile(file);
        }
      });
    }
  }

  /**
   * Same cycle for the listing, but the offline dialog is built inline; its Retry reconnects
   * without checking the network again, and its Cancel sends the user to a new-connection screen.
   */
  private void retryRefresh() {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new ConfirmDialog(activity, getString(R.string.connection_lost_confirmation),
          R.string.retry,
          R.string.cancel, false, 0) {
        @Override
        public void onCancel() {
          activity.showNewConnection(false);
          AndroidUtils.showLongToast(activity, getString(R.string.connection_lost));
        }

        @Override
        public void onConfirm() {
          runConnected(new FtpTaskListener() {
            @Override
            public void onFinished() {
              retryRefresh();
            }

            @Override
            public void onAbort() {
              refreshList();
            }
          });
        }
      }.showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryRefresh();
        }

        @Override
        public void onAbort() {
          refreshList();
        }
      });
    }
  }

  /**
   * Same retry cycle, rerunning downloadFile, which decides again between saving and opening.
   */
  final void retryDownload(final FTPFile file) {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new RetryDownloadDialog(this, activity, getString(R.string.connection_lost_confirmation),
          R.string.retry, R.string.cancel, false, 0, file).showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryDownload(file);
        }

        @Override
        public void onAbort() {
          downloadFile(file);
        }
      });
    }
  }

  /**
   * Same retry cycle, rerunning renameFile with the same entry and target name.
   */
  final void retryRename(final FTPFile file, final String toName) {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new RetryRenameDialog(this, activity, getString(R.string.connection_lost_confirmation),
          R.string.retry, R.string.cancel, false, 0, file, toName).showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryRename(file, toName);
        }

        @Override
        public void onAbort() {
          renameFile(file, toName);
        }
      });
    }
  }

  /**
   * Same retry cycle for uploads; uploadFile keeps the cached file on the paths that lead here, so
   * the rerun still finds it.
   */
  final void retryUpload(final File uploadFile) {
    if (!AndroidUtils.isNetworkConnected(activity)) {
      new RetryUploadDialog(this, activity, getString(R.string.connection_lost_confirmation),
          R.string.retry, R.string.cancel, false, 0, uploadFile).showDialog();
    } else {
      runConnected(new FtpTaskListener() {
        @Override
        public void onFinished() {
          retryUpload(uploadFile);
        }

        @Override
        public void onAbort() {
          uploadFile(uploadFile);
        }
      });
    }
  }

  /**
   * Accepts any openable document of any type; request code 1 ties the result to the branch in onActivityResult
   * that copies it to the cache and uploads it.
   */
  private void openUploadPicker() {
    Intent chooseFile = new Intent();
    chooseFile.setAction(Intent.ACTION_OPEN_DOCUMENT);
    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
    chooseFile.setType("*/*");
    startActivityForResult(chooseFile, 1);
  }

  /**
   * Offers to reconnect after the client reports through onStart. Cancel drops to a new-connection
   * screen with a toast. Retry reconnects: onFinished then shows the login error and also leaves
   * for a new connection, while onAbort reloads the listing.
   */
  private void showLoginError() {
    new ConfirmDialog(activity, getString(R.string.connection_close_confirmation),
        R.string.retry, R.string.cancel, false, 0) {
      @Override
      public void onCancel() {
        activity.showNewConnection(false);
        AndroidUtils.showLongToast(activity, getString(R.string.connection_lost));
      }

      @Override
      public void onConfirm() {
        runConnected(new FtpTaskListener() {
          @Override
          public void onFinished() {
            new MessageDialog(activity, R.string.ftp_login_error, false) {
              @Override
              protected void onOk() {
                activity.showNewConnection(false);
              }
            }.showDialog();
          }

          @Override
          public void onAbort() {
            refreshList();
          }
        });
      }
    }.showDialog();
  }

  /**
   * Controls group 0 of the options menu; menu stays null until onCreateOptionsMenu has inflated it, so earlier
   * calls are ignored.
   */
  private void setMenuVisible(boolean isVisible) {
    if (menu != null) {
      menu.setGroupVisible(0, isVisible);
    }
  }

  /**
   * Loading dims the list to 60% opacity and hides the empty view; ending it restores full opacity
   * but leaves the empty view hidden, which is why updateView follows up with setEmptyState.
   */
  private void setLoading(boolean isLoading) {
    if (isLoading) {
      progressBar.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      recyclerView.setAlpha(0.6f);
    } else {
      progressBar.setVisibility(View.GONE);
      recyclerView.setAlpha(1f);
    }
  }

  /**
   * Shows exactly one of the list container and the empty message.
   */
  private void setEmptyState(boolean nonEmpty) {
    if (nonEmpty) {
      emptyView.setVisibility(View.GONE);
      listContainer.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
      listContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Sends a local file to the current remote directory behind a progress dialog whose cancel asks
   * the client to stop the transfer. The local file is deleted in onStatusChanged, onFinished and
   * onEntries. It is kept in onStart and onCancel, which lead to a reconnect and may call this
   * method again with the same file.
   */
  final void uploadFile(File file) {
    setLoading(false);
    final ProgressDialog progressDialog = new ProgressDialog(activity, R.string.uploading, file.getName()) {
      @Override
      public void onCancelled() {
        // Loading shows again while the client stops; onStatusChanged later ends it or reloads.
        setLoading(true);
        activity.getFtpClient().cancelTransfer();
      }
    };
    progressDialog.showDialog();
    activity.getFtpClient().uploadFile(file, new FtpTaskListener() {
      @Override
      public void onStart() {
        progressDialog.dismissDialog();
        showLoginError();
      }

      @Override
      public void onCancel() {
        progressDialog.dismissDialog();
        retryUpload(file);
      }

      @Override
      public void onStatusChanged(boolean changed) {
        file.delete();
        progressDialog.dismissDialog();
        AndroidUtils.showLongToast(activity, getString(R.string.upload_canceled));
        // When the flag is true the listing is reloaded: a ThreadedFtpOperations client is first
        // disconnected and reconnected, other clients reload at once. When false, only the loading
        // state ends.
        if (changed) {
          if (activity.getFtpClient() instanceof ThreadedFtpOperations) {
            activity.getFtpClient().disconnect();
            runConnected(new FtpTaskListener() {
              @Override
              public void onFinished() {
                setLoading(false);
              }

              @Override
              public void onAbort() {
                refreshList();
              }
            });
          } else {
            refreshList();
          }
        } else {
          setLoading(false);
        }
      }

      @Override
      public void onFinished() {
        file.delete();
        progressDialog.dismissDialog();
        AndroidUtils.showLongToast(activity, getString(R.string.upload_file_error));
        updateView();
      }

      @Override
      public void onProgress(int progress) {
        progressDialog.updateProgress(progress);
      }

      @Override
      public void onEntries(ArrayList<FTPFile> entries) {
        file.delete();
        AndroidUtils.showLongToast(activity, getString(R.string.upload_file_success));
        setFiles(entries);
        progressDialog.dismissDialog();
      }
    });
  }

  /**
   * Enters dirName relative to the current directory (onDataReady passes ".." to go up). onEntries
   * brings the new directory's listing; onFinished just redraws the old one.
   */
  final void changeDirectory(final String dirName) {
    setLoading(true);
    activity.getFtpClient().changeDirectory(dirName, new FtpTaskListener() {
      @Override
      public void onStart() {
        showLoginError();
      }

      @Override
      public void onCancel() {
        retryChangeDirectory(dirName);
      }

      @Override
      public void onFinished() {
        updateView();
      }

      @Override
      public void onEntries(ArrayList<FTPFile> entries) {
        setFiles(entries);
      }
    });
  }

  /**
   * Creates a directory under the current one and shows the new listing on success; on failure the
   * list stays as it was and an error toast appears.
   */
  final void createDirectory(final String dirName) {
    setLoading(true);
    activity.getFtpClient().makeDirectory(dirName, new FtpTaskListener() {
      @Override
      public void onStart() {
        showLoginError();
      }

      @Override
      public void onCancel() {
        retryCreateDirectory(dirName);
      }

      @Override
      public void onFinished() {
        AndroidUtils.showLongToast(activity, getString(R.string.create_directory_error));
        updateView();
      }

      @Override
      public void onEntries(ArrayList<FTPFile> entries) {
        AndroidUtils.showLongToast(activity, getString(R.string.create_directory_success));
        setFiles(entries);
      }
    });
  }

  /**
   * Passes the share directory's absolute path to the client along with the name; results are
   * reported the same way as in createDirectory.
   */
  final void createFile(final String fileName) {
    setLoading(true);
    File downloadsDir = AndroidUtils.getShareDirectory(activity);
    activity.getFtpClient().createFile(fileName, downloadsDir.getAbsolutePath(), new FtpTaskListener() {
      @Override
      public void onStart() {
        showLoginError();
      }

      @Override
      public void onCancel() {
        retryCreateFile(fileName);
      }

      @Override
      public void onFinished() {
        AndroidUtils.showLongToast(activity, getString(R.string.create_file_error));
        updateView();
      }

      @Override
      public void onEntries(ArrayList<FTPFile> entries) {
        AndroidUtils.showLongToast(activity, getString(R.string.create_file_success));
        setFiles(entries);
      }
    });
  }

  /**
   * Deletes by name; the directory flag is passed to the client and also picks the toast text.
   */
  final void deleteFile(final FTPFile file) {
    setLoading(true);
    activity.getFtpClient().delete(file.getName(), file.isDirectory(), new FtpTaskListener() {
      @Override
      public void onStart() {
        showLoginError();
      }

      @Override
      public void onCancel() {
        retryDeleteFile(file);
      }

      @Override
      public void onFinished() {
        AndroidUtils.showLongToast(activity, getString(file.isDirectory()
            ? R.string.delete_directory_error : R.string.delete_file_error));
        updateView();
      }

      @Override
      public void onEntries(ArrayList<FTPFile> entries) {
        AndroidUtils.showLongToast(activity, getString(file.isDirectory()
            ? R.string.delete_directory_success : R.string.delete_file_success));
        setFiles(entries);
      }
    });
  }

  /**
   * Downloads a file into downloadsDir behind a cancellable progress dialog, then registers the
   * finished file with the system's downloads. A cancelled or failed transfer deletes whatever was
   * written at localPath.
   */
  final void saveFile(final FTPFile file, final String downloadsDir) {
    setLoading(false);
    final ProgressDialog progressDialog = new ProgressDialog(activity, R.string.downloading, file.getName()) {
      @Override
      public void onCancelled() {
        setLoading(true);
        activity.getFtpClient().cancelTransfer();
      }
    };
    progressDialog.showDialog();
    // Built once so the success, cancel and failure paths all refer to the same local file.
    final String localPath = downloadsDir + "/" + localFileName(file.getName());
    activity.getFtpClient().downloadFile(file, localPath, new FtpTaskListener() {
      @Override
      public void onStart() {
        progressDialog.dismissDialog();
        showLoginError();
      }

      @Override
      public void onCancel() {
        progressDialog.dismissDialog();
        retryDownload(file);
      }

      @Override
      public void onStatusChanged(boolean connected) {
        progressDialog.dismissDialog();
        new File(localPath).delete();
        AndroidUtils.showLongToast(activity, getString(R.string.download_canceled));
        if (connected) {
          refreshList();
        } else {
          setLoading(false);
        }
      }

      @Override
      public void onFinished() {
        progressDialog.dismissDialog();
        new File(localPath).delete();
        AndroidUtils.showLongToast(activity, getString(R.string.download_file_error));
        setLoading(false);
      }

      @Override
      public void onProgress(int progress) {
        progressDialog.updateProgress(progress);
      }

      @Override
      public void onMessage(String message) {
        progressDialog.dismissDialog();
        File testedFile = new File(message);
        String mimeType = AndroidUtils.getMimeType(testedFile.getAbsolutePath());
        // On Android 10 and later the downloaded file is handed to the media scanner; earlier
        // versions call DownloadManager.addCompletedDownload with the real
        // local path, skipped when the service is unavailable. Names and size come from the remote
        // entry, not from the local file.
        if (AndroidUtils.isAndroid10OrLater()) {
          MediaScannerConnection.scanFile(activity, new String[]{testedFile.getAbsolutePath()},
              new String[]{mimeType}, null);
        } else {
          DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
          if (downloadManager != null) {
            downloadManager.addCompletedDownload(file.getName(), file.getName(), true,
                mimeType, message, file.getSize(), true);
          }
        }

        // The empty onOk means this dialog only informs.
        new MessageDialog(activity, R.string.file_download_success, false) {
          @Override
          protected void onOk() {
          }
        }.showDialog();
      }
    });
  }

  /**
   * Lists the current directory; onFinished and onEntries both show the menu group that onCreateOptionsMenu hid, so
   * menu actions appear once a listing attempt has returned.
   */
  private void refreshList() {
    setLoading(true);
    activity.getFtpClient().listFiles(new FtpTaskListener() {
      @Override
      public void onStart() {
        showLoginError();
      }

      @Override
      public void onCancel() {
        retryRefresh();
      }

      @Override
      public void onFinished() {
        setMenuVisible(true);
        updateView();
      }

      @Override
      public void onEntries(ArrayList<FTPFile> entries) {
        setMenuVisible(true);
        setFiles(entries);
      }
    });
  }

  /**
   * Returns true when a file should be saved to storage and false when it should be opened in
   * place. With a guessed MIME type, anything that is neither text nor image is saved. Otherwise
   * size decides, by integer division: 1,048,575 bytes is 1023 KB, so false, while 1,048,576 bytes
   * is 1024 KB, so true; a size of 0 always gives false.
   */
  private boolean isDownloadRequired(String fileName, long fileSize) {
    String mimeType = URLConnection.guessContentTypeFromName(fileName);
    if (TextUtils.isEmpty(mimeType)) {
      long fileSizeInKilobytes = fileSize / 1024;
      return fileSize != 0 && fileSizeInKilobytes >= 1024;
    } else {
      return !mimeType.contains("text") && !mimeType.contains("image");
    }
  }

  /**
   * Keeps only the last path component, so "pub/logs/app.log" becomes "app.log".
   */
  private static String localFileName(String name) {
    return new File(name).getName();
  }

  /**
   * Runs on the UI thread once the copy is complete and uploads the cached copy.
   */
  private void finishUploadCopy(ProgressDialog progressDialog, File cacheFile) {
    progressDialog.dismissDialog();
    uploadFile(cacheFile);
  }

  /**
   * Runs on the worker thread started in onActivityResult. It streams the picked document into the cache
   * directory in 4096-byte chunks, using the last component of its display name, then posts the
   * upload to the UI thread. All dialog calls go through runOnUiThread because this method runs
   * off the main thread.
   */
  private void copyUriToCache(Uri uri, String fileName, ProgressDialog progressDialog) {
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      if (in != null) {
        File cacheFile = new File(activity.getCacheDir(), localFileName(fileName));
        try (OutputStream out = new FileOutputStream(cacheFile)) {
          byte[] buffer = new byte[4096];
          int length;
          while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
          }
          out.flush();
          activity.runOnUiThread(() -> finishUploadCopy(progressDialog, cacheFile));
        } catch (IOException e) {
          e.printStackTrace();
          cacheFile.delete();
          activity.runOnUiThread(() -> AndroidUtils.showLongToast(activity, activity.getString(R.string.upload_file_error)));
        } finally {
          // The progress dialog is dismissed whatever the outcome of the copy
          activity.runOnUiThread(progressDialog::dismissDialog);
        }
      }
    } catch (IOException e) {
      // When the document cannot be opened or read, the stack trace is printed and the dialog is
      // dismissed; nothing is uploaded.
      e.printStackTrace();
      activity.runOnUiThread(progressDialog::dismissDialog);
    }
  }

  /**
   * Copies the full remote path currently shown in the label.
   */
  private void copyPathToClipboard(View v) {
    AndroidUtils.copyToClipboard(activity, pathView.getText().toString());
  }

  /**
   * Handles this fragment's menu items: create offers a choice of file or directory, upload opens
   * the picker, and disconnect asks for confirmation. It returns true for every item, including
   * ones not matched here.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.action_create_file_dir) {
      DialogItem createDirectoryItem = new DialogItem(getString(R.string.create_directory), R.drawable.ic_ftp_create_directory);
      DialogItem createFileItem = new DialogItem(getString(R.string.create_file), R.drawable.ic_ftp_create_file);
      // The array order, file first and directory second, must match the case numbers below.
      new IconListDialog(getActivity(), new DialogItem[]{createFileItem, createDirectoryItem}) {
        @Override
        protected void onPositionChosen(int position) {
          switch (position) {
            case 0: {
              new CreateEntryDialog(activity, false) {
                @Override
                protected void onCreate(String fileName) {
                  createFile(fileName);
                }
              }.showDialog();
              break;
            }
            case 1: {
              new CreateEntryDialog(activity, true) {
                @Override
                protected void onCreate(String fileName) {
                  createDirectory(fileName);
                }
              }.showDialog();
              break;
            }
          }
        }
      }.showDialog();
    } else if (itemId == R.id.action_upload_file) {
      openUploadPicker();
    } else if (itemId == R.id.action_disconnect) {
      new ConfirmDialog(activity, R.string.disconnect_confirm, true) {
        @Override
        public void onConfirm() {
          // After disconnecting, users with saved hosts go to the saved list and others to a new
          // connection; nothing happens when the activity has no client.
          if (activity.getFtpClient() != null) {
            activity.getFtpClient().disconnect();
            if (DatabaseManager.getInstance(activity).hasFtpHosts()) {
              activity.showSavedHostFragment(true);
            } else {
              activity.showNewConnection(false);
            }
          }
        }
      }.showDialog();
    }

    return true;
  }

  @Override
  public void onDataReady() {
    // At the exact root "/" the client is closed; anywhere else the list moves up one level
    // through changeDirectory("..").
    if ("/".equalsIgnoreCase(activity.getFtpClient().getCurrentDirectory())) {
      activity.confirmExitSession();
    } else {
      changeDirectory("..");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity.getToolbar().setSubtitle("");
    // The adapter gets the shared files list itself, which setFiles later refills.
    adapter = new FtpClientFileAdapter(this, activity, files);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
    itemAnimator.setAddDuration(200);
    recyclerView.setItemAnimator(itemAnimator);

    // The first listing starts only after the adapter and layout are in place.
    refreshList();
    activity.initMainLayout();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 matches openUploadPicker and code 2 matches the viewers opened in
    // downloadFile; a code 1 result that is not RESULT_OK, or that has no data URI, is ignored.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      if (data != null && data.getData() != null) {
        Uri uri = data.getData();
        String fileName = FilePathResolver.getFileName(activity, uri);
        // Reading the stream blocks, so the copy runs on a new thread while an indeterminate
        // dialog is shown.
        ProgressDialog progressDialog = new ProgressDialog(activity, R.string.preparing_for_upload, fileName, false);
        progressDialog.showIndeterminate();
        progressDialog.showDialog();

        new Thread(() -> copyUriToCache(uri, fileName, progressDialog)).start();
      }
    } else if (requestCode == 2) {
      // For code 2 the result code is not checked; only modification times decide. Example: stored
      // 1000 and now 2000 means an edit, so the user is asked whether to upload it; equal times
      // mean no edit, and the copy is deleted. A 0 on either side skips both branches and keeps
      // the file.
      File file = new File(localFilePath);
      if (lastModified != 0 && file.lastModified() != 0) {
        if (lastModified != file.lastModified()) {
          new ConfirmDialog(activity, String.format(getString(R.string.confirm_changed_and_upload), file.getName()), false) {
            @Override
            public void onCancel() {
              file.delete();
            }

            @Override
            public void onConfirm() {
              uploadFile(file);
            }
          }.showDialog();
        } else {
          file.delete();
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // Inflates the menu and keeps a reference to it, then hides group 0 until refreshList returns
    // a result.
    menuInflater.inflate(R.menu.ftp_menu, menu);
    this.menu = menu;
    setMenuVisible(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Binds every view that the other methods use and starts in the empty state; setLoading and
    // updateView assume these fields are already set.
    View view = inflater.inflate(R.layout.fragment_ftp_client, container, false);
    emptyView = view.findViewById(R.id.llEmpty);
    ((TextView) view.findViewById(R.id.tvEmpty)).setText(R.string.no_files_or_directories);
    listContainer = view.findViewById(R.id.llRecyclerView);
    pathView = view.findViewById(R.id.tvPath);
    progressBar = view.findViewById(R.id.pBar);
    recyclerView = view.findViewById(R.id.recyclerView);
    pathView.setOnClickListener(v -> copyPathToClipboard(v));
    pathView.setSelected(true);
    pathView.setClickable(true);
    setEmptyState(false);
    return view;
  }
}
