/*
 * Base fragment for FtpActivity screens: onCreate casts getActivity() to FtpActivity, keeps it and registers
 * itself through setBackPressListener, and onDataReady then calls the activity's
 * confirmExitSession.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.FtpActivity;
import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;

public class RefreshableFragment extends Fragment implements ToolBaseActivity.OnDataReadyListener {
    protected FtpActivity activity;

    boolean isReadyToShow() {
        return isAdded() && isVisible();
    }

    @Override
    public void onDataReady() {
        activity.confirmExitSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FtpActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.setBackPressListener(this);
    }
}
