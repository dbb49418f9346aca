/*
 * Fixes the Philips Hue "other action" field to two choices, ALERT and LONG_ALERT, in that order.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.collect.ImmutableList;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField;
import io.selrera.ui.utils.Notice;

public class PhilipsHueOtherActionFieldWrapper extends EnumSelectFieldWrapper<PhilipsHueOtherActionField, PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION> {

    public PhilipsHueOtherActionFieldWrapper(PhilipsHueOtherActionField field, String name, Notice notice) {
        // Unlike the navigation field, the labels are literal English strings rather than resource
        // lookups, so they are not localized.
        super(
                field,
                name,
                notice,
                ImmutableList.of(
                        new Pair2<Equatable.ScalarValue<PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION>, String>(
                                new Equatable.ScalarValue<>(PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION.ALERT),
                                "Alert effect (1s)"
                        ),
                        new Pair2<Equatable.ScalarValue<PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION>, String>(
                                new Equatable.ScalarValue<>(PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION.LONG_ALERT),
                                "Long Alert effect (15s)"
                        )
                )
        );
    }
}
