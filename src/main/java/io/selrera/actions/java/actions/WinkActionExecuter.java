/*
 * Activates every selected Wink scene through the Wink provider executer. execute walks the scene
 * multi-select values, looks each id up in the provider's cached scene map, and calls
 * activateScene for the scenes it finds. Ids that no longer resolve are skipped without notice,
 * and both result callbacks do nothing.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import io.selrera.actions.java.providers.WinkProvider;
import io.selrera.actions.java.providers.WinkProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.GenericMultiSelectField;

import java.util.Iterator;

public class WinkActionExecuter implements ActionExecuter<WinkAction, WinkActionExecuter.WinkState> {

    public static class WinkState {

    }

    @Override
    public WinkState newState(WinkAction parent) {
        return new WinkState();
    }

    @Override
    public WinkState execute(final WinkAction action, final WinkState dkState, final Executor.Environment environment) {
        final WinkProviderExecuter executer = (WinkProviderExecuter) Executor.getInstance().getProviderExecuter(WinkProvider.Type.WINK);

        // Each selected element is cast to Equatable.ObjectValue, and its value is used as the key
        // into the scenes map.
        for (Iterator iterator = ((GenericMultiSelectField.MultiSelectFieldValue) action.getService().getSceneField().getValue()).selected.iterator(); iterator.hasNext(); ) {
            Equatable.ObjectValue ov = (Equatable.ObjectValue) iterator.next();

            WinkProvider.WinkScene scene = executer.getProvider().getData().scenes.get(ov.value);
            if (scene != null) {
                executer.activateScene(scene, new WinkProviderExecuter.ActivateCallback() {
                    @Override
                    public void onSuccess() {
                        // Do nothing
                    }

                    @Override
                    public void onError() {
                        // Do nothing
                    }
                });
            }

        }

        // The empty state is returned unchanged; the outcome of each activation is not tracked.
        return dkState;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WinkAction.Type.WINK;
    }

    @Override
    public WinkState update(WinkAction wb, WinkState dkState) {
        return dkState;
    }

    @Override
    public void terminate(WinkState dkState) {
        // Do nothing
    }


}
