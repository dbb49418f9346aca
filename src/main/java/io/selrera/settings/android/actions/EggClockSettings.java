/*
 * Holds a timer time field and a duration field as the two children of a composite condition. The
 * default constructor creates the duration first, but getChildren always lists the time field
 * before the duration. Validation and permissions are not overridden here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.DurationField;
import io.selrera.settings.java.fields.EggClockTimeField;

public class EggClockSettings extends CompositeCondition {

    private final EggClockTimeField eggClockTime;
    private final DurationField countField;

    public EggClockSettings() {
        this.countField = new DurationField();
        this.eggClockTime = new EggClockTimeField();
    }

    public EggClockSettings(EggClockTimeField eggClockTime, DurationField countField) {
        this.eggClockTime = eggClockTime;
        this.countField = countField;
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {eggClockTime, countField};
    }

    public EggClockTimeField getEggClockTime() {
        return eggClockTime;
    }

    public DurationField getCountField() {
        return countField;
    }

}
