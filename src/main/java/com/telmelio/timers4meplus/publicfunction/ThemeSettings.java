/*
 * Maps the app's day/night choice onto concrete Android resources and applies them to views. One
 * static flag is read from the app's shared preferences when the class is first initialized, and
 * most setters use it to pick between a day and a night resource ID. They then push that resource
 * into the given view as a background, text colour, progress drawable or colour filter. Setters
 * that take a Boolean status or isrunning argument ignore the flag and let the caller decide the
 * variant. toggleTheme flips the flag and writes it back under the same preference key that
 * setTheme(Context) reads, so the stored value and the flag stay in step.
 */
package com.telmelio.timers4meplus.publicfunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * Every member is static, so the theme flag and the resource tables are shared by all callers in
 * the process.
 */
public class ThemeSettings {
    /**
     * True selects the day look and false selects night, as setTheme(Context) confirms by mapping
     * the same key to Theme_Timers4me_Day; an absent key gives false. This is evaluated once
     * during class initialization through the static Timers4MePlus.timers4meplus reference, so
     * that reference must already hold a Context when this class is first touched. After that, the
     * value changes only through toggleTheme.
     */
    public static boolean themeID = Timers4MePlus.timers4meplus.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).getBoolean(Timers4MePlus.THEME_ID, false);

    /**
     * Unless noted otherwise, each pair below puts the day variant at index 0 and the night
     * variant at index 1, and setters pick index 0 when their flag or status is true.
     */
    public static int[] bottomBarDivider = { R.color.bottombar_divider_day,
            R.color.bottombar_divider_night };

    /**
     * The day entry reuses the bottom-bar day divider colour, so list dividers and bottom-bar
     * dividers match in day mode.
     */
    public static int[] listViewDivider = { R.color.bottombar_divider_day,
            R.color.listview_divider_night };

    /**
     * setListViewBackGround reads this pair too, so list views get the same clock selector
     * drawables as image views.
     */
    public static int[] imageViewBackGround = { R.drawable.clock_selector_day,
            R.drawable.clock_selector_night };

    public static int[] imageCategoryViewBackGround = { R.drawable.category_selector_day,
            R.drawable.category_selector_night };

    /**
     * bottomBarBackGround, categoryLabelSelector and categoryEditDialog hold the same IDs that
     * their setters in this class name directly, so changing only these arrays does not change
     * what those setters apply.
     */
    public static int[] bottomBarBackGround = { R.drawable.bottom_bar_selector_day,
            R.drawable.bottom_bar_selector_night };

    public static int[] categoryLabelSelector = {
            R.drawable.category_label_selector_day,
            R.drawable.category_label_selector_night };

    public static int[] categoryEditDialog = { R.color.category_dialog_day,
            R.color.category_dialog_night };

    /**
     * The text colour pairs from here down are read by the status-driven text setters further on.
     * Several pairs hold identical entries; for example, startTimeTextValueColor and
     * startTextmFormatColor contain the same two colours.
     */
    public static int[] startTimeTextValueColor = { R.color.text_value_color_start,
            R.color.start_text_color_night };

    public static int[] timeTextValueColor = { R.color.text_value_color,
            R.color.text_message_color_night };

    public static int[] timeTotalTimeColor = { R.color.text_value_color_start,
            R.color.text_message_color_night };

    public static int[] stopTimeTextValueColor = { R.color.text_value_color,
            R.color.text_lable_message_color_night };

    public static int[] snoozeTimeTextmValueColor = { R.color.snooze_start_day,
            R.color.snooze_text_value_color_night };

    public static int[] startTextmFormatColor = { R.color.text_value_color_start,
            R.color.start_text_color_night };

    public static int[] stopTimeTextmFormatColor = { R.color.pause_text_format_color,
            R.color.text_lable_message_color_night };

    public static int[] snoozeTimeTextmFormatColor = { R.color.snooze_start_day,
            R.color.text_format_color_night };

    public static int[] startTimeTextmMessageColor = { R.color.pause_text_message_color,
            R.color.start_text_color_night };

    public static int[] startTimeLabelTextmMessageColor = { R.color.pause_text_message_color,
            R.color.text_message_color_night };

    public static int[] timeTextmMessageColor = { R.color.pause_text_message_colors,
            R.color.text_message_color_night };

    public static int[] timeLableTextmMessageColor = { R.color.pause_text_message_color,
            R.color.text_lable_message_color_night };

    public static int[] stopwatchTextGrey = { R.color.stopwatch_text_grey,
            R.color.text_lable_message_color_night };

    /**
     * This pair is ordered night first, the reverse of the arrays above, so getTheme's index 1 for
     * a true flag yields the day style.
     */
    public static int[] themes = { R.style.Theme_Timers4me_Night, R.style.Theme_Timers4me_Day };
    
    /**
     * Index 1 holds the light layout and is chosen when the flag is true; the no-seconds pair
     * below uses the same order.
     */
    public static int[] alarmTimerLayouts = {R.layout.alarm_timerlayout,R.layout.alarm_timerlayout_light};

    public static int[] alarmTimerLayoutsNosecs = {R.layout.alarm_timerlayout_nosecs,R.layout.alarm_timerlayout_nosecs_light};
    
    /**
     * The day drawable comes first and the night entry is the unsuffixed resource; the three
     * raised-button arrays below follow the same order.
     */
    public static int[] mBtnBackgroundColor = {R.drawable.list_selector_background_day, R.drawable.list_selector_background};

    public static int[] mDissmissBtnBackgroundColor = {R.drawable.btn_raised_dissmiss_day, R.drawable.btn_raised_dissmiss};

    public static int[] mSnoozeBtnBackgroundColor = {R.drawable.btn_raised_snooze_day, R.drawable.btn_raised_snooze};

    public static int[] mRestartBtnBackgroundColor = {R.drawable.btn_raised_restart_day, R.drawable.btn_raised_restart};

    /**
     * Makes a two-by-two choice: secs selects between the layout with seconds and the one without,
     * and the theme flag selects the light or dark variant. For example, secs=false with the flag
     * true returns alarmTimerLayoutsNosecs[1], the no-seconds light layout.
     */
    public static int getAlarmTimerLayout (boolean secs) {
        if (secs) {
            if (ThemeSettings.themeID) {
                return alarmTimerLayouts[1];
            } else {
                return alarmTimerLayouts[0];
            }
        } else {
            if (ThemeSettings.themeID) {
                return alarmTimerLayoutsNosecs[1];
            } else {
                return alarmTimerLayoutsNosecs[0];
            }
        }
    }
    
	/**
	 * Returns moon when the flag is true (day) and sun when it is false.
	 */
	public static int getFloatActionButtonResource() {
		if (ThemeSettings.themeID) {
			return R.drawable.moon;
		} else {
			return R.drawable.sun;
		}
	}

    /**
     * Makes the same choice as setTheme(Context) but from the in-memory flag. Because themes is
     * ordered night first, true returns index 1, which is Theme_Timers4me_Day.
     */
    public static int getTheme() {
        if (themeID) {
            return themes[1];
        } else {
            return themes[0];
        }
    }

    /**
     * In day mode this tints the current image with the play colour using SRC_IN, which keeps the
     * image's alpha shape and replaces its colours. In night mode it swaps in the ic_indicator_on
     * drawable instead of tinting.
     */
    public static void setBarOnOffColorActive(ImageView barOn, Context activity) {
        if (themeID) {
            barOn.setColorFilter(activity.getResources().getColor(
                    R.color.play_start_day), PorterDuff.Mode.SRC_IN);
        } else {
            barOn.setImageResource(R.drawable.ic_indicator_on);
        }
    }

    /**
     * Chooses by isrunning, not by the theme flag: true tints with the pause colour and false
     * shows ic_indicator_on. A null isrunning throws NullPointerException when it is unboxed, and
     * the same holds for every Boolean parameter in this class.
     */
    public static void setBarOnOffColorPause(ImageView barOn, Boolean isrunning, Context activity) {
        if (isrunning) {
            barOn.setColorFilter(activity.getResources().getColor(R.color.pause_start_day),
                    PorterDuff.Mode.SRC_IN);
        } else {
            barOn.setImageResource(R.drawable.ic_indicator_on);
        }
    }

    /**
     * Follows the same pattern as setBarOnOffColorActive, with the snooze colour as the day tint
     * and ic_indicator_snooze at night.
     */
    public static void setBarOnOffColorSnooze(ImageView barOn, Context activity) {
        if (themeID) {
            barOn.setColorFilter(activity.getResources().getColor(R.color.snooze_start_day),
                    PorterDuff.Mode.SRC_IN);
        } else {
            barOn.setImageResource(R.drawable.ic_indicator_snooze);
        }
    }

    /**
     * Day mode tints with the default start colour; night mode shows ic_indicator_off.
     */
    public static void setBarOnOffColorStop(ImageView barOn, Context activity) {
        if (themeID) {
            barOn.setColorFilter(activity.getResources().getColor(R.color.default_start_day),
                    PorterDuff.Mode.SRC_IN);
        } else {
            barOn.setImageResource(R.drawable.ic_indicator_off);
        }
    }

    /**
     * status true applies the day selector and false applies the night one; the theme flag is not
     * consulted.
     */
    public static void setBottomBarBackGround(LinearLayout bottomBarlinearLayout, Boolean status,
            Context activity) {
        if (status) {
            bottomBarlinearLayout.setBackgroundResource(R.drawable.bottom_bar_selector_day);
        } else {
            bottomBarlinearLayout.setBackgroundResource(R.drawable.bottom_bar_selector_night);
        }
    }

    /**
     * The colour is resolved through Resources because setBackgroundColor takes an ARGB value, not
     * a resource ID.
     */
    public static void setBottomBarDividerColor(LinearLayout dividerLinearLayout, Boolean status,
            Context activity) {
        if (status) {
            dividerLinearLayout.setBackgroundColor(activity.getResources().getColor(
                    bottomBarDivider[0]));
        } else {
            dividerLinearLayout.setBackgroundColor(activity.getResources().getColor(
                    bottomBarDivider[1]));
        }
    }

    /**
     * A true flag picks the day list selector; otherwise the unsuffixed list selector is used.
     */
    public static void setBtnBackGround(Button btn, Context activity) {
        if (themeID) {
            btn.setBackgroundResource(mBtnBackgroundColor[0]);
        } else {
            btn.setBackgroundResource(mBtnBackgroundColor[1]);
        }
    }

    /**
     * A colour resource ID passed to setBackgroundResource is loaded as a ColorDrawable, so no
     * getColor lookup is needed here.
     */
    public static void setCategoryEditDialog(LinearLayout kategorieEditDialog, Context activity) {
        if (themeID) {
            kategorieEditDialog.setBackgroundResource(R.color.category_dialog_day);
        } else {
            kategorieEditDialog.setBackgroundResource(R.color.category_dialog_night);
        }
    }

    public static void setCategoryImageViewBackGround(ImageView view, Context activity) {
        if (themeID) {
            view.setBackgroundResource(imageCategoryViewBackGround[0]);
        } else {
            view.setBackgroundResource(imageCategoryViewBackGround[1]);
        }
    }

    /**
     * This overload and the next apply the same day/night label selector to an ImageButton or a
     * LinearLayout. Java chooses between them by the argument's declared type, so a reference
     * typed only as View matches neither.
     */
    public static void setCategoryLabelSelctor(ImageButton kategorieLabelButton, Context activity) {
        if (themeID) {
            kategorieLabelButton.setBackgroundResource(R.drawable.category_label_selector_day);
        } else {
            kategorieLabelButton.setBackgroundResource(R.drawable.category_label_selector_night);
        }
    }

    public static void setCategoryLabelSelctor(LinearLayout kategorieLabel, Context activity) {
        if (themeID) {
            kategorieLabel.setBackgroundResource(R.drawable.category_label_selector_day);
        } else {
            kategorieLabel.setBackgroundResource(R.drawable.category_label_selector_night);
        }
    }

    /**
     * Day mode colours the round number with the play start colour; night mode uses play_end.
     */
    public static void setCurrentRoundNumberColor(TextView currentRoundC, Context activity) {
        if (themeID) {
            currentRoundC.setTextColor(activity.getResources().getColor(R.color.play_start_day));
        } else {
            currentRoundC.setTextColor(activity.getResources().getColor(R.color.play_end));
        }
    }

    public static void setDissmissBtnBackGround(Button btn, Context activity) {
        if (themeID) {
            btn.setBackgroundResource(mDissmissBtnBackgroundColor[0]);
        } else {
            btn.setBackgroundResource(mDissmissBtnBackgroundColor[1]);
        }
    }

    /**
     * clockStatus 0 tints the clock with the snooze colour and 1 tints it with the play colour,
     * each in its day or night shade. Any other value falls through the switch and leaves the view
     * unchanged.
     */
    public static void setImageClockColor(ImageView alarmClock, int clockStatus, Context activity) {
        switch (clockStatus) {
        case 0:
            if (themeID) {
                alarmClock.setColorFilter(activity.getResources().getColor(
                        R.color.snooze_start_day), PorterDuff.Mode.SRC_IN);
            } else {
                alarmClock.setColorFilter(activity.getResources().getColor(
                        R.color.snooze_start_night), PorterDuff.Mode.SRC_IN);
            }
            break;
        case 1:
            if (themeID) {
                alarmClock.setColorFilter(
                        activity.getResources().getColor(R.color.play_start_day),
                        PorterDuff.Mode.SRC_IN);
            } else {
                alarmClock.setColorFilter(
                        activity.getResources().getColor(R.color.play_start),
                        PorterDuff.Mode.SRC_IN);
            }
            break;
        }
    }

    /**
     * Maps clockActivityMode 0, 1 and 2 to snooze, play and pause, and sends every other value to
     * the default case. In day mode each case tints the image through a colour filter. At night,
     * modes 0 and 1 set the view background instead, leaving the image's own colours, while mode 2
     * tints and the default case clears the filter.
     */
    public static void setImageColor(ImageView increaseSize, int clockActivityMode, Context activity) {
        switch (clockActivityMode) {
        case 0:
            if (themeID) {
                increaseSize.setColorFilter(activity.getResources().getColor(
                        R.color.snooze_start_day), PorterDuff.Mode.SRC_IN);
            } else {
                increaseSize.setBackgroundResource(R.color.snooze_start_night);
            }
            break;
        case 1:
            if (themeID) {
                increaseSize.setColorFilter(
                        activity.getResources().getColor(R.color.play_start_day),
                        PorterDuff.Mode.SRC_IN);
            } else {
                increaseSize.setBackgroundResource(R.color.play_start);
            }
            break;
        case 2:
            if (themeID) {
                increaseSize.setColorFilter(activity.getResources().getColor(
                        R.color.pause_start_day), PorterDuff.Mode.SRC_IN);
            } else {
                increaseSize.setColorFilter(activity.getResources().getColor(
                        R.color.pause_start_night), PorterDuff.Mode.SRC_IN);
            }
            break;
        default:
            if (themeID) {
                increaseSize.setColorFilter(activity.getResources().getColor(
                        R.color.default_start_day), PorterDuff.Mode.SRC_IN);
            } else {
                // Clearing the filter removes a tint that an earlier call may have left on the
                // same view, before the tran_white background is set.
                increaseSize.clearColorFilter();
                increaseSize.setBackgroundResource(R.color.tran_white);
            }
            break;
        }
    }

    /**
     * Java picks this overload over the View one below when the argument's declared type is
     * LinearLayout. It loads the drawable itself and passes it to setBackgroundDrawable, which
     * ends in the same clock selectors the View overload applies by resource ID.
     */
    public static void setImageViewBackGround(LinearLayout imageViewlinearLayout, Context activity) {
        if (themeID) {
            imageViewlinearLayout.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.clock_selector_day));
        } else {
            imageViewlinearLayout.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.clock_selector_night));
        }
    }

    public static void setImageViewBackGround(View viewImage, Context activity) {
        if (themeID) {
            viewImage.setBackgroundResource(imageViewBackGround[0]);
        } else {
            viewImage.setBackgroundResource(imageViewBackGround[1]);
        }
    }


    /**
     * The caller's status picks the day or night label colour from
     * startTimeLabelTextmMessageColor.
     */
    public static void setLabelTextMessageColorStart(TextView textValue, Boolean status,
            Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(startTimeLabelTextmMessageColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(startTimeLabelTextmMessageColor[1]));
        }
    }

    /**
     * Uses the theme flag; setLogIndicatorColor applies the same colour pair to the page
     * indicator's title text.
     */
    public static void setLableTextMessageColor(TextView textValue, Context activity) {
        if (themeID) {
            textValue.setTextColor(activity.getResources().getColor(timeLableTextmMessageColor[0]));
        } else {
            textValue.setTextColor(activity.getResources()
                    .getColor(timeLableTextmMessageColor[1]));
        }
    }

    /**
     * status true selects the day clock selector as the list background, and false selects the
     * night one.
     */
    public static void setListViewBackGround(ListView listView, Boolean status, Context activity) {
        if (status) {
            listView.setBackgroundResource(imageViewBackGround[0]);
        } else {
            listView.setBackgroundResource(imageViewBackGround[1]);
        }
    }

    /**
     * The theme-flag counterpart of setBottomBarDividerColor, reading from listViewDivider.
     */
    public static void setListViewDivider(LinearLayout dividerLinearLayout, Context activity) {
        if (themeID) {
            dividerLinearLayout.setBackgroundColor(
                    activity.getResources().getColor(listViewDivider[0]));
        } else {
            dividerLinearLayout.setBackgroundColor(
                            activity.getResources().getColor(listViewDivider[1]));
        }
    }

    /**
     * Colours the TitlePageIndicator title text with the label message colours, matching
     * setLableTextMessageColor.
     */
    public static void setLogIndicatorColor(TitlePageIndicator indicator,Context activity) {
        if (themeID) {
            indicator.setTextColor(activity.getResources().getColor(timeLableTextmMessageColor[0]));
        } else {
            indicator.setTextColor(activity.getResources()
                    .getColor(timeLableTextmMessageColor[1]));
        }
        
    }

    /**
     * Only day mode tints the image with menu_image_day. In night mode the view is left as it is,
     * including any filter already set on it.
     */
    public static void setMenuItemColor(ImageView imageView, Context activity) {
        if (themeID) {
            imageView.setColorFilter(
                    activity.getResources().getColor(R.color.menu_image_day),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * isrunning picks the day or night pause progress drawable, loaded from Resources and handed
     * to the bar; the Play and Stop setters below follow the same pattern.
     */
    public static void setProgressBarColorPause(ProgressBar progressBar, Boolean isrunning,
            Context activity) {
        if (isrunning) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(
                    R.drawable.progress_pause_day));
        } else {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(
                    R.drawable.progress_pause_night));
        }
    }

    public static void setProgressBarColorPlay(ProgressBar progressBar, Boolean isrunning,
            Context activity) {

        if (isrunning) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(
                    R.drawable.progress_play_day));
        } else {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(
                    R.drawable.progress_play_night));
        }

    }

    public static void setProgressBarColorStop(ProgressBar progressBar, Boolean isrunning,
            Context activity) {
        if (isrunning) {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(
                    R.drawable.progress_stop_day));
        } else {
            progressBar.setProgressDrawable(activity.getResources().getDrawable(
                    R.drawable.progress_stop_night));
        }
    }

    /**
     * Day mode shows the repeat count in black; night mode uses repeat_number_color.
     */
    public static void setRepeateNumberColor(TextView repeatNumberC, Context activity) {
        if (themeID) {
            repeatNumberC.setTextColor(activity.getResources().getColor(R.color.black));
        } else {
            repeatNumberC.setTextColor(activity.getResources().getColor(R.color.repeat_number_color));
        }
    }

    /**
     * A true flag picks the day raised restart drawable.
     */
    public static void setRestartBtnBackGround(Button btn, Context activity) {
        if (themeID) {
            btn.setBackgroundResource(mRestartBtnBackgroundColor[0]);
        } else {
            btn.setBackgroundResource(mRestartBtnBackgroundColor[1]);
        }
    }

    /**
     * A true flag picks the day raised snooze drawable.
     */
    public static void setSnoozeBtnBackGround(Button btn, Context activity) {
        if (themeID) {
            btn.setBackgroundResource(mSnoozeBtnBackgroundColor[0]);
        } else {
            btn.setBackgroundResource(mSnoozeBtnBackgroundColor[1]);
        }
    }

    /**
     * The theme flag picks from stopwatchTextGrey: grey by day and the night label colour by
     * night.
     */
    public static void setStopWatchTotalTimeTextColor(TextView textValue, Context activity) {
        if (themeID) {
            textValue.setTextColor(activity.getResources().getColor(stopwatchTextGrey[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(stopwatchTextGrey[1]));
        }
    }

    /**
     * This setter and the text setters after it share one shape. status true reads index 0 of
     * their pair, false reads index 1, and the resource is resolved to an ARGB int before
     * setTextColor.
     */
    public static void setTextFormatColorSnooze(TextView textValue, Boolean status,
            Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(snoozeTimeTextmFormatColor[0]));
        } else {
            textValue.setTextColor(activity.getResources()
                    .getColor(snoozeTimeTextmFormatColor[1]));
        }
    }

    public static void setTextFormatColorStart(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(startTextmFormatColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(startTextmFormatColor[1]));
        }
    }

    public static void setTextFormatColorStop(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(stopTimeTextmFormatColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(stopTimeTextmFormatColor[1]));
        }
    }

    public static void setTextMessageColor(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(timeTextmMessageColor[0]));
        } else {
            textValue.setTextColor(activity.getResources()
                    .getColor(timeTextmMessageColor[1]));
        }
    }

    public static void setTextMessageColorStart(TextView textValue, Boolean status,Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(startTimeTextmMessageColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(startTimeTextmMessageColor[1]));
        }
    }

    /**
     * timeTextValueColor pairs text_value_color by day with the night message colour.
     */
    public static void setTextValueColor(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(timeTextValueColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(timeTextValueColor[1]));
        }
    }

    public static void setTextValueColorSnooze(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(snoozeTimeTextmValueColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(snoozeTimeTextmValueColor[1]));
        }
    }

    public static void setTextValueColorStart(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(startTimeTextValueColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(startTimeTextValueColor[1]));
        }
    }

    public static void setTextValueColorStop(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(stopTimeTextValueColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(stopTimeTextValueColor[1]));
        }
    }

    /**
     * Reads the stored preference rather than themeID, so it reflects whatever toggleTheme last
     * committed. As with any Context.setTheme call, the style affects only views inflated after
     * the call, so in an activity it belongs before the content view is set.
     */
    public static void setTheme(Context activity) {
        SharedPreferences settings = activity.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        // getBoolean returns a primitive that is boxed here, so true_day is never null; an absent
        // key gives false and therefore the night theme.
        Boolean true_day = settings.getBoolean(Timers4MePlus.THEME_ID, false);
        true_day.getClass();
        if (true_day) {
            activity.setTheme(R.style.Theme_Timers4me_Day);
        } else {
            activity.setTheme(R.style.Theme_Timers4me_Night);
        }
    }

    /**
     * timeTotalTimeColor pairs the start value colour by day with the night message colour.
     */
    public static void setTotaleTimeColor(TextView textValue, Boolean status, Context activity) {
        if (status) {
            textValue.setTextColor(activity.getResources().getColor(timeTotalTimeColor[0]));
        } else {
            textValue.setTextColor(activity.getResources().getColor(timeTotalTimeColor[1]));
        }
    }

    /**
     * Flips the in-memory flag first, then persists it under the same key that was read at class
     * initialization. commit writes synchronously on the calling thread, and its boolean result is
     * ignored. Views already styled keep their resources; only later setter calls and later
     * setTheme calls see the new value.
     */
    public static void toggleTheme() {
        themeID = !themeID;
        SharedPreferences.Editor editor = Timers4MePlus.timers4meplus.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit();
        editor.putBoolean(Timers4MePlus.THEME_ID, themeID);
        editor.commit();
    }
}
