package com.syrolin.caselaw.acts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the server stand-in, waiting for the app's network replies, a signed-in user. */
final class Harness {
    private Harness() {
    }

    /** Starts the server stand-in (once) and forgets the users of earlier tests. */
    static void server() {
        // Names stay resolved for the run: the JVM reads the hosts file through an interruptible channel, so a
        // lookup now and then fails on a Volley thread of a queue started twice (NotificationCaseProfile), and
        // the failure is kept for 10 s.
        java.security.Security.setProperty("networkaddress.cache.ttl", "-1");
        StubServer.start();
        StubServer.reset();
    }

    /** Closes the server stand-in's socket, so that the app's requests fail as with no network; up() opens it again. */
    static void down() {
        try {
            ((java.net.ServerSocket) System.getProperties().get("stub.server.socket")).close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the server stand-in again after down(), keeping its users. */
    static void up() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds (Volley posts its replies there), or fails after 20 s. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last OTP the server stand-in sent to the number, as the app reads it from the SMS. */
    static String lastOtp(String mobile) {
        List<String> sms = StubServer.outbox(mobile);
        String body = sms.get(sms.size() - 1);
        return body.substring(body.indexOf(':') + 1).trim().substring(0, 4);
    }

    /** A POST of form fields to the server stand-in, as the app sends them; returns the JSON reply. */
    static JsonObject post(String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("https://legalportal.example/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a Trial consumer account on the server stand-in for the number. */
    static void signUp(String mobile, String name) {
        post("users/sendotp", "contactno", mobile);
        Calendar trialEnd = Calendar.getInstance();
        trialEnd.add(Calendar.DATE, 14);
        post("users/signup", "username", name, "contactno", mobile, "useridentity", "Consumer",
                "otp", lastOtp(mobile),
                "trialexpirydate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(trialEnd.getTime()));
    }

    /**
     * Logs the number in on the server stand-in and opens the home page as confirmOtp does after a login,
     * which keeps the session in the app's statics and prefs; returns the home page once it has loaded.
     */
    static ActivityController<GridViewHomePage> signIn(String mobile) {
        post("users/sendotp", "contactno", mobile);
        JsonObject reply = post("users/login", "contactno", mobile, "otp", lastOtp(mobile));
        JsonObject user = reply.getAsJsonObject("user");
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.syrolin.caselaw.acts", GridViewHomePage.class.getName())
                .putExtra("newUserLogin", "Existing User")
                .putExtra("id", user.get("_id").getAsString())
                .putExtra("token", reply.get("token").getAsString())
                .putExtra("refreshToken", reply.get("refreshToken").getAsString())
                .putExtra("expiryToken", reply.get("expiryToken").getAsInt())
                .putExtra("mobileNumber", mobile)
                .putExtra("usertype", user.get("usertype").getAsString())
                .putExtra("trialExpiryDate", user.get("trialexpirydate").getAsString());
        ActivityController<GridViewHomePage> home;
        // Holding the stand-in's lock keeps its replies back until the page is shown and has its menu, as on a
        // phone; else a fast reply can reach setCount before the menu exists.
        synchronized (StubServer.class) {
            home = Robolectric.buildActivity(GridViewHomePage.class, intent).setup();
        }
        idleUntil(() -> home.get().findViewById(R.id.loadProgressBar).getVisibility() == View.GONE);
        return home;
    }

    /** Starts the activity of an intent that the app started, as the phone would. */
    static <T extends Activity> T open(Class<T> type, Intent started) {
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + started);
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The texts of the visible TextViews (buttons and edit boxes too) under the view, in order. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
