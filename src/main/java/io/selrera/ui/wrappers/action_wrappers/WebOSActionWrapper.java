/*
 * Supplies the picker metadata and the settings form for the TV remote action. getFieldWrappers
 * wraps eight fields of WebOSActionSettings, then one shared Runnable works out which of them are
 * shown. That Runnable runs once when the form is built and again whenever the remote action, TV,
 * navigate or volume action field reports a change through bind. It also copies the chosen TV's
 * value into the app and input wrappers, so their options follow the TV. getCustomDescription
 * reads the same settings to build a short label, and the other overrides return fixed metadata,
 * drawables and flags.
 */
package io.selrera.ui.wrappers.action_wrappers;

import static io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility.Visibility.GONE;
import static io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility.Visibility.VISIBLE;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.WebOSAction;
import io.selrera.actions.java.providers.WebOSProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WebOSActionSettings;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.WebOSActionField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.ChannelActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WebOSActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WebOsDeviceIpFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WebOsLabelOptionsFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WebOsOptionsFieldWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * The type parameter ties every override that takes settings to WebOSActionSettings.
 */
public class WebOSActionWrapper extends ActionWrapperAdapter<WebOSActionSettings>{
    /**
     * All wrappers are built before the Runnable and the listeners, because those anonymous
     * classes capture them as effectively final locals.
     */
    @Override
    public List<FieldWrapper> getFieldWrappers(WebOSActionSettings settings) {
        // The trailing 0 and 100 are passed as the range of the volume option. This wrapper is
        // shown only when navigate is VOLUME and the volume action is SET.
        IntegerRangeOptionWrapper volume = new IntegerRangeOptionWrapper(settings.getVolumeField(),"Volume", null, 0, 100);
        ChannelActionFieldWrapper channelAction = new ChannelActionFieldWrapper(settings.getChannelActionField(),"Direction",null);
        NavigateFieldWrapper navigate = new NavigateFieldWrapper(settings.getMusicNavigateField(), "Navigate", null, true, true, true, false, true, true, false);
        VolumeActionFieldWrapper volumeAction = new VolumeActionFieldWrapper(settings.getVolumeActionField(), "Volume action", null, true, true, true, true);
        WebOSActionFieldWrapper action = new WebOSActionFieldWrapper(settings.getActionField(), "Remote action", null);
        WebOsOptionsFieldWrapper app = new WebOsOptionsFieldWrapper(settings.getAppField(), "App", null);
        WebOsLabelOptionsFieldWrapper input = new WebOsLabelOptionsFieldWrapper(settings.getInputField(), "Input", null);
        // This is the TV selector. Its current selection is pushed into app and input on every
        // visibility update.
        WebOsDeviceIpFieldWrapper ip = new WebOsDeviceIpFieldWrapper(settings.getWebOsSelectField(), "TV", null);

        // Passes the selected TV on to the option fields and shows only the fields of the selected remote action.
        final Runnable updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // Copies the inner value of the selected TV into app and input, or null when the
                // TV field has no selection. The null check keeps the second dereference from
                // failing on an empty selection. It runs on every update, even one caused by an
                // unrelated field.
                app.setValue(ip.getField().getValue().value == null ? null : ip.getField().getValue().value.value);
                input.setValue(ip.getField().getValue().value == null ? null : ip.getField().getValue().value.value);
                // Only a valid action selection picks a branch. Otherwise the final else hides
                // every dependent wrapper.
                if (action.getField().isValid()) {
                    // NAVIGATE shows navigate and hides channel, app and input, while the volume
                    // wrappers depend on nested choices. For example, navigate VOLUME with volume
                    // action SET shows both volumeAction and volume. Navigate VOLUME with another
                    // or invalid volume action shows volumeAction but hides volume. Any other
                    // navigate value hides both.
                    if (action.getField().getValue().value.value == WebOSActionField.Action.NAVIGATE) {
                        channelAction.setVisibility(GONE);
                        app.setVisibility(GONE);
                        input.setVisibility(GONE);
                        navigate.setVisibility(VISIBLE);
                        // isValid is checked first, so getValue().value.value is only read when
                        // the navigate field holds a usable selection. The same pattern guards the
                        // volume action check.
                        if(navigate.getField().isValid() && navigate.getField().getValue().value.value == MusicNavigateField.NAVIGATE.VOLUME) {
                            volumeAction.setVisibility(VISIBLE);
                            if(volumeAction.getField().isValid() && volumeAction.getField().getValue().value.value == VolumeActionField.VOLUME_ACTION.SET) {
                                volume.setVisibility(VISIBLE);
                            } else {
                                volume.setVisibility(GONE);
                            }
                        } else {
                            volumeAction.setVisibility(GONE);
                            volume.setVisibility(GONE);
                        }
                    } else if (action.getField().getValue().value.value == WebOSActionField.Action.CHANNEL) {
                        channelAction.setVisibility(VISIBLE);
                        app.setVisibility(GONE);
                        input.setVisibility(GONE);
                        navigate.setVisibility(GONE);
                        volumeAction.setVisibility(GONE);
                        volume.setVisibility(GONE);
                    } else if (action.getField().getValue().value.value == WebOSActionField.Action.LAUNCH_APP) {
                        channelAction.setVisibility(GONE);
                        app.setVisibility(VISIBLE);
                        input.setVisibility(GONE);
                        navigate.setVisibility(GONE);
                        volumeAction.setVisibility(GONE);
                        volume.setVisibility(GONE);
                    } else if (action.getField().getValue().value.value == WebOSActionField.Action.SET_INPUT) {
                        channelAction.setVisibility(GONE);
                        input.setVisibility(VISIBLE);
                        app.setVisibility(GONE);
                        navigate.setVisibility(GONE);
                        volumeAction.setVisibility(GONE);
                        volume.setVisibility(GONE);
                    } else if (action.getField().getValue().value.value == WebOSActionField.Action.TURN_OFF) {
                        channelAction.setVisibility(GONE);
                        app.setVisibility(GONE);
                        input.setVisibility(GONE);
                        navigate.setVisibility(GONE);
                        volume.setVisibility(GONE);
                        volumeAction.setVisibility(GONE);
                    }
                } else {
                    channelAction.setVisibility(GONE);
                    app.setVisibility(GONE);
                    input.setVisibility(GONE);
                    navigate.setVisibility(GONE);
                    volumeAction.setVisibility(GONE);
                    volume.setVisibility(GONE);
                }
            }
        };

        // Each bind registers a listener that reruns the shared Runnable, so one change recomputes
        // the whole visible set. All four listeners return the same key string.
        action.getField().bind(new Linkable<SelectFieldValue<ScalarValue<WebOSActionField.Action>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<WebOSActionField.Action>>> selectFieldValueQueryableValue) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "WebOSActionWrapper.setupFields";
            }
        });

        // A TV change mainly refreshes the values passed to app and input. Visibility is
        // recomputed along with them.
        ip.getField().bind(new Linkable<SelectFieldValue<ScalarValue<String>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<String>>> selectFieldValueBindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "WebOSActionWrapper.setupFields";
            }
        });

        // A navigate change decides whether the volume action selector appears.
        navigate.getField().bind(new Linkable<SelectFieldValue<ScalarValue<MusicNavigateField.NAVIGATE>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<MusicNavigateField.NAVIGATE>>> selectFieldValueBindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "WebOSActionWrapper.setupFields";
            }
        });

        // A volume action change decides whether the volume range option appears.
        volumeAction.getField().bind(new Linkable<SelectFieldValue<ScalarValue<VolumeActionField.VOLUME_ACTION>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<VolumeActionField.VOLUME_ACTION>>> selectFieldValueBindable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "WebOSActionWrapper.setupFields";
            }
        });

        // Runs once after the listeners are attached, so the form matches the stored settings
        // before any change event fires.
        updateVisibility.run();

        // Arrays.asList returns a fixed-size list. ip is listed last, although app and input take
        // their values from it.
        return Arrays.asList(action, channelAction, app, input, navigate, volumeAction, volume, ip);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WebOSAction.Type.WEB_OS;
    }

    @Override
    public String getName() {
        return "LG WebOS";
    }

    @Override
    public WebOSActionSettings defaultSettings() {
        return new WebOSActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new set on each call, holding only the string form of the WEB_OS provider
        // type.
        return new HashSet<>(Arrays.asList(WebOSProvider.Type.WEB_OS.toString()));
    }

    @Override
    public String getDescription() {
        return "Control your TV";
    }

    @Override
    public String getCustomDescription(WebOSActionSettings settings){
        // Switches on the stored action, so a selection must exist: a null inner value makes the
        // dereference or the enum switch throw NullPointerException. Every case returns or throws,
        // so NAVIGATE cannot fall through into LAUNCH_APP. For example, NAVIGATE with navigate
        // VOLUME yields "Change Volume".
        switch (settings.getActionField().getValue().value.value) {
            case NAVIGATE:
                // Navigate values not listed here reach default and throw a RuntimeException.
                switch (settings.getMusicNavigateField().getValue().value.value) {
                    case PAUSE:
                        return "Pause";
                    case PLAY:
                        return "Play";
                    case PLAY_PAUSE:
                        return "Toggle Play";
                    case FORWARD:
                        return "Seek Forward";
                    case REWIND:
                        return "Rewind";
                    case VOLUME:
                        return "Change Volume";
                    default:
                        throw new RuntimeException("invalid type");
                }
            case LAUNCH_APP:
                // Uses the label of the selected app option rather than its value. An option
                // labelled X yields "Launch X". The input case works the same way with the "Input:
                // " prefix.
                return "Launch " + settings.getAppField().getValue().value.label;
            case CHANNEL:
                return "Change Channel";
            case SET_INPUT:
                return "Input: " + settings.getInputField().getValue().value.label;
            case TURN_OFF:
                return "Turn off";
            default:
                throw new RuntimeException("invalid type");
        }
    }

    @Override
    public CharSequence getReadMoreText(){
        return "The award winning LG Smart TV with Freeview Play* puts you in control of all the entertainment you want.\n\nEnjoy your favourite channels and catch up TV services, with no monthly subscription. It\u2019s the smarter way of watching live TV and on demand services.\n\nYou need no other devices\u2013 and LG Smart TV can help you cut bills, as well as clutter.";
    }

    @Override
    public Drawable getIcon() {
        // Each call loads the drawable through ContextCompat from the application context. Nothing
        // is cached here, and the two other drawable getters follow the same pattern.
        return ContextCompat.getDrawable(
                    Android.getInstance().getApplication(),
                    R.drawable.action_webos_icon
                );
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_webos_icon_small
        );
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_webos_image
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionCategory.TOOLS);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#000000");
    }

    @Override
    public long getReleaseDate() {
        // Joda's field constructor builds midnight of a fixed day in the JVM default time zone.
        // The returned epoch milliseconds therefore shift with the device's zone.
        DateTime releaseDate = new DateTime(2016, 12, 12, 0, 0, 0);
        return releaseDate.getMillis();
    }

    @Override
    public int getActionPriority() {
        return 1000;
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
