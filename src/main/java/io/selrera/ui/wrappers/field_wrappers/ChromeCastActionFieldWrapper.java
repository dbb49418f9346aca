/*
 * Presents the Chrome Cast action field as a list of its Action constants with fixed English
 * labels, built by EnumListFieldWrapper.createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.ChromeCastActionField;
import io.selrera.ui.utils.Notice;

public class ChromeCastActionFieldWrapper extends EnumListFieldWrapper<ChromeCastActionField, ChromeCastActionField.Action> {
    public ChromeCastActionFieldWrapper(ChromeCastActionField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(ChromeCastActionField.Action.class, new Function<ChromeCastActionField.Action, String>() {
            @Override
            public String apply(ChromeCastActionField.Action action) {
                // Unlike the other enum wrappers shown, a constant without a case here returns
                // null as its label rather than throwing.
                switch (action) {
                    case NAVIGATE:
                        return "Navigate";
                    case YOUTUBE:
                        return "Youtube";
                }
                return null;
            }
        }));
    }
}
