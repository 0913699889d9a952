/*
 * Runs the sign-up screen for two kinds of user, a lawyer with name, BCI number, practice area and
 * state or a consumer with a name only, and checks a one-time password against a mobile number
 * passed in by the launching intent. onCreate finds the views, fills both spinners behind a
 * disabled hint row, starts OTP listening and SmsRetriever, and wires the switch that picks which
 * fields show. sendResponse validates the form and, when it passes, calls sendOTP, which posts the
 * values to the signup endpoint through Volley. A success reply with usable tokens opens
 * GridViewHomePage with the user's data and closes this screen. A wrong OTP, a reply with no
 * success value or a network error restarts OTP listening instead. Submit is disabled while a
 * submission runs, and the failure branches enable it again.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity behind the sign-up form. It implements OTPSmsReceiver.OTPListnerObject; its
 * messageReceived pulls a four-character code out of an SMS text and puts it in the OTP box.
 */
@Keep
public class MainActivity extends AppCompatActivity implements
        OTPSmsReceiver.OTPListnerObject {
    /**
     * Disabled by sendResponse as each submission starts. The failure branches of sendResponse and
     * sendOTP enable it again, and so does every switch toggle.
     */
    Button submitButton;
    /**
     * Labels above the inputs. sendResponse rewrites their text and colour to report errors, and
     * mobileNumber, hidden at start, is shown only to report a mobile number that is not 10
     * characters.
     */
    TextView name, mobileNumber, bciNo, practiceArea, state, enterOtpTextView, userPolicyView, privacyPolicyView;
    EditText enterName, enterMobileNumber, enterBciNo, enterOtpEditBox;
    Spinner enterPracticeArea;
    Spinner enterState;
    /**
     * Both adapters are built in onCreate with overrides that grey out and disable position 0, the
     * hint row.
     */
    ArrayAdapter practiceAreaAdapter;
    ArrayAdapter stateAdapter;
    CheckBox agreeCheckBox;
    Switch simpleSwitch;
    ScrollView scrollView;
    /**
     * Static holder for the indefinite connection-error snackbar that the Volley error listener in
     * sendOTP builds, whose Reload action resends.
     */
    static Snackbar snackbarRegister;
    ConstraintLayout constraintLayout;
    /**
     * Set to this in onCreate. The error listener in sendOTP uses it to find the root layout that
     * the snackbar attaches to.
     */
    static MainActivity mainActivity;
    Context context;
    private FirebaseAnalytics mFirebaseAnalytics;

    String isLawyerString;
    /**
     * Posted as useridentity when the switch is on at submission; consumerIdentity below is posted
     * when it is off.
     */
    final String lawyerIdentity = "Lawyer";
    final String consumerIdentity = "Consumer";
    /**
     * Text put on the OTP label, in the error colour, when the server reports a wrong OTP.
     */
    final String inCorrectOtp = "Enter Correct OTP";
    /**
     * Reassigned at the start of each sendOTP call, so the trialexpirydate posted to the server
     * and the one handed to the home screen are the same string.
     */
    String calculatedTrialExpiryDate;

    /**
     * Read from the launching intent's "mobileNumber" extra. sendResponse requires it to be
     * exactly 10 characters, and sendOTP posts it as contactno and forwards it to the home screen.
     */
    String intentMobileNumber;
    String intentResponse;
    boolean isLawyer = true;
    /**
     * Snapshot of the switch state taken at the start of each sendResponse call; true selects the
     * lawyer checks.
     */
    boolean isLegalProfessional;

    /**
     * Base address; sendOTP appends "users/signup" to reach the signup endpoint.
     */
    String url = "https://legalportal.example/";
    /**
     * Entry 0, "Select one", is the hint row. The adapter disables it and shows it grey, and
     * sendResponse rejects a submission while it is still selected.
     */
    String[] practiceAreaArray = { "Select one","Accident Claims", "Administrative Law", "Arbitration & Mediation", "Armed Forces", "Banking & Finance", "Company Law", "Civil & Criminal", "Competition/ Monopoly", "Contracts", "Constitution of India", "Criminal", "Deeds & Conveyance", "Environmental Law", "Family", "Goods & Services", "Immigration", "Information Technology", "Insurance", "Intellectual Property", "International", "Juvenile", "Labour & Service", "Law of Medicine", "Law of Torts", "Legal Process Outsourcing", "Maritime", "Media & Entertainment", "Other Civil", "Property & Real Estate", "Public Interest Litigation", "Sports", "Taxation", "Wills & Trusts", "Women & Children" };
    /**
     * Same layout as the practice area list: "Select one" at index 0 is the hint, and the real
     * choices follow it.
     */
    String[] stateArray =  { "Select one","Maharashtra", "Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli", "Daman and Diu", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Odisha", "Puducherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal" };
    List<String> practiceAreaList = new ArrayList<String>();
    List<String> stateList = new ArrayList<String>();
    /**
     * Set in onCreate to list size minus one, the count of real choices once the hint row is left
     * out.
     */
    int practiceAreaListsize = 0;
    int stateListsize = 0;

    /**
     * Opened by the privacy policy link in PrivacyPolicyWebView; textUserPolicyUrl below is opened
     * the same way by the user policy link.
     */
    final String textPolicyUrl = "https://legalportal.example/lawyer_terms#privacy_policy";
    final String textUserPolicyUrl = "https://legalportal.example/lawyer_terms";


    /**
     * Scrolls so the OTP label is at the top of the scroll view. Posting the runnable defers the
     * scroll until work already queued on the view has run, so getTop reads the label's position
     * after the text and colour changes made just before the call.
     */
    private final void focusOnView(){

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, enterOtpTextView.getTop());
            }
        });
    }
    /**
     * Linear scan over the spinner's items that returns the last position equal to myString, or 0
     * when none match. Position 0 is the hint row, so a value not in the list resets the spinner
     * to "Select one". Example: "Goa" in the state spinner returns 12.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }
    /**
     * Copies every form value into a final local before building the request. getParams and the
     * wrong-OTP branch use these copies rather than the live fields, so edits made while the
     * request is pending do not change what is sent or restored.
     */
    private void sendOTP()
    {

        String registerUrlRequest = url + "users/signup";
        final String name = enterName.getText().toString();
        final String bciNumber = enterBciNo.getText().toString();
        final String practiceAreaValue = enterPracticeArea.getSelectedItem().toString();
        final String stateValue = enterState.getSelectedItem().toString();
        final String otp = enterOtpEditBox.getText().toString();
        final boolean isLawyerSelected = simpleSwitch.isChecked();
        // Computed once per submission as the current time plus seven days, then used both as a
        // request parameter and as an extra for the home screen.
        calculatedTrialExpiryDate = calculatedTrialExpiryDate();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, registerUrlRequest,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int statusCode = 0;
                        Gson gson = new Gson();
                        // Parses the reply body into LoginRegisterModel. isLogin can be null, and
                        // that case falls through to the final else branch below.
                        LoginRegisterModel loginRegisterObject = gson.fromJson(response, LoginRegisterModel.class);
                        Boolean isLogin = loginRegisterObject.getSuccess();

                        if (isLogin != null) {
                            if (isLogin == true) {
                                String token = loginRegisterObject.getToken();
                                String refreshToken = loginRegisterObject.getRefreshToken();
                                Integer expiryToken = loginRegisterObject.getExpiryToken();
                                String id = loginRegisterObject.getUser().getId();
                                String usertype = loginRegisterObject.getUser().getUsertype();
                                // The home screen opens only when both tokens are non-null and
                                // longer than 10 characters and expiryToken is positive. Any other
                                // reply leaves the user here with submit enabled again.
                                if (token != null && refreshToken != null) {
                                    if (token.length() > 10 && refreshToken.length() > 10 && expiryToken > 0) {
                                        // Name, BCI number, practice area and state are read live
                                        // from the form here. Id, tokens, usertype and the trial
                                        // expiry come from the reply or from this call, and the
                                        // mobile number comes from the intent.
                                        Intent intent = new Intent(MainActivity.this, GridViewHomePage.class);
                                        intent.putExtra("id", id);
                                        intent.putExtra("name", enterName.getText().toString());
                                        intent.putExtra("token", token);
                                        intent.putExtra("refreshToken", refreshToken);
                                        intent.putExtra("expiryToken", expiryToken);
                                        intent.putExtra("usertype", usertype);
                                        intent.putExtra("mobileNumber", intentMobileNumber);
                                        intent.putExtra("bciNo",enterBciNo.getText().toString());
                                        intent.putExtra("practiceArea",enterPracticeArea.getSelectedItem().toString());
                                        intent.putExtra("state",enterState.getSelectedItem().toString());
                                        intent.putExtra("newUserLogin","New User");
                                        intent.putExtra("trialExpiryDate",calculatedTrialExpiryDate);
                                        startActivity(intent);
                                        // OTP listening is stopped before finish, matching
                                        // onBackPressed, so this screen no longer has the receiver
                                        // service running once it closes.
                                        OTPSmsReceiver.stopOTPService();
                                        finish();
                                    }
                                    else {
                                        submitButton.setEnabled(true);
                                    }
                                }
                                else
                                    {
                                    submitButton.setEnabled(true);
                                }
                            } else if (isLogin == false) {
                                // A refused signup re-enables submit first, before the status and
                                // message are examined.
                                submitButton.setEnabled(true);
                                String resultForOtpStatus = loginRegisterObject.getStatus();
                                if (resultForOtpStatus != null) {

                                    // Only this status is trimmed and lowercased before comparing,
                                    // so "Wrong OTP " matches. The two statuses below are compared
                                    // trimmed but case-sensitive.
                                    if (resultForOtpStatus.trim().toLowerCase().equals("wrong otp")) {
                                        // Restarts listening so a fresh code can auto-fill. The
                                        // OTP box is then cleared, the captured name and lawyer
                                        // fields are written back, the label shakes and turns red
                                        // with inCorrectOtp, the view scrolls to it and a toast
                                        // appears.
                                        OTPSmsReceiver.startOTPService(MainActivity.this);
                                        submitButton.setEnabled(true);
                                        enterOtpTextView.startAnimation(shakeError());
                                        enterOtpEditBox.setText("");
                                        // Uses the switch state captured at submission, not the
                                        // current one, to decide whether the lawyer fields are
                                        // restored.
                                        if (isLawyerSelected) {
                                           enterBciNo.setText(bciNumber);
                                            // getIndex maps the captured text back to a position,
                                            // so each spinner returns to the choice that was
                                            // submitted.
                                            enterState.setSelection(getIndex(enterState, stateValue));
                                            enterPracticeArea.setSelection(getIndex(enterPracticeArea, practiceAreaValue));
                                        }

                                        enterName.setText(name);
                                        enterOtpTextView.setText(inCorrectOtp);
                                        focusOnView();
                                        enterOtpTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                                        Toast toast = new Toast(getApplicationContext());
                                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                                        View layout = inflater.inflate(R.layout.my_toast, null);
                                        TextView text = layout.findViewById(R.id.toastTextView);
                                        text.setText("OTP entered is invalid ");
                                        toast.setView(layout);//setting the view of custom toast layout
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();


                                    }
                                   else if (resultForOtpStatus.trim().equals("user exists")) {

                                    }
                                   else if (resultForOtpStatus.trim().equals("user undefined")) {



                                    }
                                }
                                // The message is checked separately from the status, so one
                                // refused reply can trigger both the wrong-OTP handling and this
                                // maintenance toast.
                                String errorCheck = loginRegisterObject.getMessage();
                                if (errorCheck != null) {
                                    if (errorCheck.trim().equals("error")) {
                                        Toast toast = new Toast(getApplicationContext());
                                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                                        View layout = inflater.inflate(R.layout.my_toast, null);
                                        TextView text = layout.findViewById(R.id.toastTextView);
                                        text.setText("Server is undergoing maintenance. Please try after sometime");
                                        toast.setView(layout);//setting the view of custom toast layout
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }
                            }
                        }
                        else {
                            // Reply with no success value: restart OTP listening and re-enable
                            // submit, with no message to the user.
                            OTPSmsReceiver.startOTPService(MainActivity.this);
                            submitButton.setEnabled(true);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this when the request fails, for example with no connection
                        // or an HTTP error status. Listening restarts and submit is enabled again
                        // before the snackbar is shown.
                        OTPSmsReceiver.startOTPService(MainActivity.this);
                        submitButton.setEnabled(true);
                        // LENGTH_INDEFINITE keeps the snackbar up until it is acted on. Reload
                        // calls sendOTP again, which re-reads the form at that moment and computes
                        // a new trial expiry.
                        snackbarRegister = Snackbar.make(mainActivity.findViewById(R.id.constraintLayoutt), "Could not connect to server. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Reload", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendOTP();
                            }
                        });
                        snackbarRegister.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if (isLawyerSelected) {
                    params.put("username", name);
                    params.put("contactno", intentMobileNumber);
                    params.put("bcienrollmentno", bciNumber);
                    params.put("practicearea", practiceAreaValue);
                    params.put("state", stateValue);
                    params.put("useridentity", lawyerIdentity);
                    params.put("otp", otp);
                    params.put("trialexpirydate",calculatedTrialExpiryDate);


                } else {
                    params.put("username", name);
                    params.put("contactno", intentMobileNumber);
                    params.put("useridentity", consumerIdentity);
                    params.put("otp", otp);
                    params.put("trialexpirydate",calculatedTrialExpiryDate);


                }


                return params;
            }

        };
        // Adds the request to the shared queue from VolleySingleton. The response or error
        // listener above runs later on the main thread, so sendOTP returns before any result is
        // known.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Parses a fixed timestamp rather than the clock. Splitting on "-" gives year, month and a
     * third part whose first two characters are the day, taken before the "T". GregorianCalendar
     * counts months from 0. The date is shifted 13 days and formatted with the shared pattern; the
     * time of day is midnight local, since the constructor sets no time, so the result is the same
     * on every call.
     */
    public String calculateTrailExpiryDate()
    {
        String inputString = "2018-11-31T10:06:59.079Z";

        inputString = inputString.trim().trim();

        String[] splited = inputString.split("-");

        int year = Integer.parseInt(splited[0]);
        int month = Integer.parseInt(splited[1]);
        int day = Integer.parseInt(splited[2].substring(0, 2));

        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'");

        Calendar calendar = new GregorianCalendar(year, month, day);
        calendar.add(Calendar.DAY_OF_YEAR, 13);
        String formattedDate = originalFormat.format(calendar.getTime());

        return formattedDate;



    }
    /**
     * Returns the current time plus five days as a string. Both parse calls only check that the
     * string reads back under the same pattern; a ParseException is printed, and the string is
     * returned either way.
     */
    public String calculateTrailExpiryDateOfNewUser()
    {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date()); // Current date
        calendar.add(Calendar.DAY_OF_MONTH, 5); // Adding 5 days
        String output = df.format(calendar.getTime());
        try {
            df.parse(output);
            df.parse(output);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;

        }
        /**
         * Current time plus seven days, formatted with the same pattern. For example, a call at
         * 10:00 gives a string for 10:00 on the day one week later.
         */
        public String calculatedTrialExpiryDate()
        {

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'");
            Calendar calendar = Calendar.getInstance();
            Date currentTime = new Date();
            calendar.setTime(currentTime); // Current date
            String s = df.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 7); // Adding 7 days
            String output = df.format(calendar.getTime());

            return  output;

        }

    /**
     * Takes the text after the first colon, trims it and keeps its first four characters. Example:
     * "Your code is: 4821. Do not share" gives " 4821. Do not share", then "4821. Do not share"
     * after trim, then "4821". A message with no colon, or fewer than four characters after it,
     * throws; the catch shows a toast and leaves the box unchanged.
     */
    @Override
    public void messageReceived(String message) {

        try {
            String otpCode = message.split(":")[1].trim().substring(0, 4);
            enterOtpEditBox.setText(otpCode);
            // Puts the cursor after the filled code so further typing appends to it.
            enterOtpEditBox.setSelection(enterOtpEditBox.getText().length());
        }
        catch (Exception e)

        {
            e.printStackTrace();
            Toast toast = new Toast(getApplicationContext());
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View layout = inflater.inflate(R.layout.my_toast, null);
            TextView text = layout.findViewById(R.id.toastTextView);
            text.setText("Exception in detecting OTP");
            toast.setView(layout);//setting the view of custom toast layout
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }

    }
    /**
     * Parses the same fixed timestamp as calculateTrailExpiryDate and measures milliseconds before
     * and after adding 13 days. millis1 - millis2 is negative, integer division by 86,400,000
     * (milliseconds per day) truncates toward zero, and Math.abs turns the sign positive. A shift
     * of exactly 13 × 86,400,000 ms gives -13, and the method returns 13.
     */
    public int numberOfDaysLeftForTrial(){
        String inputString = "2018-11-31T10:06:59.079Z";

        inputString = inputString.trim().trim();

        String[] splited = inputString.split("-");

        int year = Integer.parseInt(splited[0]);
        int month = Integer.parseInt(splited[1]);
        int day = Integer.parseInt(splited[2].substring(0, 2));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'");
        Calendar calendar = new GregorianCalendar(year, month, day);

        // Obtaining date's time in milliseconds
        long millis1 = calendar.getTimeInMillis();

        // Adding 13 days to the date
        calendar.add(Calendar.DAY_OF_YEAR, 13);
        // Obtaining the shifted date's time in milliseconds
        long millis2 = calendar.getTimeInMillis();

        // Finding difference between dates in days
        long difference = millis1 - millis2;

        int days = (int) (difference / (86400000L));
        int numberOfDaysLeftOfTrial = Math.abs(days);
        return numberOfDaysLeftOfTrial;
    }

    /**
     * Runs the default back handling, then stops OTP listening and finishes, so leaving this way
     * also ends the receiver service that onCreate started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OTPSmsReceiver.stopOTPService();
        finish();

    }

    /**
     * setContentView must come before any findViewById, or the lookups return null. OTP listening
     * starts at once, and SmsRetriever is started at the end so the SMS path is ready while the
     * form is filled in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        OTPSmsReceiver.startOTPService(MainActivity.this);
        this.scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        submitButton = (Button) findViewById(R.id.submitButton);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        name = (TextView) findViewById(R.id.name);
        mobileNumber = (TextView) findViewById(R.id.mobilenumber);
        bciNo = (TextView) findViewById(R.id.bci_no);
        practiceArea = (TextView) findViewById(R.id.practice_area);
        state = (TextView) findViewById(R.id.state);
        enterName = (EditText) findViewById(R.id.enterName);
        enterMobileNumber = (EditText) findViewById(R.id.enterMobileNumber);
        enterBciNo = (EditText) findViewById(R.id.enterBciNumber);
        enterPracticeArea = (Spinner) findViewById(R.id.enterPracticeArea);
        enterState = (Spinner) findViewById(R.id.enterSate);
        enterOtpTextView = (TextView) findViewById(R.id.enterOtpTextView);
        enterOtpEditBox = (EditText) findViewById(R.id.enterOtpEditBox);
        simpleSwitch = (Switch) findViewById(R.id.simpleSwitch);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree);
        userPolicyView = (TextView) findViewById(R.id.textuserpolicy);
        privacyPolicyView = (TextView) findViewById(R.id.textpolicy);
        // Published for the Volley error listener, which finds the snackbar's root layout through
        // this reference.
        mainActivity = this;
        constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutt);

        // Copies the arrays into ArrayLists that back the two spinner adapters.
        practiceAreaList = new ArrayList<String>(Arrays.asList(practiceAreaArray));
        stateList = new ArrayList<String>(Arrays.asList(stateArray));
        practiceAreaListsize = practiceAreaList.size()-1;
        stateListsize = stateList.size()-1;


           // Dropdown rows are coloured by position: the hint row grey, the others black.
           // isEnabled returning false for position 0 stops the hint from being picked in the
           // dropdown, although setSelection(0) still shows it when the screen opens.
           practiceAreaAdapter = new ArrayAdapter<String>(MainActivity.this,android.R.layout.simple_spinner_item, practiceAreaList)
        {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // The cast assumes each dropdown row's root view is a TextView, which holds for
                // the spinner_itemm layout set below.
                TextView tv = (TextView) view;
                if(position==0)
                {
                    //Gray color hint
                    tv.setTextColor(Color.GRAY);
                }
                else
                {
                    //Black color regular
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0)
                {
                    //Disable the first item from the list
                    return false;
                }
                return true;
            }
        };
        // Open dropdown rows use spinner_itemm, while the closed spinner shows its selected item
        // with simple_spinner_item.
        practiceAreaAdapter.setDropDownViewResource(R.layout.spinner_itemm);
        enterPracticeArea.setAdapter(practiceAreaAdapter);
        // Starts on the hint row, which sendResponse rejects until a real area is chosen.
        enterPracticeArea.setSelection(0);
        enterPracticeArea.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        String item = (String)parent.getItemAtPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });



        // Same hint handling as the practice area adapter: grey and disabled at position 0, black
        // and selectable after it.
        stateAdapter = new ArrayAdapter<String>(MainActivity.this,android.R.layout.simple_spinner_item, stateList)
        {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position==0)
                {
                    //Gray color hint
                    tv.setTextColor(Color.GRAY);
                }
                else
                {
                    //Black color regular
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if(position == 0)
                {
                    //Disable the first item from the list
                    return false;
                }
                return true;
            }
        };
        stateAdapter.setDropDownViewResource(R.layout.spinner_itemm);
        enterState.setAdapter(stateAdapter);
        // Starts on "Select one", so the state check in sendResponse fails until the user picks a
        // state.
        enterState.setSelection(0);
        enterState.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = (String)parent.getItemAtPosition(position);

            }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });



        // The mobile number row stays hidden because the number arrives through the intent; its
        // label shows only to report a number that is not 10 digits. The lawyer fields show at
        // start, the same set the switch's checked state shows.
        mobileNumber.setVisibility(View.GONE);
        enterMobileNumber.setVisibility(View.GONE);
        name.setVisibility(View.VISIBLE);
        bciNo.setVisibility(View.VISIBLE);
        practiceArea.setVisibility(View.VISIBLE);
        state.setVisibility(View.VISIBLE);
        enterName.setVisibility(View.VISIBLE);
        enterBciNo.setVisibility(View.VISIBLE);
        enterPracticeArea.setVisibility(View.VISIBLE);
        enterState.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        enterName.setVisibility(View.VISIBLE);

        // Both branches first hide the fields and then show a set. On (lawyer), all four labels
        // and their inputs end up visible; off, only the name label and input stay visible. Each
        // toggle also enables submit.
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    name.setVisibility(View.GONE);
                    bciNo.setVisibility(View.GONE);
                    practiceArea.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                    enterName.setVisibility(View.GONE);
                    enterBciNo.setVisibility(View.GONE);
                    enterPracticeArea.setVisibility(View.GONE);
                    enterState.setVisibility(View.GONE);
                    name.setVisibility(View.VISIBLE);
                    bciNo.setVisibility(View.VISIBLE);
                    practiceArea.setVisibility(View.VISIBLE);
                    state.setVisibility(View.VISIBLE);
                    enterName.setVisibility(View.VISIBLE);
                    enterBciNo.setVisibility(View.VISIBLE);
                    enterPracticeArea.setVisibility(View.VISIBLE);
                    enterState.setVisibility(View.VISIBLE);
                }
                else
                {
                    name.setVisibility(View.GONE);
                    bciNo.setVisibility(View.GONE);
                    practiceArea.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                    enterName.setVisibility(View.GONE);
                    enterBciNo.setVisibility(View.GONE);
                    enterPracticeArea.setVisibility(View.GONE);
                    enterState.setVisibility(View.GONE);
                    name.setVisibility(View.VISIBLE);
                    enterName.setVisibility(View.VISIBLE);
                }
                submitButton.setEnabled(true);

            }
        });

        submitButton.setVisibility(View.VISIBLE);
        // Reads two extras: "response" is stored in intentResponse, and "mobileNumber" becomes
        // intentMobileNumber, which sendResponse and sendOTP depend on.
        Intent intent = getIntent();
        intentResponse = intent.getStringExtra("response");
        intentMobileNumber= intent.getStringExtra("mobileNumber");



        // Both policy links open PrivacyPolicyWebView, passing the page address and a title as the
        // "url" and "header" extras.
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentRegister = new Intent(MainActivity.this, PrivacyPolicyWebView.class);
                intentRegister.putExtra("url",textPolicyUrl);
                intentRegister.putExtra("header","Privacy Policy");
                startActivity(intentRegister);
            }
        });
        userPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentRegister = new Intent(MainActivity.this, PrivacyPolicyWebView.class);
                intentRegister.putExtra("url",textUserPolicyUrl);
                intentRegister.putExtra("header","User Policy");
                startActivity(intentRegister);
            }
        });

        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);

        // Starts SmsRetriever, which waits for a matching SMS message.
        Task<Void> task = client.startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
            }
        });

        // If SmsRetriever fails to start, no code is filled in automatically, and the toast asks
        // the user to type the OTP.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failed to start retriever
                Toast toast = new Toast(getApplicationContext());
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                View layout = inflater.inflate(R.layout.my_toast, null);
                TextView text = layout.findViewById(R.id.toastTextView);
                text.setText("Unable to auto-detect OTP. Please enter it manually.");
                toast.setView(layout);//setting the view of custom toast layout
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });




    }
    /**
     * Reads the switch to choose the lawyer or consumer rules, and disables submit at once so
     * repeated taps do nothing until a failure branch or sendOTP enables it again. The lawyer
     * rules require a trimmed name over three characters, non-empty BCI number and OTP, the terms
     * box ticked and both spinners off their hint rows. String.matches("") is true only for an
     * empty string, so a BCI number of spaces passes.
     */
    public void sendResponse(View view)
    {
        isLegalProfessional = simpleSwitch.isChecked();
        submitButton.setEnabled(false);
        if (isLegalProfessional){
            String enteredName = enterName.getText().toString();
            String enteredBciNumber = enterBciNo.getText().toString();
            String enteredOtp = enterOtpEditBox.getText().toString();
            String enteredPracticeArea = enterPracticeArea.getSelectedItem().toString().trim();
            String enteredState = enterState.getSelectedItem().toString().trim();

            // Example: the name "abcd" trims to length 4 and passes, while "abc" (length 3) sends
            // control to the per-field reporting below.
            if ((enteredName.trim().length()>3) && (!enteredName.matches("")) && (!enteredBciNumber.matches("")) && (!enteredOtp.matches("")) && (agreeCheckBox.isChecked() == true)&&(!enteredPracticeArea.equals("Select one"))&&(!enteredState.equals("Select one")))
            {

                    // The intent's number must be exactly 10 characters. Otherwise the hidden
                    // mobile label appears with the message and submit is enabled again.
                    if (intentMobileNumber.length() == 10) {
                        if (enterOtpEditBox.getText().toString().matches("")) {
                            enterOtpTextView.startAnimation(shakeError());
                            enterOtpEditBox.setText("");
                            focusOnView();

                            enterOtpTextView.setText("Enter OTP");
                            enterOtpTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                            submitButton.setEnabled(true);
                            Toast toast = new Toast(getApplicationContext());
                            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                            View layout = inflater.inflate(R.layout.my_toast, null);
                            TextView text = layout.findViewById(R.id.toastTextView);
                            text.setText("Please enter OTP");
                            toast.setView(layout);//setting the view of custom toast layout
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        else {
                            sendOTP();
                        }
                    } else {
                        mobileNumber.setText("Please Enter Mobile Number 10 Digit");
                        mobileNumber.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(true);
                    }
            } else {
                // Every field is checked separately here, so all problems show at once, each with
                // its own toast. A field that passes gets its normal label text and grey colour
                // back, which clears an error left by an earlier attempt.
                if (enterName.getText().toString().matches("")) {
                    name.setText("Please Enter Name");
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please enter a name");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                } else if (enterName.getText().toString().trim().length() <= 3) {
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please enter a valid name");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                } else {
                    name.setText("Enter your name");
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darker_gray));
                }

                if (enterBciNo.getText().toString().matches("")) {
                    bciNo.setText("Please Enter BCI Number");
                    bciNo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please enter a Bci Number");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else if (enterBciNo.getText().toString().trim().length() <= 3) {
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please enter valid Bci Number");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    bciNo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                } else {
                    bciNo.setText("Enter BCI enrollment number");
                    bciNo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darker_gray));
                }


                if (enteredPracticeArea.equals("Select one")) {
                    practiceArea.setText("Please select practice area");
                    practiceArea.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please select one practice area");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    practiceArea.setText("Select practice area");
                    practiceArea.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darker_gray));
                }


                if (enteredState.equals("Select one")) {
                    state.setText("Please select a state");
                    state.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please select a state");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    state.setText("Select state");
                    state.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darker_gray));

                }

                // An empty OTP shakes the label, which also vibrates the device through
                // shakeError, clears the box, scrolls to the label and turns it red.
                if (enterOtpEditBox.getText().toString().matches("")) {
                    enterOtpTextView.startAnimation(shakeError());
                    enterOtpEditBox.setText("");
                    focusOnView();
                    enterOtpTextView.setText("Enter OTP");
                    submitButton.setEnabled(true);
                    enterOtpTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please enter OTP");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    enterOtpTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darker_gray));
                }


                if (agreeCheckBox.isChecked() == false) {
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please agree to the terms and conditions");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }

                // Enables submit again after every message has been shown.
                submitButton.setEnabled(true);

            }


        }
        else {


            // Consumer rules: a trimmed name over three characters, a 10-character mobile number
            // and a non-empty OTP. The terms box is checked separately, so when everything else
            // passes only the agreement toast shows.
            if ((enterName.getText().toString().trim().length()>3) && (!enterName.getText().toString().trim().matches("")) && (intentMobileNumber.length() == 10)  && (!enterOtpEditBox.getText().toString().matches(""))) {
                    if (agreeCheckBox.isChecked() == false) {
                        Toast toast = new Toast(getApplicationContext());
                        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                        View layout = inflater.inflate(R.layout.my_toast, null);
                        TextView text = layout.findViewById(R.id.toastTextView);
                        text.setText("Please agree to the terms and conditions");
                        toast.setView(layout);//setting the view of custom toast layout
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                        submitButton.setEnabled(true);
                    } else {
                        sendOTP();
                    }
                }

            else {

                // Consumer failure: the name and OTP are checked again one by one so each problem
                // gets its own label colour and toast.
                if (enterName.getText().toString().matches("")) {
                    name.setText("Please Enter Name");
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                } else if (enterName.getText().toString().trim().length() <= 3) {
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));

                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please enter a valid name");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    name.setText("Enter your Name");
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darker_gray));
                }


                if (enterOtpEditBox.getText().toString().matches("")) {
                    enterOtpTextView.startAnimation(shakeError());
                    enterOtpEditBox.setText("");
                    focusOnView();
                    submitButton.setEnabled(true);
                    enterOtpTextView.setText("Enter OTP");
                    enterOtpTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.errorColor));
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please enter OTP");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    enterOtpTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darker_gray));
                }


                if (agreeCheckBox.isChecked() == false) {
                    Toast toast = new Toast(getApplicationContext());
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View layout = inflater.inflate(R.layout.my_toast, null);
                    TextView text = layout.findViewById(R.id.toastTextView);
                    text.setText("Please agree to the terms and conditions");
                    toast.setView(layout);//setting the view of custom toast layout
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }

                submitButton.setEnabled(true);

            }



        }
    }


    /**
     * Builds a 20-pixel horizontal shift lasting 500 ms. CycleInterpolator(10) swings it back and
     * forth ten times within that span, so the label starting it appears to shake. Every call also
     * vibrates the device for 1000 ms, which needs the vibrate permission, so asking for the
     * animation already triggers the vibration.
     */
    public TranslateAnimation shakeError() {
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(10));
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
        return shake;
    }

}
