/*
 * Supplies the log screen's pager with up to six pages. Positions 2 and 3 are backed by
 * CategoryLogFragment and the others by LogFragment, and page titles come from a static array that
 * the constructor fills from string resources.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.activity.CategoryLogFragment;
import com.telmelio.timers4meplus.activity.LogFragment;

public class LogFragmentAdapter extends FragmentPagerAdapter {

	public static String[] CONTENT = new String[6];
	/**
	 * Runs before the constructor body replaces CONTENT, so it takes the length of the array
	 * already held in the static field, which is 6 in both arrays shown.
	 */
	private int mCount = CONTENT.length;
	private Context context;
	public LogFragmentAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		CONTENT = new String[] { context.getString(R.string.indicator_earlier),
				context.getString(R.string.today),
				context.getString(R.string.indicator_timer),
				context.getString(R.string.indicator_clock),
				context.getString(R.string.stopwatch), " " };
	}

	@Override
	public int getCount() {
		return  mCount;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f;
		switch (position) {
		case 0:
		case 1:
		case 4:
		case 5:
			f = LogFragment.newInstance(position);
			break;
		case 2:
		case 3: {
			f = CategoryLogFragment.newInstance(context, position);
			break;
		}
		default:
			f = null;
			break;
		}

		return f;
	}

	@Override
	public int getItemPosition(Object object) {
		if(object instanceof LogFragment) { 
			((LogFragment)object).update();
		}else if(object instanceof CategoryLogFragment) {
			((CategoryLogFragment)object).update();
		}
		// Calls update() on the existing fragment and then reports POSITION_NONE, so every
		// notifyDataSetChanged makes the pager treat each page as changed.
		return POSITION_NONE;
	}
	@Override
	public String getPageTitle(int position) {
		return CONTENT[position];
	}

	public void setCount(int count) {
		// Ignores counts outside 1 to 6, because getPageTitle indexes the six-entry CONTENT array.
		if (count > 0 && count <= 6) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
