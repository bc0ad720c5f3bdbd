/*
 * Re-arms the alarm after a device reboot, since AlarmManager alarms are cleared on reboot. It
 * reads the time from the "starttime" preference in the same file AlarmReceiver uses, stored as
 * hour and minute separated by a colon.
 */
package com.telvonex.psychapp.modules.customlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "JAVA: BootCompletedReceiver > Device Rebooted!", Toast.LENGTH_SHORT).show();
        String SHARED_NAME = "wit_player_shared_preferences";
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        String alarmTime = mSharedPreferences.getString("starttime", null);
        // A missing or empty value means no alarm is configured, so nothing is scheduled.
        if (!(alarmTime == null || "".equals(alarmTime))) {
            // A value of "7:30" gives hour 7 and minute 30.
            String[] time = alarmTime.split(":");
            int hour = Integer.parseInt(time[0]);
            int minute = Integer.parseInt(time[1]);
            AlarmSetup.setupAlarm(context, hour, minute);
        }
    }
}
