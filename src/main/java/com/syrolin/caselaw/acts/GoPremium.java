package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The premium offer. Its button opens the premium app's store page, as the home page's trial
 * dialogs do.
 */
@Keep
public class GoPremium extends AppCompatActivity {
    /**
     * Push key of the subscribe click that GridViewHomePage records before opening this screen.
     */
    static String subscribeFbID;
    Button goPremiumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_premium);
        setTitle("Go Premium");
        goPremiumButton = (Button) findViewById(R.id.goPremiumButton);
        goPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrolin.caselaw.acts.premium")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.syrolin.caselaw.acts.premium")));
                }
            }
        });
    }
}
