/*
 * Groups seven alarm fields: a time of day, two integer values, a time select, an activation type,
 * a wake-up type and a snooze value. Only the wake-up type and, for SNOOZE, the snooze value
 * affect isValid; the other five never take part in validation. getChildren still exposes all
 * seven, and each field is final and set once by a constructor.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.ActivateTypeField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.TimeOfDayField;
import io.selrera.settings.java.fields.WakeUpTypeField;

public class WakeUpSettings extends CompositeCondition {

    private final TimeOfDayField alarmField;
    private final MultiIntegerField primaryValue;
    private final MultiIntegerField secondaryValue;
    private final SingleStringSelectField timeField;

    private final ActivateTypeField activateType;
    private final WakeUpTypeField wakeUpType;
    private final MultiIntegerField snoozeValue;

    /**
     * Every field starts from its own no-argument constructor; no default values are set on them
     * here.
     */
    public WakeUpSettings() {
        this.alarmField = new TimeOfDayField();
        this.primaryValue = new MultiIntegerField();
        this.secondaryValue = new MultiIntegerField();
        this.timeField = new SingleStringSelectField();
        this.activateType = new ActivateTypeField();
        this.wakeUpType = new WakeUpTypeField();
        this.snoozeValue = new MultiIntegerField();
    }

    /**
     * Parameters are stored as given, in the same order as the field declarations.
     */
    public WakeUpSettings(TimeOfDayField alarmField, MultiIntegerField primaryValue, MultiIntegerField secondaryValue, SingleStringSelectField timeField, ActivateTypeField activateType, WakeUpTypeField wakeUpType, MultiIntegerField snoozeValue) {
        this.alarmField = alarmField;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.timeField = timeField;
        this.activateType = activateType;
        this.wakeUpType = wakeUpType;
        this.snoozeValue = snoozeValue;
    }

    @Override
    public boolean isValid() {
        // The type must be valid before its value is read below.
        if (!wakeUpType.isValid()) {
            return false;
        }
        WakeUpTypeField.WAKE_UP wakeUpTypeEnumValue = wakeUpType.getValue().value.value;
        // Example: SNOOZE with an invalid snooze value fails, while DISMISS or any other type
        // returns true once the type itself is valid.
        if (wakeUpTypeEnumValue == WakeUpTypeField.WAKE_UP.SNOOZE) {
            if (!snoozeValue.isValid()) {
                return false;
            }
        } else if (wakeUpTypeEnumValue == WakeUpTypeField.WAKE_UP.DISMISS) {
            // nothing else to check when dismissing
        }
        return true;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // All seven fields are bound, including those isValid ignores, in an order that
        // differs from the constructor.
        return new Bindable<?>[] {alarmField, primaryValue, secondaryValue, wakeUpType, snoozeValue, activateType, timeField};
    }

    public MultiIntegerField getSnoozeValue() {
        return snoozeValue;
    }

    public ActivateTypeField getActivateType() {
        return activateType;
    }

    public WakeUpTypeField getWakeUpType() {
        return wakeUpType;
    }

    public TimeOfDayField getAlarmField() {
        return alarmField;
    }

    public MultiIntegerField getPrimaryValue() {
        return primaryValue;
    }

    public MultiIntegerField getSecondaryValue() {
        return secondaryValue;
    }

    public SingleStringSelectField getTimeField() {
        return timeField;
    }
}
