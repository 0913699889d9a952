/*
 * Callback that receives a citation string when annotations are clicked.
 */
package com.syrolin.caselaw.acts;

public interface OnAnnotationsClickedListener {
    public void OnAnnotationsClicked(String citation);
}
