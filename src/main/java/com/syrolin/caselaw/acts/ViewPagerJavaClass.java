/*
 * Shows the judgements as swipeable summary pages and reads text aloud. onCreate sets the static
 * audioManager and summaryLayout, builds the adapter from the intent's filters, and jumps to the
 * requested page. It then creates the TextToSpeech engine, which calls onInit back to set the
 * language and a progress listener. speakOut refuses to speak at low volume and otherwise replaces
 * any queued speech; scrolling, pausing and going back all stop speech. Each selected page is
 * logged to the realtime database and each scroll state change to analytics, and returning from a
 * full judgement may offer a rate-us dialog.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Pages through RefineSearch.judgements. The static fields here are shared with the adapter and
 * other screens.
 */
public class ViewPagerJavaClass extends AppCompatActivity implements TextToSpeech.OnInitListener {

    ViewPager viewPager;
    /**
     * Page to open first, taken from the positionIntent extra; 0 when the extra is absent.
     */
    int startPosition;
    public static TextToSpeech tts;
    /**
     * Saved in onBackPressed as the page the user was on when leaving.
     */
    static int lastPosition=0;
    static AudioManager audioManager;
    /**
     * Set in onBackPressed: it becomes true on about one back press in seven.
     */
    static boolean randomlyChosen = false;
    /**
     * Static so that the adapter can anchor its offline snackbar here; assigned in onCreate.
     */
    static ConstraintLayout summaryLayout;
    static ViewPagerAdapter pagerAdapter;
    String firebaseKey ="";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * True when audio goes to headphones. On API 23 and up, the output devices are scanned for
     * wired headphones, a wired headset, or Bluetooth A2DP or SCO, returning on the first match;
     * on older versions, the AudioManager wired-headset and A2DP checks decide. Needs audioManager
     * from onCreate, or it throws a NullPointerException.
     */
    public static boolean isHeadsetOn() {
        boolean isWiredHeadsetOn;
        boolean isBluetoothSpeaker;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for(int i =0 ; i< audioDevices.length ; i++){

                AudioDeviceInfo deviceInfo = audioDevices[i];
                if(deviceInfo.getType()== AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType()== AudioDeviceInfo.TYPE_WIRED_HEADSET || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || deviceInfo.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                {

                    return true;
                    //Bluetooth Headset & Wired Headset
                }
            }

        }else{
            isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
            isBluetoothSpeaker = audioManager.isBluetoothA2dpOn();

            return (isWiredHeadsetOn || isBluetoothSpeaker);

        }
        return false;
    }

    /**
     * Speaks the text unless the music-stream volume is too low; in that case a black toast asks
     * for more volume and nothing is spoken. The limit uses integer division: with a maximum of
     * 15, headphones need a volume above 3 (15/5) and the speaker a volume above 5 (15/3).
     * Requires tts and audioManager from onCreate.
     */
    public static void speakOut(String text,Context context){

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        if(isHeadsetOn()){

            if(currentVolume <= maxVolume/5){

                //cur<=max/5
                Toast toast = Toast.makeText(context, "Please increase volume to improve your experience", Toast.LENGTH_SHORT);
                View toastView = toast.getView();
                TextView textView = toastView.findViewById(android.R.id.message);
                textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                textView.setShadowLayer(0f, 0f, 0f, 0);
                toastView.setBackgroundResource(R.color.black);
                toast.show();

                return;
            }


        }else{

            if(currentVolume <=maxVolume/3){

                Toast toast = Toast.makeText(context, "Please increase volume to improve experience", Toast.LENGTH_SHORT);
                View toastView = toast.getView();
                TextView textView = toastView.findViewById(android.R.id.message);
                textView.setTextColor(ColorStateList.valueOf(context.getResources().getColor(R.color.white)));
                textView.setShadowLayer(0f, 0f, 0f, 0);
                toastView.setBackgroundResource(R.color.black);
                toast.show();
                return;
            }

        }


        // An utterance id must be passed for the engine to report progress, which is what drives
        // the onDone toast set up in onInit.
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "abc123");
        tts.setPitch(1.0f);
        // A rate of 0.8 reads slower than the default 1.0, and QUEUE_FLUSH drops anything still
        // queued so that only the new text is spoken.
        tts.setSpeechRate(0.8f);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH,params);


    }

    public static void stopTextToSpeech(){
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Saved before super.onBackPressed finishes the activity.
        lastPosition = viewPager.getCurrentItem();
        stopTextToSpeech();

        // The engine is shut down here, and again in onDestroy.
        tts.shutdown();
        super.onBackPressed();

        // nextInt(7)+1 gives 1 to 7, so the value 2 comes up about one time in seven.
        int value = new Random().nextInt(7) + 1;
        if(value==2)
            randomlyChosen = true;
        else
            randomlyChosen = false;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_java_class);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Assigned before the adapter exists, since getItem may show a snackbar on it while the
        // first pages are built.
        summaryLayout = findViewById(R.id.summary_view_constraint_layout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        startPosition = intent.getIntExtra("positionIntent",0);

        // Must be set before isHeadsetOn or speakOut run.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),getApplicationContext(),intent.getStringArrayListExtra("filters"));

        viewPager.setAdapter(pagerAdapter);


        // Must follow setAdapter, because without an adapter ViewPager ignores the call.
        viewPager.setCurrentItem(startPosition);

        // The engine initialises asynchronously and calls onInit on this activity when it is
        // ready.
        tts = new TextToSpeech(ViewPagerJavaClass.this,ViewPagerJavaClass.this);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Speech stops as soon as a page starts moving, not only when a new page is
                // selected.
                if(tts!=null)
                    tts.stop();
            }

            @Override
            public void onPageSelected(int position) {

                String citationSource = "";

                // The first flag that is set wins, checked in this order; with none set, the
                // source is Speech/Refine.
                if(GridViewHomePage.cameThroughLatestJudgement)
                    citationSource = "Latest Judgements";
                else if(GridViewHomePage.cameThroughImportantJudgement)
                    citationSource = "Important Judgements";
                else if(GridViewHomePage.cameThroughOftenCitedJudgement)
                    citationSource = "Often Cited Judgements";
                else if(GridViewHomePage.cameThroughLandmarkJudgement)
                    citationSource = "Landmark Judgements";
                else
                    citationSource = "Speech/Refine";



                try {
                    // A fresh push key per selection keeps each swipe as its own record. Nothing
                    // is written unless firebaseID is non-empty, and a failed lookup of the position
                    // is only printed.
                    firebaseKey = SplashScreen.gDatabaseReference.push().getKey();
                    String citation = RefineSearch.judgements.get(position).getSource().getCitation();

                    if(SplashScreen.firebaseID!=null && !SplashScreen.firebaseID.equals("")){
                        // Both values are stored under the mobile number, date, firebaseID,
                        // citationsViewed and the push key, as swiped and citationSource.
                        SplashScreen.gDatabaseReference.child(GridViewHomePage.mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("citationsViewed").child(firebaseKey).child("swiped").setValue(citation);
                        SplashScreen.gDatabaseReference.child(GridViewHomePage.mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("citationsViewed").child(firebaseKey).child("citationSource").setValue(citationSource);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }



            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Runs on every state change (dragging, settling, idle), so a single swipe may log
                // the event more than once.
                Bundle bundle = new Bundle();
                bundle.putString("free_or_paid",GridViewHomePage.TEST_CHECK);

                mFirebaseAnalytics.logEvent("clicked_on_swipe",bundle);

                if(tts!=null)
                    tts.stop();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is shut down here whether or not it is speaking.
        tts.shutdown();
    }

    @Override
    public void onInit(int status) {

        try{

            // The language is set only on success; the progress listener below is attached
            // whatever the status.
            if (status == TextToSpeech.SUCCESS) {
                Locale loc = new Locale("en", "IN");
                tts.setLanguage(loc);

            }


            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {

                    // Called on the engine's thread; the toast is shown on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fires after each utterance completes, including ones started through
                            // speakOut with its utterance id.
                            Toast toast = Toast.makeText(getApplicationContext(), "Speech Done.", Toast.LENGTH_SHORT);
                            View toastView = toast.getView();
                            TextView textView = toastView.findViewById(android.R.id.message);
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setShadowLayer(0f, 0f, 0f, 0);
                            toastView.setBackgroundResource(R.color.black);
                            toast.show();
                        }
                    });
                }

                @Override
                public void onError(String s) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Speech stops when the activity leaves the foreground, but the engine is not shut down,
        // so it can still be used after onResume.
        if(tts.isSpeaking())
            tts.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (MyFragment.camefromFullJudgement) {

            // Cleared before the roll, so one return from a full judgement gives one chance at the
            // dialog.
            MyFragment.camefromFullJudgement = false;
            //Open The Rate Us Dialog
            double value = new Random().nextDouble();

            // nextDouble is in [0, 1), so the dialog shows about 15% of the time.
            if (value > 0.85) {
                //call dialog
                showRateUsDialogBox();
            }
        }

    }

    /**
     * Shows the rate_us layout in a cancelable dialog; the rate button opens the app's store page
     * through a view intent, and the close icon dismisses the dialog. The listeners are attached
     * after show, which works because the views exist once they are inflated.
     */
    public void showRateUsDialogBox(){


        final AlertDialog.Builder alert = new AlertDialog.Builder(ViewPagerJavaClass.this);

        View mView = LayoutInflater.from(ViewPagerJavaClass.this).inflate(R.layout.rate_us, null);

        alert.setView(mView);

        final Button btnRateUs = mView.findViewById(R.id.buttonRateUs);
        final ImageView btnClose = mView.findViewById(R.id.closeDialog);

        final AlertDialog alertDialog = alert.create();
        alertDialog.setCancelable(true);

        alertDialog.show();

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Start Google Play Store Window here to rate the app

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.syrolin.caselaw.acts")));

                }catch (Exception e){
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.syrolin.caselaw.acts")));
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
