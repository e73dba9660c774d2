/*
 * Shows a fixed set of alarms, read once from a cursor, as rows with an icon, the alarm message,
 * its total time and a check box. Each row's check box carries its alarm id in its tag back to the
 * owning EditAbstractActivity. That activity supplies the checked state and also listens for
 * changes. The check box last bound at each position is kept, so selectOrDeselectAll can set every
 * shown box at once, which fires the activity's listener for each box whose state actually
 * changes.
 */
package com.telmelio.timers4meplus.tasker;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

import java.io.File;

public class ListAdapter extends BaseAdapter{

	private final EditAbstractActivity context;
	private final AlarmInfo[] alarminfos;
	private final CheckBox[] cbs;
	private final int count;
	private final LayoutInflater minflater;
	
	/**
	 * Reads every remaining row with moveToNext, so the cursor is expected before its first row;
	 * the array size comes from getCount, and any slot the loop does not reach stays null.
	 */
	public ListAdapter(EditAbstractActivity context, Cursor inuse) {
		super();
		this.context = context;
		minflater = LayoutInflater.from(context);
		count = inuse.getCount();
		alarminfos = new AlarmInfo[count];
		cbs = new CheckBox[count];
		if(inuse.getCount() != 0){
			int i = 0;
			while(inuse.moveToNext()){
				alarminfos[i] = new AlarmInfo(context, inuse);
				i++;
			}
		}
	}

	/**
	 * Reloads the alarm by id through TimerManager and uses the first source that exists: the
	 * alarm's own icon file, then its category's small icon file, then the built-in drawable for
	 * the category id. A file is decoded, given rounded corners and then turned by the degree
	 * PublicFunction reads from the same path; only the built-in drawable is tinted through
	 * ThemeSettings. If the category id is not in the database, nothing is set on the image.
	 */
	private void setIconBitmapById(final ImageView image, final int id) {
		TimerManager tm = new TimerManager(context);
		AlarmInfo alarminfo = tm.getAlarmInfo(id);

		Bitmap b;
		String iconUri;
		int photoRotate;
		int categoryId = alarminfo.getCategory().getId();
		String smallIconUri = alarminfo.getCategory().getSmallIconUri();
		if (Timers4MePlus.timers4meplus.myDataBaseAdapter.isCategoryIdExist(categoryId) == true) {
			iconUri = alarminfo.getIconUri();
			if (iconUri != null && new File(iconUri).exists()) {
				b = BitmapFactory.decodeFile(iconUri);
				photoRotate = PublicFunction.getBitmapDegree(iconUri);
				b = PublicFunction.getRoundedCornerBitmap(b);
				image.setImageBitmap(PublicFunction.rotateBitmapByDegree(b, photoRotate));
			} else if (smallIconUri != null && new File(smallIconUri).exists()) {
				b = BitmapFactory.decodeFile(smallIconUri);
				photoRotate = PublicFunction.getBitmapDegree(smallIconUri);
				b = PublicFunction.getRoundedCornerBitmap(b);
				image.setImageBitmap(PublicFunction.rotateBitmapByDegree(b, photoRotate));
			} else {
				Drawable drawable = context.getResources().getDrawable(EnumManager.EnumCategory.getIconId(categoryId));
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				image.setImageBitmap(bitmap);
				ThemeSettings.setImageColor(image, 3, context);
			}
		}
		
	}

	public AlarmInfo[] getAlarminfos() {
		return alarminfos;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return alarminfos[position];
	}

	@Override
	public long getItemId(int position) {
		// Positions double as item ids here; they are not alarm ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is passed in; a recycled one is filled again for this
		// position.
		if(convertView == null){
			convertView = minflater.inflate(R.layout.tasker_edit_list_item, parent, false);
		}
			
		setIconBitmapById((ImageView)convertView.findViewById(R.id.imageTimerIcon),alarminfos[position].getID());
		
		final TextView title = (TextView)convertView.findViewById(R.id.title);
		final TextView time = (TextView)convertView.findViewById(R.id.time);
		cbs[position] = (CheckBox)convertView.findViewById(R.id.tasker_switch);
		title.setText(alarminfos[position].getMessage());
		time.setText(TimeFormatter.getTotalTimeToDHMS(alarminfos[position].getTotalTime(), context));
		// The alarm id in the tag lets the shared listener tell which alarm was toggled. It is set
		// before the box shows whether this alarm is selected.
		cbs[position].setTag(alarminfos[position].getID());
		cbs[position].setChecked(context.isSelected(alarminfos[position].getID()));
		cbs[position].setOnCheckedChangeListener(context);
		return convertView;
	}

	public void selectOrDeselectAll(boolean flag) {
		for(CheckBox cb:cbs){
			// rows that were never shown have no check box yet
			if(cb != null){
				cb.setChecked(flag);
			}
		}
	}

}
