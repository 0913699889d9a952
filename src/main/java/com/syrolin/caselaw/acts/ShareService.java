/*
 * Builds a plain-text share message for one listed judgement and opens the system chooser with it.
 * onHandleIntent runs shareIt on the service's worker thread. shareIt picks a list by the
 * cameFromWhichScreen extra, reads the entry at the position extra, and joins that entry's fileurl
 * onto pdfUrl. On Android M and later the chooser opens only when write-storage permission is
 * granted, and otherwise a custom toast asks for it; below M the chooser opens directly.
 */
package com.syrolin.caselaw.acts;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Shares the citation and file link of one case through the system chooser: an entry of the list
 * of the screen named by "cameFromWhichScreen", as PdfViewer reads it.
 */
public class ShareService extends IntentService {

    /**
     * Base of the link; shareIt appends the chosen entry's fileurl to it.
     */
    private String pdfUrl = "https://juriscope.example/PDF/";
    String citation;
    /**
     * The name goes to IntentService, which uses it for its worker thread.
     */
    public ShareService(String name) {
        super(name);
    }
    /**
     * The system needs a no-argument constructor to create the service.
     */
    public ShareService() {
        super("ABC");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        shareIt(intent);
    }

    public  void shareIt(Intent intent) {
        // The intent must carry a "position" that indexes the list of the screen it came from:
        // "bookmark", "notification", or none for RefineSearch.judgements. The -1 default is not a
        // valid index.
        String cameFromWhichScreen = intent.getStringExtra("cameFromWhichScreen");
        // Any value other than "bookmark" or "notification", including a missing extra (null),
        // selects RefineSearch.judgements.
        List<Hit> hits = "bookmark".equals(cameFromWhichScreen) ? BookmarkCaseProfile.responseList
                : "notification".equals(cameFromWhichScreen) ? SplashScreen.responseList : RefineSearch.judgements;
        pdfUrl = pdfUrl + hits.get(intent.getIntExtra("position",-1)).getSource().getFileurl();
        citation = hits.get(intent.getIntExtra("position",-1)).getSource().getCitation();
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){

                Intent sharingIntent = new Intent (Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Spaces in the link become %20 in the message; for example "a b.pdf" becomes
                // "a%20b.pdf".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Citation : "+citation+"\n"+pdfUrl.replace(" ","%20")+"\nI use Juriscope App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\nClick on https://juriscope.example/app to install now.");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_ACTIVITY_NEW_TASK is needed because a service context has no activity task
                // to start the chooser in.
                startActivity(Intent.createChooser(sharingIntent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            else{
                // The toast is inflated from my_toast and shown from the service, which has no
                // window of its own.
                Toast toast = new Toast(getApplicationContext());
                LayoutInflater layoutInflater = LayoutInflater.from(ShareService.this);
                View view = layoutInflater.inflate(R.layout.my_toast, null);
                TextView textView = view.findViewById(R.id.toastTextView);
                textView.setText("Please give storage permissions");
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else{
            // Below M, permissions are granted at install time, so no runtime check is made here.
            Intent sharingIntent = new Intent (Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Citation :  "+citation+"\n"+pdfUrl.replace(" ","%20")+"\nI use Juriscope App for finding relevant eJudgements with Voice Search. It's fast, simple and free to try. You should try it out too.\nClick on https://juriscope.example/app to install now.");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

}
