/*
 * Executing a read text message action reads no messages: each run shows an error notification
 * saying that reading text messages is no longer permitted, and returns the state unchanged. The
 * state class is empty. update passes its state through and terminate does nothing. getType links
 * this executer to the kind declared by ReadTextMessageAction.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadTextMessageActionExecuter implements ActionExecuter<ReadTextMessageAction, ReadTextMessageActionExecuter.ReadTextMessageState> {

    @Override
    public ReadTextMessageState newState(ReadTextMessageAction readTextMessageAction) {
        return new ReadTextMessageState();
    }

    public static class ReadTextMessageState {}

    private static final Logger logger = LoggerFactory.getLogger(ReadTextMessageActionExecuter.class);

    @Override
    public ReadTextMessageState execute(ReadTextMessageAction action, ReadTextMessageState readTextMessageState, Executor.Environment environment) {
        // The action and its settings are not consulted; the notification text is fixed.
        Notify.getInstance().showNotification(
                "Read Text Error",
                "Reading text messages is no longer permitted via Flic due to new Android permission rules.");

        return readTextMessageState;
    }

    private void speech(String text, Locale pl, double volume) {
    }

    @Override
    public ReadTextMessageState update(ReadTextMessageAction readTextMessageAction, ReadTextMessageState readTextMessageState) {
        return readTextMessageState;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ReadTextMessageAction.Type.READ_TEXT_MESSAGE;
    }

    @Override
    public void terminate(ReadTextMessageState readTextMessageState) {
    }


}
