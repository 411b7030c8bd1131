/*
 * Computes a fixed list of digests and checksums for text the user types and shows them as title
 * and value rows. The button handler passes the text to computeHashes, which refills the list
 * shared with the adapter and refreshes it; setShareEnabled then enables the share action. Tapping
 * a row copies its value to the clipboard. Share packs every row, the input text and an app footer
 * into a text file. setShareEnabled has no effect until the options menu exists, and the adapter
 * must be created in onCreate before computeHashes runs.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.adapters.CommonDetailsAdapter;
import com.galvenix.pingmasternetworktools.custom.ListDividerDecoration;
import com.galvenix.pingmasternetworktools.dialogs.DocumentationFragment;
import com.galvenix.pingmasternetworktools.models.CommonItem;
import com.galvenix.pingmasternetworktools.models.DocInfo;
import com.galvenix.pingmasternetworktools.pmapputils.HashEncoder;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

import java.util.ArrayList;

public class HashGenerateActivity2 extends ToolBaseActivity {

    /**
     * Its text is read again on every button tap rather than cached.
     */
    private EditText editText;
    /**
     * Kept from onCreateOptionsMenu so share can be switched on later; null until then.
     */
    private Menu menu;
    /**
     * Assigned only inside the setAdapter call in onCreate; computeHashes, shareResults and the
     * button handler all depend on it.
     */
    private CommonDetailsAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so changes made here show up once
     * notifyDataSetChanged is called.
     */
    private final ArrayList<CommonItem> hashItems = new ArrayList<>();
    /**
     * The text used for the last computation, quoted in the share header; editing the field
     * without regenerating leaves the old text here.
     */
    private String inputText;
    private final HashEncoder calculator = new HashEncoder();

    /**
     * With no rows computed yet, a toast is shown instead of sharing.
     */
    private void shareResults() {
        if (adapter != null && adapter.getItemCount() > 0) {
            String appText = getString(R.string.by_app_name);
            StringBuilder content = new StringBuilder();
            // For the input abc, the text opens with a dashed line, the hash_generated string
            // followed by "abc" in quotes, another dashed line and a blank line; each row then
            // adds its title, its value and a blank line.
            content.append("---------------------------------------\n")
                    .append(getString(R.string.hash_generated)).append(" ")
                    .append("\"").append(inputText).append("\"\n")
                    .append("---------------------------------------\n\n");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                CommonItem type = adapter.getItem(i);
                content.append(type.getTitle()).append("\n")
                        .append(type.getDescription()).append("\n\n");
            }
            // The footer uses the by_app_name string as a format pattern filled with the tool
            // name, followed by the store link.
            content.append("---------------------------------------\n")
                    .append("\n").append(String.format(appText, getString(R.string.hash_generator))).append("\n")
                    .append(AndroidUtils.getAppStoreUrl(this))
                    .append("\n\n");
            // The file name is "hash_" plus a date formatted from the current time.
            AndroidUtils.shareTextAsFile(this, content, "hash_"+AndroidUtils
                    .formatDateForFileName(System.currentTimeMillis()));
        } else {
            AndroidUtils.showLongToast(this, getString(R.string.text_nothing_to_share));
        }
    }

    /**
     * Always yields the same 56 rows in this order, which is also the display and share order;
     * clearing first keeps repeated runs from stacking rows.
     */
    private void computeHashes(String input){
        inputText=input;
        hashItems.clear();
        hashItems.add(new CommonItem(getString(R.string.md2_hash), calculator.md2(input)));
        hashItems.add(new CommonItem(getString(R.string.md4_hash), calculator.md4(input)));
        hashItems.add(new CommonItem(getString(R.string.md5_hash), calculator.md5(input)));
        // Titles with a size suffix come from a "%s-N" pattern, so the ripemd_hash label is
        // followed by "-128" here.
        hashItems.add(new CommonItem(String.format("%s-128", getString(R.string.ripemd_hash)), calculator.ripemd128(input)));
        hashItems.add(new CommonItem(String.format("%s-160", getString(R.string.ripemd_hash)), calculator.ripemd160(input)));
        hashItems.add(new CommonItem(String.format("%s-256", getString(R.string.ripemd_hash)), calculator.ripemd256(input)));
        hashItems.add(new CommonItem(String.format("%s-320", getString(R.string.ripemd_hash)), calculator.ripemd320(input)));
        hashItems.add(new CommonItem(getString(R.string.sha1_hash), calculator.sha1(input)));
        hashItems.add(new CommonItem(String.format("%s-224", getString(R.string.sha_hash)), calculator.sha224(input)));
        hashItems.add(new CommonItem(String.format("%s-256", getString(R.string.sha_hash)), calculator.sha256(input)));
        hashItems.add(new CommonItem(String.format("%s-384", getString(R.string.sha_hash)), calculator.sha384(input)));
        hashItems.add(new CommonItem(String.format("%s-512", getString(R.string.sha_hash)), calculator.sha512(input)));
        hashItems.add(new CommonItem(String.format("%s-512/224", getString(R.string.sha_hash)), calculator.sha512_224(input)));
        hashItems.add(new CommonItem(String.format("%s-512/256", getString(R.string.sha_hash)), calculator.sha512_256(input)));
        hashItems.add(new CommonItem(String.format("%s-224", getString(R.string.sha3_hash)), calculator.sha3_224(input)));
        hashItems.add(new CommonItem(String.format("%s-256", getString(R.string.sha3_hash)), calculator.sha3_256(input)));
        hashItems.add(new CommonItem(String.format("%s-384", getString(R.string.sha3_hash)), calculator.sha3_384(input)));
        hashItems.add(new CommonItem(String.format("%s-512", getString(R.string.sha3_hash)), calculator.sha3_512(input)));
        hashItems.add(new CommonItem(String.format("%s-16", getString(R.string.crc_hash)), calculator.checksumHex(input)));
        hashItems.add(new CommonItem(String.format("%s-32", getString(R.string.crc_hash)), calculator.crc32Hex(input)));
        hashItems.add(new CommonItem(getString(R.string.adler32_hash), calculator.adler32Hex(input)));
        hashItems.add(new CommonItem(getString(R.string.whirlpool_hash), calculator.whirlpool(input)));
        hashItems.add(new CommonItem(getString(R.string.tiger_hash), calculator.tiger(input)));
        hashItems.add(new CommonItem(getString(R.string.sm3_hash), calculator.sm3(input)));
        hashItems.add(new CommonItem(String.format("%s-1024-1024", getString(R.string.skein_hash)), calculator.skein1024_1024(input)));
        hashItems.add(new CommonItem(String.format("%s-1024-384", getString(R.string.skein_hash)), calculator.skein1024_384(input)));
        hashItems.add(new CommonItem(String.format("%s-1024-512", getString(R.string.skein_hash)), calculator.skein1024_512(input)));
        hashItems.add(new CommonItem(String.format("%s-512-128", getString(R.string.skein_hash)), calculator.skein512_128(input)));
        hashItems.add(new CommonItem(String.format("%s-512-160", getString(R.string.skein_hash)), calculator.skein512_160(input)));
        hashItems.add(new CommonItem(String.format("%s-512-224", getString(R.string.skein_hash)), calculator.skein512_224(input)));
        hashItems.add(new CommonItem(String.format("%s-512-256", getString(R.string.skein_hash)), calculator.skein512_256(input)));
        hashItems.add(new CommonItem(String.format("%s-512-384", getString(R.string.skein_hash)), calculator.skein512_384(input)));
        hashItems.add(new CommonItem(String.format("%s-512-512", getString(R.string.skein_hash)), calculator.skein512_512(input)));
        hashItems.add(new CommonItem(String.format("%s-256-128", getString(R.string.skein_hash)), calculator.skein256_128(input)));
        hashItems.add(new CommonItem(String.format("%s-256-160", getString(R.string.skein_hash)), calculator.skein256_160(input)));
        hashItems.add(new CommonItem(String.format("%s-256-224", getString(R.string.skein_hash)), calculator.skein256_224(input)));
        hashItems.add(new CommonItem(String.format("%s-256-256", getString(R.string.skein_hash)), calculator.skein256_256(input)));
        hashItems.add(new CommonItem(String.format("%s-160", getString(R.string.blake2b_hash)), calculator.blake2b160(input)));
        hashItems.add(new CommonItem(String.format("%s-256", getString(R.string.blake2b_hash)), calculator.blake2b256(input)));
        hashItems.add(new CommonItem(String.format("%s-384", getString(R.string.blake2b_hash)), calculator.blake2b384(input)));
        hashItems.add(new CommonItem(String.format("%s-512", getString(R.string.blake2b_hash)), calculator.blake2b512(input)));
        hashItems.add(new CommonItem(String.format("%s-128", getString(R.string.blake2s_hash)), calculator.blake2s128(input)));
        hashItems.add(new CommonItem(String.format("%s-160", getString(R.string.blake2s_hash)), calculator.blake2s160(input)));
        hashItems.add(new CommonItem(String.format("%s-224", getString(R.string.blake2s_hash)), calculator.blake2s224(input)));
        hashItems.add(new CommonItem(String.format("%s-256", getString(R.string.blake2s_hash)), calculator.blake2s256(input)));
        hashItems.add(new CommonItem(String.format("%s-256", getString(R.string.dstu_hash)), calculator.dstu256(input)));
        hashItems.add(new CommonItem(String.format("%s-384", getString(R.string.dstu_hash)), calculator.dstu384(input)));
        hashItems.add(new CommonItem(String.format("%s-512", getString(R.string.dstu_hash)), calculator.dstu512(input)));
        hashItems.add(new CommonItem(String.format("%s-3411", getString(R.string.gost_hash)), calculator.gost3411(input)));
        hashItems.add(new CommonItem(String.format("%s-3411-2012-256", getString(R.string.gost_hash)), calculator.gost3411_2012_256(input)));
        hashItems.add(new CommonItem(String.format("%s-3411-2012-512", getString(R.string.gost_hash)), calculator.gost3411_2012_512(input)));
        hashItems.add(new CommonItem(String.format("%s-224", getString(R.string.keccak_hash)), calculator.keccak224(input)));
        hashItems.add(new CommonItem(String.format("%s-256", getString(R.string.keccak_hash)), calculator.keccak256(input)));
        hashItems.add(new CommonItem(String.format("%s-288", getString(R.string.keccak_hash)), calculator.keccak288(input)));
        hashItems.add(new CommonItem(String.format("%s-384", getString(R.string.keccak_hash)), calculator.keccak384(input)));
        hashItems.add(new CommonItem(String.format("%s-512", getString(R.string.keccak_hash)), calculator.keccak512(input)));
        // A single full refresh, because the list is replaced as a whole.
        adapter.notifyDataSetChanged();
    }

    private void onGenerateClicked(View view) {
        // Empty input does nothing; text of only spaces is not empty and is hashed like any other.
        if(TextUtils.isEmpty(editText.getText().toString())) return;
        AndroidUtils.hideKeyboard(this, editText);

        computeHashes(editText.getText().toString());

        // After computeHashes the count is always 56, so every run that gets this far enables
        // share.
        setShareEnabled(adapter.getItemCount() > 0);
    }

    /**
     * Disabling share also dims its icon to alpha 127 out of 255, about half opacity; calls made
     * before the menu exists are ignored.
     */
    protected void setShareEnabled(boolean shareEnabled){
        if (menu != null) {
            MenuItem shareMenu = menu.findItem(R.id.action_share);
            shareMenu.setEnabled(shareEnabled);
            if(shareMenu.getIcon()!=null) shareMenu.getIcon().setAlpha(shareEnabled ? 255 : 127);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_generate);
        setupToolbar(getString(R.string.hash_generator));

        editText = findViewById(R.id.etText);
        findViewById(R.id.btnGenerateHashes).setOnClickListener(this::onGenerateClicked);

        // Shows a Done action and keeps the keyboard from switching to the full-screen extract
        // editor.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Requests the plain-text keyboard through the raw input type.
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        RecyclerView mResultRecyclerView = findViewById(R.id.recyclerView);
        mResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mResultRecyclerView.addItemDecoration(new ListDividerDecoration(this, 1));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        mResultRecyclerView.setItemAnimator(itemAnimator);
        mResultRecyclerView.setNestedScrollingEnabled(false);

        // tapping a result copies the hash to the clipboard
        mResultRecyclerView.setAdapter(adapter = new CommonDetailsAdapter(hashItems) {
            @Override
            public void onItemClick(int position, View view) {
                super.onItemClick(position, view);
                // Copies the row's description, the computed value, rather than its title.
                AndroidUtils.copyToClipboard(HashGenerateActivity2.this, adapter.getItem(position).getDescription());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.tools_common_settings, menu);
        this.menu = menu;
        // The settings item is hidden, and share starts disabled until the first computation.
        if (this.menu != null) this.menu.findItem(R.id.action_settings).setVisible(false);

        setShareEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_help) {
            DocumentationFragment newFragment = new DocumentationFragment();
            Bundle args = new Bundle();
            // The bundle's "tool_detail" entry carries the title, help text and icon for the
            // documentation fragment.
            args.putParcelable("tool_detail", new DocInfo(R.string.hash_generator, R.string.hash_generator_help, R.drawable.ic_hash_generator));
            newFragment.setArguments(args);
            newFragment.show(getSupportFragmentManager().beginTransaction(), DocumentationFragment.class.getName());
            return true;
        }  else if (itemId == R.id.action_share) {
            shareResults();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
