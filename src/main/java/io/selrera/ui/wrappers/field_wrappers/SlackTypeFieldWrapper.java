/*
 * Builds an enum list field for SlackTypeField by mapping each SLACK_TYPE constant to a display
 * label: USER becomes "Users", CHANNEL "Channels", GROUP "Groups".
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.java.fields.SlackTypeField;
import io.selrera.ui.utils.Notice;

public class SlackTypeFieldWrapper extends EnumListFieldWrapper<SlackTypeField, SlackTypeField.SLACK_TYPE> {

    public SlackTypeFieldWrapper(SlackTypeField field, String caption, Notice notice) {
        super(field, caption, notice, EnumListFieldWrapper.createOptions(SlackTypeField.SLACK_TYPE.class, new Function<SlackTypeField.SLACK_TYPE, String>() {
            @Override public String apply(SlackTypeField.SLACK_TYPE slackType) {
                return describe(slackType);
            }

            // A constant without a case throws RuntimeException, so a new SLACK_TYPE value needs a
            // label here before the wrapper is constructed.
            public String describe(SlackTypeField.SLACK_TYPE slackType) {
                switch (slackType) {
                    case USER:  return "Users";
                    case CHANNEL: return "Channels";
                    case GROUP: return "Groups";
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
