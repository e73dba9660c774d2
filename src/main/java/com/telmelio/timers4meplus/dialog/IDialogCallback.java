package com.telmelio.timers4meplus.dialog;

import android.app.Dialog;

/**
 * Called by ExitDialog when OK is pressed, with the dialog and the state of its auto-start box.
 */
public interface IDialogCallback {
	void callback(Dialog dialog, boolean checked);
}
