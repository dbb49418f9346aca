/*
 * Presents the channel action field as a list of its Action constants, labelled Up and Down,
 * through EnumListFieldWrapper.createOptions.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.settings.java.fields.ChannelActionField;
import io.selrera.ui.utils.Notice;

public class ChannelActionFieldWrapper extends EnumListFieldWrapper<ChannelActionField, ChannelActionField.Action> {
    public ChannelActionFieldWrapper(ChannelActionField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(ChannelActionField.Action.class, new Function<ChannelActionField.Action, String>() {
            @Override
            public String apply(ChannelActionField.Action action) {
                // A constant without a case here reaches the RuntimeException instead of getting a
                // label.
                switch (action) {
                    case UP:
                        return "Up";
                    case DOWN:
                        return "Down";
                }
                throw new RuntimeException();
            }
        }));
    }
}
