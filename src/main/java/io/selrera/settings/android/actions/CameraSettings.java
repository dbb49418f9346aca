/*
 * Bundles four camera fields (flash, mode, switch and usage) into one composite condition. isValid
 * requires all four to be valid. getChildren lists them in its own order. getRequiredPermissions
 * reads the usage field to decide whether the record audio permission is added.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.CameraFlashModeField;
import io.selrera.settings.android.fields.CameraModeField;
import io.selrera.settings.android.fields.CameraSwitchModeField;
import io.selrera.settings.android.fields.CameraUsageModeField;

public class CameraSettings extends CompositeCondition {

    private final CameraFlashModeField cameraFlash;
    private final CameraModeField cameraMode;
    private final CameraSwitchModeField cameraSwitch;
    private final CameraUsageModeField cameraUsage;

    public CameraSettings() {
        this.cameraFlash = new CameraFlashModeField();
        this.cameraMode = new CameraModeField();
        this.cameraSwitch = new CameraSwitchModeField();
        this.cameraUsage = new CameraUsageModeField();
    }

    public CameraSettings(CameraFlashModeField cameraFlash, CameraModeField cameraMode, CameraSwitchModeField cameraSwitch, CameraUsageModeField cameraUsage) {
        this.cameraFlash = cameraFlash;
        this.cameraMode = cameraMode;
        this.cameraSwitch = cameraSwitch;
        this.cameraUsage = cameraUsage;
    }

    /**
     * The && chain short-circuits left to right, so once one field fails, the fields after it are
     * not consulted; all four must pass for true.
     */
    @Override
    public boolean isValid() {
        return cameraFlash.isValid()
                && cameraMode.isValid()
                && cameraSwitch.isValid()
                && cameraUsage.isValid();
    }

    /**
     * The order is switch, usage, mode, flash, which differs from both the field declarations and
     * the isValid chain.
     */
    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {cameraSwitch, cameraUsage, cameraMode, cameraFlash};
    }

    public CameraUsageModeField getCameraUsage() {
        return cameraUsage;
    }

    public CameraSwitchModeField getCameraSwitch() {
        return cameraSwitch;
    }

    public CameraFlashModeField getCameraFlash() {
        return cameraFlash;
    }

    public CameraModeField getCameraMode() {
        return cameraMode;
    }

    /**
     * isValid is tested first so that the chained getValue read only happens on a usage field that
     * is valid; a new array is returned on each call.
     */
    @Override
    public String[] getRequiredPermissions() {
        // Video adds the record audio permission. Any other usage, or none selected yet, asks
        // only for camera and external storage write.
        if (cameraUsage.isValid() && cameraUsage.getValue().value.value == CameraUsageModeField.CAMERA_USAGE_MODE.VIDEO) {
            return new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
        } else {
            return new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
    }
}
