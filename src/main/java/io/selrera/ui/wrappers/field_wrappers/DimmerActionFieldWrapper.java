/*
 * Shows the dimmer actions as a list whose labels come from a naming function passed with the enum
 * class to createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.DimmerActionField;
import io.selrera.ui.utils.Notice;

public class DimmerActionFieldWrapper extends EnumListFieldWrapper<DimmerActionField, DimmerActionField.DimmerAction> {

    public DimmerActionFieldWrapper(DimmerActionField field, String label, Notice note) {
        super(field, label, note, EnumListFieldWrapper.createOptions(DimmerActionField.DimmerAction.class, new Function<DimmerActionField.DimmerAction, String>() {
            @Override
            public String apply(DimmerActionField.DimmerAction action) {
                return formatAction(action);
            }

            public String formatAction(DimmerActionField.DimmerAction action) {
                // SET, UP and DOWN map to fixed English labels; any other constant throws, so a
                // new action needs a case here before the list can be built.
                switch (action) {
                    case SET:
                        return "Set";
                    case UP:
                        return "Up";
                    case DOWN:
                        return "Down";
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
