/*
 * Shows the summary of one saved case, opened from the bookmark list or the annotation list, and
 * lets the user bookmark it, annotate it, share it, zoom its text, hear it read aloud or open the
 * full judgement. Loading runs as a chain of Volley requests: a server-time call, then a token
 * refresh that puts new tokens in GridViewHomePage's static fields and shared preferences, then a
 * citation search whose hits fill the static responseList. Later actions read the first hit in
 * that list, or the static current* fields that showContentDataOnActivity copies from it. Bookmark
 * and annotation changes first edit the static lists in BookmarkList and AnnotationList, then send
 * the whole list to the server with a PUT. On success the local list is replaced with the server's
 * copy; on failure the local edit is undone. While a chain runs, the progress bar is visible and
 * the window ignores touches, and most callbacks that end a chain hide the bar and clear that
 * flag.
 */
package com.syrolin.caselaw.acts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the TextToSpeech init listener passed in onCreate, and as the IBottomSheetInterface
 * handed to each ExampleBottomSheetDialog it opens; updateCitationAndBody and removeAnnotation are
 * that interface's callbacks here.
 */
public class BookmarkCaseProfile extends AppCompatActivity implements TextToSpeech.OnInitListener, IBottomSheetInterface {
    /**
     * Citation of the first hit. shareIt sets it again on every call and puts it at the head of
     * the shared text.
     */
    String shareCitation;
    BottomNavigationView bottomNavigation;

    TextView citationView, actNameView, vsView, moreView, dateView, petitionerView, respondentView, keywordView, courtView, headlineView, headlineLabelView, caseNoView, expandableTextView, caseProfileView, resultsCountView, equivalentCitationView;
    ImageView dateIcon, caseNoIcon, courtIcon, actNameIcon, keyIcon, lawTopicIcon, shareIcon, bookmarkIcon, annotationIcon, zoomInButton, zoomOutButton, backButton, playButton, pauseButton, fullJudgementIcon;
    /**
     * currentTextSize is scratch space for the zoom methods, in whole sp. listPosition is the
     * case's zero-based index in the list it came from and is shown one-based, so index 2 among 7
     * bookmarks reads "3 of 7".
     */
    int currentTextSize, listPosition;
    /**
     * citationText and editFlag come from the intent; an editFlag of "true" opens the annotation
     * sheet as soon as the case loads. annotationCitation and annotationBody hold the citation and
     * body matched when the sheet was last opened, and a failed EDIT writes that body back.
     */
    String citationText, editFlag, annotationCitation, annotationBody;
    int annotationPosition;
    /**
     * This activity itself, given to each annotation bottom sheet as its callback target.
     */
    public IBottomSheetInterface iBottomSheetInterface;
    AudioManager audioManager;
    public TextToSpeech textToSpeech;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so it keeps its value after this screen closes; the search tab sets it unless the
     * tab's title is "Latest".
     */
    static boolean searchRequested = false;
    ConstraintLayout summaryLayout;
    /**
     * Both counters move together, by one per text view per zoom tap. zoomOutSteps is therefore
     * the number of shrink steps left, and zoomInSteps is capped at five steps per displayed view.
     */
    int zoomInSteps = 0, zoomOutSteps = 0;
    /**
     * Static copies of the loaded hit's fields, written by showContentDataOnActivity.
     * currentTribunal decides where the full judgement opens, and currentCitation is passed to the
     * PDF viewer. Because they are static, they still hold the last case's values after this
     * screen closes.
     */
    static String currentCitation, currentPetitioner, currentDecision, currentSection, currentHeadNoteKeywords, currentRespondent, currentCasesCited, currentDate, currentCourt, currentCaseNo, currentHeadline, currentActName, currentJudgement, currentAdvPetitioner, currentAdvRespondent, currentActStatueName, currentHeadlineText, currentOrder, currentRule, currentTribunal;
    static boolean isReady;
    /**
     * Static hits of the last citation search. Results are appended rather than replaced, and
     * index 0 is read everywhere, so onBackPressed clears the list; otherwise a later visit would
     * keep showing the earlier case.
     */
    public static List<Hit> responseList = new ArrayList<>();
    /**
     * Prefix for every server call here. Paths such as getTime, users/refreshTokens and users/<id>
     * are appended directly, so the prefix must end with a slash.
     */
    String baseUrl = "https://judgements.example/";
    /**
     * Key created once in onCreate; it names this visit's node when the time of reading the full
     * judgement is recorded.
     */
    String notificationKey = "";
    /**
     * Which list opened this screen, "bookmarkFlag" or "annotationFlag". It picks which list size
     * the header count uses and which list is reopened on back.
     */
    String originFlag = "";
    LinearLayout equivalentCitationLayout;
    /**
     * Static list of the hit's equivalent citations, shown joined in equivalentCitationView.
     */
    static List<Object> currentEquivalentCitations;
    /**
     * Set once the user opens the full judgement. While it is true, the search tab does not go
     * back; it only resets the flag.
     */
    Boolean fromViewJudgement = false;
    public boolean isThereResponseFromServer = false;
    boolean isDataLoaded = false;
    /**
     * Number of views in displayedTextViews. showContentDataOnActivity adds one for each view it
     * registers, so the two stay equal, and the zoom cap is five times this number.
     */
    int displayedTextCount = 0;
    /**
     * Text views that the zoom buttons resize; only sections that were actually filled in are
     * added.
     */
    ArrayList<TextView> displayedTextViews = new ArrayList<>();
    LinearLayout lawTopicLayout;
    ProgressBar progressBar;
    /**
     * Set by the update methods to record whether the local list changed, which decides whether a
     * PUT follows.
     */
    boolean isListUpdated;

    /**
     * Records the time the user opened the full judgement, then opens it. The record sits under
     * mobile number, SplashScreen.myDate, the Firebase ID, "notification", this visit's key and
     * "readFullJudgement". It is skipped when no mobile number is saved or the ID is null or
     * empty. Any exception during the write is only printed, so navigation still happens.
     */
    private void bottomviewjudgement() {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String mobileNumber = settings.getString("mobileNumber", null);

        try {
            if (mobileNumber != null) {
                // DateFormat.getDateTimeInstance uses the device locale, so the stored text is
                // human-readable and its format varies by device.
                DateFormat df = DateFormat.getDateTimeInstance();
                String formattedDate = df.format(Calendar.getInstance().getTime());
                if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                    SplashScreen.gDatabaseReference.child(mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("notification").child(notificationKey).child("readFullJudgement").setValue(formattedDate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A case loaded without a tribunal cannot be routed, so only a toast is shown.
        if (currentTribunal != null) {
            // Supreme Court and Mumbai HC judgements open in the detailed view, others as PDF
            if (currentTribunal.toLowerCase().trim().equals("supreme court") || currentTribunal.toLowerCase().trim().equals("mumbaihc")) {
                // The tribunal is compared after lower-casing and trimming, so " Supreme Court "
                // matches, while "Supreme Court of India" goes to the PDF path.
                openDetailedActivityLayoutAsFullJudgement();
            } else {
                openPdfViewAsFullJudgement();
            }
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether an active network exists and is connected. With no network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    private boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    // Fetches the server time, then refreshes the tokens and loads the case
    public void getServerTimeStamp(Context context, String citation) {
        // Shows only the spinner. onCreate sets the no-touch flag itself, right after calling
        // this.
        progressBar.setVisibility(View.VISIBLE);
        String url_getTimeStamp = baseUrl + "getTime";
        try {
            final StringRequest str_getTimeStamp = new StringRequest(Request.Method.GET, url_getTimeStamp,
                    response -> {
                        try {
                            // The body must parse as a JSON object with a numeric "time" key;
                            // otherwise showSaveFailed unlocks the screen and the case is not
                            // loaded.
                            final JSONObject timeStampResponseJSON = new JSONObject(response);
                            timeStampResponseJSON.getInt("time");
                            // Passing the context lets refreshTokens read shared preferences and
                            // enqueue on the same queue.
                            refreshTokens(context, citation);
                        } catch (JSONException e) {
                            showSaveFailed();
                        }
                    },
                    error -> {
                        // A network failure unlocks the screen without a message. The header keeps
                        // the citation from the intent, and no other detail is filled in.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    });
            // Timeout of 20 seconds (20000 ms) with zero retries, so a slow server fails once
            // after 20 s and is not asked again.
            str_getTimeStamp.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // VolleyLog.DEBUG is a global static, so this turns Volley's debug logging off for the
            // whole app.
            VolleyLog.DEBUG = false;
            // Requests go through the queue held by VolleySingleton, and the callbacks run later
            // on the main thread, after this method has returned.
            VolleySingleton.getInstance(context).addToRequestQueue(str_getTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Bookmark chain. bookmark is "ADD" or "REMOVE" and travels through refreshTokens to
     * updateBookmarkList. Unlike the load variant, this one locks the window itself, because a
     * click starts it and the click handler does not.
     */
    public void getServerTimeStamp(String citation, String bookmark) {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String url_getTimeStamp = baseUrl + "getTime";
        try {
            final StringRequest str_getTimeStamp = new StringRequest(Request.Method.GET, url_getTimeStamp,
                    response -> {
                        try {
                            // An exception thrown while the refresh request is built or enqueued
                            // is reported here as a toast.
                            refreshTokens(citation, bookmark);
                        } catch (Exception e) {
                            Toast toast2 = new Toast(getApplicationContext());
                            View view2 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                            TextView toastTextView2 = view2.findViewById(R.id.toastTextView);
                            toastTextView2.setText("Something went wrong");
                            toast2.setView(view2);
                            toast2.setDuration(Toast.LENGTH_SHORT);
                            toast2.show();
                        }
                    },
                    error -> {
                        // On failure the bookmark state is left untouched, because no list has
                        // been edited at this point.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    });
            str_getTimeStamp.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(BookmarkCaseProfile.this).addToRequestQueue(str_getTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView toastTextView = view.findViewById(R.id.toastTextView);
            toastTextView.setText("Something went wrong");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Annotation chain. Citation, new body, flag (ADD, EDIT or REMOVE) and list position travel
     * unchanged through refreshTokensAnnotation to updateAnnotationsList.
     */
    public void getServerTimeStampAnnotation(String citation, String body, String flag, int position) {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String url_getTimeStamp = baseUrl + "getTime";
        try {
            final StringRequest str_getTimeStamp = new StringRequest(Request.Method.GET, url_getTimeStamp,
                    response -> {
                        try {
                            refreshTokensAnnotation(citation, body, flag, position);
                        } catch (Exception e) {
                            // The screen is unlocked here because no later step of the chain will
                            // run.
                            progressBar.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast toast2 = new Toast(getApplicationContext());
                            View view2 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                            TextView toastTextView2 = view2.findViewById(R.id.toastTextView);
                            toastTextView2.setText("Something went wrong");
                            toast2.setView(view2);
                            toast2.setDuration(Toast.LENGTH_SHORT);
                            toast2.show();
                        }
                    },
                    error -> {
                        // The icon is reset by flag because the click handler reads annotation
                        // state from it. EDIT and REMOVE keep the yellow icon, so the annotation
                        // still counts as present.
                        if (flag.equals("ADD")) {
                            annotationIcon.setImageResource(R.drawable.ann);
                        } else if (flag.equals("EDIT")) {
                            annotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        } else if (flag.equals("REMOVE")) {
                            annotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        }
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    });
            str_getTimeStamp.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(BookmarkCaseProfile.this).addToRequestQueue(str_getTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView toastTextView = view.findViewById(R.id.toastTextView);
            toastTextView.setText("Something went wrong");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Hides labels and icons until data arrives. showIconsAfterLoadingCitation brings back all of
     * them except lawTopicIcon, which therefore stays hidden once a case loads.
     */
    public void hideIconsBeforeLoadingCitation() {
        caseNoIcon.setVisibility(View.GONE);
        courtIcon.setVisibility(View.GONE);
        keyIcon.setVisibility(View.GONE);
        actNameIcon.setVisibility(View.GONE);

        vsView.setVisibility(View.GONE);
        dateIcon.setVisibility(View.GONE);
        keywordView.setVisibility(View.GONE);
        headlineLabelView.setVisibility(View.GONE);
        lawTopicIcon.setVisibility(View.GONE);
    }

    /**
     * Chooses which volume threshold speakOut applies. From API 23 on, it scans the output devices
     * and stops at the first wired headphone, Bluetooth A2DP or Bluetooth SCO device. On older
     * versions it falls back to AudioManager's wired-headset and A2DP checks.
     */
    public boolean isHeadsetOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isHeadSetPresent = false;
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for (int i = 0; i < devices.length; i++) {
                final AudioDeviceInfo device = devices[i];

                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    isHeadSetPresent = true;
                    break;
                }
            }
            return isHeadSetPresent;

        } else {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        }

    }

    /**
     * Searches the server for the exact citation and shows the first hit. The query is
     * Citation:"<citation>" with only spaces turned into %20; for example "AIR 2001 SC 5" is sent
     * as Citation:"AIR%202001%20SC%205". The user type and the current access token go along with
     * the request.
     */
    public void loadOnClickBookmarkCase(String citation) {
        String citation_query;
        citation_query = "Citation:\"" + (citation) + "\"";
        String url = baseUrl + "nearlaw/search/0?q=" + citation_query.replace(" ", "%20") + "&usertype=" + GridViewHomePage.userType;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // A body with a "result" key is treated as a rejected query. A body
                            // without one makes getString throw, and that catch block is the path
                            // that loads the case.
                            JSONObject obj = new JSONObject(response);
                            obj.getString("result");
                            // Showing Toast

                            final Toast toast1 = new Toast(getApplicationContext());
                            View view1 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                            TextView toastTextView1 = view1.findViewById(R.id.toastTextView);
                            toastTextView1.setText("Enter valid queries");
                            toast1.setView(view1);
                            toast1.setDuration(Toast.LENGTH_SHORT);
                            toast1.show();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // Touch is restored here, before parsing; showContentDataOnActivity
                            // hides the spinner later.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Gson gson = new Gson();

                            // Gson maps the body onto Userss, and the hit list is read from
                            // getHits().getHits().
                            Userss responseFromServer = gson.fromJson(response, Userss.class);
                            List<Hit> hits = new ArrayList<>();
                            hits.addAll(responseFromServer.getHits().getHits());
                            // Hits are appended to the static list, so the list must be empty
                            // beforehand for index 0 to be this citation; onBackPressed keeps it
                            // empty between visits.
                            responseList.addAll(hits);
                            // With no hit there is nothing to show, so the screen closes back to
                            // its list.
                            if (!responseList.isEmpty()) {
                                showIconsAfterLoadingCitation();
                                showContentDataOnActivity(0);
                            } else {
                                Toast toast2 = new Toast(getApplicationContext());
                                View view2 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                                TextView toastTextView2 = view2.findViewById(R.id.toastTextView);
                                toastTextView2.setText("Something went wrong. Please try again");
                                toast2.setView(view2);
                                toast2.setDuration(Toast.LENGTH_SHORT);
                                toast2.show();
                                onBackPressed();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed search also closes the screen, because nothing can be
                        // displayed.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        final Toast toast3 = new Toast(getApplicationContext());
                        View view3 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView3 = view3.findViewById(R.id.toastTextView);
                        toastTextView3.setText("Something went wrong. Please try again");
                        toast3.setView(view3);
                        toast3.setDuration(Toast.LENGTH_SHORT);
                        toast3.show();
                        onBackPressed();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                return headers;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        responseList.clear();
        if (originFlag.equals("bookmarkFlag")) {
            Intent intent = new Intent(this, BookmarkList.class);
            startActivity(intent);
        } else if (originFlag.equals("annotationFlag")) {
            Intent intent = new Intent(this, AnnotationList.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_case_profile);


        // The bottom sheets get this reference so they can call back into this activity.
        iBottomSheetInterface = this;
        isReady = true;
        summaryLayout = findViewById(R.id.summary_view_constraint_layout);
        zoomInButton = findViewById(R.id.zoomInOfSummary);
        zoomOutButton = findViewById(R.id.zoomOutOfSummary);
        pauseButton = findViewById(R.id.pauseButtonOfSummary);
        playButton = findViewById(R.id.playButtonOfSummary);
        bookmarkIcon = findViewById(R.id.barBookmarkIcon);
        fullJudgementIcon = findViewById(R.id.barFullJudgementIcon);

        annotationIcon = findViewById(R.id.barAnnotationIcon);
        shareIcon = findViewById(R.id.shareIcon);
        actNameView = findViewById(R.id.actNameTextView);
        vsView = findViewById(R.id.vsTextView);
        citationView = findViewById(R.id.citationTextView);
        moreView = findViewById(R.id.moreTextView);
        dateView = findViewById(R.id.dateTextView);
        petitionerView = findViewById(R.id.petitionerTextView);
        respondentView = findViewById(R.id.respondentTextView);
        caseNoView = findViewById(R.id.caseNoTextView);
        courtView = findViewById(R.id.courtNameTextView);
        keywordView = findViewById(R.id.keywordTextView);
        dateIcon = findViewById(R.id.dateImageView);
        lawTopicIcon = findViewById(R.id.lawTopicImageView);
        actNameIcon = findViewById(R.id.actNameeImageView);
        caseNoIcon = findViewById(R.id.caseNoImageView);
        courtIcon = findViewById(R.id.courtNameImageView);
        keyIcon = findViewById(R.id.keyImageView);
        backButton = findViewById(R.id.backButton);
        caseProfileView = findViewById(R.id.caseProfileTextView);
        resultsCountView = findViewById(R.id.numberOfResultsTextView);
        expandableTextView = findViewById(R.id.expandable_text);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The engine starts asynchronously and reports through onInit; audioManager, fetched next,
        // feeds the headset and volume checks in speakOut.
        textToSpeech = new TextToSpeech(this, this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        headlineLabelView = findViewById(R.id.headlineLabel);
        headlineView = findViewById(R.id.headlineTextView);
        // A new key is taken from the shared database reference here, so each opening of the
        // screen records under its own node.
        notificationKey = SplashScreen.gDatabaseReference.push().getKey();
        equivalentCitationView = findViewById(R.id.equivalentCitationTextView);
        equivalentCitationLayout = findViewById(R.id.equivalentCitationLayout);
        lawTopicLayout = findViewById(R.id.lawTopicLayout);
        progressBar = findViewById(R.id.progressBar);
        // Before Lollipop, the indeterminate drawable is wrapped and tinted through
        // DrawableCompat; later versions take a colour filter directly. Both paths colour the
        // spinner amber.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.amber));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));

        } else {

            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getApplicationContext(), R.color.amber),
                    PorterDuff.Mode.SRC_IN);

        }
        // Extras read here: flag (the origin list), citation, position (zero-based index in that
        // list, default 0) and edit ("true" to open the annotation sheet once loaded).
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            originFlag = intent.getStringExtra("flag");
            citationText = intent.getStringExtra("citation");
            listPosition = intent.getIntExtra("position", 0);
            editFlag = intent.getStringExtra("edit");
            if (citationText != null) {
                // A citation of two characters or fewer after trimming is not looked up; the field
                // is blanked and nothing loads.
                if (citationText.trim().length() > 2) {
                    citationView.setText(citationText.trim());
                    citationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    if (originFlag.equals("bookmarkFlag")) {
                        // The header shows the one-based position over the list size; position 0
                        // among 3 bookmarks shows "1 of 3".
                        resultsCountView.setText(String.valueOf(listPosition + 1) + " of " + BookmarkList.bookmarks.size());
                    } else if (originFlag.equals("annotationFlag")) {
                        resultsCountView.setText(String.valueOf(listPosition + 1) + " of " + AnnotationList.annotations.size());
                    }
                    hideIconsBeforeLoadingCitation();
                    // Starts the load chain: server time, then token refresh, then the citation
                    // search.
                    getServerTimeStamp(BookmarkCaseProfile.this, citationText);
                    // The flag is set after the request is enqueued. Volley delivers responses on
                    // the main thread, which is busy until onCreate returns, so no callback can
                    // clear the flag before it is set.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    citationView.setText("");
                }
            } else {
                citationView.setText("");
            }
        } else {
            // Without extras, a fallback citation text is stored but no request is made, and the
            // screen is unlocked straight away.
            citationText = "Civil Procedure";

            final Toast toast6 = new Toast(getApplicationContext());
            View view6 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView toastTextView6 = view6.findViewById(R.id.toastTextView);
            toastTextView6.setText("Something went wrong");
            toast6.setView(view6);
            toast6.setDuration(Toast.LENGTH_SHORT);
            toast6.show();

            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        bottomNavigation.getMenu().findItem(R.id.action_search);

        // The star's current drawable holds the bookmark state. star_icon_one_flat means saved, so
        // a tap removes the bookmark; star_icon_flat means not saved, so a tap adds it. Any other
        // drawable only shows a toast.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Drawables are compared by constant state, which drawables loaded from the same
                // resource share, so this tells which resource the icon was last set to.
                if (bookmarkIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(BookmarkCaseProfile.this, R.drawable.star_icon_one_flat).getConstantState()) {
                    // The citation is read back from the header view, which
                    // showContentDataOnActivity set to the trimmed hit citation.
                    getServerTimeStamp(citationView.getText().toString().trim(), "REMOVE");

                } else if (bookmarkIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(BookmarkCaseProfile.this, R.drawable.star_icon_flat).getConstantState()) {
                    // Free users may add only while the list holds at most 4 entries: with 4 saved
                    // the fifth is allowed, and with 5 the tap is refused.
                    if (GridViewHomePage.userType.toLowerCase().trim().equals("free")) {
                        if (BookmarkList.bookmarks.size() <= 4) {
                            getServerTimeStamp(citationView.getText().toString().trim(), "ADD");
                        } else {
                            final Toast toast3 = new Toast(getApplicationContext());
                            View view3 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                            TextView toastTextView3 = view3.findViewById(R.id.toastTextView);
                            toastTextView3.setText("Free Users cannot add more than 5 bookmarks");
                            toast3.setView(view3);
                            toast3.setDuration(Toast.LENGTH_SHORT);
                            toast3.show();
                        }
                    } else {
                        getServerTimeStamp(citationView.getText().toString().trim(), "ADD");
                    }


                } else {
                    final Toast toast3 = new Toast(getApplicationContext());
                    View view3 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView toastTextView3 = view3.findViewById(R.id.toastTextView);
                    toastTextView3.setText("Something went wrong");
                    toast3.setView(view3);
                    toast3.setDuration(Toast.LENGTH_SHORT);
                    toast3.show();
                }
            }
        });
        // The annotation tap also works from its icon: the plain "ann" icon stands for no
        // annotation, and the yellow icon stands for one. The sheet opens with the citation, plus
        // body and position when a stored entry matches.
        annotationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (annotationIcon.getDrawable().getConstantState().equals(ContextCompat.getDrawable(BookmarkCaseProfile.this, R.drawable.ann).getConstantState())) {
                    // Users whose type is not "free" get the sheet straight away. Free users get
                    // it only while at most 4 annotations exist, the same threshold as bookmarks.
                    if (!GridViewHomePage.userType.toLowerCase().trim().equals("free")) {
                        annotationCitation = citationView.getText().toString().trim();
                        Bundle bundle = new Bundle();
                        // Looks for an existing annotation on this citation so the sheet opens
                        // prefilled; when nothing matches, only the citation goes into the bundle.
                        for (int i = 0; i < AnnotationList.annotations.size(); i++) {

                            if (annotationCitation.equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                                annotationBody = AnnotationList.annotations.get(i).getBody().trim();
                                annotationPosition = i;
                                bundle.putString("body", annotationBody);
                                bundle.putInt("position", annotationPosition);
                                break;
                            }
                        }
                        bundle.putString("citation", annotationCitation);
                        // The sheet is constructed with iBottomSheetInterface, which is this
                        // activity.
                        ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog(iBottomSheetInterface);
                        bottomSheet.setArguments(bundle);
                        bottomSheet.show(getSupportFragmentManager(), "ExampleBottomSheet");

                    } else {
                        if (AnnotationList.annotations.size() <= 4) {
                            annotationCitation = citationView.getText().toString().trim();
                            Bundle bundle = new Bundle();
                            for (int i = 0; i < AnnotationList.annotations.size(); i++) {

                                if (annotationCitation.equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                                    annotationBody = AnnotationList.annotations.get(i).getBody().trim();
                                    annotationPosition = i;
                                    bundle.putString("body", annotationBody);
                                    bundle.putInt("position", annotationPosition);
                                    break;
                                }
                            }
                            bundle.putString("citation", annotationCitation);
                            ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog(iBottomSheetInterface);
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getSupportFragmentManager(), "ExampleBottomSheet");

                        } else {
                            final Toast toast3 = new Toast(getApplicationContext());
                            View view3 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                            TextView toastTextView3 = view3.findViewById(R.id.toastTextView);
                            toastTextView3.setText("Free Users cannot add more than 5 annotations");
                            toast3.setView(view3);
                            toast3.setDuration(Toast.LENGTH_SHORT);
                            toast3.show();
                        }

                    }

                } else if (annotationIcon.getDrawable().getConstantState().equals(ContextCompat.getDrawable(BookmarkCaseProfile.this, R.drawable.annotationn_yellow).getConstantState())) {
                    annotationCitation = citationView.getText().toString().trim();
                    boolean isFound = false;
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                        if (annotationCitation.equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                            annotationBody = AnnotationList.annotations.get(i).getBody().trim();
                            if (annotationBody.trim().length() > 1) {
                                isFound = true;
                                annotationPosition = i;
                                bundle.putString("body", annotationBody);
                                bundle.putInt("position", annotationPosition);
                                break;
                            } else {
                                Toast.makeText(BookmarkCaseProfile.this, "Something fishy", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Without a usable match the tap does nothing beyond any toasts already shown.
                    if (isFound) {
                        bundle.putString("citation", annotationCitation);
                        ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog(iBottomSheetInterface);
                        bottomSheet.setArguments(bundle);
                        bottomSheet.show(getSupportFragmentManager(), "ExampleBottomSheet");

                    }

                } else {
                    final Toast toast4 = new Toast(getApplicationContext());
                    View view4 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView toastTextView4 = view4.findViewById(R.id.toastTextView);
                    toastTextView4.setText("Something went wrong");
                    toast4.setView(view4);
                    toast4.setDuration(Toast.LENGTH_SHORT);
                    toast4.show();
                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt();
            }
        });
        // The full-judgement icon and the bottom bar's view tab both set fromViewJudgement and
        // call bottomviewjudgement.
        fullJudgementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromViewJudgement = true;
                bottomviewjudgement();
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap resizes every registered view by one step; zoomInTextViewSize holds the
                // cap.
                for (int i = 0; i < displayedTextViews.size(); i++) {
                    zoomInTextViewSize(displayedTextViews.get(i));
                }
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < displayedTextViews.size(); i++) {
                    zoomOutTextViewSize(displayedTextViews.get(i));
                }
            }
        });
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_search:

                                // When the search item's title is "Latest", the tap always goes
                                // back. Otherwise it goes back only if the full judgement has not
                                // been opened, then marks a search as requested and resets
                                // fromViewJudgement.
                                if (item.getTitle().toString().trim().equals("Latest")) {
                                    onBackPressed();
                                } else {

                                    if (fromViewJudgement == false) {
                                        onBackPressed();
                                    }
                                    searchRequested = true;
                                    fromViewJudgement = false;
                                }
                                break;

                            case R.id.action_view:

                                fromViewJudgement = true;
                                bottomviewjudgement();
                                break;
                            case R.id.action_share:
                                shareIt();
                                break;
                        }

                        // Returning true marks the tapped item as selected.
                        return true;
                    }
                });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one text from the visible fields, each written as a label, a full stop
                // and the value, for example "Court Name. Supreme Court. ". Blank fields are
                // skipped, and the order is fixed.
                String spokenCitation, spokenText;
                spokenText = "";
                // Reads the first hit directly, so responseList must not be empty when play is
                // tapped.
                spokenCitation = responseList.get(0).getSource().getCitation().toUpperCase();
                if (citationView.getText().toString().trim().length() >= 1) {
                    if (citationView.getText().toString().contains(" SCR ")) {
                        spokenCitation = spokenCitation.replace(" SCR ", " S.C.R. ");
                    }

                    if (citationView.getText().toString().contains(" NearLaw ")) {
                        spokenCitation = spokenCitation.replace(" NearLaw ", " Near Law ");
                    }
                    if (citationView.getText().toString().contains(" BombayHC ")) {
                        spokenCitation = spokenCitation.replace(" BombayHC ", " Bombay HC ");
                    }
                    if (citationView.getText().toString().contains(" MumbaiHC ")) {
                        spokenCitation = spokenCitation.replace(" MumbaiHC ", " Mumbai HC ");
                    }
                    if (citationView.getText().toString().contains(" ALLMR ") || citationView.getText().toString().contains(" ALL MR ")) {
                        spokenCitation = spokenCitation.replace(" ALLMR ", " ALL M.R. ");
                    }
                    // The citation part is added only when the header shows text.
                    spokenText = spokenText + "Citation. " + spokenCitation.trim() + ". ";

                }
                if (equivalentCitationView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Equivalent Citation. " + equivalentCitationView.getText().toString().trim() + ". ";
                }

                if (courtView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Court Name. " + courtView.getText().toString().trim() + ". ";
                }
                if (dateView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Date. " + dateView.getText().toString().trim() + ". ";
                }
                if (petitionerView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Petitioner. " + petitionerView.getText().toString().trim() + ". ";
                }
                if (respondentView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Respondent. " + respondentView.getText().toString().trim() + ". ";
                }
                if (caseNoView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Case Number. " + caseNoView.getText().toString().trim() + ". ";
                }
                if (actNameView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Act Name. " + actNameView.getText().toString().trim() + ". ";
                }

                if (headlineView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Headline. " + headlineView.getText().toString().trim() + ". ";
                }
                if (expandableTextView.getText().toString().trim().length() >= 1) {
                    spokenText = spokenText + "Keywords. " + expandableTextView.getText().toString().trim() + ". ";
                }


                // Speech already in progress is stopped first; speakOut also flushes the queue.
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                // Text longer than the engine's input limit is cut: with a limit of 4000, a
                // 4500-character text keeps its first 3999 characters.
                if (TextToSpeech.getMaxSpeechInputLength() < spokenText.length()) {
                    speakOut(spokenText.substring(0, TextToSpeech.getMaxSpeechInputLength() - 1), BookmarkCaseProfile.this);
                } else {
                    speakOut(spokenText, BookmarkCaseProfile.this);
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops speech without releasing the engine, so play works again afterwards.
                if (textToSpeech != null) {
                    textToSpeech.stop();
                }

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech.shutdown();
    }

    @Override
    public void onInit(int status) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }


    }

    /**
     * Opens the detailed screen for the first hit, tagged with the "bookmark" origin and position
     * 0. Each field is put only when it is non-null, and most are trimmed; date and headnote
     * keywords go as they are. The intent is started only when responseList is non-null.
     */
    public void openDetailedActivityLayoutAsFullJudgement() {
        int position = 0;
        if (responseList != null) {
            Hit hit = responseList.get(position);
            final Intent intent = new Intent(this, DetailedActivity.class);
            intent.putExtra("cameFromWhichScreen", "bookmark");
            intent.putExtra("positionURL", position);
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
            // The equivalent citations go inside a nested bundle as a Serializable. The cast needs
            // the hit's list to be Serializable at run time, and any other list type throws
            // ClassCastException here.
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
     * Opens the first hit's PDF in a Custom Tab with a primary-coloured toolbar and a back icon. A
     * Share menu entry starts ShareService, and a Print action opens PdfViewer with the current
     * citation; both are wrapped as PendingIntents.
     */
    public void openPdfViewAsFullJudgement() {
        int position = 0;
        Intent shareIntent = new Intent(this, ShareService.class);
        shareIntent.putExtra("position", position);
        shareIntent.putExtra("cameFromWhichScreen", "bookmark");
        // The request code is the current time cast to int, so codes differ between openings;
        // FLAG_UPDATE_CURRENT replaces the extras if a code ever repeats. The share and print
        // intents are of different kinds (service and activity), so they do not clash even with
        // equal codes.
        PendingIntent pendingShare = PendingIntent.getService(this, (int) System.currentTimeMillis(), shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent printIntent = new Intent(this, PdfViewer.class);
        printIntent.putExtra("position", position);
        // currentCitation is set by showContentDataOnActivity and must be non-null here.
        printIntent.putExtra("citation", currentCitation.trim());
        printIntent.putExtra("cameFromWhichScreen", "bookmark");
        PendingIntent pendingPrint = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), printIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.enableUrlBarHiding();
        builder.setToolbarColor(getResources().getColor(R.color.primary));

        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back));
        builder.addMenuItem("Share", pendingShare);
        builder.setActionButton(BitmapFactory.decodeResource(getResources(), R.drawable.baseline_print_white_24), "Print", pendingPrint);
        CustomTabsIntent customTabsIntent = builder.build();
        // The address is the fixed PDF path plus the hit's file URL as given; Uri.parse does not
        // encode it.
        customTabsIntent.launchUrl(this, Uri.parse("https://judgements.example/PDF/" + responseList.get(0).getSource().getFileurl()));

    }

    /**
     * Converts pixels to sp by dividing by the scaled density; for example, 45 px at a scaled
     * density of 3.0 gives 15 sp.
     */
    public float pixelsToSp(float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Load-chain refresh. It posts the current tokens, stores the new token, refresh token, expiry
     * and user type, then starts the citation search. A failed request or unparsable reply only
     * unlocks the screen, so the case is not loaded.
     */
    public void refreshTokens(Context context, String citation) {

        String url_token_Update = baseUrl + "users/refreshTokens";
        try {
            final StringRequest str_token_Request = new StringRequest(Request.Method.POST, url_token_Update, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        // Records the refresh time in
                        // GridViewHomePage.currentTimeStoredInSharedPref, formatted with this
                        // pattern in the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        GridViewHomePage.currentTimeStoredInSharedPref = sdf.format(c.getTime());
                        final JSONObject tokenResponse = new JSONObject(response);
                        // The static fields are updated before the search is enqueued, because the
                        // search's header reads GridViewHomePage.token.
                        GridViewHomePage.token = tokenResponse.getString("token");
                        GridViewHomePage.refreshToken = tokenResponse.getString("refreshToken");
                        GridViewHomePage.expiryToken = tokenResponse.getInt("expiryToken");
                        JSONObject user = tokenResponse.getJSONObject("user");
                        GridViewHomePage.userType = user.getString("usertype");
                        // The values are saved to MyPrefsFile with apply, which writes in the
                        // background; the requests that follow read the static fields instead.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("usertype", GridViewHomePage.userType);
                        editor.putString("token", GridViewHomePage.token);
                        editor.putString("refreshToken", GridViewHomePage.refreshToken);
                        editor.putInt("expiryToken", GridViewHomePage.expiryToken);

                        editor.apply();
                        loadOnClickBookmarkCase(citation);

                    } catch (JSONException e) {
                        // A reply missing any of the keys read above stops the chain here and
                        // unlocks the screen.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The refresh call authenticates with the refresh token in the header and also
                    // posts both tokens as form parameters.
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("refreshToken", GridViewHomePage.refreshToken);
                    params.put("token", GridViewHomePage.token);
                    return params;
                }
            };
            // The same 20 s single-attempt policy as the time call; the backoff factor of 1.0 has
            // no effect when there are no retries.
            str_token_Request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    1.0f));
            VolleyLog.DEBUG = false;

            VolleySingleton.getInstance(context).addToRequestQueue(str_token_Request);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /** Frees the screen that a failed bookmark step would leave locked behind its spinner, and says so. */
    private void showSaveFailed() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Toast toast = new Toast(getApplicationContext());
        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
        TextView toastTextView = view.findViewById(R.id.toastTextView);
        toastTextView.setText("Something went wrong");
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Bookmark-chain refresh. It does the same as the load variant, also reads
     * user.trialexpirydate into GridViewHomePage, then calls updateBookmarkList with the flag. A
     * reply without trialexpirydate fails the whole step through showSaveFailed, so the bookmark
     * is not changed.
     */
    public void refreshTokens(String citation, String bookmark) {
        String url_token_Update = baseUrl + "users/refreshTokens";
        try {
            final StringRequest str_token_Request = new StringRequest(Request.Method.POST, url_token_Update, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {


                        final JSONObject tokenResponse = new JSONObject(response);
                        GridViewHomePage.token = tokenResponse.getString("token");
                        GridViewHomePage.refreshToken = tokenResponse.getString("refreshToken");
                        GridViewHomePage.expiryToken = tokenResponse.getInt("expiryToken");
                        JSONObject user = tokenResponse.getJSONObject("user");
                        GridViewHomePage.userType = user.getString("usertype");

                        GridViewHomePage.trialExpiryDate = user.getString("trialexpirydate");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        sdf.format(c.getTime());

                        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("usertype", GridViewHomePage.userType);
                        editor.putString("token", GridViewHomePage.token);
                        editor.putString("refreshToken", GridViewHomePage.refreshToken);
                        editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                        editor.apply();
                        // Called only after the tokens are stored, so the PUT that follows carries
                        // the new access token.
                        updateBookmarkList(citation, bookmark);

                    } catch (JSONException e) {
                        showSaveFailed();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed refresh only unlocks the screen; the icon and the list stay as they
                    // were.
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("refreshToken", GridViewHomePage.refreshToken);
                    params.put("token", GridViewHomePage.token);
                    return params;
                }
            };
            str_token_Request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    1.0f));
            VolleyLog.DEBUG = false;

            VolleySingleton.getInstance(this).addToRequestQueue(str_token_Request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Annotation-chain refresh: the same token handling as the bookmark variant, followed by
     * updateAnnotationsList with the citation, body, flag and position unchanged.
     */
    public void refreshTokensAnnotation(String citation, String body, String flag, int position) {
        String url_token_Update = baseUrl + "users/refreshTokens";
        try {
            final StringRequest str_token_Request = new StringRequest(Request.Method.POST, url_token_Update, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        final JSONObject tokenResponse = new JSONObject(response);
                        GridViewHomePage.token = tokenResponse.getString("token");
                        GridViewHomePage.refreshToken = tokenResponse.getString("refreshToken");
                        GridViewHomePage.expiryToken = tokenResponse.getInt("expiryToken");
                        JSONObject user = tokenResponse.getJSONObject("user");
                        GridViewHomePage.userType = user.getString("usertype");

                        GridViewHomePage.trialExpiryDate = user.getString("trialexpirydate");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        sdf.format(c.getTime());

                        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("usertype", GridViewHomePage.userType);
                        editor.putString("token", GridViewHomePage.token);
                        editor.putString("refreshToken", GridViewHomePage.refreshToken);
                        editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                        editor.apply();

                        updateAnnotationsList(citation, body, flag, position);
                    } catch (JSONException e) {
                        // A malformed reply ends the chain here, before any local annotation
                        // change is made.
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("refreshToken", GridViewHomePage.refreshToken);
                    params.put("token", GridViewHomePage.token);
                    return params;
                }
            };
            str_token_Request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    1.0f));
            VolleyLog.DEBUG = false;

            VolleySingleton.getInstance(this).addToRequestQueue(str_token_Request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeAnnotation(String citation, int position, String body) {

        // Only shows a toast with the position; it changes neither AnnotationList.annotations nor
        // the server copy.
        Toast.makeText(BookmarkCaseProfile.this, "Removed" + "\n" + "Citation: " + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shares the first hit's citation and PDF address as plain text through the system chooser.
     * Spaces in the address become %20, and a fixed invitation text follows.
     */
    public void shareIt() {
        String pdfUrl = "https://judgements.example/PDF/".trim() + responseList.get(0).getSource().getFileurl();
        shareCitation = responseList.get(0).getSource().getCitation();

        // From API 23 on, the share goes out only once WRITE_EXTERNAL_STORAGE is granted. Without
        // it a toast is shown and the permission is asked for; the next tap shares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "Citation : " + shareCitation + "\n" + pdfUrl.replace(" ", "%20") + "\n" + "I use JudgeFinder App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too." + "\n" + "Click on https://judgements.example/install to install now.");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(i, "Share via"));

            } else {
                Toast toast1 = new Toast(getApplicationContext());
                View view1 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                TextView toastTextView1 = view1.findViewById(R.id.toastTextView);
                toastTextView1.setText("Please give storage permissions");
                toast1.setView(view1);
                toast1.setDuration(Toast.LENGTH_SHORT);
                toast1.show();
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }


        } else {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");

            i.putExtra(Intent.EXTRA_TEXT, "Citation :  " + shareCitation + "\n" + pdfUrl.replace(" ", "%20") + "\n" + "I use JudgeFinder App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too." + "\n" + "Click on https://judgements.example/install to install now.");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(i, "Share via"));
        }
    }

    /**
     * Fills the summary from the hit at position; its only caller passes 0. Most sections show
     * when their trimmed text is longer than two characters, and otherwise the view and its icon
     * are hidden. Petitioner and respondent are only blanked instead. Each shown section registers
     * its views for zoom at 15 sp. The method ends by matching the bookmark and annotation icons
     * to the static lists and unlocking the screen.
     */
    public void showContentDataOnActivity(int position) {

        Hit hit = responseList.get(position);
        // Every field goes into the static current* fields, where bottomviewjudgement and
        // openPdfViewAsFullJudgement read them later.
        currentCitation = hit.getSource().getCitation();
        currentActName = hit.getSource().getAct_statue_name();
        currentDate = hit.getSource().getDate();
        currentPetitioner = hit.getSource().getPetitioner();
        currentRespondent = hit.getSource().getRespondent();
        currentCourt = hit.getSource().getCourt();
        currentHeadNoteKeywords = hit.getSource().getHeadNoteKeywords();
        currentCaseNo = hit.getSource().getCaseNo();
        currentHeadline = hit.getSource().getHeadline();
        currentJudgement = hit.getSource().getJudgement();
        currentAdvPetitioner = hit.getSource().getAdvPetitioner();
        currentAdvRespondent = hit.getSource().getAdvRespondent();
        currentActStatueName = hit.getSource().getAct_statue_name();
        currentHeadlineText = hit.getSource().getHeadline();
        currentSection = hit.getSource().getSection();
        currentOrder = hit.getSource().getorder();
        currentRule = hit.getSource().getRule();
        currentCasesCited = hit.getSource().getCasesCited();
        currentDecision = hit.getSource().getDecision();
        currentTribunal = hit.getSource().getTribunal();
        currentEquivalentCitations = hit.getSource().getEquivalentCitation();
        if (currentEquivalentCitations != null) {
            if (currentEquivalentCitations.size() >= 1) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Object equivalentCitation : currentEquivalentCitations
                ) {
                    stringBuilder.append(equivalentCitation + "\n");
                }
                // Cuts the builder to the length of its trimmed text, which drops the final
                // newline when the text has no leading whitespace; citations "A" and "B" give
                // "A\nB\n" (4 chars), cut to "A\nB", and then a full stop is appended to give
                // "A\nB.".
                String equivalentCitationsText = stringBuilder.substring(0, stringBuilder.toString().trim().length());
                equivalentCitationsText = equivalentCitationsText + ".";
                displayedTextViews.add(equivalentCitationView);
                equivalentCitationView.setText(equivalentCitationsText.trim());
                equivalentCitationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                displayedTextCount = displayedTextCount + 1;
            } else {
                // An empty or missing list hides the whole equivalent-citation block, so it adds
                // nothing to the zoom count.
                equivalentCitationLayout.setVisibility(View.GONE);
            }
        } else {
            equivalentCitationLayout.setVisibility(View.GONE);
        }
        if (currentCitation != null) {
            // Citations of up to 26 characters get 22 sp and longer ones 20 sp: a 26-character
            // citation shows at 22 sp, a 27-character one at 20 sp.
            if (currentCitation.trim().length() <= 26) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(citationView);
                citationView.setText(currentCitation.trim());
                citationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            } else {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(citationView);
                citationView.setText(currentCitation.trim());
                citationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        } else {
            citationView.setVisibility(View.GONE);
        }
        if (currentDate != null) {
            if (currentDate.trim().length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(dateView);
                dateView.setText(currentDate.trim());
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                dateIcon.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
            }
        } else {
            dateIcon.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
        }
        if (currentPetitioner != null) {
            if (currentPetitioner.trim().length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(petitionerView);
                petitionerView.setText(currentPetitioner.trim());
                petitionerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                // Petitioner and respondent are cleared rather than hidden, and vsView, made
                // visible by showIconsAfterLoadingCitation, is left as it is.
                petitionerView.setText("");
            }
        } else {
            petitionerView.setText("");
        }
        if (currentHeadline != null) {

            // The headline and its label count as two zoom views and are made visible together.
            if (currentHeadline.length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(headlineView);
                displayedTextViews.add(headlineLabelView);
                headlineLabelView.setVisibility(View.VISIBLE);
                headlineView.setVisibility(View.VISIBLE);
                headlineView.setText(currentHeadline.trim());
                headlineLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headlineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            } else {
                headlineLabelView.setVisibility(View.GONE);
                headlineView.setVisibility(View.GONE);
            }
        } else {
            headlineLabelView.setVisibility(View.GONE);
            headlineView.setVisibility(View.GONE);
        }
        if (currentRespondent != null) {
            if (currentRespondent.trim().length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(respondentView);
                respondentView.setText(currentRespondent.trim());
                respondentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                respondentView.setText("");
            }
        } else {
            respondentView.setText("");
        }
        if (currentCaseNo != null) {
            if (currentCaseNo.trim().length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(caseNoView);
                caseNoView.setText(currentCaseNo.trim());
                caseNoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                caseNoIcon.setVisibility(View.GONE);
                caseNoView.setVisibility(View.GONE);
            }
        } else {
            caseNoIcon.setVisibility(View.GONE);
            caseNoView.setVisibility(View.GONE);
        }
        if (currentCourt != null) {
            if (currentCourt.trim().length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(courtView);
                // Court names are normalised by substring, with "supreme" tested first: any name
                // containing "supreme" shows as "Supreme Court", and one containing "bombay" or
                // "mumbai" as "Bombay High Court"; "High Court of Bombay" becomes "Bombay High
                // Court".
                if (currentCourt.toLowerCase().contains("supreme")) {
                    courtView.setText("Supreme Court");
                    courtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else if (currentCourt.toLowerCase().contains("bombay") || currentCourt.toLowerCase().contains("mumbai")) {
                    courtView.setText("Bombay High Court");
                    courtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    courtView.setText(currentCourt.trim());
                    courtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            } else {
                courtIcon.setVisibility(View.GONE);
                courtView.setVisibility(View.GONE);
            }
        } else {
            courtIcon.setVisibility(View.GONE);
            courtView.setVisibility(View.GONE);
        }
        if (currentActName != null) {
            if (currentActName.trim().length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(actNameView);
                actNameView.setText(currentActName.trim());
                actNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                actNameIcon.setVisibility(View.GONE);
                actNameView.setVisibility(View.GONE);
            }
        } else {
            actNameIcon.setVisibility(View.GONE);
            actNameView.setVisibility(View.GONE);
        }
        // Keywords always register two zoom views. Missing or short keywords are replaced by a
        // centred placeholder, both on screen and in the static field.
        if (currentHeadNoteKeywords != null) {
            if (currentHeadNoteKeywords.trim().length() > 2) {
                displayedTextCount = displayedTextCount + 1;
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(expandableTextView);
                displayedTextViews.add(keywordView);
                expandableTextView.setText(currentHeadNoteKeywords.trim());
                expandableTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                keywordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            } else {
                displayedTextCount = displayedTextCount + 1;
                displayedTextCount = displayedTextCount + 1;
                displayedTextViews.add(expandableTextView);
                displayedTextViews.add(keywordView);
                currentHeadNoteKeywords = "HeadNote to be Added";
                expandableTextView.setText(currentHeadNoteKeywords);
                keywordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                expandableTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                expandableTextView.setGravity(Gravity.CENTER);
            }
        } else {
            displayedTextCount = displayedTextCount + 1;
            displayedTextCount = displayedTextCount + 1;
            displayedTextViews.add(keywordView);
            displayedTextViews.add(expandableTextView);
            currentHeadNoteKeywords = "HeadNote to be Added";
            expandableTextView.setText(currentHeadNoteKeywords);
            keywordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            expandableTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            expandableTextView.setGravity(Gravity.CENTER);
        }

        // The star is filled when the citation is among the saved bookmarks, compared after
        // trimming; the bookmark click handler reads this icon to choose between ADD and REMOVE.
        // currentCitation must be non-null whenever either list has entries.
        if (BookmarkList.bookmarks != null && BookmarkList.bookmarks.size() > 0) {
            for (int i = 0; i < BookmarkList.bookmarks.size(); i++) {
                if (currentCitation.trim().equals(BookmarkList.bookmarks.get(i).trim())) {
                    bookmarkIcon.setImageResource(R.drawable.star_icon_one_flat);
                    break;
                }
            }
        }
        // Likewise, the annotation icon turns yellow when a stored annotation has the same trimmed
        // citation, which the annotation click handler relies on.
        if (AnnotationList.annotations != null && AnnotationList.annotations.size() > 0) {
            for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                if (currentCitation.trim().equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                    annotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    break;
                }
            }
        }
        // End of the load chain: spinner hidden and touch restored.
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // An "edit" extra of "true" opens the annotation sheet at once. The icons must already be
        // set above, because the click handler picks its branch from the icon.
        if (editFlag != null && editFlag.trim().equals("true")) {
            annotationIcon.performClick();
        }
    }

    /**
     * Makes labels and icons visible again before the sections are filled;
     * showContentDataOnActivity then hides those whose data is missing.
     */
    public void showIconsAfterLoadingCitation() {
        caseNoIcon.setVisibility(View.VISIBLE);
        courtIcon.setVisibility(View.VISIBLE);
        keyIcon.setVisibility(View.VISIBLE);
        vsView.setVisibility(View.VISIBLE);
        dateIcon.setVisibility(View.VISIBLE);
        keywordView.setVisibility(View.VISIBLE);
        headlineLabelView.setVisibility(View.VISIBLE);
        actNameIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Speaks only when the music-stream volume is above a share of its maximum: one fifth with a
     * headset, one third on the speaker, using integer division. With a maximum of 15, the
     * thresholds are 3 and 5, so a volume of 4 speaks through a headset but only shows a toast on
     * the speaker.
     */
    public void speakOut(String toSpeakTextToSpeech, Context context) {
        int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maximumVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (isHeadsetOn()) {
            if (currentVol <= (maximumVol / 5)) {
                final Toast toast = new Toast(getApplicationContext());
                View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                TextView toastTextView = view.findViewById(R.id.toastTextView);
                toastTextView.setText("Please increase volume to improve your experience");
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

        } else {
            if (currentVol <= (maximumVol / 3)) {
                final Toast toast = new Toast(getApplicationContext());
                View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                TextView toastTextView = view.findViewById(R.id.toastTextView);
                toastTextView.setText("Please increase volume to improve experience");
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        }

        // A fixed utterance ID tags each request. QUEUE_FLUSH drops anything still queued; pitch 1
        // is the normal pitch, and rate 0.8 is slightly slower than normal.
        HashMap<String, String> speechParams = new HashMap<>();
        String utteranceId = "abc123";
        speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

        textToSpeech.setPitch(1);
        textToSpeech.setSpeechRate(0.8f);
        textToSpeech.speak(toSpeakTextToSpeech, TextToSpeech.QUEUE_FLUSH, speechParams);

    }

    /**
     * Public stop for the speech engine, guarded against a null engine.
     */
    public void stopTextToSpeech() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }

    }

    /**
     * Applies the change to the static AnnotationList.annotations first, then sends the whole list
     * in a PUT. ADD appends a new entry, REMOVE drops the entry at position, and EDIT sets the
     * trimmed body on the first entry with the same trimmed citation. An unknown flag, or a REMOVE
     * whose position is out of range, sends nothing and only unlocks the screen.
     */
    public void updateAnnotationsList(String citation, String body, String flag, int position) {
        if (flag.equals("ADD")) {
            Annotation annotation = new Annotation();
            annotation.setCitation(citation);
            annotation.setBody(body);
            AnnotationList.annotations.add(annotation);
            isListUpdated = true;

        } else if (flag.equals("REMOVE")) {
            try {
                // remove(int) takes an index, so position must be the entry's index in the current
                // list; an out-of-range index throws and is caught below.
                AnnotationList.annotations.remove(position);
                isListUpdated = true;

            } catch (Exception e) {
                isListUpdated = false;
            }

        } else if (flag.equals("EDIT")) {
            for (int j = 0; j < AnnotationList.annotations.size(); j++) {
                if (citation.trim().equals(AnnotationList.annotations.get(j).getCitation().trim())) {
                    AnnotationList.annotations.get(j).setBody(body.trim());
                    isListUpdated = true;
                    break;
                }
            }

        } else {
            isListUpdated = false;

            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView toastTextView = view.findViewById(R.id.toastTextView);
            toastTextView.setText("Annotation not found in the list");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();

        }
        if (isListUpdated) {

            // Each entry is sent as {"citation", "body"} with both trimmed; an entry whose put
            // throws is left out of the array.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("citation", AnnotationList.annotations.get(i).getCitation().trim());
                    jsonObject.put("body", AnnotationList.annotations.get(i).getBody().trim());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
            // PUT to users/<GridViewHomePage.id> with the body {"annotations": [...]}, so the
            // request carries the whole list rather than just the change.
            String url = baseUrl + "users/" + GridViewHomePage.id;
            Map<String, JSONArray> params = new HashMap<>();
            params.put("annotations", jsonArray);
            System.out.println(AnnotationList.annotations);
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.PUT, url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // On success the local list is rebuilt from the server's result.annotations
                    // through Gson. If that parsing fails, the list stays empty after this clear.
                    AnnotationList.annotations.clear();
                    try {
                        JSONObject result = response.getJSONObject("result");
                        // Throws when result has no annotations array, which sends the flow to the
                        // catch block.
                        result.getJSONArray("annotations");

                        Gson gson = new Gson();
                        GetUserDetails updatedUser = gson.fromJson(result.toString(), GetUserDetails.class);
                        List<Annotation> savedAnnotations = new ArrayList<>();
                        savedAnnotations.addAll(updatedUser.getAnnotations());

                        AnnotationList.annotations.clear();


                        AnnotationList.annotations.addAll(savedAnnotations);
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    }

                    // The icon is set from the flag after either branch, so it shows the requested
                    // state even when the reply could not be parsed.
                    if (flag.equals("ADD")) {
                        annotationIcon.setImageResource(R.drawable.annotationn_yellow);

                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Anotation Added");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (flag.equals("REMOVE")) {

                        annotationIcon.setImageResource(R.drawable.ann);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Annotation Removed");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    } else if (flag.equals("EDIT")) {
                        annotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Annotation Updated");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    System.out.println(error);
                    String actionMessage = "";
                    // The local change made before the request is taken back, as the server
                    // did not store it.
                    if (flag.equals("ADD")) {

                        // ADD is undone by removing the last entry, the one appended above, as
                        // long as nothing else was appended in the meantime.
                        AnnotationList.annotations.remove(AnnotationList.annotations.size() - 1);
                        annotationIcon.setImageResource(R.drawable.ann);
                        actionMessage = "added";
                    } else if (flag.equals("EDIT")) {

                        // EDIT is undone by writing back annotationBody, the body captured when
                        // the sheet was opened, at the given position.
                        AnnotationList.annotations.get(position).setBody(annotationBody);
                        annotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        actionMessage = "updated";
                    } else if (flag.equals("REMOVE")) {
                        actionMessage = "removed";

                        Annotation annotation = new Annotation();
                        annotation.setCitation(citation);
                        annotation.setBody(body);
                        // REMOVE is undone by reinserting the citation and body at the same index,
                        // so the order of the list is kept.
                        AnnotationList.annotations.add(position, annotation);
                        annotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    }

                    Toast toast3 = new Toast(getApplicationContext());
                    View view3 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView toastTextView3 = view3.findViewById(R.id.toastTextView);
                    toastTextView3.setText("Annotation was not " + actionMessage);
                    toast3.setView(view3);
                    toast3.setDuration(Toast.LENGTH_SHORT);
                    toast3.show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                    // The JSON content type is sent explicitly next to the bearer token.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }


            };
            // A 10 s timeout with no retries, so a failed save is not sent twice.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Bookmarks are plain citation strings. ADD appends one, REMOVE drops the first equal string,
     * and the whole list then goes to the server in a PUT. The success reply replaces the local
     * list with result.bookmarks, and an error undoes the local change.
     */
    public void updateBookmarkList(String citation, String flag) {

        if (flag.equals("ADD")) {
            BookmarkList.bookmarks.add(citation);
            isListUpdated = true;
        } else if (flag.equals("REMOVE")) {
            isListUpdated = true;
            try {
                // remove(Object) returns false instead of throwing when the citation is absent, so
                // the PUT still goes out with the list unchanged.
                BookmarkList.bookmarks.remove(citation);
            } catch (Exception e) {
                isListUpdated = false;
            }

        } else {
            isListUpdated = false;

            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
            TextView toastTextView = view.findViewById(R.id.toastTextView);
            toastTextView.setText("Bookmark not found in the list");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();

        }
        if (isListUpdated) {
            // Same endpoint as the annotation save, with the body {"bookmarks": [...]} holding the
            // whole list.
            String url = baseUrl + "users/" + GridViewHomePage.id;
            Map<String, List<String>> params = new HashMap<>();
            params.put("bookmarks", BookmarkList.bookmarks);
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.PUT, url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.GONE);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The list is cleared before parsing, so a reply without result.bookmarks
                    // leaves it empty rather than stale.
                    BookmarkList.bookmarks.clear();

                    try {
                        JSONObject result = response.getJSONObject("result");
                        JSONArray bookmarks = result.getJSONArray("bookmarks");
                        for (int i = 0; i < bookmarks.length(); i++) {

                            BookmarkList.bookmarks.add(bookmarks.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (flag.equals("ADD")) {
                        bookmarkIcon.setImageResource(R.drawable.star_icon_one_flat);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Bookmark Added");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (flag.equals("REMOVE")) {
                        bookmarkIcon.setImageResource(R.drawable.star_icon_flat);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Bookmark Removed");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    System.out.println(error);
                    String actionMessage = "";
                    // ADD is undone by removing the first equal citation; REMOVE is undone by
                    // appending the citation at the end, so its old position is not restored.
                    if (flag.equals("ADD")) {
                        BookmarkList.bookmarks.remove(citation);
                        actionMessage = "added";
                    } else if (flag.equals("REMOVE")) {
                        actionMessage = "removed";
                        BookmarkList.bookmarks.add(citation);
                    }

                    Toast toast3 = new Toast(getApplicationContext());
                    View view3 = LayoutInflater.from(BookmarkCaseProfile.this).inflate(R.layout.my_toast, null);
                    TextView toastTextView3 = view3.findViewById(R.id.toastTextView);
                    toastTextView3.setText("Bookmark was not " + actionMessage);
                    toast3.setView(view3);
                    toast3.setDuration(Toast.LENGTH_SHORT);
                    toast3.show();
                    progressBar.setVisibility(View.GONE);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                    return headers;
                }


            };

            // No retry policy is set for this PUT, so Volley's default policy applies.
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void updateCitationAndBody(String citation, String annotationBody, String flag, int position) {
        if (!flag.equals("NOTHING")) {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            getServerTimeStampAnnotation(citation, annotationBody, flag, position);

        }
    }


    /**
     * Grows one view by 2 sp while zoomInSteps is below five times displayedTextCount, and
     * disables the button once the cap is reached. With 8 views the cap is 40 steps and each tap
     * uses 8, so five taps apply (steps 0 to 39, +10 sp in total) and the sixth only disables the
     * button.
     */
    public void zoomInTextViewSize(TextView textView) {
        // The size is read back in pixels, converted to sp and truncated, so 15.7 sp counts as 15
        // before 2 is added.
        currentTextSize = (int) pixelsToSp(textView.getTextSize());
        if (zoomInSteps < 5 * displayedTextCount) {
            zoomOutButton.setEnabled(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize + 2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize + 2);
            zoomInSteps = zoomInSteps + 1;
            zoomOutSteps = zoomOutSteps + 1;
        } else {
            zoomInButton.setEnabled(false);
        }
    }

    /**
     * Shrinks one view by 2 sp while shrink steps remain and disables the button when none are
     * left. After one zoom-in tap on 8 views, 8 steps remain, so one zoom-out tap brings every
     * view back.
     */
    public void zoomOutTextViewSize(TextView textView) {
        // Reads the current size the same truncating way as zoom-in, so both directions change
        // sizes in whole sp.
        currentTextSize = (int) pixelsToSp(textView.getTextSize());

        if (zoomOutSteps > 0) {
            zoomInButton.setEnabled(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize - 2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize - 2);
            zoomOutSteps = zoomOutSteps - 1;
            zoomInSteps = zoomInSteps - 1;
        } else {
            zoomOutButton.setEnabled(false);
        }
    }
}
