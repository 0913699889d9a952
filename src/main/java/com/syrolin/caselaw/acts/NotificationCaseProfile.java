/*
 * Shows one case record from SplashScreen.responseList, chosen by the "positionIndex" extra. It
 * fills labelled views and hides or blanks missing or short fields. With a stored mobile number,
 * opening the record and opening its full judgement are logged to Firebase Realtime Database. The
 * summary can be read aloud, every filled view resized together and a PDF link shared, and the
 * full judgement opens in DetailedActivity or a Custom Tab depending on the tribunal. Bookmark and
 * annotation edits chain a time request, a token refresh and a PUT of the whole list, and the
 * local edit is undone if the PUT fails.
 */
package com.syrolin.caselaw.acts;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NotificationCaseProfile extends AppCompatActivity implements TextToSpeech.OnInitListener, IBottomSheetInterface {

    /**
     * These hold the shown record's values and are written by showContentDataOnActivity. Being
     * static, they outlive this instance. openPdfViewAsFullJudgement reads nCitationText and
     * bottomviewjudgement reads nTribunalText, so both rely on showContentDataOnActivity having
     * run first.
     */
    static String nCitationText ;
    static String nActStatueNameText ;
    static List<Object> nEquivalentCitationBundleText ;
    static String nDateText ;
    static String nPetitionerText ;
    static String nRespondentText ;
    static String nCaseNoText ;
    static String nCourtText ;
    static String nHeadnoteKeywordText ;
    static String nTribunalText;
    /**
     * Set to true from the bottom navigation search item when its title is not "Latest". Nothing
     * in this class sets it back to false.
     */
    static boolean toKillLatestJudgement = false;
    public static List<Hit> responseList = new ArrayList<>();
    TextView actNameTextView, citationTextView;
    TextView caseNoTextView;
    ImageView actNameeImageView, caseNoImageView, pauseButtonOfSummaryActivity;
    ImageView petitionerImageView, respondentImageView, barBookmarkIcon, barFullJudgementIcon, barAnnotationIcon, arrow_left, arrow_right, shareIcon;
    ImageView lawTopicImageView, playButtonOfSummaryActivity, zoomInButtonOfSummaryActivity, zoomOutButtonOfSummaryActivity;
    TextView courtNameTextView;
    TextView keywordTextView, moreTextView, dateTextView, petitionerTextView, respondentTextView, caseProfileTextView, headnoteTextView;
    TextView headlineLabel, lawTopicTextView, equivalentCitationTextView, numberOfResultsTextView;
    TextView headlineTextView;
    ImageView courtNameImageView, dateImageView;
    ImageView keyImageView;

    /**
     * Index into SplashScreen.responseList for the shown record, read from the "positionIndex"
     * extra in onCreate. It stays 0 when the intent has no extras. Every read of that list in this
     * class uses it, so it must be a valid index.
     */
    int positionIndex;

    ConstraintLayout constraintLayout;

    public TextToSpeech textToSpeech;
    AudioManager audioManager;

    /**
     * Scratch value holding the text size of the view being zoomed, converted from pixels to sp
     * and truncated to a whole number.
     */
    int sizeOfTextView;
    LinearLayout lawTopicLayout;
    LinearLayout equivalentCitationLayout;

    ImageView backButton;
    ProgressBar progressBar;

    /**
     * Zoom step counters. Each resize of a single view counts as one step, so one tap on zoom in,
     * which resizes every view in existingTextView, raises both counters by the number of views.
     * Zoom in stops at textViewCounter * 5 steps. With 8 views the limit is 40, reached after five
     * taps, so each view grows by at most 5 × 2 = 10 sp. counterOut starts at 0, so zoom out can
     * only undo earlier zoom-in steps.
     */
    int counterIn = 0;
    int counterOut = 0;

    /**
     * Base address for the server requests here: the version check, the time request, the token
     * refresh and the user record update all append their path to it.
     */
    String url = "https://caselaw.example/";
    /**
     * A fresh push key from SplashScreen.gDatabaseReference, made in onCreate. This visit's
     * Citation, openedNotification and readFullJudgement entries share this one child under
     * "notification".
     */
    String fbID = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;

    /**
     * True once the full judgement has been opened from this screen. The bottom navigation search
     * item reads it to decide whether to go back, and then clears it.
     */
    Boolean isPdfViewerShown = false;
    BottomNavigationView bottomNavigationView;
    public boolean isThereResponseFromServer = false;
    boolean flag = false;
    String firebaseIDForNotification = "";

    /**
     * Text views that received content in showContentDataOnActivity; the zoom buttons resize each
     * of them. textViewCounter rises once per add, so after that method it equals the list size.
     */
    ArrayList<TextView> existingTextView = new ArrayList<>();
    int textViewCounter = 0;

    //Bookmark Annotation
    String shareCitationText;
    /**
     * Passed to ExampleBottomSheetDialog so the sheet can call back into this activity.
     */
    public IBottomSheetInterface iBottomSheetInterface;
    /**
     * Annotation state from the last tap on the annotation icon. bodyAnnotation keeps the body
     * found at that tap, and the EDIT failure path in updateAnnotationsList writes it back.
     * isListUpdated is shared by both list update methods and decides whether their PUT is sent.
     */
    int positionAnnotation;
    boolean isListUpdated;
    String citationAnnotation;
    String bodyAnnotation;

    //Share File
    File myPath;

    /**
     * The order of steps matters. Views are looked up first, then positionIndex is read and the
     * listeners are attached. Only then does showContentDataOnActivity fill the views and set the
     * bookmark and annotation icons that the click listeners later compare against.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_case_profile);
        iBottomSheetInterface = this;
        // Static flag for this notification screen. It is set on every creation and is not cleared
        // in this class.
        enteredNotification = true;
        constraintLayout = findViewById(R.id.summary_view_constraint_layout);
        zoomInButtonOfSummaryActivity = findViewById(R.id.zoomInOfSummary);
        zoomOutButtonOfSummaryActivity = findViewById(R.id.zoomOutOfSummary);
        pauseButtonOfSummaryActivity = findViewById(R.id.pauseButtonOfSummary);
        playButtonOfSummaryActivity = findViewById(R.id.playButtonOfSummary);
        citationTextView = findViewById(R.id.citationTextView);
        actNameTextView = findViewById(R.id.actNameTextView);
        moreTextView = findViewById(R.id.moreTextView);
        dateTextView = findViewById(R.id.dateTextView);
        petitionerTextView = findViewById(R.id.petitionerTextView);
        respondentTextView = findViewById(R.id.respondentTextView);
        caseNoTextView = findViewById(R.id.caseNoTextView);
        courtNameTextView = findViewById(R.id.courtNameTextView);
        keywordTextView = findViewById(R.id.keywordTextView);
        dateImageView = findViewById(R.id.dateImageView);
        progressBar = findViewById(R.id.progressBar2);
        barBookmarkIcon = findViewById(R.id.barBookmarkIcon);
        barFullJudgementIcon = findViewById(R.id.barFullJudgementIcon);
        barAnnotationIcon = findViewById(R.id.barAnnotationIcon);
        shareIcon = findViewById(R.id.shareIcon);
        lawTopicImageView = findViewById(R.id.lawTopicImageView);
        actNameeImageView = findViewById(R.id.actNameeImageView);
        petitionerImageView = findViewById(R.id.petitionerImageView);
        respondentImageView = findViewById(R.id.respondentImageView);
        caseNoImageView = findViewById(R.id.caseNoImageView);
        courtNameImageView = findViewById(R.id.courtNameImageView);
        keyImageView = findViewById(R.id.keyImageView);
        backButton = findViewById(R.id.backButton);
        caseProfileTextView = findViewById(R.id.caseProfileTextView);
        numberOfResultsTextView = findViewById(R.id.numberOfResultsTextView);
        headnoteTextView = findViewById(R.id.expandable_text);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Engine setup is asynchronous: onInit is called later with a status, and the language and
        // progress listener are set there.
        textToSpeech = new TextToSpeech(this, this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        headlineLabel = findViewById(R.id.headlineLabel);
        headlineTextView = findViewById(R.id.headlineTextView);
        // push() only generates a unique key locally. Nothing is written until a child value is
        // set under it.
        fbID = SplashScreen.gDatabaseReference.push().getKey();
        equivalentCitationTextView = findViewById(R.id.equivalentCitationTextView);
        equivalentCitationLayout = findViewById(R.id.equivalentCitationLayout);
        lawTopicTextView = findViewById(R.id.lawTopicTextView);
        lawTopicLayout = findViewById(R.id.lawTopicLayout);

        // Without extras, positionIndex keeps its default of 0. With extras but no such key,
        // Bundle.getInt also returns 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            positionIndex = bundle.getInt("positionIndex");
        }
        // The bookmark state is read from the icon itself. The filled star means the citation is
        // bookmarked, so the tap removes it. The plain star means it is not, so the tap adds it.
        // Both paths start getServerTimeStamp, which leads through refreshTokens to
        // updateBookmarkList.
        barBookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawables loaded from the same resource share one ConstantState, so comparing
                // those references tells which star resource the icon currently holds.
                if (barBookmarkIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(NotificationCaseProfile.this, R.drawable.star_icon_one_flat).getConstantState())
                    getServerTimeStamp(citationTextView.getText().toString().trim(), "REMOVE");
                else if (barBookmarkIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(NotificationCaseProfile.this, R.drawable.star_icon_flat).getConstantState()) {
                    //Bookmark
                    if (GridViewHomePage.userType.toLowerCase().trim().equals("free")) {
                        // Free users may hold at most five bookmarks. With 4 saved, size 4 ≤ 4
                        // allows a fifth. With 5 saved, 5 > 4 shows the toast and nothing is sent.
                        // The user type is compared lower-cased and trimmed, so "Free " also
                        // counts as free.
                        if (BookmarkList.bookmarks.size() <= 4) {
                            //Bookmark
                            getServerTimeStamp(citationTextView.getText().toString().trim(), "ADD");
                        } else {
                            Toast toast = new Toast(getApplicationContext());
                            View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                            TextView t = view.findViewById(R.id.toastTextView);
                            t.setText("Free Users cannot add more than 5 bookmarks");
                            toast.setView(view);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        //Bookmark
                        getServerTimeStamp(citationTextView.getText().toString().trim(), "ADD");
                    }
                } else {
                    // Reached when the icon shows neither star resource, so no request is made.
                    Toast toast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView t = view.findViewById(R.id.toastTextView);
                    t.setText("Error clicked");
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // The plain icon means no annotation is known for this citation, and the highlighted one
        // means one exists. In either case the sheet receives the citation, plus the body and list
        // position of the first entry whose trimmed citation matches. The sheet reports back
        // through updateCitationAndBody.
        barAnnotationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barAnnotationIcon.getDrawable().getConstantState().equals(ContextCompat.getDrawable(NotificationCaseProfile.this, R.drawable.ann).getConstantState())) {
                    // Users whose type is not "free" open the sheet without any count check.
                    if (!GridViewHomePage.userType.toLowerCase().trim().equals("free")) {
                        //Annotation
                        citationAnnotation = citationTextView.getText().toString().trim();
                        Bundle bundle = new Bundle();
                        // If no entry matches, only "citation" goes into the bundle, so the sheet
                        // opens without a body or position.
                        for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                            if (citationAnnotation.equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                                bodyAnnotation = AnnotationList.annotations.get(i).getBody().trim();
                                positionAnnotation = i;
                                bundle.putString("body", bodyAnnotation);
                                bundle.putInt("position", positionAnnotation);
                                break;
                            }
                        }
                        bundle.putString("citation", citationAnnotation);
                        ExampleBottomSheetDialog bottomSheetDialog = new ExampleBottomSheetDialog(iBottomSheetInterface);
                        bottomSheetDialog.setArguments(bundle);
                        bottomSheetDialog.show(getSupportFragmentManager(), "ExampleBottomSheet");
                    } else {
                        // For free users the limit counts every annotation, whatever its citation.
                        // With 5 saved, size 5 > 4 refuses a new one.
                        if (AnnotationList.annotations.size() <= 4) {
                            //Annotation
                            citationAnnotation = citationTextView.getText().toString().trim();
                            Bundle bundle = new Bundle();
                            for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                                if (citationAnnotation.equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                                    bodyAnnotation = AnnotationList.annotations.get(i).getBody().trim();
                                    positionAnnotation = i;
                                    bundle.putString("body", bodyAnnotation);
                                    bundle.putInt("position", positionAnnotation);
                                    break;
                                }
                            }
                            bundle.putString("citation", citationAnnotation);
                            ExampleBottomSheetDialog bottomSheetDialog = new ExampleBottomSheetDialog(iBottomSheetInterface);
                            bottomSheetDialog.setArguments(bundle);
                            bottomSheetDialog.show(getSupportFragmentManager(), "ExampleBottomSheet");
                        } else {
                            Toast toast = new Toast(getApplicationContext());
                            View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                            TextView t = view.findViewById(R.id.toastTextView);
                            t.setText("Users cannot add more than 5 annotations");
                            toast.setView(view);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } else if (barAnnotationIcon.getDrawable().getConstantState().equals(ContextCompat.getDrawable(NotificationCaseProfile.this, R.drawable.annotationn_yellow).getConstantState())) {
                    //Annotation
                    boolean annotationExist = false;
                    // With the highlighted icon, the sheet opens only if a matching entry has a
                    // trimmed body longer than one character. A matching entry with a shorter body
                    // shows a toast, and the search goes on through later entries because that
                    // branch has no break.
                    citationAnnotation = citationTextView.getText().toString().trim();
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                        if (citationAnnotation.equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                            bodyAnnotation = AnnotationList.annotations.get(i).getBody().trim();
                            if (bodyAnnotation.trim().length() > 1) {
                                annotationExist = true;
                                positionAnnotation = i;
                                bundle.putString("body", bodyAnnotation);
                                bundle.putInt("position", positionAnnotation);
                                break;
                            } else {
                                Toast toast = new Toast(getApplicationContext());
                                View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                                TextView t = view.findViewById(R.id.toastTextView);
                                t.setText("Something went wrong");
                                toast.setView(view);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    // annotationExist stays false when nothing matched or every match had a short
                    // body; in that case no sheet is shown.
                    if (annotationExist) {
                        bundle.putString("citation", citationAnnotation);
                        ExampleBottomSheetDialog bottomSheetDialog = new ExampleBottomSheetDialog(iBottomSheetInterface);
                        bottomSheetDialog.setArguments(bundle);
                        bottomSheetDialog.show(getSupportFragmentManager(), "ExampleBottomSheet");
                    }
                } else {
                    Toast toast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView t = view.findViewById(R.id.toastTextView);
                    t.setText("Error");
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Must run after the views are found and positionIndex is set. It also sets the icon
        // states that the click listeners above compare against.
        showContentDataOnActivity(positionIndex);
        bottomNavigationView.getMenu().findItem(R.id.action_search);

        // One tap calls zoomInTextViewSize for every filled view, and each call checks and updates
        // the shared counters.
        zoomInButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < existingTextView.size(); i++) {
                    zoomInTextViewSize(existingTextView.get(i));
                }
            }
        });

        zoomOutButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < existingTextView.size(); i++) {
                    zoomOutTextViewSize(existingTextView.get(i));
                }
            }
        });

        // The top share icon calls shareIt directly. The bottom navigation share item first checks
        // the connection and a stored mobile number through redirectToShareActivity.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt();
            }
        });
        // The full judgement is marked as shown before it opens, so the bottom navigation search
        // item will not go back.
        barFullJudgementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPdfViewerShown = true;
                bottomviewjudgement();
            }
        });
        // Returns true in every case, so the tapped item shows as selected. For the search item, a
        // title of "Latest" goes back. Any other title goes back only if no full judgement was
        // opened here, then sets toKillLatestJudgement and clears isPdfViewerShown.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.action_search:
                        if (menuItem.getTitle().toString().trim().equals("Latest")) {
                            onBackPressed();
                        } else {
                            if (!isPdfViewerShown) {
                                onBackPressed();
                            }
                            toKillLatestJudgement = true;
                            isPdfViewerShown = false;
                        }
                        break;
                    case R.id.action_share:
                        redirectToShareActivity();
                        break;
                    case R.id.action_view:
                        isPdfViewerShown = true;
                        bottomviewjudgement();
                        break;
                }
                return true;
            }
        });

        // The back button and the "more" text both go through onBackPressed, which also stops
        // speech and then redirects to the home screen or SplashScreen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                onBackPressed();
            }
        });

        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Builds the spoken summary from "Label. value. " pairs, one for each non-empty view, in
        // screen order, and passes it to speakOut.
        playButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = "";
                // The citation is taken from the record rather than the view, and is upper-cased.
                // Each rewrite below runs only when the citation view contains the pattern as
                // written. Example: "12 SCR 45" becomes "12 S.C.R. 45", so the text starts
                // "Citation. 12 S.C.R. 45. ".
                String myCitationText = SplashScreen.responseList.get(positionIndex).getSource().getCitation().toUpperCase();
                if (citationTextView.getText().toString().trim().length() >= 1) {
                    if (citationTextView.getText().toString().contains(" SCR ")) {
                        myCitationText = myCitationText.replace(" SCR ", " S.C.R. ");
                    }
                    if (citationTextView.getText().toString().contains(" NearLaw ")) {
                        myCitationText = myCitationText.replace(" NearLaw ", " Near Law ");
                    }
                    if (citationTextView.getText().toString().contains(" BombayHC ")) {
                        myCitationText = myCitationText.replace(" BombayHC ", " Bombay HC ");
                    }
                    if (citationTextView.getText().toString().contains(" MumbaiHC ")) {
                        myCitationText = myCitationText.replace(" MumbaiHC ", " Mumbai HC ");
                    }
                    if (citationTextView.getText().toString().contains(" ALLMR ") || citationTextView.getText().toString().contains(" ALL MR ")) {
                        myCitationText = myCitationText.replace(" ALLMR ", " ALL M.R. ");
                    }
                    text = "Citation. " + myCitationText.trim() + ". ";
                }
                if (equivalentCitationTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Equivalent Citation. " + equivalentCitationTextView.getText().toString().trim() + ". ";
                }
                if (courtNameTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Court Name. " + courtNameTextView.getText().toString().trim() + ". ";
                }
                if (dateTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Date. " + dateTextView.getText().toString().trim() + ". ";
                }
                if (petitionerTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Petitioner. " + petitionerTextView.getText().toString().trim() + ". ";
                }
                if (respondentTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Respondent. " + respondentTextView.getText().toString().trim() + ". ";
                }
                if (caseNoTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Case Number. " + caseNoTextView.getText().toString().trim() + ". ";
                }
                if (actNameTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Act Name. " + actNameTextView.getText().toString().trim() + ". ";
                }
                if (lawTopicTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Law Topic. " + lawTopicTextView.getText().toString().trim() + ". ";
                }
                if (headlineTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Headline. " + headlineTextView.getText().toString().trim() + ". ";
                }
                // The headnote view is read under the label "Keywords". After
                // showContentDataOnActivity it holds text, because a placeholder is put there when
                // the record has none.
                if (headnoteTextView.getText().toString().trim().length() >= 1) {
                    text = text + "Keywords. " + headnoteTextView.getText().toString().trim() + ". ";
                }
                // Stops the current utterance before the new summary is queued.
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                // Text longer than the engine's input limit is cut to the limit minus one
                // character. With a limit of 4000, a 4500-character summary is spoken as its first
                // 3999 characters.
                if (textToSpeech.getMaxSpeechInputLength() < text.length()) {
                    speakOut(text.substring(0, textToSpeech.getMaxSpeechInputLength() - 1), NotificationCaseProfile.this);
                } else {
                    speakOut(text, NotificationCaseProfile.this);
                }
            }
        });


        // Stops speaking but keeps the engine, so play works again afterwards.
        pauseButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (textToSpeech != null) {
                    textToSpeech.stop();
                }
            }
        });
    }

    /**
     * Called by the engine once it is bound. The language is set only when the status is success,
     * but the progress listener is attached for any status. Its onDone shows a toast when an
     * utterance that was given an id, as speakOut does, finishes.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(new Locale("en", "IN"));//English (India)
            }
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                }

                @Override
                public void onDone(String s) {
                    Toast toast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView t = view.findViewById(R.id.toastTextView);
                    t.setText("Speech Done.");
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
                @Override
                public void onError(String s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Speech stops when the screen pauses; the engine is kept for play after return.
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
    }

    /**
     * Releases the engine's resources; the TextToSpeech object cannot speak after shutdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech.shutdown();
    }

    /**
     * Converts pixels to sp by dividing by scaledDensity, which includes the user's font scale.
     * For example, 30 px at a scaledDensity of 2.0 gives 15 sp.
     */
    public float pixelsToSp(float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    static String nFullJudgementText;
    /**
     * Set to true in every onCreate of this screen. It is static, so the value outlives this
     * activity.
     */
    static boolean enteredNotification;
    static String nHeadlineText;
    static List<Object> nLawTopicText;

    // Highlights every case-insensitive occurrence of the given text in the view.
    public static void setHighLightedText(TextView textView, String textToHighlight) {
        String fullText = textView.getText().toString();
        // The first search only decides whether the loop runs at all. With no match it returns -1
        // and no span is set.
        int matchIndex = fullText.toLowerCase().indexOf(textToHighlight.toLowerCase(), 0);
        Spannable spannable = new SpannableString(textView.getText());
        // Each pass searches from searchFrom, and the next pass starts one character past the
        // match, so overlapping matches are found too. Tracing "abab ab" with "ab": matches at 0,
        // 2 and 5 each get a span, and the search from 6 returns -1. Matching uses lower-cased
        // copies, while the spans are set on the original text.
        for (int searchFrom = 0; searchFrom < fullText.length() && matchIndex != -1; searchFrom = matchIndex + 1) {
            matchIndex = fullText.toLowerCase().indexOf(textToHighlight.toLowerCase(), searchFrom);
            if (matchIndex == -1) {
                break;
            }
            // A fixed background color covers the match. The view is given the spannable again
            // after each match so the highlights show.
            spannable.setSpan(new BackgroundColorSpan(0xFFFFCA28), matchIndex, matchIndex + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Opens DetailedActivity for the shown record, copying each non-null field of its source into
     * an extra. Strings are trimmed, except the date and headnote keywords, which are passed as
     * returned. Null fields are left out, so the receiving screen sees those extras as absent.
     */
    public void openDetailedActivityLayoutAsFullJudgement() {
        if (SplashScreen.responseList != null ) {
            // Uses the shown hit and sends its position. Only a null list is guarded.
            Hit hit = SplashScreen.responseList.get(positionIndex);
            Intent intent = new Intent(NotificationCaseProfile.this, DetailedActivity.class);
            // Tells the receiving screen it was opened from this one. "positionURL" carries the
            // index into SplashScreen.responseList.
            intent.putExtra("cameFromWhichScreen","notification");
            intent.putExtra("positionURL", positionIndex);
            if (hit.getSource().getCitation() != null) {
                intent.putExtra("citationIntent", hit.getSource().getCitation().trim());
            }
            if (hit.getSource().getCourt() != null) {
                intent.putExtra("courtIntent", hit.getSource().getCourt().trim());
            }
            if (hit.getSource().getJudgeName() != null) {
                intent.putExtra("judgeNameIntent", hit.getSource().getJudgeName().trim());
            }
            if (hit.getSource().getPetitioner() != null) {
                intent.putExtra("petitionerIntent", hit.getSource().getPetitioner().trim());
            }
            if (hit.getSource().getRespondent() != null) {
                intent.putExtra("respondentIntent", hit.getSource().getRespondent().trim());
            }
            if (hit.getSource().getDate() != null) {
                intent.putExtra("dateIntent", hit.getSource().getDate());
            }
            if (hit.getSource().getAdvPetitioner() != null) {
                intent.putExtra("petitionerCounselIntent", hit.getSource().getAdvPetitioner().trim());
            }
            if (hit.getSource().getCaseNo() != null) {
                intent.putExtra("caseNoIntent", hit.getSource().getCaseNo().trim());
            }
            if (hit.getSource().getAdvRespondent() != null) {
                intent.putExtra("respondentCounselIntent", hit.getSource().getAdvRespondent().trim());
            }
            if (hit.getSource().getAct_statue_name() != null) {
                intent.putExtra("actNameIntent", hit.getSource().getAct_statue_name().trim());
            }
            if (hit.getSource().getHeadline() != null) {
                intent.putExtra("headlineIntent", hit.getSource().getHeadline().trim());
            }
            if (hit.getSource().getHeadNoteKeywords() != null) {
                intent.putExtra("headnoteKeywordIntent", hit.getSource().getHeadNoteKeywords());
            }
            if (hit.getSource().getSection() != null) {
                intent.putExtra("sectionIntent", hit.getSource().getSection().trim());
            }
            if (hit.getSource().getorder() != null) {
                intent.putExtra("orderIntent", hit.getSource().getorder().trim());
            }
            if (hit.getSource().getRule() != null) {
                intent.putExtra("ruleIntent", hit.getSource().getRule().trim());
            }
            if (hit.getSource().getCasesCited() != null) {
                intent.putExtra("casesCitedIntent", hit.getSource().getCasesCited().trim());
            }
            // The equivalent citations travel in a nested Bundle under "bundleEquivalent". The
            // cast succeeds only if the list object implements Serializable; otherwise a
            // ClassCastException is thrown here.
            if (hit.getSource().getEquivalentCitation() != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("equivalentCitationIntent", (Serializable) hit.getSource().getEquivalentCitation());
                intent.putExtra("bundleEquivalent", bundle);
            }
            if (hit.getSource().getDecision() != null) {
                intent.putExtra("decisonIntent", hit.getSource().getDecision().trim());
            }
            startActivity(intent);
        }
    }
    /**
     * Opens the shown record's PDF in a Custom Tab with a "Share" menu item and a "Print" action
     * button. Each is a PendingIntent carrying the position and the "notification" source. Share
     * starts ShareService, and Print opens PdfViewer with the trimmed citation, so nCitationText
     * must be non-null.
     */
    public void openPdfViewAsFullJudgement() {
        Intent actionIntent = new Intent(this, ShareService.class).putExtra("position", positionIndex).putExtra("cameFromWhichScreen", "notification");
        // Casting the current time in milliseconds to int keeps only its low 32 bits and may give
        // a negative number. It serves as a request code that differs between calls, and
        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent.
        PendingIntent pendingIntentForShare = PendingIntent.getService(this, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent actionIntentForPrint = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), new Intent(this, PdfViewer.class).putExtra("position", positionIndex).putExtra("citation", nCitationText.trim()).putExtra("cameFromWhichScreen","notification"), PendingIntent.FLAG_UPDATE_CURRENT);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(getResources().getColor(R.color.primary))
                .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back))
                .addMenuItem("Share", pendingIntentForShare)
                .setActionButton(BitmapFactory.decodeResource(getResources(), R.drawable.baseline_print_white_24), "Print", actionIntentForPrint)
                .build();
        // The record's file path is appended to the PDF base path and parsed into the Uri the tab
        // loads.
        String url = "https://caselaw.example/PDF/" + SplashScreen.responseList.get(positionIndex).getSource().getFileurl();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false. Reading this needs the ACCESS_NETWORK_STATE permission.
     */
    private boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Leaves this screen once the server answers the version request. The reply body is not read,
     * so any successful reply counts. A stored mobile number leads to GridViewHomePage and none
     * leads to SplashScreen, and the activity finishes in both cases. When offline or on a request
     * error, a Snackbar offers Retry, which reruns this method one second later.
     */
    public void redirectToSplashActivity() {

        if (checkConnection()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "nearlaw/androidversion", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("mobileNumber", null) != null) {
                        Intent intent = new Intent(NotificationCaseProfile.this, GridViewHomePage.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(NotificationCaseProfile.this, SplashScreen.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The Snackbar is indefinite, so it stays until it is dismissed or Retry is
                    // tapped.
                    Snackbar snackbar = Snackbar.make(constraintLayout, "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The Handler is created on the main thread inside the click handler,
                            // so the retry runs on the main looper after 1000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    redirectToSplashActivity();
                                }
                            }, 1000);
                        }
                    });

                    snackbar.show();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", "YOUR_USER_ID");
                    params.put("pass", "YOUR_PASSWORD");
                    return params;
                }
            };
            // A new request queue is created on each call, and the request is added to it.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.start();
            requestQueue.add(stringRequest);
        } else {
            Snackbar snackbar = Snackbar
                    .make(constraintLayout, "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    redirectToSplashActivity();
                                }
                            }, 1000);
                        }
                    });

            snackbar.show();
        }

    }

    /**
     * Uses the same connection and server check as redirectToSplashActivity. A successful reply
     * with a stored mobile number calls shareIt and stays on this screen. Without a number it
     * opens SplashScreen and finishes. Retry reruns this method after one second.
     */
    public void redirectToShareActivity() {
        if (checkConnection()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "nearlaw/androidversion", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("mobileNumber", null) != null) {
                        shareIt();
                    } else {
                        Intent intent = new Intent(NotificationCaseProfile.this, SplashScreen.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Snackbar snackbar = Snackbar.make(constraintLayout, "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    redirectToShareActivity();
                                }
                            }, 1000);
                        }
                    });
                    snackbar.show();
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", "YOUR_USER_ID");
                    params.put("pass", "YOUR_PASSWORD");
                    return params;
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.start();
            requestQueue.add(stringRequest);
        } else {
            Snackbar snackbar = Snackbar
                    .make(constraintLayout, "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    redirectToShareActivity();
                                }
                            }, 1000);
                        }
                    });

            snackbar.show();
        }

    }

    /**
     * super.onBackPressed runs first. Speech is then stopped and the engine shut down, so the play
     * button cannot speak afterwards. redirectToSplashActivity then sends the version request and
     * moves on when the server answers.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopTextToSpeech();
        textToSpeech.shutdown();
        redirectToSplashActivity();
    }

    /**
     * Builds the share text from the shown record: "Citation : ", the citation, a newline, the PDF
     * link, then a fixed invitation text. The text is handed to a chooser.
     */
    public void shareIt() {

        // Spaces in the link are written as %20 further down. For example, a file path "Case
        // 12.pdf" ends the link as "Case%2012.pdf".
        String urlToPdf = "https://caselaw.example/PDF/".trim() + SplashScreen.responseList.get(positionIndex).getSource().getFileurl();
        shareCitationText = SplashScreen.responseList.get(positionIndex).getSource().getCitation();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, sharing needs storage permission already granted. Without it a
            // toast is shown and the permission is asked for; the next tap shares.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Citation : " + shareCitationText + "\n" +
                        urlToPdf.replace(" ", "%20") + "\n" + "I use CaseFinder App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\n" + "Click on https://app.example/install to install now.";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            } else {
                Toast toast = new Toast(getApplicationContext());
                View view = LayoutInflater.from(this).inflate(R.layout.my_toast, null);
                TextView t = view.findViewById(R.id.toastTextView);
                t.setText("Please give storage permissions");
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Citation :  " + shareCitationText + "\n" + urlToPdf.replace(" ", "%20")
                    + "\n" + "I use CaseFinder App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\n" + "Click on https://app.example/install to install now.";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
    }

    /**
     * Fills the screen from the record at position and copies its fields into the static n*
     * values. When a mobile number is stored, it logs the open to Firebase. For each field it then
     * either sets text and a size and registers the view for zoom, or hides it. Most fields need a
     * trimmed length over 2; petitioner and respondent are blanked instead of hidden, and the
     * headnote gets a placeholder. Last, the bookmark and annotation icons are set from the stored
     * lists.
     */
    public void showContentDataOnActivity(int position) {
        Hit hit = SplashScreen.responseList.get(position);

        nCitationText = hit.getSource().getCitation();
        nDateText = hit.getSource().getDate();
        nPetitionerText = hit.getSource().getPetitioner();
        nRespondentText = hit.getSource().getRespondent();
        nCourtText = hit.getSource().getCourt();
        nHeadnoteKeywordText = hit.getSource().getHeadNoteKeywords();
        nCaseNoText = hit.getSource().getCaseNo();
        nHeadlineText = hit.getSource().getHeadline();
        nTribunalText = hit.getSource().getTribunal();
        nActStatueNameText = hit.getSource().getAct_statue_name();

        // Without a stored mobile number, nothing is logged to Firebase.
        String mobileNumber = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("mobileNumber", null);
        if (mobileNumber != null) {
            // This try covers the per-session log. If SplashScreen.firebaseID is set, Citation and
            // openedNotification are written under the mobile number, SplashScreen.myDate,
            // firebaseID, "notification" and this visit's fbID. A null citation throws at trim and
            // is caught, which skips both writes.
            try {
                String callOpenedNotification = hit.getSource().getCitation();
                Date c = Calendar.getInstance().getTime();
                DateFormat df = DateFormat.getDateTimeInstance();
                String formattedDate = df.format(c);
                if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                    SplashScreen.gDatabaseReference.child(mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("notification").child(fbID).child("Citation").
                            setValue(nCitationText.trim());
                    SplashScreen.gDatabaseReference.child(mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("notification").child(fbID).child("openedNotification").
                            setValue(formattedDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            firebaseDatabase = FirebaseDatabase.getInstance();
            databaseReference = firebaseDatabase.getReference("users_opened_notification");
            // The day key has a two-digit day, the full month name in the default locale and a
            // four-digit year, joined by hyphens. The time value uses the locale's default
            // date-time style.
            SimpleDateFormat sdfs = new SimpleDateFormat("dd-MMMM-yyyy");
            String currentDateAndTime;
            Date c = Calendar.getInstance().getTime();
            currentDateAndTime = sdfs.format(c);
            DateFormat df = DateFormat.getDateTimeInstance();
            String formattedDate = df.format(c);

            // The trimmed citation becomes a path segment. Firebase forbids . # $ [ ] in keys, and
            // a "/" would split the citation into nested children, so each is written as "_".
            databaseReference.child(currentDateAndTime).child(nCitationText.trim().replaceAll("[.#$\\[\\]/]", "_")).child(mobileNumber).child("mobile").setValue(mobileNumber);
            // Both writes share the same day, citation and mobile number path. A second open of
            // the same record by the same number on the same day therefore overwrites the earlier
            // time instead of adding an entry.
            databaseReference.child(currentDateAndTime).child(nCitationText.trim().replaceAll("[.#$\\[\\]/]", "_")).child(mobileNumber).child("time").setValue(formattedDate);
        }

        // Equivalent citations are shown one per line with a final period. For ["A 1", "B 2"], the
        // builder holds "A 1\nB 2\n"; the substring up to the trimmed length 7 drops the last
        // newline, and the view shows "A 1\nB 2.". Each element is turned into text with its
        // toString. An empty or null list hides the whole layout.
        nEquivalentCitationBundleText = hit.getSource().getEquivalentCitation();
        if (nEquivalentCitationBundleText != null) {
            if (nEquivalentCitationBundleText.size() >= 1) {
                StringBuilder temp = new StringBuilder();
                for (Object e : nEquivalentCitationBundleText) {
                    temp.append(e).append("\n");
                }
                String equivalent = temp.substring(0, temp.toString().trim().length());
                equivalent += ".";
                existingTextView.add(equivalentCitationTextView);
                equivalentCitationTextView.setText(equivalent.trim());
                equivalentCitationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textViewCounter++;
            } else {
                equivalentCitationLayout.setVisibility(View.GONE);
            }
        } else {
            equivalentCitationLayout.setVisibility(View.GONE);
        }


        if (nCitationText != null) {
            // Citations of up to 26 trimmed characters are shown at 22 sp and longer ones at 20
            // sp; both join the zoom list. Any non-null citation is shown, even an empty one.
            if (nCitationText.trim().length() <= 26) {
                textViewCounter++;
                existingTextView.add(citationTextView);
                citationTextView.setText(nCitationText.trim());
                citationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            } else {
                textViewCounter++;
                existingTextView.add(citationTextView);
                citationTextView.setText(nCitationText.trim());
                citationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        } else {
            citationTextView.setVisibility(View.GONE);
        }

        //Date and Date Image
        if ((nDateText != null)) {
            // A date of 2 or fewer trimmed characters counts as missing, and both its icon and its
            // text are hidden.
            if (nDateText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(dateTextView);
                dateTextView.setText(nDateText.trim());
                dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                dateImageView.setVisibility(View.GONE);
                dateTextView.setVisibility(View.GONE);
            }
        } else {
            dateImageView.setVisibility(View.GONE);
            dateTextView.setVisibility(View.GONE);
        }

        // Petitioner and respondent are cleared rather than hidden when missing or short, so their
        // views keep their place in the layout. The play button skips them because their text is
        // empty.
        if ((nPetitionerText != null)) {
            if (nPetitionerText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(petitionerTextView);
                petitionerTextView.setText(nPetitionerText.trim());
                petitionerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                petitionerTextView.setText("");
            }
        } else {
            petitionerTextView.setText("");
        }

        // The headline and its label are shown together and both join the zoom list, which is why
        // the counter rises twice. Here the length is tested on the untrimmed text.
        if ((nHeadlineText != null)) {
            if (nHeadlineText.length() > 2) {
                textViewCounter++;
                textViewCounter++;
                existingTextView.add(headlineTextView);
                existingTextView.add(headlineLabel);
                headlineLabel.setVisibility(View.VISIBLE);
                headlineTextView.setVisibility(View.VISIBLE);
                headlineTextView.setText(nHeadlineText.trim());
                headlineLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                headlineLabel.setVisibility(View.GONE);
                headlineTextView.setVisibility(View.GONE);
            }
        } else {
            headlineLabel.setVisibility(View.GONE);
            headlineTextView.setVisibility(View.GONE);
        }


        //Respondent
        if ((nRespondentText != null)) {
            if (nRespondentText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(respondentTextView);
                respondentTextView.setText(nRespondentText.trim());
                respondentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                respondentTextView.setText("");
            }
        } else {
            respondentTextView.setText("");
        }

        //Case No. and Case No. Image
        if ((nCaseNoText != null)) {
            // The case number follows the same rule as the date: more than 2 trimmed characters,
            // otherwise its icon and text are hidden.
            if (nCaseNoText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(caseNoTextView);
                caseNoTextView.setText(nCaseNoText.trim());
                caseNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                caseNoImageView.setVisibility(View.GONE);
                caseNoTextView.setVisibility(View.GONE);
            }
        } else {
            caseNoImageView.setVisibility(View.GONE);
            caseNoTextView.setVisibility(View.GONE);
        }

        //Court and Court Image
        if (nCourtText != null) {
            if (nCourtText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(courtNameTextView);
                // Court names are normalized in order. Any name containing "supreme" becomes
                // "Supreme Court"; otherwise any containing "bombay" or "mumbai" becomes "Bombay
                // High Court"; otherwise the trimmed name is used. So "Bombay Bench of the Supreme
                // Court" shows "Supreme Court".
                if (nCourtText.toLowerCase().contains("supreme")) {
                    courtNameTextView.setText("Supreme Court");
                    courtNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else if (nCourtText.toLowerCase().contains("bombay") || nCourtText.toLowerCase().contains("mumbai")) {
                    courtNameTextView.setText("Bombay High Court");
                    courtNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    courtNameTextView.setText(nCourtText.trim());
                    courtNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            } else {
                courtNameImageView.setVisibility(View.GONE);
                courtNameTextView.setVisibility(View.GONE);
            }
        } else {
            courtNameImageView.setVisibility(View.GONE);
            courtNameTextView.setVisibility(View.GONE);
        }

        // Act name and act name image
        if (nActStatueNameText != null) {
            if (nActStatueNameText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(actNameTextView);
                actNameTextView.setText(nActStatueNameText.trim());
                actNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                actNameeImageView.setVisibility(View.GONE);
                actNameTextView.setVisibility(View.GONE);
            }
        } else {
            actNameeImageView.setVisibility(View.GONE);
            actNameTextView.setVisibility(View.GONE);
        }


        //HeadNote
        if ((nHeadnoteKeywordText != null)) {
            // The headnote and its keyword label join the zoom list in every branch. A missing or
            // short headnote is replaced by a centered placeholder, and nHeadnoteKeywordText is
            // overwritten with it so the static value matches the shown text.
            if (nHeadnoteKeywordText.trim().length() > 2) {
                textViewCounter++;
                textViewCounter++;
                existingTextView.add(headnoteTextView);
                existingTextView.add(keywordTextView);
                headnoteTextView.setText(nHeadnoteKeywordText.trim());
                headnoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                textViewCounter++;
                textViewCounter++;
                existingTextView.add(headnoteTextView);
                existingTextView.add(keywordTextView);
                String headNote = "HeadNote to be Added";
                nHeadnoteKeywordText = headNote;
                headnoteTextView.setText(headNote);
                keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headnoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headnoteTextView.setGravity(Gravity.CENTER);
            }
        } else {
            textViewCounter++;
            textViewCounter++;
            existingTextView.add(keywordTextView);
            existingTextView.add(headnoteTextView);
            String headNote = "HeadNote to be Added";
            nHeadnoteKeywordText = headNote;
            headnoteTextView.setText(headNote);
            keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            headnoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            headnoteTextView.setGravity(Gravity.CENTER);
        }

        // The filled star is set when a bookmark, trimmed, equals the trimmed citation; the loop
        // stops at the first match. With no match the icon keeps its layout image, which the
        // bookmark click handler then compares against.
        if (BookmarkList.bookmarks != null) {
            if (BookmarkList.bookmarks.size() > 0) {
                for (int i = 0; i < BookmarkList.bookmarks.size(); i++) {
                    if (nCitationText.trim().equals(BookmarkList.bookmarks.get(i).trim())) {
                        barBookmarkIcon.setImageResource(R.drawable.star_icon_one_flat);
                        break;
                    }
                }
            }
        }
        // Annotations work the same way: a matching citation switches to the highlighted icon,
        // which sends the next tap down the branch for an existing annotation.
        if (AnnotationList.annotations != null) {
            if (AnnotationList.annotations.size() > 0) {
                for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                    if (nCitationText.trim().equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Callback from the bottom sheet. The action "NOTHING" is ignored. Any other action shows the
     * progress bar, makes the window ignore touches, and starts the request chain through
     * getServerTimeStampAnnotation. Later steps of the chain clear the touch block on success or
     * failure.
     */
    @Override
    public void updateCitationAndBody(String citation, String body, String action, int position) {
        if (!action.equals("NOTHING")) {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getServerTimeStampAnnotation(citation, body, action, position);
        }
    }

    /**
     * The body is empty, so a call has no effect.
     */
    @Override
    public void removeAnnotation(String citation, int position, String body) {

    }

    /**
     * Reads the view's current size in whole sp. While counterIn is below textViewCounter * 5, it
     * sets the size 2 sp larger, re-enables zoom out and counts one step on both counters. At the
     * limit, the zoom-in button is disabled instead.
     */
    public void zoomInTextViewSize(TextView textView) {
        sizeOfTextView = (int) (pixelsToSp(textView.getTextSize()));
        if (counterIn < (textViewCounter * 5)) {
            zoomOutButtonOfSummaryActivity.setEnabled(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeOfTextView + 2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeOfTextView + 2);
            counterIn++;
            counterOut++;
        } else {
            zoomInButtonOfSummaryActivity.setEnabled(false);
        }
    }

    /**
     * Mirror of zoomInTextViewSize. While counterOut is above 0, the view shrinks by 2 sp and both
     * counters drop by one. At 0, the zoom-out button is disabled.
     */
    public void zoomOutTextViewSize(TextView textView) {
        sizeOfTextView = (int) (pixelsToSp(textView.getTextSize()));
        if (counterOut > 0) {
            zoomInButtonOfSummaryActivity.setEnabled(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeOfTextView - 2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeOfTextView - 2);
            counterOut--;
            counterIn--;
        } else {
            zoomOutButtonOfSummaryActivity.setEnabled(false);
        }
    }

    /**
     * First step of the bookmark chain. The reply to the time request is not read; any success
     * calls refreshTokens, which renews the tokens and then calls updateBookmarkList. A request
     * error, or an exception while starting the next step, shows a toast.
     */
    public void getServerTimeStamp(final String citation, final String action) {
        String url2 = url + "getTime";
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url2, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        refreshTokens(citation, action);
                    } catch (Exception e) {
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast toast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView t = view.findViewById(R.id.toastTextView);
                    t.setText("Something went wrong");
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            // A 20-second timeout with 0 retries, so the request is tried once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // VolleyLog.DEBUG is a global static, so this turns off Volley debug logging for the
            // whole app.
            VolleyLog.DEBUG = false;
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView t = view.findViewById(R.id.toastTextView);
            t.setText("Something went wrong");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Annotation counterpart of getServerTimeStamp. It shows the progress bar and blocks touches,
     * and any success leads to refreshTokensAnnotation and then updateAnnotationsList.
     */
    public void getServerTimeStampAnnotation(final String citation, final String body, final String action, final int position) {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String url2 = url + "getTime";
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url2, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        refreshTokensAnnotation(citation, body,action, position);
                    } catch (Exception e) {
                        // If starting the next step throws, the progress bar and touch block are
                        // removed so the screen can be used again.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the icon is set back to its state before the action: ADD shows the
                    // plain icon, EDIT and REMOVE show the highlighted one.
                    if (action.equals("ADD")) {
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                    } else if (action.equals("EDIT")) {
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    } else if (action.equals("REMOVE")) {
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    }
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast toast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView t = view.findViewById(R.id.toastTextView);
                    t.setText("Something went wrong");
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView t = view.findViewById(R.id.toastTextView);
            t.setText("Something went wrong");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * On API 23 and later, returns true if any output device is wired headphones or a Bluetooth
     * A2DP or SCO device. Earlier versions fall back to AudioManager's wired-headset and A2DP
     * flags.
     */
    public boolean isHeadsetOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < devices.length; i++) {
                AudioDeviceInfo device = devices[i];
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        }
    }

    /**
     * Refuses to speak, with a toast, when the music stream is too quiet: at or below a fifth of
     * maximum with headphones, or a third without. Integer division sets the cut-off. With a
     * maximum of 15 the limits are 3 and 5, so volume 5 on the speaker is refused and 6 plays.
     */
    public void speakOut(String text, Context context) {
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (isHeadsetOn()) {
            if (streamVolume <= (maxVolume / 5)) {
                Toast toast = new Toast(getApplicationContext());
                View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                TextView t = view.findViewById(R.id.toastTextView);
                t.setText("Please increase volume to improve your experience");
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        } else if (streamVolume <= (maxVolume / 3)) {
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView t = view.findViewById(R.id.toastTextView);
            t.setText("Please increase volume to improve experience");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // An utterance id must be passed for the progress listener to receive onDone. QUEUE_FLUSH
        // drops anything still queued, and rate 0.8 is slower than the normal 1.0.
        String utteranceId = "abc123";
        HashMap<String, String> speechParams = new HashMap<>();
        speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        textToSpeech.setPitch(1.0f);
        textToSpeech.setSpeechRate(0.8f);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, speechParams);
    }

    /**
     * Stops speech if an engine exists. stop does not release the engine, so it can speak again
     * later.
     */
    public void stopTextToSpeech() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }


    /**
     * Applies a bookmark change locally. If a change was made, it PUTs the whole list as
     * "bookmarks" to users/{id} with the access token. ADD appends the citation. REMOVE deletes
     * the first equal entry; List.remove returns false rather than throwing when the entry is
     * absent, so the PUT still goes out. Any other action shows a toast and sends nothing.
     */
    public void updateBookmarkList(final String citation, final String action) {
        if (action.equals("ADD")) {
            BookmarkList.bookmarks.add(citation);
            isListUpdated = true;
        } else if (action.equals("REMOVE")) {
            isListUpdated = true;
            try {
                BookmarkList.bookmarks.remove(citation);
            } catch (Exception e) {
                isListUpdated = false;
            }
        } else {
            isListUpdated = false;
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView t = view.findViewById(R.id.toastTextView);
            t.setText("Bookmark not found in the list");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
        if (isListUpdated) {
            // The user id comes from GridViewHomePage.id; annotation updates use the same address.
            String updateBookmarkListUrl = url + "users/" + GridViewHomePage.id;
            Map<String, Object> params = new HashMap<>();
            params.put("bookmarks", BookmarkList.bookmarks);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, updateBookmarkListUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The server's copy replaces the local list: the list is cleared and refilled
                    // from result.bookmarks in the server's order.
                    BookmarkList.bookmarks.clear();
                    try {
                        JSONObject jsonObjectResult = response.getJSONObject("result");
                        JSONArray jsonArray = jsonObjectResult.getJSONArray("bookmarks");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookmarkList.bookmarks.add(jsonArray.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Exception in getting bookmarks");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // The icon follows the action, so the next tap on it takes the opposite branch
                    // of the click handler.
                    if (action.equals("ADD")) {
                        barBookmarkIcon.setImageResource(R.drawable.star_icon_one_flat);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Bookmark Added");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (action.equals("REMOVE")) {
                        barBookmarkIcon.setImageResource(R.drawable.star_icon_flat);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Bookmark Removed");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, new Response.ErrorListener() {
                // On failure the local change is undone. An added citation is removed again. A
                // removed one is appended back at the end of the list, so its earlier position is
                // not kept.
                @Override
                public void onErrorResponse(VolleyError error) {
                    String actionMessage = "";
                    if (action.equals("ADD")) {
                        actionMessage = "added";
                        BookmarkList.bookmarks.remove(citation);
                    } else if (action.equals("REMOVE")) {
                        actionMessage = "removed";
                        BookmarkList.bookmarks.add(citation);
                    }
                    Toast toast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView t = view.findViewById(R.id.toastTextView);
                    t.setText("Bookmark was not " + actionMessage);
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Sends the access token that refreshTokens stored just before this call.
                    headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                    return headers;
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
        }
    }


    /**
     * Applies an annotation change to AnnotationList.annotations, then PUTs every entry as
     * {citation, body}, both trimmed, under "annotations". ADD appends a new entry. REMOVE deletes
     * by list index; an index out of range throws and is caught, so nothing is sent. EDIT sets the
     * trimmed body of the first entry with the same trimmed citation. An unknown action shows a
     * toast and unblocks the screen.
     */
    public void updateAnnotationsList(final String citation, final String body, final String action, final int position) {
        if (action.equals("ADD")) {
            Annotation annotation = new Annotation();
            annotation.setCitation(citation);
            annotation.setBody(body);
            AnnotationList.annotations.add(annotation);
            isListUpdated = true;
        } else if (action.equals("REMOVE")) {
            try {
                AnnotationList.annotations.remove(position);
                isListUpdated = true;
            } catch (Exception e) {
                isListUpdated = false;
            }
        } else if (action.equals("EDIT")) {
            for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                if (citation.trim().equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                    AnnotationList.annotations.get(i).setBody(body.trim());
                    isListUpdated = true;
                    break;
                }
            }
        } else {
            isListUpdated = false;
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(this).inflate(R.layout.my_toast, null);
            TextView t = view.findViewById(R.id.toastTextView);
            t.setText("Annotation not found in the list");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
        if (isListUpdated) {
            // The request body is rebuilt from the whole local list, so the server receives the
            // full set after the change, not just the changed entry.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("citation", AnnotationList.annotations.get(i).getCitation().trim());
                    jsonObject.put("body", AnnotationList.annotations.get(i).getBody().trim());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
            String updateAnnotationsListUrl = url + "users/" + GridViewHomePage.id;
            Map<String, Object> params = new HashMap<>();
            params.put("annotations", jsonArray);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, updateAnnotationsListUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject jsonObjectResult = response.getJSONObject("result");
                        JSONArray jsonArray = jsonObjectResult.getJSONArray("annotations");
                        Gson gson = new Gson();
                        // Gson maps the result object onto GetUserDetails, and its annotations
                        // replace the local list in full.
                        GetUserDetails user = gson.fromJson(jsonObjectResult.toString(), GetUserDetails.class);
                        List<Annotation> annotationsListRetrieved = new ArrayList<>();
                        annotationsListRetrieved.addAll(user.getAnnotations());
                        AnnotationList.annotations.clear();
                        AnnotationList.annotations.addAll(annotationsListRetrieved);
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // The icon and toast follow the action: ADD and EDIT leave the highlighted
                    // icon, REMOVE the plain one.
                    if (action.equals("ADD")) {
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Anotation Added");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (action.equals("REMOVE")) {
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Annotation Removed");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (action.equals("EDIT")) {
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Annotation Updated");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView t = view.findViewById(R.id.toastTextView);
                        t.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    String actionMessage = "";
                    // The local change made before the request is taken back, as the server
                    // did not store it.
                    if (action.equals("ADD")) {
                        actionMessage = "added";
                        // ADD appended the new entry at the end, so removing the last entry undoes
                        // it.
                        AnnotationList.annotations.remove(AnnotationList.annotations.size() - 1);
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                    } else if (action.equals("EDIT")) {
                        actionMessage = "updated";
                        // EDIT writes back bodyAnnotation, the body found when the icon was
                        // tapped, at the given position.
                        AnnotationList.annotations.get(position).setBody(bodyAnnotation);
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    } else if (action.equals("REMOVE")) {
                        actionMessage = "removed";
                        Annotation annotation = new Annotation();
                        annotation.setCitation(citation);
                        annotation.setBody(body);
                        // REMOVE reinserts an entry with the same citation and body at its former
                        // index.
                        AnnotationList.annotations.add(position, annotation);
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    }
                    Toast toast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(NotificationCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView t = view.findViewById(R.id.toastTextView);
                    t.setText("Annotation was not " + actionMessage);
                    toast.setView(view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // A 10-second timeout with one attempt only.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


    /**
     * Second step of the bookmark chain. It POSTs the current token and refresh token as form
     * fields, with the refresh token as bearer. The reply must carry token, refreshToken, an
     * integer expiryToken, and a user object with usertype and trialexpirydate. These update the
     * GridViewHomePage statics and the "MyPrefsFile" preferences before updateBookmarkList runs. A
     * missing key or a request error ends the chain with no message, and the bookmark stays
     * unchanged.
     */
    public void refreshTokens(final String citation, final String action) {

        String refreshTokenUrl = url + "users/refreshTokens";

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, refreshTokenUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        String token = jsonObject.getString("token");
                        String refreshToken = jsonObject.getString("refreshToken");
                        int expiryToken = jsonObject.getInt("expiryToken");
                        GridViewHomePage.token = token;
                        GridViewHomePage.refreshToken = refreshToken;
                        GridViewHomePage.expiryToken = expiryToken;
                        JSONObject jsonObjectUser = jsonObject.getJSONObject("user");

                        // userType is refreshed here, so from the next tap on, the free-user
                        // limits for bookmarks and annotations use the server's current type.
                        GridViewHomePage.userType = jsonObjectUser.getString("usertype");
                        GridViewHomePage.trialExpiryDate = jsonObjectUser.getString("trialexpirydate");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        format.format(cal.getTime());

                        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();

                        editor.putString("usertype", GridViewHomePage.userType);
                        editor.putString("token", GridViewHomePage.token);
                        editor.putString("refreshToken", GridViewHomePage.refreshToken);
                        editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                        // apply writes the preferences in the background; the statics already hold
                        // the new values for the next step.
                        editor.apply();
                        updateBookmarkList( citation, action);
                    } catch (JSONException e) {

                        // Do nothing.
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Do nothing.
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }

                // For a POST, Volley sends these as a form-encoded body.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> paramsArray = new HashMap<String, String>();

                    paramsArray.put("refreshToken", GridViewHomePage.refreshToken);
                    paramsArray.put("token", GridViewHomePage.token);

                    return paramsArray;

                }

            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            RequestQueue requestQueueString = Volley.newRequestQueue(this);
            requestQueueString.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same token refresh as refreshTokens, ending in updateAnnotationsList. A JSON error or
     * request error here removes the progress bar and touch block, because no later step will run
     * to do so.
     */
    public void refreshTokensAnnotation(final String citation, final String body, final String action, final int position) {
        String refreshTokenUrl = url + "users/refreshTokens";
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, refreshTokenUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        String token = jsonObject.getString("token");
                        String refreshToken = jsonObject.getString("refreshToken");
                        int expiryToken = jsonObject.getInt("expiryToken");
                        GridViewHomePage.token = token;
                        GridViewHomePage.refreshToken = refreshToken;
                        GridViewHomePage.expiryToken = expiryToken;
                        JSONObject jsonObjectUser = jsonObject.getJSONObject("user");

                        GridViewHomePage.userType = jsonObjectUser.getString("usertype");
                        GridViewHomePage.trialExpiryDate = jsonObjectUser.getString("trialexpirydate");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        format.format(cal.getTime());
                        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();

                        editor.putString("usertype", GridViewHomePage.userType);
                        editor.putString("token", GridViewHomePage.token);
                        editor.putString("refreshToken", GridViewHomePage.refreshToken);
                        editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                        editor.apply();
                        updateAnnotationsList( citation,body, action, position);

                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> paramsArray = new HashMap<String, String>();
                    paramsArray.put("refreshToken", GridViewHomePage.refreshToken);
                    paramsArray.put("token", GridViewHomePage.token);

                    return paramsArray;

                }

            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            RequestQueue requestQueueString = Volley.newRequestQueue(this);
            requestQueueString.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs readFullJudgement when a mobile number and SplashScreen.firebaseID are present, then
     * picks the viewer from the tribunal. A lower-cased, trimmed tribunal of "supreme court" or
     * "mumbaihc" opens DetailedActivity, and any other value opens the PDF tab. A null tribunal
     * shows a toast and opens nothing.
     */
    private void bottomviewjudgement(){
        String mobileNumber = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("mobileNumber", null);
        if (mobileNumber != null) {
            try {
                Date c = Calendar.getInstance().getTime();
                DateFormat df = DateFormat.getDateTimeInstance();
                String formattedDate = df.format(c);
                if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                   // Written under the same fbID child as openedNotification, so one visit's open
                   // and read times sit together.
                   SplashScreen.gDatabaseReference.child(mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("notification").child(fbID).child("readFullJudgement").setValue(formattedDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(nTribunalText!=null) {
            // For example, "MumbaiHC " becomes "mumbaihc" and goes to DetailedActivity, while
            // "Bombay High Court" goes to the PDF tab.
            if( nTribunalText.toLowerCase().trim().equals("supreme court") || nTribunalText.toLowerCase().trim().equals("mumbaihc")) {
                openDetailedActivityLayoutAsFullJudgement();
            }else {
                openPdfViewAsFullJudgement();
            }
        }else {
            Toast toast = new Toast(this);
            View view = LayoutInflater.from(this).inflate(R.layout.my_toast, null);
            TextView t = view.findViewById(R.id.toastTextView);
            t.setText("Something went wrong");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
