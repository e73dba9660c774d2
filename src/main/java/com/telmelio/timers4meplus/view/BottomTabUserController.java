/*
 * Builds a bottom bar of four tabs that switch between the timer list, alarm clock, stopwatch and
 * log activities. The constructor that takes attributes inflates a layout chosen by orientation
 * and theme into this view and colours the dividers. It then gives each tab a click handler that
 * starts its activity with a slide animation and finishes the hosting one. Taps that come within
 * TIME_INTERVAL of the last accepted tap are refused with a toast. Last, the tab for the hosting
 * activity is marked through setSelectedTab, which disables it so it cannot relaunch its own
 * screen.
 */
package com.telmelio.timers4meplus.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.StopWatch;
import com.telmelio.timers4meplus.activity.TimerLog;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

public class BottomTabUserController extends LinearLayout {
	/**
	 * Held for the click handlers and setSelectedTab, which use it to start activities, read
	 * resources and build icons.
	 */
	private Context context;
	/**
	 * Static, so it holds the layout inflated by the most recently built bar and is shared by
	 * every instance.
	 */
	public static LinearLayout tabLinearLayout;
	LinearLayout timerLinearLayout;
	LinearLayout alarmClockLinearLayout;
	LinearLayout stopWatchLinearLayout;
	LinearLayout logLinearLayout;
	private LinearLayout bottomBarDivider;
	private LinearLayout bottomBarDivider1;
	private LinearLayout bottomBarDivider2;
	private LinearLayout bottomBarDivider3;
	ImageView tabTimerImage;
	ImageView tabAlarmClockImage;
	ImageView tabStopWatchImage;
	ImageView tabLogImage;
	
	/**
	 * Tab codes understood by setSelectedTab; any other value leaves the bar unmarked.
	 */
	public static final int timerTab = 0x00;
	public static final int alarmClockTab = 0x01;
	public static final int stopWatchTab = 0x02;
	public static final int logTab = 0x03;

	LayoutInflater layoutInflater;
	/**
	 * Minimum gap in milliseconds between two accepted tab taps, checked against mLastClickTime,
	 * which starts at 0 so the first tap passes.
	 */
	private static final long TIME_INTERVAL = 800;
	private long mLastClickTime = 0;

	/**
	 * Inflates nothing and sets no listeners, so a bar built this way stays empty.
	 */
	public BottomTabUserController(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * The context is cast to Activity in every click handler, so it must be one.
	 */
	public BottomTabUserController(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// In landscape one layout serves both themes; in portrait ThemeSettings.themeID picks the
		// day layout or the default one.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			tabLinearLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.bottom_tab_layout_landscape, this, true);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(ThemeSettings.themeID){
				tabLinearLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.bottom_tab_layout_day, this, true);
			} else {
				tabLinearLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.bottom_tab_layout, this, true);
			}
		}
		
		bottomBarDivider = (LinearLayout) tabLinearLayout.findViewById(R.id.bottomBarDivider);
		bottomBarDivider1 = (LinearLayout) tabLinearLayout.findViewById(R.id.bottom_bar_divider1);
		bottomBarDivider2 = (LinearLayout) tabLinearLayout.findViewById(R.id.bottom_bar_divider2);
		bottomBarDivider3 = (LinearLayout) tabLinearLayout.findViewById(R.id.bottom_bar_divider3);
		
		// A true themeID is the light theme, as the day layout choice above shows; it gets plain
		// gray dividers, while the dark theme gets a translucent colour parsed from an ARGB
		// string.
		boolean light = ThemeSettings.themeID;
		if (light) {
			int gray = Color.GRAY;
			bottomBarDivider1.setBackgroundColor(gray);
			bottomBarDivider2.setBackgroundColor(gray);
			bottomBarDivider3.setBackgroundColor(gray);
		} else {
			String hexColor = "#22ffffff";
			int transparentlight = Color.parseColor(hexColor);
			bottomBarDivider1.setBackgroundColor(transparentlight);
			bottomBarDivider2.setBackgroundColor(transparentlight);
			bottomBarDivider3.setBackgroundColor(transparentlight);
		}

		// linear layout
		timerLinearLayout = (LinearLayout) tabLinearLayout
				.findViewById(R.id.tabTimerLinearLayout);
		ThemeSettings.setBottomBarBackGround(timerLinearLayout,
				ThemeSettings.themeID, context);
		alarmClockLinearLayout = (LinearLayout) tabLinearLayout
				.findViewById(R.id.tabAlarmLinearLayout);
		ThemeSettings.setBottomBarBackGround(alarmClockLinearLayout,
				ThemeSettings.themeID, context);
		stopWatchLinearLayout = (LinearLayout) tabLinearLayout
				.findViewById(R.id.tabStopWatchLinearLayout);
		ThemeSettings.setBottomBarBackGround(stopWatchLinearLayout,
				ThemeSettings.themeID, context);
		logLinearLayout = (LinearLayout) tabLinearLayout
				.findViewById(R.id.tabLogLinearLayout);
		ThemeSettings.setBottomBarBackGround(logLinearLayout,
				ThemeSettings.themeID, context);

		// imageview
		tabTimerImage = (ImageView) tabLinearLayout
				.findViewById(R.id.tabTimersImage);
		tabAlarmClockImage = (ImageView) tabLinearLayout
				.findViewById(R.id.tabAlarmImage);
		tabStopWatchImage = (ImageView) tabLinearLayout
				.findViewById(R.id.tabStopWatchImage);
		tabLogImage = (ImageView) tabLinearLayout.findViewById(R.id.tabLogImage);

		timerLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Worked example: a tap at 1000 ms is accepted; one at 1500 ms is 500 ms later and
				// is refused without moving mLastClickTime; one at 1850 ms is 850 ms after the
				// last accepted tap and goes through.
				long time = System.currentTimeMillis();
				// The gap must be strictly greater than TIME_INTERVAL, so a tap exactly 800 ms
				// later is refused.
				if (time - mLastClickTime > TIME_INTERVAL) {
					mLastClickTime = time;
					Intent intent = new Intent(context, AlarmList.class);
					// The hosting activity is finished after the new one starts, so Back does not
					// return to the previous tab.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_right);
					((Activity) context).finish();
				} else {
					Toast.makeText(context, context.getString(R.string.slower),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		alarmClockLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				long time = System.currentTimeMillis();
				if (time - mLastClickTime > TIME_INTERVAL) {
					mLastClickTime = time;
                    Intent intent = new Intent(context, AlarmClock.class);

					context.startActivity(intent);

					// The slide direction depends on the host: from the timer list the new screen
					// enters from the right, from any other host from the left.
					if (context.getClass() == AlarmList.class) {
						((Activity) context).overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						((Activity) context).overridePendingTransition(
								R.anim.slide_in_left, R.anim.slide_out_right);
					}
					((Activity) context).finish();
				} else {
					Toast.makeText(context, context.getString(R.string.slower),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		stopWatchLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				long time = System.currentTimeMillis();
				if (time - mLastClickTime > TIME_INTERVAL) {
					mLastClickTime = time;
                    Intent intent = new Intent(context, StopWatch.class);

					context.startActivity(intent);

					// From the log this tab slides in from the left; from any other host it slides
					// in from the right.
					if (context.getClass() == TimerLog.class) {
						((Activity) context).overridePendingTransition(
								R.anim.slide_in_left, R.anim.slide_out_right);
					} else {
						((Activity) context).overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
					((Activity) context).finish();
				} else {
					Toast.makeText(context, context.getString(R.string.slower),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		logLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				long time = System.currentTimeMillis();
				if (time - mLastClickTime > TIME_INTERVAL) {
					mLastClickTime = time;
                    Intent intent = new Intent(context, TimerLog.class);

					context.startActivity(intent);

					((Activity) context).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
					((Activity) context).finish();
				} else {
					Toast.makeText(context, context.getString(R.string.slower),Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Classes are compared exactly, so a subclass of these activities marks no tab and all
		// four stay enabled.
		if (context.getClass() == AlarmList.class) {
			setSelectedTab(timerTab);
		} else if (context.getClass() == AlarmClock.class) {
			setSelectedTab(alarmClockTab);
		} else if (context.getClass() == StopWatch.class) {
			setSelectedTab(stopWatchTab);
		} else if (context.getClass() == TimerLog.class) {
			setSelectedTab(logTab);
		}

	}

	/**
	 * Disables the chosen tab's layout so tapping it does nothing, and colours only that tab's
	 * label with bottom_bar_click; other labels keep their layout colour, and an unknown code
	 * changes nothing.
	 */
	private void setSelectedTab(int selectedTab) {
		switch (selectedTab) {
		case timerTab:
			timerLinearLayout.setEnabled(false);

			// Every case draws the same four unselected drawables through buildTabBitmap, passing
			// true only for the chosen tab's icon.
			tabTimerImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_timer_unselected, true));
			tabAlarmClockImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_alarm_unselected, false));
			tabStopWatchImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_stopwatch_unselected, false));
			tabLogImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_log_unselected, false));

			// The label is looked up only here, since it changes only for the chosen tab.
			TextView timerText = (TextView) tabLinearLayout
					.findViewById(R.id.tabTimerTextView);
			timerText.setTextColor(context.getResources().getColor(
					R.color.bottom_bar_click));

			break;
		case alarmClockTab:
			alarmClockLinearLayout.setEnabled(false);

			tabTimerImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_timer_unselected, false));
			tabAlarmClockImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_alarm_unselected, true));
			tabStopWatchImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_stopwatch_unselected, false));
			tabLogImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_log_unselected, false));

			TextView alarmText = (TextView) tabLinearLayout
					.findViewById(R.id.tabAlarmTextView);
			alarmText.setTextColor(context.getResources().getColor(
					R.color.bottom_bar_click));

			break;
		case stopWatchTab:
			stopWatchLinearLayout.setEnabled(false);

			tabTimerImage.setImageBitmap(PublicFunction.buildTabBitmap(context,  R.drawable.ic_tab_timer_unselected, false));
			tabAlarmClockImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_alarm_unselected, false));
			tabStopWatchImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_stopwatch_unselected, true));
			tabLogImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_log_unselected, false));

			TextView stopWatchText = (TextView) tabLinearLayout
					.findViewById(R.id.tabStopWatchTextView);
			stopWatchText.setTextColor(context.getResources().getColor(
					R.color.bottom_bar_click));
			break;
		case logTab:
			logLinearLayout.setEnabled(false);

			tabTimerImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_timer_unselected, false));
			tabAlarmClockImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_alarm_unselected, false));
			tabStopWatchImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_stopwatch_unselected, false));
			tabLogImage.setImageBitmap(PublicFunction.buildTabBitmap(context, R.drawable.ic_tab_log_unselected, true));

			TextView logText = (TextView) tabLinearLayout.findViewById(R.id.tabLogTextView);
			logText.setTextColor(context.getResources().getColor( R.color.bottom_bar_click));
			break;
		}
	}

}
