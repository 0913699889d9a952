/*
 * Sets the contact layout and title in onCreate, then attaches a click listener that builds a
 * mailto intent and starts it through a chooser.
 */
package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The contact screen. Its button opens a mail app addressed to support.
 */
@Keep
public class Contact extends AppCompatActivity {
    Button emailButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setTitle("Contact Us");
        emailButton = (Button) findViewById(R.id.emailButton);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI matches only apps that handle email, not every
                // app that can share text.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@lexbrief.example"));
                // The chooser lets the user pick a mail app on each click.
                startActivity(Intent.createChooser(emailIntent, "Send email using..."));
            }
        });
    }
}
