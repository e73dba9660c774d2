package com.telmelio.timers4meplus.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

/**
 * 將顯示對話盒板的功能建構成類別
 */
public class DialogAdapter {
	/**
	 * The dialogs built here need a context with a window, normally an Activity.
	 */
	private Context context;
	
	public DialogAdapter(Context _context){
		context = _context;
	}
	
	/**
	 * 產生對話盒板
	 * 
	 * @param dialog_title 顯示對話盒板的標題
	 * @param string_leftbtn 按鈕左邊的內容
	 * @param string_rightbtn 按鈕右邊的內容
	 * @param _layout 指定畫面顯示內容的layout
	 */
	public AlertDialog createDialog(String dialog_title, String string_leftbtn, String string_rightbtn, View _layout){
	
		AlertDialog.Builder settingsDialog;
		settingsDialog = new AlertDialog.Builder(this.context);
		
		//設定 Dialog 的 title
		settingsDialog.setTitle(dialog_title);
				
		//設定 Dialog 的 layout
		settingsDialog.setView(_layout);

				
		//設定 Dialog 的確定按鈕
		settingsDialog.setPositiveButton(string_leftbtn, null);
						
		//設定 Dialog 的取消按鈕
		settingsDialog.setNegativeButton(string_rightbtn, null);

		settingsDialog.create();
				
		// The dialog is returned unshown. Both buttons have no listener, so a tap only dismisses
		// it.
		return settingsDialog.create();
	}
	
	/**
	 * The dialog ignores the back key and outside touches, so the inflated layout must offer its
	 * own way to close it.
	 */
	public Dialog createDialog(int layout, int themId) {
		LayoutInflater inflater= LayoutInflater.from(context);
		// With a null parent, the layout params on the XML root are ignored.
		View view = inflater.inflate(layout, null);
		Dialog dialog = new Dialog(context, themId);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * 產生並顯示對話盒板
	 * 
	 * @param res Dialog 的圖示
	 * @param dialog_title 顯示對話盒板的標題
	 * @param _string_leftbtn 按鈕左邊的內容
	 * @param _string_rightbtn 按鈕右邊的內容
	 * @param rid 指定要開啟的layout檔
	 */	
	public void createDialog(int res, String dialog_title, String _string_leftbtn, String _string_rightbtn, int rid){
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View settingsView =inflater.inflate(rid, null);
		
		AlertDialog.Builder settingsDialog;
		settingsDialog = new AlertDialog.Builder(this.context);
		
		//設定 Dialog 的 title
		settingsDialog.setTitle(dialog_title);
		
		//設定 Dialog 的圖示
		settingsDialog.setIcon(res);
				
		//設定 Dialog 的 layout
		settingsDialog.setView(settingsView);

				
		//設定 Dialog 的確定按鈕
		settingsDialog.setPositiveButton(_string_leftbtn, null);
						
		//設定 Dialog 的取消按鈕
		settingsDialog.setNegativeButton(_string_rightbtn, null);

		 //顯示 Dialog
		settingsDialog.create().show();
	}
	
	/**
	 * 產生並顯示對話盒板
	 * 
	 * @param drawable Dialog 的圖示
	 * @param title Dialog 的標題
	 * @param message 顯示要告訴user的內容
	 * @param string_ok Dialog 的確認按鈕前顯示的內容
	 * @param string_cancel Dialog 的取消按鈕前顯示的內容
	 */
	public void createDialog(int drawable, String title, String message, String string_ok ,String string_cancel){
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(context);
		
		// 設定 Dialog 的訊息
		builder.setMessage(message);
		
		//設定 Dialog 的 title
		builder.setTitle(title);
		
		//設定 Dialog 的 icon
		builder.setIcon(drawable);
		
		//設定 Dialog 的取消按鈕
		builder.setNegativeButton(string_cancel, null);
						
		//設定 Dialog 的確定按鈕
		builder.setPositiveButton(string_ok, null);

		 //顯示 Dialog
		builder.create().show();	
	}
	
	/**
	 * 產生並顯示對話盒板
	 * 
	 * @param message 顯示要告訴user的內容
	 * @param okId OK string id 
	 */
	public void createDialog(String message, int okId){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		
		// 設定 Dialog 的訊息
		builder.setMessage(message);
		

		//設定 Dialog 的確定按鈕
		builder.setPositiveButton(okId, null);

		 //顯示 Dialog
		builder.create().show();	
	}
	
	/**
	 * 產生並顯示對話盒板
	 * 
	 * @param dialog_title 顯示對話盒板的標題
	 * @param res Dialog 的圖示
	 * @param string_done Dialog的確認按鈕前顯示的內容
	 * @param string_cancel Dialog的取消按鈕前顯示的內容
	 * @param tmpName 清單項目
	 */
	protected void createDialog(String dialog_title, int res, String string_done, String string_cancel, final String tmpName[]){
		AlertDialog.Builder settingsDialog;
		settingsDialog = new AlertDialog.Builder(context);
		settingsDialog.setTitle(dialog_title);
		settingsDialog.setIcon(res);
		settingsDialog.setItems(tmpName, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(context, tmpName[which], Toast.LENGTH_LONG).show();		
			}
		});

		//設定 Dialog 的取消按鈕
		settingsDialog.setNegativeButton(string_cancel, null);
								
		//設定 Dialog 的確定按鈕
		settingsDialog.setPositiveButton(string_done, null);
		
		//顯示 Dialog
		settingsDialog.create().show();
	}
	
	/**
	 * 允許在線上顯示　權限要求
	 */
	public void createDialogToSetAllowDisplayPermission(){
		AlertDialog.Builder settingsDialog;
		settingsDialog = new AlertDialog.Builder(context);
		settingsDialog.setMessage(context.getString(R.string.set_allow_display_dialog));
		settingsDialog.setPositiveButton(R.string.now_set_up, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // A "package:" URI opens the overlay setting for this app only. The action exists
                // from API 23.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
			}
		});
		settingsDialog.create().show();
	}

	/**
	 * 忽略電池管理
	 */
	public void createDialogToSetBatteryOptimization() {
		AlertDialog.Builder settingsDialog;
		settingsDialog = new AlertDialog.Builder(context);
		settingsDialog.setMessage(context.getString(R.string.ignore_battery_optimization));
		settingsDialog.setPositiveButton(R.string.now_set_up, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Guarded because the settings screen for this action can be missing; a failed
				// start is logged instead of crashing.
				try{
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + context.getPackageName()));
					context.startActivity(intent);
				}catch(Exception e){
					android.util.Log.e("SettingGeneral", "跳转失败:"+e.toString());
				}
			}
		});
		settingsDialog.create().show();
	}

	/**
	 * 產生 Toast.
	 * 
	 * @param message 顯示要告訴user的內容
	 * @param length 該字串在螢幕停留的時間
	 */
	public void onToast(String message, int length){
		Toast toast = Toast.makeText(context, message, length);
		toast.show();
	}
	
	/**
	 * 點選MENU上的版本資訊產生的Dialog
	 */
	public void showTipsDialog(){
		// If the lookup fails, version stays null and the title reads "vnull".
		String version = null;
		PackageInfo pinfo = null;
		try {
			pinfo =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		}catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
    	final LayoutInflater inflater= LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.credits, null);

    	AlertDialog.Builder settingsDialog;
    	settingsDialog = new AlertDialog.Builder(context);
    	settingsDialog.setView(view);
        settingsDialog.setTitle("v"+version);
        
        TextView content = (TextView)view.findViewById(R.id.content);
        // The text resources are parsed as HTML, so markup in those strings is rendered.
        content.setText(Html.fromHtml(context.getResources().getString(R.string.thank)));
        
        TextView contactus = (TextView)view.findViewById(R.id.contactUs);
        contactus.setText(Html.fromHtml(context.getResources().getString(R.string.contact)));

	      	
    	//判斷主題顏色
	    if(ThemeSettings.themeID)
		{
	        content.setTextColor(Color.BLACK);
	        contactus.setTextColor(Color.BLACK);

		}
	      	
	    settingsDialog.setPositiveButton(R.string.ok, null);
    	    
	    settingsDialog.setNegativeButton("Follow Us", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	Uri fallowUs = Uri.parse("http://fanpage.example/app");
			    Intent intent = new Intent(Intent.ACTION_VIEW, fallowUs);
			    context.startActivity(intent);
			}
		});

    	settingsDialog.create().show();
    }
}
