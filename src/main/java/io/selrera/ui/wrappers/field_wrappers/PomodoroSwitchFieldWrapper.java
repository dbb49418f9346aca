/*
 * Builds the option list for the pomodoro switch field from the POMODORO_SWITCH enum, labelling
 * each constant with fixed text such as "Start/Reset". It uses the static createOptions helper
 * declared on EnumSelectFieldWrapper, although the class itself extends EnumListFieldWrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;
import io.selrera.settings.android.fields.PomodoroSwitchField;
import io.selrera.settings.android.fields.PomodoroSwitchField.POMODORO_SWITCH;
import io.selrera.ui.utils.Notice;

public class PomodoroSwitchFieldWrapper extends EnumListFieldWrapper<PomodoroSwitchField, POMODORO_SWITCH> {
    public PomodoroSwitchFieldWrapper(PomodoroSwitchField field, String name, Notice notice) {
        super(field, name, notice, EnumSelectFieldWrapper.createOptions(POMODORO_SWITCH.class, new Function<POMODORO_SWITCH, String>() {
            @Override
            public String apply(POMODORO_SWITCH input) {
                switch (input) {
                    case START_RESET:
                        return "Start/Reset";
                    case PLAY_PAUSE:
                        return "Play/Pause";
                    // Any constant without its own case reaches this default, so a new
                    // POMODORO_SWITCH value needs a label here before options can be built.
                    default:
                        throw new RuntimeException();
                }
            }
        }));
    }
}
