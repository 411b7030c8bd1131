/*
 * Lets the user choose character classes, a password length and a count from 1 to 99, then builds
 * that many random passwords and lists them for copying or sharing. onCreate restores the length
 * and checkbox choices from AppSettings and writes every later change back, so the screen reopens
 * with the last settings. The generate button calls generatePasswords, which reads the checkboxes
 * once and asks buildPassword for count passwords, each from a fresh PasswordGenerator. The result
 * is wrapped in a new StringListAdapter. The share item is switched by setShareEnabled after each
 * generation. Sharing reads the passwords back from that adapter and offers text or file when
 * adapOut.getItemCount() is not 1.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.galvenix.pingmasternetworktools.adapters.StringListAdapter;
import com.galvenix.pingmasternetworktools.custom.DividerItemDecoration;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.dialogs.OptionsDialog;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.PasswordGenerator;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

/**
 * Screen that generates single or multiple random passwords with selectable character sets,
 * length, and count.
 */
public class PasswordGeneratorActivity extends ToolBaseActivity {
    /**
     * Holds the passwords from the latest generation. It stays null until the first press of the
     * generate button, and both share paths read the passwords back from it with getItem.
     */
    private StringListAdapter adapOut;
    /**
     * Kept from onCreateOptionsMenu so setShareEnabled can reach the share item later. While it is
     * null, setShareEnabled does nothing.
     */
    private Menu menu;
    private CheckBox cbLowercase, cbUppercase, cbNumbers, cbSymbols;
    private ImageButton btnMinus, btnPlus;
    private TextView tvCount;
    private TextView tvLength;
    /**
     * Number of passwords per generation, kept in 1..99 by incrementCount and decrementCount. It
     * starts at 0 only so that the incrementCount call in onCreate brings it to 1 and writes it
     * into tvCount.
     */
    private int count = 0;
    /**
     * The default of 16 is replaced in onCreate by the saved setting, and afterwards the value
     * follows the seek bar.
     */
    private int length = 16;
    private RecyclerView recyclerView;

    /**
     * Builds one text block: a dashed header, each password from adapOut on its own line, then a
     * footer with the app-name line and the store URL. With isText true the block is shared as
     * plain text; with false it is shared as a file. When adapOut is null or adapOut.getItemCount() is not
     * above zero, only the nothing-to-share toast is shown.
     */
    private void shareGeneratedPasswords(boolean isText) {
        if (adapOut != null && adapOut.getItemCount() > 0) {
            String template = getString(R.string.by_app_name);
            StringBuilder shareData = new StringBuilder();
            shareData.append("---------------------------------------\n")
                    .append(getString(R.string.text_generated_passwords))
                    .append("\n")
                    .append("---------------------------------------\n\n");

            for (int i = 0; i < adapOut.getItemCount(); i++) {
                shareData.append(adapOut.getItem(i)).append("\n");
            }
            shareData.append("---------------------------------------\n");
            shareData.append("\n");
            // by_app_name is used as a format template and is filled with this tool's own name.
            shareData.append(String.format(template, getString(R.string.password_generator)))
                    .append("\n")
                    .append(AndroidUtils.getAppStoreUrl(PasswordGeneratorActivity.this))
                    .append("\n\n");
            if (isText) {
                AndroidUtils.shareText(PasswordGeneratorActivity.this, shareData.toString());
            } else {
                // The current millisecond time is formatted into the name, so files shared at
                // different times get different names.
                String fileNameData = "GeneratedPasswords_" + AndroidUtils.formatDateForFileName(System.currentTimeMillis());
                AndroidUtils.shareTextAsFile(PasswordGeneratorActivity.this, shareData, fileNameData);
            }
        } else {
            AndroidUtils.showLongToast(PasswordGeneratorActivity.this, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Lowers count by one but never below 1, and re-enables plus because count is now under 99.
     * The second check is separate so that minus ends up disabled both when count has just reached
     * 1 and when it was already 1. For example, going from 2 to 1 disables minus, and a press at 1
     * leaves count at 1 with minus still off.
     */
    private void decrementCount() {
        if (count > 1) {
            count--;
            setPlusEnabled(true);
            tvCount.setText(String.valueOf(count));
        }
        if (count <= 1) {
            setMinusEnabled(false);
        }
    }

    /**
     * Disabled buttons are dimmed to half opacity, so the limit is visible as well as enforced.
     */
    private void setMinusEnabled(boolean enabled) {
        btnMinus.setEnabled(enabled);
        btnMinus.setAlpha(enabled ? 1f : 0.5f);
    }

    private void setPlusEnabled(boolean enabled) {
        btnPlus.setEnabled(enabled);
        btnPlus.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * The four checkboxes are read once, so every password in a batch uses the same character
     * sets. With count 3 and length 16, buildPassword runs three times and the list holds three
     * passwords, each built for length 16.
     */
    private ArrayList<String> generatePasswords() {
        ArrayList<String> passwordsList = new ArrayList<>();

        boolean includeLowerCase = cbLowercase.isChecked();
        boolean includeUpperCase = cbUppercase.isChecked();
        boolean includeNumbers = cbNumbers.isChecked();
        boolean includeSymbols = cbSymbols.isChecked();

        for (int i = 0; i < count; i++) {
            // The flags are passed as lowercase, uppercase, symbols, numbers to match
            // buildPassword's parameter order, which differs from the order they are read in.
            // Swapping the last two would swap the symbols and numbers sets.
            String generatedPassword = buildPassword(includeLowerCase, includeUpperCase,
                    includeSymbols, includeNumbers, length);
            passwordsList.add(generatedPassword);
        }

        return passwordsList;
    }

    /**
     * A new PasswordGenerator is made for each password and given one character-set code per
     * selected option. The checkbox listeners stop the user from clearing the last checked option.
     */
    private String buildPassword(
            boolean includeLowerCase, boolean includeUpperCase,
            boolean includeSymbols, boolean includeNumbers, int length) {
        PasswordGenerator generator = new PasswordGenerator();

        // character set codes: 0 lowercase, 1 uppercase, 2 numbers, 3 symbols
        if (includeLowerCase) {
            generator.addCharacterSet(0);
        }
        if (includeUpperCase) {
            generator.addCharacterSet(1);
        }
        if (includeSymbols) {
            generator.addCharacterSet(3);
        }
        if (includeNumbers) {
            generator.addCharacterSet(2);
        }
        return generator.generate(length);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    /**
     * Raises count, re-enables minus, and disables plus once 99 is reached. A press at 99 leaves
     * count unchanged. onCreate relies on this method to move count from 0 to 1 and display it.
     */
    private void incrementCount() {
        if (count < 99) {
            count++;
            setMinusEnabled(true);
            tvCount.setText(String.valueOf(count));
        }
        if (count >= 99) {
            setPlusEnabled(false);
        }
    }

    /**
     * True only when all four boxes are unchecked. The checkbox listeners use it to undo the
     * unchecking of the last selected option.
     */
    private boolean noOptionChecked() {
        return !cbNumbers.isChecked()
                && !cbSymbols.isChecked()
                && !cbLowercase.isChecked()
                && !cbUppercase.isChecked();
    }

    private void onMinusClicked(View view) {
        decrementCount();
    }

    private void onPlusClicked(View view) {
        incrementCount();
    }

    /**
     * Each press replaces the adapter with a new one holding a fresh batch. The third argument
     * tells StringListAdapter whether count was exactly 1.
     */
    private void onGenerateClicked(View view) {
        adapOut = new StringListAdapter(this, generatePasswords(), count == 1);
        recyclerView.setAdapter(adapOut);
        // The share item is enabled or disabled from adapOut.getItemCount() of the new adapter.
        setShareEnabled(adapOut.getItemCount() > 0);
    }

    private void updateLengthText() {
        tvLength.setText(String.valueOf(length));
    }

    /**
     * Enables or disables the share action based on whether output exists.
     *
     * @param isEnabled {@code true} to allow sharing.
     */
    protected void setShareEnabled(boolean isEnabled) {
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_share);
            menuItem.setEnabled(isEnabled);
            if (menuItem.getIcon() != null) {
                // Menu icon alpha runs from 0 to 255, so 127 is about half opacity, matching the
                // dimming used on the count buttons.
                menuItem.getIcon().setAlpha(isEnabled ? 255 : 127);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_generate);
        setupToolbar(getString(R.string.password_generator));
        cbLowercase = findViewById(R.id.cbLowercase);
        cbUppercase = findViewById(R.id.cbUppercase);
        cbNumbers = findViewById(R.id.cbNumbers);
        cbSymbols = findViewById(R.id.cbSymbols);
        btnMinus = findViewById(R.id.btnMinus);
        btnPlus = findViewById(R.id.btnPlus);
        tvCount = findViewById(R.id.tvCount);
        tvLength = findViewById(R.id.tvLength);
        IndicatorSeekBar seekBar = findViewById(R.id.seekBarPasswordLength);
        // count starts at 0, so this call sets it to 1 and shows it. The two calls after it then
        // set the starting button states: minus off, plus on.
        incrementCount();
        setMinusEnabled(false);
        setPlusEnabled(true);
        btnMinus.setOnClickListener(this::onMinusClicked);
        btnPlus.setOnClickListener(this::onPlusClicked);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setNestedScrollingEnabled(false);
        // The saved length is applied to the seek bar before the listener below is attached, so
        // this initial setProgress cannot reach that listener and store the value again.
        length = AppSettings.getInstance(this).getPasswordGenerateLength();
        seekBar.setProgress(length);
        updateLengthText();
        seekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Sets length from seekParams.progress, saves it to AppSettings at once and refreshes the
                // label, so the next visit starts with the same length.
                length = seekParams.progress;
                AppSettings.getInstance(PasswordGeneratorActivity.this)
                        .setPasswordGenerateLength(length);
                updateLengthText();
            }
        });
        // The saved states are restored before the listeners are attached, so restoring them
        // writes nothing back to AppSettings.
        cbLowercase.setChecked(AppSettings.getInstance(this).isPasswordLowercaseSelected());
        cbUppercase.setChecked(AppSettings.getInstance(this).isPasswordUppercaseSelected());
        cbNumbers.setChecked(AppSettings.getInstance(this).isPasswordNumbersSelected());
        cbSymbols.setChecked(AppSettings.getInstance(this).isPasswordSymbolsSelected());
        cbLowercase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // If this change left no option checked, the box is checked again. Its listener is
                // detached during setChecked so this method is not re-entered, then reattached.
                // For example, unchecking lowercase while the other three are off leaves lowercase
                // checked, and it is saved as checked.
                if (noOptionChecked()) {
                    cbLowercase.setOnCheckedChangeListener(null);
                    cbLowercase.setChecked(true);
                    cbLowercase.setOnCheckedChangeListener(this);
                }
                AppSettings.getInstance(PasswordGeneratorActivity.this).setPasswordLowercaseSelected(cbLowercase.isChecked());
            }
        });
        cbUppercase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (noOptionChecked()) {
                    cbUppercase.setOnCheckedChangeListener(null);
                    cbUppercase.setChecked(true);
                    cbUppercase.setOnCheckedChangeListener(this);
                }
                AppSettings.getInstance(PasswordGeneratorActivity.this).setPasswordUppercaseSelected(cbUppercase.isChecked());
            }
        });
        cbNumbers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (noOptionChecked()) {
                    cbNumbers.setOnCheckedChangeListener(null);
                    cbNumbers.setChecked(true);
                    cbNumbers.setOnCheckedChangeListener(this);
                }
                AppSettings.getInstance(PasswordGeneratorActivity.this).setPasswordNumbersSelected(cbNumbers.isChecked());
            }
        });
        cbSymbols.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (noOptionChecked()) {
                    cbSymbols.setOnCheckedChangeListener(null);
                    cbSymbols.setChecked(true);
                    cbSymbols.setOnCheckedChangeListener(this);
                }
                AppSettings.getInstance(PasswordGeneratorActivity.this).setPasswordSymbolsSelected(cbSymbols.isChecked());
            }
        });
        // Passwords are built only by this button. Changing length, count or options does not
        // regenerate the list already shown.
        findViewById(R.id.btnGeneratePassword).setOnClickListener(this::onGenerateClicked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared tools menu is reused with its settings item hidden. Share starts disabled
        // because nothing has been generated yet, and this.menu is kept for later setShareEnabled
        // calls.
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        this.menu = menu;
        if (menu != null) {
            menu.findItem(R.id.action_settings).setVisible(false);
        }
        setShareEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            // Help shows DocumentationFragment with a DocInfo of this tool's title, help text and
            // icon, stored under the tool_detail key.
            DocumentationFragment dialogFrag = new DocumentationFragment();
            Bundle args = new Bundle();
            args.putParcelable("tool_detail",
                    new DocInfo(
                            R.string.password_generator,
                            R.string.password_generate_help,
                            R.drawable.ic_password_generator));
            dialogFrag.setArguments(args);
            dialogFrag.show(getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        } else if (id == R.id.action_share) {
            // adapOut is read here without a null check. The share item only becomes enabled in
            // onGenerateClicked, after an adapter exists. When adapOut.getItemCount() is 1, a single-password
            // block is shared directly as text. Otherwise the user chooses text or file.
            if (adapOut.getItemCount() == 1) {
                String template = getString(R.string.by_app_name);
                StringBuilder shareData = new StringBuilder();
                shareData.append("---------------------------------------\n")
                        .append(getString(R.string.text_generated_password))
                        .append("\n")
                        .append("---------------------------------------\n\n")
                        .append(adapOut.getItem(0))
                        .append("\n")
                        .append("---------------------------------------\n\n")
                        .append(String.format(template, getString(R.string.password_generator)))
                        .append("\n")
                        .append(AndroidUtils.getAppStoreUrl(this))
                        .append("\n\n");

                AndroidUtils.shareText(this,
                        shareData.toString());
            } else {
                String[] optionsList = new String[]{
                        getString(R.string.as_text),
                        getString(R.string.as_file)
                };
                OptionsDialog dialog = new OptionsDialog(this, R.string.share,
                        optionsList,
                        ThemeAttributes.getInstance()
                                .getAlertItemDialogTheme(PasswordGeneratorActivity.this)) {
                    @Override
                    public void onOptionSelected(DialogInterface dialog, int which) {
                        // Index 0 is the as-text option and any other index the as-file option,
                        // following the order of optionsList.
                        if (which == 0) {
                            shareGeneratedPasswords(true);
                        } else {
                            shareGeneratedPasswords(false);
                        }
                    }
                };
                dialog.showDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
