/*
 * Turns a switch field into a three-choice list of ON, OFF and TOGGLE, labelled from the app's
 * string resources under the provider_eon keys. The labels are looked up once, when the
 * constructor runs, and then stay fixed for this wrapper.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class EonSwitchFieldWrapper extends EnumListFieldWrapper<SwitchField, SwitchField.SWITCH_MODE> {
    public EonSwitchFieldWrapper(SwitchField field, String title, Notice notice) {
        // The modes are handed to EnumListFieldWrapper in this order: ON, OFF, TOGGLE.
        super(field, title, notice, new ImmutableList.Builder<Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>>()
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.ON), Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_on)))
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.OFF), Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_off)))
                .add(new Pair2<ScalarValue<SwitchField.SWITCH_MODE>, String>(new ScalarValue<>(SwitchField.SWITCH_MODE.TOGGLE), Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_toggle)))
                .build());
    }
}
