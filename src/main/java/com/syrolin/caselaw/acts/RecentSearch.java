/*
 * Runs a search screen with a filter spinner and a search field that the user can show or hide;
 * submitted text appears on a removable chip. onCreate binds the views, fills the spinner from a
 * fixed list whose first entry is a gray, disabled hint, and wires the listeners. The search
 * icon's current drawable acts as the open or closed state of the field: the refine icon opens the
 * field and the keyboard, and the close icon hides them. Pressing Enter stores the trimmed text in
 * searchQuery, shows a custom toast, and fills and styles the chip with that text.
 */
package com.syrolin.caselaw.acts;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.chip.Chip;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RecentSearch extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;

    LinearLayout toolbarLayout, resultsLayout, chipLayout, filterLayout;
    ConstraintLayout constraintLayout;
    ImageView backButton, searchImage;
    TextView judgementTypeText, filterChipText;
    AutoCompleteTextView searchAutoCompleteText;
    TextView totalRecordsText;
    Chip searchResultsChip;

    Spinner filterSpinner;
    ArrayAdapter filterAdapter;

    /**
     * searchQuery holds the trimmed text of the last Enter or D-pad centre press and stays empty
     * until one happens.
     */
    String searchQuery = "", query = "";

    /**
     * Supplies autocomplete entries taken from the autoSuggestNames string array.
     */
    FilterWithSpaceAdapter<String> suggestionAdapter;
    List<String> filterList = new ArrayList<>();
    /**
     * Set in onCreate to the index of the last filter entry; with the 24 entries added there, that
     * is 23.
     */
    int lastFilterIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_recent_search);

        filterSpinner = (Spinner)findViewById(R.id.subact);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appBarLayout = findViewById(R.id.appBarLayout);
        collapsingToolbar = findViewById(R.id.collapsing);
        toolbarLayout = findViewById(R.id.toolbarLinearLayout);
        resultsLayout = findViewById(R.id.resultsLayout);
        chipLayout = findViewById(R.id.chipLinearLayout);
        filterLayout = findViewById(R.id.filterLinearLayout);
        constraintLayout = findViewById(R.id.constraintLayout);

        backButton = findViewById(R.id.back);
        searchImage = findViewById(R.id.searchImage);
        judgementTypeText = findViewById(R.id.judgementType);
        filterChipText = findViewById(R.id.filterChip);
        searchAutoCompleteText = findViewById(R.id.searchAutoCompleteText);
        totalRecordsText = findViewById(R.id.totalRecordsLatestJudgement);
        searchResultsChip = findViewById(R.id.searchResultsChip);

        // Labels keep their leading space as displayed. Entry 0 is the hint, so real choices start
        // at index 1.
        filterList.add(" Filters");
        filterList.add(" ALL");
        filterList.add(" SC");
        filterList.add(" BHC");
        filterList.add(" DHC");
        filterList.add(" ATFP");
        filterList.add(" BIFR");
        filterList.add(" CAT");
        filterList.add(" MAT");
        filterList.add(" CESTAT");
        filterList.add(" DRT");
        filterList.add(" DRAT");
        filterList.add(" ITAT");
        filterList.add(" IPAB");
        filterList.add(" NCLAT");
        filterList.add(" NCDRC");
        filterList.add(" MCDRC");
        filterList.add(" RCT");
        filterList.add(" SAT");
        filterList.add(" MHRERA");
        filterList.add(" MSCA");
        filterList.add(" MACT");
        filterList.add(" MILC");
        filterList.add(" MST");
        lastFilterIndex = filterList.size() - 1;
        // Anonymous subclass so the open list can colour and disable the hint row; the closed
        // spinner uses spinner_dropdown_filters, and the open list uses spinner_itemm, set just
        // below.
        filterAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_filters, filterList){
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // The cast assumes the row layout's root is a TextView. Since super may reuse
                // convertView, both branches must set a colour, or a recycled row could keep the
                // hint's gray.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position){
                // Returning false makes row 0 unselectable in the open list, but the spinner still
                // shows it at start because position 0 is the default selection.
                if(position == 0)
                {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        filterAdapter.setDropDownViewResource(R.layout.spinner_itemm);
        filterSpinner.setAdapter(filterAdapter);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedFilter = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                System.out.println("Nothing selected");
            }
        });

        final String[] suggestions = getResources().getStringArray(R.array.autoSuggestNames);
        suggestionAdapter = new FilterWithSpaceAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, suggestions);
        searchAutoCompleteText.setAdapter(suggestionAdapter);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells which icon is showing by comparing ConstantState with freshly loaded
                // drawables, relying on drawables from one resource sharing a ConstantState. The
                // icon is the only record of whether the field is open.
                if(searchImage.getDrawable().getConstantState() == ContextCompat.getDrawable(RecentSearch.this, R.drawable.refine_searchh_icon).getConstantState()) {

                    searchAutoCompleteText.setVisibility(View.VISIBLE);
                    searchAutoCompleteText.setText("");
                    searchAutoCompleteText.setHint(" Search");
                    // Focus is requested before the keyboard is forced open so that typed text
                    // goes into this field.
                    searchAutoCompleteText.requestFocus();
                    searchImage.setImageResource(R.drawable.close_grey_lighter);
                    InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInputFromWindow(findViewById(R.id.coordinatorLayout).getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED, 0);

                }
                else if(searchImage.getDrawable().getConstantState() == ContextCompat.getDrawable(RecentSearch.this, R.drawable.close_grey_lighter).getConstantState()){

                    // Hiding does not clear the typed text; the opening branch above clears it
                    // instead.
                    searchAutoCompleteText.setVisibility(View.GONE);
                    searchImage.setImageResource(R.drawable.refine_searchh_icon);
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            findViewById(R.id.coordinatorLayout).getWindowToken(), 0);
                }
                else {
                    // Reached when the drawable matches neither icon's ConstantState.
                    Toast.makeText(RecentSearch.this, "Something fishy", Toast.LENGTH_SHORT).show();
                }
            }
        });
        searchAutoCompleteText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so Enter acts once per press; key-up and other keys
                // return false and get default handling.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Resetting to the refine icon keeps it in step with the field being
                            // hidden below, so the next tap on the icon reopens the field.
                            searchImage.setImageResource(R.drawable.refine_searchh_icon);
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                    findViewById(R.id.coordinatorLayout).getWindowToken(), 0);
                            searchQuery = searchAutoCompleteText.getText().toString().trim();

                            // An empty or all-space query, for example "   ", which trims to
                            // length 0, only hides the field and leaves the chip as it was.
                            if (searchQuery.length() >= 1) {

                                Toast toast = new Toast(RecentSearch.this);
                                LayoutInflater layoutInflater = LayoutInflater.from(RecentSearch.this);
                                View view = layoutInflater.inflate(R.layout.my_toast, null);
                                TextView textView = view.findViewById(R.id.toastTextView);
                                textView.setText("Network Call");
                                toast.setView(view);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                                searchResultsChip.setVisibility(View.VISIBLE);
                                // A later search overwrites this same chip's text, so at most one
                                // search chip is shown.
                                searchResultsChip.setChipText(searchQuery);
                                searchResultsChip.setCloseIconEnabled(true);
                                searchResultsChip.setTextAppearanceResource(R.style.ChipTextStyle_Selectedd);
                                searchResultsChip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                                searchResultsChip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.primary)));
                                searchResultsChip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.primary)));
                                searchResultsChip.setChipStrokeWidth(1.0f);

                                // Clearing and hiding here matches the refine icon set above.
                                searchAutoCompleteText.setText("");
                                searchAutoCompleteText.setVisibility(View.GONE);

                            }
                            else {
                                searchAutoCompleteText.setVisibility(View.GONE);
                            }
                            // Consuming the event keeps the field from also handling Enter itself.
                            return true;
                        default:
                            break;
                    }
                return false;
            }
        });

        searchResultsChip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the chip; searchQuery keeps its last value.
                searchResultsChip.setVisibility(View.GONE);


            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere in the filter row opens the spinner's dropdown, as if the spinner
                // itself were tapped.
                filterSpinner.performClick();
            }
        });
    }
}
