package com.telmelio.timers4meplus.provider;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telmelio.timers4meplus.publicfunction.PublicFunction;

/**
 * One row of the Category table. Ids 0 to 19 are the built-in categories; their label and icons
 * stay empty unless the user set them, and the screens then use EnumManager.EnumCategory.
 */
public class Category {

    private int id;
    private int isChecked;
    private String label;
    private String smallIconUri;
    private String largeIconUri;

    public Category(int id, int isChecked, String label, String smallIconUri, String largeIconUri) {
        this.id = id;
        this.isChecked = isChecked;
        this.label = label;
        this.smallIconUri = smallIconUri;
        this.largeIconUri = largeIconUri;
    }

    /**
     * Reads the current row of a cursor projected with CategoryColumns.CATEGORY_QUERY_COLUMNS.
     * The cursor is not moved.
     */
    public Category(Cursor cursor) {
        this.id = cursor.getInt(MyDataBaseAdapter.CategoryColumns._ID_INDEX);
        this.isChecked = cursor.getInt(MyDataBaseAdapter.CategoryColumns.ISCHECKED_INDEX);
        this.label = cursor.getString(MyDataBaseAdapter.CategoryColumns.LABEL_INDEX);
        this.smallIconUri = cursor.getString(MyDataBaseAdapter.CategoryColumns.SMALLICONURI_INDEX);
        this.largeIconUri = cursor.getString(MyDataBaseAdapter.CategoryColumns.LARGEICONURI_INDEX);
    }

    public int getId() {
        return id;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public String getLabel() {
        return label;
    }

    public String getSmallIconUri() {
        return smallIconUri;
    }

    public String getLargeIconUri() {
        return largeIconUri;
    }

    /**
     * The round list icon made from an image file, turned upright. Returns null when the file
     * cannot be decoded.
     */
    public static Drawable getCategorySmallDrawable(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return null;
        }
        int degree = PublicFunction.getBitmapDegree(filePath);
        bitmap = PublicFunction.rotateBitmapByDegree(PublicFunction.getRoundedCornerBitmap(bitmap), degree);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
