/*
 * Loads the category when an id is given, and in every case edits only fields held in the activity
 * until save. save writes them through the application's database adapter, inserting for id -1 and
 * updating otherwise. The icon shown is the custom small picture when its file exists; otherwise
 * it is a built-in category icon. A result from PictureManager replaces both icon paths and
 * redraws that icon.
 */
package com.telmelio.timers4meplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.File;

/**
 * Adds a category (started without extras) or edits the one whose id comes as "categoryId": its
 * label and its icon. The icon is picked through PictureManager, which gives the cropped square
 * icon (kept as the small icon) and the source picture (kept as the large icon).
 */
public class CategoryEdit extends AppCompatActivity {

    /**
     * Request code that matches PictureManager's reply in onActivityResult.
     */
    private static final int PICK_ICON = 4444;

    private Timers4MePlus timers4MePlus;
    private int mCategoryId;
    /**
     * Stays 0 for a new category and is passed on unchanged to the database.
     */
    private int mIsChecked;
    private String mSmallIconUri;
    private String mLargeIconUri;
    private EditText mLabelEdit;
    private ImageView mIconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_edit);
        if (ThemeSettings.themeID)
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        else
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        timers4MePlus = (Timers4MePlus) getApplicationContext();

        mLabelEdit = (EditText) findViewById(R.id.category_edit_label);
        mIconView = (ImageView) findViewById(R.id.category_edit_icon);
        Button save = (Button) findViewById(R.id.category_edit_save);
        Button cancel = (Button) findViewById(R.id.category_edit_cancel);

        // -1: a new category.
        mCategoryId = getIntent().getIntExtra("categoryId", -1);
        // An existing category's checked flag and icons are kept, so saving changes only what was
        // edited.
        if (mCategoryId != -1) {
            Category category = timers4MePlus.getCategoryById(mCategoryId);
            mIsChecked = category.getIsChecked();
            mSmallIconUri = category.getSmallIconUri();
            mLargeIconUri = category.getLargeIconUri();
            String label = category.getLabel();
            // A category without a stored label shows its built-in name, so saving without edits
            // stores that name as its label.
            if (TextUtils.isEmpty(label)) {
                label = EnumManager.EnumCategory.getCategoryByValue(mCategoryId).getLocalCategoryName(this);
            }
            mLabelEdit.setText(label);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mCategoryId == -1 ? R.string.category_edit_title_new
                : R.string.category_edit_title);
        showIcon();

        mIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryEdit.this, PictureManager.class);
                intent.putExtra("IsShowDialog", true);
                intent.putExtra("select_icon", "icon");
                // For a new category this passes -1 as the id.
                intent.putExtra("timerId", mCategoryId);
                startActivityForResult(intent, PICK_ICON);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showIcon() {
        // Clears any tint left from a built-in icon before a custom picture is drawn.
        mIconView.clearColorFilter();
        // A path whose file is gone falls back to a built-in icon rather than an empty view.
        if (mSmallIconUri != null && new File(mSmallIconUri).exists()) {
            mIconView.setImageDrawable(Category.getCategorySmallDrawable(mSmallIconUri));
        } else {
            // Only ids 0 to 19 have a built-in icon; any other id, including -1 for a new
            // category, uses the TIMER icon.
            int iconId = mCategoryId >= 0 && mCategoryId <= 19 ? mCategoryId
                    : EnumManager.EnumCategory.TIMER.getValue();
            mIconView.setImageDrawable(EnumManager.EnumCategory.getCategoryIcon(this, iconId));
            // The built-in icon is tinted only when themeID is true.
            if (ThemeSettings.themeID) {
                ThemeSettings.setImageColor(mIconView, 3, this);
            }
        }
    }

    /**
     * A label is required. A new category is inserted unchecked, so an unset timer-list filter
     * still shows every category; an existing one gets its label and icons replaced.
     */
    private void save() {
        String label = mLabelEdit.getText().toString().trim();
        // The text is trimmed, so a label of spaces alone counts as empty and the screen stays
        // open.
        if (label.length() == 0) {
            Toast.makeText(this, R.string.category_edit_empty_label, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCategoryId == -1) {
            timers4MePlus.myDataBaseAdapter.insertCategoryData(
                    new Category(-1, mIsChecked, label, mSmallIconUri, mLargeIconUri));
        } else {
            timers4MePlus.myDataBaseAdapter.updateCategoryData(
                    new Category(mCategoryId, mIsChecked, label, mSmallIconUri, mLargeIconUri));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ICON && resultCode == RESULT_OK && data != null) {
            // PictureManager's "no picture" choice returns empty paths, which removes the icon.
            String imageUri = data.getStringExtra("imageUri");
            String imageIconUri = data.getStringExtra("imageIconUri");
            // The "imageUri" picture becomes the small icon shown here and "imageIconUri" the
            // large icon.
            mSmallIconUri = TextUtils.isEmpty(imageUri) ? null : imageUri;
            mLargeIconUri = TextUtils.isEmpty(imageIconUri) ? null : imageIconUri;
            showIcon();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving, just like Cancel.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
