/*
 * Describes the camera action to the UI: it needs no provider, uses fixed resources and styling,
 * and sits in the phone-control category. getCustomDescription builds a summary from two
 * independent parts, one picked by the camera mode and one by the usage mode. getFieldWrappers
 * wraps the usage, switch, mode and flash fields and binds a visibility runnable to the camera
 * mode field. That runnable is also run once before the list is returned.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CameraSettings;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.android.fields.CameraUsageModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.actions.CameraAction;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.CameraFlashModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.CameraModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.CameraSwitchModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.CameraUsageModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FlicTriggerFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class CameraActionWrapper extends ActionWrapperAdapter<CameraSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return CameraAction.Type.CAMERA;
    }

    @Override
    public CameraSettings defaultSettings() {
        return new CameraSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_camera_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_camera_description);
    }

    @Override
    public String getCustomDescription(CameraSettings settings) {
        // Concatenates two resource strings with no separator added here; e.g. INSTANT mode with
        // PHOTO usage gives action_camera_custom_description_1 followed by
        // action_camera_custom_description_3.
        String description = "";
        if (settings.getCameraMode().getValue().value.value == CameraModeField.CAMERA_MODE.INSTANT) {
            description += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_1);
        } else {
            description += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_2);
        }
        if (settings.getCameraUsage().getValue().value.value == CameraUsageModeField.CAMERA_USAGE_MODE.PHOTO) {
            description += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_3);
        } else {
            description += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_4);
        }
        return description;
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styling spans in the read-more resource.
        return Android.getInstance().getApplication().getText(R.string.action_camera_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_camera_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_camera_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_camera_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // A six-digit hex code gives a fully opaque black.
        return Color.parseColor("#000000");
    }


    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // Built at midnight in the default time zone, so the millisecond value returned depends on
        // the zone the app runs in.
        return new DateTime(2016, 10, 19, 0, 0, 0).getMillis();
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(CameraSettings settings) {
        // Built with null for both the label and the third argument, unlike the mode wrapper
        // below, which gets a label and a Notice.
        final CameraUsageModeFieldWrapper usageField = new CameraUsageModeFieldWrapper(
                settings.getCameraUsage(),
                null,
                null
        );
        // The Notice reuses the label as its title, and its body is read with getText so any
        // styling in the usage text is kept.
        final CameraModeFieldWrapper modeField = new CameraModeFieldWrapper(
                settings.getCameraMode(),
                "Camera Mode",
                new Notice(
                        "Camera Mode",
                        Android.getInstance().getApplication().getResources().getText(R.string.action_camera_usage_text)
                )
        );

        // The switch wrapper gets an empty label and no third argument.
        final CameraSwitchModeFieldWrapper switchField = new CameraSwitchModeFieldWrapper(settings.getCameraSwitch(), "", null);
        // The flash wrapper gets a fixed label and no Notice.
        final CameraFlashModeFieldWrapper flashField = new CameraFlashModeFieldWrapper(settings.getCameraFlash(), "Flash Mode", null);
        final FlicTriggerFieldWrapper commandsField = new FlicTriggerFieldWrapper("Commands while in preview", "Click to take picture or start/stop video", null, "Hold to exit the camera");

        // The preview commands field is always kept hidden
        final Runnable visibilityUpdater = new Android.ServiceTask() {
            @Override
            public void run() {
                commandsField.applyVisibility(ModifyVisibility.Visibility.GONE);
            }
        };
        // Re-runs the updater whenever the camera mode field changes; the binding's key is the
        // literal "fd".
        modeField.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<CameraModeField.CAMERA_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<CameraModeField.CAMERA_MODE>>> bindable) {
                visibilityUpdater.run();
            }

            @Override
            public String getKey() {
                return "fd";
            }
        });
        // Runs once immediately so the hidden state holds before the first mode change.
        visibilityUpdater.run();


        // Returned order is usage, switch, mode, flash, which differs from the order in which the
        // wrappers are built.
        List<FieldWrapper> ret = new ArrayList<>();
        ret.add(usageField);
        ret.add(switchField);
        ret.add(modeField);
        ret.add(flashField);
        return ret;
    }

    @Override
    public int getActionPriority() {
        // The priority is a fixed number returned on every call.
        return 1400;
    }

    @Override
    public boolean isImproved() {
        // Reports false on every call, whatever the settings.
        return false;
    }
}
