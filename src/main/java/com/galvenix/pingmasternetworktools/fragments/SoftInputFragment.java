/*
 * Base fragment for TelnetActivity screens: q0 casts u() to TelnetActivity and registers itself
 * through setBackHandler, and onDataReady calls the activity's confirmExitTelnet.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.TelnetActivity;
import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;

public class SoftInputFragment extends Fragment implements ToolBaseActivity.OnDataReadyListener {
    protected TelnetActivity activity;

    /**
     * True only when both a0() and i0() are true.
     */
    boolean isReadyToShow() {
        return a0() && i0();
    }

    @Override
    public void onDataReady() {
        activity.confirmExitTelnet();
    }

    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        activity = (TelnetActivity) u();
        if (activity == null) {
            return;
        }
        activity.setBackHandler(this);
        // The two flags are OR-ed into one mode: the window pans instead of resizing when the
        // keyboard opens, and the keyboard starts hidden.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
