/*
 * Confirms a one-time code for a mobile number and, on a successful login, opens the home page
 * with the login tokens. onCreate reads the number from the launching intent, starts the SMS
 * listener and SMS Retriever, and runs a 45-second countdown. The code arrives either typed by the
 * user or through messageReceived, which fills the field and clicks Confirm. Both routes go
 * through the Confirm listener into verifyOtp, which posts the number and code with Volley and
 * branches on the parsed answer. The confirm button, progress bar and message line are shared
 * state that each step toggles so the user can retry.
 */
package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the SMS receiver's listener interface, so a received message reaches messageReceived.
 */
@Keep
public class confirmOtp extends AppCompatActivity implements OTPSmsReceiver.OTPListnerObject{

    private TextView otpmsg,failToDetectText,title;
    private FirebaseAnalytics mFirebaseAnalytics;
    private EditText otpEt;
    private Button confirm;
    private TextView timerText;
    /**
     * mobileNumber is set once in onCreate and read by the title, the request params and the home
     * page intent; calculatedTrialExpiryDate is rewritten on every verify call.
     */
    String name,mobileNumber,practiceArea,bciNo,state,calculatedTrialExpiryDate;
    /**
     * Base address; verifyOtp appends users/login to it.
     */
    String url = "https://backend.example/";
    ProgressBar progressBar;
    Animation animShow, animHide;
    ImageView back;
    /**
     * Created and started in onCreate; onDestroy cancels it.
     */
    CountDownTimer cTimer;

    /**
     * Posts the number and typed code, then routes on the server's JSON. A success with a long
     * enough token and a known usertype opens GridViewHomePage; a failure explains itself through
     * toasts and the message line. Callers disable confirm first, and each response path and the
     * error path enable it again.
     */
    private void verifyOtp() {
        otpmsg.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        String verifyUrl = url +"users/login";
        // Captured as final so the anonymous listener can put it in the intent.
        final String mobile = mobileNumber;

        // Computed before sending, so the expiry counts fourteen days from the time of the
        // request, not of the reply.
        calculatedTrialExpiryDate = calculatedTrialExpiryDate();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                verifyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Gson maps the JSON body onto LoginRegisterModel; fields absent from the
                        // body stay null, which is why success, token, usertype and status are
                        // each null-checked.
                        LoginRegisterModel logregModel = new Gson().fromJson(response, LoginRegisterModel.class);
                        // Usable again whatever the answer, so the user can retry; a login that
                        // opens the home page closes this screen.
                        confirm.setEnabled(true);
                        progressBar.setVisibility(View.GONE);

                        Boolean success = logregModel.getSuccess();
                        // A null success changes nothing further, leaving only the button and
                        // progress bar reset above.
                        if (success != null) {
                            if (success) {
                                String token = logregModel.getToken();
                                String refreshToken = logregModel.getRefreshToken();
                                Integer expiryToken = logregModel.getExpiryToken();
                                // A null token, or one of 10 characters or fewer, ends handling
                                // without leaving this screen, as does a usertype not matched below.
                                if (token!= null && token.length()>10)
                                {
                                    String usertype= logregModel.getUser().getUsertype();
                                    String id= logregModel.getUser().getId();

                                    if (usertype != null)
                                    {
                                        // Only the exact spellings listed match after trimming, so
                                        // TRIAL falls through to the toast below.
                                        if (usertype.trim().equals("Trial") || usertype.trim().equals("trial"))
                                        {
                                            Intent intent = new Intent(confirmOtp.this, GridViewHomePage.class);
                                            intent.putExtra("newUserLogin", "Existing User");
                                            intent.putExtra("id",id);
                                            intent.putExtra("token",token);
                                            intent.putExtra("refreshToken", refreshToken);
                                            intent.putExtra("expiryToken", expiryToken);
                                            intent.putExtra("mobileNumber", mobile);
                                            // The extras are the same in every branch except that
                                            // Trial sends no name. usertype is normalised to
                                            // Trial, Paid or Free, so MPP arrives as Paid and
                                            // MPPfree as Free.
                                            intent.putExtra("usertype","Trial");
                                            intent.putExtra("trialExpiryDate", calculatedTrialExpiryDate);
                                            startActivity(intent);
                                            finish();
                                            // Stops the SMS listener started in onCreate once the
                                            // login has gone through.
                                            OTPSmsReceiver.stopOTPService();
                                        }
                                        else if (usertype.trim().equals("Paid") || usertype.trim().equals("paid") || usertype.trim().equals("MPP"))
                                        {
                                            Intent intent = new Intent(confirmOtp.this, GridViewHomePage.class);
                                            intent.putExtra("newUserLogin", "Existing User");
                                            intent.putExtra("id",id);
                                            intent.putExtra("token",token);
                                            intent.putExtra("refreshToken", refreshToken);
                                            intent.putExtra("expiryToken", expiryToken);
                                            intent.putExtra("name", logregModel.getUser().getUsername());
                                            intent.putExtra("mobileNumber", mobile);
                                            intent.putExtra("usertype","Paid");
                                            intent.putExtra("trialExpiryDate", calculatedTrialExpiryDate);
                                            startActivity(intent);

                                            OTPSmsReceiver.stopOTPService();
                                            finish();
                                        }
                                        else if (usertype.trim().equals("Free") || usertype.trim().equals("free") || usertype.trim().equals("MPPfree"))
                                        {
                                            Intent intent = new Intent(confirmOtp.this, GridViewHomePage.class);
                                            intent.putExtra("newUserLogin", "Existing User");
                                            intent.putExtra("id",id);
                                            intent.putExtra("token",token);
                                            intent.putExtra("refreshToken", refreshToken);
                                            intent.putExtra("expiryToken", expiryToken);
                                            intent.putExtra("name", logregModel.getUser().getUsername());
                                            intent.putExtra("mobileNumber", mobile);
                                            intent.putExtra("usertype","Free");
                                            intent.putExtra("trialExpiryDate", calculatedTrialExpiryDate);
                                            startActivity(intent);

                                            OTPSmsReceiver.stopOTPService();
                                            finish();
                                        }
                                    }
                                }
                                // Reached on every success path. After a matched usertype,
                                // finish() has already run, so isFinishing() is true and the toast
                                // is skipped. That leaves the toast only for a null or short token
                                // or an unmatched usertype.
                                if (!isFinishing()) {
                                    Toast toast = new Toast(getApplicationContext());
                                    View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                                    ((TextView) view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                                    toast.setView(view);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                            else {
                                // success is false here. status picks the message, and the message
                                // check further down can add a second toast.
                                String status = logregModel.getStatus();

                                if (status != null) {
                                    // Only this exact text after trimming counts as a wrong code.
                                    // The field is cleared, the shake and vibration run, and the
                                    // SMS listener restarts so a later SMS can still be read.
                                    if (status.trim().equals("wrong otp")) {
                                        otpEt.setText("");
                                        confirm.setEnabled(true);
                                        Toast toast = new Toast(getApplicationContext());
                                        View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                                        ((TextView) view.findViewById(R.id.toastTextView)).setText("Invalid OTP");
                                        toast.setView(view);
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();

                                        otpmsg.setText("Enter Correct OTP");
                                        otpmsg.setTextSize(16);
                                        otpmsg.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                                        otpmsg.startAnimation(shakeError());
                                        otpEt.setText("");
                                        progressBar.setVisibility(View.GONE);

                                        OTPSmsReceiver.startOTPService(confirmOtp.this);
                                    } else {
                                        // any other status, such as a number the server doesn't know
                                        Toast toast = new Toast(getApplicationContext());
                                        View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                                        ((TextView) view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                                        toast.setView(view);
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } else {
                                    Toast toast = new Toast(getApplicationContext());
                                    View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                                    ((TextView) view.findViewById(R.id.toastTextView)).setText("Something went wrong. Please try after sometime");
                                    toast.setView(view);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                                String message = logregModel.getMessage();
                                // Checked independently of status, so a body with a status and the
                                // message error shows two toasts in a row.
                                if (message != null && message.trim().equals("error")) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast toast = new Toast(getApplicationContext());
                                    View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                                    ((TextView) view.findViewById(R.id.toastTextView)).setText("Server is undergoing maintenance. Please try after sometime");
                                    toast.setView(view);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley reports network failures, timeouts and non-2xx replies here; the
                        // button is re-enabled so the user can retry.
                        confirm.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        Toast toast = new Toast(getApplicationContext());
                        View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                        ((TextView) view.findViewById(R.id.toastTextView)).setText("Something went wrong");
                        toast.setView(view);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body.
                Map<String, String> params = new HashMap<String, String>();
                // Requires mobileNumber to have come from the launching intent. If it is null,
                // toString() throws here.
                params.put("contactno", mobileNumber.toString());
                // Sent as typed. The only check before sending is the empty test in the confirm
                // listener, so spaces or letters reach the server.
                params.put("otp", otpEt.getText().toString());
                return params;
            }
        };
        // Queued through VolleySingleton. Volley delivers the response to the listeners on the
        // main thread, after verifyOtp has returned.
        VolleySingleton.getInstance(confirmOtp.this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the moment fourteen days from now as text. Calendar.add carries across month ends:
     * from day 25 of a 30-day month it lands on day 9 of the next month. The quoted T and Z are
     * literal characters, so the fields come from the device's default time zone with no offset
     * written.
     */
    public String calculatedTrialExpiryDate() {
        SimpleDateFormat dateFormat2 = new
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'");
        Calendar dateExpireOrigin = Calendar.getInstance();
        Date date = new Date();
        dateExpireOrigin.setTime(date);
        Date dateExpire = dateExpireOrigin.getTime();
        String strActualTrx2 = dateFormat2.format(dateExpire);

        dateExpireOrigin.add(Calendar.DAY_OF_MONTH, 14);
        dateExpire = dateExpireOrigin.getTime();
        strActualTrx2 = dateFormat2.format(dateExpire);
        return strActualTrx2;
    }

    @Override
    public void messageReceived(String message) {
        try {
            // A message with no colon throws ArrayIndexOutOfBoundsException, and one with fewer
            // than four characters after the colon throws StringIndexOutOfBoundsException. Both,
            // and a null message, fall to the catch and its toast.
            String otp = message.split(":")[1].trim().substring(0, 4);
            confirm.setEnabled(false);
            otpEt.setText(otp);

            otpEt.setSelection(otpEt.getText().length());
            // Runs the same confirm listener as a tap, which checks for empty input and calls
            // verifyOtp.
            confirm.performClick();
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = new Toast(getApplicationContext());
            View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
            ((TextView) view.findViewById(R.id.toastTextView)).setText("Unable to auto-detect OTP. Please enter it manually.");
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        OTPSmsReceiver.stopOTPService();
        finish();
    }

    @Override
    protected void onDestroy() {
        // cTimer is set in onCreate. Cancelling it stops onTick and onFinish from touching the
        // views of a destroyed screen.
        cTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);

        // Started here and restarted after an empty or wrong code; onBackPressed and a successful
        // login stop it.
        OTPSmsReceiver.startOTPService(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        timerText = findViewById(R.id.timerr);
        failToDetectText = findViewById(R.id.failToDetectText);
        title = findViewById(R.id.title);
        confirm =  findViewById(R.id.confirm);
        otpEt = findViewById(R.id.otp);
        otpmsg = findViewById(R.id.msg);
        progressBar = findViewById(R.id.progressBar);

        animShow = AnimationUtils.loadAnimation( this, R.anim.show_translate);
        animHide = AnimationUtils.loadAnimation( this, R.anim.hide_translate );

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        confirm.setEnabled(true);
        if (extras != null)
        {
            // mobileNumber stays null when the intent has no extras. The title and the request
            // body both read it.
            mobileNumber = intent.getStringExtra("mobileNumber");
        }

        // Before Lollipop the indeterminate drawable is tinted through DrawableCompat; from
        // Lollipop on, a SRC_IN colour filter gives the same amber.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getApplicationContext(),R.color.amber));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.amber), PorterDuff.Mode.SRC_IN);
        }

        // Shows the number the code was sent to; a null number leaves the title empty.
        title.setText(mobileNumber);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Count down 45 seconds, then show the fail-to-detect text
        cTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 44980 ms remaining shows 44.
                timerText.setText("Seconds remaining: " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Only a hint; the field and Confirm stay usable after the countdown ends.
                failToDetectText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
            }
        }.start();

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled first to stop a double submission. It is enabled again on empty input,
                // on any answer from the server and on a request error.
                confirm.setEnabled(false);
                // Hiding the keyboard is best effort. Any failure, such as a missing layout, is
                // ignored so the submit still goes ahead.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    LinearLayout layout = findViewById(R.id.main_linear_layout);
                    imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                } catch (Exception e) {
                    //to do nothing
                }
                // matches("") is true only for an empty field; a field of spaces goes on to
                // verifyOtp.
                if (otpEt.getText().toString().matches("")) {
                    otpEt.setText("");
                    confirm.setEnabled(true);
                    Toast toast = new Toast(getApplicationContext());
                    View view1 = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                    ((TextView) view1.findViewById(R.id.toastTextView)).setText("Enter OTP");
                    toast.setView(view1);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    otpmsg.setText("Enter OTP");
                    otpmsg.setTextSize(16);
                    confirm.setEnabled(true);
                    otpmsg.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                    otpmsg.startAnimation(shakeError());
                    otpEt.setText("");
                    // Restarted so an SMS arriving after this prompt can still fill the field.
                    OTPSmsReceiver.startOTPService(confirmOtp.this);
                }
                else {
                    verifyOtp();
                }
            }
        });

        // Asks Play services to start listening for an incoming verification SMS; the outcome is
        // reported asynchronously through the listeners below.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // API successfully started
            }
        });

        // Shows a toast only. The typed route through Confirm still works without the retriever.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Fail to start API
                Toast toast = new Toast(getApplicationContext());
                View view = LayoutInflater.from(confirmOtp.this).inflate(R.layout.my_toast, null);
                ((TextView) view.findViewById(R.id.toastTextView)).setText("Unable to auto-detect OTP. Please enter it manually.");
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Builds a horizontal shake of 20 pixels to the right, run through CycleInterpolator(10) so it
     * swings back and forth ten times within 500 ms. Each call also vibrates for one second, so
     * both the empty and the wrong-code paths buzz as well as shake.
     */
    public TranslateAnimation shakeError() {
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(10));
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(1000);
        return shake;
    }
}
