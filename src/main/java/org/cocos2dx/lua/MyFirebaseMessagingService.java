/*
 * Turns each incoming push data message into a system notification that reopens the main activity
 * with the message fields attached. onMessageReceived copies the data map into a Bundle and
 * creates the notification channel on Android O and later. It then builds the notification from
 * the title and body fields, and passes any exception to Utils.reportException. onNewToken only
 * logs the new registration token.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cylevan.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    final String TAG = MyFirebaseMessagingService.class.getName();
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.v(TAG, "onMessageReceived " + remoteMessage.toString());
            Bundle msgBundle = new Bundle();

            // Every data value is a string; the whole map travels to the activity as the "push"
            // extra.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet() ) {
                msgBundle.putString(entry.getKey(), entry.getValue());
            }
            Context context = getApplicationContext();
            // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance on top of the
            // stack through onNewIntent instead of creating a new one.
            Intent launchIntent = new Intent(context, AppActivity.class).setAction(Intent.ACTION_VIEW).
                    putExtra("push",msgBundle).
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            String notificationChannelName = "notification";
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels are required from Android O on; creating a channel that already exists with
            // the same id does not reset its settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Log.v(TAG, "Build.VERSION.SDK_INT >= ");

                NotificationChannel channel = new NotificationChannel(notificationChannelName, "NOTIFICATION", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setDescription("NOTIFICATION");
                channel.setVibrationPattern(new long[]{100, 200, 300, 100, 200, 300});
                channel.setBypassDnd(true);
                if(notificationManager != null){
                    notificationManager.createNotificationChannel(channel);
                }
                Log.v(TAG, "Build.VERSION.SDK_INT >= 222");
            }

            String title = msgBundle.getString("title");
            String body = msgBundle.getString("body");

            // The launcher icon is found by name and serves as both small and large icon; the
            // lookup yields 0 if no such resource exists.
            int smallIcon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, notificationChannelName)
                            .setSmallIcon(smallIcon)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))

                            .setContentTitle(title != null ? title : "")
                            .setContentText(body != null ? body : "")
                            .setAutoCancel(true);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
            // extras to this message's bundle.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id makes each push replace the previous notification instead of adding
            // another.
            mNotificationManager.notify(123, mBuilder.build());
        }
        catch (Exception e) {
            Utils.reportException(e);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.v(TAG, "Firebase onNewToken " + s);
    }
}
