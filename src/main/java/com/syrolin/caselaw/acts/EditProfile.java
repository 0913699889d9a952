/*
 * Edits the signed-in user's profile on two tabs and saves it to the server through a chain of
 * Volley requests. Pressing save copies the form values from the two fragments' static views into
 * Profile's static fields and a ten-element array, then calls getServerTimeStamp. Its success
 * calls refreshTokens, which stores fresh tokens in GridViewHomePage. Depending on the account
 * type and the days left, it then calls saveUsersData directly, or first calls userTypeChanged to
 * set the type to Free. The steps share static state in GridViewHomePage and Profile, and the
 * array's element order is what saveUsersData maps to request fields.
 */
package com.syrolin.caselaw.acts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity {

    TabLayout tabLayout;

    ViewPager viewPager;

    ProgressBar progressBar;

    public static final String UserProfilePreference = "UserProfile";

    /**
     * Static so it can be read after this activity finishes. It is cleared in onCreate and set to
     * true only after the server answers a save with "successful".
     */
    static boolean profileUpdated;

    TextView saveButton;

    /**
     * Kept so that a later attempt that finds the device online can dismiss the indefinite offline
     * snackbar left by an earlier attempt.
     */
    Snackbar snackbar;

    /**
     * Prefix of every endpoint used here: getTime, users/refreshTokens, and users/ followed by
     * GridViewHomePage.id.
     */
    String baseUrl = "https://api.example/";

    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        saveButton = (TextView) findViewById(R.id.saveButton);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The pager gets its adapter before setupWithViewPager below, so the tabs are built from
        // the two page titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Reset on every creation so a true value always comes from a save made in this instance.
        profileUpdated = false;

        backButton = (ImageView) findViewById(R.id.back);

        // Keeps the soft keyboard closed when the screen opens, even though the first tab holds
        // text fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the form through static view fields of the two fragments, so both
                // fragments' views must already be created when save is pressed.
                Profile.userName = PersonalInfoFragment.nameEditText.getText().toString().trim();

                Profile.contactNo = PersonalInfoFragment.mobileEditText.getText().toString().trim();

                Profile.emailId = PersonalInfoFragment.emailEditText.getText().toString().trim();

                Profile.age = PersonalInfoFragment.ageEditText.getText().toString().trim();

                Profile.gender = PersonalInfoFragment.genderSpinner.getSelectedItem().toString().trim();

                Profile.practiceArea = ProfessionalInfoFragment.primaryPracticeAreaSpinner.getSelectedItem().toString().trim();

                Profile.secondaryPracticeArea = ProfessionalInfoFragment.secondaryPracticeAreaSpinner.getSelectedItem().toString().trim();

                Profile.tertiaryPracticeArea = ProfessionalInfoFragment.tertiaryPracticeAreaSpinner.getSelectedItem().toString().trim();

                Profile.bciEnrollmentNo = ProfessionalInfoFragment.bciEnrollmentNoEditText.getText().toString().trim();

                Profile.state = PersonalInfoFragment.stateSpinner.getSelectedItem().toString().trim();

                // Index order is a contract with getParams in saveUsersData: 0 name, 1 contact, 2
                // email, 3 age, 4 gender, 5 to 7 the three practice areas, 8 enrollment number, 9
                // state. Reordering here without changing that mapping would send values under the
                // wrong keys.
                String [] profileValues = {Profile.userName, Profile.contactNo,
                Profile.emailId, Profile.age, Profile.gender, Profile.practiceArea,
                Profile.secondaryPracticeArea, Profile.tertiaryPracticeArea, Profile.bciEnrollmentNo
                , Profile.state};

                getServerTimeStamp(profileValues);


            }
        });

    }

    /**
     * Registers the two tabs in order, so position 0 is personal info and position 1 is
     * professional info.
     */
    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new PersonalInfoFragment(), "Personal Info.");

        adapter.addFragment(new ProfessionalInfoFragment(), "Professional Info.");

        viewPager.setAdapter(adapter);

    }

    /**
     * Holds fragments and their titles in two parallel lists; getItem and getPageTitle read the
     * same index, so both lists must grow together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {

            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * The only way entries are added, which keeps the fragment and title lists the same
         * length.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Returns whole days from startDate to endDate, truncated toward zero. If either string fails
     * to parse, it prints the exception and returns 0.
     */
    public long getDateDiff(SimpleDateFormat dateFormat, String startDate, String endDate) {
        long diff = 0;
        try {
            // The format is parsed fresh for each string. Its 'Z' is a quoted literal, so both
            // strings are read in the device's default time zone.
            diff = dateFormat.parse(endDate).getTime() - dateFormat.parse(startDate).getTime();

            // For example, 36 hours (129,600,000 ms) gives 1, minus 36 hours gives -1, and minus
            // 12 hours gives 0.
            diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return diff;
    }

    /**
     * First step of a save: shows the progress bar and issues a GET to getTime. Only the success
     * of this request matters; its body is not read, and a success moves on to refreshTokens with
     * the same values.
     */
    public void getServerTimeStamp(final String[] values) {

        progressBar.setVisibility(View.VISIBLE);

        String url = baseUrl + "getTime";

        try {


            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        // The response string is ignored; reaching this callback is what lets the
                        // save continue.
                        refreshTokens(values);

                    } catch (Exception e) {

                        // Only an exception thrown while starting the token refresh ends up here;
                        // the toast uses the app's custom my_toast layout.
                        Toast toastMessage = new Toast(EditProfile.this);

                        LayoutInflater inflater = LayoutInflater.from(EditProfile.this);

                        View v = inflater.inflate(R.layout.my_toast, null);

                        TextView toastTextView = (TextView) v.findViewById(R.id.toastTextView);

                        toastTextView.setText("Something went wrong. Please try again");

                        toastMessage.setView(v);

                        toastMessage.setDuration(Toast.LENGTH_SHORT);

                        toastMessage.show();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressBar.setVisibility(View.GONE);

                    Toast toastMessage = new Toast(EditProfile.this);

                    LayoutInflater inflater = LayoutInflater.from(EditProfile.this);

                    View v = inflater.inflate(R.layout.my_toast, null);

                    TextView toastTextView = (TextView) v.findViewById(R.id.toastTextView);

                    toastTextView.setText("Something went wrong. Please try again");

                    toastMessage.setView(v);

                    toastMessage.setDuration(Toast.LENGTH_SHORT);

                    toastMessage.show();

                }
            });

            // 20-second timeout, zero retries: a slow or failed request goes straight to the error
            // listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Sets Volley's global static debug flag off; it affects all requests, not just this
            // one.
            VolleyLog.DEBUG = false;

            VolleySingleton.getInstance(EditProfile.this).addToRequestQueue(stringRequest);

        } catch (Exception e) {

            e.printStackTrace();

            Toast toastMessage = new Toast(EditProfile.this);

            LayoutInflater inflater = LayoutInflater.from(EditProfile.this);

            View v = inflater.inflate(R.layout.my_toast, null);

            TextView toastTextView = (TextView) v.findViewById(R.id.toastTextView);

            toastTextView.setText("Something went wrong. Please try again");

            toastMessage.setView(v);

            toastMessage.setDuration(Toast.LENGTH_SHORT);

            toastMessage.show();

        }

    }

    /** Hides the spinner that a failed token refresh would leave on, and says so. */
    private void showSaveFailed() {
        progressBar.setVisibility(View.GONE);

        Toast toastMessage = new Toast(EditProfile.this);

        LayoutInflater inflater = LayoutInflater.from(EditProfile.this);

        View v = inflater.inflate(R.layout.my_toast, null);

        TextView toastTextView = (TextView) v.findViewById(R.id.toastTextView);

        toastTextView.setText("Something went wrong. Please try again");

        toastMessage.setView(v);

        toastMessage.setDuration(Toast.LENGTH_SHORT);

        toastMessage.show();
    }

    /**
     * Second step: posts the stored token pair and replaces the tokens and account data in
     * GridViewHomePage with the server's. For Trial or Paid accounts, 0 or fewer days to expiry
     * downgrades the account through userTypeChanged. Otherwise the tokens are persisted and the
     * profile is saved. Any other account type ends the chain with nothing further sent.
     */
    public void refreshTokens(final String[] values) {

        String url = baseUrl + "users/refreshTokens";

        try {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject jSONObject = new JSONObject(response);

                        // A missing key or wrong type in any of these reads throws JSONException,
                        // which ends in showSaveFailed.
                        GridViewHomePage.token = jSONObject.getString("token");

                        GridViewHomePage.refreshToken = jSONObject.getString("refreshToken");

                        GridViewHomePage.expiryToken = jSONObject.getInt("expiryToken");

                        JSONObject jSONObject1 = jSONObject.getJSONObject("user");

                        GridViewHomePage.userType = jSONObject1.getString("usertype");

                        GridViewHomePage.trialExpiryDate = jSONObject1.getString("trialexpirydate");

                        // Now is formatted with the same pattern getDateDiff parses, so both sides
                        // of the day difference are read the same way.
                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


                        Calendar cal = Calendar.getInstance();

                        cal.setTime(new Date());

                        String newTimeStamp = formatter1.format(cal.getTime());

                        // only a known, still valid user type leads to saving the profile directly
                        boolean updateValues = false;

                        // A type of null or under three characters after trimming skips every
                        // branch, so updateValues stays false.
                        if (GridViewHomePage.userType != null && GridViewHomePage.userType.trim().length() > 2) {

                            if (GridViewHomePage.userType.trim().equals("Trial")) {

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                                // With 0.5 days left, getDateDiff returns 0 and the account is
                                // downgraded. With 1.5 days left it returns 1 and the save
                                // proceeds.
                                int proDiffDays = (int) getDateDiff(dateFormat, newTimeStamp, GridViewHomePage.trialExpiryDate);

                                if (proDiffDays <= 0) {

                                    GridViewHomePage.userType = "Free";

                                    userTypeChanged(values);

                                } else {

                                    updateValues = true;
                                }

                            } else if (GridViewHomePage.userType.trim().equals("Paid")) {

                                // For paid accounts the expiry comes from "expirydate" instead,
                                // stored in the same trialExpiryDate field.
                                GridViewHomePage.trialExpiryDate = jSONObject1.getString("expirydate");

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                                int proDiffDays = (int) getDateDiff(dateFormat, newTimeStamp, GridViewHomePage.trialExpiryDate);

                                if (proDiffDays <= 0) {

                                    GridViewHomePage.userType = "Free";

                                    userTypeChanged(values);

                                } else {

                                    updateValues = true;
                                }

                            } else if (GridViewHomePage.userType.trim().equals("Free")) {

                                // Free accounts have no expiry to check and go straight to saving.
                                updateValues = true;

                            }

                        }


                        if (updateValues) {

                            // Mode 0 is Context.MODE_PRIVATE. The tokens and type are stored
                            // before the profile request is sent.
                            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", 0).edit();

                            editor.putString("usertype", GridViewHomePage.userType);

                            editor.putString("token", GridViewHomePage.token);

                            editor.putString("refreshToken", GridViewHomePage.refreshToken);

                            editor.putInt("expiryToken", GridViewHomePage.expiryToken);

                            editor.apply();

                            saveUsersData(values);

                        }

                    } catch (JSONException e) {

                        showSaveFailed();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    showSaveFailed();

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The refresh token, not the access token, is the bearer credential for this
                    // endpoint.
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> refreshLogin = new HashMap<>();

                    // Both tokens are also sent as form parameters in the POST body.
                    refreshLogin.put("refreshToken", GridViewHomePage.refreshToken);

                    refreshLogin.put("token", GridViewHomePage.token);

                    return refreshLogin;
                }

            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyLog.DEBUG = false;

            VolleySingleton.getInstance(EditProfile.this).addToRequestQueue(stringRequest);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Final step: sends the ten profile values in a PUT to users/{id} with the access token. While
     * it runs, Profile.isLoading is true and the window ignores touches. Every outcome except a
     * non-"successful" message clears both and hides the progress bar. Offline and failure paths
     * show an indefinite snackbar whose Reload calls this method again with the same values.
     */
    public void saveUsersData(final String[] values) {

        Profile.isLoading = true;

        // Blocks all touches on the window until the request ends, so the form can't be edited or
        // resubmitted mid-save.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        progressBar.setVisibility(View.VISIBLE);

        try {

            // The connectivity check runs right here, before deciding between the snackbar and the
            // request.
            boolean onLine = new CheckInternetConnection().doInBackground(EditProfile.this);

            if (!onLine) {

                snackbar = Snackbar.make(findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Reload", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Retries the whole save with the same array; the token refresh is
                                // not repeated.
                                saveUsersData(values);

                            }
                        });

                snackbar.show();

                // Fully qualified because the nested ViewPagerAdapter in this class would
                // otherwise shadow the top-level class that owns this static flag.
                com.syrolin.caselaw.acts.ViewPagerAdapter.isVolleyRunning = false;

                progressBar.setVisibility(View.GONE);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            } else {

                // Clears an offline snackbar left by an earlier attempt before sending.
                if (snackbar != null) {

                    if (snackbar.isShownOrQueued()) {

                        snackbar.dismiss();

                    }

                }

                String url = baseUrl + "users/" + GridViewHomePage.id;

                StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Touches are allowed again as soon as any response arrives, before
                            // the body is checked.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            JSONObject jSONObject = new JSONObject(response);

                            String msgReceived = jSONObject.getString("msg");


                            if (msgReceived.trim() != null && msgReceived.trim().length() > 1) {

                                // Only the exact message "successful" (after trimming) finishes
                                // the save; the account type from the response's "result" replaces
                                // the local one.
                                if (msgReceived.trim().equals("successful")) {

                                    progressBar.setVisibility(View.GONE);

                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    JSONObject jSONObject1 = jSONObject.getJSONObject("result");

                                    String currentUserType = jSONObject1.getString("usertype");

                                    GridViewHomePage.userType = currentUserType.trim();

                                    onBackPressed();

                                    // Still runs after onBackPressed, since finishing the activity
                                    // does not stop the current method.
                                    profileUpdated = true;

                                    Profile.isLoading = false;

                                }

                            }


                        } catch (JSONException e) {

                            e.printStackTrace();

                            Profile.isLoading = false;

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        Profile.isLoading = false;

                        progressBar.setVisibility(View.GONE);

                        snackbar = Snackbar.make(findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Reload", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        saveUsersData(values);

                                    }
                                });

                        snackbar.show();

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> profileParams = new HashMap<>();

                        // Keys follow the index order of the array built in the save click
                        // handler.
                        profileParams.put("username", values[0]);

                        profileParams.put("contactno", values[1]);

                        profileParams.put("emailid", values[2]);

                        profileParams.put("age", values[3]);

                        profileParams.put("gender", values[4]);

                        profileParams.put("practicearea", values[5]);

                        profileParams.put("secondarypracticearea", values[6]);

                        profileParams.put("tertiarypracticearea", values[7]);

                        profileParams.put("bcienrollmentno", values[8]);

                        profileParams.put("state", values[9]);

                        return profileParams;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String, String> headers = new HashMap<String, String>();

                        // Unlike the refresh call, this request uses the access token as the
                        // bearer credential.
                        headers.put("Authorization", "Bearer " + GridViewHomePage.token);

                        return headers;

                    }
                };

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        (int) TimeUnit.SECONDS.toMillis(20),
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                VolleyLog.DEBUG = false;

                VolleySingleton.getInstance(EditProfile.this).addToRequestQueue(stringRequest);

            }

        } catch (Exception e) {

            // Any exception while checking connectivity or building the request is shown as the
            // same offline snackbar with Reload, and touches are released.
            e.printStackTrace();

            Profile.isLoading = false;

            snackbar = Snackbar.make(findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Reload", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            saveUsersData(values);

                        }
                    });

            snackbar.show();

            progressBar.setVisibility(View.GONE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }

    }

    /**
     * Downgrade step: sends GridViewHomePage.userType, already set to "Free" by the caller, in a
     * PUT to users/{id}. On a "successful" reply it adopts the server's type, persists it with the
     * tokens, and then calls saveUsersData. A failure is only printed, and the save does not
     * continue.
     */
    public void userTypeChanged(final String[] values) {

        String url = baseUrl + "users/" + GridViewHomePage.id;

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jSONObject = new JSONObject(response);

                    String msgReceived = jSONObject.getString("msg");


                    if (msgReceived.trim() != null && msgReceived.trim().length() > 1) {

                        if (msgReceived.trim().equals("successful")) {

                            JSONObject jSONObject1 = jSONObject.getJSONObject("result");

                            String currentUserType = jSONObject1.getString("usertype");

                            GridViewHomePage.userType = currentUserType.trim();

                            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", 0).edit();

                            editor.putString("usertype", GridViewHomePage.userType);

                            editor.putString("token", GridViewHomePage.token);

                            editor.putString("refreshToken", GridViewHomePage.refreshToken);

                            editor.putInt("expiryToken", GridViewHomePage.expiryToken);

                            editor.apply();

                            // The profile save starts only after the server has confirmed the new
                            // type.
                            saveUsersData(values);

                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only printed; no message is shown and the save chain ends here.
                error.printStackTrace();

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + GridViewHomePage.token);

                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> loginParametersMap = new HashMap<>();

                loginParametersMap.put("usertype", GridViewHomePage.userType);

                return loginParametersMap;
            }
        };

        // A hand-written policy reporting a 15000 ms timeout and a retry count of 0; its retry
        // method returns without throwing.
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
            public void retry(VolleyError volleyError)
                    throws VolleyError {

            }
        });


        VolleySingleton.getInstance(EditProfile.this).addToRequestQueue(stringRequest);



    }

}
