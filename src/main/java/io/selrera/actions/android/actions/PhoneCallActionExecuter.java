/*
 * Places a phone call for a PHONE_CALL action by starting the system call activity for the first
 * phone number in the action's contact field. The state object holds nothing, so newState, update
 * and terminate do no work. execute reads the settings again on every run.
 */
package io.selrera.actions.android.actions;

import android.content.Intent;
import android.net.Uri;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

public class PhoneCallActionExecuter implements ActionExecuter<PhoneCallAction, PhoneCallActionExecuter.PhoneCallState> {
    @Override
    public Manager.Entity.Kind getType() {
        return PhoneCallAction.Type.PHONE_CALL;
    }

    @Override
    public PhoneCallState newState(PhoneCallAction action) {
        return new PhoneCallState();
    }

    @Override
    public PhoneCallState update(PhoneCallAction action, PhoneCallState state) {
        return state;
    }

    @Override
    public PhoneCallState execute(PhoneCallAction action, PhoneCallState state, Executor.Environment environment) {
        // ACTION_CALL places the call directly instead of opening the dialer with the number
        // filled in.
        Intent intent = new Intent("android.intent.action.CALL");
        // The activity is started from the application context, not an Activity, and Android
        // requires this flag in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Calls the first configured number
        intent.setData(Uri.parse("tel:" + action.getService().getPhoneContactField().getValue().phoneNumbers.get(0).getSecond()));
        Android.getInstance().getApplication().startActivity(intent);
        return state;
    }

    @Override
    public void terminate(PhoneCallState state) {

    }

    public static class PhoneCallState {
    }

}
