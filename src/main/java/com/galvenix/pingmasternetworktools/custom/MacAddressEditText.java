/*
 * An EditText for a MAC address. Whatever is typed or set is kept as at most twelve upper-case
 * hex digits written in pairs with colons between them, e.g. "AA:BB:CC:DD:EE:FF"; other
 * characters are dropped and the cursor stays after the same digit.
 */
package com.galvenix.pingmasternetworktools.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

public class MacAddressEditText extends AppCompatEditText {

    public MacAddressEditText(Context context) {
        super(context);
        addTextChangedListener(new MacAddressFormatter(this));
    }

    public MacAddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new MacAddressFormatter(this));
    }

    public MacAddressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new MacAddressFormatter(this));
    }

    /**
     * Shows the address in the colon form, whatever separators it came with.
     */
    public void setMacAddress(String macAddress) {
        setText(MacAddressFormatter.format(macAddress == null ? "" : macAddress));
    }

    /**
     * Rewrites the text of an EditText in the colon MAC form after every change.
     */
    static class MacAddressFormatter implements TextWatcher {

        private final EditText editText;
        private boolean formatting = false;

        MacAddressFormatter(EditText editText) {
            this.editText = editText;
        }

        /**
         * Keeps the first twelve hex digits, upper-cased, with a colon before every pair but the
         * first: "aa-bb-c" becomes "AA:BB:C".
         */
        static String format(CharSequence text) {
            String digits = text.toString().replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
            if (digits.length() > 12) {
                digits = digits.substring(0, 12);
            }
            StringBuilder formatted = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && i % 2 == 0) {
                    formatted.append(':');
                }
                formatted.append(digits.charAt(i));
            }
            return formatted.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                return;
            }
            String formatted = format(s);
            if (formatted.contentEquals(s)) {
                return;
            }
            // Number of hex digits before the cursor, so the cursor can be put after the same digit.
            int cursor = Math.max(0, Math.min(editText.getSelectionEnd(), s.length()));
            int digitsBefore = s.subSequence(0, cursor).toString().replaceAll("[^0-9A-Fa-f]", "").length();

            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;

            int position = digitsBefore + Math.max(0, (digitsBefore - 1) / 2);
            editText.setSelection(Math.min(position, formatted.length()));
        }
    }
}
