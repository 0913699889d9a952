/*
 * Inflates the personal-details form, binds its six inputs to statics, gives both spinners fixed
 * option lists and pre-fills each input from Profile, turning stored gender and state strings into
 * spinner positions through getIndexOfSpinner. Every new view replaces the statics, so they always
 * point at the most recently created form.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * First tab of EditProfile. The fields are static so that EditProfile's Save can read them, and
 * they are filled from the Profile statics each time the view is created.
 */
public class PersonalInfoFragment extends Fragment {

    View rootView;

    static EditText nameEditText;
    static EditText mobileEditText;
    static EditText emailEditText;
    static EditText ageEditText;

    static Spinner genderSpinner;
    static Spinner stateSpinner;

    /**
     * Index 0 is a placeholder that also serves as the fallback selection.
     */
    String[] genderOptions = {"Select one", "Male", "Female", "Other"};

    /**
     * Maharashtra sits right after the placeholder, ahead of the alphabetical rest, so it is the
     * first real choice.
     */
    String[] stateOptions = { "Select one","Maharashtra", "Andaman and Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli", "Daman and Diu", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Odisha", "Puducherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_personal_info, container, false);
        nameEditText = rootView.findViewById(R.id.nameEditText);
        mobileEditText = rootView.findViewById(R.id.mobileEditText);
        emailEditText = rootView.findViewById(R.id.emailEditText);
        ageEditText = rootView.findViewById(R.id.ageEditText);
        genderSpinner = rootView.findViewById(R.id.genderSpinner);
        stateSpinner = rootView.findViewById(R.id.stateSpinner);

        // Adapters are set before setSelection so that the positions exist when they are selected.
        genderSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, genderOptions));
        stateSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, stateOptions));

        nameEditText.setText(Profile.userName);
        mobileEditText.setText(Profile.contactNo);
        emailEditText.setText(Profile.emailId);
        ageEditText.setText(Profile.age);
        // A stored value that is not in the list selects index 0, "Select one".
        genderSpinner.setSelection(getIndexOfSpinner(genderSpinner, Profile.gender));
        stateSpinner.setSelection(getIndexOfSpinner(stateSpinner, Profile.state));

        return rootView;
    }

    /**
     * Scans every item with a case-sensitive equals and keeps the last match: "Goa" in the state
     * spinner gives 12, while "goa" or null gives 0.
     */
    public int getIndexOfSpinner(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }
}
