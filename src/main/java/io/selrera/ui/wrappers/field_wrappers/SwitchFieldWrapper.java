/*
 * Shows a switch field as a list of ON, OFF and TOGGLE modes, labelled from the light color mode
 * string resources, with a second constructor that also adds OTHER. Labels are resolved once per
 * wrapper, when the constructor runs. Both constructors build their list in the same order, so
 * OTHER, when present, is last.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class SwitchFieldWrapper extends EnumListFieldWrapper<SwitchField, SwitchField.SWITCH_MODE> {
    public SwitchFieldWrapper(SwitchField field, String title, Notice notice) {
        // The three-mode list; it differs from the Eon wrapper only in the resource keys used for
        // the labels.
        super(field, title, notice, new ImmutableList.Builder<Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>>()
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.ON), Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_on)))
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.OFF), Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_off)))
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.TOGGLE), Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_toggle)))
                .build());
    }

    // Same options plus OTHER; the flag only selects this overload.
    public SwitchFieldWrapper(SwitchField field, String title, Notice notice, Boolean withOther) {
        // OTHER's label is the literal "Other", so unlike the other three it does not come from
        // the string resources.
        super(field, title, notice, new ImmutableList.Builder<Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>>()
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.ON), Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_on)))
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.OFF), Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_off)))
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.TOGGLE), Android.getInstance().getApplication().getResources().getString(R.string.field_light_color_mode_toggle)))
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.OTHER), "Other"))
                .build());
    }
}
