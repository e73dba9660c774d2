/*
 * Drives the app as a launcher would. It asks the package manager for the package's MAIN/LAUNCHER
 * activity and builds it through its whole lifecycle with `start`. It then follows each activity
 * that the current screen starts, up to five times. When the main looper is idle, it prints the
 * last screen's class and title, and `printTexts` walks the window's views for their text. Finally
 * the decor view is laid out at a fixed phone size and drawn into a PNG.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app as a phone does (the Application from the manifest, then the
 * MAIN/LAUNCHER activity and where it leads), prints the title and visible texts of the screen it ends on
 * and saves a screenshot to target/start.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// `get(0)` takes the first launcher match. If the manifest declares none, the list is
		// empty and this throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = start(intent);
		// At most five hops, so screens that keep starting one another cannot loop forever. An
		// implicit intent with no component also ends the walk, since `start` needs a class name.
		for (int hops = 0; hops < 5; hops++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) break;
			activity = start(next);
		}
		// Runs work the last screen posted to the main looper, so the printed texts and the drawn
		// frame show its settled state.
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + "  title: " + activity.getTitle());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view is measured and laid out by hand at 1080x1920 pixels. Without this,
		// `draw` could render a view of zero size.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the `target` folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The component's class name must name an `Activity` on the test classpath. Otherwise
		// `forName` or the cast fails. `setup()` then runs create, start and resume.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Depth-first walk. A view that is `GONE` or `INVISIBLE` skips its whole subtree. Buttons and
	 * edit fields are `TextView`s, so their text prints too; empty texts are left out.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
