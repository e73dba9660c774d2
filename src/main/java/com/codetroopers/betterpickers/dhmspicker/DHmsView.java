/*
 * Shows a days, hours, minutes and seconds duration as separate tens and ones digit views found in
 * the inflated layout. The constructor loads fonts and a default color list. onFinishInflate binds
 * the digit views and sets their typefaces and padding, and setTime writes digits into them. Color
 * comes from mTextColor, which setTheme can replace, and a single mColor overrides it when
 * non-zero; restyleViews applies these to every bound view. Every view access is null-checked, so
 * a layout lacking some digits still works, and setTime before inflation does nothing.
 */
package com.codetroopers.betterpickers.dhmspicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.codetroopers.betterpickers.widget.ZeroTopPaddingTextView;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;

public class DHmsView
		extends LinearLayout {

	/**
	 * Never changed in the shown code, so the seconds views are always looked up.
	 */
	private boolean isShowSecs = true;

	private ZeroTopPaddingTextView mDaysOnes;
	private ZeroTopPaddingTextView mDaysTens;
	private ZeroTopPaddingTextView mHoursOnes;
	private ZeroTopPaddingTextView mHoursTens;
	private ZeroTopPaddingTextView mMinutesOnes;
	private ZeroTopPaddingTextView mMinutesTens;
	private ZeroTopPaddingTextView mSecondsOnes;
	private ZeroTopPaddingTextView mSecondsTens;
	private Typeface mAndroidClockMonoThin;
	private ColorStateList mTextColor;
	private Typeface mAndroidClockMono;
	/**
	 * Zero means no override, and restyleViews then leaves the color list from mTextColor in
	 * place.
	 */
	private int mColor = 0;
	/**
	 * Kept for the tablet check in onFinishInflate.
	 */
	private Context mContext;

	public DHmsView(Context context) {
		this(context, null);
	}

	public DHmsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Both fonts are loaded from the app assets at construction, so the asset files must be
		// present when the view is built.
		mAndroidClockMonoThin = Typeface.createFromAsset(context.getAssets(),
				"fonts/AndroidClockMono-Thin.ttf");
		mAndroidClockMono = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Bold.ttf");
		mTextColor = getResources().getColorStateList(
				R.color.dialog_text_color_holo_dark);
	}

	/**
	 * Applies mTextColor to every bound digit, then, if mColor is non-zero, paints over it with
	 * that single color. The override wins while it is set, and mTextColor takes effect again once
	 * mColor goes back to 0.
	 */
	private void restyleViews() {
		if (mDaysOnes != null) {
			mDaysOnes.setTextColor(mTextColor);
		}
		if (mDaysTens != null) {
			mDaysTens.setTextColor(mTextColor);
		}
		if (mHoursOnes != null) {
			mHoursOnes.setTextColor(mTextColor);
		}
		if (mHoursTens != null) {
			mHoursTens.setTextColor(mTextColor);
		}
		if (mMinutesOnes != null) {
			mMinutesOnes.setTextColor(mTextColor);
		}
		if (mMinutesTens != null) {
			mMinutesTens.setTextColor(mTextColor);
		}
		if (mSecondsOnes != null) {
			mSecondsOnes.setTextColor(mTextColor);
		}
		if (mSecondsTens != null) {
			mSecondsTens.setTextColor(mTextColor);
		}
		if (mColor == 0)
			return;
		if (mDaysOnes != null) {
			mDaysOnes.setTextColor(mColor);
		}
		if (mDaysTens != null) {
			mDaysTens.setTextColor(mColor);
		}
		if (mHoursOnes != null) {
			mHoursOnes.setTextColor(mColor);
		}
		if (mHoursTens != null) {
			mHoursTens.setTextColor(mColor);
		}
		if (mMinutesOnes != null) {
			mMinutesOnes.setTextColor(mColor);
		}
		if (mMinutesTens != null) {
			mMinutesTens.setTextColor(mColor);
		}
		if (mSecondsOnes != null) {
			mSecondsOnes.setTextColor(mColor);
		}
		if (mSecondsTens != null) {
			mSecondsTens.setTextColor(mColor);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// A layout may omit any of these ids; the view then stays null and is skipped by every
		// later method.
		mDaysTens = (ZeroTopPaddingTextView) findViewById(R.id.days_tens);
		mDaysOnes = (ZeroTopPaddingTextView) findViewById(R.id.days_ones);
		mHoursTens = (ZeroTopPaddingTextView) findViewById(R.id.hours_tens);
		mHoursOnes = (ZeroTopPaddingTextView) findViewById(R.id.hours_ones);
		mMinutesTens = (ZeroTopPaddingTextView) findViewById(R.id.minutes_tens);
		mMinutesOnes = (ZeroTopPaddingTextView) findViewById(R.id.minutes_ones);
		// Only when this flag is set are the seconds views bound; unbound, they stay null and
		// setTime and restyleViews pass over them.
		if (isShowSecs) {
			mSecondsTens = (ZeroTopPaddingTextView) findViewById(R.id.seconds_tens);
			mSecondsOnes = (ZeroTopPaddingTextView) findViewById(R.id.seconds_ones);
		}
		// Set the typeface programmatically
		if (mDaysTens != null) {
			mDaysTens.setTypeface(mAndroidClockMonoThin);
			mDaysTens.updatePadding();
		}
		if (mDaysOnes != null) {
			mDaysOnes.setTypeface(mAndroidClockMonoThin);
			mDaysOnes.updatePadding();
		}
		// Days and seconds always get the thin font. Hours and minutes get it only on tablets;
		// elsewhere they keep the typeface from the layout and only get the bold-date padding.
		if (PublicFunction.isTablet(mContext)) {
			if (mHoursTens != null) {
				mHoursTens.setTypeface(mAndroidClockMonoThin);
				mHoursTens.updatePadding();
			}
			if (mHoursOnes != null) {
				mHoursOnes.setTypeface(mAndroidClockMonoThin);
				mHoursOnes.updatePadding();
			}
			if (mMinutesTens != null) {
				mMinutesTens.setTypeface(mAndroidClockMonoThin);
				mMinutesTens.updatePadding();
			}
			if (mMinutesOnes != null) {
				mMinutesOnes.setTypeface(mAndroidClockMonoThin);
				mMinutesOnes.updatePadding();
			}
		} else {
			if (mHoursTens != null) {
				mHoursTens.updatePaddingForBoldDate();
			}
			if (mHoursOnes != null) {
				mHoursOnes.updatePaddingForBoldDate();
			}
			if (mMinutesTens != null) {
				mMinutesTens.updatePaddingForBoldDate();
			}
			if (mMinutesOnes != null) {
				mMinutesOnes.updatePaddingForBoldDate();
			}
		}
		if (mSecondsTens != null) {
			mSecondsTens.setTypeface(mAndroidClockMonoThin);
			mSecondsTens.updatePadding();
		}
		if (mSecondsOnes != null) {
			mSecondsOnes.setTypeface(mAndroidClockMonoThin);
			mSecondsOnes.updatePadding();
		}

	}

	/**
	 * Passing 0 removes the override and brings back the themed color list, since restyleViews
	 * runs straight away.
	 */
	public void setTextColor(int mColor) {
		this.mColor = mColor;
		restyleViews();
	}

	/**
	 * A theme id of -1 skips reading the theme but still restyles with the current colors;
	 * otherwise index 7 replaces mTextColor and the TypedArray is recycled after that one read.
	 */
	public void setTheme(int themeResId) {
		if (themeResId != -1) {
			TypedArray a = getContext().obtainStyledAttributes(themeResId,
					R.styleable.BetterPickersDialogFragment);
			mTextColor = a
					.getColorStateList(7);
			a.recycle();
		}
		restyleViews();
	}

	/**
	 * Each argument is shown as given, with no range check, so one digit per view is up to the
	 * caller. For example, 1 day 5 hours 30 minutes is 0,1,0,5,3,0 followed by the two seconds
	 * digits.
	 */
	public void setTime(int daysTens, int daysOnes, int hoursTens,
			int hoursOnes, int minutesTens, int minutesOnes, int secondsTens,
			int secondsOnes) {
		if (mDaysTens != null) {
			mDaysTens.setText(String.format("%d", daysTens));
		}
		if (mDaysOnes != null) {
			mDaysOnes.setText(String.format("%d", daysOnes));
		}
		if (mHoursTens != null) {
			mHoursTens.setText(String.format("%d", hoursTens));
		}
		if (mHoursOnes != null) {
			mHoursOnes.setText(String.format("%d", hoursOnes));
		}
		if (mMinutesTens != null) {
			mMinutesTens.setText(String.format("%d", minutesTens));
		}
		if (mMinutesOnes != null) {
			mMinutesOnes.setText(String.format("%d", minutesOnes));
		}
		if (mSecondsTens != null) {
			mSecondsTens.setText(String.format("%d", secondsTens));
		}
		if (mSecondsOnes != null) {
			mSecondsOnes.setText(String.format("%d", secondsOnes));
		}
	}

	/**
	 * Leaves the seconds views untouched, so they keep whatever text they last showed.
	 */
	public void setTime(int daysTens, int daysOnes, int hoursTens,
			int hoursOnes, int minutesTens, int minutesOnes) {
		if (mDaysTens != null) {
			mDaysTens.setText(String.format("%d", daysTens));
		}
		if (mDaysOnes != null) {
			mDaysOnes.setText(String.format("%d", daysOnes));
		}
		if (mHoursTens != null) {
			mHoursTens.setText(String.format("%d", hoursTens));
		}
		if (mHoursOnes != null) {
			mHoursOnes.setText(String.format("%d", hoursOnes));
		}
		if (mMinutesTens != null) {
			mMinutesTens.setText(String.format("%d", minutesTens));
		}
		if (mMinutesOnes != null) {
			mMinutesOnes.setText(String.format("%d", minutesOnes));
		}
	}
}
