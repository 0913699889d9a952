package com.syrolin.caselaw.acts;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's part, set up for every run in robolectric.properties: stands in for the system print service,
 * which Robolectric lacks. It keeps the job it is given.
 */
@Implements(PrintManager.class)
public class PrintService {
    static String job;
    static PrintDocumentAdapter adapter;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        job = printJobName;
        adapter = documentAdapter;
        return null;
    }
}
