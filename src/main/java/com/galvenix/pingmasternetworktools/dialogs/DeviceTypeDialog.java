/*
 * Shows a full-screen, four-column grid of 27 device types, each made of a type id, a label and an
 * icon. A tap calls dismiss and then hands the chosen LanDeviceType to DeviceTypeListener. onCreate reads the
 * "selected_type" argument into selectedType, which populateTypes passes to the adapter. onCreateView
 * inflates the layout and finds the list, and onActivityCreated configures the grid and fills it. onActivityCreated uses
 * typeList, so onCreateView must have run before it.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.galvenix.pingmasternetworktools.adapters.LanDeviceTypeAdapter;
import com.galvenix.pingmasternetworktools.models.LanDeviceType;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;
import java.util.Objects;

public class DeviceTypeDialog extends DialogFragment {

    private RecyclerView typeList;

    /**
     * When null, taps do nothing at all; dismiss is not called either.
     */
    private DeviceTypeListener listener;

    /**
     * Stays 0 when there are no arguments or the key is missing.
     */
    private int selectedType;

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_24_dp);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setTitle(R.string.select_type);
    }

    /**
     * The three arrays are parallel: entry i of each describes one type, so index 6 pairs type 6
     * with the router label and the router icon. The loop runs over labels.length, so a shorter
     * types or icons array throws ArrayIndexOutOfBoundsException, while extra entries in a longer
     * one are ignored.
     */
    private void populateTypes() {
        int[] labels = {
                R.string.generic,
                R.string.mobile,
                R.string.tablet,
                R.string.smart_watch,
                R.string.pc,
                R.string.laptop,
                R.string.router,
                R.string.camera,
                R.string.game_console,
                R.string.printer,
                R.string.scanner,
                R.string.tv,
                R.string.remote,
                R.string.speaker,
                R.string.radio,
                R.string.server,
                R.string.cloud,
                R.string.mic,
                R.string.ip_phone,
                R.string.ip_camera,
                R.string.lan_light,
                R.string.lan_bulb,
                R.string.lan_plug,
                R.string.lan_fan,
                R.string.lan_refrigerator,
                R.string.lan_oven,
                R.string.lan_wm
        };
        // Each id equals its index, from 0 to 26. These are the values the listener receives
        // through LanDeviceType, so reordering them changes what is reported for a label.
        int[] types = {
                0,
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                17,
                18,
                19,
                20,
                21,
                22,
                23,
                24,
                25,
                26
        };
        int[] icons = {
                R.drawable.ic_lan_generic,
                R.drawable.ic_lan_phone,
                R.drawable.ic_lan_tablet,
                R.drawable.ic_lan_watch,
                R.drawable.ic_lan_pc,
                R.drawable.ic_lan_laptop,
                R.drawable.ic_lan_router,
                R.drawable.ic_lan_camera,
                R.drawable.ic_lan_game,
                R.drawable.ic_lan_printer,
                R.drawable.ic_lan_scanner,
                R.drawable.ic_lan_tv,
                R.drawable.ic_lan_remote,
                R.drawable.ic_lan_speaker,
                R.drawable.ic_lan_radio,
                R.drawable.ic_lan_server,
                R.drawable.ic_lan_cloud,
                R.drawable.ic_lan_mic,
                R.drawable.ic_lan_ip_phone,
                R.drawable.ic_lan_ip_camera,
                R.drawable.ic_lan_light,
                R.drawable.ic_lan_bulb,
                R.drawable.ic_lan_plug,
                R.drawable.ic_lan_fan,
                R.drawable.ic_lan_refrigerator,
                R.drawable.ic_lan_oven,
                R.drawable.ic_lan_washing_machine
        };
        ArrayList<LanDeviceType> deviceTypes = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            deviceTypes.add(new LanDeviceType(types[i], labels[i], icons[i]));
        }
        // selectedType is handed to the adapter so it can tell which entry matches the current
        // type.
        LanDeviceTypeAdapter adapter = new LanDeviceTypeAdapter(getActivity(), deviceTypes, selectedType) {
            @Override
            public void onTypeClick(int position, View view) {
                // dismiss runs before the listener is told, and neither happens without a listener.
                if (listener != null) {
                    dismiss();
                    listener.onTypeSelected(getType(position));
                }
            }
        };
        typeList.setAdapter(adapter);
    }

    private void onNavigationClick(View view) {
        this.dismiss();
    }

    /**
     * After the base onStart, widens the dialog window to match the parent in both directions. getDialog
     * returning null skips this; a missing window throws.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    void setListener(DeviceTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        typeList.setHasFixedSize(true);
        // Four columns, so the 27 types fill 7 rows, the last holding 3.
        typeList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(300);
        typeList.setItemAnimator(animator);

        populateTypes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a non-null getActivity(), neither the theme nor the argument is applied, and selectedType
        // keeps 0.
        if (getActivity() != null) {
            setStyle(0, ThemeAttributes.getInstance().getFullScreenDialogTheme(getActivity()));
            Bundle args = getArguments();
            if (args != null) {
                selectedType = args.getInt("selected_type", 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_fragment_select_device_type, container, false);
        typeList = v.findViewById(R.id.recyclerView);
        setupToolbar(v);
        return v;
    }

    public interface DeviceTypeListener {
        void onTypeSelected(LanDeviceType type);
    }
}
