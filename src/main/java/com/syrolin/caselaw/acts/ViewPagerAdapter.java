/*
 * Supplies one fragment per judgement for the summary pager and, as the user nears the end of the
 * loaded list, asks for the next batch. When getItem builds a page that is within the last ten but
 * is not the final one, it checks connectivity first. It then calls
 * RefineSearch.getServerTimeStamp with the URL built from the chips, or
 * LatestJudgement.getServerTimeStamp, depending on the GridViewHomePage flags. The static
 * isVolleyRunning flag keeps a second request from starting while one is out.
 * ViewPagerJavaClass.summaryLayout must already be set, because the offline snackbar is anchored
 * to it.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * The page count is read live from the shared RefineSearch.judgements, so pages appear as soon as
 * that list grows.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Static, so it is shared across adapter instances; it is set true just before a fetch starts
     * and back to false when the device is offline, so that a later page can try again.
     */
    public static boolean isVolleyRunning = false;
    ArrayList<String> filters;
    Context context;

    public ViewPagerAdapter(FragmentManager fm, Context applicationContext,ArrayList<String> filterList) {
        super(fm);
        context = applicationContext;
        // A copy, so later changes to the caller's list do not alter the filters handed to each
        // page.
        filters = new ArrayList<>(filterList);
    }

    @Override
    public int getCount() {
        return RefineSearch.judgements.size();
    }

    @Override
    public Fragment getItem(final int position) {

        // The final position never triggers a fetch; with 30 judgements, only positions 0 to 28
        // pass this check.
        if(position < RefineSearch.judgements.size()-1){

            //RefineSearch screen
            if(!GridViewHomePage.cameThroughLatestJudgement && !GridViewHomePage.cameThroughImportantJudgement && !GridViewHomePage.cameThroughOftenCitedJudgement && !GridViewHomePage.cameThroughLandmarkJudgement){

                // Only pages within the last ten fetch: with 30 judgements, positions 20 to 28
                // qualify, and only when no request is already running.
                if(position >= (RefineSearch.judgements.size()-10) && !isVolleyRunning){

                    //Load the next page of search results when nearing the end.
                    final String fullUrl = RefineSearch.getUrlFromAllChip(context);
                    try {
                        // The connectivity check runs directly: a quick lookup that does not wait on
                        // a background task.
                        boolean result = new CheckInternetConnection().doInBackground(context);
                        // Offline: the indefinite snackbar's Reload action sends the same URL,
                        // using the list size at the moment of the click.
                        if(!result){

                            Snackbar snackbar = Snackbar.make(ViewPagerJavaClass.summaryLayout, "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Reload", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    isVolleyRunning = true;
                                    RefineSearch.getServerTimeStamp(RefineSearch.judgements.size(),context,fullUrl,false);

                                }
                            });

                            snackbar.show();
                            isVolleyRunning = false;

                        }else{
                            isVolleyRunning = true;
                            RefineSearch.getServerTimeStamp(RefineSearch.judgements.size(),context,fullUrl,false);

                        }


                    }catch (Exception e){
                    }


                }

            }else{

                //Latest, Important, Often Cited and Landmark Judgements screens.
                if(position >= (RefineSearch.judgements.size()-10) && !isVolleyRunning){

                    //This will load more latest judgements, Important Judgements.
                    try {

                        boolean result = new CheckInternetConnection().doInBackground(context);

                        if (!result) {

                            Snackbar snackbar = Snackbar.make(ViewPagerJavaClass.summaryLayout, "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Reload", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    isVolleyRunning = true;
                                    LatestJudgement.getServerTimeStamp(RefineSearch.judgements.size(), context, false);

                                }
                            });

                            snackbar.show();
                            isVolleyRunning = false;

                        } else {
                            isVolleyRunning = true;
                            LatestJudgement.getServerTimeStamp(RefineSearch.judgements.size(), context,false);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }


            }

        }

        // A page fragment is returned for every position, whether or not a fetch was started.
        return MyFragment.init(position,filters);
    }



}
