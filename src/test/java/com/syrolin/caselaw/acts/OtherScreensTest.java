/*
 * Robolectric tests for screens other than search and cases. They cover premium, contact and
 * terms, reached from the home page's drawer and toolbar, and the policy pages linked from the
 * sign-up form. They also cover screens built directly with no caller: about, Dummy, RecentSearch,
 * Notepad, ActsSearch and three layout-only screens. setUp starts a fresh stub server for each
 * test. home() signs a Trial user up and in. Drawer tests follow one pattern: drawer() fires a
 * menu item, then opened() turns the activity that screen started into a built activity.
 * Store-page checks share STORE and assertStorePageOpened, and assertStillTrial confirms the user
 * type is unchanged afterwards on the server and in GridViewHomePage.
 */
package com.syrolin.caselaw.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.chip.Chip;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Issue 13 and the screens of issue 2: premium, contact, terms and policies, about, and the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Keys the user on the stub server for signUp, signIn and the Trial check.
     */
    static final String MOBILE = "9822001300";
    /**
     * The market page every premium prompt in these tests must open with ACTION_VIEW.
     */
    static final String STORE = "market://details?id=com.syrolin.caselaw.acts.premium";

    @Before
    public void setUp() {
        Harness.server();
    }

    /** A signed-in Trial user's home page. */
    GridViewHomePage home() {
        // signUp leaves the server record as Trial, which assertStillTrial later expects.
        Harness.signUp(MOBILE, "Ravi Kumar");
        // SplashScreen, which always runs before the home page, leaves this reference set
        SplashScreen.gDatabaseReference = FirebaseDatabase.getInstance().getReference("users_activity");
        // signIn returns a controller; get() hands back the home activity it set up.
        return Harness.signIn(MOBILE).get();
    }

    static void drawer(GridViewHomePage home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handler as a tap would, without
        // opening the drawer.
        drawer.getMenu().performIdentifierAction(item, 0);
    }

    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Consumes the next started intent from the source's shadow and builds that activity;
        // Harness.open receives the class to build.
        return Harness.open(type, shadowOf(from).getNextStartedActivity());
    }

    static void assertStorePageOpened(Activity from) {
        Intent store = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    static void assertStillTrial() {
        // Trial is checked on both the server record and the static GridViewHomePage.userType, so
        // opening the store must change neither.
        assertEquals("Trial", StubServer.user(MOBILE).get("usertype").getAsString());
        assertEquals("Trial", GridViewHomePage.userType);
    }

    @Test
    public void goPremiumFromDrawerOpensTheStorePage() {
        GridViewHomePage home = home();
        drawer(home, R.id.payment_gateway);
        GoPremium premium = opened(home, GoPremium.class);
        assertEquals("Go Premium", premium.getTitle().toString());
        assertTrue(Harness.texts(premium.getWindow().getDecorView()).contains("The premium app has no such limit."));
        // The premium screen's button only sends the user to the store page.
        premium.findViewById(R.id.goPremiumButton).performClick();
        assertStorePageOpened(premium);
        assertStillTrial();
    }

    @Test
    public void freeTrialDialogsOpenTheStorePage() throws Exception {
        GridViewHomePage home = home();
        // A new user's first home page, as the sign-up form opens it
        Intent newUser = new Intent(home.getIntent()).putExtra("newUserLogin", "New User");
        GridViewHomePage welcome = Robolectric.buildActivity(GridViewHomePage.class, newUser).setup().get();
        // The latest dialog is that welcome dialog; its store button must open STORE.
        ShadowDialog.getLatestDialog().findViewById(R.id.goToPlayStore).performClick();
        assertStorePageOpened(welcome);

        // The expired-trial dialog comes by chance (15 %) to Free users; it is called directly here
        Method payment = GridViewHomePage.class.getDeclaredMethod("showPaymentAlertBox");
        // The method is private, so it is made accessible before it is invoked on the welcome
        // page.
        payment.setAccessible(true);
        payment.invoke(welcome);
        Dialog expired = ShadowDialog.getLatestDialog();
        // The expired-trial dialog is now the latest one; its text and subscribe button are
        // checked.
        assertTrue(Harness.texts(expired.getWindow().getDecorView()).contains("Your free trial has expired."));
        expired.findViewById(R.id.subscribeButton).performClick();
        assertStorePageOpened(welcome);
        assertStillTrial();
    }

    @Test
    public void contactFromDrawerAndToolbar() {
        GridViewHomePage home = home();
        drawer(home, R.id.nav_contact);
        Contact contact = opened(home, Contact.class);
        assertTrue(Harness.texts(contact.getWindow().getDecorView()).contains("support@lexbrief.example"));
        contact.findViewById(R.id.emailButton).performClick();
        // The email button starts a chooser; the wrapped EXTRA_INTENT carries the mailto address.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@lexbrief.example", mail.getDataString());

        // The toolbar's contact icon opens the same Contact screen as the drawer.
        shadowOf(home).clickMenuItem(R.id.contactIcon);
        assertEquals("Contact Us", opened(home, Contact.class).getTitle().toString());
    }

    @Test
    public void termsFromDrawerShowTheServersPage() throws Exception {
        GridViewHomePage home = home();
        drawer(home, R.id.nav_terms);
        TermsAndConditions terms = opened(home, TermsAndConditions.class);
        assertEquals("Terms and Conditions", terms.getTitle().toString());
        // The WebView shadow records the last URL loaded into it; no page is rendered.
        String url = shadowOf((WebView) terms.findViewById(R.id.termsWebView)).getLastLoadedUrl();
        assertEquals("https://legalportal.example/lawyer_terms", url);
        // The same URL is opened outside the WebView, and its body must contain the terms heading;
        // readAllBytes reads the whole stream.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Terms and Conditions</h1>"));
        }
    }

    @Test
    public void signUpFormLinksOpenThePolicies() {
        // Opens MainActivity as login would after a success reply with status "user undefined",
        // which shows the sign-up form with its policy links.
        Intent fromLogin = new Intent().setClassName("com.syrolin.caselaw.acts", MainActivity.class.getName())
                .putExtra("mobileNumber", MOBILE).putExtra("response", "{\"success\":true,\"status\":\"user undefined\"}");
        MainActivity form = Robolectric.buildActivity(MainActivity.class, fromLogin).setup().get();
        form.findViewById(R.id.textpolicy).performClick();
        // The privacy link opens PrivacyPolicyWebView titled Privacy Policy, loading the terms URL
        // with the #privacy_policy fragment.
        PrivacyPolicyWebView privacy = opened(form, PrivacyPolicyWebView.class);
        assertEquals("Privacy Policy", privacy.getTitle().toString());
        assertEquals("https://legalportal.example/lawyer_terms#privacy_policy",
                shadowOf((WebView) privacy.findViewById(R.id.policyWebView)).getLastLoadedUrl());

        form.findViewById(R.id.textuserpolicy).performClick();
        // The user-policy link opens the same activity with another title and the terms URL
        // without a fragment.
        PrivacyPolicyWebView user = opened(form, PrivacyPolicyWebView.class);
        assertEquals("User Policy", user.getTitle().toString());
        assertEquals("https://legalportal.example/lawyer_terms",
                shadowOf((WebView) user.findViewById(R.id.policyWebView)).getLastLoadedUrl());
    }

    @Test
    public void aboutUsNamesAreLinksAndBackOpensVoiceSearch() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // Each row pairs a credited name with its profile link; the link's span must cover exactly
        // that name.
        String[][] credits = {{"Alan Reed", "http://profiles.example/in/alan-reed/"},
                {"Brian Cole", "http://profiles.example/in/brian-cole"}, {"Carl Dunn", "http://profiles.example/in/carl-dunn"}};
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3};
        for (int i = 0; i < 3; i++) {
            TextView credit = about.findViewById(ids[i]);
            URLSpan[] links = credit.getUrls();
            assertEquals(1, links.length);
            assertEquals(credits[i][1], links[0].getURL());
            // The span's start and end offsets cut the linked part out of the text, which is
            // compared with the name.
            CharSequence linked = credit.getText().subSequence(((android.text.Spanned) credit.getText()).getSpanStart(links[0]),
                    ((android.text.Spanned) credit.getText()).getSpanEnd(links[0]));
            assertEquals(credits[i][0], linked.toString());
            // LinkMovementMethod is what lets taps on the spans reach them.
            assertTrue(credit.getMovementMethod() instanceof LinkMovementMethod);
        }
        TextView first = about.findViewById(R.id.tv1);
        // Calling the span's onClick starts a view intent for its URL, read back from the
        // activity's shadow.
        first.getUrls()[0].onClick(first);
        assertEquals("http://profiles.example/in/alan-reed/", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.backButton).performClick();
        Intent back = shadowOf(about).getNextStartedActivity();
        assertEquals(eJudgement.class.getName(), back.getComponent().getClassName());
        // Back must start eJudgement as a new task that clears the old one; the flags are compared
        // exactly.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags());
    }

    @Test
    public void dummyExpandsTheMarkedSectionsAndOpensRecentSearch() {
        Dummy dummy = Robolectric.buildActivity(Dummy.class).setup().get();
        ExpandableListView list = dummy.findViewById(R.id.lvExp);
        // The expandable list has five groups, the first named "Section 1".
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Section 1", list.getExpandableListAdapter().getGroup(0));
        dummy.findViewById(R.id.expandButton).performClick();
        // The expand button opens groups 0, 2 and 3 only; 1 and 4 stay closed.
        boolean[] marked = {true, false, true, true, false};
        for (int i = 0; i < 5; i++) {
            assertEquals("section " + (i + 1), marked[i], list.isGroupExpanded(i));
        }
        // The collapse button closes every group, whichever were open.
        dummy.findViewById(R.id.collpaseButton).performClick();
        for (int i = 0; i < 5; i++) {
            assertFalse(list.isGroupExpanded(i));
        }
        dummy.findViewById(R.id.latest).performClick();
        assertNotNull(opened(dummy, RecentSearch.class));
    }

    @Test
    public void recentSearchFiltersSuggestsAndShowsTheQueryAsAChip() {
        RecentSearch search = Robolectric.buildActivity(RecentSearch.class).setup().get();
        Spinner filters = search.findViewById(R.id.subact);
        // The spinner has 24 entries; entry 0, " Filters", is a disabled placeholder, and entries
        // keep their leading space, as " SC" at index 2 shows.
        assertEquals(24, filters.getAdapter().getCount());
        assertEquals(" Filters", filters.getSelectedItem());
        assertFalse(((ListAdapter) filters.getAdapter()).isEnabled(0));
        filters.setSelection(2);
        assertEquals(" SC", filters.getSelectedItem());

        ImageView icon = search.findViewById(R.id.searchImage);
        AutoCompleteTextView box = search.findViewById(R.id.searchAutoCompleteText);
        // Tapping the icon shows the search box and swaps the icon to the close drawable. The
        // drawables are compared by constant state because each getDrawable call returns its own
        // instance.
        icon.performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(ContextCompat.getDrawable(search, R.drawable.close_grey_lighter).getConstantState(),
                icon.getDrawable().getConstantState());
        // Suggestions match at the start of a name and after a space in it
        box.setText("code");
        // Filtering completes asynchronously, so the test waits for three suggestions before
        // reading them.
        Harness.idleUntil(() -> box.getAdapter().getCount() == 3);
        List<String> suggested = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            suggested.add(box.getAdapter().getItem(i).toString());
        }
        // The order is the adapter's: for "code", names starting with it come after ones with it
        // after a space.
        assertEquals(List.of("Indian Penal Code", "Code of Criminal Procedure", "Code of Civil Procedure"), suggested);

        box.setText("Indian Penal Code");
        // ENTER submits the query: the chip shows it, the box hides, and a "Network Call" toast
        // appears.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Chip chip = search.findViewById(R.id.searchResultsChip);
        assertEquals(View.VISIBLE, chip.getVisibility());
        assertEquals("Indian Penal Code", chip.getChipText().toString());
        assertEquals(View.GONE, box.getVisibility());
        // The toast uses a custom view, so its text is read from toastTextView instead of the
        // plain toast text.
        assertEquals("Network Call", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView)).getText());
        // The chip's close icon hides the chip again.
        chip.performCloseIconClick();
        assertEquals(View.GONE, chip.getVisibility());
    }

    @Test
    public void notepadAddsThePassedCitationOnPasteAndClears() {
        Intent withCitation = new Intent().setClassName("com.syrolin.caselaw.acts", Notepad.class.getName())
                .putExtra("citation", "2021 SCR 5");
        Notepad notepad = Robolectric.buildActivity(Notepad.class, withCitation).setup().get();
        GoEditText editor = notepad.findViewById(R.id.text);
        editor.setText("Notes: ");
        editor.setSelection(editor.length());
        ((ClipboardManager) notepad.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", "para 12"));
        // Pasting with the cursor at the end appends the clip and then a blank line and the
        // citation extra: "Notes: " + "para 12" + "\n\n" + "2021 SCR 5".
        editor.onTextContextMenuItem(android.R.id.paste);
        assertEquals("Notes: para 12\n\n2021 SCR 5", editor.getText().toString());
        notepad.findViewById(R.id.clearButton).performClick();
        // The clear button empties the editor.
        assertEquals("", editor.getText().toString());

        // extras without a citation add nothing to a paste
        Notepad other = Robolectric.buildActivity(Notepad.class, new Intent().setClassName("com.syrolin.caselaw.acts", Notepad.class.getName()).putExtra("position", 3)).setup().get();
        GoEditText otherEditor = other.findViewById(R.id.text);
        otherEditor.setText("Notes: ");
        otherEditor.setSelection(otherEditor.length());
        // The clipboard still holds "para 12" from above, so the paste adds only that clip and no
        // citation.
        otherEditor.onTextContextMenuItem(android.R.id.paste);
        assertEquals("Notes: para 12", otherEditor.getText().toString());
    }

    @Test
    public void actsSearchHasItsTwoTabs() {
        ActsSearch acts = Robolectric.buildActivity(ActsSearch.class).setup().get();
        TabLayout tabs = acts.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Act Title Search", tabs.getTabAt(0).getText());
        assertEquals("Advance Act Search", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        // Idling the main looper lets the ViewPager follow the tab selection before its current
        // item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) acts.findViewById(R.id.viewPager)).getCurrentItem());
        acts.findViewById(R.id.arrowImage).performClick();
        // The arrow image only shows a "Clicked" toast.
        assertEquals("Clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensWithoutLogicOfTheirOwnOpenFromTheirLayouts() {
        // These screens only inflate their layouts, so the checks are that each builds and shows
        // its layout's views.
        Activity summary = Robolectric.buildActivity(ActsSummaryProfile.class).setup().get();
        assertTrue(Harness.texts(summary.getWindow().getDecorView()).contains("Act Summary"));
        Activity sheets = Robolectric.buildActivity(BottomSheets.class).setup().get();
        assertEquals("Open Bottom Sheet", ((TextView) sheets.findViewById(R.id.openBottomSheet)).getText().toString());
        Activity animation = Robolectric.buildActivity(Profile_Animation.class).setup().get();
        assertNotNull(animation.findViewById(R.id.circularImageView));
        assertNotNull(animation.findViewById(R.id.editChangeRelativeLayout));
    }
}
