/*
 * Offers the TimelyActionField.TimelyAction constants as a list of options, labelled "Preset" for
 * PRESET and "Timer" for TIMER.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.TimelyActionField;
import io.selrera.ui.utils.Notice;

public class TimelyActionFieldWrapper extends EnumListFieldWrapper<TimelyActionField, TimelyActionField.TimelyAction> {
    public TimelyActionFieldWrapper(TimelyActionField field, String label, Notice notice) {
        super(field, label, notice, createOptions(
                TimelyActionField.TimelyAction.class,
                new Function<TimelyActionField.TimelyAction, String>() {
                    @Override
                    public String apply(TimelyActionField.TimelyAction scanMode) {
                        switch (scanMode) {
                            case PRESET:
                                return "Preset";
                            case TIMER:
                                return "Timer";
                        }
                        // A constant with no case above reaches this throw when it is labelled, so
                        // each new enum value needs its own label here.
                        throw new RuntimeException();
                    }
                }
        ));
    }
}
