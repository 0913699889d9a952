package com.syrolin.caselaw.acts;

/**
 * Told by GoEditText when text has been pasted into it.
 */
public interface GoEditTextListener {
    void onUpdate();
}
