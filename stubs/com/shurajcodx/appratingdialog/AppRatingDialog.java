/*
 * Stand-in for the app-rating dialog library (com.shurajcodx.appratingdialog, not on Maven
 * Central): an AppCompatDialog with a title, a message and three buttons: rate now, later and
 * never. show() counts each call as a launch in SharedPreferences and only shows the dialog once
 * the launch count reaches the trigger count, then again every repeat-count launches, until the
 * user picks rate or never.
 */
package com.shurajcodx.appratingdialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class AppRatingDialog extends AppCompatDialog {

    /**
     * Run when the user chooses to rate the app now.
     */
    public interface RateButtonClickListener {
        void onClick();
    }

    private static final String PREFS_NAME = "app_rating_dialog";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_NEXT_SHOW = "next_show_at";
    private static final String KEY_NEVER = "never_show";

    private final Builder builder;

    private AppRatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts this launch and shows the dialog only when its turn has come.
     */
    @Override
    public void show() {
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        int nextShow = prefs.getInt(KEY_NEXT_SHOW, builder.triggerCount);
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_LAUNCHES, launches);
        boolean due = launches >= nextShow;
        if (due) {
            editor.putInt(KEY_NEXT_SHOW, launches + builder.repeatCount);
        }
        editor.apply();
        if (due) {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = dp(24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        if (builder.layoutBackgroundColor != 0) {
            root.setBackgroundResource(builder.layoutBackgroundColor);
        }

        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        setTextColor(title, builder.titleTextColor);
        root.addView(title);

        TextView message = new TextView(context);
        if (builder.messageText != 0) {
            message.setText(builder.messageText);
        }
        setTextColor(message, builder.messageTextColor);
        setTextSize(message, builder.messageTextSize);
        message.setPadding(0, dp(12), 0, dp(20));
        root.addView(message);

        Button rate = addButton(root, builder.rateButtonText, builder.rateButtonBackground, 0,
                builder.rateButtonTextSize);
        Button later = addButton(root, builder.rateLaterButtonText, builder.rateLaterButtonBackground,
                builder.rateLaterButtonTextColor, builder.rateLaterButtonTextSize);
        Button never = addButton(root, builder.neverRateButtonText, builder.neverRateButtonBackground,
                builder.neverRateButtonTextColor, builder.neverRateButtonTextSize);

        rate.setOnClickListener(v -> {
            prefs().edit().putBoolean(KEY_NEVER, true).apply();
            dismiss();
            if (builder.rateListener != null) {
                builder.rateListener.onClick();
            }
        });
        later.setOnClickListener(v -> dismiss());
        never.setOnClickListener(v -> {
            prefs().edit().putBoolean(KEY_NEVER, true).apply();
            dismiss();
        });

        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button addButton(LinearLayout parent, int textRes, int backgroundRes, int textColorRes, float textSizePx) {
        Button button = new Button(getContext());
        if (textRes != 0) {
            button.setText(textRes);
        }
        if (backgroundRes != 0) {
            button.setBackgroundResource(backgroundRes);
        }
        setTextColor(button, textColorRes);
        setTextSize(button, textSizePx);
        button.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        parent.addView(button, params);
        return button;
    }

    private void setTextColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColorStateList(getContext(), colorRes));
        }
    }

    private static void setTextSize(TextView view, float sizePx) {
        if (sizePx > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Collects the dialog's texts, colours and launch counts. Colour, text and background values
     * are resource ids; text sizes are pixels.
     */
    public static class Builder {

        private final Context context;
        private int triggerCount = 1;
        private int repeatCount = 1;
        private int layoutBackgroundColor;
        private String titleText;
        private int titleTextColor;
        private int messageText;
        private int messageTextColor;
        private float messageTextSize;
        private int rateButtonText;
        private RateButtonClickListener rateListener;
        private int rateButtonBackground;
        private float rateButtonTextSize;
        private int rateLaterButtonText;
        private int rateLaterButtonBackground;
        private int rateLaterButtonTextColor;
        private float rateLaterButtonTextSize;
        private int neverRateButtonText;
        private int neverRateButtonBackground;
        private int neverRateButtonTextColor;
        private float neverRateButtonTextSize;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Launch count at which the dialog first shows.
         */
        public Builder setTriggerCount(int count) {
            this.triggerCount = count;
            return this;
        }

        /**
         * Launches between two showings after "later" or dismissal.
         */
        public Builder setRepeatCount(int count) {
            this.repeatCount = count;
            return this;
        }

        public Builder setLayoutBackgroundColor(int colorRes) {
            this.layoutBackgroundColor = colorRes;
            return this;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder setMessageText(int textRes) {
            this.messageText = textRes;
            return this;
        }

        public Builder setMessageTextColor(int colorRes) {
            this.messageTextColor = colorRes;
            return this;
        }

        public Builder setMessageTextSize(float sizePx) {
            this.messageTextSize = sizePx;
            return this;
        }

        public Builder setRateButtonText(int textRes, RateButtonClickListener listener) {
            this.rateButtonText = textRes;
            this.rateListener = listener;
            return this;
        }

        public Builder setRateButtonBackground(int colorRes) {
            this.rateButtonBackground = colorRes;
            return this;
        }

        public Builder setRateButtonTextSize(float sizePx) {
            this.rateButtonTextSize = sizePx;
            return this;
        }

        public Builder setRateLaterButtonText(int textRes) {
            this.rateLaterButtonText = textRes;
            return this;
        }

        public Builder setRateLaterButtonBackground(int drawableRes) {
            this.rateLaterButtonBackground = drawableRes;
            return this;
        }

        public Builder setRateLaterButtonTextColor(int colorRes) {
            this.rateLaterButtonTextColor = colorRes;
            return this;
        }

        public Builder setRateLaterButtonTextSize(float sizePx) {
            this.rateLaterButtonTextSize = sizePx;
            return this;
        }

        public Builder setNeverRateButtonText(int textRes) {
            this.neverRateButtonText = textRes;
            return this;
        }

        public Builder setNeverRateButtonBackground(int drawableRes) {
            this.neverRateButtonBackground = drawableRes;
            return this;
        }

        public Builder setNeverRateButtonTextColor(int colorRes) {
            this.neverRateButtonTextColor = colorRes;
            return this;
        }

        public Builder setNeverRateButtonTextSize(float sizePx) {
            this.neverRateButtonTextSize = sizePx;
            return this;
        }

        public AppRatingDialog build() {
            return new AppRatingDialog(this);
        }
    }
}
