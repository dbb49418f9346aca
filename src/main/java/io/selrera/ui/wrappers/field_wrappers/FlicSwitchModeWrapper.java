/*
 * Presents the Flic SWITCH_MODE enum as a list field, taking each mode's label from Android string
 * resources through the application's Resources.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.java.fields.FlicSwitchField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class FlicSwitchModeWrapper extends EnumListFieldWrapper<FlicSwitchField, FlicSwitchField.SWITCH_MODE> {

    public FlicSwitchModeWrapper(FlicSwitchField field, String label, Notice notice) {
        // createOptions applies this function to each SWITCH_MODE constant. PAUSE, RESUME,
        // DISCONNECT and CONNECT each map to their own action_flic_control_mode string.
        super(field, label, notice, EnumListFieldWrapper.createOptions(FlicSwitchField.SWITCH_MODE.class, new Function<FlicSwitchField.SWITCH_MODE, String>() {
            @Override
            public String apply(FlicSwitchField.SWITCH_MODE value) {
                switch (value) {
                    case PAUSE:
                        return Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_pause);
                    case RESUME:
                        return Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_resume);
                    case DISCONNECT:
                        return Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_disconnect);
                    case CONNECT:
                        return Android.getInstance().getApplication().getResources().getString(R.string.action_flic_control_mode_connect);
                }

                // A mode without a case above throws here when it is labelled, so every
                // SWITCH_MODE constant needs a case in this switch.
                throw new RuntimeException();
            }
        }));
    }
}
