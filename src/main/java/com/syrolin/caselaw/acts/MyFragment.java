/*
 * Shows one search result as a case-summary page and lets the user zoom, hear, bookmark, annotate,
 * share and open its full judgement. onCreateView binds the views and fills them through
 * showContentDataOnActivity from the RefineSearch.judgements entry named by the "position"
 * argument, then wires every button. A bookmark change runs as a chain of Volley requests:
 * getServerTimeStamp, then refreshTokens, then updateBookmarkList. An annotation change runs the
 * matching chain that ends in updateAnnotationsList, and each step starts the next from its
 * success callback. The progress bar and FLAG_NOT_TOUCHABLE are set where a chain starts and
 * cleared where it ends or fails. Much state is static and shared with other classes: tokens and
 * user type in GridViewHomePage, BookmarkList.bookmarks, AnnotationList.annotations and the
 * *BundleText fields.
 */
package com.syrolin.caselaw.acts;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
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

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * This class is one case-summary page for the hit at the "position" argument of
 * RefineSearch.judgements. It covers zoom, speech, bookmarks, annotations, sharing and opening the
 * full judgement. It implements IBottomSheetInterface to receive annotation changes from the
 * sheet.
 */
@Keep
public final class MyFragment extends Fragment implements IBottomSheetInterface {

    //View
    View view;
    //Buttons
    ImageView keyImageView, actNameImageView, courtNameImageView, zoomInButtonOfSummaryActivity, zoomOutButtonOfSummaryActivity, pauseButtonOfSummaryActivity, playButtonOfSummaryActivity,
            backButton, shareIcon, barBookmarkIcon, barFullJudgementIcon, arrow_left, arrow_right,dateImageView,caseNoImageView,petitionerImageView,respondentImageView,barAnnotationIcon;
    /**
     * Set when the annotation icon is tapped. The first is the trimmed text of citationTextView;
     * the second is the trimmed body of the AnnotationList entry whose citation matches it. Both
     * reach the bottom sheet through its argument bundle.
     */
    String citationAnnotation,bodyAnnotation;
    /**
     * sizeOfTextView is scratch space for the zoom methods: a view's current size in whole sp,
     * before 2 is added or taken away. positionAnnotation is the index of the matching entry in
     * AnnotationList.annotations. It goes to the sheet as "position", and updateAnnotationsList
     * later uses that value to remove by index.
     */
    int sizeOfTextView,positionAnnotation;
    //TextViews
    TextView citationTextView, equivalentCitationTextView, lawTopicTextView, courtNameTextView, keywordTextView, actNameTextView, headnoteTextView;
    TextView dateTextView, petitionerTextView, respondentTextView, headlineLabel, headlineTextView, caseNoTextView, caseProfileTextView, numberOfResultsTextView;
    //Layout
    LinearLayout citationLayout, courtdateLayout, petitionerLayout, respondentLayout, caseNoLayout, actNameLayout, headlineLabelLayout, headlineLayout, headnoteLayout;
    LinearLayout equivalentCitationLayout, lawTopicLayout,barAnnotationLayout;
    /**
     * Shown, together with FLAG_NOT_TOUCHABLE on the window, while a bookmark or annotation chain
     * runs. The paths that end or fail a chain hide it and clear the flag, and only then can the
     * user touch the screen again.
     */
    ProgressBar progressBar;
    ConstraintLayout headNoteLabelLayout;
    /**
     * The result shown on this page, read from RefineSearch.judgements in
     * showContentDataOnActivity. bottomviewjudgement and openDetailedActivityLayoutAsFullJudgement
     * read its source fields, so showContentDataOnActivity must run first; onCreateView calls it
     * before any listener can fire.
     */
    Hit hitClickPositioning;
    /**
     * Zoom step counters. zoomInTextViewSize raises both by one and zoomOutTextViewSize lowers
     * both by one, so they stay equal. A tap calls the method once per view in existingTextView,
     * so with 12 views one tap adds 12. The cap of textViewCounter * 5 = 60 is then reached after
     * five taps, and on the sixth tap the text stays the same size and the zoom-in button is
     * disabled.
     */
    int counterIn = 0;
    int counterOut = 0;
    /**
     * Copies of the shown result's fields. Being static, they belong to the class, not to one
     * page, so the last page to run showContentDataOnActivity decides their values.
     */
    static String citationBundleText, dateBundleText, petitionerBundleText, respondentBundleText, courtBundleText;
    static String headnoteKeywordBundleText, caseNoBundleText, headlineBundleText, actStatueNameBundleText;
    /**
     * These start as empty lists but are replaced by whatever the hit returns, which may be null.
     * showContentDataOnActivity checks both for null and for size before using them.
     */
    static List<Object> equivalentCitationBundleText = new ArrayList<Object>();
    static List<Object> lawTopicBundleText = new ArrayList<Object>();
    static String fullJudgementBundleText;
    /**
     * Only the navigation listener's refine-search branch sets this, to true; nothing in this
     * class sets it back.
     */
    static boolean toKillLatestJudgement = false;

    //Bottom Navigation View
    BottomNavigationView bottomNavigationView;
    /**
     * Key made by push() in bottomviewjudgement. It names the child node under which one
     * full-judgement read is recorded.
     */
    String fbID = "";
    /**
     * Set to true each time bottomviewjudgement runs, before the tribunal is checked, so it is
     * true even when the open ends in the error toast.
     */
    static boolean camefromFullJudgement = false;
    /**
     * True once the full judgement is opened from the view item or the bar icon. onResume then
     * selects the search item, and BottomNavigationView runs the selection listener as if the item
     * were tapped. In refine-search mode that branch sees this flag, skips onBackPressed and
     * resets it to false, so coming back from the full judgement does not also leave this page.
     */
    Boolean isPdfViewerShown = false;
    /**
     * Kept so that a later callUserProfileApi, once the connection check passes, can dismiss the
     * indefinite retry bar left by an earlier offline attempt.
     */
    Snackbar snackbar;
    File myPath;
    /**
     * Every TextView filled by showContentDataOnActivity; the zoom buttons resize exactly these.
     * Each add in that method is paired with a textViewCounter increment, so the list size and the
     * counter stay equal.
     */
    ArrayList<TextView> existingTextView = new ArrayList<>();
    int textViewCounter = 0;
    int highlightCounter = 0;
    /**
     * Shared by updateBookmarkList and updateAnnotationsList. Each sets it from the local change
     * it tried, and only when it is true is the full list sent to the server.
     */
    boolean bookmarkFoundProceedAheadFlag;

    //String
    String shareCitationText;
    /**
     * Created only when getContext() is non-null in onCreateView. The play button and shareIt log
     * events through it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Base prefix that the endpoint paths getTime, users/refreshTokens and users/<id> are appended
     * to.
     */
    String url = "https://lexbase.example/";

    /**
     * Set to this in onCreateView and passed to ExampleBottomSheetDialog, so the sheet reports
     * edits back to this page through updateCitationAndBody.
     */
    public IBottomSheetInterface iBottomSheetInterface;

    /**
     * Records that the full judgement was opened, then opens it. The GridViewHomePage flags choose
     * the source label. The tribunal of hitClickPositioning decides between DetailedActivity
     * inside the app, a PDF in a Custom Tab, or an error toast when no tribunal is known.
     */
    private void bottomviewjudgement() {
        // Flags are tested in the order Latest, Important, Often Cited, Landmark, and the first
        // true one wins. With both the Latest and Landmark flags set, for example, the label is
        // "Latest Judgements". With none set it stays "Speech/Refine".
        String citationSource = "Speech/Refine";
        if (GridViewHomePage.cameThroughLatestJudgement)
            citationSource = "Latest Judgements";
        else {
            if (GridViewHomePage.cameThroughImportantJudgement)
                citationSource = "Important Judgements";
            else {
                if (GridViewHomePage.cameThroughOftenCitedJudgement)
                    citationSource = "Often Cited Judgements";
                else if (GridViewHomePage.cameThroughLandmarkJudgement)
                    citationSource = "Landmark Judgements";
            }
        }


        // Any exception while recording, such as a null database reference, is printed and
        // swallowed, so a failed record does not stop the judgement from opening.
        try {
            //saving data to firebase
            DatabaseReference databaseReference = SplashScreen.gDatabaseReference;
            // push() makes a new unique key on the client without a network round trip. fbID holds
            // it even when the write below is skipped.
            fbID = databaseReference.push().getKey();

            String citation = hitClickPositioning.getSource().getCitation();

            // The record is written only when SplashScreen.firebaseID is set and non-empty. Its
            // path is mobile number, date, firebase ID, readFullJudgements, then the new key.
            if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                DatabaseReference reference = SplashScreen.gDatabaseReference.child(GridViewHomePage.mobileNumber)
                        .child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("readFullJudgements").child(fbID);

                // Two children go under the new key: readFullJudgements holds the citation and
                // citationSource holds the label chosen above.
                reference.child("readFullJudgements").setValue(citation);
                reference.child("citationSource").setValue(citationSource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle2 = new Bundle();
        camefromFullJudgement = true;
        if (hitClickPositioning.getSource().getTribunal() != null) {
            // The tribunal is lower-cased and trimmed before an exact match. " Supreme Court"
            // therefore matches, but "Supreme Court of India" takes the PDF path.
            if (hitClickPositioning.getSource().getTribunal().toLowerCase().trim().equals("supreme court") || hitClickPositioning.getSource().getTribunal().toLowerCase().trim().equals("mumbaihc")) {

                openDetailedActivityLayoutAsFullJudgement();
            } else {

                openPdfViewAsFullJudgement();
            }
        } else {
            // Custom toasts in this class all follow one pattern: inflate my_toast, put the
            // message in toastTextView, attach the view and show it briefly.
            Toast toast = new Toast(getContext());
            //inflate view
            View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
            ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
            toast.setView(custom_view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();

        }

    }


    /**
     * Builds a page with its arguments already in place. setArguments must be called before the
     * fragment is added, so it is done here rather than left to the caller.
     */
    static MyFragment init(int position, ArrayList<String> filters) {
        MyFragment fragment = new MyFragment();

        // Supply position as an argument.
        Bundle args = new Bundle();
        // position indexes RefineSearch.judgements wherever it is read. Fragment arguments are
        // restored when the system recreates the fragment; plain fields are not.
        args.putInt("position", position);
        args.putStringArrayList("filters", filters);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Marks every case-insensitive occurrence of term in the view's text with a background colour.
     */
    public static void setHighLightedText(TextView textView, String term) {
        // The loop searches a lower-cased copy of the text from searchFrom and restarts one
        // character past each match, so overlapping matches are all marked. Example: for the text
        // "Shah vs State" and the term "sta", index 8 is found and characters 8 to 11 get the
        // amber background. The search from 9 then finds nothing and the loop ends. An empty term
        // matches at every index and gives zero-length spans.
        String text = textView.getText().toString();

        int matchStart = text.toLowerCase().indexOf(term.toLowerCase(), 0);
        // Built from getText(), which keeps spans from earlier calls, so highlights for several
        // filter terms add up on the same view.
        Spannable wordToSpan = new SpannableString(textView.getText());

        for (int searchFrom = 0; searchFrom < text.length() && matchStart != -1; searchFrom = matchStart + 1) {


            // Positions come from the lower-cased copy and are applied to the original text.
            matchStart = text.toLowerCase().indexOf(term.toLowerCase(), searchFrom);
            if (matchStart == -1)
                break;
            else {
                // set color here
                wordToSpan.setSpan(new BackgroundColorSpan(0xFFFFCA28), matchStart, matchStart + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Each match sets the text again with all spans so far, so after the last match
                // the view shows every one.
                textView.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Runs the two-step swipe tutorial. resetAll clears the library's record of showcases already
     * shown, so the sequence can appear again. The first-run flag is saved as false right after
     * start, so leaving the page mid-tutorial does not bring it back. arrow_left, arrow_right and
     * view must already be set; onCreateView sets them before calling this.
     */
    private void showFirstRun() {
        arrow_left.setVisibility(View.VISIBLE);
        arrow_right.setVisibility(View.VISIBLE);
        MaterialShowcaseView.resetAll(getActivity());

        ShowcaseConfig config = new ShowcaseConfig();
        // Each showcase in the sequence waits 1000 ms before it appears.
        config.setDelay(1000);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());

        MaterialShowcaseView view1 = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(view.findViewById(R.id.arrow_left))
                .setDismissText("GOT IT")
                .setShapePadding(100)
                .setContentText("Swipe left to view Previous Case.")
                .setContentTextColor(getResources().getColor(R.color.white))
                .setDismissTextColor(getResources().getColor(R.color.white))
                .setMaskColour(getResources().getColor(R.color.primary) - 0x10000000)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        // Dismissing a step hides the arrow it pointed at.
                        arrow_left.setVisibility(View.GONE);
                    }
                })
                .setTitleText("Swipe Left")
                .build();
        sequence.addSequenceItem(view1);


        MaterialShowcaseView view2 = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(view.findViewById(R.id.arrow_right))
                .setDismissText("GOT IT")
                .setShapePadding(100)
                .setContentText("Swipe right to view Next Case.")
                .setTitleText("Swipe Right")
                .setContentTextColor(getResources().getColor(R.color.white))
                .setDismissTextColor(getResources().getColor(R.color.white))
                .setMaskColour(getResources().getColor(R.color.primary) - 0x10000000)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        arrow_right.setVisibility(View.GONE);
                        // The second dismissal also hides relativeLayout, the overlay that
                        // onCreateView made visible for the first run.
                        view.findViewById(R.id.relativeLayout).setVisibility(View.GONE);
                    }
                })
                .build();

        sequence.addSequenceItem(view2);

        sequence.setConfig(config);

        sequence.start();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("first_run_case_profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() writes in the background. onCreateView reads the same file and key back, with a
        // default of true.
        editor.putBoolean("first_run", false).apply();
    }

    /**
     * Sends the current user type to users/<id> by PUT after a connectivity check, then shows a
     * toast chosen by actionEdit. Every failure path offers a Reload bar that repeats the call
     * with the same arguments.
     */
    public void callUserProfileApi(String actionEdit, String valueEdit) {
        try {
            // CheckInternetConnection runs as an AsyncTask, and get() blocks this thread until it
            // answers. An exception from it falls to the outer catch, which shows the same retry
            // bar.
            if (!new CheckInternetConnection().execute(getActivity()).get()) {
                // Offline: an indefinite bar whose Reload action calls this method again with the
                // same arguments, so retries go on until the check passes.
                snackbar = Snackbar.make(getActivity().findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Reload", new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                callUserProfileApi(actionEdit, valueEdit);
                            }

                        });
                snackbar.show();

            } else {
                // Once the connection check passes, a retry bar left from an earlier offline
                // attempt is dismissed.
                if (snackbar != null) {
                    if (snackbar.isShownOrQueued())
                        snackbar.dismiss();
                }

                final String URL = url + "users/"+GridViewHomePage.id;
                // A PUT to users/<id> whose form parameter usertype is read from
                // GridViewHomePage.userType at send time.
                final StringRequest jsonObjectRequest = new StringRequest(Request.Method.PUT, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // Only the message "successful" leads on; any other message shows
                            // nothing.
                            if (msg.trim() != null && msg.trim().length() > 1) {
                                if (msg.trim().equals("successful")) {
                                    String usertype = jsonObject.getJSONObject("result").getString("usertype");

                                    // actionEdit picks the toast: "Remove", "Add", or the error
                                    // text for any other value. The comparison is case-sensitive.
                                    if (actionEdit.equals("Remove")) {
                                        Toast toast = new Toast(getContext());
                                        //inflate view
                                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Item to be removed");
                                        toast.setView(custom_view);
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                    else if (actionEdit.equals("Add")) {
                                        Toast toast = new Toast(getContext());
                                        //inflate view
                                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Item to be added");
                                        toast.setView(custom_view);
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                    else {
                                        Toast toast = new Toast(getContext());
                                        //inflate view
                                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                                        toast.setView(custom_view);
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed sets Profile.isLoading back to false.
                            Profile.isLoading = false;
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error hides the progress bar, lets touches through
                        // again and offers the same retry bar.
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        snackbar = Snackbar.make(getActivity().findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Reload", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        callUserProfileApi(actionEdit, valueEdit);
                                    }

                                });
                        snackbar.show();}
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Volley asks for headers when it sends the request, so the token used is
                        // whatever GridViewHomePage.token holds at that moment.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization","Bearer " + GridViewHomePage.token);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // For a PUT, StringRequest encodes these params as the form body.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("usertype", GridViewHomePage.userType);
                        return params;
                    }
                };
                // A 20-second timeout, zero retries and a backoff of 1 mean one attempt.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
                // VolleyLog.DEBUG is a static switch, so this turns off Volley's debug logging for
                // the whole process, not just for this request.
                VolleyLog.DEBUG = false;
                VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Profile.isLoading = false;
            snackbar = Snackbar.make(getActivity().findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Reload", new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            callUserProfileApi(actionEdit, valueEdit);
                        }

                    });
            snackbar.show();
            progressBar.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }

    }


    /**
     * Looks up a resource name from its id by scanning the public fields of the given class, such
     * as an R inner class. Example: with R.drawable.class and the id of R.drawable.ann it returns
     * "ann". With no match it throws IllegalArgumentException without a message. getFields order
     * is not specified, so if two fields hold the same value, which name comes back is not fixed.
     */
    public String getResourceNameFromClassByID(Class<?> rClass, int id) {

        // Iterate over the public fields of the given class
        for (Field tmpField : rClass.getFields()) {

            // getInt(null) reads a static int. A field that is not a static int throws here, and
            // the catch prints it and moves on to the next field.
            try {
                //Compare the integer value provided in the arguments with the value stored in the declared field
                if (id == tmpField.getInt(null)) {

                    // We found the matching field
                    return tmpField.getName();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The given resource id was not found in the given class
        throw new IllegalArgumentException();
    }

    /**
     * First step of the bookmark chain. It blocks touches and shows the progress bar, then asks
     * the server for getTime. The reply body is not used; only its success matters, and that
     * starts refreshTokens with the same citation and action. From here on, whichever later step
     * ends the chain must lift the block.
     */
    public void getServerTimeStamp(final String citation, final String action) {
        progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final String URL = url + "getTime";
        try {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Anything thrown while starting the next request is caught here; the
                        // block is lifted and the error toast is shown.
                        refreshTokens( citation, action);
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed or timed-out getTime ends the chain at once, with no token refresh
                    // and no bookmark change.
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast toast = new Toast(getContext());
                    //inflate view
                    View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                    ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                    toast.setView(custom_view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Toast toast = new Toast(getContext());
            //inflate view
            View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
            ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
            toast.setView(custom_view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * First step of the annotation chain. It runs like getServerTimeStamp but carries body and
     * positionAnnotation on to refreshTokensAnnotation and updateAnnotationsList.
     */
    public void getServerTimeStampAnnotation( final String citation, final String body, final String action, final int positionAnnotation) {
        progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final String URL = url + "getTime";
        try {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        refreshTokensAnnotation(citation,body,action,positionAnnotation);
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the icon is set according to the action: the plain icon for ADD
                    // and EDIT, the yellow icon for REMOVE.
                    if(action.equals("ADD")){
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                    }else if(action.equals("EDIT")){
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                    }else if(action.equals("REMOVE")){
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    }

                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast toast = new Toast(getContext());
                    //inflate view
                    View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                    ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                    toast.setView(custom_view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            Toast toast = new Toast(getContext());
            //inflate view
            View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
            ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
            toast.setView(custom_view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Binds every view, fills the page from the position argument, then sets up the navigation
     * menu, the progress tint and all listeners. showContentDataOnActivity must come after the
     * findViewById calls it relies on. The arrows are looked up later because only showFirstRun
     * uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        view = inflater.inflate(R.layout.activity_summary_view, container, false);
        zoomInButtonOfSummaryActivity = view.findViewById(R.id.zoomInOfSummary);
        zoomOutButtonOfSummaryActivity = view.findViewById(R.id.zoomOutOfSummary);
        shareIcon = view.findViewById(R.id.shareIcon);
        barFullJudgementIcon = view.findViewById(R.id.barFullJudgementIcon);
        // Kept as a field so the listener classes below can hand this fragment to the bottom
        // sheet.
        iBottomSheetInterface = this;
        barBookmarkIcon = view.findViewById(R.id.barBookmarkIcon);
        citationLayout = view.findViewById(R.id.citationLayout);
        courtdateLayout = view.findViewById(R.id.courtdateLayout);
        petitionerLayout = view.findViewById(R.id.petitionerLayout);
        respondentLayout = view.findViewById(R.id.respondentLayout);
        caseNoLayout = view.findViewById(R.id.caseNoLayout);
        actNameLayout = view.findViewById(R.id.actNameLayout);
        headlineLabelLayout = view.findViewById(R.id.headlineLabelLayout);
        headnoteLayout = view.findViewById(R.id.headnoteLayout);
        headlineLayout = view.findViewById(R.id.headlineLayout);
        headNoteLabelLayout = view.findViewById(R.id.headNoteLabelLayout);
        equivalentCitationLayout = view.findViewById(R.id.equivalentCitationLayout);
        lawTopicLayout = view.findViewById(R.id.lawTopicLayout);
        pauseButtonOfSummaryActivity = view.findViewById(R.id.pauseButtonOfSummary);
        playButtonOfSummaryActivity = view.findViewById(R.id.playButtonOfSummary);
        citationTextView = view.findViewById(R.id.citationTextView);
        actNameTextView = view.findViewById(R.id.actNameTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        petitionerTextView = view.findViewById(R.id.petitionerTextView);
        respondentTextView = view.findViewById(R.id.respondentTextView);
        headlineLabel = view.findViewById(R.id.headlineLabel);
        headlineTextView = view.findViewById(R.id.headlineTextView);
        caseNoTextView = view.findViewById(R.id.caseNoTextView);
        courtNameTextView = view.findViewById(R.id.courtNameTextView);
        keywordTextView = view.findViewById(R.id.keywordTextView);
        equivalentCitationTextView = view.findViewById(R.id.equivalentCitationTextView);
        lawTopicTextView = view.findViewById(R.id.lawTopicTextView);
        dateImageView=view.findViewById(R.id.dateImageView);
        petitionerImageView=view.findViewById(R.id.petitionerImageView);
        respondentImageView=view.findViewById(R.id.respondentImageView);
        caseNoImageView=view.findViewById(R.id.caseNoImageView);
        courtNameImageView=view.findViewById(R.id.courtNameImageView);
        keyImageView=view.findViewById(R.id.keyImageView);
        actNameImageView=view.findViewById(R.id.actNameeImageView);
        barAnnotationIcon=view.findViewById(R.id.barAnnotationIcon);
        barAnnotationLayout=view.findViewById(R.id.barAnnotationLayout);

        progressBar = view.findViewById(R.id.progressBar);
        // Without a context the analytics instance stays null.
        if (getContext() != null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();
            }
        });
        caseProfileTextView = view.findViewById(R.id.caseProfileTextView);
        numberOfResultsTextView = view.findViewById(R.id.numberOfResultsTextView);
        headnoteTextView = view.findViewById(R.id.expandable_text);
        bottomNavigationView = view.findViewById(R.id.bottom_navigation);

        // Without arguments the first result is shown.
        if (getArguments() != null) {
            showContentDataOnActivity(getArguments().getInt("position", 0));
        } else
            showContentDataOnActivity(0);

        // The navigation listener compares this item's title to decide what a tap does, so the
        // titles set here must match the strings it tests exactly.
        MenuItem searchMenuItem = bottomNavigationView.getMenu().findItem(R.id.action_search);
        if (GridViewHomePage.cameThroughLatestJudgement) {
            searchMenuItem.setTitle("Latest");
            searchMenuItem.setIcon(R.drawable.latest_judgements_one);
        } else {
            searchMenuItem.setTitle("Refine Seach");
            searchMenuItem.setIcon(R.drawable.refine_searchh_icon);
        }


        // Later ifs overwrite earlier ones, so when several flags are set the last match wins, in
        // the order Landmark, Often Cited, Important, Latest. With Important and Landmark both
        // set, for example, the title is "Landmark".
        if (GridViewHomePage.cameThroughLatestJudgement || GridViewHomePage.cameThroughImportantJudgement || GridViewHomePage.cameThroughOftenCitedJudgement || GridViewHomePage.cameThroughLandmarkJudgement) {
            if (GridViewHomePage.cameThroughLatestJudgement) {
                searchMenuItem.setTitle("Latest");
                searchMenuItem.setIcon(R.drawable.latest_judgements_one);
            }
            if (GridViewHomePage.cameThroughImportantJudgement) {
                searchMenuItem.setTitle("Important");
                searchMenuItem.setIcon(R.drawable.important_iconnnnn);

            }

            if (GridViewHomePage.cameThroughOftenCitedJudgement) {
                searchMenuItem.setTitle("Often Cited");
                searchMenuItem.setIcon(R.drawable.often_iconnnn);

            }

            if (GridViewHomePage.cameThroughLandmarkJudgement) {
                searchMenuItem.setTitle("Landmark");
                searchMenuItem.setIcon(R.drawable.landmark_iconnnnnn);

            }



        } else {
            searchMenuItem.setTitle("Refine Seach");
            searchMenuItem.setIcon(R.drawable.refine_searchh_icon);

        }


        // Before Lollipop the drawable is wrapped so DrawableCompat can tint it. From Lollipop on,
        // a SRC_IN colour filter paints the spinner amber.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getContext(), R.color.amber));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.amber), PorterDuff.Mode.SRC_IN);
        }

        zoomInButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One zoomInTextViewSize call per registered view; each call also moves the
                // counters.
                for (int i = 0; i < existingTextView.size(); i++) {
                    TextView textView = existingTextView.get(i);
                    zoomInTextViewSize(textView);
                }
            }
        });

        barAnnotationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TAKING EDITTEXT AND BUTTONS IN BOTTOM SHEET
                Boolean sendDataFlag;
                // The icon on show is this page's only record of whether the citation has an
                // annotation. It is compared by ConstantState, which drawables loaded from the
                // same resource share.
                Drawable plainAnnotationIcon = ContextCompat.getDrawable(getContext(),R.drawable.ann);
                if (barAnnotationIcon.getDrawable().getConstantState().equals(plainAnnotationIcon.getConstantState())){//no annotation yet

                    // Only a user type of "free" (case and spaces ignored) goes through the count
                    // check below; any other type has no limit.
                    if (!GridViewHomePage.userType.toLowerCase().trim().equals("free")) {
                        //ALLOW USER TO ADD CITATION AND BODY TO BOTH CLOUD AND LIST AND ICON
                        citationAnnotation = citationTextView.getText().toString().trim();
                        Bundle bundle = new Bundle();
                        // Looks for an annotation with the same trimmed citation. If one is found,
                        // its body and index go into the bundle and the sheet opens with them;
                        // otherwise the sheet gets only the citation.
                        for (int i=0; i<AnnotationList.annotations.size(); i++){
                            if(citationAnnotation.equals(AnnotationList.annotations.get(i).getCitation().trim())){
                                bodyAnnotation = AnnotationList.annotations.get(i).getBody().trim();
                                positionAnnotation = i;
                                bundle.putString("body",bodyAnnotation);
                                bundle.putInt("position",positionAnnotation);
                                break;
                            }

                        }
                        bundle.putString("citation",citationAnnotation);
                        ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog(iBottomSheetInterface);
                        bottomSheet.setArguments(bundle);
                        bottomSheet.show(getFragmentManager(), "ExampleBottomSheet");

                    }
                    else{
                        // Free users may open the sheet to add while they have at most four
                        // annotations. With 4 saved the sheet opens and a fifth can be added; with
                        // 5 saved the limit toast shows.
                        if(AnnotationList.annotations.size()<=4){
                            citationAnnotation = citationTextView.getText().toString().trim();
                            Bundle bundle = new Bundle();
                            for (int i=0; i<AnnotationList.annotations.size(); i++){
                                if(citationAnnotation.equals(AnnotationList.annotations.get(i).getCitation().trim())){
                                    bodyAnnotation = AnnotationList.annotations.get(i).getBody().trim();
                                    positionAnnotation = i;
                                    bundle.putString("body",bodyAnnotation);
                                    bundle.putInt("position",positionAnnotation);
                                    break;
                                }

                            }
                            bundle.putString("citation",citationAnnotation);
                            ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog(iBottomSheetInterface);
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getFragmentManager(), "ExampleBottomSheet");                        }
                        else {
                            Toast toast = new Toast(getContext());
                            //inflate view
                            View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                            ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Free Users cannot add more than 5 annotations");
                            toast.setView(custom_view);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }


                    }
                } else {
                    Drawable yellowAnnotationIcon = ContextCompat.getDrawable(getContext(), R.drawable.annotationn_yellow);
                   // The yellow icon means an annotation exists, so the sheet opens for editing or
                   // removal. Only an entry whose trimmed body is longer than one character is
                   // passed on. An entry with the body "A" gives the error toast and the search
                   // goes on; if no entry qualifies, the sheet does not open.
                   if (barAnnotationIcon.getDrawable().getConstantState().equals(yellowAnnotationIcon.getConstantState())) {
                        //EDIT AND REMOVE ANNOTAION
                        sendDataFlag = false;
                        citationAnnotation = citationTextView.getText().toString().trim();
                        Bundle bundle = new Bundle();
                        for (int i=0; i<AnnotationList.annotations.size(); i++){
                            if(citationAnnotation.equals(AnnotationList.annotations.get(i).getCitation().trim())){
                                bodyAnnotation = AnnotationList.annotations.get(i).getBody().trim();
                                if(bodyAnnotation.trim().length()>1){
                                    sendDataFlag = true;
                                    positionAnnotation = i;
                                    bundle.putString("body",bodyAnnotation);
                                    bundle.putInt("position",positionAnnotation);
                                    break;
                                }else{
                                    Toast toast = new Toast(getContext());
                                    //inflate view
                                    View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                                    ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                                    toast.setView(custom_view);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }
                        if(sendDataFlag){
                            bundle.putString("citation",citationAnnotation);
                            ExampleBottomSheetDialog bottomSheet = new ExampleBottomSheetDialog(iBottomSheetInterface);
                            bottomSheet.setArguments(bundle);
                            bottomSheet.show(getFragmentManager(), "ExampleBottomSheet");
                        }

                    }
                    else{
                        // An icon that matches neither drawable gives the error toast.
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                   }
                }
            }
        });

        zoomOutButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < existingTextView.size(); i++) {
                    TextView textView = existingTextView.get(i);
                    zoomOutTextViewSize(textView);
                }
            }
        });
        barBookmarkIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The filled star means bookmarked, so a tap removes; the outline star means not
                // bookmarked, so a tap adds. Here the ConstantState references are compared with
                // ==, which relies on both drawables coming from the same cached state.
                if (barBookmarkIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(getContext(), R.drawable.star_icon_one_flat).getConstantState()) {
                    getServerTimeStamp(citationTextView.getText().toString().trim(), "REMOVE");

                } else if (barBookmarkIcon.getDrawable().getConstantState() == ContextCompat.getDrawable(getContext(), R.drawable.star_icon_flat).getConstantState()) {
                    // Free users are held to five bookmarks: adding is allowed while the list has
                    // at most four entries.
                    if (GridViewHomePage.userType.toLowerCase().trim().equals("free")) {
                        if (BookmarkList.bookmarks.size() <= 4) {
                            getServerTimeStamp(citationTextView.getText().toString().trim(), "ADD");

                        }
                        else{
                            Toast toast = new Toast(getContext());
                            //inflate view
                            View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                            ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Free Users cannot add more than 5 bookmarks");
                            toast.setView(custom_view);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }else {
                        getServerTimeStamp(citationTextView.getText().toString().trim(), "ADD");


                    }
                } else {
                    Toast toast = new Toast(getContext());
                    //inflate view
                    View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                    ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                    toast.setView(custom_view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // What the search item does depends on the title set in onCreateView. The four
                // home categories simply go back. The refine title goes back only when the page is
                // not being returned to from the full judgement.
                switch (item.getItemId()) {

                    case R.id.action_search:


                            if (item.getTitle().toString().trim().equals("Latest")) {
                                getActivity().onBackPressed();
                                break;
                            } else {
                                if (item.getTitle().toString().trim().equals("Important")) {
                                    getActivity().onBackPressed();
                                    break;
                                } else {
                                    if (item.getTitle().toString().trim().equals("Often Cited")) {
                                        getActivity().onBackPressed();
                                        break;
                                    } else {
                                        if (item.getTitle().toString().trim().equals("Landmark")) {
                                            getActivity().onBackPressed();
                                            break;
                                        } else {

                                            // When onResume reselects this item after the full
                                            // judgement, isPdfViewerShown is true, so the page
                                            // stays. The flag is then reset, so a real tap later
                                            // does go back.
                                            if (!isPdfViewerShown) {
                                                getActivity().onBackPressed();
                                            }
                                            toKillLatestJudgement = true;
                                            isPdfViewerShown = false;
                                        }
                                    }
                                }
                            }

                        break;
                    case R.id.action_view:
                        // Set before opening so that onResume knows the page is being returned to
                        // from the full judgement.
                        isPdfViewerShown = true;
                        bottomviewjudgement();
                        break;
                    case R.id.action_share:
                        // The view item is disabled while the share chooser is up; onResume
                        // enables it again.
                        bottomNavigationView.findViewById(R.id.action_view).setEnabled(false);

                        shareIt();
                        break;

                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt();
            }
        });

        barFullJudgementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPdfViewerShown = true;
                bottomviewjudgement();
            }
        });


        // Logs the tap, then builds the spoken text as "Label. value. " pairs, one for each
        // non-empty field. The order is citation, equivalent citation, court, date, petitioner,
        // respondent, case number, act, law topic, headline, and the headnote under the label
        // Keywords.
        playButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //LOGGING FIREBASE
                Bundle bundle = new Bundle();
                String isGrantedPaid=GridViewHomePage.TEST_CHECK;
                bundle.putString("free_or_paid", isGrantedPaid);
                mFirebaseAnalytics.logEvent("clicked_on_play_button", bundle);

                // The spoken citation comes from RefineSearch.judgements in upper case. The
                // contains checks below read citationTextView instead.
                String citationTTS = RefineSearch.judgements.get(getArguments().getInt("position")).getSource().getCitation().toUpperCase();

                // Each replacement is chosen by checking the displayed mixed-case text but applied
                // to the upper-cased citationTTS, so the strings being replaced are upper case.
                // Example: the displayed "(2019) 3 SCR 45" contains " SCR ", so the spoken text
                // becomes "(2019) 3 S.C.R. 45".
                String outputVoice = "";
                if (citationTextView.getText().toString().trim().length() >= 1) {
                    if (citationTextView.getText().toString().contains(" SCR "))
                        citationTTS = citationTTS.replace(" SCR ", " S.C.R. ");

                    if (citationTextView.getText().toString().contains(" LexBase "))
                        citationTTS = citationTTS.replace(" LEXBASE ", " Lex Base ");

                    if (citationTextView.getText().toString().contains(" BombayHC "))
                        citationTTS = citationTTS.replace(" BOMBAYHC ", " Bombay HC ");

                    if (citationTextView.getText().toString().contains(" MumbaiHC "))
                        citationTTS = citationTTS.replace(" MUMBAIHC ", " Mumbai HC ");

                    if (citationTextView.getText().toString().contains(" ALLMR ") || citationTextView.getText().toString().contains(" ALL MR "))
                        citationTTS = citationTTS.replace(" ALLMR ", " ALL M.R. ");

                    // With that citation this gives "Citation. (2019) 3 S.C.R. 45. ".
                    outputVoice = "Citation" + ". " + citationTTS.trim() + ". ";

                }
                if (equivalentCitationTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Equivalent Citation" + ". ";
                    outputVoice = outputVoice + equivalentCitationTextView.getText().toString().trim() + ". ";

                }

                if (courtNameTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Court Name" + ". ";
                    outputVoice = outputVoice + courtNameTextView.getText().toString().trim() + ". ";
                }

                if (dateTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Date" + ". ";
                    outputVoice = outputVoice + dateTextView.getText().toString().trim() + ". ";
                }
                if (petitionerTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Petitioner" + ". ";
                    outputVoice = outputVoice + petitionerTextView.getText().toString().trim() + ". ";
                }
                if (respondentTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Respondent" + ". ";
                    outputVoice = outputVoice + respondentTextView.getText().toString().trim() + ". ";

                }
                if (caseNoTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Case Number" + ". ";
                    outputVoice = outputVoice + caseNoTextView.getText().toString().trim() + ". ";

                }
                if (actNameTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Act Name" + ". ";
                    outputVoice = outputVoice + actNameTextView.getText().toString().trim() + ". ";

                }
                if (lawTopicTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Law Topic" + ". ";
                    outputVoice = outputVoice + lawTopicTextView.getText().toString().trim() + ". ";

                }
                if (headlineTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Headline" + ". ";
                    outputVoice = outputVoice + headlineTextView.getText().toString().trim() + ". ";

                }


                if (headnoteTextView.getText().toString().trim().length() >= 1) {
                    outputVoice = outputVoice + "Keywords" + ". ";
                    outputVoice = outputVoice + headnoteTextView.getText().toString().trim() + ". ";

                }

                // Current speech is stopped before the new text is queued. The pause button checks
                // tts for null but this path does not, so tts must exist before play is tapped.
                if (ViewPagerJavaClass.tts.isSpeaking())
                    ViewPagerJavaClass.tts.stop();
                // Text longer than the engine's maximum is cut to one character under it. If the
                // maximum is 4000 and the text is 4500 characters, the first 3999 are spoken.
                if (TextToSpeech.getMaxSpeechInputLength() < outputVoice.length()) {
                    outputVoice = outputVoice.substring(0, TextToSpeech.getMaxSpeechInputLength() - 1);
                    ViewPagerJavaClass.speakOut(outputVoice, getContext());
                } else
                    ViewPagerJavaClass.speakOut(outputVoice, getContext());

            }
        });

        pauseButtonOfSummaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewPagerJavaClass.tts != null)
                    ViewPagerJavaClass.tts.stop();
            }
        });


        // The arrows stay hidden unless the tutorial runs.
        arrow_left = view.findViewById(R.id.arrow_left);

        arrow_right = view.findViewById(R.id.arrow_right);
        arrow_left.setVisibility(View.GONE);
        arrow_right.setVisibility(View.GONE);


        // The flag defaults to true, so the tutorial shows on each visit until showFirstRun saves
        // false.
        SharedPreferences preferences = getActivity().getSharedPreferences("first_run_case_profile", Context.MODE_PRIVATE);
        boolean first_run_intro = preferences.getBoolean("first_run", true);
        if (first_run_intro) {
            view.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
            showFirstRun();

        }

        return view;
    }

    /**
     * Enables the view item again after sharing disabled it. After the full judgement, in
     * refine-search mode, it selects the search item, which triggers the navigation listener as
     * described at isPdfViewerShown.
     */
    @Override
    public void onResume() {
        super.onResume();
        bottomNavigationView.findViewById(R.id.action_view).setEnabled(true);
        if (isPdfViewerShown) {
            if (!GridViewHomePage.cameThroughLatestJudgement && !GridViewHomePage.cameThroughImportantJudgement && !GridViewHomePage.cameThroughOftenCitedJudgement && !GridViewHomePage.cameThroughLandmarkJudgement) {
                bottomNavigationView.setSelectedItemId(R.id.action_search);
            }
        }

    }

    /**
     * Opens the full judgement in DetailedActivity, copying each non-null field of the hit as an
     * extra. Strings are trimmed, except the date and the headnote keywords. Absent fields are
     * left out, so the receiver must allow for missing extras. The extra names are used exactly as
     * spelled here, and the receiver has to use the same strings.
     */
    public void openDetailedActivityLayoutAsFullJudgement() {

        // positionURL carries the same index into RefineSearch.judgements, defaulting to 0.
        int position = getArguments().getInt("position", 0);

        Intent newIntent = new Intent(getContext(), DetailedActivity.class);
        newIntent.putExtra("positionURL", position);
        if (hitClickPositioning.getSource().getCitation() != null)
            newIntent.putExtra("citationIntent", hitClickPositioning.getSource().getCitation().trim());

        if (hitClickPositioning.getSource().getCourt() != null)
            newIntent.putExtra("courtIntent", hitClickPositioning.getSource().getCourt().trim());

        if (hitClickPositioning.getSource().getJudgeName() != null)
            newIntent.putExtra("judgeNameIntent", hitClickPositioning.getSource().getJudgeName().trim());


        if (hitClickPositioning.getSource().getPetitioner() != null)
            newIntent.putExtra("petitionerIntent", hitClickPositioning.getSource().getPetitioner().trim());

        if (hitClickPositioning.getSource().getRespondent() != null)
            newIntent.putExtra("respondentIntent", hitClickPositioning.getSource().getRespondent().trim());

        if (hitClickPositioning.getSource().getDate() != null)
            newIntent.putExtra("dateIntent", hitClickPositioning.getSource().getDate());

        if (hitClickPositioning.getSource().getAdvPetitioner() != null)
            newIntent.putExtra("petitionerCounselIntent", hitClickPositioning.getSource().getAdvPetitioner().trim());

        if (hitClickPositioning.getSource().getCaseNo() != null)
            newIntent.putExtra("caseNoIntent", hitClickPositioning.getSource().getCaseNo().trim());

        if (hitClickPositioning.getSource().getAdvRespondent() != null)
            newIntent.putExtra("respondentCounselIntent", hitClickPositioning.getSource().getAdvRespondent().trim());

        if (hitClickPositioning.getSource().getAct_statue_name() != null)
            newIntent.putExtra("actNameIntent", hitClickPositioning.getSource().getAct_statue_name().trim());

        if (hitClickPositioning.getSource().getHeadline() != null)
            newIntent.putExtra("headlineIntent", hitClickPositioning.getSource().getHeadline().trim());

        if (hitClickPositioning.getSource().getHeadNoteKeywords() != null)
            newIntent.putExtra("headnoteKeywordIntent", hitClickPositioning.getSource().getHeadNoteKeywords());

        if (hitClickPositioning.getSource().getSection() != null)
            newIntent.putExtra("sectionIntent", hitClickPositioning.getSource().getSection().trim());

        if (hitClickPositioning.getSource().getorder() != null)
            newIntent.putExtra("orderIntent", hitClickPositioning.getSource().getorder().trim());

        if (hitClickPositioning.getSource().getRule() != null)
            newIntent.putExtra("ruleIntent", hitClickPositioning.getSource().getRule().trim());

        if (hitClickPositioning.getSource().getCasesCited() != null)
            newIntent.putExtra("casesCitedIntent", hitClickPositioning.getSource().getCasesCited().trim());


        // Each of the two lists goes inside its own Bundle as a Serializable. The cast needs the
        // list object to be Serializable, or it throws ClassCastException.
        if (hitClickPositioning.getSource().getEquivalentCitation() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("equivalentCitationIntent", (Serializable) hitClickPositioning.getSource().getEquivalentCitation());

            newIntent.putExtra("bundleEquivalent", bundle);
        }

        if (hitClickPositioning.getSource().getLaw_topic() != null) {
            Bundle bundleLawTopic = new Bundle();
            bundleLawTopic.putSerializable("lawTopicIntent", (Serializable) hitClickPositioning.getSource().getLaw_topic());
            newIntent.putExtra("bundleLawTopic", bundleLawTopic);
        }

        if (hitClickPositioning.getSource().getDecision() != null)
            newIntent.putExtra("decisonIntent", hitClickPositioning.getSource().getDecision().trim());

        startActivity(newIntent);
    }

    /**
     * Opens the judgement's PDF in a Custom Tab with a Share menu entry and a Print action button.
     * Share starts ShareService and Print starts PdfViewer; each gets the page position, which is
     * -1 when the argument is missing.
     */
    public void openPdfViewAsFullJudgement() {
        // The request code is the current time cut to an int, so each call gets fresh
        // PendingIntents. If the same code and intent ever recur, FLAG_UPDATE_CURRENT replaces the
        // extras. The share intent is a service and the print intent an activity, so sharing one
        // code does not make them collide.
        PendingIntent pendingIntentShare = PendingIntent.getService(getContext(), (int) System.currentTimeMillis(),
                new Intent(getContext(), ShareService.class).
                        putExtra("position", getArguments().getInt("position", -1)), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pendingIntentPrint = PendingIntent.getActivity(getContext(), (int) System.currentTimeMillis(),
                new Intent(getContext(), PdfViewer.class).
                        putExtra("position", getArguments().getInt("position", -1)).
                        putExtra("citation", hitClickPositioning.getSource().getCitation()), PendingIntent.FLAG_UPDATE_CURRENT);


        //Creating instance of CustomTabIntent builder
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder
                // hide the url bar on scroll
                .enableUrlBarHiding()

                // specify the tool bar color
                .setToolbarColor(getResources().getColor(R.color.primary))

                // custom back image ( optional )
                .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back))

                // add custom menu item
                .addMenuItem("Share", pendingIntentShare)

                // action button on the toolbar
                .setActionButton(BitmapFactory.decodeResource(getResources(), R.drawable.baseline_print_white_24), "Print", pendingIntentPrint);

        CustomTabsIntent customTabsIntent = builder.build();


        // The hit's file path is appended to the PDF base. This local url hides the field of the
        // same name.
        String url = "https://lexbase.example/PDF/" + RefineSearch.judgements.get(getArguments().getInt("position")).getSource().getFileurl();
        customTabsIntent.launchUrl(getContext(), Uri.parse(url));
    }


    /**
     * Converts pixels to scale-independent pixels by dividing by scaledDensity, which includes the
     * user's font scale. Example: 45 px at a scaledDensity of 3 gives 15 sp.
     */
    public float pixelsToSp(float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Second step of the bookmark chain. It POSTs the current token pair, with the refresh token
     * as bearer, and stores the new tokens and user details in GridViewHomePage statics and in
     * MyPrefsFile. It then calls updateBookmarkList. A reply missing any of the keys throws
     * JSONException, which lifts the block without a toast and ends the chain.
     */
    public void refreshTokens(final String citation, final String action) {
        final String URL = url + "users/refreshTokens";
        try {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);

                        // These statics are updated before updateBookmarkList runs, so its PUT
                        // goes out with the new token.
                        GridViewHomePage.token = jObject.getString("token");
                        GridViewHomePage.refreshToken = jObject.getString("refreshToken");
                        GridViewHomePage.expiryToken = jObject.getInt("expiryToken");
                        JSONObject jsonObject = jObject.getJSONObject("user");
                        // The user type is refreshed as well, so the free-user limits use the
                        // server's current value next time.
                        GridViewHomePage.userType = jsonObject.getString("usertype");
                        GridViewHomePage.trialExpiryDate = jsonObject.getString("trialexpirydate");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());

                        String currentTimeStamp = sdf.format(calendar.getTime());

                        SharedPreferences pref = getContext().getSharedPreferences("MyPrefsFile", 0); // 0 - for private mode
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("usertype", GridViewHomePage.userType);
                        editor.putString("token", GridViewHomePage.token);
                        editor.putString("refreshToken", GridViewHomePage.refreshToken);
                        editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                        // apply() saves in the background. usertype, token, refreshToken and
                        // expiryToken are persisted; trialExpiryDate is kept only in memory.
                        editor.apply();
                        updateBookmarkList( citation, action);


                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed refresh ends the chain with no toast; only the progress bar and the
                    // touch block are cleared.
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // The refresh call authenticates with the refresh token rather than the access
                    // token, and it also sends both tokens in the form body.
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("refreshToken", GridViewHomePage.refreshToken);
                    params.put("token", GridViewHomePage.token);
                    return params;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            e.printStackTrace();

        }
    }

    /**
     * Same refresh as refreshTokens, but on success it goes on to updateAnnotationsList with the
     * annotation arguments.
     */
    public void refreshTokensAnnotation(final String citation, final String body, final String action, final int positionAnnotation) {
        final String URL = url + "users/refreshTokens";
        try {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);

                        GridViewHomePage.token = jObject.getString("token");
                        GridViewHomePage.refreshToken = jObject.getString("refreshToken");
                        GridViewHomePage.expiryToken = jObject.getInt("expiryToken");
                        JSONObject jsonObject = jObject.getJSONObject("user");
                        GridViewHomePage.userType = jsonObject.getString("usertype");
                        GridViewHomePage.trialExpiryDate = jsonObject.getString("trialexpirydate");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());

                        String currentTimeStamp = sdf.format(calendar.getTime());

                        SharedPreferences pref = getContext().getSharedPreferences("MyPrefsFile", 0); // 0 - for private mode
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("usertype", GridViewHomePage.userType);
                        editor.putString("token", GridViewHomePage.token);
                        editor.putString("refreshToken", GridViewHomePage.refreshToken);
                        editor.putInt("expiryToken", GridViewHomePage.expiryToken);
                        editor.apply();
                        updateAnnotationsList( citation, body, action, positionAnnotation);

                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.refreshToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("refreshToken", GridViewHomePage.refreshToken);
                    params.put("token", GridViewHomePage.token);
                    return params;
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            e.printStackTrace();
        }
    }

    /**
     * Part of IBottomSheetInterface. In this class removals arrive through updateCitationAndBody
     * with the action REMOVE, and this callback does nothing.
     */
    @Override
    public void removeAnnotation(String citation, int position, String body) {


    }

    /**
     * Logs the tap, then sends the citation, the judgement's PDF link with spaces written as %20,
     * and a fixed invitation text through the system share chooser.
     */
    public void shareIt() {

        //LOGGING FIREBASE
        Bundle bundle = new Bundle();
        String isGrantedPaid=GridViewHomePage.TEST_CHECK;
        bundle.putString("free_or_paid", isGrantedPaid);
        mFirebaseAnalytics.logEvent("clicked_on_share_of_fulljudgment", bundle);

        String urlNew = "https://lexbase.example/PDF/" + RefineSearch.judgements.get(getArguments().getInt("position")).getSource().getFileurl();
        shareCitationText = RefineSearch.judgements.get(getArguments().getInt("position")).getSource().getCitation();
        // From API 23 the share goes ahead only when storage permission is already granted.
        // Otherwise a toast is shown and the permission is asked for. Below API 23, permissions are
        // granted at install, so it shares directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks WRITE_EXTERNAL_STORAGE. When it is not granted, the request goes out with
            // request code 1.
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Example: the citation "(2019) 3 SCR 45" and the file "a b.pdf" give a first line
                // "Citation : (2019) 3 SCR 45" and a second line of the PDF base followed by
                // "a%20b.pdf".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Citation : " + shareCitationText + "\n" + urlNew.replace(" ", "%20") + "\nI use LexBase App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\nClick on https://lexbase.example/install to install now.");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            } else {

                Toast toast = new Toast(getContext());
                //inflate view
                View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Please give storage permissions");
                toast.setView(custom_view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Citation :  " + shareCitationText + "\n" + urlNew.replace(" ", "%20") + "\nI use LexBase App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\nClick on https://lexbase.example/install to install now.");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }

    /**
     * Fills the page from one result. Null or too-short values hide their layout or views.
     * Otherwise the text is trimmed and set, its size is set in sp, the view joins
     * existingTextView and textViewCounter goes up. Petitioner, headline, respondent, case number,
     * court, act and headnote also have every RefineSearch.filters term highlighted. The bookmark
     * and annotation icons are then set from the shared lists, and the header shows the 1-based
     * position against the total.
     */
    public void showContentDataOnActivity(int position) {


        // position must be a valid index into RefineSearch.judgements, or get throws. The static
        // *BundleText fields are overwritten by every instance that runs this, so they hold the
        // hit shown most recently.
        hitClickPositioning = RefineSearch.judgements.get(position);
        actStatueNameBundleText = hitClickPositioning.getSource().getAct_statue_name();
        citationBundleText = hitClickPositioning.getSource().getCitation();
        dateBundleText = hitClickPositioning.getSource().getDate();
        petitionerBundleText = hitClickPositioning.getSource().getPetitioner();
        respondentBundleText = hitClickPositioning.getSource().getRespondent();
        courtBundleText = hitClickPositioning.getSource().getCourt();
        headnoteKeywordBundleText = hitClickPositioning.getSource().getHeadNoteKeywords();
        caseNoBundleText = hitClickPositioning.getSource().getCaseNo();
        headlineBundleText = hitClickPositioning.getSource().getHeadline();

        equivalentCitationBundleText = hitClickPositioning.getSource().getEquivalentCitation();
        lawTopicBundleText = hitClickPositioning.getSource().getLaw_topic();

        // Law topics are joined one per line. ["Tax", "Contract"] builds "Tax\nContract\n". Its
        // trimmed length is 12, so substring(0, 12) drops the final newline and the view shows
        // "Tax\nContract".
        if (lawTopicBundleText != null) {
            if (lawTopicBundleText.size() >= 1) {
                lawTopicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                StringBuilder sb = new StringBuilder();
                for (Object str : lawTopicBundleText) {
                    sb.append(str).append("\n");
                }
                String result = "";
                result = sb.substring(0, sb.toString().trim().length());
                existingTextView.add(lawTopicTextView);
                lawTopicTextView.setText(result.trim());

                textViewCounter++;

            } else {
                lawTopicLayout.setVisibility(View.GONE);
            }
        } else {
            lawTopicLayout.setVisibility(View.GONE);
        }
        if (equivalentCitationBundleText != null) {
            if (equivalentCitationBundleText.size() >= 1) {
                StringBuilder sb = new StringBuilder();
                for (Object str : equivalentCitationBundleText) {
                    sb.append(str).append("\n");
                }

                String result = "";
                // Same join, plus a full stop: ["X 1", "Y 2"] shows "X 1" and "Y 2." on two lines.
                result = sb.substring(0, sb.toString().trim().length()) + ".";
                existingTextView.add(equivalentCitationTextView);
                equivalentCitationTextView.setText(result.trim());
                equivalentCitationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                textViewCounter++;

            } else {
                equivalentCitationLayout.setVisibility(View.GONE);
            }
        } else {
            equivalentCitationLayout.setVisibility(View.GONE);
        }


        if (citationBundleText != null) {

            // Citations of up to 26 trimmed characters get 22 sp and longer ones 20 sp, so a
            // 30-character citation shows at 20 sp. Unlike the fields below, any non-null citation
            // is shown, even an empty one.
            if (citationBundleText.trim().length() <= 26) {
                textViewCounter++;
                existingTextView.add(citationTextView);
                citationTextView.setText(citationBundleText.trim());
                citationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            } else {
                textViewCounter++;
                existingTextView.add(citationTextView);
                citationTextView.setText(citationBundleText.trim());
                citationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        } else {

            citationLayout.setVisibility(View.GONE);
        }
            if (dateBundleText != null) {

                // Date, petitioner, respondent, case number, court, act and headnote need more
                // than two characters after trimming, so a value like "NA" hides the field.
                if (dateBundleText.trim().length() > 2) {
                    textViewCounter++;
                    existingTextView.add(dateTextView);
                    dateTextView.setText(dateBundleText.trim());
                    dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {

                    dateImageView.setVisibility(View.GONE);
                    dateTextView.setVisibility(View.GONE);

                }
            } else {
                dateImageView.setVisibility(View.GONE);
                dateTextView.setVisibility(View.GONE);

            }
        if (petitionerBundleText != null) {

            if (petitionerBundleText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(petitionerTextView);
                petitionerTextView.setText(petitionerBundleText.trim());
                petitionerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (RefineSearch.filters != null)
                    for (String s : RefineSearch.filters)
                        setHighLightedText(petitionerTextView, s);


            } else {
                petitionerLayout.setVisibility(View.GONE);

            }
        } else {
            petitionerLayout.setVisibility(View.GONE);


        }

        if (headlineBundleText != null) {

            // The headline is measured before trimming, so "  A" counts as three characters and is
            // shown. The headline and its label both join the zoom list, which adds two to the
            // counter.
            if (headlineBundleText.length() > 2) {
                textViewCounter++;
                textViewCounter++;
                existingTextView.add(headlineTextView);
                existingTextView.add(headlineLabel);
                headlineLabel.setVisibility(View.VISIBLE);
                headlineTextView.setVisibility(View.VISIBLE);
                headlineTextView.setText(headlineBundleText.trim());
                headlineLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                if (RefineSearch.filters != null)
                    for (String s : RefineSearch.filters)
                        setHighLightedText(headlineTextView, s);

            } else {
                headlineLabelLayout.setVisibility(View.GONE);
                headlineLayout.setVisibility(View.GONE);

            }
        } else {
            headlineLabelLayout.setVisibility(View.GONE);
            headlineLayout.setVisibility(View.GONE);


        }
        if (respondentBundleText != null) {

            if (respondentBundleText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(respondentTextView);
                respondentTextView.setText(respondentBundleText.trim());
                respondentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (RefineSearch.filters != null)
                    for (String s : RefineSearch.filters)
                        setHighLightedText(respondentTextView, s);

            } else {
                respondentLayout.setVisibility(View.GONE);

            }
        } else {
            respondentLayout.setVisibility(View.GONE);


        }

        if (caseNoBundleText != null) {

            if (caseNoBundleText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(caseNoTextView);
                caseNoTextView.setText(caseNoBundleText.trim());
                caseNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (RefineSearch.filters != null)
                    for (String s : RefineSearch.filters)
                        setHighLightedText(caseNoTextView, s);

            } else {
                caseNoLayout.setVisibility(View.GONE);

            }
        } else {
            caseNoLayout.setVisibility(View.GONE);


        }


        if (courtBundleText != null) {
            if (courtBundleText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(courtNameTextView);

                // Court names are normalised by substring. Anything containing "supreme" becomes
                // "Supreme Court"; anything with "bombay" or "mumbai" becomes "Bombay High Court";
                // "supreme" is tested first. Highlighting runs afterwards, so filter terms match
                // the displayed name, not the raw value.
                if (courtBundleText.toLowerCase().contains("supreme")) {
                    courtNameTextView.setText("Supreme Court");
                    courtNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                } else {
                    if (courtBundleText.toLowerCase().contains("bombay") || courtBundleText.toLowerCase().contains("mumbai")) {
                        courtNameTextView.setText("Bombay High Court");
                        courtNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                    } else {
                        courtNameTextView.setText(courtBundleText.trim());
                        courtNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    }
                }
                if (RefineSearch.filters != null)
                    for (String s : RefineSearch.filters)
                        setHighLightedText(courtNameTextView, s);

            } else {
                courtNameImageView.setVisibility(View.GONE);
                courtNameTextView.setVisibility(View.GONE);

            }
        } else {
            courtNameImageView.setVisibility(View.GONE);
            courtNameTextView.setVisibility(View.GONE);


        }

        if (actStatueNameBundleText != null) {
            if (actStatueNameBundleText.trim().length() > 2) {
                textViewCounter++;
                existingTextView.add(actNameTextView);
                actNameTextView.setText(actStatueNameBundleText.trim());
                actNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (RefineSearch.filters != null)
                    for (String s : RefineSearch.filters)
                        setHighLightedText(actNameTextView, s);

            } else {
                actNameLayout.setVisibility(View.GONE);

            }
        } else {
            actNameLayout.setVisibility(View.GONE);

        }

        if (headnoteKeywordBundleText != null) {
            // Keywords long enough are shown and highlighted; short or null keywords get a centred
            // placeholder. In all three branches the headnote and keyword views join the zoom
            // list, so zoom always includes them.
            if ((headnoteKeywordBundleText.trim().length() > 2)) {
                textViewCounter++;
                textViewCounter++;
                existingTextView.add(headnoteTextView);
                existingTextView.add(keywordTextView);
                headnoteTextView.setText(headnoteKeywordBundleText.trim());
                headnoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                if (RefineSearch.filters != null)
                    for (String s : RefineSearch.filters)
                        setHighLightedText(headnoteTextView, s);

            } else {
                textViewCounter++;
                textViewCounter++;
                existingTextView.add(headnoteTextView);
                existingTextView.add(keywordTextView);

                // The placeholder is written into the static field too.
                headnoteKeywordBundleText = "HeadNote to be Added";
                headnoteTextView.setText(headnoteKeywordBundleText);
                keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headnoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                headnoteTextView.setGravity(Gravity.CENTER);

            }
        } else {
            textViewCounter++;
            textViewCounter++;
            existingTextView.add(keywordTextView);
            existingTextView.add(headnoteTextView);

            headnoteKeywordBundleText = "HeadNote to be Added";
            headnoteTextView.setText(headnoteKeywordBundleText);
            keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            headnoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            headnoteTextView.setGravity(Gravity.CENTER);

        }

            // The filled star and the yellow icon are set only when the trimmed citation is found
            // in the shared list; otherwise the icons from the layout stay.
            if ((BookmarkList.bookmarks != null) && citationBundleText != null) {
                if (BookmarkList.bookmarks.size() > 0) {
                    for (int i = 0; i < BookmarkList.bookmarks.size(); i++) {
                        if (citationBundleText.trim().equals(BookmarkList.bookmarks.get(i).trim())) {
                            barBookmarkIcon.setImageResource(R.drawable.star_icon_one_flat);
                            break;
                        }
                    }
                }
            }
            if ((AnnotationList.annotations != null) && citationBundleText != null) {
                if (AnnotationList.annotations.size() > 0) {
                    for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                        if (citationBundleText.trim().equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                            barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                            break;
                        }
                    }
                }
            }


        // In a home-category mode the total comes from LatestJudgement's text with its first and
        // last characters dropped; a text like "(250)" at position 2 gives "3 of 250". Otherwise
        // RefineSearch's text is used whole. The outer test passes if either total is set, so the
        // one for the current mode must be non-null.
        if (RefineSearch.totalRecordsOnRefine != null || LatestJudgement.totalRecordsLatestJudgement != null) {
            if (GridViewHomePage.cameThroughLatestJudgement || GridViewHomePage.cameThroughImportantJudgement || GridViewHomePage.cameThroughOftenCitedJudgement || GridViewHomePage.cameThroughLandmarkJudgement) {


                numberOfResultsTextView.setText(String.valueOf(position + 1) + " of " + LatestJudgement.totalRecordsLatestJudgement.getText().subSequence(1, LatestJudgement.totalRecordsLatestJudgement.getText().length() - 1));
            } else
                numberOfResultsTextView.setText(String.valueOf(position + 1) + " of " + RefineSearch.totalRecordsOnRefine.getText());

        }

    }

    /**
     * Applies an annotation change to the shared list, PUTs the whole list, then replaces the
     * local list with what the server returns. ADD appends, REMOVE deletes by index, and EDIT
     * updates the body of the first entry with the same trimmed citation; any other action shows a
     * toast. When the local step fails, no request is sent and the touch block is lifted.
     */
    public void updateAnnotationsList(String citation, String body, String action, int position){
        JSONArray annotationsArray = new JSONArray();
        if(action.equals("ADD")){
            Annotation annotationAdd = new Annotation();
            annotationAdd.setCitation(citation);
            annotationAdd.setBody(body);
            AnnotationList.annotations.add(annotationAdd);
            bookmarkFoundProceedAheadFlag = true;
        }
        else if(action.equals("REMOVE")){
            try{
                // remove(int) throws for an index out of range, such as 5 in a list of 3, and the
                // catch turns that into no request.
                AnnotationList.annotations.remove(position);
                bookmarkFoundProceedAheadFlag = true;
            }
            catch(Exception e){
                bookmarkFoundProceedAheadFlag = false;
            }
        }
        else if(action.equals("EDIT")){

            bookmarkFoundProceedAheadFlag = false;
            // If no entry has the citation, EDIT sends nothing.
            for (int i=0; i<AnnotationList.annotations.size(); i++){
                if(citation.trim().equals(AnnotationList.annotations.get(i).getCitation().trim())){
                    AnnotationList.annotations.get(i).setBody(body.trim());
                    bookmarkFoundProceedAheadFlag = true;
                    break;
                }
            }
        }
        else{
            bookmarkFoundProceedAheadFlag = false;
            Toast toast = new Toast(getContext());
            //inflate view
            View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
            ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Annotation not found in the list");
            toast.setView(custom_view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }

        // The body is the full list, not just the change:
        // {"annotations":[{"citation":...,"body":...}, ...]}, with both values trimmed.
        if (bookmarkFoundProceedAheadFlag) {
            for(int i=0; i<AnnotationList.annotations.size(); i++){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("citation",AnnotationList.annotations.get(i).getCitation().trim());
                    jsonObject.put("body",AnnotationList.annotations.get(i).getBody().trim());
                    annotationsArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

            }

            String url2 = url + "users/" + GridViewHomePage.id;
            Map input = new HashMap();
            input.put( "annotations", annotationsArray);
            // The JSONObject wraps the map, and the JSONArray stays as the value of "annotations".
            final JSONObject requestBody  = new JSONObject(input);

            JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.PUT, url2,requestBody
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The local list is cleared before parsing, so if the reply cannot be parsed
                    // the list stays empty until it is loaded again.
                    AnnotationList.annotations.clear();
                    try {
                        JSONObject ans = jsonObject.getJSONObject("result");
                        JSONArray annotationsArray = ans.getJSONArray("annotations");
                        // Gson maps the result object into GetUserDetails, and its annotations
                        // replace the local list.
                        GetUserDetails getUserDetails = new Gson().fromJson(ans.toString(), GetUserDetails.class);
                        List<Annotation> tempAnnotations = new ArrayList<>();
                        tempAnnotations.addAll(getUserDetails.getAnnotations());
                        AnnotationList.annotations.clear();
                        AnnotationList.annotations.addAll(tempAnnotations);
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // The icon and toast follow the action after the parse, whether or not the
                    // parse succeeded. ADD and EDIT show the yellow icon and REMOVE the plain one.
                    if (action.equals("ADD")){
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Anotation Added");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else if (action.equals("REMOVE")){
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Annotation Removed");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else if (action.equals("EDIT")){
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Annotation Updated");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else {
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    String actionWord="";

                    // The icon is set by action, plain for ADD and EDIT and yellow for REMOVE, and
                    // the toast names the action, as in "Annotation was not added".
                    if (action.equals("ADD")) {
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                        actionWord="added";
                    } else if (action.equals("EDIT")) {
                        barAnnotationIcon.setImageResource(R.drawable.ann);
                        actionWord="updated";
                    }else if (action.equals("REMOVE")) {
                        actionWord="removed";
                        barAnnotationIcon.setImageResource(R.drawable.annotationn_yellow);
                    }
                    Toast toast = new Toast(getContext());
                    //inflate view
                    View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                    ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Annotation was not "+ actionWord);
                    toast.setView(custom_view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }}) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization","Bearer " + GridViewHomePage.token);
                    // The body is JSON, so the content type goes in the headers along with the
                    // bearer token.
                    headers.put("Content-Type","application/json; charset=utf-8");
                    return headers;
                }
            };
            // Annotations wait up to 10 seconds with no retry. The bookmark PUT below keeps
            // Volley's default policy.
            request_json.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(10), 0, 1f));
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request_json);
        } else {
            progressBar.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


    /**
     * Applies a bookmark change to the shared list of citation strings, PUTs the whole list and
     * rebuilds the local list from the server's reply. If the request fails, the local change is
     * undone.
     */
    public void updateBookmarkList(String citation, String action) {

        if (action.equals("ADD")){
            // add appends even when the citation is already in the list; the star check in the
            // click listener is what keeps duplicates out.
            BookmarkList.bookmarks.add(citation);
            bookmarkFoundProceedAheadFlag = true;
        }
        else if(action.equals("REMOVE")){
            bookmarkFoundProceedAheadFlag = true;
            try{
                // List.remove(Object) returns false rather than throwing when the citation is
                // absent, so the flag stays true and the list is still sent.
                BookmarkList.bookmarks.remove(citation);
            }
            catch(Exception e){
                bookmarkFoundProceedAheadFlag = false;
            }

        }
        else{
            bookmarkFoundProceedAheadFlag = false;
            Toast toast = new Toast(getContext());
            //inflate view
            View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
            ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Bookmark not found in the list");
            toast.setView(custom_view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }

        if (bookmarkFoundProceedAheadFlag) {
            String url2 = url + "users/" + GridViewHomePage.id;
            Map input = new HashMap();
            // Android's JSONObject turns the List into a JSONArray, giving {"bookmarks":["...",
            // ...]}.
            input.put("bookmarks", BookmarkList.bookmarks);
            final JSONObject requestBody = new JSONObject(input);

            JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.PUT, url2, requestBody
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The list is cleared, then refilled from result.bookmarks in server order; a
                    // reply that cannot be parsed leaves it empty.
                    BookmarkList.bookmarks.clear();
                    try {
                        JSONObject ans = jsonObject.getJSONObject("result");
                        JSONArray bookmarksArray = ans.getJSONArray("bookmarks");
                        for (int i = 0; i < bookmarksArray.length(); i++) {
                            BookmarkList.bookmarks.add(bookmarksArray.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // The star and toast follow the action after the parse, whether or not the
                    // parse succeeded.
                    if (action.equals("ADD")) {
                        barBookmarkIcon.setImageResource(R.drawable.star_icon_one_flat);
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Bookmark Added");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (action.equals("REMOVE")) {
                        barBookmarkIcon.setImageResource(R.drawable.star_icon_flat);
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Bookmark Removed");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        Toast toast = new Toast(getContext());
                        //inflate view
                        View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                        ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(custom_view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    String actionWord = "";
                    // The server kept its list, so the local change is undone.
                    if (action.equals("ADD")) {
                        actionWord = "added";
                        BookmarkList.bookmarks.remove(citation);
                    } else if (action.equals("REMOVE")) {
                        actionWord = "removed";
                        BookmarkList.bookmarks.add(citation);
                    }
                    Toast toast = new Toast(getContext());
                    //inflate view
                    View custom_view = LayoutInflater.from(getContext()).inflate(R.layout.my_toast, null);
                    ((TextView) custom_view.findViewById(R.id.toastTextView)).setText("Bookmark was not " + actionWord);
                    toast.setView(custom_view);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + GridViewHomePage.token);
                    return headers;
                }
            };
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request_json);
        }
    }


    /**
     * Called by the bottom sheet. "NOTHING" starts no request; any other action shows the progress
     * bar, blocks touches and starts the annotation chain.
     */
    @Override
    public void updateCitationAndBody(String citation,String body,String action, int positionAnnotation) {
        if(!action.equals("NOTHING")){
            progressBar.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            getServerTimeStampAnnotation(citation,body, action, positionAnnotation);
        }
    }

    /**
     * Reads the view's size in pixels, converts it to sp truncated to an int, and sets it two sp
     * larger. Example: 15 sp at a scaledDensity of 3 is 45 px, which reads back as 15 and is set
     * to 17 sp. The cap is tested for each view. Once counterIn reaches textViewCounter * 5, every
     * remaining view in the tap takes the else branch and the zoom-in button is disabled.
     */
    public void zoomInTextViewSize(TextView textView) {
        sizeOfTextView = (int) pixelsToSp(textView.getTextSize());
        if (counterIn < textViewCounter * 5) {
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
     * Mirror of zoomInTextViewSize: two sp smaller while counterOut is above 0. The counters move
     * together, so five zoom-in taps allow exactly five zoom-out taps; the next tap disables the
     * zoom-out button.
     */
    public void zoomOutTextViewSize(TextView textView) {

        sizeOfTextView = (int) pixelsToSp(textView.getTextSize());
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
}
