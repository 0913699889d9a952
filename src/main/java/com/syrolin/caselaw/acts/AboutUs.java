/*
 * Builds an about screen of three labels, each holding a name followed by a role or affiliation,
 * and turns the name part of each label into a tappable web link with Linkify. The back image
 * leaves this screen by starting the eJudgement activity in a fresh task. Each label follows the
 * same order: set the text first, then attach links, because Linkify scans the text already
 * present.
 */
package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutUs extends AppCompatActivity {

    TextView firstMemberLabel;
    TextView secondMemberLabel;
    TextView thirdMemberLabel;
    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        firstMemberLabel=(TextView) findViewById(R.id.tv1);
        secondMemberLabel=(TextView) findViewById(R.id.tv2);
        thirdMemberLabel=(TextView) findViewById(R.id.tv3);
        backImage = (ImageView) findViewById(R.id.backButton);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUs.this, eJudgement.class);
                // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes this
                // activity and the rest of its task, so Back from eJudgement does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        firstMemberLabel.setText("Alan Reed" + " , IIT BOMBAY");
        // Accepts every match, so each occurrence of the pattern in the label becomes a link.
        Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            public final boolean acceptMatch(CharSequence text, int start, int end) {
                return true;
            }
        };
        // Ignores the matched text and returns a fixed address without a scheme; Linkify then
        // prepends the scheme passed to addLinks.
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            public final String transformUrl(Matcher match, String url) {
                return "profiles.example/in/alan-reed/";
            }
        };
        // The pattern is the literal name, so only that part is linked and the suffix after the
        // comma stays plain text; if the label text changes, this pattern must change with it or
        // no link appears.
        Pattern pattern = Pattern.compile("Alan Reed");
        String scheme = "http://";
        // Besides adding URL spans, this Linkify overload gives the TextView a link movement
        // method so taps open the link.
        Linkify.addLinks(firstMemberLabel, pattern, scheme, matchFilter, transformFilter);

        // Same set-text-then-link steps as the first label, with its own filters and pattern.
        secondMemberLabel.setText("Brian Cole" + ", Lead Developer");
        Linkify.MatchFilter matchFilter1 = new Linkify.MatchFilter() {
            public final boolean acceptMatch(CharSequence text, int start, int end) {
                return true;
            }
        };
        Linkify.TransformFilter transformFilter1 = new Linkify.TransformFilter() {
            public final String transformUrl(Matcher match, String url) {
                return "profiles.example/in/brian-cole";
            }
        };
        Pattern pattern1 = Pattern.compile("Brian Cole");
        String scheme1 = "http://";
        Linkify.addLinks(secondMemberLabel, pattern1, scheme1, matchFilter1, transformFilter1);

        // Same steps again for the third label.
        thirdMemberLabel.setText("Carl Dunn" + ", Lead Developer");
        Linkify.MatchFilter matchFilter2 = new Linkify.MatchFilter() {
            public final boolean acceptMatch(CharSequence text, int start, int end) {
                return true;
            }
        };
        Linkify.TransformFilter transformFilter2 = new Linkify.TransformFilter() {
            public final String transformUrl(Matcher match, String url) {
                return "profiles.example/in/carl-dunn";
            }
        };
        Pattern pattern2 = Pattern.compile("Carl Dunn");
        String scheme2 = "http://";
        Linkify.addLinks(thirdMemberLabel, pattern2, scheme2, matchFilter2, transformFilter2);
    }
}
