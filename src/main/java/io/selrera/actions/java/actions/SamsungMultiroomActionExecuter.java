/*
 * Runs a Samsung multiroom action by looking up the speaker chosen in the action's settings and
 * sending it one playback or volume command through the shared Samsung multiroom provider
 * executer. The per-action State is empty, so newState, update and terminate do no work and
 * execute returns the state it was given. All runtime data comes from the provider's speaker map.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.SamsungMultiroomProvider;
import io.selrera.actions.java.providers.SamsungMultiroomProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.settings.java.fields.SelectField;

public class SamsungMultiroomActionExecuter implements ActionExecuter<SamsungMultiroomAction, SamsungMultiroomActionExecuter.State> {

    public static class State {
    }

    @Override
    public State newState(SamsungMultiroomAction action) {
        return new State();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SamsungMultiroomAction.Type.SAMSUNG_MULTIROOM;
    }

    @Override
    public State update(SamsungMultiroomAction samsungMultiroomAction, State state) {
        return state;
    }

    @Override
    public State execute(final SamsungMultiroomAction action, State state, final Executor.Environment environment) {
        // The registry lookup is cast to the concrete executer type, so the entry registered for
        // SAMSUNG_MULTIROOM must be a SamsungMultiroomProviderExecuter.
        SamsungMultiroomProviderExecuter executer = (SamsungMultiroomProviderExecuter) Executor.getInstance().getProviderExecuter(SamsungMultiroomProvider.Type.SAMSUNG_MULTIROOM);
        // The speaker option's selected scalar value is the key into the provider's speakers map,
        // and a key the map does not hold yields null.
        SamsungMultiroomProvider.Speaker speaker = executer.getProvider().getData().speakers.get(
                ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getSamsungOption().getValue()).value).value);
        // With no matching speaker the action sends nothing and still returns the state.
        if (speaker != null) {
            // The command is unwrapped from the action field's select value the same way as the
            // speaker key; each enum constant maps to one executer call, and a constant without a
            // case makes no call.
            switch ((SamsungMultiroomActionField.Action) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getSamsungAction().getValue()).value).value) {
                case PLAY_PAUSE:
                    executer.togglePlayPause(speaker);
                    break;
                case NEXT:
                    executer.next(speaker);
                    break;
                case PREVIOUS:
                    executer.previous(speaker);
                    break;
                case VOLUME_UP:
                    executer.volumeUp(speaker);
                    break;
                case VOLUME_DOWN:
                    executer.volumeDown(speaker);
                    break;
                case MUTE:
                    executer.toggleMute(speaker);
                    break;
            }
        }
        return state;
    }

    @Override
    public void terminate(State state) {
    }
}
