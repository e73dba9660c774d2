/*
 * Reminder dialog listing permission steps that depend on the device type, with a button that
 * opens SettingGeneral and a do-not-remind checkbox. The checkbox state is stored in its own
 * preferences file, and show() reads it back. While reminders are on, the dialog itself appears.
 * Otherwise, on Android P and later, it falls back to the battery optimization prompt from
 * DialogAdapter if the app is not yet exempt.
 */
package com.telmelio.timers4meplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.activity.SettingGeneral;

public class SetLaunchPermissions extends Dialog implements View.OnClickListener {
    private TextView reminderText;
    private Button turnToSetBtn;
    private CheckBox noRemindBtn;
    private SharedPreferences.Editor editor;
    private String mobileType;

    public static final String SHOW_REMIND_DIALOG = "is_show_remind_dialog";
    public static final String SET_PERMISSIONS_EDIT = "set_permissions_edit";

    public SetLaunchPermissions(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_permissions_reminder_dialog);
        setCanceledOnTouchOutside(true);

        reminderText = findViewById(R.id.remind_text);
        turnToSetBtn = findViewById(R.id.dialog_to_set);
        noRemindBtn = findViewById(R.id.dialog_remind_check);

        // The editor writes to the same preferences file that show() reads, so the checkbox
        // decides whether this dialog appears on later calls.
        editor = getContext().getSharedPreferences(SET_PERMISSIONS_EDIT, Context.MODE_PRIVATE).edit();

        mobileType = SettingGeneral.getMobileType();


        String remindText = getContext().getString(R.string.set_permission_reminder_top) + "\n";

        // The text grows by device type: the google type gets only the closing line, the three
        // named brands get items 3 to 5, and any other type gets item 3 alone.
        if(mobileType.equals("google")){
            remindText = remindText + "\n" + getContext().getString(R.string.set_permission_reminder_button);
        }else {
            if(mobileType.equals("xiaomi") || mobileType.equals("oppo") || mobileType.equals("vivo") ) {
                remindText = remindText + "\n" + "3. " + getContext().getString(R.string.self_starting) + "\n" + "\n"
                        + "4. " + getContext().getString(R.string.background_pop_up_interface) + "\n" + "\n"
                        + "5. " + getContext().getString(R.string.lock_screen_display) + "\n" + "\n"
                        + getContext().getString(R.string.set_permission_reminder_button);
            }else{
                remindText = remindText + "\n" + "3. " + getContext().getString(R.string.self_starting) + "\n" + "\n"
                        + getContext().getString(R.string.set_permission_reminder_button);
            }
        }

        reminderText.setText(remindText);

        turnToSetBtn.setOnClickListener(this);
        noRemindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_to_set:
                Intent intent = new Intent(getContext(), SettingGeneral.class);
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.dialog_remind_check:
                // Checked means do not remind, so the stored flag is the inverse of the box. apply
                // saves asynchronously, and the value changes only when the box is clicked.
                editor.putBoolean(SHOW_REMIND_DIALOG, !noRemindBtn.isChecked());
                editor.apply();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        SharedPreferences isShowDialog = getContext().getSharedPreferences(SET_PERMISSIONS_EDIT, Context.MODE_PRIVATE);
        boolean isShow = isShowDialog.getBoolean(SHOW_REMIND_DIALOG, true);
        // Below Android M neither this dialog nor the battery prompt is shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(isShow){
                super.show();
            }else{
                PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                // The fallback prompt appears only when the app is not exempt from battery
                // optimization and the device runs Android P or later; on M through O with
                // reminders off, nothing is shown.
                if(!pm.isIgnoringBatteryOptimizations(getContext().getPackageName())){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                        DialogAdapter adapter = new DialogAdapter(getContext());
                        adapter.createDialogToSetBatteryOptimization();
                    }
                }
            }
        }
    }


}
