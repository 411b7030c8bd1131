/*
 * Runs a host/IP conversion for whatever the user confirms in the input field and shows each
 * result as a row as it arrives. onInputConfirmed validates the text, empties the previous results
 * and starts NetworkToolsManager.convertHost. The listener appends every result to convertList,
 * the list passed to the adapter. A result of type 5 ends the run: loading is hidden, the toolbar
 * goes back to status 0 and sharing is enabled when rows exist. Confirming again while a
 * conversion runs stops it instead of starting another, and onDestroy also stops it.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.IpHostConvertAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.IPHostConvert;
import com.galvenix.pingmasternetworktools.pmapputils.NetworkToolsManager;
import com.galvenix.pingmasternetworktools.pmapputils.CallbackContract;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class HostIpConvertFragment extends BaseToolFragment {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private IpHostConvertAdapter adapter;
    /**
     * Backing rows for the adapter; only addConvert and clearConverts change it, and each then
     * tells the adapter.
     */
    private final ArrayList<IPHostConvert> convertList = new ArrayList<>();

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.host_ip_converter);
        // setHasOptionsMenu gets true, as in the other tool screens, before any menu callbacks run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // onOptionsItemSelected treats every item other than share as help, so a settings item left in the menu would
        // open the help page.
        menu.removeItem(R.id.action_settings);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_host_ip_convert, container,
                false);

        emptyLayout = rootView.findViewById(R.id.llEmpty);
        TextView tvEmpty = rootView.findViewById(R.id.tvEmpty);
        // The string has a placeholder, filled with the upper-cased "convert" label, so the hint
        // names the button the user has to press.
        String msg = getString(R.string.enter_ip_address);
        msg = String.format(msg, getString(R.string.convert).toUpperCase());
        tvEmpty.setText(msg);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // A new view always opens on the empty hint; the list is shown only once a conversion
        // starts.
        setListVisible(false);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A btnMore tap opens the more menu for that row's host or address; a tap on any other
        // view of the row copies the same text to the clipboard.
        adapter = new IpHostConvertAdapter(activity, convertList) {
            @Override
            public void onItemMoreClick(int position, View v) {
                if (v.getId() == R.id.btnMore) {
                    String data = adapter.getItem(position).getIpOrHost();
                    activity.onDialogPrepared(data, v, null);
                } else {
                    AndroidUtils.copyToClipboard(activity, adapter.getItem(position).getIpOrHost());
                }
            }
        };
        // Rows are appended one at a time during a run, and fixed size stops each insertion from
        // forcing the RecyclerView to measure itself again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200);
        recyclerView.setItemAnimator(animator);
        // Status 0 is the toolbar's idle state, the same value the callbacks restore when a run
        // ends or fails.
        showProgress(0);
    }

    private void shareConversion() {
        if (adapter != null && adapter.getItemCount() > 0) {
            String byAppName = getString(R.string.by_app_name);
            String ipv4 = getString(R.string.ipv4_address);
            String ipv6 = getString(R.string.ipv6_address);
            String host = getString(R.string.hostname);
            String cname = getString(R.string.cname_record);

            StringBuilder shareList = new StringBuilder();
            shareList.append("---------------------------------------\n");
            shareList.append(getString(R.string.host_ip_converter)).append("\n");
            shareList.append(getString(R.string.host_or_ip_address)).append(": ");
            // The header takes the host from a static on IPHostConvert, not from this fragment's
            // input field.
            shareList.append(IPHostConvert.getEnteredIpOrHost()).append("\n");
            shareList.append("---------------------------------------\n\n");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                IPHostConvert data = adapter.getItem(i);
                switch (data.getType()) {
                    case IPHostConvert.TYPE_HOST:
                        shareList.append(host).append("\n");
                        break;
                    case IPHostConvert.TYPE_CANONICAL_HOST:
                        shareList.append(cname).append("\n");
                        break;
                    case IPHostConvert.TYPE_IPV4:
                        shareList.append(ipv4).append("\n");
                        break;
                    case IPHostConvert.TYPE_IPV6:
                        shareList.append(ipv6).append("\n");
                        break;
                    case IPHostConvert.TYPE_ERROR:
                        // end-of-conversion marker
                        AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
                        // Leaving here drops everything built so far, so nothing is shared once a
                        // row of type 5 is reached.
                        return;
                }

                String address = data.getIpOrHost();
                shareList.append(address).append("\n\n");
            }
            shareList.append("---------------------------------------\n").append("\n");
            shareList.append(String.format(byAppName, getString(R.string.host_ip_converter))).append("\n");
            shareList.append(AndroidUtils.getAppStoreUrl(activity)).append("\n\n");

            // The share name gets a timestamp suffix, so every share has its own name.
            AndroidUtils.shareText(activity, shareList, "IP_Host_Converter_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Adds a conversion result to the list
     *
     * @param data the data
     */
    private void addConvert(IPHostConvert data) {
        convertList.add(data);
        // convertList.size() - 1 is the index of the row just appended. With three rows it is 2,
        // and both the adapter and the RecyclerView are given that index.
        adapter.notifyItemInserted(convertList.size() - 1);
        recyclerView.smoothScrollToPosition(convertList.size() - 1);
    }

    /**
     * Clears the conversion list
     */
    private void clearConverts() {
        convertList.clear();
        adapter.clear();
        // The list is made visible while still empty so that rows show up as soon as results
        // stream in.
        setListVisible(true);
    }

    private void showProgress(int status) {
        activity.applyModeState(status, R.string.convert, true);
    }

    private void setListVisible(boolean visible) {
        if (visible) {

            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {

            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInputConfirmed(String hostOrIp, EditText etHostIp) {

        // The same confirm action starts and stops a run. While a conversion is active it is
        // stopped and the toolbar is set to status 2, and no new input is read.
        if (NetworkToolsManager.getInstance().isHostConverting()) {
            NetworkToolsManager.getInstance().stopHostConvert();
            showProgress(2);

        } else {
            // Empty input is ignored without any message, while input containing a space gets an
            // error on the field.
            if (TextUtils.isEmpty(hostOrIp)) return;

            if (hostOrIp.contains(" ")) {
                etHostIp.setError(getString(R.string.enter_valid_host_ip));
                etHostIp.requestFocus();
                return;
            }

            // Old rows are removed before the new run starts, so results from two inputs never
            // mix.
            clearConverts();

            showProgress(1);

            NetworkToolsManager.getInstance().convertHost(activity, hostOrIp,
                    new CallbackContract.ResultListener<IPHostConvert>() {
                        @Override
                        public void onWarning(int resId) {

                        }

                        @Override
                        public void onEmpty() {
                            // Every callback changes views only when isAdded() and isVisible() both return
                            // true; otherwise the result is ignored and the views are left alone.
                            if (isAdded() && isVisible()) {
                                showProgress(0);
                                // Share is enabled only if at least one row exists.
                                setShareEnabled(adapter != null && adapter.getItemCount() > 0);
                            }
                        }

                        @Override
                        public void onStatus(int statusResId) {

                        }

                        @Override
                        public void onResult(IPHostConvert result) {
                            if (isAdded() && isVisible()) {
                                // The result is appended before its type is checked, so the type 5
                                // row is also added to the list.
                                addConvert(result);
                                if (result != null && result.getType() == IPHostConvert.TYPE_ERROR) {
                                    activity.setProgressBarVisible(false);
                                    showProgress(0);
                                    setShareEnabled(adapter != null && adapter.getItemCount() > 0);
                                }
                            }
                        }

                        @Override
                        public void onRetry(int attempt) {
                            if (isAdded() && isVisible()) {
                                // A retry sets the toolbar back to idle but leaves the rows
                                // collected so far in place.
                                showProgress(0);
                            }
                        }

                        @Override
                        public void onError(int errorResId, String errorMessage) {
                            if (isAdded() && isVisible()) {
                                // handleStatus is given the error resource, and the error message
                                // string is not used here.
                                handleStatus(errorResId);
                                showProgress(0);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than share opens this tool's help page, and the method always returns
        // true.
        if (menuItem.getItemId() == R.id.action_share) {
            shareConversion();
        } else {
            DocInfo docInfo = new DocInfo(R.string.host_ip_converter, R.string.ip_host_convert_help, R.drawable.ic_menu_host_convert);
            showToolDetail(docInfo);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Stops any running conversion when onDestroy runs, so no further results are delivered for this
        // screen.
        NetworkToolsManager.getInstance().stopHostConvert();
    }
}
