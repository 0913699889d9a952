/*
 * Walks sign-up and log-in end to end under Robolectric against a stub server: first start to
 * Login, OTP sending, the lawyer and consumer sign-up form, the OTP confirm screen and its
 * countdown, SMS auto-fill, the home page's badge, menus, share and sign-out, and the
 * trial-to-Free rules on later starts. Screens are chained by catching each started intent and
 * opening the next activity from it, with started and Harness.idleUntil waiting on asynchronous
 * server replies. Server user records and the SMS outbox are read directly to check what the app
 * sent, and the app's shared preferences to check what it kept between starts. receiveSms builds a
 * GSM SMS-DELIVER PDU and broadcasts it as the platform delivers an incoming SMS.
 */
package com.syrolin.caselaw.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Issue 7: first start, sign-up and log-in with OTP (typed or from the SMS), the home page and the trial rules. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Runs before each test, so every test begins with a fresh server and the home-page flag
     * cleared.
     */
    @Before
    public void setUp() {
        Harness.server();
        // A new app process starts with no home page loaded yet (the app sets this once a home page has loaded).
        GridViewHomePage.insideBundle = false;
    }

    /**
     * A nine-digit number is refused before any OTP is sent or screen opened; a ten-digit number
     * the server doesn't know gets an OTP SMS and opens the sign-up form, which shows the lawyer
     * field.
     */
    @Test
    public void firstStartOpensLoginThatRefusesNineDigitsAndSendsOtpToNewNumber() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Login login = Harness.open(Login.class, shadowOf(splash).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText("980000001");
        login.findViewById(R.id.sendOtpButton).performClick();
        assertEquals("Enter a valid 10 digit mobile number", lastToast());
        // An empty outbox for the short number shows no OTP was requested for it.
        assertTrue(StubServer.outbox("980000001").isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText("9800000001");
        login.findViewById(R.id.sendOtpButton).performClick();
        MainActivity form = Harness.open(MainActivity.class, started(login));
        // get(0) is the first SMS sent to the number.
        assertTrue(StubServer.outbox("9800000001").get(0).startsWith("Your OTP for login is: "));
        assertTrue(Harness.texts(form.getWindow().getDecorView()).contains("BCI Enrollment Number"));
    }

    /**
     * Submitting empty puts each field's error into its label; a wrong OTP then clears the box and
     * creates no user, and the right OTP creates a Trial user with a seven-day expiry and opens
     * home with those details.
     */
    @Test
    public void lawyerSignUpMarksEmptyFieldsRefusesWrongOtpAndOpensHomeAsTrial() throws Exception {
        MainActivity form = afterLogin("9800000002", MainActivity.class);
        form.findViewById(R.id.submitButton).performClick();
        TextView name = form.findViewById(R.id.name);
        assertEquals("Please Enter Name", name.getText().toString());
        assertEquals(ContextCompat.getColor(form, R.color.errorColor), name.getCurrentTextColor());
        assertEquals("Please Enter BCI Number", text(form, R.id.bci_no));
        assertEquals("Please select practice area", text(form, R.id.practice_area));
        assertEquals("Please select a state", text(form, R.id.state));
        assertEquals("Enter OTP", text(form, R.id.enterOtpTextView));
        assertEquals("Please agree to the terms and conditions", lastToast());

        ((EditText) form.findViewById(R.id.enterName)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.enterBciNumber)).setText("MAH/1234/2010");
        ((Spinner) form.findViewById(R.id.enterPracticeArea)).setSelection(3);
        ((Spinner) form.findViewById(R.id.enterSate)).setSelection(1);
        // Opening a dropdown again keeps the value chosen in it
        for (int spinner : new int[]{R.id.enterPracticeArea, R.id.enterSate}) {
            // Each dropdown is opened and the looper idled so its popup runs, then the selection
            // is read back.
            form.findViewById(spinner).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, ((Spinner) form.findViewById(R.id.enterPracticeArea)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) form.findViewById(R.id.enterSate)).getSelectedItemPosition());
        form.findViewById(R.id.agree).performClick();
        String otp = Harness.lastOtp("9800000002");
        ((EditText) form.findViewById(R.id.enterOtpEditBox)).setText(String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        form.findViewById(R.id.submitButton).performClick();
        // The OTP check replies asynchronously; the label change marks that the reply has arrived.
        Harness.idleUntil(() -> text(form, R.id.enterOtpTextView).equals("Enter Correct OTP"));
        assertEquals("OTP entered is invalid ", lastToast());
        assertEquals("", text(form, R.id.enterOtpEditBox));
        // No account exists on the server until the OTP is accepted.
        assertNull(StubServer.user("9800000002"));

        ((EditText) form.findViewById(R.id.enterOtpEditBox)).setText(otp);
        form.findViewById(R.id.submitButton).performClick();
        Intent home = started(form);
        assertEquals("Trial", home.getStringExtra("usertype"));
        assertEquals("New User", home.getStringExtra("newUserLogin"));
        String trialDate = home.getStringExtra("trialExpiryDate");
        // Expiry is expected about seven days from now; the 2-minute window allows for time
        // passing between sign-up and this check.
        long sevenDaysOn = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
        // Only the first 19 characters, date and time without fraction or zone, are parsed, in the
        // JVM's default time zone.
        Date trialEnd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(trialDate.substring(0, 19));
        assertTrue(Math.abs(trialEnd.getTime() - sevenDaysOn) < TimeUnit.MINUTES.toMillis(2));
        JsonObject user = StubServer.user("9800000002");
        assertEquals("Trial", user.get("usertype").getAsString());
        // The intent extra carries the same string the server stored.
        assertEquals(trialDate, user.get("trialexpirydate").getAsString());
        // All five profile fields are checked in one joined string; spinner positions 3 and 1
        // chose the practice area and state shown here.
        assertEquals("Lawyer|Asha Rao|MAH/1234/2010|Arbitration & Mediation|Maharashtra",
                user.get("useridentity").getAsString() + "|" + user.get("username").getAsString() + "|"
                        + user.get("bcienrollmentno").getAsString() + "|" + user.get("practicearea").getAsString()
                        + "|" + user.get("state").getAsString());

        // The new user's trial dialog (shows only with GridViewHomePage's newUserLogin read before it is tested)
        GridViewHomePage page = Harness.open(GridViewHomePage.class, home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.continueTrial).performClick();
        assertFalse(dialog.isShowing());
        // Waits for the home page's first load before checking that the mobile number was saved.
        Harness.idleUntil(() -> page.findViewById(R.id.loadProgressBar).getVisibility() == View.GONE);
        assertEquals("9800000002", prefs().getString("mobileNumber", null));
    }

    /**
     * Switching to consumer hides the lawyer fields; the two-letter name is marked as an error,
     * and with a valid name and OTP the submit is still held until the agree box is ticked.
     */
    @Test
    public void consumerSignUpShowsOnlyNameAndNeedsTheAgreeBox() {
        MainActivity form = afterLogin("9800000003", MainActivity.class);
        form.findViewById(R.id.simpleSwitch).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.enterBciNumber).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.enterSate).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.enterName).getVisibility());

        ((EditText) form.findViewById(R.id.enterName)).setText("Al");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(ContextCompat.getColor(form, R.color.errorColor), ((TextView) form.findViewById(R.id.name)).getCurrentTextColor());
        assertEquals("Enter OTP", text(form, R.id.enterOtpTextView));

        ((EditText) form.findViewById(R.id.enterName)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.enterOtpEditBox)).setText(Harness.lastOtp("9800000003"));
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Please agree to the terms and conditions", lastToast());
        // No screen opens while the box is unticked.
        assertNull(shadowOf(form).getNextStartedActivity());

        form.findViewById(R.id.agree).performClick();
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Trial", started(form).getStringExtra("usertype"));
        JsonObject user = StubServer.user("9800000003");
        assertEquals("Consumer", user.get("useridentity").getAsString());
        assertEquals("Ravi Kumar", user.get("username").getAsString());
    }

    /**
     * A known number goes to the OTP confirm screen, whose countdown starts at 44 or more seconds
     * and ticks with the main looper's clock.
     */
    @Test
    public void logInCountsDownRefusesEmptyAndWrongOtpAndOpensHome() {
        Harness.signUp("9800000004", "Kiran Desai");
        confirmOtp screen = afterLogin("9800000004", confirmOtp.class);
        assertEquals("9800000004", text(screen, R.id.title));
        // Strips the label prefix to read the seconds as a number.
        int secondsLeft = Integer.parseInt(text(screen, R.id.timerr).replace("Seconds remaining: ", ""));
        assertTrue(secondsLeft >= 44);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Advancing the looper clock 10 seconds must lower the count by exactly 10, e.g. 45 to 35.
        assertEquals("Seconds remaining: " + (secondsLeft - 10), text(screen, R.id.timerr));

        screen.findViewById(R.id.confirm).performClick();
        assertEquals("Enter OTP", lastToast());
        assertEquals("Enter OTP", text(screen, R.id.msg));

        String otp = Harness.lastOtp("9800000004");
        ((EditText) screen.findViewById(R.id.otp)).setText(otp.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.confirm).performClick();
        Harness.idleUntil(() -> text(screen, R.id.msg).equals("Enter Correct OTP"));
        assertEquals("Invalid OTP", lastToast());
        // After a wrong code the confirm button is enabled again for another try.
        assertTrue(screen.findViewById(R.id.confirm).isEnabled());

        // With 46 seconds passed in all, the countdown has ended: the timer hides and the
        // fail-to-detect text shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.failToDetectText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.timerr).getVisibility());

        ((EditText) screen.findViewById(R.id.otp)).setText(otp);
        screen.findViewById(R.id.confirm).performClick();
        Intent home = started(screen);
        assertEquals("Existing User", home.getStringExtra("newUserLogin"));
        assertEquals("Trial", home.getStringExtra("usertype"));
        GridViewHomePage page = Harness.open(GridViewHomePage.class, home);
        Harness.idleUntil(() -> page.findViewById(R.id.loadProgressBar).getVisibility() == View.GONE);
        // No trial dialog for an existing user (Play services' own "not supported" dialog may show here).
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog, or one without the continueTrial button, means the trial dialog did
        // not show.
        assertTrue(dialog == null || dialog.findViewById(R.id.continueTrial) == null);
        assertEquals("9800000004", prefs().getString("mobileNumber", null));
    }

    /**
     * Confirming with a user type the app does not handle, then with a number the server no longer
     * knows, must each give one error toast, re-enable the button and open nothing.
     */
    @Test
    public void logInThatOpensNoHomePageLetsTheUserTryAgain() {
        Harness.signUp("9800000010", "Vikram Rao");
        StubServer.user("9800000010").addProperty("usertype", "Gold");
        confirmOtp screen = afterLogin("9800000010", confirmOtp.class);
        ((EditText) screen.findViewById(R.id.otp)).setText(Harness.lastOtp("9800000010"));
        for (int i = 0; i < 2; i++) {
            // first a user type the app doesn't know, then a number the server no longer knows
            int toasts = ShadowToast.shownToastCount();
            screen.findViewById(R.id.confirm).performClick();
            Harness.idleUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertTrue(screen.findViewById(R.id.confirm).isEnabled());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Something went wrong", lastToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
            StubServer.reset();
        }
    }

    /**
     * An SMS from another sender is ignored; one from the server's sender fills the OTP box on the
     * sign-up form without submitting it, while on the log-in confirm screen it opens the home
     * page.
     */
    @Test
    public void otpSmsFillsTheSignUpBoxAndSubmitsTheLogIn() {
        MainActivity form = afterLogin("9800000005", MainActivity.class);
        String body = StubServer.outbox("9800000005").get(0);
        receiveSms("VM-BANKAB", body);
        assertEquals("", text(form, R.id.enterOtpEditBox));
        receiveSms(StubServer.SMS_SENDER, body);
        assertEquals(Harness.lastOtp("9800000005"), text(form, R.id.enterOtpEditBox));
        assertNull(shadowOf(form).getNextStartedActivity());

        Harness.signUp("9800000006", "Neha Joshi");
        confirmOtp screen = afterLogin("9800000006", confirmOtp.class);
        List<String> sms = StubServer.outbox("9800000006");
        // Takes the newest message, the one sent for this log-in.
        receiveSms(StubServer.SMS_SENDER, sms.get(sms.size() - 1));
        Intent home = started(screen);
        assertEquals(GridViewHomePage.class.getName(), home.getComponent().getClassName());
        assertEquals("9800000006", home.getStringExtra("mobileNumber"));
    }

    /**
     * Bookmarks and an annotation added to the server record before sign-in must reach the app's
     * static lists; every tile, drawer item and toolbar icon must start its screen; back must need
     * two presses to exit.
     */
    @Test
    public void homePageLoadsBadgeAndListsAndOpensEveryScreen() throws Exception {
        Harness.signUp("9800000007", "Meera Shah");
        JsonObject user = StubServer.user("9800000007");
        user.getAsJsonArray("bookmarks").add("2019 ALLMR 12");
        JsonObject note = new JsonObject();
        note.addProperty("citation", "2021 SCR 5");
        note.addProperty("body", "Read para 12");
        user.getAsJsonArray("annotations").add(note);
        GridViewHomePage home = Harness.signIn("9800000007").get();

        // FLAG_NOT_TOUCHABLE cleared means the loaded page accepts touches.
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        LayerDrawable icon = (LayerDrawable) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notifyIcon).getIcon();
        // The badge count is read from CountDrawable's private field by reflection.
        Field count = CountDrawable.class.getDeclaredField("count");
        count.setAccessible(true);
        // The expected badge is the number of judgements in the server's data file, whose path the
        // stub.data system property can override.
        int total = JsonParser.parseReader(new FileReader(System.getProperty("stub.data", "stubs/server/judgments.json"))).getAsJsonArray().size();
        assertEquals(String.valueOf(total), count.get(icon.findDrawableByLayerId(R.id.ic_group_count)));
        assertEquals(List.of("2019 ALLMR 12"), BookmarkList.bookmarks);
        assertEquals("2021 SCR 5", AnnotationList.annotations.get(0).getCitation());

        int[] tiles = {R.id.caseVoiceLayout, R.id.refineSearchLayout, R.id.latestJudgmentsLayout,
                R.id.importantJudgmentsLayout, R.id.oftenCitedJudgementsLayout, R.id.landmarkJudgmentsLayout};
        Class<?>[] tileScreens = {eJudgement.class, RefineSearch.class, LatestJudgement.class,
                LatestJudgement.class, LatestJudgement.class, LatestJudgement.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(tileScreens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Clicking the four list tiles leaves all four static flags set.
        assertTrue(GridViewHomePage.cameThroughLatestJudgement && GridViewHomePage.cameThroughImportantJudgement
                && GridViewHomePage.cameThroughOftenCitedJudgement && GridViewHomePage.cameThroughLandmarkJudgement);

        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The sign-out item's title carries the signed-in number.
        assertTrue(drawer.getMenu().findItem(R.id.nav_logout).getTitle().toString().contains("Sign Out ( 9800000007"));
        int[] items = {R.id.nav_advSearch, R.id.nav_eJudgements, R.id.latest_eJudgements, R.id.important_eJudgements,
                R.id.oftenCited_eJudgements, R.id.landmark_eJudgements, R.id.nav_contact, R.id.nav_terms,
                R.id.payment_gateway, R.id.nav_users, R.id.nav_bookmarks, R.id.nav_annotations};
        Class<?>[] itemScreens = {RefineSearch.class, eJudgement.class, LatestJudgement.class, LatestJudgement.class,
                LatestJudgement.class, LatestJudgement.class, Contact.class, TermsAndConditions.class,
                GoPremium.class, Profile.class, BookmarkList.class, AnnotationList.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(itemScreens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.getMenu().performIdentifierAction(R.id.website, 0);
        // The website item starts a wrapping intent; the intent with the page's address is its
        // EXTRA_INTENT.
        Intent website = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://lexbrief.example/"), website.getData());

        int[] icons = {R.id.bookmarkIcon, R.id.notifyIcon, R.id.contactIcon};
        Class<?>[] iconScreens = {BookmarkList.class, LatestJudgement.class, Contact.class};
        for (int i = 0; i < icons.length; i++) {
            // Toolbar icons are clicked through the shadow, as the menu is the activity's options
            // menu.
            shadowOf(home).clickMenuItem(icons[i]);
            assertEquals(iconScreens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // The first back only toasts; a second back finishes the activity.
        home.onBackPressed();
        assertEquals("Press BACK again to exit", lastToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Share sends the logo, written as Share.png to external storage, as a PNG through a content
     * URI with the PdfViewer authority; sign-out then clears every saved pref, starts Login and
     * finishes home.
     */
    @Test
    public void homePageSharesTheLogoAndSignsOut() throws Exception {
        Harness.signUp("9800000008", "Arjun Nair");
        GridViewHomePage home = Harness.signIn("9800000008").get();
        NavigationView drawer = home.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.syrolin.caselaw.acts"));
        Uri logo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syrolin.caselaw.acts.PdfViewer", logo.getAuthority());
        assertTrue(logo.getPath().endsWith("/Share.png"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Share.png").length() > 0);

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(prefs().getAll().isEmpty());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Opening Login from that intent checks it starts after sign-out.
        Harness.open(Login.class, login);
    }

    /**
     * Expiring the trial on the server and then starting again must turn the user Free both on the
     * server and in prefs and store a new token; a trial date ahead afterwards does not make a
     * Free user Trial again.
     */
    @Test
    public void expiredTrialTurnsFreeOnTheNextStartAndFreeStaysFree() {
        Harness.signUp("9800000009", "Sara Khan");
        ActivityController<GridViewHomePage> home = Harness.signIn("9800000009");
        String signInToken = prefs().getString("token", null);
        StubServer.expireTrial("9800000009");
        // Destroys the first home page so the next start is a separate one, as after the app is
        // closed.
        home.pause().stop().destroy();

        home = laterStart();
        assertEquals("Free", StubServer.user("9800000009").get("usertype").getAsString());
        assertEquals("Free", prefs().getString("usertype", null));
        // A different token shows the later start renewed the session.
        assertNotEquals(signInToken, prefs().getString("token", null));

        // A Free user is not made Trial again, even with a trial date ahead
        StubServer.user("9800000009").addProperty("trialexpirydate",
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5))));
        home.pause().stop().destroy();
        laterStart();
        assertEquals("Free", prefs().getString("usertype", null));
        assertEquals("Free", StubServer.user("9800000009").get("usertype").getAsString());
    }

    /**
     * A refresh token the server refuses, and then a server that is down, must both still end with
     * a touchable home page; the first also shows the error toast.
     */
    @Test
    public void laterStartWithAStaleSessionOrNoNetworkLeavesTheHomePageUsable() {
        Harness.signUp("9800000011", "Dev Patel");
        Harness.signIn("9800000011").pause().stop().destroy();
        prefs().edit().putString("refreshToken", "stale").commit();
        ActivityController<GridViewHomePage> home = laterStart();
        assertEquals(0, home.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals("Something went wrong", lastToast());
        home.pause().stop().destroy();
        Harness.down();
        // The server is brought back up in finally so a failed start can't leave it down.
        try {
            home = laterStart();
        } finally {
            Harness.up();
        }
        assertEquals(0, home.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Counts Volley NetworkDispatcher threads before and after a pause and resume; an equal count
     * shows the resume started no new dispatcher threads.
     */
    @Test
    public void resumingTheHomePageStartsNoNewRequestThreads() {
        Harness.signUp("9800000012", "Isha Mehta");
        ActivityController<GridViewHomePage> home = Harness.signIn("9800000012");
        long before = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        List<String> bookmarks = BookmarkList.bookmarks;
        home.pause().resume();
        // the resume renews the session and reloads the lists, the last of them the bookmarks
        Harness.idleUntil(() -> BookmarkList.bookmarks != bookmarks);
        assertEquals(before, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    /** A later start: SplashScreen opens the home page from the saved prefs; returns it once it has loaded. */
    private static ActivityController<GridViewHomePage> laterStart() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GridViewHomePage.class.getName(), next.getComponent().getClassName());
        // No extras: the splash opens home from the saved prefs, not from intent data.
        assertNull(next.getExtras());
        ActivityController<GridViewHomePage> home = Robolectric.buildActivity(GridViewHomePage.class, next).setup();
        Harness.idleUntil(() -> home.get().findViewById(R.id.loadProgressBar).getVisibility() == View.GONE);
        return home;
    }

    /** Types the number into Login, sends it, and opens the screen Login opens for it. */
    private static <T extends Activity> T afterLogin(String mobile, Class<T> screen) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText(mobile);
        login.findViewById(R.id.sendOtpButton).performClick();
        // The caller names the screen it expects: MainActivity for a new number, confirmOtp for a
        // known one.
        return Harness.open(screen, started(login));
    }

    private static Intent started(Activity activity) {
        // Peeks first so waiting does not consume the intent, then takes it.
        Harness.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String lastToast() {
        Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Unlike SearchTest.toast, this reads only the custom toastTextView and throws if no toast
        // has shown.
        return ((TextView) toast.getView().findViewById(R.id.toastTextView)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // Reads the same prefs file the app uses, named by GridViewHomePage.MY_PREFS_NAME.
        return RuntimeEnvironment.getApplication().getSharedPreferences(GridViewHomePage.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Delivers an incoming SMS as the phone does: the SMS_RECEIVED broadcast with a GSM SMS-DELIVER PDU. */
    private static void receiveSms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // E.g. the 9-character sender "VM-BANKAB" packs into 63 bits: (63 + 3) / 4 = 16
        // semi-octets, 8 bytes.
        pdu.write((sender.length() * 7 + 3) / 4); // alphanumeric sender, length in semi-octets
        pdu.write(0xD0);
        pdu.writeBytes(septets(sender));
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit alphabet
        pdu.writeBytes(new byte[]{0x52, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00}); // time stamp
        // For the 7-bit alphabet the user-data length counts characters, not bytes.
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Idles the main looper so the receiver, and whatever it posts, runs before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Packs text of the GSM alphabet's ASCII part (letters, digits, space, ':', '-') into 7-bit septets. */
    private static byte[] septets(String text) {
        // Rounds the bits up to whole bytes: 10 characters are 70 bits, so (70 + 7) / 8 = 9 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i * 7, packed least significant bit first.
            int bit = i * 7;
            // Low bits go into the byte holding the start; the byte cast drops whatever shifts
            // past bit 7.
            out[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // A character spills into the next byte only when its start offset is 2 or more: at
            // offsets 0 and 1 all 7 bits fit. E.g. character 2 starts at bit 14, offset 6, so its
            // top 5 bits shift right by 2 into byte 2.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return out;
    }
}
