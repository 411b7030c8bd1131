/*
 * Base fragment for TelnetActivity screens: onCreate casts getActivity() to TelnetActivity and registers itself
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
     * True only when both isAdded() and isVisible() are true.
     */
    boolean isReadyToShow() {
        return isAdded() && isVisible();
    }

    @Override
    public void onDataReady() {
        activity.confirmExitTelnet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TelnetActivity) getActivity();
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
