/*
 * Looks up the details of a full or partial MAC address and lists them, letting the user share
 * them or pass an address on to Wake on LAN. onInputConfirmed validates the input, clears the old
 * rows and starts a worker thread. There, lookupMac pads the address, queries the DnsServerRepository
 * singleton and appends the details to items, the list the adapter was built over. The result or
 * the unknown-address message is then posted back with runOnUiThread. On that thread the views
 * change, the progress indicator is hidden and share is enabled only if the adapter has rows.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import com.galvenix.pingmasternetworktools.activities.WakeOnLanActivity;
import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.models.MACInfo;
import com.galvenix.pingmasternetworktools.models.WOLHost;
import com.galvenix.pingmasternetworktools.models.networkconfig.Configuration;
import com.galvenix.pingmasternetworktools.pmapputils.DnsServerRepository;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * Fragment responsible for interacting with the {@link DnsServerRepository} to get the mac address
 * details and display them in the user interface
 */
public class MacLookupFragment extends BaseToolFragment {
    /**
     * Handed to the adapter in onActivityCreated; resetLookup clears it and lookupMac fills it, so each search
     * replaces the previous rows.
     */
    private final ArrayList<CommonItem> items = new ArrayList<>();
    private TextView unknownHostText;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private CommonDetailsAdapter adapter;
    /**
     * Taken from the input field when a result is applied, and written as the header of the shared
     * text.
     */
    private String macAddress;
    /**
     * The worker thread of the latest lookup; only its rows are added to items.
     */
    private Thread lookupThread;

    /**
     * If the input is a partial mac address then this method pads it with 'F' digits,
     * so e.g. 'B8:27:EB:1' will become 'B8:27:EB:1F:FF:FF'
     * @param text the partial mac address
     * @return the padded mac address, or the input unchanged if it has fewer than 6 or
     * at least 12 digits
     */
    private String padMacAddress(String text) {
        // Separators are removed only to count the characters; the padding is appended to the text
        // as typed, always in colon-separated form.
        int lengthInBytes = text.replaceAll(":", "").replaceAll("-", "").length();
        // Example: B8:27:EB:1F:F has 9 characters once the colons are removed, so F:FF is
        // appended, giving B8:27:EB:1F:FF:FF.
        if (lengthInBytes > 5 && lengthInBytes < 12) {
            // The search field drops the separator after a last complete pair; it is put back.
            if (lengthInBytes % 2 == 0 && !text.endsWith(":") && !text.endsWith("-")) {
                text += ":";
            }
            if (lengthInBytes == 6) {
                text += "FF:FF:FF";
            } else if (lengthInBytes == 7) {
                text += "F:FF:FF";
            } else if (lengthInBytes == 8) {
                text += "FF:FF";
            } else if (lengthInBytes == 9) {
                text += "F:FF";
            } else if (lengthInBytes == 10) {
                text += "FF";
            } else {
                text += "F";
            }
        }
        return text;
    }

    /**
     * Shares the lookup results as text
     */
    private void shareResults() {
        // When adapter.getItemCount() is not above zero, no file is written and a toast is shown instead.
        if (adapter != null && adapter.getItemCount() > 0) {
            String byText = getString(R.string.by_app_name);
            StringBuilder builder = new StringBuilder();
            builder.append("---------------------------------------\n");
            builder.append(getString(R.string.mac_lookup));
            builder.append("\n");
            builder.append(getString(R.string.mac_address));
            builder.append(": ");
            builder.append(macAddress);
            builder.append("\n");
            builder.append("---------------------------------------\n");
            builder.append("\n");

            // Starts at index 1, so the item at index 0 is left out of the text; each remaining
            // item becomes a title line, a description line and a blank line.
            for (int i = 1; i < adapter.getItemCount(); i++) {
                CommonItem item = adapter.getItem(i);
                builder.append(item.getTitle());
                builder.append("\n");
                builder.append(item.getDescription());
                builder.append("\n\n");
            }

            builder.append("---------------------------------------\n");
            builder.append("\n");
            // by_app_name is used as a format string, with the tool name filled in.
            builder.append(String.format(byText, getString(R.string.mac_lookup)));
            builder.append("\n");
            builder.append(AndroidUtils.getAppStoreUrl(activity));
            builder.append("\n");
            builder.append("\n");

            // The file name is the fixed prefix followed by the current time formatted by
            // AndroidUtils.
            String fileName = "MACLookup_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis());
            AndroidUtils.saveTextFile(activity, builder, fileName);
        } else {
            AndroidUtils.showLongToast(activity, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Posts to the main thread the entered mac address that could not be found
     */
    private void postUnknownResult(final String name) {
        // Called from the worker thread in lookupMac, so the view changes in showUnknownResult
        // have to be posted to the UI thread.
        activity.runOnUiThread(() -> showUnknownResult(name));
    }

    /**
     * Updates the user interface to reflect the final state of the query operation
     */
    private void updateShareState() {
        // Hides progress first, then enables share only if adapter.getItemCount() is above zero, so a lookup
        // that adds no rows leaves share disabled.
        showProgress(0);
        setShareEnabled(adapter != null && adapter.getItemCount() > 0);
    }

    /**
     * Invokes the user interface update to display the unknown result when no details
     * could be found
     * @param name the entered mac address to display on the user interface
     */
    private void showUnknownResult(final String name) {
        // When neither isAdded() nor isVisible() holds, the result is dropped and nothing on screen changes,
        // not even the progress indicator.
        if (isAdded() || isVisible()) {
            activity.expandAppBar();
            showUnknownMac(name);
            showProgress(0);
        }
    }

    /**
     * Called from the UI thread to display the query results
     */
    private void applyLookupResult(EditText editText) {
        if (isAdded() || isVisible()) {
            // Read from the field when the result arrives, not from the input passed to the
            // lookup.
            macAddress = editText.getText().toString();
            // we've got the details, notify the adapter
            adapter.notifyDataSetChanged();
            updateShareState();
        }
    }

    /**
     * Looks up the details of the entered mac address
     * @param macAddress the mac address entered by the user in the text box
     * @param editText the view from which to extract the mac address entered by the user
     */
    private void lookupMac(String macAddress, EditText editText) {
        final DnsServerRepository lookupTool = DnsServerRepository.getInstance();
        // Padding happens before the query, so a partial address is looked up as a full
        // twelve-character address ending in F digits.
        final MACInfo info = lookupTool.lookupMacInfo(activity, padMacAddress(macAddress));
        if (info == null) {
            // couldn't find the details, show unknown message in the UI
            postUnknownResult(editText.getText().toString());
            return;
        }
        // Marks the result as this device when its address equals the Configuration device
        // address, ignoring case; String.valueOf turns a null address into the text null instead
        // of throwing.
        info.setThisDevice(String.valueOf(info.getMacAddress()).
                equalsIgnoreCase(Configuration.getDevice().getMacAddress()));
        // The rows are built on the worker thread and added to items on the UI thread, just
        // before applyLookupResult runs; rows from an older lookup are dropped.
        final ArrayList<CommonItem> rows = new ArrayList<>(info.getAllInfoAsArrayList(activity));
        final Thread worker = Thread.currentThread();

        activity.runOnUiThread(() -> {
            if (worker != lookupThread) {
                return;
            }
            items.addAll(rows);
            applyLookupResult(editText);
        });
    }

    /**
     * Resets the lookup state before a new search is invoked
     */
    private void resetLookup() {
        // Clears the old rows before the worker starts, so lookupMac appends to an empty list.
        items.clear();
        adapter.notifyDataSetChanged();
        activity.setProgressBarVisible(false);
        // Also hides any unknown-address message left from the previous search.
        setResultsVisible(true);
    }

    /**
     * Shows or hides the progress indicator
     * @param action 1 for showing the progress indicator or 0 for hiding it
     */
    private void showProgress(int action) {
        activity.applyModeState(action, R.string.lookup, true);
    }

    /**
     * Shows or hides the result views and also the information text box
     */
    private void setResultsVisible(boolean visible) {
        // The unknown-address text is only ever hidden here; showUnknownMac is what shows it.
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            unknownHostText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the 'unknown result' text box with the relevant text
     */
    private void showUnknownMac(String macAddress) {
        final String unknownMessage = String.format(getString(R.string.unknown_mac_lookup), macAddress);
        // The resource is first formatted with the address and then parsed as HTML.
        unknownHostText.setText(Html.fromHtml(unknownMessage));
        unknownHostText.setVisibility(View.VISIBLE);
        // setResultsVisible(false) hides the list but shows the empty hint, so the next line hides
        // the hint again, leaving only the unknown-address message on screen.
        setResultsVisible(false);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareResults();
        } else {
            // Any item other than share opens this tool's documentation dialog; the settings item
            // was already removed in onCreateOptionsMenu.
            DocInfo info = new DocInfo(R.string.mac_lookup, R.string.mac_lookup_help,
                    R.drawable.ic_menu_mac_lookup);
            showToolDetail(info);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onInputConfirmed(String input, EditText view) {
        // Empty input is ignored with no message; input that fails isUsableMac keeps its text,
        // gets an error on the field and starts no lookup.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if (!ValidationUtils.isUsableMac(input)) {
            view.setError(getString(R.string.enter_valid_mac_address));
            view.requestFocus();
            return;
        }

        // reset state
        resetLookup();
        // Shown on the UI thread before the worker starts; updateShareState or showUnknownResult
        // hides it again.
        showProgress(1);

        // A new plain thread is started for every confirmed input, so the lookup never blocks the
        // UI thread.
        lookupThread = new Thread(() -> {
            // now we can start our work on background thread
            lookupMac(input, view);
        });
        lookupThread.start();
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CommonDetailsAdapter(items) {
            @Override
            public void onItemClick(int i, View view) {
                if (view.getId() == R.id.btnMore) {
                    // only action items open the wake on lan screen for the described address
                    if (adapter.getItem(i).isAction()) {
                        // Device name and host name stay empty; only the MAC address is filled,
                        // from the row's description, and the host is passed to WakeOnLanActivity
                        // under the extra wol_host.
                        WOLHost host = new WOLHost();
                        host.setDeviceName("");
                        host.setHostname("");
                        host.setMacAddress(adapter.getItem(i).getDescription());

                        Intent intent = new Intent(activity, WakeOnLanActivity.class);
                        intent.putExtra("wol_host", host);
                        startActivity(intent);
                    }
                } else {
                    // copy the description to the clipboard
                    AndroidUtils.copyToClipboard(activity, adapter.getItem(i).getDescription());
                }
            }
        };
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200L);
        recyclerView.setItemAnimator(animator);
        // The screen starts with the progress indicator hidden.
        showProgress(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarTitle(R.string.mac_lookup);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The base class has already inflated the common menu and disabled share; this tool then
        // drops the settings item, and onOptionsItemSelected sends every remaining non-share item to the
        // documentation dialog.
        menu.removeItem(R.id.action_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_ip_lookup layout; the empty hint shows the lookup label in upper
        // case.
        View root = inflater.inflate(R.layout.fragment_ip_lookup, container, false);
        emptyLayout = root.findViewById(R.id.llEmpty);
        TextView emptyText = root.findViewById(R.id.tvEmpty);
        emptyText.setText(String.format(getString(R.string.enter_mac_address),
                getString(R.string.lookup).toUpperCase()));
        recyclerView = root.findViewById(R.id.recyclerView);
        unknownHostText = root.findViewById(R.id.tvUnknownHost);

        // show the empty hint until a lookup is made
        setResultsVisible(false);
        activity.resetSearchInput();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
