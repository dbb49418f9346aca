/*
 * Opens the system chooser for an email pre-filled from the action's settings. Recipient
 * addresses, subject and body go into an ACTION_SEND intent, which is wrapped in a chooser titled
 * "Send via email" and started from the application context. The action keeps no state. If the
 * chooser fails to start, the exception is logged and the run still returns the state.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;
import android.os.Parcelable;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.ValueField;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendEmailActionExecutor implements ActionExecuter<SendEmailAction, SendEmailActionExecutor.SendEmailState> {
    private static final Logger logger = LoggerFactory.getLogger(SendEmailActionExecutor.class);

    @Override
    public SendEmailState newState(SendEmailAction action) {
        return new SendEmailState();
    }

    @Override
    public SendEmailState execute(SendEmailAction action, SendEmailState state, Executor.Environment environment) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");
        // Required because the activity is started from the Application context rather than from
        // an Activity.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One slot per receiver entry, filled with the second element of that entry, so two
        // receivers give a two-address EXTRA_EMAIL array.
        String[] emails = new String[action.getSettings().receiversField().getValue().emails.size()];
        for (int i = 0; i < emails.length; i++) {
            emails[i] = action.getSettings().receiversField().getValue().emails.get(i).getSecond();
        }
        sendIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        // Subject and body are unwrapped through ValueFieldValue and ValueBox to a String; any
        // other value type throws ClassCastException.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue)action.getSettings().subjectField().getValue()).value).value);
        sendIntent.putExtra(Intent.EXTRA_TEXT, (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue)action.getSettings().bodyField().getValue()).value).value);
        try {
            Android.getInstance().getApplication().startActivity(createEmailOnlyChooserIntent(sendIntent, "Send via email"));
        } catch (Exception e) {
            logger.error("", e);
        }
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendEmailAction.Type.SEND_EMAIL;
    }

    private Intent createEmailOnlyChooserIntent(Intent source, CharSequence chooserTitle) {
        Stack<Intent> intents = new Stack();
        Intent target;
        if (!intents.isEmpty()) {
            Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
            return chooserIntent;
        } else {
            // The chooser is what startActivity launches, so it also needs FLAG_ACTIVITY_NEW_TASK.
            target = Intent.createChooser(source, chooserTitle);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return target;
        }
    }

    @Override
    public void terminate(SendEmailState state) {
    }

    @Override
    public SendEmailState update(SendEmailAction action, SendEmailState state) {
        return state;
    }

    public static class SendEmailState {

    }
}
