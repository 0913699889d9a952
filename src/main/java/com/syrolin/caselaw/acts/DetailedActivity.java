/*
 * Shows one court judgement. The summary fields arrive as intent extras and fill text views, while
 * the full judgement text is fetched by a search request keyed on the citation, and touches stay
 * blocked until that request succeeds or fails. Every filled view is collected in highlightViews
 * and counted in highlightCount; the RefineSearch filter terms are highlighted amber across those
 * views, and the zoom buttons resize them in 2 sp steps with a cap based on that count. Tapping a
 * filter chip stores its term in searchTerm, and the arrow buttons pass it to changeTextView,
 * which marks one match and records scrollPosition for scrolling. The play button joins all shown
 * fields and reads them with TextToSpeech, and sourceScreen with resultPosition picks the static
 * result entry whose file name builds the PDF address for sharing and for the Custom Tab.
 */
package com.syrolin.caselaw.acts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.chip.Chip;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity passes itself to the TextToSpeech constructor in onCreate, so the engine reports
 * its startup through onInit below.
 */
public class DetailedActivity extends AppCompatActivity implements TextToSpeech.OnInitListener{

    CoordinatorLayout coordinatorLayout;
    LinearLayout topLayout;
    LinearLayout printLayout;
    LinearLayout actNameLayout;
    LinearLayout ruleLayout;
    LinearLayout sectionLayout;
    LinearLayout orderLayout;
    LinearLayout headlineLayout;
    LinearLayout petitionerCounselLayout;
    LinearLayout respondentCounselLayout;
    LinearLayout sectionOrderArticleLayout;
    LinearLayout casesCitedLayout;
    LinearLayout lawTopicLayout;
    LinearLayout decisionLayout;
    LinearLayout equivalentCitationLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    NestedScrollView scrollView;
    AppBarLayout appBarLayout;

    ImageView backButton;
    ImageView optionsButton;
    ImageView nextButton;
    ImageView previousButton;
    ImageView playButton;
    ImageView pauseButton;
    ImageView zoomInButton;
    ImageView zoomOutButton;
    ImageView shareButton;
    Button previousHighlightButton;
    Button nextHighlightButton;
    /**
     * Created in onCreate and shut down in onDestroy. onPause and the pause button stop any speech
     * in progress.
     */
    TextToSpeech textToSpeech;
    AudioManager audioManager;
    FlexboxLayout chipLayout;
    View invisibileView;
    /**
     * onInit compares this field, not its status argument, with TextToSpeech.SUCCESS, whose value
     * is 0, the same value this field starts with.
     */
    int ttsInitState=0;
    /**
     * Citation from the intent. It is the search key in getFullJudgementText, the PDF file name in
     * printAFile and part of the shared text. startSpeechOfDisplayedInfo may store a rewritten
     * form back into it.
     */
    String citationText;
    String courtText;
    String judgeNameText;
    String caseNumberIntent;
    String dateText;
    String petitionerText;
    String respondentText;
    String actNameIntent;
    String petitionerCounselIntent;
    String respondentCounselIntent;
    String headlineIntent;
    String headnoteKeywordText;
    String sectionIntent;
    String orderIntent;
    String ruleIntent;
    String casesCitedIntent;
    String decisionIntent;
    /**
     * Stays null until the network response arrives. Speech and zoom treat the full judgement as
     * present only once this is set.
     */
    String judgementText;
    private OutputStream outputStream;
    TextView citationTextView;
    TextView courtTextView;
    TextView judgeNameTextView;
    TextView caseNumberTextView;
    TextView dateTextView;
    TextView petitionerTextView;
    TextView respondentTextView;
    TextView actNameTextView;
    TextView petitionerCounselTextView;
    TextView respondentCounselTextView;
    TextView headlineTextView;
    TextView headnoteTextView;
    TextView sectionTextView;
    TextView orderTextView;
    TextView ruleTextView;
    TextView casesCitedTextView;
    TextView decisionTextView;
    TextView lawTopicTextView;
    TextView equivalentCitationTextView;
    TextView fullJudgementTextView;
    TextView petitionerLabel;
    TextView respondentLabel;
    TextView actNameLabel;
    TextView sectionLabel;
    TextView orderLabel;
    TextView ruleLabel;
    TextView casesCitedLabel;
    TextView decisionLabel;
    TextView headlineLabel;
    TextView headnoteLabel;
    TextView fullJudgementLabel;
    TextView lawTopicLabel;
    ProgressBar progressBar;
    /**
     * Chooses which static list resultPosition indexes: "bookmark" uses BookmarkCaseProfile,
     * "notification" uses SplashScreen, any other non-null value shows an error toast, and null
     * uses RefineSearch.judgements. onCreate overwrites the empty default with the extra, which is
     * null when that extra is missing.
     */
    String sourceScreen="";
    String shareCitation;
    /**
     * Prefix of the search request that getFullJudgementText builds; the query path and the quoted
     * citation are appended there.
     */
    String baseUrl="https://judgments.example/";

    ArrayList<String> equivalentCitations=new ArrayList<>();
    ArrayList<String> lawTopics=new ArrayList<>();
    /**
     * Text views that have content, in the order they were filled. The full judgement view is
     * appended last when the response arrives. Filter highlighting and chip searches walk this
     * list.
     */
    ArrayList<TextView> highlightViews=new ArrayList<>();
    /**
     * Deduplicated copy of RefineSearch.filters. createChipsOfUserInput turns it into chips and
     * then clears it.
     */
    ArrayList<String> userFilters=new ArrayList<>();

    /**
     * zoomLevel and zoomSteps change together by one for every view resized, not once per tap.
     * zoomLevel is capped at highlightCount*5 for enlarging, and zoomSteps must be above 0 for
     * shrinking.
     */
    int zoomLevel=0;
    int zoomSteps=0;
    int currentTextSize;
    /**
     * Raised once for each value view and once for each label that onCreate and
     * getFullJudgementText fill. This is usually the number of views one zoom tap resizes, so
     * highlightCount*5 allows about five taps.
     */
    int highlightCount=0;
    /**
     * Index into the static result list chosen by sourceScreen, taken from the "positionURL"
     * extra.
     */
    int resultPosition=0;
    /**
     * Which match of the search term changeTextView marks and scrolls to. The arrow handlers step
     * it by one after each call.
     */
    int highlightIndex=0;
    /**
     * Kept between calls of the list-based changeTextView, pointing just past the match that was
     * last selected.
     */
    int searchCursor=0;
    /**
     * Character offset of the match chosen by the last call of changeTextView(TextView, String,
     * int); the arrow handlers pass it to scrollTo as the y value.
     */
    int scrollPosition;
    int firstMatchIndex;

    /**
     * Lower-cased text of the last chip tapped other than "All". The arrow buttons act only when
     * it is longer than 2 characters.
     */
    String searchTerm="";

    /**
     * onResume finishes the activity while this is true. It starts false.
     */
    private boolean isShown=false;


    /** Highlights every occurrence of the given terms and moves the search cursor forwards or backwards. */
    private void changeTextView(ArrayList<String> terms,boolean backwards){
        // The spans are built on the original-case text, so highlights keep the text's case while
        // the search itself runs on a lower-cased copy.
        String fullText=fullJudgementTextView.getText().toString();
        Spannable spans=new SpannableString(fullText);
        int x=0;
        while(x<terms.size()){
            // Each term must be non-empty after trimming. An empty term matches at every position
            // without end advancing, so the inner loop would not finish.
            String term=terms.get(x).trim().toLowerCase();
            fullText=fullText.toLowerCase();
            int end;
            // Backwards example: the text is "ab ab ab", the term is "ab" and the cursor is 5,
            // just past the middle match. 5-2-1 gives 2, lastIndexOf finds 0, and the cursor
            // becomes 2. Below 0 the search wraps to the last character, and with no match it
            // takes the last match in the text.
            if(backwards){
                searchCursor-=term.length();
                searchCursor--;
                if(searchCursor<=-1){
                    searchCursor=fullText.length()-1;
                }
                searchCursor=fullText.lastIndexOf(term,searchCursor);
                if(searchCursor<=-1){
                    searchCursor=fullText.lastIndexOf(term,fullText.length()-1);
                }
                searchCursor+=term.length();
                end=0;
            }else{
                // Forwards from cursor 2 in the same text, indexOf finds 3 and the cursor becomes
                // 5. Without a later match the search wraps to the first one. The cursor always
                // ends just past the chosen match.
                searchCursor=fullText.indexOf(term,searchCursor);
                if(searchCursor==-1){
                    searchCursor=fullText.indexOf(term,0);
                }
                searchCursor+=term.length();
                end=0;
            }
            // Marks every match of the term from the start of the text. When no match is left, the
            // loop moves to the next term.
            while(true){
                int startIndex=fullText.indexOf(term,end);
                if(startIndex<0){
                    x++;
                    break;
                }
                end=term.length()+startIndex;
                if(searchCursor==end){
                    spans.setSpan(new BackgroundColorSpan(0xFFFFCA28),startIndex,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    spans.setSpan(new BackgroundColorSpan(0xFFFFCA28),startIndex,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // All terms share one cursor and one span set, and the text view receives them in a single
        // setText call.
        fullJudgementTextView.setText(spans);
    }

    /**
     * Sends the PDF URI as a stream through ACTION_SEND without a chooser. startActivity throws
     * when no app handles application/pdf.
     */
    private void shareDocument(Uri uri){
        Intent shareIntent=new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Here is a PDF from PdfSend");
        shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(shareIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);

        progressBar=findViewById(R.id.progressBar);

        // Block touches until the full judgement has loaded
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Shown until getFullJudgementText hides it. Each success, failure and exception branch
        // there also clears the touch block.
        progressBar.setVisibility(View.VISIBLE);
        invisibileView=(View)findViewById(R.id.invisibileView);
        audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // The engine starts asynchronously and calls onInit later, so speaking before then may not
        // work.
        textToSpeech=new TextToSpeech(this,this);
        chipLayout=findViewById(R.id.chipLinearLayout);

        previousHighlightButton=findViewById(R.id.previousHighlightButton);
        nextHighlightButton=findViewById(R.id.nextHighlightButton);
        coordinatorLayout=findViewById(R.id.coordinatorLayout);
        collapsingToolbarLayout=findViewById(R.id.collapsing);
        scrollView=findViewById(R.id.NestedScrollView);
        appBarLayout=findViewById(R.id.appBarLayout);
        printLayout=findViewById(R.id.printLinearLayout);
        topLayout=(LinearLayout)findViewById(R.id.topLayoutAlignedCenter);
        petitionerCounselLayout=(LinearLayout)findViewById(R.id.petitionerCounselLayout);
        respondentCounselLayout=(LinearLayout)findViewById(R.id.respondentCounselLayout);
        actNameLayout=(LinearLayout)findViewById(R.id.actNameLayout);
        sectionOrderArticleLayout=(LinearLayout)findViewById(R.id.sectionOrderArticleLayout);
        orderLayout=(LinearLayout)findViewById(R.id.orderLayout);
        sectionLayout=(LinearLayout)findViewById(R.id.sectionLayout);
        ruleLayout=(LinearLayout)findViewById(R.id.ruleLayout);
        casesCitedLayout=(LinearLayout)findViewById(R.id.casesCitedLayout);
        equivalentCitationLayout=(LinearLayout)findViewById(R.id.equivalentCitationLayout);
        decisionLayout=(LinearLayout)findViewById(R.id.decisionLayout);
        lawTopicLayout=(LinearLayout)findViewById(R.id.lawTopicLayout);
        headlineLayout=(LinearLayout)findViewById(R.id.headlineLayout);

        playButton=(ImageView)findViewById(R.id.playButtonOfSummary);
        pauseButton=(ImageView)findViewById(R.id.pauseButtonOfSummary);
        zoomInButton=(ImageView)findViewById(R.id.zoomInOfSummary);
        zoomOutButton=(ImageView)findViewById(R.id.zoomOutOfSummary);
        shareButton=(ImageView)findViewById(R.id.shareIcon);

        citationTextView=(TextView)findViewById(R.id.fjCitationTextView);
        dateTextView=(TextView)findViewById(R.id.fjDateTextView);
        petitionerTextView=(TextView)findViewById(R.id.fjPetitionerTextView);
        respondentTextView=(TextView)findViewById(R.id.fjRespondentTextView);
        caseNumberTextView=(TextView)findViewById(R.id.fjCaseNoTextView);
        courtTextView=(TextView)findViewById(R.id.fjCourtNameTextView);
        headnoteTextView=(TextView)findViewById(R.id.fjHeadnoteTextView);
        fullJudgementTextView=(TextView)findViewById(R.id.fjFullJudgement);
        headlineTextView=(TextView)findViewById(R.id.fjHeadlineTextView);
        petitionerCounselTextView=(TextView)findViewById(R.id.fjPetitionerCounselTextView);
        respondentCounselTextView=(TextView)findViewById(R.id.fjRespondentCounselTextView);
        actNameTextView=(TextView)findViewById(R.id.fjActNameTextView);
        sectionTextView=(TextView)findViewById(R.id.fjSectionTextView);
        orderTextView=(TextView)findViewById(R.id.fjOrderTextView);
        ruleTextView=(TextView)findViewById(R.id.fjRuleTextView);
        casesCitedTextView=(TextView)findViewById(R.id.fjCasesCitedTextView);
        equivalentCitationTextView=(TextView)findViewById(R.id.fjEquivalentCitationTextView);
        decisionTextView=(TextView)findViewById(R.id.fjdecisionTextView);
        judgeNameTextView=(TextView)findViewById(R.id.fjJudgeNameTextView);
        lawTopicTextView=(TextView)findViewById(R.id.fjLawTopicTextView);

        petitionerLabel=(TextView)findViewById(R.id.petitionerLabel);
        respondentLabel=(TextView)findViewById(R.id.respondentLabel);
        actNameLabel=(TextView)findViewById(R.id.actNameLabel);
        sectionLabel=(TextView)findViewById(R.id.sectionLabel);
        orderLabel=(TextView)findViewById(R.id.orderLabel);
        ruleLabel=(TextView)findViewById(R.id.ruleLabel);
        casesCitedLabel=(TextView)findViewById(R.id.casesCitedLabel);
        decisionLabel=(TextView)findViewById(R.id.decisionLabel);
        headlineLabel=(TextView)findViewById(R.id.headlineLabel);
        headnoteLabel=(TextView)findViewById(R.id.headnoteLabel);
        fullJudgementLabel=(TextView)findViewById(R.id.fullJudgementLabel);
        lawTopicLabel=(TextView)findViewById(R.id.lawTopicLabel);

        // The action bar shows only the custom layout, which holds the back, options, next and
        // previous buttons that are looked up from it below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view=getLayoutInflater().inflate(R.layout.custom_action_bar_layout,null);
        getSupportActionBar().setCustomView(view);
        nextButton=view.findViewById(R.id.nextButton);
        optionsButton=view.findViewById(R.id.optionsButton);
        previousButton=view.findViewById(R.id.previousButton);
        backButton=view.findViewById(R.id.backButton);
        backButton.setPadding(10,10,10,10);
        // The custom view replaces the default up arrow, so back handling is wired here by hand.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareIt();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startSpeechOfDisplayedInfo();

            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop also discards chunks still in the queue, so play starts again from the
                // citation.
                if (textToSpeech!=null){
                    textToSpeech.stop();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stepping needs a term longer than 2 characters, as set by a chip tap. The null
                // branch hides the arrows.
                if(searchTerm!=null){
                    if(searchTerm.length()>2){

                        // changeTextView marks the match at the current index and returns the
                        // index it used, clamped to the last match or -1 when there is none.
                        // Adding 1 afterwards makes the next tap select the following match.
                        highlightIndex=changeTextView(fullJudgementTextView,"" + searchTerm,highlightIndex);
                        highlightIndex++;
                        // Posted, so the scroll runs later on the main thread, after this handler
                        // has applied the new spans.
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, scrollPosition);
                            }
                        });
                    }
                }else{
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.GONE);
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(searchTerm!=null){
                    if(searchTerm.length()>2){

                        // The match at the current index is marked first and the index is stepped
                        // back afterwards, so the backward move shows on the next tap. A negative
                        // index is clamped to 0 inside changeTextView.
                        highlightIndex=changeTextView(fullJudgementTextView,""+searchTerm,highlightIndex);
                        highlightIndex--;

                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, scrollPosition);
                            }
                        });

                    }
                }else{
                    nextButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.GONE);
                }
            }
        });
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any item of this menu opens the PDF view, because the listener does not check
                // which item was chosen.
                PopupMenu popupMenu =new PopupMenu(DetailedActivity.this,optionsButton);
                popupMenu.getMenuInflater().inflate(R.menu.menu_on_detailed_activity,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        openPdfViewAsFullJudgement();

                        return true;
                    }
                });
                popupMenu.show();

            }
        });

        // Removes the Toolbar's padding and content insets around the custom view, so the action
        // bar layout reaches both edges.
        Toolbar parent =(Toolbar) getSupportActionBar().getCustomView().getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);


        // RefineSearch.filters must be non-null here, because size() is called on it directly.
        for(int x=0;x< RefineSearch.filters.size();x++) {
            userFilters.add(RefineSearch.filters.get(x));
        }

        // A HashSet removes duplicate filters but does not keep their order, so the chips may not
        // follow the order of the filters.
        Set<String> stringSet = new HashSet<>();
        stringSet.addAll(userFilters);
        userFilters.clear();
        userFilters.addAll(stringSet);

        Bundle extras=getIntent().getExtras();

        // Each extra is read with a cast. A missing String extra gives null, which the checks
        // below treat as an empty field.
        if(extras!=null){
            sourceScreen=(String)extras.get("cameFromWhichScreen");
            // "positionURL" must be present: casting a missing value to int throws during
            // unboxing.
            resultPosition=(int)extras.get("positionURL");
            citationText=(String)extras.get("citationIntent");
            courtText=(String)extras.get("courtIntent");
            judgeNameText=(String)extras.get("judgeNameIntent");
            petitionerText=(String)extras.get("petitionerIntent");
            respondentText=(String)extras.get("respondentIntent");
            caseNumberIntent=(String)extras.get("caseNoIntent");
            dateText=(String)extras.get("dateIntent");
            petitionerCounselIntent=(String)extras.get("petitionerCounselIntent");
            respondentCounselIntent=(String)extras.get("respondentCounselIntent");
            actNameIntent=(String)extras.get("actNameIntent");
            headlineIntent=(String)extras.get("headlineIntent");
            headnoteKeywordText=(String)extras.get("headnoteKeywordIntent");
            sectionIntent=(String)extras.get("sectionIntent");
            orderIntent=(String)extras.get("orderIntent");
            ruleIntent=(String)extras.get("ruleIntent");
            casesCitedIntent=(String)extras.get("casesCitedIntent");

            // The equivalent citations and law topics come in separate nested bundles, so a
            // missing bundle leaves the empty list from the field initializer.
            Bundle bundle = getIntent().getBundleExtra("bundleEquivalent");

            if(bundle!=null){
                // getSerializable returns null when the key is absent. Every later use of this
                // list checks for null.
                equivalentCitations=(ArrayList<String>)bundle.getSerializable("equivalentCitationIntent");
            }

            decisionIntent=(String)extras.get("decisonIntent");

            Bundle bundleLawTopic = getIntent().getBundleExtra("bundleLawTopic");

            if(bundleLawTopic!=null){
                lawTopics=(ArrayList<String>)bundleLawTopic.getSerializable("lawTopicIntent");
            }

            // A headline that is not empty is shown at 15 sp and counted twice, once for the value
            // view and once for the label that zoom also resizes. When it is null or empty, both
            // the layout and the label are hidden.
            if(headlineIntent!=null){
                if(headlineIntent.length()>=1){
                    highlightViews.add(headlineTextView);
                    headlineTextView.setText(headlineIntent.trim());
                    headlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    headlineLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;
                }else{
                    headlineLayout.setVisibility(View.GONE);
                    headlineLabel.setVisibility(View.GONE);
                }
            }else{
                headlineLayout.setVisibility(View.GONE);
                headlineLabel.setVisibility(View.GONE);
            }

            if(citationText!=null){
                // Shorter citations get a larger font. A trimmed citation of 26 characters is
                // shown at 22 sp, and one of 30 characters at 20 sp.
                if(citationText.trim().length()<=26){
                    highlightViews.add(citationTextView);
                    citationTextView.setText(citationText.trim());
                    citationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
                }else{
                    highlightViews.add(citationTextView);
                    citationTextView.setText(citationText.trim());
                    citationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                }
                // Counted once, because zoom resizes only the citation view and no label.
                highlightCount++;
            }else{
                citationTextView.setText("");
            }
            if(dateText!=null){
                if(dateText.trim().length()>=1){
                    highlightViews.add(dateTextView);
                    dateTextView.setText(dateText.trim());
                    dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                }else{
                    dateTextView.setText("");
                }
            }else{
                dateTextView.setText("");
            }
            if(petitionerText!=null){
                if(petitionerText.trim().length()>=1){
                    highlightViews.add(petitionerTextView);
                    petitionerTextView.setText(petitionerText.trim());
                    petitionerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                }else{
                    petitionerTextView.setText("");
                }
            }else{
                petitionerTextView.setText("");
            }

            if(respondentText!=null){
                if(respondentText.trim().length()>=1){
                    highlightViews.add(respondentTextView);
                    respondentTextView.setText(respondentText.trim());
                    respondentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                }else{
                    respondentTextView.setText("");
                }
            }else{
                respondentTextView.setText("");
            }
            if(courtText!=null){
                if(courtText.trim().length()>=1){
                    highlightViews.add(courtTextView);
                    courtTextView.setText(courtText.trim());
                    courtTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                }else{
                    courtTextView.setText("");
                }
            }else{
                courtTextView.setText("");
            }
            // Same pattern as the headline: two counts for the view and its label. Only the label
            // is hidden when the headnote is blank.
            if(headnoteKeywordText!=null){
                if(headnoteKeywordText.trim().length()>=1){
                    highlightViews.add(headnoteTextView);
                    headnoteTextView.setText(headnoteKeywordText.trim());
                    headnoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    headnoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;
                }else{
                    headnoteTextView.setText("");
                    headnoteLabel.setVisibility(View.GONE);
                }
            }else{
                headnoteTextView.setText("");
                headnoteLabel.setVisibility(View.GONE);
            }

            // The counsel label is resized along with its value. A blank value hides the whole row
            // layout.
            if(petitionerCounselIntent!=null){
                if(petitionerCounselIntent.trim().length()>=1){
                    highlightViews.add(petitionerCounselTextView);
                    petitionerCounselTextView.setText(petitionerCounselIntent.trim());
                    petitionerCounselTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    petitionerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;

                }else{
                    petitionerCounselLayout.setVisibility(View.GONE);
                }
            }else{
                petitionerCounselLayout.setVisibility(View.GONE);
            }
            if(respondentCounselIntent!=null){
                if(respondentCounselIntent.trim().length()>=1){
                    highlightViews.add(respondentCounselTextView);
                    respondentCounselTextView.setText(respondentCounselIntent.trim());
                    respondentCounselTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    respondentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;

                }else{
                    respondentCounselLayout.setVisibility(View.GONE);
                }
            }else{
                respondentCounselLayout.setVisibility(View.GONE);
            }
            if(actNameIntent!=null){
                if(actNameIntent.trim().length()>=1){
                    highlightViews.add(actNameTextView);
                    actNameTextView.setText(actNameIntent.trim());
                    actNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    actNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;

                }else{
                    actNameLayout.setVisibility(View.GONE);
                }
            }else{
                actNameLayout.setVisibility(View.GONE);
            }

            // The section, order and rule rows share one container. It is hidden when all three
            // are null; otherwise each row is filled or hidden on its own.
            if(sectionIntent==null && orderIntent==null && ruleIntent==null){
                sectionOrderArticleLayout.setVisibility(View.GONE);
            }else{
                if(sectionIntent!=null){
                    if(sectionIntent.trim().length()>=1){
                        highlightViews.add(sectionTextView);
                        sectionTextView.setText(sectionIntent.trim());
                        sectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        highlightCount++;
                        highlightCount++;
                    }else{
                        sectionLayout.setVisibility(View.GONE);
                    }
                }else{
                    sectionLayout.setVisibility(View.GONE);
                }
                if(orderIntent!=null){
                    if(orderIntent.trim().length()>=1){
                        orderTextView.setText(orderIntent.trim());
                        highlightViews.add(orderTextView);
                        orderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        orderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        highlightCount++;
                        highlightCount++;
                    }else{
                        orderLayout.setVisibility(View.GONE);
                    }
                }else{
                    orderLayout.setVisibility(View.GONE);
                }
                if(ruleIntent!=null){
                    if(ruleIntent.trim().length()>=1){
                        highlightViews.add(ruleTextView);
                        ruleTextView.setText(ruleIntent.trim());
                        ruleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        ruleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        highlightCount++;
                        highlightCount++;
                    }else{
                        ruleLayout.setVisibility(View.GONE);
                    }
                }else{
                    ruleLayout.setVisibility(View.GONE);
                }
            }
            // The second check also hides the container when every value is null or blank. For
            // example, section "  " with order and rule null leaves no row to show.
            if(sectionIntent==null && orderIntent==null && ruleIntent==null){
                sectionOrderArticleLayout.setVisibility(View.GONE);
            }else if((sectionIntent==null || sectionIntent.trim().length()==0) && (orderIntent==null || orderIntent.trim().length()==0) && (ruleIntent==null || ruleIntent.trim().length()==0)){
                sectionOrderArticleLayout.setVisibility(View.GONE);
            }
            if(casesCitedIntent!=null){
                if(casesCitedIntent.trim().length()>=1){
                    highlightViews.add(casesCitedTextView);
                    casesCitedTextView.setText(casesCitedIntent.trim());
                    casesCitedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    casesCitedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;
                }else{
                    casesCitedLayout.setVisibility(View.GONE);
                }
            }else{
                casesCitedLayout.setVisibility(View.GONE);
            }
            // Joins the list one entry per line and ends it with a period. ["A","B"] builds
            // "A\nB\n"; the trimmed length 3 keeps "A\nB", and the result is "A\nB.".
            if(equivalentCitations!=null){
                if(equivalentCitations.size()>=1){
                    StringBuilder stringBuilder=new StringBuilder();
                    for(String string:equivalentCitations){
                        stringBuilder.append(string).append("\n");
                    }
                    String newString=stringBuilder.toString();
                    // Cutting at the trimmed length drops the trailing newline. This relies on the
                    // joined text having no leading whitespace.
                    String temp=newString.substring(0,newString.trim().length())+".";
                    highlightViews.add(equivalentCitationTextView);
                    equivalentCitationTextView.setText(temp.trim());
                    equivalentCitationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                }else{
                    equivalentCitationTextView.setVisibility(View.GONE);
                }
            }else{
                equivalentCitationTextView.setVisibility(View.GONE);
            }

            // Same join as the equivalent citations, but counted twice because the law topic label
            // is resized too.
            if(lawTopics!=null){
                if(lawTopics.size()>=1){
                    StringBuilder stringBuilder=new StringBuilder();
                    for(String string:lawTopics){
                        stringBuilder.append(string).append("\n");
                    }
                    String newString=stringBuilder.toString();
                    String temp=newString.substring(0,newString.trim().length())+".";
                    highlightViews.add(lawTopicTextView);
                    lawTopicTextView.setText(temp.trim());
                    lawTopicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    lawTopicLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;
                }else{
                    lawTopicLayout.setVisibility(View.GONE);
                }
            }else{
                lawTopicLayout.setVisibility(View.GONE);
            }

            if(decisionIntent!=null){
                if(decisionIntent.trim().length()>=1){
                    decisionTextView.setText(decisionIntent.trim());
                    highlightViews.add(decisionTextView);
                    decisionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    decisionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                    highlightCount++;
                }else{
                    decisionLayout.setVisibility(View.GONE);
                }
            }else{
                decisionLayout.setVisibility(View.GONE);
            }

            // Judge name and case number have no label to resize, so each is counted once.
            if(judgeNameText!=null){
                if(judgeNameText.trim().length()>=1){
                    highlightViews.add(judgeNameTextView);
                    judgeNameTextView.setText(judgeNameText.trim());
                    judgeNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                }else{
                    judgeNameTextView.setVisibility(View.GONE);
                }
            }else{
                judgeNameTextView.setVisibility(View.GONE);
            }

            if(caseNumberIntent!=null){
                if(caseNumberIntent.trim().length()>=1){
                    highlightViews.add(caseNumberTextView);
                    caseNumberTextView.setText(caseNumberIntent.trim());
                    caseNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    highlightCount++;
                }else{
                    caseNumberTextView.setVisibility(View.GONE);
                }
            }else{
                caseNumberTextView.setVisibility(View.GONE);
            }

        }else{
            // With no extras, every field stays empty. getFullJudgementText still runs below,
            // fails on the null citation and leaves the screen.
            Toast toast=new Toast(DetailedActivity.this);
            View view_=LayoutInflater.from(DetailedActivity.this).inflate(R.layout.my_toast,null);
            TextView textView=view_.findViewById(R.id.toastTextView);
            textView.setText("Something went wrong. Please try again");
            toast.setView(view_);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }

        // Sent after highlightViews is filled, so the response handler can add the judgement view
        // last and highlight the filters across all views.
        getFullJudgementText();


        nextHighlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(searchTerm!=null){
                    if(searchTerm.length()>2){
                        // Same stepping as the action bar's next arrow, using the same searchTerm
                        // and highlightIndex.
                        highlightIndex=changeTextView(fullJudgementTextView,"" + searchTerm,highlightIndex);
                        highlightIndex++;
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, scrollPosition);
                            }
                        });
                    }
                }else{

                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }
            }
        });
        previousHighlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(searchTerm!=null){
                    if(searchTerm.length()>2){
                        // Makes both highlight arrows visible again before the step backwards.
                        nextHighlightButton.setVisibility(View.VISIBLE);
                        previousHighlightButton.setVisibility(View.VISIBLE);
                        highlightIndex=changeTextView(fullJudgementTextView,"" + searchTerm,highlightIndex);
                        highlightIndex--;
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, scrollPosition);
                            }
                        });
                    }

                }else{

                    nextHighlightButton.setVisibility(View.GONE);
                    previousHighlightButton.setVisibility(View.GONE);
                }
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap enlarges every shown field and label by 2 sp, until zoomLevel reaches
                // highlightCount*5.
                zoomInDisplayedTextView();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                zoomOutDisplayedTextView();
            }
        });
        // Chips are built after the full layout is set up, from the deduplicated userFilters.
        if(userFilters!=null){
            createChipsOfUserInput();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine. After shutdown the TextToSpeech instance can no longer
        // speak.
        textToSpeech.shutdown();
    }

    @Override
    public void onInit(int status) {
        try{

            // The locale is English (India) and is set only when ttsInitState equals
            // TextToSpeech.SUCCESS.
            if (ttsInitState == TextToSpeech.SUCCESS) {
                Locale locale=new Locale("en","IN");
                textToSpeech.setLanguage(locale);
            }

            // Every chunk is sent with the same utterance id, so onDone runs and its toast appears
            // once for each chunk that finishes.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {

                    // Called on the engine's thread; the toast is shown on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast=new Toast(DetailedActivity.this.getApplicationContext());
                            View view=LayoutInflater.from(DetailedActivity.this).inflate(R.layout.my_toast,null);
                            TextView textView=view.findViewById(R.id.toastTextView);
                            textView.setText("Speech Done.");

                            toast.setView(view);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });

                }

                @Override
                public void onError(String utteranceId) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Speech stops when the activity leaves the foreground and does not resume on return.
        if(textToSpeech.isSpeaking()){
            textToSpeech.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes the activity when it comes back to the foreground while isShown is true.
        if(isShown==true){
            finish();
        }
    }

    public void openPdfViewAsFullJudgement(){
        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent, so the share
        // service gets the current position and screen. The request code is the current time in
        // milliseconds cast to int.
        PendingIntent pendingIntentShare=PendingIntent.getService(this,(int) System.currentTimeMillis(),(new Intent(DetailedActivity.this,ShareService.class)).putExtra("position",resultPosition).putExtra("cameFromWhichScreen",sourceScreen),PendingIntent.FLAG_UPDATE_CURRENT);

        // citationText must be non-null here, because it is trimmed for the print intent.
        PendingIntent pendingIntentPrint=PendingIntent.getActivity(this,(int) System.currentTimeMillis(),(new Intent(DetailedActivity.this,PdfViewer.class)).putExtra("position",resultPosition).putExtra("citation",citationText.trim()).putExtra("cameFromWhichScreen",sourceScreen),PendingIntent.FLAG_UPDATE_CURRENT);

        // The Custom Tab has a Share menu item that starts ShareService and a Print action button
        // that opens PdfViewer. Both are delivered through the PendingIntents above.
        CustomTabsIntent tabsIntent=new CustomTabsIntent.Builder().enableUrlBarHiding().setToolbarColor(getResources().getColor(R.color.primary)).setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),R.drawable.left_arroww)).addMenuItem("Share" ,pendingIntentShare).setActionButton(BitmapFactory.decodeResource(getResources(),R.drawable.baseline_print_white_24),"Print",pendingIntentPrint).build();

        // The PDF file name is read from the static list chosen by sourceScreen, at index
        // resultPosition. That list must still hold the entry, or get throws.
        if(sourceScreen!=null){
            if(sourceScreen.equals("bookmark")){
                tabsIntent.launchUrl(DetailedActivity.this, Uri.parse("https://judgments.example/PDF/" + BookmarkCaseProfile.responseList.get(resultPosition).getSource().getFileurl()));
            }else if(sourceScreen.equals("notification")){
                tabsIntent.launchUrl(DetailedActivity.this, Uri.parse("https://judgments.example/PDF/" + SplashScreen.responseList.get(resultPosition).getSource().getFileurl()));
            }else{
                Toast toast=new Toast(this);
                View view_=LayoutInflater.from(DetailedActivity.this).inflate(R.layout.my_toast,null);
                TextView textView=view_.findViewById(R.id.toastTextView);
                textView.setText("Something went wrong. Please try again");
                toast.setView(view_);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }else{
            // A null sourceScreen means the activity was opened from the search results in
            // RefineSearch.
            tabsIntent.launchUrl(DetailedActivity.this, Uri.parse("https://judgments.example/PDF/" + RefineSearch.judgements.get(resultPosition).getSource().getFileurl()));
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel. At density 1.5, 5 dp gives 7.5 + 0.5
     * = 8.0, which is 8 pixels.
     */
    public int paddingToChipsInFlexboxLayout(int dp){
        final float scale=getResources().getDisplayMetrics().density;
        int pixels=(int)(dp * scale + 0.5f);
        return pixels;
    }
    /**
     * Returns dp times 50 whatever the screen density, so 2 gives 100.
     */
    public int paddingToChipsInFlexboxLayoutt(int dp){
        final float scale=getResources().getDisplayMetrics().density;
        return dp*50;
    }

    /**
     * Converts pixels to sp with the font scale. At a scaledDensity of 3, 45 px gives 15 sp.
     */
    public float pixelsToSp(float px) {
        float scaledDensity=getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    /** Draws the print layout into a PDF in the app's files folder and shares it. */
    public void printAFile(){
        // Letter size, colour, 300 by 300 dpi and no margins. These attributes set up
        // PrintedPdfDocument, but the page below has its own size.
        PrintAttributes printAttributes=new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("zooey","print",300,300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PdfDocument document=new PrintedPdfDocument(this,printAttributes);
        // The page is 300 by 300 PostScript points (1/72 inch each), page number 1. The layout is
        // drawn at its on-screen size, so only the part that fits on the page appears.
        PdfDocument.Page page=document.startPage(new PdfDocument.PageInfo.Builder(300,300,1).create());
        // Draws the view tree as it is now, including any zoom and highlight spans.
        findViewById(R.id.printLinearLayout).draw(page.getCanvas());
        document.finishPage(page);
        try{
            // The folder is under the app's internal files directory. mkdirs does nothing when it
            // already exists.
            File pdfFolder=new File(getFilesDir(),"pdfs");
            pdfFolder.mkdirs();
            // The file is named after the citation, so printing the same citation again overwrites
            // the earlier PDF.
            File pdfFile=new File(pdfFolder,citationText+".pdf");
            // The authority must match a FileProvider declared for the app whose paths cover
            // files/pdfs, or getUriForFile throws.
            Uri uri=FileProvider.getUriForFile(this,"com.syrolin.caselaw.acts.PdfViewer",pdfFile);
            outputStream=new FileOutputStream(pdfFile);
            document.writeTo(outputStream);
            document.close();
            outputStream.close();
            shareDocument(uri);
        }catch(IOException e){
            // A write failure is rethrown unchecked, which ends the click that started it.
            throw new RuntimeException("Error generating file",e);
        }
    }

    public void printCitation(){
    }

    /**
     * Shares the citation, the PDF address and a fixed invitation as plain text through a chooser.
     * The address comes from the same source lists as openPdfViewAsFullJudgement.
     */
    public void shareIt(){

        String  url="";
        if(sourceScreen!=null){
            if(sourceScreen.equals("bookmark")){
                url="https://judgments.example/PDF/" + BookmarkCaseProfile.responseList.get(resultPosition).getSource().getFileurl();
            }else if(sourceScreen.equals("notification")){
                url="https://judgments.example/PDF/" + SplashScreen.responseList.get(resultPosition).getSource().getFileurl();
            }else{
                Toast toast=new Toast(this);
                View view_=LayoutInflater.from(DetailedActivity.this).inflate(R.layout.my_toast,null);
                TextView textView=view_.findViewById(R.id.toastTextView);
                textView.setText("Something went wrong. Please try again");
                toast.setView(view_);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                // An unknown sourceScreen still shares, but the address is only the PDF prefix
                // with no file name.
                url="https://judgments.example/PDF/";
            }
        }else{
            url="https://judgments.example/PDF/" + RefineSearch.judgements.get(resultPosition).getSource().getFileurl();
        }

        // citationText must be non-null here, because it is trimmed.
        shareCitation=citationText.trim();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            // On API 23 and above, the text is shared only when storage permission is already
            // granted. Otherwise it is asked for, and the next tap shares.
            int writeExternalStoragePermission=checkSelfPermission(WRITE_EXTERNAL_STORAGE);
            // Only sharing needs this check; the text itself does not come from storage.
            if(writeExternalStoragePermission== PackageManager.PERMISSION_GRANTED){

                Intent shareIntent=new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Spaces in the address become %20, so a file named "a b.pdf" is sent as
                // "a%20b.pdf".
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Citation : "+ shareCitation +"\n" + url.replace(" ","%20")+"\n"+ "I use CaseFinder App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\nClick on https://install.example/casefinder to install now.");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent chooser=Intent.createChooser(shareIntent,"Share via");
                // NEW_TASK starts the chooser as a new task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
            }else{

                Toast toast=new Toast(getApplicationContext());
                View view=LayoutInflater.from(this).inflate(R.layout.my_toast,null);
                TextView textView=view.findViewById(R.id.toastTextView);
                textView.setText("Please give storage permissions");

                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                // Request code 1. No share happens on this tap.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},1);
            }

        }else{

            Intent shareIntent=new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"Citation :  "+ shareCitation +"\n" + url.replace(" ","%20")+"\n"+ "I use CaseFinder App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\nClick on https://install.example/casefinder to install now.");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser=Intent.createChooser(shareIntent,"Share via");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);

        }
    }
    /**
     * On API 23 and above, any wired headphone, Bluetooth A2DP or Bluetooth SCO output counts as a
     * headset. Older versions ask AudioManager about wired headsets and A2DP only.
     */
    public boolean isHeadsetOn(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            AudioDeviceInfo[] audioDevices=audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for(AudioDeviceInfo info:audioDevices){
                if(info.getType()==AudioDeviceInfo.TYPE_WIRED_HEADPHONES || info.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || info.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_SCO){
                    return true;
                }
            }
        }else return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        return false;
    }

    /**
     * Speaks only when the music stream volume is above a threshold, otherwise it shows a toast.
     * The threshold is max/5 with a headset and max/3 without, using integer division. With a
     * maximum of 15, the thresholds are 3 and 5.
     */
    public void speakOut(String text, Context context,boolean queue) {

        int currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if(isHeadsetOn()==true){

            // At or below a fifth of the maximum, headset users get the volume toast and nothing
            // is spoken.
            if(currentVolume<=maxVolume/5){
                Toast toast=new Toast(getApplicationContext());
                View view=LayoutInflater.from(this).inflate(R.layout.my_toast,null);
                TextView textView=view.findViewById(R.id.toastTextView);
                textView.setText("Please increase volume to improve your experience");

                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }else{

                if (queue==true){

                    // Pitch 1.0 and rate 0.8 are set before every call. QUEUE_ADD appends, so the
                    // chunks of a long text play in order.
                    HashMap<String, String> params = new HashMap();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "abc123");
                    textToSpeech.setPitch(1.0f);
                    textToSpeech.setSpeechRate(0.8f);
                    textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params);

                }else{

                    HashMap<String, String> params = new HashMap();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "abc123");
                    textToSpeech.setPitch(1.0f);
                    textToSpeech.setSpeechRate(0.8f);
                    // QUEUE_FLUSH drops anything still queued, so a short text replaces earlier
                    // speech.
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                }

            }
        }else{

            // Without a headset the bar is higher: at or below a third of the maximum nothing is
            // spoken.
            if(currentVolume<=maxVolume/3){
                Toast toast=new Toast(getApplicationContext());
                View view=LayoutInflater.from(this).inflate(R.layout.my_toast,null);
                TextView textView=view.findViewById(R.id.toastTextView);
                textView.setText("Please increase volume to improve experience");

                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();

            }else{
                if (queue==true){

                    HashMap<String, String> params = new HashMap();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "abc123");
                    textToSpeech.setPitch(1.0f);
                    textToSpeech.setSpeechRate(0.8f);
                    textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params);

                }else{

                    HashMap<String, String> params = new HashMap();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "abc123");
                    textToSpeech.setPitch(1.0f);
                    textToSpeech.setSpeechRate(0.8f);
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

    /**
     * Builds one text from every non-empty field, each with a spoken heading and a closing period,
     * and sends it to speakOut.
     */
    public void startSpeechOfDisplayedInfo(){
        String dataToSpeak="";
        String citation="";
        String court="";
        String judgeName="";
        String caseNumber="";
        String date="";
        String petitioner="";
        String respondent="";
        String actName="";
        String petitionerCounsel="";
        String respondentCounsel="";
        String headline="";
        String headnote="";
        String section="";
        String order="";
        String rule="";
        String casesCited="";
        String decision="";
        String lawTopic="";
        String equivalentCitation="";
        String judgement="";

        if(citationText!=null){
            if(citationText.length()>=1){

                // The replacement is stored back into citationText. Later sharing, printing and
                // searching with this field use the "S.C.R." form.
                if(citationText.contains(" SCR ")){
                    citationText=citationText.replace(" SCR "," S.C.R. ");
                }
                citation="Citation. "+ citationText.trim()+". ";
            }
        }

        if(equivalentCitations!=null){
            if(equivalentCitations.size()>=1){

                StringBuilder stringBuilder=new StringBuilder();
                for(String string:equivalentCitations){
                    stringBuilder.append(string).append(", ");
                }
                String string=stringBuilder.toString();
                // Joins with ", " and cuts the final comma. ["A","B"] builds "A, B, "; its trimmed
                // form "A, B," is 5 long, so substring(0,4) keeps "A, B".
                string=string.substring(0,string.trim().length()-1)+". ";
                equivalentCitation="Equivalent Citation. "+string.trim()+". ";
            }
        }

        if(courtText!=null){
            if(courtText.length()>=1){
                court="Court. " +courtText.trim() +". ";
            }
        }

        if(judgeNameText!=null){
            if(judgeNameText.length()>=1){
                judgeName="Judge Name. " + judgeNameText.trim()+". ";
            }
        }

        if(petitionerText!=null){
            if(petitionerText.length()>=1){
                petitioner="Petitioner. " + petitionerText.trim()+". ";
            }
        }

        if(respondentText!=null){
            if(respondentText.length()>=1){
                respondent="Respondent. "+respondentText.trim()+". ";
            }
        }
        if(caseNumberIntent!=null){
            if(caseNumberIntent.length()>=1){
                caseNumber="Case number. " + caseNumberIntent.trim()+". ";
            }
        }
        if(dateText!=null){
            if(dateText.length()>=1){

                date="Date. "+dateText.trim()+". ";
            }
        }
        if(petitionerCounselIntent!=null){
            if(petitionerCounselIntent.length()>=1){
                // The spoken heading is read from the on-screen label, so it follows whatever text
                // the layout gives that label.
                petitionerCounsel=petitionerLabel.getText().toString().trim()+". "+petitionerCounselIntent.trim()+". ";
            }
        }

        if(respondentCounselIntent!=null){
            if(respondentCounselIntent.length()>=1){
                respondentCounsel=respondentLabel.getText().toString().trim()+". " +respondentCounselIntent.trim()+". ";
            }
        }
        if(actNameIntent!=null){
            if(actNameIntent.length()>=1){
                actName=actNameLabel.getText().toString().trim()+". "+actNameIntent.trim()+". ";
            }
        }
        if(lawTopics!=null){
            if(lawTopics.size()>=1){

                StringBuilder stringBuilder=new StringBuilder();
                for(String string:lawTopics){
                    stringBuilder.append(string).append(", ");
                }
                String string=stringBuilder.toString();
                string=string.substring(0,string.trim().length()-1)+". ";
                lawTopic=lawTopicLabel.getText().toString().trim()+". "+string.trim()+". ";
            }
        }

        if(headlineIntent!=null){
            if(headlineIntent.length()>=1){
                headline="Headline. "+headlineIntent.trim()+". ";
            }
        }

        if(headnoteKeywordText!=null){
            if(headnoteKeywordText.length()>=1){
                headnote="Headnote. "+headnoteKeywordText.trim()+". ";
            }
        }
        if(sectionIntent!=null){
            if(sectionIntent.length()>=1){
                section=sectionLabel.getText().toString().trim()+". "+sectionIntent.trim()+". ";
            }
        }
        if(orderIntent!=null){
            if(orderIntent.length()>=1){
                order=orderLabel.getText().toString().trim()+". " +orderIntent.trim()+". ";
            }
        }
        if(ruleIntent!=null){
            if(ruleIntent.length()>=1){
                rule=ruleLabel.getText().toString().trim()+". " +ruleIntent.trim()+". ";
            }
        }
        if(casesCitedIntent!=null){
            if(casesCitedIntent.length()>=1){
                casesCited=casesCitedLabel.getText().toString().trim()+". "+casesCitedIntent.trim()+". ";
            }
        }

        // The text is read from the view, so it matches what is shown once the response has
        // arrived.
        if(judgementText!=null){
            if(fullJudgementTextView.getText().toString().length()>=1){
                judgement="Full Judgement. "+fullJudgementTextView.getText().toString().trim()+". ";
            }
        }

        if(decisionIntent!=null){
            if(decisionIntent.length()>=1){
                decision= decisionLabel.getText().toString().trim()+". "+decisionIntent.trim()+". ";
            }
        }

        // This sets the spoken order: citations, court and parties, counsel, act and topics,
        // headline and headnote, provisions, cases cited, the full judgement, and last the
        // decision.
        dataToSpeak=dataToSpeak+citation+equivalentCitation+court+judgeName+petitioner+respondent+caseNumber+date+petitionerCounsel+respondentCounsel+actName+lawTopic+headline+headnote+section+order+rule+casesCited+judgement+decision;


        // Long text is split at spaces into chunks of about 3900 characters and queued one after another
        if(dataToSpeak.length()>=3900){
            // Texts of 3900 characters or more are cut into chunks and queued one after another.
            // Shorter texts are spoken in one call.
            int stringLength=dataToSpeak.length();
            ArrayList<String> strings=new ArrayList<>();
            int subStringSize=3900;
            // Rounds the chunk count up. A text of 8000 characters gives 8000/3900 = 2 with 200
            // left over, so 3 chunks.
            int noOfLoops=stringLength%subStringSize == 0?stringLength/subStringSize : (stringLength/subStringSize)+1;
            // Each chunk ends at the first space at or after 3900 characters past the previous
            // end, so words are not split across chunks.
            int end=dataToSpeak.indexOf(" ",subStringSize);
            int start=0;

            int counter=1;
            while(counter<=noOfLoops){

                String chunk=dataToSpeak.substring(start, end);
                strings.add(chunk);
                start=end;

                // Once fewer than 3900 characters remain after the current end, the next chunk
                // runs to the end of the text.
                if(end+subStringSize<stringLength){
                    end=dataToSpeak.indexOf(" ",end+subStringSize);
                }else{
                    end=stringLength;
                }
                counter++;
            }
            for(int x=0;x<strings.size();x++){

                // Each chunk goes through the volume check in speakOut on its own, so at low
                // volume the toast shows once per chunk.
                speakOut(strings.get(x),this,true);
            }
        }else{
            speakOut(dataToSpeak,this,false);
        }
    }

    /**
     * Stops speech and clears the queue. A null engine is skipped.
     */
    public void stopTextToSpeech(){
        if(textToSpeech!=null){
            textToSpeech.stop();
        }
    }

    /**
     * Enlarges every field that onCreate filled, together with its label. The checks use untrimmed
     * lengths, so a value of only spaces still counts here.
     */
    public void zoomInDisplayedTextView(){

        if(citationText!=null){
            if(citationText.length()>=1){

                zoomInTextViewSize(citationTextView);
            }
        }
        if(courtText!=null){
            if(courtText.length()>=1){

                zoomInTextViewSize(courtTextView);
            }
        }
        if(judgeNameText!=null){
            if(judgeNameText.length()>=1){

                zoomInTextViewSize(judgeNameTextView);
            }
        }
        if(petitionerText!=null){
            if(petitionerText.length()>=1){

                zoomInTextViewSize(petitionerTextView);
            }
        }

        if(respondentText!=null){
            if(respondentText.length()>=1){

                zoomInTextViewSize(respondentTextView);
            }
        }
        if(caseNumberIntent!=null){
            if(caseNumberIntent.length()>=1){

                zoomInTextViewSize(caseNumberTextView);
            }
        }
        if(dateText!=null){
            if(dateText.length()>=1){

                zoomInTextViewSize(dateTextView);
            }
        }
        if(petitionerCounselIntent!=null){
            if(petitionerCounselIntent.length()>=1){

                zoomInTextViewSize(petitionerCounselTextView);
                zoomInTextViewSize(petitionerLabel);
            }
        }

        if(respondentCounselIntent!=null){
            if(respondentCounselIntent.length()>=1){

                zoomInTextViewSize(respondentCounselTextView);
                zoomInTextViewSize(respondentLabel);
            }
        }
        if(actNameIntent!=null){
            if(actNameIntent.length()>=1){

                zoomInTextViewSize(actNameTextView);
                zoomInTextViewSize(actNameLabel);
            }
        }
        if(lawTopics!=null){
            if(lawTopics.size()>=1){

                zoomInTextViewSize(lawTopicTextView);
                zoomInTextViewSize(lawTopicLabel);
            }
        }

        if(headlineIntent!=null){
            if(headlineIntent.length()>=1){

                zoomInTextViewSize(headlineTextView);
                zoomInTextViewSize(headlineLabel);
            }
        }

        if(headnoteKeywordText!=null){
            if(headnoteKeywordText.length()>=1){

                zoomInTextViewSize(headnoteTextView);
                zoomInTextViewSize(headnoteLabel);
            }
        }
        if(sectionIntent!=null){
            if(sectionIntent.length()>=1){

                zoomInTextViewSize(sectionTextView);
                zoomInTextViewSize(sectionLabel);
            }
        }
        if(orderIntent!=null){
            if(orderIntent.length()>=1){

                zoomInTextViewSize(orderTextView);
                zoomInTextViewSize(orderLabel);
            }
        }
        if(ruleIntent!=null){
            if(ruleIntent.length()>=1){

                zoomInTextViewSize(ruleTextView);
                zoomInTextViewSize(ruleLabel);
            }
        }
        if(casesCitedIntent!=null){
            if(casesCitedIntent.length()>=1){

                zoomInTextViewSize(casesCitedTextView);
                zoomInTextViewSize(casesCitedLabel);
            }
        }
        if(equivalentCitations!=null){
            if(equivalentCitations.size()>=1){

                zoomInTextViewSize(equivalentCitationTextView);
            }
        }
        // The full judgement is resized only after the response has set judgementText and filled
        // the view.
        if(judgementText!=null){
            if(fullJudgementTextView.getText().toString().length()>=1){

                zoomInTextViewSize(fullJudgementTextView);
                zoomInTextViewSize(fullJudgementLabel);
            }
        }
        if(decisionIntent!=null){
            if(decisionIntent.length()>=1){

                zoomInTextViewSize(decisionTextView);
                zoomInTextViewSize(decisionLabel);
            }
        }
    }

    /**
     * Adds 2 sp to one view. A later view in the same tap can be refused once zoomLevel reaches
     * the cap, so one tap may enlarge only some views.
     */
    public void zoomInTextViewSize(TextView tv){

        // The pixel size is converted to sp and truncated, so 15.5 sp becomes 15 before 2 is
        // added.
        currentTextSize=(int)pixelsToSp(tv.getTextSize());
        // With highlightCount 10 the cap is 50 view steps. A tap that resizes 10 views uses 10
        // steps, so five taps reach the cap.
        if(zoomLevel<highlightCount*5){
            zoomOutButton.setEnabled(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,currentTextSize+2);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,currentTextSize+2);
            zoomLevel++;
            zoomSteps++;
        }else{
            // Zoom-in stays disabled until a shrink step enables it again.
            zoomInButton.setEnabled(false);
        }
    }
    public void zoomOutDisplayedTextView(){
        if(citationText!=null){
            if(citationText.length()>=1){

                zoomOutTextViewSize(citationTextView);
            }
        }
        if(courtText!=null){
            if(courtText.length()>=1){

                zoomOutTextViewSize(courtTextView);
            }
        }
        if(judgeNameText!=null){
            if(judgeNameText.length()>=1){

                zoomOutTextViewSize(judgeNameTextView);
            }
        }
        if(petitionerText!=null){
            if(petitionerText.length()>=1){

                zoomOutTextViewSize(petitionerTextView);
            }
        }
        if(respondentText!=null){
            if(respondentText.length()>=1){

                zoomOutTextViewSize(respondentTextView);
            }
        }
        if(caseNumberIntent!=null){
            if(caseNumberIntent.length()>=1){

                zoomOutTextViewSize(caseNumberTextView);
            }
        }
        if(dateText!=null){
            if(dateText.length()>=1){

                zoomOutTextViewSize(dateTextView);
            }
        }
        if(petitionerCounselIntent!=null){
            if(petitionerCounselIntent.length()>=1){

                zoomOutTextViewSize(petitionerCounselTextView);
                zoomOutTextViewSize(petitionerLabel);
            }
        }

        if(respondentCounselIntent!=null){
            if(respondentCounselIntent.length()>=1){

                zoomOutTextViewSize(respondentCounselTextView);
                zoomOutTextViewSize(respondentLabel);
            }
        }
        if(actNameIntent!=null){
            if(actNameIntent.length()>=1){

                zoomOutTextViewSize(actNameTextView);
                zoomOutTextViewSize(actNameLabel);
            }
        }
        if(lawTopics!=null){
            if(lawTopics.size()>=1){

                zoomOutTextViewSize(lawTopicTextView);
                zoomOutTextViewSize(lawTopicLabel);
            }
        }
        if(headlineIntent!=null){
            if(headlineIntent.length()>=1){

                zoomOutTextViewSize(headlineTextView);
                zoomOutTextViewSize(headlineLabel);
            }
        }

        if(headnoteKeywordText!=null){
            if(headnoteKeywordText.length()>=1){

                zoomOutTextViewSize(headnoteTextView);
                zoomOutTextViewSize(headnoteLabel);
            }
        }
        if(sectionIntent!=null){
            if(sectionIntent.length()>=1){

                zoomOutTextViewSize(sectionTextView);
                zoomOutTextViewSize(sectionLabel);
            }
        }
        if(orderIntent!=null){
            if(orderIntent.length()>=1){

                zoomOutTextViewSize(orderTextView);
                zoomOutTextViewSize(orderLabel);
            }
        }
        if(ruleIntent!=null){
            if(ruleIntent.length()>=1){

                zoomOutTextViewSize(ruleTextView);
                zoomOutTextViewSize(ruleLabel);
            }
        }
        if(casesCitedIntent!=null){
            if(casesCitedIntent.length()>=1){

                zoomOutTextViewSize(casesCitedTextView);
                zoomOutTextViewSize(casesCitedLabel);
            }
        }
        if(equivalentCitations!=null){
            if(equivalentCitations.size()>=1){

                zoomOutTextViewSize(equivalentCitationTextView);
            }
        }
        if(judgementText!=null){
            if(fullJudgementTextView.getText().toString().length()>=1){

                zoomOutTextViewSize(fullJudgementTextView);
                zoomOutTextViewSize(fullJudgementLabel);
            }
        }
        if(decisionIntent!=null){
            if(decisionIntent.length()>=1){

                zoomOutTextViewSize(decisionTextView);
                zoomOutTextViewSize(decisionLabel);
            }
        }
    }
    /**
     * Takes 2 sp from one view while zoomSteps is positive. Shrinking stops once all enlarging
     * steps are undone.
     */
    public void zoomOutTextViewSize(TextView tv){

        currentTextSize=(int)pixelsToSp(tv.getTextSize());
        // zoomSteps counts the view enlargements not yet undone, so sizes cannot drop below their
        // starting values by this path.
        if(zoomSteps>0){
            zoomInButton.setEnabled(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,currentTextSize-2);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,currentTextSize-2);
            zoomSteps--;
            zoomLevel--;
        }else{
            zoomOutButton.setEnabled(false);
        }
    }

    /**
     * Fetches the full judgement for the citation with a GET request. The callbacks run later on
     * the main thread, and every path either shows the text or leaves the screen, clearing the
     * touch block both ways.
     */
    public void getFullJudgementText(){


        try{
            // Every space in the URL becomes %20. Example: citation "2019 SCR 5" gives
            // homeSearch?q=Citation:"2019%20SCR%205". A null citationText ends in the catch below.
            String fullurl=(baseUrl+"homeSearch?q=Citation:\"" + citationText.trim()+"\"").replaceAll(" ","%20");

            // The response is parsed as JSON shaped hits.hits[]._source.judgement, and only the
            // first hit is used.
            StringRequest stringRequest=new StringRequest(Request.Method.GET, fullurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try{


                        JSONObject jsonObject=new JSONObject(response);
                        JSONObject hitsObject=jsonObject.getJSONObject("hits");
                        JSONArray jsonArray=hitsObject.getJSONArray("hits");


                        // An empty hits array makes getJSONObject(0) throw JSONException, which
                        // leaves the screen through the catch below.
                        JSONObject firstHit=jsonArray.getJSONObject(0);
                        JSONObject source=firstHit.getJSONObject("_source");

                        //Full judgement text
                        judgementText = source.getString("judgement");
                        fullJudgementTextView.setText(judgementText);
                        fullJudgementTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                        // Counted twice, for the judgement view and its label, both of which zoom
                        // resizes.
                        highlightCount++;
                        highlightViews.add(fullJudgementTextView);
                        highlightCount++;
                        //Highlighting text of User filters

                        if(RefineSearch.filters!=null){
                            // Each filter is highlighted in every collected view.
                            // setHighLightedText keeps the earlier spans, so highlights from all
                            // filters add up.
                            for(String string:RefineSearch.filters){
                                for(int x=0;x<highlightViews.size();x++){
                                    setHighLightedText(highlightViews.get(x),string,false);
                                }
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        // Touches are allowed again only after the text and highlights are in
                        // place.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    }catch(JSONException e){

                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Any malformed response goes back to the previous screen.
                        onBackPressed();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network error or timeout also goes back to the previous screen.
                    progressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    onBackPressed();
                }
            });

            // Timeout of 20 seconds and 0 retries, so the backoff multiplier never applies.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //To disable the verbose logging of the volley:
            VolleyLog.DEBUG = false;

            // Queued on the shared request queue that VolleySingleton keeps for the app.
            VolleySingleton.getInstance(DetailedActivity.this).addToRequestQueue(stringRequest);
        }catch (Exception e){

            // Reached, for example, when citationText is null and trim throws while the address is
            // built.
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            onBackPressed();
        }
    }

    /**
     * Highlights every case-insensitive match of the text in the view. The boolean argument is not
     * read.
     */
    public void setHighLightedText(TextView tv, String textToHighlight,boolean firstTime) {

        String modifiedTvText=tv.getText().toString();

        int startIndex=modifiedTvText.toLowerCase().indexOf(textToHighlight.toLowerCase(),0);

        // SpannableString copies the spans already on the text, so highlights from earlier calls
        // stay in place.
        Spannable wordToSpan = new SpannableString(tv.getText());
        int start=0;

        // The first search only guards entry: when the text has no match, the loop never runs.
        while (start < modifiedTvText.length() && startIndex!=-1) {

            startIndex =modifiedTvText.toLowerCase().indexOf(textToHighlight.toLowerCase(), start);
            if (startIndex < 0){
                break;
            }else {

                wordToSpan.setSpan(new BackgroundColorSpan(0xFFFFCA28), startIndex, startIndex+textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(wordToSpan, TextView.BufferType.SPANNABLE);
            }

            // Moving on by one character finds overlapping matches. "aa" in "aaa" gets spans at 0
            // and 1.
            start = startIndex+1;
        }
    }



    /** Highlights every match of the text and remembers the position of the match at the given index for scrolling. */
    public int changeTextView(TextView fullJudgementTextView,String searchText,int index){

        // A negative index, left by a backward step, starts again at the first match.
        if(index<0){
            index=0;
        }
        String fullText=fullJudgementTextView.getText().toString();

        int startIndex=0;
        // The spans start from plain text, so earlier filter highlights in this view are dropped
        // and only this term's matches stay.
        Spannable spans=new SpannableString(fullText);

        boolean singleValue;

        int counter=0;

        while(true){

            // searchText must be non-empty. With zero length startIndex never advances and the
            // loop would not end.
            startIndex=fullText.toLowerCase().indexOf(searchText.toLowerCase(),startIndex);
            int end=searchText.length()+startIndex;
            // This search is case-sensitive, so singleValue is true when no later match has
            // exactly the case of searchText.
            int nextStartIndex=fullText.indexOf(searchText,end);

            if(nextStartIndex<0){
                singleValue=true;
            }else{
                singleValue=false;
            }
            if(startIndex<0){
                fullJudgementTextView.setText(spans);
                break;
            }
            StyleSpan styleSpan;
            // With 3 matches and index 5, matches 0 and 1 are skipped. At match 2 no later match
            // exists and 5 > 2, so match 2 is chosen and index becomes 2. Repeated next taps stay
            // on the last match.
            if(counter==index || (singleValue==true && index>counter)){
                styleSpan=new StyleSpan(Typeface.NORMAL);
                firstMatchIndex=fullText.indexOf(searchText);
                scrollPosition=startIndex;
                spans.setSpan(new BackgroundColorSpan(0xFFFFCA28), startIndex,end ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(singleValue==true && index>counter){
                    index=counter;
                }
            }else{
                styleSpan=new StyleSpan(Typeface.NORMAL);
                spans.setSpan(new BackgroundColorSpan(0xFFFFCA28), startIndex, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            counter++;
            spans.setSpan(styleSpan, startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex=startIndex+searchText.length();
        }
        // No match at all returns -1, which the arrow handlers turn into 0 or -2.
        if(counter==0){
            index=-1;
        }
        return index;
    }

    /**
     * Adds an "All" chip when there is more than one filter, then one chip per filter, and clears
     * the list so a second call adds nothing.
     */
    public void createChipsOfUserInput(){
        if(userFilters!=null && userFilters.size()>1){

            chipLayout.addView(createNewChip(" All "));
        }
        if(userFilters!=null){

            for(int x=0;x<userFilters.size();x++){
                // Filters containing a double quote get no chip, although they are still
                // highlighted from RefineSearch.filters.
                if(!userFilters.get(x).contains("\"")){

                    String[] words = userFilters.get(x).split(" ");
                    StringBuilder capitalised=new StringBuilder();
                    for(String string:words){

                        // Capitalises the first letter of each word: "bail order" becomes "Bail
                        // Order " with a trailing space. Each space-separated word must be
                        // non-empty for substring(0,1).
                        String firstLetter=string.substring(0,1);
                        string=string.substring(1);
                        firstLetter=firstLetter.toUpperCase();
                        string=firstLetter+string;
                        capitalised.append(string).append(" ");
                    }

                    chipLayout.addView(createNewChip(capitalised.toString()));

                }
            }
            userFilters.clear();
        }
    }

    /**
     * Builds a chip whose text and tag are the given string. "All" starts with an amber outline
     * and grey fill, and the others start outlined in the primary colour on white.
     */
    public Chip createNewChip(String string){

        FlexboxLayout.LayoutParams flexBoxParams=new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        final Chip chip=new Chip(DetailedActivity.this);
        chip.setLayoutParams(flexBoxParams);
        chip.setTag(string);
        chip.setChipText(string);
        chip.setTextAppearanceResource(R.style.chipFontTextSizeTextColor);
        chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));

        // Matches " All " from createChipsOfUserInput after trimming.
        if(string.trim().equals("All")){
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.amber)));
            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.light_greyy)));
            chip.setChipStrokeWidth(3.0f);
        }else{
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.primary)));
            chip.setChipStrokeWidth(3.0f);
            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        }

        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // First resets every chip to the unselected style, then marks the tapped chip, so
                // only one chip looks selected.
                for(int x=0;x<chipLayout.getChildCount();x++){

                    View v=chipLayout.getChildAt(x);
                    if(v instanceof Chip){

                        Chip chip1=(Chip) v;
                        chip1.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.primary)));
                        chip1.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                        chip1.setChipStrokeWidth(3.0f);
                    }
                }


                chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.amber)));
                chip.setChipStrokeWidth(3.0f);

                // "All" puts back the highlights of every filter in all views, undoing a
                // single-term search.
                if(chip.getChipText().toString().trim().equals("All")){
                    chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.light_greyy)));
                    if(RefineSearch.filters!=null){
                        for(String string:RefineSearch.filters){
                            for(int x=0;x<highlightViews.size();x++){
                                setHighLightedText(highlightViews.get(x),string,false);
                            }
                        }
                    }

                }else{

                    chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.light_greyy)));
                    // The arrows step through this chip's term, in the lower case of the filters.
                    searchTerm=chip.getChipText().toString().trim().toLowerCase();
                    if(highlightViews!=null){
                        // Nothing is searched when only one view was collected.
                        if(highlightViews.size()>1){
                            for(int x=0;x<highlightViews.size();x++){
                                // The index restarts at 0 for each view. After the loop
                                // highlightIndex is the last view's result plus 1, which the
                                // arrows continue from.
                                highlightIndex=0;
                                // The chip text is passed as shown, with the trailing space from
                                // createChipsOfUserInput, while searchTerm keeps the trimmed form.
                                highlightIndex=changeTextView(highlightViews.get(x),chip.getChipText().toString(),highlightIndex);
                                highlightIndex++;
                            }
                        }
                    }

                }

            }
        });

        return chip;
    }

}
