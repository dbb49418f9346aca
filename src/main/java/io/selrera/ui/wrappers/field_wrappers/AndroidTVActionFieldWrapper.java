/*
 * Supplies the action field's options: createOptions pairs each constant of the Action enum with
 * the fixed English label returned by the anonymous Function, and the result goes to the
 * EnumListFieldWrapper constructor.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.android.fields.AndroidTVActionField;
import io.selrera.ui.utils.Notice;

public class AndroidTVActionFieldWrapper extends EnumListFieldWrapper<AndroidTVActionField, AndroidTVActionField.Action> {

    public AndroidTVActionFieldWrapper(AndroidTVActionField field, String name, Notice notice) {
        super(field, name, notice, createOptions(AndroidTVActionField.Action.class, new Function<AndroidTVActionField.Action, String>() {
            @Override
            public String apply(AndroidTVActionField.Action input) {
                switch (input) {
                    case NAVIGATE:
                        return "Navigate";
                    case VOICE:
                        return "Voice";
                    case POWER:
                        return "Power";
                }
                // A constant that matches no case falls out of the switch to here, so an Action
                // constant added without a label makes option building fail with this
                // RuntimeException.
                throw new RuntimeException();
            }
        }));
    }
}
