/*
 * Hosts one network tool fragment under a shared search bar, picking the tool from the launching
 * intent's "id" extra and passing it the "host_or_ip_address" extra. Fragments drive the bar
 * through public calls: prepareSearch shows it and wires the submit button, applyModeState
 * switches between idle and running states, and setMaxProgress and setProgressValue feed the
 * horizontal bar and percent label. A submit through onClick records the search and forwards the
 * trimmed text to the registered OnInputConfirmListener. Back presses and connectivity changes
 * also go to listeners the current fragment registers, so one fragment at a time owns these
 * callbacks.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvenix.pingmasternetworktools.adapters.HostSearchAdapter;
import com.galvenix.pingmasternetworktools.custom.CustomAutoCompleteTextView;
import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.fragments.DnsLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.HostIpConvertFragment;
import com.galvenix.pingmasternetworktools.fragments.IPerfFragment;
import com.galvenix.pingmasternetworktools.fragments.IpCalculatorFragment;
import com.galvenix.pingmasternetworktools.fragments.IpLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.MacLookupFragment;
import com.galvenix.pingmasternetworktools.fragments.PingFragment;
import com.galvenix.pingmasternetworktools.fragments.PortScanFragment;
import com.galvenix.pingmasternetworktools.fragments.SiteCrawlerFragment;
import com.galvenix.pingmasternetworktools.fragments.TracerouteFragment;
import com.galvenix.pingmasternetworktools.fragments.WhoisFragment;
import com.galvenix.pingmasternetworktools.pmapputils.HostUtils;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Locale;

public class ToolsActivity2 extends ToolBaseActivity {

    // Search
    private static final int MODE_SEARCH = 0;
    /**
     * MODE_PROGRESS_INDETERMINATE keeps the stop button enabled and shows the spinner while
     * running, while MODE_PROGRESS_DETERMINATE disables and greys the button. These values are the
     * mode argument callers pass to applyModeState.
     */
    private static final int MODE_PROGRESS_INDETERMINATE = 1;
    private static final int MODE_PROGRESS_DETERMINATE = 2;
    private LinearLayout searchLayout;
    private CustomAutoCompleteTextView searchInput;
    private ImageButton clearButton;
    private TextView searchButton;
    private ProgressBar searchProgressBar;
    private ProgressBar horizontalProgressBar;
    private TextView progressPercentView;
    /**
     * Denominator for the percent label. It stays 0 until setMaxProgress is called, and toPercent
     * then reports 0 rather than dividing by zero.
     */
    private int maxProgress;
    private HostSearchAdapter searchAdapter;
    /**
     * Last mode passed to applyModeState. onClick records suggestions, hides the keyboard and
     * closes the dropdown only while this is MODE_SEARCH.
     */
    private int searchMode = MODE_SEARCH;
    /**
     * Set by the active fragment. While it is null, connectivity changes are dropped.
     */
    private ToolBaseActivity.OnConnectionChangeListener searchStateListener;
    private ToolBaseActivity.OnInputConfirmListener searchSubmitListener;
    /**
     * When set, back presses go to this listener instead of the default back handling.
     */
    private OnDataReadyListener backPressListener;
    /**
     * Taken from the "need_network_check" extra, defaulting to true when absent, and exposed
     * through isNeedNetworkCheck.
     */
    private boolean needNetworkCheck;
    /**
     * Shows the clear button only while the field has text, on every edit, whether or not the
     * field has focus.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchInput.getText().toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    private int toPercent(int value) {
        // Integer percentage, truncated: with maxProgress 7 and value 3, 300 / 7 gives 42.
        return this.maxProgress == 0 ? 0 : value * 100 / this.maxProgress;
    }

    /**
     * Binds the search bar views and attaches the suggestion adapter. It must run after
     * setContentView, because every lookup here depends on the tools layout. The submit button and
     * editor action are wired later, in prepareSearch.
     */
    private void initViews() {

        setupToolbar(getString(R.string.app_name));

        searchLayout = findViewById(R.id.llSearch);
        searchInput = findViewById(R.id.etSearch);
        searchButton = findViewById(R.id.btnSearch);
        clearButton = findViewById(R.id.ivClear);
        progressPercentView = findViewById(R.id.tvProgressPercent);
        searchProgressBar = findViewById(R.id.progressBarSearch);
        horizontalProgressBar = findViewById(R.id.progressBarHorizontal);
        searchAdapter = new HostSearchAdapter(this, R.layout.layout_textview_search);
        searchInput.setAdapter(searchAdapter);
        // The spinner starts hidden, and the clear button starts gone until text appears.
        setSearchProgressVisible(false);
        clearButton.setVisibility(View.GONE);

        searchInput.addTextChangedListener(searchTextWatcher);
        clearButton.setOnClickListener(this::onClearClicked);
        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        // Posted so the focus toggle runs after the views are attached, not during setup.
        searchInput.post(this::refocusSearchInput);
    }

    private void measureAppBarHeight() {
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.getHeight();
    }

    private void onClearClicked(View view) {
        // Emptying the text triggers the text watcher, which hides the clear button again.
        searchInput.setText("");
    }

    /**
     * The clear button is visible only when the field is focused and non-empty. Losing focus hides
     * it even when text remains.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && this.searchInput.getText().toString().length() > 0) {
            this.clearButton.setVisibility(View.VISIBLE);
        } else {
            this.clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Treats an Enter key event or the IME done action as a press of the search button, so
     * keyboard submits take the same onClick path. Returning false leaves the event unconsumed, so
     * default editor handling still runs.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            searchButton.performClick();
        }
        return false;
    }

    /**
     * Turning focusability off clears any focus the field holds. Turning it back on keeps the
     * field tappable. This runs after setup and after each submit.
     */
    private void refocusSearchInput() {
        searchInput.setFocusableInTouchMode(false);
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setFocusable(true);
    }

    private void updatePercentText(int value) {
        // Uses the default locale. For example, value 50 with a maximum of 200 shows "25%".
        progressPercentView.setText(String.format(Locale.getDefault(), "%d%%", toPercent(value)));
    }

    private void setSearchButtonText(int resId) {
        searchButton.setText(resId);
    }

    private void setSearchProgressVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the spinner's space reserved, so the bar does not shift
        // when it toggles.
        searchProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void anchorSnackbarToCoordinator() {
        View snackView = findViewById(R.id.coordinatorLayout);
        showNoInternetSnackbar(snackView);
    }

    /**
     * Switches both the input and the suggestion adapter into MAC address mode. Afterwards onClick
     * stores submitted text as the last MAC address search and under the MAC suggestion key.
     */
    public void resetSearchInput() {
        searchInput.enableMacAddressMode();
        searchAdapter.setSearchByMacAddress();
    }

    /**
     * Gives a back-press listener a way to reach the default back behaviour, which onBackPressed
     * would otherwise route back to the listener.
     */
    public void callSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each open method builds its tool fragment and passes the address under the
     * "host_or_ip_address" argument key. It then replaces the content_home container with the
     * fragment, tagged with the fragment's class name. The address is null when the intent carried
     * none.
     */
    public void openDnsLookup(String address) {
        Fragment fragment = new DnsLookupFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", address);
        fragment.setArguments(args);
        this.replaceFragment(fragment, DnsLookupFragment.class.getName(), false, R.id.content_home);
    }

    public void openIpHostConvert(String address) {
        Fragment fragment = new HostIpConvertFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", address);
        fragment.setArguments(args);
        this.replaceFragment(fragment, HostIpConvertFragment.class.getName(), false, R.id.content_home);
    }

    public void openIpLookup(String address) {
        Fragment fragment = new IpLookupFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", address);
        fragment.setArguments(args);
        this.replaceFragment(fragment, IpLookupFragment.class.getName(), false, R.id.content_home);
    }

    public void openIperf(String address) {
        Fragment fragment = new IPerfFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", address);
        fragment.setArguments(args);
        this.replaceFragment(fragment, IPerfFragment.class.getName(), false, R.id.content_home);
    }

    /**
     * Takes no address. It adds the calculator only when no fragment with its tag is already
     * present, so repeated calls do not rebuild it.
     */
    public void openIpCalculator() {
        if (this.getSupportFragmentManager().findFragmentByTag(IpCalculatorFragment.class.getName()) == null) {
            this.replaceFragment(new IpCalculatorFragment(), IpCalculatorFragment.class.getName(), false, R.id.content_home);
        }
    }

    public void openMacLookup(String address) {
        Fragment fragment = new MacLookupFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", address);
        fragment.setArguments(args);
        this.replaceFragment(fragment, MacLookupFragment.class.getName(), false, R.id.content_home);
    }

    public void openPing(String s) {
        Fragment fragment = new PingFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", s);
        fragment.setArguments(args);
        this.replaceFragment(fragment, PingFragment.class.getName(), false, R.id.content_home);
    }

    public void openPortScanner(String s) {
        Fragment fragment = new PortScanFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", s);
        fragment.setArguments(args);
        this.replaceFragment(fragment, PortScanFragment.class.getName(), false, R.id.content_home);
    }

    public void openSiteCrawler(String address) {
        Fragment fragment = new SiteCrawlerFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", address);
        fragment.setArguments(args);
        this.replaceFragment(fragment, SiteCrawlerFragment.class.getName(), false, R.id.content_home);
    }

    public void openTraceroute(String s, boolean mapMode) {
        Fragment fragment = new TracerouteFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", s);
        // The flag is stored as "is_traceroute_on_map", so one fragment serves both plain and
        // visual traceroute.
        args.putBoolean("is_traceroute_on_map", mapMode);
        fragment.setArguments(args);
        this.replaceFragment(fragment, TracerouteFragment.class.getName(), false, R.id.content_home);
    }

    public void openWhois(String address) {
        Fragment fragment = new WhoisFragment();
        Bundle args = new Bundle();
        args.putString("host_or_ip_address", address);
        fragment.setArguments(args);
        this.replaceFragment(fragment, WhoisFragment.class.getName(), false, R.id.content_home);
    }

    /**
     * Locks or unlocks the search field and its button together; a tool unlocks them once its
     * prompt is filled in.
     */
    public void setInputLocked(boolean locked) {
        if (this.searchInput != null) {
            this.searchInput.setEnabled(!locked);
            applyButtonState(!locked);
        }
    }

    public void hideSearchLayout() {
        if (this.searchLayout != null) {
            this.searchLayout.setVisibility(View.GONE);
        }
    }

    public boolean isNeedNetworkCheck() {
        return this.needNetworkCheck;
    }

    /**
     * Maps a navigation id to its tool. An id matching none of them, including the default 0 from
     * a missing extra, opens nothing.
     */
    protected void openToolById(int toolId, String hostOrIp) {
        if (toolId == R.id.nav_ping) {
            openPing(hostOrIp);
        } else if (toolId == R.id.nav_whois) {
            openWhois(hostOrIp);
        } else if (toolId == R.id.nav_port_scanner) {
            openPortScanner(hostOrIp);
        } else if (toolId == R.id.nav_traceroute) {
            openTraceroute(hostOrIp, false);
        } else if (toolId == R.id.item_visual_traceroute) {
            openTraceroute(hostOrIp, true);
        } else if (toolId == R.id.nav_iperf) {
            openIperf(hostOrIp);
        } else if (toolId == R.id.nav_dns_lookup) {
            openDnsLookup(hostOrIp);
        } else if (toolId == R.id.nav_ip_host_convert) {
            openIpHostConvert(hostOrIp);
        } else if (toolId == R.id.nav_ip_calculator) {
            openIpCalculator();
        } else if (toolId == R.id.nav_ip_lookup) {
            openIpLookup(hostOrIp);
        } else if (toolId == R.id.nav_mac_lookup) {
            openMacLookup(hostOrIp);
        } else if (toolId == R.id.nav_site_crawler) {
            this.openSiteCrawler(hostOrIp);
        }
    }

    public void onDialogPrepared(String title, View dialogView, androidx.appcompat.app.AlertDialog alertDialog) {
    }

    /**
     * Replaces the search field with read-only text: the background becomes the plain card color,
     * and the input is disabled and hidden. showSearchInput reverses each of these steps.
     */
    public void showDescription(String text) {
        this.searchLayout.setBackgroundResource(0);
        this.searchLayout.setBackgroundColor(ThemeAttributes.getInstance().getCardBackgroundColor(this));
        TextView tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setVisibility(View.VISIBLE);
        tvDescription.setText(text);
        this.searchInput.setEnabled(false);
        this.searchInput.setVisibility(View.GONE);
    }

    /**
     * Restores the rounded background, shows and re-enables the input, and hides the description.
     */
    public void showSearchInput() {
        this.searchLayout.setBackgroundResource(R.drawable.round_rect);
        this.searchInput.setVisibility(View.VISIBLE);
        this.searchInput.setEnabled(true);
        findViewById(R.id.tvDescription).setVisibility(View.GONE);
    }

    public void setOnConnectionChangeListener(ToolBaseActivity.OnConnectionChangeListener searchStateListener) {
        this.searchStateListener = searchStateListener;
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Forwarded only to the listener the current fragment registered.
        if (this.searchStateListener != null) {
            this.searchStateListener.onConnectionChanged(isConnected);
        }
    }

    public void setOnDataReadyListener(OnDataReadyListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * A registered listener fully replaces default back handling. It must call
     * callSuperBackPressed itself if the activity should still go back.
     */
    @Override
    public void onBackPressed() {
        if (this.backPressListener != null) {
            this.backPressListener.onDataReady();
        } else {
            this.callSuperBackPressed();
        }
    }

    /**
     * Only the search button is handled. In MODE_SEARCH, non-empty text is saved as a suggestion
     * and as the last search. The suggestion key and field are the MAC ones when the input is in
     * MAC mode; otherwise the host key is used and the text first passes through
     * HostUtils.stripHttpScheme. The submit listener is notified in every mode, including
     * while a tool runs and the button reads stop, so the fragment decides what a press means.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            if (this.searchMode == MODE_SEARCH) {
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    if (this.searchInput.isMacAddressMode()) {
                        AppSettings.getInstance(this).setLastSearchMacAddress(searchInput.getText().toString().trim());
                        DatabaseManager.getInstance(this).saveSuggestion(searchInput.getText().toString(), HostSearchAdapter.searchKeyMacAddress);
                    } else {
                        // The last search stores the trimmed text.
                        AppSettings.getInstance(this).setLastSearch(searchInput.getText().toString().trim());
                        DatabaseManager.getInstance(this).saveSuggestion(HostUtils.stripHttpScheme(searchInput.getText().toString()), HostSearchAdapter.searchKeyHost);
                    }
                }
                AndroidUtils.hideKeyboard(this, this.searchInput);
                this.searchInput.dismissDropDown();
            }
            this.notifySearchSubmit(searchInput.getText().toString().trim(), this.searchInput);
            this.refocusSearchInput();
        }
    }

    /**
     * Hands the text and the input view to the registered listener. With no listener, the submit
     * is ignored.
     */
    protected void notifySearchSubmit(String text, EditText input) {
        if (this.searchSubmitListener != null) {
            this.searchSubmitListener.onInputConfirmed(text, input);
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout and views are bound before any tool is placed, so the search bar fields are
        // already set when fragments call into them.
        setContentView(R.layout.activity_tools);
        initViews();
        // Missing extras give id 0, a null address and a needNetworkCheck of true.
        int toolId = getIntent().getIntExtra("id", 0);
        String hostOrIP = getIntent().getStringExtra("host_or_ip_address");
        this.needNetworkCheck = getIntent().getBooleanExtra("need_network_check", true);
        openToolById(toolId, hostOrIP);
        measureAppBarHeight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets both the bar's maximum and the percent denominator. Call it before setProgressValue, or
     * the label reads 0%.
     */
    public void setMaxProgress(int max) {
        this.maxProgress = max;
        horizontalProgressBar.setMax(max);
    }

    /**
     * For example, progress 30 with a maximum of 120 sets the bar to 30 and the label to "25%".
     */
    public void setProgressValue(int progress) {
        horizontalProgressBar.setProgress(progress);
        updatePercentText(progress);
    }

    /**
     * The enabled state uses the accent color and the disabled state the secondary text color. One
     * color tints the button text, the percent label, the spinner and the horizontal bar, so all
     * of them match.
     */
    public void applyButtonState(boolean isEnabled) {
        this.searchButton.setEnabled(isEnabled);
        int color;
        if (isEnabled) {
            color = ThemeAttributes.getInstance().getAccentColor(this);
            this.searchButton.setTextColor(color);
            this.progressPercentView.setTextColor(color);
        } else {
            color = ThemeAttributes.getInstance().getDetailSecondaryTextColor(this);
            this.progressPercentView.setTextColor(color);
            this.searchButton.setTextColor(color);
        }
        this.searchProgressBar.getIndeterminateDrawable().setTint(color);
        this.horizontalProgressBar.getProgressDrawable().setTint(color);
    }

    public void setOnInputConfirmListener(OnInputConfirmListener listener) {
        this.searchSubmitListener = listener;
    }

    /**
     * Every show or hide also resets the bar to 0 and the label to 0%, so a new run starts from
     * zero. The null check covers calls made before initViews.
     */
    public void setProgressBarVisible(boolean isVisible) {
        if (this.horizontalProgressBar != null) {
            this.horizontalProgressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            this.progressPercentView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            this.horizontalProgressBar.setProgress(0);
            this.updatePercentText(0);
        }
    }

    @Override
    public void setToolbarTitle(int titleRes) {
        super.setToolbarTitle(titleRes);
    }

    /**
     * Shows the bar and sets the hint resource. Only a non-null hint is put into the field as
     * text, with the cursor at its end. The search button click and editor actions are wired here
     * only in that case; with a null hint this method wires nothing.
     */
    public void prepareSearch(int hintRes, String hint) {
        if (this.searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
            searchInput.setHint(hintRes);
            if (hint != null) {
                searchInput.setText(hint);
                searchInput.setSelection(hint.length());
                searchButton.setOnClickListener(ToolsActivity2.this);
                searchInput.setOnEditorActionListener((final TextView view, final int actionId, final KeyEvent event) -> ToolsActivity2.this.onSearchEditorAction(view, actionId, event));
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the mode for onClick and restyles the bar. MODE_SEARCH labels the button with hintRes
     * and re-enables the field. Both progress modes label the button stop and disable and grey the
     * field. The indeterminate mode keeps the button enabled, shows the spinner while isRunning
     * and shows the horizontal bar only when not running. The determinate mode disables the
     * button. Any other value only updates searchMode.
     */
    public void applyModeState(int mode, int hintRes, boolean isRunning) {
        searchMode = mode;
        switch (mode) {
            case MODE_SEARCH:
                setSearchProgressVisible(false);
                applyButtonState(true);
                setSearchButtonText(hintRes);
                searchInput.setEnabled(true);
                searchInput.setTextColor(ThemeAttributes.getInstance().getHeadingTextColor(this));
                break;
            case MODE_PROGRESS_INDETERMINATE:
                setProgressBarVisible(!isRunning);
                setSearchProgressVisible(isRunning);
                applyButtonState(true);
                setSearchButtonText(R.string.stop);
                searchInput.setEnabled(false);
                searchInput.setTextColor(ThemeAttributes.getInstance().getDetailSecondaryTextColor(this));
                break;
            case MODE_PROGRESS_DETERMINATE:
                setSearchProgressVisible(isRunning);
                applyButtonState(false);
                setSearchButtonText(R.string.stop);
                searchInput.setEnabled(false);
                searchInput.setTextColor(ThemeAttributes.getInstance().getDetailSecondaryTextColor(this));
                break;
        }
    }
}
