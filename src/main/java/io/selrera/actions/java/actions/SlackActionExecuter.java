/*
 * Sends a Slack message when a Slack action runs, using the shared Slack provider executer. The
 * type select field picks the target: a user gets a direct message through message, while a
 * channel or group gets a post that also takes the bot flag. Every target uses the text from the
 * extra value field. Errors come back through callbacks and are shown as notifications titled
 * Slack. State is empty, so execute always returns the state it received.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.SlackProvider;
import io.selrera.actions.java.providers.SlackProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ValueField;

public class SlackActionExecuter implements ActionExecuter<SlackAction, SlackActionExecuter.State> {

    public static class State {
    }

    @Override
    public State newState(SlackAction action) {
        return new State();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SlackAction.Type.SLACK;
    }

    @Override
    public State update(SlackAction action, State state) {
        return state;
    }

    @Override
    public State execute(SlackAction action, State state, Executor.Environment environment) {
        // The provider executer registered for SLACK is cast to its concrete type so that message
        // and post can be called on it.
        SlackProviderExecuter providerExecuter = (SlackProviderExecuter) Executor.getInstance().getProviderExecuter(SlackProvider.Type.SLACK);
        // The type is read first because it decides which target field is consulted; the target
        // fields of the other types are never read in this run.
        SlackTypeField.SLACK_TYPE type = (SlackTypeField.SLACK_TYPE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getSlackType().getValue()).value).value;
        // USER: the selected user value is the recipient, and the unboxed text of the extra field
        // is the message body.
        if (type == SlackTypeField.SLACK_TYPE.USER) {
            providerExecuter.message(
                    (String) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getSlackUser().getValue()).value).value,
                    (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getSlackExtra().getValue()).value).value, new SlackProviderExecuter.MessageCallback() {
                        // A successful send needs no follow-up, so nothing is reported.
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(SlackProviderExecuter.MessageCallback.Error error) {
                            // Each error constant maps to a short notification body under the same
                            // Slack title; a constant without a case shows nothing.
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("Slack", "Network error");
                                    break;
                                case SLACK_ERROR:
                                    Notify.getInstance().showNotification("Slack", "Slack error");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("Slack", "HTTP error");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("Slack", "Unauthorized");
                                    break;
                            }
                        }
                    });
        } else if (type == SlackTypeField.SLACK_TYPE.CHANNEL) {
            // The bot flag is read only inside the channel and group branches, because only post
            // takes it.
            boolean asBot = action.getService().getSlackFlag().getValue().value;
            // CHANNEL: posts to the selected channel value with the same message text used for
            // users.
            providerExecuter.post(
                    (String) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getSlackChannel().getValue()).value).value,
                    (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getSlackExtra().getValue()).value).value,
                    asBot, new SlackProviderExecuter.PostCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(SlackProviderExecuter.PostCallback.Error error) {
                            // Same mapping as the message callback, but against the PostCallback
                            // error enum.
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("Slack", "Network error");
                                    break;
                                case SLACK_ERROR:
                                    Notify.getInstance().showNotification("Slack", "Slack error");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("Slack", "HTTP error");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("Slack", "Unauthorized");
                                    break;
                            }
                        }
                    });
        } else if (type == SlackTypeField.SLACK_TYPE.GROUP) {
            boolean asBot = action.getService().getSlackFlag().getValue().value;
            // GROUP: the same post call as the channel case, addressed with the selected group
            // value instead, so groups and channels share post and its error handling.
            providerExecuter.post(
                    (String) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getSlackGroup().getValue()).value).value,
                    (String) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getSlackExtra().getValue()).value).value,
                    asBot, new SlackProviderExecuter.PostCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(SlackProviderExecuter.PostCallback.Error error) {
                            switch (error) {
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("Slack", "Network error");
                                    break;
                                case SLACK_ERROR:
                                    Notify.getInstance().showNotification("Slack", "Slack error");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("Slack", "HTTP error");
                                    break;
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("Slack", "Unauthorized");
                                    break;
                            }
                        }
                    });
        }
        // A type with no branch sends nothing, and every path returns the state unchanged.
        return state;
    }

    @Override
    public void terminate(State state) {
    }
}
