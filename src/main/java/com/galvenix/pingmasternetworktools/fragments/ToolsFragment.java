/*
 * Fragment base bound to a WolActivity host: onCreate casts getActivity() to WolActivity and
 * registers this fragment as its back handler, and onDataReady answers by calling
 * host.defaultBack(). Registration is skipped when no activity is attached.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.activities.WolActivity;

public class ToolsFragment extends Fragment implements ToolBaseActivity.OnDataReadyListener {
    protected WolActivity host;

    @Override
    public void onDataReady() {
        host.defaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host = (WolActivity) getActivity();
        if (host == null) {
            return;
        }
        host.setBackHandler(this);
    }
}
