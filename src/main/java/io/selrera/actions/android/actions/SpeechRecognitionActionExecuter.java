/*
 * Opens a voice search screen when the action runs. It first targets a specific activity in the
 * Google search app by explicit class name. If starting that activity throws, it retries with the
 * generic VOICE_COMMAND intent and logs only when both attempts fail. State is empty, and update
 * and terminate do nothing, so each run just opens the screen again.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeechRecognitionActionExecuter implements ActionExecuter<SpeechRecognitionAction, SpeechRecognitionActionExecuter.SpeechRecognitionState> {
    private static final Logger logger = LoggerFactory.getLogger(SpeechRecognitionActionExecuter.class);

    public static class SpeechRecognitionState {

    }

    @Override
    public SpeechRecognitionState newState(SpeechRecognitionAction action) {
        return new SpeechRecognitionState();
    }

    @Override
    public SpeechRecognitionState execute(SpeechRecognitionAction action, SpeechRecognitionState state, Executor.Environment environment) {
        try {
            Intent i = new Intent("android.intent.action.MAIN");
            // The intent is started from the Application context rather than an Activity, which
            // Android allows only with FLAG_ACTIVITY_NEW_TASK; the fallback intent sets the flag
            // for the same reason.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
            // When the named app or activity is not installed, startActivity throws
            // ActivityNotFoundException, which sends control to the fallback below.
            Android.getInstance().getApplication().startActivity(i);
        } catch (Exception e) {
            // fall back to the generic voice command intent
            try {
                final Intent i = new Intent("android.intent.action.VOICE_COMMAND");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Android.getInstance().getApplication().startActivity(i);
            } catch (Exception e2) {
                logger.error("", e2);
            }
        }
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpeechRecognitionAction.Type.SPEECH_RECOGNITION;
    }

    @Override
    public void terminate(SpeechRecognitionState state) {

    }

    @Override
    public SpeechRecognitionState update(SpeechRecognitionAction action, SpeechRecognitionState state) {
        return state;
    }


}
