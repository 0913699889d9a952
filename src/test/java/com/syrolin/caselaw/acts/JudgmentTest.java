/*
 * Robolectric tests that drive the full-judgment screen, DetailedActivity, against the stub
 * server, reaching it as a user would by clicking through screens and starting each intent the app
 * started with Harness.open. Before each test, a fresh account is signed up and signed in, and the
 * home page it opens is kept for searches. Helpers wait for the progress bar to hide before
 * asserting, then read highlight spans, chip texts, text sizes in sp, toasts and chooser texts.
 * The print and share tests loop over the three sources in sources() and drive PdfViewer with
 * PrintService's statics, or ShareService, by hand.
 */
package com.syrolin.caselaw.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.speech.tts.TextToSpeech;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.chip.Chip;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;

/** Issue 9: the full judgment screen, its PDF tab with Print (PdfViewer) and Share (ShareService). */
@RunWith(RobolectricTestRunner.class)
public class JudgmentTest {

    /**
     * One number serves every test: Harness.server resets the stub server's users first, so signUp
     * can make this account again each time.
     */
    private static final String MOBILE = "9800000919";
    private final Application app = RuntimeEnvironment.getApplication();
    private GridViewHomePage home;

    @Before
    public void signIn() {
        // The order matters: the server must run before the splash screen sets up its statics, and
        // signUp must come before signIn, which logs in an existing account.
        Harness.server();
        // the app starts at its splash screen, which sets up the statics every screen logs through
        Robolectric.buildActivity(SplashScreen.class).setup();
        Harness.signUp(MOBILE, "Judge Reader");
        home = Harness.signIn(MOBILE).get();
        // the bookmark list leaves no hit here (the case screen's Back clears it); a case screen left open elsewhere would
        BookmarkCaseProfile.responseList.clear();
    }

    @Test
    public void fullJudgmentShowsTheCaseWithItsTermsAndStepsThroughAChosenTerm() {
        // Two keywords give two term chips plus All, and both terms are marked in the judgment
        // text.
        DetailedActivity detailed = fromSearch("landlord", "eviction");

        assertEquals("2019 ALLMR 12", text(detailed, R.id.fjCitationTextView));
        assertEquals("High Court of Bombay", text(detailed, R.id.fjCourtNameTextView));
        assertEquals("Ramesh Dattatray Kulkarni", text(detailed, R.id.fjPetitionerTextView));
        TextView judgement = detailed.findViewById(R.id.fjFullJudgement);
        assertTrue(judgement.getText().toString().startsWith("The landlord sought eviction of the tenant"));
        // highlighted lower-cases and sorts, so this says each term is marked twice in the
        // judgment, whatever the case of the source text.
        assertEquals("[eviction, eviction, landlord, landlord]", highlighted(judgement).toString());
        assertEquals("[landlord]", highlighted(detailed.findViewById(R.id.fjHeadlineTextView)).toString());
        // chipTexts is a TreeSet of trimmed texts, so it is sorted and holds no duplicates.
        assertEquals("[All, Eviction, Landlord]", chipTexts(detailed).toString());

        // a term's chip marks only that term (as the chip holds it, with its trailing space) and goes to its first match
        chip(detailed, "Landlord").performClick();
        // Only the chosen term stays marked, with its trailing space; the scroll position 4 is the
        // index just after "The ", where the first landlord starts.
        assertEquals("[landlord ]", highlighted(judgement).toString());
        assertEquals(4, detailed.scrollPosition);
        // the arrows then step through all matches of the term
        View next = detailed.getSupportActionBar().getCustomView().findViewById(R.id.nextButton);
        View previous = detailed.getSupportActionBar().getCustomView().findViewById(R.id.previousButton);
        next.performClick();
        // After next, the marks change and the position moves to the last landlord in the text,
        // which is the second and last match.
        assertEquals("[landlord, landlord]", highlighted(judgement).toString());
        assertEquals(judgement.getText().toString().lastIndexOf("landlord"), detailed.scrollPosition);
        previous.performClick();
        previous.performClick();
        // Two steps back return the position to 4, the first match.
        assertEquals(4, detailed.scrollPosition);
    }

    @Test
    public void zoomReadAloudAndShare() {
        DetailedActivity detailed = fromSearch("landlord");
        TextView citation = detailed.findViewById(R.id.fjCitationTextView);
        View zoomIn = detailed.findViewById(R.id.zoomInOfSummary);
        View zoomOut = detailed.findViewById(R.id.zoomOutOfSummary);
        for (int i = 0; i < 6; i++) {
            zoomIn.performClick();
        }
        // After six zoom-ins the size reaches 32 sp and zoom-in is disabled; one zoom-out gives 30
        // sp, a step of 2 sp. The 0.5 tolerance absorbs rounding from pixel sizes.
        assertEquals(32f, sp(detailed, citation), 0.5f);
        assertFalse(zoomIn.isEnabled());
        zoomOut.performClick();
        assertEquals(30f, sp(detailed, citation), 0.5f);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // At volume 1, Play only shows the low-volume toast; at full volume it speaks.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        detailed.findViewById(R.id.playButtonOfSummary).performClick();
        assertEquals("Please increase volume to improve experience", toast());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        detailed.findViewById(R.id.playButtonOfSummary).performClick();
        String spoken = shadowOf(detailed.textToSpeech).getLastSpokenText();
        // The spoken text is each section's label and value, joined with ". ".
        assertTrue(spoken, spoken.startsWith("Citation. 2019 ALLMR 12. Equivalent Citation. 2019 (2) MhLJ 310"));
        assertTrue(spoken, spoken.contains(". Court. High Court of Bombay. Judge Name. A. B. Deshmukh"));
        assertTrue(spoken, spoken.contains(". Full Judgement. The landlord sought eviction"));
        // QUEUE_FLUSH makes new speech replace anything still queued.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(detailed.textToSpeech).getQueueMode());
        detailed.findViewById(R.id.pauseButtonOfSummary).performClick();
        assertTrue(shadowOf(detailed.textToSpeech).isStopped());

        // sharing needs the storage permission, which the app then asks for
        detailed.findViewById(R.id.shareIcon).performClick();
        // Without the permission, Share only toasts and requests it; once it is granted, the
        // second click starts the chooser.
        assertEquals("Please give storage permissions", toast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detailed).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detailed.findViewById(R.id.shareIcon).performClick();
        assertTrue(sharedText(shadowOf(detailed).getNextStartedActivity())
                .startsWith("Citation : 2019 ALLMR 12\nhttps://judgments.example/PDF/2019_ALLMR_12.pdf\n"));
    }

    @Test
    public void aCitationTheServerDoesNotKnowClosesTheScreen() {
        // opened as a case page opens it, for a case the server does not have
        Intent intent = new Intent(app, DetailedActivity.class).putExtra("positionURL", 0).putExtra("citationIntent", "1999 XYZ 1");
        DetailedActivity detailed = Robolectric.buildActivity(DetailedActivity.class, intent).setup().get();
        // The unknown citation is only found out from the server's reply, so the test waits for
        // the screen to finish; the progress bar is hidden by then.
        Harness.idleUntil(detailed::isFinishing);
        assertEquals(View.GONE, detailed.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aScreenOpenedWithoutExtrasSaysSoAndCloses() {
        // With no extras, the toast and the finish both happen during setup, so no wait is needed.
        DetailedActivity detailed = Robolectric.buildActivity(DetailedActivity.class, new Intent(app, DetailedActivity.class)).setup().get();
        assertEquals("Something went wrong. Please try again", toast());
        assertTrue(detailed.isFinishing());
    }

    @Test
    public void aSectionAloneIsShownSpeechEndsWithAToastAndTheEngineIsShutDownAtTheEnd() throws Exception {
        Intent intent = new Intent(app, DetailedActivity.class).putExtra("positionURL", 0).putExtra("citationIntent", "2019 ALLMR 12")
                .putExtra("sectionIntent", "Section 16");
        ActivityController<DetailedActivity> controller = Robolectric.buildActivity(DetailedActivity.class, intent).setup();
        DetailedActivity detailed = loaded(controller.get());
        // Harness.texts joins the visible texts with newlines: here the label and the section
        // given in the intent.
        assertEquals("Section\nSection 16\n", Harness.texts(detailed.findViewById(R.id.sectionOrderArticleLayout)));

        // the engine reports the end of speech on its own thread
        detailed.onInit(TextToSpeech.SUCCESS);
        // onDone runs on another thread, as the engine reports it; done.get() waits for it and
        // rethrows anything it throws.
        FutureTask<Void> done = new FutureTask<>(() -> shadowOf(detailed.textToSpeech).getUtteranceProgressListener().onDone("abc123"), null);
        new Thread(done).start();
        done.get();
        // The toast only shows once the main looper runs, so the test polls with idleUntil.
        Harness.idleUntil(() -> "Speech Done.".equals(toast()));

        // Running the activity through destroy must shut the engine down.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(detailed.textToSpeech).isShutdown());
    }

    @Test
    public void printPrintsTheCaseOfEachSource() throws Exception {
        for (String[] source : sources()) {
            // The Custom Tab's action button carries the Print PendingIntent.
            PendingIntent print = customTab(openFrom(source[0]), source[1]).getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE)
                    .getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
            // Clearing the static job makes the wait below see this source's job, not the one left
            // by the previous loop.
            PrintService.job = null;
            print.send();
            PdfViewer viewer = Harness.open(PdfViewer.class, shadowOf(app).getNextStartedActivity());
            Harness.idleUntil(() -> PrintService.job != null);
            assertEquals(source[1], PrintService.job);
            File out = File.createTempFile("printed", ".pdf");
            // onWrite writes the PDF into a temp file through a read-write descriptor.
            PrintService.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                    ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                    });
            // ISO_8859_1 maps each byte to one char, so the PDF's literal strings, such as (2021
            // SCR 5), can be searched as text.
            String pdf = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF"));
            assertTrue(source[1], pdf.contains("(" + source[1] + ")"));
            // Finishing the print adapter must close the viewer.
            PrintService.adapter.onFinish();
            assertTrue(viewer.isFinishing());
        }
    }

    @Test
    public void shareSharesTheCaseOfEachSource() throws Exception {
        // The permission is granted up front so that Share goes straight to the chooser for every
        // source.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String[] source : sources()) {
            Bundle share = customTab(openFrom(source[0]), source[1])
                    .<Bundle>getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);
            assertEquals("Share", share.getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE));
            // Drains the activities started while opening the screens, so the next one read is the
            // chooser.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // the screens opened on the way; the chooser is started from the service's thread
            }
            ((PendingIntent) share.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send();
            Intent started = shadowOf(app).getNextStartedService();
            // Skips services started earlier until ShareService's intent is found.
            while (!started.getComponent().getClassName().equals(ShareService.class.getName())) {
                started = shadowOf(app).getNextStartedService();
            }
            // The started service is not run on its own, so it is built and started here; it
            // starts the chooser from its own thread, hence the poll below.
            Robolectric.buildService(ShareService.class, started).create().startCommand(0, 1);
            Harness.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            String shared = sharedText(shadowOf(app).getNextStartedActivity());
            // Spaces in the citation become underscores in the URL: 2019 ALLMR 12 becomes
            // 2019_ALLMR_12.
            assertTrue(shared, shared.startsWith("Citation : " + source[1]
                    + "\nhttps://juriscope.example/PDF/" + source[1].replace(' ', '_') + ".pdf\n"));
        }
    }

    /** The three ways to a full judgment: a search result, a bookmark, a notification; with the case each shows. */
    private static String[][] sources() {
        // Each pair is a source key for openFrom and the citation that source shows.
        return new String[][]{{"search", "2019 ALLMR 12"}, {"bookmark", "2021 SCR 5"}, {"notification", "2020 SCR 61"}};
    }

    /**
     * Each branch opens the case screen its source would, then taps the same full-judgment icon
     * and waits for DetailedActivity to load.
     */
    private DetailedActivity openFrom(String source) {
        if (source.equals("search")) {
            return fromSearch("landlord");
        }
        Activity caseScreen;
        if (source.equals("bookmark")) {
            // as BookmarkList opens a saved case
            Intent intent = new Intent(app, BookmarkCaseProfile.class).putExtra("citation", "2021 SCR 5")
                    .putExtra("position", 0).putExtra("flag", "bookmarkFlag").putExtra("edit", "false");
            caseScreen = Robolectric.buildActivity(BookmarkCaseProfile.class, intent).setup().get();
            // The case screen is ready once the static list is filled; signIn clears the list so
            // that this wait is not met at once.
            Harness.idleUntil(() -> !BookmarkCaseProfile.responseList.isEmpty());
        } else {
            // as a tapped notification opens the app
            Intent intent = new Intent(app, SplashScreen.class).putExtra("casename", "2020 SCR 61");
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
            // The splash screen finishes after starting the notification's case screen, which is
            // then opened from its intent.
            Harness.idleUntil(splash::isFinishing);
            caseScreen = Harness.open(NotificationCaseProfile.class, shadowOf(splash).getNextStartedActivity());
        }
        caseScreen.findViewById(R.id.barFullJudgementIcon).performClick();
        return loaded(Harness.open(DetailedActivity.class, shadowOf(caseScreen).getNextStartedActivity()));
    }

    /** Searches the keywords from the home page's Refine Search, opens the first result's case page and its full judgment. */
    private DetailedActivity fromSearch(String... keywords) {
        // Opens Refine Search from the home page, adds each keyword, searches, then waits for
        // result rows before tapping the first.
        home.findViewById(R.id.refineSearchLayout).performClick();
        RefineSearch search = Harness.open(RefineSearch.class, shadowOf(home).getNextStartedActivity());
        for (String keyword : keywords) {
            ((EditText) search.findViewById(R.id.searchTermEditText)).setText(keyword);
            search.findViewById(R.id.addKeywordButton).performClick();
        }
        search.findViewById(R.id.searchButton).performClick();
        RecyclerView list = search.findViewById(R.id.listRecyclerView);
        Harness.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The first result opens the case page, whose full-judgment icon opens DetailedActivity.
        ViewPagerJavaClass casePage = Harness.open(ViewPagerJavaClass.class, shadowOf(search).getNextStartedActivity());
        casePage.findViewById(R.id.barFullJudgementIcon).performClick();
        return loaded(Harness.open(DetailedActivity.class, shadowOf(casePage).getNextStartedActivity()));
    }

    private static DetailedActivity loaded(DetailedActivity detailed) {
        // The screen is taken as loaded once its progress bar is GONE.
        Harness.idleUntil(() -> detailed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return detailed;
    }

    /** Opens the options menu's item, which shows the case's PDF in a Custom Tab; returns the tab's intent. */
    private Intent customTab(DetailedActivity detailed, String citation) {
        // The options button sits in the action bar's custom view; the popup's first item opens
        // the PDF tab.
        detailed.getSupportActionBar().getCustomView().findViewById(R.id.optionsButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with the item, as a tap on it would be.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Intent tab = shadowOf(detailed).getNextStartedActivity();
        // The tab's URL is built from the citation with spaces turned into underscores.
        assertEquals("https://judgments.example/PDF/" + citation.replace(' ', '_') + ".pdf", tab.getDataString());
        return tab;
    }

    private static String text(DetailedActivity detailed, int id) {
        return ((TextView) detailed.findViewById(id)).getText().toString();
    }

    /** The marked stretches of a text, lower-cased and sorted. */
    private static List<String> highlighted(TextView view) {
        // Marks are read as BackgroundColorSpans, so the view's text must be a Spanned.
        Spanned text = (Spanned) view.getText();
        List<String> marked = new ArrayList<>();
        for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            marked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().toLowerCase());
        }
        // A null comparator sorts by natural order, so the result does not depend on span order:
        // "[eviction, eviction, landlord, landlord]".
        marked.sort(null);
        return marked;
    }

    private static TreeSet<String> chipTexts(DetailedActivity detailed) {
        TreeSet<String> texts = new TreeSet<>();
        ViewGroup chips = detailed.findViewById(R.id.chipLinearLayout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Trimmed, because the chip text holds a trailing space.
            texts.add(((Chip) chips.getChildAt(i)).getChipText().toString().trim());
        }
        return texts;
    }

    private static Chip chip(DetailedActivity detailed, String term) {
        ViewGroup chips = detailed.findViewById(R.id.chipLinearLayout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((Chip) chips.getChildAt(i)).getChipText().toString().trim().equals(term)) {
                return (Chip) chips.getChildAt(i);
            }
        }
        // Fails the test when no chip has the term.
        throw new AssertionError("no chip " + term);
    }

    private static float sp(DetailedActivity detailed, TextView view) {
        // Divides pixels by scaledDensity to get sp: 64 px at a scaledDensity of 2.0 is 32 sp.
        return view.getTextSize() / detailed.getResources().getDisplayMetrics().scaledDensity;
    }

    private static String sharedText(Intent chooser) {
        // Share starts a chooser that wraps the send intent holding the text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String toast() {
        // Reads the latest toast through the text view of its custom layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
    }
}
