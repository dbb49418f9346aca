/*
 * Sends an email through the Google provider each time the action runs, taking the subject, body
 * and receivers from the action's settings. The executer keeps no data between runs: newState
 * returns an empty state object, and execute, update and terminate leave it unchanged, so the same
 * instance is passed back on every call.
 */
package io.selrera.actions.android.actions;

import io.selrera.actions.java.providers.GoogleProvider;
import io.selrera.actions.java.providers.GoogleProviderExecuter;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import java.util.HashSet;
import java.util.Set;

public class SendGmailActionExecuter implements ActionExecuter<SendGmailAction, SendGmailActionExecuter.SendGmailActionState> {
    @Override
    public SendGmailActionState newState(SendGmailAction e) {
        return new SendGmailActionState();
    }

    @Override
    public SendGmailActionState execute(SendGmailAction e, SendGmailActionState state, Executor.Environment environment) {
        // The provider is looked up from the Executor singleton on every run and cast, so the
        // GOOGLE entry must be a GoogleProviderExecuter.
        GoogleProviderExecuter googleProvider = (GoogleProviderExecuter) Executor.getInstance().getProviderExecuter(GoogleProvider.Type.GOOGLE);
        // A missing value box gives an empty string rather than null, for both the subject and the
        // body.
        String subject = e.getSettings().getSubjectField().getData().value == null ? "" : e.getSettings().getSubjectField().getData().value.value;
        String body = e.getSettings().getBodyField().getData().value == null ? "" : e.getSettings().getBodyField().getData().value.value;
        // Only the second element of each receiver pair is used, and the set drops duplicates, so
        // two pairs with the same address give one recipient.
        Set<String> receivers = new HashSet<>();
        for (Pair2<String, String> p : e.getSettings().getReceiversField().getData().emails) {
            receivers.add(p.getSecond());
        }
        googleProvider.sendMail(subject, body, receivers);
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendGmailAction.Type.SEND_GMAIL;
    }

    @Override
    public void terminate(SendGmailActionState state) {

    }

    @Override
    public SendGmailActionState update(SendGmailAction e, SendGmailActionState state) {
        return state;
    }

    public static class SendGmailActionState {
    }
}
