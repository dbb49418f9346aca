/*
 * Supplies display names for the Tradlos color enum, so the base enum list wrapper can show White,
 * Middle and Yellow as choices.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.IKEATradlosColorField;
import io.selrera.ui.utils.Notice;

public class TradlosColorFieldWrapper extends EnumListFieldWrapper<IKEATradlosColorField, IKEATradlosColorField.Color> {

    public TradlosColorFieldWrapper(IKEATradlosColorField field, String label, Notice notice) {
        super(field, label, notice, createOptions(IKEATradlosColorField.Color.class, new Function<IKEATradlosColorField.Color, String>() {
            @Override
            public String apply(IKEATradlosColorField.Color input) {
                switch (input) {
                    case WHITE:
                        return "White";
                    case MIDDLE:
                        return "Middle";
                    case YELLOW:
                        return "Yellow";
                    // Any constant without a label here makes option creation throw
                    // IllegalArgumentException in the constructor.
                    default:
                        throw new IllegalArgumentException();
                }
            }
        }));
    }
}
