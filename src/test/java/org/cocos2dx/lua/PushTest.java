/*
 * Drives MyFirebaseMessagingService with Robolectric by starting it with messaging intents, then
 * reads notification 123 from the application's NotificationManager. The tests check that a
 * message's title and body become the notification text. They check the notification's channel,
 * auto-cancel flag and ic_launcher icon, and that it opens AppActivity with the message data in a
 * push Bundle. They also check that a missing title and body give empty text and that a new token
 * is logged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends HostTest {
    private Notification push(Intent intent) {
        // startCommand delivers the intent as if the system had started the service. The resulting
        // notification is looked up under id 123.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    @Test
    public void messageShowsNotificationThatOpensAppActivity() {
        Notification n = push(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Daily reward").putExtra("body", "Collect it").putExtra("level", "3"));

        assertEquals("Daily reward", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Collect it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("notification", n.getChannelId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getResources().getIdentifier("ic_launcher", "mipmap", app.getPackageName()), n.getSmallIcon().getResId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        // The whole message data, title included, travels in the push Bundle extra.
        Bundle data = open.getBundleExtra("push");
        assertEquals("3", data.getString("level"));
        assertEquals("Daily reward", data.getString("title"));
    }

    @Test
    public void messageWithoutTitleOrBodyShowsEmptyText() {
        Notification n = push(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("level", "3"));
        assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsLogged() {
        // The NEW_TOKEN action with a token extra is logged under the service's class name as its
        // tag.
        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-9"));
        assertTrue(logs(MyFirebaseMessagingService.class.getName()).contains("Firebase onNewToken tok-9"));
    }
}
