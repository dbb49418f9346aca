/*
 * Runs the YO action by passing its settings to the YO provider executer. No per-action state is
 * kept, so the state is created empty and handed back unchanged by each lifecycle call. In YO mode
 * it sends to one username with a type and a URL chosen by that type. Any other mode calls yoAll
 * with only the URL field.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.YoProvider;
import io.selrera.actions.java.providers.YoProviderExecuter;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.YoModeField;
import io.selrera.settings.java.fields.YoTypeField;

public class YoActionExecuter implements ActionExecuter<YoAction, YoActionExecuter.YoActionState> {

    /**
     * Empty state: update and execute return whatever instance they were given, and terminate has
     * nothing to release.
     */
    public static class YoActionState {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return YoAction.Type.YO;
    }

    @Override
    public YoActionState newState(YoAction actionInfo) {
        return new YoActionState();
    }

    @Override
    public void terminate(YoActionState yoActionState) {
    }

    @Override
    public YoActionState update(YoAction actionInfo, YoActionState state) {
        return state;
    }

    @Override
    public YoActionState execute(YoAction actionInfo, YoActionState state, Executor.Environment env) {
        // The provider executer is looked up on every call, so the instance Executor holds at
        // execution time is the one used.
        YoProviderExecuter executer = Executor.getInstance().getProviderExecuter(YoProvider.Type.YO);
        if (actionInfo.getSettings().getModeField().getValue().value.value == YoModeField.MODE.YO) {
            YoTypeField.TYPE yoType = actionInfo.getSettings().getTypeField().getValue().value.value;
            String url = null;
            // Only LINK sends the configured URL. LOCATION and any other type send an empty
            // string, so a URL left in the settings is ignored for them.
            switch (yoType) {
                case LOCATION:
                    url = "";
                    break;
                case LINK:
                    url = actionInfo.getSettings().getUrlField().getValue().value.value;
                    break;
                default:
                    url = "";
                    break;
            }
            executer.yo(actionInfo.getSettings().getUsernameField().getValue().value.value, yoType, url);
        } else {
            // Non-YO modes ignore the username and type fields and forward only the URL field.
            executer.yoAll(actionInfo.getSettings().getUrlField().getValue().value.value);
        }
        return state;
    }

}
