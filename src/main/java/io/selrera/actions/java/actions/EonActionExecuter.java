/*
 * Carries out a configured Eon action against devices known to the Eon provider. execute reads the
 * action's settings and uses the type field to choose between a dimmer branch and a binary switch
 * branch. In either branch it turns each selected GUID into a provider feature and sends one
 * command per feature through the shared provider executer, passing callbacks whose bodies are
 * empty. The executer keeps no state between calls: newState hands out null, and execute and
 * update return whatever state they are given.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.EonProvider;
import io.selrera.actions.java.providers.EonProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.EonDimmerActionField;
import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.settings.java.fields.SwitchField;

public class EonActionExecuter implements ActionExecuter<EonAction, EonActionExecuter.EonState> {

    /**
     * Has no fields, so an instance carries nothing between calls.
     */
    public static class EonState {

    }

    @Override
    public EonState newState(EonAction action) {
        // The initial state is null, and execute and update pass it back unchanged.
        return null;
    }

    @Override
    public EonState execute(EonAction action, EonState state, Executor.Environment environment) {
        // Fetches the provider executer registered for the Eon type; if the registered object is
        // not an EonProviderExecuter, this cast throws ClassCastException.
        EonProviderExecuter executor = (EonProviderExecuter) Executor.getInstance().getProviderExecuter(EonProvider.Type.EON);
        // Only DIMMER takes this branch; every other type value runs the switch branch below.
        if (action.getService().getEonType().getValue().value.value == EonTypeField.EON_TYPE.DIMMER) {
            // The level and the dimmer action are read once, before the loop, so every selected
            // dimmer gets the same command.
            int dimLevel = action.getService().getDimLevelField().getValue().value.value;
            EonDimmerActionField.EON_DIMMER_ACTION dimmerAction = action.getService().getDimmerAction().getValue().value.value;
            // Each selected entry is expected to hold a GUID string, and the cast below relies on
            // that.
            for (Equatable.ObjectValue guid : action.getService().getDimmerTarget().getValue().selected) {
                EonProvider.Feature feature = executor.getProvider().getData().findDimmer((String) guid.value);
                // A GUID the provider's data no longer lists is skipped, and the remaining targets
                // are still processed.
                if (feature == null) continue;
                // SET sends dimLevel as an absolute level, while UP and DOWN are called without
                // it. Any other dimmer action value sends nothing for this feature.
                if (dimmerAction == EonDimmerActionField.EON_DIMMER_ACTION.SET) {
                    executor.dim(feature, dimLevel, new EonProviderExecuter.DimCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (dimmerAction == EonDimmerActionField.EON_DIMMER_ACTION.UP) {
                    executor.dimUp(feature, new EonProviderExecuter.DimUpCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (dimmerAction == EonDimmerActionField.EON_DIMMER_ACTION.DOWN) {
                    executor.dimDown(feature, new EonProviderExecuter.DimDownCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        } else {
            // Switch targets are resolved with findBinarySwitch instead of findDimmer, so a dimmer
            // GUID selected here would not be found and would be skipped.
            for (Equatable.ObjectValue guid : action.getService().getSwitchTarget().getValue().selected) {
                EonProvider.Feature feature = executor.getProvider().getData().findBinarySwitch((String) guid.value);
                if (feature == null) continue;
                // ON and OFF both go through setState with a flag that is true only for ON; mode
                // OFF, for example, calls setState(feature, false). TOGGLE calls toggleState, and
                // any other mode sends nothing.
                if (action.getService().getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.ON || action.getService().getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.OFF)
                    executor.setState(feature, action.getService().getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.ON, new EonProviderExecuter.SetStateCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                else if (action.getService().getSwitchField().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE)
                    executor.toggleState(feature, new EonProviderExecuter.ToggleStateCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
            }
        }
        // Returns the state as received, which is null when it came from newState.
        return state;
    }

    @Override
    public EonState update(EonAction action, EonState state) {
        return state;
    }

    @Override
    public void terminate(EonState state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        // Reports the same kind as the serializer, so an action and its executer are paired
        // through EonAction.Type.EON.
        return EonAction.Type.EON;
    }
}
