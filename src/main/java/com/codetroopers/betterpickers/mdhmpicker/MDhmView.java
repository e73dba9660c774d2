/*
 * Shows a date and time as five tappable labels for year, month, day, hour and minute inside a
 * picker layout. onFinishInflate binds the labels, rebuilds them as the layout's only children in
 * a fixed order and sets their fonts. setDate fills them, showing dashes and disabling any label
 * whose value is unset. Colors come from mTitleColor, which setTheme can replace and restyleViews
 * applies. Each draw hands this view to the underline indicator, so setUnderlinePage must be
 * called before the first draw, and setOnClick needs all five labels bound.
 */
package com.codetroopers.betterpickers.mdhmpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.codetroopers.betterpickers.widget.PickerLinearLayout;
import com.codetroopers.betterpickers.widget.UnderlinePageIndicatorPicker;
import com.codetroopers.betterpickers.widget.ZeroTopPaddingTextView;
import com.telmelio.timers4meplus.R;

public class MDhmView
		extends PickerLinearLayout {

	private ZeroTopPaddingTextView mDay;
	private ZeroTopPaddingTextView mHour;
	private ZeroTopPaddingTextView mMinute;
	private ZeroTopPaddingTextView mMonthLabel;
	/**
	 * Thin font for day, hour and minute, and for the month while it is unset.
	 */
	private final Typeface mAndroidClockMonoThin;
	private ColorStateList mTitleColor;
	private ZeroTopPaddingTextView mYearLabel;
	/**
	 * Bold font used for a month that has a value.
	 */
	private Typeface mOriginalNumberTypeface;

	private UnderlinePageIndicatorPicker mUnderlinePageIndicatorPicker;

	public MDhmView(Context context) {
		this(context, null);
	}

	public MDhmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAndroidClockMonoThin = Typeface.createFromAsset(context.getAssets(),
				"fonts/AndroidClockMono-Thin.ttf");
		mOriginalNumberTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Bold.ttf");
		Resources res = getResources();
		mTitleColor = res
				.getColorStateList(R.color.dialog_text_color_holo_dark);
		// LinearLayout skips onDraw by default; without this the indicator would never get its
		// title view.
		setWillNotDraw(false);
	}

	private void restyleViews() {
		if (mMonthLabel != null) {
			mMonthLabel.setTextColor(mTitleColor);
		}
		if (mDay != null) {
			mDay.setTextColor(mTitleColor);
		}
		if (mHour != null) {
			mHour.setTextColor(mTitleColor);
		}
		if (mMinute != null) {
			mMinute.setTextColor(mTitleColor);
		}
		if (mYearLabel != null) {
			mYearLabel.setTextColor(mTitleColor);
		}
	}

	public ZeroTopPaddingTextView getDay() {
		return mDay;
	}

	public ZeroTopPaddingTextView getHour() {
		return mHour;
	}

	public ZeroTopPaddingTextView getMinute() {
		return mMinute;
	}

	public ZeroTopPaddingTextView getMonth() {
		return mMonthLabel;
	}

	/**
	 * After onFinishInflate, index 0 is the year, then month, day, hour and minute, following the
	 * order built there.
	 */
	@Override
	public View getViewAt(int index) {
		return getChildAt(index);
	}

	public ZeroTopPaddingTextView getYear() {
		return mYearLabel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Re-registers this view with the indicator on every draw, so the indicator has to be set
		// by then.
		mUnderlinePageIndicatorPicker.setTitleView(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mMonthLabel = (ZeroTopPaddingTextView) findViewById(R.id.month);
		mDay = (ZeroTopPaddingTextView) findViewById(R.id.day);
		mHour = (ZeroTopPaddingTextView) findViewById(R.id.hour);
		mMinute = (ZeroTopPaddingTextView) findViewById(R.id.minute);
		mYearLabel = (ZeroTopPaddingTextView) findViewById(R.id.year);

		// This order decides both the on-screen order and the indices that getViewAt returns.
		char[] dateFormatOrder = new char[] { 'y', 'M', 'E', 'h', 'm' };
		// Removes everything inflated, so any child other than these five labels is dropped. Each
		// of the five ids must exist, since adding a null view fails.
		removeAllViews();

		for (int i = 0; i < dateFormatOrder.length; i++) {
			char dateFormatItem = dateFormatOrder[i];
			switch (dateFormatItem) {
			case 'M':
				addView(mMonthLabel);
				break;
			case 'y':
				addView(mYearLabel);
				break;
			case 'E':
				addView(mDay);
				break;
			case 'h':
				addView(mHour);
				break;
			case 'm':
				addView(mMinute);
				break;
			}
		}

		// Set the typeface programmatically
		if (mMonthLabel != null) {
			// The month starts in the bold font; setDate switches it to the thin one while the
			// month is unset.
			mMonthLabel.setTypeface(mOriginalNumberTypeface);
			mMonthLabel.updatePaddingForBoldDate();
		}
		if (mDay != null) {
			mDay.setTypeface(mAndroidClockMonoThin);
			mDay.updatePadding();
		}
		if (mHour != null) {
			mHour.setTypeface(mAndroidClockMonoThin);
			mHour.updatePadding();
		}
		if (mMinute != null) {
			mMinute.setTypeface(mAndroidClockMonoThin);
			mMinute.updatePadding();
		}

		restyleViews();
	}

	public void setDate(int currentYear, String currentMonth, int currentDay,
			int currentHour, int currentMinute) {
		if (mMonthLabel != null) {

			// An empty month string means unset. A null month cannot be passed here, because
			// equals is called on it.
			if (currentMonth.equals("")) {
				mMonthLabel.setText("-月");
				mMonthLabel.setTypeface(mAndroidClockMonoThin);
				mMonthLabel.setEnabled(false);
				mMonthLabel.updatePadding();
			} else {
				mMonthLabel.setText(currentMonth);
				mMonthLabel.setTypeface(mOriginalNumberTypeface);
				mMonthLabel.setEnabled(true);
				mMonthLabel.updatePaddingForBoldDate();
			}

		}
		if (mDay != null) {
			// Zero or negative marks the day unset and shows a dash; for the hour and minute, where 0
			// is a real value, a negative one does.
			if (currentDay <= 0) {
				mDay.setText("-日");
				mDay.setEnabled(false);
				mDay.updatePadding();
			} else {
				mDay.setText(Integer.toString(currentDay) + "日");
				mDay.setEnabled(true);
				mDay.updatePadding();
			}
		}
		if (mHour != null) {
			if (currentHour < 0) {
				mHour.setText("-");
				mHour.setEnabled(false);
				mHour.updatePadding();
			} else {
				mHour.setText(Integer.toString(currentHour) + ":");
				mHour.setEnabled(true);
				mHour.updatePadding();
			}
		}
		if (mMinute != null) {
			if (currentMinute < 0) {
				mMinute.setText("-");
				mMinute.setEnabled(false);
				mMinute.updatePadding();
			} else {
				// Minutes are zero-padded to two digits, so 5 shows as "05".
				mMinute.setText((currentMinute < 10 ? "0" : "")
						+ Integer.toString(currentMinute));
				mMinute.setEnabled(true);
				mMinute.updatePadding();
			}
		}
		if (mYearLabel != null) {
			// Years are left-padded with dashes to four characters, so 987 shows as "-987" before
			// the suffix, while zero or less shows all dashes.
			if (currentYear <= 0) {
				mYearLabel.setText("----年");
				mYearLabel.setEnabled(false);
				mYearLabel.updatePadding();
			} else {
				String strCurrentYear = Integer.toString(currentYear);
				while (strCurrentYear.length() < 4) {
					strCurrentYear = "-" + strCurrentYear;
				}
				mYearLabel.setText(strCurrentYear + "年");
				mYearLabel.setEnabled(true);
				mYearLabel.updatePadding();
			}
		}
	}

	/**
	 * The labels are used without null checks, so call this only after inflation has bound all
	 * five.
	 */
	public void setOnClick(OnClickListener onClickListener) {
		mMonthLabel.setOnClickListener(onClickListener);
		mDay.setOnClickListener(onClickListener);
		mHour.setOnClickListener(onClickListener);
		mMinute.setOnClickListener(onClickListener);
		mYearLabel.setOnClickListener(onClickListener);
	}

	/**
	 * A theme id of -1 keeps the current color list but still restyles; otherwise index 8 replaces
	 * mTitleColor and the array is recycled after that read.
	 */
	public void setTheme(int themeResId) {
		if (themeResId != -1) {
			TypedArray a = getContext().obtainStyledAttributes(themeResId,
					R.styleable.BetterPickersDialogFragment);
			mTitleColor = a
					.getColorStateList(8);
			a.recycle();
		}
		restyleViews();
	}

	/**
	 * Must be set before the view is first drawn, because onDraw uses it unconditionally.
	 */
	public void setUnderlinePage(
			UnderlinePageIndicatorPicker underlinePageIndicatorPicker) {
		this.mUnderlinePageIndicatorPicker = underlinePageIndicatorPicker;
	}
}
