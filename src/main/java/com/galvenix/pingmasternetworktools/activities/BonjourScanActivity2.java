/*
 * Bonjour (mDNS) browser host. Between onStart and onStop it runs a BonjourDiscovery and relays
 * every update of the service types, with their services, to the one page registered through
 * setBonjourListener; a page that registers later gets the last update at once. The pages
 * replace each other in the content frame: BonjourTypesFragment lists the types,
 * BonjourServicesFragment the services of selectedType, BonjourDetailFragment one service. The back
 * key goes to the page registered with setBackHandler, which steps back a page or, on the types
 * page, leaves through defaultBack.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;

import com.galvenix.pingmasternetworktools.fragments.BonjourDetailFragment;
import com.galvenix.pingmasternetworktools.fragments.BonjourServicesFragment;
import com.galvenix.pingmasternetworktools.fragments.BonjourTypesFragment;
import com.galvenix.pingmasternetworktools.models.BonjourInfo;
import com.galvenix.pingmasternetworktools.models.BonjourType;
import com.galvenix.pingmasternetworktools.pmapputils.BonjourDiscovery;
import com.galvenix.pingmasternetworktools.pro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BonjourScanActivity2 extends ToolBaseActivity {

    /**
     * The type whose services are shown; set by the types page before it opens the services page.
     */
    public BonjourType selectedType;

    private BonjourDiscovery bonjourDiscovery;
    private BonjourDiscovery.BonjourTypesListener bonjourListener;
    private OnDataReadyListener backHandler;
    private ArrayList<BonjourType> lastTypes;
    private HashMap<String, ArrayList<BonjourInfo>> lastServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonjour_scan);
        setupToolbar(getString(R.string.bonjour_browser));
        if (savedInstanceState == null) {
            replaceFragment(new BonjourTypesFragment(), BonjourTypesFragment.class.getName(), false, R.id.flContent);
        }
    }

    /**
     * Public so the pages can set the title.
     */
    @Override
    public void setupToolbar(String title) {
        super.setupToolbar(title);
    }

    public void setBonjourListener(BonjourDiscovery.BonjourTypesListener listener) {
        bonjourListener = listener;
        if (lastTypes != null) {
            listener.onTypesUpdated(lastTypes, lastServices);
        }
    }

    public void setBackHandler(OnDataReadyListener handler) {
        backHandler = handler;
    }

    /**
     * The plain back action: leaves the screen.
     */
    public void defaultBack() {
        super.onBackPressed();
    }

    /**
     * Opens the services of one type; back true slides it in from the left, as when coming back
     * from a service's details.
     */
    public void showServiceList(BonjourType bonjourType, boolean back) {
        selectedType = bonjourType;
        BonjourServicesFragment fragment = new BonjourServicesFragment();
        Bundle args = new Bundle();
        args.putParcelable("bonjour_type", bonjourType);
        fragment.setArguments(args);
        if (back) {
            replaceFragmentIfAlive(fragment, BonjourServicesFragment.class.getName(), false, R.id.flContent);
        } else {
            replaceFragmentWithAnimation(fragment, BonjourServicesFragment.class.getName(), false, R.id.flContent);
        }
    }

    public void showServiceDetail(BonjourInfo bonjourInfo, BonjourType bonjourType) {
        BonjourDetailFragment fragment = new BonjourDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("bonjour_service", bonjourInfo);
        args.putParcelable("bonjour_type", bonjourType);
        fragment.setArguments(args);
        replaceFragmentWithAnimation(fragment, BonjourDetailFragment.class.getName(), false, R.id.flContent);
    }

    public void showTypes() {
        replaceFragmentIfAlive(new BonjourTypesFragment(), BonjourTypesFragment.class.getName(), false, R.id.flContent);
    }

    private void onTypesUpdated(ArrayList<BonjourType> types, HashMap<String, ArrayList<BonjourInfo>> services) {
        lastTypes = types;
        lastServices = services;
        if (bonjourListener != null) {
            bonjourListener.onTypesUpdated(types, services);
        }
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.onDataReady();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bonjourDiscovery = new BonjourDiscovery();
        bonjourDiscovery.start(this, this::onTypesUpdated);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bonjourDiscovery != null) {
            bonjourDiscovery.stop();
            bonjourDiscovery = null;
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
    }
}
