/*
 * A number field that shows its default as hint data. After setup(title, default, min, max) the
 * field holds the title with the default (e.g. "Port: 80", or just "80" for an empty title) drawn
 * in the hint colour; callers read a field whose current text colour equals the hint colour as
 * "default kept". Stored data given to setHintTextData is shown the same way in the normal text
 * colour. The first edit replaces the hint with what was typed, typing above the maximum is
 * capped at the maximum, and a field left empty falls back to the hint. Without a setup it is a
 * plain EditText.
 *
 * Callers use several names for the same operations; each group has one implementation and the
 * other names call it.
 */
package com.galvenix.pingmasternetworktools.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.galvenix.pingmasternetworktools.pro.R;

public class HintEditText extends AppCompatEditText {

    private String title = "";
    private int defaultValue;
    private int minValue;
    private int maxValue = Integer.MAX_VALUE;
    // True between a setup and the next resetHintSetup.
    private boolean rangeSet = false;
    // True while the field shows the default in the hint colour.
    private boolean showingHint = false;
    // True while the field changes its own text, so the watcher leaves that change alone.
    private boolean updating = false;
    // Text typed by the last change, used when that change replaces the hint.
    private CharSequence lastInserted = "";
    private ColorStateList textColors;

    public HintEditText(Context context) {
        super(context);
        init();
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textColors = getTextColors();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastInserted = s.subSequence(start, start + count).toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating || !rangeSet) {
                    return;
                }
                updating = true;
                if (showingHint) {
                    // The user's first change replaces the default with what was typed.
                    showingHint = false;
                    setTextColor(textColors);
                    s.replace(0, s.length(), lastInserted);
                }
                String digits = digitsOf(s);
                if (!digits.isEmpty() && (digits.length() > 10 || Long.parseLong(digits) > maxValue)) {
                    s.replace(0, s.length(), String.valueOf(maxValue));
                }
                updating = false;
            }
        });
    }

    private static String digitsOf(CharSequence text) {
        return text == null ? "" : text.toString().replaceAll("[^0-9]", "");
    }

    /**
     * The title with a value: formatted into the title when it has a placeholder ("Port: %1$s"),
     * appended after a colon otherwise, and the bare value when there is no title.
     */
    private String label(String value) {
        if (TextUtils.isEmpty(title)) {
            return value;
        }
        if (title.contains("%")) {
            Object arg = TextUtils.isDigitsOnly(value) && value.length() < 19 ? (Object) Long.valueOf(value) : value;
            return String.format(title, arg);
        }
        return title + ": " + value;
    }

    private void setOwnText(String text) {
        updating = true;
        setText(text);
        updating = false;
    }

    private void showHint() {
        showingHint = true;
        setOwnText(label(String.valueOf(defaultValue)));
        setTextColor(getCurrentHintTextColor());
    }

    /**
     * Gives the field its title, default and allowed range and shows the default as hint.
     */
    public void setup(String title, int defaultValue, int min, int max) {
        this.title = title == null ? "" : title;
        rangeSet = true;
        setLimits(defaultValue, min, max);
        showHint();
    }

    public void configure(String title, int defaultValue, int min, int max) {
        setup(title, defaultValue, min, max);
    }

    public void setupHint(String title, int defaultValue, int min, int max) {
        setup(title, defaultValue, min, max);
    }

    public void setRangeHint(String title, int defaultValue, int min, int max) {
        setup(title, defaultValue, min, max);
    }

    public void setHintRange(String title, int defaultValue, int min, int max) {
        setup(title, defaultValue, min, max);
    }

    public void setNumberHint(String title, int defaultValue, int min, int max) {
        setup(title, defaultValue, min, max);
    }

    public void setupRange(String title, int defaultValue, int min, int max) {
        setup(title, defaultValue, min, max);
    }

    /**
     * Changes the default and range and keeps the title; a field showing the hint shows the new
     * default.
     */
    public void setLimits(int defaultValue, int min, int max) {
        this.defaultValue = defaultValue;
        this.minValue = min;
        this.maxValue = max;
        setHint(label(String.valueOf(defaultValue)));
        if (showingHint) {
            showHint();
        }
    }

    public void updateDefaults(int defaultValue, int min, int max) {
        setLimits(defaultValue, min, max);
    }

    /**
     * Shows stored data in the normal colour, or the default as hint when the data is empty.
     */
    public void setHintTextData(String data) {
        if (TextUtils.isEmpty(data)) {
            if (rangeSet) {
                showHint();
            } else {
                setOwnText("");
            }
            return;
        }
        showingHint = false;
        setTextColor(textColors);
        setOwnText(rangeSet ? label(data) : data);
    }

    /**
     * Drops any error and goes back to showing the default as hint (an empty field without a
     * setup).
     */
    public void reset() {
        setError(null);
        setHintTextData("");
    }

    public void resetToHint() {
        reset();
    }

    /**
     * Forgets the title, default and range: the field becomes a plain, empty EditText in the
     * normal colour until the next setup.
     */
    public void resetHintSetup() {
        rangeSet = false;
        showingHint = false;
        title = "";
        setError(null);
        setHint(null);
        setTextColor(textColors);
        setOwnText("");
    }

    public void resetRangeHint() {
        resetHintSetup();
    }

    public void resetHint() {
        resetHintSetup();
    }

    public void resetRange() {
        resetHintSetup();
    }

    /**
     * Focuses the field with the cursor at the end and shows the allowed range as its error,
     * unless the caller has just set an error of its own.
     */
    public void showRangeError() {
        if (getError() == null) {
            setError(maxValue == Integer.MAX_VALUE
                    ? getContext().getString(R.string.hint_edit_min_error, minValue)
                    : getContext().getString(R.string.hint_edit_range_error, minValue, maxValue));
        }
        requestFocus();
        setSelection(length());
    }

    public void showInvalidError() {
        showRangeError();
    }

    public void showError() {
        showRangeError();
    }

    public void showHintError() {
        showRangeError();
    }

    public void focusError() {
        showRangeError();
    }

    public void focusField() {
        showRangeError();
    }

    /**
     * On leaving the field, empty input falls back to the hint and other input is shown with the
     * title, e.g. "64" becomes "TTL: 64".
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused || !rangeSet || showingHint) {
            return;
        }
        String digits = digitsOf(getText());
        if (digits.isEmpty()) {
            showHint();
        } else {
            setOwnText(label(digits));
        }
    }
}
