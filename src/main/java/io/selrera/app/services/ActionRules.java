/*
 * Decides whether a button's bound actions fit its kind of SPU and, when they don't, resets its
 * bindings and installs a fixed default set. configure is the entry point: it asks needsFallback,
 * which checks the three binding collections (press, long press, double press) against the type
 * lists held in the fields. Only when that check fails does configure call applyDefaultActions.
 * applyDefaultActions builds each default through a create* factory and places it with
 * addActionToTrigger, which returns the button produced by withProperties. The same type lists are
 * exposed through the overridden getters.
 */
package io.selrera.app.services;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableList;

import io.selrera.actions.android.actions.BuzzerAction;
import io.selrera.actions.android.actions.ConnectBluetoothAction;
import io.selrera.actions.android.actions.DeezerMusicAction;
import io.selrera.actions.android.actions.FindMyPhoneAction;
import io.selrera.actions.android.actions.NavigateMusicAction;
import io.selrera.actions.android.actions.PlaySoundAction;
import io.selrera.actions.android.actions.RecordAudioAction;
import io.selrera.actions.android.actions.SendLocationSMSAction;
import io.selrera.actions.android.actions.ShazamAction;
import io.selrera.actions.android.actions.SpotifyAction;
import io.selrera.actions.android.actions.VibrateAction;
import io.selrera.actions.android.actions.VolumeControlAction;
import io.selrera.actions.java.actions.BoseAction;
import io.selrera.actions.java.actions.EonAction;
import io.selrera.actions.java.actions.HarmonyAction;
import io.selrera.actions.java.actions.IFTTTAction;
import io.selrera.actions.java.actions.IKEATradfriAction;
import io.selrera.actions.java.actions.LifxAction;
import io.selrera.actions.java.actions.LifxLanAction;
import io.selrera.actions.java.actions.LightifyAction;
import io.selrera.actions.java.actions.PhilipsHueAction;
import io.selrera.actions.java.actions.SonosAction;
import io.selrera.actions.java.actions.TelldusAction;
import io.selrera.actions.java.actions.WeMoAction;
import io.selrera.actions.java.actions.WinkAction;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.SPU;
import io.selrera.core.service.Service2;
import io.selrera.core.events.Equatable;
import io.selrera.settings.android.actions.SendLocationSmsSettings;
import io.selrera.settings.android.actions.ValueAction;
import io.selrera.settings.android.actions.BuzzerSettings;
import io.selrera.settings.android.actions.CameraSettings;
import io.selrera.settings.android.actions.FindMyPhoneRequirement;
import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.BuzzerSoundField;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SendLocationSMSModeField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.ui.actions.CameraAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the action types allowed for each SPU and applies the default actions
 * to a button whose actions don't fit its SPU.
 */
public class ActionRules extends SPU {

    /**
     * Type names are stored as the toString of each action's Type enum, so the list lookups in
     * needsFallback compare strings, not enum values.
     */
    private List<String> findMyPhoneTypes = Arrays.asList(FindMyPhoneAction.Type.FIND_MY_PHONE.toString(),
                                                          VibrateAction.Type.VIBRATE.toString());
    /**
     * Action types a LIGHT button may hold; needsFallback accepts any mix of these on any trigger,
     * in any number.
     */
    private List<String> lightTypes = Arrays.asList(LifxAction.Type.LIFX.toString(),
                                                    LifxLanAction.Type.LIFX_LAN.toString(),
                                                    PhilipsHueAction.Type.PHILIPS_HUE.toString(),
                                                    EonAction.Type.EON.toString(),
                                                    IKEATradfriAction.Type.IKEA_TRADFRI.toString(),
                                                    LightifyAction.Type.LIGHTIFY.toString(),
                                                    HarmonyAction.Type.HARMONY.toString(),
                                                    TelldusAction.Type.TELLDUS.toString(),
                                                    WeMoAction.Type.WEMO.toString(),
                                                    WinkAction.Type.WINK.toString(),
                                                    IKEATradfriAction.Type.IKEA_TRADFRI.toString(),
                                                    IFTTTAction.Type.IFTTT.toString()
    );
    /**
     * Types belonging to ATTENTION buttons; BUZZER is also in audioTypes, so a buzzer action
     * passes the AUDIO check too.
     */
    private List<String> attentionTypes = Arrays.asList(SendLocationSMSAction.Type.SEND_LOCATION_SMS.toString(),
                                                        BuzzerAction.Type.BUZZER.toString());
    /**
     * Action types an AUDIO button may hold; needsFallback accepts any mix of these on any
     * trigger, in any number.
     */
    private List<String> audioTypes = Arrays.asList(PlaySoundAction.Type.PLAY_SOUND.toString(),
                                                    BoseAction.Type.BOSE.toString(),
                                                    BuzzerAction.Type.BUZZER.toString(),
                                                    NavigateMusicAction.Type.NAVIGATE_MUSIC.toString(),
                                                    DeezerMusicAction.Type.DEEZER.toString(),
                                                    SpotifyAction.Type.SPOTIFY.toString(),
                                                    SonosAction.Type.SONOS.toString(),
                                                    ShazamAction.Type.SHAZAM.toString(),
                                                    VolumeControlAction.Type.VOLUME_CONTROL.toString(),
                                                    ConnectBluetoothAction.Type.CONNECT_BLUETOOTH.toString(),
                                                    RecordAudioAction.Type.RECORD_AUDIO.toString()
    );

    /**
     * One-element list holding only the camera type.
     */
    private List<String> selfieTypes = Arrays.asList(CameraAction.Type.CAMERA.toString());

    /**
     * Each getter returns the field's list itself rather than a copy; Arrays.asList lists are
     * fixed-size, so a caller can replace an element, but adding or removing throws
     * UnsupportedOperationException.
     */
    @Override
    public List<String> getAttentionTypes() {
        return attentionTypes;
    }

    @Override
    public List<String> getLightTypes() {
        return lightTypes;
    }

    @Override
    public List<String> getAudioTypes() {
        return audioTypes;
    }

    @Override
    public List<String> getFindMyPhoneTypes() {
        return findMyPhoneTypes;
    }

    @Override
    public List<String> getSelfieTypes() {
        return selfieTypes;
    }

    /**
     * Returns the same button untouched when its actions fit; otherwise it returns what
     * applyDefaultActions gives back, which for SPUs without defaults is the button passed in.
     */
    @Override
    public Manager.Button configure(Manager.Button button) {
        if (needsFallback(button)) {
            return applyDefaultActions(button);
        }
        return button;
    }

    // True when the button has no actions, has an unknown SPU, or its actions don't fit its SPU
    private boolean needsFallback(Manager.Button button) {
        // A button with nothing on any trigger takes the fallback whatever its SPU, before the SPU
        // is looked at, so even an empty LIGHT or AUDIO button returns true here.
        if (button.properties.getPressBindings().getServices().isEmpty() &&
            button.properties.getLongPressBindings().getServices().isEmpty() &&
            button.properties.getDoublePressBindings().getServices().isEmpty()) {
            return true;
        }
        // From here, every path that returns true first passes new empty Manager.Properties to
        // withProperties.
        if (button.spu == io.selrera.core.buttons.SPU.UNKNOWN) {
            button.withProperties(new Manager.Properties());
            return true;
        } else {
            // Each && chain checks a size before calling get(0), so an empty collection ends the
            // test as a mismatch instead of throwing; these type tests use equals against the enum
            // constants, unlike the string lookups for AUDIO and LIGHT.
            if (button.spu == io.selrera.core.buttons.SPU.ATTENTION) {
                // ATTENTION fits only the exact layout applyDefaultActions builds: one buzzer on
                // press, one location SMS in the long-press bindings and nothing on double press.
                // Anything else, even one extra action, fails.
                if (button.properties.getLongPressBindings().getServices().size() == 1 &&
                    button.properties.getDoublePressBindings().getServices().isEmpty() &&
                    button.properties.getLongPressBindings().getServices().get(0).getType().equals(SendLocationSMSAction.Type.SEND_LOCATION_SMS) &&
                    button.properties.getPressBindings().getServices().size() == 1 &&
                    button.properties.getPressBindings().getServices().get(0).getType().equals(BuzzerAction.Type.BUZZER)) {
                    return false;
                } else {
                    button.withProperties(new Manager.Properties());
                    return true;
                }
            } else if (button.spu == io.selrera.core.buttons.SPU.AUDIO) {
                // Every action on all three triggers is gathered into one list, and the first type
                // missing from audioTypes clears the bindings and returns true. If every type is
                // found, the loop falls through to return false. Example: press holds SPOTIFY and
                // long press holds LIFX; SPOTIFY is found but LIFX is not, so the second entity
                // returns true.
                List<Manager.Entity<?, ?>> entities = new ArrayList<>();
                entities.addAll(button.properties.getPressBindings().getServices());
                entities.addAll(button.properties.getLongPressBindings().getServices());
                entities.addAll(button.properties.getDoublePressBindings().getServices());
                for (Manager.Entity entity : entities) {
                    if (!audioTypes.contains(entity.getType().toString())) {
                        button.withProperties(new Manager.Properties());
                        return true;
                    }
                }
            } else if (button.spu == io.selrera.core.buttons.SPU.FIND_MY_PHONE) {
                // FIND_MY_PHONE fits only one vibrate on press, one find-my-phone in the
                // long-press bindings and nothing on double press, which matches what
                // applyDefaultActions builds.
                if (button.properties.getLongPressBindings().getServices().size() == 1 &&
                    button.properties.getDoublePressBindings().getServices().isEmpty() &&
                    button.properties.getLongPressBindings().getServices().get(0).getType().equals(FindMyPhoneAction.Type.FIND_MY_PHONE) &&
                    button.properties.getPressBindings().getServices().size() == 1 &&
                    button.properties.getPressBindings().getServices().get(0).getType().equals(VibrateAction.Type.VIBRATE)) {
                    return false;
                } else {
                    button.withProperties(new Manager.Properties());
                    return true;
                }
            } else if (button.spu == io.selrera.core.buttons.SPU.LIGHT) {
                // Same walk as the AUDIO branch, checked against lightTypes; PHILIPS_HUE on press
                // and WEMO on double press are both found, so that button falls through to return
                // false.
                List<Manager.Entity<?, ?>> entities = new ArrayList<>();
                entities.addAll(button.properties.getPressBindings().getServices());
                entities.addAll(button.properties.getLongPressBindings().getServices());
                entities.addAll(button.properties.getDoublePressBindings().getServices());
                for (Manager.Entity service : entities) {
                    if (!lightTypes.contains(service.getType().toString())) {
                        button.withProperties(new Manager.Properties());
                        return true;
                    }
                }
            } else if (button.spu == io.selrera.core.buttons.SPU.SELFIE) {
                // SELFIE fits only a single camera action on press with both other triggers empty;
                // press size is checked before get(0), so an empty press collection is a plain
                // mismatch.
                if (button.properties.getPressBindings().getServices().size() == 1 &&
                    button.properties.getDoublePressBindings().getServices().isEmpty() &&
                    button.properties.getLongPressBindings().getServices().isEmpty() &&
                    button.properties.getPressBindings().getServices().get(0).getType().equals(CameraAction.Type.CAMERA)) {
                    return false;
                } else {
                    button.withProperties(new Manager.Properties());
                    return true;
                }
            }
        }
        // Reached by AUDIO or LIGHT buttons whose every action is allowed, and by any SPU value
        // not handled above; such buttons keep their bindings.
        return false;
    }

    /**
     * Builds a find-my-phone action with two boolean options, false then true, and the HELLO sound
     * selected. It gets a fresh random UUID string as its id, a default Duration and null as the
     * last argument.
     */
    private static Manager.Entity<?, ?> createFindMyPhoneAction() {
        FindMyPhoneRequirement requirement = new FindMyPhoneRequirement(new BooleanField(false), new BooleanField(true), new FindMyPhoneSoundField(new SelectField.SelectFieldValue<Equatable.ScalarValue<FindMyPhoneSoundField.FIND_MY_PHONE_SOUND>>(new Equatable.ScalarValue<>(FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.HELLO))));
        return new FindMyPhoneAction(UUID.randomUUID().toString(), requirement, new Manager.Duration(), null);
    }

    private static Manager.Entity<?, ?> createSendLocationSmsAction() {
        // Starts from the settings' own defaults and overwrites only the mode field's selected
        // value with LINK; the cast to SelectFieldValue is what reaches its public value field.
        SendLocationSmsSettings sendLocationSmsSettings = new SendLocationSmsSettings();
        ((SelectField.SelectFieldValue)sendLocationSmsSettings.getModeField().getValue()).value = new Equatable.ScalarValue<>(SendLocationSMSModeField.LOCATION_SMS_MODE.LINK);
        return new SendLocationSMSAction(UUID.randomUUID().toString(), sendLocationSmsSettings, new Manager.Duration(), null);
    }

    private static Manager.Entity<?, ?> createBuzzerAction() {
        // Buzzer settings carry only a sound selection, set to SUCCESS.
        BuzzerSettings buzzerAction2 = new BuzzerSettings(new BuzzerSoundField(new SelectField.SelectFieldValue<Equatable.ScalarValue<BuzzerSoundField.BUZZER_SOUND>>(new Equatable.ScalarValue<>(BuzzerSoundField.BUZZER_SOUND.SUCCESS))));
        return new BuzzerAction(UUID.randomUUID().toString(), buzzerAction2, new Manager.Duration(), null);
    }

    private static Manager.Entity<?, ?> createCameraAction() {
        // Overwrites four camera select values: photo usage, auto flash, preview mode and back
        // camera. Any other settings keep what the no-argument constructor gave them.
        CameraSettings cameraSettings = new CameraSettings();
        ((SelectField.SelectFieldValue)cameraSettings.getCameraUsage().getValue()).value = new Equatable.ScalarValue<>(CameraUsageModeField.CAMERA_USAGE_MODE.PHOTO);
        ((SelectField.SelectFieldValue)cameraSettings.getCameraFlash().getValue()).value = new Equatable.ScalarValue<>(CameraFlashModeField.CAMERA_FLASH_MODE.AUTO);
        ((SelectField.SelectFieldValue)cameraSettings.getCameraMode().getValue()).value = new Equatable.ScalarValue<>(CameraModeField.CAMERA_MODE.PREVIEW);
        ((SelectField.SelectFieldValue)cameraSettings.getCameraSwitch().getValue()).value = new Equatable.ScalarValue<>(CameraSwitchModeField.CAMERA_SWITCH_MODE.BACK);
        return new CameraAction(UUID.randomUUID().toString(), cameraSettings, new Manager.Duration(), null);
    }

    private static Manager.Entity<?, ?> createVibrateAction() {
        // The vibrate setting is a MultiIntegerField holding the single value 12, wrapped in
        // ValueBox and ValueFieldValue.
        ValueAction vibrateAction = new ValueAction(new MultiIntegerField(new ValueField.ValueFieldValue<Equatable.ValueBox<Integer>>(new Equatable.ValueBox<Integer>(12))));
        return new VibrateAction(UUID.randomUUID().toString(), vibrateAction, new Manager.Duration(), null);
    }

    /**
     * Replaces the whole binding collection of the chosen trigger with one holding only this
     * entity; the other two collections are carried over from button. Anything already bound to
     * that trigger is lost.
     */
    private Manager.Button addActionToTrigger(Manager.Entity entity, Manager.Button button, Executor.FlicButton.TriggerType trigger) {
        // The new collection is built from a one-element Guava ImmutableList holding only entity.
        Manager.ServiceCollection serviceCollection = new Manager.ServiceCollection(new ImmutableList.Builder().add(entity).build());
        Manager.Properties properties;
        // Manager.Properties takes collections in the order press, long press, double press, as in this
        // line; the other branches put the new collection in the second or third slot.
        if (trigger == Executor.FlicButton.TriggerType.ON_CLICK) {
            properties = new Manager.Properties(serviceCollection, button.properties.getLongPressBindings(), button.properties.getDoublePressBindings());
        } else if (trigger == Executor.FlicButton.TriggerType.ON_HOLD) {
            properties = new Manager.Properties(button.properties.getPressBindings(), serviceCollection, button.properties.getDoublePressBindings());
        } else {
            // Any trigger other than ON_CLICK and ON_HOLD, ON_DOUBLE_CLICK included, lands in the
            // double-press slot.
            properties = new Manager.Properties(button.properties.getPressBindings(), button.properties.getLongPressBindings(), serviceCollection);
        }
        return button.withProperties(properties);
    }

    /**
     * Adds the default actions for the button's SPU.
     *
     * @param button The button to configure
     */
    private Manager.Button applyDefaultActions(Manager.Button button) {
        Manager.Button newButton;
        // Each case starts from button.withProperties(new Manager.Properties()), so earlier
        // bindings are dropped before defaults go in. Example for ATTENTION: the empty button gets
        // a buzzer on press, then a location SMS on long press. That is the exact layout
        // needsFallback accepts on the next check.
        switch (button.spu) {
            case FIND_MY_PHONE:
                // The second call takes newButton, not button, so the press action from the first
                // call is kept.
                newButton = addActionToTrigger(createVibrateAction(), button.withProperties(new Manager.Properties()), Executor.FlicButton.TriggerType.ON_CLICK);
                return addActionToTrigger(createFindMyPhoneAction(), newButton, Executor.FlicButton.TriggerType.ON_HOLD);
            case ATTENTION:
                newButton = addActionToTrigger(createBuzzerAction(), button.withProperties(new Manager.Properties()), Executor.FlicButton.TriggerType.ON_CLICK);
                return addActionToTrigger(createSendLocationSmsAction(), newButton, Executor.FlicButton.TriggerType.ON_HOLD);
            case SELFIE:
                // SELFIE gets a single camera action on press and nothing else.
                return addActionToTrigger(createCameraAction(), button.withProperties(new Manager.Properties()), Executor.FlicButton.TriggerType.ON_CLICK);
            // UNKNOWN, AUDIO, LIGHT and every other SPU not named above have no default actions;
            // the button passed in is returned as is.
            default:
                return button;
        }
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        // No dependencies; initialize has nothing to set up, since the type lists are filled when
        // the object is built.
        return ImmutableSet.of();
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {
    }
}
