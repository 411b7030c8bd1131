/*
 * Jobs 30-35: the encoder and generator screens, driven as a user would: text typed into the
 * screen's fields, its buttons clicked, and the result read back from the fields or the rows the
 * list shows.
 */
package com.galvenix.pingmasternetworktools.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenix.pingmasternetworktools.AppHost;
import com.galvenix.pingmasternetworktools.activities.Base64EncodeDecodeActivity;
import com.galvenix.pingmasternetworktools.activities.HashGenerateActivity;
import com.galvenix.pingmasternetworktools.activities.HexEncodeDecodeActivity;
import com.galvenix.pingmasternetworktools.activities.PasswordGenerateActivity;
import com.galvenix.pingmasternetworktools.activities.URLEncodeDecodeActivity;
import com.galvenix.pingmasternetworktools.activities.UUIDGenerateActivity;
import com.galvenix.pingmasternetworktools.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncoderJobsTest {

    @Before
    public void prepare() throws Exception {
        AppHost.prepare(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void check(Activity activity, int id, boolean checked) {
        ((CheckBox) activity.findViewById(id)).setChecked(checked);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Encodes the plain field's text and checks the encoded field, then decodes other text back.
     */
    private static void roundTrip(Activity activity, int plain, int encoded, int encode, int decode,
                                  String plainText, String encodedText, String otherEncoded, String otherPlain) {
        type(activity, plain, plainText);
        click(activity, encode);
        assertEquals(encodedText, text(activity, encoded));
        type(activity, encoded, otherEncoded);
        click(activity, decode);
        assertEquals(otherPlain, text(activity, plain));
    }

    /**
     * The texts of the rows the screen's list shows.
     */
    private static List<String> rows(Activity activity, int textId) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            texts.add(row.getText().toString());
        }
        return texts;
    }

    @Test
    public void urlEncodeDecode() {
        URLEncodeDecodeActivity activity = open(URLEncodeDecodeActivity.class);
        roundTrip(activity, R.id.etUrlTextDecoded, R.id.etUrlTextEncoded, R.id.btnUrlEncode, R.id.btnUrlDecode,
                "a b&c=é", "a+b%26c%3D%C3%A9", "x%2Fy+z%3F", "x/y z?");
    }

    @Test
    public void base64EncodeDecode() {
        Base64EncodeDecodeActivity activity = open(Base64EncodeDecodeActivity.class);
        roundTrip(activity, R.id.etBase64TextDecoded, R.id.etBase64TextEncoded, R.id.btnBase64Encode, R.id.btnBase64Decode,
                "hello wörld", "aGVsbG8gd8O2cmxk", "TmV0d29y azo=", "Network:");
    }

    @Test
    public void hexEncodeDecode() {
        HexEncodeDecodeActivity activity = open(HexEncodeDecodeActivity.class);
        roundTrip(activity, R.id.etHexTextDecoded, R.id.etHexTextEncoded, R.id.btnHexEncode, R.id.btnHexDecode,
                "Hi é", "486920c3a9", "70 69 6e67", "ping");
    }

    @Test
    public void hashGenerator() {
        HashGenerateActivity activity = open(HashGenerateActivity.class);
        type(activity, R.id.etText, "abc");
        click(activity, R.id.btnGenerateHashes);

        List<String> titles = rows(activity, R.id.tvTitle);
        List<String> values = rows(activity, R.id.tvDescription);
        assertEquals(56, values.size());
        assertEquals("da853b0d3f88d99b30283a69e6ded6bb", values.get(0)); // MD2
        assertEquals(activity.getString(R.string.md5_hash), titles.get(2));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", values.get(2));
        assertEquals(activity.getString(R.string.sha1_hash), titles.get(7));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", values.get(7));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", values.get(9));
        assertEquals("352441c2", values.get(19)); // CRC-32
    }

    @Test
    public void passwordGenerator() {
        PasswordGenerateActivity activity = open(PasswordGenerateActivity.class);
        check(activity, R.id.cbNumbers, true);
        check(activity, R.id.cbLowercase, false);
        check(activity, R.id.cbUppercase, false);
        check(activity, R.id.cbSymbols, false);
        click(activity, R.id.btnPlus);
        click(activity, R.id.btnPlus);
        assertEquals("3", text(activity, R.id.tvCount));
        click(activity, R.id.btnGeneratePassword);

        List<String> passwords = rows(activity, R.id.tvText);
        assertEquals(3, passwords.size());
        for (String password : passwords) {
            assertTrue(password, password.matches("[0-9]{16}"));
        }

        check(activity, R.id.cbSymbols, true);
        check(activity, R.id.cbNumbers, false);
        click(activity, R.id.btnGeneratePassword);
        for (String password : rows(activity, R.id.tvText)) {
            assertTrue(password, password.matches("[^a-zA-Z0-9]{16}"));
        }
    }

    @Test
    public void uuidGenerator() {
        UUIDGenerateActivity activity = open(UUIDGenerateActivity.class);
        check(activity, R.id.cbBraces, true);
        check(activity, R.id.cbUppercase, true);
        check(activity, R.id.cbHyphens, false);
        check(activity, R.id.cbHex, false);
        click(activity, R.id.btnPlus);
        click(activity, R.id.btnGenerateUUID);

        List<String> uuids = rows(activity, R.id.tvText);
        assertEquals(2, uuids.size());
        for (String uuid : uuids) {
            assertTrue(uuid, uuid.matches("\\{[0-9A-F]{12}4[0-9A-F]{3}[89AB][0-9A-F]{15}\\}"));
        }
        assertNotEquals(uuids.get(0), uuids.get(1));
    }
}
