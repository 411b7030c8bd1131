/*
 * Base for DNS changer fragments: onCreate casts the host to DnsChangerActivity, keeps it in activity
 * and sets the keyboard mode, and onResume removes any data-ready listener.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.DnsChangerActivity;

public class DnsChangerBaseFragment extends Fragment
{
    protected DnsChangerActivity activity;

    @Override
    public void onResume()
    {
        super.onResume();
        // Subclasses that want data-ready events must set the listener again after calling
        // super.onResume(), as AddCustomDnsFragment does.
        activity.setOnDataReadyListener(null);
    }

    boolean isReady()
    {
        return isAdded() && isVisible();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (DnsChangerActivity) getActivity();
        // When getActivity() gives null, activity stays null and the keyboard mode is not set.
        if(activity == null) return;

        int softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        activity.getWindow().setSoftInputMode(softInputMode);
    }
}
