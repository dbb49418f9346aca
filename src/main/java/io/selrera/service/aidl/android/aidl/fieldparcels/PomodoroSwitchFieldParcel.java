/*
 * Carries a PomodoroSwitchField across a Parcel by reusing EnumActionParcel for the stored
 * POMODORO_SWITCH value. CREATOR adds the type-specific parts: rebuilding the field from a decoded
 * SelectFieldValue, allocating arrays, and naming the enum class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.android.fields.PomodoroSwitchField;
import io.selrera.settings.java.fields.SelectField;

public class PomodoroSwitchFieldParcel extends EnumActionParcel<PomodoroSwitchField, PomodoroSwitchField.POMODORO_SWITCH> {
    public static final EnumActionParcel.EnumActionCreator<PomodoroSwitchField, PomodoroSwitchField.POMODORO_SWITCH> CREATOR = new EnumActionParcel.EnumActionCreator<PomodoroSwitchField, PomodoroSwitchField.POMODORO_SWITCH>() {
        @Override
        protected PomodoroSwitchFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<PomodoroSwitchField.POMODORO_SWITCH>> value) {
            return new PomodoroSwitchFieldParcel(new PomodoroSwitchField(value));
        }

        @Override
        public PomodoroSwitchFieldParcel[] newArray(int size) {
            return new PomodoroSwitchFieldParcel[size];
        }

        @Override
        protected Class<PomodoroSwitchField.POMODORO_SWITCH> getEnumClass() {
            return PomodoroSwitchField.POMODORO_SWITCH.class;
        }
    };

    public PomodoroSwitchFieldParcel(PomodoroSwitchField field) {
        super(field);
    }
}
