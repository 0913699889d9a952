/*
 * Wraps a context to build and post notifications whose tap opens LatestJudgement. On API 26 and
 * later, the constructor first registers the "Nearlaw" channel, and builders made after that
 * attach to it. On older versions, the builder sets sound, vibration and light defaults itself.
 * The notification manager is fetched lazily and reused.
 */
package com.syrolin.caselaw.acts;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

class NotificationHelper extends ContextWrapper {

    private NotificationManager manager;
    @TargetApi(Build.VERSION_CODES.O_MR1)
    public NotificationHelper(Context context){
        super(context);

        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){


            {
                NotificationChannel channel = new NotificationChannel("Nearlaw","Nearlaw", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLightColor(Color.GREEN);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                getManager().createNotificationChannel(channel);
            }

        }
    }


    /**
     * Fetches the system service on first use and caches it for later calls.
     */
    private NotificationManager getManager(){
        if (manager == null){
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public Notification.Builder getNotification(String title, String body){


        Intent notificationIntent = new Intent(getApplicationContext(), LatestJudgement.class);

        // Request code 0 with no flags means every notification from this helper shares one
        // PendingIntent for the same target activity.
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){


            // The channel id must equal the one registered in the constructor, or the notification
            // has no channel on API 26 and later.
            return new Notification.Builder(getApplicationContext(),"Nearlaw")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher_transparent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.mipmap.ic_launcher))
                    .setSubText("Your very own legal assistant")
                    .setContentIntent(pendingIntent)
                    .setShowWhen(true)
                    .setAutoCancel(true);

        }else{

            // Before API 26 there are no channels, so sound, vibration and lights are requested
            // through setDefaults.
            return new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher_transparent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.mipmap.ic_launcher))
                    .setSubText("Your very own legal assistant")
                    .setContentIntent(pendingIntent)
                    .setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true);
        }

    }

    /**
     * Posting again with the same id replaces the earlier notification with that id.
     */
    public void notify(int id,Notification.Builder notification){
        getManager().notify(id,notification.build());
    }
}
