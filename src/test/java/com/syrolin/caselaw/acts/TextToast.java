package com.syrolin.caselaw.acts;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's part, set up for every run in robolectric.properties: Toast.makeText as the platform does it
 * for an app targeting SDK 28, with the message view the app recolours. Robolectric's own makes a toast
 * without a view.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.addView(message);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setText(text); // ShadowToast keeps it, as Robolectric's own makeText does
        return toast;
    }
}
