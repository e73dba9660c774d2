/*
 * Lists the timer or alarm categories from the database in a grid, checking the row of the
 * incoming category. Tapping a row sets mCategory to that row's id; it also moves the label along
 * when the label was empty or still the old category's name. The icon view shows, in order, the
 * item's own picture, the category's custom icon, or a built-in icon. PictureManager results
 * replace the two picture paths, and OK returns all four values.
 */
package com.telmelio.timers4meplus.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.CategoryLabelItemAdapter;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.File;

/**
 * Chooses the category, label and picture of a timer ("timeroralarm" = "timer") or an alarm clock
 * ("alarm"). Takes the extras mId, mCategory, mLabel, mIconUri and mPhotoRealPath and returns
 * mCategory, mLabel, mIconUri and mPhotoRealPath with RESULT_OK. A label left empty, or still the
 * name of the category chosen before, follows the chosen category's name.
 */
public class CategoryLabelActivity extends AppCompatActivity {

    private static final int SELECT_PICTURE = 1;

    private Timers4MePlus timers4MePlus;
    private CategoryLabelItemAdapter mAdapter;
    private EditText mLabelText;
    private ImageView mIcon;
    private int mId;
    private int mCategory;
    private String mIconUri;
    private String mPhotoRealPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_label_activity);
        if (ThemeSettings.themeID) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }
        setTitle(R.string.label);
        timers4MePlus = (Timers4MePlus) getApplicationContext();

        // The caller must send extras; without a bundle the reads below fail.
        Bundle b = getIntent().getExtras();
        // Any value other than "alarm" lists the timer categories.
        String timerOrAlarm = b.getString("timeroralarm", "timer");
        // mId is only forwarded to PictureManager as "timerId".
        mId = b.getInt("mId", -1);
        mCategory = b.getInt("mCategory", EnumManager.EnumCategory.TIMER.getValue());
        mIconUri = b.getString("mIconUri");
        mPhotoRealPath = b.getString("mPhotoRealPath");

        mLabelText = findViewById(R.id.category_label_text);
        mLabelText.setText(b.getString("mLabel", ""));
        mIcon = findViewById(R.id.category_label_icon);
        mIcon.setOnClickListener(v -> {
            Intent intent = new Intent(this, PictureManager.class);
            intent.putExtra("timerId", mId);
            intent.putExtra("select_icon", "icon");
            startActivityForResult(intent, SELECT_PICTURE);
        });

        mAdapter = new CategoryLabelItemAdapter(this);
        Cursor cursor = "alarm".equals(timerOrAlarm)
                ? timers4MePlus.myDataBaseAdapter.fecthCategoryAllAlarm()
                : timers4MePlus.myDataBaseAdapter.fecthCategoryAllTimer();
        // Grid position of the incoming category, or -1 when it is not in the list.
        int checked = -1;
        try {
            while (cursor != null && cursor.moveToNext()) {
                Category category = new Category(cursor);
                if (category.getId() == mCategory) {
                    // The count is read before addItem, so it is the new row's position; a match
                    // on the third row gives 2.
                    checked = mAdapter.getCount();
                }
                mAdapter.addItem(category);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        GridView grid = findViewById(R.id.category_label_grid);
        grid.setAdapter(mAdapter);
        if (checked != -1) {
            grid.setItemChecked(checked, true);
        }
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String label = mLabelText.getText().toString();
            // The comparison uses mCategory before it is reassigned. If the label still reads
            // "Work", the name of the old category, then tapping "Sport" changes it to "Sport",
            // while a typed label such as "Tea" is kept.
            if (label.length() == 0 || label.equals(categoryName(mCategory))) {
                mLabelText.setText(categoryName((int) id));
            }
            // The row id from the adapter is taken as the category id.
            mCategory = (int) id;
            showIcon();
        });

        Button ok = findViewById(R.id.category_label_ok);
        Button cancel = findViewById(R.id.category_label_cancel);
        ok.setOnClickListener(v -> {
            String label = mLabelText.getText().toString();
            // An empty label is replaced by the chosen category's name; the text is not trimmed,
            // so spaces count as a label.
            if (label.length() == 0) {
                label = categoryName(mCategory);
            }
            // mId is not returned; the caller already knows which item it sent.
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("mCategory", mCategory);
            bundle.putString("mLabel", label);
            bundle.putString("mIconUri", mIconUri);
            bundle.putString("mPhotoRealPath", mPhotoRealPath);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        showIcon();
    }

    /**
     * The stored label of the category, or the local name of a built-in one without a label.
     */
    private String categoryName(int categoryId) {
        // getCategoryById must find the id, since its result is used without a null check.
        String label = timers4MePlus.getCategoryById(categoryId).getLabel();
        // Only ids up to 19 have a built-in name to fall back on.
        if ((label == null || label.length() == 0) && categoryId <= 19) {
            label = EnumManager.EnumCategory.getCategoryByValue(categoryId).getLocalCategoryName(this);
        }
        // Returns "" instead of null so the label comparisons in the grid click can call equals
        // safely.
        return label == null ? "" : label;
    }

    /**
     * The item's own picture when it has one, else the chosen category's icon.
     */
    private void showIcon() {
        mIcon.clearColorFilter();
        // The item's own picture wins over any category icon, but only while its file exists.
        if (mIconUri != null && new File(mIconUri).exists()) {
            mIcon.setImageDrawable(Category.getCategorySmallDrawable(mIconUri));
            return;
        }
        Category category = timers4MePlus.getCategoryById(mCategory);
        String smallIconUri = category.getSmallIconUri();
        if (smallIconUri != null && new File(smallIconUri).exists()) {
            mIcon.setImageDrawable(Category.getCategorySmallDrawable(smallIconUri));
        } else {
            // Ids above 19 without a custom icon use the TIMER icon.
            mIcon.setImageDrawable(EnumManager.EnumCategory.getCategoryIcon(this,
                    mCategory <= 19 ? mCategory : EnumManager.EnumCategory.TIMER.getValue()));
            // Unlike CategoryEdit, the built-in icon is tinted here whatever the theme.
            ThemeSettings.setImageColor(mIcon, 3, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && data != null) {
            // PictureManager returns empty paths when the picture is removed.
            String imageUri = data.getStringExtra("imageUri");
            String imageIconUri = data.getStringExtra("imageIconUri");
            // "imageUri" becomes the shown icon and "imageIconUri" the photo path returned as
            // mPhotoRealPath.
            mIconUri = imageUri == null || imageUri.length() == 0 ? null : imageUri;
            mPhotoRealPath = imageIconUri == null || imageIconUri.length() == 0 ? null : imageIconUri;
            showIcon();
        }
    }
}
