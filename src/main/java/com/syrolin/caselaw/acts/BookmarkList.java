/*
 * Shows the signed-in user's bookmarks and keeps the server's copy in step when one is deleted.
 * Each load is a chain of Volley requests: a server time check, then a token refresh that saves
 * new tokens in GridViewHomePage statics and shared preferences, then a fetch of the user record.
 * That record's bookmarks fill the list and its annotations replace AnnotationList.annotations.
 * Opening the screen and pull-to-refresh both start the chain. A failed step stops the loading
 * indicators and shows a toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    RelativeLayout toolbarLayout;
    LinearLayout recyclerLinearLayout;
    LinearLayout linearLayout;

    ProgressBar progressBar;
    ImageView backButton;
    TextView toolbarName,totalRecordsText;

    View transparentView,transparentViewTwo;

    GetUserDetails userDetails;
    /**
     * Static, so every instance of this screen shares the latest fetched list; each successful
     * fetch replaces it with the list object parsed from the server.
     */
    static List<String> bookmarks = new ArrayList<>();
    static List<String> cachedBookmarks = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    public BookmarkAdapter bookmarkAdapter;


    /**
     * Root address for the time, token and user requests; the PUT in updateBookmarksList builds
     * its address on its own.
     */
    String baseUrl = "https://caselaw-api.example/";

    /**
     * Kept so that the next load can detach this listener before it attaches a new one.
     */
    private EndlessRecyclerViewScrollListener bookmarkScrollListener;

    /**
     * Set by onRefresh so that getServerTimeStamp leaves the progress bar hidden while the swipe
     * indicator is shown.
     */
    boolean isRefreshing;

    /**
     * Last step of the load chain, run once tokens have been refreshed: fetches the user record
     * for GridViewHomePage.mobileNumber and parses it with Gson into GetUserDetails.
     */
    public void getBookmarksOfUser(){
        String url = baseUrl + "users/userbycontactno/" + GridViewHomePage.mobileNumber;
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Any exception thrown while parsing or applying the record lands in the
                        // catch below, which shows the generic failure toast.
                        userDetails = new Gson().fromJson(response, GetUserDetails.class);

                        bookmarks = userDetails.getBookmarks();
                        // A record without annotations leaves the shared annotations empty.
                        List<Annotation> annotationsList = new ArrayList<>();
                        if (userDetails.getAnnotations() != null) {
                            annotationsList.addAll(userDetails.getAnnotations());
                        }
                        // The shared list is cleared and refilled in place rather than reassigned,
                        // so code that holds that list object sees the new contents.
                        AnnotationList.annotations.clear();
                        AnnotationList.annotations.addAll(annotationsList);

                        // An empty list clears the old rows and count. A null list only shows the
                        // toast, and rows from an earlier load stay on screen.
                        if(bookmarks != null){
                            if(bookmarks.size()>=1){
                                loadRecyclerView(bookmarks);
                            }else{
                                // Rows and count of an earlier load are cleared.
                                totalRecordsText.setText("");
                                recyclerView.setAdapter(null);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                Toast myToast = new Toast(getApplicationContext());
                                View view = LayoutInflater.from(BookmarkList.this).inflate(R.layout.my_toast, null);
                                TextView toastTextView = view.findViewById(R.id.toastTextView);
                                toastTextView.setText("No Bookmarks to show");
                                myToast.setView(view);
                                myToast.setDuration(Toast.LENGTH_SHORT);
                                myToast.show();
                            }
                        }else{
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            Toast myToast = new Toast(getApplicationContext());
                            View view = LayoutInflater.from(BookmarkList.this).inflate(R.layout.my_toast, null);
                            TextView toastTextView = view.findViewById(R.id.toastTextView);
                            toastTextView.setText("No Bookmarks to show");
                            myToast.setView(view);
                            myToast.setDuration(Toast.LENGTH_SHORT);
                            myToast.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        Toast myToast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(BookmarkList.this).inflate(R.layout.my_toast, null);
                        TextView toastTextView = view.findViewById(R.id.toastTextView);
                        toastTextView.setText("Something went wrong");
                        myToast.setView(view);
                        myToast.setDuration(Toast.LENGTH_SHORT);
                        myToast.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast myToast = new Toast(getApplicationContext());
                    View view = LayoutInflater.from(BookmarkList.this).inflate(R.layout.my_toast, null);
                    TextView toastTextView = view.findViewById(R.id.toastTextView);
                    toastTextView.setText("Something went wrong");
                    myToast.setView(view);
                    myToast.setDuration(Toast.LENGTH_SHORT);
                    myToast.show();
                }
            });
            // A 20-second timeout with zero retries, so one slow or failed attempt goes straight
            // to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            // All requests on this screen go through the app-wide queue that VolleySingleton
            // holds.
            VolleySingleton.getInstance(BookmarkList.this).addToRequestQueue(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * First step of the load chain; when it succeeds it calls refreshTokens with the same context.
     */
    public void getServerTimeStamp(Context context){
        // A pull-to-refresh shows its own indicator, so the progress bar is skipped then
        if (!isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
            isRefreshing = false;
        }
        String url = baseUrl + "getTime";
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The body must be JSON with an integer time field; otherwise
                        // JSONException ends the chain with the failure toast.
                        int time = jsonObject.getInt("time");
                        refreshTokens(context);
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        showLoadFailed();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    showLoadFailed();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Binds bookmarksList to a new adapter and shows its size in brackets, so three citations give
     * "(3)". The adapter shares this list, so the handlers below always see its current contents.
     */
    public void loadRecyclerView(final List<String> bookmarksList){
        totalRecordsText.setText("(" + String.valueOf(bookmarksList.size()) + ")");
        bookmarkAdapter = new BookmarkAdapter(getApplicationContext(), bookmarksList, new CustomItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(BookmarkList.this,BookmarkCaseProfile.class);
                // The position indexes the same shared list the adapter shows. This screen then
                // finishes, which takes it off the back stack.
                intent.putExtra("citation",bookmarksList.get(position).trim());
                intent.putExtra("position",position);
                intent.putExtra("flag","bookmarkFlag");
                intent.putExtra("edit","false");
                startActivity(intent);
                finish();
            }

            @Override
            public void addBookmark(int position) {

            }

            @Override
            public void addAnnotation(int position) {

            }

            @Override
            public void deleteBookmarkClick(int position) {
                // By now the adapter has already removed the row from bookmarksList, so the count
                // shows the new size. With five rows and one deleted, "(4)" is shown and those
                // four are sent to the server.
                progressBar.setVisibility(View.VISIBLE);
                totalRecordsText.setText("(" + bookmarksList.size()+")");
                updateBookmarksList(bookmarksList);
            }

            @Override
            public void deleteAnnotation(int position) {

            }

            @Override
            public void editAnnotations(int position) {

            }
        });
        recyclerView.setAdapter(bookmarkAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Tells RecyclerView that changes to the adapter do not alter its own size, so item
        // changes need no full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The listener of an earlier load is dropped before the new one is added.
        recyclerView.removeOnScrollListener(bookmarkScrollListener);
        bookmarkScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Only raises the shared ViewPagerAdapter.isVolleyRunning flag when it is clear,
                // since each fetch already returns every bookmark at once.
                if(!ViewPagerAdapter.isVolleyRunning){
                    ViewPagerAdapter.isVolleyRunning = true;
                }
            }
        };
        recyclerView.addOnScrollListener(bookmarkScrollListener);
        // A successful load ends here, so both the progress bar and the swipe indicator are
        // stopped.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_list);

        // The root view is the SwipeRefreshLayout, found by the id mainRelativeLayout.
        swipeRefreshLayout = findViewById(R.id.mainRelativeLayout);
        linearLayout = findViewById(R.id.linearLayout);
        toolbarLayout = findViewById(R.id.toolbarLinearLayout);
        recyclerLinearLayout = findViewById(R.id.recyclerLinearLayout);
        progressBar = findViewById(R.id.bookmarkProgressBar);
        backButton = findViewById(R.id.backButton);
        toolbarName = findViewById(R.id.toolbarName);
        totalRecordsText = findViewById(R.id.totalRecordsBookmark);
        transparentView = findViewById(R.id.transparentView);
        transparentViewTwo = findViewById(R.id.transparentVieww);

        recyclerView = findViewById(R.id.recyclerView);

        // Before Lollipop the indeterminate drawable is wrapped and tinted through DrawableCompat;
        // from Lollipop on, an SRC_IN color filter paints it amber directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getApplicationContext(), R.color.amber));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.amber), PorterDuff.Mode.SRC_IN);
        }
        totalRecordsText.setText("");
        // Pull-to-refresh on this layout calls onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        swipeRefreshLayout.post(new Runnable() {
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
        // Starts the load chain once the views are found; isRefreshing is still false here, so the
        // progress bar is shown.
        getServerTimeStamp(BookmarkList.this);
    }

    @Override
    public void onRefresh() {
        // Restarts the whole chain from the time check. The swipe indicator keeps spinning until a
        // success or failure path stops it.
        isRefreshing = true;
        getServerTimeStamp(BookmarkList.this);
    }

    /** Stops the pull-to-refresh indicator that a failed load step would leave spinning, and says so. */
    private void showLoadFailed() {
        swipeRefreshLayout.setRefreshing(false);
        Toast myToast = new Toast(getApplicationContext());
        View view = LayoutInflater.from(BookmarkList.this).inflate(R.layout.my_toast, null);
        TextView toastTextView = view.findViewById(R.id.toastTextView);
        toastTextView.setText("Something went wrong");
        myToast.setView(view);
        myToast.setDuration(Toast.LENGTH_SHORT);
        myToast.show();
    }

    /**
     * Second step of the chain. It posts the stored refresh token as a bearer header and, together
     * with the access token, as form parameters.
     */
    public void refreshTokens(final Context context) {
        String url = baseUrl + "users/refreshTokens";
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        Calendar calendarDateTime = Calendar.getInstance();
                        calendarDateTime.setTime(new Date());

                        // Records the moment of this refresh from the device clock, in the pattern
                        // yyyy-MM-dd'T'HH:mm:ss.SSS with a literal Z appended.
                        GridViewHomePage.currentTimeStoredInSharedPref = simpleDateFormat.format(calendarDateTime.getTime());
                        JSONObject jsonObject = new JSONObject(response);
                        // The response must carry token, refreshToken, an integer expiryToken and
                        // user.usertype. They are stored one by one, so a missing later key throws
                        // after earlier statics were replaced and before preferences are written.
                        GridViewHomePage.token = jsonObject.getString("token");
                        GridViewHomePage.refreshToken = jsonObject.getString("refreshToken");
                        GridViewHomePage.expiryToken = jsonObject.getInt("expiryToken");
                        GridViewHomePage.userType = jsonObject.getJSONObject("user").getString("usertype");
                        // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background, so the
                        // fetch below does not wait for the disk.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", 0);

                        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                        sharedPreferencesEditor.putString("usertype", GridViewHomePage.userType);
                        sharedPreferencesEditor.putString("token", GridViewHomePage.token);
                        sharedPreferencesEditor.putString("refreshToken", GridViewHomePage.refreshToken);
                        sharedPreferencesEditor.putInt("expiryToken", GridViewHomePage.expiryToken);
                        sharedPreferencesEditor.apply();
                        // The user fetch starts only after the new tokens are in place.
                        getBookmarksOfUser();

                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        showLoadFailed();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    showLoadFailed();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Headers are built when Volley sends the request, so the refresh token used
                    // is whatever the static field holds at that moment.
                    params.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("refreshToken", GridViewHomePage.refreshToken);
                    params.put("token", GridViewHomePage.token);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the server's bookmark list for user GridViewHomePage.id with bookMarks, sent whole
     * in a PUT. Unlike the refresh, this request authorises with the access token.
     */
    public void updateBookmarksList(final List<String> bookMarks) {
        String url = "https://caselaw-api.example/users/" + GridViewHomePage.id;
        Map<String, Object> params = new HashMap<>();
        params.put("bookmarks", bookMarks);
        // JSONObject wraps the list as a JSON array, giving a body such as {"bookmarks": ["a",
        // "b"]}.
        JSONObject json = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(Request.Method.PUT, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                Toast myToast = new Toast(getApplicationContext());
                View view = LayoutInflater.from(BookmarkList.this).inflate(R.layout.my_toast, null);
                TextView toastTextView = view.findViewById(R.id.toastTextView);
                toastTextView.setText("Bookmark Removed");
                myToast.setView(view);
                myToast.setDuration(Toast.LENGTH_SHORT);
                myToast.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The row is gone here but not on the server: say so and load the server's list again.
                showLoadFailed();
                getServerTimeStamp(BookmarkList.this);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + GridViewHomePage.token);
                return params;
            }
        };
        // No retry policy is set on this request, so Volley's default timeout and retries apply.
        VolleySingleton.getInstance(BookmarkList.this).addToRequestQueue(jsonObjectRequest);
    }


}
