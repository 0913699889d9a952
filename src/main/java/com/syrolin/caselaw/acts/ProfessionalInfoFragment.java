/*
 * Builds the professional-details form: it inflates the layout, fills three practice-area spinners
 * and an enrollment number field, and preselects values read from Profile's static fields. Each
 * spinner has its own copy of the option list and starts with an adapter whose getCount() reads a
 * separate count field. A touch on a spinner restores that spinner's full list, then removes
 * whatever the other two currently show. A later pick of a different area swaps in a plain adapter
 * and appends those removed areas again. The three selection strings are shared: every touch
 * listener rewrites all three, and the item listeners read them to know what to put back. The
 * spinners and the edit text are static, so each onCreateView overwrites the references every
 * instance sees.
 */
package com.syrolin.caselaw.acts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Three spinners share one option list. Opening a dropdown removes the areas already chosen in the
 * other two spinners, and picking an item (or, when none is picked, the next touch) puts them back at
 * the end of the list.
 */
public class ProfessionalInfoFragment extends Fragment {

    /**
     * Layout inflated in onCreateView and returned from it.
     */
    View rootView;

    /**
     * Static, so it holds the field from the most recently created view, whichever fragment
     * instance created it.
     */
    static EditText bciEnrollmentNoEditText;

    /**
     * Static like the edit text; each listener reaches the other two spinners through these fields
     * to read their current selections.
     */
    static Spinner primaryPracticeAreaSpinner;
    static Spinner secondaryPracticeAreaSpinner;
    static Spinner tertiaryPracticeAreaSpinner;

    /**
     * Master list of 35 options. Index 0, "Select one", is the placeholder that every removal loop
     * in the touch listeners skips by starting at 1. The touch listeners restore each list from
     * this array.
     */
    String[] practiceAreaOptions = {"Select one","Accident Claims",
            "Administrative Law",
            "Arbitration & Mediation",
            "Armed Forces", "Banking & Finance",
            "Company Law", "Civil & Criminal", "Competition/ Monopoly",
            "Contracts", "Constitution of India",
            "Criminal", "Deeds & Conveyance", "Environmental Law",
            "Family", "Goods & Services", "Immigration",
            "Information Technology",
            "Insurance", "Intellectual Property", "International", "Juvenile",
            "Labour & Service", "Law of Medicine", "Law of Torts", "Legal Process Outsourcing", "Maritime", "Media & Entertainment", "Other Civil",
            "Property & Real Estate",
            "Public Interest Litigation", "Sports", "Taxation", "Wills & Trusts",
            "Women & Children"};

    /**
     * These start as anonymous subclasses that report the count fields from getCount(). After the
     * first rebuild in onItemSelected they are plain ArrayAdapters, whose getCount() follows the
     * list size instead.
     */
    ArrayAdapter primaryAdapter;
    ArrayAdapter secondaryAdapter;
    ArrayAdapter tertiaryAdapter;

    /**
     * The lists the adapters are built on. onCreateView replaces these empty ones with editable
     * copies, and the listeners add and remove entries in place.
     */
    List<String> primaryItems = new ArrayList<>();
    List<String> secondaryItems  = new ArrayList<>();
    List<String> tertiaryItems = new ArrayList<>();


    /**
     * Kept equal to the matching list's size after each change, so the count-limited adapters show
     * exactly the list.
     */
    int primaryCount = 0;
    int secondaryCount = 0;
    int tertiaryCount = 0;



    /**
     * Set by a touch listener after it removes entries, and consumed by that spinner's next
     * onItemSelected that picks another area.
     */
    boolean primaryReloadPending;
    boolean secondaryReloadPending;
    boolean tertiaryReloadPending;

    boolean primaryFlag;
    boolean secondaryFlag;
    boolean tertiaryFlag;

    /**
     * The first touch on a spinner only arms it. After that, every touch event runs the removal
     * and leaves the counter at 1. Each MotionEvent counts, so one tap (down and up) runs the
     * removal twice, and the second pass puts the values back and removes them again.
     */
    int primaryTouchCount=0;
    int secondaryTouchCount=0;
    int tertiaryTouchCount=0;

    /**
     * Snapshots of each spinner's selected text. Each touch listener writes all three, and the
     * item listeners read them to decide what to re-add. They are null until the first armed touch
     * on any spinner.
     */
    String primarySelection;
    String secondarySelection;
    String tertiarySelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_professional_info, container, false); // Inflate the layout for this fragment
        primaryPracticeAreaSpinner = rootView.findViewById(R.id.primaryPracticeAreaSpinner);
        secondaryPracticeAreaSpinner = rootView.findViewById(R.id.secondaryPracticeAreaSpinner);
        tertiaryPracticeAreaSpinner = rootView.findViewById(R.id.tertiaryPracticeAreaSpinner);

        bciEnrollmentNoEditText = rootView.findViewById(R.id.bciEnrollmentNoEditText);

        // Arrays.asList gives a fixed-size list whose add and remove throw, so each spinner gets
        // its own ArrayList copy. Separate copies also let each spinner drop different areas.
        primaryItems = new ArrayList<>(Arrays.asList(practiceAreaOptions));
        secondaryItems = new ArrayList<>(Arrays.asList(practiceAreaOptions));
        tertiaryItems= new ArrayList<>(Arrays.asList(practiceAreaOptions));

        // Cleared so that the setSelection calls at the end of this method, and any selection
        // event before the first armed touch, never start a rebuild.
        primaryReloadPending = false;
        secondaryReloadPending = false;
        tertiaryReloadPending = false;

        primaryFlag=false;
        secondaryFlag=false;
        tertiaryFlag=false;

        // All three lists are identical copies here, so primaryItems.size() serves all three.
        primaryCount=primaryItems.size();
        secondaryCount=primaryItems.size();
        tertiaryCount=primaryItems.size();

        // getCount() returns primaryCount, so every change to primaryItems must be followed by
        // updating primaryCount. Otherwise the dropdown shows too few entries or asks for
        // positions past the list's end.
        primaryAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item
                , primaryItems){
            @Override
            public int getCount() {
                return primaryCount;
            }
        };
        primaryPracticeAreaSpinner.setAdapter(primaryAdapter);


        // Runs on every MotionEvent the spinner receives, before the spinner's own handling of it.
        primaryPracticeAreaSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(primaryTouchCount==1) {
                    primaryTouchCount--;
                    // Captured before the list changes, because the removals below shift positions
                    // and the original pick must be found again by its text.
                    primarySelection = primaryPracticeAreaSpinner.getSelectedItem().toString();
                    // Areas an earlier touch removed come back first: a dismissed dropdown or a
                    // re-picked item fires no onItemSelected to put them back.
                    for (int k = 0; k < practiceAreaOptions.length; k++) {
                        // contains() keeps areas that are still present from being added a second
                        // time, so only the missing ones are appended.
                        if (!primaryItems.contains(practiceAreaOptions[k])) {
                            primaryItems.add(practiceAreaOptions[k]);
                        }
                    }
                    // Raised before the removal loop, because that loop is bounded by
                    // primaryAdapter.getCount() and must also search the areas just appended.
                    primaryCount = primaryItems.size();
                    // Read fresh from the other spinners and stored in the shared fields, so the
                    // item listener later re-adds exactly these two values.
                    secondarySelection =secondaryPracticeAreaSpinner.getSelectedItem().toString();
                    tertiarySelection = tertiaryPracticeAreaSpinner.getSelectedItem().toString();

                    final String[] itemsToRemove = {secondarySelection, tertiarySelection};
                    // Example with a full list: secondary shows "Criminal" (index 11) and tertiary
                    // shows "Family" (index 14). Removing "Criminal" leaves 34 entries with
                    // "Family" at 13, which is removed next, leaving 33. A primary pick of
                    // "Sports" then moves from index 31 to 29.
                    for(int i=0; i<itemsToRemove.length;i++){
                        String val= itemsToRemove[i];
                        // Removal is by index, so the loop breaks straight after it: later indices
                        // have shifted. Only the first match of each value goes, and only entries
                        // inside getCount() are searched. Index 0, "Select one", always stays.
                        for (int j = 1; j < primaryAdapter.getCount(); j++) {

                            // getItem reads through the adapter, which wraps primaryItems, so j is
                            // also the right index for remove(j).
                            if (primaryAdapter.getItem(j).equals(val)) {
                                primaryItems.remove(j);
                                primaryCount = primaryItems.size();
                                break;
                            }
                        }
                    }
                    // Arms the item listener. It stays set until a different area is picked, so
                    // repeated opens and dismissals keep it armed.
                    primaryReloadPending=true;
                    // Entries removed before the chosen area shift it, so it is selected again.
                    primaryPracticeAreaSpinner.setSelection(primaryItems.indexOf(primarySelection));
                }
                primaryTouchCount++;
                // Returning false leaves the event unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        // Can also fire for programmatic setSelection calls, such as the reselection in the touch
        // listener and those at the end of onCreateView.
        primaryPracticeAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The reselection after a touch keeps the same area; only another pick rebuilds.
                if(primaryReloadPending && !primarySelection.equals(adapterView.getItemAtPosition(position))){

                    // The pending flag is tested first, so primarySelection, which is null before
                    // any armed touch, is not dereferenced then. The new adapter wraps the same
                    // primaryItems list. Setting an adapter resets the spinner's selection, and
                    // the pick is restored at the end.
                    primaryAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_dropdown_item
                            , primaryItems);
                    primaryPracticeAreaSpinner.setAdapter(primaryAdapter);
                    // Cleared before the re-adds, so the selection events caused by the adapter
                    // swaps and by the final setSelection find the flag false and do not rebuild
                    // again.
                    primaryReloadPending=false;
                    // The values come from the shared fields, as written by whichever touch
                    // listener ran last.
                    final String[] itemsToReAdd = {secondarySelection, tertiarySelection};
                    for(int k=0; k<itemsToReAdd.length;k++) {
                        String valToAdd = itemsToReAdd[k];

                        // Skips any value the list still shows, such as "Select one", which is
                        // never removed. The check scans the adapter just set, which wraps the
                        // same list.
                        if (!isFilterExistingInSpinner(valToAdd, primaryPracticeAreaSpinner)) {
                            primaryItems.add(valToAdd);
                            // Each append builds and sets another adapter on the same list, so two
                            // re-adds mean two more adapter swaps and two more selection resets.
                            primaryAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_dropdown_item
                                    , primaryItems);
                            primaryAdapter.notifyDataSetChanged();
                            primaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            primaryPracticeAreaSpinner.setAdapter(primaryAdapter);


                        }
                    }
                    primaryCount=primaryItems.size();
                    // Read after the rebuild. Because re-adds only append, position still names
                    // the entry the user picked.
                    String selected= (String)adapterView.getItemAtPosition(position);
                    // If no entry matches the text, getIndexOfSpinner gives 0 and "Select one" is
                    // selected.
                    primaryPracticeAreaSpinner.setSelection(getIndexOfSpinner(primaryPracticeAreaSpinner,selected));
                }


            }

            // Left empty: a cleared selection changes no list.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Same scheme as the primary spinner, with secondaryCount as the reported size.
        secondaryAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item
                , secondaryItems){
            @Override
            public int getCount() {
                return secondaryCount;
            }
        };
        secondaryPracticeAreaSpinner.setAdapter(secondaryAdapter);



        // Mirrors the primary touch listener: it restores this list, then removes the primary and
        // tertiary selections.
        secondaryPracticeAreaSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(secondaryTouchCount==1) {
                    secondaryTouchCount--;
                    secondarySelection = secondaryPracticeAreaSpinner.getSelectedItem().toString();
                    for (int k = 0; k < practiceAreaOptions.length; k++) {
                        if (!secondaryItems.contains(practiceAreaOptions[k])) {
                            secondaryItems.add(practiceAreaOptions[k]);
                        }
                    }
                    secondaryCount = secondaryItems.size();
                    primarySelection =primaryPracticeAreaSpinner.getSelectedItem().toString();
                    tertiarySelection = tertiaryPracticeAreaSpinner.getSelectedItem().toString();

                    final String[] itemsToRemove = {primarySelection, tertiarySelection};
                    for(int i=0; i<itemsToRemove.length;i++){
                        String val= itemsToRemove[i];
                        for (int j = 1; j < secondaryAdapter.getCount(); j++) {

                            if (secondaryAdapter.getItem(j).equals(val)) {
                                secondaryItems.remove(j);
                                secondaryCount = secondaryItems.size();
                                break;
                            }
                        }
                    }
                    secondaryReloadPending=true;
                    secondaryPracticeAreaSpinner.setSelection(secondaryItems.indexOf(secondarySelection));
                }
                secondaryTouchCount++;
                return false;
            }
        });


        // Mirrors the primary item listener, re-adding the primary and tertiary selections.
        secondaryPracticeAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if(secondaryReloadPending && !secondarySelection.equals(adapterView.getItemAtPosition(position))){
                    secondaryAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_dropdown_item
                            , secondaryItems);
                    secondaryPracticeAreaSpinner.setAdapter(secondaryAdapter);
                    secondaryReloadPending=false;
                    final String[] itemsToReAdd = {primarySelection, tertiarySelection};
                    for(int k=0; k<itemsToReAdd.length;k++) {
                        String valToAdd = itemsToReAdd[k];

                        if (!isFilterExistingInSpinner(valToAdd, secondaryPracticeAreaSpinner)) {
                            secondaryItems.add(valToAdd);
                            secondaryAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_dropdown_item
                                    , secondaryItems);
                            secondaryAdapter.notifyDataSetChanged();
                            secondaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            secondaryPracticeAreaSpinner.setAdapter(secondaryAdapter);


                        }
                    }
                    secondaryCount=secondaryItems.size();
                    String selected= (String)adapterView.getItemAtPosition(position);
                    secondaryPracticeAreaSpinner.setSelection(getIndexOfSpinner(secondaryPracticeAreaSpinner,selected));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Third copy of the scheme, reporting tertiaryCount.
        tertiaryAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item
                , tertiaryItems){
            @Override
            public int getCount() {
                return tertiaryCount;
            }
        };
        tertiaryPracticeAreaSpinner.setAdapter(tertiaryAdapter);

        // Restores the tertiary list, then removes the primary and secondary selections from it.
        tertiaryPracticeAreaSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(tertiaryTouchCount==1) {
                    tertiaryTouchCount--;
                    tertiarySelection = tertiaryPracticeAreaSpinner.getSelectedItem().toString();
                    for (int k = 0; k < practiceAreaOptions.length; k++) {
                        if (!tertiaryItems.contains(practiceAreaOptions[k])) {
                            tertiaryItems.add(practiceAreaOptions[k]);
                        }
                    }
                    tertiaryCount = tertiaryItems.size();
                    primarySelection =primaryPracticeAreaSpinner.getSelectedItem().toString();
                     secondarySelection =secondaryPracticeAreaSpinner.getSelectedItem().toString();

                    final String[] itemsToRemove = {primarySelection, secondarySelection};
                    for(int i=0; i<itemsToRemove.length;i++){
                        String val= itemsToRemove[i];
                        for (int j = 1; j < tertiaryAdapter.getCount(); j++) {

                            if (tertiaryAdapter.getItem(j).equals(val)) {
                                tertiaryItems.remove(j);
                                tertiaryCount = tertiaryItems.size();
                                break;
                            }
                        }
                    }
                    tertiaryReloadPending=true;
                    tertiaryPracticeAreaSpinner.setSelection(tertiaryItems.indexOf(tertiarySelection));
                }
                tertiaryTouchCount++;
                return false;

            }
        });

        // Rebuilds the tertiary list when a different area is picked after an armed touch.
        tertiaryPracticeAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (tertiaryReloadPending && !tertiarySelection.equals(adapterView.getItemAtPosition(position))) {
                    tertiaryAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item
                            , tertiaryItems);
                    tertiaryPracticeAreaSpinner.setAdapter(tertiaryAdapter);
                    tertiaryReloadPending = false;
                    final String[] itemsToReAdd = { primarySelection, secondarySelection};
                    for(int k=0; k<itemsToReAdd.length;k++) {
                        String valToAdd = itemsToReAdd[k];

                        if (!isFilterExistingInSpinner(valToAdd, tertiaryPracticeAreaSpinner)) {
                            tertiaryItems.add(valToAdd);
                            tertiaryAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item
                                    , tertiaryItems);
                            tertiaryAdapter.notifyDataSetChanged();
                            tertiaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            tertiaryPracticeAreaSpinner.setAdapter(tertiaryAdapter);

                        }
                    }
                    tertiaryCount = tertiaryItems.size();
                    String selected= (String)adapterView.getItemAtPosition(position);
                    tertiaryPracticeAreaSpinner.setSelection(getIndexOfSpinner(tertiaryPracticeAreaSpinner,selected));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // getting the bcie and type of law
        if(Profile.bciEnrollmentNo.trim()!=null) {
            // A trimmed value must be longer than one character to count as stored. "A1" is shown
            // bold and locked, while a single character such as "7" leaves the field editable.
            if(Profile.bciEnrollmentNo.trim().length()>1) {
                bciEnrollmentNoEditText.setText(Profile.bciEnrollmentNo.trim());
                // Disabled so that a stored number cannot be changed on this screen.
                bciEnrollmentNoEditText.setEnabled(false);
                bciEnrollmentNoEditText.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                // With no stored number, the field stays editable for entry.
                bciEnrollmentNoEditText.setEnabled(true);
                bciEnrollmentNoEditText.setTextColor(getResources().getColor(R.color.black));
            }
        }
        // The pending flags are still false, so these selections do not trigger a rebuild. A
        // stored area that is not found selects index 0.
        primaryPracticeAreaSpinner.setSelection(getIndexOfSpinner(primaryPracticeAreaSpinner, Profile.practiceArea.trim()));

        // Same lookup for the other spinners. No removal has run yet, so each list still holds all
        // 35 options and any stored area can be found. Each Profile value must be non-null, since
        // trim() is called on it.
        secondaryPracticeAreaSpinner.setSelection(getIndexOfSpinner(secondaryPracticeAreaSpinner, Profile.secondaryPracticeArea.trim()));
        tertiaryPracticeAreaSpinner.setSelection(getIndexOfSpinner(tertiaryPracticeAreaSpinner, Profile.tertiaryPracticeArea.trim()));

        // Returned unattached; the fragment adds it to container.
        return rootView;

    }



    /**
     * Scans every position without breaking, so if the text appears more than once the last match
     * wins. With no match, including a null myString, it returns 0.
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

    /**
     * Linear search over spinner.getCount() positions, which is whatever the current adapter
     * reports; it stops at the first match.
     */
    public boolean isFilterExistingInSpinner(String myString, Spinner spinnerToCheck) {
        boolean toReturn = false;
        for (int i = 0; i < spinnerToCheck.getCount(); i++) {

            if (spinnerToCheck.getItemAtPosition(i).equals(myString)) {
                toReturn=true;
                break;
            }
        }
        return toReturn;
    }

    /**
     * Appends each of the two values to primaryItems unless the given spinner already shows it,
     * and creates and sets a new primaryAdapter for each append. It always edits the primary list,
     * whatever spinner is passed.
     */
    public void addValuesOfRestSpinnersFromList(String secondarySpinnerValue,String tertiarySpinnerValue, Spinner primarySpinner){
        final String[] itemsToAdd = {secondarySpinnerValue,tertiarySpinnerValue};
        for(int i=0; i<itemsToAdd.length;i++){
            String val= itemsToAdd[i];
            if(!isFilterExistingInSpinner(val,primarySpinner)) {
                primaryItems.add(val);
                primaryAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item
                        , primaryItems);
                primaryAdapter.notifyDataSetChanged();
                primaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                primarySpinner.setAdapter(primaryAdapter);
            }
        }
    }

    /**
     * For each value, deletes its first entry in primaryItems among the positions
     * primaryAdapter.getCount() covers, searching from index 0.
     */
    public void removeValuesOfRestSpinnersFromList(String secondarySpinnerValue,String tertiarySpinnerValue, Spinner primarySpinner){
        final String[] itemsToRemove = {secondarySpinnerValue,tertiarySpinnerValue};
        for(int i=0; i<itemsToRemove.length;i++){
            String val= itemsToRemove[i];
            for (int j = 0; j < primaryAdapter.getCount(); j++) {

                if (primaryAdapter.getItem(j).equals(val)) {
                        primaryItems.remove(j);
                        primaryCount = primaryItems.size() - 1;
                        break;
                }
            }
        }


    }
}
