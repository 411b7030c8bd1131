/*
 * Hosts a terminal emulator view bound to the activity's terminal session, with a font-size seek
 * bar panel and options and context menus. onCreateView inflates the layout, links the seek bar to
 * the saved terminal font size and hides the panel. onActivityCreated then attaches the session to
 * the view and applies density, theme colors and key settings, so the view must already be
 * inflated at that point. Single taps open the soft keyboard, the options menu toggles the font
 * panel or asks before disconnecting, and the context menu runs select, copy-all and paste actions
 * against the session.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import jackpal.androidterm.emulatorview.ColorScheme;
import jackpal.androidterm.emulatorview.EmulatorView;
import jackpal.androidterm.emulatorview.compat.ClipboardManagerCompatFactory;

public class SecureShellFragment extends ToolBaseFragment {

    private EmulatorView terminalView;

    private LinearLayout fontSizeLayout;

    /**
     * Decides whether the paste item is enabled in onCreateContextMenu, and is checked again in
     * onContextItemSelected before anything is pasted.
     */
    private boolean canPaste() {
        return ClipboardManagerCompatFactory.getManager(hostActivity).hasText();
    }

    /**
     * Needs terminalView inflated and the session attached, so it runs from onActivityCreated
     * right after attachSession(...). Density comes from the default display, colors from the current theme's
     * text and background, and text size from the saved setting, which also sets the seek bar's
     * starting position.
     */
    private void setupTerminal() {
        DisplayMetrics metrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        terminalView.setDensity(metrics);
        ColorScheme colorScheme = new ColorScheme(
                ThemeAttributes.getInstance().getTextColor(hostActivity),
                ThemeAttributes.getInstance().getBackgroundColor(hostActivity)
        );
        terminalView.setTextSize(AppSettings.getInstance(hostActivity).getSshFontSize());
        terminalView.setUseCookedIME(false);
        terminalView.setColorScheme(colorScheme);
        terminalView.setBackKeyCharacter(0);
        terminalView.setAltSendsEsc(false);
        terminalView.setControlKeyCode(25);
        terminalView.setFnKeyCode(24);
        terminalView.setTermType("screen");
        terminalView.setMouseTracking(false);
        // Tap handling goes through TapGestureListener so that a single tap can bring up the
        // keyboard.
        terminalView.setExtGestureListener(new SecureShellFragment.TapGestureListener(terminalView));
        // The selection callback only shows a confirmation toast.
        terminalView.setSelectedTextCallback(this::copySelection);
        // After this registration a long press builds the menu in onCreateContextMenu.
        this.registerForContextMenu(this.terminalView);
    }

    /**
     * Handles single taps by showing the keyboard unless the terminal is selecting text, in
     * which case the tap is left unhandled. Flings are never consumed.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final EmulatorView terminal;

        TapGestureListener(EmulatorView terminal) {
            this.terminal = terminal;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (this.terminal.getSelectingText()) {
                return false;
            }
            AndroidUtils.showKeyboard(hostActivity);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private void copySelection() {
        AndroidUtils.showToast(hostActivity, getString(R.string.text_copy_message));
    }

    private void onDoneClicked(View view) {
        setFontSizeVisible(false);
    }

    private void setFontSizeVisible(boolean visible) {
        if (visible) {
            fontSizeLayout.setVisibility(View.VISIBLE);
        } else {
            fontSizeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_font_size) {
            // Flips the panel: visible becomes gone, and anything else becomes visible.
            boolean visible = fontSizeLayout.getVisibility() != View.VISIBLE;
            setFontSizeVisible(visible);
        } else if (id == R.id.action_disconnect) {
            // Disconnecting only happens after confirmation, by calling finish() on the session in
            // onConfirm.
            ConfirmDialog dialog = new ConfirmDialog(hostActivity, R.string.disconnect_confirm, true) {
                @Override
                public void onConfirm() {
                    hostActivity.getTerminalSession().finish();
                }
            };
            dialog.showDialog();
        }
        // True is returned for every item, handled or not, so the selection is always reported as
        // consumed here.
        return true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session is attached before setupTerminal, so the display and key settings are
        // applied to a view that is already bound to it.
        terminalView.attachSession(hostActivity.getTerminalSession());
        setupTerminal();
        AndroidUtils.showKeyboard(hostActivity);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("");
        hostActivity.getMenuInflater().inflate(R.menu.ssh_context_menu, menu);

        // With canPaste false the paste entry is still shown, but it is disabled.
        if (!canPaste()) {
            MenuItem item = menu.findItem(R.id.action_paste);
            item.setEnabled(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_select_text) {
            terminalView.toggleSelectingText();
            return true;
        } else if (id == R.id.action_copy_all) {
            if (hostActivity.getTerminalSession() != null) {
                // Copy-all trims leading and trailing whitespace from the transcript and passes the result to
                // setText(...). With no session it does nothing and still consumes the item.
                ClipboardManagerCompatFactory.getManager(hostActivity).setText(hostActivity.getTerminalSession().getTranscriptText().trim());
            }
            return true;
        } else if (id == R.id.action_paste) {
            if (canPaste()) {
                if (hostActivity.getTerminalSession() != null) {
                    CharSequence paste = ClipboardManagerCompatFactory.getManager(hostActivity).getText();
                    hostActivity.getTerminalSession().write(paste.toString());
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // ADJUST_RESIZE resizes the layout around the keyboard. STATE_HIDDEN keeps the keyboard
        // closed on entry until onActivityCreated or a tap opens it.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ssh_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_secure_shell, container, false);
        terminalView = rootView.findViewById(R.id.emulatorView);
        IndicatorSeekBar seekBarFont = rootView.findViewById(R.id.seekBarFont);
        fontSizeLayout = rootView.findViewById(R.id.llSeekBar);
        rootView.findViewById(R.id.btnDone).setOnClickListener(this::onDoneClicked);
        // Starts at the same saved size that setupTerminal gives the view.
        seekBarFont.setProgress(AppSettings.getInstance(hostActivity).getSshFontSize());
        seekBarFont.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Each seek step saves seekParams.progress and then reads it back into the view, so the
                // stored setting and the view stay matched while the user drags.
                AppSettings.getInstance(hostActivity).setSshFontSize(seekParams.progress);
                terminalView.setTextSize(AppSettings.getInstance(hostActivity).getSshFontSize());
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });
        // The font panel starts hidden and only the options menu item shows it.
        setFontSizeVisible(false);
        return rootView;
    }

}
