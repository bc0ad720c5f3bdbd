/*
 * Tests the daily reminder. AlarmReceiver posts notification 1 from texts kept in shared
 * preferences and arms the same time for the next day. CustomLibModule's setupAlarm and
 * removeAlarm schedule or cancel that alarm and enable or disable BootCompletedReceiver, which
 * rearms the saved start time after a reboot. Each test adds keys to the shared editor, and fire
 * commits them before the receiver reads them.
 */
package com.telvonex.psychapp.modules.customlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.telvonex.psychapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every alarm set through AlarmManager, so tests can read its trigger time and
     * broadcast intent.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ComponentName bootReceiver = new ComponentName(app, BootCompletedReceiver.class);
    // The texts as the app's JavaScript writes them.
    private final SharedPreferences.Editor preferences = app.getSharedPreferences(AlarmReceiver.SHARED_NAME, Context.MODE_PRIVATE).edit()
            .putString("alarmTitle", "Title").putString("defaultShort", "Short")
            .putString("missedYouShort", "Missed short").putString("missedYouLong", "Missed long")
            .putString("currentMottoEng", "Current").putString("nextMottoEng", "Next")
            .putString("currentMottoTr", "Bugun").putString("nextMottoTr", "Yarin").putString("language", "en");

    /**
     * Builds the module the way React Native does, through the package, on a fresh context for
     * each call.
     */
    private CustomLibModule module() {
        return (CustomLibModule) new CustomLibPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    /**
     * Returns the date as eight digits, year then month then day, counted back from now by
     * calendar days; the tests store LastUseDate and date in this form.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    /**
     * Commits pending edits first, because the receiver reads the stored preferences. It then
     * delivers the broadcast directly and returns notification id 1.
     */
    private Notification fire(int hour, int minute) {
        preferences.commit();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("HOUR", hour).putExtra("MINUTE", minute));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Asserts that the one alarm comes at the next hour:minute after since and its broadcast carries both. */
    private void assertNextAlarm(long since, int hour, int minute) {
        // Exactly one alarm is allowed, so a new schedule must replace the previous one rather
        // than add to it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // With the check below, this bounds the trigger between since and a day plus a second
        // after it. For example, with since at 10:00:00.400 and 9:05 asked for, the alarm is
        // tomorrow at 9:05, and a day back, today at 9:05, falls before since.
        assertTrue(at.getTimeInMillis() > since);
        at.add(Calendar.DAY_OF_YEAR, -1);
        // setupAlarm keeps the current milliseconds, so a day before may be up to a second on.
        assertTrue(at.getTimeInMillis() < since + 1000);
        // The saved intent must carry the same hour and minute for the next firing.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(hour, broadcast.getIntExtra("HOUR", -1));
        assertEquals(minute, broadcast.getIntExtra("MINUTE", -1));
    }

    @Test
    public void alarmPostsTheDailyNotificationAndArmsTheNextDay() {
        long since = System.currentTimeMillis();
        Notification notification = fire(9, 5);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        // Hour and minute are printed without padding, so 9 and 5 give (9:5). The expanded text
        // adds the current motto on a new line.
        assertEquals("(9:5) Short", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("(9:5) Short\nCurrent", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertNextAlarm(since, 9, 5);
    }

    @Test
    public void missedYouTextsAndActionsOnlyAfterMoreThanThreeDays() {
        // Four days since the last use is more than three, so the missed-you texts replace the
        // usual ones and two actions are added.
        preferences.putString("LastUseDate", daysAgo(4));
        Notification notification = fire(9, 5);
        assertEquals("(9:5) Missed short", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("(9:5) Missed short\nMissed long", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(2, notification.actions.length);
        // Exactly three days is not enough, so the default text returns; the fire call that
        // follows commits this put.
        preferences.putString("LastUseDate", daysAgo(3));
        assertEquals("(9:5) Short", fire(9, 5).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void nextMottoOnlyOncePastTheMottoDateAndOked() {
        // Language tr selects the Tr motto keys. With the motto date yesterday and oked set to 1,
        // the next motto is shown, while oked 0 keeps the current one.
        preferences.putString("language", "tr").putString("date", daysAgo(1)).putString("oked", "1");
        assertEquals("(9:5) Short\nYarin", fire(9, 5).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        preferences.putString("oked", "0");
        assertEquals("(9:5) Short\nBugun", fire(9, 5).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void setupAlarmSchedulesTheNextTimeToComeAndEnablesTheBootReceiver() {
        // One hour ahead is still to come today. Near midnight it wraps to tomorrow, which the
        // bounds in assertNextAlarm also accept.
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.HOUR_OF_DAY, 1);
        long since = System.currentTimeMillis();
        module().setupAlarm(ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE));
        assertNextAlarm(since, ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE));
        // One hour back has already passed today, so it must be moved to tomorrow, replacing the
        // earlier alarm.
        Calendar passed = Calendar.getInstance();
        passed.add(Calendar.HOUR_OF_DAY, -1);
        since = System.currentTimeMillis();
        module().setupAlarm(passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE));
        assertNextAlarm(since, passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    @Test
    public void removeAlarmCancelsItAndDisablesTheBootReceiver() {
        module().setupAlarm(9, 5);
        module().removeAlarm();
        // Cancelling leaves nothing scheduled, and the boot receiver is disabled.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    @Test
    public void rebootArmsTheSavedStartTime() {
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms.getNextScheduledAlarm());
        // The start time is stored as hour:minute text, and 7:30 must come back as hour 7, minute
        // 30.
        preferences.putString("starttime", "7:30").commit();
        long since = System.currentTimeMillis();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNextAlarm(since, 7, 30);
    }
}
