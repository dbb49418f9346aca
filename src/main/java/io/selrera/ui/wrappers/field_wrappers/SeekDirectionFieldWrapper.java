/*
 * Builds the seek direction field's options from the Direction enum, labelling FORWARDS and
 * BACKWARDS with fixed English text, and passes them to EnumListFieldWrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SeekDirectionField;
import io.selrera.ui.utils.Notice;

public class SeekDirectionFieldWrapper extends EnumListFieldWrapper<SeekDirectionField, SeekDirectionField.Direction> {

    public SeekDirectionFieldWrapper(SeekDirectionField field, String name, Notice notice) {
        super(field, name, notice, createOptions(SeekDirectionField.Direction.class, new Function<SeekDirectionField.Direction, String>() {
            @Override
            public String apply(SeekDirectionField.Direction input) {
                switch (input) {
                    case FORWARDS:
                        return "Forwards";
                    case BACKWARDS:
                        return "Backwards";
                    // Only the two listed constants have labels; any other one throws here while
                    // the options are built.
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
