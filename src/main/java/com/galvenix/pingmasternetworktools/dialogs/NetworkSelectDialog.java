/*
 * Shows a full-screen, searchable list of saved wireless networks and reports each pick or delete
 * request through NetworkSelectListener. onCreateView inflates the layout and caches the list, the empty
 * view and the search field. onActivityCreated then builds the RecyclerView and its adapter, starts a background
 * thread that reads the networks from DatabaseManager and posts them back to the UI thread, and
 * connects the search text to the adapter's filter. onActivityCreated reads networkList and searchField, so it
 * needs onCreateView's lookups to have run first. A long press only reports a delete request; the row leaves
 * this list only when removeNetwork is called.
 */
package com.galvenix.pingmasternetworktools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.galvenix.pingmasternetworktools.activities.ToolBaseActivity;
import com.galvenix.pingmasternetworktools.adapters.WirelessNetworkAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.models.DialogItem;
import com.galvenix.pingmasternetworktools.models.WirelessNetworkInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;
import java.util.Objects;

public class NetworkSelectDialog extends DialogFragment {

    /**
     * May stay null; item taps then do nothing.
     */
    private NetworkSelectListener listener;
    /**
     * Created in onActivityCreated and null before that, so getFirstNetwork, getNetworkCount and removeNetwork
     * all need onActivityCreated to have run.
     */
    private WirelessNetworkAdapter adapter;

    /**
     * Set in onCreate only when getActivity() is non-null, and used only to show and hide the keyboard.
     */
    private ToolBaseActivity activity;

    private RecyclerView networkList;

    private EditText searchField;

    private LinearLayout emptyView;

    /**
     * Runs on the UI thread, posted from loadNetworks. It replaces the adapter's rows and then
     * recomputes the empty state, because the row count may have changed.
     */
    private void showNetworks(final ArrayList<WirelessNetworkInfo> networks) {
        adapter.setNetworks(networks);
        updateEmptyState();
    }

    /**
     * Runs on the thread started in onActivityCreated, so the database read stays off the UI thread. Only the
     * adapter update is posted back through runOnUiThread, because views may be touched only on
     * that thread.
     */
    private void loadNetworks() {
        final FragmentActivity hostActivity = getActivity();
        if (hostActivity == null) return;
        DatabaseManager databaseManager = DatabaseManager.getInstance(hostActivity);
        final ArrayList<WirelessNetworkInfo> networks = databaseManager.getWirelessNetworks();
        hostActivity.runOnUiThread(() -> showNetworks(networks));
    }

    /**
     * Decides by row count alone: with 3 rows the empty view is hidden; with 0 rows the empty view
     * is shown, and the list also stays visible but has no rows.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            networkList.setVisibility(View.VISIBLE);
        } else {
            networkList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two headers share the top of the dialog: flToolBar with the title, and llSearchNetworks with
     * the search field. The dialog starts with the toolbar shown and the search row hidden, and
     * the search, back and clear icons switch between them. searchField is stored here because onActivityCreated
     * later attaches the text watcher to it.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_24_dp);
        toolbar.setNavigationContentDescription(R.string.close);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setTitle(R.string.my_networks);

        // Search
        FrameLayout flToolBar = view.findViewById(R.id.flToolBar);
        LinearLayout llSearch = view.findViewById(R.id.llSearchNetworks);
        ImageView search = view.findViewById(R.id.ivSearch);
        ImageView back = view.findViewById(R.id.ivBack);
        searchField = view.findViewById(R.id.etSearchNetworks);
        ImageView clear = view.findViewById(R.id.ivClear);
        flToolBar.setVisibility(View.VISIBLE);
        llSearch.setVisibility(View.GONE);
        search.setOnClickListener(v -> showSearch(flToolBar, llSearch, v));
        back.setOnClickListener(v -> hideSearch(flToolBar, llSearch, v));
        clear.setOnClickListener(v -> clearSearch(v));
    }

    private void onNavigationClick(View view) {
        this.dismiss();
    }

    /**
     * The field gets focus before the keyboard is requested, so the keyboard opens on the search
     * field.
     */
    private void showSearch(FrameLayout flToolBar, LinearLayout llSearchNetworks, View v) {
        flToolBar.setVisibility(View.INVISIBLE);
        llSearchNetworks.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        AndroidUtils.showKeyboard(activity, searchField);
    }

    /**
     * Clearing the text fires the watcher added in onActivityCreated, so the list is filtered again against the
     * emptied query before the keyboard closes.
     */
    private void hideSearch(FrameLayout flToolBar, LinearLayout llSearchNetworks, View v) {
        flToolBar.setVisibility(View.VISIBLE);
        llSearchNetworks.setVisibility(View.INVISIBLE);
        searchField.setText("");
        AndroidUtils.hideKeyboard(activity, searchField);
    }

    private void clearSearch(View v) {
        searchField.setText("");
    }

    /**
     * After the base onStart, stretches the dialog window to match the parent in both directions. This
     * is skipped when getDialog returns null, and requireNonNull throws if the dialog has no window.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Reads row 0 of the adapter; what happens on an empty list depends on
     * WirelessNetworkAdapter.getNetwork.
     */
    public WirelessNetworkInfo getFirstNetwork() {
        return adapter.getNetwork(0);
    }

    public int getNetworkCount() {
        return adapter.getItemCount();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        networkList.setHasFixedSize(true);
        networkList.setLayoutManager(new LinearLayoutManager(getActivity()));
        networkList.addItemDecoration(new DividerItemDecoration(requireActivity(), 1));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(300);
        networkList.setItemAnimator(animator);

        // A tap forwards the network at the tapped position to onNetworkSelected.
        this.adapter = new WirelessNetworkAdapter() {
            @Override
            public void onItemClick(int position, View view) {
                if (listener != null) {
                    listener.onNetworkSelected(getNetwork(position));
                }
            }

            @Override
            public void onItemLongClick(final int position, View view) {
                super.onItemLongClick(position, view);
                DialogItem[] dialog = {
                        new DialogItem(getString(R.string.delete), R.drawable.ic_delete)
                };
                IconListDialog iconListDialog = new IconListDialog(getActivity(), dialog) {
                    @Override
                    protected void onItemPicked(DialogItem dialogItem) {
                        if (listener != null) {
                            listener.onNetworkDeleted(getNetwork(position), position);
                        }
                    }
                };
                iconListDialog.show();
            }
        };
        networkList.setAdapter(adapter);

        // Loading starts only after setAdapter, so showNetworks always finds the adapter already
        // built.
        new Thread(this::loadNetworks).start();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter == null) return;
                // Every edit re-filters with the whole current text, not just the changed
                // characters.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only when getActivity() is non-null: caches it as the ToolBaseActivity and applies the full-screen
     * dialog theme from ThemeAttributes. Otherwise activity stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            activity = (ToolBaseActivity) getActivity();
            setStyle(0, ThemeAttributes.getInstance().getFullScreenDialogTheme(getActivity()));
        }
    }

    /**
     * After the row is dropped, the empty state is recomputed, so removing the last network shows
     * the empty message.
     */
    public void removeNetwork(int networkIndex) {
        adapter.removeNetwork(networkIndex);
        updateEmptyState();
    }

    public void setListener(NetworkSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates without attaching to the container, caches the list and the empty view, forces the
     * search icon visible, renders the empty-list text from HTML and wires the toolbar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_fragment_lan_network_select, container, false);
        networkList = v.findViewById(R.id.recyclerView);
        emptyView = v.findViewById(R.id.llEmpty);
        ImageView search = v.findViewById(R.id.ivSearch);
        search.setVisibility(View.VISIBLE);
        TextView tvEmpty = v.findViewById(R.id.tvEmpty);
        tvEmpty.setText(AndroidUtils.fromHtml(this.getString(R.string.network_list_empty)));
        setupToolbar(v);
        return v;
    }

    public interface NetworkSelectListener {
        void onNetworkSelected(WirelessNetworkInfo item);
        void onNetworkDeleted(WirelessNetworkInfo item, int position);
    }
}
