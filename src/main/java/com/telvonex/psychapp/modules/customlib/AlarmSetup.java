/*
 * Schedules and cancels the single alarm that fires AlarmReceiver. Both methods build an intent
 * with the same receiver class, action and request code 9876, so they refer to the same
 * PendingIntent; extras do not take part in that match. setupAlarm cancels any pending alarm,
 * targets hour:minute today if that time is still ahead, otherwise tomorrow, and uses the most
 * exact scheduling call the Android version offers.
 */
package com.telvonex.psychapp.modules.customlib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmSetup {
    static void setupAlarm (Context appContext, int hour, int minute) {
        String whichDay = "today";
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        int CUSTOM_ALARM_REQUEST_CODE = 9876;
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        intent.setAction("dummy");
        Bundle bundle = new Bundle();
        bundle.putInt("HOUR", hour);
        bundle.putInt("MINUTE", minute);
        intent.putExtras(bundle);
        // UPDATE_CURRENT puts this call's HOUR and MINUTE into an existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, CUSTOM_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first leaves at most one alarm pending for this PendingIntent.
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();

        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Today is kept only if now is before hour:minute. The current minute counts as passed: at
        // 14:30 a request for 14:30 goes to tomorrow, while at 14:29 it stays today.
        if (!(nowHour > hour || (nowHour == hour && calendar.get(Calendar.MINUTE) >= minute))) {
            // TARIH BUGUN DE OLABILIR
        } else {
            whichDay = "tomorrow";
            // Adding to DAY_OF_YEAR rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // From M onward the alarm may fire in Doze idle, from KitKat it is exact, and older
        // versions use plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else { alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Toast.makeText(appContext, "DEBUG: ALARM SET FOR " + "*" + whichDay + "* " + hour + ":" + minute + " !", Toast.LENGTH_LONG).show();
    }
    //setupAlarm END --------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    static void removeAlarm(Context appContext) {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        int CUSTOM_ALARM_REQUEST_CODE = 9876;
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        intent.setAction("dummy");
        // Without extras or flags this still matches the PendingIntent made by setupAlarm, because
        // matching ignores extras, so the cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, CUSTOM_ALARM_REQUEST_CODE, intent, 0);
        alarmManager.cancel(pendingIntent);
    }
    //removeALarm END --------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
}
