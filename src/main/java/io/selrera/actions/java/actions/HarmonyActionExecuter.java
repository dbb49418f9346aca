/*
 * Runs a Harmony action by starting or ending hub activities through the Harmony provider
 * executer. newState begins each action with a ToggleState that is off. execute reads the switch
 * mode and decides on or off; in TOGGLE mode it flips the flag and stores it in that state. It
 * then walks the selected hub devices and starts or ends each matching activity. update and
 * terminate leave the state untouched, so the toggle flag lasts as long as the caller keeps the
 * same state object.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import io.selrera.actions.java.providers.HarmonyProvider;
import io.selrera.actions.java.providers.HarmonyProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.HubDeviceField;
import io.selrera.settings.java.fields.SwitchField;

public class HarmonyActionExecuter implements ActionExecuter<HarmonyAction, HarmonyActionExecuter.ToggleState> {
    @Override
    public Manager.Entity.Kind getType() {
        return HarmonyAction.Type.HARMONY;
    }

    /**
     * Per-action memory for TOGGLE mode: on holds the last direction this executer sent, not a
     * value read back from the hub.
     */
    public static class ToggleState {
        public boolean on;

        public ToggleState(boolean on) {
            this.on = on;
        }
    }

    @Override
    public ToggleState newState(HarmonyAction action) {
        return new ToggleState(false);
    }

    @Override
    public ToggleState execute(HarmonyAction action, ToggleState state, Executor.Environment environment) {
        HarmonyProviderExecuter provider = (HarmonyProviderExecuter) Executor.getInstance().getProviderExecuter(HarmonyProvider.Type.HARMONY);
        GenericMultiSelectField.MultiSelectFieldValue<HubDeviceField.HubDeviceValue> field = action.getSettings().getDevice().getValue();
        // Modes other than OFF and TOGGLE fall to the default branch and keep on true. For TOGGLE
        // with state.on false, on becomes true and is stored; the next TOGGLE run flips it back to
        // false.
        boolean on = true;
        switch ((SwitchField.SWITCH_MODE) ((Equatable.ScalarValue) action.getSettings().getSwitch().getValue().value).value) {
            case OFF:
                on = false;
                break;
            case TOGGLE:
                on = !state.on;
                state.on = on;
                break;
            default:
                break;
        }

        // Each selected value names a hub by hubId and an activity by id. A missing hub or
        // activity is skipped without notice, and the empty callbacks ignore the outcome of each
        // start or end.
        for (HubDeviceField.HubDeviceValue value : field.selected) {
            HarmonyProvider.Hub hub = provider.getProvider().getData().hubs.get(value.hubId);
            if (hub != null) {
                HarmonyProvider.Hub.Activity activity = hub.activities.get(value.id);
                if (activity != null) {
                    if (on) {
                        provider
                            .startActivity(
                                activity,
                                new HarmonyProviderExecuter.StartActivityCallback() {
                                    @Override
                                    public void onFailure() {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                }
                            );
                    } else {
                        provider
                            .endActivity(activity,
                                new HarmonyProviderExecuter.EndActivityCallback() {
                                    @Override
                                    public void onFailure() {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                }
                            );
                    }
                }
            }
        }

        return state;
    }

    @Override
    public void terminate(ToggleState state) {
    }

    @Override
    public ToggleState update(HarmonyAction action, ToggleState state) {
        return state;
    }
}
