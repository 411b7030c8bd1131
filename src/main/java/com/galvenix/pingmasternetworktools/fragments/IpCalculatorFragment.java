/*
 * Computes subnet details for an IPv4 address with Apache Commons Net SubnetUtils and lists them
 * as title/description rows in a RecyclerView. The mask can be given in dotted form or as a CIDR
 * prefix. The Calculate button reads both fields, calculate validates them and builds the
 * SubnetInfo, and showResults turns it into rows, enables sharing and stores the raw field text in
 * AppSettings for the next start. The subnet field is filled from a picker whose entries pair a
 * dotted mask with its prefix, and only the part before the space is used in the calculation.
 * Results can be shared as a text report or copied one row at a time.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.SimpleCommonItemAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.DnsLookup;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import org.apache.commons.net.util.SubnetUtils;

import java.util.ArrayList;
import java.util.Objects;

public class IpCalculatorFragment extends BaseToolFragment {

    /**
     * The backing list handed to the adapter; showResults clears and refills it in place, so the
     * adapter always keeps the same instance.
     */
    private final ArrayList<CommonItem> results = new ArrayList<>();
    private EditText ipInput;
    private EditText subnetInput;
    private RecyclerView resultsList;
    private SimpleCommonItemAdapter adapter;
    private String ipAddress;
    private String subnetMask;
    /**
     * Normal text color of the IP field, captured in onActivityCreated so recolored sample values can be returned
     * to it.
     */
    private int defaultTextColor;
    /**
     * Picker entries, replaced by buildSubnetOptions in onCreate; the index the picker reports maps
     * directly into this list.
     */
    private ArrayList<String> subnetOptions = new ArrayList<>();

    private void shareResults() {
        // Sharing needs at least one result row; otherwise only a toast is shown.
        if (adapter != null && adapter.getItemCount() > 0) {
            String poweredBy = getString(R.string.by_app_name);
            StringBuilder body = new StringBuilder();
            body.append("---------------------------------------").append("\n");
            body.append(getString(R.string.ip_calculator)).append("\n");
            body.append(getString(R.string.ip_address)).append(": ").append(ipAddress).append("\n");
            body.append(getString(R.string.subnet_cidr)).append(": ").append(subnetMask).append("\n");
            body.append("---------------------------------------").append("\n\n");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                CommonItem commonItem = adapter.getItem(i);
                body.append(commonItem.getTitle()).append("\n");
                body.append(commonItem.getDescription()).append("\n\n");
            }
            body.append("---------------------------------------").append("\n").append("\n");
            // poweredBy is a format string that receives the tool name.
            body.append(String.format(poweredBy, getString(R.string.ip_calculator))).append("\n");
            body.append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");
            // The timestamp gives each exported file its own name.
            String fileName = "IPCalculator_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis());
            AndroidUtils.shareText(activity, body, fileName);

        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    private void calculate(String ipAddress, String subnetMask) {
        // The IP is checked before the subnet, so only one error is shown at a time.
        if (!ValidationUtils.isValidIpv4Address(ipAddress)) {
            ipInput.setError(getString(R.string.valid_ip));
            ipInput.requestFocus();

        } else if (TextUtils.isEmpty(subnetMask)) {
            subnetInput.setError(getString(R.string.valid_subnet));
            subnetInput.requestFocus();

        } else {
            try {
                SubnetUtils.SubnetInfo subnetInfo;
                boolean isDottedMask = ValidationUtils.isSubnetMask(subnetMask);
                if (isDottedMask) {
                    subnetInfo = new SubnetUtils(ipAddress, subnetMask).getInfo();

                } else {
                    subnetInfo = new SubnetUtils(ipAddress + "/" + subnetMask).getInfo();
                }
                showResults(subnetInfo);
                activity.collapseAppBar();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                subnetInput.setError(getString(R.string.valid_subnet));
                subnetInput.requestFocus();
            }
        }
    }

    /**
     * Lists all 33 prefix lengths from /32 down to /0, each written as "dotted mask /prefix";
     * calculate receives only the text before the space.
     */
    private ArrayList<String> buildSubnetOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("255.255.255.255 /32");
        options.add("255.255.255.254 /31");
        options.add("255.255.255.252 /30");
        options.add("255.255.255.248 /29");
        options.add("255.255.255.240 /28");
        options.add("255.255.255.224 /27");
        options.add("255.255.255.192 /26");
        options.add("255.255.255.128 /25");
        options.add("255.255.255.0 /24");

        options.add("255.255.254.0 /23");
        options.add("255.255.252.0 /22");
        options.add("255.255.248.0 /21");
        options.add("255.255.240.0 /20");
        options.add("255.255.224.0 /19");
        options.add("255.255.192.0 /18");
        options.add("255.255.128.0 /17");
        options.add("255.255.0.0 /16");

        options.add("255.254.0.0 /15");
        options.add("255.252.0.0 /14");
        options.add("255.248.0.0 /13");
        options.add("255.240.0.0 /12");
        options.add("255.224.0.0 /11");
        options.add("255.192.0.0 /10");
        options.add("255.128.0.0 /9");
        options.add("255.0.0.0 /8");

        options.add("254.0.0.0 /7");
        options.add("252.0.0.0 /6");
        options.add("248.0.0.0 /5");
        options.add("240.0.0.0 /4");
        options.add("224.0.0.0 /3");
        options.add("192.0.0.0 /2");
        options.add("128.0.0.0 /1");
        options.add("0.0.0.0 /0");
        return options;
    }

    /**
     * The sample values are drawn in the hint color; focusing the IP field switches it back to the
     * normal color.
     */
    private void onIpFocusChanged(View view, boolean focused) {
        if (focused) {
            ipInput.setTextColor(defaultTextColor);
        }
    }

    private void showSubnetPicker(View view) {
        AndroidUtils.hideKeyboard(activity, ipInput);
        // The subnet text may still be in the hint color from the sample values, so its color is
        // reset before a choice is made.
        subnetInput.setTextColor(defaultTextColor);
        new com.galvenix.pingmasternetworktools.dialogs.OptionsDialog(activity, R.string.subnet_cidr,
                AndroidUtils.toStringArray(Objects.requireNonNull(subnetOptions.toArray())),
                ThemeAttributes.getInstance().getAlertItemDialogTheme(activity)) {
            @Override
            public void onOptionSelected(DialogInterface dialog, int which) {
                subnetInput.setText(subnetOptions.get(which));
            }
        }.show();
    }

    private void onCalculateClicked(View view) {
        // split(" ")[0] keeps the dotted mask from a picker entry and leaves a typed prefix such
        // as "24" unchanged; an empty field yields an empty string, which calculate reports as an
        // invalid subnet.
        String subnet = subnetInput.getText().toString().split(" ")[0];
        calculate(ipInput.getText().toString(), subnet);
        AndroidUtils.hideKeyboard(activity, ipInput);
    }

    private void showResults(SubnetUtils.SubnetInfo subnetInfo) {
        // These values come from the fields, not from the split parameters, so the saved subnet
        // keeps its " /24" suffix and restores the same text later.
        ipAddress = ipInput.getText().toString();
        subnetMask = subnetInput.getText().toString();
        AndroidUtils.hideKeyboard(activity, ipInput);
        // The rows are rebuilt from scratch, so repeated calculations never append to old results.
        results.clear();
        String subnetMaskCidr = subnetInfo.getCidrSignature();
        results.add(new CommonItem(getString(R.string.cidr), subnetMaskCidr));
        results.add(new CommonItem(getString(R.string.netmask), subnetInfo.getNetmask()));
        results.add(new CommonItem(getString(R.string.wildcard),
                DnsLookup.intToHostMask(subnetInfo.asInteger(subnetInfo.getNetmask()))));
        results.add(new CommonItem(getString(R.string.network_address), subnetInfo.getNetworkAddress()));
        results.add(new CommonItem(getString(R.string.broadcast_address), subnetInfo.getBroadcastAddress()));

        String minAddress = subnetInfo.getLowAddress();
        String maxAddress = subnetInfo.getHighAddress();
        long addressCount = subnetInfo.getAddressCountLong();
        // No usable host range: report the network address as the only address
        if ("0.0.0.0".equalsIgnoreCase(minAddress) && "0.0.0.0".equalsIgnoreCase(maxAddress)) {
            minAddress = subnetInfo.getNetworkAddress();
            maxAddress = subnetInfo.getNetworkAddress();
            // The count is set to 1 to match the single address reported.
            addressCount = 1;
        }
        results.add(new CommonItem(getString(R.string.min_address), minAddress));
        results.add(new CommonItem(getString(R.string.max_address), maxAddress));
        results.add(new CommonItem(getString(R.string.addresses_count), String.valueOf(addressCount)));

        adapter.notifyDataSetChanged();
        setShareEnabled(adapter != null && adapter.getItemCount() > 0);
        // Only a successful calculation updates AppSettings, so a failed one leaves the previous
        // inputs to be restored.
        AppSettings.getInstance(activity).setIpCalcAddress(ipInput.getText().toString());
        AppSettings.getInstance(activity).setIpCalcSubnetMaskCidr(subnetInput.getText().toString());
        ipInput.setTextColor(defaultTextColor);
        subnetInput.setTextColor(defaultTextColor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            shareResults();

        } else {
            showToolDetail(new DocInfo(R.string.ip_calculator,
                    R.string.ip_calculator_help, R.drawable.ic_menu_ip_calc));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideSearchLayout();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SimpleCommonItemAdapter(results) {
            @Override
            public void onItemClick(int pos) {
                // Tapping a row copies its value, not its title, to the clipboard.
                AndroidUtils.copyToClipboard(IpCalculatorFragment.this.activity,
                        adapter.getItem(pos).getDescription());
            }
        };

        resultsList.setAdapter(adapter);
        resultsList.setLayoutManager(new LinearLayoutManager(activity));

        resultsList.addItemDecoration(new DividerItemDecoration(activity, 1));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        resultsList.setItemAnimator(itemAnimator);
        // Both colors are read before any text is recolored, so defaultTextColor is the field's
        // normal color.
        defaultTextColor = ipInput.getCurrentTextColor();
        int hintTextColor = ipInput.getCurrentHintTextColor();
        if (TextUtils.isEmpty(AppSettings.getInstance(activity).getIpCalcAddress())) {
            ipInput.setText("192.168.0.1");
            ipInput.setSelection(11);
            subnetInput.setText("255.255.255.0 /24");
            ipInput.setTextColor(hintTextColor);
            subnetInput.setTextColor(hintTextColor);
            ipInput.setOnFocusChangeListener(this::onIpFocusChanged);
        } else {
            // Otherwise the last successful inputs are restored exactly as they were typed or
            // picked.
            ipInput.setText(String.valueOf(AppSettings.getInstance(activity).getIpCalcAddress()));
            subnetInput.setText(String.valueOf(AppSettings.getInstance(activity).getIpCalcSubnetMaskCidr()));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.ip_calculator);
        subnetOptions = buildSubnetOptions();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the settings item from the inherited menu for this tool.
        menu.removeItem(R.id.action_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ip_calculator, container, false);
        resultsList = view.findViewById(R.id.recyclerView);
        resultsList.setNestedScrollingEnabled(false);
        ipInput = view.findViewById(R.id.etIPAddress);
        subnetInput = view.findViewById(R.id.etSubnetOrCIDR);
        // Clicking the subnet field opens the mask picker.
        subnetInput.setOnClickListener((view1) -> showSubnetPicker(view1));

        view.findViewById(R.id.btnCalculate).setOnClickListener((view1) -> onCalculateClicked(view1));
        return view;
    }

}
