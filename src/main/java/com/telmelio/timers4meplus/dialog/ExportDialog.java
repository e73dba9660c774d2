/*
 * Exports the log as CSV in three steps. showDialog sets the From date to the oldest entry's day
 * (or today when the log is empty), sets To to today, and wires two buttons to date pickers that
 * change mFrom and mTo in place. OK calls export, which creates the file in the stored folder and
 * writes what buildContent returns. buildContent turns the two days into query bounds, queries the
 * timer/alarm log and the lap log, and formats each row through appendRows and appendLine. mFrom,
 * mTo and the buttons are set in showDialog, which must run first.
 */
package com.telmelio.timers4meplus.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Exports the log entries of a date range (timers, alarm clocks and stopwatch runs) as a CSV file
 * into the folder the user picked, whose tree Uri is kept under "export_location_uri".
 */
public class ExportDialog {

    private Context mContext;
    private Timers4MePlus timers4MePlus;
    private SharedPreferences mSharedPreferences;
    // The log sort code ("Sort by"), as PublicFunction.timerLogOrderBy reads it.
    private int mLogOrder;
    /**
     * Only the dates matter; buildContent resets the time of day on copies of these.
     */
    private Calendar mFrom;
    private Calendar mTo;
    private Button mFromButton;
    private Button mToButton;

    public ExportDialog(Context context, Timers4MePlus timers4MePlus, SharedPreferences sharedPreferences, int logOrder) {
        mContext = context;
        this.timers4MePlus = timers4MePlus;
        mSharedPreferences = sharedPreferences;
        mLogOrder = logOrder;
    }

    /**
     * Asks for the first and last day to export; the range starts on the day of the oldest entry
     * and ends today. OK writes the file.
     */
    public void showDialog() {
        // Stays at now when findOldestEntry returns null, so an empty log starts the range today.
        mFrom = Calendar.getInstance();
        Date oldest = findOldestEntry();
        if (oldest != null) {
            mFrom.setTime(oldest);
        }
        mTo = Calendar.getInstance();

        View view = LayoutInflater.from(mContext).inflate(R.layout.export_dialog, null);
        mFromButton = (Button) view.findViewById(R.id.export_from_date);
        mToButton = (Button) view.findViewById(R.id.export_to_date);
        // Each lambda passes the Calendar object itself, so the picker edits mFrom or mTo
        // directly.
        mFromButton.setOnClickListener(v -> pickDate(mFrom));
        mToButton.setOnClickListener(v -> pickDate(mTo));
        showDates();

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.export_log_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        export();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void pickDate(final Calendar day) {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Calendar and DatePicker both count months from zero, so month passes through
                // unchanged; the hour, minute and second are kept.
                day.set(year, month, dayOfMonth);
                showDates();
            }
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        int datePattern = mSharedPreferences.getInt("date_format", 0);
        SimpleDateFormat format = new SimpleDateFormat(TimeFormatter.getDateFormat(datePattern, false));
        mFromButton.setText(format.format(mFrom.getTime()));
        mToButton.setText(format.format(mTo.getTime()));
    }

    /**
     * The end time of the oldest log entry, or null when the log is empty.
     */
    private Date findOldestEntry() {
        Date oldest = null;
        // From the epoch to 100 years ahead, so the scan covers every stored entry.
        Date begin = new Date(0);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 100);
        MyDataBaseAdapter db = timers4MePlus.myDataBaseAdapter;
        Cursor[] cursors = {db.getAlarmAndTimer(begin, end.getTime(), mLogOrder, null),
                db.getLaplog(begin, end.getTime(), mLogOrder, null)};
        for (Cursor cursor : cursors) {
            // A query that yields no cursor is skipped, and each cursor is closed in the finally
            // block even if reading throws.
            if (cursor == null) continue;
            try {
                while (cursor.moveToNext()) {
                    // An entry whose end time is missing or fails to parse yields null and is
                    // skipped.
                    Date endTime = parse(cursor.getString(MyDataBaseAdapter.TimersLogColumns.ENDTIME_INDEX));
                    if (endTime != null && (oldest == null || endTime.before(oldest))) {
                        oldest = endTime;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return oldest;
    }

    private static Date parse(String timestamp) {
        if (timestamp == null) return null;
        try {
            // The text must match the database timestamp format; a ParseException is turned into
            // null.
            return MyDataBaseAdapter.getDBTimestmpFormat().parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }

    private void export() {
        Uri treeUri = Uri.parse(mSharedPreferences.getString("export_location_uri", ""));
        // The name is "Timers4Me_log_" followed by the current time as yyyyMMdd_HHmmss, so a new
        // export does not reuse an older file's name unless it runs in the same second.
        String fileName = "Timers4Me_log_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".csv";
        try {
            // If the folder or the created file is null, the next call throws, and the catch below
            // shows the failure toast.
            DocumentFile folder = DocumentFile.fromTreeUri(mContext, treeUri);
            DocumentFile file = folder.createFile("text/csv", fileName);
            OutputStream out = mContext.getContentResolver().openOutputStream(file.getUri());
            try {
                // The whole CSV is built in memory first, then written at once as UTF-8.
                out.write(buildContent().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            Toast.makeText(mContext, mContext.getString(R.string.export_done) + file.getName(),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.export_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One header line, then one line per entry: type, label, category, start, end, duration and
     * snooze (for a stopwatch run: its lap count).
     */
    private String buildContent() {
        // The first day from 00:00:00 (one second earlier, as the query's lower bound is
        // exclusive) to the end of the last day.
        Calendar begin = (Calendar) mFrom.clone();
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        // Example: a From day set to the 5th becomes 00:00:00.000 on the 5th, then 23:59:59 on the
        // 4th.
        begin.add(Calendar.SECOND, -1);
        Calendar end = (Calendar) mTo.clone();
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // The end moves to 00:00 after the last chosen day, e.g. To on the 5th becomes 00:00 on
        // the 6th.
        end.add(Calendar.DAY_OF_MONTH, 1);

        StringBuilder content = new StringBuilder();
        // Seven header fields, matching the seven fields appendRows writes for each entry.
        appendLine(content, mContext.getString(R.string.export_column_type),
                mContext.getString(R.string.get_timer_log_label),
                mContext.getString(R.string.export_column_category),
                mContext.getString(R.string.get_timer_log_start_time),
                mContext.getString(R.string.get_timer_log_end_time),
                mContext.getString(R.string.export_column_duration),
                mContext.getString(R.string.snoozed) + " / " + mContext.getString(R.string.lap));

        MyDataBaseAdapter db = timers4MePlus.myDataBaseAdapter;
        // Timer and alarm rows come first and stopwatch rows after them; each group is sorted by
        // mLogOrder, and the two groups are not merged.
        appendRows(content, db.getAlarmAndTimer(begin.getTime(), end.getTime(), mLogOrder, null));
        appendRows(content, db.getLaplog(begin.getTime(), end.getTime(), mLogOrder, null));
        return content.toString();
    }

    private void appendRows(StringBuilder content, Cursor cursor) {
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                int category = cursor.getInt(MyDataBaseAdapter.TimersLogColumns.CATEGORY_INDEX);
                String label = cursor.getString(MyDataBaseAdapter.TimersLogColumns.TIMERLABEL_INDEX);
                String start = cursor.getString(MyDataBaseAdapter.TimersLogColumns.STARTTIME_INDEX);
                String end = cursor.getString(MyDataBaseAdapter.TimersLogColumns.ENDTIME_INDEX);
                int planned = cursor.getInt(MyDataBaseAdapter.TimersLogColumns.PLANNEDDURATION_INDEX);
                int snooze = cursor.getInt(MyDataBaseAdapter.TimersLogColumns.SNOOZEDURATION_INDEX);
                String type;
                String duration;
                String snoozeText;
                if (category == EnumManager.EnumCategory.STOPWATCH.getValue()) {
                    // A stopwatch run keeps hundredths of a second and its lap count.
                    type = mContext.getString(R.string.stopwatch);
                    // The stored value is in hundredths, e.g. 12345 gives the formatted 123
                    // seconds followed by ".45".
                    duration = TimeFormatter.getDoubleFormatedTimePeriod(planned / 100)
                            + "." + String.format("%02d", planned % 100);
                    // For a stopwatch run the snooze column holds the lap count as a plain number.
                    snoozeText = String.valueOf(snooze);
                } else {
                    // An alarm clock entry starts and ends at the same time.
                    type = mContext.getString(start != null && start.equals(end) ? R.string.alarm : R.string.timer);
                    duration = TimeFormatter.getDoubleFormatedTimePeriod(planned);
                    // A negative snooze is written as "-" plus the formatted absolute value, e.g.
                    // -90 gives "-" and the format of 90.
                    snoozeText = snooze < 0 ? "-" + TimeFormatter.getDoubleFormatedTimePeriod(-snooze)
                            : TimeFormatter.getDoubleFormatedTimePeriod(snooze);
                }
                String categoryName = getCategoryName(category);
                // A missing or empty label is replaced by the category name, so the label column
                // is filled whenever the category name is.
                if (label == null || label.length() == 0) {
                    label = categoryName;
                }
                appendLine(content, type, label, categoryName, start, end, duration, snoozeText);
            }
        } finally {
            cursor.close();
        }
    }

    private String getCategoryName(int categoryId) {
        Category category = timers4MePlus.getCategoryById(categoryId);
        String label = category.getLabel();
        // A category without its own label uses the local name of the built-in category with the
        // same id.
        if (label == null || label.length() == 0) {
            return EnumManager.EnumCategory.getCategoryByValue(category.getId()).getLocalCategoryName(mContext);
        }
        return label;
    }

    private static void appendLine(StringBuilder content, String... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) content.append(',');
            // A null field is written as an empty field.
            String field = fields[i] == null ? "" : fields[i];
            // A field that contains a comma, a quote or a newline is quoted, with inner quotes
            // doubled, e.g. a "b" becomes "a ""b""".
            if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            content.append(field);
        }
        // Each record ends with a single '\n'.
        content.append('\n');
    }
}
