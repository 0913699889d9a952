/*
 * Shows the activity_bottom_sheets layout, finds its openBottomSheet button and gives it a click
 * listener. The screen holds no other state and makes no requests.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class BottomSheets extends AppCompatActivity {
    Button openBottomSheetButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_sheets);
        openBottomSheetButton = findViewById(R.id.openBottomSheet);
        openBottomSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
