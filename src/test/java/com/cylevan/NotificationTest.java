/*
 * Robolectric tests that schedule notifications through Utils.addNoticfy, fire the recorded alarm
 * by hand, and check the Notification that gets posted. A second test checks that cancleNotifyById
 * removes one id's alarm and notification and leaves another id's. The alarms and notifications
 * helpers read the shadow managers of the started activity.
 */
package com.cylevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.HostTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends HostTest {
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void addNoticfyShowsTheNotificationWhenTheAlarmGoesOff() throws Exception {
        start(false);
        long now = System.currentTimeMillis();
        // "Energy full " and a grinning face, as Lua hands over text with an emoji
        Utils.addNoticfy("[69,110,101,114,103,121,32,102,117,108,108,32,240,159,152,128]", "Come back", 5, 7, 0);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The argument 5 must become an offset of about 5000 ms. The 1000 ms delta absorbs the
        // time between taking now and the call.
        assertEquals(5000, alarm.getTriggerAtMs() - now, 1000);
        assertEquals(0, alarm.getIntervalMs());
        // fireAlarm delivers the broadcast to CusAlarmManager, and idle runs the main looper so
        // onReceive posts notification 7.
        alarms().fireAlarm(alarm);
        idle();

        Notification n = notifications().getNotification(7);
        assertEquals("Energy full \uD83D\uDE00", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Come back", n.tickerText.toString());
        assertEquals(activity.getResources().getIdentifier("ic_launcher", "mipmap", activity.getPackageName()),
                n.getSmallIcon().getResId());
        // The content intent is the package's launch intent, which resolves to AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancleNotifyByIdRemovesOnlyThatAlarmAndNotification() throws Exception {
        start(false);
        Utils.addNoticfy("Energy full", "Come back", 5, 7, 60000);
        Utils.addNoticfy("Chest ready", "Open it", 5, 8, 0);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        // The first scheduled alarm is id 7's, the one given a 60000 ms interval.
        assertEquals(60000, set.get(0).getIntervalMs());
        alarms().fireAlarm(set.get(0));
        idle();
        assertNotNull(notifications().getNotification(7));

        Utils.cancleNotifyById(7);

        assertNull(notifications().getNotification(7));
        // One alarm is left after cancelling, and firing it shows id 8's notification, so only id
        // 7 was removed.
        assertEquals(1, alarms().getScheduledAlarms().size());
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();
        assertEquals("Chest ready", notifications().getNotification(8).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
