/*
 * Converts text between plain and URL-encoded form in UTF-8, using java.net.URLEncoder and
 * URLDecoder. Encode reads the plain field and writes the encoded one, and decode does the
 * reverse; each then moves the cursor to the end of the text it wrote. Two text watchers keep each
 * copy button enabled only while its field has text, so writing a result also enables the matching
 * copy button.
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

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlEncodeDecodeActivity extends ToolBaseActivity {
    private EditText plainText;
    private EditText encodedText;
    private ImageButton copyPlainButton;
    private ImageButton copyEncodedButton;

    private void onCopyPlainClick(View view) {
        AndroidUtils.copyToClipboard(this, plainText.getText().toString());
    }

    private void onCopyEncodedClick(View view) {
        AndroidUtils.copyToClipboard(this, encodedText.getText().toString());
    }

    /**
     * Empty input is ignored, so the other field keeps its text. URLEncoder turns spaces into '+'
     * and reserved characters into %XX escapes; for example, "a b&c" becomes "a+b%26c".
     */
    private void onEncodeClick(View view) {
        if(TextUtils.isEmpty(plainText.getText().toString())) {
            return;
        }

        String encodedUrl = encodeUrl(plainText.getText().toString());
        encodedText.setText(encodedUrl.trim().replaceAll(" ", ""));
        encodedText.setSelection(encodedText.getText().toString().length());
    }

    private void onDecodeClick(View view) {
        if(TextUtils.isEmpty(encodedText.getText().toString())) {
            return;
        }

        // Spaces are removed before decoding, so "a+b %26c" is read as "a+b%26c" and gives "a
        // b&c".
        String decodedUrl = decodeUrl(encodedText.getText().toString().trim().replaceAll(" ",""));
        plainText.setText(decodedUrl);
        plainText.setSelection(plainText.getText().toString().length());
    }

    /**
     * A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException. The catch
     * then returns the input unchanged, so the plain field shows the encoded text as typed.
     */
    private String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();

            return url;
        }
    }

    /**
     * A disabled button is drawn at half alpha so its state is visible.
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
     * If encoding throws, the input is returned as it was, so the encoded field then receives the
     * plain text.
     */
    private String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();

            return url;
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_encode_decode);
        setupToolbar(getString(R.string.url_encoder_decoder));

        plainText = findViewById(R.id.etUrlTextDecoded);
        encodedText = findViewById(R.id.etUrlTextEncoded);

        copyPlainButton = findViewById(R.id.btnCopyPlainUrl);
        copyEncodedButton = findViewById(R.id.btnCopyEncodedUrl);

        copyPlainButton.setOnClickListener(this::onCopyPlainClick);
        copyEncodedButton.setOnClickListener(this::onCopyEncodedClick);

        findViewById(R.id.btnUrlEncode).setOnClickListener(this::onEncodeClick);
        findViewById(R.id.btnUrlDecode).setOnClickListener(this::onDecodeClick);

        // Both fields get a Done action and no full-screen extract editor. setRawInputType gives a
        // plain-text keyboard without changing how the field displays its text.
        plainText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
        plainText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        encodedText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
        encodedText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Both fields start empty, so both copy buttons start disabled until a watcher sees text.
        setCopyEncodedEnabled(false);
        setCopyPlainEnabled(false);

        encodedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs both for typing and for setText from onDecodeClick or onEncodeClick.
                setCopyEncodedEnabled(encodedText.getText().toString().length() > 0);
            }
        });

        plainText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCopyPlainEnabled(plainText.getText().toString().length() > 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        // Settings and share are hidden; only help remains, and it opens the documentation dialog.
        if (menu != null) {
            menu.findItem(R.id.action_settings).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            DocumentationFragment docFrag = new DocumentationFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("tool_detail", new DocInfo(R.string.url_encoder_decoder, R.string.url_encode_decode_help,  R.drawable.ic_menu_url_enc));
            docFrag.setArguments(bundle);
            docFrag.show(getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
