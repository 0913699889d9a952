/*
 * Shows the activity_profile__animation layout and adds nothing beyond the standard AppCompat
 * activity setup.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Profile_Animation extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile__animation);
    }
}
