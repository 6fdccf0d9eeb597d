/*
 * Schedules local notifications with AlarmManager and shows them when the alarm's broadcast comes
 * back to this receiver. alarmNotify parses the JSON description, wraps the whole JSON string in a
 * broadcast PendingIntent keyed by its id, and sets a one-shot or repeating RTC_WAKEUP alarm.
 * onReceive parses the same JSON from the intent extra and posts a notification under that id.
 * cancelNotify rebuilds the PendingIntent for the id so it matches the one that was set, then
 * removes both the alarm and any shown notification; JSON errors go to Utils.reportException
 * instead of being thrown.
 */
package com.cylevan;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications: alarmNotify sets an alarm whose broadcast comes back to onReceive, which
 * posts the notification that addNoticfy described, under its id.
 */
public class CusAlarmManager extends BroadcastReceiver {
    final static String TAG = CusAlarmManager.class.getName();
    final static String CHANNEL = "notification";

    public static void alarmNotify(Context context, String json) {
        try {
            JSONObject j = new JSONObject(json);
            // The id is the PendingIntent request code here and the notification id in onReceive.
            // A missing id or triggerOffset throws JSONException before any alarm is set.
            PendingIntent operation = operation(context, j.getInt("id"), json);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // triggerOffset is milliseconds from now on the wall clock that RTC_WAKEUP uses: an
            // offset of 5000 fires 5 s after this call.
            long triggerAtMillis = System.currentTimeMillis() + j.getLong("triggerOffset");
            // Only the presence of the key chooses setRepeating, not its value.
            if (j.has("intervalAtMillis")) {
                am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, j.getLong("intervalAtMillis"), operation);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
            }
        } catch (JSONException e) {
            Utils.reportException(e);
        }
    }

    /**
     * The PendingIntent is rebuilt with null JSON. PendingIntent matching ignores extras, so the
     * same class and request code find the alarm that alarmNotify set.
     */
    public static void cancelNotify(Context context, int id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation(context, id, null));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** The broadcast that brings notification id back to onReceive; the same one for setting and cancelling its alarm. */
    private static PendingIntent operation(Context context, int id, String json) {
        Intent intent = new Intent(context, CusAlarmManager.class).putExtra("notify", json);
        // FLAG_UPDATE_CURRENT makes a later alarmNotify with the same id replace the stored JSON
        // extra. Different ids give separate PendingIntents.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // tag, id, packageName, ticker, title and text must all be present; any missing key
            // throws JSONException and no notification is posted.
            JSONObject j = new JSONObject(intent.getStringExtra("notify"));
            Log.v(TAG, "onReceive " + j.getString("tag") + " " + j);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels are required from Android O on. Creating an existing channel id again on a
            // later broadcast does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "NOTIFICATION", NotificationManager.IMPORTANCE_DEFAULT));
            }
            int id = j.getInt("id");
            // The tap opens the launch activity of the named package. Using the id as request code
            // keeps each notification's content PendingIntent apart.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(j.getString("packageName"));
            // The small icon is looked up by name, the ic_launcher mipmap in this app's own
            // resources, at runtime.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName()))
                    .setTicker(j.getString("ticker"))
                    .setContentTitle(j.getString("title"))
                    .setContentText(j.getString("text"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            nm.notify(id, builder.build());
        } catch (JSONException e) {
            Utils.reportException(e);
        }
    }
}
