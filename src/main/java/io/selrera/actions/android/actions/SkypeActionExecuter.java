/*
 * Runs a Skype action by reading the call type and username from the action's settings and passing
 * both to the Skype provider executer from the shared Executor. The state type holds no fields, so
 * each run is independent, and update and terminate leave the state untouched.
 */
package io.selrera.actions.android.actions;

import io.selrera.actions.android.providers.SkypeProvider;
import io.selrera.actions.android.providers.SkypeProviderExecuter;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.SkypeCallTypeField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkypeActionExecuter implements ActionExecuter<SkypeAction, SkypeActionExecuter.SkypeState> {
    private static final Logger logger = LoggerFactory.getLogger(SkypeActionExecuter.class);

    public static class SkypeState {

    }

    @Override
    public SkypeState newState(SkypeAction action) {
        return new SkypeState();
    }

    @Override
    public SkypeState execute(SkypeAction action, SkypeState state, Executor.Environment environment) {
        // These settings reads sit outside the try block, so a failure while reading them reaches
        // the caller instead of being logged.
        SkypeCallTypeField.CALL_TYPE callType = action.getService().getCallType().getValue().value.value;
        String username = action.getService().getUsernamesField().getValue().value.value;
        try {
            ((SkypeProviderExecuter) Executor.getInstance().getProviderExecuter(SkypeProvider.Type.SKYPE)).openSkype(username, callType);
        } catch (Exception e) {
            logger.error("", e);
        }
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SkypeAction.Type.SKYPE;
    }

    @Override
    public void terminate(SkypeState state) {

    }

    @Override
    public SkypeState update(SkypeAction action, SkypeState state) {
        return state;
    }
}
