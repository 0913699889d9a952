/*
 * Inflates the act-title search layout for the tab and keeps its root view in a package-visible
 * field after onCreateView.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First tab of ActsSearch: the act-title search form.
 */
public class ActTitleSearchFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_act_title_search, container, false);
        return rootView;
    }
}
