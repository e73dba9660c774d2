/*
 * Plain stand-in for u12b.ueduec.wi, the obfuscated licence check called first in
 * Preferences.onCreate (wi.b(this)). Nothing is known of the original and no licence can be checked
 * here, so it ALWAYS refuses: it tells the user the licence could not be verified and finishes the
 * activity. It does not throw, and no key, setting or flag passes it.
 */
package u12b.ueduec;

import android.app.Activity;
import android.widget.Toast;

public final class wi {

    private wi() {
    }

    public static void b(Activity activity) {
        Toast.makeText(activity, "The licence could not be verified.", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
