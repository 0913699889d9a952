/*
 * Shows the acts summary profile layout; no views are looked up or bound here.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActsSummaryProfile extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acts_summary_profile);
    }
}
