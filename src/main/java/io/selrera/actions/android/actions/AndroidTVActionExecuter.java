/*
 * Carries out an Android TV action by reading its settings' select fields and calling the Android
 * TV provider executer taken from Executor. The top-level action field picks one of three
 * branches: NAVIGATE, VOICE or POWER. Each branch resolves the target input from the provider's
 * tvInputs map, keyed by the Android TV field's value, and does nothing when that lookup gives
 * null. The state object holds nothing, so newState, update and terminate keep no per-run data.
 */
package io.selrera.actions.android.actions;

import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.actions.android.providers.AndroidTVProviderExecuter;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.fields.AndroidTVActionField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class AndroidTVActionExecuter implements ActionExecuter<AndroidTVAction, AndroidTVActionExecuter.AndroidTVActionState> {
    @Override
    public AndroidTVActionState newState(AndroidTVAction action) {
        return new AndroidTVActionState();
    }

    @Override
    public AndroidTVActionState execute(AndroidTVAction action, AndroidTVActionState state, Executor.Environment environment) {
        // The executer is fetched on every run, and the cast throws ClassCastException if the one
        // registered under ANDROID_TV is of another class.
        AndroidTVProviderExecuter executer = (AndroidTVProviderExecuter) Executor.getInstance().getProviderExecuter(io.selrera.actions.android.providers.AndroidTVProvider.Type.ANDROID_TV);
        AndroidTVProvider provider = executer.getProvider();
        // Each select value is unwrapped in two steps, SelectFieldValue then ScalarValue, and
        // compared with ==, so only the identical constant matches.
        if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getAction().getValue()).value).value == AndroidTVActionField.Action.NAVIGATE) {

            AndroidTVProvider.TvInput tvInput = provider.getData().tvInputs.get(((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getAndroidTvField().getValue()).value).value);
            if(tvInput != null) {
                // Within NAVIGATE, the music navigate field picks play/pause, forward, rewind or
                // volume; any other constant leaves the switch with no call made.
                switch ((MusicNavigateField.NAVIGATE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getMusicNavigateField().getValue()).value).value) {
                    case PLAY_PAUSE:
                        executer.togglePlay(tvInput);
                        break;
                    case FORWARD:
                        executer.forward(tvInput);
                        break;
                    case REWIND:
                        executer.rewind(tvInput);
                        break;
                    case VOLUME:
                        // For VOLUME, a second select field chooses the direction, and each run
                        // sends one UP or DOWN step. The separate volume field is not read here.
                        switch ((VolumeActionField.VOLUME_ACTION) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getVolumeActionField().getValue()).value).value) {
                            case UP:
                                executer.volumeUp(tvInput);
                                break;
                            case DOWN:
                                executer.volumeDown(tvInput);
                                break;
                        }
                        break;
                }
            }


        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getAction().getValue()).value).value == AndroidTVActionField.Action.VOICE) {

            AndroidTVProvider.TvInput tvInput = provider.getData().tvInputs.get(((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getAndroidTvField().getValue()).value).value);
            if(tvInput != null) {
                executer.toggleVoice(tvInput);
            }

        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getAction().getValue()).value).value == AndroidTVActionField.Action.POWER) {

            AndroidTVProvider.TvInput tvInput = provider.getData().tvInputs.get(((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getAndroidTvField().getValue()).value).value);
            if(tvInput != null) {
                executer.power(tvInput);
            }
        }

        // The same state instance is returned unchanged, whichever branch ran.
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return AndroidTVAction.Type.ANDROID_TV;
    }

    @Override
    public AndroidTVActionState update(AndroidTVAction action, AndroidTVActionState state) {
        return state;
    }

    @Override
    public void terminate(AndroidTVActionState state) {

    }

    public static class AndroidTVActionState {

    }
}
