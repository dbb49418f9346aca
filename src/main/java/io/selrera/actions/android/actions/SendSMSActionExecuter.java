/*
 * Sends the configured body text to every configured receiver in one synchronous API.sendSms call
 * inside execute, then turns any failure status into a notification. No state is kept between
 * runs, so terminate and update do nothing.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.ValueField;

import java.util.ArrayList;
import java.util.List;

public class SendSMSActionExecuter implements ActionExecuter<SendSMSAction, SendSMSActionExecuter.State> {
    public static class State {
    }

    @Override
    public State newState(SendSMSAction action) {
        return new State();
    }

    @Override
    public State execute(SendSMSAction action, State state, Executor.Environment environment) {

        List<String> numbers = new ArrayList<>();
        // The phone number is the second element of each receiver pair.
        for (Pair2<String, String> number : action.getService().getReceiversField().getValue().phoneNumbers) {
            numbers.add(number.getSecond());
        }

        ValueField.ValueFieldValue valueBox =  action.getService().getBodyField().getValue();

        // Unchecked cast of the body field's value to a String box. A null box or null text falls
        // through to the "Invalid settings" notification.
        final Equatable.ValueBox<String> text = (Equatable.ValueBox<String>) valueBox.value;

        // All three must hold for anything to be sent; two receivers and the text "Hi" give one
        // call that covers both numbers.
        if (numbers.size() > 0 && text != null && text.value != null) {
            API.UserSendSMSResponse result = API.getInstance().sendSms(text.value, numbers);

            // Unlike the send-location action, success here produces no notification.
            if (result.status != API.UserSendSMSResponse.UserSendSMSStatus.USER_SEND_SMS_SUCCESS) {
                String errorDescription = "Could not deliver message.";
                // Statuses not listed keep the generic failure text.
                switch(result.status) {
                    case USER_SEND_SMS_EMPTY_NUMBERS_LIST:
                        errorDescription = "Number missing from action setting";
                        break;
                    case USER_SEND_SMS_TOO_MANY_NUMBERS:
                        errorDescription = "Too many numbers, limit 5";
                        break;
                    case USER_SEND_SMS_INVALID_NUMBER:
                        errorDescription = "Invalid phone number. Please update action settings.";
                        break;
                    case USER_SEND_SMS_TOO_LONG_SMS:
                        errorDescription = "Message is too long.";
                        break;
                    case USER_SEND_SMS_INSUFFICIENT_SMS_CREDITS:
                        errorDescription = "Not enough SMS credits.";
                        break;
                    case USER_SEND_SMS_BAD_NUMBER_FORMATTING:
                        errorDescription = "Please update number to international format.";
                        break;
                    case USER_SEND_SMS_HTTP_ERROR:
                        errorDescription = "Network issues";
                        break;
                    default:
                        break;
                }
                Notify.getInstance().showNotification("Send Text Error", errorDescription);
            }
        }
        else {
            Notify.getInstance().showNotification("Send Text Error", "Invalid settings");
        }
        // The state is returned unchanged because it carries nothing.
        return state;
    }

    @Override
    public io.selrera.core.java.services.Manager.Entity.Kind getType() {
        return SendSMSAction.Type.SEND_SMS;
    }

    @Override
    public void terminate(State state) {
    }

    @Override
    public SendSMSActionExecuter.State update(SendSMSAction action, SendSMSActionExecuter.State state) {
        return state;
    }
}
