/*
 * Offers the PRESET_MESSAGE constants as choices of a select field, each labelled with a localized
 * string. The label Function reaches the application through the Android singleton and reads one
 * string resource per constant, so the text comes from the app's resources at the moment the
 * function runs. createOptions combines the enum class and this function into the option list
 * passed to EnumSelectFieldWrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.PresetMessageModeField;
import io.selrera.settings.java.fields.PresetMessageModeField.PRESET_MESSAGE;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class PresetMessageModeFieldWrapper extends EnumSelectFieldWrapper<PresetMessageModeField, PRESET_MESSAGE> {

    public PresetMessageModeFieldWrapper(PresetMessageModeField field, String name, Notice notice) {
        super(field, name, notice, createOptions(PRESET_MESSAGE.class, new Function<PRESET_MESSAGE, String>() {
            @Override
            public String apply(PRESET_MESSAGE input) {
                // Each of the seven cases reads its text from R.string, so the Android singleton
                // must already hold an application when labels are built.
                switch (input) {
                    case HOME:
                        return Android.getInstance().getApplication().getString(R.string.setting_preset_message_home);
                    case OFFICE:
                        return Android.getInstance().getApplication().getString(R.string.setting_preset_message_office);
                    case FLIC:
                        return Android.getInstance().getApplication().getString(R.string.setting_preset_message_flic);
                    case MEETING:
                        return Android.getInstance().getApplication().getString(R.string.setting_preset_message_meeting);
                    case ON_MY_WAY:
                        return Android.getInstance().getApplication().getString(R.string.setting_preset_message_omw);
                    case CAR:
                        return Android.getInstance().getApplication().getString(R.string.setting_preset_message_car);
                    case CUSTOM:
                        return Android.getInstance().getApplication().getString(R.string.setting_preset_message_custom);
                    // Reached only by a constant missing from the cases above, which stops option
                    // building with a RuntimeException.
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
