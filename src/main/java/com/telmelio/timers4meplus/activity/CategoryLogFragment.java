/*
 * Shows a grid of category summary rows for one of two log pages and passes a tapped category to
 * the host activity. newInstance builds a fragment only for page positions 2 and 3 and stores the
 * position in its arguments. onCreate reads it back, and both cursorToList and getData use it to
 * pick the alarm-log or timer-log category query, turning each cursor row into a map with COUNT,
 * CATEGORY and SNOOZE keys. The host activity must implement OnArticleSelectedListener, because
 * onAttach casts it and the click handler reports the chosen category with the page position.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.CategoryLogFragmentAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryLogFragment extends Fragment {

	private Context context;
	private Timers4MePlus timers4Me;
	/**
	 * Static, so it holds whichever instance newInstance created last, shared across all
	 * instances.
	 */
	public static CategoryLogFragment mLogFragmentCategory;
	private int mPagePosition;

	private GridView categoryGridView;
	private CategoryLogFragmentAdapter mCategoryLogFragmentAdapter;
	private ArrayList<HashMap<String, Object>> mArrayList;
	private OnArticleSelectedListener mListener;

	/**
	 * Returns null for any position other than 2 or 3, so callers must check the result; each
	 * accepted call replaces the static field.
	 */
	public static CategoryLogFragment newInstance(Context context,
			int position) {
		switch (position) {
		case 2:
			mLogFragmentCategory = new CategoryLogFragment();
			Bundle mBundle2 = new Bundle();
			mBundle2.putInt("mPagePosition", position);
			mLogFragmentCategory.setArguments(mBundle2);
			break;
		case 3:
			mLogFragmentCategory = new CategoryLogFragment();
			Bundle mBundle3 = new Bundle();
			mBundle3.putInt("mPagePosition", position);
			mLogFragmentCategory.setArguments(mBundle3);
			break;
		default:
			return null;
		}
		return mLogFragmentCategory;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnArticleSelectedListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with only the activity's string form, so the crash names the host that does
			// not implement the listener.
			throw new ClassCastException(activity.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// With no arguments the position becomes 0, which matches neither query, so the grid stays
		// empty.
		mPagePosition = getArguments() != null ? getArguments().getInt(
				"mPagePosition") : 0;
		timers4Me = ((Timers4MePlus) getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager_category_list,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// cursorToList must run before setAdapter because it is what creates the adapter.
		cursorToList();
		categoryGridView = (GridView) getView().findViewById(R.id.category);
		categoryGridView.setVisibility(View.VISIBLE);
		categoryGridView.setAdapter(mCategoryLogFragmentAdapter);
		categoryGridView.setOnItemClickListener(gridviewItemClickListener);
	}

	AdapterView.OnItemClickListener gridviewItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {

			// 记下当前cursor 每一行的内容
			mArrayList = getData();
			try {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) mArrayList
						.get(position);
				int category = (Integer) map.get("CATEGORY");
				mListener.onArticleSelected(category, mPagePosition);

			} catch (Exception e) {
				Log.e("TimerLog", e.getMessage());
				Intent intent = new Intent(getActivity(), TimerLog.class);
				startActivity(intent);
				getActivity().finish();
			}
		}
	};

	private void cursorToList() {
		mArrayList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;
		if (mPagePosition == 2)
			cursor = timers4Me.myDataBaseAdapter.getLogAlarmCategoryNum();

		if (mPagePosition == 3)
			cursor = timers4Me.myDataBaseAdapter.getLogTimerCategoryNum();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Column order in the query result: index 0 is the count, 1 the category
					// value, 2 the snooze figure widened to long.
					int category = cursor.getInt(1);
					int categoryCount = cursor.getInt(0);
					EnumManager.EnumCategory.getCategoryByValue(cursor.getInt(1));
					long categorySnooze = cursor.getInt(2);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("COUNT", categoryCount);
					map.put("CATEGORY", category);
					map.put("SNOOZE", categorySnooze);
					mArrayList.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		mCategoryLogFragmentAdapter = new CategoryLogFragmentAdapter(context,
				mPagePosition, mArrayList);
		mCategoryLogFragmentAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
	}

	/**
	 * Does nothing until onActivityCreated has built the adapter; afterwards it hands the adapter
	 * a newly queried list.
	 */
	public void update() {
		if (mCategoryLogFragmentAdapter != null) {
			mCategoryLogFragmentAdapter.refresh(getData());
		}
	}
	
	@Override
	public void onResume() {
		// Relies on onActivityCreated having already created the adapter, since it is called here
		// without a null check.
		mCategoryLogFragmentAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Same query and row mapping as cursorToList, but returns a new list and leaves the adapter
	 * and fields untouched; a row (5, 2, 1) becomes COUNT=5, CATEGORY=2, SNOOZE=1L.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		// 记下当前cursor 每一行的内容
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;
		if (mPagePosition == 2)
			cursor = timers4Me.myDataBaseAdapter.getLogAlarmCategoryNum();

		if (mPagePosition == 3)
			cursor = timers4Me.myDataBaseAdapter.getLogTimerCategoryNum();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int category = cursor.getInt(1);
					int categoryCount = cursor.getInt(0);
					EnumManager.EnumCategory.getCategoryByValue(cursor.getInt(1));
					long categorySnooze = cursor.getInt(2);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("COUNT", categoryCount);
					map.put("CATEGORY", category);
					map.put("SNOOZE", categorySnooze);
					arrayList.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return arrayList;
	}

	/**
	 * Implemented by the host activity; receives the category value of the tapped row and the page
	 * position (2 or 3) it came from.
	 */
	public interface OnArticleSelectedListener {
		public void onArticleSelected(int category, int prePagePosition);
	}

}
