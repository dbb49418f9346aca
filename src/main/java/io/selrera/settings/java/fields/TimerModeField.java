/*
 * Select field choosing UP or DOWN; its only constructor is protected.
 */
package io.selrera.settings.java.fields;

public class TimerModeField extends EnumSelectField<TimerModeField, TimerModeField.MODE> {
    public enum MODE {UP, DOWN}

    protected TimerModeField() {
        super(MODE.class);
    }
}
