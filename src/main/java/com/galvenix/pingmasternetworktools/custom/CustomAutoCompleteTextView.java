/*
 * The search box of the tools screen. It can be switched into MAC address mode, after which the
 * text is kept in the colon MAC form (see MacAddressEditText) and isMacAddressMode tells the
 * screen to file searches as MAC addresses.
 */
package com.galvenix.pingmasternetworktools.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private boolean macAddressMode = false;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Formats the current and all later text as a MAC address; calling it again changes nothing.
     */
    public void enableMacAddressMode() {
        if (macAddressMode) {
            return;
        }
        macAddressMode = true;
        addTextChangedListener(new MacAddressEditText.MacAddressFormatter(this));
        // Rewritten without filtering, so switching modes does not open the suggestion list.
        setText(MacAddressEditText.MacAddressFormatter.format(getText()), false);
    }

    public boolean isMacAddressMode() {
        return macAddressMode;
    }
}
