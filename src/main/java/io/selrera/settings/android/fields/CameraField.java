/*
 * An enum select field over PHOTO and VIDEO. Its only constructor is protected and passes just the
 * enum class to the base.
 */
package io.selrera.settings.android.fields;

import io.selrera.settings.java.fields.EnumSelectField;

public class CameraField extends EnumSelectField<CameraField, CameraField.CAMERA> {

    public enum CAMERA {
        PHOTO, VIDEO
    }

    protected CameraField() {
        super(CAMERA.class);
    }
}
