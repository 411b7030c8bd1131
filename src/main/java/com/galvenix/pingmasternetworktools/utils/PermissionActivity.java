/*
 * Base of every screen: asks for run-time permissions and reports the outcome. askPermissions sends
 * the outcome to the activity's own onPermissionsGranted and onPermissionsDenied hooks;
 * requestPermissionsWithCallback and requestStoragePermissions send it to the given callback
 * instead. Permissions already held are not asked for again. When every requested permission is
 * already held, the grant is reported at once. After a system request, the granted ones are
 * reported through the grant callback and the refused ones through the denial callback, so a
 * partly granted request reaches both. getLifecycleOwner hands the activity to helpers that follow
 * its lifecycle, such as LicenseVerification.
 */
package com.galvenix.pingmasternetworktools.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public abstract class PermissionActivity extends AppCompatActivity {

    /**
     * Request code used by requestStoragePermissions.
     */
    public static final int REQUEST_CODE_STORAGE = 2;

    /**
     * Receives the outcome of one permission request.
     */
    public interface PermissionResultCallback {
        void onGranted(int requestCode, ArrayList<String> grantedPermissions);

        void onDenied(int requestCode, ArrayList<String> deniedPermissions);
    }

    /**
     * Callbacks of the requests still waiting for the system answer, by request code. A request
     * made through askPermissions leaves no entry, so its answer goes to the activity's hooks.
     */
    private final SparseArray<PermissionResultCallback> pendingCallbacks = new SparseArray<>();

    /**
     * Asks for the permissions and reports to onPermissionsGranted / onPermissionsDenied.
     */
    public void askPermissions(String[] permissions, int requestCode) {
        requestPermissionsWithCallback(permissions, requestCode, null);
    }

    /**
     * Asks for write access to external storage and reports to the callback.
     */
    public void requestStoragePermissions(PermissionResultCallback callback) {
        requestPermissionsWithCallback(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_STORAGE, callback);
    }

    /**
     * Asks only for the permissions not yet held. With a null callback the outcome goes to the
     * activity's hooks.
     */
    public void requestPermissionsWithCallback(String[] permissions, int requestCode, PermissionResultCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            ArrayList<String> granted = new ArrayList<>();
            for (String permission : permissions) {
                granted.add(permission);
            }
            dispatchGranted(requestCode, granted, callback);
            return;
        }

        if (callback != null) {
            pendingCallbacks.put(requestCode, callback);
        } else {
            pendingCallbacks.remove(requestCode);
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionResultCallback callback = pendingCallbacks.get(requestCode);
        pendingCallbacks.remove(requestCode);

        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        if (!granted.isEmpty()) {
            dispatchGranted(requestCode, granted, callback);
        }
        // An interrupted request comes back with empty arrays and is reported as a denial of
        // nothing, so the caller can refresh its state.
        if (!denied.isEmpty() || granted.isEmpty()) {
            if (callback != null) {
                callback.onDenied(requestCode, denied);
            } else {
                onPermissionsDenied(requestCode, denied);
            }
        }
    }

    private void dispatchGranted(int requestCode, ArrayList<String> granted, PermissionResultCallback callback) {
        if (callback != null) {
            callback.onGranted(requestCode, granted);
        } else {
            onPermissionsGranted(requestCode, granted);
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    /**
     * Called with the granted permissions of a request made through askPermissions.
     */
    public abstract void onPermissionsGranted(int requestCode, ArrayList<String> perms);

    /**
     * Called with the refused permissions of a request made through askPermissions.
     */
    public abstract void onPermissionsDenied(int requestCode, ArrayList<String> perms);
}
