/*
 * Alert dialog that shows a grid of menu items. Each show overload inflates the given layout and
 * finds the GridView by id. It then fills the grid from a SimpleAdapter built here or from a
 * supplied CategoryLabelItemAdapter, attaches the caller's click listener, installs the view and
 * displays the dialog. The fullest overload also fills optional note and trigger info lines above
 * the grid. The view and widget fields are overwritten on every show call, so they refer to the
 * latest inflated layout.
 */
package com.telmelio.timers4meplus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.provider.CategoryLabelItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TimerControlPanelDialog extends AlertDialog {

	/**
	 * The context is kept for inflating layouts, building adapters and reading resources in the
	 * show methods.
	 */
	private Context context;
	private View view;
	private GridView gridView;

	private LinearLayout mTriggerinfoLayout;
	private TextView mTriggerInfo;
	private TextView mTimerNote;

    public TimerControlPanelDialog(Context context) {
		super(context);
        this.context = context;
	}
	
    public TimerControlPanelDialog(Context context, int theme) {
		super(context, theme);
        this.context = context;
	}

    protected TimerControlPanelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
        this.context = context;
	}
	
    /**
     * Builds an icon-only adapter. Each map holds one resource id under itemImage, which
     * SimpleAdapter sets on the item_image view as an image resource.
     */
    private SimpleAdapter getMenuAdapter(int [] menuIconItem) {
    	ArrayList<HashMap<String, Integer>> data = new ArrayList<>();
    	
        for(int i=0;i<menuIconItem.length;i++){
        	HashMap<String, Integer> map = new HashMap<>();
        	map.put("itemImage", menuIconItem[i]);//添加图像资源的ID
        	data.add(map);
        }
        
        SimpleAdapter mSchedule = new SimpleAdapter(this.context, data,//数据来源   
                R.layout.item_menu,//magelistitem的XML实现
                                              
                 //动态数组与图像文件的对应的一一对应
                 new String[] {"itemImage"}, 
                                              
                 //ImageItem的XML文件里面的一个图像ID
                 new int[] {R.id.item_image});
        
    	return mSchedule;
    	
    }
	
    
	/**
	 * 
	 * @param menuNameList
	 * @param menuIconItem
	 * @return
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameList,
			int[] menuIconItem) {
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // The loop runs over the name list, so menuIconItem must have at least as many entries,
        // and extra icons are ignored. For names {A, B} and icons {i1, i2, i3}, the grid shows two
        // items.
        for(int i=0;i<menuNameList.length;i++){
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("itemImage", menuIconItem[i]);//添加图像资源的ID
        	map.put("itemText", menuNameList[i]);//按序号做ItemText
        	data.add(map);
        }
		
        //生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
        SimpleAdapter mSchedule = new SimpleAdapter(this.context, data,//数据来源   
                R.layout.item_menu,//magelistitem的XML实现
                                              
                 //动态数组与图像文件的对应的一一对应
                 new String[] {"itemImage" , "itemText"}, 
                                              
                 //ImageItem的XML文件里面的一个图像ID
                 new int[] {R.id.item_image, R.id.item_text});

		return mSchedule;
	}
	
	/**
	 * tmpNameList is a string array resource id, resolved below into the item names.
	 */
	public void show(int tmpNameList, int[] imageItem, AdapterView.OnItemClickListener listener,int dialogLayout, int gridViewId) {
		
		// A fresh layout is inflated on each call, so calling show again replaces the previous
		// grid and its listener.
		view = View.inflate(context, dialogLayout, null);
		gridView = (GridView) view.findViewById(gridViewId);
        
        String[] timerNameList = context.getResources().getStringArray(tmpNameList);
        
		gridView.setAdapter(getMenuAdapter(timerNameList, imageItem));
        gridView.setOnItemClickListener(listener);
        
        this.setView(view);
        // This is the inherited no-argument show, which displays the dialog with the view just
        // set.
        show();
	}
	
	public void show(CategoryLabelItemAdapter cateAdapter, AdapterView.OnItemClickListener listener,int dialogLayout, int gridViewId) {
		
		view = View.inflate(context, dialogLayout, null);
		gridView = (GridView) view.findViewById(gridViewId);
        
		gridView.setAdapter(cateAdapter);
        gridView.setOnItemClickListener(listener);
        
        this.setView(view);
        show();
	}
	
	public void show(int[] imageItem, AdapterView.OnItemClickListener listener,int dialogLayout, int gridViewId) {
		
		view = View.inflate(context, dialogLayout, null);
		gridView = (GridView) view.findViewById(gridViewId);
		
		gridView.setAdapter(getMenuAdapter(imageItem));
        gridView.setOnItemClickListener(listener);
        
        this.setView(view);
        show();
	}
	
	public void show(String[] itemName, int[] imageItem, AdapterView.OnItemClickListener listener, int dialogLayout, int gridViewId) {
		
		view = View.inflate(context, dialogLayout, null);
		gridView = (GridView) view.findViewById(gridViewId);
		
		gridView.setAdapter(getMenuAdapter(itemName, imageItem));
        gridView.setOnItemClickListener(listener);
        
        this.setView(view);
        show();
	}
	
	public void show(String[] itemName, int[] imageItem, AdapterView.OnItemClickListener listener, int dialogLayout, int gridViewId, String note, String triggerinfo) {

		// 增加再Dailog TriggerInfo & note 那兩條字
		view = View.inflate(context, dialogLayout, null);
		gridView = (GridView) view.findViewById(gridViewId);
		// The note and trigger info views are looked up by fixed ids, so the given layout must
		// contain them alongside the grid.
		mTriggerinfoLayout = (LinearLayout)view.findViewById(R.id.gridview_triggerinfo_layout);
		mTriggerInfo = (TextView)view.findViewById(R.id.textview_timer_menu_triggerinfo);
		mTimerNote = (TextView) view.findViewById(R.id.textview_timernote);

		// A null value hides its line. When both are null, both lines are hidden; otherwise each
		// non-null value is set and the null one is hidden. For example, a note with no trigger
		// info shows only the note.
		if (null==note && null==triggerinfo){
			mTimerNote.setVisibility(View.GONE);
			mTriggerinfoLayout.setVisibility(View.GONE);
		}else {
			mTimerNote.setText(note);
			mTriggerInfo.setText(triggerinfo);
			if (null==note) mTimerNote.setVisibility(View.GONE);
			if (null==triggerinfo) mTriggerinfoLayout.setVisibility(View.GONE);
		}


		gridView.setAdapter(getMenuAdapter(itemName, imageItem));
        gridView.setOnItemClickListener(listener);
        
        this.setView(view);
        show();
	}
}
