/*
 * Runs a Home Connect action in one of three modes read from the action field: fetch an
 * appliance's status, stop its current program, or start a program with options. Each branch
 * passes the appliance id from the device field to the Home Connect provider executer. The
 * callbacks only post notifications with the outcome. HomeConnectState holds nothing, so update
 * and terminate have no work and execute returns the state it was given.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.selrera.actions.java.providers.HomeConnectProvider;
import io.selrera.actions.java.providers.HomeConnectProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.settings.java.fields.HomeConnectActionField;
import io.selrera.settings.java.fields.SettingKeysField;

public class HomeConnectActionExecuter implements ActionExecuter<HomeConnectAction, HomeConnectActionExecuter.HomeConnectState> {

    @Override
    public Manager.Entity.Kind getType() {
        return HomeConnectAction.Type.HOME_CONNECT;
    }

    /**
     * Carries no data; it exists only to fill the ActionExecuter state type.
     */
    public static class HomeConnectState {}

    @Override
    public HomeConnectState newState(HomeConnectAction action) {
        return new HomeConnectState();
    }

    @Override
    public HomeConnectState execute(HomeConnectAction action, HomeConnectState state, Executor.Environment environment) {
        HomeConnectProviderExecuter provider = (HomeConnectProviderExecuter) Executor.getInstance().getProviderExecuter(HomeConnectProvider.Type.HOME_CONNECT);
        // The mode is unwrapped from the action field's scalar value; a mode that matches none of
        // the three branches does nothing.
        final HomeConnectActionField.ACTION_MODE mode = (HomeConnectActionField.ACTION_MODE) ((Equatable.ScalarValue) action.getSettings().getAction().getValue().value).value;
        if (mode == HomeConnectActionField.ACTION_MODE.GET_STATUS) {
            provider.fetchStatusOfAppliance((String) ((Equatable.ScalarValue) action.getSettings().getDevice().getValue().value).value, new HomeConnectProviderExecuter.FetchStatusCallback() {

                @Override
                public void onSuccess(String status) {
                    Notify.getInstance().notify2("Home Connect", "Status: " + status);
                }

                @Override
                public void onError(HomeConnectProviderExecuter.FetchStatusCallback.Error error) {
                    Notify.getInstance().notify2("Home Connect", "Could not fetch status");
                }
            });

        } else if (mode == HomeConnectActionField.ACTION_MODE.STOP_PROGRAM) {
            provider.stopCurrentProgram((String) ((Equatable.ScalarValue) action.getSettings().getDevice().getValue().value).value, new HomeConnectProviderExecuter.StopCurrentProgramCallback() {
                @Override
                public void onSuccess() {
                    Notify.getInstance().notify2("Home Connect", "Program stopped");
                }

                @Override
                public void onError(HomeConnectProviderExecuter.StopCurrentProgramCallback.Error error) {
                    Notify.getInstance().showNotification("Home Connect", "Could not stop program");
                }
            });
        } else if (mode == HomeConnectActionField.ACTION_MODE.START_PROGRAM) {

            // The program settings become a JSON array of option objects, each with a key and a
            // value, plus a unit when one is set.
            SettingKeysField.SettingKeysValue settingKeysValue = action.getSettings().getProgram().getValue();

            JsonArray options = new JsonArray();
            for (SettingKeysField.SettingKeysValue.SettingOption option : settingKeysValue.items) {
                JsonObject optionJson = new JsonObject();
                optionJson.addProperty("key", option.settingKey);

                // With a unit, optionKey must be an integer: optionKey "40" with unit "min" gives
                // {"key": k, "unit": "min", "value": 40}. Without a unit the value stays a string.
                if (option.unit != null && !option.unit.equals("")) {
                    optionJson.addProperty("unit", option.unit);
                    try {
                        optionJson.addProperty("value", Integer.valueOf(Integer.parseInt(option.optionKey)));
                    } catch (NumberFormatException ignore) {
                        // One non-numeric option stops the whole run: a notification is shown and
                        // the program is not activated, even if the other options are valid.
                        Notify.getInstance().showNotification("Home Connect", "Invalid action configuration");
                        return state;
                    }
                } else {
                    optionJson.addProperty("value", option.optionKey);
                }
                options.add(optionJson);
            }

            // The first argument is the program chosen in the program target field; the options
            // array and then the appliance id from the device field follow.
            provider.activateProgram((String) ((Equatable.ScalarValue) action.getSettings().getProgramTarget().getValue().value).value, options,
            (String) ((Equatable.ScalarValue) action.getSettings().device.getValue().value).value, new HomeConnectProviderExecuter.ActivateProgramCallback() {
                @Override
                public void onSuccess() {
                    Notify.getInstance().notify2("Home Connect", "Program started");
                }

                @Override
                public void onError(HomeConnectProviderExecuter.ActivateProgramCallback.Error error) {
                    Notify.getInstance().showNotification("Home Connect", "Could not start program");
                }
            });
        }
        // All three modes return the same state object; the provider's replies are handled only in
        // the callbacks.
        return state;
    }

    @Override
    public void terminate(HomeConnectState state) {

    }

    @Override
    public HomeConnectState update(HomeConnectAction action, HomeConnectState state) {
        return state;
    }
}
