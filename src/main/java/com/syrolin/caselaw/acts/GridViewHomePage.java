/*
 * Runs the home screen of a case-law app: it locks touch input behind a spinner, restores the
 * session (user id, access and refresh tokens, user type, trial expiry, mobile number) and starts
 * a chain of Volley requests that ends by unlocking the screen. When launched with intent extras
 * it saves those extras to shared preferences and requests the latest judgments straight away.
 * Without extras it reads the saved session and goes server time, then refreshTokens, then
 * loadNextDataFromApi. A judgments response sets the count badge and calls
 * updateUserTypeInBackend, whose success loads bookmarks and annotations and clears the touch
 * lock. Session values live in static fields, so they are shared within the process and outlive
 * this activity instance. The drawer, toolbar icons and home tiles start other screens and log
 * analytics events tagged with TEST_CHECK and the mobile number.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GridViewHomePage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Token lifetime kept with the session; getServerTimeStamp multiplies it by 1000 to get
     * milliseconds, and 0 is the default when nothing was saved.
     */
    static Integer expiryToken;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * insideBundle becomes true once a judgments response arrives and makes onResume restart the
     * refresh chain. The cameThrough flags record which tile or menu entry opened LatestJudgement.
     * isBackPressedHomePage is true while the page is paused or after back was pressed.
     */
    static boolean insideBundle = false, cameThroughLatestJudgement, cameThroughImportantJudgement, cameThroughLandmarkJudgement,
            cameThroughOftenCitedJudgement, isBackPressedHomePage;
    /**
     * Menu inflated in onCreateOptionsMenu; setCount dereferences it, so the badge can only be set
     * after the menu exists.
     */
    Menu defaultMenu;
    /**
     * url is the base of every endpoint path built below, which must be joined without a leading
     * slash. newUser holds the newUserLogin extra.
     */
    String newUser = "", url = "https://lexbrief.example/";
    /**
     * Overlay shown together with the spinner while the window refuses touches; the error paths
     * hide it.
     */
    View loadTransparentView;
    String fbID = "";
    /**
     * True for 2000 ms after the first back press; a second press in that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    private FirebaseAnalytics mFirebaseAnalytics;
    ProgressBar loadProgressBar;
    /**
     * Shared by generateUserTokenOnCreate, updateUserTypeInBackend and userTypeChanged, so it only
     * ever holds the request built last.
     */
    StringRequest stringRequest;
    SharedPreferences prefs, newPrefs;
    LinearLayout refineSearchLayout, latestJudgmentsLayout, importantJudgmentsLayout, oftenCitedJudgementsLayout, landmarkJudgmentsLayout, caseVoiceLayout;
    String name;
    RelativeLayout homepageConstraintLayout;
    NavigationView navigationView;
    DrawerLayout drawer;
    /**
     * Session state, filled either from the launching intent or from shared preferences. Request
     * headers and params read these when Volley sends the request, not when it is built.
     */
    static String token, refreshToken, userType, trialExpiryDate, mobileNumber, id;
    /**
     * Free/paid marker written by eJudgementTestCheckAsyncTask and attached to every analytics
     * event; logout sets it to null.
     */
    public static String TEST_CHECK = "";
    /**
     * Set to the device time in onCreate, but only on the intent-extras path.
     */
    static String currentTimeStoredInSharedPref;
    /**
     * Field-level builder, appended once in onCreate to make the logout item's HTML title.
     */
    StringBuilder stringBuilder = new StringBuilder();
    /**
     * Location of the image that saveBitmap writes; shareApp needs it to be set already.
     */
    File myPath;
    boolean isFirstRun = false;

    /**
     * Requests a token for userId, stores the token, id and user type, then fires both the
     * user-type update and the judgments load. The error path unlocks the screen and offers only
     * to close the activity.
     */
    private void generateUserTokenOnCreate(String userId) {
        String urlForusersEndPoint = url + "users/gentoken/" + userId;
        stringRequest = new StringRequest(Request.Method.GET,
                urlForusersEndPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is mapped onto LoginRegisterModel; success, token and the
                        // nested user object come from that model.
                        LoginRegisterModel userModelClass = new Gson().fromJson(response, LoginRegisterModel.class);
                        Boolean isSuccess = userModelClass.getSuccess();
                        SharedPreferences preferencess = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencess.edit();


                        // The Boolean may be null when the body has no success field, so it is
                        // checked before unboxing; a failed or missing result stores nothing.
                        if (isSuccess != null && isSuccess == true) {
                            token = userModelClass.getToken();
                            id = userModelClass.getUser().getId();
                            editor.putString("token", token);
                            editor.putString("id", id);
                            editor.apply();

                            userType = userModelClass.getUser().getUsertype();
                            trialExpiryDate = (String) userModelClass.getUser().getTrialexpirydate();
                            // This write stays pending in the editor and reaches storage with the
                            // apply in whichever branch below matches.
                            editor.putString("trialExpiryDate", trialExpiryDate);
                            // Device time in the same pattern as the server dates, so getDateDiff
                            // can parse both sides with one format.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            Calendar c = Calendar.getInstance();
                            c.setTime(new Date());
                            Date currentDate = c.getTime();
                            String currentTime = simpleDateFormat.format(currentDate);

                            // A null user type, or one of two characters or fewer, ends the
                            // response here with nothing loaded.
                            if (userType != null && userType.trim().length() > 2) {
                                if (userType.trim().equals("Paid")) {
                                    editor.putString("usertype", userType);
                                    editor.apply();
                                    updateUserTypeInBackend(id);
                                    loadNextDataFromApi();

                                } else if (userType.trim().equals("Free")) {
                                    editor.putString("usertype", userType);
                                    editor.apply();

                                    Random r = new Random();
                                    double randomValue = r.nextDouble();
                                    // nextDouble is uniform over [0, 1), so the payment prompt
                                    // appears on about 15% of free-user responses.
                                    if (randomValue > 0.85) {
                                        showPaymentAlertBox();
                                    }
                                    updateUserTypeInBackend(id);
                                    loadNextDataFromApi();

                                } else if (userType.trim().equals("Trial")) {
                                    SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    // Whole days from now until the trial expiry; a date 3 days 5
                                    // hours ahead gives 3, and an unparseable date gives 0.
                                    long date = getDateDiff(formatt, currentTime, trialExpiryDate);
                                    int dayDifference = (int) date;
                                    // Zero counts as over, so an expiry 20 hours ahead (0 whole
                                    // days) already drops the user to Free.
                                    if (dayDifference <= 0) {
                                        // trial is over, fall back to a free account
                                        userType = "Free";
                                        Random r = new Random();
                                        double randomValue = r.nextDouble();
                                        if (randomValue > 0.85) {
                                            showPaymentAlertBox();
                                        }
                                        editor.putString("usertype", userType);
                                        editor.apply();
                                        loadNextDataFromApi();
                                        updateUserTypeInBackend(id);
                                    } else {
                                        editor.putString("usertype", userType);
                                        editor.apply();
                                        loadNextDataFromApi();
                                        updateUserTypeInBackend(id);
                                    }
                                }
                            }
                        }
                    }

                    // On Error Listener
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the touch lock and spinner; the indefinite Snackbar's Close action
                // finishes the activity.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loadProgressBar.setVisibility(View.GONE);
                loadTransparentView.setVisibility(View.GONE);
                Snackbar.make(homepageConstraintLayout, "Could not connect to server. Please restart the LexBrief app.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Close", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
            }
        });

        // Fixes each attempt at a 15-second timeout and reports a retry count of zero.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) {

            }
        });
        // Volley runs the request off the main thread and delivers the listener callbacks on it.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns whole days from oldDate to newDate, negative when newDate is earlier; both strings
     * must match format.
     */
    public static long getDateDiff(SimpleDateFormat format, String oldDate, String newDate) {
        long r = 0;
        try {
            Date date = format.parse(newDate);
            Date startDate = format.parse(oldDate);
            long difference = date.getTime() - startDate.getTime();
            // TimeUnit conversion truncates toward zero: 36 hours gives 1 and minus 36 hours gives
            // -1.
            r = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse failure leaves r at 0, which callers cannot tell apart from a same-day date.
        return r;
    }

    /**
     * Fetches urls[0] in the background and turns the body into TEST_CHECK, returning that value
     * or null.
     */
    public class eJudgementTestCheckAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            String result = null;
            publishProgress();
            // A missing or null address, or a malformed one below, returns null without touching
            // TEST_CHECK.
            if (urls.length < 1 || urls[0] == null) {
                return result;
            }
            URL url1;
            try {
                url1 = new URL(urls[0]);
            } catch (MalformedURLException exception) {
                return result;
            }

            // makeHttpRequest gives null on an I/O failure, so the null check below also covers a
            // failed request.
            String jsonResponse = "";
            try {
                jsonResponse = makeHttpRequest(url1);
            } catch (IOException e) {
            }
            if (jsonResponse != null) {
                // The checks run in order and match substrings: a body holding "paid" or any "0"
                // gives "0", so "10" gives "0", and only a body with a "1" but no "0" gives "1". A
                // body matching none keeps the previous TEST_CHECK.
                if (jsonResponse.contains("paid")) {
                    TEST_CHECK = "0";
                } else if (jsonResponse.contains("0")) {
                    TEST_CHECK = "0";
                } else if (jsonResponse.contains("1")) {
                    TEST_CHECK = "1";
                }
                // The task's result is the static value, so it reflects an earlier run when this
                // body matched nothing.
                result = TEST_CHECK;
            }
            return result;
        }
    }

    /**
     * Performs a plain GET and returns the body as one string, "" for a null URL, or null on any
     * I/O failure.
     */
    private String makeHttpRequest(URL url) throws IOException {
        String jsonResponse = "";
        if (url == null) {
            return jsonResponse;
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // The read timeout is 10 s and the connect timeout 15 s; going over either surfaces as
            // an IOException and so as null.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.connect();
            // HttpURLConnection throws here for error status codes, so such responses also end as
            // null.
            inputStream = urlConnection.getInputStream();
            jsonResponse = readFromStream(inputStream);
        } catch (IOException e) {
            // The finally block still runs before this null is returned, releasing the connection
            // and stream.
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return jsonResponse;
    }

    /**
     * Reads the whole stream as UTF-8 into one string; a null stream gives "".
     */
    private String readFromStream(InputStream inputStream) throws IOException {
        StringBuilder output = new StringBuilder();
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            while (line != null) {
                // readLine strips line breaks and none are added back, so a multi-line body comes
                // back as a single line.
                output.append(line);
                line = reader.readLine();
            }
        }
        return output.toString();
    }

    /**
     * Sends the logo file and a store-link text through the system share chooser.
     */
    private void shareApp() {
        // The authority must match a FileProvider declared for the app, and myPath must lie under
        // a path that provider exposes, or this call throws.
        final Uri photoURI = FileProvider.getUriForFile(this, "com.syrolin.caselaw.acts.PdfViewer", myPath);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I use LexBrief AI enabled legal research app with " +
                "10,000+ SC judgments with headnotes from 20+ Courts/Tribunals, " +
                "you can try it out too at https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI); //pass uri here
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//temporary permission for receiving app to read this file
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Writes the image first because shareApp reads the file at myPath.
     */
    private void shareIt() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo3);
        saveBitmap(icon);
        shareApp();
    }

    /**
     * Shows the free_trial_expired dialog; subscribe logs the click to Firebase and opens the
     * premium app's store page, while not-now only dismisses.
     */
    private void showPaymentAlertBox() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(GridViewHomePage.this);
        View mView = LayoutInflater.from(GridViewHomePage.this).inflate(R.layout.free_trial_expired, null);
        mBuilder.setView(mView);
        Button subscribeButton = (Button) mView.findViewById(R.id.subscribeButton);
        Button notNowButton = (Button) mView.findViewById(R.id.notNowButton);
        final AlertDialog dialog = mBuilder.create();
        // Back or an outside tap can also close it.
        dialog.setCancelable(true);
        dialog.show();
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is stored under users_clicked_subscribe, then the mobile number, the
                // day and a fresh key, holding the number and the time of the click.
                DatabaseReference gDatabaseRef = FirebaseDatabase.getInstance().getReference("users_clicked_subscribe");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
                // push().getKey() creates a new unique key locally, so repeated clicks on the same
                // day never overwrite each other.
                GoPremium.subscribeFbID = SplashScreen.gDatabaseReference.push().getKey();
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                String timeWithMinutes = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                gDatabaseRef.child(mobileNumber).child(currentDateandTime).child(GoPremium.subscribeFbID).child("mobile").setValue(mobileNumber);
                gDatabaseRef.child(mobileNumber).child(currentDateandTime).child(GoPremium.subscribeFbID).child("time").setValue(timeWithMinutes);
                try {
                    // Tries the store app's market: link; when no app can handle it, the exception
                    // sends the user to the web page of the same listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrolin.caselaw.acts.premium")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.syrolin.caselaw.acts.premium")));
                }
            }
        });

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the user by mobile number and replaces the bookmark and annotation lists held in
     * BookmarkList and AnnotationList, then lifts the touch lock.
     */
    public void getBookmarksOfUser(Context context) {
        String ebURL = url + "users/userbycontactno/" + mobileNumber;
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    ebURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GetUserDetails getUserDetails = new Gson().fromJson(response, GetUserDetails.class);
                                // The old bookmark list is emptied and then the field is pointed
                                // at the list from the response.
                                BookmarkList.bookmarks.clear();
                                BookmarkList.bookmarks = getUserDetails.getBookmarks();
                                // Annotations are refilled in place, so any holder of this list
                                // object sees the new entries.
                                AnnotationList.annotations.clear();
                                AnnotationList.annotations.addAll(getUserDetails.getAnnotations());
                                // This is where the normal chain ends its lock: the spinner goes
                                // and touches are accepted again.
                                loadProgressBar.setVisibility(View.GONE);

                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            } catch (Exception ae) {
                                // Also catches a missing annotation list, since addAll of null
                                // throws, and then unlocks and shows the same error toast as a
                                // network failure.
                                ae.printStackTrace();
                                loadProgressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Toast toast = new Toast(getApplicationContext());
                                LayoutInflater layoutInflater = LayoutInflater.from(GridViewHomePage.this);
                                View progressToast = layoutInflater.inflate(R.layout.my_toast, null);
                                TextView progressText = (TextView) progressToast.findViewById(R.id.toastTextView);
                                progressText.setText("Something went wrong");
                                toast.setView(progressToast);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();

                            }
                        }
                        // On Error Listener
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    loadProgressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater layoutInflater = LayoutInflater.from(GridViewHomePage.this);
                    View progressToast = layoutInflater.inflate(R.layout.my_toast, null);
                    TextView progressText = (TextView) progressToast.findViewById(R.id.toastTextView);
                    progressText.setText("Something went wrong");
                    toast.setView(progressToast);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            // TimeUnit.SECONDS.toMillis(20) is 20000 ms; a retry count of 0 means a timeout fails
            // the request with no second try.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A static switch that turns off Volley's debug logging for the whole process.
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the device time, in its default zone, with the pattern used for server dates; the
     * 'Z' is quoted, so it is written as a literal letter rather than an offset.
     */
    public String getCurrentTimeOFDevice() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        Date currentDate = c.getTime();
        String currentTime = simpleDateFormat.format(currentDate);
        return currentTime;
    }

    /**
     * Returns false only when both dates parse and newDate lies less than an hour from oldDate
     * with a whole-minute difference of at most 2; every other case, parse failures included,
     * gives true.
     */
    public boolean getDifferenceOfTwoMinutes(SimpleDateFormat format, String oldDate, String newDate) {
        long r = 0;
        boolean timeDifferenceFound = false;
        try {
            // day
            long dayDifference = TimeUnit.DAYS.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
            // hour
            long hourDifference = TimeUnit.HOURS.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
            // minute
            long minuteDifference = TimeUnit.MINUTES.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);

            // Any non-zero whole-day or whole-hour difference, forward or backward, counts as
            // found.
            if (dayDifference > 0) {
                timeDifferenceFound = true;
            } else if (dayDifference < 0) {
                timeDifferenceFound = true;
            } else if (dayDifference == 0) {
                if (hourDifference > 0) {
                    timeDifferenceFound = true;
                } else if (hourDifference < 0) {
                    timeDifferenceFound = true;
                } else

                if (hourDifference == 0) {
                    // With both larger units at 0: 90 seconds later gives 1 minute and false, 3
                    // minutes later gives true, and 30 minutes earlier gives -30 and false.
                    if (minuteDifference > 2) {
                        timeDifferenceFound = true;
                    } else if (minuteDifference <= 2) {
                        timeDifferenceFound = false;
                    }


                } else {
                    r = TimeUnit.DAYS.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
                    timeDifferenceFound = true;
                }

            } else {
                r = TimeUnit.DAYS.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
                timeDifferenceFound = true;
            }
        } catch (Exception e) {
            // Unparseable input is reported as a difference.
            timeDifferenceFound = true;
            e.printStackTrace();
        }
        return timeDifferenceFound;
    }

    /**
     * Whole days from now until trialExpiryDate using getDateDiff; negative after expiry and 0
     * when the date cannot be parsed.
     */
    public int getNumberOfDaysRemainingForTrialUsers() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'");
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        Date currentDate = c.getTime();
        String currentTime = simpleDateFormat.format(currentDate);
        SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        long date = getDateDiff(formatt, currentTime, trialExpiryDate);
        int dayDifference = (int) date;
        return dayDifference;
    }

    /**
     * Asks the server for its time and, on a body with an integer "time" field, reloads the saved
     * tokens and starts refreshTokens; a network error shows the load-failed toast.
     */
    public void getServerTimeStamp() {
        String urlForusersEndPoint = url + "getTime";
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    urlForusersEndPoint,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            SharedPreferences preferencess = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                            // The tokens come from preferences rather than the static fields, so a
                            // refresh always starts from the last saved session.
                            token = preferencess.getString("token", "");
                            refreshToken = preferencess.getString("refreshToken", "");
                            expiryToken = preferencess.getInt("expiryToken", 0);
                            try {
                                JSONObject serverTimeStamp = new JSONObject(response);
                                // A missing or non-integer "time" throws JSONException, which is
                                // only printed, so the token refresh never starts and the screen
                                // keeps its lock.
                                int currentTimeStampOnServer = serverTimeStamp.getInt("time");
                                int expiryTokenInMilliseconds = expiryToken * 1000;
                                int timeToWaitBeforeTokenRefresh = expiryTokenInMilliseconds - 1000;
                                refreshTokens();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // On Error Listener
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Unlocks the page and shows the toast; there is no retry.
                    showLoadFailed();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests the first page of latest judgments for the current user type with the bearer token,
     * and on a judgments body updates the badge and the user type in the backend.
     */
    public void loadNextDataFromApi() {
        String latestJudgmentsUrl = "";
        try {
            Log.d("GridUrl", url + "nearlaw/latestjudgments" + "/" + 0 + "?usertype=" + userType);
            // Page 0 with userType as a query value, for example base +
            // "nearlaw/latestjudgments/0?usertype=Free".
            latestJudgmentsUrl = url + "nearlaw/latestjudgments" + "/" + 0 + "?usertype=" + userType;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    latestJudgmentsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Marks that a response arrived, so later resumes rerun the whole
                                // refresh chain through onResume.
                                insideBundle = true;
                                JSONObject checkResultFromAPI = new JSONObject(response);
                                // A body with a "result" string ends here with no further step;
                                // the judgments branch runs from the catch only when that field is
                                // absent or the body is not a JSON object.
                                String s = checkResultFromAPI.getString("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // a response without "result" carries the judgments; show their total on the notification icon
                                if (!isBackPressedHomePage) {
                                    Userss latestJudgments = new Gson().fromJson(response, Userss.class);
                                    // Skipped while the page is paused or back was pressed;
                                    // otherwise it continues the chain, whose success fetches
                                    // bookmarks and unlocks the page.
                                    updateUserTypeInBackend(id);
                                    Integer hitCount = latestJudgments.getHits().getTotal();
                                    final String hitCountInString = Integer.toString(hitCount);
                                    // Posting puts setCount behind the current main-thread work
                                    // rather than running it from inside the response callback.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCount(GridViewHomePage.this, hitCountInString);
                                        }
                                    });
                                }

                            }
                        }
                        // On Error Listener
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    showLoadFailed();
                }

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Built each time Volley sends the request, so it uses the token held at that
                    // moment.
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }

            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Also marks the page as left even when this first press does not exit, so a pending
        // judgments response skips the badge.
        isBackPressedHomePage = true;
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        // First press: only shows the custom toast and arms the exit.
        this.doubleBackToExitPressedOnce = true;
        Toast toast = new Toast(getApplicationContext());
        LayoutInflater layoutInflater = LayoutInflater.from(GridViewHomePage.this);
        View progressToast = layoutInflater.inflate(R.layout.my_toast, null);
        TextView progressText = (TextView) progressToast.findViewById(R.id.toastTextView);
        progressText.setText("Press BACK again to exit");
        toast.setView(progressToast);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

        // Disarms after 2000 ms, so two presses further apart than that never exit.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Builds the views, locks touch input, restores the session from intent extras or preferences,
     * starts the matching request chain, records device data in Firebase and wires the tiles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid_view_home_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title and no up arrow; the drawer toggle supplies the left icon.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        caseVoiceLayout = (LinearLayout) findViewById(R.id.caseVoiceLayout);
        refineSearchLayout = (LinearLayout) findViewById(R.id.refineSearchLayout);
        latestJudgmentsLayout = (LinearLayout) findViewById(R.id.latestJudgmentsLayout);
        importantJudgmentsLayout = (LinearLayout) findViewById(R.id.importantJudgmentsLayout);
        oftenCitedJudgementsLayout = (LinearLayout) findViewById(R.id.oftenCitedJudgementsLayout);
        landmarkJudgmentsLayout = (LinearLayout) findViewById(R.id.landmarkJudgmentsLayout);
        loadProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
        loadTransparentView = (View) findViewById(R.id.loadTransparentView);
        homepageConstraintLayout = (RelativeLayout) findViewById(R.id.homepageConstraintLayout);
        // Cleared only here, so after one tile has been used and the user returns, its flag stays
        // true when another tile is tapped.
        cameThroughLatestJudgement = false;
        cameThroughImportantJudgement = false;
        cameThroughLandmarkJudgement = false;
        cameThroughOftenCitedJudgement = false;

        // Links the drawer to the toolbar icon and keeps that icon in step with the drawer's open
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState(); // shows the drawer (hamburger) icon in the toolbar

        //Navigation view header
        navigationView.setNavigationItemSelectedListener(this);
        // The about entry is removed on every start, so it never shows in the drawer.
        navigationView.getMenu().removeItem(R.id.about);
        Intent myIntent = getIntent();
        Bundle extras = myIntent.getExtras();
        // Held so its title can be set to the sign-out text with the mobile number once that
        // number is known.
        final MenuItem item = menu.findItem(R.id.nav_logout);

        // Tints the spinner amber: older devices need a wrapped drawable, newer ones accept a
        // colour filter with SRC_IN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Use the drawable from before Lollipop
            Drawable mDrawable = loadProgressBar.getIndeterminateDrawable();
            mDrawable = DrawableCompat.wrap(mDrawable);
            DrawableCompat.setTint(mDrawable, ContextCompat.getColor(getApplicationContext(), R.color.amber));
            loadProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(mDrawable));
        } else {
            // Use the Lollipop drawable
            loadProgressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getApplicationContext(), R.color.amber),
                    PorterDuff.Mode.SRC_IN);
        }
        // The overlay and NOT_TOUCHABLE block all input until getBookmarksOfUser or an error path
        // clears the flag.
        loadTransparentView.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Extras mean the launcher passed a fresh session, which is saved and used directly;
        // otherwise the saved session is checked with the server first.
        if (extras != null) {
            SimpleDateFormat simpleDateFormat_forCurrentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            Date currentDate = c.getTime();
            // Device time in the server-date pattern, kept in a static field.
            currentTimeStoredInSharedPref = simpleDateFormat_forCurrentTime.format(currentDate);

            // Any launch with extras must carry newUserLogin, since a missing key makes this null
            // and the equals call below would throw.
            newUser = myIntent.getStringExtra("newUserLogin");
            if (newUser.equals("New User")) {
                AlertDialog.Builder mBuilder_ContinueTrial = new AlertDialog.Builder(GridViewHomePage.this);
                View mView_continueTrial = LayoutInflater.from(GridViewHomePage.this).inflate(R.layout.free_trial_expiring, null);
                mBuilder_ContinueTrial.setView(mView_continueTrial);
                final AlertDialog dialog_Trial = mBuilder_ContinueTrial.create();
                // Not cancelable: only the continue button closes it; the store button opens the
                // premium listing and leaves the dialog up.
                dialog_Trial.setCancelable(false);
                dialog_Trial.show();
                Button goToPlayStoreButton = (Button) mView_continueTrial.findViewById(R.id.goToPlayStore);
                Button continueTrialButton = (Button) mView_continueTrial.findViewById(R.id.continueTrial);
                goToPlayStoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrolin.caselaw.acts.premium")));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.syrolin.caselaw.acts.premium")));
                        }
                    }
                });

                continueTrialButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Trial.dismiss();
                    }
                });

            }
            // Every session value is replaced from the intent; a missing string extra becomes null
            // and expiryToken falls back to 0.
            id = myIntent.getStringExtra("id");
            token = myIntent.getStringExtra("token");
            refreshToken = myIntent.getStringExtra("refreshToken");
            expiryToken = myIntent.getIntExtra("expiryToken", 0);
            userType = myIntent.getStringExtra("usertype");
            mobileNumber = myIntent.getStringExtra("mobileNumber");
            trialExpiryDate = myIntent.getStringExtra("trialExpiryDate");
            // Saved so that a later start without extras can restore the same session.
            SharedPreferences preferencess = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencess.edit();
            editor.putString("mobileNumber", mobileNumber);
            editor.putString("id", id);
            editor.putString("usertype", userType);
            editor.putString("trialExpiryDate", trialExpiryDate);
            editor.putString("token", token);
            editor.putString("refreshToken", refreshToken);
            editor.putInt("expiryToken", expiryToken);
            editor.apply();

            // apply updates the in-memory preferences at once, so this read already sees the
            // number just put; "Free" is only the fallback for a missing key.
            prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            String notGot = "Free";
            String mName = prefs.getString("mobileNumber", notGot);
            // Black "Sign Out" followed by the number in blue, rendered from HTML as the logout
            // item's title.
            stringBuilder.append("<font color='#000000'> Sign Out </font>" + "( " + "<font color='#3f51b5'>" + mName + " </font>)");
            item.setTitle(Html.fromHtml(stringBuilder.toString()));
            // No token refresh on this path; the judgments request uses the token straight from
            // the intent.
            loadNextDataFromApi();
        } else {
            // Reads the same keys the extras path writes, with "" as the fallback for every string
            // and 0 for expiryToken.
            newPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            id = newPrefs.getString("id", "");
            userType = newPrefs.getString("usertype", "");
            token = newPrefs.getString("token", "");

            trialExpiryDate = newPrefs.getString("trialExpiryDate", "");
            refreshToken = newPrefs.getString("refreshToken", "");
            mobileNumber = newPrefs.getString("mobileNumber", "");

            stringBuilder.append("<font color='#000000'> Sign Out </font>" + "( " + "<font color='#3F51B5'>" + mobileNumber + " </font>)");
            item.setTitle(Html.fromHtml(stringBuilder.toString()));
            expiryToken = newPrefs.getInt("expiryToken", 0);
            // Starts server time, then token refresh, then judgments; each step only runs on the
            // previous one's success.
            getServerTimeStamp();
            // Runs before the asynchronous response, which sets it back to true once judgments
            // arrive.
            insideBundle = false;

        }

        // Firebase writes need a non-empty Firebase id from SplashScreen; any exception here, such
        // as a null mobile number, is printed and startup goes on.
        try {
            String timeWithMinutes = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                isFirstRun = true;
                UserToken usertoken = new UserToken(mobileNumber, SplashScreen.token, timeWithMinutes, "", String.valueOf(SplashScreen.versionNumber), userType);
                // Device info goes under the mobile number, SplashScreen's date and its Firebase
                // id.
                SplashScreen.gDatabaseReference.child(mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("deviceInfo").setValue(usertoken);

                DatabaseReference gDatabaseRef = FirebaseDatabase.getInstance().getReference("users_token");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                String timeWithMinutesForToken = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

                // The messaging token is only stored when SplashScreen's token is longer than five
                // characters after trimming.
                if (SplashScreen.token != null && SplashScreen.token.trim().length() > 5) {
                    gDatabaseRef.child(mobileNumber).child("mobile").setValue(mobileNumber);
                    gDatabaseRef.child(mobileNumber).child("token").setValue(SplashScreen.newestToken);
                    gDatabaseRef.child(mobileNumber).child("date").setValue(currentDateandTime);
                    gDatabaseRef.child(mobileNumber).child("last_opened").setValue(timeWithMinutesForToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener removes itself at the first layout change and does nothing else.
        drawer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
            }
        });

        // Voice tile and refine-search tile open their screens with no analytics event.
        caseVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GridViewHomePage.this, eJudgement.class);
                GridViewHomePage.this.startActivity(i);
            }
        });
        refineSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GridViewHomePage.this, RefineSearch.class);
                GridViewHomePage.this.startActivity(i);
            }
        });

        latestJudgmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The four judgment tiles open the same LatestJudgement screen and differ only in
                // the flag they set and the event name they log.
                cameThroughLatestJudgement = true;
                Bundle bundle = new Bundle();
                bundle.putString("free_or_paid", TEST_CHECK);
                bundle.putString("user_mobile", mobileNumber);
                mFirebaseAnalytics.logEvent("clicked_on_latest_judg", bundle);
                Intent i = new Intent(GridViewHomePage.this, LatestJudgement.class);
                GridViewHomePage.this.startActivity(i);
            }
        });
        importantJudgmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameThroughImportantJudgement = true;
                Bundle bundle = new Bundle();
                bundle.putString("free_or_paid", TEST_CHECK);
                bundle.putString("user_mobile", mobileNumber);
                mFirebaseAnalytics.logEvent("clicked_on_important_judg", bundle);
                Intent i = new Intent(GridViewHomePage.this, LatestJudgement.class);
                GridViewHomePage.this.startActivity(i);
            }
        });
        oftenCitedJudgementsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameThroughOftenCitedJudgement = true;
                Bundle bundle = new Bundle();
                bundle.putString("free_or_paid", TEST_CHECK);
                bundle.putString("user_mobile", mobileNumber);
                mFirebaseAnalytics.logEvent("clicked_on_often_cited_judg", bundle);
                Intent i = new Intent(GridViewHomePage.this, LatestJudgement.class);
                GridViewHomePage.this.startActivity(i);
            }
        });
        landmarkJudgmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameThroughLandmarkJudgement = true;
                Bundle bundle = new Bundle();
                bundle.putString("free_or_paid", TEST_CHECK);
                bundle.putString("user_mobile", mobileNumber);
                mFirebaseAnalytics.logEvent("clicked_on_landmark_judg", bundle);
                Intent i = new Intent(GridViewHomePage.this, LatestJudgement.class);
                GridViewHomePage.this.startActivity(i);
            }
        });
    }

    /**
     * Keeps the inflated menu for setCount.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menuu, menu);
        defaultMenu = menu;
        return true;
    }

    /**
     * Records the close time under the same deviceInfo node that onCreate wrote; failures are
     * printed only.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            String timeWithMinutes = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                isFirstRun = true;
                SplashScreen.gDatabaseReference.child(mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("deviceInfo").child("appClosed").setValue(timeWithMinutes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local id shadows the static user id field throughout this method. Every branch falls
     * through to closing the drawer and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Profile and edit entries only close the drawer.
        if (id == R.id.nav_profile) {
        } else if (id == R.id.latest_eJudgements) {
            Bundle bundle = new Bundle();
            bundle.putString("free_or_paid", TEST_CHECK);
            bundle.putString("user_mobile", mobileNumber);
            mFirebaseAnalytics.logEvent("clicked_on_latest_judg", bundle);
            Intent i = new Intent(this, LatestJudgement.class);
            cameThroughLatestJudgement = true;
            startActivity(i);
        } else if (id == R.id.important_eJudgements) {
            Bundle bundle = new Bundle();
            bundle.putString("free_or_paid", TEST_CHECK);
            bundle.putString("user_mobile", mobileNumber);
            mFirebaseAnalytics.logEvent("clicked_on_important_judg", bundle);
            Intent i = new Intent(this, LatestJudgement.class);
            cameThroughImportantJudgement = true;
            startActivity(i);

        } else if (id == R.id.oftenCited_eJudgements) {
            Bundle bundle = new Bundle();
            bundle.putString("free_or_paid", TEST_CHECK);
            bundle.putString("user_mobile", mobileNumber);
            mFirebaseAnalytics.logEvent("clicked_on_often_cited_judg", bundle);
            Intent i = new Intent(this, LatestJudgement.class);
            cameThroughOftenCitedJudgement = true;
            startActivity(i);

        } else if (id == R.id.landmark_eJudgements) {
            Bundle bundle = new Bundle();
            bundle.putString("free_or_paid", TEST_CHECK);
            bundle.putString("user_mobile", mobileNumber);
            mFirebaseAnalytics.logEvent("clicked_on_landmark_judg", bundle);
            Intent i = new Intent(this, LatestJudgement.class);
            cameThroughLandmarkJudgement = true;
            startActivity(i);
        } else if (id == R.id.nav_pedit) {
        } else if (id == R.id.nav_advSearch) {
            // Logs the refine click under a fresh push key in the session's node; a failure here
            // is printed and the screen still opens.
            try {
                fbID = SplashScreen.gDatabaseReference.push().getKey();
                String timeWithMinutes = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                    SplashScreen.gDatabaseReference.child(mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("refine").child(fbID).setValue(timeWithMinutes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("free_or_paid", TEST_CHECK);
            bundle.putString("user_mobile", mobileNumber);
            mFirebaseAnalytics.logEvent("clicked_on_refine", bundle);
            startActivity(new Intent(this, RefineSearch.class));
        } else if (id == R.id.nav_eJudgements) {
            startActivity(new Intent(this, eJudgement.class));
        } else if (id == R.id.nav_contact) {
            startActivity(new Intent(this, Contact.class));
        } else if (id == R.id.website) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://lexbrief.example/"));
            startActivity(Intent.createChooser(browserIntent, "Open Website using..."));
        } else if (id == R.id.nav_terms) {

            Intent webIntent = new Intent(this, TermsAndConditions.class);
            webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(webIntent);

        } else if (id == R.id.nav_share) {
            shareIt();
        } else if (id == R.id.nav_logout) {
            Bundle bundle = new Bundle();
            bundle.putString("free_or_paid", TEST_CHECK);
            bundle.putString("user_mobile", mobileNumber);
            mFirebaseAnalytics.logEvent("clicked_on_logout", bundle);
            TEST_CHECK = null;
            // Both editors point at the same preferences file, so the saved session is wiped, with
            // commit writing it to disk before the login screen starts.
            SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences newPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            SharedPreferences.Editor editor1 = newPrefs.edit();
            editor.clear();
            editor.clear().commit();
            editor1.clear().commit();
            // NEW_TASK with CLEAR_TASK starts login in a fresh task and removes the existing
            // activities, so back cannot return here.
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (id == R.id.payment_gateway) {
            // Same click record as the payment dialog, followed by an analytics event and the
            // GoPremium screen.
            DatabaseReference gDatabaseRef = FirebaseDatabase.getInstance().getReference("users_clicked_subscribe");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
            GoPremium.subscribeFbID = SplashScreen.gDatabaseReference.push().getKey();
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
            String timeWithMinutes = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            gDatabaseRef.child(mobileNumber).child(currentDateandTime).child(GoPremium.subscribeFbID).child("mobile").setValue(mobileNumber);
            gDatabaseRef.child(mobileNumber).child(currentDateandTime).child(GoPremium.subscribeFbID).child("time").setValue(timeWithMinutes);

            Bundle bundle = new Bundle();
            bundle.putString("free_or_paid", TEST_CHECK);
            bundle.putString("user_mobile", mobileNumber);
            mFirebaseAnalytics.logEvent("clicked_on_subscribe_to_premium", bundle);
            Intent k = new Intent(this, GoPremium.class);
            startActivity(k);
        } else if (id == R.id.nav_users) {
            startActivity(new Intent(this, Profile.class));
        } else if (id == R.id.nav_bookmarks) {
            startActivity(new Intent(this, BookmarkList.class));
        } else if (id == R.id.nav_annotations) {
            startActivity(new Intent(this, AnnotationList.class));
        }
        // The drawer is looked up again before closing, even after a branch has started another
        // activity or finished this one.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Toolbar actions; ids not handled here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.bookmarkIcon:
                startActivity(new Intent(this, BookmarkList.class));
                break;
            // The notification icon behaves like the latest-judgments tile, including its flag and
            // event.
            case R.id.notifyIcon:
                Bundle bundle = new Bundle();
                bundle.putString("free_or_paid", TEST_CHECK);
                bundle.putString("user_mobile", mobileNumber);
                mFirebaseAnalytics.logEvent("clicked_on_latest_judg", bundle);
                Intent i = new Intent(this, LatestJudgement.class);
                cameThroughLatestJudgement = true;
                startActivity(i);
                break;
            case R.id.contactIcon:
                startActivity(new Intent(this, Contact.class));
                break;
            default:
                // Unknown items get the framework's default handling and its result.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * Marks the page as left so a judgments response arriving while it is hidden does not update
     * the badge or the user type.
     */
    @Override
    protected void onPause() {
        isBackPressedHomePage = true;
        super.onPause();
    }

    /**
     * Blanks the badge every time the menu is prepared; the count from the judgments response is
     * written afterwards through setCount.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
// Set the message count
        setCount(this, "");
        return true;
    }

    /**
     * Clears the left-page mark and, once any judgments response has been seen, reruns the
     * server-time, refresh and load chain on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isBackPressedHomePage = false;
        if (insideBundle) {
            getServerTimeStamp();
        }
    }

    /** Frees the page that a failed load would leave locked behind its spinner, and says so. */
    private void showLoadFailed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadProgressBar.setVisibility(View.GONE);
        loadTransparentView.setVisibility(View.GONE);
        Toast toast = new Toast(getApplicationContext());
        LayoutInflater layoutInflater = LayoutInflater.from(GridViewHomePage.this);
        View progressToast = layoutInflater.inflate(R.layout.my_toast, null);
        TextView progressText = (TextView) progressToast.findViewById(R.id.toastTextView);
        progressText.setText("Something went wrong");
        toast.setView(progressToast);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Exchanges the saved refresh token for new tokens and the current user, decides the user type
     * from the expiry dates, then either saves and loads judgments or reports the downgrade to the
     * backend.
     */
    public void refreshTokens() {

        String urlForusersEndPoint = url + "users/refreshTokens";
        // Restores the saved tokens because the header and params below read the static fields
        // when the request is sent.
        SharedPreferences preferencess = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        token = preferencess.getString("token", "");
        refreshToken = preferencess.getString("refreshToken", "");
        expiryToken = preferencess.getInt("expiryToken", 0);
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    urlForusersEndPoint,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            boolean needToSave = false;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Missing token, refreshToken, expiryToken, user, usertype or
                                // trialexpirydate throws JSONException and ends in the load-failed
                                // toast.
                                token = jsonObject.getString("token");
                                refreshToken = jsonObject.getString("refreshToken");
                                expiryToken = jsonObject.getInt("expiryToken");
                                JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                                userType = jsonObject1.getString("usertype");
                                trialExpiryDate = jsonObject1.getString("trialexpirydate");
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                Calendar c = Calendar.getInstance();
                                c.setTime(new Date());
                                Date currentDate = c.getTime();
                                String currentTime = simpleDateFormat.format(currentDate);
                                if (userType != null && userType.trim().length() > 2) {
                                    // Trial and Paid both count whole days to an expiry; zero or
                                    // fewer means expired, and an unparseable date also gives 0.
                                    if (userType.trim().equals("Trial")) {
                                        SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                                        long date = getDateDiff(formatt, currentTime, trialExpiryDate);
                                        int dayDifference = (int) date;
                                        // A trial ending 20 hours ahead gives 0 and becomes Free,
                                        // while 3 days 5 hours ahead gives 3 and is kept.
                                        if (dayDifference <= 0) {
                                            needToSave = false;
                                            userType = "Free";
                                            userTypeChanged(token);
                                        } else {
                                            needToSave = true;
                                        }
                                    } else if (userType.trim().equals("Paid")) {
                                        // Paid users are checked against expirydate, and that
                                        // value replaces trialExpiryDate in memory.
                                        trialExpiryDate = jsonObject1.getString("expirydate");
                                        SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        long date = getDateDiff(formatt, currentTime, trialExpiryDate);
                                        int dayDifference = (int) date;

                                        if (dayDifference <= 0) {
                                            needToSave = false;
                                            userType = "Free";
                                            userTypeChanged(token);
                                        } else {
                                            needToSave = true;
                                        }
                                    } else if (userType.trim().equals("Free")) {
                                        // Free needs no date check; any other user type saves
                                        // nothing and loads nothing.
                                        needToSave = true;
                                    }
                                }

                                // The expiry date is not among the saved keys; the downgrade path
                                // saves through userTypeChanged only after the backend confirms.
                                if (needToSave) {
                                    SharedPreferences preferencess = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferencess.edit();
                                    editor.putString("usertype", userType);
                                    editor.putString("token", token);
                                    editor.putString("refreshToken", refreshToken);
                                    editor.putInt("expiryToken", expiryToken);
                                    editor.apply();
                                    loadNextDataFromApi();
                                }

                            } catch (JSONException e) {
                                // A malformed body unlocks the page and shows the toast, the same
                                // as a network error.
                                showLoadFailed();
                            }
                        }
                        // On Error Listener
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showLoadFailed();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // This request authenticates with the refresh token, not the access token.
                    headers.put("Authorization", "Bearer " + refreshToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sent as a form body, carrying both tokens as loaded from preferences.
                    params.put("refreshToken", refreshToken);
                    params.put("token", token);

                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to Share.png in the external storage root and also adds it to the media
     * gallery; write failures are printed and swallowed.
     */
    public void saveBitmap(Bitmap bmp) {

        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;
        File file = new File(path, "Share.png");
        // Assigned before the write, so it is set even when the write fails.
        myPath = new File(path, "Share.png");
        // the File to save to
        try {
            fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut); // saving the Bitmap to a file compressed as a JPEG
            fOut.flush();
            fOut.close();
            // Adds a second copy to the shared media store, titled "Screen".
            MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "Screen", "screen");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes count into the badge layer of the notify icon, reusing the layer's CountDrawable when
     * one is there. Must run after onCreateOptionsMenu, and the icon must be a LayerDrawable
     * holding the ic_group_count layer, or the cast or lookup fails.
     */
    public void setCount(Context context, String count) {
        MenuItem menuItem = defaultMenu.findItem(R.id.notifyIcon);
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        CountDrawable badge;
        // Reuse drawable if possible
        if (reuse != null && reuse instanceof CountDrawable) {
            // The first call puts a new CountDrawable in the layer; later calls find it and only
            // change its count.
            badge = (CountDrawable) reuse;
        } else {
            badge = new CountDrawable(context);
        }
        badge.setCount(count);
        // mutate gives this icon its own drawable state, so the change does not reach other users
        // of the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    /**
     * PUTs the current user type for id, and on a "successful" reply loads bookmarks and
     * annotations, which unlocks the page, and takes the user type from the reply.
     */
    public void updateUserTypeInBackend(String id) {
        String urlForUsersEndpoint = url + "users/" + id;
        stringRequest = new StringRequest(Request.Method.PUT,
                urlForUsersEndpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // Only the exact trimmed word "successful" continues; any other
                            // message, or a body without "msg", ends quietly with the page still
                            // locked.
                            if (msg.trim() != null && msg.trim().length() > 1 && msg.trim().equals("successful")) {
                                // get user here for bookmarks and annotations
                                getBookmarksOfUser(GridViewHomePage.this);
                                // The returned user type replaces the static one for later
                                // requests, but it is not saved to preferences here.
                                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                                userType = jsonObject1.getString("usertype").trim();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On Error Listener
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clear screen and exit
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loadProgressBar.setVisibility(View.GONE);
                loadTransparentView.setVisibility(View.GONE);
                // Same indefinite Snackbar as the token error, whose Close action finishes the
                // activity.
                Snackbar.make(homepageConstraintLayout, "Could not connect to server. Please restart the LexBrief app.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Close", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when Volley sends the request, so it carries userType as it stands at that
                // moment.
                params.put("usertype", userType);
                return params;
            }
        };

        // Same fixed 15-second timeout and zero retry count as the token request.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(GridViewHomePage.this).addToRequestQueue(stringRequest);
    }

    /**
     * Reports the downgraded user type to the backend using the token passed in; on success it
     * saves the session and reloads judgments.
     */
    public void userTypeChanged(String temporaryToken) {
        String urlForUsersEndpoint = url + "users/" + id;
        // Copied into a final local so the anonymous request below can put it in its header.
        final String temp = temporaryToken;
        stringRequest = new StringRequest(Request.Method.PUT,
                urlForUsersEndpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // Only a "successful" reply saves anything; other replies and parse
                            // errors leave the saved session as it was.
                            if (msg.trim() != null && msg.trim().length() > 1 && msg.trim().equals("successful")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                                userType = jsonObject1.getString("usertype").trim();
                                //save this user in shared preference
                                SharedPreferences preferencess = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferencess.edit();
                                // Saves the confirmed user type together with the tokens that
                                // refreshTokens set before calling here.
                                editor.putString("usertype", userType);
                                editor.putString("token", token);
                                editor.putString("refreshToken", refreshToken);
                                editor.putInt("expiryToken", expiryToken);
                                editor.apply();
                                // Reloads judgments for the new type, which goes on into the
                                // user-type update and the bookmark load.
                                loadNextDataFromApi();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On Error Listener
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed; nothing on screen changes here.
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The caller's token is used here, not the static token read at send time.
                headers.put("Authorization", "Bearer " + temp);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Carries the user type the caller has already set to "Free".
                params.put("usertype", userType);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


}
