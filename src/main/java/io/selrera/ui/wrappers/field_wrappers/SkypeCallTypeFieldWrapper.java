/*
 * Builds the call type select options from CALL_TYPE, labelling VOICE, VIDEO and CHAT with
 * localized strings read from the application's resources through the Android singleton.
 * createOptions combines the enum class and this label Function into the list given to
 * EnumSelectFieldWrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.SkypeCallTypeField;
import io.selrera.settings.java.fields.SkypeCallTypeField.CALL_TYPE;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class SkypeCallTypeFieldWrapper extends EnumSelectFieldWrapper<SkypeCallTypeField, CALL_TYPE> {
    public SkypeCallTypeFieldWrapper(SkypeCallTypeField field, String name, Notice notice) {
        super(field, name, notice, createOptions(CALL_TYPE.class, new Function<CALL_TYPE, String>() {
            @Override
            public String apply(CALL_TYPE input) {
                switch (input) {
                    case VOICE:
                        return Android.getInstance().getApplication().getString(R.string.setting_skype_call);
                    case VIDEO:
                        return Android.getInstance().getApplication().getString(R.string.setting_skype_video);
                    case CHAT:
                        return Android.getInstance().getApplication().getString(R.string.setting_skype_chat);
                    // A CALL_TYPE constant without a case here stops option building with a
                    // RuntimeException.
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
