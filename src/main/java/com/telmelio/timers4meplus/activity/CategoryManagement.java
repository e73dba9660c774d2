/*
 * Lists categories from the database and lets the user edit any of them, delete later entries, or
 * add a new one. onCreate applies the theme and status bar color, registers with the application
 * object, and, when the stored label of category 0 differs from its localized name, rewrites the
 * labels of ids 0 to 19. onResume builds a fresh adapter every time and refills it from the
 * database, so changes made in CategoryEdit appear on return. A tap opens CategoryFragmentDialog
 * for the tapped category's id; a long press offers delete and edit from position 19 onward and
 * only edit below it.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.CategoryFragmentDialog;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.CategoryManagementItemAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

public class CategoryManagement extends AppCompatActivity {

	private CategoryManagementItemAdapter mCategoryManagementItemAdapter;
	private ListView mListView;
	private Timers4MePlus timers4MePlus;
	private int mTempId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setTheme must come before super.onCreate so the views created afterwards use that theme.
		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.category_management_activity);
		// The same flag picks the menu resource in onCreateOptionsMenu; true selects the actionbar
		// color, false the night color.
		if(ThemeSettings.themeID)
			StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar),false);
		else
			StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar_night),false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		timers4MePlus = ((Timers4MePlus) getApplicationContext());
		timers4MePlus.addActivity(this);

		// Only category 0's label is compared; if it already matches its localized name nothing is
		// rewritten, otherwise all twenty ids 0 through 19 get their localized names, overwriting
		// whatever labels they held.
		if(!timers4MePlus.getCategoryById(0).getLabel().equals(EnumManager.EnumCategory.getCategoryByValue(0).getLocalCategoryName(this)))
			for(int id=0;id<=19;id++) {
				timers4MePlus.myDataBaseAdapter.updateCategoryColumns(id,
						new String[]{"label"},
				new String[]{EnumManager.EnumCategory.getCategoryByValue(id).getLocalCategoryName(this)});
			}

		mListView = (ListView) findViewById(R.id.listview_category);
		mListView.setFocusable(true);
		mListView.setOnItemLongClickListener(longClickListener);
		mListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * mTempId must be set before this runs. Any existing fragment tagged "dialog" is removed in
	 * the same transaction so only one shows, and the back stack entry lets Back dismiss it.
	 */
	private void showDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		CategoryFragmentDialog.newInstance(this,mTempId,"category").show(ft, "dialog");
	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		    // The short tap takes the id from the Category object, while the long press below uses
		    // the adapter's getItemId.
		    Category tempCategory = (Category)mCategoryManagementItemAdapter.getItem(position);
            mTempId = tempCategory.getId();
            showDialog();
		}
	};
	public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
            final int categoryId = (int)mCategoryManagementItemAdapter.getItemId(position);
			// Positions 0 to 18 offer only edit; position 19 and later also offer delete.
			if (position >= 19) {
				new AlertDialog.Builder(CategoryManagement.this)
						.setItems(new CharSequence[] {
								getString(R.string.delete),
								getString(R.string.edit) },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											// Deletes the row in the database, then drops the same
											// position from the adapter and redraws, so the list
											// updates without a new query.
											timers4MePlus.myDataBaseAdapter.deleteCategoryDataById(categoryId);
											mCategoryManagementItemAdapter.clearOneItem(position);
											mCategoryManagementItemAdapter.notifyDataSetChanged();
											break;
										case 1:
											Intent intent = new Intent();
											// CategoryEdit gets the id under "categoryId"; the add
											// action in the options menu opens it with no extra.
											intent.putExtra("categoryId",categoryId);
											intent.setClass(CategoryManagement.this,CategoryEdit.class);
											startActivity(intent);
											break;
										}
									}
								}).show();
			} else {
				new AlertDialog.Builder(CategoryManagement.this)
						.setItems(new CharSequence[] { getString(R.string.edit) },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										switch (which) {
										// 修改
										case 0:
											Intent intent = new Intent();
											intent.putExtra("categoryId",categoryId);
											intent.setClass(CategoryManagement.this,CategoryEdit.class);
											startActivity(intent);
											break;
								        }
							    }
						}).show();
			}
			// Returning true consumes the long press, so the short-tap listener does not also
			// fire.
			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter each time the screen resumes, filled from the database by the next call.
		mCategoryManagementItemAdapter = new CategoryManagementItemAdapter(this);
		mListView.setAdapter(mCategoryManagementItemAdapter);
		refreshCategoryList();
	}

	private void refreshCategoryList() {
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		mCategoryManagementItemAdapter.clearItems();
		Cursor cursor = null;
		cursor = timers4MePlus.myDataBaseAdapter.fecthCategoryAllWithoutCustom();
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Reads getCount rows after moveToFirst; an empty cursor skips the loop, and
					// the finally block closes the cursor even if building a Category throws.
					for (int i = 0; i < cursor.getCount(); i++) {
						mCategoryManagementItemAdapter.addItem(new Category(cursor));
						cursor.moveToNext();
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mCategoryManagementItemAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Day theme uses the day menu resource, otherwise the default one.
		if(ThemeSettings.themeID)
			getMenuInflater().inflate(R.menu.category_management_day, menu);
		else
			getMenuInflater().inflate(R.menu.category_management, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow simply finishes this activity, returning to whatever screen opened it.
		case android.R.id.home:
			finish();
			break;
		case R.id.add_new_category:
			Intent intent = new Intent(this,CategoryEdit.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
