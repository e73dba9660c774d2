/*
 * Wraps one SQLite database per profile and gives typed insert, update, delete and query helpers
 * over five tables: timers (AlarmInfos), task sub-timers (TaskAlarmInfos), alarm clocks (alarms),
 * a history log (TimerLog) and Category. The nested DatabaseHelper builds the schema for a new
 * file and migrates older stored versions in onUpgrade. The nested *Columns classes hold column
 * names, projection arrays and cursor index constants, and their order must match both the CREATE
 * statements and those projections. Callers build the adapter with a Context and must call open()
 * or getSQLiteDatabase() before any data method, because those methods all use the handle that
 * open() sets. Most queries return a live Cursor that the caller must close. Several catch
 * exceptions, print them and return null, and some recreate the core tables when a query or insert
 * throws.
 */
package com.telmelio.timers4meplus.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An instance keeps only the context, the helper and the open handle. open() does nothing while
 * the handle is open, so repeated open() calls reuse one connection until close().
 */
public class MyDataBaseAdapter {

    /**
     * Log timestamps are written and compared as text in this fixed-width, zero-padded form with
     * the most significant field first. Plain string comparison in the range queries therefore
     * orders them the same as time does: hour 09 sorts before 10. The single static instance is
     * what getDBTimestmpFormat hands out.
     */
    private static final SimpleDateFormat DB_TIMESTAMP_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String DB_NAME = "Timer4MePlus.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     * onUpgrade only has branches for stored versions below 32, equal to 32, and equal to 33, so a
     * later version step needs its own branch there.
     */
    private static final int DB_VERSION = 34;
    /**
     * These table names must match the names inside the CREATE, ALTER and DROP strings, which
     * spell them out literally instead of using these constants.
     */
    private static final String DB_TABLE_TIMER = "AlarmInfos";
    private static final String DB_TABLE_ALARMS = "alarms";
    private static final String DB_TABLE_TIMER_LOG = "TimerLog";
    private static final String DB_TABLE_TASK_TIMER = "TaskAlarmInfos";
    private static final String DB_TABLE_CATEGORY = "Category";

    /**
     * On a freshly created database this column order is what select * and null-projection queries
     * return. It matches TimersColumns' index constants; for example, status is the eleventh
     * column, at index 10. The insert and update methods store the photo path in other1 and the
     * description string in other2.
     */
    private static final String DB_CREATE_TABLE_TIMER = "CREATE TABLE AlarmInfos(_id INTEGER PRIMARY KEY,category INTEGER,position INTEGER,iconuri VARCHAR(100),labelcolor INTEGER NOT NULL,message VARCHAR(30) NOT NULL,totaltime INTEGER NOT NULL,remaintime INTEGER NOT NULL,ringtoneuri VARCHAR(100),vibrate BOOLEAN NOT NULL,status INTEGER NOT NULL,starttime UNSIGNED BIG INT,lastusedtime UNSIGNED BIG INT,predictendtime UNSIGNED BIG INT,planedendtime UNSIGNED BIG INT,repeatmode TINYINT,repeattimes TINYINT NOT NULL,currentbound TINYINT NOT NULL,triggermode TINYINT,triggertimerid INTEGER,volume TINYINT,snooze INTEGER,vibratepattern TINYINT,other1 VARCHAR(100),other2 VARCHAR(100),taskmodel INTEGER,ringduration UNSIGNED BIG INT,snoozeduration UNSIGNED BIG INT,earlyring UNSIGNED BIG INT,ringinsilent BOOLEAN,ringinphonecall BOOLEAN,ringtts BOOLEAN,ringfadein BOOLEAN,ringled BOOLEAN,targettimer BOOLEAN);";
    /**
     * starttime and endtime hold text formatted by DB_TIMESTAMP_Format. The type name INTERGER on
     * category still contains INT, so SQLite gives that column integer affinity.
     */
    private static final String DB_CREATE_TABLE_TIMER_LOG ="CREATE TABLE TimerLog(_id INTEGER PRIMARY KEY,iconuri VARCHAR(100),timerid INTEGER,category INTERGER,timerlabel VARCHAR(30),timercolor INTEGER,startstatus INTEGER,starttime TIMESTAMP,endstatus INTEGER,endtime TIMESTAMP,plannedduration INTEGER,snoozeduration INTEGER,dismissduration INTEGER,other1 VARCHAR(100),other2 VARCHAR(100));";
    /**
     * The two seed rows in onCreate fill 23 of these columns through DB_INSERT_ALARM and leave the
     * rest NULL.
     */
    private static final String DB_CREATE_TABLE_ALARMS = "CREATE TABLE alarms (_id INTEGER PRIMARY KEY,hour INTEGER, minutes INTEGER, daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, category INTEGER, iconuri TEXT, photorealpath TEXT, messagecolor INTEGER, alarmdescription TEXT, other1 TEXT, other2 TEXT,triggermode INTEGER, triggertimer INTEGER, volume INTEGER, earlyring UNSIGNED BIG INT, snoozecount INTEGER, ringduration UNSIGNED BIG INT, ringinsilent BOOLEAN, ringinphonecall BOOLEAN, ringtts BOOLEAN, ringfadein BOOLEAN, ringled BOOLEAN, snoozeduration UNSIGNED BIG INT, year INTEGER, month INTEGER, day INTEGER, repeatmode INTEGER, definedMode INTEGER, interval INTEGER, monthmode INTEGER, endtimemode INTEGER, endtime UNSIGNED BIG INT, repeattime INTEGER );";


    /**
     * The first 25 columns are the same as in AlarmInfos. After them come parentid, tasksort,
     * other3 and other4 in place of taskmodel, so every ring-setting column sits three positions
     * later than in AlarmInfos. For example, ringduration is at 29 here and at 26 there, and the
     * TASK_ index constants encode that shift.
     */
    private static final String DB_CREATE_TABLE_TASK_TIMER = "CREATE TABLE TaskAlarmInfos(_id INTEGER PRIMARY KEY,category INTERGER,position INTEGER,iconuri VARCHAR(100),labelcolor INTEGER NOT NULL,message VARCHAR(30) NOT NULL,totaltime INTEGER NOT NULL,remaintime INTEGER NOT NULL,ringtoneuri VARCHAR(100),vibrate BOOLEAN NOT NULL,status INTEGER NOT NULL,starttime UNSIGNED BIG INT,lastusedtime UNSIGNED BIG INT,predictendtime UNSIGNED BIG INT,planedendtime UNSIGNED BIG INT,repeatmode TINYINT,repeattimes TINYINT NOT NULL,currentbound TINYINT NOT NULL,triggermode TINYINT,triggertimerid INTEGER,volume TINYINT,snooze INTEGER,vibratepattern TINYINT,other1 VARCHAR(100),other2 VARCHAR(100),parentid INTEGER,tasksort INTEGER,other3  INTEGER,other4 VARCHAR(100),ringduration UNSIGNED BIG INT,snoozeduration UNSIGNED BIG INT,earlyring UNSIGNED BIG INT,ringinsilent BOOLEAN,ringinphonecall BOOLEAN,ringtts BOOLEAN,ringfadein BOOLEAN,ringled BOOLEAN,targettimer BOOLEAN);";


    /**
     * CategoryColumns.SMALLICONURI holds the icon column name exactly as written here, so the two
     * must change together.
     */
    private static final String DB_CREATE_TABLE_CATEGORY = "CREATE TABLE Category(_id INTEGER PRIMARY KEY,ischecked INTEGER,label VARCHAR(30),samlliconuri VARCHAR(100),largeiconuri VARCHAR(100));";
    /**
     * Prefix that InitializationTableCategory completes with one values tuple for each explicit
     * _id from 0 through 19.
     */
    private static final String DB_INSERT_CATEGORY = "INSERT INTO Category(_id, ischecked, label, samlliconuri, largeiconuri) VALUES ";
    /**
     * Despite INSERT in the names, this and the next constant are UPDATE statements that set
     * snoozeduration to -1 on every existing row. They run right after that column is added, when
     * every value in it would otherwise be NULL.
     */
    private static final String DB_INSERT_SD_TIMER = "UPDATE AlarmInfos SET snoozeduration = -1;";
    private static final String DB_INSERT_SD_ALARM = "UPDATE alarms SET snoozeduration = -1;";
    /**
     * Column list for the seed alarms. The values tuple appended in onCreate must give its 23
     * values in exactly this order.
     */
    private static final String DB_INSERT_ALARM = "INSERT INTO alarms (hour, minutes, daysofweek, alarmtime, enabled, vibrate, message, alert, category, iconuri, photorealpath, messagecolor,snoozeduration,year,month,day,repeatmode,definedMode,interval,monthmode,endtimemode,endtime,repeattime ) VALUES ";

    /**
     * Each ALTER TABLE adds one column at the end of its table. SQLite rejects adding a column
     * that already exists, so each statement may run only once against a given table, and
     * onUpgrade picks which group runs from the stored version.
     */
    private static final String DB_ADD_TT_TIMER = "ALTER TABLE AlarmInfos ADD targettimer BOOLEAN";
    private static final String DB_ADD_ER_TIMER = "ALTER TABLE AlarmInfos ADD earlyring UNSIGNED BIG INT";
    private static final String DB_ADD_RD_TIMER = "ALTER TABLE AlarmInfos ADD ringduration UNSIGNED BIG INT";
    private static final String DB_ADD_RS_TIMER = "ALTER TABLE AlarmInfos ADD ringinsilent BOOLEAN";
    private static final String DB_ADD_RIPC_TIMER = "ALTER TABLE AlarmInfos ADD ringinphonecall BOOLEAN";
    private static final String DB_ADD_RTS_TIMER = "ALTER TABLE AlarmInfos ADD ringtts BOOLEAN";
    private static final String DB_ADD_RF_TIMER = "ALTER TABLE AlarmInfos ADD ringfadein BOOLEAN";
    private static final String DB_ADD_RL_TIMER = "ALTER TABLE AlarmInfos ADD ringled BOOLEAN";
    private static final String DB_ADD_SD_TIMER = "ALTER TABLE AlarmInfos ADD snoozeduration UNSIGNED BIG INT";

    /**
     * Columns for the alarms table. AddFieldsForDB32 and AddFieldsForDB33 both use the year and
     * repeat-rule statements, while for version 32 onUpgrade adds month and day separately.
     */
    private static final String DB_ADD_TM_ALARM = "ALTER TABLE alarms ADD triggermode INTEGER";
    private static final String DB_ADD_TT_ALARM = "ALTER TABLE alarms ADD triggertimer INTEGER";
    private static final String DB_ADD_V_ALARM = "ALTER TABLE alarms ADD volume INTEGER";
    private static final String DB_ADD_ER_ALARM = "ALTER TABLE alarms ADD earlyring UNSIGNED BIG INT";
    private static final String DB_ADD_SC_ALARM = "ALTER TABLE alarms ADD snoozecount INTEGER";
    private static final String DB_ADD_RD_ALARM = "ALTER TABLE alarms ADD ringduration UNSIGNED BIG INT";
    private static final String DB_ADD_RS_ALARM = "ALTER TABLE alarms ADD ringinsilent BOOLEAN";
    private static final String DB_ADD_RIPC_ALARM = "ALTER TABLE alarms ADD ringinphonecall BOOLEAN";
    private static final String DB_ADD_RTS_ALARM = "ALTER TABLE alarms ADD ringtts BOOLEAN";
    private static final String DB_ADD_RF_ALARM = "ALTER TABLE alarms ADD ringfadein BOOLEAN";
    private static final String DB_ADD_RL_ALARM = "ALTER TABLE alarms ADD ringled BOOLEAN";
    private static final String DB_ADD_SD_ALARM = "ALTER TABLE alarms ADD snoozeduration UNSIGNED BIG INT";
    private static final String DB_ADD_Day_ALARM = "ALTER TABLE alarms ADD day INTEGER";
    private static final String DB_ADD_YEAR_ALARM = "ALTER TABLE alarms ADD year INTEGER";
    private static final String DB_ADD_MONTH_ALARM = "ALTER TABLE alarms ADD month INTEGER";
    private static final String DB_ADD_RM_ALARM = "ALTER TABLE alarms ADD repeatmode INTEGER";
    private static final String DB_ADD_DM_ALARM = "ALTER TABLE alarms ADD definedMode INTEGER";
    private static final String DB_ADD_I_ALARM = "ALTER TABLE alarms ADD interval INTEGER";
    private static final String DB_ADD_MM_ALARM = "ALTER TABLE alarms ADD monthmode INTEGER";
    private static final String DB_ADD_ETM_ALARM = "ALTER TABLE alarms ADD endtimemode INTEGER";
    private static final String DB_ADD_ET_ALARM = "ALTER TABLE alarms ADD endtime UNSIGNED BIG INT";
    private static final String DB_ADD_RT_ALARM = "ALTER TABLE alarms ADD repeattime INTEGER";

    /**
     * The same ring-setting columns for the task table; only AddFieldsForDB32 runs these.
     */
    private static final String DB_ADD_TT_TASK = "ALTER TABLE TaskAlarmInfos ADD targettimer BOOLEAN";
    private static final String DB_ADD_ER_TASK = "ALTER TABLE TaskAlarmInfos ADD earlyring UNSIGNED BIG INT";
    private static final String DB_ADD_RD_TASK = "ALTER TABLE TaskAlarmInfos ADD ringduration UNSIGNED BIG INT";
    private static final String DB_ADD_RS_TASK = "ALTER TABLE TaskAlarmInfos ADD ringinsilent BOOLEAN";
    private static final String DB_ADD_RIPC_TASK = "ALTER TABLE TaskAlarmInfos ADD ringinphonecall BOOLEAN";
    private static final String DB_ADD_RTS_TASK = "ALTER TABLE TaskAlarmInfos ADD ringtts BOOLEAN";
    private static final String DB_ADD_RF_TASK = "ALTER TABLE TaskAlarmInfos ADD ringfadein BOOLEAN";
    private static final String DB_ADD_RL_TASK = "ALTER TABLE TaskAlarmInfos ADD ringled BOOLEAN";
    private static final String DB_ADD_SD_TASK = "ALTER TABLE TaskAlarmInfos ADD snoozeduration UNSIGNED BIG INT";
    /**
     * Column used as the label lookup key by fetchAlarmClockDataByTarget, fetchTimerDataByTarget
     * and insetAlarm, and exposed as TimersColumns.MSG.
     */
    private static final String MESSAGE = "message";
    private static final String[] ALARM_QUERY_COLUMEN = { "_id", "hour", "minutes", "daysofweek", "alarmtime", "enabled", "vibrate", MESSAGE, "alert", "category", "iconuri", "photorealpath", "messagecolor", "alarmdescription", "other1", "other2", "triggermode", "triggertimer", "volume", "earlyring", "snoozecount", "ringduration", "ringinsilent", "ringinphonecall", "ringtts", "ringfadein", "ringled", "snoozeduration", "year", "month", "day", "repeatMode", "definedMode", "interval", "monthMode", "endTimeMode", "endTime", "repeatTimes" };
    /**
     * Null until open() runs, and every data method dereferences it, so calling one first throws
     * NullPointerException. After close() it stays non-null but closed; isOpen() then returns
     * false, so the next open() replaces it.
     */
    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Created in open() for the profile selected at that moment. Closing it also closes the
     * database it opened.
     */
    private DatabaseHelper mDatabaseHelper = null;
    /**
     * Used to build the helper and to read the selected profile in open().
     */
    private Context mContext = null;

    /**
     * SQLiteOpenHelper calls onCreate for a new database file, and onUpgrade when the stored
     * version is below the one passed to the constructor. Both run inside getWritableDatabase,
     * wrapped in the helper's transaction, so a throwing statement rolls the whole step back.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Only the rebuild for stored versions below 32 uses these. IF EXISTS keeps a missing
         * table from failing the drop.
         */
        private static final String DB_DROP_TABLE_TIMER = "DROP TABLE IF EXISTS AlarmInfos;";
        private static final String DB_DROP_TABLE_TIMER_LOG =  "DROP TABLE IF EXISTS TimerLog;";
        private static final String DB_DROP_TABLE_ALARMS =  "DROP TABLE IF EXISTS alarms;";
        private static final String DB_DROP_TABLE_TASK_TIMER =  "DROP TABLE IF EXISTS TaskAlarmInfos;";

        /**
         * Passes a null CursorFactory, so default cursors are used. name selects the profile file
         * and version is the schema version to reach.
         */
        DatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        /**
         * Runs once per new database file. It creates the four data tables, seeds two alarms, then
         * creates and seeds Category. Category can come after the alarm inserts because the seed
         * alarms only store a category number, and no foreign key ties them to that table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE_TABLE_TIMER);
            db.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            db.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            db.execSQL(DB_CREATE_TABLE_ALARMS);
            // Seed alarm with hour 8, minutes 30, alarmtime 0, enabled 0, vibrate 1, empty label
            // and alert, and -1 for both messagecolor and snoozeduration. Its category number
            // comes from EnumCategory.WORK.
            db.execSQL(DB_INSERT_ALARM + "(8, 30, 31, 0, 0, 1, '', ''," + EnumManager.EnumCategory.WORK.getValue() + ",'','',-1,-1,2018,8,2,5,1,1,1,1,1,1);");
            // Second seed alarm at hour 9. SQLite reads the literal 00 as the integer 0, so
            // minutes is 0. It takes the NAP category and a different daysofweek code, and matches
            // the first seed in its other values.
            db.execSQL(DB_INSERT_ALARM + "(9, 00, 9, 0, 0, 1, '', ''," + EnumManager.EnumCategory.NAP.getValue() + ",'','',-1,-1,2018,8,2,5,1,1,1,1,1,1);");
            db.execSQL(DB_CREATE_TABLE_CATEGORY);
            // Seeds the category rows right after the table exists, so ids 0 to 19 are present
            // before any caller updates a category by id.
            InitializationTableCategory(db);
        }

        /**
         * Worked cases: a stored version of 31 drops everything and rebuilds; 32 takes the second
         * branch; 33 takes the else branch. Any stored version of 34 or above reaches neither
         * branch and changes nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // A database older than 32 is dropped and recreated here with the current schema, so
            // it skips the version 32 and 33 blocks below.
            if(  oldVersion < 32) {

                // Drops a table named log, which the current schema does not define, along with
                // the four tables that onCreate rebuilds. Rows in those tables are lost.
                db.execSQL("DROP TABLE IF EXISTS log;");
                db.execSQL(DB_DROP_TABLE_TIMER);
                db.execSQL(DB_DROP_TABLE_ALARMS);
                db.execSQL(DB_DROP_TABLE_TIMER_LOG);
                db.execSQL(DB_DROP_TABLE_TASK_TIMER);
                // Rebuilds the current schema and seeds the defaults. The return skips the
                // incremental steps below, since the new tables already have every column.
                onCreate(db);
                return;
            }

            // Version 32 gets the category table, the category remap, the version 32 columns and
            // month and day. Version 33 gets the version 33 columns.
            if( oldVersion <= 32 ){

                // updateFor32 adds year but not month or day. The two ALTERs that follow add the
                // remaining date columns, which the seed INSERT and insertNewAlarm write.
                updateFor32( db );
                db.execSQL(DB_ADD_MONTH_ALARM);
                db.execSQL(DB_ADD_Day_ALARM);
            } else if( oldVersion <= 33 ) {

                AddFieldsForDB33(db);
            }
        }

        /**
         * Runs in this order: create and seed Category, renumber categories in the four data
         * tables, add the new columns, then set volume to -1 on every timer row. The renumbering
         * must run exactly once: a second run would shift the values again, turning an already
         * renumbered 3 into 5.
         */
        public void updateFor32( SQLiteDatabase db ) {

            db.execSQL(DB_CREATE_TABLE_CATEGORY);
            InitializationTableCategory(db);

            UpdateCategoryValueForDB32(db);
            AddFieldsForDB32(db);

            ContentValues values = new ContentValues();
            values.put( TimersColumns.VOLUME,-1);
            // A null where clause updates every AlarmInfos row, so all migrated timers end up with
            // volume -1. insertData treats volume -1 as the case that stores
            // AlarmInfo.SNOOZE_COUNT in snooze.
            db.update(DB_TABLE_TIMER,values,null,null);
        }

        /**
         * Inserts rows with explicit _id 0 to 19, each unchecked and with empty label and icon
         * strings. Running it against a table that already holds these ids fails on the primary
         * key.
         */
        private void InitializationTableCategory(SQLiteDatabase db) {
            db.execSQL(DB_INSERT_CATEGORY +"(0, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(1, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(2, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(3, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(4, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(5, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(6, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(7, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(8, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(9, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(10, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(11, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(12, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(13, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(14, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(15, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(16, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(17, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(18, 0, '', '', '');");
            db.execSQL(DB_INSERT_CATEGORY +"(19, 0, '', '', '');");
        }

        /**
         * Renumbers category values in place, and each statement sees the previous one's result.
         * Traced for AlarmInfos: 2 becomes 999, then 1001 after the +2 step, then 4; 1 becomes 3;
         * 5 becomes 7; 0 and any negative value get +1. Order matters: if the +1 step ran before
         * the +2 step, 0 would end at 3 instead of 1.
         */
        private void UpdateCategoryValueForDB32(SQLiteDatabase db) {

            db.execSQL( "UPDATE "+DB_TABLE_TIMER+" SET category=999 WHERE category="+2);
            db.execSQL( "UPDATE "+DB_TABLE_TIMER+" SET category=category+2 WHERE category>"+0);
            db.execSQL( "UPDATE "+DB_TABLE_TIMER+" SET category=category+1 WHERE category<"+1);
            db.execSQL( "UPDATE "+DB_TABLE_TIMER+" SET category="+ 4 +" WHERE category=1001");

            db.execSQL( "UPDATE "+DB_TABLE_ALARMS+" SET category=999 WHERE category="+2);
            db.execSQL( "UPDATE "+DB_TABLE_ALARMS+" SET category=category+2 WHERE category>"+0);
            db.execSQL( "UPDATE "+DB_TABLE_ALARMS+" SET category=category+1 WHERE category<"+1);
            db.execSQL( "UPDATE "+DB_TABLE_ALARMS+" SET category="+4+" WHERE category=1001");
            // AlarmInfos has no step like this one. In the other three tables it turns 19 into 2,
            // which catches rows that held 17 before the +2 step. A row that held 19 beforehand
            // has already become 21 and is not caught.
            db.execSQL( "UPDATE "+DB_TABLE_ALARMS+" SET category="+2+" WHERE category="+19);


            db.execSQL( "UPDATE "+DB_TABLE_TIMER_LOG+" SET category=999 WHERE category="+2);
            db.execSQL( "UPDATE "+DB_TABLE_TIMER_LOG+" SET category=category+2 WHERE category>"+0);
            db.execSQL( "UPDATE "+DB_TABLE_TIMER_LOG+" SET category=category+1 WHERE category<"+1);
            db.execSQL( "UPDATE "+DB_TABLE_TIMER_LOG+" SET category="+4+" WHERE category=1001");
            db.execSQL( "UPDATE "+DB_TABLE_TIMER_LOG+" SET category="+2+" WHERE category="+19);

            db.execSQL( "UPDATE "+DB_TABLE_TASK_TIMER+" SET category=999 WHERE category="+2);
            db.execSQL( "UPDATE "+DB_TABLE_TASK_TIMER+" SET category=category+2 WHERE category>"+0);
            db.execSQL( "UPDATE "+DB_TABLE_TASK_TIMER+" SET category=category+1 WHERE category<"+1);
            db.execSQL( "UPDATE "+DB_TABLE_TASK_TIMER+" SET category="+4+" WHERE category=1001");
            db.execSQL( "UPDATE "+DB_TABLE_TASK_TIMER+" SET category="+2+" WHERE category="+19);

        }

        /**
         * Appends columns to the three tables in the order listed. On a migrated database these
         * columns therefore come after the older ones rather than in CREATE order, and code that
         * reads by position must use the projection arrays instead of select *. Month and day for
         * the alarms table are added by onUpgrade after this method returns.
         */
        private void AddFieldsForDB32(SQLiteDatabase db){

            db.execSQL(DB_ADD_TM_ALARM);
            db.execSQL(DB_ADD_TT_ALARM);
            db.execSQL(DB_ADD_V_ALARM);
            db.execSQL(DB_ADD_ER_ALARM);
            db.execSQL(DB_ADD_SC_ALARM);
            db.execSQL(DB_ADD_RD_ALARM);
            db.execSQL(DB_ADD_RS_ALARM);
            db.execSQL(DB_ADD_RIPC_ALARM);
            db.execSQL(DB_ADD_RTS_ALARM);
            db.execSQL(DB_ADD_RF_ALARM);
            db.execSQL(DB_ADD_RL_ALARM);
            db.execSQL(DB_ADD_SD_ALARM);
            // Must follow the snoozeduration ALTER above, since this UPDATE names that column.
            db.execSQL(DB_INSERT_SD_ALARM);
            db.execSQL(DB_ADD_YEAR_ALARM);
            db.execSQL(DB_ADD_RM_ALARM); // 重复模式
            db.execSQL(DB_ADD_DM_ALARM); // 自定义选项
            db.execSQL(DB_ADD_I_ALARM); // 间隔 int
            db.execSQL(DB_ADD_MM_ALARM); // 月模式 int
            db.execSQL(DB_ADD_ETM_ALARM); // 结束时间模式 int
            db.execSQL(DB_ADD_ET_ALARM); // 结束时间
            db.execSQL(DB_ADD_RT_ALARM);// 重复次数  int

            db.execSQL(DB_ADD_ER_TIMER);
            db.execSQL(DB_ADD_RD_TIMER);
            db.execSQL(DB_ADD_RS_TIMER);
            db.execSQL(DB_ADD_RIPC_TIMER);
            db.execSQL(DB_ADD_RTS_TIMER);
            db.execSQL(DB_ADD_RF_TIMER);
            db.execSQL(DB_ADD_RL_TIMER);
            db.execSQL(DB_ADD_SD_TIMER);
            db.execSQL(DB_ADD_TT_TIMER);
            // Fills the timer snoozeduration column, added just above, with -1 on all rows.
            db.execSQL(DB_INSERT_SD_TIMER);

            //for TASK TIMER
            db.execSQL(DB_ADD_ER_TASK);
            db.execSQL(DB_ADD_RD_TASK);
            db.execSQL(DB_ADD_RS_TASK);
            db.execSQL(DB_ADD_RIPC_TASK);
            db.execSQL(DB_ADD_RTS_TASK);
            db.execSQL(DB_ADD_RF_TASK);
            db.execSQL(DB_ADD_RL_TASK);
            db.execSQL(DB_ADD_SD_TASK);
            db.execSQL(DB_ADD_TT_TASK);
        }
        /**
         * Adds the alarm date and repeat-rule columns for a version 33 database. The timer and
         * task tables are left as they are.
         */
        private void AddFieldsForDB33(SQLiteDatabase db){

            db.execSQL(DB_ADD_YEAR_ALARM);
            db.execSQL(DB_ADD_MONTH_ALARM);
            db.execSQL(DB_ADD_Day_ALARM);
            db.execSQL(DB_ADD_RM_ALARM); // 重复模式
            db.execSQL(DB_ADD_DM_ALARM); // 自定义选项
            db.execSQL(DB_ADD_I_ALARM); // 间隔 int
            db.execSQL(DB_ADD_MM_ALARM); // 月模式 int
            db.execSQL(DB_ADD_ETM_ALARM); // 结束时间模式 int
            db.execSQL(DB_ADD_ET_ALARM); // 结束时间
            db.execSQL(DB_ADD_RT_ALARM);// 重复次数  int
        }
    }

    /**
     * Names, cursor index constants and the projection for AlarmInfos. Each *_INDEX equals its
     * column's position in TIMER_QUERY_COLUMNS, so the indexes are valid only on cursors built
     * with that projection.
     */
    public static class TimersColumns implements BaseColumns {
        /**
         * Redeclares BaseColumns._ID with the same value, so TimersColumns._ID and BaseColumns._ID
         * can be used interchangeably.
         */
        public static final String _ID = "_id";
        public static final String CATEGORY = "category";
        public static final String POSITION = "position";
        public static final String ICONURI = "iconuri";
        public static final String LABELCOLOR = "labelcolor";
        /**
         * Shares MESSAGE, the column that fetchTimerDataByTarget matches against.
         */
        public static final String MSG = MESSAGE;
        public static final String TOTALTIME = "totaltime";
        public static final String REMAINTIME = "remaintime";
        public static final String SNOOZE = "snooze";
        public static final String RINGTONEURI = "ringtoneuri";
        public static final String VIBRATE = "vibrate";
        public static final String VIBRATEPATTERN = "vibratepattern";
        public static final String STATUS = "status";
        public static final String STARTTIME = "starttime";
        public static final String LASTUSEDTIME = "lastusedtime";
        public static final String PREDICTENDTIME = "predictendtime";
        public static final String PLANEDENDTIME = "planedendtime";
        public static final String REPEATMODE = "repeatmode";
        public static final String REPEATTIMES = "repeattimes";
        public static final String CURRENTBOUND = "currentbound";
        public static final String TRIGGERTIMERID = "triggertimerid";
        public static final String TRIGGERMODE = "triggermode";
        public static final String VOLUME = "volume";
        public static final String OTHER1 = "other1";
        public static final String OTHER2 = "other2";
        public static final String SNOOZEDURATION = "snoozeduration";
        public static final String EARLYRING = "earlyring";
        public static final String RINGDURATION = "ringduration";
        public static final String RINGINSILENT = "ringinsilent";
        public static final String RINGINPHONECALL = "ringinphonecall";
        public static final String RINGTTS = "ringtts";
        public static final String RINGFADEIN = "ringfadein";
        public static final String RINGLED = "ringled";
        public static final String TARGETTIMER ="targettimer";
        /**
         * The Java name differs from the stored column, taskmodel. The insert and update methods
         * fill it from AlarmInfo.getTaskTimer.
         */
        public static final String ISTASKTIMER = "taskmodel";
        public static final int _ID_INDEX = 0;
        public static final int CATEGORY_INDEX = 1;
        public static final int POSITION_INDEX = 2;
        public static final int ICONURI_INDEX = 3;
        public static final int LABELCOLOR_INDEX = 4;
        public static final int MSG_INDEX = 5;
        public static final int TOTALTIME_INDEX = 6;
        public static final int REMAINTIME_INDEX = 7;
        public static final int RINGTONEURI_INDEX = 8;
        public static final int VIBRATE_INDEX = 9;
        public static final int STATUS_INDEX = 10;
        public static final int STARTTIME_INDEX = 11;
        public static final int LASTUSEDTIME_INDEX = 12;
        public static final int PREDICTENDTIME_INDEX = 13;
        public static final int PLANEDENDTIME_INDEX = 14;
        public static final int REPEATMODE_INDEX = 15;
        public static final int REPEATTIMES_INDEX = 16;
        public static final int CURRENTBOUND_INDEX = 17;
        public static final int TRIGGERMODE_INDEX = 18;
        public static final int TRIGGERTIMERID_INDEX = 19;
        public static final int VOLUME_INDEX = 20;
        public static final int SNOOZE_INDEX = 21;
        public static final int VIBRATEPATTERN_INDEX = 22;
        /**
         * These two indexes and TIMER_DESCRIPTION_INDEX point at other1 and other2 (positions 23
         * and 24), which hold getPhotoRealPath and getTimerDescriptionString.
         */
        public static final int PHOTOREALPATH_INDEX = 23;
        public static final int TIMER_DESCRIPTION_INDEX = 24;
        /**
         * Position 25 is taskmodel in this projection, while TaskTimersColumns uses 25 for
         * parentid.
         */
        public static final int IS_TASK_TIMER_INDEX = 25;
        public static final int RING_DURATION_INDEX = 26;
        public static final int SNOOZE_DURATION_INDEX = 27;
        public static final int EARLY_RING_INDEX = 28;
        public static final int RING_IN_SILENT_INDEX = 29;
        public static final int RING_IN_PHONE_CALL_INDEX = 30;
        public static final int RING_TTS_INDEX = 31;
        public static final int RING_FADEIN_INDEX = 32;
        public static final int RING_LED_INDEX = 33;
        public static final int TARGETTIMER_INDEX = 34;
        public static final int TIMERSORTID = 35;

        /**
         * Every AlarmInfos query here that passes a projection uses this array, and its order is
         * the contract for the index constants above. Adding a column means appending it here and
         * adding a matching index.
         */
        static final String[] TIMER_QUERY_COLUMNS = new String[]{
                _ID,
                CATEGORY,
                POSITION,
                ICONURI,
                LABELCOLOR,
                MSG,
                TOTALTIME,
                REMAINTIME,
                RINGTONEURI,
                VIBRATE,
                STATUS,
                STARTTIME,
                LASTUSEDTIME,

                PREDICTENDTIME,
                PLANEDENDTIME,
                REPEATMODE,
                REPEATTIMES,
                CURRENTBOUND,
                TRIGGERMODE,
                TRIGGERTIMERID,
                VOLUME,
                SNOOZE,
                VIBRATEPATTERN,
                OTHER1,
                OTHER2,
                ISTASKTIMER,
                RINGDURATION,
                SNOOZEDURATION,
                EARLYRING,
                RINGINSILENT,
                RINGINPHONECALL,
                RINGTTS,
                RINGFADEIN,
                RINGLED,
                TARGETTIMER
        };
    }

    /**
     * Inherits TimersColumns' names and indexes. Indexes up to 24 mean the same thing on task
     * cursors, but from 25 on use the constants declared here, because the task projection puts
     * parentid, tasksort, other3 and other4 before the ring settings. For example, the inherited
     * RING_DURATION_INDEX is 26, but task ring duration is at 29.
     */
    public static class TaskTimersColumns extends TimersColumns {
        public static final String PARENTID = "parentid";
        public static final String TASKSORT = "tasksort";
        public static final String OTHER3  = "other3 ";
        public static final String OTHER4 = "other4";
        public static final int PARENTID_INDEX = 25;
        public static final int TASKSORT_INDEX = 26;
        public static final int OTHER3_INDEX = 27;
        public static final int OTHER4_INDEX = 28;
        public static final int TASK_RING_DURATION_INDEX = 29;
        public static final int TASK_SNOOZE_DURATION_INDEX = 30;
        public static final int TASK_EARLY_RING_INDEX = 31;
        public static final int TASK_RING_IN_SILENT_INDEX = 32;
        public static final int TASK_RING_IN_PHONE_CALL_INDEX = 33;
        public static final int TASK_RING_TTS_INDEX = 34;
        public static final int TASK_RING_FADEIN_INDEX = 35;
        public static final int TASK_RING_LED_INDEX = 36;
        public static final int TASK_TARGETTIMER_INDEX =37;
        /**
         * Hides the parent array of the same name, so TaskTimersColumns.TIMER_QUERY_COLUMNS is
         * this 38-entry list while TimersColumns.TIMER_QUERY_COLUMNS keeps its 35 entries. The
         * trailing comma is legal in a Java array initializer.
         */
        static final String[] TIMER_QUERY_COLUMNS = new String[]{
                _ID,
                CATEGORY,
                POSITION,
                ICONURI,
                LABELCOLOR,
                MSG,
                TOTALTIME,
                REMAINTIME,
                RINGTONEURI,
                VIBRATE,
                STATUS,
                STARTTIME,
                LASTUSEDTIME,
                PREDICTENDTIME,
                PLANEDENDTIME,
                REPEATMODE,
                REPEATTIMES,
                CURRENTBOUND,
                TRIGGERMODE,
                TRIGGERTIMERID,
                VOLUME,
                SNOOZE,
                VIBRATEPATTERN,
                OTHER1,
                OTHER2,
                PARENTID,
                TASKSORT,
                OTHER3,
                OTHER4,
                RINGDURATION,
                SNOOZEDURATION,
                EARLYRING,
                RINGINSILENT,
                RINGINPHONECALL,
                RINGTTS,
                RINGFADEIN,
                RINGLED,
                TARGETTIMER,
        };
    }

    /**
     * Names and positions for TimerLog. The index constants follow TIMER_LOG_QUERY_COLUMNS, which
     * also matches the CREATE order.
     */
    public static  class TimersLogColumns implements BaseColumns {
        public static final String _ID = "_id";
        public static final String ICONURI = "iconuri";
        public static final String TIMERID = "timerid";
        public static final String CATEGORY = "category";
        public static final String TIMERLABEL = "timerlabel";
        /**
         * Maps to the column timercolor, not to labelcolor as in the timer table.
         */
        public static final String LABELCOLOR = "timercolor";
        public static final String STARTSTATUS = "startstatus";
        public static final String STARTTIME = "starttime";
        public static final String ENDSTATUS = "endstatus";
        public static final String ENDTIME = "endtime";
        public static final String PLANNEDDURATION = "plannedduration";
        public static final String SNOOZEDURATION = "snoozeduration";
        public static final String DISMISSDURATION = "dismissduration";
        public static final String OTHER1 = "other1";
        public static final String OTHER2 = "other2";
        public static final int _ID_INDEX = 0;
        public static final int ICONURI_INDEX = 1;
        public static final int TIMERID_INDEX = 2;
        public static final int CATEGORY_INDEX = 3;
        public static final int TIMERLABEL_INDEX = 4;
        public static final int LABELCOLOR_INDEX = 5;
        public static final int STARTSTATUS_INDEX = 6;
        public static final int STARTTIME_INDEX = 7;
        public static final int ENDSTATUS_INDEX = 8;
        public static final int ENDTIME_INDEX = 9;
        public static final int PLANNEDDURATION_INDEX = 10;
        public static final int SNOOZEDURATION_INDEX = 11;
        public static final int DISMISSDURATION_INDEX = 12;
        public static final int OTHER1_INDEX = 13;
        public static final int OTHER2_INDEX = 14;
        static final String[] TIMER_LOG_QUERY_COLUMNS = new String[]{
                _ID,
                ICONURI,
                TIMERID,
                CATEGORY,
                TIMERLABEL,
                LABELCOLOR,
                STARTSTATUS,
                STARTTIME,
                ENDSTATUS,
                ENDTIME,
                PLANNEDDURATION,
                SNOOZEDURATION,
                DISMISSDURATION,
                OTHER1,
                OTHER2
        };
    }
    /**
     * Category columns in CREATE order. Seeding creates rows 0 to 19, and the category fetch
     * helpers filter on _id and ischecked.
     */
    public static  class CategoryColumns implements BaseColumns {

        public static final String _ID = "_id";
        public static final String ISCHECKED = "ischecked";
        public static final String LABEL = "label";
        public static final String SMALLICONURI = "samlliconuri";
        public static final String LARGEICONURI = "largeiconuri";
        public static final int _ID_INDEX = 0;
        public static final int ISCHECKED_INDEX = 1;
        public static final int LABEL_INDEX = 2;
        public static final int SMALLICONURI_INDEX = 3;
        public static final int LARGEICONURI_INDEX = 4;
        static final String[] CATEGORY_QUERY_COLUMNS = new String[]{
                _ID,
                ISCHECKED,
                LABEL,
                SMALLICONURI,
                LARGEICONURI
        };
    }

    /**
     * Only stores the context; no database work happens until open().
     */
    public MyDataBaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the shared formatter itself, so callers format with the same pattern that the log
     * queries compare against.
     */
    public static SimpleDateFormat getDBTimestmpFormat() {
        return DB_TIMESTAMP_Format;
    }

    /**
     * Precondition: open() must have run, since it creates the helper. Closing the helper also
     * closes mSQLiteDatabase, after which isOpen() returns false.
     */
    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * Creates or upgrades the database file for profile index target without touching this
     * adapter's handle. getWritableDatabase runs onCreate or onUpgrade as needed, and the helper
     * is closed right after. An index outside DB_PROFILR_NAME throws
     * ArrayIndexOutOfBoundsException.
     */
    public void createNewDB(Context context, int target) {
        DatabaseHelper helper = new DatabaseHelper(context, Timers4MePlus.DB_PROFILR_NAME[target], DB_VERSION);
        helper.getWritableDatabase();
        helper.close();
    }

    /**
     * The where clause is the bare _id column, which SQLite evaluates as a truth value. Every row
     * with a non-zero _id is deleted, and a row inserted with _id 0 would stay. Returns true when
     * at least one row was removed.
     */
    public boolean deleteAllData() {
        return mSQLiteDatabase.delete(DB_TABLE_TIMER, TimersColumns._ID, null) > 0;
    }

    /**
     * The same bare _id condition applied to the task table.
     */
    public boolean deleteAllTaskData() {
        return mSQLiteDatabase.delete(DB_TABLE_TASK_TIMER, TaskTimersColumns._ID, null) > 0;
    }

    /**
     * A null where clause deletes every TimerLog row.
     */
    public boolean deleteAllTimerLogInfo() {
        return mSQLiteDatabase.delete(DB_TABLE_TIMER_LOG, null, null) > 0;
    }

    /**
     * Returns true only if a category with that id existed; seeded ids are deleted like any other.
     */
    public boolean deleteCategoryDataById(int id) {
        return mSQLiteDatabase.delete(DB_TABLE_CATEGORY,CategoryColumns._ID + "=" +id, null) > 0;
    }

    /**
     * Deletes one timer by _id and returns true if it existed.
     */
    public boolean deleteData(long id) {
        return mSQLiteDatabase.delete(DB_TABLE_TIMER, TimersColumns._ID + "=" + id, null) > 0;
    }

    /**
     * Matches parentid, not _id, so this removes every sub-timer of task taskId at once.
     */
    public boolean deleteTaskTimerData(int taskId) {
        return mSQLiteDatabase.delete(DB_TABLE_TASK_TIMER, TaskTimersColumns.PARENTID + "=" + taskId, null) > 0;
    }


    /**
     * Removes the single step at position sort inside task parentID. The remaining steps keep
     * their tasksort values, so the sequence can have a gap afterwards.
     */
    public boolean deleteTaskTimerDataByParentIdAndSort(int parentID, int sort) {
        return mSQLiteDatabase.delete(DB_TABLE_TASK_TIMER, TaskTimersColumns.PARENTID + "=" + parentID
                + " and " + TaskTimersColumns.TASKSORT + "=" + sort, null) > 0;
    }


    /**
     * Deletes a log row by its own _id.
     */
    public boolean deleteTimerLogInfo(int logId) {
        return mSQLiteDatabase.delete(DB_TABLE_TIMER_LOG, TimersLogColumns._ID + "=" + logId, null) > 0;
    }

    /**
     * Returns timers with status 0 or 1. sortQuery is raw ORDER BY text, and null means no
     * ordering. Any exception, such as malformed sortQuery text, is printed and turned into null,
     * so callers must check for null.
     */
    public Cursor fecthActiveDataByOrder( String sortQuery ) {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    TimersColumns.STATUS + "=0 OR "
                            + TimersColumns.STATUS + "=1", null, null, null, sortQuery );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Every category except the one with _id 1.
     */
    public Cursor fecthCategoryAllAlarm() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS,
                    "("+ CategoryColumns._ID + "!=1)", null, null,null,null);

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Every category except the one with _id 2.
     */
    public Cursor fecthCategoryAllTimer() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS,
                    "("+ CategoryColumns._ID + "!=2)", null, null,null,null);

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps ids above 0, so row 0 and any negative id are left out.
     */
    public Cursor fecthCategoryAllWithoutCustom() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS,
                    "("+ CategoryColumns._ID + ">0)", null, null,null,null);

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Only rows with ischecked 1.
     */
    public Cursor fecthCategoryChecked() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS,
                    "("+ CategoryColumns.ISCHECKED + "=1)", null, null, null, null );
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Only rows with ischecked 0. A row whose ischecked is NULL appears in neither this query nor
     * fecthCategoryChecked, because a comparison with NULL is never true.
     */
    public Cursor fecthCategoryNoChecked() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS,
                    "("+ CategoryColumns.ISCHECKED + "=0)", null, null, null, null );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Builds (status 2 or 3) AND (categoryCheckQuery) AND (position above -1). categoryCheckQuery
     * is pasted in as SQL rather than bound, so it must be a complete boolean expression. An empty
     * string yields () and a syntax error, which the catch turns into null. Rows at position -1
     * are left to fetchTopTimerByOrder.
     */
    public Cursor fecthNormalDataByOrder( String sortQuery, String categoryCheckQuery ) {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    "(" + TimersColumns.STATUS + "=2 OR "
                            + TimersColumns.STATUS + "=3) AND ("
                            +categoryCheckQuery + ") AND ("
                            +TimersColumns.POSITION + ">-1)", null, null, null, sortQuery );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Accepts status 0, 1 or 2, one status more than fecthActiveDataByOrder.
     */
    public Cursor fetchActivePausedDataByOrder( String sortQuery ) {

        try {

            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    "status=0 OR status=1 OR status=2", null, null, null, sortQuery );
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up alarms by exact label text, bound as a ? argument so quotes in target need no
     * escaping. A null target becomes the text null through String.valueOf. The projection comes
     * from Alarm.Columns, and the cursor is returned without being positioned.
     */
    public Cursor fetchAlarmClockDataByTarget(String target) {
        try {
            Log.d("datacqx","here1");
            return mSQLiteDatabase.query(true, DB_TABLE_ALARMS, Alarm.Columns.ALARM_QUERY_COLUMNS,
                    MESSAGE + "=?", new String[]{String.valueOf(target)}, null, null, null, null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Every timer, ordered by status ascending, then most recently used first within each status.
     */
    public Cursor fetchAllData() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    null, null, null, null,"status asc" + "," + "lastusedtime desc");
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Every timer by manual position, so rows at position -1 sort before those at 0 or above.
     */
    public Cursor fetchAllDataByManual() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    null, null, null, null, TimersColumns.POSITION + " asc");
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the task table with the task projection, so its cursors need the TaskTimersColumns
     * indexes. categoryCheckQuery is raw SQL wrapped in parentheses.
     */
    public Cursor fetchAllDataByManualOrder( String sortQuery, String categoryCheckQuery ) {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TASK_TIMER, TaskTimersColumns.TIMER_QUERY_COLUMNS,
                    "(" + categoryCheckQuery + ")", null, null, null, sortQuery );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Highest _id first, so the first row holds the newest id.
     */
    public Cursor fetchAllDataByMaxId() {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    null, null, null, null, TimersColumns._ID + " desc");
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Every timer that satisfies the caller's raw category expression, in sortQuery order.
     */
    public Cursor fetchAllDataByOrder( String sortQuery, String categoryCheckQuery ) {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    "(" + categoryCheckQuery + ")", null, null, null, sortQuery );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Like fetchAllDataByOrder, but drops rows whose position is -1 or lower.
     */
    public Cursor fetchAllDataWithoutTopTimersByOrder( String sortQuery, String categoryCheckQuery ) {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    "(" + categoryCheckQuery + ") AND ("
                            +TimersColumns.POSITION + ">-1)", null, null, null, sortQuery );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the cursor already moved to its first row. If no category has that id, the cursor is
     * empty and reading a column from it throws. There is no try block, so query errors reach the
     * caller.
     */
    public Cursor fetchCategoryData(int id) {
        Cursor mCursor = mSQLiteDatabase.query(true, DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS,
                CategoryColumns._ID + "=" + id, null, null, null, null, null);
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Returns up to five rows of ringtone URI (column 0) and usage count (column 1) across timers,
     * most used first, leaving out the value Default. NULL URIs drop out because a comparison with
     * NULL is never true.
     */
    public Cursor fetchRingtoneuri() {
        try {
            return mSQLiteDatabase.rawQuery(
                    "select  " + TimersColumns.RINGTONEURI + ",count(*)" + " from " + DB_TABLE_TIMER
                            + " where " + TimersColumns.RINGTONEURI +"!=\"Default\" group by " + TimersColumns.RINGTONEURI
                            + " order by count(*) desc LIMIT 5", null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Matches the task table's position column against priority and returns the cursor moved to
     * the first match.
     */
    public Cursor fetchTaskData(int priority) {
        Cursor mCursor = mSQLiteDatabase.query(true, DB_TABLE_TASK_TIMER, TaskTimersColumns.TIMER_QUERY_COLUMNS,
                TaskTimersColumns.POSITION + "=" + priority, null, null, null, null, null);
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Moved to the first row. On an exception the error is printed and the cursor is returned as
     * it stands, which is null if the query itself threw.
     */
    public Cursor fetchTimerData(int id) {
        Cursor mCursor = null;
        try {
            mCursor = mSQLiteDatabase.query(true, DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    TimersColumns._ID + "=" + id, null, null, null, null, null);
            mCursor.moveToFirst();
        }catch (Exception e){
            e.printStackTrace();
        }
        return mCursor;
    }

    /**
     * Same label lookup as fetchAlarmClockDataByTarget but over timers, with the cursor moved to
     * the first match.
     */
    public Cursor fetchTimerDataByTarget(String target) {
        Cursor cursor = null;
        try {

            cursor = mSQLiteDatabase.query(true, DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    MESSAGE + "=?", new String[]{String.valueOf(target)}, null, null, null, null);
            cursor.moveToFirst();
        }catch( Exception e ){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Only rows with position exactly -1. When active is true it also requires status 2 or 3; when
     * false, status is not filtered.
     */
    public Cursor fetchTopTimerByOrder( boolean active, String sortQuery, String categoryCheckQuery ) {

        try {
            String activeQuery = active?("(" + TimersColumns.STATUS + "=2 OR "
                    + TimersColumns.STATUS + "=3) AND "):"";

            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    activeQuery +
                            "("+TimersColumns.POSITION + "=-1)", null, null, null, sortQuery );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The same top-five ranking over alarm alerts, which also excludes NULL and empty strings. The
     * newlines and spaces inside the SQL string are only whitespace to SQLite.
     */
    public Cursor fetchalert() {
        try {
            return mSQLiteDatabase.rawQuery(
                    "select  alert,count(*)" + " from alarms where\n" +
                            "                    alert!=\"Default\" and alert is not null and \"\"!=alert\n" +
                            "                     group by alert"
                            + " order by count(*) desc LIMIT 5", null);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * A null projection returns every table column in table order. On a database extended by ALTER
     * TABLE that order differs from TimersColumns' indexes, so read such cursors with
     * getColumnIndex.
     */
    public Cursor getActiveAlarm() {
        return mSQLiteDatabase.query(true, DB_TABLE_TIMER, null, TimersColumns.STATUS + "=0 OR "
                + TimersColumns.STATUS + "=1", null, null, null, null, null);
    }

    /**
     * Status 1 only, earliest predicted end first, moved to the first row. If the query throws,
     * the three core tables are created and null is returned, and an SQLException from those
     * CREATE statements reaches the caller.
     */
    public Cursor getActiveOrderedTimers() throws SQLException {

        Cursor mCursor;
        try {
            mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    TimersColumns.STATUS + "=1", null, null, null, "predictendtime asc");
            mCursor.moveToFirst();
            return mCursor;
        } catch (Exception exception) {
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            return null;
        }
    }
    /**
     * When isTask is true, taskId is ignored and every task row with status 0 or 1 is returned.
     * When false, only that task's sub-timers (matched by parentid) with those statuses are
     * returned. A null isTask throws NullPointerException on unboxing.
     */
    public Cursor getActiveTaskAlarm(int taskId,Boolean isTask) {
        if(isTask)
            return mSQLiteDatabase.query(true, DB_TABLE_TASK_TIMER, null, TimersColumns.STATUS + "=0 OR "
                    + TimersColumns.STATUS + "=1", null, null, null, null, null);
        else
            return mSQLiteDatabase.query(true, DB_TABLE_TASK_TIMER, null, TaskTimersColumns.PARENTID + "=" + taskId +" and " +

                    "(" + TimersColumns.STATUS + "=0 OR "
                    + TimersColumns.STATUS + "=1)", null, null, null, null, null);
    }

    /**
     * Log rows whose endtime lies strictly between the two formatted moments and whose category is
     * not 19. They are ordered by the clause from PublicFunction.timerLogOrderBy, with the newest
     * endtime as tie-break. limitRecord becomes the LIMIT clause, and null means no limit.
     */
    public Cursor getAlarmAndTimer(Date startTime, Date endTime, int sortingParameter, String limitRecord) {
        String mSortOrder = PublicFunction.timerLogOrderBy(sortingParameter);
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.ENDTIME + ">"
                + "'" + DB_TIMESTAMP_Format.format(startTime) + " 'AND "
                + TimersLogColumns.ENDTIME + "<" + "'" + DB_TIMESTAMP_Format.format(endTime) + "' AND "
                + TimersLogColumns.CATEGORY + "<>'19'", null, null, null, mSortOrder + " , "
                + TimersLogColumns.ENDTIME + " desc", limitRecord);
    }

    /**
     * This getter and the next return the same handle as it is, without opening it, so both give
     * null before open().
     */
    public SQLiteDatabase getAlarmReadableDatabase() {
        return mSQLiteDatabase;
    }

    public SQLiteDatabase getAlarmWriteableDatabase() {
        return mSQLiteDatabase;
    }

    /**
     * Cursor over the timer with this _id using the standard projection, not positioned;
     * exceptions become null.
     */
    public Cursor getCursorById(int id) {
        try {
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    TimersColumns._ID+" ="+ id, null, null, null, null );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * select * returns the alarms columns in table order. That order differs between fresh and
     * migrated databases for the columns added by ALTER TABLE.
     */
    public Cursor getDataByAlarmId(int id) {
        return mSQLiteDatabase.rawQuery("select * from " + DB_TABLE_ALARMS
                + " where " + BaseColumns._ID + "=" + id, null);
    }

    /**
     * The same select * shape for one AlarmInfos row.
     */
    public Cursor getDataByTimerId(int timerId){
        return mSQLiteDatabase.rawQuery("select * from " + DB_TABLE_TIMER
                + " where " + TimersColumns._ID + "=" + timerId , null);
    }

    /**
     * Counterpart of getAlarmAndTimer that keeps only category 19. The last argument, named
     * whereStatement, is passed to the query as its LIMIT clause.
     */
    public Cursor getLaplog(Date startTime, Date endTime, int sortingParameter, String whereStatement) {
        String mSortOrder = PublicFunction.timerLogOrderBy(sortingParameter);
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.ENDTIME + ">"
                + "'" + DB_TIMESTAMP_Format.format(startTime) + "' AND "
                + TimersLogColumns.ENDTIME + "<" + "'" + DB_TIMESTAMP_Format.format(endTime) + "' AND "
                + TimersLogColumns.CATEGORY + "=19", null, null, null, mSortOrder + " , "
                + TimersLogColumns.ENDTIME + " desc", whereStatement);
    }
    /**
     * Groups log rows whose start and end text differ and whose timerid is not -2. Each result row
     * holds the count at 0, the category at 1 and the average snoozeduration at 2. AVG skips NULL
     * durations and gives NULL for a group that has none.
     */
    public Cursor getLogAlarmCategoryNum() {
        return mSQLiteDatabase.rawQuery("select count(*), category ,  AVG (snoozeduration) "
                + " from TimerLog where starttime!=endtime and timerid !=-2 "
                + " group by category", null);
    }

    /**
     * The same grouping for rows whose starttime equals endtime.
     */
    public Cursor getLogTimerCategoryNum() {
        return mSQLiteDatabase.rawQuery("select count(*), category ,  AVG (snoozeduration)"
                + " from TimerLog where starttime=endtime and timerid !=-2 "
                + " group by category", null);
    }
    /**
     * Reads column 0, which is _id in the created schema, from the last row of an unordered full
     * query; an empty table gives 0. If the query throws, the core tables are created and 0 is
     * returned.
     */
    public int getMaxID() {
        int maxIndex = 0;
        try {
            Cursor mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER, null, null, null, null, null, null);
            if ((mCursor != null) && mCursor.moveToLast()) {
                maxIndex = mCursor.getInt(0);
            }
            if (mCursor != null) mCursor.close();
            return maxIndex;
        } catch (Exception exception) {
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            return maxIndex;
        }
    }

    /**
     * Same as getActiveOrderedTimers, but accepts status 0 as well as 1.
     */
    public Cursor getOrderedTimers() throws SQLException {

        Cursor mCursor;

        try {
            mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
                    TimersColumns.STATUS + "=0 OR " + TimersColumns.STATUS + "=1", null, null, null, "predictendtime asc");
            mCursor.moveToFirst();
            return mCursor;
        } catch (Exception exception) {
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            return null;
        }
    }

    /**
     * Opens the selected profile's database first if needed, so a successful call never returns a
     * null or closed handle.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        open();
        return mSQLiteDatabase;
    }

    /**
     * Looks up a task row by its own _id with select *.
     */
    public Cursor getTaskDataByTimerId(int timerId){
        return mSQLiteDatabase.rawQuery("select * from " + DB_TABLE_TASK_TIMER
                + " where " + TimersColumns._ID + "=" + timerId , null);
    }

    /**
     * Matches one step of a task by parentid and tasksort together. The cursor is moved to its
     * first row and is empty if no such step exists.
     */
    public Cursor getTaskTimerByCurrent(int Parentid,int sort) {
        Cursor mCursor = mSQLiteDatabase.query(true, DB_TABLE_TASK_TIMER, TaskTimersColumns.TIMER_QUERY_COLUMNS,
                TaskTimersColumns.PARENTID + "=" + Parentid + " and " +
                        TaskTimersColumns.TASKSORT + " = "+sort, null, null, null, null, null);
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Returns the row count, 0 when the cursor has no row, and -1 when the query throws. The
     * finally block closes the cursor on every path, including after the returns inside try.
     */
    public int getTaskTimerCount() {
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.rawQuery("select count(*) from " + DB_TABLE_TASK_TIMER, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                } else {
                    return 0;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return -1;
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return 0;
    }

    /**
     * Counts by fetching the full projection and taking the cursor's size, then closes the cursor.
     */
    public int getTimerCount() {
        Cursor cur = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS, null, null, null, null, null);
        int count = 0;
        if(cur != null){
            count = cur.getCount();
            cur.close();
        }
        return count;
    }

    /**
     * Log rows for one category whose starttime equals endtime. categoryItem is quoted as text,
     * but category's integer affinity makes SQLite compare it as a number, so '5' matches a stored
     * 5.
     */
    public Cursor getTimerLogClockInfo(int categoryItem, int sortingParameter, String whereStatement) {
        String mSortOrder = PublicFunction.timerLogOrderBy(sortingParameter);
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.CATEGORY + " ="
                + "'" + categoryItem + "' and " + TimersLogColumns.STARTTIME + "=" + TimersLogColumns.ENDTIME, null, null, null, mSortOrder, whereStatement);
    }

    /**
     * Single log row by its own _id, not positioned.
     */
    public Cursor getTimerLogInfo(int logId) {
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns._ID + "=" + logId, null, null, null, null);
    }

    /**
     * Log rows that ended before the given moment, ordered only by the clause from
     * timerLogOrderBy.
     */
    public Cursor getTimerLogInfo(Date before, int sortingParameter, String whereStatement) {
        String mSortOrder = PublicFunction.timerLogOrderBy(sortingParameter);
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.ENDTIME + "<" + "'" + DB_TIMESTAMP_Format.format(before) + "'", null, null, null, mSortOrder, whereStatement);
    }

    /**
     * Both bounds are exclusive, so a row that ends exactly at startTime or at endTime is left
     * out.
     */
    public Cursor getTimerLogInfo(Date startTime, Date endTime, int sortingParameter, String whereStatement) {
        String mSortOrder = PublicFunction.timerLogOrderBy(sortingParameter);
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.ENDTIME + ">" + "'" + DB_TIMESTAMP_Format.format(startTime) + "' AND " + TimersLogColumns.ENDTIME + "<" + "'" + DB_TIMESTAMP_Format.format(endTime) + "'", null, null, null, mSortOrder + " , " + TimersLogColumns.ENDTIME + " desc", whereStatement);
    }

    /**
     * The parameter timerId is matched against the log row's _id, and the method returns that
     * row's timerid column. With no matching row getInt throws, and the finally block still closes
     * the cursor.
     */
    public int getTimerLogInfoId(int timerId) {
        Cursor mCursor;
        mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns._ID + "=" + timerId, null, null, null, null);
        mCursor.moveToFirst();
        try {
            return mCursor.getInt(TimersLogColumns.TIMERID_INDEX);
        } finally {
            mCursor.close();
        }
    }

    /**
     * The same lookup, returning timerlabel.
     */
    public String getTimerLogInfoLabel(int timerId) {
        Cursor mCursor;
        mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns._ID + "=" + timerId, null, null, null, null);
        mCursor.moveToFirst();
        try {
            return mCursor.getString(TimersLogColumns.TIMERLABEL_INDEX);
        } finally {
            mCursor.close();
        }
    }

    /**
     * The same lookup, returning other2, which insertTimerLogInfo fills from getStopwatchLap.
     */
    public String getTimerLogInfoLap(int timerId) {
        Cursor mCursor;
        mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns._ID + "=" + timerId, null, null, null, null);
        mCursor.moveToFirst();
        try {
            return mCursor.getString(TimersLogColumns.OTHER2_INDEX);
        } finally {
            mCursor.close();
        }
    }

    /**
     * Rows of one category whose starttime differs from endtime and whose timerid is not -2.
     * getTimerStopWatchLogTimerInfo uses the same filter with timerid equal to -2, so together
     * they split those rows; a NULL timerid falls into neither.
     */
    public Cursor getTimerLogTimerInfo(int categoryItem, int sortingParameter, String whereStatement) {
        String mSortOrder = PublicFunction.timerLogOrderBy(sortingParameter);
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.CATEGORY + " ="
                + "'" + categoryItem +  "' and " + TimersLogColumns.STARTTIME +"!="+TimersLogColumns.ENDTIME +" and " + TimersLogColumns.TIMERID +" !=-2 ", null, null, null, mSortOrder, whereStatement);
    }

    /**
     * SQLite accepts == as equality, so this matches timerid -2 exactly.
     */
    public Cursor getTimerStopWatchLogTimerInfo(int categoryItem, int sortingParameter, String whereStatement) {
        String mSortOrder = PublicFunction.timerLogOrderBy(sortingParameter);
        return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG, TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.CATEGORY + " ="
                + "'" + categoryItem +  "' and " + TimersLogColumns.STARTTIME +"!="+TimersLogColumns.ENDTIME +" and " + TimersLogColumns.TIMERID +" ==-2 ", null, null, null, mSortOrder, whereStatement);
    }

    /**
     * With allTimer true it returns every row with triggermode 1 and all table columns in table
     * order. With false it adds triggertimerid = id and uses the standard projection, so the index
     * constants apply only to that branch.
     */
    public Cursor getTriggerTimerId(int id, Boolean allTimer) {
        if (allTimer)
            return mSQLiteDatabase.query(DB_TABLE_TIMER, null, TimersColumns.TRIGGERMODE + "=1", null, null, null, null);
        else
            return mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS, TimersColumns.TRIGGERMODE + "=1 and "
                    + TimersColumns.TRIGGERTIMERID + "=" + id, null, null, null, null);
    }

    /**
     * True when any timer has status 0 or 1. The finally block closes the cursor on both outcomes.
     */
    public boolean haveActiveTimer() {
        Cursor cur = mSQLiteDatabase.query(true, DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS, TimersColumns.STATUS + "=1 OR "
                + TimersColumns.STATUS + "=0", null, null, null, null, null);
        try {
            int count = cur.getCount();
            if (count > 0) return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if(cur != null){
                cur.close();
            }
        }
        return false;
    }

    /**
     * No _id is supplied, so SQLite assigns one above the current maximum, which is 20 while the
     * seeded 0 to 19 are the highest. Returns the new row id, or -1 when insert reports failure.
     * If insert throws, the core tables and Category are created and the insert is retried once; a
     * second failure propagates.
     */
    public long insertCategoryData(Category category) {
        ContentValues values = new ContentValues();
        values.put(CategoryColumns.LABEL, category.getLabel());
        values.put(CategoryColumns.ISCHECKED, category.getIsChecked());
        values.put(CategoryColumns.SMALLICONURI, category.getSmallIconUri());
        values.put(CategoryColumns.LARGEICONURI, category.getLargeIconUri());
        try {
            return mSQLiteDatabase.insert(DB_TABLE_CATEGORY, null, values);

        } catch (Exception exception) {
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_CATEGORY);
            return mSQLiteDatabase.insert(DB_TABLE_CATEGORY, null, values);
        }
    }

    /**
     * Copies the AlarmInfo fields into a new AlarmInfos row and returns its rowid, or -1.
     * repeatmode, vibratepattern and targettimer are not written, so they start as NULL. On an
     * exception the tables are created and the insert is retried once.
     */
    public long insertData(AlarmInfo alarmInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.CATEGORY, alarmInfo.getCategory().getId());
        values.put(TimersColumns.POSITION, alarmInfo.getPosition());
        values.put(TimersColumns.ICONURI, alarmInfo.getIconUri());
        values.put(TimersColumns.LABELCOLOR, alarmInfo.getLabelColor());
        values.put(TimersColumns.MSG, alarmInfo.getMessage());
        values.put(TimersColumns.TOTALTIME, alarmInfo.getTotalTime());
        values.put(TimersColumns.REMAINTIME, alarmInfo.getRemainTime());
        values.put(TimersColumns.RINGTONEURI, alarmInfo.getRingtoneUri());
        values.put(TimersColumns.VIBRATE, alarmInfo.isVibrate());
        // Stored as the enum ordinal, so reordering EnumManager.AlarmStatus changes what every
        // stored status number means.
        values.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());
        values.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
        values.put(TimersColumns.PREDICTENDTIME, alarmInfo.getPredictEndTime());
        values.put(TimersColumns.PLANEDENDTIME, alarmInfo.getPlanedEndTime());
        values.put(TimersColumns.REPEATTIMES, alarmInfo.getRepeatTimes());
        values.put(TimersColumns.CURRENTBOUND, alarmInfo.getCurrentBound());
        values.put(TimersColumns.TRIGGERMODE, alarmInfo.getTriggerMode());
        values.put(TimersColumns.TRIGGERTIMERID, alarmInfo.getTriggerTimerId());
        values.put(TimersColumns.VOLUME, alarmInfo.getVolume());
        values.put(TimersColumns.OTHER1, alarmInfo.getPhotoRealPath());
        values.put(TimersColumns.OTHER2, alarmInfo.getTimerDescriptionString());
        values.put(TimersColumns.ISTASKTIMER, alarmInfo.getTaskTimer());
        values.put(TimersColumns.STARTTIME, alarmInfo.getStartTime());
        values.put(TimersColumns.RINGDURATION,alarmInfo.getRingDuration());
        values.put(TimersColumns.SNOOZEDURATION,alarmInfo.getSnoozeDuration());
        // A volume of -1 selects the class-wide AlarmInfo.SNOOZE_COUNT; any other volume stores
        // the instance's own snooze count.
        if(alarmInfo.getVolume() == -1) {
            values.put(TimersColumns.SNOOZE, AlarmInfo.SNOOZE_COUNT);
        }else{
            values.put(TimersColumns.SNOOZE, alarmInfo.getSnoozeCount());
        }
        values.put(TimersColumns.EARLYRING,alarmInfo.getEarlyRing());
        values.put(TimersColumns.RINGINSILENT,alarmInfo.isRingInSilent());
        values.put(TimersColumns.RINGINPHONECALL,alarmInfo.isRingInPhoneCall());
        values.put(TimersColumns.RINGTTS,alarmInfo.isReadLableInRing());
        values.put(TimersColumns.RINGFADEIN,alarmInfo.isRingFadeIn());
        values.put(TimersColumns.RINGLED,alarmInfo.isRingLed());
        try {
            return mSQLiteDatabase.insert(DB_TABLE_TIMER, null, values);

        } catch (Exception exception) {
            System.out.println("2");
            System.out.println(exception.toString());
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_CATEGORY);
            return mSQLiteDatabase.insert(DB_TABLE_TIMER, null, values);
        }
    }

    /**
     * Writes only the enabled flag, the date, time and repeat-rule fields, and the next alarm
     * time, so label, alert, category and ring settings stay NULL. Returns true when the new rowid
     * is positive, so a -1 failure gives false.
     */
    public boolean insertNewAlarm(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("enabled", alarm.isEnable() );
        values.put("year", alarm.getYear() );
        values.put("month", alarm.getMonth() );
        values.put("day", alarm.getDay() );
        values.put("hour", alarm.getHour());
        values.put("minutes", alarm.getMinutes());
        values.put("daysofweek", alarm.daysOfWeek.getCoded());
        values.put("repeatmode",alarm.getRepeatMode());
        values.put("definedMode",alarm.getDefinedMode());
        values.put("interval",alarm.getInterval());
        values.put("monthmode",alarm.getMonthMode());
        values.put("endtimemode",alarm.getEndTimeMode());
        values.put("endtime",alarm.getEndTime());
        values.put("repeattime",alarm.getRepeatTimes());
        values.put("alarmtime", alarm.getNextAlarmTime() );
        boolean okay = mSQLiteDatabase.insert(DB_TABLE_ALARMS, null, values) > 0;
        return okay;
    }

    /**
     * Like insertData for the task table, with parentid and tasksort in place of taskmodel. The
     * snooze count always comes from the instance, whatever the volume.
     */
    public long insertTaskTimerData(AlarmInfo alarmInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.CATEGORY, alarmInfo.getCategory().getId());
        values.put(TimersColumns.POSITION, alarmInfo.getPosition());
        values.put(TimersColumns.ICONURI, alarmInfo.getIconUri());
        values.put(TimersColumns.LABELCOLOR, alarmInfo.getLabelColor());
        values.put(TimersColumns.MSG, alarmInfo.getMessage());
        values.put(TimersColumns.TOTALTIME, alarmInfo.getTotalTime());
        values.put(TimersColumns.REMAINTIME, alarmInfo.getRemainTime());
        values.put(TimersColumns.RINGTONEURI, alarmInfo.getRingtoneUri());
        values.put(TimersColumns.VIBRATE, alarmInfo.isVibrate());
        values.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());
        values.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
        values.put(TimersColumns.PREDICTENDTIME, alarmInfo.getPredictEndTime());
        values.put(TimersColumns.PLANEDENDTIME, alarmInfo.getPlanedEndTime());
        values.put(TimersColumns.REPEATTIMES, alarmInfo.getRepeatTimes());
        values.put(TimersColumns.CURRENTBOUND, alarmInfo.getCurrentBound());
        values.put(TimersColumns.TRIGGERMODE, alarmInfo.getTriggerMode());
        values.put(TimersColumns.TRIGGERTIMERID, alarmInfo.getTriggerTimerId());
        values.put(TimersColumns.VOLUME, alarmInfo.getVolume());
        values.put(TimersColumns.OTHER1, alarmInfo.getPhotoRealPath());
        values.put(TimersColumns.OTHER2, alarmInfo.getTimerDescriptionString());
        values.put(TaskTimersColumns.PARENTID, alarmInfo.getParentId());
        values.put(TaskTimersColumns.TASKSORT, alarmInfo.getSortTask());
        values.put(TimersColumns.RINGDURATION,alarmInfo.getRingDuration());
        values.put(TimersColumns.SNOOZEDURATION,alarmInfo.getSnoozeDuration());
        values.put(TimersColumns.SNOOZE, alarmInfo.getSnoozeCount());
        values.put(TimersColumns.EARLYRING,alarmInfo.getEarlyRing());
        values.put(TimersColumns.RINGINSILENT,alarmInfo.isRingInSilent());
        values.put(TimersColumns.RINGINPHONECALL,alarmInfo.isRingInPhoneCall());
        values.put(TimersColumns.RINGTTS,alarmInfo.isReadLableInRing());
        values.put(TimersColumns.RINGFADEIN,alarmInfo.isRingFadeIn());
        values.put(TimersColumns.RINGLED,alarmInfo.isRingLed());
        try {
            return mSQLiteDatabase.insert(DB_TABLE_TASK_TIMER, null, values);

        } catch (Exception exception) {
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_CATEGORY);
            return mSQLiteDatabase.insert(DB_TABLE_TASK_TIMER, null, values);
        }
    }

    /**
     * Same fields as insertNewAlarm plus an explicit _id. An id already in use makes the insert
     * fail, and the method returns false.
     */
    public boolean insertTestAlarmData(Alarm mAlarm) {
        ContentValues values = new ContentValues();
        values.put("_id", mAlarm.getId());
        values.put("enabled", mAlarm.isEnable() );
        values.put("year", mAlarm.getYear() );
        values.put("month", mAlarm.getMonth() );
        values.put("day", mAlarm.getDay() );
        values.put("hour", mAlarm.getHour());
        values.put("minutes", mAlarm.getMinutes());
        values.put("daysofweek", mAlarm.daysOfWeek.getCoded());
        values.put("repeatmode",mAlarm.getRepeatMode());
        values.put("definedMode",mAlarm.getDefinedMode());
        values.put("interval",mAlarm.getInterval());
        values.put("monthmode",mAlarm.getMonthMode());
        values.put("endtimemode",mAlarm.getEndTimeMode());
        values.put("endtime",mAlarm.getEndTime());
        values.put("repeattime",mAlarm.getRepeatTimes());
        values.put("alarmtime", mAlarm.getNextAlarmTime() );
        boolean okay = mSQLiteDatabase.insert(DB_TABLE_ALARMS, null, values) > 0;
        return okay;
    }

    /**
     * Inserts a timer under the caller's _id. snooze is put twice, and ContentValues keeps the
     * last value put, so the stored value is getSnoozeCount(). The rowid is returned boxed as
     * Long.
     */
    public Long insertTestData(AlarmInfo alarmInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns._ID, alarmInfo.getID());
        values.put(TimersColumns.CATEGORY, alarmInfo.getCategory().getId());
        values.put(TimersColumns.POSITION, alarmInfo.getPosition());
        values.put(TimersColumns.ICONURI, alarmInfo.getIconUri());
        values.put(TimersColumns.LABELCOLOR, alarmInfo.getLabelColor());
        values.put(TimersColumns.MSG, alarmInfo.getMessage());
        values.put(TimersColumns.TOTALTIME, alarmInfo.getTotalTime());
        values.put(TimersColumns.REMAINTIME, alarmInfo.getRemainTime());
        values.put(TimersColumns.RINGTONEURI, alarmInfo.getRingtoneUri());
        values.put(TimersColumns.VIBRATE, alarmInfo.isVibrate());
        values.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());
        values.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
        values.put(TimersColumns.PREDICTENDTIME, alarmInfo.getPredictEndTime());
        values.put(TimersColumns.PLANEDENDTIME, alarmInfo.getPlanedEndTime());
        values.put(TimersColumns.REPEATTIMES, alarmInfo.getRepeatTimes());
        values.put(TimersColumns.CURRENTBOUND, alarmInfo.getCurrentBound());
        values.put(TimersColumns.TRIGGERMODE, alarmInfo.getTriggerMode());
        values.put(TimersColumns.TRIGGERTIMERID, alarmInfo.getTriggerTimerId());
        values.put(TimersColumns.VOLUME, alarmInfo.getVolume());
        values.put(TimersColumns.OTHER1, alarmInfo.getPhotoRealPath());
        values.put(TimersColumns.OTHER2, alarmInfo.getTimerDescriptionString());
        values.put(TimersColumns.ISTASKTIMER, alarmInfo.getTaskTimer());
        values.put(TimersColumns.STARTTIME, alarmInfo.getStartTime());
        values.put(TimersColumns.RINGDURATION,alarmInfo.getRingDuration());
        values.put(TimersColumns.SNOOZEDURATION,alarmInfo.getSnoozeDuration());
        values.put(TimersColumns.SNOOZE, AlarmInfo.SNOOZE_COUNT);
        values.put(TimersColumns.SNOOZE, alarmInfo.getSnoozeCount());
        values.put(TimersColumns.EARLYRING,alarmInfo.getEarlyRing());
        values.put(TimersColumns.RINGINSILENT,alarmInfo.isRingInSilent());
        values.put(TimersColumns.RINGINPHONECALL,alarmInfo.isRingInPhoneCall());
        values.put(TimersColumns.RINGTTS,alarmInfo.isReadLableInRing());
        values.put(TimersColumns.RINGFADEIN,alarmInfo.isRingFadeIn());
        values.put(TimersColumns.RINGLED,alarmInfo.isRingLed());
        return mSQLiteDatabase.insert(DB_TABLE_TIMER, null, values);
    }

    /**
     * Leaves startstatus, starttime, endstatus and endtime unset, so they are NULL. Comparisons
     * with NULL are never true, so these rows match none of the time-window or start-versus-end
     * queries above.
     */
    public boolean insertTestTimerLogInfo(TimerLogInfo timerLogInfo) {
        MyDataBaseAdapter.getDBTimestmpFormat();
        ContentValues values = new ContentValues();
        values.put(TimersLogColumns.ICONURI, timerLogInfo.getIconUri());
        values.put(TimersLogColumns.TIMERID, timerLogInfo.getTimerID());
        values.put(TimersLogColumns.TIMERLABEL, timerLogInfo.getTimerLable());
        values.put(TimersLogColumns.PLANNEDDURATION, timerLogInfo.getPlannedDuration());
        values.put(TimersLogColumns.SNOOZEDURATION, timerLogInfo.getSnoozeDuration());
        values.put(TimersLogColumns.DISMISSDURATION, timerLogInfo.getDismissDuration());
        values.put(TimersLogColumns.CATEGORY, timerLogInfo.getCategoryId());
        values.put(TimersLogColumns.LABELCOLOR, timerLogInfo.getLabelColor());
        values.put(TimersLogColumns.ICONURI, timerLogInfo.getIconUri());
        values.put(TimersLogColumns.OTHER1, timerLogInfo.getPausedTime());
        values.put(TimersLogColumns.OTHER2, timerLogInfo.getStopwatchLap());
        boolean okay = mSQLiteDatabase.insert(DB_TABLE_TIMER_LOG, null, values) > 0;
        return okay;
    }

    /**
     * Formats both timestamps with the shared pattern so the text range filters can compare them.
     * A null start or end status leaves that column NULL, while a null timestamp throws inside
     * format.
     */
    public boolean insertTimerLogInfo(TimerLogInfo timerLogInfo) {
        SimpleDateFormat timestampFormat = MyDataBaseAdapter.getDBTimestmpFormat();
        ContentValues values = new ContentValues();
        values.put(TimersLogColumns.ICONURI, timerLogInfo.getIconUri());
        values.put(TimersLogColumns.TIMERID, timerLogInfo.getTimerID());
        values.put(TimersLogColumns.TIMERLABEL, timerLogInfo.getTimerLable());
        if (timerLogInfo.getStartStatus() != null)
            values.put(TimersLogColumns.STARTSTATUS, timerLogInfo.getStartStatus().ordinal());
        values.put(TimersLogColumns.STARTTIME, timestampFormat.format(timerLogInfo.getStartTimestamp()));
        if (timerLogInfo.getEndStatus() != null)
            values.put(TimersLogColumns.ENDSTATUS, timerLogInfo.getEndStatus().ordinal());
        values.put(TimersLogColumns.ENDTIME, timestampFormat.format(timerLogInfo.getEndTimestamp()));
        values.put(TimersLogColumns.PLANNEDDURATION, timerLogInfo.getPlannedDuration());
        values.put(TimersLogColumns.SNOOZEDURATION, timerLogInfo.getSnoozeDuration());
        values.put(TimersLogColumns.DISMISSDURATION, timerLogInfo.getDismissDuration());
        values.put(TimersLogColumns.CATEGORY, timerLogInfo.getCategoryId());
        values.put(TimersLogColumns.LABELCOLOR, timerLogInfo.getLabelColor());
        values.put(TimersLogColumns.ICONURI, timerLogInfo.getIconUri());
        values.put(TimersLogColumns.OTHER1, timerLogInfo.getPausedTime());
        values.put(TimersLogColumns.OTHER2, timerLogInfo.getStopwatchLap());
        boolean okay = mSQLiteDatabase.insert(DB_TABLE_TIMER_LOG, null, values) > 0;
        return okay;
    }

    /**
     * Creates an alarm row holding only the label (in message) and the alert, and returns its
     * rowid; fetchAlarmClockDataByTarget can then find it by that label. On an exception it
     * creates the core tables and Category and retries once.
     */
    public long insetAlarm(Alarm Alm) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE, Alm.getLabel());
        values.put("alert", Alm.getAlert());
        try {
            return mSQLiteDatabase.insert(DB_TABLE_ALARMS, null, values);
        } catch (Exception exception) {
            System.out.println("2");
            System.out.println(exception.toString());
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_CATEGORY);
            return mSQLiteDatabase.insert(DB_TABLE_ALARMS, null, values);
        }
    }

    /**
     * True when a Category row has this _id; the finally block closes the cursor either way.
     */
    public boolean isCategoryIdExist(int id) {
        Cursor cur = mSQLiteDatabase.query(true, DB_TABLE_CATEGORY, CategoryColumns.CATEGORY_QUERY_COLUMNS, CategoryColumns._ID+ "="  + id, null, null, null, null, null);
        try {
            int count = cur.getCount();
            if (count > 0) return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if(cur != null){
                cur.close();
            }
        }
        return false;
    }

    /**
     * Works with a null handle: returns false before the first open() and after close().
     */
    public boolean isOpen() {
        if (mSQLiteDatabase == null) return false;
        return mSQLiteDatabase.isOpen();
    }

    public boolean isTimerListRefresh() {
        // 用于判断是否有需要刷新列表的计时器
        Cursor mCursor = null;
        boolean isRefresh = false;
        try {
            // Counts timers with status 0, 1 or 2; any count above zero gives true. An exception
            // gives false after the finally block has closed the cursor.
            mCursor = mSQLiteDatabase.rawQuery( "select count(*) from "+ DB_TABLE_TIMER
                    + " where " + TimersColumns.STATUS + "=1 OR "
                    + TimersColumns.STATUS + "=0 OR "
                    + TimersColumns.STATUS + "=2", null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    if( mCursor.getInt(0) > 0 ){

                        isRefresh = true;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }finally {
            if( mCursor!= null )
                mCursor.close();
        }
        return isRefresh;
    }
    /**
     * Returns at once if a handle is open, so a change to CHECKED_PROFILE takes effect only after
     * close() and a new open(). Otherwise it builds the helper for the selected profile, and
     * getWritableDatabase runs onCreate or onUpgrade as needed. It then turns off write-ahead
     * logging and probes AlarmInfos, creating the three core tables if the probe throws.
     */
    public void open() throws SQLException {
        if (isOpen()) return;
        // The checked profile's database (profile 0: DB_NAME).
        mDatabaseHelper = new DatabaseHelper(mContext, Timers4MePlus.DB_PROFILR_NAME[mContext.getSharedPreferences(
                Timers4MePlus.PREFS_NAME, 0).getInt(Timers4MePlus.CHECKED_PROFILE, 0)], DB_VERSION);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        mSQLiteDatabase.disableWriteAheadLogging();
        try {
            // The probe cursor is closed at once; it only tests whether the table can be queried.
            mSQLiteDatabase.query(DB_TABLE_TIMER, null, null, null, null, null, null).close();
        } catch (Exception exception) {
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TIMER_LOG);
            mSQLiteDatabase.execSQL(DB_CREATE_TABLE_TASK_TIMER);
        }
    }

    /**
     * Writes currentbound for one timer, the same write that updateCurrentBound performs.
     */
    public boolean setAlarmCurrentTimes(int timerID, int times) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.CURRENTBOUND, times);
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + timerID, null) > 0;
    }

    public boolean setAlarmRemainTimeAndStatus(final AlarmInfo alarmInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());
        values.put(TimersColumns.REMAINTIME, alarmInfo.getRemainTime());
        // lastusedtime is written only when it is non-zero, so passing 0 keeps the stored value.
        if (alarmInfo.getLastUsedTime() != 0)
            values.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + alarmInfo.getID(), null) > 0;
    }

    /**
     * Always writes status. When the new status is ACTIVE it also stores the three timing fields,
     * so the predictendtime ordering in getOrderedTimers sees current values.
     */
    public boolean setAlarmStatus(final AlarmInfo alarmInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());
        if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
            values.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
            values.put(TimersColumns.PREDICTENDTIME, alarmInfo.getPredictEndTime());
            values.put(TimersColumns.PLANEDENDTIME, alarmInfo.getPlanedEndTime());
        }
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + alarmInfo.getID(), null) > 0;
    }

    /**
     * Same as setAlarmStatus, plus starttime on the ACTIVE path.
     */
    public boolean setTimerStatusAndStartTime(final AlarmInfo alarmInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());
        if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
            values.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
            values.put(TimersColumns.PREDICTENDTIME, alarmInfo.getPredictEndTime());
            values.put(TimersColumns.PLANEDENDTIME, alarmInfo.getPlanedEndTime());
            values.put(TimersColumns.STARTTIME, alarmInfo.getStartTime());
        }
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + alarmInfo.getID(), null) > 0;
    }
    /**
     * Writes only remaintime for the given _id.
     */
    public boolean update(int id, int value) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.REMAINTIME, value);
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + id, null) > 0;
    }

    /**
     * Only opens the database, which runs any pending onCreate or onUpgrade for the selected
     * profile.
     */
    public void updateBackup() {
        open();
    }

    /**
     * Pairs colume[i] with value[i]. value must be at least as long as colume or the loop throws
     * ArrayIndexOutOfBoundsException, and a repeated column name keeps the later value. Values are
     * stored as strings, and integer affinity turns numeric text such as '1' into an integer in
     * ischecked.
     */
    public boolean updateCategoryColumns(int id, String[] colume, String[] value) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colume.length; i++) {
            values.put(colume[i], value[i]);
        }
        return mSQLiteDatabase.update(DB_TABLE_CATEGORY, values, CategoryColumns._ID+"=" + id, null) > 0;
    }

    /**
     * Changes only the label and the two icon URIs; ischecked is left as it is.
     */
    public boolean updateCategoryData(final Category category) {
        ContentValues values = new ContentValues();
        values.put(CategoryColumns.LABEL, category.getLabel());
        values.put(CategoryColumns.SMALLICONURI, category.getSmallIconUri());
        values.put(CategoryColumns.LARGEICONURI, category.getLargeIconUri());
        return mSQLiteDatabase.update(DB_TABLE_CATEGORY, values, CategoryColumns._ID + "=" + category.getId(), null) > 0;
    }

    /**
     * The same string pairing, applied to one AlarmInfos row.
     */
    public boolean updateColumns(int id, String[] colume, String[] value) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colume.length; i++) {
            values.put(colume[i], value[i]);
        }
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + id, null) > 0;
    }

    public boolean updateCurrentBound(int id, int value) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.CURRENTBOUND, value);
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + id, null) > 0;
    }

    /**
     * Rewrites the schedule fields of an existing alarm matched by alarm.getId(). Label, alert and
     * ring settings are not touched.
     */
    public boolean updateData(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put( "enabled", alarm.isEnable() );
        values.put( "year", alarm.getYear() );
        values.put( "month", alarm.getMonth() );
        values.put( "day", alarm.getDay() );
        values.put( "hour", alarm.getHour());
        values.put( "minutes", alarm.getMinutes());
        values.put( "daysofweek", alarm.daysOfWeek.getCoded());
        values.put( "repeatmode",alarm.getRepeatMode());
        values.put( "definedMode",alarm.getDefinedMode());
        values.put( "interval",alarm.getInterval());
        values.put( "monthmode",alarm.getMonthMode());
        values.put( "endtimemode",alarm.getEndTimeMode());
        values.put( "endtime",alarm.getEndTime());
        values.put( "repeattime",alarm.getRepeatTimes());
        values.put( "alarmtime", alarm.getNextAlarmTime() );
        return mSQLiteDatabase.update(DB_TABLE_ALARMS, values, BaseColumns._ID + "=" + alarm.getId(), null) > 0;
    }
    /**
     * Writes the same fields as insertData, except that snooze always takes getSnoozeCount()
     * instead of depending on volume.
     */
    public boolean updateData(AlarmInfo timerInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.CATEGORY, timerInfo.getCategory().getId());
        values.put(TimersColumns.POSITION, timerInfo.getPosition());
        values.put(TimersColumns.ICONURI, timerInfo.getIconUri());
        values.put(TimersColumns.LABELCOLOR, timerInfo.getLabelColor());
        values.put(TimersColumns.MSG, timerInfo.getMessage());
        values.put(TimersColumns.TOTALTIME, timerInfo.getTotalTime());
        values.put(TimersColumns.REMAINTIME, timerInfo.getRemainTime());
        values.put(TimersColumns.RINGTONEURI, timerInfo.getRingtoneUri());
        values.put(TimersColumns.STARTTIME, timerInfo.getStartTime());
        values.put(TimersColumns.VIBRATE, timerInfo.isVibrate());
        values.put(TimersColumns.STATUS, timerInfo.getAlarmStatus().ordinal());
        values.put(TimersColumns.LASTUSEDTIME, timerInfo.getLastUsedTime());
        values.put(TimersColumns.PREDICTENDTIME, timerInfo.getPredictEndTime());
        values.put(TimersColumns.PLANEDENDTIME, timerInfo.getPlanedEndTime());
        values.put(TimersColumns.REPEATTIMES, timerInfo.getRepeatTimes());
        values.put(TimersColumns.CURRENTBOUND, timerInfo.getCurrentBound());
        values.put(TimersColumns.TRIGGERMODE, timerInfo.getTriggerMode());
        values.put(TimersColumns.TRIGGERTIMERID, timerInfo.getTriggerTimerId());
        values.put(TimersColumns.VOLUME, timerInfo.getVolume());
        values.put(TimersColumns.OTHER1, timerInfo.getPhotoRealPath());
        values.put(TimersColumns.OTHER2, timerInfo.getTimerDescriptionString());
        values.put(TimersColumns.ISTASKTIMER, timerInfo.getTaskTimer());
        values.put(TimersColumns.RINGDURATION,timerInfo.getRingDuration());
        values.put(TimersColumns.SNOOZEDURATION,timerInfo.getSnoozeDuration());
        values.put(TimersColumns.SNOOZE, timerInfo.getSnoozeCount());
        values.put(TimersColumns.EARLYRING,timerInfo.getEarlyRing());
        values.put(TimersColumns.RINGINSILENT,timerInfo.isRingInSilent());
        values.put(TimersColumns.RINGINPHONECALL,timerInfo.isRingInPhoneCall());
        values.put(TimersColumns.RINGTTS,timerInfo.isReadLableInRing());
        values.put(TimersColumns.RINGFADEIN,timerInfo.isRingFadeIn());
        values.put(TimersColumns.RINGLED,timerInfo.isRingLed());
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + timerInfo.getID(), null) > 0;
    }

    /**
     * Integer variant of updateColumns, with the same length rule for the two arrays.
     */
    public boolean updateIntColumns(int id, String[] colume, int[] value) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colume.length; i++) {
            values.put(colume[i], value[i]);
        }
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + id, null) > 0;
    }

    /**
     * The integer pairing, applied to one alarms row.
     */
    public boolean updateIntColumnsAlarm(int id, String[] colume, int[] value) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colume.length; i++) {
            values.put(colume[i], value[i]);
        }
        return mSQLiteDatabase.update(DB_TABLE_ALARMS, values, BaseColumns._ID + "=" + id, null) > 0;
    }

    /**
     * Writes labelcolor only.
     */
    public boolean updateLabelColor(int id, int value) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.LABELCOLOR, value);
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + id, null) > 0;
    }

    /**
     * Changes timerlabel and other2 of one log row; getTimerLogInfoLabel and getTimerLogInfoLap
     * read these two back.
     */
    public boolean updateLogLabelAndLap(int id, String label, String lap) {
        ContentValues values = new ContentValues();
        values.put(TimersLogColumns.TIMERLABEL, label);
        values.put(TimersLogColumns.OTHER2, lap);
        return mSQLiteDatabase.update(DB_TABLE_TIMER_LOG, values, TimersLogColumns._ID + "=" + id, null) > 0;
    }

    /**
     * Stores a manual sort position. A value of -1 puts the timer among the rows
     * fetchTopTimerByOrder returns.
     */
    public boolean updateSortByManual(int id, int position) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.POSITION, position);
        return mSQLiteDatabase.update(DB_TABLE_TIMER, values, TimersColumns._ID + "=" + id, null) > 0;
    }

    /**
     * Writes fewer columns than insertTaskTimerData: volume, snooze, the durations and the ring
     * flags keep their stored values.
     */
    public boolean updateTaskTimerData(AlarmInfo timerInfo) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.CATEGORY, timerInfo.getCategory().getId());
        values.put(TimersColumns.POSITION, timerInfo.getPosition());
        values.put(TimersColumns.ICONURI, timerInfo.getIconUri());
        values.put(TimersColumns.LABELCOLOR, timerInfo.getLabelColor());
        values.put(TimersColumns.MSG, timerInfo.getMessage());
        values.put(TimersColumns.TOTALTIME, timerInfo.getTotalTime());
        values.put(TimersColumns.REMAINTIME, timerInfo.getRemainTime());
        values.put(TimersColumns.RINGTONEURI, timerInfo.getRingtoneUri());
        values.put(TimersColumns.VIBRATE, timerInfo.isVibrate());
        values.put(TimersColumns.STATUS, timerInfo.getAlarmStatus().ordinal());
        values.put(TimersColumns.LASTUSEDTIME, timerInfo.getLastUsedTime());
        values.put(TimersColumns.PREDICTENDTIME, timerInfo.getPredictEndTime());
        values.put(TimersColumns.PLANEDENDTIME, timerInfo.getPlanedEndTime());
        values.put(TimersColumns.REPEATTIMES, timerInfo.getRepeatTimes());
        values.put(TimersColumns.CURRENTBOUND, timerInfo.getCurrentBound());
        values.put(TimersColumns.TRIGGERMODE, timerInfo.getTriggerMode());
        values.put(TimersColumns.TRIGGERTIMERID, timerInfo.getTriggerTimerId());
        values.put(TimersColumns.OTHER1, timerInfo.getPhotoRealPath());
        values.put(TimersColumns.OTHER2, timerInfo.getTimerDescriptionString());
        values.put(TaskTimersColumns.PARENTID, timerInfo.getParentId());
        values.put(TaskTimersColumns.TASKSORT, timerInfo.getSortTask());
        return mSQLiteDatabase.update(DB_TABLE_TASK_TIMER, values, TimersColumns._ID + "=" + timerInfo.getID(), null) > 0;
    }

    /**
     * Matches the task row's own _id, not parentid, and stores the status as its enum ordinal.
     */
    public boolean updateTaskTimerStatus(int taskId, EnumManager.AlarmStatus value) {
        ContentValues values = new ContentValues();
        values.put(TimersColumns.STATUS, value.ordinal());
        return mSQLiteDatabase.update(DB_TABLE_TASK_TIMER, values, TimersColumns._ID + "=" + taskId, null) > 0;
    }

}
