/*
 * Base fragment for FtpActivity screens: q0 casts u() to FtpActivity, keeps it and registers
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
        return a0() && i0();
    }

    @Override
    public void onDataReady() {
        activity.confirmExitSession();
    }

    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        activity = (FtpActivity) u();
        if (activity == null) {
            return;
        }
        activity.setBackPressListener(this);
    }
}
