/*
 * Tests the category screens: listing, adding, editing and deleting user categories from the timer
 * list's menu, and the tap dialog that lists a category's alarm clocks. They also check picking an
 * icon through PictureManager, from the gallery, from the camera through CameraHelper, or back to
 * the built-in icon. Robolectric does not start activities or deliver their results, so each test
 * takes the next started intent by hand. It builds the target activity from that intent and passes
 * results back with receiveResult. External storage is reported as mounted before each test.
 */
package com.telmelio.timers4meplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.CategoryEdit;
import com.telmelio.timers4meplus.activity.CategoryManagement;
import com.telmelio.timers4meplus.activity.PictureManager;
import com.telmelio.timers4meplus.dialog.CategoryFragmentDialog;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.publicfunction.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static com.telmelio.timers4meplus.Fixtures.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy graphics mode makes Bitmap, BitmapFactory and drawables run on Robolectric's shadow
 * graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CategoryTest {

    private Timers4MePlus app;

    @Before
    public void setUp() {
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        // Reports external storage as mounted, for the picture code that writes files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static ListView list(CategoryManagement m) {
        return m.findViewById(R.id.listview_category);
    }

    private static Category row(CategoryManagement m, int position) {
        return (Category) list(m).getAdapter().getItem(position);
    }

    private static void longPress(CategoryManagement m, int position) {
        ListView l = list(m);
        // Calls the long-click listener directly with a null view and the adapter's id for that
        // position, as a real long press would.
        l.getOnItemLongClickListener().onItemLongClick(l, null, position, l.getAdapter().getItemId(position));
    }

    private static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Builds the CategoryEdit the intent asks for, sets the label and saves. */
    private static CategoryEdit saveEdit(Intent intent, String label) {
        // Each call builds a new CategoryEdit from the intent, so one intent can be saved more
        // than once, as the add step does.
        CategoryEdit edit = Robolectric.buildActivity(CategoryEdit.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.category_edit_label)).setText(label);
        edit.findViewById(R.id.category_edit_save).performClick();
        return edit;
    }

    /** Taps the icon and hands PictureManager's result back. */
    private static void giveIcon(CategoryEdit edit, Intent result) {
        // The icon tap must start PictureManager for a result; the result is sent back with that
        // same intent, so it matches the request.
        edit.findViewById(R.id.category_edit_icon).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the bounds are decoded: outWidth and outHeight are filled in without loading any
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    private static File jpeg(File file, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A solid red bitmap of the given size, saved as a quality 90 JPEG into the file.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** From the timer list's menu, list, add, edit and delete a user category. */
    @Test
    public void listAddEditDelete() {
        AlarmList timers = Robolectric.buildActivity(AlarmList.class).setup().get();
        timers.onOptionsItemSelected(new RoboMenuItem(R.id.category_management));
        ActivityController<CategoryManagement> c = Robolectric.buildActivity(CategoryManagement.class, nextStarted(timers)).setup();
        CategoryManagement m = c.get();
        // Row positions are id minus one for the built-in categories: position 2 is Work, which
        // has id 3 in categoryDialog.
        assertEquals(19, list(m).getAdapter().getCount()); // the built-in ones, 1 to 19
        assertEquals("Work", row(m, 2).getLabel());

        // add
        m.onOptionsItemSelected(new RoboMenuItem(R.id.add_new_category));
        Intent add = nextStarted(m);
        // No categoryId extra means CategoryEdit adds a new category.
        assertFalse(add.hasExtra("categoryId"));
        // A label of only spaces is rejected with a toast and the screen stays open; the same
        // intent then saves "Garden".
        CategoryEdit edit = saveEdit(add, "  ");
        assertFalse(edit.isFinishing()); // a label is required
        assertEquals(edit.getString(R.string.category_edit_empty_label), ShadowToast.getTextOfLatestToast());
        assertTrue(saveEdit(add, "Garden").isFinishing());
        // Pausing and resuming makes the list reload, and the new category comes after the 19
        // built-in ones at position 19.
        c.pause().resume();
        assertEquals(20, list(m).getAdapter().getCount());
        assertEquals("Garden", row(m, 19).getLabel());
        int gardenId = row(m, 19).getId();

        // a built-in category offers only Edit
        longPress(m, 2);
        // A built-in category's long-press dialog has one item; a user category's has Delete at 0
        // and Edit at 1.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

        // edit
        longPress(m, 19);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent editIntent = nextStarted(m);
        assertEquals(gardenId, editIntent.getIntExtra("categoryId", -1));
        CategoryEdit e2 = Robolectric.buildActivity(CategoryEdit.class, editIntent).setup().get();
        assertEquals("Garden", ((EditText) e2.findViewById(R.id.category_edit_label)).getText().toString());
        // The edit intent carries gardenId, so saving updates that row instead of adding a new
        // one.
        saveEdit(editIntent, "Allotment");
        c.pause().resume();
        assertEquals("Allotment", row(m, 19).getLabel());

        // delete
        longPress(m, 19);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The delete shows in the list at once, with no pause and resume.
        assertEquals(19, list(m).getAdapter().getCount());
        assertFalse(app.myDataBaseAdapter.isCategoryIdExist(gardenId));
    }

    /** A tap shows the category dialog with its alarm clocks; its Edit opens CategoryEdit. */
    @Test
    public void categoryDialog() {
        CategoryManagement m = Robolectric.buildActivity(CategoryManagement.class).setup().get();
        ListView l = list(m);
        // The click passes a null view; the listener is expected to open the dialog fragment
        // tagged "dialog", which the looper idle below commits.
        l.performItemClick(null, 2, l.getAdapter().getItemId(2)); // Work
        ShadowLooper.idleMainLooper();
        CategoryFragmentDialog fragment = (CategoryFragmentDialog) m.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(fragment);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Work", ((TextView) dialog.findViewById(R.id.category_dialog_label)).getText().toString());
        // the alarm clock the database starts with in Work (08:30)
        assertEquals("Alarm clock: Work 08:30",
                ((TextView) dialog.findViewById(R.id.category_dialog_items)).getText().toString());
        // The dialog's positive button is expected to open CategoryEdit for Work's id, 3.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent edit = nextStarted(m);
        assertEquals(CategoryEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("categoryId", -1));
    }

    /** A gallery picture, cropped square by PictureManager, becomes the category's icon. */
    @Test
    public void iconFromGallery() throws Exception {
        // A category with no icon paths, so the picked picture is the only icon it gets.
        int id = (int) app.myDataBaseAdapter.insertCategoryData(new Category(-1, 0, "Garden", null, null));
        Intent editIntent = new Intent(app, CategoryEdit.class).putExtra("categoryId", id);
        CategoryEdit edit = Robolectric.buildActivity(CategoryEdit.class, editIntent).setup().get();
        edit.findViewById(R.id.category_edit_icon).performClick();
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(PictureManager.class.getName(), pickIntent.getComponent().getClassName());

        PictureManager pm = Robolectric.buildActivity(PictureManager.class, pickIntent).setup().get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser offers gallery (0), camera (1) and the category's built-in icon (2).
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0); // gallery
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(pm).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // the gallery hands back a content Uri of a 400x300 photo
        File photo = jpeg(new File(app.getCacheDir(), "photo.jpg"), 400, 300);
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The shadow resolver serves the JPEG bytes for this content Uri when PictureManager opens
        // it.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(pm).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(pm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pm).getResultCode());
        Intent result = shadowOf(pm).getResultIntent();
        String icon = result.getStringExtra("imageUri");
        BitmapFactory.Options o = size(icon);
        // The 400x300 photo must come out square, with a side of at most 120 px; the second file,
        // imageIconUri, must be non-empty.
        assertTrue(o.outWidth > 0 && o.outWidth <= 120);
        assertEquals(o.outWidth, o.outHeight); // square
        assertTrue(new File(result.getStringExtra("imageIconUri")).length() > 0);

        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, result);
        assertTrue(((ImageView) edit.findViewById(R.id.category_edit_icon)).getDrawable() instanceof BitmapDrawable);
        edit.findViewById(R.id.category_edit_save).performClick();
        Category saved = app.getCategoryById(id);
        // The small icon is saved from imageUri and the large icon from imageIconUri.
        assertEquals(icon, saved.getSmallIconUri());
        assertEquals(result.getStringExtra("imageIconUri"), saved.getLargeIconUri());

        // the list shows the picture
        CategoryManagement m = Robolectric.buildActivity(CategoryManagement.class).setup().get();
        ListView l = list(m);
        // Position 19 is the first user category, after the 19 built-in ones.
        ImageView shown = l.getAdapter().getView(19, null, l).findViewById(R.id.image_category_icon);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
    }

    /** A camera picture through CameraHelper; "category icon" takes the picture away again. */
    @Test
    public void iconFromCameraAndBack() throws Exception {
        // Permission is granted first, so choosing the camera opens it instead of asking;
        // cameraAskedForAndCancelled covers the asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        int id = (int) app.myDataBaseAdapter.insertCategoryData(new Category(-1, 0, "Garden", null, null));
        // The category id travels under the extra "timerId" and is expected back unchanged in the
        // result.
        Intent pickIntent = new Intent(app, PictureManager.class).putExtra("IsShowDialog", true)
                .putExtra("select_icon", "icon").putExtra("timerId", id);
        PictureManager pm = Robolectric.buildActivity(PictureManager.class, pickIntent).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // camera
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(pm).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through a content Uri from the app's FileProvider authority, not a
        // file path.
        assertEquals("com.telmelio.timers4meplus.fileprovider", output.getAuthority());

        // the camera app writes its 1600x1200 photo into the file behind that Uri
        File shot = new File(CameraHelper.sdStringPath, CameraHelper.imageCamermName);
        // The Uri must point at the file name CameraHelper uses; the test then writes a 1600x1200
        // JPEG there, as the camera app would.
        assertTrue(output.getPath().endsWith(shot.getName()));
        jpeg(shot, 1600, 1200);
        // The camera result carries no data intent; PictureManager must read the picture from the
        // file it named.
        shadowOf(pm).receiveResult(camera, Activity.RESULT_OK, null);
        Intent result = shadowOf(pm).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pm).getResultCode());
        assertEquals(shot.getPath(), result.getStringExtra("imageUri"));
        assertEquals(id, result.getIntExtra("timerId", -1));
        // The file is rewritten narrower than the 1600 px the camera wrote.
        assertTrue(size(shot.getPath()).outWidth < 1600); // shrunk to the screen

        Intent editIntent = new Intent(app, CategoryEdit.class).putExtra("categoryId", id);
        CategoryEdit edit = Robolectric.buildActivity(CategoryEdit.class, editIntent).setup().get();
        giveIcon(edit, result);
        edit.findViewById(R.id.category_edit_save).performClick();
        assertEquals(shot.getPath(), app.getCategoryById(id).getSmallIconUri());

        // "Category icon": back to the built-in icon
        PictureManager again = Robolectric.buildActivity(PictureManager.class, pickIntent).setup().get();
        // Item 2 returns a result with no picture; saving it through CategoryEdit clears both icon
        // paths.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        CategoryEdit edit2 = Robolectric.buildActivity(CategoryEdit.class, editIntent).setup().get();
        giveIcon(edit2, shadowOf(again).getResultIntent());
        edit2.findViewById(R.id.category_edit_save).performClick();
        assertNull(app.getCategoryById(id).getSmallIconUri());
        assertNull(app.getCategoryById(id).getLargeIconUri());
    }

    /** The camera is asked for before it opens; closing it without a picture gives no icon. */
    @Test
    public void cameraAskedForAndCancelled() {
        Intent pickIntent = new Intent(app, PictureManager.class).putExtra("select_icon", "icon");
        PictureManager pm = Robolectric.buildActivity(PictureManager.class, pickIntent).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // camera, not allowed yet
        // Without the CAMERA permission, the camera choice requests it instead of starting the
        // camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(pm).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A new PictureManager is built after the grant, so the camera opens at once.
        pm = Robolectric.buildActivity(PictureManager.class, pickIntent).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(pm).getNextStartedActivityForResult().intent;
        // A cancelled camera must not produce a RESULT_OK result from PictureManager.
        shadowOf(pm).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(shadowOf(pm).getResultCode() == Activity.RESULT_OK);
    }
}
