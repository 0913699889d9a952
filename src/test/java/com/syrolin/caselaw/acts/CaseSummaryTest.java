/*
 * Robolectric tests of the case pager (ViewPagerJavaClass) reached by tapping a result row, run
 * against the stub server. Before each test a user signs up and in through Harness, and the
 * resulting home screen is kept. openCase runs a search from home and stores the RefineSearch
 * screen, fromRow opens the tapped case and stores its controller, and back() and sheet() act on
 * that last case. page() waits until the pager's current MyFragment has a view before any check
 * reads it. Assertions cover shown text, toasts, intents that were started and the user record
 * held by StubServer.
 */
package com.syrolin.caselaw.acts;

import static com.syrolin.caselaw.acts.SearchTest.text;
import static com.syrolin.caselaw.acts.SearchTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.chip.Chip;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import stubserver.StubServer;

/** Issue 8, jobs 4-5: the case-summary pager opened from a result row, and what its page does. */
@RunWith(RobolectricTestRunner.class)
public class CaseSummaryTest {

    /**
     * The number the test user signs up and in with; StubServer.user looks the saved record up by
     * it.
     */
    private static final String MOBILE = "9800000818";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * home is set in signIn, search in openCase and shownCase in fromRow, so helpers called later
     * work on the latest screens.
     */
    private GridViewHomePage home;
    private RefineSearch search;
    private ActivityController<ViewPagerJavaClass> shownCase;

    @Before
    public void signIn() {
        Harness.server();
        // Setting up the splash first runs its onCreate, which sets the static date, push key and
        // database reference before sign-up; without a casename extra it moves on to Login.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Harness.signUp(MOBILE, "Case Reader");
        home = Harness.signIn(MOBILE).get();
    }

    @Test
    public void aRowOpensItsCaseAtItsPositionWithItsFieldsAndTheTermsMarked() {
        // Row 2 is the third result, which is why the page shows "3 of 6".
        ViewPagerJavaClass casePage = openCase(2, "appeal");
        // The pager opens at the tapped row's index, not at 0.
        assertEquals(2, ((ViewPager) casePage.findViewById(R.id.viewPager)).getCurrentItem());
        View page = page(casePage).getView();
        String shown = Harness.texts(page);
        for (String field : new String[]{"3 of 6", "2019 ALLMR 12", "2019 (2) MhLJ 310.", "Bombay High Court", "12th March 2019",
                "Ramesh Dattatray Kulkarni", "Shantabai Vithal More", "Second Appeal No. 412 of 2016",
                "Maharashtra Rent Control Act, 1999", "Rent Control\nEviction",
                "Landlord's bona fide need must be shown on the date of the suit.", "Bona fide requirement; eviction; tenant"}) {
            // The field must be followed by a newline in the joined text, so a field that is only
            // the start of a longer text does not pass.
            assertTrue(field + " in " + shown, shown.contains(field + "\n"));
        }
        // Only the search term is highlighted with a background span in the case number, and it
        // appears with the case as shown, "Appeal".
        assertEquals("[Appeal]", marked(page.findViewById(R.id.caseNoTextView)).toString());
    }

    @Test
    public void swipingNearTheEndLoadsTheNextPageIntoThePager() {
        ViewPagerJavaClass casePage = openCase(0, "the");
        ViewPager pager = casePage.findViewById(R.id.viewPager);
        // the first page is already among the last ten of the ten loaded
        Harness.idleUntil(() -> pager.getAdapter().getCount() == 20);
        // Index 12 is among the last ten of 20, so a further load is triggered; the stub has only
        // four more, giving 24.
        pager.setCurrentItem(12);
        Harness.idleUntil(() -> pager.getAdapter().getCount() == 24);
        // The counter is index plus one: 12 + 1 = 13.
        assertEquals("13 of 24", text(page(casePage).getView(), R.id.numberOfResultsTextView));
        assertEquals("2019 NCDRC 61", text(page(casePage).getView(), R.id.citationTextView));

        // the bottom navigation's search item leads back to the search
        page(casePage).getView().findViewById(R.id.action_search).performClick();
        // The search item of the bottom navigation finishes the case screen rather than starting a
        // new search.
        assertTrue(casePage.isFinishing());
    }

    @Test
    public void zoomIsCappedAndReadAloudNeedsTheVolume() throws Exception {
        ViewPagerJavaClass casePage = openCase(0, "landlord");
        View page = page(casePage).getView();
        TextView citation = page.findViewById(R.id.citationTextView);
        View zoomIn = page.findViewById(R.id.zoomInOfSummary);
        View zoomOut = page.findViewById(R.id.zoomOutOfSummary);
        // Six taps go past the cap: the size stops at 32 sp and zoom-in is disabled.
        for (int i = 0; i < 6; i++) {
            zoomIn.performClick();
        }
        assertEquals(32f, sp(citation), 0.5f);
        assertFalse(zoomIn.isEnabled());
        // Six zoom-outs reach the 22 sp floor, which disables zoom-out and enables zoom-in again.
        for (int i = 0; i < 6; i++) {
            zoomOut.performClick();
        }
        assertEquals(22f, sp(citation), 0.5f);
        assertFalse(zoomOut.isEnabled());
        assertTrue(zoomIn.isEnabled());

        AudioManager audio = app.getSystemService(AudioManager.class);
        // A music volume of 10 is enough to speak; 5, set below, is not.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        page.findViewById(R.id.playButtonOfSummary).performClick();
        String spoken = shadowOf(ViewPagerJavaClass.tts).getLastSpokenText();
        // The spoken text pairs each label with its value as "Label. value. ", and the citation is
        // read with ALLMR spelled as "ALL M.R.".
        assertTrue(spoken, spoken.startsWith("Citation. 2019 ALL M.R. 12. Equivalent Citation. 2019 (2) MhLJ 310.. Court Name. Bombay High Court."));
        assertTrue(spoken, spoken.contains("Law Topic. Rent Control\nEviction. "));
        page.findViewById(R.id.pauseButtonOfSummary).performClick();
        assertTrue(shadowOf(ViewPagerJavaClass.tts).isStopped());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        shadowOf(ViewPagerJavaClass.tts).clearLastSpokenText();
        page.findViewById(R.id.playButtonOfSummary).performClick();
        assertEquals("Please increase volume to improve experience", toast());
        assertNull(shadowOf(ViewPagerJavaClass.tts).getLastSpokenText());

        // the engine reports the end of speech on its own thread; leaving other than by Back shuts it down
        casePage.onInit(TextToSpeech.SUCCESS);
        // The engine is captured here, so the shutdown check below uses this instance.
        TextToSpeech engine = ViewPagerJavaClass.tts;
        FutureTask<Void> done = new FutureTask<>(() -> shadowOf(engine).getUtteranceProgressListener().onDone("abc123"), null);
        new Thread(done).start();
        done.get();
        // The toast reaches the main looper only after this idle loop runs its queued work.
        Harness.idleUntil(() -> "Speech Done.".equals(toast()));
        shownCase.pause().stop().destroy();
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void starAndAnnotationIconSaveOnTheServer() {
        View page = page(openCase(0, "landlord")).getView();
        ImageView star = page.findViewById(R.id.barBookmarkIcon);
        // a bookmark the server refuses is not kept in the list
        String id = GridViewHomePage.id;
        GridViewHomePage.id = "someone-else";
        star.performClick();
        Harness.idleUntil(() -> "Bookmark was not added".equals(toast()));
        assertFalse(BookmarkList.bookmarks.contains("2019 ALLMR 12"));
        GridViewHomePage.id = id;
        star.performClick();
        Harness.idleUntil(() -> "Bookmark Added".equals(toast()));
        assertEquals("[\"2019 ALLMR 12\"]", StubServer.user(MOBILE).get("bookmarks").toString());
        // The filled star shows while the case is bookmarked, the flat outline once it is removed.
        assertEquals(R.drawable.star_icon_one_flat, shadowOf(star.getDrawable()).getCreatedFromResId());
        // the requests share one queue: no new dispatcher threads
        long dispatchers = volleyThreads();
        star.performClick();
        Harness.idleUntil(() -> "Bookmark Removed".equals(toast()));
        assertEquals(dispatchers, volleyThreads());
        assertEquals("[]", StubServer.user(MOBILE).get("bookmarks").toString());
        assertEquals(R.drawable.star_icon_flat, shadowOf(star.getDrawable()).getCreatedFromResId());

        ImageView note = page.findViewById(R.id.barAnnotationIcon);
        // Each step holds the text to save, or null to delete, and the toast expected afterwards.
        String[][] steps = {{"A need on the date of suit", "Anotation Added"}, {"Need as on the suit date", "Annotation Updated"},
                {null, "Annotation Removed"}};
        for (String[] step : steps) {
            note.performClick();
            Harness.idleUntil(() -> sheet() != null);
            if (step[0] == null) {
                sheet().findViewById(R.id.deleteAnnotationButton).performClick();
            } else {
                ((EditText) sheet().findViewById(R.id.annotationEditText)).setText(step[0]);
                sheet().findViewById(R.id.saveAnnotationButton).performClick();
            }
            Harness.idleUntil(() -> step[1].equals(toast()));
            // After each save the server holds one annotation for this citation with the latest
            // body; after the delete it holds none.
            String saved = step[0] == null ? "[]" : "[{\"citation\":\"2019 ALLMR 12\",\"body\":\"" + step[0] + "\"}]";
            assertEquals(saved, StubServer.user(MOBILE).get("annotations").toString());
            // The yellow icon shows while an annotation exists, the plain one after the delete.
            assertEquals(step[0] == null ? R.drawable.ann : R.drawable.annotationn_yellow, shadowOf(note.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aCaseWithoutACitationShowsBesideABookmark() {
        ViewPagerJavaClass casePage = openCase(0, "the");
        page(casePage).getView().findViewById(R.id.barBookmarkIcon).performClick();
        Harness.idleUntil(() -> "Bookmark Added".equals(toast()));
        // With a bookmark saved, the judgement at index 3 loses its citation, and the page for it
        // must still render its counter.
        RefineSearch.judgements.get(3).getSource().setCitation(null);
        ((ViewPager) casePage.findViewById(R.id.viewPager)).setCurrentItem(3);
        assertEquals("4 of 24", text(page(casePage).getView(), R.id.numberOfResultsTextView));
    }

    @Test
    public void aFreeUserCannotGoPastFiveBookmarksOrAnnotationsOnAPage() {
        // Seeds five bookmarks and five annotations, given as citation and body pairs, before the
        // account becomes a free one.
        SavedCasesTest.saved(MOBILE, new String[]{"2021 SCR 5", "2020 SCR 61", "2018 SCR 40", "2017 SCR 88", "2016 SCR 12"},
                "2021 SCR 5", "a note", "2020 SCR 61", "a note", "2018 SCR 40", "a note", "2017 SCR 88", "a note", "2016 SCR 12", "a note");
        home = SavedCasesTest.becomeFree(MOBILE);
        // Waiting for both lists to reach five ensures the free limit is checked against the
        // seeded data.
        Harness.idleUntil(() -> BookmarkList.bookmarks.size() == 5 && AnnotationList.annotations.size() == 5);
        home.findViewById(R.id.latestJudgmentsLayout).performClick();
        LatestJudgement latest = Harness.open(LatestJudgement.class, shadowOf(home).getNextStartedActivity());
        View page = page(fromRow(latest, 0)).getView();
        assertEquals("1 of 24", text(page, R.id.numberOfResultsTextView));

        page.findViewById(R.id.barBookmarkIcon).performClick();
        assertEquals("Free Users cannot add more than 5 bookmarks", toast());
        page.findViewById(R.id.barAnnotationIcon).performClick();
        assertEquals("Free Users cannot add more than 5 annotations", toast());
        Harness.idleUntil(() -> true);
        // No annotation sheet opened, and the server still holds only the five seeded bookmarks.
        assertNull(sheet());
        assertEquals(5, StubServer.user(MOBILE).getAsJsonArray("bookmarks").size());
    }

    @Test
    public void shareAndFullJudgementFromTheIconsAndTheBottomNavigation() {
        ViewPagerJavaClass casePage = openCase(0, "landlord");
        View page = page(casePage).getView();
        page.findViewById(R.id.shareIcon).performClick();
        // Without storage permission the first tap only shows a toast and asks for it; nothing is
        // shared.
        assertEquals("Please give storage permissions", toast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(casePage).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The icon on the page and the bottom-navigation item must start the same chooser, whose
        // text begins with the citation and its PDF link.
        for (int share : new int[]{R.id.shareIcon, R.id.action_share}) {
            page.findViewById(share).performClick();
            Intent chooser = shadowOf(casePage).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                    .startsWith("Citation : 2019 ALLMR 12\nhttps://lexbase.example/PDF/2019_ALLMR_12.pdf\n"));
        }

        // a Bombay High Court case opens in the app's full judgement, with its law topics
        for (int view : new int[]{R.id.barFullJudgementIcon, R.id.action_view}) {
            page.findViewById(view).performClick();
            Intent detailed = shadowOf(casePage).getNextStartedActivity();
            assertEquals(DetailedActivity.class.getName(), detailed.getComponent().getClassName());
            assertEquals("2019 ALLMR 12", detailed.getStringExtra("citationIntent"));
            // The shown topic text "Rent Control\nEviction" is split at the newline into a
            // two-item list.
            assertEquals(Arrays.asList("Rent Control", "Eviction"), detailed.getBundleExtra("bundleLawTopic").getSerializable("lawTopicIntent"));
        }

        // other courts' judgements open as a PDF, whose Print is this page's case, not the next one's
        back();
        ((Chip) ((ViewGroup) search.findViewById(R.id.filterChipGroup)).getChildAt(0)).performCloseIconClick();
        ((EditText) search.findViewById(R.id.searchTermEditText)).setText("DelhiHC");
        search.findViewById(R.id.addCourtButton).performClick();
        search.findViewById(R.id.searchButton).performClick();
        casePage = fromRow(search, 0);
        page(casePage).getView().findViewById(R.id.barFullJudgementIcon).performClick();
        // A case from another court opens as a Custom Tab on its PDF, with a Share menu item and a
        // Print action button.
        Intent tab = shadowOf(casePage).getNextStartedActivity();
        assertEquals("https://lexbase.example/PDF/2019_DelhiHC_301.pdf", tab.getDataString());
        Bundle share = tab.<Bundle>getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);
        assertEquals("Share", share.getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE));
        Bundle print = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE);
        assertEquals("Print", print.getString(CustomTabsIntent.KEY_DESCRIPTION));
        Intent printed = shadowOf((PendingIntent) print.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).getSavedIntent();
        assertEquals(PdfViewer.class.getName(), printed.getComponent().getClassName());
        // The Print pending intent carries this page's citation, not the one of the page next to
        // it.
        assertEquals("2019 DelhiHC 301", printed.getStringExtra("citation"));
    }

    @Test
    public void theTourShowsOnTheFirstCaseOnly() {
        ViewPagerJavaClass casePage = openCase(0, "eviction");
        View page = page(casePage).getView();
        // The tour overlay is visible on the first case opened.
        assertEquals(View.VISIBLE, page.findViewById(R.id.relativeLayout).getVisibility());
        for (String step : new String[]{"Swipe Left", "Swipe Right"}) {
            // Each tour step appears after a delay, so the main looper is advanced a second before
            // its text is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View decor = casePage.getWindow().getDecorView();
            assertTrue(Harness.texts(decor).contains(step + "\n"));
            view(decor, "GOT IT").performClick();
        }
        assertEquals(View.GONE, page.findViewById(R.id.relativeLayout).getVisibility());

        back();
        // A second case opened from the same search must not show the tour; the two-second idle
        // gives it time to appear if it were going to.
        casePage = fromRow(search, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, page(casePage).getView().findViewById(R.id.relativeLayout).getVisibility());
        assertFalse(Harness.texts(casePage.getWindow().getDecorView()).contains("Swipe Left"));
    }

    /** Searches the terms from the home page's Refine Search (a keyword, then a court) and opens the row's case. */
    private ViewPagerJavaClass openCase(int row, String... terms) {
        // Each call starts a fresh RefineSearch from home and replaces search.
        home.findViewById(R.id.refineSearchLayout).performClick();
        search = Harness.open(RefineSearch.class, shadowOf(home).getNextStartedActivity());
        // terms[0] is added as a keyword and terms[1] as a court, so at most two terms may be
        // passed.
        int[] buttons = {R.id.addKeywordButton, R.id.addCourtButton};
        for (int i = 0; i < terms.length; i++) {
            ((EditText) search.findViewById(R.id.searchTermEditText)).setText(terms[i]);
            search.findViewById(buttons[i]).performClick();
        }
        search.findViewById(R.id.searchButton).performClick();
        return fromRow(search, row);
    }

    /** Taps the row of a loaded list and opens the case it starts. */
    private ViewPagerJavaClass fromRow(Activity list, int row) {
        // The hidden progress bar means the results have loaded and the rows can be tapped.
        Harness.idleUntil(() -> list.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        SearchTest.row(list.findViewById(R.id.listRecyclerView), row).performClick();
        // The pager is built from the intent the list started, and setup() takes it through
        // create, start and resume.
        shownCase = Robolectric.buildActivity(ViewPagerJavaClass.class, shadowOf(list).getNextStartedActivity()).setup();
        return shownCase.get();
    }

    /** Back from the case, as the phone does: the pager goes back and is destroyed. */
    private void back() {
        shownCase.get().onBackPressed();
        // The lifecycle is ended by hand, because Robolectric does not destroy an activity that
        // finishes itself.
        shownCase.pause().stop().destroy();
    }

    /** The pager's current page, once shown. */
    private static MyFragment page(ViewPagerJavaClass casePage) {
        ViewPager pager = casePage.findViewById(R.id.viewPager);
        List<MyFragment> found = new ArrayList<>();
        // Polls the fragments for the MyFragment whose "position" argument is the current item and
        // whose view exists; found carries it out of the lambda.
        Harness.idleUntil(() -> {
            for (Fragment fragment : casePage.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyFragment && fragment.getView() != null
                        && fragment.getArguments().getInt("position") == pager.getCurrentItem()) {
                    found.add((MyFragment) fragment);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** The annotation sheet's view, if shown over the case opened last. */
    private View sheet() {
        Fragment sheet = shownCase.get().getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet");
        // Null when no fragment has that tag, or when it has no view yet.
        return sheet == null ? null : sheet.getView();
    }

    private static List<String> marked(TextView view) {
        Spanned text = new SpannableString(view.getText());
        List<String> marked = new ArrayList<>();
        // Collects the text under each background-colour span, in the order getSpans returns them.
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            marked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return marked;
    }

    private static long volleyThreads() {
        // Counts the live threads that are Volley network dispatchers, which each new request
        // queue adds.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static float sp(TextView view) {
        // Pixels divided by the scaled density give sp: 64 px at a scaled density of 2 gives 32
        // sp.
        return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }

    /** The view under root whose text is the given one. */
    private static View view(View root, String text) {
        // Depth-first search: the root itself first, then each child in order, returning the first
        // match or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
