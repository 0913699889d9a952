/*
 * Opens an editor with clear and save buttons and holds any citation from the launching intent as
 * pending. When GoEditText's listener first fires onUpdate, the pending citation is appended after
 * a blank line, or replaces text that is nearly empty. The flag is then cleared so the citation is
 * added only once. Pressing Back clears the flag too. A clipboard listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.syrolin.caselaw.acts;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * A text editor that, when opened with a "citation" extra, appends that citation once the editor
 * reports an update.
 */
public class Notepad extends AppCompatActivity {

    Button clearButton, saveButton;
    GoEditText editText;

    /**
     * Set only from the intent in onCreate, and cleared once the citation is inserted or Back is
     * pressed.
     */
    boolean citationReceived;
    String citation = "";
    ClipboardManager.OnPrimaryClipChangedListener primaryClipChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notepad);

        clearButton = (Button) findViewById(R.id.clearButton);
        saveButton = (Button) findViewById(R.id.saveButtonn);
        editText = (GoEditText) findViewById(R.id.text);

        citationReceived = false;

        Intent intent = getIntent();
        // Only a "citation" extra marks a citation as pending.
        if (intent.getStringExtra("citation") != null) {

            citationReceived = true;
            citation = intent.getStringExtra("citation");
        }

        Log.e("NotepadDebug", "Citation recieved " + citation);

        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {

            primaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    // Reads the first item of the new primary clip without storing it.
                    clipboardManager.getPrimaryClip().getItemAt(0);
                }
            };
            clipboardManager.addPrimaryClipChangedListener(primaryClipChangedListener);
        }

        // Appends the received citation once the editor reports its first update
        editText.addListener(new GoEditTextListener() {
            @Override
            public void onUpdate() {

                if (citationReceived) {
                    // Clearing the flag before setText means any later onUpdate, including one
                    // this setText may cause, leaves the text alone.
                    citationReceived = false;
                    if (editText != null) {

                        // The trimmed text must be longer than 1 character to be kept. "a" is
                        // replaced by the citation, while "ab" becomes "ab", a blank line, then
                        // the citation.
                        if (editText.getText().toString().trim().length() > 1) {
                            editText.setText(editText.getText().toString() + "\n" + "\n" + citation);
                        } else {
                            editText.setText(citation);
                        }
                    }
                }
            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Saving shows only a toast; the editor's text is not read here.
                Toast.makeText(Notepad.this, "Network call", Toast.LENGTH_SHORT).show();

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                editText.setText("");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clipboard listener added in onCreate would otherwise keep this activity alive.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(primaryClipChangedListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Returning true consumes the key-down event instead of passing it on to the
                // default handling.
                citationReceived = false;
                return true;
            default:
                return super.onKeyDown(keyCode, event);

        }
    }
}
