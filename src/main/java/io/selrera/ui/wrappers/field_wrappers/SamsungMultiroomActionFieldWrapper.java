/*
 * Builds the select options for the multiroom action field from its Action enum, giving each of
 * the six constants a fixed English label.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SamsungMultiroomActionField;
import io.selrera.ui.utils.Notice;

public class SamsungMultiroomActionFieldWrapper extends EnumSelectFieldWrapper<SamsungMultiroomActionField, SamsungMultiroomActionField.Action> {

    public SamsungMultiroomActionFieldWrapper(SamsungMultiroomActionField field, String name, Notice notice) {
        super(field, name, notice, createOptions(SamsungMultiroomActionField.Action.class, new Function<SamsungMultiroomActionField.Action, String>() {
            @Override
            public String apply(SamsungMultiroomActionField.Action input) {
                // Labels need not match the constant names: PLAY_PAUSE shows as "Toggle Play" and
                // MUTE as "Toggle Mute".
                switch (input) {
                    case PLAY_PAUSE:
                        return "Toggle Play";
                    case NEXT:
                        return "Next";
                    case PREVIOUS:
                        return "Previous";
                    case VOLUME_UP:
                        return "Volume Up";
                    case VOLUME_DOWN:
                        return "Volume Down";
                    case MUTE:
                        return "Toggle Mute";
                    // A constant added to Action without a case here makes createOptions throw
                    // this RuntimeException.
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
