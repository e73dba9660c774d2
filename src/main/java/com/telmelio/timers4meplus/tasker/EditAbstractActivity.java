/*
 * Base screen for the plugin actions: a subclass fixes the action type by returning START or STOP.
 * The screen lists every timer from the database and keeps the ids the user checks in a
 * ChangesData. Saving returns RESULT_OK with that selection, serialized to JSON, in the plugin
 * bundle, plus a readable blurb. Back returns RESULT_CANCELED. When an existing action is
 * reopened, a bundle from the launching intent reseeds the selection before the list is built.
 */
package com.telmelio.timers4meplus.tasker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.Log;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

/*
 * START/STOP兩個Activity抽出來的
 */
public abstract class EditAbstractActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

  static final String TIMERS4MEPLUS_TAKER_CHANGES = "timers4meplus_taker_changes";

  /**
   * This field is initialised during construction, so getType() runs before the subclass's own
   * fields are set, and overrides must return a constant.
   */
  private final ChangesData changes = new ChangesData(this.getType());

  protected abstract ChangesData.ChangesDataType getType();

  private ListView listview;
  private ListAdapter listadapter;
  private Cursor cursor;

  private String buildResultString() {
    // With nothing selected, the blurb is just the null-result string.
    if (changes.getCount() == 0) {
      return getResources().getString(R.string.tasker_null_result);
    }

    StringBuilder sb = new StringBuilder();
    // Each selected timer adds its message, its total time in parentheses, a comma and a newline.
    // The START or STOP template then has {{count}} replaced by the number selected (for example
    // 2) and {{timers}} replaced by these lines.
    for (int id : changes.getALL()) {
      AlarmInfo info = new TimerManager(this).getAlarmInfo(id);
      sb.append(info.getMessage());
      sb.append("(").append(TimeFormatter.getTotalTimeToDHMS( info.getTotalTime(), this)).append("),\n");
    }

    return (this.getType() == ChangesData.ChangesDataType.START ? getResources().getString(R.string.tasker_result_start_string_templete)
            : getResources().getString(R.string.tasker_result_stop_string_templete)).replace("{{count}}", String.valueOf(changes.getCount()))
            .replace("{{timers}}", sb);
  }

  private void init() {

    listview = (ListView) findViewById(R.id.tasker_listview);
    // The cursor stays open while the adapter uses it and is closed in onDestroy.
    cursor = Timers4MePlus.timers4meplus.myDataBaseAdapter.fetchAllData();
    listadapter = new ListAdapter(this, cursor);
    listview.setAdapter(listadapter);
  }

  boolean isSelected(int id) {
    return changes.contains(id);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    if (isChecked) {
      // Each checkbox tag must hold its timer id as an Integer.
      changes.add((Integer) buttonView.getTag());
    } else {
      changes.del((Integer) buttonView.getTag());
    }
  }

  @Override
  protected void onCreate(Bundle arg0) {
    // The theme is set before super.onCreate and setContentView so the inflated views use it.
    int theme = ThemeSettings.getTheme();
    setTheme(theme);

    // An action being edited again brings its saved selection back in the bundle.
    Bundle saved = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
    if (saved != null) {
      // Only the ids are copied into this screen's own selection; its type still comes from
      // getType().
      for (int id : new ChangesData(saved.getString(TIMERS4MEPLUS_TAKER_CHANGES), getType()).getALL()) {
        changes.add(id);
      }
    }

    super.onCreate(arg0);
    setContentView(R.layout.tasker_edit_activity);

    // The status-bar colour follows the day or night theme flag.
    if (ThemeSettings.themeID) {
      StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar),false);
    } else {
      StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.actionbar_night),false);
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    init();
  }

  @Override
  protected void onDestroy() {
    if (cursor != null) {
      cursor.close();
    }
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.tasker, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();
    switch (id) {
      // The result is set before finish() so it is delivered with the closing screen.
      case R.id.tasker_save: {
        saveChanges();
        Toast.makeText(this, getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
        finish();
        break;
      }
      case R.id.tasker_details: {
        Intent i = new Intent(this, AlarmList.class);
        // Opens the timer list without leaving an entry in recents.
        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
        break;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  private void saveChanges() {
    // create the Tasker return intent
    final Intent resultIntent = new Intent();

    // extra holding the selected timers, delivered later to FireReceiver
    final Bundle resultBundle = new Bundle();
    // Logs the same JSON that FireReceiver later parses under this key.
    Log.e("Send:" + changes.toString());
    resultBundle.putString(TIMERS4MEPLUS_TAKER_CHANGES, changes.toString());

    resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);

    // generate the blurb used in Tasker's UI
    final String blurb = buildResultString();
    resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);

    setResult(RESULT_OK, resultIntent);
  }

  @Override
  public void onBackPressed() {
    // A cancelled result carries no bundle, so no new selection is returned.
    setResult(RESULT_CANCELED);
    Toast.makeText(this, getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
    super.onBackPressed();
  }
}
