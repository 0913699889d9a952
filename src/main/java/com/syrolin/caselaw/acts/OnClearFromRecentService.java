/*
 * Does nothing while started, and returns START_NOT_STICKY so it is not recreated after being
 * killed. When the app's task is removed from recents, it writes the current date-time string as
 * "appClosed" under a database path built from static SplashScreen and GridViewHomePage values,
 * then stops itself.
 */
package com.syrolin.caselaw.acts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;

public class OnClearFromRecentService extends Service
    {
       @Override
       public IBinder onBind(Intent intent)
       {
           return null;
       }
       
       @Override
       public int onStartCommand(Intent intent, int flags, int startId)
       {
           Log.d("ClearFromRecentService", "Service Started");
           return START_NOT_STICKY;
       }
       
       @Override
       public void onDestroy()
       {
           super.onDestroy();
           Log.d("ClearFromRecentService", "Service Destroyed");
       }

        @Override
        public void onTaskRemoved(Intent rootIntent)
        {

            Log.e("ClearFromRecentService", "END");

            try{

                String closedTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

                // The write happens only when a non-empty ID exists. Any exception from building
                // the path or writing is printed and ignored.
                if(SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")){
                    SplashScreen.gDatabaseReference.child(GridViewHomePage.mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("Information").child("appClosed").setValue(closedTime);
                }

            }catch (Exception ex){

                ex.printStackTrace();
            }

            // Stops the service whether or not the write happened.
            stopSelf();

        }
    }
