/*
 * Shows a two-digit number as separate tens and ones text views, which get a thin monospace font
 * loaded from assets and a text color. The child views are looked up only in onFinishInflate, so
 * until then setNumber and restyling leave them untouched, while the stored colors still apply
 * once inflation calls restyleViews. setTheme replaces the default color state list, and a nonzero
 * color from setColor takes precedence over it.
 */
package com.codetroopers.betterpickers.customnumberpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.codetroopers.betterpickers.widget.ZeroTopPaddingTextView;
import com.telmelio.timers4meplus.R;

public class CustomNumberView extends LinearLayout {
    /**
     * Zero means no override color has been set, so restyleViews keeps the theme color.
     */
    private int mColor = 0;
    private ZeroTopPaddingTextView mNumberTens;
    private ZeroTopPaddingTextView mNumberOnes;
    private Typeface mOriginalNumberTypeface;

    private final Typeface mAndroidClockMonoThin;
    private ColorStateList mTextColor;

    public CustomNumberView(Context context) {
        this(context, null);
    }

    public CustomNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded once per view in the constructor and reused for both digits after inflation.
        mAndroidClockMonoThin = Typeface.createFromAsset(context.getAssets(), "fonts/AndroidClockMono-Thin.ttf");
        mTextColor = getResources().getColorStateList(R.color.dialog_text_color_holo_dark);
    }

    private void restyleViews() {
        // Apply the theme's text color first.
        if (mNumberTens != null) {
            mNumberTens.setTextColor(mTextColor);
        }
        if (mNumberOnes != null) {
            mNumberOnes.setTextColor(mTextColor);
        }

        // A color set through setColor overrides the theme's text color.
        if (mColor == 0) {
            return;
        }
        if (mNumberTens != null)
            mNumberTens.setTextColor(mColor);
        if (mNumberOnes != null)
            mNumberOnes.setTextColor(mColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either view may be absent from the inflated layout, so every later use checks for null.
        mNumberTens = (ZeroTopPaddingTextView) findViewById(R.id.number_tens);
        mNumberOnes = (ZeroTopPaddingTextView) findViewById(R.id.number_ones);

        if (mNumberTens != null) {
            mNumberTens.setTypeface(mAndroidClockMonoThin);
            mNumberTens.updatePadding();
        }
        if (mNumberOnes != null) {
            mNumberOnes.setTypeface(mAndroidClockMonoThin);
            mNumberOnes.updatePadding();
        }

        restyleViews();
    }

    public void setColor(int color) {
        this.mColor = color;
        restyleViews();
    }

    /**
     * A value of -1 shows a dash and disables that digit's view, and any other value is printed
     * with %d. For example, setNumber(-1, 7) shows "-" and "7".
     */
    public void setNumber(int number10s, int number1s) {
        if (mNumberTens != null) {
            if (number10s == -1) {
                mNumberTens.setText("-");
                mNumberTens.setEnabled(false);
            } else {
                mNumberTens.setEnabled(true);
                mNumberTens.setText(String.format("%d", number10s));
            }
        }
        if (mNumberOnes != null) {
            if (number1s == -1) {
                mNumberOnes.setText("-");
                mNumberOnes.setEnabled(false);
            } else {
                mNumberOnes.setEnabled(true);
                mNumberOnes.setText(String.format("%d", number1s));
            }
        }
    }

    public void setTheme(int themeResId) {
        // A themeResId of -1 means no theme, so the current color state list is kept.
        if (themeResId != -1) {
            TypedArray a = getContext().obtainStyledAttributes(themeResId, R.styleable.BetterPickersDialogFragment);
            // Reads the color state list at styleable index 7 and uses it in place of the default
            // color.
            mTextColor = a.getColorStateList(7);
            a.recycle();
        }
        // Restyle even without a theme so the views keep the current colors.
        restyleViews();
    }
}
