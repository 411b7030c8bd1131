/*
 * Base for fragments hosted in SshActivity: in onCreate it keeps the host, registers itself with it and
 * sets the window's keyboard mode, and it passes data-ready events on to the host.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.SshActivity;
import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;

public class ToolBaseFragment extends Fragment
    implements ToolBaseActivity.OnDataReadyListener
{
    protected SshActivity hostActivity;

    boolean isReady()
    {
        // True only when both isAdded() and isVisible() return true.
        return isAdded() && isVisible();
    }

    @Override
    public void onDataReady()
    {
        hostActivity.confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        hostActivity = (SshActivity)getActivity();
        // When getActivity() gives null, registration and keyboard setup are skipped.
        if(hostActivity == null) return;

        hostActivity.setBackListener(this);

        // Adjust-pan moves the window to keep the focused field visible, and state-hidden keeps
        // the keyboard closed at first.
        int softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        hostActivity.getWindow().setSoftInputMode(softInputMode);
    }
}
