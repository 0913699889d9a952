/*
 * Runs a screen where the user builds a case search by voice, or opens the refine search screen
 * directly. Tapping the speak button checks the record-audio permission and the media volume.
 * voiceSearch then opens a dialog, queues spoken instructions and creates a speech recognizer. A
 * loop drives the dialog: the one-argument speakOut queues a prompt, and when that prompt
 * finishes, the progress listener set in onInit calls delay, which starts listening 100 ms later;
 * onResults parses the phrase, adds or removes chips in four field containers, and speaks the next
 * prompt. The per-field counters are shared by the voice handler, the chip close icons and both
 * submit paths, which pass the chip texts to RefineSearch. The times the screen opens and closes
 * are written under a newly generated database key.
 */
package com.syrolin.caselaw.acts;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.design.chip.Chip;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Activity that is also its own text-to-speech init listener, so onInit runs once the engine
 * created in onCreate is ready. The static tts field lets the static speakOut overloads be called
 * without an instance, but they only work after onCreate has assigned it.
 */
@Keep
public class eJudgement extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Shared engine that each onCreate replaces and onDestroy shuts down. All three speakOut
     * overloads queue on it with QUEUE_ADD, so prompts play in the order they are called.
     */
    static TextToSpeech tts;
    private TextView instruction;
    /**
     * Receives the instruction text wrapped in underline tags; onCreate appends to it once and
     * renders it as HTML.
     */
    StringBuilder underlinedInstruction = new StringBuilder();
    private ImageButton btnSpeak;
    private TextView advanceSearch;
    private SpeechRecognizer speech;
    private boolean doubleBackToExitPressedOnce;
    /**
     * Filter counts per field, mirrored in the dialog labels as count/cap. The caps are 3 keyword,
     * 3 headnote, 1 party and 2 court. Adds are refused at the cap, removals decrement, and cancel
     * or submit reset all four to zero.
     */
    int keywordCount = 0, headnoteCount = 0, courtCount = 0, partyCount = 0;
    /**
     * Root view of the dialog that is currently open. Every chip lookup, removal and submit reads
     * its containers from here, so voiceSearch must set it before any recognition result or chip
     * click arrives.
     */
    View voiceSearchLayout;
    ImageView back;
    String name;
    TextView keywordCountTV, headnoteCountTV, courtCountTV, partyCountTV;
    TextView instructionTV, instructionTV2;
    Button skipDialogueButton, submitDialogueButton, cancelDialogueButton;
    /**
     * Music-stream volume captured when the pitched speakOut overload queues its utterance. The
     * progress listener writes it back to the stream when that utterance starts and when it
     * finishes.
     */
    static int currentVolume = 0;
    Handler handler;
    /**
     * Built fresh on each successful submit, with the four chip-text arrays as extras.
     */
    Intent intentToRefineSearch;
    static boolean isBackPressedEjudgement;
    /**
     * True while a listen runnable is posted and has not yet run. delay uses it to replace a
     * pending start instead of stacking a second one, and the submit and cancel paths use it to
     * clear the pending start.
     */
    Boolean isHandlerDelayed = false;
    /**
     * Key generated in onCreate that groups this visit's open and close timestamps; stays empty if
     * generating it throws.
     */
    String fbID = "";

    // Using Handler for delay
    private void delay(int delay) {
        // If no start is pending, post one. Otherwise clear every pending callback on the handler
        // and recurse, which then takes the first branch. Example: pressing skip while a prompt's
        // 100 ms start is pending cancels that start and schedules a new one, so startListening
        // runs once, not twice.
        if (!isHandlerDelayed) {
            isHandlerDelayed = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread because handler was created there in onCreate, even
                    // when delay is called from the speech engine's progress callback. Builds a
                    // free-form recognition request in the device's default locale, with a prompt
                    // string.
                    Intent listenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                    listenIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
                    // Passed by its raw key; it asks the recognizer to wait for 15000 ms of
                    // silence before treating the input as complete.
                    listenIntent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 15000);
                    // Needs speech to have been created by voiceSearch; the outcome arrives in the
                    // listener's onResults or onError.
                    speech.startListening(listenIntent);
                    // Cleared only after the start, so the flag stays true for the whole posted
                    // window.
                    isHandlerDelayed = false;
                }
            }, delay);
        } else {
            handler.removeCallbacksAndMessages(null);
            isHandlerDelayed = false;
            delay(delay);
        }
    }

    /**
     * Queues a three-step guided tour over the speak button, the refine-search link and the help
     * text, shown in that order with the 1000 ms delay from the shared config. It then stores
     * false under first_run in the first_run preferences; apply writes the change in the
     * background.
     */
    private void showFirstRun() {
        MaterialShowcaseView.resetAll(this);
        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(1000L); // 1000 ms delay for each showcase view
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(btnSpeak)
                .setDismissText("GOT IT")
                .setContentText("Press and speak your filters")
                .setShapePadding(-200)
                .setContentTextColor(getResources().getColor(R.color.white))
                .setDismissTextColor(getResources().getColor(R.color.white))
                .setMaskColour(getResources().getColor(R.color.primary) - 268435456)
                .setTitleText("Case Voice Search")
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(advanceSearch)
                .setDismissText("GOT IT")
                .setContentText("Press to open refine search")
                .setTitleText("Refine Search")
                .setContentTextColor(getResources().getColor(R.color.white))
                .setDismissTextColor(getResources().getColor(R.color.white))
                .setMaskColour(getResources().getColor(R.color.primary) - 268435456)
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(instruction)
                .setDismissText("GOT IT")
                .setContentText("Press for help regarding Case Voice Search")
                .setTitleText("Case Voice Search help")
                .setContentTextColor(getResources().getColor(R.color.white))
                .setDismissTextColor(getResources().getColor(R.color.white))
                .setMaskColour(getResources().getColor(R.color.primary) - 268435456)
                .build());

        sequence.setConfig(config);

        sequence.start();

        SharedPreferences.Editor editor = getApplication().getSharedPreferences("first_run", MODE_PRIVATE).edit();
        editor.putBoolean("first_run", false);
        editor.apply();
    }

    /**
     * Speaks with the listening id. When this utterance finishes, onDone calls delay(100), so the
     * recognizer starts again; every prompt that tells the user to speak after the beep goes
     * through this overload. Pitch 1 and rate 0.8 are set before queuing, which replaces any
     * values left by the pitched overload.
     */
    public static void speakOut(String textInput) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "abc123");
        tts.setPitch(1);
        tts.setSpeechRate(0.8f);
        tts.speak(textInput, TextToSpeech.QUEUE_ADD, map);
    }

    /**
     * Speaks with the volume id, using the given pitch and rate. It records the present music
     * volume first, so onStart and onDone can write that same level back. voiceSearch uses it to
     * stress the word IN, with pitch 1.2 and rate 0.7.
     */
    public static void speakOut(String textInput, float pitch, float speed) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "123");
        currentVolume = ViewPagerJavaClass.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        tts.setPitch(pitch);
        tts.setSpeechRate(speed);
        tts.speak(textInput, TextToSpeech.QUEUE_ADD, map);
    }

    /**
     * Speaks with an id that the progress listener ignores, so no listening follows. The boolean
     * only selects this overload; its value is not read. Used where the loop must not restart on
     * its own, such as the intro line and the submit notices.
     */
    public static void speakOut(String textInput, boolean withoutListening) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ab123");
        tts.setPitch(1);
        tts.setSpeechRate(0.8f);
        tts.speak(textInput, TextToSpeech.QUEUE_ADD, map);
    }

    /**
     * Opens the voice filter dialog for one session. It refuses to start when the volume is too
     * low, wires the skip, submit and cancel buttons, queues the spoken instructions, and creates
     * a new recognizer whose listener handles every result. The dialog closes only through submit
     * or cancel, by button or by voice.
     */
    private void voiceSearch() {
        // Re-enables the speak button that its click handler disabled; this also happens when the
        // low-volume check below returns early.
        btnSpeak.setEnabled(true);
        // This local shadows the static currentVolume, so the check does not change the level that
        // the pitched speakOut restores.
        int currentVolume = ViewPagerJavaClass.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = ViewPagerJavaClass.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // With a headset the volume must be above a fifth of the maximum; on the speaker, above a
        // third, using integer division. Example with a maximum of 15: on a headset a volume of 3
        // or less stops here, on the speaker 5 or less. The snackbar's action opens refine search
        // instead.
        if (ViewPagerJavaClass.isHeadsetOn()) {
            if (currentVolume <= maxVolume / 5) {
                Snackbar.make(findViewById(R.id.main_linear_layout), "Please increase the volume or try refine search", Snackbar.LENGTH_LONG)
                        .setAction("Try Refine Search", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                advanceSearch.performClick();
                            }
                        })
                        .show();
                return;
            }
        } else {
            if (currentVolume <= maxVolume / 3) {
                Snackbar.make(findViewById(R.id.main_linear_layout), "Please increase the volume or try refine search", Snackbar.LENGTH_LONG)
                        .setAction("Try Refine Search", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                advanceSearch.performClick();
                            }
                        })
                        .show();
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(eJudgement.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated fresh for each session, so chips from an earlier dialog are not carried over.
        voiceSearchLayout = inflater.inflate(R.layout.voice_search_filter_view, null);
        builder.setView(voiceSearchLayout);
        final AlertDialog alertDialog = builder.create();
        // Not cancelable, so back presses and outside taps don't close it. Only the cancel and
        // submit paths dismiss it, and those are also where the counts are reset.
        alertDialog.setCancelable(false);
        alertDialog.show();

        keywordCountTV = (TextView) voiceSearchLayout.findViewById(R.id.keywordCount);
        headnoteCountTV = (TextView) voiceSearchLayout.findViewById(R.id.headnoteCount);
        partyCountTV = (TextView) voiceSearchLayout.findViewById(R.id.partyCount);
        courtCountTV = (TextView) voiceSearchLayout.findViewById(R.id.courtCount);
        skipDialogueButton = (Button) voiceSearchLayout.findViewById(R.id.skip_dialogue);
        submitDialogueButton = (Button) voiceSearchLayout.findViewById(R.id.voice_submit);
        cancelDialogueButton = (Button) voiceSearchLayout.findViewById(R.id.voice_cancel);
        instructionTV = (TextView) voiceSearchLayout.findViewById(R.id.instructions);
        instructionTV2 = (TextView) voiceSearchLayout.findViewById(R.id.instructions2);

        // Labels show the current counts, which read 0 after any earlier cancel or submit.
        keywordCountTV.setText("(" + keywordCount + "/3)");
        headnoteCountTV.setText("(" + headnoteCount + "/3)");
        partyCountTV.setText("(" + partyCount + "/1)");
        courtCountTV.setText("(" + courtCount + "/2)");

        instructionTV.setText(Html.fromHtml("<big><b>Instructions:</b></big><br>1. To add a filter say, <b>your keyword</b> <font color=\"#5cb85c\"><big><b> \"in\" </font></b></big><b>one of the fields</b> below"));
        instructionTV2.setText(Html.fromHtml("2. To submit the query, say or click <font color=\"#5cb85c\"><b>\"Submit\"</font></b>."));
        // Three queued utterances. The first uses the non-listening id, the second the pitched id
        // for the stressed word, and only the third the listening id, so the first listen starts
        // 100 ms after the whole instruction has been spoken.
        speakOut("After you hear the beep, say, \"your keyword\"", false);
        speakOut("IN!", 1.2f, 0.7f);
        speakOut("one of the fields below.");

        skipDialogueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any prompt being spoken and schedules listening directly 100 ms later, so
                // the user need not wait for the instructions to finish.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                eJudgement.this.delay(100);
            }
        });

        submitDialogueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Silences speech, aborts the current listen and drops any pending start before
                // validating, so nothing is heard or recognized while the outcome is reported.
                speech.cancel();
                speech.stopListening();
                if (isHandlerDelayed) {
                    handler.removeCallbacksAndMessages(null);
                }
                // At least one filter is needed, and court filters alone are rejected. Both
                // warnings use the listening id, so listening resumes after they are spoken and
                // the user can add filters by voice.
                if (keywordCount == 0 && headnoteCount == 0 && courtCount == 0 && partyCount == 0) {
                    Toast toast = new Toast(eJudgement.this);
                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                    View stringView = li.inflate(R.layout.my_toast, null);
                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                    tv.setText("Please add at least one filter");
                    toast.setView(stringView);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    eJudgement.speakOut("Please add at least one filter");
                } else if (keywordCount == 0 && headnoteCount == 0 && partyCount == 0) {
                    Toast toast = new Toast(eJudgement.this);
                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                    View stringView = li.inflate(R.layout.my_toast, null);
                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                    tv.setText("Only court filters not allowed. Please add one more filter");
                    toast.setView(stringView);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    eJudgement.speakOut("Only court filters not allowed. Please add one more filter. Speak again after the beep.");
                } else {
                    eJudgement.speakOut("Your query is being submitted.", false);
                    // Destroying speech ends this session's recognizer; the next voiceSearch
                    // creates a new one.
                    speech.destroy();
                    voiceSearchLayout.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);

                    // Each field's chip texts are copied, in container order, into an array sized
                    // by its child count, so an empty field gives an empty array rather than null.
                    // Every child is cast to Chip.
                    LinearLayout keywordContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.keywordLinearLayout);
                    String[] keywordArray = new String[keywordContainer.getChildCount()];
                    for (int x = 0; x < keywordContainer.getChildCount(); x++) {
                        Chip chip = (Chip) keywordContainer.getChildAt(x);
                        keywordArray[x] = chip.getChipText().toString();
                    }

                    LinearLayout headnoteContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.headnoteLinearLayout);
                    String[] headnoteArray = new String[headnoteContainer.getChildCount()];
                    for (int x = 0; x < headnoteContainer.getChildCount(); x++) {
                        Chip chip = (Chip) headnoteContainer.getChildAt(x);
                        headnoteArray[x] = chip.getChipText().toString();
                    }

                    LinearLayout partyContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.partyLinearLayout);
                    String[] partyArray = new String[partyContainer.getChildCount()];
                    for (int x = 0; x < partyContainer.getChildCount(); x++) {
                        Chip chip = (Chip) partyContainer.getChildAt(x);
                        partyArray[x] = chip.getChipText().toString();
                    }

                    LinearLayout courtContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.courtLinearLayout);
                    String[] courtArray = new String[courtContainer.getChildCount()];
                    for (int x = 0; x < courtContainer.getChildCount(); x++) {
                        Chip chip = (Chip) courtContainer.getChildAt(x);
                        courtArray[x] = chip.getChipText().toString();
                    }

                    // Counts are reset before leaving, so the next dialog starts from zero.
                    // keyword, headnote, partyName and court are the extra names under which the
                    // arrays reach RefineSearch.
                    keywordCount = headnoteCount = partyCount = courtCount = 0;
                    intentToRefineSearch = new Intent(eJudgement.this, RefineSearch.class);
                    intentToRefineSearch.putExtra("keyword", keywordArray);
                    intentToRefineSearch.putExtra("headnote", headnoteArray);
                    intentToRefineSearch.putExtra("partyName", partyArray);
                    intentToRefineSearch.putExtra("court", courtArray);

                    voiceSearchLayout.findViewById(R.id.relativeLayout).setVisibility(View.GONE);

                    eJudgement.speakOut("Your query has been submitted.", false);
                    alertDialog.dismiss();
                    startActivity(intentToRefineSearch);
                }
            }
        });

        cancelDialogueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the session: counts are zeroed, speech is stopped, any pending start is
                // removed, the recognizer is destroyed and the dialog is closed. The chips go with
                // the dialog, and the next voiceSearch inflates a fresh layout and creates a new
                // recognizer.
                keywordCount = headnoteCount = partyCount = courtCount = 0;
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                handler.removeCallbacksAndMessages(null);
                speech.cancel();
                speech.stopListening();
                speech.destroy();
                if (isHandlerDelayed) {
                    handler.removeCallbacksAndMessages(null);
                }
                alertDialog.dismiss();
            }
        });

        // Created after the prompts are queued. The first listen can only start 100 ms after the
        // third prompt finishes, and by then this field holds the new recognizer. Each dialog
        // makes its own recognizer.
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        speech.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] bytes) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // Only the no-match and speech-timeout cases in getErrorMessage speak a
                // re-listening prompt. For every other code nothing here schedules another listen,
                // so the dialog waits for a button press.
                getErrorMessage(error);
            }

            // Pulls the search text out of a spoken phrase, lowercased. Remove phrases become
            // text[]field; for example, remove bail from court gives bail[]court. Find phrases
            // without search keep what lies between find and the last in or and: find bail in
            // court gives bail. Other phrases drop the segment after the last in or and, then keep
            // what follows the first for. For example, search for exact breach of contract in
            // headnote gives the quoted phrase breach of contract, because exact turns the result
            // into a quoted phrase.
            private String extractWord(String voiceResult) {
                String result = "";
                voiceResult = voiceResult.toLowerCase();
                // A remove phrase without " from " leaves tokens with one element, so tokens[1]
                // throws. onResults catches that and asks the user to repeat.
                if (voiceResult.contains("remove")) {
                    String delims = " from ";
                    String[] tokens = voiceResult.split(delims);
                    voiceResult = tokens[0].replace("remove", "");
                    voiceResult = voiceResult.trim();
                    voiceResult = voiceResult.toLowerCase();
                    voiceResult = voiceResult + "[]" + tokens[1].trim();
                    voiceResult = voiceResult.trim();
                    voiceResult = voiceResult.toLowerCase();
                    result = voiceResult;
                } else if (voiceResult.contains("find") && !voiceResult.contains("search")) {
                    String delims = " in ";
                    String[] tokens = voiceResult.split(delims);
                    // Falls back to " and " as the field separator when " in " is absent. If
                    // neither occurs, the loop below adds nothing and the result ends up empty.
                    if (tokens.length == 1) {
                        delims = " and ";
                        tokens = voiceResult.split(delims);
                    }
                    voiceResult = "";
                    // Joins every segment except the last with single spaces, so inner " in "
                    // separators collapse. Example: a in b in c becomes " a b".
                    for (int i = 0; i <= tokens.length - 2; i++) {
                        voiceResult = voiceResult + " " + tokens[i];
                    }
                    // Padded with spaces so a leading find still matches " find ". The text before
                    // it is token 0 and is dropped, and later tokens are rejoined with spaces.
                    voiceResult = " " + voiceResult.trim() + " ";
                    delims = " find ";
                    tokens = voiceResult.split(delims);
                    voiceResult = "";
                    for (int i = 1; i < tokens.length; i++) {
                        voiceResult = voiceResult + " " + tokens[i];
                    }
                    if (voiceResult.contains("exact")) {
                        voiceResult = "\"" + voiceResult.replace("exact", "").trim() + "\"";
                    }
                    voiceResult = voiceResult.trim();
                    result = voiceResult.toLowerCase();
                } else {
                    String delims = " in ";
                    String[] tokens = voiceResult.split(delims);
                    // Same field split as the find branch, except that a phrase with neither
                    // separator is kept whole; for example, negligence stays negligence.
                    if (tokens.length == 1) {
                        delims = " and ";
                        tokens = voiceResult.split(delims);
                    }
                    if (tokens.length != 1) {
                        voiceResult = "";
                        for (int i = 0; i <= tokens.length - 2; i++) {
                            voiceResult = voiceResult + " " + tokens[i];
                        }
                    } else {
                        voiceResult = tokens[0];
                    }

                    // Keeps everything after the first " for ". With no " for ", the word search
                    // is removed instead. Example: " search for contract" splits into " search"
                    // and "contract", giving contract.
                    delims = " for ";
                    tokens = voiceResult.split(delims);
                    if (tokens.length == 1) {
                        if (tokens[0].contains("search")) {
                            tokens[0] = tokens[0].replace("search", "");
                        }
                        voiceResult = tokens[0];
                        if (voiceResult.contains("exact")) {
                            voiceResult = voiceResult.replace("exact", "");
                            voiceResult = "\"" + voiceResult.trim() + "\"";
                        }
                        result = voiceResult.trim().toLowerCase();
                    } else {
                        voiceResult = "";
                        for (int i = 1; i < tokens.length; i++) {
                            voiceResult = voiceResult + " " + tokens[i];
                        }
                        if (voiceResult.contains("exact")) {
                            voiceResult = "\"" + voiceResult.replace("exact", "").trim() + "\"";
                        }
                        result = voiceResult.trim().toLowerCase();
                    }

                }
                return result;
            }

            @Override
            public void onResults(Bundle bundle) {
                // Only the top hypothesis is used, and a null list does nothing and schedules no
                // listen. Branches are tried in this order: remove, keyword field, headnote,
                // party, court, cancel, submit, and anything else becomes a keyword. Any exception
                // inside, including the explicit one for short text, reaches the catch, which
                // speaks a re-listening prompt.
                ArrayList matchArray = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                try {
                    if (matchArray != null) {
                        // Padding with spaces lets command words at either end, such as a lone
                        // submit, match the space-bounded checks.
                        String query = " " + (String) matchArray.get(0) + " ";
                        if (query.toLowerCase().contains(" remove ")) {
                            String split = extractWord((String) matchArray.get(0));
                            // Splits on the literal [] that extractWord inserts: array[0] is the
                            // word and array[1] is the field phrase after from.
                            String array[] = split.split("\\[]");
                            // judgement or keyword selects the keyword chips; headnote is caught
                            // by note. Only the first chip whose text matches is removed. If
                            // nothing matches, the counts stay as they are.
                            if (array[1].contains("judgement") || array[1].contains("keyword")) {
                                LinearLayout keywordContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.keywordLinearLayout);
                                for (int x = 0; x < keywordContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) keywordContainer.getChildAt(x);
                                    // Keyword chips may carry the quotes added by exact, so both
                                    // the bare and the quoted form are compared. The other fields
                                    // compare the bare text only.
                                    if (chip.getChipText().toString().equals(array[0]) || chip.getChipText().toString().equals("\"" + array[0] + "\"")) {
                                        keywordContainer.removeView(chip);
                                        keywordCount--;
                                        keywordCountTV.setText("(" + keywordCount + "/3)");
                                        break;
                                    }
                                }
                            } else if (array[1].contains("note")) {
                                LinearLayout headnoteContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.headnoteLinearLayout);
                                for (int x = 0; x < headnoteContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) headnoteContainer.getChildAt(x);
                                    if (chip.getChipText().toString().equals(array[0])) {
                                        headnoteContainer.removeView(chip);
                                        headnoteCount--;
                                        headnoteCountTV.setText("(" + headnoteCount + "/3)");
                                        break;
                                    }
                                }
                            } else if (array[1].contains("party")) {
                                LinearLayout partyContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.partyLinearLayout);
                                for (int x = 0; x < partyContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) partyContainer.getChildAt(x);
                                    if (chip.getChipText().toString().equals(array[0])) {
                                        partyContainer.removeView(chip);
                                        partyCount--;
                                        partyCountTV.setText("(" + partyCount + "/1)");
                                        break;
                                    }
                                }
                            } else if (array[1].contains("court")) {
                                LinearLayout courtContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.courtLinearLayout);
                                for (int x = 0; x < courtContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) courtContainer.getChildAt(x);
                                    if (chip.getChipText().toString().equals(array[0])) {
                                        courtContainer.removeView(chip);
                                        courtCount--;
                                        courtCountTV.setText("(" + courtCount + "/2)");
                                        break;
                                    }
                                }
                            }
                            // Uses the listening id, so listening restarts whether or not a chip
                            // was removed.
                            eJudgement.speakOut("To add next keyword, speak after the beep.");

                        } else if (query.toLowerCase().contains(" judgement ") || query.toLowerCase().contains(" keyword ") || query.toLowerCase().contains(" keywords ")) {
                            String extractedWord = extractWord((String) matchArray.get(0));
                            // Length is measured after extraction, quotes included, so a quoted
                            // two-letter phrase passes at 4 characters.
                            if (extractedWord.length() >= 3) {
                                if (keywordCount != 3) {
                                    Chip chip = createNewChip(extractedWord);
                                    ((LinearLayout) voiceSearchLayout.findViewById(R.id.keywordLinearLayout)).addView(chip);
                                    keywordCount++;
                                    keywordCountTV.setText("(" + keywordCount + "/3)");
                                    // When every field is full, the prompt still uses the
                                    // listening id but tells the user to submit or remove filters.
                                    if (checkTotal() == false) {
                                        eJudgement.speakOut("To add next keyword, speak after the beep.");
                                    } else {
                                        eJudgement.speakOut("You have added maximum possible keywords. Please submit the query or remove some keywords to add more. ");
                                    }
                                } else {
                                    Toast toast = new Toast(eJudgement.this);
                                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                                    View stringView = li.inflate(R.layout.my_toast, null);
                                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                                    tv.setText("Cannot add more keywords in Full Judgement");
                                    toast.setView(stringView);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                    eJudgement.speakOut("Cannot add more keywords in Full Judgement. To add more keywords in other fields speak after the beep.");
                                }

                            } else {
                                eJudgement.speakOut("Please add a longer search word.");
                            }
                        } else if (query.toLowerCase().contains(" note ") || query.toLowerCase().contains(" headnote ")) {
                            String extractedWord = extractWord((String) matchArray.get(0));
                            if (extractedWord.length() >= 3) {
                                if (headnoteCount != 3) {
                                    Chip chip = createNewChip(extractedWord);
                                    ((LinearLayout) voiceSearchLayout.findViewById(R.id.headnoteLinearLayout)).addView(chip);
                                    headnoteCount++;
                                    headnoteCountTV.setText("(" + headnoteCount + "/3)");
                                    if (checkTotal() == false) {
                                        eJudgement.speakOut("To add next keyword, speak after the beep.");
                                    } else {
                                        eJudgement.speakOut("You have added maximum possible keywords. Please submit the query or remove some keywords to add more. ");
                                    }
                                } else {
                                    Toast toast = new Toast(eJudgement.this);
                                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                                    View stringView = li.inflate(R.layout.my_toast, null);
                                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                                    tv.setText("Cannot add more filters in Headnote");
                                    toast.setView(stringView);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                    eJudgement.speakOut("Cannot add more keywords in headnote. To add more keywords in other fields speak after the beep.");
                                }

                            } else {
                                eJudgement.speakOut("Please add a longer search Keyword.");
                            }
                        } else if (query.toLowerCase().contains(" party ")) {
                            String extractedWord = extractWord((String) matchArray.get(0));
                            if (extractedWord.length() >= 3) {
                                if (partyCount != 1) {
                                    Chip chip = createNewChip(extractedWord);
                                    ((LinearLayout) voiceSearchLayout.findViewById(R.id.partyLinearLayout)).addView(chip);
                                    partyCount++;
                                    partyCountTV.setText("(" + partyCount + "/1)");
                                    if (checkTotal() == false) {
                                        eJudgement.speakOut("To add next keyword, speak after the beep.");
                                    } else {
                                        eJudgement.speakOut("You have added maximum possible keywords. Please submit the query or remove some keywords to add more. ");
                                    }
                                } else {
                                    Toast toast = new Toast(eJudgement.this);
                                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                                    View stringView = li.inflate(R.layout.my_toast, null);
                                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                                    tv.setText("Cannot add more filters in Party Name");
                                    toast.setView(stringView);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                    eJudgement.speakOut("Cannot add more keywords in party name. To add more keywords in other fields speak after the beep.");
                                }

                            } else {
                                eJudgement.speakOut("Please add a longer search keyword.");
                            }
                        } else if (query.toLowerCase().contains(" court ")) {
                            String extractedWord = extractWord((String) matchArray.get(0));
                            if (extractedWord.length() >= 3) {
                                if (courtCount != 2) {
                                    Chip chip = createNewChip(extractedWord);
                                    ((LinearLayout) voiceSearchLayout.findViewById(R.id.courtLinearLayout)).addView(chip);
                                    courtCount++;
                                    courtCountTV.setText("(" + courtCount + "/2)");
                                    if (checkTotal() == false) {
                                        eJudgement.speakOut("To add next keyword, speak after the beep.");
                                    } else {
                                        eJudgement.speakOut("You have added maximum possible keywords. Please submit the query or remove some keywords to add more. ");
                                    }
                                } else {
                                    Toast toast = new Toast(eJudgement.this);
                                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                                    View stringView = li.inflate(R.layout.my_toast, null);
                                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                                    tv.setText("Cannot add more filters in Court ");
                                    toast.setView(stringView);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                    eJudgement.speakOut("Cannot add more keywords in Court. To add more keywords in other fields speak after the beep.");
                                }

                            } else {
                                eJudgement.speakOut("Please add a longer search word.");
                            }
                        } else if (query.toLowerCase().contains("cancel")) {
                            keywordCount = headnoteCount = courtCount = partyCount = 0;
                            if (tts.isSpeaking()) {
                                tts.stop();
                            }
                            speech.stopListening();
                            speech.destroy();
                            alertDialog.dismiss();


                            return;
                        } else if (query.toLowerCase().contains(" submit ")) {
                            // Same checks as the submit button. In the court-only case it returns
                            // after speaking, and listening resumes through that prompt's id.
                            if (keywordCount == 0 && headnoteCount == 0 && courtCount == 0 && partyCount == 0) {
                                Toast toast = new Toast(eJudgement.this);
                                LayoutInflater li = LayoutInflater.from(eJudgement.this);
                                View stringView = li.inflate(R.layout.my_toast, null);
                                TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                                tv.setText("Please add at least one keyword");
                                toast.setView(stringView);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                                eJudgement.speakOut("Please add at least one keyword");
                            } else if (keywordCount == 0 && headnoteCount == 0 && partyCount == 0) {
                                Toast toast = new Toast(eJudgement.this);
                                LayoutInflater li = LayoutInflater.from(eJudgement.this);
                                View stringView = li.inflate(R.layout.my_toast, null);
                                TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                                tv.setText("To search within any Court, please add atleast one search keyword. Speak again after the beep");
                                toast.setView(stringView);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                                eJudgement.speakOut("To search within any Court, please add atleast one search keyword. Speak again after the beep.");
                                return;
                            } else {
                                // As with the submit button, the recognizer is destroyed, and the
                                // non-listening id keeps listening from restarting after the message.
                                eJudgement.speakOut("Your query is being submitted.", false);
                                speech.destroy();
                                voiceSearchLayout.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);

                                LinearLayout keywordContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.keywordLinearLayout);
                                String[] keywordArray = new String[keywordContainer.getChildCount()];
                                for (int x = 0; x < keywordContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) keywordContainer.getChildAt(x);
                                    keywordArray[x] = chip.getChipText().toString();
                                }

                                LinearLayout headnoteContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.headnoteLinearLayout);
                                String[] headnoteArray = new String[headnoteContainer.getChildCount()];
                                for (int x = 0; x < headnoteContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) headnoteContainer.getChildAt(x);
                                    headnoteArray[x] = chip.getChipText().toString();
                                }

                                LinearLayout partyContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.partyLinearLayout);
                                String[] partyArray = new String[partyContainer.getChildCount()];
                                for (int x = 0; x < partyContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) partyContainer.getChildAt(x);
                                    partyArray[x] = chip.getChipText().toString();
                                }

                                LinearLayout courtContainer = (LinearLayout) voiceSearchLayout.findViewById(R.id.courtLinearLayout);
                                String[] courtArray = new String[courtContainer.getChildCount()];
                                for (int x = 0; x < courtContainer.getChildCount(); x++) {
                                    Chip chip = (Chip) courtContainer.getChildAt(x);
                                    courtArray[x] = chip.getChipText().toString();
                                }

                                keywordCount = headnoteCount = partyCount = courtCount = 0;
                                intentToRefineSearch = new Intent(eJudgement.this, RefineSearch.class);
                                intentToRefineSearch.putExtra("keyword", keywordArray);
                                intentToRefineSearch.putExtra("headnote", headnoteArray);
                                intentToRefineSearch.putExtra("partyName", partyArray);
                                intentToRefineSearch.putExtra("court", courtArray);

                                voiceSearchLayout.findViewById(R.id.relativeLayout).setVisibility(View.GONE);
                                alertDialog.dismiss();
                                startActivity(intentToRefineSearch);
                            }
                        } else {
                            // A phrase with no field or command word is treated as a keyword. This
                            // path needs more than 3 characters, one more than the field branches;
                            // shorter text throws so the catch asks the user to follow the
                            // instructions. Example: bail (4 characters) is added, tax (3) is not.
                            String extractedWord = extractWord((String) matchArray.get(0));
                            if (extractedWord.length() > 3) {
                                if (keywordCount != 3) {
                                    Chip chip = createNewChip(extractedWord);
                                    ((LinearLayout) voiceSearchLayout.findViewById(R.id.keywordLinearLayout)).addView(chip);
                                    keywordCount++;
                                    keywordCountTV.setText("(" + keywordCount + "/3)");
                                    if (checkTotal() == false) {
                                        eJudgement.speakOut("To add next keyword, speak after the beep.");
                                    } else {
                                        eJudgement.speakOut("You have added maximum possible keywords. Please submit the query or remove some keywords to add more. ");
                                    }
                                } else {
                                    Toast toast = new Toast(eJudgement.this);
                                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                                    View stringView = li.inflate(R.layout.my_toast, null);
                                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                                    tv.setText("Cannot add more filters in Full Judgement ");
                                    toast.setView(stringView);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.show();
                                    eJudgement.speakOut("Cannot add more keywords in full judgement. To add more keywords in other fields speak after the beep.");
                                }
                            } else {
                                throw new Exception();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Shared recovery for parse failures: a toast plus a re-listening prompt, so
                    // the loop continues instead of stalling.
                    Toast toast = new Toast(eJudgement.this);
                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                    View stringView = li.inflate(R.layout.my_toast, null);
                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                    tv.setText("Please speak as shown in the instructions. Speak again after the beep");
                    toast.setView(stringView);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    eJudgement.speakOut("Please speak as shown in the instructions. Speak again after the beep.");
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {

            }

            @Override
            public void onEvent(int eventType, Bundle bundle) {
            }

            // With caps of 3, 3, 1 and 2, the counts sum to 9 only when every field is full. The
            // result chooses between the add-next prompt and the maximum-reached prompt.
            private boolean checkTotal() {
                if ((keywordCount + headnoteCount + partyCount + courtCount) == 9) {
                    return true;
                } else {
                    return false;
                }
            }

            // Maps a recognizer error code to a short text. Only no-match and speech-timeout also
            // show a toast and speak a re-listening prompt; every other code only sets the string.
            String getErrorMessage(int errCode) {
                String errorMessage = "";
                switch (errCode) {
                    case SpeechRecognizer.ERROR_AUDIO:
                        errorMessage = "Audio recording error";
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        errorMessage = "Client side error";
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        errorMessage = "Insufficient permissions";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        errorMessage = "Network error";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        errorMessage = "Network timeout";
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        errorMessage = "No match";
                        Toast toast = new Toast(eJudgement.this);
                        LayoutInflater li = LayoutInflater.from(eJudgement.this);
                        View stringView = li.inflate(R.layout.my_toast, null);
                        TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                        tv.setText("Couldn't hear you. Please speak again after the beep ");
                        toast.setView(stringView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                        eJudgement.speakOut("Couldn't hear you. Please speak again after the beep");
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        errorMessage = "RecognitionService busy";
                        break;
                    case SpeechRecognizer.ERROR_SERVER:
                        errorMessage = "error from server";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        errorMessage = "No speech input";
                        Toast toast1 = new Toast(eJudgement.this);
                        LayoutInflater li1 = LayoutInflater.from(eJudgement.this);
                        View stringView1 = li1.inflate(R.layout.my_toast, null);
                        TextView tv1 = (TextView) stringView1.findViewById(R.id.toastTextView);
                        tv1.setText("No speech input detected. Please speak again after the beep. ");
                        toast1.setView(stringView1);
                        toast1.setDuration(Toast.LENGTH_SHORT);
                        toast1.show();
                        eJudgement.speakOut("No speech input detected. Please speak again after the beep.");
                        break;
                    default:
                        errorMessage = "Didn't understand, please try again.";
                        break;
                }
                return errorMessage;
            }
        });
    }

    /**
     * Builds a closable chip that holds the extracted text; the caller adds it to a field
     * container. Its close icon finds the field from the chip's parent id, removes the chip there
     * and lowers that field's count and label. For example, closing one of two court chips shows
     * (1/2).
     */
    public Chip createNewChip(String data) {
        // layout parameters for the ChipView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // create a ChipView
        final Chip chip = new Chip(this);

        // set layout parameters
        chip.setLayoutParams(params);

        // shows the close icon
        chip.setCloseIconEnabled(true);

        // text is set
        chip.setChipText(data);

        chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(R.color.black)));

        chip.setTextSize(18f);
        chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.amber)));

        // chip close icon click listener
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is read at click time, so the chip must already sit in one of the
                // four containers. The container is looked up again in voiceSearchLayout, the
                // dialog that is currently open.
                View parent = (View) chip.getParent();
                if (parent.getId() == R.id.keywordLinearLayout) {
                    LinearLayout chipGroup = (LinearLayout) voiceSearchLayout.findViewById(R.id.keywordLinearLayout);
                    chipGroup.removeView(chip);
                    keywordCount--;
                    keywordCountTV.setText("(" + keywordCount + "/3)");
                } else if (parent.getId() == R.id.headnoteLinearLayout) {
                    LinearLayout chipGroup = (LinearLayout) voiceSearchLayout.findViewById(R.id.headnoteLinearLayout);
                    chipGroup.removeView(chip);
                    headnoteCount--;
                    headnoteCountTV.setText("(" + headnoteCount + "/3)");

                } else if (parent.getId() == R.id.partyLinearLayout) {
                    LinearLayout chipGroup = (LinearLayout) voiceSearchLayout.findViewById(R.id.partyLinearLayout);
                    chipGroup.removeView(chip);
                    partyCount--;
                    partyCountTV.setText("(" + partyCount + "/1)");

                } else if (parent.getId() == R.id.courtLinearLayout) {
                    LinearLayout chipGroup = (LinearLayout) voiceSearchLayout.findViewById(R.id.courtLinearLayout);
                    chipGroup.removeView(chip);
                    courtCount--;
                    courtCountTV.setText("(" + courtCount + "/2)");

                }

            }
        });

        return chip;
    }

    @Override
    public void onBackPressed() {
        // Records the closing time under the same key that onCreate used for the opening time, but
        // only when SplashScreen holds a non-empty session id. The path is mobile number, date,
        // session id, speech, fbID, closedSpeech. Any failure while writing is printed and
        // ignored, so finish still runs.
        super.onBackPressed();
        try {
            // Formatted with the default locale's date-time style, so the time is stored as
            // display text rather than as a number.
            String current = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                SplashScreen.gDatabaseReference.child(GridViewHomePage.mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("speech").child(fbID).child("closedSpeech").setValue(current);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Sets up the screen: it shares the audio manager through ViewPagerJavaClass for the volume
     * checks, creates the speech engine with this activity as its init listener, and wires the
     * speak, refine search, back and help controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_judgement);
        // voiceSearch and the pitched speakOut both read this static manager, so it must be set
        // before either runs.
        ViewPagerJavaClass.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        instruction = (TextView) findViewById(R.id.instructionTextView);

        // Initialisation is asynchronous; onInit later sets the language and the progress listener
        // that drives listening.
        tts = new TextToSpeech(this, this);
        // Created on the main thread, so runnables posted through delay run there.
        handler = new Handler();
        getIntent().getExtras();
        btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
        advanceSearch = (TextView) findViewById(R.id.advanceSearchClickableText);
        // Wraps the layout's instruction text in underline tags before it is rendered as HTML
        // below.
        underlinedInstruction.append("<u>" + instruction.getText().toString() + "</u>");

        instruction.setText(Html.fromHtml(underlinedInstruction.toString()));
        back = (ImageView) findViewById(R.id.back);
        advanceSearch.setText(Html.fromHtml("<u><b>Refine Search</u></b>"));
        try {
            // A new push key is generated for each visit and kept in fbID, so the open and close
            // times land under the same child. The write is skipped when SplashScreen has no
            // session id, and errors are only printed.
            fbID = SplashScreen.gDatabaseReference.push().getKey();
            String current = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            if (SplashScreen.firebaseID != null && !SplashScreen.firebaseID.equals("")) {
                SplashScreen.gDatabaseReference.child(GridViewHomePage.mobileNumber).child(SplashScreen.myDate).child(SplashScreen.firebaseID).child("speech").child(fbID).child("openedSpeech").setValue(current);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        advanceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for 2000 ms after each tap, so repeated taps within that window start
                // only one RefineSearch.
                advanceSearch.setEnabled(false);
                Intent i = new Intent(eJudgement.this, RefineSearch.class);
                startActivity(i);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advanceSearch.setEnabled(true);
                    }
                }, 2000);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eJudgement.this.onBackPressed();
            }
        });

        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until voiceSearch or the permission result re-enables it, so taps
                // while the permission prompt is pending are ignored.
                btnSpeak.setEnabled(false);
                // Runtime permission applies from API 23, and request code 2 is matched in
                // onRequestPermissionsResult. Earlier versions grant the permission at install, so
                // voiceSearch runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(eJudgement.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                2);
                    } else {
                        voiceSearch();
                    }
                } else {
                    voiceSearch();
                }
            }
        });

        ((TextView) findViewById(R.id.tapToSpeakInTextView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSpeak.performClick();
            }
        });

        instruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the full spoken-command help, listing the four field names. Try it
                // triggers the speak button as if it were tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(eJudgement.this);
                builder.setTitle("How to do Case Voice Search?");
                builder.setMessage(Html.fromHtml("<big><b>Instructions:</b></big><br>1. To add a filter say, <b>your keyword</b><font color=\"#5cb85c\"><big><b> \"in\" </font></b></big><b>one of the fields</b> below:<br><b>\"Full Judgement\"</b><br><b>\"Headnote\"</b><br><b>\"Court\"</b><br><b>\"Party Name\"</b><br>2. To submit the query, say or click <font color=\"#5cb85c\"><b>\"Submit\"</font></b>."));
                builder.setPositiveButton("Try it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnSpeak.performClick();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alertDialog = builder.create();
                // Button colours are set in onShow because the dialog's buttons can only be
                // fetched once it is shown.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darker_gray));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                    }
                });


                alertDialog.show();
            }
        });

    }

    /**
     * Sets Indian English on success and installs the progress listener whatever the status. The
     * listener routes by utterance id: the listening id schedules delay(100), the volume id writes
     * currentVolume back, and the non-listening id does nothing. Callbacks arrive off the main
     * thread, and delay hands its work to the main-thread handler.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                Locale lang = new Locale("en", "IN");
                tts.setLanguage(lang);
            }
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                @Override
                public void onDone(String utteranceId) {

                    if (utteranceId.equals("123")) {
                        ViewPagerJavaClass.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    } else if (utteranceId.equals("abc123")) {
                        delay(100);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                }

                @Override
                public void onStart(String utteranceId) {
                    // Restoring on start as well as on done keeps the music volume at the level
                    // captured when the utterance was queued.
                    if (utteranceId.equals("123")) {
                        ViewPagerJavaClass.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen silences speech and aborts recognition but keeps the recognizer and
        // the dialog. Listening resumes only when a later listening prompt finishes or skip is
        // pressed. speech is null until the first voiceSearch, hence the check.
        isBackPressedEjudgement = true;
        super.onPause();
        if (tts.isSpeaking()) {
            tts.stop();
        }
        if (speech != null) {
            speech.cancel();
            speech.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the engine; the static tts then refers to a shut-down engine until the next
        // onCreate replaces it.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles the record-audio request made with code 2. The speak button is re-enabled first
        // in every case. An empty grant array, which the platform delivers when the request is
        // interrupted, counts as a denial.
        switch (requestCode) {
            case 2: {
                btnSpeak.setEnabled(true);
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast toast = new Toast(eJudgement.this);
                    LayoutInflater li = LayoutInflater.from(eJudgement.this);
                    View stringView = li.inflate(R.layout.my_toast, null);
                    TextView tv = (TextView) stringView.findViewById(R.id.toastTextView);
                    tv.setText("Permission to record audio required for Case Voice Search ");
                    toast.setView(stringView);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    voiceSearch();
                }
                break;
            }
        }
    }

}
