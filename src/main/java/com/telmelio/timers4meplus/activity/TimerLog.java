/*
 * Shows the timer log screen as swipeable pages in a ViewPager, filled by LogFragmentAdapter and
 * titled by a TitlePageIndicator, with an options menu for sorting, export, deleting all logs,
 * settings and switching between day and night themes. onCreate builds the pager through
 * setIndicator. Each page change stores "pageNum", and onPrepareOptionsMenu reads it to show or
 * hide the sort item. The sort choice is saved under SORT_BY_LOG through the editor that onResume
 * creates, so the sort dialog depends on onResume having run first. Pressing Back while no timer,
 * alarm or stopwatch is running stops TimerService and marks a complete exit, which onDestroy then
 * carries out.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.githang.statusbar.StatusBarCompat;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.ExportDialog;
import com.telmelio.timers4meplus.dialog.TimerControlPanelDialog;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.LogFragmentAdapter;
import com.telmelio.timers4meplus.publicfunction.FilePickerUtils;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.service.TimerService;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyNotificationManager;
import com.telmelio.timers4meplus.view.BottomTabUserController;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.HashMap;

public class TimerLog extends AppCompatActivity implements CategoryLogFragment.OnArticleSelectedListener, TitlePageIndicator.OnCenterItemClickListener {
    /**
     * Page indexes in the pager; setIndicator opens TODAY_LOG_FRAGMENT first, and
     * CATEGORY_SHOW_LOG_FRAGMENT is the page that stays hidden until a category is picked.
     */
    public static final int EARLIER_LOG_FRAGMENT = 0;
    public static final int TODAY_LOG_FRAGMENT = 1;
    public static final int TIMER_LOG_FRAGMENT = 2;
    public static final int ALARM_LOG_FRAGMENT = 3;
    public static final int STOPWATCH_LOG_FRAGMENT = 4;
    public static final int CATEGORY_SHOW_LOG_FRAGMENT = 5;

    private static final int REQUEST_CODE_EXPORT = 0;
    public static final String SORT_BY_LOG = "Sort by";
    public static final int STOPWATCH_LOG_FLAG = -2;
    private static final String TAG = "TIMER_LOG";

    /**
     * Page index that decides the menu; onPageSelected sets it, and onPrepareOptionsMenu replaces
     * it with the stored "pageNum".
     */
    int mMenuId = 1;
    /**
     * Static, so fragments can reach the adapter; each call to setIndicator replaces it with a new
     * adapter bound to this activity.
     */
    public static LogFragmentAdapter mAdapter;
    private MyNotificationManager notificationManager;
    private TitlePageIndicator mIndicator;
    private ViewPager mPager;
    /**
     * Set only by the Back-key path, when nothing is running; onDestroy reads it to decide whether
     * to end the whole app.
     */
    private boolean mCompleteExit = false; // is the option of complete exit
    private Timers4MePlus timers4MePlus;
    private MenuItem logSortItem;
    private SharedPreferences mSharedPreferences;
    private Intent timerService;
    private Context context;
    /**
     * The screen lock is taken in onResume when "keep_screen_on" is set, and released in onPause.
     */
    private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();


    private static final String EXTRA_PERMISSIONS = "android.permission.READ_EXTERNAL_STORAGE";
    private static final int REQUEST_CODE_SELECT_FOLDER = 100;
    /**
     * Created in onResume and used by the sort dialog's click listener, so that dialog must not be
     * shown before the first onResume.
     */
    private SharedPreferences.Editor editor;
    private Object object;
    private int defaultLogOrder;
    private LinearLayout linearLayout;

    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views inflated afterwards use the
        // chosen day or night theme.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
         context = getApplicationContext();

        setContentView(R.layout.timer_log_list);

        // A true themeID goes with the day resources here and in the menu and dialogs below, and
        // false goes with the night ones.
        if (ThemeSettings.themeID) {
            StatusBarCompat.setStatusBarColor(TimerLog.this, getResources().getColor(R.color.actionbar), false);
        } else {
            StatusBarCompat.setStatusBarColor(TimerLog.this, getResources().getColor(R.color.actionbar_night), false);
        }
        linearLayout = (LinearLayout) findViewById(R.id.bottomTab);




        timers4MePlus = (Timers4MePlus) this.getApplicationContext();
        timers4MePlus.addActivity(this);
        notificationManager = new MyNotificationManager(this);
        timerService = new Intent(this, TimerService.class);

        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing stored, the order defaults to 3, which the sort dialog lists as its fifth
        // entry.
        defaultLogOrder = mSharedPreferences.getInt(SORT_BY_LOG, 3);


        setIndicator();

        // Make sure text scale is 1.0f.
        Configuration config = getResources().getConfiguration();
        // Resetting fontScale to 1.0 keeps the log layouts the same size whatever the system text
        // size is; the configuration is updated only when it differs.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The bottom tab is rebuilt from scratch so that it is laid out again for the new
        // configuration.
        linearLayout.removeAllViews();
        BottomTabUserController bottomTabUserController = new BottomTabUserController(this, null);
        linearLayout.addView(bottomTabUserController);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (ThemeSettings.themeID) {
            getMenuInflater().inflate(R.menu.timerlog_day, menu);
        } else {
            getMenuInflater().inflate(R.menu.timerlog, menu);
        }
        // The sort item is kept here, but onPrepareOptionsMenu looks it up again from the menu it
        // is given.
        logSortItem = menu.findItem(R.id.log_sort);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled case breaks out to the same super call, so the result is always whatever
        // the base class returns.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, StartPage.class);
                startActivity(intent);
                break;
            case R.id.setting:
                Intent intent4 = new Intent(this, Preferences.class);
                startActivity(intent4);
                break;
            case R.id.delete_all_log:
                deleteAllLog();
                break;
            case R.id.log_export:
                performExport();
                break;
            case R.id.log_sort:
                showLogSortDialog();
                break;
            case R.id.day_or_night:

                // switch between day and night theme
                ThemeSettings.toggleTheme();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("themeID", "" + ThemeSettings.themeID);
                recreate();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void completeExit() {
        // The status-bar notification is cancelled only while "show_icon" is on (true by default);
        // afterwards every tracked activity is finished and the process ends.
        if (mSharedPreferences.getBoolean("show_icon", true)) {
            notificationManager.cancel();
        }
        timers4MePlus.finishAll();
        System.exit(0);
    }

    /**
     * Asks for confirmation first; Cancel closes the dialog and changes nothing. In the day theme
     * the warning icon is tinted with the day colour.
     */
    private void deleteAllLog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.delete_all_log_title);
        alertDialog.setMessage(R.string.delete_all_log_mes);
        Drawable drawable = getResources().getDrawable(android.R.drawable.stat_sys_warning);
        if (ThemeSettings.themeID) {
            drawable.setColorFilter(getResources().getColor(R.color.default_start_day), PorterDuff.Mode.SRC_IN);
            alertDialog.setIcon(drawable);
        } else {
            alertDialog.setIcon(drawable);

        }

        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        timers4MePlus.myDataBaseAdapter.deleteAllTimerLogInfo();
                        // A fresh TimerLog replaces this one so the log pages reload without the
                        // deleted entries.
                        Intent intent = new Intent(TimerLog.this, TimerLog.class);
                        startActivity(intent);
                        finish();
                    }

                });

        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.create().show();
    }

    private void performExport() {
        // An empty stored folder URI means no export folder has been chosen yet.
        String exportLocationUriStr = mSharedPreferences.getString("export_location_uri", "");

        if (TextUtils.isEmpty(exportLocationUriStr)) {
            // Opens the system folder picker with read and write grants; onActivityResult saves
            // the chosen folder and then opens the export dialog.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_SELECT_FOLDER);
        } else {
            // A folder is already known, so the export dialog opens straight away using the
            // current sort order.
            ExportDialog exportDB = new ExportDialog(TimerLog.this, timers4MePlus,
                    mSharedPreferences, defaultLogOrder);
            exportDB.showDialog();
        }
    }

    private void setIndicator() {
        mAdapter = new LogFragmentAdapter(this, getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // A limit of 5 keeps up to five pages on each side of the current one alive, so switching
        // between log pages does not rebuild them.
        mPager.setOffscreenPageLimit(5);
        mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        ThemeSettings.setLogIndicatorColor(mIndicator,context);
        mIndicator.setViewPager(mPager);
        // The adapter's last page, the category page, is hidden by lowering the count by one;
        // onArticleSelected raises the count again to show it.
        mAdapter.setCount(mAdapter.getCount() - 1);// hide the last page
        mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        mIndicator.setSelectedColor(0xff66CCFF);
        mIndicator.setFooterColor(0xff66CCFF);
        mIndicator.setOnCenterItemClickListener(this);

        // The screen opens on the today page, which is the only page where the sort item is made
        // visible.
        mIndicator.setCurrentItem(TODAY_LOG_FRAGMENT);


        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Invalidating the menu makes onPrepareOptionsMenu run again, and that method
                // reads the "pageNum" saved just below to show or hide the sort item.
                ActivityCompat.invalidateOptionsMenu(TimerLog.this);

                mMenuId = position;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt("pageNum", position);
                editor.apply();
            }

        });
    }

    @Override
    public void onCenterItemClick(int position) {
        // Position 0 is the earlier-logs page; a centre tap on its title opens a date picker
        // through the static today fragment.
        if (position == 0) {
            LogFragment.mLogFragmentToday.showDatePickerDialog(mPager, mIndicator, TimerLog.this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled here, not auto-repeats, and the key is always
        // passed on to the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            boolean hasActiveTimer = timers4MePlus.myDataBaseAdapter
                    .haveActiveTimer();
            boolean hasActiveAlarm = Alarms
                    .haveActiveAlarm(TimerLog.this);

            boolean shouldShowStopwatch = getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0).getBoolean("STOPWATCH_IS_START", false);

            // If any timer, alarm or stopwatch is running, TimerService keeps going and Back
            // simply leaves the screen.
            if (hasActiveTimer || hasActiveAlarm || shouldShowStopwatch) {

            } else {
                // Nothing is running, so the service is stopped and onDestroy will end the app.
                mCompleteExit = true;
                stopService(timerService);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCompleteExit) {
            // The exit runs after super.onDestroy, so the activity has finished its own teardown
            // before the process ends.
            completeExit();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The page comes from preferences, with 1 (today) as the default when nothing is stored.
        mMenuId = mSharedPreferences.getInt("pageNum", 1);


        // The earlier, timer, alarm and stopwatch pages hide the sort item. The category page (5)
        // matches neither check, so the item keeps whatever visibility it already has.
        if (mMenuId == EARLIER_LOG_FRAGMENT || mMenuId == TIMER_LOG_FRAGMENT || mMenuId == ALARM_LOG_FRAGMENT || mMenuId == STOPWATCH_LOG_FRAGMENT) {
            menu.findItem(R.id.log_sort).setVisible(false);
        }

        if (mMenuId == TODAY_LOG_FRAGMENT) {
            menu.findItem(R.id.log_sort).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows six sort entries in a grid: three on the first row with the "sort" icons and three on
     * the second with the "usort" icons. Each entry maps to a stored sort code.
     */
    private void showLogSortDialog() {
        final TimerControlPanelDialog timerControlPanelDialog = new TimerControlPanelDialog(TimerLog.this);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timerControlPanelDialog.cancel();
                int sort = 0;
                // Maps grid position to stored code. Positions 0 to 2 give the even codes 0, 2 and
                // 4, and positions 3 to 5 give the odd codes 1, 3 and 5. For example, tapping
                // position 4 stores 3, the default order.
                switch (position) {
                    case 0:
                        sort = 0;
                        break;
                    case 1:
                        sort = 2;
                        break;
                    case 2:
                        sort = 4;
                        break;
                    case 3:
                        sort = 1;
                        break;
                    case 4:
                        sort = 3;
                        break;
                    case 5:
                        sort = 5;
                        break;
                }
                // commit writes the new order at once, before the today page redraws with
                // notifyDataSetChanged below.
                editor.putInt(SORT_BY_LOG, sort);
                editor.commit();
                defaultLogOrder = sort;
                LogFragment.mLogFragmentToday.notifyDataSetChanged();

            }
        };
        String[] texts = new String[]{
                getString(R.string.timer_log_start_time),
                getString(R.string.timer_log_label),
                getString(R.string.timer_log_end_time),
                getString(R.string.timer_log_start_time),
                getString(R.string.timer_log_label),
                getString(R.string.timer_log_end_time)};

        // Reverses the mapping above to mark the entry now in use. For example, a stored 3
        // replaces texts[4] with the marked label text, and a stored 1 marks texts[3].
        int resource = mSharedPreferences.getInt(SORT_BY_LOG, 3);
        // mark the entry of the current sort order
        switch (resource) {
            case 0:
                texts[0] = getString(R.string.get_timer_log_start_time);
                break;
            case 2:
                texts[1] = getString(R.string.get_timer_log_label);
                break;
            case 4:
                texts[2] = getString(R.string.get_timer_log_end_time);
                break;
            case 1:
                texts[3] = getString(R.string.get_timer_log_start_time);
                break;
            case 3:
                texts[4] = getString(R.string.get_timer_log_label);
                break;
            case 5:
                texts[5] = getString(R.string.get_timer_log_end_time);
                break;
        }


        // Both branches pass the same texts, listener and layout; only the icon set differs
        // between the day and night themes.
        if (ThemeSettings.themeID) {
            timerControlPanelDialog.show(
                    texts,
                    new int[]{R.drawable.ic_sort_sizeplus_day,R.drawable.ic_sort_sizeplus_day,R.drawable.ic_sort_sizeplus_day,R.drawable.ic_usort_sizeplus_day,R.drawable.ic_usort_sizeplus_day,R.drawable.ic_usort_sizeplus_day},
                    onItemClickListener,
                    R.layout.gridview_menu, R.id.gridview);
        } else {
            timerControlPanelDialog.show(
                    texts,
                    new int[]{R.drawable.ic_sort_sizeplus,R.drawable.ic_sort_sizeplus,R.drawable.ic_sort_sizeplus,R.drawable.ic_usort_sizeplus,R.drawable.ic_usort_sizeplus,R.drawable.ic_usort_sizeplus},
                    onItemClickListener,
                    R.layout.gridview_menu, R.id.gridview);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wake lock is taken here and released in onPause, so it is only held while this
        // screen is in the foreground.
        boolean keepScreenOn = mSharedPreferences.getBoolean("keep_screen_on", false);
        if (keepScreenOn) {
            alarmAlertWakeLock.acquireScreenWakeLock(TimerLog.this);
        }
        // The sort order is reloaded on every resume, so a change made elsewhere is used by the
        // next export.
        defaultLogOrder = mSharedPreferences.getInt(SORT_BY_LOG, 3);
        int  sortOrder = mSharedPreferences.getInt(SORT_BY_LOG, 3);
        editor =  mSharedPreferences.edit();
        // Refreshing the adapter makes the pages reflect any log changes made while this screen
        // was in the background.
        mAdapter.notifyDataSetChanged();
        mAdapter.getItemPosition(object);
        Log.d("TAG", "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        alarmAlertWakeLock.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    @Override
    public void onArticleSelected(int id, int position) {
        // The category's label becomes the title of the shown page, so the id must belong to a
        // category the application object knows about.
        Category category = timers4MePlus.getCategoryById(id);
        // Undoes the hiding done in setIndicator, so the category page at index 5 exists again
        // before the pager moves to it.
        mAdapter.setCount(mAdapter.getCount() + 1);
        final String categoryName = category.getLabel();
        mIndicator.setCurrentItem(6);
        // The title is written into the adapter's shared CONTENT array, and the indicator is
        // refreshed afterwards so it shows the new title.
        LogFragmentAdapter.CONTENT[CATEGORY_SHOW_LOG_FRAGMENT] = categoryName;
        // The category page is told which category and list position to show before the pager
        // switches to it.
        LogFragment.mLogFragmentCategoryShow.setcontext(id, position);
        mIndicator.notifyDataSetChanged();
        mPager.setCurrentItem(CATEGORY_SHOW_LOG_FRAGMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only a successful folder-picker result is handled; if the user backs out, nothing is
        // stored and no export dialog opens.
        if (requestCode == REQUEST_CODE_SELECT_FOLDER
                && resultCode == RESULT_OK) {
            if (resultData != null && resultData.getData() != null) {
                // save uri the user select
                FilePickerUtils.saveLocationUri(this, resultData.getData(),
                        Timers4MePlus.PREFS_NAME,
                        "export_location_uri");

                // Once the folder is saved, the export goes ahead right away, so one menu tap
                // covers both choosing the folder and exporting.
                ExportDialog exportDialog = new ExportDialog(this,
                        timers4MePlus, mSharedPreferences,
                        defaultLogOrder);
                exportDialog.showDialog();
            }
        }
    }
}
