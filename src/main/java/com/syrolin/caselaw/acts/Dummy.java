/*
 * Shows five sections of an act's text in an expandable list, with buttons to open or close them.
 * onCreate wires up the views and calls prepareListData to build the header list and the
 * header-to-text map. Only then does it hand both to ExpandableListAdapter, so the data must exist
 * before the adapter is made. The expand button opens only the sections whose text holds a marker,
 * the collapse button closes every group, and tapping the "latest" text starts RecentSearch.
 * trimStringTo200Chars cuts long text back to a word boundary and adds a read-more suffix.
 */
package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dummy extends AppCompatActivity {

    ExpandableListView listView;

    TextView latestTextView;

    ExpandableListAdapter adapter;

    /**
     * Group titles in display order; a title's index here is the group index that the expand and
     * collapse loops pass to the list view.
     */
    List<String> listHeaders;

    /**
     * Maps each title in listHeaders to its child texts. It is keyed by the title string, so two
     * equal titles would share one entry and the later put would replace the earlier list.
     */
    HashMap<String, List<String>> listChildData;

    Button expandButton;

    Button collapseButton;

    /**
     * Rebuilds both collections from scratch: five titles, and one single-item text list per
     * title. Each child list is bound to its header by position (get(0) to child0, get(1) to
     * child1 and so on), so a new section needs both a header add and a matching put.
     */
    private void prepareListData() {

        listHeaders = new ArrayList<>();

        listChildData = new HashMap<>();

        //Adding header data

        listHeaders.add("Section 1");

        listHeaders.add("Section 2");

        listHeaders.add("Section 3");

        listHeaders.add("Section 4");

        listHeaders.add("Section 5");

        //Adding data for first header

        List<String> child0 = new ArrayList<>();

        // The "qwerty" token inside this text is the marker the expand button looks for. Of the
        // five texts, child0, child2 and child3 contain it, so Sections 1, 3 and 4 open on expand.
        child0.add("1. Short title, extent and commencement. (1) qwerty This Act may be called " +
                "the Infant Milk Substitutes, Feeding Bottles and Infant Foods (Regulation of " +
                "Production, Supply and Distribution) Act, 199");

        //Adding data for second header

        List<String> child1 = new ArrayList<>();

        // This text has no marker, so Section 2 stays closed when the expand button is pressed.
        child1.add("2.   (2) It extends to the whole of India.   (3) It shall come  into force " +
                "on such  date as the Central Government may, by notification in the Official" +
                " Gazette, appoint.  2. Definitions. In  this Act, unless the  context otherwise " +
                "requires,--   (a) advertisement includes any notice, circular, label, wrapper " +
                " and other documents and  also includes any visible representation or announcement" +
                " made by means of any light, sound, smoke or gas:   (b) container means a box, bottle, " +
                "casket,  tin, can, barrel, case, tube, receptacle,  sack, wrapper or other thing " +
                "in which any infant milk substitute, feeding bottle or infant food is placed or packed " +
                "for sale or distribution;   (c) feeding bottle means any bottle or receptacle used for " +
                "the purpose of feeding infant milk substitutes, and includes a teat and a valve attached " +
                "or capable of being attached to such bottle or receptacle;   (d)  health  care system " +
                " means  an  institution  or organisation engaged,  either directly or indirectly, in " +
                "health care for mothers, infants or pregnant  women, and includes a health worker in " +
                "private practice,  but does not include a pharmacy or drug store;   (e) health worker " +
                "means a person engaged in health care for mothers, infants or pregnant women;  " +
                "----------------------------------------------------------------------  1.  1-8-1993 " +
                "Vide Notification No. G. S. R. 527 (E), dated (31-7-1993)   (f) infant food means any" +
                " food (by whatever name called) being marketed or otherwise  represented as a complement " +
                "to mother's milk to meet the growing nutritional needs of the infant after the age of four " +
                "months;   (g) infant milk substitute means any food being marketed or otherwise represented" +
                " as a partial or total replacement for mother's milk,  whether or  not  it  is suitable " +
                "for  such replacement;   (h) label means a  display of written, marked, stamped, printed " +
                "or graphic matter affixed to, or appearing upon, any container;   (i) prescribed means " +
                "prescribed by rules made under this Act.   (2) Any reference in  this Act to any other " +
                "enactment  or any provision thereof, shall, in  relation to an area  in which such " +
                "enactment or such provision is not in force,  be construed as a reference to  the " +
                "corresponding law or the relevant provision of the corresponding law, if any, in force " +
                "in that area.  ");

        //Adding data for third header

        List<String> child2 = new ArrayList<>();

        child2.add("3. Certain prohibitions in relation to infant milk substitutes, qwerty " +
                "feeding bottles and infant foods. No person shall--   (a) " +
                "advertise, or take part in the  publication of any advertisement, " +
                "for the distribution, sale or supply of infant milk substitutes or " +
                "feeding bottles; or   (b) give an impression or create a belief" +
                " in any manner that feeding of infant milk  substitutes is equivalent" +
                " to, or better than, mother's milk; or   (c) take part in the promotion" +
                " of use or sale of infant milk substitutes or feeding bottles or infant" +
                " foods otherwise than in accordance with the provisions of this Act.  ");
        List<String> child3 = new ArrayList<>();

        child3.add("4. Prohibition of incentives for the use or sale of infant  qwerty " +
                "milk substitutes or feeding bottles. No person shall--   (a) " +
                "supply or distribute samples of infant milk substitutes or feeding " +
                "bottles or gifts of utensils or other articles; or (b) contact any " +
                "pregnant woman or the mother of an infant; or   (c) offer inducement" +
                " of any other kind, for the purpose of promoting the  use or sale of " +
                "infant milk substitutes or feeding bottles.   ");

        List<String> child4 = new ArrayList<>();

        // No marker in this text either, so Section 5 is left closed by the expand button.
        child4.add("5. Donations of infant milk substitutes or feeding bottles or " +
                "equipment or materials relating thereto. Subject to the provisions" +
                " of sub-section (4) of section 8, no person shall donate or distribute-" +
                "-   (a) infant milk substitutes or feeding bottles to any other person" +
                " except to an orphanage;   (b) any informational or educational equipment" +
                " or material relating to infant milk substitutes or feeding bottles:   " +
                "Provided that nothing in this clause shall apply to the donation or " +
                "distribution, subject to such conditions and restrictions as may be " +
                "prescribed, of such equipment or material through the  health care system.  ");


        //Adding header and child data to the list

        listChildData.put(listHeaders.get(0), child0);

        listChildData.put(listHeaders.get(1), child1);

        listChildData.put(listHeaders.get(2), child2);

        listChildData.put(listHeaders.get(3), child3);

        listChildData.put(listHeaders.get(4), child4);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById calls below, which return null for
        // views that are not yet inflated.
        setContentView(R.layout.activity_dummy);

        // Publishes this activity's Resources through a static field of SplashScreen for other
        // code to read.
        SplashScreen.resourcesInSplashScreen = getResources();

        expandButton = (Button) findViewById(R.id.expandButton);

        collapseButton = (Button) findViewById(R.id.collpaseButton);

        latestTextView = (TextView) findViewById(R.id.latest);

        latestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An explicit intent naming RecentSearch, started from the click on the "latest"
                // text.
                Intent recentSearches = new Intent(Dummy.this,
                        RecentSearch.class);

                startActivity(recentSearches);

            }
        });

        listView = (ExpandableListView) findViewById(R.id.lvExp);

        // Must run before the adapter is built, because the adapter receives listHeaders and
        // listChildData as they are at that moment.
        prepareListData();

        adapter = new ExpandableListAdapter(this, listHeaders, listChildData);

        // setting list adapter
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Returning false leaves the click unconsumed, so the list view still expands or
                // collapses the tapped group itself.
                return false;
            }

        });

        // Listview Group expanded listener
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        // Listview Group collasped listener
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false marks the child click as not handled; nothing else happens on a
                // child tap.
                return false;
            }
        });

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // expand only the groups whose first child carries the "qwerty" marker
                for (int i=0; i < adapter.getGroupCount(); i++){

                    // Reads child 0 of every group, so each group needs at least one child. With
                    // the data from prepareListData every group has exactly one, and the loop
                    // opens groups 0, 2 and 3.
                    String childItem = adapter.getChild(i,0).toString();

                    if (childItem.contains("qwerty")){
                        listView.expandGroup(i);

                    }



                }
            }
        });

        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes every group by index, whether or not it is open, so the list ends fully
                // collapsed.
                for (int i=0; i < adapter.getGroupCount(); i++){
                    listView.collapseGroup(i);
                }
            }
        });
    }

    /**
     * Shortens text longer than 200 characters to the last whole word within the first 200 and
     * appends "..... Read More". Shorter text comes back unchanged, and a null argument throws
     * NullPointerException at trim().
     */
    public String trimStringTo200Chars(String stringContent){


        String updatedAbstractText = "";

        String trimmedString;

        // The length test uses the trimmed text but the cut below uses the raw text. For example,
        // 10 leading spaces plus 195 characters is 205 long but trims to 195, so it is returned
        // unchanged.
        if (stringContent.trim().length() > 200){

            trimmedString = stringContent.substring(0, 200);

            // For a 250-character text whose last space in the first 200 is at index 195, the
            // result is characters 0 to 194 plus the suffix. A space at index 0 would leave only
            // the suffix.
            int lastSpaceIndex = trimmedString.lastIndexOf(" ");

            if (lastSpaceIndex != -1) {

                updatedAbstractText = trimmedString.substring(0, lastSpaceIndex) + "..... Read More";

            }else {

                // With no space in the first 200 characters, the cut falls mid-word at exactly
                // 200.
                updatedAbstractText = trimmedString + "..... Read More";

            }

        }else {

            // Returned as given, including any leading or trailing whitespace.
            updatedAbstractText = stringContent;

        }

        return updatedAbstractText;

    }
}
