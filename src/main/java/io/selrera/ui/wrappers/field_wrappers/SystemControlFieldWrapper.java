/*
 * Presents Bluetooth, Wi-Fi, rotation and screen brightness as the choices of an enum select
 * field, with labels from the app's string resources.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.SystemControlField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class SystemControlFieldWrapper extends EnumSelectFieldWrapper<SystemControlField, SystemControlField.SYSTEM_CONTROL> {
    public SystemControlFieldWrapper(SystemControlField field, String title, Notice notice) {
        super(field, title, notice, EnumSelectFieldWrapper.createOptions(SystemControlField.SYSTEM_CONTROL.class, new Function<SystemControlField.SYSTEM_CONTROL, String>() {
            @Override
            public String apply(SystemControlField.SYSTEM_CONTROL input) {
                // A constant outside these four cases makes the function throw RuntimeException;
                // ROTATE_MODE and BACKGROUND_LIGHT use the rotation and screen brightness labels.
                switch (input) {
                    case BLUETOOTH: return Android.getInstance().getApplication().getString(R.string.setting_system_control_bluetooth);
                    case WIFI: return Android.getInstance().getApplication().getString(R.string.setting_system_control_wifi);
                    case ROTATE_MODE: return Android.getInstance().getApplication().getString(R.string.setting_system_control_rotation);
                    case BACKGROUND_LIGHT: return Android.getInstance().getApplication().getString(R.string.setting_system_control_screen_brightness);
                    default: throw new RuntimeException();
                }
            }
        }));
    }
}
