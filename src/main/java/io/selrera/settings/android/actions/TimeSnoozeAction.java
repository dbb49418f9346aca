package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.DurationField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;

/**
 * A time select, a duration and a snooze value. No isValid override, so none of them is
 * required by this class itself.
 */
public class TimeSnoozeAction extends CompositeCondition {

    private final SingleStringSelectField timeValue;
    private final DurationField durationField;
    private final MultiIntegerField snoozeValue;

    public TimeSnoozeAction() {
        this.durationField = new DurationField();
        this.timeValue = new SingleStringSelectField();
        this.snoozeValue = new MultiIntegerField();
    }

    public TimeSnoozeAction(SingleStringSelectField timeValue, DurationField durationField, MultiIntegerField snoozeValue) {
        this.timeValue = timeValue;
        this.durationField = durationField;
        this.snoozeValue = snoozeValue;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Children are listed time, snooze, duration, not in declaration order.
        return new Bindable<?>[] {timeValue, snoozeValue, durationField};
    }

    public SingleStringSelectField getTimeValue() {
        return timeValue;
    }

    public DurationField getCountField() {
        return durationField;
    }

    public MultiIntegerField getSnoozeValue() {
        return snoozeValue;
    }

}
