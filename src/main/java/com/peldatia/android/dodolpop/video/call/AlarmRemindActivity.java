package com.peldatia.android.dodolpop.video.call;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldatia.android.dodolpop.R;

/**
 * After a call, reminds of the alarm that rang during it (extra "alarmTime", "hh:mm AM/PM").
 * OK closes it.
 */
public class AlarmRemindActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_remind);

        String alarmTime = getIntent().getStringExtra("alarmTime");
        ((TextView) findViewById(android.R.id.message)).setText(
                getString(R.string.popup_msg_alarm_remind, alarmTime == null ? "" : alarmTime));
        findViewById(android.R.id.button1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
