/*
 * The base class performs the menu action first, so by the time listeners run the pasted text is
 * already in the field.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that calls its listeners' onUpdate() after a paste from the text context menu.
 */
public class GoEditText extends AppCompatEditText {

    List<GoEditTextListener> listeners = new ArrayList<>();

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(GoEditTextListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Calling super first lets onUpdate see the text after the paste; cut, copy and other
        // items notify no one.
        boolean consumed = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            for (GoEditTextListener listener : listeners) {
                listener.onUpdate();
            }
        }
        return consumed;
    }
}
