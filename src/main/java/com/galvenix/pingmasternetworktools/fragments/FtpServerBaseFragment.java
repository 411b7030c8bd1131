/*
 * Base for fragments hosted by FTPServerActivity. onCreate keeps the host in a field and registers
 * the fragment as its data-ready listener, and onDataReady forwards to the activity's
 * handleDataReady.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.activities.FTPServerActivity;
import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;

public class FtpServerBaseFragment extends Fragment implements ToolBaseActivity.OnDataReadyListener {

    protected FTPServerActivity activity;

    boolean isReady() {
        return isAdded() && isVisible();
    }

    @Override
    public void onDataReady() {
        activity.handleDataReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no host, the fragment is not registered.
        activity = (FTPServerActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.setDataReadyListener(this);
    }
}
