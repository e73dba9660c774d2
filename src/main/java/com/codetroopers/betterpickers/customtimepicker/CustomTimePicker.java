package com.codetroopers.betterpickers.customtimepicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.codetroopers.betterpickers.KeypadPicker;
import com.codetroopers.betterpickers.widget.ZeroTopPaddingTextView;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.Preferences;

import java.text.DateFormatSymbols;

/**
 * Keypad picker for a time of day (hh:mm). Typed digits shift in from the right: typing 7, 3, 0
 * gives 7:30. The mode is read once, when the picker is built: with the "is_early_ring_time" flag
 * set it takes a length in hours and minutes; otherwise the "time_format" setting chooses 24-hour
 * entry or 12-hour entry with AM and PM keys. A digit key is enabled only while the entry can still
 * become a valid time.
 */
public class CustomTimePicker extends KeypadPicker {

    // State codes of setTime's last argument.
    private static final int AMPM_NOT_SELECTED = 0;
    private static final int PM_SELECTED = 1;
    private static final int AM_SELECTED = 2;
    private static final int HOURS24_MODE = 3;

    // mInput[0] is the minutes ones digit, mInput[3] the hours tens digit.
    private int mAmPmState;
    private final boolean mIs24HoursMode;
    private final boolean mIsDuration;
    private final String[] mAmPmTexts = new DateFormatSymbols().getAmPmStrings();
    private Button mAmButton;
    private Button mPmButton;
    private ZeroTopPaddingTextView mHoursTens;
    private ZeroTopPaddingTextView mHoursOnes;
    private ZeroTopPaddingTextView mMinutesTens;
    private ZeroTopPaddingTextView mMinutesOnes;
    private TextView mAmPmLabel;

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.custom_time_picker_view, 4, true);
        SharedPreferences prefs = context.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        mIsDuration = prefs.getBoolean(Preferences.ISEARLYRING, false);
        mIs24HoursMode = mIsDuration || prefs.getBoolean("time_format", true);
        mAmPmState = mIs24HoursMode ? HOURS24_MODE : AM_SELECTED;

        // The bottom row's side keys are AM and PM in 12-hour mode and unused otherwise.
        View v4 = findViewById(R.id.fourth);
        mAmButton = (Button) v4.findViewById(R.id.key_left);
        mPmButton = (Button) v4.findViewById(R.id.key_right);
        if (!mIs24HoursMode) {
            mAmButton.setEnabled(true);
            mPmButton.setEnabled(true);
            mAmButton.setText(mAmPmTexts[0]);
            mPmButton.setText(mAmPmTexts[1]);
            mAmButton.setOnClickListener(this);
            mPmButton.setOnClickListener(this);
        }

        Typeface thin = Typeface.createFromAsset(context.getAssets(), "fonts/AndroidClockMono-Thin.ttf");
        mHoursTens = (ZeroTopPaddingTextView) findViewById(R.id.hours_tens);
        mHoursOnes = (ZeroTopPaddingTextView) findViewById(R.id.hours_ones);
        mMinutesTens = (ZeroTopPaddingTextView) findViewById(R.id.minutes_tens);
        mMinutesOnes = (ZeroTopPaddingTextView) findViewById(R.id.minutes_ones);
        for (ZeroTopPaddingTextView t : new ZeroTopPaddingTextView[]{mHoursTens, mHoursOnes,
                mMinutesTens, mMinutesOnes}) {
            t.setTypeface(thin);
            t.updatePadding();
        }
        mAmPmLabel = (TextView) findViewById(R.id.ampm_label);
        updateKeypad();
    }

    @Override
    public void onClick(View v) {
        if (v == mAmButton) {
            mAmPmState = AM_SELECTED;
        } else if (v == mPmButton) {
            mAmPmState = PM_SELECTED;
        }
        super.onClick(v);
    }

    /**
     * Whether the typed digits, read from the right as mm, then h or hh, make a valid entry.
     * digits[0] is the first typed digit.
     */
    private boolean isValid(int[] digits, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = value * 10 + digits[i];
        }
        int hours = value / 100;
        int minutes = value % 100;
        if (minutes > 59) {
            return false;
        }
        if (mIsDuration) {
            return true;
        }
        if (mIs24HoursMode) {
            return hours <= 23;
        }
        return hours >= 1 && hours <= 12;
    }

    /**
     * Whether the typed digits are valid now or can become valid with more digits.
     */
    private boolean canComplete(int[] digits, int count) {
        if (isValid(digits, count)) {
            return true;
        }
        if (count == mInputSize) {
            return false;
        }
        for (int d = 0; d < 10; d++) {
            digits[count] = d;
            if (canComplete(digits, count + 1)) {
                return true;
            }
        }
        return false;
    }

    private boolean canAdd(int val) {
        if (mInputPointer >= mInputSize - 1) {
            return false;
        }
        if (mInputPointer == -1 && val == 0) {
            return true;
        }
        int count = mInputPointer + 1;
        int[] digits = new int[mInputSize];
        for (int i = 0; i < count; i++) {
            digits[i] = mInput[mInputPointer - i];
        }
        digits[count] = val;
        return canComplete(digits, count + 1);
    }

    @Override
    protected void updateKeypad() {
        mHoursTens.setText(mInputPointer >= 3 ? String.format("%d", mInput[3]) : "-");
        mHoursOnes.setText(mInputPointer >= 2 ? String.format("%d", mInput[2]) : "-");
        mMinutesTens.setText(mInputPointer >= 1 ? String.format("%d", mInput[1]) : "-");
        mMinutesOnes.setText(mInputPointer >= 0 ? String.format("%d", mInput[0]) : "-");
        if (mAmPmState == AM_SELECTED) {
            mAmPmLabel.setText(mAmPmTexts[0]);
        } else if (mAmPmState == PM_SELECTED) {
            mAmPmLabel.setText(mAmPmTexts[1]);
        } else {
            mAmPmLabel.setText("");
        }
        mDelete.setEnabled(mInputPointer != -1);
        for (int i = 0; i < 10; i++) {
            mNumbers[i].setEnabled(canAdd(i));
        }
    }

    /**
     * The hours of the entry: in 12-hour mode turned into 0 to 23 by the AM or PM choice (12 AM is
     * 0, 12 PM is 12); otherwise as typed.
     */
    public int getHours() {
        int hours = mInput[3] * 10 + mInput[2];
        if (mAmPmState == AM_SELECTED) {
            return hours == 12 ? 0 : hours;
        } else if (mAmPmState == PM_SELECTED) {
            return hours == 12 ? 12 : hours + 12;
        }
        return hours;
    }

    public int getMinutes() {
        return mInput[1] * 10 + mInput[0];
    }

    /**
     * Whether anything has been typed or set.
     */
    public boolean isInput() {
        return mInputPointer != -1;
    }

    /**
     * Fills the entry digit by digit. amPmState is 3 for 24-hour entry, 2 for AM, 1 for PM.
     */
    public void setTime(int hoursTensDigit, int hoursOnesDigit, int minutesTensDigit,
                        int minutesOnesDigit, int amPmState) {
        mInput[3] = hoursTensDigit;
        mInput[2] = hoursOnesDigit;
        mInput[1] = minutesTensDigit;
        mInput[0] = minutesOnesDigit;
        // A set time counts as entered, even 0:00.
        mInputPointer = mInputSize - 1;
        if (amPmState != AMPM_NOT_SELECTED) {
            mAmPmState = amPmState;
        }
        updateKeypad();
    }
}
