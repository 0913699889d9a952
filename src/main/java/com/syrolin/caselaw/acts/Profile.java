/*
 * Shows the signed-in user's profile, fetched by contact number from a REST backend, and lets the
 * user pick a new photo to upload as a multipart request or clear the current photo. onCreate
 * binds the views and listeners, then calls displayUserData. Its response fills static fields that
 * setData renders into the text views and the photo. Tapping the photo swaps the root constraints
 * between two layouts through showComponents and hideComponents, which reveals either the add
 * control or the edit/change control. The lookup and removal calls block touches with
 * FLAG_NOT_TOUCHABLE until a response or error clears it. selectedBitmap, photoRemoved and
 * photoUploaded decide which image setData shows.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references and photo flags are instance fields, while the loaded profile values and
 * userModel are static, so they outlive this instance and onResume can read them before any new
 * response arrives.
 */
public class Profile extends AppCompatActivity {

    /**
     * mainLayout is the root whose constraints are swapped. contentLayout stays GONE from onCreate
     * until setData makes it visible, and onResume hides it again before a reload after an edit.
     */
    ConstraintLayout mainLayout, contentLayout;

    CircleImageView profileImageView;
    RelativeLayout editChangeLayout, addLayout;
    TextView editImageView;
    ImageView backButton;
    /**
     * Starts true to match the base layout that setContentView inflates; the photo click reads it
     * to choose between showComponents and hideComponents.
     */
    boolean photoControlsHidden = true;
    /**
     * A single set is reused, and each clone call replaces all of its constraints with those of
     * the layout passed in.
     */
    ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Image decoded from the picker in onActivityResult and cleared on a successful removal;
     * setData and showComponents check it before falling back to the server path.
     */
    Bitmap selectedBitmap;

    /**
     * photoUploaded becomes true only in the upload success listener, and photoRemoved only on a
     * confirmed removal; setData resets photoRemoved after it shows the default image, and
     * onCreate resets both.
     */
    boolean photoRemoved, photoUploaded;
    /**
     * Prefix for the lookup and removal URLs; the upload request uses its own full URL.
     */
    String  baseUrl = "https://profiles.example/";
    /**
     * Request code passed to startActivityForResult in selectImage and matched again in
     * onActivityResult.
     */
    final int loadCode = 1;

    /**
     * Gson copy of the whole lookup response, null until the first lookup succeeds;
     * saveProfileAccount edits its photo fields and sends it as the "user" part.
     */
    static  ProfileModel userModel;
    /**
     * Each value is null until a lookup response sets it, and setData skips any null field, so
     * that view keeps whatever text it already had.
     */
    static String userType, contactNo, age, gender, state, emailId, bciEnrollmentNo, userName, practiceArea, secondaryPracticeArea,tertiaryPracticeArea, userProfilePhotoPath, userProfilePhotoName;
    /**
     * Set to true when a request starts; the shown code sets it back to false only in onCreate and
     * in the catch of removeImage.
     */
    static boolean isLoading;

    ProgressBar progressBar;
    TextView userNameTextView, contactTextView, emailTextView, stateTextView, bciNoTextView, ageTextView, accountTypeTextView;
    TextView primaryPracticeTextView, secondaryPracticeTextView, tertiaryPracticeTextView;

    /**
     * Milliseconds at the start of an upload; the same value names both the file part and the
     * model path, so a value of 12345 gives "12345.jpg" in each.
     */
    long photoTimestamp;
    /**
     * Holds the last Reload snackbar, so a later load can dismiss it while it is still shown or
     * queued.
     */
    Snackbar snackbar;

     /**
      * Returns to the base layout and re-renders the data. photoControlsHidden is set to true on
      * this path.
      */
     private void hideComponents(){

        photoControlsHidden = true;
        // Loads the constraints of the base layout; applying them right after
        // beginDelayedTransition animates the views from their expanded positions back.
        constraintSet.clone(this, R.layout.activity_profile);

        Transition transition = new ChangeBounds();
        // A tension of 1.0 makes the views pull back slightly before moving and overshoot slightly
        // past the target before settling.
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        transition.setDuration(500);

        // This must run before applyTo, because the transition records the current bounds as the
        // start state and animates to the bounds after the change.
        TransitionManager.beginDelayedTransition(mainLayout,transition);
        constraintSet.applyTo(mainLayout);

         setData();

    }

    /**
     * Compresses the bitmap to JPEG at full quality and returns it as Base64; with the DEFAULT
     * flag the encoder wraps the output in lines of 76 characters.
     */
    private String imageToString(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Must run only after onActivityResult has set selectedBitmap and a lookup has set userModel.
     * The photo name and path are written to the model before queueing, because Volley calls
     * getParams and getFileParts when it sends the request and reads the fields at that time.
     */
    private void saveProfileAccount() {

        photoTimestamp = System.currentTimeMillis();
        userModel.setUserprofilephotoname(photoTimestamp+".jpg");
        // The stored path points at the same file name that getFileParts uploads, so both refer to
        // photoTimestamp.jpg.
        userModel.setUserprofilephotopath("https://profiles.example/PDF/profilephotos/"+photoTimestamp+".jpg");

        // The body carries the image under "photo" and the JSON model under "user".
        VolleyMultipartRequest updateProfileImageRequest = new VolleyMultipartRequest(Request.Method.POST, "https://profiles.example/users/profilepicupload", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Flags the upload so setData keeps showing the local bitmap instead of reloading
                // from a URL; the image view is updated only on this success path.
                photoUploaded = true;
                profileImageView.setImageBitmap(selectedBitmap);
                // The body is decoded with the platform default charset. Status and message are
                // parsed but drive nothing, and a body without both keys lands in the catch after
                // the photo has already been shown.
                String resultResponse = new String(response.data);
                try {
                    JSONObject result = new JSONObject(resultResponse);
                    String status = result.getString("status");
                    String message = result.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The user sees the same generic toast for every failure; the more specific text
                // built below goes only to the log.
                Toast toast = new Toast(Profile.this);
                View toastLayout = LayoutInflater.from(Profile.this).inflate(R.layout.my_toast, null);
                TextView toastTV = toastLayout.findViewById(R.id.toastTextView);
                toastTV.setText("Something went wrong. Please try again");
                toast.setView(toastLayout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                // Without a response, only timeouts and connection failures get their own text;
                // any other error keeps "Unknown error".
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    // The error body must be JSON with "status" and "message", otherwise the catch
                    // leaves "Unknown error". For example, a 401 whose message is "Token expired."
                    // logs "Token expired. Please login again"; codes other than 404, 401, 400 and
                    // 500 keep "Unknown error".
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message+" Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message+" Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace(); } })
        {

            @Override
            protected Map<String, DataPart> getFileParts() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("photo", new VolleyMultipartRequest.DataPart(photoTimestamp + ".jpg", getFileDataFromDrawable(selectedBitmap), "image/jpeg"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer "+ GridViewHomePage.token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user", new Gson().toJson(userModel));
                return params;
            }
        };

        // 15 second timeout with no retries: retry rethrows the error, so the first timeout goes
        // straight to the error listener.
        updateProfileImageRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // Queued on the shared request queue with the base context instead of the activity.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(updateProfileImageRequest);

    }

    /**
     * Switches to the expanded layout that reveals the photo controls. photoControlsHidden is set
     * to false on this path.
     */
    private void showComponents() {

        photoControlsHidden = false;
        // Loads the constraints of the expanded layout; the transition below animates the change
        // exactly as in hideComponents.
        constraintSet.clone(this, R.layout.activity_profile__animation);

        Transition transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        transition.setDuration(500);

        TransitionManager.beginDelayedTransition(mainLayout,transition);
        constraintSet.applyTo(mainLayout);

        // The 480 ms delay is just under the 500 ms transition, so the photo controls appear near
        // the end of the animation rather than at the start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the add control when there is no photo: a null path, or an empty path with
                // no picked bitmap. Otherwise it shows edit/change; for example, an empty path
                // plus a freshly picked bitmap gives edit/change.
                if(userProfilePhotoPath!=null) {
                    if (userProfilePhotoPath.equals("")&&selectedBitmap==null) {
                        addLayout.setVisibility(View.VISIBLE);
                    } else {
                        editChangeLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        },480);

        // Re-renders right away, without waiting for the delayed visibility change.
        setData();

    }

    /**
     * Full profile lookup: checks connectivity, then GETs the user by
     * GridViewHomePage.mobileNumber, stores every field in the statics and calls setData. Every
     * exit path hides the progress bar except a JSON failure, which leaves contentLayout hidden.
     * Offline, error and exception paths all offer a Reload snackbar that calls this method again.
     */
    public void displayUserData() {
        progressBar.setVisibility(View.VISIBLE);
        isLoading=true;
        // block touches while the profile is loading
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            // The connectivity check runs right here. Any exception lands in the outer catch, which
            // shows the Reload snackbar.
            boolean connected = new CheckInternetConnection().doInBackground(this);
            // The connected branch is empty on purpose; execution continues after the else, which
            // returns when offline.
            if(connected==true){
            } else {
                // Offline: shows the snackbar, restores touch and hides the progress bar, then
                // returns without queueing a request.
                snackbar = Snackbar.make(findViewById(R.id.constraintlayoutProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Reload", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                displayUserData();
                            }
                        });
                snackbar.show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.GONE);
                return;
            }
            // A Reload snackbar from an earlier failure is dismissed once connectivity is
            // confirmed.
            if(snackbar!=null && snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            // For example, a mobile number of 12345 gives baseUrl + "users/userbycontactno/12345".
            String url = baseUrl + "users/userbycontactno/" + GridViewHomePage.mobileNumber;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The same response is parsed twice: Gson fills userModel for later uploads,
                    // and the JSONObject fills the individual static strings.
                    userModel = new Gson().fromJson(response, ProfileModel.class);
                    try {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when a key is missing, which leaves that
                        // field and every later field unchanged and skips setData; the catch only
                        // hides the progress bar.
                        userType = jsonObject.getString("usertype");
                        userName = jsonObject.getString("username");
                        contactNo = jsonObject.getString("contactno");
                        state = jsonObject.getString("state");
                        bciEnrollmentNo = jsonObject.getString("bcienrollmentno");
                        emailId = jsonObject.getString("emailid");
                        age = jsonObject.getString("age");
                        gender = jsonObject.getString("gender");
                        practiceArea = jsonObject.getString("practicearea");
                        secondaryPracticeArea = jsonObject.getString("secondarypracticearea");
                        tertiaryPracticeArea = jsonObject.getString("tertiarypracticearea");
                        userProfilePhotoPath = jsonObject.getString("userprofilephotopath");
                        userProfilePhotoName = jsonObject.getString("userprofilephotoname");
                        // setData renders the new values, hides the progress bar and shows
                        // contentLayout.
                        setData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Request failure: a generic toast and restored touch, plus a Reload snackbar
                    // that repeats the whole lookup.
                    Toast toast = new Toast(Profile.this);
                    View toastLayout = LayoutInflater.from(Profile.this).inflate(R.layout.my_toast,null);
                    TextView toastTV = toastLayout.findViewById(R.id.toastTextView);
                    toastTV.setText("Something went wrong. Please try again");
                    toast.setView(toastLayout);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    progressBar.setVisibility(View.GONE);
                    snackbar = Snackbar.make(findViewById(R.id.constraintlayoutProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Reload", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    displayUserData();
                                }
                            });
                    snackbar.show();
                }
            });
            // 20 seconds converts to a 20000 ms timeout with 0 retries, so the first failure goes
            // straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            snackbar = Snackbar.make(findViewById(R.id.constraintlayoutProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Reload", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            displayUserData();
                        }
                    });
            snackbar.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            return;
        }
    }

    /**
     * Compresses to JPEG at quality 80 and returns the raw bytes; getFileParts uses them as the
     * body of the "photo" part.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Same lookup as displayUserData, but "usertype" is not read, so userType keeps its earlier
     * value. It shows no progress bar. When offline it shows the error toast, without a snackbar.
     */
    public void getPhotoUrlFromBackend() {

        isLoading = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            boolean connected = new CheckInternetConnection().doInBackground(this);
            if(connected==true){
            } else {
                Toast toast = new Toast(Profile.this);
                View toastLayout = LayoutInflater.from(Profile.this).inflate(R.layout.my_toast,null);
                TextView toastTV = toastLayout.findViewById(R.id.toastTextView);
                toastTV.setText("Something went wrong. Please try again");
                toast.setView(toastLayout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                return;
            }
            if(snackbar!=null && snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            // Same endpoint and mobile number as displayUserData, so both methods overwrite the
            // same static fields.
            String url = baseUrl + "users/userbycontactno/" + GridViewHomePage.mobileNumber;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    userModel = new Gson().fromJson(response, ProfileModel.class);
                    try {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        JSONObject jsonObject = new JSONObject(response);
                        userName = jsonObject.getString("username");
                        contactNo = jsonObject.getString("contactno");
                        state = jsonObject.getString("state");
                        bciEnrollmentNo = jsonObject.getString("bcienrollmentno");
                        emailId = jsonObject.getString("emailid");
                        age = jsonObject.getString("age");
                        gender = jsonObject.getString("gender");
                        practiceArea = jsonObject.getString("practicearea");
                        secondaryPracticeArea = jsonObject.getString("secondarypracticearea");
                        tertiaryPracticeArea = jsonObject.getString("tertiarypracticearea");
                        userProfilePhotoPath = jsonObject.getString("userprofilephotopath");
                        userProfilePhotoName = jsonObject.getString("userprofilephotoname");
                        setData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast toast = new Toast(Profile.this);
                    View toastLayout = LayoutInflater.from(Profile.this).inflate(R.layout.my_toast,null);
                    TextView toastTV = toastLayout.findViewById(R.id.toastTextView);
                    toastTV.setText("Something went wrong. Please try again");
                    toast.setView(toastLayout);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    progressBar.setVisibility(View.GONE);
                    // On failure the Reload action calls displayUserData, not this method, so a
                    // retry also reads "usertype" and shows the progress bar.
                    snackbar = Snackbar.make(findViewById(R.id.constraintlayoutProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Reload", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    displayUserData();
                                }
                            });
                    snackbar.show();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            // The exception path also falls back to displayUserData for its Reload action.
            snackbar = Snackbar.make(findViewById(R.id.constraintlayoutProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Reload", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            displayUserData();
                        }
                    });
            snackbar.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == loadCode && resultCode == RESULT_OK && data!=null) {
            Uri selectedImage = data.getData();
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImage);
                saveProfileAccount();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        mainLayout = findViewById(R.id.constraintlayoutProfile);
        contentLayout = findViewById(R.id.constt);
        profileImageView = findViewById(R.id.circularImageView);
        editChangeLayout = findViewById(R.id.editChangeRelativeLayout);
        addLayout = findViewById(R.id.addRelativeLayout);
        editImageView = findViewById(R.id.editImageView);
        backButton = findViewById(R.id.back);


        // isLoading is static and may still hold true from an earlier instance, so it is reset on
        // each creation along with the photo flags.
        isLoading = false;
        photoRemoved = false;
        photoUploaded = false;


        progressBar = findViewById(R.id.progressBar3);
        userNameTextView = findViewById(R.id.userNameTextView);
        contactTextView = findViewById(R.id.ageGenderMobileTextView);
        stateTextView = findViewById(R.id.stateTextView);
        bciNoTextView = findViewById(R.id.bciNoTextView);
        ageTextView = findViewById(R.id.ageTextView);
        emailTextView = findViewById(R.id.emailTextVieww);
        primaryPracticeTextView = findViewById(R.id.primaryPracticeTextView);
        secondaryPracticeTextView = findViewById(R.id.secondaryPracticeTextView);
        tertiaryPracticeTextView = findViewById(R.id.tertiaryPracticeTextView);
        accountTypeTextView = findViewById(R.id.accountType);


        // Hidden until setData has filled the views, so no empty or stale fields flash on screen.
        contentLayout.setVisibility(View.GONE);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens EditProfile; onResume later checks EditProfile.profileUpdated to decide whether to
        // reload.
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this, EditProfile.class);
                startActivity(intent);
            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the expanded and base layouts, and each of the two methods flips
                // photoControlsHidden.
                if (photoControlsHidden) showComponents(); else hideComponents();
            }
        });

        // One listener serves both the add and the edit/change controls, since either one just
        // opens the image picker.
        View.OnClickListener pickImage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        };
        addLayout.setOnClickListener(pickImage);
        editChangeLayout.setOnClickListener(pickImage);
        // The remove control is looked up only here and never stored in a field.
        findViewById(R.id.removePhotoTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage();
            }
        });

        displayUserData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a path longer than one character after trimming is loaded, so null, empty or
        // single-character values leave the image as it is.
        if(userProfilePhotoPath!=null && userProfilePhotoPath.trim().length()>1) {
            Glide.with(Profile.this).load(userProfilePhotoPath).into(profileImageView);
        }

        // EditProfile sets this flag; clearing it here makes the reload happen once per saved edit
        // rather than on every resume.
        if(EditProfile.profileUpdated) {
            contentLayout.setVisibility(View.GONE);
            EditProfile.profileUpdated = false;
            displayUserData();
        }
    }

    /**
     * Clears the photo on the server by sending a PUT to users/{GridViewHomePage.id} with an empty
     * photo path. Only a reply whose "msg" is "successful" and whose result holds an empty path
     * counts as a removal; the Reload actions on the offline and exception paths call this method
     * again.
     */
    public void removeImage() {
        isLoading = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            boolean connected = new CheckInternetConnection().doInBackground(this);
            if(connected==true){
            } else {
                // This snackbar is anchored on coordinatorLayoutEditProfile, not on the profile
                // root used by the lookup methods.
                snackbar = Snackbar.make(findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Reload", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeImage();
                            }
                        });
                snackbar.show();
                // Clears ViewPagerAdapter.isVolleyRunning before returning on the offline path.
                ViewPagerAdapter.isVolleyRunning = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                return;
            }
            if(snackbar!=null && snackbar.isShownOrQueued()) {
                snackbar.dismiss();
            }
            String url = baseUrl + "users/"+GridViewHomePage.id;
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        JSONObject result = new JSONObject(response);
                        String status = result.getString("msg");
                        // A "msg" other than "successful" changes nothing and shows no message,
                        // although touch was already restored above.
                        if (status != null && status.trim().length()>1 && status.trim().equals("successful")) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // The server returns the updated record under "result", and an empty
                            // photo path there confirms the removal.
                            JSONObject jsonObject = result.getJSONObject("result");
                            String photoPath = jsonObject.getString("userprofilephotopath");
                            if(photoPath != null ) {
                                if(photoPath.equals("")) {
                                    Toast toast = new Toast(Profile.this);
                                    View toastLayout = LayoutInflater.from(Profile.this).inflate(R.layout.my_toast,null);
                                    TextView toastTV = toastLayout.findViewById(R.id.toastTextView);
                                    toastTV.setText("Photo Removed");
                                    toast.setView(toastLayout);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                    // Clearing the static path makes showComponents and setData
                                    // treat the user as having no photo.
                                    userProfilePhotoPath = "";
                                    Glide.with(Profile.this).load(R.drawable.userrrrr).into(profileImageView);
                                    photoRemoved = true;
                                    // Forget the picked photo too, or setData shows it again.
                                    selectedBitmap = null;
                                    // Collapses the photo controls and re-renders; setData then
                                    // shows the default image because the path is empty and no
                                    // bitmap is held.
                                    hideComponents();
                                } else {
                                    // The server replied successfully but still holds a photo
                                    // path, so the user is told to retry.
                                    Toast toast = new Toast(Profile.this);
                                    View toastLayout = LayoutInflater.from(Profile.this).inflate(R.layout.my_toast,null);
                                    TextView toastTV = toastLayout.findViewById(R.id.toastTextView);
                                    toastTV.setText("Can't Remove Photo. Please try again");
                                    toast.setView(toastLayout);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the lookup methods, a failed removal shows only a toast and offers no
                    // Reload snackbar.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast toast = new Toast(Profile.this);
                    View toastLayout = LayoutInflater.from(Profile.this).inflate(R.layout.my_toast,null);
                    TextView toastTV = toastLayout.findViewById(R.id.toastTextView);
                    toastTV.setText("Can't Remove Photo. Please try again");
                    toast.setView(toastLayout);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            })
            {
                @Override
                public Map<String, String> getHeaders()  {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization","Bearer "+ GridViewHomePage.token);
                    return headers;
                }
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> paramValues = new HashMap<>();
                    paramValues.put("userprofilephotopath","");
                    return paramValues;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Turns off Volley's debug logging for the whole process, not just for this request.
            VolleyLog.DEBUG = false;
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }catch (Exception e) {
            e.printStackTrace();
            isLoading = false;
            snackbar = Snackbar.make(findViewById(R.id.coordinatorLayoutEditProfile), "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Reload", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeImage();
                        }
                    });
            snackbar.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            return;
        }
    }

    /**
     * Opens any app that can supply an image; the chosen content Uri comes back through
     * onActivityResult with loadCode.
     */
    public void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, loadCode);
    }

    /**
     * Renders the static fields into the views. A null field is skipped and keeps the view's text,
     * a blank field clears the text ("-" for practice areas), and any other value is trimmed. It
     * always finishes by hiding the progress bar and showing contentLayout.
     */
    public void setData() {

        if(userName!=null) {
            if (!userName.trim().equals("")) {
                userNameTextView.setText(userName.trim());
            } else {
                userNameTextView.setText("");
            }
        }

        if(userType!=null) {
            if (!userType.trim().equals("")) {
                // The match ignores case and surrounding spaces, so " PAID " shows "Acc : Paid
                // User"; any value other than free, paid or trial leaves the previous text.
                if(userType.trim().toLowerCase().equals("free")){
                    accountTypeTextView.setText("Acc : "+"Free"+" User");
                }else if(userType.trim().toLowerCase().equals("paid")){
                    accountTypeTextView.setText("Acc : "+"Paid"+" User");
                }else if(userType.trim().toLowerCase().equals("trial")){
                    accountTypeTextView.setText("Acc : "+"Trial"+" User");
                }
            } else {
                accountTypeTextView.setText("");
            }
        }

        if(age!=null) {
            if (!age.trim().equals("")) {
                String ageText = age + " | ";
            }
        }

        if(gender!=null) {
            if (!gender.trim().equals("")) {
                String genderText = gender + " | ";
            }
        }

        if(contactNo!=null) {
            if (!contactNo.trim().equals("")) {
                contactTextView.setText(contactNo.trim());
            } else {
                contactTextView.setText("");
            }
        }

        if(state!=null) {
            if (!state.trim().equals("")) {
                stateTextView.setText(state.trim());
            } else {
                stateTextView.setText("");
            }
        }

        if(emailId!=null) {
            if (!emailId.trim().equals("")) {
                emailTextView.setText(emailId.trim());
            } else {
                emailTextView.setText("");
            }
        }

        if(bciEnrollmentNo!=null) {
            if (!bciEnrollmentNo.trim().equals("")) {
                bciNoTextView.setText(bciEnrollmentNo.trim());
            } else {
                bciNoTextView.setText("");
            }
        }

        if(age!=null) {
            if (!age.trim().equals("")) {
                ageTextView.setText(age.trim());
            } else {
                ageTextView.setText("");
            }
        }

        // A multi-word area is split on single spaces and each word gets its own line, so "Civil
        // Criminal Law" shows as "Civil\nCriminal\nLaw". Two spaces in a row produce an empty word
        // and therefore a line holding only a space.
        if(practiceArea!=null) {
            if (!practiceArea.trim().equals("")) {
                if(practiceArea.trim().contains(" ")) {
                    String[] separated = practiceArea.trim().split(" ");
                    String practice = "";
                    for(int i=0; i<separated.length; i++) {
                        if(i==0) {
                            practice+=separated[i]+" ";
                        }else {
                            practice+="\n"+separated[i]+" ";
                        }
                    }
                    primaryPracticeTextView.setText(practice.trim());
                }else {
                    primaryPracticeTextView.setText(practiceArea.trim());
                }
            } else {
                primaryPracticeTextView.setText("-");
            }
        }

        // Same word-per-line rendering as the primary area, applied to the secondary area.
        if(secondaryPracticeArea!=null) {
            if (!secondaryPracticeArea.trim().equals("")) {
                if(secondaryPracticeArea.trim().contains(" ")) {
                    String[] separated = secondaryPracticeArea.trim().split(" ");
                    String practice = "";
                    for(int i=0; i<separated.length; i++) {
                        if(i==0) {
                            practice+=separated[i]+" ";
                        }else {
                            practice+="\n"+separated[i]+" ";
                        }
                    }
                    secondaryPracticeTextView.setText(practice.trim());
                }else {
                    secondaryPracticeTextView.setText(secondaryPracticeArea.trim());
                }
            } else {
                secondaryPracticeTextView.setText("-");
            }
        }

        // Same word-per-line rendering again, applied to the tertiary area.
        if(tertiaryPracticeArea!=null) {
            if (!tertiaryPracticeArea.trim().equals("")) {
                if(tertiaryPracticeArea.trim().contains(" ")) {
                    String[] separated = tertiaryPracticeArea.trim().split(" ");
                    String practice = "";
                    for(int i=0; i<separated.length; i++) {
                        if(i==0) {
                            practice+=separated[i]+" ";
                        }else {
                            practice+="\n"+separated[i]+" ";
                        }
                    }
                    tertiaryPracticeTextView.setText(practice.trim());
                }else {
                    tertiaryPracticeTextView.setText(tertiaryPracticeArea.trim());
                }
            } else {
                tertiaryPracticeTextView.setText("-");
            }
        }

        // Photo choice with a path longer than 3 characters: with no picked bitmap, Glide loads
        // the URL with the default image as placeholder and on error. With a picked bitmap, a
        // pending removal shows the default and clears photoRemoved, an upload shows the bitmap,
        // and otherwise the image is left unchanged.
        if(userProfilePhotoPath!=null) {
            if (userProfilePhotoPath.trim().length() > 3) {
                if(selectedBitmap!=null) {
                    if(photoRemoved){
                        photoRemoved = false;
                        Glide.with(Profile.this).load(R.drawable.userrrrr).into(profileImageView);
                    } else if(photoUploaded) {
                        profileImageView.setImageBitmap(selectedBitmap);
                    }
                } else {
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.userrrrr)
                            .centerCrop()
                            .error(R.drawable.userrrrr);
                    Glide.with(Profile.this).load(userProfilePhotoPath).apply(requestOptions).into(profileImageView);
                }
            } else {
                // A short or empty path falls back to the picked bitmap if there is one, else the
                // default image; for example, right after a removal the path is "" and the bitmap
                // is null, so the default appears.
                if(selectedBitmap!=null) {
                    profileImageView.setImageBitmap(selectedBitmap);
                } else {
                    Glide.with(Profile.this).load(R.drawable.userrrrr).into(profileImageView);
                }
            }
        } else {
            // A null path, as before the first lookup finishes, follows the same bitmap-or-default
            // rule.
            if(selectedBitmap!=null) {
                profileImageView.setImageBitmap(selectedBitmap);
            } else {
                Glide.with(Profile.this).load(R.drawable.userrrrr).into(profileImageView);
            }
        }

        // Runs on every call, so content is revealed only after all fields and the photo have been
        // set.
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

}
