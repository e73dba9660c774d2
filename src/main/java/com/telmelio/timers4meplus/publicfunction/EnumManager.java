/*
 * Groups the app's fixed choices as nested enums and maps the integers they are stored or shown as
 * back to constants, string resource ids and drawables. Most types pair each constant with an int
 * value and offer a static lookup from that int. Unknown ints fall back to a default constant or
 * resource, except in AlarmStatus, whose lookup returns null. SnoozeTime converts between minute
 * counts and button positions with two switch tables that must stay inverses of each other.
 * EnumCategory ties one numbering, 0 to 19, to its constants, small and large icons, and localized
 * names.
 */
package com.telmelio.timers4meplus.publicfunction;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.telmelio.timers4meplus.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only nested types and keeps no state of its own; every lookup below is static or per
 * constant.
 */
public class EnumManager {

    /**
     * These constants carry no explicit values, so any int form of a command is its ordinal and
     * depends on the declared order. Inserting or reordering constants shifts those ordinals for
     * every caller that stores or compares them as numbers.
     */
    public static enum Command {
        START,
        PAUSE,
        STOP,
        RESTART,
        VIBERATE,
        NOVIBERATE,
        VOLUME_ON,
        VOLUME_OFF,
        RINGTONE,
        SLIENT,
        RENAME,
        DELETE,
        TIME,
        EDIT,
        RESETRINGTONE,
        DISMISS,
        SNOOZE,
        LABEL_COLOR,
        TRIGGER,
        SETICON,
        NONE,
        SELECTEDPICTURE,
        REPEAT,
        TOP,
        DUPLICATE,
        MANUALSORT,
        NFC
    }

    /**
     * Each status carries an explicit value, 0 to 3, kept apart from its ordinal, so the stored
     * number stays fixed even if the constants are reordered.
     */
    public enum AlarmStatus {
        SNOOZE (0),
        ACTIVE (1),
        PAUSE (2),
        STOP (3);
        private int value;

        /**
         * Enum constructors run once per constant while the class initializes, before the static
         * lookup map below is filled.
         */
        AlarmStatus(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Reverse-lookup map for getting a status from its value
         */
        private static final Map<Integer, AlarmStatus> lookup = new HashMap<>();

        static {
            // Runs once when the enum class initializes, after every constant exists, and fills
            // the map from value to constant. If two constants ever shared a value, only the later
            // one would stay in the map.
            for (AlarmStatus s : EnumSet.allOf(AlarmStatus.class))
                lookup.put(s.getValue(), s);
        }

        /**
         * Returns null for any value outside 0 to 3, because HashMap.get finds no entry, so
         * callers must handle a missing status themselves.
         */
        public static AlarmStatus getAlarmStatusByValue(int value){
            return lookup.get(value);
        }
    }

    /**
     * Values 0 to 2 match the cases in getVibratePatternString, which takes the raw int rather
     * than a constant.
     */
    public enum VibratePattern {
        NORMAL(0),
        LONG_VIBRATE(1),
        SHORT_VIBRATE(2);

;

        private int value;
        VibratePattern(int value){
            this.value = value;
        }

        /**
         * Reverse-lookup map for getting a pattern from its value
         */
        private static final Map<Integer, VibratePattern> lookup = new HashMap<>();

        static {
            // Same reverse-lookup fill as in AlarmStatus, keyed by each pattern's value.
            for (EnumManager.VibratePattern s : EnumSet.allOf(EnumManager.VibratePattern.class))
                lookup.put(s.getValue(), s);
        }

        // Unknown values fall back to NORMAL
        public static VibratePattern getVibratePatternByValue(int value){
            // For example, 1 gives LONG_VIBRATE, while 5 misses the map and becomes NORMAL.
            VibratePattern pattern = lookup.get(value);
            return pattern != null ? pattern : NORMAL;
        }

        public int getValue(){
            return this.value;
        }

        /**
         * Returns a string resource id, not the text itself. For example, 2 gives
         * R.string.short_vibrate, and any value outside 0 to 2, such as -1, gets the normal label,
         * matching the fallback in getVibratePatternByValue.
         */
        public static int getVibratePatternString(int value){
            switch (value) {
                case 0:
                    return R.string.normal;

                case 1:
                    return R.string.long_vibrate;
                case 2:
                    return R.string.short_vibrate;
            }
            return R.string.normal;
        }


    }

    /**
     * Each constant pairs a button position with a snooze length in minutes. The names are no
     * reliable guide: position 6 holds 30 minutes. CUSTOME uses 0 for both its position and its
     * time.
     */
    public enum SnoozeTime {
        CUSTOME(0, 0),
        ONE_MINUTE(1, 1),
        TWO_MINUTE(2, 2),
        FIVE_MINUTE(3, 5),
        TEN_MINUTE(4, 10),
        FIFTEEN_MINUTE(5, 15),
        TWENTY_MINUTE(6, 30);



        private int position;
        private int time;

        /**
         * Position and time start out as declared here, but the setters below can change them
         * later.
         */
        SnoozeTime(int position, int time){
            this.position = position;
            this.time = time;
        }


        public int getTime() {
            return time;
        }

        /**
         * Enum constants are process-wide singletons, so this setter changes the time for every
         * user of the constant until the process ends.
         */
        public void setTime(int time) {
            this.time = time;
        }


        public int getPosition(){
            return position;

        }
        /**
         * Like setTime, this rewrites the shared constant itself. The static switch methods below
         * do not read these fields, so they keep their own fixed mapping.
         */
        public void setPosition(int position){
            this.position = position;

        }

        /**
         * Looks up the label for a button position. Positions 7 and 8 (one and two hours) have
         * labels here but no constant.
         */
        public static int getSnoozeTimeString(int position) {
            switch (position) {
                case 0:
                    return R.string.custom_when_alarm;

                case 1:
                    return R.string.m1_minute;
                case 2:
                    return R.string.m2_minute;
                case 3:
                    return R.string.m5_minute;
                case 4:
                    return R.string.m10_minute;
                case 5:
                    return R.string.m15_minute;
                case 6:
                    return R.string.m30_minute;
                case 7:
                    return R.string.m1_hour;
                case 8:
                    return R.string.m2_hour;
            }
            // Any other position, negatives included, gets the five-minute label, which is also
            // what position 3 shows.
            return R.string.m5_minute;
        }

        //將取出來的時間回傳對應在按鈕中的位置
        public static int getSnoozePosition(int time) {
            // Maps a snooze length in minutes to its button position. For example, 60 gives 7.
            switch (time) {
                case 0:
                    return 0;

                case 1:
                    return 1;

                case 2:
                    return 2;

                case 10:
                    return 4;

                case 15:
                    return 5;

                case 30:
                    return 6;

                case 60:
                    return 7;

                case 120:
                    return 8;
                // Every unmatched time, 5 included, lands on position 3, so 45 also gives 3. Keep
                // this table the inverse of getSnoozeTime.
                default:
                    return 3;

            }
        }

        //將按鈕中的位置時間回傳對應
        public static int getSnoozeTime(int position) {
            // Maps a button position back to minutes. For example, position 8 gives 120.
            switch (position){
                case 0:
                    return 0;

                case 1:
                    return 1;

                case 2:
                    return 2;

                case 4:
                    return 10;

                case 5:
                    return 15;

                case 6:
                    return 30;

                case 7:
                    return 60;

                case 8:
                    return 120;
                // Position 3 and any unknown position return 5 minutes. As a result,
                // getSnoozeTime(getSnoozePosition(t)) returns t for 0, 1, 2, 5, 10, 15, 30, 60 and
                // 120, and turns every other minute count into 5.
                default:
                    return 5;

            }

        }

    }

    /**
     * Values 0 and 1 are the stored form of the two display modes.
     */
    public static enum DisplayMode {
        REMAINTIME(0),
        ELAPSEDTIME(1);


        private int value;
        DisplayMode(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Overloads the compiler-generated valueOf(String) with an int lookup, so calls with an
         * int argument resolve here.
         */
        public static DisplayMode valueOf(int value){
            switch (value) {
                case 0:
                    return DisplayMode.REMAINTIME;
                case 1:
                    return DisplayMode.ELAPSEDTIME;
            }
            // Any value other than 0 or 1, such as -1 or 7, yields REMAINTIME rather than throwing
            // the way valueOf(String) does for an unknown name.
            return DisplayMode.REMAINTIME;
        }
    }


    /**
     * One numbering, 0 to 19, is shared by the constant values and by the iconId arguments of the
     * static icon methods. A new category therefore needs matching cases in getCategoryByValue,
     * all four icon tables and getLocalCategoryName. Values currently equal declaration order.
     */
    public enum EnumCategory {

                CUSTOMIZE (0), //直接選一張照片為ICON
                TIMER (1), //直接設定計時器
                ALARM(2), //直接設定鬧鐘
                WORK(3),
                NAP(4),
                COOK(5),
                TRAINING(6),//運動

                SOPRTS(7), //運動

                MEDICINE(8), //吃藥


                DATING(9),
                HOMEWORK(10),
                LAUNDRY(11),
                POTTYTRAINING(12), //便便
                SCHEDULE(13),
                SHOPPING(14),
                YARDWORK(15),
                PARKING(16),
                BREAK(17),
                LUNCH(18),
                STOPWATCH(19)

        ;


        /**
         * Resolves a stored category number to its constant through an explicit switch rather than
         * a map.
         */
        public static EnumCategory getCategoryByValue(int value) {
            switch (value) {
                case 0:
                    return EnumCategory.CUSTOMIZE;
                case 1:
                    return EnumCategory.TIMER;
                case 2:
                    return EnumCategory.ALARM;
                case 3:
                    return EnumCategory.WORK;
                case 4:
                    return EnumCategory.NAP;
                case 5:
                    return EnumCategory.COOK;
                case 6:
                    return EnumCategory.TRAINING;
                case 7:
                    return EnumCategory.SOPRTS;
                case 8:
                    return EnumCategory.MEDICINE;
                case 9:
                    return EnumCategory.DATING;
                case 10:
                    return EnumCategory.HOMEWORK;
                case 11:
                    return EnumCategory.LAUNDRY;
                case 12:
                    return EnumCategory.POTTYTRAINING;
                case 13:
                    return EnumCategory.SCHEDULE;
                case 14:
                    return EnumCategory.SHOPPING;
                case 15:
                    return EnumCategory.YARDWORK;
                case 16:
                    return EnumCategory.PARKING;
                case 17:
                    return EnumCategory.BREAK;
                case 18:
                    return EnumCategory.LUNCH;
                case 19:
                    return EnumCategory.STOPWATCH;

            }

            // Unknown numbers, negatives included, give TIMER (value 1) rather than null or
            // CUSTOMIZE.
            return EnumCategory.TIMER;
        }

        public int getValue() {
            return value;
        }

        /**
         * Loads the small icon for a category number through ResourcesCompat, with no theme
         * applied. Its cases match getIconId one for one.
         */
        public static Drawable getCategoryIcon(Context context, int iconId) {
            switch (iconId) {
                case 0:
                    // Category 0, CUSTOMIZE, shows a gallery icon instead of a category picture.
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_menu_gallery, null);

                case 1:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_default, null);
                case 2:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_alarm, null);
                case 3:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_work, null);
                case 4:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_nap, null);
                case 5:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_cook, null);
                case 6:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_training, null);
                case 7:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_sports, null);
                case 8:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_medicine, null);
                case 9:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_dating, null);
                case 10:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_homework, null);
                case 11:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_laundry, null);
                case 12:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_pottytraining, null);
                case 13:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_schedule, null);
                case 14:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_shoping, null);
                case 15:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_yardwork, null);
                case 16:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_park, null);
                case 17:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_break, null);
                case 18:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_lunch, null);
                case 19:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_stopwatch, null);
            }
            // Unknown numbers get the same default drawable that TIMER (1) uses.
            return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_timer_category_default, null);

        }

        /**
         * Returns the drawable resource id instead of a loaded Drawable, for callers that set
         * icons by id.
         */
        public static int getIconId(int iconId) {
            switch (iconId) {
                case 0:
                    return R.drawable.ic_menu_gallery;

                case 1:
                    return R.drawable.ic_timer_category_default;
                case 2:
                    return R.drawable.ic_timer_category_alarm;
                case 3:
                    return R.drawable.ic_timer_category_work;
                case 4:
                    return R.drawable.ic_timer_category_nap;
                case 5:
                    return R.drawable.ic_timer_category_cook;
                case 6:
                    return R.drawable.ic_timer_category_training;
                case 7:
                    return R.drawable.ic_timer_category_sports;
                case 8:
                    return R.drawable.ic_timer_category_medicine;
                case 9:
                    return R.drawable.ic_timer_category_dating;
                case 10:
                    return R.drawable.ic_timer_category_homework;
                case 11:
                    return R.drawable.ic_timer_category_laundry;
                case 12:
                    return R.drawable.ic_timer_category_pottytraining;
                case 13:
                    return R.drawable.ic_timer_category_schedule;
                case 14:
                    return R.drawable.ic_timer_category_shoping;
                case 15:
                    return R.drawable.ic_timer_category_yardwork;
                case 16:
                    return R.drawable.ic_timer_category_park;
                case 17:
                    return R.drawable.ic_timer_category_break;
                case 18:
                    return R.drawable.ic_timer_category_lunch;
                case 19:
                    return R.drawable.ic_timer_category_stopwatch;

            }
            // Unknown numbers give the default icon, the same as 1.
            return R.drawable.ic_timer_category_default;

        }

        /**
         * Large-icon counterpart of getIconId, with the same numbering and the same fallback to
         * the default picture.
         */
        public static int getLargerIconId(int iconId) {
            switch (iconId) {
                case 0:
                    return R.drawable.ic_category_larger_custom;

                case 1:
                    return R.drawable.ic_category_larger_default;
                case 2:
                    return R.drawable.ic_category_larger_alarmclock;
                case 3:
                    return R.drawable.ic_category_larger_work;
                case 4:
                    return R.drawable.ic_category_larger_sleep;
                case 5:
                    return R.drawable.ic_category_larger_cook;
                case 6:
                    return R.drawable.ic_category_larger_training;
                case 7:
                    return R.drawable.ic_category_larger_sports;
                case 8:
                    return R.drawable.ic_category_larger_medicine;
                case 9:
                    return R.drawable.ic_category_larger_dating;
                case 10:
                    return R.drawable.ic_category_larger_homework;
                case 11:
                    return R.drawable.ic_category_larger_laundry;
                case 12:
                    return R.drawable.ic_category_larger_pottytraining;
                case 13:
                    return R.drawable.ic_category_larger_schedule;
                case 14:
                    return R.drawable.ic_category_larger_shopping;
                case 15:
                    return R.drawable.ic_category_larger_yardwork;
                case 16:
                    return R.drawable.ic_category_larger_park;
                case 17:
                    return R.drawable.ic_category_larger_break;
                case 18:
                    return R.drawable.ic_category_larger_launch;
                case 19:
                    return R.drawable.ic_category_larger_stopwatch;

            }
            // Falls back to the default large icon, which 1 also returns.
            return R.drawable.ic_category_larger_default;

        }

        /**
         * Loads the drawable that getLargerIconId names for the same number, so the two tables
         * must change together.
         */
        public static Drawable getLargerCategoryIcon(Context context, int iconId) {
            switch (iconId) {
                case 0:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_custom, null);

                case 1:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_default, null);
                case 2:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_alarmclock, null);
                case 3:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_work, null);
                case 4:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_sleep, null);
                case 5:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_cook, null);
                case 6:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_training, null);
                case 7:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_sports, null);
                case 8:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_medicine, null);
                case 9:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_dating, null);
                case 10:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_homework, null);
                case 11:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_laundry, null);
                case 12:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_pottytraining, null);
                case 13:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_schedule, null);
                case 14:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_shopping, null);
                case 15:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_yardwork, null);
                case 16:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_park, null);
                case 17:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_break, null);
                case 18:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_launch, null);
                case 19:
                    return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_stopwatch, null);

            }
            // Unknown numbers load the default large icon, as 1 does.
            return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_category_larger_default, null);

        }


        /**
         * Reads each name through the given context, so it follows that context's locale and
         * resources. Every constant has a case here.
         */
        public String getLocalCategoryName(Context context){

            switch (this) {
                case TIMER:
                    return context.getString(R.string.timer);
                case TRAINING:
                    return context.getString(R.string.training);
                case WORK:
                    return context.getString(R.string.work);
                case ALARM:
                    return context.getString(R.string.alarm);
                case MEDICINE:
                    return context.getString(R.string.medicine);
                case COOK:
                    return context.getString(R.string.cook);
                case NAP:
                    return context.getString(R.string.nap);
                case SOPRTS:
                    return context.getString(R.string.sports);
                case CUSTOMIZE:
                    return context.getString(R.string.custom);
                case DATING:
                    return context.getString(R.string.dating);
                case HOMEWORK:
                    return context.getString(R.string.homework);
                case LAUNDRY:
                    return context.getString(R.string.laundry);
                case POTTYTRAINING:
                    return context.getString(R.string.pottytraining);
                case SCHEDULE:
                    return context.getString(R.string.schedule);
                case SHOPPING:
                    return context.getString(R.string.shopping);
                case YARDWORK:
                    return context.getString(R.string.yardwork);
                case PARKING:
                    return context.getString(R.string.park);
                case BREAK:
                    return context.getString(R.string.have_a_break);
                case LUNCH:
                    return context.getString(R.string.lunch);
                case STOPWATCH:
                    return context.getString(R.string.stopwatch);
            }

                // Reached by no current constant, since each one has a case above. The return is
                // still needed, because a switch statement on an enum is not treated as
                // exhaustive.
                return context.getString(R.string.timer);

        }

        /**
         * Set once by the constructor and read by getValue. It is declared after the methods,
         * which Java allows.
         */
        private int value;

        EnumCategory(int value) {
            this.value = value;
        }


    }





}
