/*
 * On its broadcast, schedules the first AlarmReceiver alarm for 10:10 the next day and starts
 * DailyUpdateService at once. It shares its request code and target intent with AlarmReceiver, so
 * the cancel here replaces any alarm that receiver had set. After the first delivery,
 * AlarmReceiver keeps rescheduling on its own.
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

import studio.galtalin.ycm.service.DailyUpdateService;
import studio.galtalin.ycm.util.Logger;

public class BootReceiver extends BroadcastReceiver {

    private static String tag = BootReceiver.class.getSimpleName();

    private void scheduleDailyAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 100, intent, 0);

        Calendar calendar = Calendar.getInstance();
        // Only hour, minute and second are set, so the date stays today and the milliseconds keep
        // their current value.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 10);
        calendar.set(Calendar.SECOND, 0);

        // Adding one day to today's 10:10:00 moves the alarm to the next day: booting at 08:00 or
        // at 23:00 on the 5th both give the 6th at 10:10.
        Long time = calendar.getTimeInMillis() + 24 * 60 * 60 * 1000;

        String dateString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                .format(calendar.getTime());
        Logger.logDebug(tag, "Set ic_alarm date: " + dateString);


        // If there're any alarms with the same PendingIntent, cancel them
        alarmMgr.cancel(pi);
        // setExact avoids the inexact delivery that set() has from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    private void startUpdateService(Context context) {
        context.startService(new Intent(context, DailyUpdateService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logDebug(tag, "onReceive");
        scheduleDailyAlarm(context);
        // The service runs right away, so stored statistics refresh without waiting for the first
        // alarm.
        startUpdateService(context);
    }

}
