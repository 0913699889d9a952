/*
 * Asks the connectivity service, through the first Context given to execute, whether an active
 * network exists and is connected.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Answers whether the device has a connected network: new CheckInternetConnection().execute(context).get().
 */
public class CheckInternetConnection extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... contexts) {
        ConnectivityManager cm = (ConnectivityManager) contexts[0].getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
