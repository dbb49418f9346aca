/*
 * Describes a Slack message target: slackType picks whether slackUser, slackChannel or slackGroup
 * must be valid, and slackFlag and slackExtra are checked on every typed path. getChildren lists
 * all six fields in constructor order.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.SlackTypeField;

public class SlackActionSettings extends CompositeCondition {
    private final SlackTypeField slackType;
    private final SingleStringSelectField slackChannel;
    private final SingleStringSelectField slackGroup;
    private final SingleStringSelectField slackUser;
    private final BooleanField slackFlag;
    private final PlainStringField slackExtra;

    public SlackTypeField getSlackType() {
        return slackType;
    }

    public SingleStringSelectField getSlackChannel() {
        return slackChannel;
    }

    public SingleStringSelectField getSlackGroup() {
        return slackGroup;
    }

    public SingleStringSelectField getSlackUser() {
        return slackUser;
    }

    public BooleanField getSlackFlag() {
        return slackFlag;
    }

    public PlainStringField getSlackExtra() {
        return slackExtra;
    }

    public SlackActionSettings() {
        slackType = new SlackTypeField();
        slackChannel = new SingleStringSelectField();
        slackGroup = new SingleStringSelectField();
        slackUser = new SingleStringSelectField();
        // slackFlag starts as false; the other fields get their no-argument constructors.
        slackFlag = new BooleanField(false);
        slackExtra = new PlainStringField();
    }

    /**
     * Arguments are stored as given, with no null fallback.
     */
    public SlackActionSettings(SlackTypeField slackType, SingleStringSelectField slackChannel, SingleStringSelectField slackGroup, SingleStringSelectField slackUser, BooleanField slackFlag, PlainStringField slackExtra) {
        this.slackType = slackType;
        this.slackChannel = slackChannel;
        this.slackGroup = slackGroup;
        this.slackUser = slackUser;
        this.slackFlag = slackFlag;
        this.slackExtra = slackExtra;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[]{slackType, slackChannel, slackGroup, slackUser, slackFlag, slackExtra};
    }

    @Override
    public boolean isValid() {
        ScalarValue<SlackTypeField.SLACK_TYPE> scalar = slackType.getValue().value;
        // A null scalar means no type has been chosen, which is treated as invalid rather than as
        // an error.
        if (scalar != null) {
            if (scalar.value == SlackTypeField.SLACK_TYPE.USER) {
                // Only the selector for the chosen type is checked, so the two unused selectors
                // may hold anything.
                return slackUser.isValid() && slackFlag.isValid() && slackExtra.isValid();
            } else if (scalar.value == SlackTypeField.SLACK_TYPE.CHANNEL) {
                return slackChannel.isValid() && slackFlag.isValid() && slackExtra.isValid();
            } else if (scalar.value == SlackTypeField.SLACK_TYPE.GROUP) {
                return slackGroup.isValid() && slackFlag.isValid() && slackExtra.isValid();
            } else {
                // A scalar that is present but holds a value other than USER, CHANNEL or GROUP,
                // including a null inner value, throws instead of returning false, so callers of
                // isValid see an exception for it.
                throw new RuntimeException();
            }
        }
        return false;
    }
}
