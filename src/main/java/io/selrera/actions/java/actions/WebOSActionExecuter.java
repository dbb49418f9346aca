/*
 * Carries out a webOS action by reading its select fields and issuing commands to the chosen
 * device through the webOS provider executer. execute looks the device up by id in the provider's
 * cached device map, then branches on the action kind: media navigation and volume, channel up or
 * down, app launch, input change or power off. Nothing is sent when the device id no longer
 * resolves. The empty WebOSState is passed back unchanged.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.actions.java.providers.WebOSProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.ChannelActionField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.WebOSActionField;
import io.selrera.settings.java.fields.LabeledIdField;
import io.selrera.settings.java.fields.LabeledOptionField;

public class WebOSActionExecuter implements ActionExecuter<WebOSAction, WebOSActionExecuter.WebOSState> {

    public static class WebOSState {
    }

    @Override
    public WebOSState newState(WebOSAction parent) {
        return new WebOSState();
    }

    @Override
    public WebOSState execute(WebOSAction action, WebOSState wddState, final Executor.Environment environment) {
        // The cast assumes the registry returns a WebOSProviderExecuter for the WEB_OS provider
        // type.
        final WebOSProviderExecuter executer = (WebOSProviderExecuter) Executor.getInstance().getProviderExecuter(WebOSProvider.Type.WEB_OS);

        // The select field's scalar value is the key into devices; a stale id gives null, and the
        // whole action then does nothing.
        WebOSProvider.Device device = executer.getProvider().getData().devices.get(((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getWebOsSelectField().getValue()).value).value);
        if (device != null) {
            // The action kind stays an Object and is compared by identity with each enum constant,
            // so a value matching none of them sends nothing.
            Object webOsAction = ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getActionField().getValue()).value).value;

            if (webOsAction == WebOSActionField.Action.NAVIGATE) {
                MusicNavigateField.NAVIGATE navigate = (MusicNavigateField.NAVIGATE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getMusicNavigateField().getValue()).value).value;
                // The switch has no default, so any navigate value not listed here sends nothing.
                switch (navigate) {
                    case PLAY_PAUSE:
                        executer.inputPlayPause(device);
                        break;
                    case PLAY:
                        executer.inputPlay(device);
                        break;
                    case PAUSE:
                        executer.inputPause(device);
                        break;
                    case FORWARD:
                        executer.inputForward(device);
                        break;
                    case REWIND:
                        executer.inputRewind(device);
                        break;
                    case VOLUME:
                        // VOLUME reads a second select field for the sub-action; SET also reads
                        // the level from the volume value field as an Integer.
                        VolumeActionField.VOLUME_ACTION volumeAction = (VolumeActionField.VOLUME_ACTION) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getVolumeActionField().getValue()).value).value;
                        switch (volumeAction) {
                            case UP:
                                executer.volumeUp(device);
                                break;
                            case DOWN:
                                executer.volumeDown(device);
                                break;
                            case SET:
                                executer.setVolume(device, (Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) action.getService().getVolumeField().getValue()).value).value);
                                break;
                            case MUTE:
                                // Mute toggles: the current flag is read first and its inverse is
                                // set in the callback, so a muted device gets setMute false. A
                                // failed read sends nothing.
                                executer.getMute(device, new WebOSProviderExecuter.MuteCallback() {
                                    @Override
                                    public void onMute(boolean mute) {
                                        executer.setMute(device, !mute);
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                                break;
                        }
                        break;
                }
            } else if (webOsAction == WebOSActionField.Action.CHANNEL) {
                // Only UP and DOWN send a command; any other channel value is ignored.
                Object channelAction = ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getService().getChannelActionField().getValue()).value).value;
                if (channelAction == ChannelActionField.Action.UP) {
                    executer.channelUp(device);
                } else if (channelAction == ChannelActionField.Action.DOWN) {
                    executer.channelDown(device);
                }
            } else if (webOsAction == WebOSActionField.Action.LAUNCH_APP) {
                // App and input values are cast straight to their item types and sent by id,
                // without the Equatable.ScalarValue unwrap used by the other fields.
                executer.openApp(device, ((LabeledIdField.LabeledIdState) ((SelectField.SelectFieldValue) action.getService().getAppField().getValue()).value).id);
            } else if (webOsAction == WebOSActionField.Action.SET_INPUT) {
                executer.setInput(device, ((LabeledOptionField.LabeledOptionState) ((SelectField.SelectFieldValue) action.getService().getInputField().getValue()).value).id);
            } else if (webOsAction == WebOSActionField.Action.TURN_OFF) {
                executer.turnOff(device);
            }
        }

        // The state carries nothing and is returned as given.
        return wddState;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WebOSAction.Type.WEB_OS;
    }

    /**
     * Updates and termination have no effect, since the state holds nothing.
     */
    @Override
    public WebOSState update(WebOSAction wb, WebOSState wdState) {
        return wdState;
    }

    @Override
    public void terminate(WebOSState wdState) {
        // Do nothing
    }


}
