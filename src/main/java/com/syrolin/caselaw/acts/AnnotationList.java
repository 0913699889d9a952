/*
 * Shows the signed-in user's saved annotations in a swipe-refreshable list and pushes the
 * remaining set back to the server when one is deleted. Each load is a chain of Volley requests.
 * It starts with a time check on getTime, then a token refresh whose new tokens go into
 * GridViewHomePage's static fields and SharedPreferences, and ends with a fetch of the user record
 * for GridViewHomePage.mobileNumber whose annotations fill the static annotations list.
 * loadRecyclerView hands that same list object to AnnotationsAdapter, so a deletion in the adapter
 * shrinks it before deleteAnnotation sends the remainder in a PUT, and the reply replaces the
 * list's contents. Tapping or editing a row opens BookmarkCaseProfile and finishes this activity.
 * Failures at most steps hide the spinner and show a toast, while the Quietly variants drop their
 * own failures without any feedback.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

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
 * Implements OnRefreshListener so that a pull on the SwipeRefreshLayout reruns the whole load
 * chain through onRefresh.
 */
public class AnnotationList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    ProgressBar annotationsProgressBar;
    LinearLayout recyclerLinearLayout;
    TextView totalRecordsAnnotations;
    ImageView backButton;
    TextView toolbarName;
    RecyclerView recyclerView;
    View transparentView, transparentViewSecond;
    /**
     * Static, so it outlives any one instance of the activity. After a load, the adapter built in
     * loadRecyclerView holds this very list object, so clearing or refilling it changes the
     * adapter's data too.
     */
    static List<Annotation> annotations = new ArrayList<Annotation>();
    /**
     * Null until the first successful load binds the list.
     */
    private EndlessRecyclerViewScrollListener annotationsScrollListener;
    public AnnotationsAdapter annotationsAdapter;
    SwipeRefreshLayout annotationsRefreshLayout;
    /**
     * Set by onRefresh so that getServerTimeStamp leaves the central progress bar hidden while the
     * swipe indicator is already showing.
     */
    boolean isRefreshing;
    LinearLayout linearLayout;
    RelativeLayout toolbarLinearLayout;
    /**
     * Prefix for every request URL built in this class except the PUT in updateAnnotationsList,
     * which writes out the host itself.
     */
    String baseUrl = "https://casefinder.example/";
    /**
     * Holds the last user record parsed by getAnnotationsOfUser. updateAnnotationsList parses into
     * a local of the same name and leaves this field as it was.
     */
    GetUserDetails userDetails;

    /**
     * Last link of the load chain, run by refreshTokens once the new tokens are stored. It fetches
     * the user record as plain text and parses it with Gson, so bookmarks and annotations both
     * come from this one response.
     */
    public void getAnnotationsOfUser() {
        String URL = baseUrl + "users/userbycontactno/" + GridViewHomePage.mobileNumber;
        try{
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        Gson gson = new Gson();
                        // A body that doesn't match GetUserDetails makes Gson throw inside this
                        // try, so it ends in the catch below with the "Something went wrong"
                        // toast.
                        userDetails = gson.fromJson(response, GetUserDetails.class);
                        // BookmarkList's static bookmarks are replaced from the same response, so
                        // opening this screen refreshes that list as well.
                        BookmarkList.bookmarks = userDetails.getBookmarks();
                        // The server's annotations are copied out before the shared list is
                        // cleared. A record without annotations leaves the list empty.
                        List<Annotation> annotationsTemp = new ArrayList<Annotation>();
                        if (userDetails.getAnnotations() != null) {
                            annotationsTemp.addAll(userDetails.getAnnotations());
                        }
                        annotations.clear();
                        annotations.addAll(annotationsTemp);

                        if(annotations != null) {
                            // An empty result never reaches loadRecyclerView. The rows and count
                            // of an earlier load are cleared, the spinners are stopped here instead
                            // and a short toast is shown.
                            if(annotations.size()>=1) {
                                loadRecyclerView(annotations);
                            }
                            else {
                                totalRecordsAnnotations.setText("");
                                recyclerView.setAdapter(null);
                                annotationsProgressBar.setVisibility(View.GONE);
                                annotationsRefreshLayout.setRefreshing(false);
                                Toast toast;
                                // Built with a custom layout rather than makeText, so the message
                                // goes into toastTextView of my_toast.
                                toast = new Toast(getApplicationContext());
                                View toastView = LayoutInflater.from(AnnotationList.this).inflate(R.layout.my_toast, null);
                                TextView toastText = toastView.findViewById(R.id.toastTextView);
                                toastText.setText("No Annotations to show");
                                toast.setView(toastView);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }
                        else {
                            annotationsProgressBar.setVisibility(View.GONE);
                            annotationsRefreshLayout.setRefreshing(false);
                            Toast toast;
                            toast = new Toast(getApplicationContext());
                            View toastView = LayoutInflater.from(AnnotationList.this).inflate(R.layout.my_toast, null);
                            TextView toastText = toastView.findViewById(R.id.toastTextView);
                            toastText.setText("No Annotations to show");
                            toast.setView(toastView);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    } catch(Exception e) {
                        e.printStackTrace();
                        annotationsProgressBar.setVisibility(View.GONE);
                        annotationsRefreshLayout.setRefreshing(false);
                        Toast toast;
                        toast = new Toast(getApplicationContext());
                        View toastView = LayoutInflater.from(AnnotationList.this).inflate(R.layout.my_toast, null);
                        TextView toastText = toastView.findViewById(R.id.toastTextView);
                        toastText.setText("Something went wrong");
                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    annotationsProgressBar.setVisibility(View.GONE);
                    annotationsRefreshLayout.setRefreshing(false);
                    Toast toast;
                    toast = new Toast(getApplicationContext());
                    View toastView = LayoutInflater.from(AnnotationList.this).inflate(R.layout.my_toast, null);
                    TextView toastText = toastView.findViewById(R.id.toastTextView);
                    toastText.setText("Something went wrong");
                    toast.setView(toastView);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

            // 20-second timeout with zero retries, so a single slow or failed attempt goes
            // straight to the error listener. With no retries the backoff multiplier never
            // applies.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
            // VolleyLog.DEBUG is a static flag, so this turns off Volley's debug logging for every
            // request in the app, not only this one.
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(AnnotationList.this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            annotationsProgressBar.setVisibility(View.GONE);
            annotationsRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * First link of the load chain, run from onCreate, from onRefresh and after a failed delete. A
     * reply with an integer "time" leads on to refreshTokens; any other reply or a network error
     * stops the chain with a toast.
     */
    public void getServerTimeStamp(Context context) {
        // On a swipe the SwipeRefreshLayout already shows its own indicator, so the central bar is
        // shown only for other loads.
        if (!isRefreshing) {
            annotationsProgressBar.setVisibility(View.VISIBLE);
            isRefreshing = false;
        }
        String URL = baseUrl + "getTime";


        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // The value is read only to check that "time" exists and is an
                                // integer. If it is missing or not an integer, the chain stops
                                // here without refreshing tokens.
                                responseObject.getInt("time");

                                refreshTokens(context);

                            } catch (JSONException e) {
                                annotationsProgressBar.setVisibility(View.GONE);
                                showLoadFailed();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    annotationsProgressBar.setVisibility(View.GONE);
                    showLoadFailed();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            annotationsProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the same time check as getServerTimeStamp but never touches the progress bar and shows
     * nothing on failure. On success it moves on to refreshTokens, not refreshTokensQuietly, so a
     * failure from that step on still stops the indicators and shows a toast.
     */
    public void getServerTimeStampQuietly(Context context) {
        String URL = baseUrl + "getTime";

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                responseObject.getInt("time");

                                refreshTokens(context);

                            } catch (JSONException e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds a non-empty list to a new adapter; it is called only from getAnnotationsOfUser, with
     * the static annotations list. A new adapter and layout manager are made on every load, so
     * after a refresh the list starts again at the top.
     */
    public void loadRecyclerView(final List<Annotation> list) {
        // The count label wraps the size in parentheses: 3 annotations read "(3)".
        totalRecordsAnnotations.setText("(" + String.valueOf(list.size()) + ")");
        annotationsAdapter = new AnnotationsAdapter(getApplicationContext(), list, new CustomItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens BookmarkCaseProfile for the tapped citation in read mode ("edit" is the
                // string "false", not a boolean). This activity is then finished, so the list is
                // loaded anew from the server when it is started again.
                Intent intent = new Intent(AnnotationList.this, BookmarkCaseProfile.class);
                Annotation annotation = list.get(position);

                intent.putExtra("citation", annotation.getCitation().trim());
                intent.putExtra("position", position);
                intent.putExtra("flag", "annotationFlag");
                intent.putExtra("edit", "false");
                startActivity(intent);
                finish();
            }

            @Override
            public void deleteAnnotation(int position) {
                annotationsProgressBar.setVisibility(View.VISIBLE);
                totalRecordsAnnotations.setText("(" + list.size() + ")");
                updateAnnotationsList(list);
            }

            @Override
            public void addAnnotation(int position) {
            }

            @Override
            public void addBookmark(int position) {
            }

            @Override
            public void deleteBookmarkClick(int position) {
            }

            @Override
            public void editAnnotations(int position) {
                Intent intent = new Intent(AnnotationList.this, BookmarkCaseProfile.class);
                Annotation annotation = list.get(position);

                intent.putExtra("citation", annotation.getCitation().trim());
                intent.putExtra("position", position);
                intent.putExtra("flag", "annotationFlag");
                intent.putExtra("edit", "true");
                startActivity(intent);
                finish();
            }



        });


        recyclerView.setAdapter(annotationsAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // Tells RecyclerView that changes to the items don't change its own size, so the remove
        // notifications from the adapter don't force a full layout of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener of an earlier load is dropped before the new one is added.
        recyclerView.removeOnScrollListener(annotationsScrollListener);
        // Scrolling near the end only raises the shared ViewPagerAdapter.isVolleyRunning flag;
        // nothing more is fetched, as getAnnotationsOfUser already loaded the whole list.
        annotationsScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!ViewPagerAdapter.isVolleyRunning) {
                    ViewPagerAdapter.isVolleyRunning = true;
                }
            }
        };

        recyclerView.addOnScrollListener(annotationsScrollListener);

        // Both the central bar and the swipe indicator stop only once the rows are bound, which
        // ends a successful chain.
        annotationsProgressBar.setVisibility(View.GONE);
        annotationsRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups must come before getServerTimeStamp at the end, because its callbacks
        // use these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotation_list);
        // The layout's root, with id mainRelativeLayout, is the SwipeRefreshLayout.
        annotationsRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mainRelativeLayout);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        toolbarLinearLayout = (RelativeLayout) findViewById(R.id.toolbarLinearLayout);
        recyclerLinearLayout = (LinearLayout) findViewById(R.id.recyclerLinearLayout);
        annotationsProgressBar = (ProgressBar) findViewById(R.id.annotationsProgressBar);
        backButton = (ImageView) findViewById(R.id.backButton);
        toolbarName = (TextView) findViewById(R.id.toolbarName);
        totalRecordsAnnotations = (TextView) findViewById(R.id.totalRecordsAnnotations);
        transparentView = findViewById(R.id.transparentView);
        transparentViewSecond = findViewById(R.id.transparentVieww);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Tints the spinner amber. Below Lollipop this goes through a DrawableCompat wrapper; from
        // Lollipop on, an SRC_IN color filter is set on the drawable itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(annotationsProgressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.amber));
            annotationsProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            annotationsProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.amber), PorterDuff.Mode.SRC_IN);
        }

        totalRecordsAnnotations.setText("");

        annotationsRefreshLayout.setOnRefreshListener(this);
        annotationsRefreshLayout.setRefreshing(false);
        // Scheme colors for animation
        annotationsRefreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );
        annotationsRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starts the load chain: the time check, then the token refresh, then the user fetch, then
        // binding the rows.
        getServerTimeStamp(this);

    }

    @Override
    public void onRefresh() {
        // Marks this load as a swipe before rerunning the whole chain from the time check.
        isRefreshing = true;
        getServerTimeStamp(this);

    }

    /** Stops the pull-to-refresh indicator that a failed load step would leave spinning, and says so. */
    private void showLoadFailed() {
        annotationsRefreshLayout.setRefreshing(false);
        Toast toast;
        toast = new Toast(getApplicationContext());
        View toastView = LayoutInflater.from(AnnotationList.this).inflate(R.layout.my_toast, null);
        TextView toastText = toastView.findViewById(R.id.toastTextView);
        toastText.setText("Something went wrong");
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Second link of the load chain. It posts the current tokens as form fields and sends the
     * refresh token as the Bearer header. On success it stores the new tokens, the expiry and the
     * user type in GridViewHomePage's static fields and in SharedPreferences, and only then
     * fetches the annotations.
     */
    public void refreshTokens(final Context context) {
        String URL = baseUrl + "users/refreshTokens";
        try {
            StringRequest getRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Records when the tokens were refreshed. The time is formatted in
                                // the device's default time zone, and the Z in the pattern is a
                                // quoted literal letter, not a zone offset.
                                SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                Calendar c = Calendar.getInstance();
                                c.setTime(new Date()); // Now use today date.
                                GridViewHomePage.currentTimeStoredInSharedPref = mdformat.format(c.getTime());
                                // Each getString or getInt throws if its key is missing. A reply
                                // lacking token, refreshToken, expiryToken or user.usertype
                                // therefore stops before anything is written to SharedPreferences.
                                // Static fields assigned before the failing key keep their new
                                // values.
                                JSONObject jsonObject = new JSONObject(response);
                                GridViewHomePage.token = jsonObject.getString("token");
                                GridViewHomePage.refreshToken = jsonObject.getString("refreshToken");
                                GridViewHomePage.expiryToken = jsonObject.getInt("expiryToken");
                                GridViewHomePage.userType = jsonObject .getJSONObject("user").getString("usertype");
                                // Mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory
                                // values at once and writes them to disk in the background.
                                SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", 0);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("usertype", GridViewHomePage.userType);
                                editor.putString("token", GridViewHomePage.token);
                                editor.putString("refreshToken", GridViewHomePage.refreshToken);
                                editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                                editor.apply();
                                // Runs only after the new tokens are in place, so later requests,
                                // such as the PUT in updateAnnotationsList, send the refreshed
                                // token.
                                getAnnotationsOfUser();

                            } catch (JSONException e) {
                                annotationsProgressBar.setVisibility(View.GONE);
                                showLoadFailed();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            annotationsProgressBar.setVisibility(View.GONE);
                            showLoadFailed();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // For this call the Bearer credential is the refresh token, not the access
                    // token.
                    params.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Form body of the POST; Volley sends getParams as
                    // application/x-www-form-urlencoded.
                    Map<String, String> paramsV = new HashMap<>();
                    paramsV.put("refreshToken", GridViewHomePage.refreshToken);
                    paramsV.put("token", GridViewHomePage.token);
                    return paramsV;
                }
            };
            // Same 20-second, no-retry policy as the other requests; 1f is a backoff multiplier
            // that would matter only on retries.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    1f)
            );
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(context).addToRequestQueue(getRequest);
        } catch (Exception e) {
            e.printStackTrace();
            annotationsProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the same request and stores the same values as refreshTokens, but a bad reply or a
     * network error leaves the screen untouched. On success it still runs getAnnotationsOfUser,
     * which shows its own toasts and binds the list.
     */
    public void refreshTokensQuietly(final Context context) {
        String URL = baseUrl + "users/refreshTokens";
        try {
            StringRequest getRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                Calendar c = Calendar.getInstance();
                                c.setTime(new Date()); // Now use today date.
                                GridViewHomePage.currentTimeStoredInSharedPref = mdformat.format(c.getTime());
                                JSONObject jsonObject = new JSONObject(response);
                                GridViewHomePage.token = jsonObject.getString("token");
                                GridViewHomePage.refreshToken = jsonObject.getString("refreshToken");
                                GridViewHomePage.expiryToken = jsonObject.getInt("expiryToken");
                                GridViewHomePage.userType = jsonObject .getJSONObject("user").getString("usertype");
                                SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", 0);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("usertype", GridViewHomePage.userType);
                                editor.putString("token", GridViewHomePage.token);
                                editor.putString("refreshToken", GridViewHomePage.refreshToken);
                                editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                                editor.apply();
                                getAnnotationsOfUser();

                            } catch (JSONException e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> paramsV = new HashMap<>();
                    paramsV.put("refreshToken", GridViewHomePage.refreshToken);
                    paramsV.put("token", GridViewHomePage.token);
                    return paramsV;
                }
            };
            getRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(20),
                    0,
                    1f)
            );
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(context).addToRequestQueue(getRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the user's whole annotation set on the server with the given list, then copies the
     * server's reply into the static list. deleteAnnotation calls it after the adapter removed a
     * row, so the PUT carries everything except the deleted item; an empty list sends an empty
     * array.
     */
    public void updateAnnotationsList(List<Annotation> list) {
        JSONArray annotationsArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            // A JSONException on one item is logged and that item is left out, but the loop goes
            // on and the PUT is still sent with the rest.
            try {
                JSONObject annotationObject = new JSONObject();
                // Each annotation needs a non-null citation and body, since both are trimmed
                // before they are sent.
                annotationObject.put("citation", list.get(i).getCitation().trim());
                annotationObject.put("body", list.get(i).getBody().trim());
                annotationsArray.put(annotationObject);

            } catch (JSONException e) {
                e.printStackTrace();
                annotationsProgressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
        // The host is written out here instead of coming from baseUrl, so changing baseUrl does
        // not move this request. GridViewHomePage.id picks the user record.
        String URL = "https://casefinder.example/users/" + GridViewHomePage.id;
        Map<String, JSONArray> params = new HashMap<String, JSONArray>();
        params.put("annotations", annotationsArray);
        // The body is a JSON object whose single key, annotations, holds the array built above.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is hidden before any parsing, so it stops even when the
                        // reply lacks the expected fields.
                        annotationsProgressBar.setVisibility(View.GONE);
                        try {
                            JSONObject resultObject = response.getJSONObject("result");
                            // Read only to check that the array exists; without it a JSONException
                            // skips the list update and the toast, and is only logged.
                            resultObject.getJSONArray("annotations");
                            Gson gson = new Gson();
                            GetUserDetails userDetails = gson.fromJson(resultObject.toString(), GetUserDetails.class);
                            List<Annotation> annotationsTemp = new ArrayList<Annotation>();
                            annotationsTemp.addAll(userDetails.getAnnotations());
                            // The adapter holds this same list object, so its rows now read from
                            // the server's copy.
                            annotations.clear();
                            annotations.addAll(annotationsTemp);
                            annotationsProgressBar.setVisibility(View.GONE);
                            // Clearing FLAG_NOT_TOUCHABLE lets the window take touches again if
                            // they were blocked; otherwise it changes nothing.
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast toast;
                            toast = new Toast(getApplicationContext());
                            View toastView = LayoutInflater.from(AnnotationList.this).inflate(R.layout.my_toast, null);
                            TextView toastText = toastView.findViewById(R.id.toastTextView);
                            toastText.setText("Annotations Removed");
                            toast.setView(toastView);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                annotationsProgressBar.setVisibility(View.GONE);
                // The row is gone here but not on the server: say so and load the server's list again.
                showLoadFailed();
                getServerTimeStamp(AnnotationList.this);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Unlike refreshTokens, this call authenticates with the access token.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                return headers;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

}
