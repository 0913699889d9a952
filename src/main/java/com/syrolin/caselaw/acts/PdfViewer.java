/*
 * Resolves a case from one of three shared static result lists, downloads its PDF bytes with
 * Volley, saves them under the app's files directory and starts a system print job that streams
 * the saved file. onCreate builds and queues the request; deliverResponse writes the file and then
 * calls printPdf; the print adapter's onWrite reads that same file, so the write has to finish
 * before printing starts. The activity closes when the print job ends or when the download or the
 * write fails.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Custom Tab's Print action: downloads the case's PDF into files/pdfs and hands it to the
 * system print service. The case is entry "position" of the list of the screen named by
 * "cameFromWhichScreen": "bookmark", "notification", or none for the search results.
 */
public class PdfViewer extends AppCompatActivity {

    File pdfFile;
    String citation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        // Defaults to 0, the first entry, when the extra is missing.
        int position = getIntent().getIntExtra("position", 0);
        citation = getIntent().getStringExtra("citation");
        String cameFromWhichScreen = getIntent().getStringExtra("cameFromWhichScreen");

        // position must be a valid index into whichever list is chosen here, as that list stands
        // when this screen opens.
        List<Hit> hits = RefineSearch.judgements;
        if ("bookmark".equals(cameFromWhichScreen)) {
            hits = BookmarkCaseProfile.responseList;
        } else if ("notification".equals(cameFromWhichScreen)) {
            hits = SplashScreen.responseList;
        }
        String url = "https://judgments.example/PDF/" + hits.get(position).getSource().getFileurl();

        File pdfFolder = new File(getFilesDir(), "pdfs");
        pdfFolder.mkdirs();
        // Named after the citation, so printing the same case again overwrites the earlier
        // download; a missing citation extra gives "null.pdf".
        pdfFile = new File(pdfFolder, citation + ".pdf");

        // Only spaces are escaped: a file url of "2019 Bom 1.pdf" is requested as
        // "2019%20Bom%201.pdf", and other characters pass as they are.
        Request<byte[]> pdfRequest = new Request<byte[]>(Request.Method.GET, url.replace(" ", "%20"), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToastAndFinish();
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Keeps the body as raw bytes instead of decoding it as text; the parsed cache
                // headers let Volley cache the reply by its HTTP headers.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                try {
                    OutputStream outputStream = new FileOutputStream(pdfFile);
                    outputStream.write(response);
                    outputStream.close();
                    printPdf();
                } catch (IOException e) {
                    showToastAndFinish();
                }
            }
        };
        // 20-second timeout and no retries, so a slow server fails once and the screen closes.
        pdfRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(pdfRequest);
    }

    /** Hands the downloaded file to the print service; the screen closes when printing ends. */
    public void printPdf() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The citation doubles as the print job name.
        printManager.print(citation, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // No page count is given, so the print system works it out from the content; true
                // reports the layout as changed.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(pdfFile.getName()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                try {
                    InputStream inputStream = new FileInputStream(pdfFile);
                    OutputStream outputStream = new FileOutputStream(destination.getFileDescriptor());
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    outputStream.close();
                    // Reports all pages as written whatever range was asked for, since the whole
                    // file was copied.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        }, null);
    }

    /**
     * Shared failure path for both a download error and a failed file write.
     */
    public void showToastAndFinish() {
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.my_toast, null);
        TextView textView = view.findViewById(R.id.toastTextView);
        textView.setText("Something went wrong. Please try again");
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
        finish();
    }
}
