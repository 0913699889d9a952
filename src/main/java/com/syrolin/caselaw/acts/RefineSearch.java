/*
 * Builds a case-law query from typed terms, loads its results page by page into a shared static
 * list, and runs bookmark and annotation updates started from the result rows. addChip stores each
 * term and its field clause; search and the scroll listener pass the joined clauses to
 * getServerTimeStamp, whose success calls getSearchResults, which fills judgements through
 * addResults. ViewPagerAdapter.isVolleyRunning is set before each load and cleared by every result
 * and error callback, so the scroll listener does not start a load while one is pending. Row
 * actions run getTime, refreshTokens and updateUser in turn, with touches blocked until endChain.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Case-law search. Each term is a removable chip of one of four kinds (keyword, headnote, party,
 * court); Search runs the query of all chips. eJudgement opens it with the terms as String[]
 * extras, and the search then runs at once. The results are kept in the static judgements, which
 * the pager, LatestJudgement and ShareService share. The row listener and its server chain are
 * used by LatestJudgement as well.
 */
public class RefineSearch extends AppCompatActivity {

    /**
     * Base address for every request here; each call appends its endpoint path.
     */
    static String url = "https://legalportal.example/";
    /**
     * Filled page by page by addResults and emptied when the screen opens or a search restarts at
     * offset 0; row positions index this list.
     */
    static List<Hit> judgements = new ArrayList<>();
    /**
     * Every term, for highlighting. queries holds the matching clause of each chip.
     */
    static List<String> filters = new ArrayList<>();
    static List<String> queries = new ArrayList<>();
    /**
     * These views are static so the static request callbacks can reach them; each onCreate rebinds
     * them to the newest screen.
     */
    static TextView totalRecordsOnRefine;
    static MyAdapter myAdapter;
    static ProgressBar progressBar;

    EditText searchTermEditText;
    ChipGroup filterChipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refine_search);
        setTitle("Refine Search");

        searchTermEditText = findViewById(R.id.searchTermEditText);
        filterChipGroup = findViewById(R.id.filterChipGroup);
        totalRecordsOnRefine = findViewById(R.id.totalRecordsOnRefine);
        progressBar = findViewById(R.id.progressBar1);
        RecyclerView recyclerView = findViewById(R.id.listRecyclerView);

        // Clears the statics left over from an earlier search so the new screen starts empty.
        judgements.clear();
        filters.clear();
        queries.clear();

        myAdapter = new MyAdapter(this, judgements, rowListener(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(myAdapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Skips the load while another is pending; the offset is the number of hits
                // already held, so with 20 loaded the next page asks from 20.
                if (!ViewPagerAdapter.isVolleyRunning) {
                    ViewPagerAdapter.isVolleyRunning = true;
                    getServerTimeStamp(judgements.size(), RefineSearch.this, getUrlFromAllChip(RefineSearch.this), true);
                }
            }
        });

        findViewById(R.id.addKeywordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each kind maps to a server field: keyword to judgement, headnote to HeadNote,
                // party to Party and court to tribunal.
                addChip("Keyword", "judgement", searchTermEditText.getText().toString());
            }
        });
        findViewById(R.id.addHeadnoteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChip("Headnote", "HeadNote", searchTermEditText.getText().toString());
            }
        });
        findViewById(R.id.addPartyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChip("Party", "Party", searchTermEditText.getText().toString());
            }
        });
        findViewById(R.id.addCourtButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChip("Court", "tribunal", searchTermEditText.getText().toString());
            }
        });
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Terms from voice search: any of the four arrays may be empty or absent.
        Intent intent = getIntent();
        // Searches only when voice search passed some terms; if every array turned out empty,
        // search() shows its toast instead.
        if (intent.hasExtra("keyword") || intent.hasExtra("headnote") || intent.hasExtra("partyName") || intent.hasExtra("court")) {
            addChips("Keyword", "judgement", intent.getStringArrayExtra("keyword"));
            addChips("Headnote", "HeadNote", intent.getStringArrayExtra("headnote"));
            addChips("Party", "Party", intent.getStringArrayExtra("partyName"));
            addChips("Court", "tribunal", intent.getStringArrayExtra("court"));
            search();
        }
    }

    void addChips(String label, String field, String[] terms) {
        if (terms != null)
            for (String term : terms)
                addChip(label, field, term);
    }

    /**
     * Adds a term as the clause Field:"term". Quotes in the term (voice search's exact phrases)
     * are dropped, since the clause quotes it anyway.
     */
    void addChip(String label, String field, String term) {
        // Example: ' "land acquisition" ' becomes land acquisition, with the clause
        // judgement:"land acquisition"; a blank term adds nothing and leaves the box unchanged.
        final String plainTerm = term.replace("\"", "").trim();
        if (plainTerm.length() == 0)
            return;
        final String query = field + ":\"" + plainTerm + "\"";
        filters.add(plainTerm);
        queries.add(query);
        searchTermEditText.setText("");

        final Chip chip = new Chip(this);
        chip.setChipText(label + ": " + plainTerm);
        chip.setCloseIconEnabled(true);
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterChipGroup.removeView(chip);
                // remove() drops the first equal entry, so if the same term was added twice,
                // closing one chip leaves the other's entries in place.
                filters.remove(plainTerm);
                queries.remove(query);
            }
        });
        filterChipGroup.addView(chip);
    }

    void search() {
        if (queries.isEmpty()) {
            showToast(this, "Please add at least one filter");
            return;
        }
        // Set before the load so the scroll listener does not start a second one; the callbacks
        // clear it.
        ViewPagerAdapter.isVolleyRunning = true;
        progressBar.setVisibility(View.VISIBLE);
        getServerTimeStamp(0, this, getUrlFromAllChip(this), true);
    }

    /**
     * The query part of the search URL for the current chips: the clauses joined by AND,
     * URL-encoded, and the user type. The offset goes in front of it.
     */
    static String getUrlFromAllChip(Context context) {
        // Two chips give judgement:"x" AND Party:"y"; encoding then turns spaces into + and quotes
        // into %22.
        String query = TextUtils.join(" AND ", queries);
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The user type is read at call time, so a type updated by refreshTokens applies from the
        // next page.
        return "?q=" + query + "&usertype=" + GridViewHomePage.userType;
    }

    /**
     * Loads the page of results at offset from (0 starts a new search). fromList is false when
     * the pager asks, which then is told of the new pages.
     */
    static void getServerTimeStamp(final int from, final Context context, final String queryUrl, final boolean fromList) {
        // The reply body is ignored; only a successful call lets the search go on.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "getTime", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getSearchResults(from, context, queryUrl, fromList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ViewPagerAdapter.isVolleyRunning = false;
                progressBar.setVisibility(View.GONE);
                showToast(context, "Something went wrong");
            }
        });
        // 20-second timeout and no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        // Turns off Volley's debug logging for the whole process.
        VolleyLog.DEBUG = false;
        Volley.newRequestQueue(context).add(stringRequest);
    }

    static void getSearchResults(final int from, final Context context, String queryUrl, final boolean fromList) {
        // Example: from 20 requests url + "nearlaw/search/20?q=...&usertype=...".
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "nearlaw/search/" + from + queryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a new search replaces the list; later pages are appended after the hits
                // already shown.
                if (from == 0)
                    judgements.clear();
                // Shows the server's total, not the number loaded, so it can exceed the list size;
                // a refused query shows 0.
                totalRecordsOnRefine.setText(String.valueOf(addResults(response)));
                if (judgements.isEmpty())
                    showToast(context, "No judgements found");
                myAdapter.notifyDataSetChanged();
                // The pager is told only when it asked for this page and is open.
                if (!fromList && ViewPagerJavaClass.pagerAdapter != null)
                    ViewPagerJavaClass.pagerAdapter.notifyDataSetChanged();
                // Cleared on success and on error alike; if it stayed set, the scroll listener
                // would start no further page loads.
                ViewPagerAdapter.isVolleyRunning = false;
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ViewPagerAdapter.isVolleyRunning = false;
                progressBar.setVisibility(View.GONE);
                showToast(context, "Something went wrong");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The access token is read when the request is sent, so a token refreshed
                // meanwhile is used.
                headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        Volley.newRequestQueue(context).add(stringRequest);
    }

    /**
     * Appends the hits of a search or list reply to judgements and gives the total. A reply with
     * "result" is a refused query and adds nothing.
     */
    static int addResults(String response) {
        try {
            // If the reply is not a JSON object the check is skipped and Gson parses it as it is.
            if (new JSONObject(response).has("result"))
                return 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Userss userss = new Gson().fromJson(response, Userss.class);
        // The nested hits list is appended, so paging keeps the earlier results.
        judgements.addAll(userss.getHits().getHits());
        return userss.getHits().getTotal();
    }

    /**
     * Uses the app's own toast layout instead of the default look.
     */
    static void showToast(Context context, String text) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
        ((TextView) view.findViewById(R.id.toastTextView)).setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The row jobs of this screen and LatestJudgement: a row opens the pager at its position; the
     * bookmark chip saves or removes the bookmark; the annotation chip opens the annotation sheet
     * (free users may open it for a new annotation while they have at most 4).
     */
    static CustomItemClickListener rowListener(final AppCompatActivity activity) {
        return new CustomItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, ViewPagerJavaClass.class);
                intent.putExtra("positionIntent", position);
                // A copy, so the pager gets the terms as they stand at this moment.
                intent.putStringArrayListExtra("filters", new ArrayList<>(filters));
                activity.startActivity(intent);
            }

            @Override
            public void addBookmark(int position) {
                // A null body marks the chain as a bookmark change; position -1 is not used for
                // bookmarks.
                getTime(activity, judgements.get(position).getSource().getCitation().trim(), null, "ADD", -1);
            }

            @Override
            public void deleteBookmarkClick(int position) {
                getTime(activity, judgements.get(position).getSource().getCitation().trim(), null, "REMOVE", -1);
            }

            @Override
            public void addAnnotation(int position) {
                // size() > 4 blocks at five or more; the user type is lowercased and trimmed, so
                // "Free " also counts as free.
                if (GridViewHomePage.userType.toLowerCase().trim().equals("free") && AnnotationList.annotations.size() > 4)
                    showToast(activity, "Free Users cannot add more than 5 annotations");
                else
                    showAnnotationSheet(activity, judgements.get(position).getSource().getCitation().trim());
            }

            @Override
            public void deleteAnnotation(int position) {
                // Delete and edit open the same sheet; the sheet returns the chosen action.
                showAnnotationSheet(activity, judgements.get(position).getSource().getCitation().trim());
            }

            @Override
            public void editAnnotations(int position) {
                showAnnotationSheet(activity, judgements.get(position).getSource().getCitation().trim());
            }
        };
    }

    static void showAnnotationSheet(final AppCompatActivity activity, String citation) {
        Bundle bundle = new Bundle();
        // Looks for the first annotation on this citation; if one is found its body and index go
        // to the sheet, otherwise only the citation is passed, for a new annotation.
        for (int i = 0; i < AnnotationList.annotations.size(); i++) {
            if (citation.equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                bundle.putString("body", AnnotationList.annotations.get(i).getBody().trim());
                bundle.putInt("position", i);
                break;
            }
        }
        bundle.putString("citation", citation);
        ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog(new IBottomSheetInterface() {
            @Override
            public void updateCitationAndBody(String citation, String body, String action, int position) {
                // NOTHING means the sheet closed without a change, so no request is sent.
                if (!action.equals("NOTHING"))
                    getTime(activity, citation, body, action, position);
            }

            @Override
            public void removeAnnotation(String citation, int position, String body) {
            }
        });
        bottomSheet.setArguments(bundle);
        bottomSheet.show(activity.getSupportFragmentManager(), "ExampleBottomSheet");
    }

    /**
     * The chain MyFragment uses to save a bookmark (body null) or an annotation: getTime, then
     * users/refreshTokens, then PUT users/{id} with the whole changed list. The screen is blocked
     * until it ends.
     */
    static void getTime(final AppCompatActivity activity, final String citation, final String body, final String action, final int position) {
        // Shows the spinner and blocks touches until endChain; the activity must have
        // progressBar1. Each error and JSON exception path shown ends in endChain.
        activity.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "getTime", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshTokens(activity, citation, body, action, position);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endChain(activity, "Something went wrong");
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        VolleyLog.DEBUG = false;
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    static void refreshTokens(final AppCompatActivity activity, final String citation, final String body, final String action, final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "users/refreshTokens", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // New tokens replace the statics first, so updateUser's header carries the
                    // fresh access token.
                    GridViewHomePage.token = jObject.getString("token");
                    GridViewHomePage.refreshToken = jObject.getString("refreshToken");
                    GridViewHomePage.expiryToken = jObject.getInt("expiryToken");
                    GridViewHomePage.userType = jObject.getJSONObject("user").getString("usertype");
                    GridViewHomePage.trialExpiryDate = jObject.getJSONObject("user").getString("trialexpirydate");

                    // Mode 0 is private; four values are saved, while the trial expiry date is
                    // kept in memory only. apply() writes in the background.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", 0).edit();
                    editor.putString("usertype", GridViewHomePage.userType);
                    editor.putString("token", GridViewHomePage.token);
                    editor.putString("refreshToken", GridViewHomePage.refreshToken);
                    editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                    editor.apply();
                    updateUser(activity, citation, body, action, position);
                } catch (JSONException e) {
                    endChain(activity, "Something went wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endChain(activity, "Something went wrong");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // This call authenticates with the refresh token and also sends both tokens as
                // form fields.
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    /**
     * Sends the changed list; the local lists are replaced from the server's reply, so a failed
     * call leaves them as they were.
     */
    static void updateUser(final AppCompatActivity activity, String citation, String body, final String action, int position) {
        // The trailing space joins the action word, as in "Bookmark Added" or "Annotation was not
        // updated".
        final String what = body == null ? "Bookmark " : "Annotation ";
        JSONObject input = new JSONObject();
        try {
            if (body == null) {
                // Edits a copy; BookmarkList itself changes only when the server replies.
                List<String> bookmarks = new ArrayList<>(BookmarkList.bookmarks);
                if (action.equals("ADD"))
                    bookmarks.add(citation);
                else
                    bookmarks.remove(citation);
                input.put("bookmarks", new JSONArray(bookmarks));
            } else {
                JSONArray annotations = new JSONArray();
                // Rebuilds the whole array: with [A, B, C] and position 1, REMOVE sends [A, C],
                // EDIT replaces B's body, and ADD appends the new entry after C.
                for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                    Annotation annotation = AnnotationList.annotations.get(i);
                    if (action.equals("REMOVE") && i == position)
                        continue;
                    String annotationBody = annotation.getBody().trim();
                    if (action.equals("EDIT") && i == position)
                        annotationBody = body.trim();
                    annotations.put(new JSONObject().put("citation", annotation.getCitation().trim()).put("body", annotationBody));
                }
                if (action.equals("ADD"))
                    annotations.put(new JSONObject().put("citation", citation).put("body", body.trim()));
                input.put("annotations", annotations);
            }
        } catch (JSONException e) {
            endChain(activity, "Something went wrong");
            return;
        }

        // PUT to users/{id}, with the user id held in GridViewHomePage.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url + "users/" + GridViewHomePage.id, input, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both lists are replaced by the server's copy inside the "result" object.
                    GetUserDetails userDetails = new Gson().fromJson(response.getJSONObject("result").toString(), GetUserDetails.class);
                    BookmarkList.bookmarks.clear();
                    BookmarkList.bookmarks.addAll(userDetails.getBookmarks());
                    AnnotationList.annotations.clear();
                    AnnotationList.annotations.addAll(userDetails.getAnnotations());
                    ((RecyclerView) activity.findViewById(R.id.listRecyclerView)).getAdapter().notifyDataSetChanged();
                    // ADD gives Added, EDIT gives Updated and any other action gives Removed.
                    endChain(activity, what + (action.equals("ADD") ? "Added" : action.equals("EDIT") ? "Updated" : "Removed"));
                } catch (JSONException e) {
                    endChain(activity, "Something went wrong");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endChain(activity, what + "was not " + (action.equals("ADD") ? "added" : action.equals("EDIT") ? "updated" : "removed"));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                return headers;
            }
        };
        // 10-second timeout and no retries, shorter than the other steps of the chain.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 0, 1f));
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Undoes the spinner and touch block set by getTime, then reports the outcome.
     */
    static void endChain(AppCompatActivity activity, String message) {
        activity.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        showToast(activity, message);
    }
}
