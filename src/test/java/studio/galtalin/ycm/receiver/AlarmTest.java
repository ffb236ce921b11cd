/*
 * Checks the three entry points that schedule the next daily update and start DailyUpdateService.
 * AlarmReceiver books the alarm 15 minutes ahead, BootReceiver books it for 10:10:00 tomorrow, and
 * opening ChannelManagerActivity books it 15 minutes ahead again. Each booking is read from
 * Robolectric's alarm manager shadow.
 */
package studio.galtalin.ycm.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import studio.galtalin.ycm.AppTest;
import studio.galtalin.ycm.channel.ChannelManagerActivity;
import studio.galtalin.ycm.service.DailyUpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarms that keep the daily update going. */
public class AlarmTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The alarm booked last (request code 100, to AlarmReceiver) and that the update service was started. */
    private long bookedAlarmAndStartedUpdate() {
        // The alarm must use request code 100 and target AlarmReceiver, so the next firing repeats
        // the same cycle.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(100, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // getNextStartedService takes the start off Robolectric's queue, so each call checks a
        // start made since the previous check.
        assertEquals(DailyUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return alarm.triggerAtTime;
    }

    private static void assertFifteenMinutesOn(long before, long booked) {
        // 15 minutes is 900,000 ms. The booking must fall between before + 900,000 and now +
        // 900,000. Example: with before = 1,000,000, booked must be at least 1,900,000.
        assertTrue(booked >= before + 15 * 60000 && booked <= System.currentTimeMillis() + 15 * 60000);
    }

    @Test
    public void alarmsBookTheNextRunAndStartTheUpdate() {
        long before = System.currentTimeMillis();
        new AlarmReceiver().onReceive(app, new Intent());
        assertFifteenMinutesOn(before, bookedAlarmAndStartedUpdate());

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Calendar booked = Calendar.getInstance();
        booked.setTimeInMillis(bookedAlarmAndStartedUpdate());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Day-of-year taken from a calendar already moved ahead one day, so the last day of the
        // year maps to day 1.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), booked.get(Calendar.DAY_OF_YEAR));
        assertEquals("10:10:00", String.format("%02d:%02d:%02d", booked.get(Calendar.HOUR_OF_DAY),
                booked.get(Calendar.MINUTE), booked.get(Calendar.SECOND)));

        // before is reset so the window covers only the activity launch, not the earlier boot
        // check.
        before = System.currentTimeMillis();
        Robolectric.setupActivity(ChannelManagerActivity.class);
        assertFifteenMinutesOn(before, bookedAlarmAndStartedUpdate());
    }
}
