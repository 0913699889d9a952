/*
 * Drives the Refine Search screen and the four judgement-list screens under Robolectric against a
 * stub server. It checks filter chips, result totals, row contents, paging on scroll, and the
 * bookmark and annotation chips on each row. Each test starts from a signed-in home page built in
 * signIn, then opens screens by clicking home tiles and opening the started intent through
 * Harness.open. The helpers refine, searched, list and row click and then wait with
 * Harness.idleUntil for a progress bar to hide or a view holder to bind, so assertions only run
 * once asynchronous loads finish. Several tests read the static judgement and bookmark lists that
 * the screens fill.
 */
package com.syrolin.caselaw.acts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 8, jobs 1-3: Refine Search, the four judgement lists, and their rows' bookmark and annotation chips. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The one account every test here signs up and signs in with; the bookmark tests read its
     * server record by this number.
     */
    private static final String MOBILE = "9800000808";
    /**
     * Home page from signIn; refine, list and colour start from it, and the free-user test
     * replaces it with the page becomeFree returns.
     */
    private GridViewHomePage home;

    /**
     * Runs before each test: starts the stub server, runs the splash screen as a first start,
     * registers MOBILE and keeps the signed-in home page.
     */
    @Before
    public void signIn() {
        Harness.server();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Harness.signUp(MOBILE, "Search User");
        home = Harness.signIn(MOBILE).get();
    }

    /**
     * Keyword "the" plus court MumbaiHC gives 6 matches, all on one page; removing the court chip
     * widens the search to 24, of which the first page holds 10 and scrolling to the end brings
     * the adapter to 20.
     */
    @Test
    public void refineSearchShowsTheRowsOfItsChipsAndLoadsTheNextPageAtTheEnd() {
        RefineSearch search = refine("the", "MumbaiHC");
        ChipGroup chips = search.findViewById(R.id.filterChipGroup);
        // Chips appear in the order they were added, keyword at index 0 and court at index 1, each
        // labelled with its kind.
        assertEquals("Keyword: the", ((Chip) chips.getChildAt(0)).getChipText().toString());
        assertEquals("Court: MumbaiHC", ((Chip) chips.getChildAt(1)).getChipText().toString());
        RecyclerView list = searched(search);
        assertEquals("6", text(search, R.id.totalRecordsOnRefine));
        assertEquals(6, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("2022 MumbaiHC 140", text(row, R.id.tv_price));
        assertEquals("Managing committee; supersession; inquiry", text(row, R.id.tv_name));
        assertEquals("BHC", ((Chip) row.findViewById(R.id.tv_court)).getChipText().toString());
        assertEquals("2020 MumbaiHC 31", text(row(list, 1), R.id.tv_price));

        ((Chip) chips.getChildAt(1)).performCloseIconClick();
        // Closing the court chip's icon removes it, leaving only the keyword chip.
        assertEquals(1, chips.getChildCount());
        // Searches again with only the keyword chip left.
        RecyclerView all = searched(search);
        assertEquals("24", text(search, R.id.totalRecordsOnRefine));
        assertEquals(10, all.getAdapter().getItemCount());
        // Scrolling far past the last of the 10 rows reaches the end of the list; idleUntil then
        // waits until the next page has been appended.
        all.scrollBy(0, 10000);
        Harness.idleUntil(() -> all.getAdapter().getItemCount() == 20);
        // Index 11 is the second row of the second page, so this checks that the appended page
        // landed in the static list after the first ten.
        assertEquals("2019 DelhiHC 301", RefineSearch.judgements.get(11).getSource().getCitation());
    }

    @Test
    public void aSearchNeedsAChipAndOneWithoutMatchesSaysSo() {
        // With no terms, refine adds no chip, so tapping Search only answers with a toast.
        RefineSearch search = refine();
        search.findViewById(R.id.searchButton).performClick();
        assertEquals("Please add at least one filter", toast());

        // A keyword matching nothing still completes the load: the total shows 0, the list has no
        // rows and a toast reports it.
        search = refine("zqxw");
        RecyclerView list = searched(search);
        assertEquals("0", text(search, R.id.totalRecordsOnRefine));
        assertEquals(0, list.getChildCount());
        assertEquals("No judgements found", toast());
    }

    /**
     * The latest list is ordered newest first and its chip shows day and month; the other three
     * lists show their flagged judgements with the tribunal's short name in the chip.
     */
    @Test
    public void eachListShowsItsOwnJudgementsInItsOwnStyleOneAfterAnother() {
        LatestJudgement latest = list(R.id.latestJudgmentsLayout);
        assertEquals("Latest Judgements", latest.getTitle().toString());
        assertEquals("(24)", text(latest, R.id.totalRecordsLatestJudgement));
        RecyclerView rows = latest.findViewById(R.id.listRecyclerView);
        // Expected citations and day-month chips of the first three rows, in order.
        String[] newest = {"2024 SCR 33", "2023 SCR 2", "2023 MHRERA 9"};
        String[] dates = {"15 Jan", "21 Aug", "10 Mar"};
        for (int i = 0; i < 3; i++) {
            assertEquals(newest[i], text(row(rows, i), R.id.tv_price));
            assertEquals(dates[i], ((Chip) row(rows, i).findViewById(R.id.tv_court)).getChipText().toString());
        }
        assertEquals("Mining near an eco-sensitive zone needs prior environmental clearance.", text(row(rows, 0), R.id.tv_name));
        // Scrolling to the end loads a second page of 10 after the first 10.
        rows.scrollBy(0, 10000);
        Harness.idleUntil(() -> rows.getAdapter().getItemCount() == 20);
        // Back closes this list so the next one opens from the same home page.
        latest.onBackPressed();

        // each list after the latest: its title, its total, its newest flagged judgement with the tribunal chip
        Object[][] lists = {
                {R.id.importantJudgmentsLayout, "Important Judgements", "(14)", "2023 SCR 2", "SC"},
                {R.id.oftenCitedJudgementsLayout, "Often Cited Judgements", "(15)", "2022 NCLAT 14", "NCLAT"},
                {R.id.landmarkJudgmentsLayout, "Landmark Judgements", "(14)", "2024 SCR 33", "SC"}};
        // Each row of lists is {tile id, title, total, first citation, chip text}; the casts unbox
        // the id and compare the rest as strings.
        for (Object[] expected : lists) {
            LatestJudgement flagged = list((int) expected[0]);
            assertEquals(expected[1], flagged.getTitle().toString());
            assertEquals(expected[2], text(flagged, R.id.totalRecordsLatestJudgement));
            View first = row(flagged.findViewById(R.id.listRecyclerView), 0);
            assertEquals(expected[3], text(first, R.id.tv_price));
            assertEquals(expected[4], ((Chip) first.findViewById(R.id.tv_court)).getChipText().toString());
            // Relies on the opened list having loaded its rows into RefineSearch.judgements, so
            // index 0 is the judgement of the row just checked.
            assertEquals(RefineSearch.judgements.get(0).getSource().getHeadNoteKeywords(), text(first, R.id.tv_name));
            flagged.onBackPressed();
        }
    }

    /**
     * A bookmark chip starts in the list_odd colour, turns primary once the server has stored the
     * citation, and goes back when it is removed; the annotation chip opens the bottom sheet for
     * the row's citation.
     */
    @Test
    public void rowChipsSaveTheBookmarkOnTheServerAndOpenTheAnnotationSheet() {
        RefineSearch search = refine("landlord");
        RecyclerView list = searched(search);
        Chip bookmark = row(list, 0).findViewById(R.id.bookmarkChip);
        assertEquals(colour(R.color.list_odd), bookmark.getChipBackgroundColor().getDefaultColor());

        bookmark.performClick();
        Harness.idleUntil(() -> "Bookmark Added".equals(toast()));
        // The server record holds exactly this one citation after the tap.
        assertEquals("[\"2019 ALLMR 12\"]", StubServer.user(MOBILE).get("bookmarks").toString());
        // Looked up again rather than reusing bookmark, so the check reads whatever view is bound
        // at position 0 after the update.
        Chip added = row(list, 0).findViewById(R.id.bookmarkChip);
        assertEquals(colour(R.color.primary), added.getChipBackgroundColor().getDefaultColor());
        added.performClick();
        Harness.idleUntil(() -> "Bookmark Removed".equals(toast()));
        assertEquals("[]", StubServer.user(MOBILE).get("bookmarks").toString());
        assertEquals(colour(R.color.list_odd), ((Chip) row(list, 0).findViewById(R.id.bookmarkChip)).getChipBackgroundColor().getDefaultColor());

        row(list, 0).findViewById(R.id.annotationChip).performClick();
        // The sheet is found by its fragment tag, so the test waits until the tag resolves before
        // reading its view.
        Harness.idleUntil(() -> search.getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet") != null);
        View sheet = search.getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet").getView();
        assertEquals("2019 ALLMR 12", text(sheet, R.id.sheetCitationTextView));
    }

    @Test
    public void aFreeUserCannotBookmarkASixthJudgementFromAList() {
        // Five bookmarks are saved on the server before the user is made Free.
        SavedCasesTest.saved(MOBILE, new String[]{"2021 SCR 5", "2020 SCR 61", "2018 SCR 40", "2017 SCR 88", "2016 SCR 12"});
        home = SavedCasesTest.becomeFree(MOBILE);
        // The tap only happens once the app's copy of the bookmarks holds all five.
        Harness.idleUntil(() -> BookmarkList.bookmarks.size() == 5);
        LatestJudgement latest = list(R.id.latestJudgmentsLayout);
        row(latest.findViewById(R.id.listRecyclerView), 0).findViewById(R.id.bookmarkChip).performClick();
        assertEquals("Free Users cannot add more than 5 citations", toast());
        // Idles again before reading the server record, so the count of 5 shows no sixth bookmark
        // was stored.
        Harness.idleUntil(() -> true);
        assertEquals(5, StubServer.user(MOBILE).getAsJsonArray("bookmarks").size());
    }

    @Test
    public void aRowWithAnUnlistedCourtShowsAnEmptyCourtChip() {
        RefineSearch search = refine("the");
        RecyclerView list = searched(search);
        // The stand-in's judgements all come from listed courts; the last row of the page is made one that isn't,
        // before it is first shown.
        RefineSearch.judgements.get(9).getSource().setTribunal("Lok Adalat");
        View row = row(list, 9);
        // A tribunal with no short form gives empty chip text rather than failing the bind; the
        // citation still shows as usual.
        assertEquals("", ((Chip) row.findViewById(R.id.tv_court)).getChipText().toString());
        assertEquals("2020 MumbaiHC 31", text(row, R.id.tv_price));
    }

    /** Opens Refine Search from its home tile and adds the terms: the first as a keyword, the second as a court. */
    private RefineSearch refine(String... terms) {
        home.findViewById(R.id.refineSearchLayout).performClick();
        RefineSearch search = Harness.open(RefineSearch.class, shadowOf(home).getNextStartedActivity());
        // Term i goes through button i, so at most two terms may be passed; a third would index
        // past this array.
        int[] buttons = {R.id.addKeywordButton, R.id.addCourtButton};
        for (int i = 0; i < terms.length; i++) {
            ((EditText) search.findViewById(R.id.searchTermEditText)).setText(terms[i]);
            search.findViewById(buttons[i]).performClick();
        }
        return search;
    }

    /** Taps Search and waits for the results. */
    private static RecyclerView searched(RefineSearch search) {
        search.findViewById(R.id.searchButton).performClick();
        // The progress bar going GONE marks the end of the load; the list is read only after that.
        Harness.idleUntil(() -> search.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return search.findViewById(R.id.listRecyclerView);
    }

    /** Opens a judgement list from its home tile and waits until it has loaded. */
    private LatestJudgement list(int tile) {
        home.findViewById(tile).performClick();
        LatestJudgement list = Harness.open(LatestJudgement.class, shadowOf(home).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.listRecyclerView);
        // Waits for both the hidden progress bar and at least one attached row, so callers can
        // read row 0 straight away.
        Harness.idleUntil(() -> list.findViewById(R.id.progressBar1).getVisibility() == View.GONE && rows.getChildCount() > 0);
        return list;
    }

    /**
     * Scrolls the position into view and waits until a holder is bound for it, so rows beyond the
     * first screen can be read; the returned view is the one bound at this moment.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Harness.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Casts the found view to TextView, so an id that names some other widget throws
     * ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity overload, for a row, sheet or other view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a colour resource with the home page as context, for comparing against chip
     * backgrounds.
     */
    private int colour(int id) {
        return ContextCompat.getColor(home, id);
    }

    /**
     * Returns the latest toast's text, preferring the app's custom toastTextView and falling back
     * to the platform message view; null when no toast has shown or it has no view, so idleUntil
     * can poll it before any toast exists.
     */
    static String toast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return null;
        }
        TextView custom = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView);
        TextView plain = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return (custom != null ? custom : plain).getText().toString();
    }
}
