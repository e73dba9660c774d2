package com.codetroopers.betterpickers.dhmspicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telmelio.timers4meplus.R;

/**
 * Keypad picker for a timer length in days, hours, minutes and seconds (dd:hh:mm:ss), shown in a
 * DHmsView. Typed digits shift in from the right: typing 1, 3, 0 gives 00:00:01:30. Delete removes
 * the last typed digit and a long press on it clears the entry.
 */
public class DHmsPicker extends LinearLayout implements Button.OnClickListener,
        Button.OnLongClickListener {

    private final int mInputSize;
    // 2 when the entry has seconds, 0 when it ends at the minutes (DHmsNoSecPicker).
    private final int mSecondDigits;
    private final Button[] mNumbers = new Button[10];
    // mInput[0] is the last digit (seconds or minutes ones), mInput[mInputSize - 1] the days tens.
    private final int[] mInput;
    private int mInputPointer = -1;
    private ImageButton mDelete;
    private DHmsView mEnteredDHms;

    public DHmsPicker(Context context) {
        this(context, null);
    }

    public DHmsPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.dhms_picker_view, 2);
    }

    protected DHmsPicker(Context context, AttributeSet attrs, int layout, int secondDigits) {
        super(context, attrs);
        mSecondDigits = secondDigits;
        mInputSize = 6 + secondDigits;
        mInput = new int[mInputSize];
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layout, this);

        View v1 = findViewById(R.id.first);
        View v2 = findViewById(R.id.second);
        View v3 = findViewById(R.id.third);
        View v4 = findViewById(R.id.fourth);
        mNumbers[1] = (Button) v1.findViewById(R.id.key_left);
        mNumbers[2] = (Button) v1.findViewById(R.id.key_middle);
        mNumbers[3] = (Button) v1.findViewById(R.id.key_right);
        mNumbers[4] = (Button) v2.findViewById(R.id.key_left);
        mNumbers[5] = (Button) v2.findViewById(R.id.key_middle);
        mNumbers[6] = (Button) v2.findViewById(R.id.key_right);
        mNumbers[7] = (Button) v3.findViewById(R.id.key_left);
        mNumbers[8] = (Button) v3.findViewById(R.id.key_middle);
        mNumbers[9] = (Button) v3.findViewById(R.id.key_right);
        mNumbers[0] = (Button) v4.findViewById(R.id.key_middle);
        // The bottom row has only the 0 key.
        v4.findViewById(R.id.key_left).setEnabled(false);
        v4.findViewById(R.id.key_right).setEnabled(false);
        for (int i = 0; i < 10; i++) {
            mNumbers[i].setOnClickListener(this);
            mNumbers[i].setText(String.format("%d", i));
        }
        mDelete = (ImageButton) findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
        mDelete.setOnLongClickListener(this);
        mEnteredDHms = (DHmsView) findViewById(R.id.dhms_text);
        updateKeypad();
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HAPTIC_FEEDBACK_ENABLED);
        for (int i = 0; i < 10; i++) {
            if (v == mNumbers[i]) {
                addClickedNumber(i);
            }
        }
        if (v == mDelete && mInputPointer >= 0) {
            for (int i = 0; i < mInputPointer; i++) {
                mInput[i] = mInput[i + 1];
            }
            mInput[mInputPointer] = 0;
            mInputPointer--;
        }
        updateKeypad();
    }

    @Override
    public boolean onLongClick(View v) {
        v.performHapticFeedback(HAPTIC_FEEDBACK_ENABLED);
        if (v == mDelete) {
            reset();
            updateKeypad();
            return true;
        }
        return false;
    }

    private void reset() {
        for (int i = 0; i < mInputSize; i++) {
            mInput[i] = 0;
        }
        mInputPointer = -1;
    }

    private void addClickedNumber(int val) {
        // A leading zero changes nothing on the display, so it takes no place.
        if (mInputPointer == -1 && val == 0) {
            return;
        }
        if (mInputPointer < mInputSize - 1) {
            for (int i = mInputPointer; i >= 0; i--) {
                mInput[i + 1] = mInput[i];
            }
            mInputPointer++;
            mInput[0] = val;
        }
    }

    private void updateKeypad() {
        if (mSecondDigits == 0) {
            mEnteredDHms.setTime(mInput[5], mInput[4], mInput[3], mInput[2], mInput[1], mInput[0]);
        } else {
            mEnteredDHms.setTime(mInput[7], mInput[6], mInput[5], mInput[4], mInput[3], mInput[2],
                    mInput[1], mInput[0]);
        }
        mDelete.setEnabled(mInputPointer != -1);
        boolean full = mInputPointer >= mInputSize - 1;
        for (Button b : mNumbers) {
            b.setEnabled(!full);
        }
    }

    public int getDays() {
        return mInput[mSecondDigits + 5] * 10 + mInput[mSecondDigits + 4];
    }

    public int getHours() {
        return mInput[mSecondDigits + 3] * 10 + mInput[mSecondDigits + 2];
    }

    public int getMinutes() {
        return mInput[mSecondDigits + 1] * 10 + mInput[mSecondDigits];
    }

    public int getSeconds() {
        return mSecondDigits == 0 ? 0 : mInput[1] * 10 + mInput[0];
    }

    /**
     * The total length in seconds.
     */
    public int getTime() {
        return getDays() * 86400 + getHours() * 3600 + getMinutes() * 60 + getSeconds();
    }

    /**
     * Fills the entry digit by digit, as if those digits had been typed.
     */
    public void setDateTime(int daysTens, int daysOnes, int hoursTens, int hoursOnes,
                            int minutesTens, int minutesOnes, int secondsTens, int secondsOnes) {
        setDigits(daysTens, daysOnes, hoursTens, hoursOnes, minutesTens, minutesOnes, secondsTens,
                secondsOnes);
    }

    /**
     * Fills the entry from its first digit (days tens) to its last, as if they had been typed.
     */
    protected void setDigits(int... digits) {
        for (int i = 0; i < mInputSize; i++) {
            mInput[mInputSize - 1 - i] = digits[i];
        }
        mInputPointer = -1;
        for (int i = mInputSize - 1; i >= 0; i--) {
            if (mInput[i] != 0) {
                mInputPointer = i;
                break;
            }
        }
        updateKeypad();
    }
}
