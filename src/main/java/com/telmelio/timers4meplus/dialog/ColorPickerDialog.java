/*
 * Lets the user rename a timer and pick its label colour from a fixed row of swatches. onCreate
 * builds one swatch per COLORS entry, each tagged with its colour value. A tap on a swatch only
 * changes mColor and calls showColor, which repaints the label and dims every other swatch;
 * nothing is stored until OK. OK runs save, which writes the database row, the app's alarm message
 * and the in-memory AlarmInfo, updates the repeat rounds, notifies the listener and refreshes the
 * list.
 */
package com.telmelio.timers4meplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

/**
 * Edits a timer's label and label colour. OK stores both in the timer's row, tells the colour
 * listener and refreshes the timer list. The colour -1 means the theme's text colour.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    public interface OnColorListener {
        void onColor(int color);
    }

    /**
     * Each value is also its swatch's tag, so the selection is found by comparing values; a
     * currentColor not in this array leaves every swatch dimmed.
     */
    private static final int[] COLORS = {-1, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
            0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFF6D4C41, 0xFF757575};

    private final AlarmInfo mTimer;
    private int mColor;
    private OnColorListener mColorListener;
    private EditText mLabel;
    /**
     * Parallel to COLORS and filled only in onCreate, so showColor must not run before onCreate.
     */
    private final View[] mSwatches = new View[COLORS.length];

    public ColorPickerDialog(Context context, int currentColor, AlarmInfo timer) {
        super(context);
        mColor = currentColor;
        mTimer = timer;
    }

    public void setColorListener(OnColorListener listener) {
        mColorListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_dialog);
        setTitle(R.string.label);

        mLabel = findViewById(R.id.color_picker_label);
        mLabel.setText(mTimer.getMessage());
        LinearLayout colors = findViewById(R.id.color_picker_colors);
        // Converts 36 dp to pixels for a square swatch, e.g. density 2.0 gives 72 px; the margins
        // set below are raw pixels.
        int size = (int) (36 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < COLORS.length; i++) {
            View swatch;
            if (COLORS[i] == -1) {
                // The theme colour has no fixed value, so its swatch is a letter in that colour.
                TextView t = new TextView(getContext());
                t.setText("A");
                t.setGravity(android.view.Gravity.CENTER);
                ThemeSettings.setTextMessageColor(t, ThemeSettings.themeID, getContext());
                swatch = t;
            } else {
                swatch = new View(getContext());
                swatch.setBackgroundColor(COLORS[i]);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            swatch.setLayoutParams(lp);
            // The boxed colour in the tag is what onClick reads back and what showColor compares
            // against mColor.
            swatch.setTag(COLORS[i]);
            swatch.setOnClickListener(this);
            colors.addView(swatch);
            mSwatches[i] = swatch;
        }
        Button ok = findViewById(R.id.color_picker_ok);
        Button cancel = findViewById(R.id.color_picker_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        showColor();
    }

    private void showColor() {
        if (mColor == -1) {
            ThemeSettings.setTextMessageColor(mLabel, ThemeSettings.themeID, getContext());
        } else {
            mLabel.setTextColor(mColor);
        }
        for (View swatch : mSwatches) {
            // The selected swatch is fully opaque and all others are at 0.4 alpha.
            swatch.setAlpha((Integer) swatch.getTag() == mColor ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        // OK and Cancel are matched by id before the tag test, so only swatches reach the colour
        // branch.
        if (v.getId() == R.id.color_picker_ok) {
            // save runs before dismiss, so the new values are stored by the time the dialog
            // closes.
            save();
            dismiss();
        } else if (v.getId() == R.id.color_picker_cancel) {
            dismiss();
        } else if (v.getTag() instanceof Integer) {
            mColor = (Integer) v.getTag();
            showColor();
        }
    }

    private void save() {
        Timers4MePlus timers4MePlus = (Timers4MePlus) getContext().getApplicationContext();
        int id = mTimer.getID();
        String label = mLabel.getText().toString();
        // The label goes into the "message" column, and the colour is written by its own call.
        timers4MePlus.myDataBaseAdapter.updateColumns(id, new String[]{"message"}, new String[]{label});
        timers4MePlus.myDataBaseAdapter.updateLabelColor(id, mColor);
        timers4MePlus.updateAlarmMessage(id, label);
        // Updating the shared AlarmInfo lets callers holding the same object see the new label and
        // colour without reloading it.
        mTimer.setMessage(label);
        mTimer.setLabelColor(mColor);
        // The repeat rounds copy the timer's row, so they take the new label too.
        new TimerManager(getContext()).updateTaskTimerByParentId(id);
        // The listener is optional and hears only the final colour, never intermediate taps.
        if (mColorListener != null) {
            mColorListener.onColor(mColor);
        }
        AlarmList.listChangedRefresh();
    }
}
