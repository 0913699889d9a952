/*
 * Drives the voice search screen through Robolectric, from the home tile to the search it submits.
 * Setup signs a fresh user in, sets music volume to its maximum, taps the voice tile, opens the
 * started screen and reports the speech engine ready. tapMicAndAnswer answers the record-audio
 * request through onRequestPermissionsResult. say runs the main looper so the prompt and beep
 * finish, then feeds one phrase to the latest recognizer as its result. chips and toast read back
 * the dialog's filters and the latest toast, and every helper relies on the voice field that setup
 * assigns.
 */
package com.syrolin.caselaw.acts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.design.chip.Chip;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 9: Case Voice Search (eJudgement), from the home page's tile to the search it submits. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    /**
     * One number serves both sign-up and sign-in, so the account signed into is the one just made.
     */
    private static final String MOBILE = "9800000920";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private eJudgement voice;

    @Before
    public void openFromTheHomeTile() {
        Harness.server();
        // the app starts at its splash screen, which sets up the statics every screen logs through
        Robolectric.buildActivity(SplashScreen.class).setup();
        Harness.signUp(MOBILE, "Voice User");
        GridViewHomePage home = Harness.signIn(MOBILE).get();
        // Full volume is set before any test runs; the second test shows that at level 1 the tap
        // gives a warning instead of a dialog.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        home.findViewById(R.id.caseVoiceLayout).performClick();
        // The intent the tile click started is used to open the screen, so it gets the same extras
        // the app would give it.
        voice = Harness.open(eJudgement.class, shadowOf(home).getNextStartedActivity());
        // the text-to-speech engine reports that it is ready
        shadowOf(eJudgement.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void spokenFiltersAreAddedRemovedAndSubmittedToRefineSearch() {
        Dialog dialog = tapMicAndAnswer(PackageManager.PERMISSION_GRANTED);
        // Only the instructions were spoken, once, after the permission was granted.
        assertEquals("[After you hear the beep, say, \"your keyword\", IN!, one of the fields below.]",
                shadowOf(eJudgement.tts).getSpokenTextList().toString());

        // Phrases take the form "value in field": "keywords" also names the keyword field, "exact"
        // puts quotes round the value, values come back lowercased, and "remove X from field"
        // drops a chip.
        say("landlord in keyword");
        say("eviction in keywords");
        say("exact bona fide in headnote");
        say("Kulkarni in party");
        say("Mumbai in court");
        say("remove eviction from keyword");
        assertEquals("[landlord]", chips(dialog, R.id.keywordLinearLayout).toString());
        // One keyword is left after eviction was removed, and the count shows it as (1/3).
        assertEquals("(1/3)", ((TextView) dialog.findViewById(R.id.keywordCount)).getText().toString());
        assertEquals("[\"bona fide\"]", chips(dialog, R.id.headnoteLinearLayout).toString());
        assertEquals("[kulkarni]", chips(dialog, R.id.partyLinearLayout).toString());
        assertEquals("[mumbai]", chips(dialog, R.id.courtLinearLayout).toString());

        say("submit");
        assertFalse(dialog.isShowing());
        // Each field's chips arrive as a string array extra under that field's key.
        Intent started = shadowOf(voice).getNextStartedActivity();
        assertArrayEquals(new String[]{"landlord"}, started.getStringArrayExtra("keyword"));
        assertArrayEquals(new String[]{"\"bona fide\""}, started.getStringArrayExtra("headnote"));
        assertArrayEquals(new String[]{"kulkarni"}, started.getStringArrayExtra("partyName"));
        assertArrayEquals(new String[]{"mumbai"}, started.getStringArrayExtra("court"));
        RefineSearch search = Harness.open(RefineSearch.class, started);
        RecyclerView list = search.findViewById(R.id.listRecyclerView);
        // The results list fills later, so the test idles until it has a child before reading the
        // total.
        Harness.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("1", ((TextView) search.findViewById(R.id.totalRecordsOnRefine)).getText().toString());
        assertTrue(Harness.texts(list).contains("2019 ALLMR 12"));
    }

    @Test
    public void theMicNeedsPermissionAndVolumeAndSubmitNeedsMoreThanACourt() {
        // Comparing against this dialog later proves that no new dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        tapMicAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission to record audio required for Case Voice Search ", toast());
        assertSame(before, ShadowDialog.getLatestDialog());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // With the permission now held, the next tap reaches the volume check instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice.findViewById(R.id.btnSpeak).performClick();
        // The volume warning appears only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Harness.texts(voice.getWindow().getDecorView()).contains("Please increase the volume or try refine search"));
        assertSame(before, ShadowDialog.getLatestDialog());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        voice.findViewById(R.id.btnSpeak).performClick();
        // At full volume with the permission held, the tap opens the dialog at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        say("submit");
        // Submitting with no filters, then with only a court, gives two different spoken-path
        // toasts.
        assertEquals("Please add at least one keyword", toast());
        say("Mumbai in court");
        say("submit");
        assertEquals("To search within any Court, please add atleast one search keyword. Speak again after the beep", toast());
        // Tapping the submit button with only a court gives a third wording, unlike saying
        // "submit".
        dialog.findViewById(R.id.voice_submit).performClick();
        assertEquals("Only court filters not allowed. Please add one more filter", toast());
        say("Kulkarni in party");
        say("Patil in party");
        // A second party is refused and the first chip stays.
        assertEquals("Cannot add more filters in Party Name", toast());
        assertEquals("[kulkarni]", chips(dialog, R.id.partyLinearLayout).toString());

        say("cancel");
        assertFalse(dialog.isShowing());
        // the last screen started is still the permission request: no search was opened
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(voice).getNextStartedActivity().getAction());
    }

    @Test
    public void beforeAndroid6TheMicOpensWithoutAsking() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be API 22, before runtime permissions, so the tap must open the dialog
        // without a request; the finally block restores the real level so later tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            voice.findViewById(R.id.btnSpeak).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The button stays enabled and the dialog shown is the voice one, found by its submit
        // view.
        assertTrue(voice.findViewById(R.id.btnSpeak).isEnabled());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.voice_submit));
    }

    /** Taps the microphone, which asks for the record permission, and gives the user's answer; returns the dialog if any. */
    private Dialog tapMicAndAnswer(int answer) {
        voice.findViewById(R.id.btnSpeak).performClick();
        // The request's first permission must be RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(voice).getLastRequestedPermission().requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The grant comes before the callback so the app's permission state agrees with the
            // answer passed in.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // The request code the screen used is handed back so its callback recognises the answer.
        voice.onRequestPermissionsResult(shadowOf(voice).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{answer});
        // When access is denied, this can be null or an earlier dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the spoken prompt end and the microphone open after its beep, then speaks the phrase into it. */
    private static void say(String phrase) {
        shadowOf(Looper.getMainLooper()).idle();
        // idle runs what is due now; the extra 200 ms reaches tasks posted with a delay, such as
        // the mic opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A missing recognizer intent means listening was never started.
        assertNotNull("the microphone is not listening", shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        // The phrase is the only candidate, so it is the first result.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(phrase)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    /**
     * Chip texts are read in child order, and every child of the field must be a Chip or the cast
     * fails.
     */
    private static List<String> chips(Dialog dialog, int field) {
        ViewGroup chips = dialog.findViewById(field);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(((Chip) chips.getChildAt(i)).getChipText().toString());
        }
        return texts;
    }

    private static String toast() {
        // Reads the app's toastTextView inside the latest toast's view; it throws if no toast was
        // shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText().toString();
    }
}
