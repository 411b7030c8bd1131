/*
 * Converts text between a plain UTF-8 string and its Base64 form held in two edit fields, using
 * android.util.Base64. The encode button writes the plain field's Base64 (one line, no wrapping)
 * into the encoded field, and the decode button writes the decoded text back into the plain field.
 * Each field has a copy button whose enabled state and opacity follow a text watcher, so copying
 * works only while its field holds text. Input that is not valid Base64 is left as typed instead of
 * being cleared.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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

public class Base64Activity extends ToolBaseActivity {

    private ImageButton copyEncodedButton;
    private ImageButton copyPlainButton;

    private EditText plainInput;
    private EditText encodedInput;

    /**
     * Decodes the Base64 text and reads the bytes as UTF-8. Invalid Base64 makes Base64.decode throw
     * IllegalArgumentException; the input is then returned unchanged.
     */
    private String decodeBase64(String encodedText) {
        try {
            return new String(Base64.decode(encodedText, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return encodedText;
        }
    }

    /**
     * Encodes the UTF-8 bytes of the text as one line of Base64; for example "hello" gives
     * "aGVsbG8=".
     */
    private String encodeBase64(String plainText) {
        try {
            return Base64.encodeToString(plainText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return plainText;
        }
    }

    /**
     * Disabled buttons are drawn at half opacity.
     */
    private void setCopyEncodedEnabled(boolean enabled) {
        copyEncodedButton.setEnabled(enabled);
        copyEncodedButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void setCopyPlainEnabled(boolean enabled) {
        copyPlainButton.setEnabled(enabled);
        copyPlainButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void copyPlainText(View src) {
        AndroidUtils.copyToClipboard(this, plainInput.getText().toString());
    }

    private void copyEncodedText(View src) {
        AndroidUtils.copyToClipboard(this, encodedInput.getText().toString());
    }

    private void onEncodeClick(View src) {
        // An empty plain field is ignored, so the encoded field keeps its previous content.
        if (TextUtils.isEmpty(plainInput.getText().toString())) return;

        encodedInput.setText(encodeBase64(plainInput.getText().toString()));
        encodedInput.setSelection(encodedInput.getText().toString().length());
    }

    private void onDecodeClick(View src) {
        if (TextUtils.isEmpty(encodedInput.getText().toString())) return;

        // Spaces are removed before decoding, so Base64 typed in groups still decodes.
        plainInput.setText(
                decodeBase64(encodedInput.getText().toString()
                        .trim().replaceAll(" ", "")));
        plainInput.setSelection(plainInput.getText().toString().length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base64_encode_decode);

        setupToolbar(getString(R.string.base64_encoder_decoder));

        plainInput = findViewById(R.id.etBase64TextDecoded);
        encodedInput = findViewById(R.id.etBase64TextEncoded);
        copyPlainButton = findViewById(R.id.btnCopyPlainBase64);
        copyEncodedButton = findViewById(R.id.btnCopyEncodedBase64);

        copyPlainButton.setOnClickListener(this::copyPlainText);
        copyEncodedButton.setOnClickListener(this::copyEncodedText);

        findViewById(R.id.btnBase64Encode).setOnClickListener(this::onEncodeClick);
        findViewById(R.id.btnBase64Decode).setOnClickListener(this::onDecodeClick);

        // Done action key and no full-screen extract editor; a plain-text keyboard without changing
        // how the fields display their text.
        plainInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        plainInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        encodedInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        encodedInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Both fields start empty, so both copy buttons start disabled until a watcher sees text.
        setCopyEncodedEnabled(false);
        setCopyPlainEnabled(false);

        encodedInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCopyEncodedEnabled(encodedInput.getText().toString().length() > 0);
            }
        });

        plainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCopyPlainEnabled(plainInput.getText().toString().length() > 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        // Settings and share are hidden; only help remains.
        if (menu != null) {
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_help) return super.onOptionsItemSelected(item);

        DocumentationFragment fragment = new DocumentationFragment();
        Bundle args = new Bundle();
        args.putParcelable("tool_detail", new DocInfo(R.string.base64_encoder_decoder, R.string.base64_encode_decode_help, R.drawable.ic_menu_base64_enc));
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
        return true;
    }

    /**
     * Nothing on this screen reacts to connectivity changes.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
    }
}
