/*
 * onCreate empties the shared lists, binds the adapter to them and starts the first load;
 * scrolling near the end starts more. Each load chains two GETs: getTime, then, only on its
 * success, the list page at the current offset with a bearer token.
 * ViewPagerAdapter.isVolleyRunning is a shared busy flag set before a load and cleared on each
 * success or error path.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The latest, important, often-cited or landmark judgements, as chosen by the
 * GridViewHomePage.cameThrough... flag set before it opens; with none set (a notification) it
 * shows the latest. The rows go into RefineSearch.judgements, which the pager reads, and have
 * RefineSearch's row jobs. Leaving clears the flag.
 */
public class LatestJudgement extends AppCompatActivity {

    static String url = "https://legalportal.example/";
    /**
     * Static so the static load methods and their callbacks reach them; each onCreate replaces
     * them with the newest screen's views.
     */
    static TextView totalRecordsLatestJudgement;
    static MyLatestJudgmentAdpater latestAdapter;
    static ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_judgement);

        if (GridViewHomePage.cameThroughImportantJudgement)
            setTitle("Important Judgements");
        else if (GridViewHomePage.cameThroughOftenCitedJudgement)
            setTitle("Often Cited Judgements");
        else if (GridViewHomePage.cameThroughLandmarkJudgement)
            setTitle("Landmark Judgements");
        else {
            GridViewHomePage.cameThroughLatestJudgement = true;
            setTitle("Latest Judgements");
        }

        totalRecordsLatestJudgement = findViewById(R.id.totalRecordsLatestJudgement);
        progressBar = findViewById(R.id.progressBar1);
        RecyclerView recyclerView = findViewById(R.id.listRecyclerView);

        // Clearing both shared lists first keeps rows or filters of an earlier search out of this
        // list.
        RefineSearch.judgements.clear();
        RefineSearch.filters.clear();
        latestAdapter = new MyLatestJudgmentAdpater(this, RefineSearch.judgements, RefineSearch.rowListener(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(latestAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Skips while another load, from this list or the pager, is running; the next
                // offset is the row count, so with 20 rows loaded the next page starts at 20.
                if (!ViewPagerAdapter.isVolleyRunning) {
                    ViewPagerAdapter.isVolleyRunning = true;
                    getServerTimeStamp(RefineSearch.judgements.size(), LatestJudgement.this, true);
                }
            }
        });

        // Set before the first request so a scroll during it cannot start a second.
        ViewPagerAdapter.isVolleyRunning = true;
        progressBar.setVisibility(View.VISIBLE);
        getServerTimeStamp(0, this, true);
    }

    @Override
    public void onBackPressed() {
        // All four are cleared so the next list screen follows only its own flag, since the title
        // and listPath test important, often-cited and landmark first.
        GridViewHomePage.cameThroughLatestJudgement = false;
        GridViewHomePage.cameThroughImportantJudgement = false;
        GridViewHomePage.cameThroughOftenCitedJudgement = false;
        GridViewHomePage.cameThroughLandmarkJudgement = false;
        super.onBackPressed();
    }

    static String listPath() {
        // Tested in a fixed order, so with several flags set the first wins.
        if (GridViewHomePage.cameThroughImportantJudgement)
            return "nearlaw/importantjudgments/";
        if (GridViewHomePage.cameThroughOftenCitedJudgement)
            return "nearlaw/oftencitedjudgments/";
        if (GridViewHomePage.cameThroughLandmarkJudgement)
            return "nearlaw/landmarkjudgments/";
        return "nearlaw/latestjudgments/";
    }

    /**
     * Loads the page of the list at offset from (0 starts it again). fromList is false when the
     * pager asks, which then is told of the new pages.
     */
    static void getServerTimeStamp(final int from, final Context context, final boolean fromList) {
        // The time response is not read; it only has to succeed before the list request is sent.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "getTime", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getJudgements(from, context, fromList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ViewPagerAdapter.isVolleyRunning = false;
                progressBar.setVisibility(View.GONE);
                RefineSearch.showToast(context, "Something went wrong");
            }
        });
        // 20-second timeout, no retries, backoff 1: a slow or failed request reaches the error
        // listener once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        VolleyLog.DEBUG = false;
        Volley.newRequestQueue(context).add(stringRequest);
    }

    static void getJudgements(final int from, final Context context, final boolean fromList) {
        // At offset 40 on the important list this is the base plus
        // "nearlaw/importantjudgments/40?usertype=" and the user type.
        String listUrl = url + listPath() + from + "?usertype=" + GridViewHomePage.userType;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, listUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Offset 0 is a fresh load, so old rows are dropped only once the new response has
                // arrived.
                if (from == 0)
                    RefineSearch.judgements.clear();
                totalRecordsLatestJudgement.setText("(" + RefineSearch.addResults(response) + ")");
                if (RefineSearch.judgements.isEmpty())
                    RefineSearch.showToast(context, "No judgements found");
                latestAdapter.notifyDataSetChanged();
                // Only a pager-driven load refreshes the pager adapter, and only when one exists.
                if (!fromList && ViewPagerJavaClass.pagerAdapter != null)
                    ViewPagerJavaClass.pagerAdapter.notifyDataSetChanged();
                ViewPagerAdapter.isVolleyRunning = false;
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ViewPagerAdapter.isVolleyRunning = false;
                progressBar.setVisibility(View.GONE);
                RefineSearch.showToast(context, "Couldn't fetch more judgements. Please try again");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        Volley.newRequestQueue(context).add(stringRequest);
    }
}
