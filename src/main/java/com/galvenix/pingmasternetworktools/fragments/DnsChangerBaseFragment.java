/*
 * Base for DNS changer fragments: q0 casts the host to DnsChangerActivity, keeps it in activity
 * and sets the keyboard mode, and L0 removes any data-ready listener.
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
    public void L0()
    {
        super.L0();
        // Subclasses that want data-ready events must set the listener again after calling
        // super.L0(), as AddCustomDnsFragment does.
        activity.setOnDataReadyListener(null);
    }

    boolean isReady()
    {
        return a0() && i0();
    }

    @Override
    public void q0(@Nullable Bundle savedInstanceState) {
        super.q0(savedInstanceState);

        activity = (DnsChangerActivity) u();
        // When u() gives null, activity stays null and the keyboard mode is not set.
        if(activity == null) return;

        int softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        activity.getWindow().setSoftInputMode(softInputMode);
    }
}
