/*
 * Hosts a two-tab screen: a ViewPager fed by a FragmentPagerAdapter holding the act title search
 * and advanced act search fragments, and a TabLayout that takes its tab labels from the adapter's
 * page titles. onCreate fills the pager before linking the tabs to it.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ActsSearch extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acts_search);
        tabLayout=(TabLayout) findViewById(R.id.tabLayout);
        viewPager=(ViewPager) findViewById(R.id.viewPager);
        backImage = (ImageView) findViewById(R.id.back);
        // Must run before setupWithViewPager, because the TabLayout builds its tabs from the
        // adapter present when it is linked.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ActTitleSearchFragment actTitleSearchFragment = new ActTitleSearchFragment();
        AdvanceActSearchFragment advanceActSearchFragment = new AdvanceActSearchFragment();
        // Insertion order fixes page order: the title search is page 0 and the advanced search is
        // page 1.
        adapter.addFragment(actTitleSearchFragment,"Act Title Search");
        adapter.addFragment(advanceActSearchFragment,"Advance Act Search");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists where index i in each is page i; the page count is the list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentListTitle = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends to both lists together so titles stay aligned with their fragments.
         */
        public void addFragment(Fragment fragment , String title)
        {
            fragmentList.add(fragment);
            fragmentListTitle.add(title);
        }


        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position yet; after recreation a restored fragment is reused instead of this
            // list's instance.
            return fragmentList.get(position);
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentListTitle.get(position);
        }
    }
}
