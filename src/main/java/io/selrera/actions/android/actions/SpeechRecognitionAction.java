/*
 * Declares the speech recognition action entity with an empty data type. getType reports its
 * single kind, SPEECH_RECOGNITION, through getRecognitionType, and the Notification enum names the
 * one start-error case.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SpeechRecognitionSettings;

public class SpeechRecognitionAction extends BaseAction<SpeechRecognitionSettings, SpeechRecognitionAction.SpeechRecognitionData> {

    public static class SpeechRecognitionData {

    }

    public SpeechRecognitionAction(String id, SpeechRecognitionSettings settings, Manager.Duration duration, SpeechRecognitionData speechRecognitionData) {
        super(id, settings, duration, speechRecognitionData);
    }

    public enum Notification {
        START_ERROR
    }

    public enum Type implements Manager.Entity.Kind {
        SPEECH_RECOGNITION
    }

    @Override
    public Manager.Entity.Kind getType() {
        return getRecognitionType();
    }

    public Type getRecognitionType() {
        return Type.SPEECH_RECOGNITION;
    }
}
