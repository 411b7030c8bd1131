/*
 * Shows an interactive terminal for the activity's current session in an EmulatorView. It adds a
 * font-size panel, a context menu for selecting, copying and pasting text, and a disconnect that
 * needs confirmation. onCreateView finds the views and wires the font seek bar. onActivityCreated
 * then gives the session to the terminal view before setupTerminal applies display density, theme
 * colours, the saved font size and key handling. The font size is stored in AppSettings and read
 * back from there whenever it is applied, so the seek bar and the terminal share one value.
 */
package com.galvenix.pingmasternetworktools.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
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

import jackpal.androidterm.emulatorview.EmulatorView;

public class SshTerminalFragment extends SoftInputFragment {

    private EmulatorView terminalView;
    private LinearLayout fontPanel;


    /**
     * Its result disables Paste when the context menu opens and is checked again when Paste is
     * chosen, since the clipboard can change in between.
     */
    private boolean hasClipboardText() {
        jackpal.androidterm.emulatorview.compat.ClipboardManagerCompat clipboardManager = jackpal.androidterm.emulatorview.compat.ClipboardManagerCompatFactory.getManager(activity);
        return clipboardManager.hasText();
    }

    /**
     * Must run after onCreateView has set terminalView and after onActivityCreated has passed the
     * session to it.
     */
    private void setupTerminal() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Density comes from the default display's metrics so that text in the terminal is sized
        // for this screen.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        terminalView.setDensity(metrics);

        // The theme's heading text colour becomes the foreground and the theme background the
        // terminal background, so the terminal follows the app theme.
        final jackpal.androidterm.emulatorview.ColorScheme colorScheme = new jackpal.androidterm.emulatorview.ColorScheme(
                ThemeAttributes.getInstance().getHeadingTextColor(activity),
                ThemeAttributes.getInstance().getBackgroundColor(activity)
        );

        terminalView.setTextSize(AppSettings.getInstance(activity).getTelnetShellFontSize());
        terminalView.setUseCookedIME(false);
        terminalView.setColorScheme(colorScheme);
        terminalView.setBackKeyCharacter(0);
        terminalView.setAltSendsEsc(false);
        // Volume keys act as the Ctrl and Fn keys
        terminalView.setControlKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
        terminalView.setFnKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
        terminalView.setTermType("screen");
        terminalView.setMouseTracking(false);
        // Taps on the terminal go to TapGestureListener, which toggles the soft keyboard.
        terminalView.setExtGestureListener(new TapGestureListener(terminalView));

        // After selected text is copied, a short toast confirms it.
        terminalView.setSelectedTextCallback(this::showCopiedMessage);

        registerForContextMenu(terminalView);
    }

    private void showCopiedMessage() {
        AndroidUtils.showShortToast(activity, getString(R.string.text_copy_message));
    }

    /**
     * Every item returns true, so no menu item ever reaches the superclass. The font size item
     * flips the panel based on its current visibility.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        final int itemId = mItem.getItemId();
        if (itemId == R.id.action_font_size) {
            setFontPanelVisible(fontPanel.getVisibility() != View.VISIBLE);
        } else if (itemId == R.id.action_disconnect) {
            // Disconnecting waits for confirmation before acting on the activity's session.
            new ConfirmDialog(activity, R.string.disconnect_confirm, true) {
                @Override
                public void onConfirm() {
                    activity.getSession().finish();
                }
            }.showDialog();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Adjust-resize shrinks the window while the keyboard is open so the terminal stays above
        // it. The keyboard starts hidden, and onActivityCreated toggles it afterwards.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("");
        // Paste is greyed out when the clipboard holds no text at the moment the menu opens.
        activity.getMenuInflater().inflate(R.menu.ssh_context_menu, menu);
        if (!hasClipboardText()) {
            menu.findItem(R.id.action_paste).setEnabled(false);
        }
    }

    /**
     * Copy-all and paste do nothing without a session but still count as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_select_text) {
            terminalView.toggleSelectingText();
            return true;
        } else if (id == R.id.action_copy_all) {
            if (activity.getSession() != null) {
                // Copies the trimmed transcript of the session to the clipboard, with leading
                // and trailing whitespace removed.
                jackpal.androidterm.emulatorview.compat.ClipboardManagerCompatFactory.getManager(activity).setText(activity.getSession().getTranscriptText().trim());
            }
            return true;
        } else if (id == R.id.action_paste) {
            if (hasClipboardText()) {
                if (activity.getSession() != null) {
                    CharSequence text = jackpal.androidterm.emulatorview.compat.ClipboardManagerCompatFactory.getManager(activity).getText();
                    // The clipboard text is sent to the session as a plain string.
                    activity.getSession().write(text.toString());
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ssh_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secure_shell, container, false);
        terminalView = view.findViewById(R.id.emulatorView);
        IndicatorSeekBar fontSeekBar = view.findViewById(R.id.seekBarFont);
        fontPanel = view.findViewById(R.id.llSeekBar);

        view.findViewById(R.id.btnDone).setOnClickListener(this::onFontPanelDoneClicked);
        // The seek bar starts at the saved font size, the same value setupTerminal applies.
        fontSeekBar.setProgress(AppSettings.getInstance(activity).getTelnetShellFontSize());
        fontSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final IndicatorSeekBar seekBar) {

            }

            // Each progress change is saved at once and then read back from AppSettings to size
            // the terminal, so the stored and the shown size always match. The start and stop
            // callbacks do nothing.
            @Override
            public void onSeeking(SeekParams seekParams) {
                int fontSize = seekParams.progress;
                AppSettings.getInstance(activity).setTelnetShellFontSize(fontSize);
                terminalView.setTextSize(AppSettings.getInstance(activity).getTelnetShellFontSize());
            }
        });
        // The panel starts hidden; the font size menu item shows it and Done hides it.
        setFontPanelVisible(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session must reach the terminal view before setupTerminal configures it. The
        // keyboard is then toggled so that it opens on entry.
        terminalView.attachSession(activity.getSession());
        setupTerminal();
        AndroidUtils.toggleKeyboard(activity);
    }

    private void onFontPanelDoneClicked(View v) {
        setFontPanelVisible(false);
    }

    /**
     * GONE, not INVISIBLE, so a hidden panel takes no layout space away from the terminal.
     */
    private void setFontPanelVisible(boolean visible) {
        if (visible) {
            fontPanel.setVisibility(View.VISIBLE);
        } else {
            fontPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Gesture handling for the terminal view: a single tap toggles the soft keyboard, and flings
     * are left unconsumed for other handlers.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final EmulatorView terminal;

        TapGestureListener(EmulatorView term) {
            this.terminal = term;
        }

        /**
         * When the terminal is selecting text the tap is not consumed and the keyboard is left as it is.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (terminal.getSelectingText())
                return false;
            AndroidUtils.toggleKeyboard(activity);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
