/*
 * Select field choosing USER, CHANNEL or GROUP; both constructors give EnumSelectField the enum
 * class, one also an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class SlackTypeField extends EnumSelectField<SlackTypeField, SlackTypeField.SLACK_TYPE> {

    public enum SLACK_TYPE {USER, CHANNEL, GROUP}

    public SlackTypeField() {
        super(SLACK_TYPE.class);
    }

    public SlackTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<SLACK_TYPE>> value) {
        super(value, SLACK_TYPE.class);
    }
}
