/*
 * Launch entry point that sets per-launch session values in public static fields: the
 * usage-database reference, the launch day string, a fresh push key and the app version code. It
 * then starts OnClearFromRecentService and picks the next screen. A launch whose intent carries a
 * "casename" extra runs a citation search on the server, fills responseList and opens
 * NotificationCaseProfile at its first hit. Otherwise, or when that search yields nothing, a saved
 * mobile number decides between the home grid and Login. Every path ends in finish(), except a
 * network error, which leaves this screen up with a retry action.
 */
package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Launcher. Opens the usage record of this session, then opens the notified case, the home page
 * of a saved session, or Login.
 */
@Keep
public class SplashScreen extends AppCompatActivity {
    /**
     * firebaseID and myDate are reassigned in every onCreate, so a later launch in the same
     * process replaces the values of the earlier one.
     */
    public static String firebaseID, myDate, token, newestToken;
    public static DatabaseReference gDatabaseReference;
    public static int versionNumber;
    /**
     * Holds the hits of the latest notification search; NotificationCaseProfile is started with
     * positionIndex 0, the first entry here.
     */
    public static List<Hit> responseList = new ArrayList<>();
    public static Resources resourcesInSplashScreen;
    String url = "https://legalportal.example/";
    LinearLayout splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        splashLayout = (LinearLayout) findViewById(R.id.splashLayout);
        resourcesInSplashScreen = getResources();

        // Every screen writes its usage under users_activity/<mobile>/<myDate>/<firebaseID>.
        gDatabaseReference = FirebaseDatabase.getInstance().getReference("users_activity");
        // The pattern gives a two-digit day, the full month name in the default locale and a
        // four-digit year, joined by hyphens.
        myDate = new SimpleDateFormat("dd-MMMM-yyyy").format(Calendar.getInstance().getTime());
        // push().getKey() makes a new unique child key on the client without writing anything, so
        // each launch gets its own key.
        firebaseID = gDatabaseReference.push().getKey();
        try {
            // If the package lookup fails, versionNumber keeps its earlier value, which is 0 on a
            // first launch in the process.
            versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        startService(new Intent(this, OnClearFromRecentService.class));

        // A null extra means an ordinary launch; only a non-null case name leads to the server
        // search.
        String caseName = getIntent().getStringExtra("casename");
        if (caseName != null) {
            loadNotificationCase(caseName);
        } else {
            openNextScreen();
        }
    }

    private void openNextScreen() {
        // A saved session is recognised only by a non-null "mobileNumber" in these preferences;
        // usertype and other values are not checked here.
        SharedPreferences prefs = getSharedPreferences(GridViewHomePage.MY_PREFS_NAME, MODE_PRIVATE);
        if (prefs.getString("mobileNumber", null) != null) {
            startActivity(new Intent(this, GridViewHomePage.class));
        } else {
            startActivity(new Intent(this, Login.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void loadNotificationCase(final String caseName) {
        SharedPreferences prefs = getSharedPreferences(GridViewHomePage.MY_PREFS_NAME, MODE_PRIVATE);
        // The trimmed name is quoted as a citation query, so " 2019 ALLMR 12 " becomes
        // Citation:"2019 ALLMR 12"; Uri.encode then escapes the quotes and spaces for the URL.
        String citationQuery = "Citation:\"" + caseName.trim() + "\"";
        // With no saved usertype the parameter is sent empty, as "&usertype=".
        String searchUrl = url + "nearlaw/search/0?q=" + Uri.encode(citationQuery) + "&usertype=" + prefs.getString("usertype", "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, searchUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing means a failed parse leaves the list empty,
                        // which routes to openNextScreen below instead of showing the previous
                        // search's hit.
                        responseList.clear();
                        try {
                            Userss responseFromServer = new Gson().fromJson(response, Userss.class);
                            // Any exception here is swallowed, including a null result or null
                            // hits from an empty or unexpected body; the list then stays empty.
                            responseList.addAll(responseFromServer.getHits().getHits());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (responseList.isEmpty()) {
                            openNextScreen();
                            return;
                        }
                        Intent intent = new Intent(SplashScreen.this, NotificationCaseProfile.class);
                        intent.putExtra("positionIndex", 0);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The indefinite Snackbar keeps this activity open; Reload repeats the same search
                // for the same case name.
                Snackbar.make(splashLayout, "Could not connect to server. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Reload", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNotificationCase(caseName);
                    }
                }).show();
            }
        });
        // A new request queue is created on each call, including each Reload.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
