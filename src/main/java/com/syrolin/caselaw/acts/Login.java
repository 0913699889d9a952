/*
 * Validates a typed mobile number and POSTs it to the server's users/sendotp endpoint, then routes
 * by the status string in the reply. The click handler checks the number, and sendOtp disables the
 * button and queues the request; each callback turns the button back on. A "user exists" reply
 * opens confirmOtp and a "user undefined" reply opens MainActivity, both carrying the number, and
 * both finish this screen so Back does not return here. Any other status only shows a toast, and a
 * network failure offers a Reload action that repeats the same request.
 */
package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the mobile number and has the server send an OTP to it. An existing user goes on to
 * confirmOtp, a new one to the sign-up form in MainActivity.
 */
@Keep
public class Login extends AppCompatActivity {
    EditText mobileNumberEditText;
    Button sendOtpButton;
    LinearLayout loginLayout;
    /**
     * Base address; sendOtp appends the endpoint path to it.
     */
    String url = "https://legalportal.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);
        sendOtpButton = (Button) findViewById(R.id.sendOtpButton);
        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so stray spaces typed before or after the number are ignored.
                String mobileNumber = mobileNumberEditText.getText().toString().trim();
                // matches() tests the whole string, so only exactly ten digits pass: "9876543210"
                // is sent, while "98765 43210" or "+919876543210" gets the toast.
                if (mobileNumber.matches("[0-9]{10}")) {
                    sendOtp(mobileNumber);
                } else {
                    showToast("Enter a valid 10 digit mobile number");
                }
            }
        });
    }

    private void showToast(String message) {
        Toast toast = new Toast(getApplicationContext());
        View layout = LayoutInflater.from(Login.this).inflate(R.layout.my_toast, null);
        TextView text = layout.findViewById(R.id.toastTextView);
        text.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void sendOtp(final String mobileNumber) {
        // Disabled while the request is in flight so repeated taps do not queue duplicate OTP
        // requests; both callbacks enable it again.
        sendOtpButton.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "users/sendotp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        sendOtpButton.setEnabled(true);
                        LoginRegisterModel otpReply = new Gson().fromJson(response, LoginRegisterModel.class);
                        String status = otpReply.getStatus();
                        // The status is trimmed before comparing, so "user exists " with a
                        // trailing space still counts as an existing user.
                        if (status != null && status.trim().equals("user exists")) {
                            Intent intent = new Intent(Login.this, confirmOtp.class);
                            intent.putExtra("mobileNumber", mobileNumber);
                            startActivity(intent);
                            finish();
                        } else if (status != null && status.trim().equals("user undefined")) {
                            Intent intent = new Intent(Login.this, MainActivity.class);
                            intent.putExtra("mobileNumber", mobileNumber);
                            // The raw reply text goes along as well, for MainActivity to read.
                            intent.putExtra("response", response);
                            startActivity(intent);
                            finish();
                        } else {
                            showToast("Something went wrong. Please try after sometime");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendOtpButton.setEnabled(true);
                        // LENGTH_INDEFINITE keeps the bar shown until the user acts; Reload calls
                        // sendOtp again with the same number, which disables the button again.
                        Snackbar.make(loginLayout, "Could not connect to server. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Reload", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendOtp(mobileNumber);
                            }
                        }).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these params as a form-encoded POST body, here under the key
                // contactno.
                Map<String, String> params = new HashMap<String, String>();
                params.put("contactno", mobileNumber);
                return params;
            }
        };
        // A new request queue is created for every send.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
