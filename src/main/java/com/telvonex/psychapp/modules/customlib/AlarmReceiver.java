/*
 * Handles the daily alarm broadcast by reading texts, dates and flags from the shared preferences
 * file, choosing a message, re-arming the alarm for the same hour and minute through AlarmSetup,
 * and posting a notification. The "language" value picks the tr or en motto variants. daysPassed
 * turns stored yyyyMMdd strings into whole days before today. More than three days since
 * LastUseDate switches to the missed-you texts and adds two actions to the notification. Because
 * onReceive re-arms the alarm, each firing schedules the next.
 */
package com.telvonex.psychapp.modules.customlib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.telvonex.psychapp.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String SHARED_NAME = "wit_player_shared_preferences";
    /**
     * Keeps only the calendar day, so daysPassed compares dates without time of day.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missed means strictly more than this many days: 4 days since last use counts, 3 does
        // not.
        long dayLimit = 3;
        boolean missed=false;
        SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences(SHARED_NAME , Context.MODE_PRIVATE);
        String title = mSharedPreferences.getString("alarmTitle", null);
        String defaultShort = mSharedPreferences.getString("defaultShort", null);
        String missedYouShort = mSharedPreferences.getString("missedYouShort", null);
        String missedYouLong = mSharedPreferences.getString("missedYouLong", null);
        String currentMotto = null;
        String currentMottoTr = mSharedPreferences.getString("currentMottoTr", null);
        String currentMottoEng = mSharedPreferences.getString("currentMottoEng", null);
        String nextMotto = null;
        String nextMottoTr = mSharedPreferences.getString("nextMottoTr", null);
        String nextMottoEng = mSharedPreferences.getString("nextMottoEng", null);
        String mottoLanguage = mSharedPreferences.getString("language", null);
        String mottoDate = mSharedPreferences.getString("date", null);
        String lastUseDateStr = mSharedPreferences.getString("LastUseDate", null);
        // True only when the stored string is exactly "1"; an absent key reads as "0".
        Boolean oked = (mSharedPreferences.getString("oked", "0").equals("1"));
        // Any language other than tr or en leaves both currentMotto and nextMotto null.
        if ("tr".equals(mottoLanguage)) {
            currentMotto = currentMottoTr;
            nextMotto = nextMottoTr;
        }
        if ("en".equals(mottoLanguage)) {
            currentMotto = currentMottoEng;
            nextMotto = nextMottoEng;
        }
        // FIND "NEXTMOTTO" OR "CURRENTMOTTO"
        // AND
        // CHECKS FOR NOT USING FOR "DAYLIMIT" DAYS
        long daysSinceLastUse = daysPassed(context, lastUseDateStr);
        Toast.makeText(context, "DEBUG: days passed since " + lastUseDateStr + " = " + daysSinceLastUse, Toast.LENGTH_LONG).show();
        // A missing or unparsable date makes daysPassed return -1.
        long daysSinceMottoDate = daysPassed(context, mottoDate);
        // A -1 from a missing LastUseDate is not above the limit, so an unknown last use never
        // counts as missed.
        if (daysSinceLastUse > dayLimit) {
            missed = true;
        }
        Toast.makeText(context, "DEBUG: daysSinceMottoDate =  " + daysSinceMottoDate, Toast.LENGTH_LONG).show();
        // nextMotto is used only when the motto date is strictly before today and oked is set. A
        // date of today gives 0, and a missing date gives -1; both select currentMotto.
        String motto = (daysSinceMottoDate <= 0 || !oked) ? currentMotto : nextMotto;
        try {
            Bundle bundle = intent.getExtras();
            // getInt returns 0 for a missing key, so an intent without these extras reads as 0:0.
            int hour = bundle.getInt("HOUR");
            int minute = bundle.getInt("MINUTE");
            String shortMessage = defaultShort;
            String longMessage = motto;
            if (missed) {
                shortMessage = missedYouShort;
                longMessage = missedYouLong;
            }
            // Minutes are not zero-padded, so 8 and 5 show as "(8:5)".
            shortMessage = "(" + hour + ":" + minute + ") " + shortMessage;
            // Re-arming happens before the notification is built, so a failure while notifying
            // still leaves the next alarm scheduled.
            setupNextAlarm(context, hour, minute);
            long when = System.currentTimeMillis();
            notifyBaby(context, title, shortMessage, shortMessage + "\n" + longMessage, when, missed);
        } catch (Exception e) {
            Toast.makeText(context, "Alarm Receiver Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    public void setupNextAlarm(Context context, int hour, int minute) {
        AlarmSetup.setupAlarm(context, hour, minute);
    }
    /**
     * Builds a high-priority notification with the default notification sound whose big-text body
     * is longMessage. Tapping it opens MainActivity with its parent stack.
     */
    public void notifyBaby(Context context, String title, String shortMessage, String longMessage, long when, boolean missed) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setContentTitle(title)
                        .setContentText(shortMessage)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setWhen(when)
                        .setShowWhen(true)
                        .setAutoCancel(true);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 and no flags. The tap and both missed-you actions share this one
        // PendingIntent, so each of them opens MainActivity.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        if (missed) {
            mBuilder
                    .addAction(android.R.drawable.ic_delete, "DO NOT BOTHER AGAIN", resultPendingIntent)
                    .addAction(android.R.drawable.ic_menu_view, "OPEN APP", resultPendingIntent);
        }
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(longMessage));
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new alarm notification replace the previous one still showing.
        mNotificationManager.notify(1, mBuilder.build());
    }


    /**
     * Formats now as yyyyMMdd and parses it back to get today at midnight, parses lastDate the
     * same way, and rounds the difference to whole days. A date three days ago gives 3, and a
     * future date gives a negative count. Rounding absorbs 23- or 25-hour days across
     * daylight-saving changes. Any exception leaves the result at -1.
     */
    public static long daysPassed(Context context, String lastDate) {
        long diff = -1;
        try {
            Date now = new Date();
            Date todayWithZeroTime = simpleDateFormat.parse(simpleDateFormat.format(now));
            Date dateStart = null;
            try {
                dateStart = simpleDateFormat.parse(lastDate);
                if(dateStart==null) return diff;
            } catch (ParseException e) {
                return diff;
            }
            diff = Math.round((todayWithZeroTime.getTime() - dateStart.getTime())  / (1000.0 * 60 * 60 * 24));
        } catch (Exception e) {}
        // diff in days
        return diff;
    }
}
