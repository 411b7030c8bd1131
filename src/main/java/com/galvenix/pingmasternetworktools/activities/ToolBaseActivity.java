/*
 * Shared base for the tool screens. onCreate builds the IpApiService client, applies the saved
 * theme and locale, and records selected screens as shortcuts. onStart and onStop register and
 * unregister a connectivity receiver. The receiver's three state fields make subclasses get
 * onNetworkStateChanged only when the connection type really changes or the connection is lost,
 * and never for the first broadcast after registration. Subclasses call setupToolbar after
 * setContentView, because the title and app-bar helpers read the fields it fills. The remaining
 * helpers handle fragments, snackbars, dialogs, share, store and feedback intents, and a popup
 * that opens other tools in ToolsActivity.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvenix.pingmasternetworktools.api.IpApiService;
import com.galvenix.pingmasternetworktools.api.RetrofitClient;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.dialogs.ItemMenuPopup;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.DynamicShortcutManager;
import com.galvenix.pingmasternetworktools.utils.LocalizationManager;
import com.galvenix.pingmasternetworktools.utils.PermissionActivity;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.shurajcodx.appratingdialog.AppRatingDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base {@link PermissionActivity} for tool screens providing shared toolbar setup,
 * snackbars, navigation, theme helpers and network monitoring.
 */
public abstract class ToolBaseActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Filled by setupToolbar and null until then; getToolbar returns it as is.
     */
    protected Toolbar toolbar;
    /**
     * Also filled by setupToolbar; collapseAppBar and expandAppBar check it for null, so they do
     * nothing before setup.
     */
    public AppBarLayout appBarLayout;
    /**
     * Holds only the indefinite no-internet snackbar, so updateNoInternetSnackbar can tell whether
     * one is already up; snackbars from showSnackbar are never stored here.
     */
    private Snackbar snackbar;
    /**
     * Set from getSupportActionBar() in setupToolbar; setToolbarTitle is a no-op while it is null.
     */
    private ActionBar actionBar;
    /**
     * Lets onStop unregister only after onStart has registered, since unregistering a receiver
     * that is not registered throws.
     */
    private boolean receiverRegistered = false;

    /**
     * -2 marks that no active connection was seen, so the first connected broadcast always differs
     * from it. The value survives onStop, so coming back on the same network after a restart fires
     * nothing.
     */
    private int lastNetworkType = -2;
    /**
     * True until the first broadcast is handled, whether connected or not; it suppresses the
     * connected callback for that first broadcast only.
     */
    private boolean networkCheckPending = true;
    /**
     * Set once a connection is seen and cleared on disconnect, so one loss produces a single
     * onNetworkStateChanged(false), and a receiver that starts offline reports nothing.
     */
    private boolean pendingDisconnectNotice = false;

    /**
     * Rebuilt in every onCreate from the RetrofitClient singleton, before theme and locale are
     * applied.
     */
    public IpApiService appComponent;

    @Override
    public void onClick(View v) {

    }

    /**
     * Receives connectivity broadcasts and notifies subclasses when the network changes.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Trace: the first connected broadcast has a type other than -2, but
            // networkCheckPending is still true, so nothing fires. A later change to another type
            // fires onNetworkStateChanged(true). A drop then fires false once and resets
            // lastNetworkType to -2. Repeated broadcasts for an unchanged type, which both
            // registered actions can deliver, fire nothing because the type equals
            // lastNetworkType.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that case falls
            // into the disconnected branch.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // Check if network has been changed
                if (activeNetwork.getType() != lastNetworkType) {

                    // Below will skip update when receiver first initialized
                    if(!networkCheckPending) {
                        onNetworkStateChanged(true);
                    }

                    // Cleared whether or not the callback fired, so every later type change is
                    // reported.
                    networkCheckPending = false;
                    pendingDisconnectNotice = true;
                }

                // Updated on every connected broadcast, even when the type is unchanged.
                lastNetworkType = activeNetwork.getType();
            } else {
                lastNetworkType = -2;
                // Below will skip update when receiver first initialized
                if (pendingDisconnectNotice)
                    onNetworkStateChanged(false);
                // A first broadcast that is offline also ends the pending phase, so the next
                // connection reports true.
                networkCheckPending = false;
                pendingDisconnectNotice = false;
            }
        }
    };

    /**
     * Log class name to the shortcut manager if needed
     */
    private void logActivityScreen() {
        // Only these nine subclasses pass their class name to the shortcut manager; any other
        // subclass is not recorded. This runs on every onCreate, so the same name can be passed
        // many times.
        if (this instanceof LanScanActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof FTPClientActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof NetworkStatisticsActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof SecureShellActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof TelnetShellActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof WakeOnLanActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof SubnetScanActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof UPnPDeviceScanActivity) {
            logScreen(this.getClass().getName());
        } else if (this instanceof BonjourScanActivity) {
            logScreen(this.getClass().getName());
        }
    }

    /**
     * Applies the selected theme from app settings.
     */
    private void applyTheme() {
        // Any value other than the two keys below, compared case-insensitively, leaves the
        // manifest theme in place.
        String appTheme = AppSettings.getInstance(this).getAppTheme();

        if (appTheme.equalsIgnoreCase("theme_dark")) {
            setTheme(R.style.AppTheme_Dark);
        } else if (appTheme.equalsIgnoreCase("theme_light")) {
            setTheme(R.style.AppTheme_Light);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses must call super.onCreate before setContentView, because the theme and locale
        // set here only affect views inflated afterwards.
        super.onCreate(savedInstanceState);
        appComponent = RetrofitClient.getInstance().getRetrofit().create(IpApiService.class);
        applyTheme();
        logActivityScreen();
        applyLocale();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow enabled in setupToolbar behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start. The receiver's fields are not reset, so detection continues
        // from the state left at the last stop.
        registerNetworkReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    // replace fragment, optionally adding it to the back stack
    public void replaceFragment(Fragment fragment, String tag, boolean addBackStack, int layoutId){
        // The tag goes to addToBackStack only when addBackStack is true, but it is always passed to
        // replace together with the fragment and the container id layoutId.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(addBackStack)
            transaction.addToBackStack(tag);
        transaction.replace(layoutId, fragment, tag);
        transaction.commit();
    }

    // replace fragment with slide animation, optionally adding it to the back stack
    public void replaceFragmentWithAnimation(Fragment fragment, String tag, boolean addBackStack, int layoutId){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Same as replaceFragment, with four slide animations set before the replace.
        transaction.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right);

        if(addBackStack)
            transaction.addToBackStack(tag);
        transaction.replace(layoutId, fragment, tag);
        transaction.commit();
    }

    // replace fragment with reversed slide animation, skipped while the activity is finishing
    public void replaceFragmentIfAlive(Fragment fragment, String tag, boolean addBackStack, int layoutId){
        // Skipped once the activity is finishing, so no fragment change is attempted on a screen
        // that is closing.
        if(!ToolBaseActivity.this.isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // The enter and exit pairs are swapped relative to replaceFragmentWithAnimation, so
            // content slides in from the left.
            transaction.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_right,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
            if (addBackStack)
                transaction.addToBackStack(tag);
            transaction.replace(layoutId, fragment, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    // set title to action bar
    protected void setToolbarTitle(@StringRes int titleID) {
        // Works only after setupToolbar; earlier calls are dropped silently.
        if(actionBar != null) {
            actionBar.setTitle(titleID);
        }
    }

    protected void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareMessage = getString(R.string.share_app_text);
        // The package name is appended directly to the resource text, with no separator added
        // here.
        shareMessage = shareMessage + getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        // When no app handles a plain-text ACTION_SEND, the method returns without showing any
        // message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.share_this_app)));
        }
    }

    protected void showNoInternetSnackbar(View anchorView) {
        ThemeAttributes themeAttributes = ThemeAttributes.getInstance();
        updateNoInternetSnackbar(anchorView, themeAttributes.getCardBackgroundColor(this));
    }

    protected void updateNoInternetSnackbar(View anchorView, @ColorInt int bgColor) {
        // Meant to be called repeatedly as connectivity changes: offline shows one indefinite
        // snackbar, online removes it.
        if (!AndroidUtils.isNetworkConnected(this)) {
            // When the stored snackbar's isShown() is true, the existing one is kept instead of stacking
            // a second.
            if(snackbar != null && snackbar.isShown()) {
                return;
            }

            snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
            // The dismiss action clears the field, so the next offline call builds a new snackbar.
            snackbar.setAction(R.string.dismiss, view -> dismissSnackbar(view));

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(bgColor);
            snackbar.show();
        } else {
            // Going back online releases the stored snackbar, so a later disconnect builds a fresh
            // one.
            if(snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
        }
    }

    private void dismissSnackbar(View view) {
        if(snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    protected void setupToolbar(String tittle) {
        // Needs a layout containing R.id.toolbar and R.id.appBarLayout, so call it after
        // setContentView.
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // If getSupportActionBar() returns null, the flags and title are skipped and setToolbarTitle stays a no-op.
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(tittle);
        }
    }

    protected void showRateAppDialog() {
        final AppRatingDialog.Builder builder = new AppRatingDialog.Builder(this);

        // The rate-now label is bound to openStoreListing. setTitleTextColor and setMessageTextColor
        // are each called twice, first with white and later with the heading colour resource.
        builder.setTriggerCount(7);
        builder.setRepeatCount(7);
        builder.setLayoutBackgroundColor(ThemeAttributes.getInstance().getCardBackgroundResId(this));
        builder.setTitleText(getString(R.string.rate_this_app));
        builder.setTitleTextColor(R.color.white);
        builder.setMessageText(R.string.review_text);
        builder.setMessageTextColor(R.color.white);
        builder.setMessageTextSize(getResources().getDimension(R.dimen.large_text_xtra_size));
        builder.setRateLaterButtonText(R.string.later);
        builder.setNeverRateButtonText(R.string.no_thanks);
        builder.setRateButtonText(R.string.rate_now, this::openStoreListing);
        builder.setRateButtonBackground(ThemeAttributes.getInstance().getAccentColorResId(this));
        builder.setRateLaterButtonBackground(R.drawable.accept_btn_background);
        builder.setNeverRateButtonBackground(R.drawable.accept_btn_background);
        builder.setRateLaterButtonTextColor(ThemeAttributes.getInstance().getHeadingTextColorResId(this));
        builder.setNeverRateButtonTextColor(ThemeAttributes.getInstance().getHeadingTextColorResId(this));
        builder.setRateLaterButtonTextSize(getResources().getDimension(R.dimen.large_text_xtra_size));
        builder.setNeverRateButtonTextSize(getResources().getDimension(R.dimen.large_text_xtra_size));
        builder.setRateButtonTextSize(getResources().getDimension(R.dimen.large_text_xtra_size));
        builder.setTitleTextColor(ThemeAttributes.getInstance().getHeadingTextColorResId(this));
        builder.setMessageTextColor(ThemeAttributes.getInstance().getHeadingTextColorResId(this));

        builder.build().show();
    }

    public interface OnConnectionChangeListener {
        void onConnectionChanged(boolean isConnected);
    }

    public interface OnDataReadyListener {
        void onDataReady();
    }

    /**
     * Lets a caller of promptPermissionSettingsWithAction run its own action instead of the
     * default jump to the app settings page.
     */
    public interface OnFallbackActionListener {
        void onAction();
    }

    public void promptPermissionSettings(String permissions) {
        // Passes no fallback, so confirming opens the system details page for this app.
        promptPermissionSettingsWithAction(permissions, null);
    }

    public void promptPermissionSettingsWithAction(String permissions, OnFallbackActionListener fallbackActionListener) {
        // The permissions string is inserted as is into the resource text by String.format.
        String message = String.format(getString(R.string.allow_permission_from_settings), permissions);
        ConfirmDialog confirmDialog = new ConfirmDialog(
                this,
                message,
                R.string.go_to_settings,
                R.string.cancel,
                false,
                0
        ) {
            @Override
            public void onConfirm() {
                // A fallback listener replaces the settings intent completely; the two never run
                // together.
                if(fallbackActionListener == null) {
                    // If no activity handles the settings intent, the exception is only printed.
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", ToolBaseActivity.this.getPackageName(), null));
                        ToolBaseActivity.this.startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    fallbackActionListener.onAction();
                }
            }
        };
        confirmDialog.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, ArrayList<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> perms) {

    }

    /**
     * Called with true by the popup in showToolMenuWithNav after any item click, including ids it
     * does not map; it does nothing here.
     */
    public void onToolSelected(boolean isSelected) {

    }

    protected void openStoreListing() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // Tries the store app first by limiting the intent to its package. If that app is missing,
        // the web page for the same package id is opened instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    protected void openPolicyTerms(boolean isPolicyUrl) {
        Intent intent = new Intent(this, ViewPolicyTermsWebViewActivity.class);
        intent.putExtra("is_policy_url", isPolicyUrl);
        startActivity(intent);
    }

    protected void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto URI limits matching apps to email clients; the
        // recipient goes in EXTRA_EMAIL rather than in the URI.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Ping Master - Network Tools & IP Utilities");
        // The version name leads the body, so each message shows which release it came from.
        intent.putExtra(Intent.EXTRA_TEXT, "App Version: " + AndroidUtils.getVersionName(this)
                + "\n\n" + "Write your feedback, issue or suggestions regarding app...");

        // Same guard as shareApp: with no email app, nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.send_feedback)));
        }
    }

    public void logScreen(String className) {
        // Every call forwards the name to the shortcut manager singleton; any handling of repeated
        // names is left to that manager.
        DynamicShortcutManager.getInstance().addShortcut(className);
    }

    /**
     * Register network connection listener
     */
    private void registerNetworkReceiver() {
        // Both actions go to the same receiver; duplicate deliveries for one change are absorbed
        // by the lastNetworkType check.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        registerReceiver(networkReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * Triggered when selected network or internet connection is changed.
     * If you want to stop any processing in case of network interruption, override it to
     * implement it.
     * @param isNetworkConnected true when a network became available, false when it was lost
     */
    public abstract void onNetworkStateChanged(boolean isNetworkConnected);

    /**
     * Null-checked so a screen that never called setupToolbar can still call this and the next
     * method.
     */
    public void collapseAppBar() {
        if(appBarLayout != null)
            appBarLayout.setExpanded(false);
    }

    public void expandAppBar() {
        if(appBarLayout != null)
            appBarLayout.setExpanded(true);
    }

    public void setAppBarScrollEnabled(boolean enabled) {
        // Nothing changes unless isLaidOut(appBarLayout) is true, or when the layout params yield no
        // behaviour.
        if (!ViewCompat.isLaidOut(appBarLayout))
        {
            return;
        }

        AppBarLayout.Behavior mAppBarLayoutBehavior = (
                (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams())
                        .getBehavior());

        if (mAppBarLayoutBehavior == null)
        {
            return;
        }

        if (enabled)
        {
            // Each call installs a new callback through setDragCallback. enabled=true gives one whose
            // canDrag returns true; enabled=false gives one that returns false.
            mAppBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback()
            {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout)
                {
                    // enabled when true
                    return true;
                }
            });
        }
        else
        {
            mAppBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback()
            {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout)
                {
                    // disabled when false
                    return false;
                }
            });
        }
    }

    public interface OnInputConfirmListener {
        void onInputConfirmed(String input, EditText inputView);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * This method and the next fetch the LocalizationManager instance on every call; they differ
     * only in using getText or getLabel.
     */
    public String resolveLocalizedText(String sourceText) {
        return LocalizationManager.getInstance(this).getText(this, sourceText);
    }

    public String resolveLocalizedLabel(String sourceText) {
        return LocalizationManager.getInstance(this).getLabel(this, sourceText);
    }

    public void onContentReady() {

    }

    public void showToolMenu(final String hostOrIpAddress, final View view) {
        showToolMenuWithNav(hostOrIpAddress, view, true);
    }

    /**
     * showToolMenu always passes true for needNetworkCheck; this variant lets the caller choose
     * the flag sent to the opened tool.
     */
    public void showToolMenuWithNav(final String hostOrIpAddress, final View view, final boolean needNetworkCheck) {
        ItemMenuPopup itemMenuPopup = new ItemMenuPopup(this, view) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // Each popup item id is mapped to a tool id and the address is passed on
                // unchanged. Unmatched ids open nothing but still reach onToolSelected.
                int navId = item.getItemId();
                if (navId == R.id.item_ping) {
                    openTool(R.id.nav_ping, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_visual_ping) {
                    openTool(R.id.nav_visual_ping, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_whois) {
                    openTool(R.id.nav_whois, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_traceroute) {
                    openTool(R.id.nav_traceroute, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_visual_traceroute) {
                    openTool(R.id.item_visual_traceroute, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_port_scanner) {
                    openTool(R.id.nav_port_scanner, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_dns_lookup) {
                    openTool(R.id.nav_dns_lookup, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_ip_lookup) {
                    openTool(R.id.nav_ip_lookup, hostOrIpAddress, needNetworkCheck);
                } else if (navId == R.id.item_ip_host_convert) {
                    openTool(R.id.nav_ip_host_convert, hostOrIpAddress, needNetworkCheck);
                }

                onToolSelected(true);
            }
        };
        itemMenuPopup.show();
    }

    public void showSnackbar(View view, String msg) {
        // This snackbar is local and independent of the stored no-internet one; neither
        // dismissSnackbar nor updateNoInternetSnackbar touches it.
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ThemeAttributes.getInstance().getCardBackgroundColor(this));
        snackbar.show();
    }

    private void openTool(int toolId, String hostOrIpAddress, boolean needNetworkCheck) {
        // The extras "id", "host_or_ip_address" and "need_network_check" carry everything the next
        // screen receives about the chosen tool.
        Intent intent = new Intent(ToolBaseActivity.this, ToolsActivity.class);
        intent.putExtra("id", toolId);
        intent.putExtra("host_or_ip_address", hostOrIpAddress);
        intent.putExtra("need_network_check", needNetworkCheck);
        startActivity(intent);
    }

    private void applyLocale() {
        String appLocale = AppSettings.getInstance(this).getAppLanguage();
        // "auto", in any case, keeps the device language and configuration.
        if (appLocale.equalsIgnoreCase("auto")) {
            return;
        }

        DisplayMetrics displayMetrics;
        android.content.res.Configuration conf;
        android.content.res.Resources res;
        res = ToolBaseActivity.this.getResources();
        displayMetrics = res.getDisplayMetrics();
        conf = res.getConfiguration();
        // The stored code is lowercased first, so "EN" becomes new Locale("en"), setting the
        // language only. updateConfiguration then applies it to these resources, which affects
        // strings and views loaded afterwards.
        conf.locale = new Locale(appLocale.toLowerCase());
        res.updateConfiguration(conf, displayMetrics);
    }
}
