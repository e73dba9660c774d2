package com.telmelio.timers4meplus.mytimepickerdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.telmelio.timers4meplus.R;

/**
 * Dialog with three wheels for hours, minutes and seconds. OK hands the three values, as numeric
 * strings, to the listener set at that moment; the listener may be set after show().
 */
public class NumDialog extends Dialog implements View.OnClickListener {

    /**
     * Format with hour, minute and second wheels.
     */
    public static final int HOUR_MIN_SECOND = 0;

    private int mDateFormat = HOUR_MIN_SECOND;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private NumberPicker mSecondPicker;
    private OnclickLinsterDialog mListener;

    public interface OnclickLinsterDialog {
        void choseDate(String h, String m, String s);
    }

    public NumDialog(Context context) {
        super(context);
    }

    public void setDateFormat(int format) {
        mDateFormat = format;
    }

    public void setOnclickLinsterDialog(OnclickLinsterDialog listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.num_dialog);
        setTitle(R.string.early_ring);

        mHourPicker = findViewById(R.id.num_dialog_hour);
        mMinutePicker = findViewById(R.id.num_dialog_minute);
        mSecondPicker = findViewById(R.id.num_dialog_second);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mSecondPicker.setMinValue(0);
        mSecondPicker.setMaxValue(59);
        // The seconds wheel is shown only in the format that has seconds.
        if (mDateFormat == HOUR_MIN_SECOND) {
            mSecondPicker.setVisibility(View.VISIBLE);
            findViewById(R.id.num_dialog_second_unit).setVisibility(View.VISIBLE);
        }

        Button ok = findViewById(R.id.num_dialog_ok);
        Button cancel = findViewById(R.id.num_dialog_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.num_dialog_ok && mListener != null) {
            mListener.choseDate(String.valueOf(mHourPicker.getValue()),
                    String.valueOf(mMinutePicker.getValue()),
                    String.valueOf(mSecondPicker.getValue()));
        }
        dismiss();
    }
}
