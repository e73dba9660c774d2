/*
 * Builds an alert dialog for one category from the id stored in its arguments. The header is the
 * category's label or its localized default name, the picture is the first user icon that decodes,
 * and the body is text assembled by scanning every timer row and every alarm clock for that
 * category id. Timers are read through the application object's database adapter and alarm clocks
 * through the content resolver, each cursor closed in a finally block. The positive button passes
 * the same id on to CategoryEdit; the negative one only closes the dialog.
 */
package com.telmelio.timers4meplus.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.CategoryEdit;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.File;

/**
 * Shows one category: its large icon, its name and the timers and alarm clocks filed under it.
 * "Edit" opens CategoryEdit for it.
 */
public class CategoryFragmentDialog extends DialogFragment {

    /**
     * Upper bound, in pixels, for the decoded icon's width and height before rotation.
     */
    private static final int ICON_SIZE = 512;

    /**
     * The id and type go into the arguments bundle rather than fields, so a fragment recreated by
     * the system rebuilds the same dialog.
     */
    public static CategoryFragmentDialog newInstance(Context context, int categoryId, String type) {
        CategoryFragmentDialog dialog = new CategoryFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putString("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final int categoryId = getArguments().getInt("categoryId");
        Timers4MePlus timers4MePlus = (Timers4MePlus) context.getApplicationContext();
        Category category = timers4MePlus.getCategoryById(categoryId);

        View view = LayoutInflater.from(context).inflate(R.layout.category_fragment_dialog, null);
        ThemeSettings.setCategoryEditDialog((LinearLayout) view.findViewById(R.id.category_dialog_root), context);
        ImageView icon = (ImageView) view.findViewById(R.id.category_dialog_icon);
        TextView label = (TextView) view.findViewById(R.id.category_dialog_label);
        TextView items = (TextView) view.findViewById(R.id.category_dialog_items);
        ThemeSettings.setTextMessageColor(label, ThemeSettings.themeID, context);
        ThemeSettings.setTextMessageColor(items, ThemeSettings.themeID, context);

        String name = category.getLabel();
        // An empty or missing label falls back to the built-in name of the category with this id.
        if (name == null || name.length() == 0) {
            name = EnumManager.EnumCategory.getCategoryByValue(categoryId).getLocalCategoryName(context);
        }
        label.setText(name);

        // The category's own picture (large, then small); otherwise the large built-in icon.
        Bitmap bitmap = decodeIcon(category.getLargeIconUri());
        if (bitmap == null) {
            bitmap = decodeIcon(category.getSmallIconUri());
        }
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageDrawable(EnumManager.EnumCategory.getLargerCategoryIcon(context, categoryId));
        }

        items.setText(listItems(context, timers4MePlus, category.getId()));

        return new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, CategoryEdit.class);
                        intent.putExtra("categoryId", categoryId);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.ok, null)
                .create();
    }

    /**
     * Returns null when the path is null, names no file, or does not decode. A first pass reads
     * only the bounds, then the sample size doubles until both sides fit ICON_SIZE: a 3000 by 2000
     * picture tries 2 (1500 by 1000), 4 (750 by 500) and stops at 8 (375 by 250).
     */
    private static Bitmap decodeIcon(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // When the bounds pass fails, outWidth and outHeight stay at -1, so the loop does not run
        // and sample stays 1.
        while (options.outWidth / sample > ICON_SIZE || options.outHeight / sample > ICON_SIZE) {
            sample *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so this pass returns pixels at the chosen sample
        // size.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Turns the bitmap by the angle getBitmapDegree gives for the file, so the icon appears
        // the way the picture was taken.
        return PublicFunction.rotateBitmapByDegree(bitmap, PublicFunction.getBitmapDegree(path));
    }

    /**
     * One line per timer and per alarm clock of the category, e.g. "Timer: Tea".
     */
    private static String listItems(Context context, Timers4MePlus timers4MePlus, int categoryId) {
        // Timers come before alarm clocks; every line ends in a newline that the final trim
        // removes, so a category with nothing filed under it yields an empty string.
        StringBuilder text = new StringBuilder();
        Cursor timers = timers4MePlus.myDataBaseAdapter.fetchAllData();
        if (timers != null) {
            try {
                while (timers.moveToNext()) {
                    // Columns are read by fixed index, so the cursor from fetchAllData must keep
                    // the TimersColumns order.
                    if (timers.getInt(MyDataBaseAdapter.TimersColumns.CATEGORY_INDEX) == categoryId) {
                        String message = timers.getString(MyDataBaseAdapter.TimersColumns.MSG_INDEX);
                        // Same fallback as the header: an unnamed timer is listed by its
                        // category's local name.
                        if (message == null || message.length() == 0) {
                            message = EnumManager.EnumCategory.getCategoryByValue(categoryId).getLocalCategoryName(context);
                        }
                        text.append(context.getString(R.string.timer)).append(": ").append(message).append('\n');
                    }
                }
            } finally {
                timers.close();
            }
        }
        Cursor alarms = Alarms.getAlarmsCursor(context.getContentResolver());
        if (alarms != null) {
            try {
                while (alarms.moveToNext()) {
                    Alarm alarm = new Alarm(alarms);
                    // Every alarm clock is read and only those whose categoryId matches are kept.
                    if (alarm.categoryId == categoryId) {
                        text.append(context.getString(R.string.alarm)).append(": ")
                                .append(alarm.getLabelOrDefault(context))
                                .append(String.format(" %02d:%02d", alarm.hour, alarm.minutes)).append('\n');
                    }
                }
            } finally {
                alarms.close();
            }
        }
        // Trimming drops the last newline so the text ends on its final item.
        return text.toString().trim();
    }
}
