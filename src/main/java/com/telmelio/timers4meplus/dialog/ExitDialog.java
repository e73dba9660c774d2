/*
 * Exit confirmation dialog with an auto start checkbox. The caller seeds the box with
 * setAutoStartup, and the box's listener keeps isAutoStartup in step with it. OK hands the final
 * value to the callback, while Cancel just dismisses.
 */
package com.telmelio.timers4meplus.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telmelio.timers4meplus.R;

public class ExitDialog extends AlertDialog {
	private CheckBox cbxAutoStartup;
	private boolean isAutoStartup;
	private IDialogCallback callback;
	
	public ExitDialog(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.exit_dialog, null);
		setView(layout);
		setTitle(R.string.exit_system);
		
		cbxAutoStartup = (CheckBox)layout.findViewById(R.id.cbxAutoStartup);
		// isAutoStartup is still false at this point; show() applies any value given later through
		// setAutoStartup.
		cbxAutoStartup.setChecked(isAutoStartup);
		setButton(BUTTON_POSITIVE, context.getText(R.string.ok), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// setCallback must have been called before OK is pressed, since the
						// callback field is used here without a check.
						ExitDialog.this.callback.callback(ExitDialog.this, isAutoStartup);
					}
				});

		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExitDialog.this.dismiss();
					}
				});
		
		// Field initializers run before the constructor body, so this listener is already set here
		// even though it is declared below.
		cbxAutoStartup.setOnCheckedChangeListener(onCheckedChangeListener);
	}


	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton check, boolean checked) {
			isAutoStartup = checked;
		}
	};
	
	public void setAutoStartup(boolean isAutoStartup) {
		this.isAutoStartup = isAutoStartup;
	}
	
	public void setCallback(IDialogCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void show() {
		cbxAutoStartup.setChecked(isAutoStartup);
		super.show();
	}

}
