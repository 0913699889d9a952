/*
 * Receives push messages and turns a message's data payload into a system notification. That
 * notification opens SplashScreen, carrying casename and casetype extras. onMessageReceived
 * forwards any non-empty data map to sendNotification, which builds the notification on the
 * "Default" channel and posts it under a fixed id. handleDataMessage and showNotificationMessage
 * handle a nested JSON form and post it through NotificationHelper. setNotificationRoute maps a
 * "type" value to a target activity.
 */
package com.syrolin.caselaw.acts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        // Only the base behaviour runs; the token is not stored or sent anywhere here.
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage != null) {
            if (remoteMessage.getNotification()!= null){
        }
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {

                // Any exception from building or posting the notification is caught and dropped,
                // so a bad payload produces no notification and no error.
                try {
                    Map<String,String> notificationData = remoteMessage.getData();

                    sendNotification(notificationData);
                } catch (Exception e) {
                }
            }

        }
    }

    private void handleDataMessage(JSONObject json) {

        try {
            // Expects the fields under a nested "data" object. getString, getBoolean and
            // getJSONObject each throw JSONException when their key is missing, and the catch
            // below discards it, so one absent field cancels the whole notification.
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");
            String caseName = data.getString("casename");
            String caseType = data.getString("casetype");

            Intent resultIntent = new Intent(getApplicationContext(), LatestJudgement.class);
            resultIntent.putExtra("message", message);

            // check for image attachment
            if (TextUtils.isEmpty(imageUrl)) {
                // Posted only when "image" is empty; a message with an image URL produces nothing.
                showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
            }
        } catch (Exception e) {
        }
    }


    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // Uses notification id 2, so each call replaces the previous notification posted under
        // that id.
        notificationHelper.notify(2, notificationHelper.getNotification(title, message));
    }

    private void sendNotification(Map<String, String> message) {

        Intent intent = new Intent(this, SplashScreen.class);
        intent.putExtra("casename",message.get("casename"));
        intent.putExtra("casetype",message.get("casetype"));

        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK drops
        // the existing task, so the splash screen starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras. As a result, tapping any still-visible notification opens the case from the
        // latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.mipmap.ic_launcher_transparent)
                .setContentTitle(message.get("title"))
                .setContentText(message.get("subtitle"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 onward, and there a notification posted to a missing
        // channel is not shown. Creating an existing channel again has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Fixed id 0, so each new message replaces the previous notification instead of adding
        // another one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private Intent setNotificationRoute(Map<String, String> message) {

        Intent intent = null;
        // Returns null for a missing or unrecognised type; only "android" maps to LatestJudgement.
        String route = message.get("type");

        if (route != null) {
            switch (route) {

                case "android":
                    intent = new Intent(this, LatestJudgement.class);
                    break;

            }
        }
        return intent;
    }


}
