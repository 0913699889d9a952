/*
 * Drives the saved bookmark and annotation screens end to end under Robolectric. Each test writes
 * the user's saved data to StubServer with saved(), signs in, and opens BookmarkList or
 * AnnotationList through the home page's drawer. It then acts on rows, on the BookmarkCaseProfile
 * case screen and on its annotation sheet. Results are checked on two sides: the screen state and
 * toasts read through toast(), and the JSON that StubServer then holds for MOBILE. Replies are
 * waited for through Harness.idleUntil, and the helpers share the home field, so signIn() or
 * becomeFree() must set it before drawer(), openList() or openCase() run.
 */
package com.syrolin.caselaw.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 10: the bookmark and annotation lists and the saved-case screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SavedCasesTest {

    /**
     * Account key for every StubServer.user lookup and for the sign-up; all tests use this one
     * user, and each saved() call overwrites both of its arrays.
     */
    private static final String MOBILE = "9811100010";
    /**
     * Home page of the current test; drawer() and openList() tap its drawer and take the next
     * intent it started, so it must be assigned before they run.
     */
    private GridViewHomePage home;

    @Before
    public void setUp() {
        // settle() comes first so replies still pending from earlier work land before
        // Harness.server() and the sign-up run.
        settle();
        Harness.server();
        Harness.signUp(MOBILE, "Asha Rao");
        // The app starts at its launcher, which opens this run's usage record the screens write to.
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The list screens are left with no hit on the case screen (its Back clears it); a case screen
        // of another test class that never pressed Back would leave one here.
        BookmarkCaseProfile.responseList.clear();
    }

    /**
     * Three bookmarks give "(3)"; a bookmark added on the server shows only after a refresh as
     * "(4)", with the progress bar and swipe indicator stopped. Deleting row 0 drops "2019 ALLMR
     * 12", leaving the other three on the server in their order and "(3)" on screen.
     */
    @Test
    public void bookmarkListLoadsRefreshesDeletesAndOpensTheCase() {
        saved(MOBILE, new String[]{"2019 ALLMR 12", "2021 SCR 5", "2022 NCLAT 14"});
        home = signIn();
        drawer(R.id.nav_bookmarks);
        // The drawer entry's intent is taken and discarded here; the list actually opened is the
        // one the toolbar icon starts next.
        assertEquals(BookmarkList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.bookmarkIcon);
        BookmarkList list = Harness.open(BookmarkList.class, shadowOf(home).getNextStartedActivity());
        Harness.idleUntil(() -> count(list, R.id.totalRecordsBookmark).equals("(3)"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(Harness.texts(row(rows, 1)).contains("2021 SCR 5"));

        // Changing the server array directly models a bookmark saved elsewhere, which only the
        // refresh can reveal.
        StubServer.user(MOBILE).getAsJsonArray("bookmarks").add("2016 SCR 12");
        list.onRefresh();
        Harness.idleUntil(() -> count(list, R.id.totalRecordsBookmark).equals("(4)"));
        assertEquals(View.GONE, list.findViewById(R.id.bookmarkProgressBar).getVisibility());
        assertTrue(!((SwipeRefreshLayout) list.findViewById(R.id.mainRelativeLayout)).isRefreshing());

        row(rows, 0).findViewById(R.id.delete).performClick();
        Harness.idleUntil(() -> "Bookmark Removed".equals(toast()));
        assertEquals("[\"2021 SCR 5\",\"2022 NCLAT 14\",\"2016 SCR 12\"]", StubServer.user(MOBILE).get("bookmarks").toString());
        assertEquals("(3)", count(list, R.id.totalRecordsBookmark));

        // After the delete, row 1 holds "2022 NCLAT 14", so the intent carries that citation with
        // position 1; edit is the string "false", not a boolean, and the list finishes once the
        // case opens.
        row(rows, 1).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(BookmarkCaseProfile.class.getName(), opened.getComponent().getClassName());
        assertEquals("2022 NCLAT 14", opened.getStringExtra("citation"));
        assertEquals(1, opened.getIntExtra("position", -1));
        assertEquals("bookmarkFlag", opened.getStringExtra("flag"));
        assertEquals("false", opened.getStringExtra("edit"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void emptyListsSaySo() {
        home = signIn();
        BookmarkList bookmarks = openList(R.id.nav_bookmarks, BookmarkList.class);
        Harness.idleUntil(() -> "No Bookmarks to show".equals(toast()));
        assertEquals("", count(bookmarks, R.id.totalRecordsBookmark));
        AnnotationList annotations = openList(R.id.nav_annotations, AnnotationList.class);
        Harness.idleUntil(() -> "No Annotations to show".equals(toast()));
        assertEquals(View.GONE, annotations.findViewById(R.id.annotationsProgressBar).getVisibility());
    }

    @Test
    public void annotationListShowsDeletesAndOpensTheCaseToReadOrEdit() {
        // Annotations are given as citation, body pairs, so two pairs give "(2)"; the row text is
        // matched as a citation line followed by its body line.
        saved(MOBILE, new String[0], "2019 ALLMR 12", "Need is judged on the date of the suit", "2022 NCLAT 14", "Timeline is strict");
        home = signIn();
        AnnotationList list = openList(R.id.nav_annotations, AnnotationList.class);
        Harness.idleUntil(() -> count(list, R.id.totalRecordsAnnotations).equals("(2)"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        String shown = Harness.texts(rows);
        assertTrue(shown, shown.contains("2019 ALLMR 12\nNeed is judged on the date of the suit\n"));

        // Deleting row 0 removes only the first pair, leaving one object on the server and "(1)"
        // on screen.
        row(rows, 0).findViewById(R.id.delete).performClick();
        Harness.idleUntil(() -> "Annotations Removed".equals(toast()));
        assertEquals("[{\"citation\":\"2022 NCLAT 14\",\"body\":\"Timeline is strict\"}]",
                StubServer.user(MOBILE).get("annotations").toString());
        assertEquals("(1)", count(list, R.id.totalRecordsAnnotations));

        // The same row opens the case screen two ways, both flagged annotationFlag: its edit
        // button with edit "true" and a plain tap with edit "false".
        row(rows, 0).findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(BookmarkCaseProfile.class.getName(), edit.getComponent().getClassName());
        assertEquals("2022 NCLAT 14", edit.getStringExtra("citation"));
        assertEquals("annotationFlag", edit.getStringExtra("flag"));
        assertEquals("true", edit.getStringExtra("edit"));
        row(rows, 0).performClick();
        assertEquals("false", shadowOf(list).getNextStartedActivity().getStringExtra("edit"));
    }

    @Test
    public void savedCaseShowsItsFieldsAndTheStarChangesTheSavedBookmark() {
        // The first of two bookmarks opens as "1 of 2". Each field is matched with a trailing
        // newline, so it must end a text's content and not merely appear inside a longer one.
        saved(MOBILE, new String[]{"2019 ALLMR 12", "2021 SCR 5"});
        home = signIn();
        BookmarkCaseProfile profile = openCase(R.id.nav_bookmarks, 0);
        String shown = Harness.texts(profile.getWindow().getDecorView());
        for (String field : new String[]{"1 of 2", "2019 ALLMR 12", "2019 (2) MhLJ 310.", "Bombay High Court", "12th March 2019",
                "Ramesh Dattatray Kulkarni", "Shantabai Vithal More", "Second Appeal No. 412 of 2016",
                "Maharashtra Rent Control Act, 1999", "Landlord's bona fide need must be shown on the date of the suit.",
                "Bona fide requirement; eviction; tenant"}) {
            assertTrue(field + " in " + shown, shown.contains(field + "\n"));
        }
        ImageView star = profile.findViewById(R.id.barBookmarkIcon);
        // The filled star means bookmarked, and the plain "ann" icon means this case has no
        // annotation.
        assertTrue(shows(star, R.drawable.star_icon_one_flat));
        assertTrue(shows(profile.findViewById(R.id.barAnnotationIcon), R.drawable.ann));

        // Tapping the star removes the bookmark; tapping again appends it at the end of the server
        // array, so the order becomes ["2021 SCR 5","2019 ALLMR 12"], not the original.
        star.performClick();
        Harness.idleUntil(() -> "Bookmark Removed".equals(toast()));
        assertEquals("[\"2021 SCR 5\"]", StubServer.user(MOBILE).get("bookmarks").toString());
        assertTrue(shows(star, R.drawable.star_icon_flat));
        star.performClick();
        Harness.idleUntil(() -> "Bookmark Added".equals(toast()));
        assertEquals("[\"2021 SCR 5\",\"2019 ALLMR 12\"]", StubServer.user(MOBILE).get("bookmarks").toString());
        assertTrue(shows(star, R.drawable.star_icon_one_flat));

        // Back returns to BookmarkList and empties BookmarkCaseProfile.responseList, the state
        // setUp otherwise has to clear.
        profile.findViewById(R.id.backButton).performClick();
        assertEquals(BookmarkList.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BookmarkCaseProfile.responseList.isEmpty());
    }

    @Test
    public void annotationSheetEditsRemovesAndAddsOnTheServer() {
        saved(MOBILE, new String[0], "2019 ALLMR 12", "Old note");
        home = signIn();
        AnnotationList list = openList(R.id.nav_annotations, AnnotationList.class);
        Harness.idleUntil(() -> count(list, R.id.totalRecordsAnnotations).equals("(1)"));
        // Opening through the edit button brings the sheet up with the saved text already in its
        // field.
        row(list.findViewById(R.id.recyclerView), 0).findViewById(R.id.edit).performClick();
        BookmarkCaseProfile profile = Harness.open(BookmarkCaseProfile.class, shadowOf(list).getNextStartedActivity());
        ImageView icon = profile.findViewById(R.id.barAnnotationIcon);

        View sheet = sheet(profile);
        assertEquals("Old note", ((EditText) sheet.findViewById(R.id.annotationEditText)).getText().toString());
        ((EditText) sheet.findViewById(R.id.annotationEditText)).setText("New note");
        sheet.findViewById(R.id.saveAnnotationButton).performClick();
        Harness.idleUntil(() -> "Annotation Updated".equals(toast()));
        assertEquals("[{\"citation\":\"2019 ALLMR 12\",\"body\":\"New note\"}]", StubServer.user(MOBILE).get("annotations").toString());
        assertTrue(shows(icon, R.drawable.annotationn_yellow));

        icon.performClick();
        // The sheet is looked up again after each icon tap rather than reusing the view fetched
        // earlier.
        sheet(profile).findViewById(R.id.deleteAnnotationButton).performClick();
        Harness.idleUntil(() -> "Annotation Removed".equals(toast()));
        assertEquals("[]", StubServer.user(MOBILE).get("annotations").toString());
        assertTrue(shows(icon, R.drawable.ann));

        icon.performClick();
        sheet = sheet(profile);
        // With no note saved the delete button is hidden, so this save takes the add path on the
        // server.
        assertEquals(View.GONE, sheet.findViewById(R.id.deleteAnnotationButton).getVisibility());
        ((EditText) sheet.findViewById(R.id.annotationEditText)).setText("Fresh note");
        sheet.findViewById(R.id.saveAnnotationButton).performClick();
        Harness.idleUntil(() -> "Anotation Added".equals(toast()));
        assertEquals("[{\"citation\":\"2019 ALLMR 12\",\"body\":\"Fresh note\"}]", StubServer.user(MOBILE).get("annotations").toString());
        assertTrue(shows(icon, R.drawable.annotationn_yellow));

        // Back from a case opened through the annotation list returns to AnnotationList.
        profile.onBackPressed();
        assertEquals(AnnotationList.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeUserCannotGoPastFiveBookmarksOrFiveAnnotations() {
        // Five bookmarks and five annotation pairs, with no citation in common, put a Free user at
        // both limits.
        saved(MOBILE, new String[]{"2019 ALLMR 12", "2021 SCR 5", "2020 SCR 61", "2018 SCR 40", "2017 SCR 88"},
                "2016 SCR 12", "a note", "2022 SCR 19", "a note", "2023 SCR 2", "a note", "2020 MumbaiHC 31", "a note",
                "2018 ALLMR 207", "a note");
        // The sign-in's page is not kept; becomeFree() starts a new home page, which becomes home.
        signIn();
        home = becomeFree(MOBILE);

        // Bookmark row 0 has no note, so tapping the annotation icon would add a sixth; the
        // refusal comes as a toast and no sheet fragment is created.
        BookmarkCaseProfile bookmarked = openCase(R.id.nav_bookmarks, 0);
        bookmarked.findViewById(R.id.barAnnotationIcon).performClick();
        assertEquals("Free Users cannot add more than 5 annotations", toast());
        assertNull(bookmarked.getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet"));
        bookmarked.onBackPressed();

        // Annotation row 0, "2016 SCR 12", is not bookmarked, so the star would add a sixth
        // bookmark and is refused.
        BookmarkCaseProfile annotated = openCase(R.id.nav_annotations, 0);
        annotated.findViewById(R.id.barBookmarkIcon).performClick();
        assertEquals("Free Users cannot add more than 5 bookmarks", toast());
        // The condition holds at once; the server count is read only after this call and must
        // still be five.
        Harness.idleUntil(() -> true);
        assertEquals(5, StubServer.user(MOBILE).getAsJsonArray("bookmarks").size());
    }

    @Test
    public void zoomReadAloudPauseAndShare() {
        saved(MOBILE, new String[]{"2019 ALLMR 12"});
        home = signIn();
        BookmarkCaseProfile profile = openCase(R.id.nav_bookmarks, 0);
        TextView citation = profile.findViewById(R.id.citationTextView);
        float size = citation.getTextSize();
        // Zoom steps by 2sp converted to pixels with scaledDensity, so at a scaledDensity of 1.5
        // one step adds 3 px; the 0.5 px tolerance absorbs rounding.
        float twoSp = 2 * profile.getResources().getDisplayMetrics().scaledDensity;
        profile.findViewById(R.id.zoomInOfSummary).performClick();
        assertEquals(size + twoSp, citation.getTextSize(), 0.5f);
        profile.findViewById(R.id.zoomOutOfSummary).performClick();
        assertEquals(size, citation.getTextSize(), 0.5f);

        AudioManager audio = profile.getSystemService(AudioManager.class);
        // At volume 10 speech starts; at volume 2 a later tap is refused with a toast instead.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        profile.findViewById(R.id.playButtonOfSummary).performClick();
        // textToSpeech is read straight from the activity so its shadow can report the last text
        // handed to it; the spoken citation is not the same string as the one displayed.
        String spoken = shadowOf(profile.textToSpeech).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith("Citation. 2019 ALL M.R. 12. Equivalent Citation. 2019 (2) MhLJ 310.. Court Name. Bombay High Court."));
        profile.findViewById(R.id.pauseButtonOfSummary).performClick();
        assertTrue(shadowOf(profile.textToSpeech).isStopped());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        profile.findViewById(R.id.playButtonOfSummary).performClick();
        assertEquals("Please increase volume to improve experience", toast());

        // Without storage permission the share icon only asks for it. Once the permission is
        // granted on the application, the share action builds a chooser whose wrapped intent's
        // text starts with the citation and the case's PDF address.
        profile.findViewById(R.id.shareIcon).performClick();
        assertEquals("Please give storage permissions", toast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Citation : 2019 ALLMR 12\nhttps://judgements.example/PDF/2019_ALLMR_12.pdf\n"));

        profile.recreate(); // a rotation while nothing is read
        // Waiting for isDestroyed makes sure teardown has run before the speech engine's shutdown
        // is checked.
        Harness.idleUntil(profile::isDestroyed);
        assertTrue(shadowOf(profile.textToSpeech).isShutdown());
    }

    @Test
    public void fullJudgmentOpensDetailsForSupremeCourtAndMumbaiElseThisCasesPdf() {
        // Row 0, a tribunal citation, opens its PDF in a viewer; rows 1 and 2 open
        // DetailedActivity instead, tagged as coming from the bookmark screen.
        saved(MOBILE, new String[]{"2022 NCLAT 14", "2021 SCR 5", "2019 ALLMR 12"});
        home = signIn();
        BookmarkCaseProfile tribunal = openCase(R.id.nav_bookmarks, 0);
        tribunal.findViewById(R.id.barFullJudgementIcon).performClick();
        Intent pdf = shadowOf(tribunal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://judgements.example/PDF/2022_NCLAT_14.pdf", pdf.getDataString());
        // Back sends this case screen to the list; each loop pass below opens a fresh list through
        // openCase().
        tribunal.onBackPressed();
        assertEquals(BookmarkList.class.getName(), shadowOf(tribunal).getNextStartedActivity().getComponent().getClassName());

        // Rows 1 and 2 follow the saved order, so they carry "2021 SCR 5" and "2019 ALLMR 12".
        for (int row = 1; row <= 2; row++) {
            BookmarkCaseProfile profile = openCase(R.id.nav_bookmarks, row);
            profile.findViewById(R.id.action_view).performClick();
            Intent details = shadowOf(profile).getNextStartedActivity();
            assertEquals(DetailedActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("bookmark", details.getStringExtra("cameFromWhichScreen"));
            assertEquals(row == 1 ? "2021 SCR 5" : "2019 ALLMR 12", details.getStringExtra("citationIntent"));
            // The "Latest" tab goes back to the list even after the full judgment was opened.
            profile.findViewById(R.id.action_search).performClick();
            assertTrue(profile.isFinishing());
            assertEquals(BookmarkList.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void listsStopRefreshingWithAMessageWhenALoadStepFails() {
        // Both lists first load once. Each refresh then fails at one of two steps, first with the
        // server down and then with a refresh token it does not accept, and every failure must
        // stop the indicator and show the toast.
        saved(MOBILE, new String[]{"2019 ALLMR 12"}, "2019 ALLMR 12", "a note");
        home = signIn();
        BookmarkList bookmarks = openList(R.id.nav_bookmarks, BookmarkList.class);
        Harness.idleUntil(() -> count(bookmarks, R.id.totalRecordsBookmark).equals("(1)"));
        AnnotationList annotations = openList(R.id.nav_annotations, AnnotationList.class);
        Harness.idleUntil(() -> count(annotations, R.id.totalRecordsAnnotations).equals("(1)"));
        Harness.down(); // the time step fails
        refreshFails(bookmarks);
        refreshFails(annotations);
        Harness.up();
        GridViewHomePage.refreshToken = "ended"; // the token step fails
        refreshFails(bookmarks);
        refreshFails(annotations);
    }

    @Test
    public void listsLoadWithoutAnAnnotationsFieldAndEmptyWhenARefreshFindsNone() {
        saved(MOBILE, new String[]{"2019 ALLMR 12", "2021 SCR 5"}, "2019 ALLMR 12", "a note");
        home = signIn();
        AnnotationList annotations = openList(R.id.nav_annotations, AnnotationList.class);
        Harness.idleUntil(() -> count(annotations, R.id.totalRecordsAnnotations).equals("(1)"));
        // Removing the annotations member leaves the record without that field, yet the bookmark
        // list opened next still loads its two entries.
        StubServer.user(MOBILE).remove("annotations");
        BookmarkList bookmarks = openList(R.id.nav_bookmarks, BookmarkList.class);
        Harness.idleUntil(() -> count(bookmarks, R.id.totalRecordsBookmark).equals("(2)"));

        // saved() with no entries writes both arrays back empty, so each refresh finds nothing:
        // the count text is blank and the RecyclerView has no child rows.
        saved(MOBILE, new String[0]);
        annotations.onRefresh();
        Harness.idleUntil(() -> "No Annotations to show".equals(toast()));
        assertEquals("", count(annotations, R.id.totalRecordsAnnotations));
        assertEquals(0, ((RecyclerView) annotations.findViewById(R.id.recyclerView)).getChildCount());
        bookmarks.onRefresh();
        Harness.idleUntil(() -> "No Bookmarks to show".equals(toast()));
        assertEquals("", count(bookmarks, R.id.totalRecordsBookmark));
        assertEquals(0, ((RecyclerView) bookmarks.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void savedCaseChangesThatFailLeaveItAsItWas() {
        saved(MOBILE, new String[]{"2019 ALLMR 12"}, "2019 ALLMR 12", "Old note");
        home = signIn();
        BookmarkCaseProfile profile = openCase(R.id.nav_bookmarks, 0);
        GridViewHomePage.id = "another"; // saves go to a record not this user's, which the server refuses
        saveAnnotation(profile, "New note");
        Harness.idleUntil(() -> "Annotation was not updated".equals(toast()));
        // AnnotationList.annotations is a static list, readable here while the case screen is in
        // front; its first entry must still hold the old body.
        assertEquals("Old note", AnnotationList.annotations.get(0).getBody());
        assertTrue(shows(profile.findViewById(R.id.barAnnotationIcon), R.drawable.annotationn_yellow));

        StubServer.user(MOBILE).remove("trialexpirydate"); // the token reply lacks a field
        profile.findViewById(R.id.barBookmarkIcon).performClick();
        Harness.idleUntil(() -> "Something went wrong".equals(toast()));
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());
        // Only the FLAG_NOT_TOUCHABLE bit is masked out; zero means the window accepts touches
        // again.
        assertEquals(0, profile.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** Pulls the list down and waits for the failure message; the swipe indicator has stopped. */
    private static void refreshFails(Activity list) {
        SwipeRefreshLayout swipe = list.findViewById(R.id.mainRelativeLayout);
        // Clearing toasts first keeps an earlier "Something went wrong" from satisfying the wait
        // before this refresh has failed.
        ShadowToast.reset();
        swipe.setRefreshing(true); // as a pull does before it calls onRefresh
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        Harness.idleUntil(() -> "Something went wrong".equals(toast()));
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Signs in and waits while the home page goes on loading in the background, as a user would before
     * opening a list: its last step empties the bookmark list object in place (GridViewHomePage
     * getBookmarksOfUser), which would empty a list screen opened meanwhile.
     */
    private static GridViewHomePage signIn() {
        GridViewHomePage page = Harness.signIn(MOBILE).get();
        settle();
        return page;
    }

    /**
     * Lets the replies of an earlier test's requests still on the way land before this test signs in: they
     * set the app's token statics, and the server stand-in has forgotten those tokens.
     */
    static void settle() {
        // The wait is decided by wall-clock time, not by app state: started at time t, it returns
        // once the clock reads past t plus 1000 ms.
        long end = System.currentTimeMillis() + 1000;
        Harness.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Sets the user's saved bookmarks and annotations (citation, body pairs) on the server stand-in. */
    static void saved(String mobile, String[] bookmarks, String... annotations) {
        JsonArray marks = new JsonArray();
        for (String citation : bookmarks) {
            marks.add(citation);
        }
        JsonArray notes = new JsonArray();
        // Stepping by two reads each citation with the body after it, so ("2019 ALLMR 12", "Old
        // note") becomes {"citation":"2019 ALLMR 12","body":"Old note"}. An odd count throws
        // ArrayIndexOutOfBoundsException on the last citation.
        for (int i = 0; i < annotations.length; i += 2) {
            JsonObject note = new JsonObject();
            note.addProperty("citation", annotations[i]);
            note.addProperty("body", annotations[i + 1]);
            notes.add(note);
        }
        // JsonObject.add replaces an existing member of the same name, so both arrays are
        // overwritten, and an empty annotations array is written when none are given.
        StubServer.user(mobile).add("bookmarks", marks);
        StubServer.user(mobile).add("annotations", notes);
    }

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would, with no drawer shown;
     * the flags are 0.
     */
    private void drawer(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private <T extends Activity> T openList(int item, Class<T> type) {
        drawer(item);
        // The intent is taken from home's shadow, so any intent home started earlier must already
        // have been consumed, or it is the one opened here.
        return Harness.open(type, shadowOf(home).getNextStartedActivity());
    }

    /** The trial runs out; the next start of the home page turns the account Free on the server. */
    static GridViewHomePage becomeFree(String mobile) {
        // expireTrial changes the user on StubServer; the wait below then watches usertype turn to
        // "Free", which the restarted page causes.
        StubServer.expireTrial(mobile);
        GridViewHomePage restarted;
        synchronized (StubServer.class) { // replies wait until the page has its menu, as in Harness.signIn
            restarted = Robolectric.buildActivity(GridViewHomePage.class).setup().get();
        }
        Harness.idleUntil(() -> "Free".equals(StubServer.user(mobile).get("usertype").getAsString()));
        settle();
        return restarted;
    }

    /** Opens a list from the drawer, taps its row and waits until the case has loaded. */
    private BookmarkCaseProfile openCase(int item, int row) {
        // Any item other than nav_bookmarks is taken as the annotation list.
        Class<? extends Activity> type = item == R.id.nav_bookmarks ? BookmarkList.class : AnnotationList.class;
        Activity list = openList(item, type);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits until the adapter exists and holds more than row items; row 2, for example, needs
        // at least three.
        Harness.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row);
        row(rows, row).performClick();
        BookmarkCaseProfile profile = Harness.open(BookmarkCaseProfile.class, shadowOf(list).getNextStartedActivity());
        // The hidden progress bar marks the case's data as loaded.
        Harness.idleUntil(() -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return profile;
    }

    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition is null until the row is laid out, so the wait comes
        // before the lookup.
        Harness.idleUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the annotation sheet from the case's icon and saves the text in it. */
    static void saveAnnotation(AppCompatActivity activity, String body) {
        // The icon tap is what brings up the sheet fragment, so it must come before sheet() is
        // called.
        activity.findViewById(R.id.barAnnotationIcon).performClick();
        View sheet = sheet(activity);
        ((EditText) sheet.findViewById(R.id.annotationEditText)).setText(body);
        sheet.findViewById(R.id.saveAnnotationButton).performClick();
    }

    /** The annotation sheet's view once it shows. */
    static View sheet(AppCompatActivity activity) {
        // Both the fragment and its view must exist: a fragment can be found by its tag before its
        // view has been created.
        Harness.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet") != null
                && activity.getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet").getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet").getView();
    }

    private static String count(Activity activity, int id) {
        // Returns the count text as shown, such as "(3)", or "" for an empty list.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Compares the icon as the app does, by the drawable's constant state. */
    static boolean shows(ImageView icon, int drawable) {
        // This is reference equality on ConstantState; drawables loaded from the same resource
        // share it, so a match means the same image resource.
        return icon.getDrawable().getConstantState()
                == ContextCompat.getDrawable(icon.getContext(), drawable).getConstantState();
    }

    /** The latest toast's text: the app's own toast layout, or a plain toast. */
    static String toast() {
        // Null when no toast has been shown since the last reset, which lets the waits compare
        // with "...".equals(toast()) without a null check.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        // A toast built from the app's layout carries its text in toastTextView; otherwise the
        // shadow's plain text is used.
        TextView text = view == null ? null : view.findViewById(R.id.toastTextView);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
