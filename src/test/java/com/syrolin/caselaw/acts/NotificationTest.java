/*
 * Robolectric tests for the push-message path from start to finish. A message handed to
 * MyFirebaseMessagingService posts a notification. Tapping it starts SplashScreen with the case's
 * extras, and SplashScreen then starts NotificationCaseProfile for that case. setUp gives each
 * test a fresh stub server and a signed-up user, and most tests sign in first. The helpers post,
 * notified and started chain these steps so a test holds the case screen directly. Each action on
 * that screen (star, annotation sheet, zoom, speech, share, full judgment) is checked against the
 * stub server's stored user record and the toast it shows. The last test checks that the service
 * SplashScreen starts writes the app-closed time under the session record in the database.
 */
package com.syrolin.caselaw.acts;

import static com.syrolin.caselaw.acts.SavedCasesTest.saveAnnotation;
import static com.syrolin.caselaw.acts.SavedCasesTest.saved;
import static com.syrolin.caselaw.acts.SavedCasesTest.sheet;
import static com.syrolin.caselaw.acts.SavedCasesTest.shows;
import static com.syrolin.caselaw.acts.SavedCasesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.DateFormat;

import stubserver.StubServer;

/** Issue 11: a push message to the notified case, and the app-closed record. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Keys the user on the stub server and the session path in the database; signUp, signIn,
     * saved, becomeFree and every StubServer.user lookup use this same value.
     */
    private static final String MOBILE = "9811100011";
    /**
     * The Robolectric application: system services come from it, and activities started from a
     * notification's intent are read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SavedCasesTest.settle();
        Harness.server();
        // Only signs up; tests that need a signed-in user call signIn themselves, and
        // backGoesToTheStartWhenNotSignedIn relies on that.
        Harness.signUp(MOBILE, "Ravi Menon");
    }

    @Test
    public void pushMessagePostsANotificationWhoseTapOpensTheCase() throws PendingIntent.CanceledException {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A message carrying only the notification title key and none of the data extras must post
        // nothing, so the manager still holds zero notifications afterwards.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("gcm.notification.title", "Only a notification")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(manager).size());

        // post reads notification 0, and the title-only message posted none, so this is the
        // notification for this citation.
        Notification notification = post("2019 ALLMR 12");
        assertEquals("New judgment", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Need is judged on the date of the suit", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent records the started activity on the application's shadow,
        // where getNextStartedActivity picks it up.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // The tap opens SplashScreen, not the case screen; the citation and case type travel as
        // extras so the splash can look the case up.
        assertEquals(SplashScreen.class.getName(), tapped.getComponent().getClassName());
        assertEquals("2019 ALLMR 12", tapped.getStringExtra("casename"));
        assertEquals("MumbaiHC", tapped.getStringExtra("casetype"));
    }

    @Test
    public void notifiedCaseShowsItsFieldsAndSavesStarAndAnnotationOnTheServer() {
        signIn();
        NotificationCaseProfile profile = notified("2019 ALLMR 12");
        String shown = Harness.texts(profile.getWindow().getDecorView());
        for (String field : new String[]{"2019 ALLMR 12", "2019 (2) MhLJ 310.", "Bombay High Court", "12th March 2019",
                "Ramesh Dattatray Kulkarni", "Shantabai Vithal More", "Second Appeal No. 412 of 2016",
                "Maharashtra Rent Control Act, 1999", "Bona fide requirement; eviction; tenant"}) {
            // Each field is matched with a trailing newline, so it must end one of the shown texts
            // rather than appear only inside a longer one.
            assertTrue(field + " in " + shown, shown.contains(field + "\n"));
        }

        ImageView star = profile.findViewById(R.id.barBookmarkIcon);
        star.performClick();
        // Server calls finish asynchronously, so the test idles until the toast appears before it
        // reads the stored record.
        Harness.idleUntil(() -> "Bookmark Added".equals(toast()));
        // Bookmarks are stored as a JSON array of citation strings; removing the only one leaves
        // "[]".
        assertEquals("[\"2019 ALLMR 12\"]", StubServer.user(MOBILE).get("bookmarks").toString());
        assertTrue(shows(star, R.drawable.star_icon_one_flat));
        star.performClick();
        Harness.idleUntil(() -> "Bookmark Removed".equals(toast()));
        assertEquals("[]", StubServer.user(MOBILE).get("bookmarks").toString());

        ImageView icon = profile.findViewById(R.id.barAnnotationIcon);
        icon.performClick();
        // sheet returns the annotation bottom sheet's view after the icon opens it; the edit text
        // and buttons are found inside it.
        View sheet = sheet(profile);
        ((EditText) sheet.findViewById(R.id.annotationEditText)).setText("Read with 2012 ALLMR 88");
        sheet.findViewById(R.id.saveAnnotationButton).performClick();
        Harness.idleUntil(() -> "Anotation Added".equals(toast()));
        // The first save for a citation adds one object holding the citation and its body.
        assertEquals("[{\"citation\":\"2019 ALLMR 12\",\"body\":\"Read with 2012 ALLMR 88\"}]",
                StubServer.user(MOBILE).get("annotations").toString());
        assertTrue(shows(icon, R.drawable.annotationn_yellow));
        // A second save on the same citation updates element 0's body in place instead of adding a
        // second entry.
        icon.performClick();
        sheet = sheet(profile);
        ((EditText) sheet.findViewById(R.id.annotationEditText)).setText("Follows 2012 ALLMR 88");
        sheet.findViewById(R.id.saveAnnotationButton).performClick();
        Harness.idleUntil(() -> "Annotation Updated".equals(toast()));
        assertEquals("Follows 2012 ALLMR 88", StubServer.user(MOBILE).getAsJsonArray("annotations").get(0)
                .getAsJsonObject().get("body").getAsString());
        icon.performClick();
        // Delete empties the array, and the icon falls back to its plain drawable.
        sheet(profile).findViewById(R.id.deleteAnnotationButton).performClick();
        Harness.idleUntil(() -> "Annotation Removed".equals(toast()));
        assertEquals("[]", StubServer.user(MOBILE).get("annotations").toString());
        assertTrue(shows(icon, R.drawable.ann));

        // While signed in, back from this screen goes to GridViewHomePage; compare
        // backGoesToTheStartWhenNotSignedIn.
        profile.onBackPressed();
        assertEquals(GridViewHomePage.class.getName(), started(profile).getComponent().getClassName());
    }

    @Test
    public void notifiedCaseZoomsReadsAloudPausesAndShares() {
        signIn();
        NotificationCaseProfile profile = notified("2021 SCR 5");
        TextView citation = profile.findViewById(R.id.citationTextView);
        float size = citation.getTextSize();
        profile.findViewById(R.id.zoomInOfSummary).performClick();
        // Zoom in enlarges the text by 2 scaled pixels, i.e. 2 × scaledDensity px; at a
        // scaledDensity of 1.0 a 14 px citation becomes 16 px. The 0.5 px tolerance absorbs
        // rounding.
        assertEquals(size + 2 * profile.getResources().getDisplayMetrics().scaledDensity, citation.getTextSize(), 0.5f);
        profile.findViewById(R.id.zoomOutOfSummary).performClick();
        assertEquals(size, citation.getTextSize(), 0.5f);

        // The music stream volume is set to a non-zero level before Play; the spoken text is then
        // read from the TextToSpeech shadow.
        profile.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        profile.findViewById(R.id.playButtonOfSummary).performClick();
        String spoken = shadowOf(profile.textToSpeech).getLastSpokenText();
        // The spoken text labels each field and reads the citation as "2021 S.C.R. 5"; only its
        // start is checked, since later fields vary.
        assertTrue(spoken, spoken.startsWith("Citation. 2021 S.C.R. 5. Equivalent Citation. 2021 (4) SCC 77.. Court Name. Supreme Court."));
        profile.findViewById(R.id.pauseButtonOfSummary).performClick();
        assertTrue(shadowOf(profile.textToSpeech).isStopped());

        // Without storage permission, share shows a toast and requests WRITE_EXTERNAL_STORAGE;
        // once the permission is granted, the share action starts a chooser.
        profile.findViewById(R.id.shareIcon).performClick();
        assertEquals("Please give storage permissions", toast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.action_share).performClick();
        Intent chooser = started(profile);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the citation and a PDF link whose file name is the citation
        // with spaces turned to underscores: "2021 SCR 5" gives 2021_SCR_5.pdf.
        assertTrue(text, text.startsWith("Citation : 2021 SCR 5\nhttps://caselaw.example/PDF/2021_SCR_5.pdf\n"));
    }

    @Test
    public void fullJudgmentOpensDetailsForSupremeCourtAndMumbaiElseThisCasesPdf() {
        signIn();
        // For the Supreme Court and Mumbai citations, full judgment opens DetailedActivity with
        // the citation and the screen marker "notification".
        for (String citation : new String[]{"2021 SCR 5", "2019 ALLMR 12"}) {
            NotificationCaseProfile profile = notified(citation);
            profile.findViewById(R.id.barFullJudgementIcon).performClick();
            Intent details = shadowOf(profile).getNextStartedActivity();
            assertEquals(DetailedActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("notification", details.getStringExtra("cameFromWhichScreen"));
            assertEquals(citation, details.getStringExtra("citationIntent"));
        }
        // A tribunal citation takes the other branch: the view action opens its PDF link through
        // ACTION_VIEW.
        NotificationCaseProfile tribunal = notified("2022 NCLAT 14");
        tribunal.findViewById(R.id.action_view).performClick();
        Intent pdf = shadowOf(tribunal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://caselaw.example/PDF/2022_NCLAT_14.pdf", pdf.getDataString());
    }

    @Test
    public void fullJudgmentIsOfTheShownHitWhenItIsNotTheFirst() {
        notified("SCR"); // every Supreme Court report is a hit
        // This screen gets only positionIndex 1 and no citation, so it shows the second hit of the
        // lookup the call above made.
        NotificationCaseProfile second = Robolectric.buildActivity(NotificationCaseProfile.class,
                new Intent(app, NotificationCaseProfile.class).putExtra("positionIndex", 1)).setup().get();
        second.findViewById(R.id.barFullJudgementIcon).performClick();
        Intent details = shadowOf(second).getNextStartedActivity();
        assertEquals(((TextView) second.findViewById(R.id.citationTextView)).getText().toString().trim(),
                details.getStringExtra("citationIntent"));
        // positionURL carries the shown index, 1, so the details screen opens that hit rather than
        // the first.
        assertEquals(1, details.getIntExtra("positionURL", -1));
    }

    @Test
    public void annotationChangesTheServerRefusesAreTakenBack() {
        // Seeds no bookmarks and one annotation, "Old note", on the citation, so the next save is
        // an update.
        saved(MOBILE, new String[0], "2019 ALLMR 12", "Old note");
        signIn();
        GridViewHomePage.id = "another"; // saves go to a record not this user's, which the server refuses
        NotificationCaseProfile profile = notified("2019 ALLMR 12");
        ImageView icon = profile.findViewById(R.id.barAnnotationIcon);
        saveAnnotation(profile, "New note");
        Harness.idleUntil(() -> "Annotation was not updated".equals(toast()));
        // A refused update leaves the icon yellow, because the annotation still exists.
        assertTrue(shows(icon, R.drawable.annotationn_yellow));
        icon.performClick();
        sheet(profile).findViewById(R.id.deleteAnnotationButton).performClick();
        Harness.idleUntil(() -> "Annotation was not removed".equals(toast()));
        // The local list keeps one entry with the old body, so neither the refused update nor the
        // refused delete changed the local copy.
        assertEquals(1, AnnotationList.annotations.size());
        assertEquals("Old note", AnnotationList.annotations.get(0).getBody());

        // On a citation without an annotation, the save is an add; it is refused too, and the list
        // stays at one entry.
        saveAnnotation(notified("2021 SCR 5"), "A note");
        Harness.idleUntil(() -> "Annotation was not added".equals(toast()));
        assertEquals(1, AnnotationList.annotations.size());
    }

    @Test
    public void backGoesToTheStartWhenNotSignedIn() {
        // No sign-in here: the case is still shown, but back goes to SplashScreen rather than the
        // home page.
        NotificationCaseProfile profile = notified("2022 NCLAT 14");
        assertTrue(Harness.texts(profile.getWindow().getDecorView()).contains("2022 NCLAT 14\n"));
        profile.findViewById(R.id.backButton).performClick();
        assertEquals(SplashScreen.class.getName(), started(profile).getComponent().getClassName());
    }

    @Test
    public void freeUserCannotGoPastFiveBookmarksOrFiveAnnotations() {
        // Seeds five bookmarks and five annotations, given as citation and body pairs after the
        // array, which fills the free limit for both.
        saved(MOBILE, new String[]{"2019 ALLMR 12", "2021 SCR 5", "2020 SCR 61", "2018 SCR 40", "2017 SCR 88"},
                "2016 SCR 12", "a note", "2022 SCR 19", "a note", "2023 SCR 2", "a note", "2020 MumbaiHC 31", "a note",
                "2018 ALLMR 207", "a note");
        signIn();
        // Switches the user to Free, the user type the five-item limit is checked for in this
        // test.
        SavedCasesTest.becomeFree(MOBILE);
        NotificationCaseProfile profile = notified("2022 NCLAT 14");
        profile.findViewById(R.id.barBookmarkIcon).performClick();
        assertEquals("Free Users cannot add more than 5 bookmarks", toast());
        profile.findViewById(R.id.barAnnotationIcon).performClick();
        assertEquals("Users cannot add more than 5 annotations", toast());
        // At the annotation limit, the sheet is never opened.
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("ExampleBottomSheet"));
        // Lets pending work run before the server's count is read, so a sixth bookmark sent late
        // would still show up here.
        Harness.idleUntil(() -> true);
        assertEquals(5, StubServer.user(MOBILE).getAsJsonArray("bookmarks").size());
    }

    @Test
    public void appClosedTimeIsWrittenUnderTheSessionRecord() throws Exception {
        signIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Building the splash starts OnClearFromRecentService; its intent is reused to create the
        // service.
        Intent started = shadowOf(splash).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), started.getComponent().getClassName());
        ServiceController<OnClearFromRecentService> service =
                Robolectric.buildService(OnClearFromRecentService.class, started).create().startCommand(0, 1);
        // onTaskRemoved is called directly, as the system would call it when the app's task is
        // removed.
        service.get().onTaskRemoved(new Intent(app, SplashScreen.class));
        // The record path is users_activity / mobile / SplashScreen.myDate /
        // SplashScreen.firebaseID / Information / appClosed; both static parts were set by the
        // splash built above.
        Object closed = FirebaseDatabase.getInstance().getReference("users_activity").child(MOBILE).child(SplashScreen.myDate)
                .child(SplashScreen.firebaseID).child("Information").child("appClosed").getValue();
        // The stored value is a date-time string in the default DateFormat. Parsing it drops
        // sub-second precision, which only makes ago larger, so ago >= 0 holds; the time must fall
        // within the last minute.
        long ago = System.currentTimeMillis() - DateFormat.getDateTimeInstance().parse((String) closed).getTime();
        assertTrue(ago + " ms", ago >= 0 && ago < 60000);
        // After writing the record, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private void signIn() {
        Harness.signIn(MOBILE);
        // settle runs again after sign-in, before the test acts on the signed-in state.
        SavedCasesTest.settle();
    }

    /** A data message for the case, handed to the service as the messaging package does; returns what it posted. */
    private Notification post(String citation) {
        // The data message's fields arrive as extras under title, subtitle, casename and casetype,
        // the keys the service reads to build the notification.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("title", "New judgment").putExtra("subtitle", "Need is judged on the date of the suit")
                .putExtra("casename", citation).putExtra("casetype", "MumbaiHC")).create().startCommand(0, 1);
        // Index 0 is read, which assumes this is the only notification posted in the test so far.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** Posts a push for the case, taps it, and opens the screen SplashScreen starts once it found the case. */
    private NotificationCaseProfile notified(String citation) {
        // getSavedIntent reads the intent inside the PendingIntent without sending it, so nothing
        // is started until Harness.open builds the splash.
        Intent tapped = shadowOf(post(citation).contentIntent).getSavedIntent();
        SplashScreen splash = Harness.open(SplashScreen.class, tapped);
        // started waits for the splash to start its next activity, which must be
        // NotificationCaseProfile for the cast to hold.
        return Harness.open(NotificationCaseProfile.class, started(splash));
    }

    private static Intent started(android.app.Activity activity) {
        // A one-element array lets the lambda store the intent, because lambdas capture only
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes its entry, so the intent is kept from the very call that
        // returned it non-null.
        Harness.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
