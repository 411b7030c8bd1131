/*
 * Converts text between a plain UTF-8 string and an encoded form held in two edit fields. The
 * encode button runs the plain field through encodeHex into the encoded field, and the decode
 * button runs the encoded field through decodeHex into the plain field. Each field has a copy
 * button whose enabled state and opacity follow a text watcher, so copying works only while its
 * field holds text. Both conversions return their input unchanged if the codec throws, so bad
 * input is left as typed instead of being cleared.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Hex;

public class HexEncodeDecodeActivity2 extends ToolBaseActivity {

    private ImageButton copyEncodedButton;
    private ImageButton copyPlainButton;

    private EditText hexDecodedInput;
    private EditText hexEncodedInput;

    /**
     * Passes the characters to Hex.decodeHex and reads the returned bytes as UTF-8. Any exception is
     * logged and the input string is returned unchanged, so the plain field then shows the encoded
     * text exactly as typed.
     */
    private String decodeHex(String encodedText) {
        try {
            return new String(Hex.decodeHex(encodedText.toCharArray()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return encodedText;
        }
    }

    /**
     * Disabled buttons are drawn at half opacity. Both copy buttons start disabled in onCreate and
     * are then driven by their fields' text watchers.
     */
    private void setCopyEncodedEnabled(boolean enabled) {
        copyEncodedButton.setEnabled(enabled);
        copyEncodedButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void setCopyPlainEnabled(boolean enabled) {
        copyPlainButton.setEnabled(enabled);
        copyPlainButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Takes the UTF-8 bytes of the text, passes them to Hex.encodeHex and turns the returned value into a
     * String with String.valueOf. On any exception the input is returned unchanged.
     */
    private String encodeHex(String decodedText) {
        try {
            return String.valueOf(Hex.encodeHex(decodedText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return decodedText;
        }
    }

    private void copyPlainText(View src) {
        AndroidUtils.copyToClipboard(this, hexDecodedInput.getText().toString());
    }

    private void copyEncodedText(View src) {
        AndroidUtils.copyToClipboard(this, hexEncodedInput.getText().toString());
    }

    private void onEncodeClick(View src) {
        // An empty plain field is ignored, so the encoded field keeps its previous content.
        if (TextUtils.isEmpty(hexDecodedInput.getText().toString())) return;

        // Spaces are stripped from the converted result, so a result such as "ab cd" is written as
        // "abcd".
        hexEncodedInput.setText(
                encodeHex(hexDecodedInput.getText().toString())
                        .trim().replaceAll(" ", ""));
        // Moves the cursor to the end of the new text.
        hexEncodedInput.setSelection(hexEncodedInput.getText().toString().length());
    }

    private void onDecodeClick(View src) {
        if (TextUtils.isEmpty(hexEncodedInput.getText().toString())) return;

        // Spaces are removed before decoding, so input typed in groups such as "ab cd" reaches
        // decodeHex as "abcd".
        hexDecodedInput.setText(
                decodeHex(hexEncodedInput.getText().toString()
                        .trim().replaceAll(" ", "")));
        hexDecodedInput.setSelection(hexDecodedInput.getText().toString().length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hex_encode_decode);

        setupToolbar(getString(R.string.hex_encoder_decoder));

        hexDecodedInput = findViewById(R.id.etHexTextDecoded);
        hexEncodedInput = findViewById(R.id.etHexTextEncoded);
        copyPlainButton = findViewById(R.id.btnCopyPlainText);
        copyEncodedButton = findViewById(R.id.btnCopyEncodedHex);

        copyPlainButton.setOnClickListener(view -> copyPlainText(view));

        copyEncodedButton.setOnClickListener(view -> copyEncodedText(view));

        findViewById(R.id.btnHexEncode).setOnClickListener(view -> onEncodeClick(view));

        findViewById(R.id.btnHexDecode).setOnClickListener(view -> onDecodeClick(view));

        // IME_FLAG_NO_EXTRACT_UI keeps the full-screen extract editor from covering the layout,
        // and the action key shows Done. setRawInputType sets the keyboard class to text without
        // changing how the field displays its content.
        hexDecodedInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        hexDecodedInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        hexEncodedInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        hexEncodedInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Both fields start empty, so both copy buttons start disabled until a watcher sees text.
        setCopyEncodedEnabled(false);
        setCopyPlainEnabled(false);

        hexEncodedInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText from the decode button, so the copy
                // button always tracks whether this field is non-empty.
                setCopyEncodedEnabled(hexEncodedInput.getText().toString().length() > 0);
            }
        });

        hexDecodedInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCopyPlainEnabled(hexDecodedInput.getText().toString().length() > 0);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        // Settings and share are hidden, and the remaining items of the shared menu stay visible.
        if (menu != null) {
            MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);
            settingsMenuItem.setVisible(false);
            MenuItem shareMenuItem = menu.findItem(R.id.action_share);
            shareMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int i = item.getItemId();
        // Any item other than help is handed to the base class.
        if (i != R.id.action_help) return super.onOptionsItemSelected(item);

        DocumentationFragment fragment = new DocumentationFragment();
        Bundle args = new Bundle();
        // The help fragment receives the title, help text and icon resources, bundled as a DocInfo
        // under the "tool_detail" key.
        args.putParcelable("tool_detail", new DocInfo(R.string.hex_encoder_decoder, R.string.hex_encode_decode_help, R.drawable.ic_menu_hex_encode));
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
        return true;
    }

    /**
     * Left empty because nothing on this screen reacts to connectivity changes.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
    }
}
