/*
 * Configures a timed action from five fields: an action kind, a time select, two integer presets
 * and a message. isValid always needs the action kind, the time and the message, and it adds both
 * presets only when the kind is PRESET. The default constructor pre-fills the message.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable.ValueBox;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.TimelyActionField;

public class TimelyActionConfig extends CompositeCondition {
    public TimelyActionField getTimelyAction() {
        return timelyAction;
    }

    public SingleStringSelectField getTimeField() {
        return timeField;
    }

    public MultiIntegerField getPresetFirst() {
        return presetFirst;
    }

    public MultiIntegerField getPresetSecond() {
        return presetSecond;
    }

    public PlainStringField getMessage() {
        return message;
    }

    private final TimelyActionField timelyAction;
    private final SingleStringSelectField timeField;
    private final MultiIntegerField presetFirst;
    private final MultiIntegerField presetSecond;
    private final PlainStringField message;

    public TimelyActionConfig() {
        this.timelyAction = new TimelyActionField();
        this.timeField = new SingleStringSelectField();
        this.presetFirst = new MultiIntegerField();
        this.presetSecond = new MultiIntegerField();
        this.message = new PlainStringField();

        // This replaces the ValueBox inside the message field's current value and keeps the field
        // itself, so the default text belongs to the same instance that the getter and getChildren
        // return. The second constructor does not do this, so a supplied message keeps what it
        // holds.
        this.message.getValue().value = new ValueBox<>("Tracked with Flic");
    }

    public TimelyActionConfig(TimelyActionField timelyAction, SingleStringSelectField timeField,
                              MultiIntegerField presetFirst, MultiIntegerField presetSecond,
                              PlainStringField message) {
        this.timelyAction = timelyAction;
        this.timeField = timeField;
        this.presetFirst = presetFirst;
        this.presetSecond = presetSecond;
        this.message = message;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[]{timelyAction, timeField, presetFirst, presetSecond, message};
    }

    @Override
    public boolean isValid() {
        if (!timelyAction.isValid() || !timeField.isValid()) {
            return false;
        }
        // The kind is read only after the guard above has confirmed it is valid. Example: PRESET
        // with a valid message but an invalid second preset fails, while any other kind ignores
        // both presets.
        if (timelyAction.getValue().value.value == TimelyActionField.TimelyAction.PRESET) {
            return presetFirst.isValid() && presetSecond.isValid() && message.isValid();
        } else {
            return message.isValid();
        }
    }
}
