/*
 * Lets the user choose or create a timer profile, each being its own database file named by list
 * position, switching through two system file pickers. Profile names live in one preference string
 * joined by "#" and fill the list ProfileAdapter shows. Tapping another profile, or creating one,
 * stores its position in currentPosition and opens a create-document picker. onActivityResult
 * copies that position's database out to the chosen file, then opens an open-document picker and
 * copies the chosen file over that database. Only then are timers and alarm clocks stopped, the
 * position saved as checked, the database reopened and AlarmList started.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmClockAdapter;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.tasker.ProfileAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SettingProfile extends AppCompatActivity implements View.OnClickListener{

    private final String TAG = "SSS";
    /**
     * Separator between names in the stored PROFILE_NAME string; split reads it as a regular
     * expression, where # has no special meaning, so it matches literally.
     */
    private final String regularExpression = "#";
    Toolbar profileToolbar;
    ImageButton newProfile;
    RecyclerView switchProfile;
    ImageView imgPgBar;
    private Context mContext;
    protected ProfileAdapter mAdapter;
    /**
     * Profile names in display order; an item's index is also the position that picks its database
     * file, so index 0 uses Timer4MePlus.db.
     */
    private ArrayList<String> mDataset;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /*Start 計時器參數*/
    private AlarmInfo mEditAlarmInfo;
    private Alarm alarm;
    private Alarms alarms;
    private TimerLogInfo timerLogInfo;

    /*End 計時器參數*/
    private Timers4MePlus timers4MePlus;
    private TimerManager timerManager;
    private AlarmClockAdapter alarmClockAdapter;
    private AnimationDrawable animationDrawable;
    private Uri backupUri;
    /**
     * Position being switched to or created, set by startBackupProcess and read when each picker
     * result arrives, since the result Intent does not carry it.
     */
    private int currentPosition;
    //备份请求code
    private static final int REQUEST_CODE_BACKUP = 100;
    //恢复数据请求code
    private static final int REQUEST_CODE_RESTORE = 200;
    private String defaultPath = Environment.getDataDirectory().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for the inflated views to use it.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);
        newProfile = (ImageButton)findViewById(R.id.new_profile);
        profileToolbar = (Toolbar)findViewById(R.id.settings_toolbar);
        switchProfile = (RecyclerView)findViewById(R.id.switch_profile);
        imgPgBar = (ImageView)findViewById(R.id.img_pg_bar);
        newProfile.setOnClickListener(this);
        this.getSupportActionBar().hide();
        newProfile.getBackground().setAlpha(0);
        // mContext must be assigned before initDataset, which reads the default profile name
        // through it.
        mContext = this;
        mSharedPreferences = this.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        timers4MePlus = (Timers4MePlus)this.getApplicationContext();
        timerManager = new TimerManager(this);
        animationDrawable =(AnimationDrawable) imgPgBar.getDrawable();
        initDataset(mSharedPreferences);
        // 定义显示的layout方式，这里是按照垂直列表的形式
        switchProfile.setLayoutManager(new LinearLayoutManager(this));
        // 初始化adapter
        mAdapter = new ProfileAdapter(mDataset,this);
        // 指定RecyclerView的显示效果
        switchProfile.setAdapter(mAdapter);
        // Registers on mAdapter, so it must come after the adapter is created.
        setListener();
        setThemeColor();
    }

    private void setThemeColor() {
        // themeID true gives the toolbar and status bar the actionbar colour, false the
        // actionbar_night colour; the support action bar is hidden, so this toolbar is the only
        // bar.
        if (ThemeSettings.themeID) {
            profileToolbar.setBackgroundColor(this.getResources().getColor(R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar),false);
        } else {
            profileToolbar.setBackgroundColor(this.getResources().getColor(R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }
    }

    private void setListener() {
        mAdapter.setOnItemClickListener(new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.d(TAG, "Element " + position + " clicked.");
                // This local shadows the currentPosition field and holds the profile already
                // checked in preferences; the clicked position is what startBackupProcess records.
                int currentPosition = mSharedPreferences.getInt(Timers4MePlus.CHECKED_PROFILE, 0);
                // Tapping the profile already checked does nothing; any other starts the switch,
                // and the loading animation runs until a failure path stops it.
                if(position != currentPosition) {//事件处理
                    imgPgBar.setVisibility(View.VISIBLE);
                    // start is posted 100 ms later, after the view has been made visible, rather
                    // than called at once.
                    imgPgBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationDrawable.start();
                        }
                    }, 100);
                    // 数据库加载动画
                    imgPgBar.setVisibility(View.VISIBLE);
                    imgPgBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationDrawable.start();
                        }
                    }, 100);
                    //启动一个读取应用程序正在使用的（传入的）备份文件（位置​​）的URI访问的系统文件选择器
                    startBackupProcess(position);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The dialog view is inflated on every click, so each dialog starts with an empty field.
        final View view = LayoutInflater.from(SettingProfile.this).inflate(getResources().getLayout(R.layout.add_profile_edit),null);
        switch (v.getId()){
            case R.id.new_profile:
                new AlertDialog.Builder(SettingProfile.this).setTitle(getResources().getString(R.string.profile))
                        .setView(view)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText editProfile = (EditText)view.findViewById(R.id.add_name);
                                String mContent = trimStart(String.valueOf(editProfile.getText()));
                                // trimStart removes only leading spaces, so "  Work" becomes
                                // "Work"; an all-space entry ends up empty and, like a name
                                // already in mDataset, is rejected with the dialog kept open.
                                if(mContent != null && mContent.length() > 0 && !mDataset.contains(mContent)){
                                    dialogDismissOrShow(dialog,0);
                                    mAdapter.addItem(mContent);
                                    // The new item is last, so its index, e.g. 3 after three
                                    // existing names, is the position whose database createNewDB
                                    // makes and whose backup picker opens next.
                                    int newPosition = mAdapter.getItemCount() - 1;
                                    //创建新的profile数据库文件
                                    timers4MePlus.myDataBaseAdapter.createNewDB(mContext,newPosition);

                                    //启动一个读取应用程序正在使用的（传入的）备份文件（位置​​）的URI访问的系统文件选择器
                                    startBackupProcess(newPosition);
                                    //添加配置文件里profile信息
                                    saveItem(mSharedPreferences, mContext, mContent);
                                    // The picker's result arrives later, so the name is saved
                                    // before the switch continues; apply updates the in-memory
                                    // preferences at once, so this re-read sees it, and if the
                                    // name is missing the item is removed again.
                                    if(!getProfileNameList(mContext, mSharedPreferences).contains(mContent)){
                                        mAdapter.deleteItem(newPosition);
                                        Toast.makeText(mContext,"添加失败",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    editProfile.setText(null);
                                    Toast.makeText(mContext,"内容为空或者已经存在",Toast.LENGTH_SHORT).show();
                                    dialogDismissOrShow(dialog,1);
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialogDismissOrShow(dialog,0);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Stops every timer whose status is ACTIVE, PAUSE or SNOOZE, then disables every enabled alarm
     * clock, acting on the database the app has open when called.
     */
    private void cancelTimer(){
        //重置所有闹钟状态
        Log.d("cancelTimer()","i'am run");
        Cursor alarmsCursor = timers4MePlus.myDataBaseAdapter.fetchAllData();
        if (alarmsCursor.moveToFirst()){
            do {
                mEditAlarmInfo = new AlarmInfo(this,alarmsCursor);
                if(mEditAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE||
                        mEditAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.PAUSE||
                        mEditAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.SNOOZE)
                {
                    // Each running timer goes back to its full total time with current times 1,
                    // and a log entry built from its state is stored.
                    timerManager.resetAlarm(mEditAlarmInfo.getID(),mEditAlarmInfo.getTotalTime());
                    timerManager.resetAlarmCurrentTimes(mEditAlarmInfo.getID(),1);
                    timerManager.updateTaskTimerByParentId(mEditAlarmInfo.getID());
                    //额外属性
                    timerLogInfo = AlarmList.convertTimerInfoToLogObject(mEditAlarmInfo);
                    timers4MePlus.myDataBaseAdapter.insertTimerLogInfo(timerLogInfo);
                    timerLogInfo = null;
                    AlarmList.judgeHideStatusIcon();
                    timerManager.updateTaskTimerByParentId(mEditAlarmInfo.getID());
                    AlarmList.listChangedRefresh();
                    AlarmList.judgeHideStatusIcon();
                }
            } while (alarmsCursor.moveToNext());
        }
        alarmsCursor.close();
        //移除所有闹钟事件
        Cursor cursor = Alarms.getAlarmsCursor(this.getApplicationContext().getContentResolver());
        if (cursor.moveToFirst()) {
            do {
                alarm = new Alarm(cursor);
                if (alarm.enabled) {
                    // Both branches disable the alarm; only when isExitIdInPrefs returns false for
                    // its id is a toast with its hour, minutes and days also shown.
                    boolean isExit = Alarms.isExitIdInPrefs(mSharedPreferences, alarm.id);
                    if(isExit)
                        Alarms.enableAlarm(mContext, alarm.id, false);
                    else{
                        Alarms.enableAlarm(mContext, alarm.id, false);
                        AlarmClockEdit.popAlarmSetToast(mContext, alarm.hour, alarm.minutes, alarm.daysOfWeek);
                    }
                }
                //更新闹钟事件列表
                alarmClockAdapter = new AlarmClockAdapter(this, cursor, 0);
            } while (cursor.moveToNext());
        }
        // The adapter is rebuilt on each row and only the last one updates the layout; with no
        // rows it keeps any earlier value or stays null.
        if (alarmClockAdapter != null)
            alarmClockAdapter.updateLayout();
        cursor.close();
    }

    /**
     * Writes the dialog's private mShowing flag by reflection: number 0 sets it true so the
     * click's normal dismissal closes the dialog, any other value sets it false so the dialog
     * stays open for another entry.
     */
    private void dialogDismissOrShow(DialogInterface dialog,int number){
        Field field = null;
        try{
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
        }catch (NoSuchFieldException e){
            e.printStackTrace();
        }
        if(number==0){
            try{
                field.set(dialog,true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                field.set(dialog,false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //新建profile保存数据
    public void saveItem(SharedPreferences sharedPreferences,Context context,String item) {
        // Rebuilds the whole stored string from the saved list plus item, e.g. stored "Home#Work"
        // with item "Gym" becomes "Home#Work#Gym", with no # after the last name.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ArrayList<String> profileList;
        profileList = getProfileNameList(context, sharedPreferences);
        profileList.add(item);
        int number = profileList.size();
        StringBuilder result = new StringBuilder();
        for(int i = 0; i<number; i++){
            result.append(profileList.get(i));
            if(i!=profileList.size()-1)
                result.append(regularExpression);
        }
        editor.putString(Timers4MePlus.PROFILE_NAME,result.toString());
        editor.apply();
    }

    //获取profileNameList
    private ArrayList<String> getProfileNameList(Context context, SharedPreferences preferences) {
        ArrayList<String> profileList = new ArrayList<>();
        String defaultText = context.getResources().getString(R.string.default_text);
        Log.d(TAG, "getProfileNameList: " + defaultText);
        // With nothing stored, the list is just the default_text name, so a first run shows one
        // profile at position 0.
        String[] names = preferences.getString(Timers4MePlus.PROFILE_NAME, defaultText).split(regularExpression);
        Log.d(TAG, "getProfileNameList: " + Arrays.toString(names));
        Collections.addAll(profileList,names);
        return profileList;
    }
    //初始化 profile DataSet
    private void initDataset(SharedPreferences preferences){
        mDataset = getProfileNameList(mContext,preferences);
    }
    //开始恢复数据
    private void startRestoreProcess(int datePosition){
        //启动一个读取应用程序正在使用的（传入的）备份文件（位置​​）的URI访问的系统文件选择器
        Intent intentData = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // The user picks the backup file to load into the profile; any MIME type is accepted.
        intentData.addCategory(Intent.CATEGORY_OPENABLE);
        //过滤我们想要的信息
        intentData.setType("*/*");
        startActivityForResult(intentData, REQUEST_CODE_RESTORE);
    }
    //开始备份
    private void startBackupProcess(int currentPosition){
        // Kept in the field because onActivityResult gets no position back from the picker.
        this.currentPosition = currentPosition;
        //启动一个读取应用程序正在使用的（传入的）备份文件（位置​​）的URI访问的系统文件选择器
        Intent intentData = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intentData.addCategory(Intent.CATEGORY_OPENABLE);
        //过滤我们想要的信息
        intentData.setType("*/*");
        // The suggested file name carries the position, e.g. Timer4MePlusBackup_Position_2.db for
        // position 2.
        intentData.putExtra(Intent.EXTRA_TITLE,"Timer4MePlusBackup_Position_"+currentPosition+".db");
        startActivityForResult(intentData, REQUEST_CODE_BACKUP);
    }
    //回调处理数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker or missing data for either request ends the switch with a toast and a
        // stopped animation; an OK result whose Uri is null does nothing.
        if(resultCode == RESULT_OK && resultData != null){
            Uri targetUri = resultData.getData();
            if(targetUri != null){
                if(requestCode == REQUEST_CODE_BACKUP){//备份
                    backupUri = targetUri;
                    // A backup URI does not finish the switch; the profile's database is copied
                    // to it and the restore picker opens.
                    if(!backUpData(backupUri, currentPosition)){
                        Toast.makeText(mContext,"切换配置文件失败",Toast.LENGTH_SHORT).show();
                        animationDrawable.stop();
                        return;
                    }
                    startRestoreProcess(currentPosition);
                }else if(requestCode == REQUEST_CODE_RESTORE){//恢复
                    if(!restoreData(targetUri, currentPosition)){
                        Toast.makeText(mContext,"切换配置文件失败",Toast.LENGTH_SHORT).show();
                        animationDrawable.stop();
                        return;
                    }
                    // The old profile's running timers and alarm clocks stop before its database is left.
                    cancelTimer();
                    // Saved before the close and open pair below, which depends on the checked
                    // position.
                    mEditor.putInt(Timers4MePlus.CHECKED_PROFILE,currentPosition);
                    mEditor.apply();
                    // The app's adapter (also the alarm clocks' provider's) opens the checked profile's database.
                    timers4MePlus.myDataBaseAdapter.close();
                    timers4MePlus.myDataBaseAdapter.open();
                    Intent profileIntent = new Intent(SettingProfile.this,AlarmList.class);
                    // NEW_TASK with CLEAR_TOP brings AlarmList forward with any activities above
                    // it cleared.
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(profileIntent);
                }
            }

        }else if(requestCode == REQUEST_CODE_BACKUP || requestCode == REQUEST_CODE_RESTORE){
            Toast.makeText(mContext,"切换配置文件失败",Toast.LENGTH_SHORT).show();
            animationDrawable.stop();
        }
    }
    /**
     * Overwrites the position's database file with the picked document's bytes; position 0 maps to
     * Timer4MePlus.db and position 2 to Timer4MePlus2.db. Both streams close on exit, and any
     * exception gives false.
     */
    private Boolean restoreData(Uri uri,int backupPosition){
        //进行数据源复制
        String tempDbName = (backupPosition == 0) ? "Timer4MePlus.db" : "Timer4MePlus"+backupPosition+".db";
        File outDBFile = new File(this.getApplicationContext().getDatabasePath(tempDbName).getPath());
        try (InputStream is = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(outDBFile)) {
            // 进行数据读取复制操作
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            for(int len=0; (len = is.read(buffer))>0;){
                os.write(buffer,0,len);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reverse of restoreData: copies the position's database file out to the picked document,
     * using the same name mapping.
     */
    private Boolean backUpData(Uri uri,int backupPosition){
        String tempDbName = (backupPosition == 0) ? "Timer4MePlus.db" : "Timer4MePlus"+backupPosition+".db";
        File inDBFile = new File(this.getApplicationContext().getDatabasePath(tempDbName).getPath());
        // A profile whose database was never created has nothing to back up.
        if(!inDBFile.exists())
            return true;
        try (InputStream is = new FileInputStream(inDBFile);
             OutputStream os = getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[1024];
            for(int len=0; (len = is.read(buffer))>0;){
                os.write(buffer,0,len);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the space character counts, so a leading tab stays; null or empty input is returned
     * unchanged.
     */
    public String trimStart(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        int len = string.length();
        char[] charArray = string.toCharArray();
        int startIndex = 0;
        for (; startIndex < len; startIndex++) {
            if (charArray[startIndex] != ' ') {
                break;
            }
        }
        //没有连续空格，直接返回
        if (startIndex == 0) {
            return string;
        }
        // Every character was a space, e.g. "   " ends with startIndex 3 equal to len.
        if (startIndex >= len) {
            return "";
        }
        return string.substring(startIndex, len);
    }
}
