/*
 * Describes the camera action for the SELFIE SPU to the editing UI. It supplies the action kind,
 * fresh default CameraSettings, and text and drawables read from the application's resources.
 * getCustomDescription reads the camera mode and usage values from a settings object.
 * getFieldWrappers builds wrappers over those same settings fields and binds the camera mode field
 * so that a visibility task runs on it. matchesSPU limits the wrapper to a single SPU value.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.android.services.Android;
import io.selrera.core.buttons.SPU;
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

/**
 * Action wrapper for the camera action on the SELFIE SPU. It uses CameraSettings settings and needs
 * no providers.
 */
public class CameraActionWrapperSPU extends ActionWrapperAdapter<CameraSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return CameraAction.Type.CAMERA;
    }

    @Override
    public CameraSettings defaultSettings() {
        return new CameraSettings();
    }

    /**
     * Returns a new empty set on each call, so the camera action depends on no providers.
     */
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

    /**
     * Builds the text from two independent choices, so there are four possible results. Mode
     * INSTANT picks description 1 and any other mode picks description 2. Then usage PHOTO appends
     * description 3 and any other usage appends description 4. For example, INSTANT with a
     * non-photo usage gives description 1 followed by description 4. Both field values must hold
     * an Equatable.ScalarValue, or the cast throws ClassCastException.
     */
    @Override
    public String getCustomDescription(CameraSettings settings) {
        String customDescription = "";

        // The == comparison works because enum constants are single instances, so identity equals
        // equality here.
        if (((Equatable.ScalarValue<?>) settings.getCameraMode().getValue().value).value == CameraModeField.CAMERA_MODE.INSTANT) {
            customDescription += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_1);
        } else {
            customDescription += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_2);
        }

        if (((Equatable.ScalarValue<?>) settings.getCameraUsage().getValue().value).value == CameraUsageModeField.CAMERA_USAGE_MODE.PHOTO) {
            customDescription += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_3);
        } else {
            customDescription += Android.getInstance().getApplication().getString(R.string.action_camera_custom_description_4);
        }

        return customDescription;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_camera_read_more_text_spu);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_flic_grey);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_camera_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_camera_image);
    }

    /**
     * "#000000" parses to opaque black, which is used as the header gradient color.
     */
    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#000000");
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    /**
     * Midnight on a fixed calendar day in the JVM's default time zone, returned as epoch
     * milliseconds, so the exact instant shifts with the device's zone.
     */
    @Override
    public long getReleaseDate() {
        return new DateTime(2016, 9, 8, 0, 0, 0).getMillis();
    }

    /**
     * Builds the editor fields. The returned list order is the order they are given back: usage,
     * switch, camera mode, flash, preview commands.
     */
    @Override
    public List<FieldWrapper> getFieldWrappers(CameraSettings settings) {
        // The usage wrapper gets null for both label and notice. The camera mode wrapper below
        // carries a Notice whose body comes from a string resource.
        final CameraUsageModeFieldWrapper usageWrapper = new CameraUsageModeFieldWrapper(settings.getCameraUsage(), null, null);
        final CameraModeFieldWrapper cameraModeWrapper = new CameraModeFieldWrapper(settings.getCameraMode(), "Camera Mode", new Notice("Camera Mode", Android.getInstance().getApplication().getResources().getText(R.string.action_camera_usage_text_spu)));
        final CameraSwitchModeFieldWrapper switchWrapper = new CameraSwitchModeFieldWrapper(settings.getCameraSwitch(), "", null);
        final CameraFlashModeFieldWrapper flashWrapper = new CameraFlashModeFieldWrapper(settings.getCameraFlash(), "Flash Mode", null);

        // Built only from fixed texts, with no settings field behind it, so nothing here is saved
        // into CameraSettings.
        final FlicTriggerFieldWrapper commandsWrapper = new FlicTriggerFieldWrapper("Commands while in preview", "Click to take picture or start/stop video", null, "Hold to exit the camera");

        // The task sets the commands wrapper to VISIBLE whatever the camera mode is. It is called
        // directly through run(), not handed to a scheduler here.
        final Runnable updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                commandsWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
            }
        };
        // Each link callback from the camera mode field reruns the same visibility task, so the
        // outcome is always the same.
        cameraModeWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<CameraModeField.CAMERA_MODE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<CameraModeField.CAMERA_MODE>>> listenable) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "fd";
            }
        });

        // Runs once up front so the commands wrapper is visible in the returned list even if the
        // camera mode field never calls link.
        updateVisibility.run();

        List<FieldWrapper> list = new ArrayList<>();
        list.add(usageWrapper);
        list.add(switchWrapper);
        list.add(cameraModeWrapper);
        list.add(flashWrapper);
        list.add(commandsWrapper);
        return list;
    }

    /**
     * Returns TRUE only when the given SPU is the SELFIE constant, compared by reference. A null
     * spu gives FALSE.
     */
    @Override
    public Boolean matchesSPU(SPU spu) {
        return spu == SPU.SELFIE;
    }

    @Override
    public int getActionPriority() {
        return 1400;
    }

    @Override
    public boolean isImproved() {
        return true;
    }
}
