/*
 * A confirm dialog that, when confirmed, asks the host activity for fine location permission with
 * request code 1. It reaches the activity through the LanHostAdapter that created it.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.Manifest;
import android.content.Context;

class LocationPermissionDialog extends ConfirmDialog {
    final LanHostAdapter hostAdapter;

    LocationPermissionDialog(LanHostAdapter hostAdapter,Context context, int titleId, int messageId,
                                    int hasNeutralButton, int neutralButtonResId, boolean isCancellable, int themeResId) {
        super(context, titleId, messageId, hasNeutralButton, neutralButtonResId, isCancellable, themeResId);
        this.hostAdapter = hostAdapter;
    }

    @Override
    public void onConfirm() {
        hostAdapter.activity.askPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }
}
