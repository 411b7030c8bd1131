/*
 * Lets the user add, edit and delete custom DNS servers, switching one layout between a list of
 * saved servers and an entry form. setFormState is the one switch between the two views and the
 * only place editMode is set, and that flag later steers validation, clearing and saving. A save
 * runs validateForm, then measures the IPv4 addresses' latency on a worker thread, builds the
 * DnsServer on the UI thread, and writes it to the database on another thread. After each change
 * the list is read again from DatabaseManager, the activity reloads its servers, and the selected
 * server stored in AppSettings is kept in step.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.DnsServerAdapter;
import com.galvenix.pingmasternetworktools.custom.HidingScrollListener;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.models.DnsServer;
import com.galvenix.pingmasternetworktools.pmapputils.ValidationUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class AddCustomDnsFragment extends DnsChangerBaseFragment implements View.OnClickListener, ToolBaseActivity.OnDataReadyListener {

    private EditText nameEditText;
    private EditText dns1Ipv4EditText;
    private EditText dns2Ipv4EditText;
    private EditText dns1Ipv6EditText;
    private EditText dns2Ipv6EditText;
    private FrameLayout customListContainer;
    private CheckBox ipv6CheckBox;
    private LinearLayout ipv6Container;
    private FrameLayout addFormContainer;
    /**
     * Created in initViews and read by isDuplicateName and showServers, so both need initViews to
     * have run first.
     */
    private DnsServerAdapter serverAdapter;
    private RecyclerView serverRecyclerView;
    private FloatingActionButton addFab;
    private ProgressBar progressBar;
    private TextView titleText, saveButton, clearButton, deleteButton;
    /**
     * Server last loaded by fillForm; when saving in edit mode its id and name go onto the rebuilt
     * server, and the form's delete button acts on it.
     */
    private DnsServer editingServer;
    private ThemeAttributes themeHelper;
    /**
     * True while the form edits an existing entry: the name field is locked, the duplicate-name
     * check is skipped, and a save updates the row instead of inserting one.
     */
    private boolean editMode;

    @Override
    public void onResume() {
        super.onResume();

        // The base onResume sets the activity's data-ready listener to null, so it is registered
        // again after it. The views are set up once for each view, so a return to the screen keeps
        // the form and the edit in progress.
        if (serverRecyclerView.getAdapter() == null) {
            initViews();
        } else {
            activity.setOnDataReadyListener(this);
        }
    }

    /**
     * check if the provided name already exists
     * @param name The name to check
     * @return true if exists already, false if otherwise
     */
    public boolean isDuplicateName(String name)
    {
        // Compares case-insensitively against both the activity's list and the adapter's rows, so
        // "Home" matches a saved "home"; String.valueOf turns a null server name into the text
        // "null" instead of throwing.
        for (DnsServer dns: activity.getDnsServers()) {
            if(String.valueOf(dns.getServerName()).equalsIgnoreCase(name)){
                return true;
            }
        }
        for (DnsServer dns: serverAdapter.getServers()) {
            if(String.valueOf(dns.getServerName()).equalsIgnoreCase(name)){
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDataReady() {
        // A data-ready event while saved servers exist and the list is hidden brings the list
        // back; in every other case the activity handles the event itself.
        if (hasSavedServers() && customListContainer.getVisibility() == View.GONE) {
            setFormState(true, false);
        } else {
            activity.handleDataReady();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.getToolbar().setSubtitle("");

        // Both IPv4 fields share one filter array; the IPv6 fields get no filter.
        InputFilter[] inputFilters = AndroidUtils.createIpInputFilters();

        dns1Ipv4EditText.setFilters(inputFilters);
        dns2Ipv4EditText.setFilters(inputFilters);

        // The IPv6 block starts hidden and from here on follows this checkbox.
        ipv6CheckBox.setOnCheckedChangeListener(this::toggleIpv6Fields);
    }

    private boolean hasSavedServers() {
        return DatabaseManager.getInstance(activity).hasDnsServers();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, giving that field an error
     * and focus; returns true only if every check passes. Name and first IPv4 entry are required,
     * IPv4 entries go through isValidIpv4Address and IPv6 entries through isValidIpv6Address. The
     * first IPv6 entry is required only while the checkbox is ticked, but the second IPv6 entry is
     * checked whenever it has text.
     */
    private boolean validateForm() {

        if (TextUtils.isEmpty(nameEditText.getText())) {
            nameEditText.requestFocus();
            nameEditText.setError(getString(R.string.name_required));
            return false;
        }

        if (TextUtils.isEmpty(dns1Ipv4EditText.getText())) {
            dns1Ipv4EditText.requestFocus();
            dns1Ipv4EditText.setError(getString(R.string.dns_required));
            return false;
        }

        if (!ValidationUtils.isValidIpv4Address(dns1Ipv4EditText.getText().toString())) {
            dns1Ipv4EditText.requestFocus();
            dns1Ipv4EditText.setError(getString(R.string.dns_not_vaild));
            return false;
        }

        if (!TextUtils.isEmpty(dns2Ipv4EditText.getText())) {
            if (!ValidationUtils.isValidIpv4Address(dns2Ipv4EditText.getText().toString())) {
                dns2Ipv4EditText.requestFocus();
                dns2Ipv4EditText.setError(getString(R.string.dns_not_vaild));
                return false;
            }
        }

        if (ipv6CheckBox.isChecked() && TextUtils.isEmpty(dns1Ipv6EditText.getText())) {
            dns1Ipv6EditText.setError(getString(R.string.dns_required));
            dns1Ipv6EditText.requestFocus();
            return false;
        }

        if (ipv6CheckBox.isChecked() && !TextUtils.isEmpty(dns1Ipv6EditText.getText())) {
            if (!ValidationUtils.isValidIpv6Address(dns1Ipv6EditText.getText().toString())) {
                dns1Ipv6EditText.setError(getString(R.string.dns_not_vaild));
                dns1Ipv6EditText.requestFocus();
                return false;
            }
        }

        if (!TextUtils.isEmpty(dns2Ipv6EditText.getText())) {
            if (!ValidationUtils.isValidIpv6Address(dns2Ipv6EditText.getText().toString())) {
                dns2Ipv6EditText.setError(getString(R.string.dns_not_vaild));
                dns2Ipv6EditText.requestFocus();
                return false;
            }
        }

        // Only an add can hit a duplicate; in edit mode the locked name would always match its own
        // saved entry.
        if (!editMode) {
            if (isDuplicateName(nameEditText.getText().toString())) {
                nameEditText.setError(getString(R.string.dns_exists));
                nameEditText.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread after an insert: shows the list if any server is saved, otherwise a
     * blank add form, then has the activity reload its servers.
     */
    private void refreshForm() {
        setFormState(hasSavedServers(), false);
        activity.reloadServers();
    }

    private void addServer(DnsServer server) {
        // If the fragment is not ready, nothing is written; otherwise the insert runs off the UI
        // thread and refreshForm is posted back to it.
        if (isReady()) {
            new Thread(() -> persistNewServer(server)).start();
        }
    }

    private void persistNewServer(DnsServer server) {
        DatabaseManager.getInstance(activity).saveDnsServer(server);
        activity.runOnUiThread(this::refreshForm);
    }

    private void updateServer(DnsServer server) {
        // Same pattern as addServer, but the follow-up also updates the stored selected server.
        if (isReady()) {
            new Thread(() -> persistUpdatedServer(server)).start();
        }
    }

    private void persistUpdatedServer(DnsServer server) {
        DatabaseManager.getInstance(activity).updateDnsServer(server);
        activity.runOnUiThread(() -> onServerUpdated(server));
    }

    private void onServerUpdated(DnsServer server) {
        // setFormState clears editMode and starts a list reload before the selection is checked
        // against the edited server.
        setFormState(hasSavedServers(), false);
        activity.reloadServers();
        updateSelectedServer(server, true);
    }

    private void loadServers() {
        // The database read runs on a worker thread; showServers receives the result on the UI
        // thread.
        new Thread(this::queryServers).start();
    }

    private void queryServers() {
        ArrayList<DnsServer> servers = DatabaseManager.getInstance(activity).getDnsServers();
        activity.runOnUiThread(() -> showServers(servers));
    }

    private void showServers(ArrayList<DnsServer> servers) {
        // An empty result opens the blank add form instead of an empty list, and the adapter keeps
        // whatever rows it held before.
        if (servers.size() == 0) {
            setFormState(false, false);
            return;
        }
        serverAdapter.setServers(servers);
        serverAdapter.notifyDataSetChanged();
        activity.onCustomServersShown();
    }

    private void toggleIpv6Fields(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ipv6Container.setVisibility(View.VISIBLE);
        } else {
            ipv6Container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.btnClear) {
            // The name survives Clear while editing, since the name field is locked then.
            if (!editMode) {
                nameEditText.setText("");
            }
            dns1Ipv4EditText.setText("");
            dns2Ipv4EditText.setText("");
            dns1Ipv6EditText.setText("");
            dns2Ipv6EditText.setText("");
            dns1Ipv4EditText.requestFocus();
        } else if (vId == R.id.btnAdd) {
            if (validateForm()) {
                final DnsServer server = new DnsServer();
                // Only the name is set here; the addresses are copied in onDnsChecked once the
                // latency checks pass.
                server.setServerName(nameEditText.getText().toString());
                // setBusy disables every field before the thread starts, so the text
                // checkDnsServers reads cannot change while the checks run.
                setBusy(true);
                new Thread(() -> checkDnsServers(server)).start();
            }
        } else if (vId == R.id.btnDelete) {
            deleteServer(editingServer);
        }

    }

    /**
     * Runs on a worker thread. An empty second IPv4 field is not checked and keeps -1, which tells
     * onDnsChecked it was left out; onDnsChecked treats Float.MAX_VALUE from pingLatency as a
     * failed address.
     */
    private void checkDnsServers(DnsServer server) {
        float address1Speed = activity.getDnsChangerHelper().pingLatency(dns1Ipv4EditText.getText().toString());
        float address2Speed = -1f;

        if (!TextUtils.isEmpty(dns2Ipv4EditText.getText().toString())) {
            address2Speed = activity.getDnsChangerHelper().pingLatency(dns2Ipv4EditText.getText().toString());
        }
        final float address1SpeedString = address1Speed;
        final float address2SpeedString = address2Speed;
        activity.runOnUiThread(() -> onDnsChecked(address1SpeedString, address2SpeedString, server));
    }

    private void onDnsChecked(float address1Speed, float address2Speed, DnsServer server) {
        // The check may end after the user has left the screen; then there is no form to update.
        if (!isReady()) {
            return;
        }
        // Any address returned as Float.MAX_VALUE gets an error and the save stops; when both
        // fail, focus goes to the second field and then the first, so it ends on the first.
        if (address1Speed == Float.MAX_VALUE && address2Speed == Float.MAX_VALUE) {
            setBusy(false);
            dns1Ipv4EditText.setError(getString(R.string.dns_not_vaild));
            dns2Ipv4EditText.setError(getString(R.string.dns_not_vaild));
            dns2Ipv4EditText.requestFocus();
            dns1Ipv4EditText.requestFocus();
            return;
        } else if (address1Speed == Float.MAX_VALUE) {
            setBusy(false);
            dns1Ipv4EditText.setError(getString(R.string.dns_not_vaild));
            dns1Ipv4EditText.requestFocus();
            return;
        } else if (address2Speed == Float.MAX_VALUE) {
            setBusy(false);
            dns2Ipv4EditText.setError(getString(R.string.dns_not_vaild));
            dns2Ipv4EditText.requestFocus();
            return;
        }
        // Example: first check gives 12.5 and the second field is empty, so -1; -1 > -1.0 is
        // false, so the next branch runs and only the first IPv4 address is stored.
        if (address1Speed != Float.MAX_VALUE && address2Speed != Float.MAX_VALUE && address2Speed > -1.0) {
            server.setDns1IPv4(dns1Ipv4EditText.getText().toString());
            server.setDns2IPv4(dns2Ipv4EditText.getText().toString());
        } else if (address1Speed != Float.MAX_VALUE) {
            server.setDns1IPv4(dns1Ipv4EditText.getText().toString());
        }
        // With IPv6 unticked both entries are stored as empty strings, which fillForm reads back
        // as no IPv6.
        if (ipv6CheckBox.isChecked()) {
            server.setDns1IPv6(dns1Ipv6EditText.getText().toString());
            server.setDns2IPv6(dns2Ipv6EditText.getText().toString());
        } else {
            server.setDns1IPv6("");
            server.setDns2IPv6("");
        }

        setBusy(false);
        // The rebuilt server takes the old id and name so the update hits the same row; the toast
        // shows at once, before the background write finishes.
        if (editMode && editingServer != null) {
            server.setId(editingServer.getId());
            server.setServerName(editingServer.getServerName());
            updateServer(server);
            AndroidUtils.showLongToast(activity, getString(R.string.dns_edited));
            activity.onServerEdited();
        } else {
            addServer(server);
            AndroidUtils.showLongToast(activity, getString(R.string.dns_added));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before setFormState or setBusy runs, as both take colours from it.
        themeHelper = ThemeAttributes.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dns_changer_add_custom_dns, container, false);

        nameEditText = rootView.findViewById(R.id.etName);
        dns1Ipv4EditText = rootView.findViewById(R.id.etDns1IPv4);
        dns2Ipv4EditText = rootView.findViewById(R.id.etDns2IPv4);
        dns1Ipv6EditText = rootView.findViewById(R.id.etDns1IPv6);
        dns2Ipv6EditText = rootView.findViewById(R.id.etDns2IPv6);
        customListContainer = rootView.findViewById(R.id.flCustomDNSList);
        ipv6CheckBox = rootView.findViewById(R.id.cbIpv6);
        addFormContainer = rootView.findViewById(R.id.scrollViewAddCustomDNS);
        ipv6Container = rootView.findViewById(R.id.llIpv6);
        // The IPv6 block and both progress views start hidden; setBusy shows only progressBar.
        ipv6Container.setVisibility(View.GONE);
        addFab = rootView.findViewById(R.id.fab);
        serverRecyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        View pBar = rootView.findViewById(R.id.pBar);
        pBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        titleText = rootView.findViewById(R.id.tvTitleText);

        // setup serverRecyclerView
        serverRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        serverRecyclerView.setItemAnimator(itemAnimator);

        deleteButton = rootView.findViewById(R.id.btnDelete);
        clearButton = rootView.findViewById(R.id.btnClear);
        saveButton = rootView.findViewById(R.id.btnAdd);

        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The floating button opens the blank add form directly rather than going through onClick.
        addFab.setOnClickListener(this::onAddClicked);

        // HidingScrollListener decides when onHide and onShow run; both only act on the floating
        // button.
        serverRecyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                addFab.hide();
            }

            @Override
            public void onShow() {
                addFab.show();
            }
        });
        return rootView;
    }

    private void onAddClicked(View view) {
        setFormState(false, false);
    }

    /**
     * Called with a tapped server from the list adapter or its menu. The checkbox is ticked when
     * either IPv6 entry has text, which also shows the IPv6 block through its listener;
     * setFormState then enters edit mode, and that branch leaves the text just filled in place.
     */
    final void fillForm(DnsServer server) {
        editingServer = server;
        dns1Ipv4EditText.setText(editingServer.getDns1IPv4());
        dns2Ipv4EditText.setText(editingServer.getDns2IPv4());
        dns1Ipv6EditText.setText(editingServer.getDns1IPv6());
        dns2Ipv6EditText.setText(editingServer.getDns2IPv6());
        nameEditText.setText(editingServer.getServerName());

        boolean isIpV6Available = !TextUtils.isEmpty(editingServer.getDns1IPv6()) || !TextUtils.isEmpty(editingServer.getDns2IPv6());
        ipv6CheckBox.setChecked(isIpV6Available);

        setFormState(false, true);
    }

    final void deleteServer(DnsServer server) {
        // Nothing changes until the user confirms; the delete, unlike add and update, is not
        // handed to a worker thread.
        new ConfirmDialog(activity, R.string.delete_dns_server, true) {

            @Override
            public void onConfirm() {
                DatabaseManager.getInstance(activity).deleteDnsServer(server.getId());
                // The selection is cleared before the reload so a deleted server is not left
                // selected.
                updateSelectedServer(server, false);
                activity.reloadServers();
                setFormState(true, false);
            }
        }.showDialog();
    }

    /**
     * Matches by name, case-insensitively, not by id. An edit stores the new object as the
     * selection, a delete clears it; with nothing selected it returns at once.
     */
    private void updateSelectedServer(DnsServer server, boolean isEdit) {
        // Check if selected server is the one that was updated
        DnsServer dnsServer = AppSettings.getInstance(activity).getSelectedDnsServer();
        if (dnsServer == null) {
            return;
        }
        if (server.getServerName().equalsIgnoreCase(dnsServer.getServerName())) {
            if (isEdit) {
                AppSettings.getInstance(activity).setSelectedDnsServer(server);
            } else {
                AppSettings.getInstance(activity).setSelectedDnsServer(null);
            }
        }
    }

    /**
     * List mode clears every field and starts a background reload. In the form, edit mode keeps
     * the field text and locks the name, while add mode blanks everything and unticks IPv6, which
     * hides the IPv6 block through the checkbox listener.
     */
    private void setFormState(boolean isList, boolean isEdit) {
        editMode = isEdit;
        if (isList) {
            customListContainer.setVisibility(View.VISIBLE);
            addFormContainer.setVisibility(View.GONE);
            nameEditText.setText("");
            dns1Ipv6EditText.setText("");
            dns1Ipv4EditText.setText("");
            dns2Ipv4EditText.setText("");
            dns2Ipv6EditText.setText("");
            loadServers();
        } else {
            if (isEdit) {
                saveButton.setText(R.string.done);
                nameEditText.setTextColor(themeHelper.getDisabledTextColor(activity));
                nameEditText.setEnabled(false);
                titleText.setText(getString(R.string.edit_custom_dns));
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setText(R.string.add);
                nameEditText.setText("");
                nameEditText.setTextColor(themeHelper.getPrimaryTextColor(activity));
                nameEditText.setEnabled(true);
                dns1Ipv6EditText.setText("");
                dns1Ipv4EditText.setText("");
                dns2Ipv4EditText.setText("");
                dns2Ipv6EditText.setText("");
                ipv6CheckBox.setChecked(false);
                deleteButton.setVisibility(View.GONE);
                titleText.setText(getString(R.string.add_custom_dns));
            }
            customListContainer.setVisibility(View.GONE);
            addFormContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the fragment is ready. Busy disables and greys every control and shows
     * the testing title; when done, all controls but the name come back, and the name is
     * re-enabled only outside edit mode so an edited entry keeps its name.
     */
    private void setBusy(boolean busy) {

        if (!isReady()) {
            return;
        }
        if (busy) {
            titleText.setText(getString(R.string.testing_dns_servers));
            progressBar.setVisibility(View.VISIBLE);

            saveButton.setEnabled(false);
            clearButton.setEnabled(false);
            deleteButton.setEnabled(false);
            dns1Ipv4EditText.setEnabled(false);
            dns2Ipv4EditText.setEnabled(false);
            dns2Ipv6EditText.setEnabled(false);
            dns1Ipv6EditText.setEnabled(false);
            nameEditText.setEnabled(false);

            saveButton.setTextColor(themeHelper.getDisabledTextColor(activity));
            clearButton.setTextColor(themeHelper.getDisabledTextColor(activity));
            deleteButton.setTextColor(themeHelper.getDisabledTextColor(activity));
            nameEditText.setTextColor(themeHelper.getDisabledTextColor(activity));
            dns1Ipv4EditText.setTextColor(themeHelper.getDisabledTextColor(activity));
            dns2Ipv4EditText.setTextColor(themeHelper.getDisabledTextColor(activity));
            dns2Ipv6EditText.setTextColor(themeHelper.getDisabledTextColor(activity));
            dns1Ipv6EditText.setTextColor(themeHelper.getDisabledTextColor(activity));

        } else {
            progressBar.setVisibility(View.GONE);

            saveButton.setEnabled(true);
            clearButton.setEnabled(true);
            deleteButton.setEnabled(true);
            dns1Ipv4EditText.setEnabled(true);
            dns2Ipv4EditText.setEnabled(true);
            dns2Ipv6EditText.setEnabled(true);
            dns1Ipv6EditText.setEnabled(true);

            saveButton.setTextColor(themeHelper.getButtonTextColor(activity));
            clearButton.setTextColor(themeHelper.getButtonTextColor(activity));
            deleteButton.setTextColor(themeHelper.getButtonTextColor(activity));

            if (!editMode) {
                titleText.setText(getString(R.string.add_custom_dns));
                nameEditText.setTextColor(themeHelper.getPrimaryTextColor(activity));
                nameEditText.setEnabled(true);
            } else {
                titleText.setText(getString(R.string.edit_custom_dns));
            }

            dns1Ipv4EditText.setTextColor(themeHelper.getPrimaryTextColor(activity));
            dns2Ipv4EditText.setTextColor(themeHelper.getPrimaryTextColor(activity));
            dns2Ipv6EditText.setTextColor(themeHelper.getPrimaryTextColor(activity));
            dns1Ipv6EditText.setTextColor(themeHelper.getPrimaryTextColor(activity));
        }
    }

    private void initViews() {
        AndroidUtils.hideKeyboard(activity, this.serverRecyclerView);

        Animation fabAnimation = AnimationUtils.loadAnimation(activity, R.anim.grow);
        addFab.startAnimation(fabAnimation);

        // The adapter must be set before setFormState, because list mode's background load
        // delivers its rows to serverAdapter.
        serverAdapter = new CustomServerAdapter(this, activity);
        serverRecyclerView.setAdapter(serverAdapter);

        setFormState(hasSavedServers(), false);

        // Register Data Ready Listener
        activity.setOnDataReadyListener(this);
    }
}
