package com.syrolin.caselaw.acts;

/**
 * Callbacks of the annotation bottom sheet to the screen that opened it. action is one of "ADD",
 * "EDIT", "REMOVE" or "NOTHING".
 */
public interface IBottomSheetInterface {

    void updateCitationAndBody(String citation, String body, String action, int position);

    void removeAnnotation(String citation, int position, String body);
}
