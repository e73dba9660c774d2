package com.telmelio.timers4meplus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.MyDataBaseAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

/**
 * Lets the user tick the categories the timer list shows. The ticks are stored in each category's
 * "ischecked" column, which Timers4MePlus.getFilterString reads; no tick at all shows every
 * category. The listener hears about OK only: isUpdate is true when the ticks were written, and
 * filterResult when any of them changed.
 */
public class FilterDialog {

    public interface OnFilterListener {
        void onFilter(boolean isUpdate, boolean filterResult);
    }

    private final Context mContext;
    private final OnFilterListener mListener;
    private final int[] mIds;
    private final String[] mLabels;
    private final boolean[] mChecked;
    private final boolean[] mOriginal;

    /**
     * Reads the categories from the cursor (projection CATEGORY_QUERY_COLUMNS) and closes it.
     */
    public FilterDialog(Context context, Cursor cursor, OnFilterListener listener) {
        mContext = context;
        mListener = listener;
        int count = cursor == null ? 0 : cursor.getCount();
        mIds = new int[count];
        mLabels = new String[count];
        mChecked = new boolean[count];
        mOriginal = new boolean[count];
        try {
            for (int i = 0; i < count && cursor.moveToPosition(i); i++) {
                mIds[i] = cursor.getInt(MyDataBaseAdapter.CategoryColumns._ID_INDEX);
                mChecked[i] = cursor.getInt(MyDataBaseAdapter.CategoryColumns.ISCHECKED_INDEX) == 1;
                mOriginal[i] = mChecked[i];
                String label = cursor.getString(MyDataBaseAdapter.CategoryColumns.LABEL_INDEX);
                // Built-in categories may have no stored label; they use their local name.
                if ((label == null || label.equals("")) && mIds[i] <= 19) {
                    label = EnumManager.EnumCategory.getCategoryByValue(mIds[i]).getLocalCategoryName(context);
                }
                mLabels[i] = label;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void showDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.filter_dialog_title)
                .setMultiChoiceItems(mLabels, mChecked, (dialog, which, isChecked) -> mChecked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> save())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void save() {
        MyDataBaseAdapter db = ((Timers4MePlus) mContext.getApplicationContext()).myDataBaseAdapter;
        boolean changed = false;
        for (int i = 0; i < mIds.length; i++) {
            db.updateCategoryColumns(mIds[i], new String[]{MyDataBaseAdapter.CategoryColumns.ISCHECKED},
                    new String[]{mChecked[i] ? "1" : "0"});
            if (mChecked[i] != mOriginal[i]) {
                changed = true;
            }
        }
        if (mListener != null) {
            mListener.onFilter(true, changed);
        }
    }
}
