/*
 * Reschedules itself fifteen minutes ahead each time its alarm fires, then starts the app's daily
 * update through AppUtils. The alarm is a broadcast back to this receiver, so each delivery sets
 * up the next one. BootReceiver builds the same PendingIntent, with the same request code and
 * target, so scheduling in either class cancels the other's pending alarm.
 */
package studio.galtalin.ycm.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.Logger;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String tag = AlarmReceiver.class.getSimpleName();

    private void scheduleAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 100, intent, 0);

        Calendar calendar = Calendar.getInstance();
        // 1 * 15 * 60 * 1000 = 900,000 ms, so an alarm delivered at 10:10:00 schedules the next
        // one for 10:25:00.
        Long time = calendar.getTimeInMillis() + 1 * 15 * 60 * 1000;

        String dateString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                .format(calendar.getTime());
        Logger.logDebug(tag, "Set ic_alarm date: " + dateString);

        // If there're any alarms with the same PendingIntent, cancel them
        alarmMgr.cancel(pi);
        // From KitKat on, set() may be delayed and batched by the system, so setExact keeps the
        // fifteen-minute step precise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(tag, "onReceive");
        // Rescheduling comes first, so the next alarm is already set even if starting the update
        // throws.
        scheduleAlarm(context);
        AppUtils.startDailyUpdate(context);
    }

}
