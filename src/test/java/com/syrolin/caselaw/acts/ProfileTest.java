/*
 * Robolectric tests for the profile screen opened from the home drawer, its photo upload and
 * removal, and editing the record in EditProfile, all checked against the stub server's user
 * record. setUp signs a Trial user up, adds the record fields the sign-up form stores, and signs
 * in, keeping the home controller. openProfile goes from the drawer to a fully loaded Profile.
 * openEdit pauses and stops that profile before starting EditProfile, so a test can later restart
 * the profile and see the saved values. Native graphics give real bitmaps, so middle can tell the
 * default avatar from an uploaded photo by one pixel's colour. tap and items drive the
 * practice-area spinners through their touch listeners and read the entries each one offers at
 * that moment.
 */
package com.syrolin.caselaw.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Issue 12: the profile from the drawer, its photo, and editing it. Real bitmaps, to tell photos apart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Keys this user's record on the stub server; the profile shows it as the mobile number.
     */
    static final String MOBILE = "9822001200";

    /**
     * The signed-in home page's controller, kept so openProfile and the offline test can open the
     * drawer from it.
     */
    ActivityController<GridViewHomePage> home;

    @Before
    public void setUp() {
        Harness.server();
        Harness.signUp(MOBILE, "Asha Rao");
        // The rest of the record, as the sign-up form stores it on the server
        JsonObject record = StubServer.user(MOBILE);
        // These properties are added to the record StubServer.user returns, which is the record
        // the profile loads and EditProfile's save changes.
        record.addProperty("state", "Goa");
        record.addProperty("emailid", "asha@mail.example");
        record.addProperty("bcienrollmentno", "MAH/123/2010");
        record.addProperty("age", "41");
        record.addProperty("gender", "Female");
        record.addProperty("practicearea", "Civil & Criminal");
        record.addProperty("secondarypracticearea", "Family");
        home = Harness.signIn(MOBILE);
    }

    /** Opens the profile from the drawer and waits until it has loaded. */
    ActivityController<Profile> openProfile() {
        NavigationView drawer = home.get().findViewById(R.id.nav_view);
        // The nav_users item starts Profile, whose intent is read from the home page's shadow.
        drawer.getMenu().performIdentifierAction(R.id.nav_users, 0);
        ActivityController<Profile> profile = start(Profile.class, shadowOf(home.get()).getNextStartedActivity());
        ImageView photo = profile.get().findViewById(R.id.circularImageView);
        // The content container and the photo load asynchronously; the wait ends only when the
        // container is visible and a drawable is set.
        Harness.idleUntil(() -> profile.get().findViewById(R.id.constt).getVisibility() == View.VISIBLE
                && photo.getDrawable() != null);
        return profile;
    }

    /** Opens EditProfile from the profile's edit control; the profile goes to the background. */
    static ActivityController<EditProfile> openEdit(ActivityController<Profile> profile) {
        profile.get().findViewById(R.id.editImageView).performClick();
        // The profile is paused and stopped as it would be behind EditProfile, so tests can later
        // call restart().start().resume() on it in a valid lifecycle order.
        profile.pause().stop();
        ActivityController<EditProfile> edit = start(EditProfile.class, shadowOf(profile.get()).getNextStartedActivity());
        // Idling lets EditProfile's fragments create their views and fill the static fields the
        // tests read.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent started) {
        // The started intent's target is checked before building, so a wrong screen fails here
        // rather than on a later cast.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The colour in the middle of the bitmap, without its alpha (JPEG keeps none). */
    static int middle(Bitmap bitmap) {
        // Masking with 0xffffff drops the alpha byte: a pixel 0xFF336699 compares as 0x336699.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
    }

    /** Taps the view; after 480 ms the profile shows the photo controls. */
    static void tapAndWait(View view) {
        view.performClick();
        // Idling 500 ms carries the clock past the 480 ms delay, so the controls have appeared or
        // gone by the time the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Answers the image picker the profile opened with a small JPEG file. */
    static void pickPhoto(Profile profile) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A new BufferedImage is all black, so the written 8×6 JPEG's middle colour differs from
        // the avatar's, which the photo test asserts.
        File jpeg = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The result carries the temp file's Uri as its data, as a picker would return it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
    }

    @Test
    public void profileFromDrawerShowsTheRecord() {
        Profile profile = openProfile().get();
        assertEquals("Asha Rao", text(profile, R.id.userNameTextView));
        assertEquals("Acc : Trial User", text(profile, R.id.accountType));
        assertEquals(MOBILE, text(profile, R.id.ageGenderMobileTextView));
        assertEquals("Goa", text(profile, R.id.stateTextView));
        assertEquals("asha@mail.example", text(profile, R.id.emailTextVieww));
        assertEquals("MAH/123/2010", text(profile, R.id.bciNoTextView));
        assertEquals("41", text(profile, R.id.ageTextView));
        // The stored area "Civil & Criminal" is shown with a newline after each space: "Civil \n&
        // \nCriminal".
        assertEquals("Civil \n& \nCriminal", text(profile, R.id.primaryPracticeTextView));
        assertEquals("Family", text(profile, R.id.secondaryPracticeTextView));
        // No tertiary area is stored, so the profile shows "-".
        assertEquals("-", text(profile, R.id.tertiaryPracticeTextView));
    }

    @Test
    public void withoutNetworkProfileOffersReload() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the profile see no connection; the current network is kept
        // so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NavigationView drawer = home.get().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_users, 0);
        Profile profile = start(Profile.class, shadowOf(home.get()).getNextStartedActivity()).get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = profile.getWindow().getDecorView();
        assertTrue(Harness.texts(decor).contains("Please check your internet connection."));
        // While offline, the content container stays hidden and only the connection message and
        // Reload show.
        assertEquals(View.GONE, profile.findViewById(R.id.constt).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Reload is found by its text and tapped after the network is back, and the profile then
        // loads.
        clickText(decor, "Reload");
        Harness.idleUntil(() -> profile.findViewById(R.id.constt).getVisibility() == View.VISIBLE);
        assertEquals("Asha Rao", text(profile, R.id.userNameTextView));
    }

    @Test
    public void photoIsAddedRemovedAndShownFromServer() throws Exception {
        Profile profile = openProfile().get();
        ImageView photo = profile.findViewById(R.id.circularImageView);
        // The default avatar's middle colour, kept to compare after upload and after removal.
        int avatar = middle(shown(photo));
        View add = profile.findViewById(R.id.addRelativeLayout);
        // A tap on the photo shows the controls, the next one hides them
        tapAndWait(photo);
        assertEquals(View.VISIBLE, add.getVisibility());
        tapAndWait(photo);
        assertEquals(View.GONE, add.getVisibility());

        tapAndWait(photo);
        add.performClick();
        pickPhoto(profile);
        // photoUploaded turns true once the upload has finished; the server fields are read only
        // after that.
        Harness.idleUntil(() -> profile.photoUploaded);
        String name = StubServer.user(MOBILE).get("userprofilephotoname").getAsString();
        // The stored name is digits followed by .jpg, and the stored path is the photo folder's
        // prefix plus that name.
        assertTrue(name.matches("\\d+\\.jpg"));
        assertEquals("https://profiles.example/PDF/profilephotos/" + name,
                StubServer.user(MOBILE).get("userprofilephotopath").getAsString());
        // The bitmap picked is the very object shown, not a copy.
        assertSame(profile.selectedBitmap, shown(photo));
        int uploaded = middle(profile.selectedBitmap);
        assertNotEquals(avatar, uploaded);

        // Remove: the server forgets the photo and the default avatar is back
        profile.findViewById(R.id.removePhotoTextView).performClick();
        Harness.idleUntil(() -> ShadowToast.getLatestToast() != null
                && Harness.texts(ShadowToast.getLatestToast().getView()).contains("Photo Removed"));
        // Removal empties both stored fields rather than deleting them.
        assertEquals("", StubServer.user(MOBILE).get("userprofilephotopath").getAsString());
        assertEquals("", StubServer.user(MOBILE).get("userprofilephotoname").getAsString());
        // Time is moved on 600 ms before the wait, so the delayed switch back to the avatar can
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Harness.idleUntil(() -> middle(shown(photo)) == avatar);

        // Added again, it is shown from its stored path when the profile opens; then it offers a change
        tapAndWait(photo);
        add.performClick();
        pickPhoto(profile);
        // photoUploaded is already true from the first upload, so this second upload's end is seen
        // through the stored path instead.
        Harness.idleUntil(() -> !StubServer.user(MOBILE).get("userprofilephotopath").getAsString().isEmpty());
        profile.onBackPressed();
        Profile again = openProfile().get();
        ImageView photoAgain = again.findViewById(R.id.circularImageView);
        // A freshly opened profile loads the photo from its stored path; its middle colour matches
        // the uploaded one.
        Harness.idleUntil(() -> middle(shown(photoAgain)) == uploaded);
        tapAndWait(photoAgain);
        // With a photo present, the change control opens the image picker again.
        again.findViewById(R.id.editChangeRelativeLayout).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void editProfileSavesTheTenFieldsAndProfileShowsThem() {
        ActivityController<Profile> profile = openProfile();
        ActivityController<EditProfile> edit = openEdit(profile);
        // The fragments expose their views as static fields, read here without going through
        // EditProfile.
        assertEquals("Asha Rao", PersonalInfoFragment.nameEditText.getText().toString());
        assertEquals(MOBILE, PersonalInfoFragment.mobileEditText.getText().toString());
        assertEquals("asha@mail.example", PersonalInfoFragment.emailEditText.getText().toString());
        assertEquals("41", PersonalInfoFragment.ageEditText.getText().toString());
        assertEquals("Female", PersonalInfoFragment.genderSpinner.getSelectedItem());
        assertEquals("Goa", PersonalInfoFragment.stateSpinner.getSelectedItem());
        assertEquals("Civil & Criminal", ProfessionalInfoFragment.primaryPracticeAreaSpinner.getSelectedItem());
        assertEquals("Family", ProfessionalInfoFragment.secondaryPracticeAreaSpinner.getSelectedItem());
        // No tertiary area is stored, so its spinner sits on the placeholder "Select one".
        assertEquals("Select one", ProfessionalInfoFragment.tertiaryPracticeAreaSpinner.getSelectedItem());
        assertEquals("MAH/123/2010", ProfessionalInfoFragment.bciEnrollmentNoEditText.getText().toString());
        // The enrollment number is shown but cannot be edited.
        assertFalse(ProfessionalInfoFragment.bciEnrollmentNoEditText.isEnabled());

        // While the tertiary list is open the areas of the other two are out of it; they come back after the pick
        Spinner tertiary = ProfessionalInfoFragment.tertiaryPracticeAreaSpinner;
        tap(tertiary);
        assertFalse(items(tertiary).contains("Civil & Criminal"));
        assertFalse(items(tertiary).contains("Family"));
        // After picking Taxation and idling, Family is offered again in the tertiary list.
        tertiary.setSelection(items(tertiary).indexOf("Taxation"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Taxation", tertiary.getSelectedItem());
        assertTrue(items(tertiary).contains("Family"));

        PersonalInfoFragment.nameEditText.setText("Asha R. Rao");
        PersonalInfoFragment.ageEditText.setText("42");
        edit.get().findViewById(R.id.saveButton).performClick();
        // EditProfile finishes only after a successful save, so waiting for isFinishing waits for
        // the server call.
        Harness.idleUntil(() -> edit.get().isFinishing());
        JsonObject record = StubServer.user(MOBILE);
        assertEquals("Asha R. Rao", record.get("username").getAsString());
        assertEquals("42", record.get("age").getAsString());
        assertEquals("Female", record.get("gender").getAsString());
        assertEquals("Taxation", record.get("tertiarypracticearea").getAsString());
        assertEquals("Goa", record.get("state").getAsString());
        // A save by a Trial user with an unexpired trial leaves the user type unchanged.
        assertEquals("Trial", record.get("usertype").getAsString());

        // Restarting the profile reloads the record and shows the saved name, age and tertiary
        // area.
        profile.restart().start().resume();
        Harness.idleUntil(() -> profile.get().findViewById(R.id.constt).getVisibility() == View.VISIBLE);
        assertEquals("Asha R. Rao", text(profile.get(), R.id.userNameTextView));
        assertEquals("42", text(profile.get(), R.id.ageTextView));
        assertEquals("Taxation", text(profile.get(), R.id.tertiaryPracticeTextView));
    }

    @Test
    public void saveTurnsAnExpiredTrialFreeFirst() {
        ActivityController<Profile> profile = openProfile();
        // The trial is expired only after the profile has loaded, so the change is first seen by
        // the save.
        StubServer.expireTrial(MOBILE);
        ActivityController<EditProfile> edit = openEdit(profile);
        PersonalInfoFragment.emailEditText.setText("asha.rao@mail.example");
        edit.get().findViewById(R.id.saveButton).performClick();
        Harness.idleUntil(() -> edit.get().isFinishing());
        assertEquals("Free", StubServer.user(MOBILE).get("usertype").getAsString());
        assertEquals("asha.rao@mail.example", StubServer.user(MOBILE).get("emailid").getAsString());
        // The new user type is also written to the "MyPrefsFile" shared preferences.
        assertEquals("Free", edit.get().getSharedPreferences("MyPrefsFile", 0).getString("usertype", null));

        profile.restart().start().resume();
        Harness.idleUntil(() -> profile.get().findViewById(R.id.constt).getVisibility() == View.VISIBLE);
        assertEquals("Acc : Free User", text(profile.get(), R.id.accountType));
    }

    @Test
    public void practiceAreasKeepTheChoiceWhenADropdownIsDismissed() {
        StubServer.user(MOBILE).addProperty("secondarypracticearea", "");
        // The secondary area is empty and the tertiary is the list's last area, which tests that
        // the last entry can be selected as stored.
        StubServer.user(MOBILE).addProperty("tertiarypracticearea", "Women & Children");
        openEdit(openProfile());
        Spinner primary = ProfessionalInfoFragment.primaryPracticeAreaSpinner;
        Spinner tertiary = ProfessionalInfoFragment.tertiaryPracticeAreaSpinner;
        // The list's last area is offered and selected as stored
        assertEquals("Women & Children", tertiary.getSelectedItem());
        // Opened, then dismissed with no pick: the placeholder stays first and the choice stays
        tap(primary);
        assertEquals("Select one", items(primary).get(0));
        assertFalse(items(primary).contains("Women & Children"));
        assertEquals("Civil & Criminal", primary.getSelectedItem());
        // Tertiary now holds an area listed before the primary's; the next touch gives the old one back
        tap(tertiary);
        // Accident Claims is listed before the primary's area, so picking it reorders what the
        // primary will offer.
        tertiary.setSelection(items(tertiary).indexOf("Accident Claims"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(primary);
        // On its next touch, the primary gets back the area the tertiary gave up and loses the one
        // it took, and its own choice stays.
        assertTrue(items(primary).contains("Women & Children"));
        assertFalse(items(primary).contains("Accident Claims"));
        assertEquals("Civil & Criminal", primary.getSelectedItem());
    }

    @Test
    public void withAnExpiredSessionUploadAndSaveFailOnceAndSaySo() throws Exception {
        ActivityController<Profile> profile = openProfile();
        // Both tokens are set to values the server refuses, so no refresh can rescue the request.
        GridViewHomePage.token = "expired";
        GridViewHomePage.refreshToken = "expired";
        tapAndWait(profile.get().findViewById(R.id.circularImageView));
        profile.get().findViewById(R.id.addRelativeLayout).performClick();
        pickPhoto(profile.get());
        // Exactly one toast is expected, so the failed upload reports once and is not retried with
        // a second message.
        Harness.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        // Harness.texts ends each text with a newline, hence the trailing "\n".
        assertEquals("Something went wrong. Please try again\n", Harness.texts(ShadowToast.getLatestToast().getView()));
        assertFalse(profile.get().photoUploaded);

        ActivityController<EditProfile> edit = openEdit(profile);
        edit.get().findViewById(R.id.saveButton).performClick();
        // The save fails with a second toast, its progress bar is hidden again, and the screen
        // stays open.
        Harness.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.GONE, edit.get().findViewById(R.id.progressBar).getVisibility());
        assertFalse(edit.get().isFinishing());
    }

    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects every view whose text contains the string; the first one
        // found is clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view with " + text, found.isEmpty());
        found.get(0).performClick();
    }

    /** A tap on the view, as its touch listener sees it: down, then up. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, and the up event comes 50 ms later at the same point
        // (1, 1), which the listener sees as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs whatever the touch listener posted, so the spinner's list has been rebuilt
        // before items reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entries the spinner's list offers now. */
    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // The adapter is read entry by entry, so the result is the list as it stands after the
        // last touch or pick.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }
}
