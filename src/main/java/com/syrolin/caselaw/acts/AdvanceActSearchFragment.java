/*
 * Inflates the advanced act search form and stores its layouts, labels, keyword and act-name
 * inputs and buttons in fields. Only the arrow image gets a listener here, which shows a short
 * toast. The fields are assigned in onCreateView, so they stay null until the view is created.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AdvanceActSearchFragment extends Fragment {

    View rootView;
    ImageView arrowImage;
    LinearLayout chipsLayout;
    LinearLayout keywordsLayout;
    LinearLayout actNameLayout;
    LinearLayout buttonsLayout;
    TextView keywordLabel;
    TextView addMoreKeywordsView;
    TextView actNameLabel;
    AutoCompleteTextView keywordInput;
    EditText actNameInput;
    Button submitButton;
    Button resetButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attaching because the fragment manager adds the returned view to the
        // container itself; attaching here too would add a child that already has a parent.
        rootView = inflater.inflate(R.layout.fragment_advance_act_search, container, false);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrowImage);
        chipsLayout = (LinearLayout) rootView.findViewById(R.id.chipsLinearLayout);
        keywordsLayout = (LinearLayout) rootView.findViewById(R.id.keywordsLayout);
        actNameLayout = (LinearLayout) rootView.findViewById(R.id.actNameLayout);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.buttonsLayout);
        keywordLabel = (TextView) rootView.findViewById(R.id.keywordLabel);
        addMoreKeywordsView = (TextView) rootView.findViewById(R.id.addMoreKeywords);
        actNameLabel = (TextView) rootView.findViewById(R.id.actNameLabel);
        // Each cast throws ClassCastException if the layout declares a different view type under
        // that id, and a missing id yields null.
        keywordInput = (AutoCompleteTextView) rootView.findViewById(R.id.keywordAutoCompleteTextView);
        actNameInput = (EditText) rootView.findViewById(R.id.actNameEditText);
        submitButton = (Button) rootView.findViewById(R.id.submitButton);
        resetButton = (Button) rootView.findViewById(R.id.resetButton);

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext is non-null while the fragment is attached, which holds whenever its
                // view receives clicks.
                Toast.makeText(getContext(), "Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        // The returned view becomes the fragment's view and is what the manager adds to the
        // container.
        return rootView;
    }
}
