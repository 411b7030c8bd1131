/*
 * Generates between 1 and 99 random UUIDs and formats each by four checkbox options (braces,
 * uppercase, hex, hyphens). The options are restored from AppSettings and saved back on every
 * toggle. Plus and minus change count and grey themselves out at the bounds. Generate builds a
 * fresh list into a new StringListAdapter shown in the RecyclerView. The share item stays disabled
 * until a list exists; it then shares a single UUID directly, or offers text or file sharing for
 * several.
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
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;
import com.galvenix.pingmasternetworktools.utils.AppSettings;
import com.galvenix.pingmasternetworktools.utils.ThemeAttributes;

import java.util.ArrayList;
import java.util.UUID;

public class UuidGeneratorActivity extends ToolBaseActivity {
    /**
     * Starts at 0 and becomes 1 in onCreate through incrementCount; afterwards it stays between 1
     * and 99.
     */
    private int count = 0;
    private CheckBox bracesCheckBox;
    private CheckBox uppercaseCheckBox;
    private CheckBox hexCheckBox;
    private CheckBox hyphensCheckBox;

    private ImageButton minusButton;
    private ImageButton plusButton;
    private TextView countView;
    private RecyclerView uuidList;

    /**
     * Stored by onCreateOptionsMenu so setShareEnabled can reach the share item; null before the
     * menu is built.
     */
    private Menu optionsMenu;
    /**
     * Replaced on every generate and null before the first one, which is why shareUuids checks it.
     */
    private StringListAdapter uuidAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uuid_generate);

        setupToolbar(getString(R.string.uuid_generator));

        bracesCheckBox = findViewById(R.id.cbBraces);
        uppercaseCheckBox = findViewById(R.id.cbUppercase);
        hexCheckBox = findViewById(R.id.cbHex);
        hyphensCheckBox = findViewById(R.id.cbHyphens);
        minusButton = findViewById(R.id.btnMinus);
        plusButton = findViewById(R.id.btnPlus);
        countView = findViewById(R.id.tvCount);

        // incrementCount moves count from 0 to 1 and enables minus, so setMinusEnabled(false) must
        // come after it to grey minus out at the lower bound.
        incrementCount();
        setMinusEnabled(false);
        setPlusEnabled(true);

        minusButton.setOnClickListener((v) -> onMinusClicked(v));
        plusButton.setOnClickListener((v) -> onPlusClicked(v));

        findViewById(R.id.btnGenerateUUID).setOnClickListener((v) -> onGenerateClicked(v));

        uuidList = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        uuidList.setLayoutManager(layoutManager);
        uuidList.addItemDecoration(
                new DividerItemDecoration(this, 1));

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        uuidList.setItemAnimator(itemAnimator);
        uuidList.setNestedScrollingEnabled(false);

        // Saved states are restored before the listeners are attached, so restoring them does not
        // write the same values back to AppSettings.
        bracesCheckBox.setChecked(AppSettings.getInstance(this).isUuidBracesEnabled());
        hyphensCheckBox.setChecked(AppSettings.getInstance(this).isUuidHyphensEnabled());
        hexCheckBox.setChecked(AppSettings.getInstance(this).isUuidHexEnabled());
        uppercaseCheckBox.setChecked(AppSettings.getInstance(this).isUuidUppercaseEnabled());

        // Each toggle is saved at once but does not reformat a list already shown; only the next
        // generate uses the new state.
        bracesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                saveBracesOption(buttonView, isChecked));
        hyphensCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                saveHyphensOption(buttonView, isChecked));
        hexCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                saveHexOption(buttonView, isChecked));
        uppercaseCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                saveUppercaseOption(buttonView, isChecked));
    }

    private void decrementCount() {
        // Example: count 2 becomes 1, and the second test then disables minus; at 1 the first test
        // fails and nothing changes.
        if (count > 1) {
            count --;
            setPlusEnabled(true);
            countView.setText(String.valueOf(count));
        }

        // Kept as a separate test so minus is also disabled when this is called with count already
        // at 1.
        if (count <= 1) {
            setMinusEnabled(false);
        }
    }

    private void setMinusEnabled(boolean isEnabled) {
        minusButton.setEnabled(isEnabled);
        // Half opacity marks the disabled state; plus uses the same values below.
        float alpha = isEnabled ? 1.0f : 0.5f;
        minusButton.setAlpha(alpha);
    }

    private void setPlusEnabled(boolean isEnabled) {
        plusButton.setEnabled(isEnabled);
        float alpha = isEnabled ? 1.0f : 0.5f;
        plusButton.setAlpha(alpha);
    }

    private ArrayList<String> generateUuidList() {
        ArrayList<String> uuidList = new ArrayList<>();
        // The options are read once, so every UUID in one batch has the same format.
        boolean braces = bracesCheckBox.isChecked();
        boolean upperCase = uppercaseCheckBox.isChecked();
        boolean hyphens = hyphensCheckBox.isChecked();
        boolean hex = hexCheckBox.isChecked();

        for(int i = 0; i < count; i++) {
            String uuidText = formatUuid(braces, upperCase, hyphens, hex);
            uuidList.add(uuidText);
        }

        return uuidList;
    }   

    private String formatUuid(boolean braces, boolean upperCase, boolean hyphens, boolean hex) {
        // Each call takes a fresh random UUID in the standard lowercase 8-4-4-4-12 hex form.
        String uuidText = UUID.randomUUID().toString();

        // Uppercasing runs before the hex step, so the "0x" prefixes added later stay lowercase.
        if (upperCase)
            uuidText = uuidText.toUpperCase();

        if (hex) {
            // Example: "12345678-9abc-def0-1234-56789abcdef0" yields "0x12345678-0x9abc-0xdef0"
            // for the first three groups, and the last two groups are split into byte pairs below.
            String[] uuidParts = uuidText.split("-");
            if (uuidParts.length == 5) {
                uuidText = "0x" + uuidParts[0] + "-0x" + uuidParts[1] + "-0x" + uuidParts[2];

                // split the last two groups into byte pairs, each prefixed with 0x
                String fourth = uuidParts[3].replaceAll("..(?!$)", "$0 ").replaceAll(" ", "-0x");
                // Like the line above, "..(?!$)" adds a space after every pair except the last,
                // and each space becomes "-0x": "1234" gives "12-0x34" and "56789abcdef0" gives
                // "56-0x78-0x9a-0xbc-0xde-0xf0". The leading prefix of each is added by the
                // concatenations below.
                String fifth = uuidParts[4].replaceAll("..(?!$)", "$0 ").replaceAll(" ", "-0x");

                if (braces) {
                    // Example with braces:
                    // "{0x12345678-0x9abc-0xdef0-{0x12-0x34-0x56-0x78-0x9a-0xbc-0xde-0xf0}}".
                    uuidText = "{" + uuidText + "-" + "{0x" + fourth + "-0x" + fifth + "}}";
                } else {
                    uuidText = uuidText + "-0x" + fourth + "-0x" + fifth;
                }
                
                // With hyphens unchecked, every separator becomes a comma, including the one
                // before the inner brace, e.g. "0x12345678,0x9abc,0xdef0,0x12,...".
                if (!hyphens) {
                    uuidText = uuidText.replaceAll("-", ",");
                }

            }
        } else {
            // Without hex, unchecking hyphens gives the bare 32-digit form, and braces wrap the
            // whole string, e.g. "{123456789abcdef0123456789abcdef0}".
            if (!hyphens)
                uuidText = uuidText.replaceAll("-", "");

            if (braces)
                uuidText = "{" + uuidText + "}";
            
        }

        return uuidText;
    }

    private void incrementCount() {
        // Example: at 98 the count becomes 99 and the second test disables plus; further calls
        // change nothing.
        if (count < 99) {
            count ++;
            setMinusEnabled(true);
            countView.setText(String.valueOf(count));
        }

        if (count >= 99) {
            setPlusEnabled(false);
        }
    }

    private void onMinusClicked(View view) {
        decrementCount();
    }

    private void onPlusClicked(View view) {
        incrementCount();
    }

    private void onGenerateClicked(View view) {
        // A new adapter replaces the old list instead of appending to it, so each press shows
        // exactly count items.
        uuidAdapter = new StringListAdapter(this, generateUuidList());

        uuidList.setAdapter(uuidAdapter);
        // Share is enabled from getItemCount() on the new adapter; the same call later picks the single or
        // multiple share path.
        setShareEnabled(uuidAdapter.getItemCount() > 0);
    }

    private void saveBracesOption(CompoundButton compoundButton, boolean isChecked) {
        AppSettings.getInstance(this).setUuidBracesEnable(isChecked);
    }

    private void saveHyphensOption(CompoundButton compoundButton, boolean isChecked) {
        AppSettings.getInstance(this).setUuidHyphensEnable(isChecked);
    }

    private void saveHexOption(CompoundButton compoundButton, boolean isChecked) {
        AppSettings.getInstance(this).setUuidHexEnable(isChecked);
    }

    private void saveUppercaseOption(CompoundButton compoundButton, boolean isChecked) {
        AppSettings.getInstance(this).setUuidUppercaseEnable(isChecked);
    }

    /**
     * Generation runs locally with UUID.randomUUID, so connectivity changes need no handling here.
     */
    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        optionsMenu = menu;
        if (optionsMenu != null) {
            // Always hide settings for this tool.
            optionsMenu.findItem(R.id.action_settings).setVisible(false);
        }
        // Share starts disabled on every menu creation and is enabled again by the next generate.
        setShareEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        if (menuItemId == R.id.action_help) {
            // Help opens DocumentationFragment with the tool title, help text and icon packed into
            // a DocInfo under "tool_detail".
            DocumentationFragment documentationFragment = new DocumentationFragment();
            Bundle bundle = new Bundle();
            DocInfo docInfo = new DocInfo(R.string.uuid_generator, R.string.uuid_generate_help,
                    R.drawable.ic_uuid_generator);
            bundle.putParcelable("tool_detail", docInfo);
            documentationFragment.setArguments(bundle);
            documentationFragment.show(UuidGeneratorActivity.this.getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        } else if (menuItemId == R.id.action_share) {
            // With exactly one UUID, the framed text is shared directly; with more, a dialog
            // offers text or file.
            if (uuidAdapter.getItemCount() == 1) {

                String byAppName = getString(R.string.by_app_name);
                String shareMessage = "---------------------------------------\n" +
                        "" + getString(R.string.text_uuid) + "\n" +
                        "---------------------------------------\n\n" +
                        "" + uuidAdapter.getItem(0) + "\n" +
                        "---------------------------------------\n\n" +
                        "" + String.format(byAppName, getString(R.string.uuid_generator)) + "\n" +
                        "" + AndroidUtils.getAppStoreUrl(this) + "\n\n";

                AndroidUtils.shareText(this, shareMessage);
            } else {
                String [] options = new String[] { getString(R.string.as_text),
                        getString(R.string.as_file) };
                OptionsDialog optionsDialog = new OptionsDialog(this, R.string.share, options,
                        ThemeAttributes.getInstance().
                                getAlertItemDialogTheme(this)) {
                    @Override
                    public void onOptionSelected(DialogInterface dialog, int which) {
                        // Option index 0 is text; any other index shares as a file.
                        shareUuids(which == 0);
                    }
                };
                optionsDialog.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareUuids(boolean asText) {
        // A missing or empty list shows a toast instead of sharing.
        if(uuidAdapter != null && uuidAdapter.getItemCount() > 0) {
            String byAppName = getString(R.string.by_app_name);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("---------------------------------------\n");
            stringBuilder.append("" + getString(R.string.text_uuids) + "\n");
            stringBuilder.append("---------------------------------------\n\n");

            for (int i = 0; i < uuidAdapter.getItemCount(); i++) {
                stringBuilder.append(uuidAdapter.getItem(i));
                stringBuilder.append("\n");
            }

            stringBuilder.append("---------------------------------------\n");
            stringBuilder.append("\n");
            stringBuilder.append("" + String.format(byAppName, getString(R.string.uuid_generator)));
            stringBuilder.append("\n");
            stringBuilder.append("" + AndroidUtils.getAppStoreUrl(this));
            stringBuilder.append("\n\n");

            if (asText) {
                AndroidUtils.shareText(this, stringBuilder.toString());
            } else {
                String fileName =  "UUIDs_" +
                        AndroidUtils.formatDateForFileName(System.currentTimeMillis());
                AndroidUtils.shareTextAsFile(this, stringBuilder, fileName);
            }
        } else {
            AndroidUtils.showLongToast(this,
                    getString(R.string.text_nothing_to_share));
        }
    }

    protected void setShareEnabled(boolean isEnabled) {

        // Does nothing until onCreateOptionsMenu has stored the menu.
        if(optionsMenu != null) {
            MenuItem shareBtn = optionsMenu.findItem(R.id.action_share);
            shareBtn.setEnabled(isEnabled);
            if (shareBtn.getIcon() != null) {
                // 255 is full icon opacity and 127 is about half, matching the greyed plus and
                // minus buttons.
                int filter = isEnabled ? 255 : 127;
                shareBtn.getIcon().setAlpha(filter);
            }
        }
    }
}
