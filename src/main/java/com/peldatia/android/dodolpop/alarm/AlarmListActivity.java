/*
 * Shows every stored alarm in a list and lets the user add, open, enable or disable, and delete
 * alarms. onCreate checks the database locale, then picks a view handler by screen density; that
 * handler sets the layout, builds mAlarm and mAdapter, binds each row and handles every click.
 * onResume reloads the alarms from the content resolver into the shared mAlarm list. It is also
 * called again after each delete or toggle, so the rows always match the stored data.
 * AlarmListAdapter only passes row building and row clicks to the current handler.
 */
package com.peldatia.android.dodolpop.alarm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldatia.android.dodolpop.R;
import com.peldatia.android.dodolpop.control.FileManager;
import com.peldatia.android.dodolpop.control.LocaleHelper;
import com.peldatia.android.dodolpop.control.SystemSoundManager;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmListActivity extends ListActivity implements
        View.OnClickListener {

    /**
     * Used only in onCreate, to check that a database locale is ready before any view is built.
     */
    private LocaleHelper mLocaleHelper;
    /**
     * The only dialog id that showDeleteDialog acts on.
     */
    private static final int DIALOG_DELETE = 1;
    /**
     * Bundle key that carries the tapped row's Alarm from the delete button to the confirm dialog.
     */
    private static final String ALARM = "alarm";
    /**
     * The same list object mAdapter was built with, so onResume refills it in place instead of
     * replacing it.
     */
    private ArrayList<Alarm> mAlarm;
    private AlarmListAdapter mAdapter;

    // UI Handler
    private ViewHandler mViewHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create LocaleHelper
        mLocaleHelper = new LocaleHelper(this);

        // Try open db
        int localeInitResult = mLocaleHelper.tryInitializeDBLocale();
        // Two results end the activity; any other value is taken as a usable locale type and only
        // logged.
        if (localeInitResult == LocaleHelper.NOT_SETTED) {
            Log.e("Error. No Locale Setted.");
            // Calling finish() inside onCreate skips onStart and onResume, so the unset mAlarm and
            // mAdapter are never read.
            finish();
            return;
        } else if (localeInitResult == LocaleHelper.REQUARED_SERVER_SYNC) {
            Log.e("Not exist DB. Required server sync");
            finish();
            return;
        } else {
            Log.i("Locale Type:" + localeInitResult + " /Locale:" + mLocaleHelper.getCurrentDbLocale());
        }

        // Set viewhandler (1 = low density screen)
        if (Util.getScreenDPI(this) == Constants.DENSITY_LDPI) {
            mViewHandler = new LDPIViewHandler();
        } else {
            mViewHandler = new HDPIViewHandler();
        }

        // Must run before onResume, because it creates the mAlarm and mAdapter that onResume
        // fills.
        mViewHandler.initializeView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop, so each visible period of the activity is one
        // analytics session.
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart" + this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
        Cursor cursor = Alarms.getAlarmsCursor(getContentResolver());

        // moveToFirst is needed because the do-while reads a row before its first moveToNext; the
        // count check keeps an empty cursor from being read.
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Alarm alarm = new Alarm(cursor);
                alarmList.add(alarm);
            } while (cursor.moveToNext());
        }

        // Closed whether it held rows or not; a null cursor simply leaves the list empty.
        if (null != cursor) {
            cursor.close();
        }

        // Clearing and refilling the shared list keeps the adapter pointed at the same object,
        // then redraws the rows.
        mAlarm.clear();
        mAlarm.addAll(alarmList);
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.endSession(this);
    }

    /**
     * The position indexes mAdapter, whose items are the mAlarm entries in cursor order.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (mViewHandler != null) {
            mViewHandler.openAlarmSettingActivity(position);
        } else {
            Log.e("viewHandler null");
        }
    }

    /**
     * Receives clicks from the back and add buttons, which initializeView registers with this
     * activity.
     */
    @Override
    public void onClick(View v) {
        if (mViewHandler != null) {
            mViewHandler.dispatchActivityClickEvents(v);
        } else {
            Log.e("viewhandler null");
        }
    }

    /**
     * args must hold the Alarm under ALARM, and other ids do nothing. OK deletes the alarm and
     * reloads the list; Cancel only closes the dialog.
     */
    private void showDeleteDialog(int id, final Bundle args) {
        if (id == DIALOG_DELETE) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.alarm_delete))
                    .setMessage(getString(R.string.alarm_delete_confirm))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Alarm alarm = args.getParcelable(ALARM);

                            // User recorded video alarms also remove their media file
                            if (alarm.contentsType == Constants.CONTENTS_VIDEO) {
                                String alarmMediaPath = alarm.localMediaPath;
                                // Only paths containing "user_video_alarm_" are removed; other
                                // video alarms keep their media file.
                                if (alarmMediaPath != null
                                        && alarmMediaPath.contains("user_video_alarm_")) {

                                    Context context = AlarmListActivity.this.getBaseContext();
                                    SystemSoundManager systemSoundManager = SystemSoundManager
                                            .getInstance(context);
                                    FileManager fileManager = new FileManager(context);
                                    // The media is unregistered from the system first, then its
                                    // file is deleted.
                                    systemSoundManager.unregisterMediaOnSystem(alarmMediaPath);
                                    fileManager.deleteFile(alarm.localMediaPath);

                                }
                            }
                            Alarms.deleteAlarm(AlarmListActivity.this, alarm.id);
                            // Reloads mAlarm from the database so the deleted row disappears.
                            onResume();
                        }
                    }).setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Holds all layout, row binding and click routing, so the activity and adapter work the same
     * whichever density handler is chosen.
     */
    private interface ViewHandler {
        public void initializeView();

        public void dispatchListViewClickEvents(View v);

        public void dispatchActivityClickEvents(View v);

        public void openAlarmSettingActivity(int position);

        public View getListViewItem(View view, int position, AlarmListAdapter adapter);
    }

    /**
     * Handler for every density except low; its rows show a label and use a CheckBox for the
     * enabled state.
     */
    private class HDPIViewHandler implements ViewHandler {
        @Override
        public void initializeView() {
            setContentView(R.layout.activity_alarm_list);

            findViewById(R.id.btn_previous).setOnClickListener(AlarmListActivity.this);
            findViewById(R.id.btn_add).setOnClickListener(AlarmListActivity.this);

            // Creates the shared list and adapter that onResume later fills.
            mAlarm = new ArrayList<Alarm>();
            mAdapter = new AlarmListAdapter(AlarmListActivity.this, R.layout.li_alarm, mAlarm);

            ((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
        }

        @Override
        public void dispatchListViewClickEvents(View v) {
            // The row's Alarm comes from the tag that getListViewItem puts on both the delete
            // button and the enabled control.
            if (v.getId() == R.id.btn_delete) {
                // Delete alarm.
                Bundle bundle = new Bundle();
                Alarm alarm = (Alarm) v.getTag();
                bundle.putParcelable(ALARM, alarm);

                showDeleteDialog(DIALOG_DELETE, bundle);
            } else if (v.getId() == R.id.chk_enabled) {
                Alarm alarm = (Alarm) v.getTag();
                // alarm.enabled is the state when the row was bound, so passing its negation
                // toggles the stored alarm.
                Alarms.enableAlarm(AlarmListActivity.this, alarm.id, !alarm.enabled);
                // The toast appears only when a disabled alarm is being turned on.
                if (!alarm.enabled) {
                    AlarmSettingActivity.popAlarmSetToast(
                            AlarmListActivity.this
                            , alarm.hour, alarm.minutes, alarm.daysOfWeek);
                }
                // Rebinds the rows so the control and background show the new stored state.
                onResume();
            }
        }

        @Override
        public void openAlarmSettingActivity(int position) {
            Intent intent = new Intent(AlarmListActivity.this, AlarmSettingActivity.class);
            // Sends the tapped alarm's id, while the add button starts the same activity without
            // this extra.
            intent.putExtra("alarm_id", mAdapter.getItem(position).id);

            startActivity(intent);
        }

        @Override
        public void dispatchActivityClickEvents(View v) {
            if (v.getId() == R.id.btn_previous) {
                finish();
            } else if (v.getId() == R.id.btn_add) {
                startActivity(new Intent(AlarmListActivity.this, AlarmSettingActivity.class));
            }
        }

        /**
         * Reuses convertView when the list offers one and reads its holder from the tag; it
         * inflates and wires a new row only when convertView is null.
         */
        @Override
        public View getListViewItem(View convertView, int position, AlarmListAdapter adapter) {
            // Get view holder
            ListViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_alarm, null);
                holder = new ListViewHolder();
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txtMeridium = (TextView) convertView.findViewById(R.id.txt_meridium);
                holder.txtLabel = (TextView) convertView.findViewById(R.id.txt_label);
                holder.chkEnabled = (CheckBox) convertView.findViewById(R.id.chk_enabled);
                // Both row controls report to the adapter, which passes the click to
                // dispatchListViewClickEvents.
                holder.chkEnabled.setOnClickListener(adapter);
                holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);
                holder.btnDelete.setOnClickListener(adapter);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            Alarm alarm = adapter.getItem(position);
            // View binding.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
            cal.set(Calendar.MINUTE, alarm.minutes);
            holder.txtTime.setText((String) DateFormat.format("hh:mm", cal));
            holder.txtMeridium.setText(
                    alarm.hour < 12
                            ? getResources().getString(R.string.am)
                            : getResources().getString(
                                    R.string.pm));
            holder.txtLabel.setText(alarm.getLabelOrDefault(AlarmListActivity.this));
            holder.txtLabel.setSelected(true);
            holder.chkEnabled.setChecked(alarm.enabled);
            // Tags are set on every bind, so a reused row's controls always point at the alarm now
            // shown.
            holder.chkEnabled.setTag(alarm);
            holder.btnDelete.setTag(alarm);

            // Enabled alarms get the selected background colour and disabled ones the plain list
            // colour.
            convertView.setBackgroundColor(getResources().getColor(
                    alarm.enabled
                            ? R.color.list_common_selected_bgcolor
                            : R.color.list_common_bgcolor));

            return convertView;
        }

        /**
         * Caches the row's child views so a reused row skips its findViewById lookups.
         */
        public class ListViewHolder {
            public TextView txtTime;
            public TextView txtMeridium;
            public TextView txtLabel;
            public CheckBox chkEnabled;
            public ImageButton btnDelete;
        }

    }

    /**
     * Low-density handler. It matches HDPIViewHandler except that its rows bind no label and use a
     * ToggleButton for the enabled state.
     */
    private class LDPIViewHandler implements ViewHandler {
        @Override
        public void initializeView() {
            setContentView(R.layout.activity_alarm_list);

            findViewById(R.id.btn_previous).setOnClickListener(AlarmListActivity.this);
            findViewById(R.id.btn_add).setOnClickListener(AlarmListActivity.this);

            mAlarm = new ArrayList<Alarm>();
            mAdapter = new AlarmListAdapter(AlarmListActivity.this, R.layout.li_alarm, mAlarm);

            ((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
        }

        @Override
        public void dispatchListViewClickEvents(View v) {
            if (v.getId() == R.id.btn_delete) {
                // Delete alarm.
                Bundle bundle = new Bundle();
                Alarm alarm = (Alarm) v.getTag();
                bundle.putParcelable(ALARM, alarm);

                showDeleteDialog(DIALOG_DELETE, bundle);
            } else if (v.getId() == R.id.chk_enabled) {
                Alarm alarm = (Alarm) v.getTag();
                Alarms.enableAlarm(AlarmListActivity.this, alarm.id, !alarm.enabled);
                if (!alarm.enabled) {
                    AlarmSettingActivity.popAlarmSetToast(
                            AlarmListActivity.this
                            , alarm.hour, alarm.minutes, alarm.daysOfWeek);
                }
                onResume();
            }
        }

        @Override
        public void openAlarmSettingActivity(int position) {
            Intent intent = new Intent(AlarmListActivity.this, AlarmSettingActivity.class);
            intent.putExtra("alarm_id", mAdapter.getItem(position).id);

            startActivity(intent);
        }

        @Override
        public void dispatchActivityClickEvents(View v) {
            if (v.getId() == R.id.btn_previous) {
                finish();
            } else if (v.getId() == R.id.btn_add) {
                startActivity(new Intent(AlarmListActivity.this, AlarmSettingActivity.class));
            }
        }

        @Override
        public View getListViewItem(View convertView, int position, AlarmListAdapter adapter) {
            // Get view holder
            ListViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_alarm, null);
                holder = new ListViewHolder();
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txtMeridium = (TextView) convertView.findViewById(R.id.txt_meridium);
                // The same view id is read as a ToggleButton here, and setChecked works the same
                // way on it.
                holder.chkEnabled = (ToggleButton) convertView.findViewById(R.id.chk_enabled);
                holder.chkEnabled.setOnClickListener(adapter);
                holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);
                holder.btnDelete.setOnClickListener(adapter);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            Alarm alarm = adapter.getItem(position);
            // View binding.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
            cal.set(Calendar.MINUTE, alarm.minutes);
            holder.txtTime.setText((String) DateFormat.format("hh:mm", cal));
            holder.txtMeridium.setText(
                    alarm.hour < 12
                            ? getResources().getString(R.string.am)
                            : getResources().getString(R.string.pm));
            holder.chkEnabled.setChecked(alarm.enabled);
            holder.chkEnabled.setTag(alarm);
            holder.btnDelete.setTag(alarm);

            convertView.setBackgroundColor(getResources().getColor(
                    alarm.enabled
                            ? R.color.list_common_selected_bgcolor
                            : R.color.list_common_bgcolor));

            return convertView;
        }

        public class ListViewHolder {
            public TextView txtTime;
            public TextView txtMeridium;
            public ToggleButton chkEnabled;
            public ImageButton btnDelete;
        }
    }

    /**
     * Builds each row through mViewHandler and also listens for clicks on each row's controls.
     */
    private class AlarmListAdapter extends ArrayAdapter<Alarm> implements View.OnClickListener {
        public AlarmListAdapter(Context context, int textViewResourceId,
                ArrayList<Alarm> alarms) {
            // The resource id reaches the base class only; rows are inflated by the handler, since
            // getView is overridden.
            super(context, textViewResourceId, alarms);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mViewHandler != null) {
                convertView = mViewHandler.getListViewItem(convertView, position, this);
            } else {
                Log.e("viewHandler null");
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Clicks on a row's delete button and enabled control arrive here and go to the
            // current handler.
            if (mViewHandler != null) {
                mViewHandler.dispatchListViewClickEvents(v);
            } else {
                Log.e("viewhandler null");
            }
        }
    }

}
